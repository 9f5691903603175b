/*
 * Keeps a last safe location per player, plus a pending-check flag that is cleared once the player
 * is seen to move. updateSafeLocations refreshes lastSafeLocation only while no check is pending.
 * For each pending player, checkMovement snapshots the position and schedules a comparison nine
 * ticks later, which clears pendingCheck and checkActive if the player moved more than half a
 * block.
 */
package tracking;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public final class LocationTracker implements Listener {
	
	public static Main plugin;
	
	public static HashMap<Player, Location> lastSafeLocation = new HashMap<Player, Location>();
	public static HashMap<Player, Location> lastLocation = new HashMap<Player, Location>();
	public static HashMap<Player, Boolean> pendingCheck = new HashMap<Player, Boolean>();
	public static HashMap<Player, Boolean> checkActive = new HashMap<Player, Boolean>();
	private static HashMap<Player, Double> startX = new HashMap<Player, Double>();
	private static HashMap<Player, Double> startY = new HashMap<Player, Double>();
	private static HashMap<Player, Double> startZ = new HashMap<Player, Double>();
	
	public static void updateSafeLocations(){
		for(Player player : Bukkit.getOnlinePlayers()){
			// A missing entry in any of the three maps sets pendingCheck to false, even when
			// pendingCheck already held true.
			if(!pendingCheck.containsKey(player) || !lastSafeLocation.containsKey(player) || !lastLocation.containsKey(player))
				pendingCheck.put(player, false);
			if(!pendingCheck.get(player)){
				lastSafeLocation.put(player, player.getLocation());
			}
		}
	}
		
	public static void checkMovement(){
		
		for(final Player player : Bukkit.getOnlinePlayers()){
			if(!checkActive.containsKey(player) || !startX.containsKey(player) || !startY.containsKey(player) || !startZ.containsKey(player)){
				startX.put(player, player.getLocation().getX());
				startY.put(player, player.getLocation().getY());
				startZ.put(player, player.getLocation().getZ());
				checkActive.put(player, false);
			}
			// Unboxes pendingCheck, so every online player needs an entry first, as
			// updateSafeLocations creates.
			if(pendingCheck.get(player)){
				startX.put(player, player.getLocation().getX());
				startY.put(player, player.getLocation().getY());
				startZ.put(player, player.getLocation().getZ());
				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() { 
					@Override
					public final void run() {
						// Start values are read when the task runs, so a later snapshot replaces
						// the reference point for tasks still waiting. Example: start (0, 64, 0)
						// and position (0.3, 64, 0.4) give a distance of 0.5, which is not over
						// 0.5, so the check stays pending.
						if(Math.sqrt(Math.pow((startX.get(player) - player.getLocation().getX()), 2) + Math.pow((startY.get(player) - player.getLocation().getY()), 2) + Math.pow((startZ.get(player) - player.getLocation().getZ()), 2)) > 0.5D){
							pendingCheck.put(player, false);
							checkActive.put(player, false);
						}
					}
				}, 9L);
			}
		}
	}

	@EventHandler
	private static void onPlayerQuit(PlayerQuitEvent event) {
		JoinListener.forgetLater(event.getPlayer(), lastSafeLocation, lastLocation, pendingCheck,
				checkActive, startX, startY, startZ);
	}
}
