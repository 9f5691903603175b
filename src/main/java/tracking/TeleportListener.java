/*
 * Handles teleports by flagging the player as teleporting and ignoreMoves, zeroing
 * MovementTracker's horizontal sample, and moving the SpeedCheck, VerticalCheck and
 * HighJumpListener reference points to the destination. The flags are cleared 20 ticks later
 * through the pendingGraces counter, which RespawnListener.endGraceLater also uses. A teleport
 * changes none of this state while LocationTracker.pendingCheck is true for the player. On quit,
 * the per-player maps of this class go to JoinListener.forgetLater.
 */
package tracking;

import checks3.HighJumpListener;
import checks3.SpeedCheck;
import checks3.VerticalCheck;
import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public final class TeleportListener implements Listener
{
	/**
	 * Set to true by teleports, deaths and respawns, and read by MovementTracker to suspend
	 * movement sampling.
	 */
	public static HashMap<Player, Boolean> teleporting = new HashMap<Player, Boolean>();
	public static HashMap<Player, Boolean> ignoreMoves = new HashMap<Player, Boolean>();
	private static HashMap<Player, Double> heights = new HashMap<Player, Double>();
	/**
	 * The number of grace-clear tasks still pending per player. Only the task that brings it to
	 * zero clears the flags.
	 */
	public static HashMap<Player, Integer> pendingGraces = new HashMap<Player, Integer>();
	public static Main plugin;
	
	@EventHandler
	private void onPlayerTeleport(final PlayerTeleportEvent event)
	{
		final Player player = event.getPlayer();
		// Seeds missing entries so the get below cannot unbox null. An unseen player starts with
		// teleporting set to true.
		if(!LocationTracker.pendingCheck.containsKey(player) || !teleporting.containsKey(player))
		{
			LocationTracker.pendingCheck.put(player, false);
			teleporting.put(player, true);
		}
		// When LocationTracker.pendingCheck is true for the player, the rest of this handler is
		// skipped.
		if(!LocationTracker.pendingCheck.get(player))
		{
			TeleportListener.teleporting.put(player, true);
			TeleportListener.ignoreMoves.put(player, true);
			MovementTracker.horizontalDistSq.put(player, 0D);
			MovementTracker.startX.put(player, 0D);
			MovementTracker.startZ.put(player, 0D);
			MovementTracker.endX.put(player, 0D);
			MovementTracker.endZ.put(player, 0D);
			SpeedCheck.moveCount.put(player, 0);
			HighJumpListener.lastGroundY.put(player, event.getTo().getY());
			VerticalCheck.anchorY.put(player, event.getTo().getY());
			VerticalCheck.currentY.put(player, event.getTo().getY());
			SpeedCheck.anchorX.put(player, event.getTo().getX());
			SpeedCheck.anchorZ.put(player, event.getTo().getZ());
			SpeedCheck.currentX.put(player, event.getTo().getX());
			SpeedCheck.currentZ.put(player, event.getTo().getZ());
			// only long-distance teleports, and those into another world, replace the stored
			// locations
			if(event.getFrom().getWorld() != event.getTo().getWorld() || event.getFrom().distance(event.getTo()) > 16)
			{
				LocationTracker.lastSafeLocation.put(player, event.getTo());
				LocationTracker.lastLocation.put(player, event.getTo());
			}
			// Every teleport schedules its own clear 20 ticks later. With overlapping teleports,
			// respawns or world changes, only the last one's task clears the flags.
			pendingGraces.put(player, pendingGraces.containsKey(player) ? pendingGraces.get(player) + 1 : 1);
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() 
			{
				@Override
			    public final void run() 
				{
					// The entry exists, since it was incremented before this task was scheduled.
					pendingGraces.put(player, pendingGraces.get(player) - 1);
					if(pendingGraces.get(player) > 0)
						return;
					TeleportListener.teleporting.put(player, false);
					TeleportListener.ignoreMoves.put(player, false); 
				}
			}, 20);
		}
		
	}

	@EventHandler
	private static void onPlayerQuit(PlayerQuitEvent event)
	{
		// The heights map is only handed over here, along with the three other maps.
		JoinListener.forgetLater(event.getPlayer(), teleporting, ignoreMoves, heights,
				pendingGraces);
	}
}
