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

import command.HawkCommand;
import tracking.Alerts;
import tracking.JoinListener;
import tracking.TeleportListener;

/**
 * This class will register vertical speed/teleport/ceiling speed violations
 *
 */
public final class VerticalCheck implements Listener {
	
	/**
	 * The plugin instance
	 */
	public static Main plugin;
	
	/**
	 * Every other move, alternate sets the anchor to current to increase the accuracy
	 */
	private static HashMap<Player, Boolean> alternate = new HashMap<>();
	
	/**
	 * The y delta is the difference in the anchor and current y locations
	 */
	private static HashMap<Player, Double> verticalDelta = new HashMap<>();
	
	/**
	 * The y location is sampled every other move. This acts as a snapshot for the current location
	 */
	public static HashMap<Player, Double> currentY = new HashMap<>();

	/**
	 * The anchor y location is the origin y location where the player has/had decent ground, recent and non-recent
	 */
	public static HashMap<Player, Double> anchorY = new HashMap<>();
	
	/**
	 * The current location is sampled every other move. This acts as a snapshot for the current location
	 */
	private static HashMap<Player, Location> currentLocations = new HashMap<>();

	/**
	 * The anchor location is the origin location where the player has/had decent ground, recent and non-recent
	 */
	private static HashMap<Player, Location> anchorLocations = new HashMap<>();

	/**
	 * The number of violations of vertical speed/teleporting a player has made
	 */
	private static HashMap<Player, Integer> violations = new HashMap<>();
	
	/**
	 * The rounded vertical distance in blocks a player has moved
	 */
	private static HashMap<Player, Integer> stepCount = new HashMap<>();
	
	/**
	 * The offset of the block above the player currently being checked
	 */
	private static HashMap<Player, Integer> ceilingOffset = new HashMap<>();
	
	/**
	 * Set true after a violation so that the next move is skipped
	 */
	private static HashMap<Player, Boolean> skipNext = new HashMap<>();
	
	/**
	 * The number of ticks until the violations are reset
	 */
	private static int tickCounter = 0;
	
	/**
	 * This event handler will be triggered every time a player moves
	 * @param e the event fired when a player moves
	 */
	@EventHandler
	private static void onVerticalMove(PlayerMoveEvent e) {
		Player p = e.getPlayer();
		
		if (p.hasPermission("hawk.bypass"))
			return;
		
		/*
		 * Instantiate the default values internally
		 */
		if (!alternate.containsKey(p) || !anchorY.containsKey(p) || !currentY.containsKey(p) || !violations.containsKey(p) || !skipNext.containsKey(p)) {
			// Both samples start at the current height, so the first delta is zero rather than the
			// distance from zero.
			alternate.put(p, false);
			anchorY.put(p, p.getLocation().getY());
			currentY.put(p, p.getLocation().getY());
			violations.put(p, 0);
			skipNext.put(p, false);
		}
		
		/*
		 * Alternates between anchor and current every other move
		 */
		if (alternate.get(p)) {
			alternate.put(p, false);
		} else {
			alternate.put(p, true);
		}
		
		/**
		 * This sets the anchor y location to the player's current y location
		 */
		if (!alternate.get(p)) {
			anchorY.put(p, p.getLocation().getY());
			anchorLocations.put(p, p.getLocation());
			// The delta is always the latest sample minus the other one, so a positive value means
			// the player rose between the two.
			verticalDelta.put(p, anchorY.get(p) - currentY.get(p));
		}
		
		/**
		 * This sets the current y location to the player's current y location
		 */
		if (alternate.get(p)) {
			currentY.put(p, p.getLocation().getY());
			currentLocations.put(p, p.getLocation());
			verticalDelta.put(p, currentY.get(p) - anchorY.get(p));
		}
		
		// The skip comes after sampling, so the samples still advance during the skipped move.
		if (skipNext.get(p)) {
			skipNext.put(p, false);
			return;
		}
		
		/*
		 * If the distance traveled in a vertical direction is too great (up)
		 */
		if (verticalDelta.get(p) > 0.5) { //Is moving up
			// A rise of more than half a block between samples is a violation unless a teleport
			// was accepted.
			if (TeleportListener.teleporting.get(p)) { //Terminates method if location was recently accepted
				return;
			}
			// A violation skips the next move and restarts the horizontal sample count.
			skipNext.put(p, true);
			SpeedCheck.moveCount.put(p, 0);
			violations.put(p, violations.get(p) + 1);
			
			for (Player staff : Bukkit.getOnlinePlayers()) { //Alerts all staff which receive notifications
				if (!HawkCommand.notifyEnabled.containsKey(staff)) { //Instantiates all staff's notification toggle to true if not initiated yet
					HawkCommand.notifyEnabled.put(staff, true);
				}
				if (staff.hasPermission("hawk.notify") && HawkCommand.notifyEnabled.get(staff)) { //Checks if staff has toggled notifications off
					staff.sendMessage(ChatColor.RED + "HAWK: " + ChatColor.GRAY + p.getName() + " failed vertical speed, VL: " + violations.get(p));
				}
			}
			/**
			 * This is the native way to log messages to any console
			 */
			Bukkit.getLogger().info(ChatColor.RED + "HAWK: " + ChatColor.GRAY + p.getName() + " failed vertical speed, VL: " + violations.get(p));
			return;
		}
		
		/*
		 * If moving down too far, check for blocks above the player along the way
		 */
		
		if (verticalDelta.get(p) < -1.5) { //Is moving down
			// Rounded blocks fallen, e.g. a fall of 2.6 rounds to 3 and gives 3 blocks to check.
			stepCount.put(p, (int) Math.abs(Math.round(anchorY.get(p) - currentY.get(p))));
			for (int i = 0; i < stepCount.get(p); i++) {
				if (!ceilingOffset.containsKey(p)) {
					ceilingOffset.put(p, 0);
				}
				// The offset is incremented before use, so the checked blocks start two above the
				// feet, e.g. offsets 2, 3 and 4 for a 3-block fall.
				ceilingOffset.put(p, ceilingOffset.get(p) + 1);
				if (p.getLocation().add(0, ceilingOffset.get(p) + 1, 0).getBlock().getType() != Material.AIR &&
						p.getLocation().add(0, ceilingOffset.get(p) + 1, 0).getBlock().getType() != Material.WATER &&
						p.getLocation().add(0, ceilingOffset.get(p) + 1, 0).getBlock().getType() != Material.STATIONARY_WATER &&
						p.getLocation().add(0, ceilingOffset.get(p) + 1, 0).getBlock().getType() != Material.STATIONARY_LAVA &&
						p.getLocation().add(0, ceilingOffset.get(p) + 1, 0).getBlock().getType() != Material.TRIPWIRE &&
						p.getLocation().add(0, ceilingOffset.get(p) + 1, 0).getBlock().getType() != Material.WOOD_BUTTON &&
						p.getLocation().add(0, ceilingOffset.get(p) + 1, 0).getBlock().getType() != Material.STONE_BUTTON &&
						p.getLocation().add(0, ceilingOffset.get(p) + 1, 0).getBlock().getType() != Material.WALL_SIGN &&
						p.getLocation().add(0, ceilingOffset.get(p) + 1, 0).getBlock().getType() != Material.SIGN_POST) {
					if (TeleportListener.teleporting.get(p)) { //Terminates method if location was recently accepted
						ceilingOffset.put(p, 0);
						return;
					}
					// Each blocking block found adds its own violation, so one move can add
					// several.
					skipNext.put(p, true);
					SpeedCheck.moveCount.put(p, 0);
					violations.put(p, violations.get(p) + 1);
					Alerts.alertVerticalSpeed(p, violations.get(p));
				}
			}
			// Cleared so the next downward scan starts again from the lowest block.
			ceilingOffset.put(p, 0);
			stepCount.put(p, 0);
			return;
		}
		
	}
	
	/**
	 * This method will reset the violation count every 60 calls
	 */
	public static void tickViolationReset() {
		// The 60th call resets the counter and clears vertical violations for players online then.
		if (++tickCounter > 59) {
			tickCounter = 0;
			for (Player p : Bukkit.getOnlinePlayers()) {
				/*
				 * Reset the player's violation count
				 */
				violations.put(p, 0);
			}
		} else {
			return;
		}
	}
	

	@EventHandler
	private static void onPlayerQuit(PlayerQuitEvent event) {
		JoinListener.forgetLater(event.getPlayer(), alternate, verticalDelta, currentY, anchorY,
				currentLocations, anchorLocations, violations, stepCount, ceilingOffset, skipNext);
	}
}
