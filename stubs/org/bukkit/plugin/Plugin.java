// Stand-in for the Minecraft server's Bukkit API (not the real server): only what the plugin and ProtocolLib call.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
	String getName();

	Server getServer();

	Logger getLogger();

	PluginDescriptionFile getDescription();

	void onEnable();

	void onDisable();
}
