/*
 * Callers outside this class drive the work, and these hooks share two maps. onBlockPlace fills
 * placeCounts, checkScaffold reads placeCounts and raises violations, and tickScaffold zeroes
 * placeCounts. resetScaffoldViolations periodically clears violations. checkScaffold has to run
 * before tickScaffold in a period, or it only sees zeroed counts. Here every violation alerts, not
 * every fifth.
 */
package checks3;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import tracking.Alerts;
import tracking.JoinListener;

/**
 * Counts blocks a player places right under the feet. More than 3 between tickScaffold and
 * checkScaffold is faster than a person bridging.
 */
public final class ScaffoldChecks implements Listener {

    public static Main plugin;
    private static HashMap<Player, Integer> placeCounts = new HashMap<>();
    private static HashMap<Player, Integer> violations = new HashMap<>();
    /**
     * Counts calls to resetScaffoldViolations between clears.
     */
    private static int tickCount = 0;

    @EventHandler
    private static void onBlockPlace(BlockPlaceEvent e){
        final Player player = e.getPlayer();
        if(player.hasPermission("hawk.bypass"))
            return;
        Location feet = player.getLocation();
        Location block = e.getBlock().getLocation();
        // the block in the player's column, one below feet level
        if(block.getBlockX() != feet.getBlockX() || block.getBlockZ() != feet.getBlockZ() || block.getBlockY() != feet.getBlockY() - 1)
            return;
        // Seeding 0 lets the increment start a new player at 1.
        if(!placeCounts.containsKey(player))
            placeCounts.put(player, 0);
        placeCounts.put(player, placeCounts.get(player) + 1);
    }

    /**
     * Zeroes every count, once a second.
     */
    public static void tickScaffold(){
        // Only online players are zeroed. A player with no entry gets one here at 0.
        for(final Player player : Bukkit.getOnlinePlayers())
            placeCounts.put(player, 0);
    }

    public static void checkScaffold(){
        for(final Player player : Bukkit.getOnlinePlayers()){
            // Four placements in a period is the first total that flags, and three passes. A
            // player who has never placed has no entry until tickScaffold adds one, and is
            // skipped.
            if(!placeCounts.containsKey(player) || placeCounts.get(player) <= 3)
                continue;
            if(!violations.containsKey(player))
                violations.put(player, 0);
            violations.put(player, violations.get(player) + 1);
            Alerts.flagScaffold(player, violations.get(player));
        }
    }

    /**
     * Every 60th call zeroes all violations.
     */
    public static void resetScaffoldViolations(){
        tickCount++;
        // The check is greater than 59, so it fires on the 60th call, when tickCount reaches 60.
        if(tickCount > 59){
            tickCount = 0;
            // Only players online at this moment are reset. Entries of anyone else keep their
            // value.
            for(final Player player : Bukkit.getOnlinePlayers())
                violations.put(player, 0);
        }
    }

    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event) {
        JoinListener.forgetLater(event.getPlayer(), placeCounts, violations);
    }
}
