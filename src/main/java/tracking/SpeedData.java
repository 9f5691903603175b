package tracking;

import checks2.PacketCheckRegistry;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Estimates each client's latency from the movement packets it sent. A client on time sends 20 a
 * second, and each one missing puts it 50 ms behind.
 */
public final class SpeedData {
	
	public static HashMap<Player, Integer> latency = new HashMap<Player, Integer>();
	public static HashMap<Player, Double> factors = new HashMap<Player, Double>();
	static HashMap<Player, Boolean> counted = new HashMap<Player, Boolean>();
	
	/**
	 * Runs once a second, before PacketCheckRegistry rotates its counts, so the running count holds
	 * the period that has just ended. A null count, as for a player with hawk.bypass, and a
	 * player's first period, which a join cut short, count as none missing. The factor is the
	 * latency averaged with the factor before it, e.g. 0 then 350 ms gives 175.
	 */
	public static void updateLatency(){
		for(Player player : Bukkit.getOnlinePlayers()){
			Integer count = PacketCheckRegistry.flyingCounts.get(player);
			int missing = count == null || !counted.containsKey(player) ? 0 : Math.max(0, 20 - count);
			counted.put(player, true);
			latency.put(player, missing * 50);
			if(!factors.containsKey(player))
				factors.put(player, (double) latency.get(player));
			factors.put(player, (factors.get(player) + latency.get(player)) / 2);
		}
	}

}
