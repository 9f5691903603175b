package checks3;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;

import command.HawkCommand;
import tracking.JoinListener;

/**
 * Counts sneak and sprint toggles per player. The reset methods clear the counts, so the limit
 * applies to toggles made between two resets.
 */
public final class ToggleCheck implements Listener {

	/**
	 * The plugin instance
	 */
	public static Main plugin;
	
	/**
	 * The number of sneak toggles a player has input
	 */
	private static HashMap<Player, Integer> sneakCount = new HashMap<>();

	/**
	 * The number of sneak toggling violations a player has made
	 */
	private static HashMap<Player, Integer> sneakViolations = new HashMap<>();

	/**
	 * The number of sprint toggles a player has input
	 */
	private static HashMap<Player, Integer> sprintToggleCount = new HashMap<>();

	/**
	 * The number of sprint toggling violations a player has made
	 */
	private static HashMap<Player, Integer> sprintViolations = new HashMap<>();

	/**
	 * The number of ticks since sprint/sneak reset
	 */
	private static int sneakTicks = 0, sprintTicks = 0;

	/**
	 * Determines if a player has triggered a sneak toggle event more frequently
	 * than allowed
	 *
	 * @param e the event fired when a player toggles sneak
	 */
	@EventHandler
	private static void onToggleSneak(PlayerToggleSneakEvent e) {
		Player p = e.getPlayer(); //Gets player
		
		if (p.hasPermission("hawk.bypass")) { //Terminates method if player has permission to bypass checks
			return;
		}
		
		if (!sneakCount.containsKey(p)) {
			sneakCount.put(p, 0);
		}
		
		sneakCount.put(p, sneakCount.get(p) + 1); //Increments sneak count by 1
		
		// The 16th toggle between resets is the first violation, and every later toggle adds
		// another one.
		if (sneakCount.get(p) > 15) { //Sneak method has been triggered too fast
			if (!sneakViolations.containsKey(p)) {
				sneakViolations.put(p, 0);
			}
			
			sneakViolations.put(p, sneakViolations.get(p) + 1); //Increments violations by 1
			
			// Alerts go out on the 10th, 20th and later multiples. Violations in between are
			// counted silently.
			if (sneakViolations.get(p) % 10 == 0) { //Alerts only every 10 sneak violations
			
				for (Player staff : Bukkit.getOnlinePlayers()) { //Alerts all staff which receive notifications
					if (!HawkCommand.notifyEnabled.containsKey(staff)) {
						HawkCommand.notifyEnabled.put(staff, true);
					}
					if (staff.hasPermission("hawk.notify") && HawkCommand.notifyEnabled.get(staff)) {
						staff.sendMessage(ChatColor.RED + "HAWK: " + ChatColor.GRAY + p.getName() + " failed sneak toggle speed, VL: " + sneakViolations.get(p));
					}
				}
				
				/**
				 * This is the native way to log messages to any console
				 */
				Bukkit.getLogger().info(ChatColor.RED + "HAWK: " + ChatColor.GRAY + p.getName() + " failed sneak toggle speed, VL: " + sneakViolations.get(p));
			
			}
		}
	}
	
	/**
	 * Clears only players online now. The limit of 15 applies to sneak toggles between two calls
	 * of this method.
	 */
	public static void resetSneakCounts() {
		for (Player p : Bukkit.getOnlinePlayers()) {
			/*
			 * Resets the player's sneak count so that he may attempt to sneak toggle again
			 */
			sneakCount.put(p, 0);
		}
	}
	
	public static void tickSneakViolationReset() {
		// The 60th call resets the counter and clears violations, so an alert needs 10 violations
		// inside one window.
		if (++sneakTicks > 59) {
			sneakTicks = 0;
			/*
			 * Resets the player's sneak violation count every 60 calls
			 */
			for (Player p : Bukkit.getOnlinePlayers()) {
				sneakViolations.put(p, 0);
			}
		} else {
			return;
		}
	}
	
	/**
	 * Determines if a player has triggered a sprint toggle event more frequently
	 * than allowed
	 *
	 * @param e the event fired when a player toggles sprint
	 */
	@EventHandler
	private static void onToggleSprint(PlayerToggleSprintEvent e) {
		Player p = e.getPlayer(); //Gets player
		
		if (p.hasPermission("hawk.bypass")) { //Terminates method if player has permission to bypass checks
			return;
		}
		
		if (!sprintToggleCount.containsKey(p)) {
			sprintToggleCount.put(p, 0);
		}
		
		sprintToggleCount.put(p, sprintToggleCount.get(p) + 1); //Increments sprint toggle count by 1
		
		// Same rule as sneaking: the 16th sprint toggle between resets is the first violation.
		if (sprintToggleCount.get(p) > 15) { //Sprint method has been triggered too fast
			if (!sprintViolations.containsKey(p)) {
				sprintViolations.put(p, 0);
			}
			
			sprintViolations.put(p, sprintViolations.get(p) + 1); //Increments violations by 1
			
			// Alerts go out only on multiples of 10 sprint violations.
			if (sprintViolations.get(p) % 10 == 0) { //Alerts only every 10 sprint violations
			
				for (Player staff : Bukkit.getOnlinePlayers()) { //Alerts all staff which receive notifications
					if (!HawkCommand.notifyEnabled.containsKey(staff)) {
						HawkCommand.notifyEnabled.put(staff, true);
					}
					if (staff.hasPermission("hawk.notify") && HawkCommand.notifyEnabled.get(staff)) {
						staff.sendMessage(ChatColor.RED + "HAWK: " + ChatColor.GRAY + p.getName() + " failed sprint toggle speed, VL: " + sprintViolations.get(p));
					}
				}
				
				/**
				 * This is the native way to log messages to any console
				 */
				Bukkit.getLogger().info(ChatColor.RED + "HAWK: " + ChatColor.GRAY + p.getName() + " failed sprint toggle speed, VL: " + sprintViolations.get(p));
			
			}
		}
	}
	
	/**
	 * Clears only players online now. The limit of 15 applies to sprint toggles between two calls
	 * of this method.
	 */
	public static void resetSprintToggleCounts() {
		for (Player p : Bukkit.getOnlinePlayers()) {
			/*
			 * Resets the player's sprint toggle count so that he may attempt to sprint toggle again
			 */
			sprintToggleCount.put(p, 0);
		}
	}
	
	public static void tickSprintViolationReset() {
		// The 60th call resets the counter and clears sprint violations for players online then.
		if (++sprintTicks > 59) {
			sprintTicks = 0;
			/*
			 * Resets the player's sprint violation count every 60 calls
			 */
			for (Player p : Bukkit.getOnlinePlayers()) {
				sprintViolations.put(p, 0);
			}
		} else {
			return;
		}
	}
	

	@EventHandler
	private static void onPlayerQuit(PlayerQuitEvent event) {
		JoinListener.forgetLater(event.getPlayer(), sneakCount, sneakViolations, sprintToggleCount,
				sprintViolations);
	}
}
