// Stand-in for the Minecraft server's Bukkit API (not the real server): only what the plugin and ProtocolLib call.
package org.bukkit.potion;

public enum PotionEffectType {
	SPEED, POISON, WITHER
}
