/*
 * Counts move events per player between saveMoveCounts calls, which copy the count into
 * lastMoveCounts and reset it. Moves beyond a limit of 22 plus a latency allowance from SpeedData
 * raise a burst count, and past four bursts each further excess move adds a violation. Every 50th
 * violation is sent to the server log and to staff with hawk.notify who have notifications on, and
 * the 201st kicks the player. resetViolations zeroes violations every 30th call, and resetBursts
 * zeroes bursts every 60th call.
 */
package checks3;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import checks2.BlockSurroundCheck;
import command.HawkCommand;
import tracking.JoinListener;
import tracking.SpeedData;

public final class MoveSpamCheck implements Listener {

    public static HashMap<Player, Integer> moveCounts = new HashMap<>();
    private static HashMap<Player, Integer> burstCounts = new HashMap<>();
    private static HashMap<Player, Integer> violationCounts = new HashMap<>();
    public static HashMap<Player, Integer> lastMoveCounts = new HashMap<>();
    private static HashMap<Player, Integer> latencyLevels = new HashMap<>();
    private static int tickCount = 0;
    private static int burstTick = 0;
    public static Main plugin;

    @EventHandler
    private static void onPlayerMove(PlayerMoveEvent e){
        final Player player = e.getPlayer();
        if(player.hasPermission("hawk.bypass"))
            return;
        // If any of the five maps lacks the player, all five are reset, including the shared
        // SpeedData latency and BlockSurroundCheck flag, so one missing entry clears state that
        // other classes hold.
        if(!moveCounts.containsKey(player) || !burstCounts.containsKey(player) || !SpeedData.latency.containsKey(player) || !violationCounts.containsKey(player) || !BlockSurroundCheck.flagged.containsKey(player)){
            moveCounts.put(player, 0);
            burstCounts.put(player, 0);
            SpeedData.latency.put(player, 0);
            violationCounts.put(player, 0);
            BlockSurroundCheck.flagged.put(player, false);
        }
        moveCounts.put(player, moveCounts.get(player) + 1);
        // Integer division gives one extra allowed move per 30 latency units. Example: a latency
        // of 95 gives 3, so the limit is 25 and the 26th move in a window counts as a burst.
        latencyLevels.put(player, SpeedData.latency.get(player)/30);
        if(moveCounts.get(player) > (22+latencyLevels.get(player))){
            burstCounts.put(player, burstCounts.get(player) + 1);
            // Burst counts persist until resetBursts runs, so once five excess moves have been
            // seen, every further one raises the violation level.
            if(burstCounts.get(player) > 4){
                violationCounts.put(player, violationCounts.get(player) + 1);
                if(violationCounts.get(player) > 200){
                    violationCounts.put(player, 0);
                    player.kickPlayer("Extreme Latency?");
                    return;
                }
                // Notifications go out at violation levels 50, 100, 150 and 200.
                if(violationCounts.get(player)%50 == 0){
                    for(final Player staff : Bukkit.getOnlinePlayers()){
                        // Staff without an entry default to notifications on.
                        if(!HawkCommand.notifyEnabled.containsKey(staff))
                            HawkCommand.notifyEnabled.put(staff, true);
                        if(staff.hasPermission("hawk.notify") && HawkCommand.notifyEnabled.get(staff)){
                            staff.sendMessage(ChatColor.RED+"HAWK: "+ChatColor.GRAY+player.getName()+" failed packets; sent too many moves, VL: "+violationCounts.get(player));
                        }
                    }
                    Bukkit.getLogger().info(ChatColor.RED+"HAWK: "+ChatColor.GRAY+player.getName()+" failed packets; sent too many moves, VL: "+violationCounts.get(player));
                }
            }
        }
    }

    public static void saveMoveCounts(){
        for(final Player player : Bukkit.getOnlinePlayers()){
            if(!lastMoveCounts.containsKey(player))
                lastMoveCounts.put(player, 0);
            // The saved value is the count from the window just ended, read before it is zeroed.
            lastMoveCounts.put(player, moveCounts.get(player));
            moveCounts.put(player, 0);
        }
    }

    public static void resetViolations(){
        tickCount++;
        if(tickCount > 29){
            tickCount = 0;
            for(final Player player : Bukkit.getOnlinePlayers()){
                if(!violationCounts.containsKey(player))
                    violationCounts.put(player, 0);
                violationCounts.put(player, 0);
            }
        }
    }

    public static void resetBursts(){
        burstTick++;
        if(burstTick >= 60){
            burstTick = 0;
            for(final Player player : Bukkit.getOnlinePlayers()){
                if(!burstCounts.containsKey(player))
                    burstCounts.put(player, 0);
                burstCounts.put(player, 0);
            }
        }
    }

    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event) {
        JoinListener.forgetLater(event.getPlayer(), moveCounts, burstCounts, violationCounts,
                lastMoveCounts, latencyLevels);
    }
}
