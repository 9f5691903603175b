package movement2;

import checks3.HighJumpListener;
import checks3.SpeedCheck;
import checks3.VerticalCheck;
import tracking.LocationTracker;
import tracking.MovementTracker;
import tracking.RespawnListener;
import tracking.TeleportListener;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;

/**
 * A change of world moves the player without a move event, so the positions later moves are
 * measured against are re-seated at the player's place in the new world, and the player gets a
 * teleport's one-second grace.
 */
public final class WorldListener implements Listener {
	
	@EventHandler
	private static void onWorldChange(PlayerChangedWorldEvent event){
		Player player = event.getPlayer();
		Location location = player.getLocation();
		LocationTracker.lastSafeLocation.put(player, location);
		LocationTracker.lastLocation.put(player, player.getLocation());
		HighJumpListener.lastGroundY.put(player, location.getY());
		VerticalCheck.anchorY.put(player, location.getY());
		VerticalCheck.currentY.put(player, location.getY());
		SpeedCheck.anchorX.put(player, location.getX());
		SpeedCheck.anchorZ.put(player, location.getZ());
		SpeedCheck.currentX.put(player, location.getX());
		SpeedCheck.currentZ.put(player, location.getZ());
		SpeedCheck.startLocations.put(player, player.getLocation());
		TeleportListener.teleporting.put(player, true);
		TeleportListener.ignoreMoves.put(player, true);
		MovementTracker.horizontalDistSq.put(player, 0D);
		RespawnListener.endGraceLater(player);
	}

}
