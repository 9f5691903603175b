/*
 * Watches each move of a player in survival, adventure or creative mode who is not in a vehicle,
 * and looks for a solid block overlapping the body. Either both blocks at 0.3 and 0.4 above the
 * feet, or the block at 1.6 above, must be solid and outside a shared exclusion list of fences,
 * gates, doors, slabs, stairs, panes, signs, walls, portals, sand and gravel. Each hit sets
 * onGround, restarts airTicks and raises solidHitCounts, and every tenth hit goes to Alerts with
 * the block type. updateAirTicks clears onGround on the second call after the last hit, tick
 * zeroes hit counts every 60th call, and initGroundState only fills missing onGround entries.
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
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import tracking.Alerts;
import tracking.JoinListener;

public final class GroundSpoofCheck implements Listener {

    private static int tickCount = 0;
    public static Main plugin;
    private static HashMap<Player, Boolean> onGround = new HashMap<>();
    private static HashMap<Player, Integer> airTicks = new HashMap<>();
    private static HashMap<Player, Integer> solidHitCounts = new HashMap<>();

    @EventHandler
    private static void onPlayerMove(PlayerMoveEvent e) {
        final Player player = e.getPlayer();
        if (player.hasPermission("hawk.bypass"))
            return;
        if (player.isInsideVehicle())
            return;
        // Any other game mode returns here, before the counter is seeded.
        if (!(player.getGameMode() == GameMode.SURVIVAL || player.getGameMode() == GameMode.ADVENTURE || player.getGameMode() == GameMode.CREATIVE))
            return;
        if (!solidHitCounts.containsKey(player))
            solidHitCounts.put(player, 0);
        // both the block at 0.3 and the block at 0.4 above the feet must be solid and not one of the excluded types
        Material blockType;
        // Because the assignments sit inside the condition, blockType holds the block at 0.4 when
        // both feet-level tests pass, and that is the block the alert names. If the first block
        // fails, the second is never read.
        if ((blockType = player.getLocation().add(0, 0.3, 0).getBlock().getType()).isSolid() &&
                blockType != Material.FENCE &&
                blockType != Material.FENCE_GATE &&
                blockType != Material.SAND &&
                blockType != Material.GRAVEL &&
                blockType != Material.WOODEN_DOOR &&
                blockType != Material.IRON_DOOR_BLOCK &&
                blockType != Material.STEP &&
                blockType != Material.COBBLESTONE_STAIRS &&
                blockType != Material.WOOD_STAIRS &&
                blockType != Material.TRAP_DOOR &&
                blockType != Material.THIN_GLASS &&
                blockType != Material.SIGN_POST &&
                blockType != Material.WALL_SIGN &&
                blockType != Material.SMOOTH_STAIRS &&
                blockType != Material.SPRUCE_WOOD_STAIRS &&
                blockType != Material.COBBLE_WALL &&
                blockType != Material.PORTAL &&
                (blockType = player.getLocation().add(0, 0.4, 0).getBlock().getType()).isSolid() &&
                blockType != Material.FENCE &&
                blockType != Material.FENCE_GATE &&
                blockType != Material.SAND &&
                blockType != Material.GRAVEL &&
                blockType != Material.WOODEN_DOOR &&
                blockType != Material.IRON_DOOR_BLOCK &&
                blockType != Material.STEP &&
                blockType != Material.COBBLESTONE_STAIRS &&
                blockType != Material.WOOD_STAIRS &&
                blockType != Material.TRAP_DOOR &&
                blockType != Material.THIN_GLASS &&
                blockType != Material.SIGN_POST &&
                blockType != Material.WALL_SIGN &&
                blockType != Material.SMOOTH_STAIRS &&
                blockType != Material.SPRUCE_WOOD_STAIRS &&
                blockType != Material.COBBLE_WALL &&
                blockType != Material.PORTAL) {
            onGround.put(player, true);
            airTicks.put(player, 0);
            solidHitCounts.put(player, solidHitCounts.get(player) + 1);
            // Alerts fire at counts 10, 20, 30 and so on; the other hits only add to the count.
            if (solidHitCounts.get(player) % 10 == 0)
                Alerts.flagGroundSpoof(player, solidHitCounts.get(player), blockType);
            // Returning here keeps a move from being counted twice when the head block is also
            // solid.
            return;
        }
        // 1.6 above the feet probes head height, with the same exclusion list as the feet tests.
        if ((blockType = player.getLocation().add(0, 1.6, 0).getBlock().getType()).isSolid() &&
                blockType != Material.FENCE &&
                blockType != Material.FENCE_GATE &&
                blockType != Material.SAND &&
                blockType != Material.GRAVEL &&
                blockType != Material.WOODEN_DOOR &&
                blockType != Material.IRON_DOOR_BLOCK &&
                blockType != Material.STEP &&
                blockType != Material.COBBLESTONE_STAIRS &&
                blockType != Material.WOOD_STAIRS &&
                blockType != Material.TRAP_DOOR &&
                blockType != Material.THIN_GLASS &&
                blockType != Material.SIGN_POST &&
                blockType != Material.WALL_SIGN &&
                blockType != Material.SMOOTH_STAIRS &&
                blockType != Material.SPRUCE_WOOD_STAIRS &&
                blockType != Material.COBBLE_WALL &&
                blockType != Material.PORTAL) {
            solidHitCounts.put(player, solidHitCounts.get(player) + 1);
            onGround.put(player, true);
            airTicks.put(player, 0);
            if (solidHitCounts.get(player) % 10 == 0)
                Alerts.flagGroundSpoof(player, solidHitCounts.get(player), blockType);
        }
    }


    public static void tick(){
        tickCount++;
        // On the 60th call the counter wraps to 0 and every online player's hit count is zeroed,
        // so an alert needs ten hits within that span.
        if(tickCount > 59){
            tickCount = 0;
            for(final Player player : Bukkit.getOnlinePlayers()){
                solidHitCounts.put(player, 0);
            }
        }
    }

    public static void initGroundState(){
        for(final Player player : Bukkit.getOnlinePlayers()){
            // Existing entries are left as they are; only missing players get false.
            if(!onGround.containsKey(player))
                onGround.put(player, false);
        }
    }

    public static void updateAirTicks(){
        for(final Player player : Bukkit.getOnlinePlayers()){
            if(!airTicks.containsKey(player))
                airTicks.put(player, 0);
            airTicks.put(player, airTicks.get(player) + 1);
            // From 0, the counter reaches 2 on the second call, which resets it and clears
            // onGround. A hit in onPlayerMove sets it back to 0, so onGround stays true only while
            // hits keep arriving before that second call.
            if(airTicks.get(player) > 1){
                airTicks.put(player, 0);
                onGround.put(player, false);
            }
        }
    }

    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event) {
        // All three per-player maps are handed to JoinListener.forgetLater.
        JoinListener.forgetLater(event.getPlayer(), onGround, airTicks, solidHitCounts);
    }
}
