/*
 * Scans online players who are blocking while something solid is under their feet, and six ticks
 * later flags any who are still blocking but whose squared horizontal movement from
 * MovementTracker exceeds a limit scaled by InventoryListener's modifier. Flags go to Alerts with
 * a per-player hit count that resetHits zeroes every 60th call. A quitting player's maps are
 * passed to JoinListener.forgetLater. check and resetHits are called repeatedly; check seeds
 * DamageTracker's map before reading it.
 */
package checks3;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import tracking.Alerts;
import tracking.DamageTracker;
import tracking.InventoryListener;
import tracking.JoinListener;
import tracking.MovementTracker;

public final class BlockingCheck implements Listener {

    private static HashMap<Player, Location> blockLocations = new HashMap<>();
    private static HashMap<Player, Integer> hitCounts = new HashMap<>();
    private static int resetTicks = 0;
    public static Main plugin;

    public static void check(){
        for(final Player player : Bukkit.getOnlinePlayers()){
            // Seeding false here keeps the unboxing get below from throwing for a player
            // DamageTracker has not stored yet.
            if(!DamageTracker.recentlyDamaged.containsKey(player))
                DamageTracker.recentlyDamaged.put(player, false);
            if(player.hasPermission("hawk.bypass"))
                continue;
            if(DamageTracker.recentlyDamaged.get(player))
                continue;
            if(!player.isBlocking())
                continue;
            if(player.isInsideVehicle())
                continue;
            if(player.isFlying())
                continue;
            // Skips players whose block 0.4 below the feet is air, so only players standing or
            // walking on something are tested.
            if(player.getLocation().add(0, -0.4, 0).getBlock().getType() == Material.AIR)
                continue;
            blockLocations.put(player, player.getLocation());
            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
                // A player who stopped blocking during the delay is not flagged.
                if(!player.isBlocking())
                    return;
                // Compared 6 ticks later, once MovementTracker has closed the 5-tick window it
                // opens on this tick, against a squared distance. The base 0.25 equals 0.5
                // blocks; with a modifier of 1, the limit is 0.5, or about 0.71 blocks.
                if(MovementTracker.horizontalDistSq.get(player) > (0.25+(0.25*InventoryListener.getModifier()))){
                    // Counts start at 0, so the first flag reports 1.
                    if(!hitCounts.containsKey(player))
                        hitCounts.put(player, 0);
                    hitCounts.put(player, hitCounts.get(player) + 1);
                    Alerts.flagBlocking(player, hitCounts.get(player));
                }
            }, 6L);
        }
    }

    /**
     * Every 60th call zeroes the hit counts.
     */
    public static void resetHits(){
        resetTicks++;
        if(resetTicks < 60)
            return;
        resetTicks = 0;
        for(final Player player : Bukkit.getOnlinePlayers()){
            // Only players online at this moment are zeroed.
            hitCounts.put(player, 0);
        }
    }

    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event) {
        JoinListener.forgetLater(event.getPlayer(), blockLocations, hitCounts);
    }
}
