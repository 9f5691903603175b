package tracking;

import checks2.BlockSurroundCheck;
import checks3.HighJumpListener;
import checks3.MoveSpamCheck;
import checks3.SpeedCheck;
import me.Solvovan.HawkLite.Main;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Seeds the per-player entries that checks read before their own code sets them, at the join
 * location, and gives the player the same grace as a respawn.
 */
public final class JoinListener implements Listener
{
	public static Main plugin;
	
	@EventHandler
	private void onPlayerJoin(PlayerJoinEvent event)
	{
		final Player player = event.getPlayer();
		Location location = player.getLocation();
		DamageTracker.recentlyDamaged.put(player, false);
		DamageListener.damaged.put(player, false);
		DamageListener.dead.put(player, false);
		TeleportListener.teleporting.put(player, true);
		TeleportListener.ignoreMoves.put(player, true);
		LocationTracker.pendingCheck.put(player, false);
		LocationTracker.checkActive.put(player, false);
		LocationTracker.lastSafeLocation.put(player, location);
		LocationTracker.lastLocation.put(player, player.getLocation());
		MovementTracker.horizontalDistSq.put(player, (double) 0);
		MovementTracker.distance3D.put(player, (double) 0);
		SpeedData.latency.put(player, 0);
		SpeedData.factors.put(player, (double) 0);
		SpeedCheck.moveCount.put(player, 0);
		MoveSpamCheck.moveCounts.put(player, 0);
		BlockSurroundCheck.flagged.put(player, false);
		HighJumpListener.lastGroundY.put(player, location.getY());
		RespawnListener.endGraceLater(player);
	}
}
