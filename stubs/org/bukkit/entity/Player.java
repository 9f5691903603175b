// Stand-in for the Minecraft server's Bukkit API (not the real server): only what the plugin and ProtocolLib call.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffectType;

public interface Player extends Entity, CommandSender, OfflinePlayer {
	String getName();

	boolean isFlying();

	boolean isSneaking();

	boolean isSprinting();

	boolean isBlocking();

	GameMode getGameMode();

	double getHealth();

	boolean hasPotionEffect(PotionEffectType type);

	/** False when a solid block lies on the line between the two eye positions. */
	boolean hasLineOfSight(Entity other);

	void kickPlayer(String message);
}
