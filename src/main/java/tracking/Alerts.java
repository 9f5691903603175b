/*
 * Each public method builds one check's message from the player's name, the violation level and,
 * for some checks, a count, material or distance. It then hands the message to send, which adds a
 * prefix and delivers it. The methods keep no state of their own. The per-player notify setting
 * lives in HawkCommand.notifyEnabled, which send both reads and fills.
 */
package tracking;

import command.HawkCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * Sends the checks' alerts. Each line goes to every online player holding hawk.notify with
 * notifications on, and to the console.
 */
public final class Alerts implements Listener {
	
	/**
	 * count is the packet total that tripped the check, printed as given.
	 */
	public static void flyingAlert(Player player, int vl, int count){
		send(player.getName() + " failed packets; sent too many flying packets. (" + count + " packets), VL: " + vl);
	}
	
	public static void packetAlert(Player player, int vl, int count){
		send(player.getName() + " failed packets. (" + count + " packets), VL: " + vl);
	}
	
	/**
	 * material is printed by its enum name, for example STONE.
	 */
	public static void sendPhasingAlert(Player player, int vl, Material material){
		send(player.getName() + " is most likely phasing through " + material + "! VL: " + vl);
	}
	
	public static void flagBlocking(Player player, int vl){
		send(player.getName() + " failed blocking speed, VL: " + vl);
	}
	
	public static void flagFly(Player player, int vl){
		send(player.getName() + " failed fly, VL: " + vl);
	}
	
	public static void flagGroundSpoof(Player player, int vl, Material material){
		send(player.getName() + " failed ground spoof. (inside " + material + "), VL: " + vl);
	}
	
	/**
	 * HoverListener's flight alert, on HighJumpListener's shared count.
	 */
	public static void sendAlert(Player player, int vl){
		send(player.getName() + " failed flight. Hovered in the air, VL: " + vl);
	}
	
	public static void flagSneak(Player player, int vl){
		send(player.getName() + " failed sneak speed, VL: " + vl);
	}
	
	public static void alertVerticalSpeed(Player player, int vl){
		send(player.getName() + " failed vertical speed, VL: " + vl);
	}
	
	public static void flagWater(Player player, int vl){
		send(player.getName() + " failed water walk, VL: " + vl);
	}
	
	/**
	 * distance is printed as a full double, for example 4.0, with no rounding.
	 */
	public static void reportFall(Player player, int vl, double distance){
		send(player.getName() + " failed no fall. (fell " + distance + " blocks), VL: " + vl);
	}
	
	public static void flagGlide(Player player, int vl){
		send(player.getName() + " failed glide, VL: " + vl);
	}
	
	public static void flagScaffold(Player player, int vl){
		send(player.getName() + " failed scaffold, VL: " + vl);
	}
	
	public static void flagKillAura(Player player, int vl){
		send(player.getName() + " failed kill aura. (hit a target out of sight), VL: " + vl);
	}
	
	public static void flagAim(Player player, int vl){
		send(player.getName() + " failed aim, VL: " + vl);
	}
	
	/**
	 * average is printed unrounded. ReachChecks passes sum over count, so hits at 3.0 and 4.0
	 * print 3.5.
	 */
	public static void flagReach(Player player, int vl, double average){
		send(player.getName() + " failed reach. (" + average + "m on average), VL: " + vl);
	}
	
	/**
	 * A player with no notify entry defaults to on, and the entry is stored.
	 */
	private static void send(String text){
		// The colour codes are embedded in the string itself, so the console copy carries them
		// too.
		String line = ChatColor.RED + "HAWK: " + ChatColor.GRAY + text;
		for(Player staff : Bukkit.getOnlinePlayers()){
			// Every online player is filled in, even one without hawk.notify, so the get below
			// never unboxes null.
			if(!HawkCommand.notifyEnabled.containsKey(staff))
				HawkCommand.notifyEnabled.put(staff, true);
			// Permission is tested on each send, so granting or removing hawk.notify takes effect
			// on the next alert.
			if(staff.hasPermission("hawk.notify") && HawkCommand.notifyEnabled.get(staff))
				staff.sendMessage(line);
		}
		// The console copy is logged once per alert, whether or not any staff member is online.
		Bukkit.getLogger().info(line);
	}

}
