// Stand-in for the Minecraft server (not the real server): it loads the plugin from plugin.yml as a server does,
// keeps the worlds, online players and commands, calls events, runs the scheduler and ProtocolLib's server side,
// and applies the few game rules the checks measure. Console.java drives it.
package standin;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import com.comphenix.protocol.PacketType;

public final class StandInServer implements Server, PluginManager {
	/** One event handler: a method of a registered listener. */
	private static final class Registered {
		final Class<?> type;
		final EventHandler annotation;
		final Listener listener;
		final Method method;
		final Plugin plugin;

		Registered(Listener listener, Method method, Plugin plugin) {
			this.type = method.getParameterTypes()[0];
			this.annotation = method.getAnnotation(EventHandler.class);
			this.listener = listener;
			this.method = method;
			this.plugin = plugin;
		}

		/** A handler gets events of its class and subclasses, but a teleport has handlers of its own. */
		boolean accepts(Event event) {
			for (Class<?> c = event.getClass(); c != null; c = c.getSuperclass()) {
				if (c == type)
					return true;
				if (c == PlayerTeleportEvent.class)
					return false;
			}
			return false;
		}
	}

	/** Loads the plugin's own classes anew for each server, as a server gives each plugin its own loader. */
	private static final class PluginClassLoader extends URLClassLoader {
		PluginClassLoader(URL root, ClassLoader parent) {
			super(new URL[] {root}, parent);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded == null && !name.startsWith("java") && !name.startsWith("org.bukkit.") && !name.startsWith("standin.")) {
					try {
						loaded = findClass(name);
					} catch (ClassNotFoundException e) {
						// not the plugin's own: the server's or a library's
					}
				}
				return loaded != null ? loaded : super.loadClass(name, resolve);
			}
		}
	}

	final List<String> output = new ArrayList<>();
	final boolean echo;
	final Map<String, StandInWorld> worlds = new HashMap<>();
	final Map<String, StandInPlayer> players = new LinkedHashMap<>();
	final Map<String, StandInEntity> mobs = new HashMap<>();
	final StandInScheduler scheduler = new StandInScheduler(this);
	Location spawn = new Location(world("world"), 0.5, 64, 0.5);
	private final Logger logger = Logger.getAnonymousLogger();
	private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
	private final List<Registered> handlers = new ArrayList<>();
	private StandInProtocol.Manager protocol;
	private JavaPlugin plugin;

	final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			print(ChatColor.stripColor(message));
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}

		@Override
		public String getName() {
			return "CONSOLE";
		}
	};

	StandInServer(boolean echo) {
		this.echo = echo;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + ChatColor.stripColor(record.getMessage()));
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	/** Reads plugin.yml from the class path, creates the main class and enables it. */
	void start() throws Exception {
		Bukkit.setServer(this);
		protocol = StandInProtocol.install(this);
		URL yml = StandInServer.class.getClassLoader().getResource("plugin.yml");
		if (yml == null)
			throw new IllegalStateException("no plugin.yml on the class path");
		PluginDescriptionFile description;
		try (InputStream in = yml.openStream()) {
			description = new PluginDescriptionFile(in);
		}
		ClassLoader loader = new PluginClassLoader(new URL(yml, "."), StandInServer.class.getClassLoader());
		plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
			PluginCommand command = new PluginCommand(entry.getKey(), plugin);
			Object usage = entry.getValue().get("usage");
			command.setUsage(usage == null ? null : usage.toString());
			commands.put(entry.getKey().toLowerCase(), command);
		}
		plugin.init(this, description);
		try {
			plugin.onEnable();
		} catch (Throwable e) {
			error("Error occurred while enabling " + plugin.getName(), e);
		}
	}

	void stop() {
		plugin.onDisable();
	}

	void print(String line) {
		output.add(line);
		if (echo)
			System.out.println(line);
	}

	/** Logs a failure the way a server does, and goes on. */
	void error(String message, Throwable e) {
		if (e instanceof InvocationTargetException)
			e = e.getCause();
		StringBuilder text = new StringBuilder(message).append(": ").append(e);
		StackTraceElement[] trace = e.getStackTrace();
		for (int i = 0; i < Math.min(4, trace.length); i++)
			text.append("\n\tat ").append(trace[i]);
		logger.severe(text.toString());
	}

	StandInWorld world(String name) {
		StandInWorld world = worlds.get(name);
		if (world == null)
			worlds.put(name, world = new StandInWorld(name));
		return world;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return new ArrayList<>(players.values());
	}

	@Override
	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	/** ProtocolLib works beside a server that names Minecraft 1.17 or later. */
	@Override
	public String getVersion() {
		return "StandIn-1.0 (MC: 1.20.4)";
	}

	@Override
	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	@Override
	public void registerEvents(Listener listener, Plugin owner) {
		List<Method> methods = new ArrayList<>(Arrays.asList(listener.getClass().getDeclaredMethods()));
		// A listener's own handlers of one priority run in the order of their names, so runs repeat.
		methods.sort(Comparator.comparing(Method::getName));
		for (Method method : methods) {
			if (method.getAnnotation(EventHandler.class) == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
				continue;
			method.setAccessible(true);
			handlers.add(new Registered(listener, method, owner));
		}
		// A stable sort: by priority, then in the order of registration.
		handlers.sort(Comparator.comparing(handler -> handler.annotation.priority()));
	}

	@Override
	public Plugin getPlugin(String name) {
		return plugin != null && plugin.getName().equals(name) ? plugin : null;
	}

	@Override
	public void callEvent(Event event) {
		for (Registered handler : new ArrayList<>(handlers)) {
			if (!handler.accepts(event))
				continue;
			try {
				handler.method.invoke(Modifier.isStatic(handler.method.getModifiers()) ? null : handler.listener, event);
			} catch (Throwable e) {
				error("Could not pass event " + event.getEventName() + " to " + handler.plugin.getName(), e);
			}
		}
	}

	/** A command typed by a player or the console, without its slash. */
	void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		PluginCommand command = getPluginCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (Throwable e) {
			error("Unhandled exception executing command '" + words[0] + "' in plugin " + plugin.getName(), e);
		}
	}

	/**
	 * One server tick: each client sends its movement packet, a lagging client holding it back and later sending
	 * the held ones at once, then the scheduler runs what is due.
	 */
	void tick() {
		for (StandInPlayer player : new ArrayList<>(players.values())) {
			if (player.lagTicks > 0) {
				player.lagTicks--;
				player.held++;
				continue;
			}
			for (; player.held > 0; player.held--)
				packet(player, PacketType.Play.Client.FLYING);
			packet(player, player.moved ? PacketType.Play.Client.POSITION : PacketType.Play.Client.FLYING);
			player.moved = false;
		}
		scheduler.tick();
	}

	void packet(Player player, PacketType type) {
		protocol.handle(player, type);
	}

	void kick(StandInPlayer player, String reason) {
		if (players.containsKey(player.getName())) {
			print("[KICK] " + player.getName() + ": " + ChatColor.stripColor(reason));
			quit(player);
		}
	}

	/** The player leaves: PlayerQuitEvent while he is still online, then he is gone. */
	void quit(StandInPlayer player) {
		callEvent(new PlayerQuitEvent(player));
		players.remove(player.getName());
	}

	/** Deals damage: the event first, then the health; health 0 is a death. */
	void damage(Entity victim, Entity damager, DamageCause cause, double amount) {
		callEvent(damager == null ? new EntityDamageEvent(victim, cause) : new EntityDamageByEntityEvent(damager, victim, cause));
		if (victim instanceof StandInPlayer) {
			StandInPlayer player = (StandInPlayer) victim;
			boolean alive = player.health > 0;
			player.health = Math.max(0, player.health - amount);
			if (alive && player.health == 0)
				callEvent(new PlayerDeathEvent(player));
		}
	}
}
