package checks3;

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
import org.bukkit.potion.PotionEffectType;

import command.HawkCommand;
import tracking.DamageListener;
import tracking.DamageTracker;
import tracking.JoinListener;
import tracking.LocationTracker;
import tracking.TeleportListener;

/**
 * This class will register horizontal speed/teleport violations
 *
 */
public final class SpeedCheck implements Listener {
	
	/**
	 * Let main class be easily accessed
	 */
	public static Main plugin;
	
	/**
	 * The speed players are allowed to walk without certain potion effects or blocks
	 */
	private static HashMap<Player, Double> baseSpeed = new HashMap<>();
	
	/**
	 * Every other move, alternate sets the anchor to current to increase accuracy
	 */
	private static HashMap<Player, Boolean> alternate = new HashMap<>();
	
	/**
	 * The anchor location is the origin location where the player has/had decent ground, recent and non-recent
	 */
	public static HashMap<Player, Double> anchorX = new HashMap<>(), anchorZ = new HashMap<>();
	
	/**
	 * The current location is sampled every other move. This acts as a snapshot for the current location
	 */
	public static HashMap<Player, Double> currentX = new HashMap<>(), currentZ = new HashMap<>();
	
	/**
	 * The maximum squared distance a player is allowed to move withing 2 samples
	 */
	private static HashMap<Player, Double> maxDistanceSq = new HashMap<>();
	
	/**
	 * The maximum amount of (non-recent) samples a player is allowed to make before registering a violation
	 */
	private static HashMap<Player, Integer> maxSamples = new HashMap<>();
	
	/**
	 * The maximum squared (recent) distance a player is allowed to move before failing the check immediately
	 */
	private static HashMap<Player, Double> maxMoveSq = new HashMap<>();
	
	/**
	 * Set true while the player sprints, cleared after more than 2 updates without sprinting
	 */
	private static HashMap<Player, Boolean> recentlySprinted = new HashMap<>();
	
	/**
	 * Counts how long the player has not been sprinting until it hits a certain amount and resets
	 */
	private static HashMap<Player, Integer> sprintTicks = new HashMap<>();
	
	/**
	 * The difference in anchor and current location squared
	 */
	private static HashMap<Player, Double> moveDistanceSq = new HashMap<>();
	
	/**
	 * The number of samples a player has currently made, compared with the max samples to detect violations
	 */
	public static HashMap<Player, Integer> moveCount = new HashMap<>();
	
	/**
	 * The number of speed/teleport violations a player has accumulated and used for punishments
	 */
	private static HashMap<Player, Integer> violations = new HashMap<>();
	
	/**
	 * The first location to roll back to after a violation
	 */
	public static HashMap<Player, Location> startLocations = new HashMap<>();
	
	/**
	 * Counts calls until 500, when the violations will reset for speeding/teleporting
	 */
	private static int tickCounter = 0;
	
	/**
	 * This method will be fired every time a player moves
	 * @param e the event fired when a player moves
	 */
	@EventHandler
	private static void onPlayerMove(PlayerMoveEvent e) {
		Player p = e.getPlayer(); //Gets player
		
		//Instantiate the default values for all data. This code is ran whenever a player first moves
		if (!DamageListener.damaged.containsKey(p) || !maxDistanceSq.containsKey(p) || !maxSamples.containsKey(p) || !maxMoveSq.containsKey(p) ||
				!moveCount.containsKey(p) || !anchorX.containsKey(p) || !anchorZ.containsKey(p) ||
				!currentX.containsKey(p) || !currentZ.containsKey(p) || !alternate.containsKey(p) ||
				!DamageTracker.recentlyDamaged.containsKey(p) || !recentlySprinted.containsKey(p) ||
				!moveDistanceSq.containsKey(p) || !baseSpeed.containsKey(p) ||
				!TeleportListener.teleporting.containsKey(p) || !TeleportListener.ignoreMoves.containsKey(p) || !violations.containsKey(p)) {
			// If any one of these entries is missing, all of them are overwritten with defaults.
			// That includes the shared damage and teleport flags, so one missing key resets this
			// player's whole state.
			DamageListener.damaged.put(p, false);
			recentlySprinted.put(p, false);
			DamageTracker.recentlyDamaged.put(p, false);
			moveDistanceSq.put(p, 0.0);
			TeleportListener.teleporting.put(p, false);
			TeleportListener.ignoreMoves.put(p, false);
			violations.put(p, 0);
			baseSpeed.put(p, 1.0);
			anchorX.put(p, p.getLocation().getX());
			anchorZ.put(p, p.getLocation().getZ());
			currentX.put(p, p.getLocation().getX());
			currentZ.put(p, p.getLocation().getZ());
			alternate.put(p, false);
			maxSamples.put(p, 4);
			moveCount.put(p, 0);
			maxDistanceSq.put(p, 0.20);
			maxMoveSq.put(p, 0.40);
		}
		
		// The bypass and vehicle exits come after the defaults, so this player's entries exist
		// even when the check is skipped.
		if (p.hasPermission("hawk.bypass")) { //Terminates method if the player has permission to bypass checks
			return;
		}
		
		//Don't check riding for players
		if (p.isInsideVehicle()) { //Terminates method if player is in a vehicle since speeding is possible
			return;
		}
		
		//Alternately toggles the player's anchor and current location
		if (alternate.get(p)) {
			alternate.put(p, false);
		} else {
			alternate.put(p, true);
		}
		
		//Sets the player's anchor location
		if (!alternate.get(p)) {
			anchorX.put(p, p.getLocation().getX());
			anchorZ.put(p, p.getLocation().getZ());
		}
		
		//Sets the player's current location
		if (alternate.get(p)) {
			currentX.put(p, p.getLocation().getX());
			currentZ.put(p, p.getLocation().getZ());
		}
		
		// Sampling above still runs while damaged or flying, so the samples are fresh when
		// checking resumes.
		if (DamageListener.damaged.get(p) || p.isFlying()) { //Terminates method if player was recently damaged or is flying
			return;
		}

		// Limits are rebuilt from defaults every move. 0.36055513 squared is about 0.13 (about
		// 0.36 blocks), and 0.632455532 squared is 0.4 (about 0.63 blocks).
		maxDistanceSq.put(p, Math.pow(0.36055513, 2)); //Default max distance (player walking)
		maxSamples.put(p, 4); //Default max samples
		maxMoveSq.put(p, Math.pow(0.632455532, 2)); //The maximum recent distance a player can travel
		
		//Speed effect
		if (p.hasPotionEffect(PotionEffectType.SPEED)) { //The default walk speed of a player has been increased, increase the distance allowed
			// With Speed the sample limit becomes 0.13 + 0.05 = 0.18.
			maxDistanceSq.put(p, maxDistanceSq.get(p) + 0.05);
			maxMoveSq.put(p, 0.5);
			maxSamples.put(p, 6);
		}
		
		//Sprint Jumping Tolerance
		if (p.getLocation().add(0, 2, 0).getBlock().getType() != Material.AIR && p.isSprinting()) { //Player likely sprint-jumped upwards
			// A non-air block two above the player while sprinting sets the same limits as the
			// stair and ice rules below.
			maxSamples.put(p, 9);
			maxDistanceSq.put(p, 0.5);
			maxMoveSq.put(p, 0.5);
		}
		// Stairs half a block down or ice one block down while sprinting replace the limits with 9
		// samples and 0.5 for both distances.
		if ((p.getLocation().add(0, -0.5, 0).getBlock().getType() == Material.WOOD_STAIRS || p.getLocation().add(0, -0.5, 0).getBlock().getType() == Material.COBBLESTONE_STAIRS ||
				p.getLocation().add(0, -0.5, 0).getBlock().getType() == Material.ACACIA_STAIRS || p.getLocation().add(0, -0.5, 0).getBlock().getType() == Material.QUARTZ_STAIRS ||
				p.getLocation().add(0, -1, 0).getBlock().getType() == Material.ICE || p.getLocation().add(0, -1, 0).getBlock().getType() == Material.PACKED_ICE) && p.isSprinting()) {
			maxSamples.put(p, 9);
			maxDistanceSq.put(p, 0.5);
			maxMoveSq.put(p, 0.5);
		}
		if ((p.getLocation().add(0, -0.5, 0).getBlock().getType() == Material.WOOD_STAIRS || p.getLocation().add(0, -0.5, 0).getBlock().getType() == Material.COBBLESTONE_STAIRS ||
				p.getLocation().add(0, -0.5, 0).getBlock().getType() == Material.ACACIA_STAIRS || p.getLocation().add(0, -0.5, 0).getBlock().getType() == Material.QUARTZ_STAIRS) && p.isSprinting()) {
			maxSamples.put(p, 9);
			maxDistanceSq.put(p, 0.5);
			maxMoveSq.put(p, 0.5);
		}
		// This adds to whatever the earlier rules left. The default 0.13 becomes 0.33, or 0.5
		// becomes 0.7 when a stair, ice or ceiling rule already matched.
		if ((p.getLocation().add(0, -1.5, 0).getBlock().getType() == Material.ICE || p.getLocation().add(0, -1.5, 0).getBlock().getType() == Material.PACKED_ICE) && p.isSprinting()) {
			maxDistanceSq.put(p, maxDistanceSq.get(p) + 0.20);
		}
		
		//Taking Damage Tolerance
		if (DamageTracker.recentlyDamaged.get(p) && !p.hasPotionEffect(PotionEffectType.POISON) && !p.hasPotionEffect(PotionEffectType.WITHER)) {
			// This is the last rule, so it replaces the earlier limits rather than adding to them.
			// Poison and wither damage get no tolerance.
			maxDistanceSq.put(p, Math.pow(1, 2));
		}
		
		//Create the horizontal distance squared formula
		moveDistanceSq.put(p, (Math.pow(currentX.get(p) - anchorX.get(p), 2) + Math.pow(currentZ.get(p) - anchorZ.get(p), 2)));
		
		// The two samples change on alternate moves, so this compares the position with the one
		// sampled a move earlier. Squared values avoid a square root.
		if (moveDistanceSq.get(p) > maxDistanceSq.get(p)) { //Distance is greater than allowed
			
			// During a teleport only jumps above 16 squared, i.e. more than 4 blocks, are excused.
			// A smaller excess still counts.
			if (TeleportListener.teleporting.get(p) && moveDistanceSq.get(p) > 16) { //Terminate method if player has recently accepted a teleport
				return;
			}
			
			if ((moveDistanceSq.get(p) > maxMoveSq.get(p))) { //Teleport or speed violation, don't wait until last move to fail check
				LocationTracker.pendingCheck.put(p, true);
				// Setting the count to maxSamples + 1 makes the increment below exceed the limit
				// on this same move, e.g. with 4 samples it becomes 5, then 6 > 4.
				moveCount.put(p, maxSamples.get(p) + 1);
				// An existing rollback point is not replaced here, so repeated failures roll back
				// to the earliest spot.
				if (!startLocations.containsKey(p)) {
					startLocations.put(p, e.getFrom()); //Sets the roll back location to the previous from of the player
				}
				LocationTracker.lastSafeLocation.put(p, startLocations.get(p));
			} else if ((!e.getFrom().getBlock().getType().isSolid() || !e.getFrom().clone().add(0, 0.5, 0).getBlock().getType().isSolid()) && !LocationTracker.pendingCheck.get(p) && !TeleportListener.teleporting.get(p)) { //Don't allow for roll back if block was previously solid
				// Moves starting inside solid blocks never become rollback points, and the point
				// only advances while the count is under the limit.
				if (moveCount.get(p) < maxSamples.get(p)) {
					startLocations.put(p, e.getFrom()); //Sets the roll back location to the previous from of the player
				}
			}
			
			// Both samples restart at the current position, so the next distance is measured from
			// here, not from the old anchor.
			anchorX.put(p, p.getLocation().getX()); //Sets the origin/anchor x sample to the current x location
			anchorZ.put(p, p.getLocation().getZ()); //Sets the origin/anchor z sample to the current z location
			currentX.put(p, p.getLocation().getX()); //Sets the current x sample to the x location
			currentZ.put(p, p.getLocation().getZ()); //Sets the current z sample to the z location
			
			moveCount.put(p, moveCount.get(p) + 1);
			if (moveCount.get(p) > maxSamples.get(p)) { //Player has made too many samples, incapable of moving too fast beyond this mark
				// The count restarts at zero after each reported violation.
				moveCount.put(p, 0); //Resets player's sample count
				if (!violations.containsKey(p)) {
					violations.put(p, 0);
				}
				violations.put(p, violations.get(p) + 1); //Increments violations by 1
				
				for (Player staff : Bukkit.getOnlinePlayers()) { //Alerts all staff which receive notifications
					if (!HawkCommand.notifyEnabled.containsKey(staff)) {
						HawkCommand.notifyEnabled.put(staff, true);
					}
					if (staff.hasPermission("hawk.notify") && HawkCommand.notifyEnabled.get(staff)) {
						staff.sendMessage(ChatColor.RED + "HAWK: " + ChatColor.GRAY + p.getName() + " failed speed, VL: " + violations.get(p));
					}
				}
				
				/**
				 * This is the native way to log messages to any console
				 */
				Bukkit.getLogger().info(ChatColor.RED + "HAWK: " + ChatColor.GRAY + p.getName() + " failed speed, VL: " + violations.get(p));
				
				return; //Safety method termination
			}
		}
	}
	
	/**
	 * Resets the move count of players without a pending check
	 */
	public static void resetMoveCounts() {
		// Players with a pending check keep their count so it can still reach the limit.
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (!LocationTracker.pendingCheck.get(p)) { //Begin to reset the move count if the player moved onto the ground
				moveCount.put(p, 0);
			}
		}
	}
	
	/**
	 * Updates the sprinting state of all players
	 */
	public static void updateSprinting() {
		for (Player p : Bukkit.getOnlinePlayers()) {
			
			/*
			 * Marks the player as having sprinted while sprinting
			 */
			if (p.isSprinting()) {
				recentlySprinted.put(p, true);
				sprintTicks.put(p, 0);
			}

			/*
			 * If the player is not sprinting, count the updates without sprinting
			 */
			if (!p.isSprinting()) {
				if (!sprintTicks.containsKey(p)) {
					sprintTicks.put(p, 0);
				}
				sprintTicks.put(p, sprintTicks.get(p) + 1);
				// The flag clears on the third consecutive call without sprinting (count 3 > 2).
				// Any sprinting call restarts the count at zero.
				if (sprintTicks.get(p) > 2) { //The player stopped sprinting, reset all values
					sprintTicks.put(p, 0);
					recentlySprinted.put(p, false);
				}
			}
		}
	}
	
	/**
	 * Resets the violation counts once every 500 calls
	 */
	public static void tickViolationReset() {
		// The counter resets on the 500th call, which clears violations for everyone online at
		// that moment.
		if (++tickCounter >= 500) {
			tickCounter = 0;
			for (Player p : Bukkit.getOnlinePlayers()) {
				/*
				 * Reset the player's violation count
				 */
				violations.put(p, 0);
			}
		} else { //No need for an else statement
			return;
		}
	}
	

	@EventHandler
	private static void onPlayerQuit(PlayerQuitEvent event) {
		JoinListener.forgetLater(event.getPlayer(), baseSpeed, alternate, anchorX, anchorZ, currentX,
				currentZ, maxDistanceSq, maxSamples, maxMoveSq, recentlySprinted, sprintTicks,
				moveDistanceSq, moveCount, violations, startLocations);
	}
}
