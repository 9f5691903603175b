/*
 * Resets per-player tracking around death and respawn. On death, the player is flagged as
 * teleporting and dead, and their SpeedCheck move count is zeroed. On respawn, the positions held
 * by several check classes are reseeded so the first measurements start fresh, and endGraceLater
 * clears the flags 20 ticks later. That grace uses the pendingGraces counter shared with
 * TeleportListener, so overlapping teleports and respawns end together.
 */
package tracking;

import checks3.HighJumpListener;
import checks3.SpeedCheck;
import checks3.VerticalCheck;
import combat.AttackReachCheck;
import combat.GlideChecks;
import me.Solvovan.HawkLite.Main;
import movement2.FallDetector;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public final class RespawnListener implements Listener
{
	public static Main plugin;
	
	@EventHandler
	private static void onPlayerDeath(PlayerDeathEvent event)
	{
		Player player = event.getEntity();
		// Setting teleporting here makes MovementTracker zero the player's horizontal sample and
		// skip its delayed writes while the player is dead.
		TeleportListener.teleporting.put(player, true);
		SpeedCheck.moveCount.put(player, 0);
		DamageListener.dead.put(player, true);
	}
	
	@EventHandler
	private void onPlayerRespawn(PlayerRespawnEvent event)
	{
		final Player player = event.getPlayer();
		TeleportListener.teleporting.put(player, true);
		TeleportListener.ignoreMoves.put(player, true);
		// The MovementTracker start and end points come from player.getLocation(), while the
		// entries below come from event.getRespawnLocation(). horizontalDistSq is set to zero
		// either way.
		MovementTracker.startX.put(player, player.getLocation().getX());
		MovementTracker.startZ.put(player, player.getLocation().getZ());
		MovementTracker.endX.put(player, player.getLocation().getX());
		MovementTracker.endZ.put(player, player.getLocation().getZ());
		MovementTracker.horizontalDistSq.put(player, 0D);
		DamageTracker.recentlyDamaged.put(player, false);
		// The height, distance and location entries of HighJumpListener, VerticalCheck, SpeedCheck
		// and LocationTracker are all set to the respawn point.
		HighJumpListener.currentY.put(player, event.getRespawnLocation().getY());
		HighJumpListener.lastGroundY.put(player, event.getRespawnLocation().getY());
		HighJumpListener.jumpStartY.put(player, event.getRespawnLocation().getY());
		HighJumpListener.peakY.put(player, event.getRespawnLocation().getY());
		LocationTracker.pendingCheck.put(player, false);
		AttackReachCheck.ticks.put(player, 0);
		AttackReachCheck.hitTicks.put(player, 0);
		GlideChecks.glideTicks.put(player, 0);
		GlideChecks.gliding.put(player, false);
		FallDetector.jumpPhase.put(player, 0);
		SpeedCheck.moveCount.put(player, 0);
		VerticalCheck.anchorY.put(player, event.getRespawnLocation().getY());
		VerticalCheck.currentY.put(player, event.getRespawnLocation().getY());
		SpeedCheck.anchorX.put(player, event.getRespawnLocation().getX());
		SpeedCheck.anchorZ.put(player, event.getRespawnLocation().getZ());
		SpeedCheck.currentX.put(player, event.getRespawnLocation().getX());
		SpeedCheck.currentZ.put(player, event.getRespawnLocation().getZ());
		LocationTracker.lastSafeLocation.put(player, event.getRespawnLocation());
		LocationTracker.lastLocation.put(player, event.getRespawnLocation());
		SpeedCheck.startLocations.put(player, event.getRespawnLocation());
		// dead is cleared at once, while teleporting and ignoreMoves stay true until
		// endGraceLater's task runs.
		DamageListener.dead.put(player, false);
		endGraceLater(player);
	}
	
	/**
	 * Re-enables tracking one second later. JoinListener and WorldListener give a join and a change
	 * of world the same grace.
	 */
	public static void endGraceLater(final Player player)
	{
		// re-enable tracking one second after respawning, unless a later grace is still running
		TeleportListener.pendingGraces.put(player, TeleportListener.pendingGraces.containsKey(player) ? TeleportListener.pendingGraces.get(player) + 1 : 1);
		// Example: a respawn at tick 0 makes the count 1, and a teleport at tick 10 makes it 2. At
		// tick 20 the respawn's task lowers it to 1 and returns. At tick 30 the teleport's task
		// lowers it to 0 and clears the flags.
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() 
		{
			@Override
		    public final void run() 
			{
				// The entry is always present here, because it was incremented just before this
				// task was scheduled.
				TeleportListener.pendingGraces.put(player, TeleportListener.pendingGraces.get(player) - 1);
				if(TeleportListener.pendingGraces.get(player) > 0)
					return;
				// Besides the two flags, this clear also zeroes the move count, takes the current
				// position as the last safe location, and clears pendingCheck. TeleportListener's
				// own clear task resets only the two flags.
				TeleportListener.teleporting.put(player, false);
				TeleportListener.ignoreMoves.put(player, false);
				SpeedCheck.moveCount.put(player, 0);
				LocationTracker.lastSafeLocation.put(player, player.getLocation());
				LocationTracker.pendingCheck.put(player, false);
			}
		}, 20);
	}
}
