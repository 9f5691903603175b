/*
 * Counts how many times each player deals damage between resetHitCounts calls and adds a violation
 * for each hit past the second, with a staff alert on every third violation; resetViolationTicks
 * zeroes counts on every 60th call.
 */
package combat;

import java.util.HashMap;

import command.HawkCommand;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import tracking.JoinListener;

public final class FightMultipleCheck implements Listener{

    public static Main plugin;

    private static HashMap<Player, Integer> hitCounts = new HashMap<>();
    private static HashMap<Player, Integer> violations = new HashMap<>();
    private static int violationResetTicks = 0;

    /**
     * LOWEST priority runs this handler before handlers at higher priorities; unlike the other
     * combat checks it does not skip the PROJECTILE cause.
     */
    @EventHandler (priority = EventPriority.LOWEST)
    private static void onEntityDamage(EntityDamageByEntityEvent event){

        if(event.getDamager() instanceof Player){

            Player attacker = (Player) event.getDamager();

            if(!attacker.hasPermission("hawk.bypass")){

                // If either map lacks the attacker, both are set to 0, so a missing hit count also
                // wipes that attacker's violations.
                if(!(hitCounts.containsKey(attacker) && violations.containsKey(attacker))){

                    hitCounts.put(attacker, 0);
                    violations.put(attacker, 0);
                }

                hitCounts.put(attacker, hitCounts.get(attacker) + 1);

                // The third and later hits in one window each add a violation, e.g. hits 3, 4 and
                // 5 add three.
                if(hitCounts.get(attacker) > 2){

                    violations.put(attacker, violations.get(attacker) + 1);
                    // Alerts at violations 3, 6, 9 and so on; the message reports the current hit
                    // count.
                    if(violations.get(attacker) % 3 == 0){

                        for(Player p : Bukkit.getOnlinePlayers()){

                            if(!HawkCommand.notifyEnabled.containsKey(p))
                                HawkCommand.notifyEnabled.put(p, true);

                            if(p.hasPermission("hawk.notify") && HawkCommand.notifyEnabled.get(p))
                                p.sendMessage(ChatColor.RED + "HAWK: " + ChatColor.GRAY + attacker.getName() + " failed fight multiple. (attacked " + hitCounts.get(attacker) + " times a tick), VL: " + violations.get(attacker));
                        }

                        Bukkit.getLogger().info(ChatColor.RED + "HAWK: " + ChatColor.GRAY + attacker.getName() + " failed fight multiple. (attacked " + hitCounts.get(attacker) + " times a tick), VL: " + violations.get(attacker));
                    }
                }
            }
        }
    }


    /**
     * Zeroes every online player's hit count, starting the window that the > 2 test measures.
     */
    public static void resetHitCounts(){

        for (Player player : Bukkit.getOnlinePlayers())
            hitCounts.put(player, 0);
    }

    /**
     * Shared counter: the 60th call returns it to 0 and zeroes each online player's violations.
     */
    public static void resetViolationTicks(){

        violationResetTicks++;
        if(violationResetTicks > 59){

            violationResetTicks = 0;
            for(Player player : Bukkit.getOnlinePlayers())
                violations.put(player, 0);
        }
    }

    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event) {
        // Passes the player, hitCounts and violations to JoinListener.forgetLater on quit.
        JoinListener.forgetLater(event.getPlayer(), hitCounts, violations);
    }
}
