/*
 * Looks for players standing on top of water. Each call checks every player who is not flying, in
 * a vehicle or in creative mode for water under the feet, water 0.3 below the feet at eight points
 * around them, and air at their own position. It then re-tests ten ticks later and alerts with a
 * per-player flag count. updateWaterLevel chooses how deep the first water probe looks: -1.0 when
 * the player's own block is water, -0.2 otherwise. tick zeroes flag counts every 60th call.
 */
package checks3;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import tracking.Alerts;
import tracking.JoinListener;
import tracking.TeleportListener;

public final class WaterWalkCheck implements Listener {

    public static Main plugin;
    private static int tickCount = 0;
    private static HashMap<Player, Double> waterOffsetY = new HashMap<>();
    public static HashMap<Player, Integer> flagCounts = new HashMap<>();

    public static void checkWater(){
        for(final Player player : Bukkit.getOnlinePlayers()) {
            if(player.hasPermission("hawk.bypass"))
                continue;
            if(player.isFlying())
                continue;
            if(player.isInsideVehicle())
                continue;
            if(player.getGameMode() == GameMode.CREATIVE)
                continue;

            // New players start with the shallow -0.2 probe until updateWaterLevel runs.
            if(!waterOffsetY.containsKey(player))
                waterOffsetY.put(player, -0.2);
            // This passes if water is found at the stored offset or at -0.2; with the default
            // offset, both probes hit the same block.
            if(player.getLocation().add(0, waterOffsetY.get(player), 0).getBlock().getType() != Material.WATER && player.getLocation().add(0, waterOffsetY.get(player), 0).getBlock().getType() != Material.STATIONARY_WATER &&
                    player.getLocation().add(0, -0.2, 0).getBlock().getType() != Material.WATER && player.getLocation().add(0, -0.2, 0).getBlock().getType() != Material.STATIONARY_WATER)
                continue;
            // These eight probes sit 0.3 out along each axis and diagonal. All must be water, so a
            // player at the edge of water next to land is skipped.
            if(player.getLocation().add(0, -0.3, 0.3).getBlock().getType() != Material.WATER && player.getLocation().add(0, -0.3, 0.3).getBlock().getType() != Material.STATIONARY_WATER)
                continue;
            if(player.getLocation().add(0, -0.3, -0.3).getBlock().getType() != Material.WATER && player.getLocation().add(0, -0.3, -0.3).getBlock().getType() != Material.STATIONARY_WATER)
                continue;
            if(player.getLocation().add(0.3, -0.3, 0).getBlock().getType() != Material.WATER && player.getLocation().add(0.3, -0.3, 0).getBlock().getType() != Material.STATIONARY_WATER)
                continue;
            if(player.getLocation().add(-0.3, -0.3, 0).getBlock().getType() != Material.WATER && player.getLocation().add(-0.3, -0.3, 0).getBlock().getType() != Material.STATIONARY_WATER)
                continue;
            if(player.getLocation().add(0.3, -0.3, 0.3).getBlock().getType() != Material.WATER && player.getLocation().add(0.3, -0.3, 0.3).getBlock().getType() != Material.STATIONARY_WATER)
                continue;
            if(player.getLocation().add(-0.3, -0.3, 0.3).getBlock().getType() != Material.WATER && player.getLocation().add(-0.3, -0.3, 0.3).getBlock().getType() != Material.STATIONARY_WATER)
                continue;
            if(player.getLocation().add(0.3, -0.3, -0.3).getBlock().getType() != Material.WATER && player.getLocation().add(0.3, -0.3, -0.3).getBlock().getType() != Material.STATIONARY_WATER)
                continue;
            if(player.getLocation().add(-0.3, -0.3, -0.3).getBlock().getType() != Material.WATER && player.getLocation().add(-0.3, -0.3, -0.3).getBlock().getType() != Material.STATIONARY_WATER)
                continue;
            // The block at 0.1 above the feet must be air, which skips players whose body is in
            // water.
            if(player.getLocation().add(0, 0.1, 0).getBlock().getType() != Material.AIR)
                continue;

            // Ten ticks later the player must still not be teleporting, must have water 0.8 below
            // the feet, and must have air 0.1 above them.
            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
                // teleporting is unboxed, so TeleportListener must hold an entry for the player.
                if(TeleportListener.teleporting.get(player))
                    return;
                if(!(player.getLocation().add(0, -0.8, 0).getBlock().getType() == Material.WATER || player.getLocation().add(0, -0.8, 0).getBlock().getType() == Material.STATIONARY_WATER))
                    return;
                if(!(player.getLocation().add(0, 0.1, 0).getBlock().getType() == Material.AIR))
                    return;
                if(!flagCounts.containsKey(player))
                    flagCounts.put(player, 0);
                flagCounts.put(player, flagCounts.get(player) + 1);
                Alerts.flagWater(player, flagCounts.get(player));
            }, 10L);

        }
    }

    public static void tick(){
        tickCount++;
        // On the 60th call the counter wraps and every online player's flag count is zeroed.
        if(tickCount > 59){
            tickCount = 0;
            for(final Player player : Bukkit.getOnlinePlayers())
                flagCounts.put(player, 0);
        }
    }

    public static void updateWaterLevel(){
        for(final Player player : Bukkit.getOnlinePlayers()){
            // The two conditions are opposites, so exactly one offset is stored for each player on
            // each call. Example: a player whose own block is water gets -1.0, so the next
            // checkWater looks a full block down.
            if(player.getLocation().getBlock().getType() == Material.WATER || player.getLocation().getBlock().getType() == Material.STATIONARY_WATER)
                waterOffsetY.put(player, -1.0);
            if(player.getLocation().getBlock().getType() != Material.WATER && player.getLocation().getBlock().getType() != Material.STATIONARY_WATER)
                waterOffsetY.put(player, -0.2);
        }
    }

    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event) {
        JoinListener.forgetLater(event.getPlayer(), waterOffsetY, flagCounts);
    }
}
