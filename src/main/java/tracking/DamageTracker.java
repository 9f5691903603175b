/*
 * Keeps a short-lived recently-damaged flag per player. Any damage event sets it and zeroes a
 * counter, and each updateDamageTimers call advances every online player's counter and clears the
 * flag once the counter passes 3.
 */
package tracking;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class DamageTracker implements Listener {
	
	public static HashMap<Player, Boolean> recentlyDamaged = new HashMap<Player, Boolean>();
	private static HashMap<Player, Integer> damageTicks = new HashMap<Player, Integer>();
	
	/**
	 * With default handler settings this also runs for cancelled damage events.
	 */
	@EventHandler
	private static void onEntityDamage(EntityDamageEvent event){
		if(event.getEntity() instanceof Player){
			Player player = (Player) event.getEntity();
			recentlyDamaged.put(player, true);
			damageTicks.put(player, 0);
		}
	}
	public static void updateDamageTimers(){
		for(Player player : Bukkit.getOnlinePlayers()){
			if(!damageTicks.containsKey(player))
				damageTicks.put(player, 0);
			damageTicks.put(player, damageTicks.get(player) + 1);
			// Example: after a hit, calls 1 to 3 leave the flag set and the fourth call clears it.
			if(damageTicks.get(player) > 3)
				recentlyDamaged.put(player, false);
		}
	}

	@EventHandler
	private static void onPlayerQuit(PlayerQuitEvent event) {
		JoinListener.forgetLater(event.getPlayer(), recentlyDamaged, damageTicks);
	}
}
