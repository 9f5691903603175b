package tracking;

import checks2.BlockSurroundCheck;
import checks3.HighJumpListener;
import checks3.MoveSpamCheck;
import checks3.SpeedCheck;
import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Seeds the per-player entries that checks read before their own code sets them, at the join
 * location, and gives the player the same grace as a respawn. A player who quits is dropped from
 * every check's per-player maps.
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
		MovementTracker.horizontalDistSq.put(player, 0D);
		MovementTracker.distance3D.put(player, 0D);
		SpeedData.latency.put(player, 0);
		SpeedData.factors.put(player, 0D);
		SpeedCheck.moveCount.put(player, 0);
		MoveSpamCheck.moveCounts.put(player, 0);
		BlockSurroundCheck.flagged.put(player, false);
		HighJumpListener.lastGroundY.put(player, location.getY());
		RespawnListener.endGraceLater(player);
	}
	
	@EventHandler
	private void onPlayerQuit(PlayerQuitEvent event)
	{
		forgetLater(event.getPlayer(), SpeedData.latency, SpeedData.factors, SpeedData.counted);
	}
	
	/**
	 * Each class that keeps per-player maps hands them here when a player quits. They drop him two
	 * seconds later, once the tasks that his last moves scheduled (the longest waits one second)
	 * have read his entries.
	 */
	public static void forgetLater(final Player player, final HashMap<?, ?>... maps)
	{
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() 
		{
			@Override
		    public final void run() 
			{
				for(HashMap<?, ?> map : maps)
					map.remove(player);
			}
		}, 40);
	}
}
