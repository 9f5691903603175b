package tracking;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Marks players hit by an entity, whose knockback moves them further than a walk. The mark is
 * shorter than DamageTracker's any-damage tolerance.
 */
public final class DamageListener implements Listener {
	
	public static HashMap<Player, Boolean> damaged = new HashMap<Player, Boolean>();
	public static HashMap<Player, Boolean> dead = new HashMap<Player, Boolean>();
	private static HashMap<Player, Integer> damageTicks = new HashMap<Player, Integer>();
	
	@EventHandler
	private static void onEntityDamageByEntity(EntityDamageByEntityEvent event){
		if(event.getEntity() instanceof Player){
			Player player = (Player) event.getEntity();
			damaged.put(player, true);
			damageTicks.put(player, 0);
		}
	}
	
	/**
	 * The mark clears on the second call after the hit. A dead player stays marked, and the count
	 * starts again, until RespawnListener clears dead.
	 */
	public static void tickDamage(){
		for(Player player : Bukkit.getOnlinePlayers()){
			if(!dead.containsKey(player))
				dead.put(player, false);
			if(!damageTicks.containsKey(player))
				damageTicks.put(player, 0);
			if(dead.get(player)){
				damaged.put(player, true);
				damageTicks.put(player, 0);
				continue;
			}
			damageTicks.put(player, damageTicks.get(player) + 1);
			if(damageTicks.get(player) > 1)
				damaged.put(player, false);
		}
	}

	@EventHandler
	private static void onPlayerQuit(PlayerQuitEvent event) {
		JoinListener.forgetLater(event.getPlayer(), damaged, dead, damageTicks);
	}
}
