// Stand-in for the Minecraft server's Bukkit API (not the real server): only what the plugin and ProtocolLib call.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
	String getName();

	Block getBlockAt(int x, int y, int z);
}
