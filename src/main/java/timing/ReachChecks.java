/*
 * onEntityDamage adds each melee hit's distance to reachSums and bumps hitCounts. checkReach reads
 * both maps, may flag, then zeroes them, so a window is whatever falls between two checkReach
 * calls. violations grows across windows until resetReachViolations clears it. Quitting hands all
 * three maps to JoinListener.forgetLater.
 */
package timing;

import tracking.Alerts;
import tracking.JoinListener;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Averages each attacker's melee hit distances over a second. An average over 3.3 blocks is a
 * violation, even when every hit stays under AttackReachCheck's per-hit limit.
 */
public final class ReachChecks implements Listener
{

    public static Main plugin;

    /**
     * Total in blocks of the distances between the attacker's and the target's getLocation
     * positions, since the last checkReach.
     */
    private static HashMap<Player, Double> reachSums = new HashMap<>();
    /**
     * Number of hits in reachSums. The average is reachSums divided by this.
     */
    private static HashMap<Player, Integer> hitCounts = new HashMap<>();
    private static HashMap<Player, Integer> violations = new HashMap<>();
    private static int violationResetTicks = 0;

    @EventHandler
    private static void onEntityDamage(EntityDamageByEntityEvent event)
    {
        if (event.getCause() == EntityDamageEvent.DamageCause.PROJECTILE || !(event.getDamager() instanceof Player))
            return;
        Player attacker = (Player) event.getDamager();
        if (attacker.hasPermission("hawk.bypass"))
            return;
        // Both maps are seeded together, so either both hold the attacker or neither does.
        // checkReach relies on this when it reads reachSums after testing only hitCounts.
        if (!reachSums.containsKey(attacker) || !hitCounts.containsKey(attacker))
        {
            reachSums.put(attacker, 0.0);
            hitCounts.put(attacker, 0);
        }
        // For example, an attacker at z 0.5 and a target at z 4.5 on the same x and y add 4.0.
        reachSums.put(attacker, reachSums.get(attacker) + attacker.getLocation().distance(event.getEntity().getLocation()));
        hitCounts.put(attacker, hitCounts.get(attacker) + 1);
    }

    /**
     * Each second, an attacker with at least 2 hits averaging over 3.3 blocks gets a violation; the
     * sums then start again.
     */
    public static void checkReach()
    {
        for (Player player : Bukkit.getOnlinePlayers())
        {
            // Hits at 3.0 and 4.0 sum to 7.0 over 2 hits, an average of 3.5, which flags. A lone
            // 4.0 hit does not, because the count is under 2.
            if (hitCounts.containsKey(player) && hitCounts.get(player) >= 2 && reachSums.get(player) / hitCounts.get(player) > 3.3)
            {
                if (!violations.containsKey(player))
                    violations.put(player, 0);
                violations.put(player, violations.get(player) + 1);
                // The average is recomputed from the unchanged sums and shown unrounded.
                Alerts.flagReach(player, violations.get(player), reachSums.get(player) / hitCounts.get(player));
            }
            // Every online player is reset, flagged or not, which also seeds entries for players
            // who have not hit.
            reachSums.put(player, 0.0);
            hitCounts.put(player, 0);
        }
    }

    /**
     * Zeroes violations on every 60th call.
     */
    public static void resetReachViolations()
    {
        violationResetTicks++;
        // The check is greater than 59, so it fires on the 60th call.
        if (violationResetTicks > 59)
        {
            violationResetTicks = 0;
            for (Player player : Bukkit.getOnlinePlayers())
                violations.put(player, 0);
        }
    }

    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event)
    {
        JoinListener.forgetLater(event.getPlayer(), reachSums, hitCounts, violations);
    }
}
