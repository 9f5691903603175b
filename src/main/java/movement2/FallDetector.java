/*
 * Raises fall alerts for players who land after a drop of more than 2.5 blocks below their last
 * recorded standing height while losing less health than the drop minus 4. Three move handlers
 * share static per-player maps. updateGroundContact and markLanded set and clear groundContact,
 * which checkFall accepts in place of the client's on-ground flag. checkFall tracks take-off
 * height and health and schedules the damage comparison for a later tick, while jumpPhase holds
 * off a recheck right after a checked landing and tick() periodically clears violation counts.
 */
package movement2;

import tracking.Alerts;
import tracking.JoinListener;
import tracking.TeleportListener;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class FallDetector implements Listener {
	
	/**
	 * Not assigned in this class; used as the owner of every task scheduled in checkFall.
	 */
	public static Main plugin;
	
	private static HashMap<Player, Boolean> airborne = new HashMap<Player, Boolean>();
	public static HashMap<Player, Integer> jumpPhase = new HashMap<Player, Integer>(); //set to 2 after a checked fall, counts down on landing
	/**
	 * Height a drop is measured from. It keeps the take-off value during a jump because checkFall
	 * rewrites it only while airborne is false.
	 */
	public static HashMap<Player, Double> groundY = new HashMap<Player, Double>();
	/**
	 * Health saved alongside groundY. It starts at 0, so a comparison made before any grounded
	 * update measures against 0.
	 */
	private static HashMap<Player, Double> lastHealth = new HashMap<Player, Double>();
	private static HashMap<Player, Boolean> groundContact = new HashMap<Player, Boolean>();
	private static HashMap<Player, Double> fallDistance = new HashMap<Player, Double>();
	private static HashMap<Player, Integer> violations = new HashMap<Player, Integer>();
	/**
	 * Counts tick() calls and wraps back to 0 on the 60th.
	 */
	private static int tickCounter = 0;
	
	//This check only operates in survival or adventure mode, not while flying, and not while inside a vehicle
	@EventHandler
	private void checkFall(PlayerMoveEvent event){
		Player player = event.getPlayer();
		Entity entity = event.getPlayer();
		//initialize everything on the first move
		if(!airborne.containsKey(player) || !jumpPhase.containsKey(player) || !groundY.containsKey(player) || !lastHealth.containsKey(player) || !groundContact.containsKey(player) 
				|| !fallDistance.containsKey(player) || !violations.containsKey(player)){
			// Any one missing key resets all seven entries together. This runs before the bypass
			// test, so exempt players also get entries.
			airborne.put(player, false);
			jumpPhase.put(player, 0);
			groundY.put(player, player.getLocation().getY());
			lastHealth.put(player, 0D);
			groundContact.put(player, false);
			fallDistance.put(player, 0D);
			violations.put(player, 0);
		}
		if(player.hasPermission("hawk.bypass") || player.isFlying() || player.isInsideVehicle() || (player.getGameMode() != GameMode.SURVIVAL && player.getGameMode() != GameMode.ADVENTURE))
			return;
		//If player is in the air, the fall detector metrics start by detecting it.
		if(player.getLocation().add(0D, -1D, 0D).getBlock().getType() == Material.AIR)
			airborne.put(player, true);
		//Record the ground height and health while standing on a block, outside the two phases after a checked landing
		if(player.getLocation().add(0D, -1D, 0D).getBlock().getType() != Material.AIR && (jumpPhase.get(player) != 1 && jumpPhase.get(player) != 2)){
			// airborne still holds the previous move's value here, because the landing branch
			// below clears it only afterwards. The first grounded move after a jump therefore
			// keeps the take-off height and health instead of recording the landing spot.
			if(!airborne.get(player)){
				groundY.put(player, player.getLocation().getY());
				lastHealth.put(player, player.getHealth());
			}
		}
		//Player has just landed
		if(player.getLocation().add(0D, -1D, 0D).getBlock().getType() != Material.AIR){
			airborne.put(player, false);
			// Each grounded move turns phase 2 into 1 and 1 into 0. After a checked landing, one
			// grounded move is skipped and the next one is checked again.
			if(jumpPhase.get(player) == 1 || jumpPhase.get(player) == 2)
				jumpPhase.put(player, jumpPhase.get(player) - 1);
			if(jumpPhase.get(player) != 1 && jumpPhase.get(player) != 2){
				// Example: take-off recorded at 70.0 and landing at 64.0 gives a drop of 6, which
				// passes; a 2-block step down does not.
				if(groundY.get(player) - player.getLocation().getY() > 2.5d){
					if(entity.isOnGround() || groundContact.get(player)){
								if(!TeleportListener.teleporting.get(player)){
									// Drops into water, and landings with a vine or ladder at body
									// height, are excluded.
									if(player.getLocation().add(0D, 0.3D, 0D).getBlock().getType() != Material.WATER && player.getLocation().add(0D, 0.3D, 0D).getBlock().getType() != Material.STATIONARY_WATER && player.getLocation().add(0D, 0.3D, 0D).getBlock().getType() != Material.VINE && player.getLocation().add(0D, 0.3D, 0D).getBlock().getType() != Material.LADDER &&
									player.getLocation().add(0D, -1D, 0D).getBlock().getType() != Material.WATER && player.getLocation().add(0D, -1D, 0D).getBlock().getType() != Material.STATIONARY_WATER && player.getLocation().add(0D, 0.3D, 0D).getBlock().getType() != Material.VINE && player.getLocation().add(0D, 0.3D, 0D).getBlock().getType() != Material.LADDER){
											fallDistance.put(player, groundY.get(player) - player.getLocation().getY());
										// A zero delay runs the comparison on a later tick, after
										// this move event has returned, so the health read there
										// is the value after the landing.
										Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() { 
										    @Override
										    @SuppressWarnings("deprecation")
											public final void run() {
										    	jumpPhase.put(player, 2);
										    	//If the health lost since standing on the ground is smaller than the damage expected from the fall distance, the player receives an alert.
											    	if(Math.abs(player.getHealth() - lastHealth.get(player)) < (fallDistance.get(player) - 4D)){
										    			violations.put(player, violations.get(player) + 1);
										    			airborne.put(player, false);
									    				// The phase is reset at once here, so the next
									    				// landing is not held off.
									    				jumpPhase.put(player, 0);
									    				Alerts.reportFall(player, violations.get(player), fallDistance.get(player));
									    				groundContact.put(player, false);
										    		}
										    }
										}, 0L);
								}
							}
						}
					}
			if(entity.isOnGround()){
				// Scheduled on every grounded move outside phases 1 and 2. Three ticks later, if a
				// block is within half a block below, the fall state resets and groundY moves to
				// the current height. This also clears a phase of 2 set by the zero-delay task.
				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() { 
					@Override
					public final void run() {
						if(player.getLocation().add(0D, -0.5D, 0D).getBlock().getType() != Material.AIR){
							airborne.put(player, false);
	    					jumpPhase.put(player, 0);
	    					fallDistance.put(player, 0D);
	    					groundY.put(player, player.getLocation().getY());
						}
					}
				}, 3L);
					}
				}
			}
	}
	
	public static void tick(){
		// Calls 1 to 59 return early. Call 60 resets the counter and zeroes the violation count of
		// each online player.
		tickCounter++;
		if(tickCounter <= 59)
			return;
		tickCounter = 0;
		for(Player player : Bukkit.getOnlinePlayers())
			violations.put(player, 0);
	}
	
	//Marks players the client reports as on ground while no block is beneath their hitbox
	@EventHandler
	private static void updateGroundContact(PlayerMoveEvent event){
		Player player = event.getPlayer();
		Entity entity = event.getPlayer();
		// Samples nine points half a block below: the centre, plus offsets of 0.29 along x, along
		// z and on both diagonals. groundContact is set only when all nine are air and the client
		// still reports being on ground.
		if(player.getLocation().add(0D, -0.5D, 0D).getBlock().getType() == Material.AIR && 
				player.getLocation().add(0.29D, -0.5D, 0D).getBlock().getType() == Material.AIR && player.getLocation().add(-0.29D, -0.5D, 0D).getBlock().getType() == Material.AIR &&
				player.getLocation().add(0D, -0.5D, 0.29D).getBlock().getType() == Material.AIR && player.getLocation().add(0D, -0.5D, -0.29D).getBlock().getType() == Material.AIR &&
				player.getLocation().add(0.29D, -0.5D, 0.29D).getBlock().getType() == Material.AIR && player.getLocation().add(-0.29D, -0.5D, 0.29D).getBlock().getType() == Material.AIR &&
				player.getLocation().add(0.29D, -0.5D, -0.29D).getBlock().getType() == Material.AIR && player.getLocation().add(-0.29D, -0.5D, -0.29D).getBlock().getType() == Material.AIR){
			if(entity.isOnGround()){
				groundContact.put(player, true);
			}
		}
	}
	
	@EventHandler
	private static void markLanded(PlayerMoveEvent event){
		Player player = event.getPlayer();
		if(((Entity) event.getPlayer()).isOnGround()){
			// A non-air block within 0.1 below, while the client reports being on ground, clears
			// the flag.
			if(player.getLocation().add(0D, -0.1D, 0D).getBlock().getType() != Material.AIR)
				groundContact.put(player, false);
		}
	}

	@EventHandler
	private static void onPlayerQuit(PlayerQuitEvent event) {
		// All seven per-player maps go to JoinListener.forgetLater together with the player.
		JoinListener.forgetLater(event.getPlayer(), airborne, jumpPhase, groundY, lastHealth,
				groundContact, fallDistance, violations);
	}
}
