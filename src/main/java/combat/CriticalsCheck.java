/*
 * Adds a criticals violation for each non-projectile hit by a player whose public marked entry is
 * true, alerting staff on every fifth, and offers timed resets for marks and for violation counts.
 */
package combat;

import java.util.HashMap;

import command.HawkCommand;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import tracking.JoinListener;

/**
 * Counts a failed critical for each melee hit made while the player's marked entry is true. The
 * entry is cleared every second resetMarks call.
 */
public final class CriticalsCheck implements Listener
{

    public static Main plugin;

    private static int markResetTicks = 0;
    private static int violationResetTicks = 0;
    public static HashMap<Player, Boolean> marked = new HashMap<>();
    private static HashMap<Player, Integer> violations = new HashMap<>();


    @EventHandler
    private static void onEntityDamage(EntityDamageByEntityEvent event){
        // This if has no braces, so it guards the whole nested block below.
        if(event.getCause() != EntityDamageEvent.DamageCause.PROJECTILE)
            if(event.getDamager() instanceof Player){
                Player offender = (Player) event.getDamager();
                if(!offender.hasPermission("hawk.bypass")){
                    // A player never marked defaults to false, so their hits add nothing.
                    if(!marked.containsKey(offender))
                        marked.put(offender, false);
                    // marked is set outside this class; while it stays true, every hit counts, so
                    // two hits before the next clearing add two violations.
                    if(marked.get(offender)){ //pending
                        if(!violations.containsKey(offender))
                            violations.put(offender, 0);
                        violations.put(offender, violations.get(offender) + 1);
                        // Every fifth violation alerts staff who have notify on and writes the
                        // same line to the log.
                        if(violations.get(offender) % 5 == 0){
                            for(Player p : Bukkit.getOnlinePlayers()){
                                if(!HawkCommand.notifyEnabled.containsKey(p))
                                    HawkCommand.notifyEnabled.put(p, true);
                                if(p.hasPermission("hawk.notify") && HawkCommand.notifyEnabled.get(p))
                                    p.sendMessage(ChatColor.RED + "HAWK: " + ChatColor.GRAY + offender.getName() + " failed criticals, VL: " + violations.get(offender));
                            }
                            Bukkit.getLogger().info(ChatColor.RED + "HAWK: " + ChatColor.GRAY + offender.getName() + " failed criticals, VL: " + violations.get(offender));
                        }
                    }
                }
            }
    }

    /**
     * Clears every online player's marked entry on every second call, after the counter passes 1.
     */
    public static void resetMarks(){
        markResetTicks++;
        if(markResetTicks > 1){
            markResetTicks = 0;
            for(Player player : Bukkit.getOnlinePlayers()){
                marked.put(player, false);
            }
        }
    }

    /**
     * Shared counter: the 30th call returns it to 0 and zeroes each online player's violations.
     */
    public static void resetViolations(){
        violationResetTicks++;
        if(violationResetTicks > 29){
            violationResetTicks = 0;
            for(Player player : Bukkit.getOnlinePlayers()){
                violations.put(player, 0);
            }
        }
    }

    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event) {
        // The marked and violations entries are passed to JoinListener.forgetLater on quit.
        JoinListener.forgetLater(event.getPlayer(), marked, violations);
    }
}
