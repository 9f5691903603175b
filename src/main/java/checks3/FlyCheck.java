/*
 * Samples every tenth move of each player. When the player is less than 1.1 blocks above
 * HighJumpListener's last ground Y, with air at head height and in the three layers below, it
 * re-tests nine ticks later. If the player is still in the air and between 0 and 4 blocks lower
 * than at the sample, it raises a fly flag and a strike. From the second strike without ground
 * contact, it also resets the stored ground Y to LocationTracker's last safe location and sets the
 * teleporting and pendingCheck flags shared with the tracking classes. tick clears strikes for
 * players with a block under them and zeroes flag counts every 60th call.
 */
package checks3;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import tracking.Alerts;
import tracking.JoinListener;
import tracking.LocationTracker;
import tracking.TeleportListener;

public final class FlyCheck implements Listener {

    public static Main plugin;
    private static int tickCount = 0;
    private static HashMap<Player, Integer> moveCounts = new HashMap<>();
    private static HashMap<Player, Double> airStartY = new HashMap<>();
    private static HashMap<Player, Double> landY = new HashMap<>();
    private static HashMap<Player, Integer> flagCounts = new HashMap<>();
    private static HashMap<Player, Integer> strikes = new HashMap<>();

    @EventHandler
    private void onPlayerMove(PlayerMoveEvent e){
        final Player player = e.getPlayer();
        if(player.hasPermission("hawk.bypass"))
            return;
        //only check every tenth move
        if(!moveCounts.containsKey(player))
            moveCounts.put(player, 0);
        // The counter runs from 1 to 10 and resets on the 10th move, so only the 10th, 20th, 30th
        // move and so on are checked.
        moveCounts.put(player, moveCounts.get(player) + 1);
        if(moveCounts.get(player) < 10)
            return;
        moveCounts.put(player, 0);
        if(player.isInsideVehicle() || player.getGameMode() == GameMode.CREATIVE)
            return;
        // The stored ground Y is unboxed, so HighJumpListener must hold an entry for the player.
        // Example: with ground at 64.0, a player at 65.0 continues and one at 65.2 returns.
        if(!(player.getLocation().getY() < HighJumpListener.lastGroundY.get(player) + 1.1))
            return;
        // This is stored before the air tests, so a sample that fails them still overwrites the
        // start height.
        airStartY.put(player, player.getLocation().getY());
        // the player must have air above the head and below the feet
        if(player.getLocation().add(0, 1.5, 0).getBlock().getType() != Material.AIR){
            return;
        }
        // The offsets -0.4, -1.4 and -2.4 probe the three block layers beneath the feet; any
        // non-air one ends the check.
        if(player.getLocation().add(0, -2.4, 0).getBlock().getType() != Material.AIR){
            return;
        }
        if(player.getLocation().add(0, -1.4, 0).getBlock().getType() != Material.AIR){
            return;
        }
        if(player.getLocation().add(0, -0.4, 0).getBlock().getType() != Material.AIR){
            return;
        }
        // teleporting is unboxed, so TeleportListener must hold an entry for the player.
        if(TeleportListener.teleporting.get(player)){
            return;
        }
        // Nine ticks later, the same air tests run again against the player's position at that
        // time.
        Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
            if(TeleportListener.teleporting.get(player))
                return;
            if(player.getLocation().add(0, 1.5, 0).getBlock().getType() != Material.AIR){
                return;
            }
            if(player.getLocation().add(0, -2.4, 0).getBlock().getType() != Material.AIR){
                return;
            }
            if(player.getLocation().add(0, -1.4, 0).getBlock().getType() != Material.AIR){
                return;
            }
            if(player.getLocation().add(0, -0.4, 0).getBlock().getType() != Material.AIR){
                return;
            }
            landY.put(player, player.getLocation().getY());
            // The drop is the start Y minus the current Y and must lie strictly between 0 and 4.
            // Example: start 70.0 and now 68.5 gives 1.5 and flags; now 70.2 gives -0.2 and now
            // 65.0 gives 5.0, and neither flags.
            if(((airStartY.get(player) - landY.get(player)) < 4) && ((airStartY.get(player) - landY.get(player)) > 0)){
                if(!flagCounts.containsKey(player))
                    flagCounts.put(player, 0);
                if(!strikes.containsKey(player))
                    strikes.put(player, 0);
                // Only the second and later strikes since tick last saw ground under the player
                // change the shared flags; the first one only alerts.
                if(strikes.get(player) > 0){
                    // lastSafeLocation must hold an entry for the player here, or getY is called
                    // on null.
                    HighJumpListener.lastGroundY.put(player, LocationTracker.lastSafeLocation.get(player).getY());
                    TeleportListener.teleporting.put(player, true);
                    LocationTracker.pendingCheck.put(player, true);
                }
                strikes.put(player, strikes.get(player) + 1);
                flagCounts.put(player, flagCounts.get(player) + 1);
                Alerts.flagFly(player, flagCounts.get(player));
                // Five ticks after each flag, teleporting is set back to false, whichever code set
                // it true.
                Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
                    TeleportListener.teleporting.put(player, false);
                }, 5L);
            }
        }, 9L);
    }

    public static void tick(){
        for(final Player player : Bukkit.getOnlinePlayers()){
            // A non-air block one below the feet counts as ground contact and clears the strikes.
            if(player.getLocation().add(0, -1, 0).getBlock().getType() != Material.AIR)
                strikes.put(player, 0);
        }
        tickCount++;
        // tickCount reaches 60 on the 60th call, which zeroes the flag counts of online players.
        if(tickCount > 59){
            tickCount = 0;
            for(final Player player : Bukkit.getOnlinePlayers()){
                flagCounts.put(player, 0);
            }
        }
    }

    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event) {
        JoinListener.forgetLater(event.getPlayer(), moveCounts, airStartY, landY, flagCounts,
                strikes);
    }
}
