package movement2;

import checks3.HighJumpListener;
import checks3.SpeedCheck;
import checks3.VerticalCheck;
import tracking.LocationTracker;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;

/**
 * A change of world moves the player without a move or teleport event, so the positions later moves
 * are measured against are re-seated at the player's place in the new world.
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
	}

}
