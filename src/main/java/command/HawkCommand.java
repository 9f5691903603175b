/*
 * Handles the hawk and hnotify commands and keeps a per-player on/off flag for in-game violation
 * notifications. hnotify is rewritten into the notify subcommand of hawk, so both take one path:
 * with no arguments any sender gets a help text, and a player passing notify flips their flag in
 * notifyEnabled. The static flag map is handed with the quitting player to
 * JoinListener.forgetLater.
 */
package command;

import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import tracking.JoinListener;

public final class HawkCommand implements CommandExecutor, Listener {
	
	/**
	 * Keyed by Player object. The toggle treats a missing entry as enabled, so a player's first
	 * toggle turns notifications off.
	 */
	public static HashMap<Player, Boolean> notifyEnabled = new HashMap<Player, Boolean>();

	public final boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		Player player;
		// Only player senders are checked against hawk.admin and the console passes straight
		// through. A refused player gets false, the same result as an unrecognised subcommand.
		if (sender instanceof Player) {
            player = (Player) sender;
            if(!player.hasPermission("hawk.admin"))
            	return false;
        }
		// /hnotify does what /hawk notify does.
		if (cmd.getName().equalsIgnoreCase("hnotify"))
			args = new String[] {"notify"};
		if (cmd.getName().equalsIgnoreCase("hawk") || cmd.getName().equalsIgnoreCase("hnotify")) {
			if (args.length == 0) {
						sender.sendMessage(ChatColor.RED + "" + ChatColor.STRIKETHROUGH + "--------------" + ChatColor.RESET + ChatColor.RED + "[" + ChatColor.DARK_AQUA + "HAWK Commands" + ChatColor.RED + "]" + ChatColor.STRIKETHROUGH + "--------------");
						sender.sendMessage(ChatColor.DARK_AQUA + "/hawk notify: " + ChatColor.GRAY + "toggle violation notifications.");
						sender.sendMessage(ChatColor.RED + "" + ChatColor.STRIKETHROUGH + "------------------------------------------");
						sender.sendMessage(ChatColor.GRAY + "" + ChatColor.ITALIC + "[HAWK] Developed by Alex Sample. 2015-2017");
						sender.sendMessage(ChatColor.WHITE + "This is a " + ChatColor.ITALIC + "demonstration " + ChatColor.RESET + ChatColor.WHITE + "copy of Hawk Anti-Cheat.");
						sender.sendMessage(ChatColor.WHITE + "For configuration settings, more hack detections, and real-time protection, please purchase the full version at " + ChatColor.GREEN + "http://anticheat-shop.example");
						return true;
			}
			else if(args.length == 1 && sender instanceof Player){
				player = (Player) sender;
				if (args[0].equalsIgnoreCase("notify")) {
					// A missing entry is seeded as true so the branch below turns it off. The
					// first /hawk notify replies OFF and the second replies ON.
					if(!notifyEnabled.containsKey(player))
						notifyEnabled.put(player, true);
					if(notifyEnabled.get(player)){
						notifyEnabled.put(player, false);
						sender.sendMessage(ChatColor.GRAY + "" + "In-game notifications are now turned " + ChatColor.RED + "OFF" + ChatColor.GRAY + ".");
					}
					else{
						notifyEnabled.put(player, true);
						sender.sendMessage(ChatColor.GRAY + "" + "In-game notifications are now turned " + ChatColor.GREEN + "ON" + ChatColor.GRAY + ".");
					}
					return true;
				}
			}
			else{
				// Reached with two or more arguments, or with any arguments from a non-player.
				// Every console use of hnotify lands here, since its arguments were replaced with
				// one entry.
				sender.sendMessage(ChatColor.RED + "Only players can use this command.");
				return true;
			}
		}
		// Also reached by a player giving one argument other than notify.
		return false;
	}

	@EventHandler
	private static void onPlayerQuit(PlayerQuitEvent event) {
		JoinListener.forgetLater(event.getPlayer(), notifyEnabled);
	}
}
