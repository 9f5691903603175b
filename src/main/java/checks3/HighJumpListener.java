/*
 * Flags players whose height above their last grounded position is more than an allowed jump
 * height, adding a violation and alerting staff. Each move event first makes sure all ten
 * per-player maps have an entry for the player. It then treats other game modes, flight, vehicles
 * and any probe that finds footing below the feet as ground, and moves lastGroundY to the current
 * Y. Otherwise it picks the allowed rise from damage, halfBlockMode and stairs, and compares the
 * current Y with lastGroundY. HoverListener also writes halfBlockMode, lastGroundY and violations,
 * and two static methods called from elsewhere age the jumpedRecently flag.
 */
package checks3;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import command.HawkCommand;
import tracking.DamageTracker;
import tracking.JoinListener;
import tracking.LocationTracker;
import tracking.TeleportListener;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class HighJumpListener implements Listener  {
	
	public static Main plugin;
	/**
	 * Y of the last move treated as grounded or exempt; the rise of every later move is measured
	 * from it, and HoverListener also sets it to the safe location's Y.
	 */
	public static HashMap<Player, Double> lastGroundY = new HashMap<Player, Double>();
	/**
	 * Allowed rise above lastGroundY, recomputed on every move that reaches the height test.
	 */
	private static HashMap<Player, Double> maxJumpHeight = new HashMap<Player, Double>();
	/**
	 * Written by HoverListener.updateWaterStates; when true it caps the allowed rise at 0.5 unless
	 * the player was recently damaged.
	 */
	public static HashMap<Player, Boolean> halfBlockMode = new HashMap<Player, Boolean>();
	/**
	 * Set true on each violation and cleared by updateTickCounters at most two calls later.
	 */
	private static HashMap<Player, Boolean> jumpedRecently = new HashMap<Player, Boolean>();
	private static HashMap<Player, Integer> tickCounter = new HashMap<Player, Integer>();
	public static HashMap<Player, Double> currentY = new HashMap<Player, Double>();
	public static HashMap<Player, Double> peakY = new HashMap<Player, Double>();
	public static HashMap<Player, Double> jumpStartY = new HashMap<Player, Double>();
	private static HashMap<Player, Integer> jumpTicks = new HashMap<Player, Integer>();
	/**
	 * Violation level, raised here and by HoverListener and set back to 0 for all online players
	 * by HoverListener.tickAirCounters.
	 */
	public static HashMap<Player, Integer> violations = new HashMap<Player, Integer>();
	
	@EventHandler
	private static void onPlayerMove(final PlayerMoveEvent event){

		final Player player = event.getPlayer();
		if(player.hasPermission("hawk.bypass")) return;
		
		// If any one of the ten maps lacks the player, all ten are filled again from the current
		// position, which also sets the violation level back to 0.
		if(!(lastGroundY.containsKey(player) && maxJumpHeight.containsKey(player)
				&& halfBlockMode.containsKey(player) && jumpedRecently.containsKey(player)
				&& tickCounter.containsKey(player) && currentY.containsKey(player) && peakY.containsKey(player)
				&& jumpStartY.containsKey(player) && jumpTicks.containsKey(player) && violations.containsKey(player)))
		{
			lastGroundY.put(player, player.getLocation().getY());
			maxJumpHeight.put(player, 0.0);
			halfBlockMode.put(player, false);
			jumpedRecently.put(player, false);
			tickCounter.put(player, 0);
			currentY.put(player, player.getLocation().getY());
			peakY.put(player, player.getLocation().getY());
			jumpStartY.put(player, player.getLocation().getY());
			jumpTicks.put(player, 0);
			violations.put(player, 0);
		}
		
		// Players outside survival and adventure are never measured, and their ground reference
		// follows them so that switching back does not count the height gained meanwhile.
		if(player.getGameMode() != GameMode.SURVIVAL && player.getGameMode() != GameMode.ADVENTURE) {
			lastGroundY.put(player, player.getLocation().getY());
			return;
		}
		if (player.isFlying()) {
			lastGroundY.put(player, player.getLocation().getY());
			return;
		}
		if(player.isInsideVehicle()){
			lastGroundY.put(player, player.getLocation().getY());
			return;
		}
		if (player.getGameMode()==GameMode.SURVIVAL || player.getGameMode()==GameMode.ADVENTURE) {
			// Eight probes 0.1 below the feet, at the corners and edge midpoints of a square with
			// half-width 0.24, treat the player as grounded when any one finds a solid block,
			// ladder, vine or water, so standing on a block edge also counts.
			if(player.getLocation().add(0, -0.1, 0.24).getBlock().getType().isSolid()||player.getLocation().add(0, -0.1, 0.24).getBlock().getType()==Material.LADDER||player.getLocation().add(0, -0.1, 0.24).getBlock().getType()==Material.VINE||player.getLocation().add(0, -0.1, 0.24).getBlock().getType()==Material.STATIONARY_WATER||player.getLocation().add(0, -0.1, 0.24).getBlock().getType()==Material.WATER){
				lastGroundY.put(player, player.getLocation().getY());
				return;
			}
			if(player.getLocation().add(0.24, -0.1, 0).getBlock().getType().isSolid()||player.getLocation().add(0.24, -0.1, 0).getBlock().getType()==Material.LADDER||player.getLocation().add(0.24, -0.1, 0).getBlock().getType()==Material.VINE||player.getLocation().add(0.24, -0.1, 0).getBlock().getType()==Material.STATIONARY_WATER||player.getLocation().add(0.24, -0.1, 0).getBlock().getType()==Material.WATER){
				lastGroundY.put(player, player.getLocation().getY());
				return;
			}
			if(player.getLocation().add(-0.24, -0.1, 0).getBlock().getType().isSolid()||player.getLocation().add(-0.24, -0.1, 0).getBlock().getType()==Material.LADDER||player.getLocation().add(-0.24, -0.1, 0).getBlock().getType()==Material.VINE||player.getLocation().add(-0.24, -0.1, 0).getBlock().getType()==Material.STATIONARY_WATER||player.getLocation().add(-0.24, -0.1, 0).getBlock().getType()==Material.WATER){
				lastGroundY.put(player, player.getLocation().getY());
				return;
			}
			if(player.getLocation().add(0, -0.1, -0.24).getBlock().getType().isSolid()||player.getLocation().add(0, -0.1, -0.24).getBlock().getType()==Material.LADDER||player.getLocation().add(0, -0.1, -0.24).getBlock().getType()==Material.VINE||player.getLocation().add(0, -0.1, -0.24).getBlock().getType()==Material.STATIONARY_WATER||player.getLocation().add(0, -0.1, -0.24).getBlock().getType()==Material.WATER){
				lastGroundY.put(player, player.getLocation().getY());
				return;
			}
			if(player.getLocation().add(0.24, -0.1, 0.24).getBlock().getType().isSolid()||player.getLocation().add(0.24, -0.1, 0.24).getBlock().getType()==Material.LADDER||player.getLocation().add(0.24, -0.1, 0.24).getBlock().getType()==Material.VINE||player.getLocation().add(0.24, -0.1, 0.24).getBlock().getType()==Material.STATIONARY_WATER||player.getLocation().add(0.24, -0.1, 0.24).getBlock().getType()==Material.WATER){
				lastGroundY.put(player, player.getLocation().getY());
				return;
			}
			if(player.getLocation().add(-0.24, -0.1, 0.24).getBlock().getType().isSolid()||player.getLocation().add(-0.24, -0.1, 0.24).getBlock().getType()==Material.LADDER||player.getLocation().add(-0.24, -0.1, 0.24).getBlock().getType()==Material.VINE||player.getLocation().add(-0.24, -0.1, 0.24).getBlock().getType()==Material.STATIONARY_WATER||player.getLocation().add(-0.24, -0.1, 0.24).getBlock().getType()==Material.WATER){
				lastGroundY.put(player, player.getLocation().getY());
				return;
			}
			if(player.getLocation().add(0.24, -0.1, -0.24).getBlock().getType().isSolid()||player.getLocation().add(0.24, -0.1, -0.24).getBlock().getType()==Material.LADDER||player.getLocation().add(0.24, -0.1, -0.24).getBlock().getType()==Material.VINE||player.getLocation().add(0.24, -0.1, -0.24).getBlock().getType()==Material.STATIONARY_WATER||player.getLocation().add(0.24, -0.1, -0.24).getBlock().getType()==Material.WATER){
				lastGroundY.put(player, player.getLocation().getY());
				return;
			}
			if(player.getLocation().add(-0.24, -0.1, -0.24).getBlock().getType().isSolid()||player.getLocation().add(-0.24, -0.1, -0.24).getBlock().getType()==Material.LADDER||player.getLocation().add(-0.24, -0.1, -0.24).getBlock().getType()==Material.VINE||player.getLocation().add(-0.24, -0.1, -0.24).getBlock().getType()==Material.STATIONARY_WATER||player.getLocation().add(-0.24, -0.1, -0.24).getBlock().getType()==Material.WATER){
				lastGroundY.put(player, player.getLocation().getY());
				return;
			}
			// Fences, fence gates and cobblestone walls reach above their block, so one of these
			// 0.6 below the feet also counts as ground.
			if(player.getLocation().add(0, -0.6, 0).getBlock().getType()==Material.FENCE||player.getLocation().add(0, -0.6, 0).getBlock().getType()==Material.FENCE_GATE||player.getLocation().add(0, -0.6, 0).getBlock().getType()==Material.COBBLE_WALL){
				lastGroundY.put(player, player.getLocation().getY());
				return;
			}
		}
		// The last matching rule wins: 1.3 normally, 0.5 in halfBlockMode, 4.0 when recently
		// damaged even in halfBlockMode, then 0.5 more over cobblestone stairs, so a damaged
		// player over stairs is allowed 4.5.
		if(!DamageTracker.recentlyDamaged.get(player)){
			maxJumpHeight.put(player, 1.3);
		}
		if(halfBlockMode.get(player)){
			maxJumpHeight.put(player, 0.5);
		}
		if(DamageTracker.recentlyDamaged.get(player)){
			maxJumpHeight.put(player, 4.0);
		}
		if(player.getLocation().add(0, -0.5, 0).getBlock().getType() == Material.COBBLESTONE_STAIRS){
			maxJumpHeight.put(player, maxJumpHeight.get(player)+0.5);
		}
		// While TeleportListener marks the player as teleporting, or while he is on a ladder or vine
		// above a solid block, nothing is measured and currentY is left unchanged.
		if(TeleportListener.teleporting.get(player) || ((player.getLocation().add(0, -0.3, 0).getBlock().getType().isSolid() && (player.getLocation().add(0, -0.1, 0).getBlock().getType()==Material.LADDER || player.getLocation().add(0, -0.1, 0).getBlock().getType()==Material.VINE)))){
			return;
		}
		currentY.put(player, player.getLocation().getY());
		
		// A violation needs a rise above the allowance, no water at head height 1.5 above the
		// feet, and no flight; for example, ground at 64.0 and Y 65.5 give a rise of 1.5, above
		// the usual 1.3.
		if(currentY.get(player)-lastGroundY.get(player)>maxJumpHeight.get(player) && (player.getLocation().add(0, 1.5, 0).getBlock().getType() != Material.STATIONARY_WATER && player.getLocation().add(0, 1.5, 0).getBlock().getType() != Material.WATER && !player.isFlying())){
			if(player.getLocation().add(0, -0.3, 0).getBlock().getType().isSolid() && (player.getLocation().add(0, -0.1, 0).getBlock().getType()==Material.LADDER || player.getLocation().add(0, -0.1, 0).getBlock().getType()==Material.VINE)){
				return;
			}
			peakY.put(player, player.getLocation().getY());
			jumpStartY.put(player, player.getLocation().getY());
			// currentY was just set to this same Y, so this repeats the outer height test.
			if(player.getLocation().getY()-lastGroundY.get(player)>maxJumpHeight.get(player)){
				// The stored safe Location is changed in place: its Y is zeroed and then set to
				// the player Y minus the rise, which equals lastGroundY; in the example above,
				// 65.5 - 1.5 gives 64.0.
				LocationTracker.lastSafeLocation.put(player, LocationTracker.lastSafeLocation.get(player).subtract(0, LocationTracker.lastSafeLocation.get(player).getY(), 0).add(0, player.getLocation().getY()-(currentY.get(player)-lastGroundY.get(player)), 0));
				// By Java precedence this enters when the block 0.3 above the safe location is
				// solid and a ladder sits at the +0.24 X probe, or whenever a vine sits at that
				// probe.
				if(LocationTracker.lastSafeLocation.get(player).clone().add(0, 0.3, 0).getBlock().getType().isSolid() && player.getLocation().add(0.24, -0.1, 0).getBlock().getType()==Material.LADDER||player.getLocation().add(0.24, -0.1, 0).getBlock().getType()==Material.VINE){
					// Lifts the safe location one block per pass, at most five times. It stops
					// early once the block 0.3 above the lifted safe location is air, and then the
					// ground reference moves to the current Y.
					for(int i=0; i<5; i++){
						LocationTracker.lastSafeLocation.put(player, LocationTracker.lastSafeLocation.get(player).add(0, 1, 0));
						if(LocationTracker.lastSafeLocation.get(player).clone().add(0, 0.3, 0).getBlock().getType()==Material.AIR){
							lastGroundY.put(player, player.getLocation().getY());
							break;
						}
					}
				}
			}
			// Restarting tickCounter keeps jumpedRecently true until updateTickCounters has run
			// twice more.
			tickCounter.put(player, 0);
			jumpedRecently.put(player, true);
			LocationTracker.pendingCheck.put(player, true);
			violations.put(player, violations.get(player)+1);
			// Players missing from HawkCommand.notifyEnabled are added as enabled, so the alert
			// reaches every online holder of hawk.notify whose entry is not false.
			for (Player all : Bukkit.getOnlinePlayers()) {
				if (!HawkCommand.notifyEnabled.containsKey(all)) {
					HawkCommand.notifyEnabled.put(all, true);
				}
				if (all.hasPermission("hawk.notify") && HawkCommand.notifyEnabled.get(all)) {
					all.sendMessage(ChatColor.RED + "HAWK: " + ChatColor.GRAY + player.getName() + " failed flight. Jumped higher than normal, VL: " + violations.get(player));
				}  
			}
			// The same text, colour codes included, also goes to the server log.
			Bukkit.getLogger().info(ChatColor.RED + "HAWK: " + ChatColor.GRAY + player.getName() + " failed flight. Jumped higher than normal, VL: " + violations.get(player));
		}
	}
	
	/**
	 * Only adds false for online players who have no entry; an existing flag, true or false, is
	 * left as it is.
	 */
	public static void resetJumpedFlags () {
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (!jumpedRecently.containsKey(player)) {
				jumpedRecently.put(player, false);
			}
		}
	}
	
	/**
	 * Advances each online player's counter and clears jumpedRecently whenever the counter passes
	 * 1, so the flag clears on every second call: going from 0 to 1 keeps it, and going from 1 to
	 * 2 resets the counter to 0 and clears it.
	 */
	public static void updateTickCounters(){
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (!tickCounter.containsKey(player)) {
				tickCounter.put(player, 0);
			}
			tickCounter.put(player, tickCounter.get(player)+1);
			if(tickCounter.get(player)>1){
				tickCounter.put(player, 0);
				jumpedRecently.put(player, false);
			}
		}
	}

	@EventHandler
	private static void onPlayerQuit(PlayerQuitEvent event) {
		// Passes the player and all ten per-player maps of this class to JoinListener.forgetLater.
		JoinListener.forgetLater(event.getPlayer(), lastGroundY, maxJumpHeight, halfBlockMode,
				jumpedRecently, tickCounter, currentY, peakY, jumpStartY, jumpTicks, violations);
	}
}
