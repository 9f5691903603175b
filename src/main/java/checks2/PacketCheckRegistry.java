/*
 * Five ProtocolLib adapters are registered here. Four of them count incoming client packets
 * (flying, keep-alive, position-and-look, position) on the main thread, and one counts outgoing
 * statistics packets. Each adapter raises a per-player count and compares it with a base limit
 * multiplied by one plus InventoryListener.getLagFactor(). Going over the limit adds a violation,
 * sends an alert at fixed multiples and kicks the player past a cap. The flying, position-look and
 * position adapters all add to one shared flyingCounts map. rotatePacketCounts closes each
 * counting window, and resetViolationsPeriodically clears violations every sixtieth call, so the
 * cadence of their callers sets what the limits mean.
 */
package checks2;

import com.comphenix.protocol.PacketType.Play.Client;
import com.comphenix.protocol.PacketType.Play.Server;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerOptions;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import combat.CriticalsCheck;

import checks3.SpeedCheck;

import tracking.Alerts;
import tracking.InventoryListener;
import tracking.JoinListener;

import java.util.Collections;
import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

// Listen to packets
public final class PacketCheckRegistry implements Listener {

    /**
     * This is the owner passed to every PacketAdapter and to the scheduler for kicks, so it must
     * be set before registerListeners runs.
     */
    public static Main plugin;
    private ProtocolManager protocolManager;

    /**
     * Counts hold packets seen since the last rotatePacketCounts call; violations hold how many of
     * those packets went over the limit since the last periodic reset. The client-packet adapters
     * ask ProtocolLib for SYNC, so they run on the main thread, as the tasks that rotate and reset
     * these maps do.
     */
    public static HashMap<Player, Integer> flyingCounts = new HashMap<>();
    /**
     * The FLYING and POSITION adapters share this counter, so over-limit packets of both kinds add
     * to one total. That total is judged against alerts every 100 and a cap of 500 in one adapter,
     * and alerts every 50 and a cap of 150 in the other.
     */
    static HashMap<Player, Integer> flyingViolations = new HashMap<>();
    /**
     * It holds each player's flyingCounts total as it stood at the last rotatePacketCounts call,
     * so readers see a complete window instead of the one still filling.
     */
    public static HashMap<Player, Integer> lastFlyingCounts = new HashMap<>();
    /**
     * Only the POSITION_LOOK adapter raises this counter, and that adapter sends no alerts.
     */
    public static HashMap<Player, Integer> positionLookViolations = new HashMap<>();
    static HashMap<Player, Integer> keepAliveCounts = new HashMap<>();
    static HashMap<Player, Integer> keepAliveViolations = new HashMap<>();
    static HashMap<Player, Integer> statisticsCounts = new HashMap<>();
    static HashMap<Player, Integer> statisticsViolations = new HashMap<>();

    private static int tickCounter = 0;

    //Register listeners
    public static void registerListeners() {
        // Each call adds another five adapters to ProtocolLib, and they all write the same static
        // maps, so the method is meant to run once.
        registerFlyingListener();
        registerKeepAliveListener();
        registerPositionLookListener();
        registerPositionListener();
        registerStatisticsListener();
    }

    //Packet has landed on server
    private static void registerFlyingListener() {
        // Only FLYING packets reach this adapter. Because the count it raises is shared with the
        // POSITION and POSITION_LOOK adapters, its limit is tested against all three kinds
        // together.
        ProtocolLibrary.getProtocolManager().addPacketListener(
                new PacketAdapter(plugin, ListenerPriority.NORMAL, Collections.singleton(Client.FLYING), ListenerOptions.SYNC) {
                    @Override
                    public void onPacketReceiving(PacketEvent event) {
                        if (event.getPacketType() == Client.FLYING) {
                            final Player player = event.getPlayer();

                            // Players holding hawk.bypass are not counted at all, so this adapter
                            // gives them no map entries.
                            if(player.hasPermission("hawk.bypass")) return;

                            // If either map is missing the player, both are set to zero before
                            // counting, so the lookups below never find an empty entry.
                            if (!flyingCounts.containsKey(player) || !flyingViolations.containsKey(player)) {
                                flyingCounts.put(player, 0);
                                flyingViolations.put(player, 0);
                            }

                            flyingCounts.put(player, flyingCounts.get(player) + 1);

                            // The limit is 20 times (1 + lag factor). At factor 0 the 21st packet
                            // since the last rotation is a violation; at factor 0.5 the limit is
                            // 30, so the 31st is.
                            if (flyingCounts.get(player) > 20.0 + (20.0 * InventoryListener.getLagFactor())) {

                                flyingViolations.put(player, flyingViolations.get(player) + 1);

                                // Alerts fire at 100, 200, 300, 400 and 500 violations.
                                if (flyingViolations.get(player) % 100 == 0)
                                    Alerts.flyingAlert(player, flyingViolations.get(player), flyingCounts.get(player)); //tries to minimize alerts

                                // The 501st violation zeroes the counter and schedules the kick
                                // one tick later, so it runs as a main-thread task after this
                                // packet callback has returned.
                                if (flyingViolations.get(player) > 500) {
                                    flyingViolations.put(player, 0);
                                    Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                        public void run() {
                                            player.kickPlayer("Extreme latency?");
                                        }
                                    }, 1);
                                }
                            }
                        }
                    }
                });
    }

    //KeepAlive packet has landed on server
    private static void registerKeepAliveListener() {
        // Keep-alive packets follow the same pattern with their own two maps. The limit is 3 times
        // (1 + lag factor), alerts come at violations 5, 10, 15 and 20, and a deferred kick
        // follows the 21st.
        ProtocolLibrary.getProtocolManager().addPacketListener(
                new PacketAdapter(plugin, ListenerPriority.NORMAL, Collections.singleton(Client.KEEP_ALIVE), ListenerOptions.SYNC) {
                    @Override
                    public void onPacketReceiving(PacketEvent event) {
                        if (event.getPacketType() == Client.KEEP_ALIVE) {
                            final Player player = event.getPlayer();

                            if(player.hasPermission("hawk.bypass")) return;

                            if (!keepAliveCounts.containsKey(player) || !keepAliveViolations.containsKey(player)) {
                                keepAliveCounts.put(player, 0);
                                keepAliveViolations.put(player, 0);
                            }

                            keepAliveCounts.put(player, keepAliveCounts.get(player) + 1);

                            if (keepAliveCounts.get(player) > 3.0 + (3.0 * InventoryListener.getLagFactor())) {

                                keepAliveViolations.put(player, keepAliveViolations.get(player) + 1);

                                if (keepAliveViolations.get(player) % 5 == 0)
                                    Alerts.packetAlert(player, keepAliveViolations.get(player), keepAliveCounts.get(player)); //tries to minimize alerts

                                if (keepAliveViolations.get(player) > 20) {
                                    keepAliveViolations.put(player, 0);
                                    Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                        public void run() {
                                            player.kickPlayer("Extreme latency?");
                                        }
                                    }, 1);
                                }
                            }
                        }
                    }
                });
    }

    //Position and Look packet has landed on server
    private static void registerPositionLookListener() {
        // POSITION_LOOK packets raise the shared flyingCounts, but their over-limit hits go to the
        // separate positionLookViolations counter.
        ProtocolLibrary.getProtocolManager().addPacketListener(
                new PacketAdapter(plugin, ListenerPriority.NORMAL, Collections.singleton(Client.POSITION_LOOK), ListenerOptions.SYNC) {
                    @Override
                    public void onPacketReceiving(PacketEvent event) {
                        if (event.getPacketType() == Client.POSITION_LOOK) {
                            final Player player = event.getPlayer();

                            if(player.hasPermission("hawk.bypass")) return;

                            if (!flyingCounts.containsKey(player) || !positionLookViolations.containsKey(player)) {
                                flyingCounts.put(player, 0);
                                positionLookViolations.put(player, 0);
                            }

                            flyingCounts.put(player, flyingCounts.get(player) + 1);

                            // The limit is 25 times (1 + lag factor). Because the count is shared,
                            // at factor 0 a window of 20 flying packets plus 6 position-look
                            // packets reaches 26 and counts as a violation here.
                            if (flyingCounts.get(player) > 25.0 + (25.0 * InventoryListener.getLagFactor())) {

                                positionLookViolations.put(player, positionLookViolations.get(player) + 1);

                                // This path raises no alert. Above 150 violations the counter is
                                // zeroed and a kick is scheduled for the next tick.
                                if (positionLookViolations.get(player) > 150) {
                                    positionLookViolations.put(player, 0);
                                    Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                        public void run() {
                                            player.kickPlayer("Extreme latency?");
                                        }
                                    }, 1);
                                }
                            }
                        }
                    }
                });
    }

    //Position packet has landed on server
    private static void registerPositionListener() {
        ProtocolLibrary.getProtocolManager().addPacketListener(
                new PacketAdapter(plugin, ListenerPriority.NORMAL, Collections.singleton(Client.POSITION), ListenerOptions.SYNC) {
                    @Override
                    public void onPacketReceiving(PacketEvent event) {
                        if (event.getPacketType() == Client.POSITION) {
                            final Player player = event.getPlayer();

                            if(player.hasPermission("hawk.bypass")) return;

                            // This adapter uses flyingViolations, the same counter the FLYING
                            // adapter raises.
                            if (!flyingCounts.containsKey(player) || !flyingViolations.containsKey(player)) {
                                flyingCounts.put(player, 0);
                                flyingViolations.put(player, 0);
                            }

                            flyingCounts.put(player, flyingCounts.get(player) + 1);

                            // Going over the limit also marks the player for CriticalsCheck. If
                            // BlockSurroundCheck has flagged the player, it also zeroes
                            // SpeedCheck's move count.
                            if (flyingCounts.get(player) > 25.0 + (25.0 * InventoryListener.getLagFactor())) {

                                //reset the speed check's move count for players flagged by the surround check
                                if (BlockSurroundCheck.flagged.get(player)) {
                                    SpeedCheck.moveCount.put(player, 0);
                                }

                                flyingViolations.put(player, flyingViolations.get(player) + 1);
                                CriticalsCheck.marked.put(player, true);

                                // Since flyingViolations is shared, these alerts at every 50th
                                // violation and the kick above 150 can be reached partly by FLYING
                                // violations. That happens well before the FLYING adapter's own
                                // cap of 500.
                                if (flyingViolations.get(player) % 50 == 0)
                                    Alerts.packetAlert(player, flyingViolations.get(player), flyingCounts.get(player));//tries to minimize alerts

                                if (flyingViolations.get(player) > 150) {
                                    flyingViolations.put(player, 0);
                                    Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                        public void run() {
                                            player.kickPlayer("Extreme latency?");
                                        }
                                    }, 1);
                                }
                            }
                        }
                    }
                });
    }

    //Statistics packet has been sent out by the server
    private static void registerStatisticsListener() {
        // Outgoing STATISTICS packets are counted per player. Unlike the client adapters, this one
        // passes no SYNC option, and its kick runs directly inside the callback instead of being
        // scheduled.
        ProtocolLibrary.getProtocolManager().addPacketListener(
                new PacketAdapter(plugin, ListenerPriority.NORMAL, Server.STATISTICS) {
                    @Override
                    public void onPacketSending(PacketEvent event) {
                        if (event.getPacketType() == Server.STATISTICS) {
                            final Player player = event.getPlayer();

                            if(player.hasPermission("hawk.bypass")) return;

                            if (!statisticsCounts.containsKey(player) || !statisticsViolations.containsKey(player)) {
                                statisticsCounts.put(player, 0);
                                statisticsViolations.put(player, 0);
                            }

                            statisticsCounts.put(player, statisticsCounts.get(player) + 1);

                            // The limit is 2 times (1 + lag factor), so at factor 0 the third
                            // STATISTICS packet in a window is a violation.
                            if (statisticsCounts.get(player) > 2.0 + (2.0 * InventoryListener.getLagFactor())) {

                                statisticsViolations.put(player, statisticsViolations.get(player) + 1);

                                if (statisticsViolations.get(player) % 2 == 0) { //minimize
                                    Alerts.packetAlert(player, statisticsViolations.get(player), statisticsCounts.get(player));
                                }   //if continues to happen, then kick player

                                // Alerts come at violations 2, 4 and 6. The sixth also kicks with
                                // a red message and zeroes the counter, in that order.
                                if (statisticsViolations.get(player) > 5) {
                                    player.kickPlayer(ChatColor.RED + "Packet abuse");
                                    statisticsViolations.put(player, 0);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * This ends one counting window for every online player. The flying total, which includes
     * position and position-look packets, is copied into lastFlyingCounts before being zeroed, and
     * the keep-alive and statistics counts are also zeroed. Violation counters are left for
     * resetViolationsPeriodically. How often this runs sets the window length that every packet
     * limit refers to.
     */
    public static void rotatePacketCounts() {
        for (Player player : Bukkit.getOnlinePlayers()) {

            lastFlyingCounts.put(player, flyingCounts.get(player));
            flyingCounts.put(player, 0);
            keepAliveCounts.put(player, 0);
            statisticsCounts.put(player, 0);
        }
    }

    /**
     * All four violation counters are cleared on every 60th call. Calls 1 to 59 only raise
     * tickCounter; the 60th makes it exceed 59, so it is set back to 0 and the counters are
     * cleared.
     */
    public static void resetViolationsPeriodically() {
        if (++tickCounter > 59) {
            tickCounter = 0;
            for (Player player : Bukkit.getOnlinePlayers()) {
                flyingViolations.put(player, 0);
                positionLookViolations.put(player, 0);
                statisticsViolations.put(player, 0);
                keepAliveViolations.put(player, 0);
            }
        }
    }

    /**
     * All eight Player-keyed maps are handed to JoinListener.forgetLater on quit, so any new
     * per-player map added above must be added to this call too.
     */
    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event) {
        JoinListener.forgetLater(event.getPlayer(), flyingCounts, flyingViolations,
                lastFlyingCounts, positionLookViolations, keepAliveCounts, keepAliveViolations,
                statisticsCounts, statisticsViolations);
    }
}
