// Stand-in for the Minecraft server's Bukkit API (not the real server): only what the plugin and ProtocolLib call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerToggleSprintEvent extends PlayerEvent {
	private final boolean sprinting;

	public PlayerToggleSprintEvent(Player player, boolean sprinting) {
		super(player);
		this.sprinting = sprinting;
	}

	public boolean isSprinting() {
		return sprinting;
	}
}
