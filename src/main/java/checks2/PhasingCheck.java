/*
 * Flags a player when the block 0.3 above their feet is outside a listed set of materials and
 * movement counters kept by MoveSpamCheck and SpeedCheck are high. It also flags teleports of
 * cause UNKNOWN that start in a solid block. Each hit sets the player's flagged entry, zeroes
 * their tick counter, sets the LocationTracker pendingCheck and checkActive entries and adds a
 * violation, with a staff alert on every tenth. Timed callers run updateFlags to clear a flag on
 * the third call after it was set, and applyExemptions to set the LocationTracker entries again
 * while the flag stays true. They also run resetViolationTicks, which zeroes counts on every 120th
 * call.
 */
package checks2;

import checks3.MoveSpamCheck;
import checks3.SpeedCheck;

import tracking.Alerts;
import tracking.JoinListener;
import tracking.LocationTracker;

import command.HawkCommand;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public final class PhasingCheck implements Listener
{

    public static Main plugin;

    /**
     * Whether the player was caught recently; set true on each detection and set false by
     * updateFlags.
     */
    private static HashMap<Player, Boolean> flagged = new HashMap<>();
    /**
     * Calls to updateFlags since the last detection; reset to 0 on each detection so a new flag
     * lasts a full window.
     */
    private static HashMap<Player, Integer> ticks = new HashMap<>();
    /**
     * Detection counts shared by the move and teleport handlers, alerted on at multiples of 10.
     */
    private static HashMap<Player, Integer> violations = new HashMap<>();
    /**
     * One counter for all players, counting resetViolationTicks calls.
     */
    private static int violationResetTicks = 0;

    @EventHandler
    private static void onPlayerMove(PlayerMoveEvent event)
    {

        final Player player = event.getPlayer();
        if (!player.hasPermission("hawk.bypass"))
        {

            // Samples the block inside the player's body, 0.3 above the feet, rather than the
            // block stood on.
            Location moveTriggerLocation = player.getLocation().add(0, .3, 0);
            Material moveTriggerMaterial = moveTriggerLocation.getBlock().getType();

            // Air, liquids, plants, torches, slabs, wooden and cobblestone stairs, pressure
            // plates, redstone wire, snow and buttons are skipped; any other material leads on to
            // the counter tests.
            if (moveTriggerMaterial != Material.AIR && moveTriggerMaterial != Material.WATER && moveTriggerMaterial != Material.STATIONARY_WATER && moveTriggerMaterial != Material.LAVA && moveTriggerMaterial != Material.DOUBLE_PLANT && moveTriggerMaterial != Material.LONG_GRASS && moveTriggerMaterial != Material.TORCH && moveTriggerMaterial != Material.STEP && moveTriggerMaterial != Material.WOOD_STAIRS && moveTriggerMaterial != Material.COBBLESTONE_STAIRS && moveTriggerMaterial != Material.STONE_PLATE && moveTriggerMaterial != Material.WOOD_PLATE && moveTriggerMaterial != Material.REDSTONE_WIRE && moveTriggerMaterial != Material.SNOW && moveTriggerMaterial != Material.WOOD_BUTTON && moveTriggerMaterial != Material.STONE_BUTTON)
            {
                // Seeds a zero so the comparison below does not unbox a missing entry.
                if (!MoveSpamCheck.lastMoveCounts.containsKey(player))
                        MoveSpamCheck.lastMoveCounts.put(player, 0);
                // A lastMoveCounts value of 30 or more is the first trigger; the first matching
                // counter wins, and the return keeps later tests from adding a second violation
                // for the same move.
                if (MoveSpamCheck.lastMoveCounts.get(player) > 29)
                {

                    flagged.put(player, true);
                    ticks.put(player, 0);
                    // Sets both LocationTracker entries at once; applyExemptions sets them again
                    // on later calls while flagged stays true.
                    LocationTracker.pendingCheck.put(player, true);
                    LocationTracker.checkActive.put(player, true);

                    if (!violations.containsKey(player))
                        violations.put(player, 0);
                    violations.put(player, (violations.get(player) + 1));
                    // Alerts only on every tenth violation, e.g. VL 10, 20, 30; the count keeps
                    // rising between alerts.
                    if (violations.get(player) % 10 == 0)
                        Alerts.sendPhasingAlert(player, violations.get(player), moveTriggerMaterial);
                    return;
                } else if (MoveSpamCheck.moveCounts.get(player) > 29)
                {

                    flagged.put(player, true);
                    ticks.put(player, 0);
                    LocationTracker.pendingCheck.put(player, true);
                    LocationTracker.checkActive.put(player, true);

                    if (!violations.containsKey(player))
                        violations.put(player, 0);
                    violations.put(player, (violations.get(player) + 1));
                    if (violations.get(player) % 10 == 0)
                    {
                        Alerts.sendPhasingAlert(player, violations.get(player), moveTriggerMaterial);
                    }
                    return;
                }
                // A SpeedCheck.moveCount of 5 or more is the third trigger; unlike the two above
                // it reports directly to staff and the log rather than through Alerts, and returns
                // only on an alert move.
                if ((SpeedCheck.moveCount.get(player)) > 4)
                {

                    flagged.put(player, true);
                    ticks.put(player, 0);
                    LocationTracker.pendingCheck.put(player, true);
                    LocationTracker.checkActive.put(player, true);
                    if (!violations.containsKey(player))
                        violations.put(player, 0);
                    violations.put(player, (violations.get(player) + 1));

                    if (violations.get(player) % 10 == 0)
                    {
                        for (Player p : Bukkit.getOnlinePlayers())
                        {

                            // Staff with no stored preference are given true, so notifications are
                            // on by default.
                            if (!HawkCommand.notifyEnabled.containsKey(p))
                                HawkCommand.notifyEnabled.put(p, true);

                            if (p.hasPermission("hawk.notify") && HawkCommand.notifyEnabled.get(p))
                                p.sendMessage(ChatColor.RED + "HAWK: " + ChatColor.GRAY + player.getName() + " is most likely phasing through " + moveTriggerMaterial + "! VL: " + violations.get(player));
                        }

                        // The same text, colour codes included, also goes to the server log.
                        Bukkit.getLogger().info(ChatColor.RED + "HAWK: " + ChatColor.GRAY + player.getName() + " is most likely phasing through " + moveTriggerMaterial + "! VL: " + violations.get(player));
                        return;
                    }
                }



            }

        }
    }

    @EventHandler
    private static void onPlayerTeleport(PlayerTeleportEvent event)
    {

        final Player player = event.getPlayer();
        // Only teleports of cause UNKNOWN count, and only when the block 0.5 above the starting
        // point is solid; clone keeps the event's from location unchanged by add.
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.UNKNOWN && !player.hasPermission("hawk.bypass") && (event.getFrom().clone().add(0, .5, 0).getBlock().getType().isSolid()))
        {

            // Same bookkeeping as a move hit, and it advances the same violation count, so both
            // handlers move one counter toward the tenth-violation alert.
            flagged.put(player, true);
            ticks.put(player, 0);
            LocationTracker.pendingCheck.put(player, true);
            LocationTracker.checkActive.put(player, true);

            if (!violations.containsKey(player))
                violations.put(player, 0);
            violations.put(player, (violations.get(player) + 1));
            if (violations.get(player) % 10 == 0)
            {
                for (Player p : Bukkit.getOnlinePlayers())
                {

                    if (!HawkCommand.notifyEnabled.containsKey(p))
                        HawkCommand.notifyEnabled.put(p, true);

                    if (p.hasPermission("hawk.notify") && HawkCommand.notifyEnabled.get(p))
                        p.sendMessage(ChatColor.RED + "HAWK: " + ChatColor.GRAY + "Internal anticheat detected " + player.getName() + " move worongly! VL: " + violations.get(player));
                }

                Bukkit.getLogger().info(ChatColor.RED + "HAWK: " + ChatColor.GRAY + "Internal anticheat detected " + player.getName() + " move worongly! VL: " + violations.get(player));
                return;
            }


        }
    }

    /**
     * For each online player an absent flag defaults to false; while it is true, the two
     * LocationTracker entries are set true again on each call until updateFlags clears the flag.
     */
    public static void applyExemptions()
    {

        for (Player player : Bukkit.getOnlinePlayers())
        {

            if (!flagged.containsKey(player))
                flagged.put(player, false);
            if (flagged.get(player) == true)
            {
                LocationTracker.pendingCheck.put(player, true);
                LocationTracker.checkActive.put(player, true);
            }
        }

    }

    /**
     * After a detection zeroes ticks, the third following call takes it to 3, resets it and clears
     * the flag; players never flagged cycle 1, 2, 3 then 0 the same way.
     */
    public static void updateFlags()
    {

        for (Player player : Bukkit.getOnlinePlayers())
        {

            if (!ticks.containsKey(player))
                ticks.put(player, 0);
            ticks.put(player, ticks.get(player) + 1);
            if (ticks.get(player) > 2)
            {
                ticks.put(player, 0);
                flagged.put(player, false);
            }
        }
    }

    /**
     * On the 120th call the shared counter passes 119, returns to 0 and every online player's
     * violations go to 0; entries of offline players are left as they are.
     */
    public static void resetViolationTicks()
    {

        violationResetTicks++;

        if(violationResetTicks > 119)
        {

            violationResetTicks = 0;
            for (Player player : Bukkit.getOnlinePlayers())
                violations.put(player, 0);
        }
    }

    /**
     * On quit the player and the three per-player maps are passed to JoinListener.forgetLater.
     */
    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event)
    {
        JoinListener.forgetLater(event.getPlayer(), flagged, ticks, violations);
    }
}
