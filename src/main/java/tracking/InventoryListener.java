package tracking;

import org.bukkit.event.Listener;

/**
 * Measures how far the server runs behind. measureTick runs every tick, and each tick should
 * take 50 ms; the time the last 20 ticks really took gives the lag factor for the next second,
 * unless the running second has already taken longer.
 */
public final class InventoryListener implements Listener {
	
	private static long lastCall = 0;
	private static long elapsed = 0;
	private static int ticks = 0;
	private static double lagFactor = 0;
	
	public static void measureTick(){
		long now = System.nanoTime();
		if(lastCall != 0){
			elapsed += now - lastCall;
			ticks++;
		}
		lastCall = now;
		if(ticks >= 20){
			// 0 on time or ahead, 1 when the ticks took twice as long as they should.
			lagFactor = Math.max(0, elapsed / (ticks * 50000000D) - 1);
			elapsed = 0;
			ticks = 0;
		}
	}
	
	/**
	 * The packet limits grow by this share. Once the running period has taken longer than a
	 * second, its own time counts, so packets that pile up during a stall are judged with the
	 * stall counted.
	 */
	public static double getLagFactor(){
		if(lastCall == 0)
			return lagFactor;
		return Math.max(lagFactor, (elapsed + System.nanoTime() - lastCall) / (20 * 50000000D) - 1);
	}
	
	/**
	 * BlockingCheck's distance tolerance: a slow server lets more movement fall between samples.
	 */
	public static double getModifier(){
		return getLagFactor();
	}
	
	/**
	 * The combat checks' allowance: on a slow server positions are older when a hit lands.
	 */
	public static double getLeniency(){
		return getLagFactor();
	}

}
