// Stand-in for the Minecraft server's Bukkit API (not the real server): only what the plugin and ProtocolLib call.
// The permission set with setPermission is tested first; an executor that returns false sends the usage line.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
	private final Plugin owner;
	private CommandExecutor executor;

	public PluginCommand(String name, Plugin owner) {
		super(name);
		this.owner = owner;
	}

	public Plugin getPlugin() {
		return owner;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		if (getPermission() != null && !sender.hasPermission(getPermission())) {
			if (getPermissionMessage() != null)
				sender.sendMessage(getPermissionMessage());
			return true;
		}
		if (executor != null && executor.onCommand(sender, this, label, args))
			return true;
		if (!getUsage().isEmpty())
			for (String line : getUsage().replace("<command>", label).split("\n"))
				sender.sendMessage(line);
		return false;
	}
}
