package tracking;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public final class MovementTracker implements Listener
{
	/**
	 * Public maps read and written by other classes, keyed by the Player object. The private maps
	 * further down are used only by trackSpatialMove.
	 */
	public static HashMap<Player, Double> startX = new HashMap<Player, Double>();
	public static HashMap<Player, Double> endX = new HashMap<Player, Double>();
	public static HashMap<Player, Double> startZ = new HashMap<Player, Double>();
	public static HashMap<Player, Double> endZ = new HashMap<Player, Double>();
	public static HashMap<Player, Double> horizontalDistSq = new HashMap<Player, Double>();
	private static HashMap<Player, Double> baseX = new HashMap<Player, Double>();
	private static HashMap<Player, Double> baseY = new HashMap<Player, Double>();
	private static HashMap<Player, Double> baseZ = new HashMap<Player, Double>();
	private static HashMap<Player, Double> curX = new HashMap<Player, Double>();
	private static HashMap<Player, Double> curY = new HashMap<Player, Double>();
	private static HashMap<Player, Double> curZ = new HashMap<Player, Double>();
	public static HashMap<Player, Double> distance3D = new HashMap<Player, Double>();
	public static Main plugin;
	
	public static void trackHorizontalMove()
	{
		for(final Player player : Bukkit.getOnlinePlayers())
		{
			// A player missing from any of these maps gets zeroed entries and teleporting set to
			// false. The later get calls in this method can then unbox without null.
			if(!TeleportListener.teleporting.containsKey(player) || !startX.containsKey(player) || !startZ.containsKey(player) || !endX.containsKey(player) || !endZ.containsKey(player) || !horizontalDistSq.containsKey(player))
			{
				TeleportListener.teleporting.put(player, false);
				startX.put(player, 0D);
				startZ.put(player, 0D);
				endX.put(player, 0D);
				endZ.put(player, 0D);
				horizontalDistSq.put(player, 0D);
			}
			// While teleporting, the sample is cleared to zero, so readers see no movement rather
			// than the teleport jump.
			if(TeleportListener.teleporting.get(player))
			{
				startX.put(player, 0D);
				startZ.put(player, 0D);
				endX.put(player, 0D);
				endZ.put(player, 0D);
				horizontalDistSq.put(player, 0D);
			}
			if(!TeleportListener.teleporting.get(player))
			{
				startX.put(player, player.getLocation().getX());
				startZ.put(player, player.getLocation().getZ());
				// squared horizontal distance covered over the next 5 ticks
				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() 
				{
					@Override
				    public final void run() 
					{
						// The teleport flag is checked again when the 5 ticks end. If a teleport
						// began in between, the sample is left unwritten. The value is squared
						// with no square root: start (0,0) and end (3,4) give 9 + 16 = 25, not 5.
						if(!TeleportListener.teleporting.get(player))
						{
							endX.put(player, player.getLocation().getX());
							endZ.put(player, player.getLocation().getZ());
							horizontalDistSq.put(player, Math.pow(endX.get(player) - startX.get(player), 2) + Math.pow(endZ.get(player) - startZ.get(player), 2));
						}
					}
				}, 5);
			}
		}
	}
	public static void trackSpatialMove()
	{
		for(final Player player : Bukkit.getOnlinePlayers())
		{
			if(!baseX.containsKey(player) || !curX.containsKey(player) || !baseY.containsKey(player) || !curY.containsKey(player) || !baseZ.containsKey(player) || !curZ.containsKey(player))
			{
				TeleportListener.teleporting.put(player, false);
				baseX.put(player, 0D);
				baseY.put(player, 0D);
				baseZ.put(player, 0D);
				curX.put(player, 0D);
				curY.put(player, 0D);
				curZ.put(player, 0D);
			}
			// Unlike the horizontal sample, the base point is recorded even while teleporting.
			// Only the delayed write checks the flag.
			baseX.put(player, player.getLocation().getX());
			baseY.put(player, player.getLocation().getY());
			baseZ.put(player, player.getLocation().getZ());
			// distance covered over the next 8 ticks
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() 
			{
				@Override
			    public final void run() 
				{
					if(!TeleportListener.teleporting.get(player))
					{
						curX.put(player, player.getLocation().getX());
						curY.put(player, player.getLocation().getY());
						curZ.put(player, player.getLocation().getZ());
						// distance3D is not seeded above, so a player has no entry until the first
						// 8-tick sample completes. Moving by (1,2,2) gives sqrt(1 + 4 + 4) = 3.
						distance3D.put(player, Math.sqrt(Math.pow(curX.get(player) - baseX.get(player), 2) + Math.pow(curY.get(player) - baseY.get(player), 2) + Math.pow(curZ.get(player) - baseZ.get(player), 2)));
					}
				}
			}, 8);
		}
	}

	@EventHandler
	private static void onPlayerQuit(PlayerQuitEvent event)
	{
		// On quit, all twelve per-player maps of this class are handed to
		// JoinListener.forgetLater.
		JoinListener.forgetLater(event.getPlayer(), startX, endX, startZ, endZ, horizontalDistSq,
				baseX, baseY, baseZ, curX, curY, curZ, distance3D);
	}
}
