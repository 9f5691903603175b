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
	
	/**
	 * Runs once a second, before PacketCheckRegistry rotates its counts, so it reads the last full
	 * period. A null count, as for a player with hawk.bypass, counts as none missing. The factor is
	 * the latency averaged with the factor before it, e.g. 0 then 350 ms gives 175.
	 */
	public static void resetSpeed(){
		for(Player player : Bukkit.getOnlinePlayers()){
			Integer count = PacketCheckRegistry.lastFlyingCounts.get(player);
			int missing = count == null ? 0 : Math.max(0, 20 - count);
			latency.put(player, missing * 50);
			if(!factors.containsKey(player))
				factors.put(player, (double) latency.get(player));
			factors.put(player, (factors.get(player) + latency.get(player)) / 2);
		}
	}

}
