/*
 * Listens for player-on-entity damage and keeps one count per attacker. Nothing in this class
 * lowers a count, so it only grows until the player quits and JoinListener.forgetLater drops the
 * entry.
 */
package checks3;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import tracking.Alerts;
import tracking.JoinListener;

/**
 * Flags melee hits on a target the attacker cannot see. Every fifth violation alerts.
 */
public final class KillAuraChecks implements Listener {

    public static Main plugin;
    private static HashMap<Player, Integer> violations = new HashMap<>();

    @EventHandler
    private static void onEntityDamage(EntityDamageByEntityEvent event){
        // Projectile damage and damage from non-players never count, so only a player's direct
        // melee hit is judged.
        if(event.getCause() == EntityDamageEvent.DamageCause.PROJECTILE || !(event.getDamager() instanceof Player))
            return;
        Player attacker = (Player) event.getDamager();
        // A visible target, or an attacker with hawk.bypass, leaves the count unchanged.
        if(attacker.hasPermission("hawk.bypass") || attacker.hasLineOfSight(event.getEntity()))
            return;
        // A first offence seeds 0 so the increment below starts the count at 1.
        if(!violations.containsKey(attacker))
            violations.put(attacker, 0);
        violations.put(attacker, violations.get(attacker) + 1);
        // Counts 5, 10, 15 and so on alert, and the level passed is the running total. The 7th hit
        // out of sight only raises the count.
        if(violations.get(attacker) % 5 == 0)
            Alerts.flagKillAura(attacker, violations.get(attacker));
    }

    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event) {
        JoinListener.forgetLater(event.getPlayer(), violations);
    }
}
