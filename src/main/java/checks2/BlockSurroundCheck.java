/*
 * Each call of checkSurroundings visits every online player and reads six block positions around
 * them: the four horizontal neighbours at foot level, the point a tenth of a block above the feet,
 * and the block one above. A block at any of those positions whose type is outside the excluded
 * list resets that player's run count and flag. When no position holds such a block, the count
 * grows, and once it passes 3 the player is flagged and the count is zeroed. The public flagged
 * map is read by PacketCheckRegistry's position-packet listener, and both maps are handed to
 * JoinListener.forgetLater when the player quits.
 */
package checks2;

import tracking.JoinListener;
import tracking.LocationTracker;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

//Flags players who have had no solid block around them for several runs in a row.
public final class BlockSurroundCheck implements Listener {

    /**
     * A player's entry becomes true after more than 3 runs in a row with no qualifying block
     * nearby. It stays true until a later run finds one, because only that path writes false for a
     * player already in the map.
     */
    public static HashMap<Player, Boolean> flagged = new HashMap<Player, Boolean>();
    /**
     * This counts consecutive runs in which none of the six positions held a qualifying block. It
     * is zeroed whenever one is found and again when the player is flagged.
     */
    private static HashMap<Player, Integer> suspiciousTicks = new HashMap<Player, Integer>();
    public static Main plugin;

    public static void checkSurroundings() {
        for(Player player : Bukkit.getOnlinePlayers()) {

            // A player missing from either map gets fresh entries in both, so the increment
            // further down always finds a count to add to and the flag lookup is never empty.
            if(!flagged.containsKey(player) || !suspiciousTicks.containsKey(player)) {
                flagged.put(player, false);
                suspiciousTicks.put(player, 0);
            }

            //check for only blocks; air, liquids, grass, plants and carpet do not count.
            if(player.getLocation().add(1, 0, 0).getBlock().getType() != Material.AIR &&
            player.getLocation().add(1, 0, 0).getBlock().getType() != Material.STATIONARY_WATER &&
            player.getLocation().add(1, 0, 0).getBlock().getType() != Material.WATER &&
            player.getLocation().add(1, 0, 0).getBlock().getType() != Material.LAVA &&
            player.getLocation().add(1, 0, 0).getBlock().getType() != Material.STATIONARY_LAVA &&
            player.getLocation().add(1, 0, 0).getBlock().getType() != Material.LONG_GRASS &&
            player.getLocation().add(1, 0, 0).getBlock().getType() != Material.DOUBLE_PLANT &&
            player.getLocation().add(1, 0, 0).getBlock().getType() != Material.CARPET) {
                // The first qualifying position ends the scan for this player. The run restarts
                // from zero, and the remaining positions are not read this time.
                flagged.put(player, false);
                suspiciousTicks.put(player, 0);
                continue;
            }
            if(player.getLocation().add(-1, 0, 0).getBlock().getType() != Material.AIR &&
            player.getLocation().add(-1, 0, 0).getBlock().getType() != Material.STATIONARY_WATER &&
            player.getLocation().add(-1, 0, 0).getBlock().getType() != Material.WATER &&
            player.getLocation().add(-1, 0, 0).getBlock().getType() != Material.LAVA &&
            player.getLocation().add(-1, 0, 0).getBlock().getType() != Material.STATIONARY_LAVA &&
            player.getLocation().add(-1, 0, 0).getBlock().getType() != Material.LONG_GRASS &&
            player.getLocation().add(-1, 0, 0).getBlock().getType() != Material.DOUBLE_PLANT &&
            player.getLocation().add(-1, 0, 0).getBlock().getType() != Material.CARPET) {
                flagged.put(player, false);
                suspiciousTicks.put(player, 0);
                continue;
            }
            if(player.getLocation().add(0, 0, 1).getBlock().getType() != Material.AIR &&
            player.getLocation().add(0, 0, 1).getBlock().getType() != Material.STATIONARY_WATER &&
            player.getLocation().add(0, 0, 1).getBlock().getType() != Material.WATER &&
            player.getLocation().add(0, 0, 1).getBlock().getType() != Material.LAVA &&
            player.getLocation().add(0, 0, 1).getBlock().getType() != Material.STATIONARY_LAVA &&
            player.getLocation().add(0, 0, 1).getBlock().getType() != Material.LONG_GRASS &&
            player.getLocation().add(0, 0, 1).getBlock().getType() != Material.DOUBLE_PLANT &&
            player.getLocation().add(0, 0, 1).getBlock().getType() != Material.CARPET) {
                flagged.put(player, false);
                suspiciousTicks.put(player, 0);
                continue;
            }
            if(player.getLocation().add(0, 0, -1).getBlock().getType() != Material.AIR &&
            player.getLocation().add(0, 0, -1).getBlock().getType() != Material.STATIONARY_WATER &&
            player.getLocation().add(0, 0, -1).getBlock().getType() != Material.WATER &&
            player.getLocation().add(0, 0, -1).getBlock().getType() != Material.LAVA &&
            player.getLocation().add(0, 0, -1).getBlock().getType() != Material.STATIONARY_LAVA &&
            player.getLocation().add(0, 0, -1).getBlock().getType() != Material.LONG_GRASS &&
            player.getLocation().add(0, 0, -1).getBlock().getType() != Material.DOUBLE_PLANT &&
            player.getLocation().add(0, 0, -1).getBlock().getType() != Material.CARPET) {
                flagged.put(player, false);
                suspiciousTicks.put(player, 0);
                continue;
            }
            // An offset of 0.1 above the feet normally falls in the block the feet occupy, so a
            // player standing inside a solid block counts as surrounded.
            if(player.getLocation().add(0, 0.1, 0).getBlock().getType() != Material.AIR &&
            player.getLocation().add(0, 0.1, 0).getBlock().getType() != Material.STATIONARY_WATER &&
            player.getLocation().add(0, 0.1, 0).getBlock().getType() != Material.WATER &&
            player.getLocation().add(0, 0.1, 0).getBlock().getType() != Material.LAVA &&
            player.getLocation().add(0, 0.1, 0).getBlock().getType() != Material.STATIONARY_LAVA &&
            player.getLocation().add(0, 0.1, 0).getBlock().getType() != Material.LONG_GRASS &&
            player.getLocation().add(0, 0.1, 0).getBlock().getType() != Material.DOUBLE_PLANT &&
            player.getLocation().add(0, 0.1, 0).getBlock().getType() != Material.CARPET) {
                flagged.put(player, false);
                suspiciousTicks.put(player, 0);
                continue;
            }
            // One block up covers the block at head level, the last of the six positions checked.
            if(player.getLocation().add(0, 1, 0).getBlock().getType() != Material.AIR &&
            player.getLocation().add(0, 1, 0).getBlock().getType() != Material.STATIONARY_WATER &&
            player.getLocation().add(0, 1, 0).getBlock().getType() != Material.WATER &&
            player.getLocation().add(0, 1, 0).getBlock().getType() != Material.LAVA &&
            player.getLocation().add(0, 1, 0).getBlock().getType() != Material.STATIONARY_LAVA &&
            player.getLocation().add(0, 1, 0).getBlock().getType() != Material.LONG_GRASS &&
            player.getLocation().add(0, 1, 0).getBlock().getType() != Material.DOUBLE_PLANT &&
            player.getLocation().add(0, 1, 0).getBlock().getType() != Material.CARPET)  {
                flagged.put(player, false);
                suspiciousTicks.put(player, 0);
                continue;
            }

            // This is reached only when all six positions are air, water, lava, long grass, double
            // plant or carpet. For example, four such runs in a row give counts 1, 2, 3 and 4, and
            // the fourth, being over 3, sets the flag. While LocationTracker.checkActive is true
            // for the player, the count keeps rising past 3 without flagging, so the flag is set
            // on the first run after that check turns off.
            suspiciousTicks.put(player, suspiciousTicks.get(player) + 1);

            //flag after more than 3 runs in a row, unless the location tracker's check is active
            if(suspiciousTicks.get(player) > 3 && !LocationTracker.checkActive.get(player)) {
                // Zeroing the count lets it climb again from 1 on the next run, while flagged
                // stays true until some run finds a qualifying block.
                flagged.put(player, true);
                suspiciousTicks.put(player, 0);
            }
        }
    }

    /**
     * Both Player-keyed maps are handed over on quit, and this class never removes entries itself.
     */
    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event) {
        JoinListener.forgetLater(event.getPlayer(), flagged, suspiciousTicks);
    }
}
