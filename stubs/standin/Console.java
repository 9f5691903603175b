// Stand-in for the Minecraft server (not the real server): its console, which also plays the players' clients.
// One command a line from standard input; see the README for the commands.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.potion.PotionEffectType;

import com.comphenix.protocol.PacketType;

public final class Console {
	private final StandInServer server;
	private boolean stopped;

	private Console(StandInServer server) {
		this.server = server;
	}

	/** A started server with the plugin enabled; echo prints its output as it comes. */
	public static Console start(boolean echo) throws Exception {
		StandInServer server = new StandInServer(echo);
		server.start();
		return new Console(server);
	}

	public static void main(String[] args) throws Exception {
		Console console = start(true);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while (!console.stopped && (line = in.readLine()) != null)
			console.run(line);
		console.run("stop");
	}

	/** Everything printed so far: log lines, messages to players as "[NAME] text", kicks as "[KICK] NAME: reason". */
	public List<String> output() {
		return server.output;
	}

	/** Runs one console line; a wrong one gets a one-line answer. */
	public void run(String line) {
		line = line.trim();
		if (line.isEmpty() || line.startsWith("#") || stopped)
			return;
		try {
			execute(line);
		} catch (RuntimeException e) {
			server.print("Cannot run '" + line + "': " + (e.getMessage() == null ? e.toString() : e.getMessage()));
		}
	}

	private void execute(String line) {
		if (line.startsWith("/")) {
			server.dispatchCommand(server.console, line.substring(1));
			return;
		}
		String[] w = line.split("\\s+");
		if (w[0].endsWith(":") && w.length > 1 && w[1].startsWith("/")) {
			server.dispatchCommand(player(w[0].substring(0, w[0].length() - 1)), line.substring(line.indexOf('/') + 1));
			return;
		}
		switch (w[0]) {
		case "join":
			StandInPlayer joined = new StandInPlayer(server, w[1], server.spawn);
			joined.permissions.addAll(Arrays.asList(w).subList(2, w.length));
			server.players.put(w[1], joined);
			server.callEvent(new PlayerJoinEvent(joined));
			break;
		case "quit":
			server.quit(player(w[1]));
			break;
		case "spawn":
			server.spawn = new Location(server.world("world"), num(w[1]), num(w[2]), num(w[3]));
			break;
		case "fill":
			StandInWorld world = server.world(w.length > 8 ? w[8] : "world");
			Material material = Material.valueOf(w[7].toUpperCase());
			for (int x = (int) Math.min(num(w[1]), num(w[4])); x <= Math.max(num(w[1]), num(w[4])); x++)
				for (int y = (int) Math.min(num(w[2]), num(w[5])); y <= Math.max(num(w[2]), num(w[5])); y++)
					for (int z = (int) Math.min(num(w[3]), num(w[6])); z <= Math.max(num(w[3]), num(w[6])); z++)
						world.getBlockAt(x, y, z).setType(material);
			break;
		case "move":
			move(player(w[1]), w);
			break;
		case "tp":
			StandInPlayer traveller = player(w[1]);
			Location to = new Location(w.length > 6 ? server.world(w[6]) : traveller.getWorld(), num(w[2]), num(w[3]), num(w[4]), traveller.location.getYaw(), traveller.location.getPitch());
			server.callEvent(new PlayerTeleportEvent(traveller, traveller.getLocation(), to.clone(), w.length > 5 ? TeleportCause.valueOf(w[5].toUpperCase()) : TeleportCause.COMMAND));
			boolean otherWorld = to.getWorld() != traveller.getWorld();
			// The player always ends at the typed point: in Bukkit a teleport handler can cancel
			// the event or change its destination with setTo, but nothing a handler does here
			// alters where the player lands.
			traveller.location = to;
			traveller.fallDistance = 0;
			traveller.moved = true;
			if (otherWorld)
				server.callEvent(new PlayerChangedWorldEvent(traveller));
			break;
		case "sneak":
			server.callEvent(new PlayerToggleSneakEvent(player(w[1]), on(w[2])));
			player(w[1]).sneaking = on(w[2]);
			break;
		case "sprint":
			server.callEvent(new PlayerToggleSprintEvent(player(w[1]), on(w[2])));
			player(w[1]).sprinting = on(w[2]);
			break;
		case "blocking":
			player(w[1]).blocking = on(w[2]);
			break;
		case "flying":
			player(w[1]).flying = on(w[2]);
			break;
		case "vehicle":
			player(w[1]).inVehicle = on(w[2]);
			break;
		case "gamemode":
			player(w[1]).gameMode = GameMode.valueOf(w[2].toUpperCase());
			break;
		case "effect":
			player(w[1]).effects.add(PotionEffectType.valueOf(w[2].toUpperCase()));
			break;
		case "mob":
			server.mobs.put(w[1], new StandInEntity(server, w[1], new Location(server.world("world"), num(w[2]), num(w[3]), num(w[4]))));
			break;
		case "attack":
			Entity target = server.players.containsKey(w[2]) ? player(w[2]) : server.mobs.get(w[2]);
			if (target == null)
				throw new IllegalArgumentException("no player or mob " + w[2]);
			server.damage(target, player(w[1]), w.length > 3 ? DamageCause.valueOf(w[3].toUpperCase()) : DamageCause.ENTITY_ATTACK, 1);
			break;
		case "damage":
			server.damage(player(w[1]), null, DamageCause.valueOf(w[2].toUpperCase()), num(w[3]));
			break;
		case "respawn":
			StandInPlayer dead = player(w[1]);
			if (dead.health > 0)
				throw new IllegalArgumentException(w[1] + " is not dead");
			PlayerRespawnEvent respawn = new PlayerRespawnEvent(dead, server.spawn.clone());
			server.callEvent(respawn);
			// This is always the spawn point, since the event here has no setter; in Bukkit a
			// handler can pick another spot with setRespawnLocation.
			dead.location = respawn.getRespawnLocation().clone();
			dead.health = 20;
			dead.fallDistance = 0;
			break;
		case "place":
			StandInPlayer builder = player(w[1]);
			org.bukkit.block.Block block = builder.getWorld().getBlockAt((int) Math.floor(num(w[2])), (int) Math.floor(num(w[3])), (int) Math.floor(num(w[4])));
			block.setType(Material.valueOf(w[5].toUpperCase()));
			server.callEvent(new BlockPlaceEvent(block, builder));
			break;
		case "world":
			StandInPlayer portalled = player(w[1]);
			portalled.location = new Location(server.world(w[2]), num(w[3]), num(w[4]), num(w[5]));
			portalled.fallDistance = 0;
			portalled.moved = true;
			server.callEvent(new PlayerChangedWorldEvent(portalled));
			break;
		case "lag":
			player(w[1]).lagTicks = Integer.parseInt(w[2]);
			break;
		case "packet":
			PacketType type = packetType(w[2].toUpperCase());
			for (int i = w.length > 3 ? Integer.parseInt(w[3]) : 1; i > 0; i--)
				server.packet(player(w[1]), type);
			break;
		case "tick":
			// Time moves only when a tick line asks for it, unlike a real server, which ticks
			// about twenty times a second on its own.
			for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--)
				server.tick();
			break;
		case "stop":
			stopped = true;
			server.stop();
			break;
		default:
			throw new IllegalArgumentException("unknown command " + w[0]);
		}
	}

	/**
	 * The client's move: the server takes the new place, calls PlayerMoveEvent, then adds any drop to the fall
	 * distance, which a move the client says is on the ground deals less 3 as damage. The on-ground flag is the
	 * client's: honest unless the line says ground or air.
	 */
	private void move(StandInPlayer player, String[] w) {
		Location from = player.getLocation();
		boolean look = w.length >= 7;
		String claim = w.length % 2 == 0 ? w[w.length - 1] : "";
		if (!claim.matches("|ground|air"))
			throw new IllegalArgumentException("say ground or air");
		Location to = new Location(player.getWorld(), num(w[2]), num(w[3]), num(w[4]), look ? (float) num(w[5]) : from.getYaw(), look ? (float) num(w[6]) : from.getPitch());
		// The new place is set before PlayerMoveEvent is called and is kept whatever the handlers
		// do, whereas in Bukkit a handler can cancel a move and put the player back.
		player.location = to.clone();
		player.moved = true;
		player.onGround = claim.equals("ground") || (!claim.equals("air") && player.standsOnSolid());
		server.callEvent(new PlayerMoveEvent(player, from, to));
		if (to.getY() < from.getY())
			player.fallDistance += from.getY() - to.getY();
		if (player.onGround) {
			if (player.fallDistance > 3)
				server.damage(player, null, DamageCause.FALL, player.fallDistance - 3);
			player.fallDistance = 0;
		}
	}

	private StandInPlayer player(String name) {
		StandInPlayer player = server.players.get(name);
		if (player == null)
			throw new IllegalArgumentException("no player " + name + " online");
		return player;
	}

	private static PacketType packetType(String name) {
		for (Class<?> side : new Class<?>[] {PacketType.Play.Client.class, PacketType.Play.Server.class}) {
			try {
				return (PacketType) side.getField(name).get(null);
			} catch (ReflectiveOperationException e) {
				// not on this side
			}
		}
		throw new IllegalArgumentException("no packet type " + name);
	}

	private static double num(String text) {
		return Double.parseDouble(text);
	}

	private static boolean on(String text) {
		if (!text.equals("on") && !text.equals("off"))
			throw new IllegalArgumentException("say on or off");
		return text.equals("on");
	}
}
