/*
 * Detects players who stay in the air with no footing below them, and raises the violation level
 * shared with HighJumpListener. Only every tenth counted move event is probed. A probe that finds
 * air, or water where allowed, at every point below the player records groundY and schedules a
 * recheck 8 ticks later. The recheck raises the violation, alerts through Alerts.sendAlert and,
 * from the second flag on, resets ground and teleport state in other trackers. tickAirCounters
 * clears airCounter when footing is found and zeroes violations every fifth call, and
 * updateWaterStates drives HighJumpListener.halfBlockMode.
 */
package checks3;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import tracking.Alerts;
import tracking.DamageListener;
import tracking.DamageTracker;
import tracking.JoinListener;
import tracking.LocationTracker;
import tracking.MovementTracker;
import tracking.TeleportListener;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class HoverListener implements Listener {
    
    public static Main plugin;
    /**
     * Counts move events that passed the damage, flight and vehicle checks; probing runs when it
     * reaches 10.
     */
    private static HashMap<Player, Integer> moveCounter = new HashMap<Player, Integer>();
    private static HashMap<Player, Boolean> exempt = new HashMap<Player, Boolean>();
    /**
     * Y at the last probed sample; the delayed recheck flags only if the player has not dropped
     * more than 0.1 below it.
     */
    private static HashMap<Player, Double> groundY = new HashMap<Player, Double>();
    /**
     * Number of flags since tickAirCounters last found footing below the player; a value above 0
     * makes the recheck also reset state in other trackers.
     */
    private static HashMap<Player, Integer> airCounter = new HashMap<Player, Integer>();
    /**
     * Counts tickAirCounters calls so that violations are cleared on every fifth call.
     */
    private static int scheduleTick = 0;

    @EventHandler
	private void onPlayerMove(final PlayerMoveEvent event) {
		final Player player = event.getPlayer();
	   // The damage map is given an entry here so the unboxing get on the next line has a value.
	   if(!DamageTracker.recentlyDamaged.containsKey(player)) {
           DamageTracker.recentlyDamaged.put(player, false);
       }
       if (player.hasPermission("hawk.bypass") || DamageTracker.recentlyDamaged.get(player)) {
           return;
       }
		if (player.isFlying()) {
			return;
		}
		if (player.isInsideVehicle()) {
			return;
		}
        if (!moveCounter.containsKey(player)) {
        	moveCounter.put(player, 0);
        }
        moveCounter.put(player, moveCounter.get(player)+1);
        // Moves 1 to 9 return here; the tenth resets the counter to 0 and goes on to probe.
        if (moveCounter.get(player) < 10) return;
        moveCounter.put(player, 0);
        if(!exempt.containsKey(player)){
        	exempt.put(player, false); 
        }
        if (exempt.get(player)) return;
        if (player.isFlying()) {
        	return;
        }
		if (player.isInsideVehicle()) {
			return;
		}
		if (player.getGameMode() != GameMode.SURVIVAL && player.getGameMode() != GameMode.ADVENTURE) {
			return;
		}
        // Recorded before probing, so the delayed task compares against the Y of this sample.
        groundY.put(player, player.getLocation().getY());
        Material block;
        // Each nested test must pass: air or water 1 and 1.5 below the centre, air at eight points
        // 0.5 out and 0.4 below, air or water at the same eight points 1.5 below, then air 0.3
        // below the centre.
        if ((block = player.getLocation().add(0, -1, 0).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
			if ((block = player.getLocation().add(0, -1.5, 0).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
				if ((block = player.getLocation().add(0.5, -0.4, 0).getBlock().getType()) == Material.AIR) {
					if ((block = player.getLocation().add(0, -0.4, -0.5).getBlock().getType()) == Material.AIR) {
						if ((block = player.getLocation().add(0, -0.4, 0.5).getBlock().getType()) == Material.AIR) {
							if ((block = player.getLocation().add(-0.5, -0.4, 0).getBlock().getType()) == Material.AIR) {
								if ((block = player.getLocation().add(0.5, -0.4, -0.5).getBlock().getType()) == Material.AIR) {
									if ((block = player.getLocation().add(0.5, -0.4, 0.5).getBlock().getType()) == Material.AIR) {
										if ((block = player.getLocation().add(-0.5, -0.4, -0.5).getBlock().getType()) == Material.AIR) {
											if ((block = player.getLocation().add(-0.5, -0.4, 0.5).getBlock().getType()) == Material.AIR) {
												if ((block = player.getLocation().add(0.5, -1.5, 0).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
													if ((block = player.getLocation().add(0, -1.5, -0.5).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
														if ((block = player.getLocation().add(0, -1.5, 0.5).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
															if ((block = player.getLocation().add(-0.5, -1.5, 0).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
																if ((block = player.getLocation().add(0.5, -1.5, -0.5).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
																	if ((block = player.getLocation().add(0.5, -1.5, 0.5).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
																		if ((block = player.getLocation().add(-0.5, -1.5, -0.5).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
																			if ((block = player.getLocation().add(-0.5, -1.5, 0.5).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
																				if ((block = player.getLocation().add(0, -0.3, 0).getBlock().getType()) == Material.AIR) {
																					if(!DamageListener.damaged.get(player)) {
																						Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																							
																							public void run() {
																								// After 8 server ticks the flag still needs air 1.5
																								// below, no teleport, some movement in
																								// MovementTracker.distance3D, and a drop of at most
																								// 0.1 since groundY.
																								if (player.getLocation().add(0, -1.5, 0).getBlock().getType() == Material.AIR) {
																									if(!TeleportListener.teleporting.get(player) && MovementTracker.distance3D.get(player) > 0.0 && (player.getLocation().getY()-groundY.get(player)) > -0.1) {
																										if(!airCounter.containsKey(player)){
																											airCounter.put(player, 0);
																										}
																										// A second flag with no footing found in between,
																										// such as airCounter at 1, sets pendingCheck, zeroes
																										// SpeedCheck.moveCount, moves
																										// HighJumpListener.lastGroundY to the safe
																										// location's Y and clears the teleport flag.
																										if(airCounter.get(player) > 0) {
																											LocationTracker.pendingCheck.put(player, true);
																											SpeedCheck.moveCount.put(player, 0);
																											HighJumpListener.lastGroundY.put(player, LocationTracker.lastSafeLocation.get(player).getY());
																											TeleportListener.teleporting.put(player, false);
																										}
																										airCounter.put(player, airCounter.get(player)+1);
																										HighJumpListener.violations.put(player, HighJumpListener.violations.get(player) + 1);
																										Alerts.sendAlert(player, HighJumpListener.violations.get(player));
																									}
																								}
																							}
																						}, 8);
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}												
											}
										}
									}
								}
							}
						}
					}
				}
			}
        }
	}
	
	/**
	 * On every call, any online player with a non-air block 1 below gets airCounter 0.
	 */
	public static void tickAirCounters() {
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (player.getLocation().add(0, -1, 0).getBlock().getType() != Material.AIR) {
				airCounter.put(player, 0);
			}
		}
		// scheduleTick goes from 1 to 5 over five calls; the first four return early, and the
		// fifth resets it and sets every online player's violation level to 0.
		scheduleTick++;
		if(scheduleTick > 4) {
			scheduleTick = 0;
		} else {
			return;
		}
		for (Player player : Bukkit.getOnlinePlayers()) {
			HighJumpListener.violations.put(player, 0);
		}
	}
	
	/**
	 * A delayed task is scheduled only when water lies 1.5 below the player and the eight columns
	 * one block around hold air or water at that depth.
	 */
	public static void updateWaterStates() {
		for (final Player target : Bukkit.getOnlinePlayers()) {
			Material block;
			if ((block = target.getLocation().add(0, -1.5, 0).getBlock().getType()) == Material.WATER || block == Material.STATIONARY_WATER) {
				if ((block = target.getLocation().add(0, -1.5, 1).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
					if ((block = target.getLocation().add(1, -1.5, 1).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
						if ((block = target.getLocation().add(-1, -1.5, 1).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
							if ((block = target.getLocation().add(0, -1.5, -1).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
								if ((block = target.getLocation().add(1, -1.5, -1).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
									if ((block = target.getLocation().add(-1, -1.5, -1).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
										if ((block = target.getLocation().add(1, -1.5, 0).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
											if ((block = target.getLocation().add(-1, -1.5, 0).getBlock().getType()) == Material.AIR || block == Material.WATER || block == Material.STATIONARY_WATER) {
												Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
													
													// Water 1.5 below is checked again after 10 ticks
													// before the flag is set.
													public void run() {
														Material block;
														if ((block = target.getLocation().add(0, -1.5, 0).getBlock().getType()) == Material.WATER || block == Material.STATIONARY_WATER) {
															HighJumpListener.halfBlockMode.put(target, true);
														}
													}
												}, 10);
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// Runs for every player right away, after any scheduling, so a qualifying player reads
			// false until the task sets true 10 ticks later, and that value lasts until the next
			// call.
			HighJumpListener.halfBlockMode.put(target, false);
		}
	}

	@EventHandler
	private static void onPlayerQuit(PlayerQuitEvent event) {
		// Passes the player and the four per-player maps of this class to
		// JoinListener.forgetLater.
		JoinListener.forgetLater(event.getPlayer(), moveCounter, exempt, groundY, airCounter);
	}
}
