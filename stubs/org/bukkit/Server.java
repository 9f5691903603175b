// Stand-in for the Minecraft server's Bukkit API (not the real server): only what the plugin and ProtocolLib call.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	Collection<? extends Player> getOnlinePlayers();

	BukkitScheduler getScheduler();

	PluginManager getPluginManager();

	Logger getLogger();

	String getVersion();

	PluginCommand getPluginCommand(String name);
}
