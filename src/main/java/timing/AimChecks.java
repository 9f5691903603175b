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
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Counts snapping turns while fighting: more than 45 degrees of yaw in one move within a second of
 * a melee hit. More than 3 snaps in one second is a violation.
 */
public final class AimChecks implements Listener
{

    public static Main plugin;

    private static HashMap<Player, Integer> aimTicks = new HashMap<>();
    private static HashMap<Player, Integer> snaps = new HashMap<>();
    private static HashMap<Player, Integer> violations = new HashMap<>();
    private static int violationResetTicks = 0;

    @EventHandler
    private static void onEntityDamage(EntityDamageByEntityEvent event)
    {
        if (event.getCause() != EntityDamageEvent.DamageCause.PROJECTILE && event.getDamager() instanceof Player)
            aimTicks.put((Player) event.getDamager(), 0);
    }

    @EventHandler
    private static void onPlayerMove(PlayerMoveEvent event)
    {
        Player player = event.getPlayer();
        // Aim ticks count up every 10 ticks, so under 2 is within a second of the last hit.
        if (player.hasPermission("hawk.bypass") || !aimTicks.containsKey(player) || aimTicks.get(player) > 1)
            return;
        // Folded into 0 to 180, so a turn from 350 to 10 is 20 degrees.
        float turn = Math.abs(event.getTo().getYaw() - event.getFrom().getYaw()) % 360;
        if (turn > 180)
            turn = 360 - turn;
        if (turn > 45)
        {
            if (!snaps.containsKey(player))
                snaps.put(player, 0);
            snaps.put(player, snaps.get(player) + 1);
        }
    }

    public static void updateAimTicks()
    {
        for (Player player : Bukkit.getOnlinePlayers())
            if (aimTicks.containsKey(player))
                aimTicks.put(player, aimTicks.get(player) + 1);
    }

    /**
     * Each second, more than 3 snaps is a violation; the snaps then start again.
     */
    public static void checkAim()
    {
        for (Player player : Bukkit.getOnlinePlayers())
        {
            if (snaps.containsKey(player) && snaps.get(player) > 3)
            {
                if (!violations.containsKey(player))
                    violations.put(player, 0);
                violations.put(player, violations.get(player) + 1);
                Alerts.flagAim(player, violations.get(player));
            }
            snaps.put(player, 0);
        }
    }

    /**
     * Zeroes violations on every 60th call.
     */
    public static void resetAimViolations()
    {
        violationResetTicks++;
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
        JoinListener.forgetLater(event.getPlayer(), aimTicks, snaps, violations);
    }
}
