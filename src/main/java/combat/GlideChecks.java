package combat;

import tracking.Alerts;
import tracking.DamageTracker;
import tracking.JoinListener;
import tracking.TeleportListener;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Flags players in open air who come down far slower than a fall. updateGlideTicks samples the
 * height every 10 ticks, and a fall covers several blocks in that time.
 */
public final class GlideChecks implements Listener
{

    public static Main plugin;

    public static HashMap<Player, Integer> glideTicks = new HashMap<>();
    public static HashMap<Player, Boolean> gliding = new HashMap<>();
    private static HashMap<Player, Double> lastY = new HashMap<>();
    private static HashMap<Player, Integer> violations = new HashMap<>();
    private static int violationResetTicks = 0;

    /**
     * A sample counts when the player is lower than at the previous call by more than 0 but less
     * than 0.5 blocks, with air one and two blocks under the feet.
     */
    public static void updateGlideTicks()
    {
        for (Player player : Bukkit.getOnlinePlayers())
        {
            if (!glideTicks.containsKey(player) || !lastY.containsKey(player))
            {
                glideTicks.put(player, 0);
                lastY.put(player, player.getLocation().getY());
            }
            double drop = lastY.get(player) - player.getLocation().getY();
            lastY.put(player, player.getLocation().getY());
            if (!player.hasPermission("hawk.bypass") && !player.isFlying() && !player.isInsideVehicle() && player.getGameMode() != GameMode.CREATIVE
                    && !TeleportListener.teleporting.get(player) && !DamageTracker.recentlyDamaged.get(player)
                    && player.getLocation().add(0, -1, 0).getBlock().getType() == Material.AIR && player.getLocation().add(0, -2, 0).getBlock().getType() == Material.AIR
                    && drop > 0 && drop < 0.5)
            {
                gliding.put(player, true);
                glideTicks.put(player, glideTicks.get(player) + 1);
            }
            else
                gliding.put(player, false);
        }
    }

    /**
     * Runs first in the one-second task: a player who glided through both samples of that second
     * gets a violation.
     */
    public static void checkGlide()
    {
        for (Player player : Bukkit.getOnlinePlayers())
        {
            if (!glideTicks.containsKey(player) || glideTicks.get(player) < 2)
                continue;
            if (!violations.containsKey(player))
                violations.put(player, 0);
            violations.put(player, violations.get(player) + 1);
            Alerts.flagGlide(player, violations.get(player));
        }
    }

    /**
     * Zeroes glide ticks on every call, and violations on every 60th.
     */
    public static void resetGlideTicks()
    {
        violationResetTicks++;
        for (Player player : Bukkit.getOnlinePlayers())
        {
            glideTicks.put(player, 0);
            if (violationResetTicks > 59)
                violations.put(player, 0);
        }
        if (violationResetTicks > 59)
            violationResetTicks = 0;
    }

    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event)
    {
        JoinListener.forgetLater(event.getPlayer(), glideTicks, gliding, lastY, violations);
    }
}
