/*
 * Compares the distance between an attacker and the entity they hit without a projectile against
 * 3.5 blocks plus an allowance, counting a violation when it is exceeded and telling staff on
 * every fifth. The allowance grows with the attacker's horizontalDistSq value and SpeedData factor
 * and with the InventoryListener leniency. Timed callers zero violations on every 60th
 * resetViolations call. updateTicks counts calls per player and zeroes the public hitTicks entries
 * once that count passes 1.
 */
package combat;

import tracking.InventoryListener;
import tracking.JoinListener;
import tracking.MovementTracker;
import tracking.SpeedData;

import command.HawkCommand;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class AttackReachCheck implements Listener
{

    public static Main plugin;

    private static HashMap<Player, Double> reach = new HashMap<>();
    private static HashMap<Player, Integer> violations = new HashMap<>();
    /**
     * Public; counts updateTicks calls per player.
     */
    public static HashMap<Player, Integer> ticks = new HashMap<>();
    /**
     * Public; updateTicks sets an online player's entry to 0 on each call once their ticks value
     * is above 1.
     */
    public static HashMap<Player, Integer> hitTicks = new HashMap<>();
    private static HashMap<Player, Double> reachAllowance = new HashMap<>();
    private static int violationResetTicks = 0;

    @EventHandler
    private static void onEntityDamage(EntityDamageByEntityEvent event)
    {

        if (event.getCause() != EntityDamageEvent.DamageCause.PROJECTILE)
        {

            if (event.getDamager() instanceof Player)
            {

                Player attacker = (Player) event.getDamager();
                Entity victim = event.getEntity();

                if (!attacker.hasPermission("hawk.bypass"))
                {

                    reach.put(attacker, (attacker.getLocation().distance(victim.getLocation())));
                    // Allowance = value × 2 × (factor / 175) + leniency; e.g. value 0.5, factor
                    // 175 and leniency 0 give 1.0, raising the limit to 4.5.
                    reachAllowance.put(attacker, (MovementTracker.horizontalDistSq.get(attacker) * 2) * (SpeedData.factors.get(attacker) / 175) + (InventoryListener.getLeniency()));

                    if (!reachAllowance.containsKey(attacker))
                        reachAllowance.put(attacker, 0.0);

                    // Strictly greater: a reach exactly at 3.5 plus the allowance adds nothing.
                    if (reach.get(attacker) > 3.5 + (reachAllowance.get(attacker)))
                    {


                        if (!violations.containsKey(attacker))
                        {

                            violations.put(attacker, 0);
                        }

                        violations.put(attacker, (violations.get(attacker) + 1));
                        // Every fifth violation (5, 10, ...) goes to staff with notify on and to
                        // the log, with the measured reach.
                        if (violations.get(attacker) % 5 == 0)
                        {

                            for (Player staff : Bukkit.getOnlinePlayers())
                            {

                                if (!HawkCommand.notifyEnabled.containsKey(staff))
                                    HawkCommand.notifyEnabled.put(staff, true);

                                if (staff.hasPermission("hawk.notify") && HawkCommand.notifyEnabled.get(staff))
                                    staff.sendMessage(ChatColor.RED + "HAWK: " + ChatColor.GRAY + attacker.getName() + " failed attack reach. (" + reach.get(attacker) + "m), VL: " + violations.get(attacker));
                            }

                            Bukkit.getLogger().info(ChatColor.RED + "HAWK: " + ChatColor.GRAY + attacker.getName() + " failed attack reach. (" + reach.get(attacker) + "m), VL: " + violations.get(attacker));
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared counter: the 60th call returns it to 0 and zeroes each online player's violations.
     */
    public static void resetViolations()
    {
        violationResetTicks++;

        if(violationResetTicks > 59)
        {

            violationResetTicks = 0;
            for (Player player : Bukkit.getOnlinePlayers())
            {

                violations.put(player, 0);
            }
        }
    }

    public static void updateTicks()
    {

        for (Player player : Bukkit.getOnlinePlayers())
        {

            if (!ticks.containsKey(player))
            {
                ticks.put(player, 0);
            }
            ticks.put(player, ticks.get(player) + 1);

            // ticks is not lowered here, so from the second call on hitTicks is zeroed on every
            // call unless other code lowers ticks.
            if (ticks.get(player) > 1)
            {
                hitTicks.put(player, 0);
            }
        }
    }

    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event)
    {
        // Passes the player and the five per-player maps to JoinListener.forgetLater.
        JoinListener.forgetLater(event.getPlayer(), reach, violations, ticks, hitTicks, reachAllowance);
    }
}
