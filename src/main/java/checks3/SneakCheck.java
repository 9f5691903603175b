/*
 * For each sneaking player who stands on a block and is not flying or in a vehicle, stores a
 * squared distance threshold and compares it ten ticks later with MovementTracker's squared
 * horizontal distance. The third and later exceedances before resetSneakTicks clears them each add
 * a violation that is sent to Alerts; resetSneakTicks does this every third call. resetViolations
 * zeroes violations every 60th call.
 */
package checks3;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import tracking.Alerts;
import tracking.DamageTracker;
import tracking.JoinListener;
import tracking.MovementTracker;

public final class SneakCheck implements Listener {

    public static Main plugin;
    public static HashMap<Player, Double> sneakThresholds = new HashMap<>();
    public static HashMap<Player, Integer> sneakTicks = new HashMap<>();
    public static HashMap<Player, Integer> violationCounts = new HashMap<>();
    private static int tickCount = 0;
    private static int decayTick = 0;

    public static void check(){
        for(final Player player : Bukkit.getOnlinePlayers()){
            if(player.hasPermission("hawk.bypass"))
                continue;
            if(!player.isSneaking())
                continue;
            if(player.isFlying())
                continue;
            if(player.isInsideVehicle())
                continue;
            if(player.getLocation().add(0, -0.4, 0).getBlock().getType() == Material.AIR)
                continue;
            // The threshold is squared because horizontalDistSq is squared: 0.8 blocks gives 0.64,
            // and the damaged value of 1.7321 gives about 3.0, or about 1.73 blocks.
            sneakThresholds.put(player, Math.pow(0.8, 2));
            // The damage flag is unboxed, so DamageTracker must hold an entry for the player.
            if(DamageTracker.recentlyDamaged.get(player))
                sneakThresholds.put(player, Math.pow(1.7321, 2)); //magic numbers
            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
                if(!player.isSneaking())
                    return;
                // The threshold is read when the task runs, so a later check call within the ten
                // ticks can replace the value the task was scheduled with.
                if(MovementTracker.horizontalDistSq.get(player) > sneakThresholds.get(player)){
                    if(!sneakTicks.containsKey(player))
                        sneakTicks.put(player, 0);
                    sneakTicks.put(player, sneakTicks.get(player) + 1);
                    // The first two exceedances after a reset only add to the count.
                    if(sneakTicks.get(player) < 3)
                        return;
                    if(!violationCounts.containsKey(player))
                        violationCounts.put(player, 0);
                    violationCounts.put(player, violationCounts.get(player) + 1);
                    Alerts.flagSneak(player, violationCounts.get(player));
                }
            }, 10L);
        }
    }

    public static void resetViolations(){
        tickCount++;
        if(tickCount < 60)
            return;
        tickCount = 0;
        for(final Player player : Bukkit.getOnlinePlayers()){
            violationCounts.put(player, 0);
        }
    }

    public static void resetSneakTicks(){
        decayTick++;
        // Calls one and two return; the third resets the counter and every online player's sneak
        // count.
        if(decayTick <= 2)
            return;
        decayTick = 0;
        for(final Player player : Bukkit.getOnlinePlayers()){
            sneakTicks.put(player, 0);
        }
    }

    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event) {
        JoinListener.forgetLater(event.getPlayer(), sneakThresholds, sneakTicks, violationCounts);
    }
}
