// Stand-in for the Minecraft server's Bukkit API (not the real server): only what the plugin and ProtocolLib call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
	/** A new Location each call. */
	Location getLocation();

	World getWorld();

	boolean isOnGround();

	boolean isInsideVehicle();

	String getName();
}
