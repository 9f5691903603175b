// Stand-in for the Minecraft server's Bukkit API (not the real server): only what the plugin and ProtocolLib call.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {
	/** A new Location each call. */
	Location getLocation();

	boolean isOnGround();

	boolean isInsideVehicle();
}
