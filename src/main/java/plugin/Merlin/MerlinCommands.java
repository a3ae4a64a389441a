/*
 * Handles the plugin's chat commands in one dispatcher that matches the command name
 * case-insensitively. The queue commands add or remove players in the plugin's shared joined
 * collection, which the move listener counts to start a game. The choose commands store an online
 * player, looked up by name, in the plugin's chosenking, chosenmerlin or chosenmordred field. The
 * last two commands change the sender's own state or report the playing flag. Each branch checks
 * its arguments first and returns before touching shared state when the check fails.
 */
package plugin.Merlin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class MerlinCommands implements CommandExecutor {

	//Reference to main class
	private Merlin plugin;
	/**
	 * Keeps the plugin reference so every command reads and writes the plugin's shared fields
	 * directly.
	 */
	public MerlinCommands (Merlin plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Returning true tells Bukkit the command was handled. Returning false makes Bukkit send the
	 * usage text registered for the command. That is why argument-count errors return false, while
	 * state errors such as an already-queued player return true.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		
		
		//Command: /merlinjoin
		if (cmd.getName().equalsIgnoreCase("merlinjoin")) {
			
			// Set by the membership scan below. The scan compares by reference, so it only matches
			// the exact Player object that was queued.
			boolean joinedAlready = false;
			
			//Checks if sender is not player
			if (!(sender instanceof Player)) {
				// The console or a command block has no Player to queue, so the branch stops here
				// before the casts below.
				sender.sendMessage(plugin.prefix  + ChatColor.RED + "This command can only be run by a player.");
				return true;
			}	
			//Check number of arguments
			if (args.length != 0) {
				sender.sendMessage(ChatColor.RED + "Too many arguments.");
	            return false;
	        }
			
			//Check if player is already in the queue
			for (Player p : plugin.joined) {
				if (p == sender) {
					joinedAlready = true;
				}
			}
			
			//Return error if true
			if (joinedAlready) {
				sender.sendMessage(plugin.prefix + ChatColor.RED + "You are already queued for Merlin.");
				sender.sendMessage(plugin.prefix + ChatColor.YELLOW + "Use " + ChatColor.GOLD + "/merlinleave" + ChatColor.YELLOW + " to leave the queue.");
		        return true;
			}
			//Join if false
			else {
				sender.sendMessage(plugin.prefix + ChatColor.GREEN + "Queued for the next game of Merlin.");
				// Adding only after the scan keeps each player in the queue at most once through
				// this command.
				plugin.joined.add((Player) sender);
				return true;
			}
        }
		
		//Command: /merlinleave
		if (cmd.getName().equalsIgnoreCase("merlinleave")) {
			
			// Same reference scan as the join command, used here to choose between removing the
			// player and reporting an error.
			boolean joined = false;
			
			//Checks if sender is not player
			if (!(sender instanceof Player)) {
				sender.sendMessage(plugin.prefix  + ChatColor.RED + "This command can only be run by a player.");
				return true;
			}	
			//Check number of arguments
			if (args.length != 0) {
				sender.sendMessage(ChatColor.RED + "Too many arguments.");
	            return false;
	        }
			
			//Check if player is in the queue
			for (Player p : plugin.joined) {
				if (p == sender) {
					joined = true;
				}
			}
			
			//Return success if true
			if (joined) {
				sender.sendMessage(plugin.prefix + ChatColor.GREEN + "You are have left the queue for Merlin.");
				// Removal runs only after the scan confirmed membership, so the not-queued case
				// never reaches it.
				plugin.joined.remove(sender);
		        return true;
			}
			//Return error if false
			else {
				sender.sendMessage(plugin.prefix + ChatColor.RED + "You are not queued for Merlin.");
				return true;
			}
        }
		
		//Command: /merlinforcejoin
		if (cmd.getName().equalsIgnoreCase("merlinforcejoin")) {
			
			// Queues another player named by the single argument. The sender is never cast, so
			// this also works from the console.
			boolean joinedAlready = false;
			
			//Check number of arguments
			if (args.length < 1) {
				sender.sendMessage(ChatColor.RED + "Not enough arguments.");
				return false;
	        }
			if (args.length > 1) {
				sender.sendMessage(ChatColor.RED + "Too many arguments.");
				return false;
	        }
			
			//Determine if player exists
			Player chosen = Bukkit.getServer().getPlayer(args[0]);
			if (chosen == null) {
				sender.sendMessage(ChatColor.RED + "That is not a valid player.");
				return false;
			}
			
			//Check if player is already in the queue
			for (Player p : plugin.joined) {
				if (p == chosen) {
					joinedAlready = true;
				}
			}
			
			//Return error if true
			if (joinedAlready) {
				sender.sendMessage(plugin.prefix + ChatColor.RED + "That player is already queued for Merlin.");
		        return true;
			}
			//Join if false
			else {
				sender.sendMessage(plugin.prefix + ChatColor.GREEN + "Player queued for the next game of Merlin.");
				plugin.joined.add(chosen);
				return true;
			}
        }
		
		//Command: /choosearthur
		if (cmd.getName().equalsIgnoreCase("choosearthur")) {
			
			//Check number of arguments
			if (args.length < 1) {
				sender.sendMessage(ChatColor.RED + "Not enough arguments.");
				return false;
	        }
			if (args.length > 1) {
				sender.sendMessage(ChatColor.RED + "Too many arguments.");
				return false;
	        }
			
			//Determine if player exists
			Player chosen = Bukkit.getServer().getPlayer(args[0]);
			if (chosen == null) {
				sender.sendMessage(ChatColor.RED + "That is not a valid player.");
				return false;
			}	
			// Overwrites any earlier choice. Nothing here checks whether the same player is also
			// chosen for another role or is queued.
			plugin.chosenking = chosen;
			sender.sendMessage(plugin.prefix + ChatColor.GREEN + "Set " + ChatColor.DARK_GREEN + chosen.getName() + ChatColor.GREEN + " to become King Arthur.");
			return true;         
        }
		
		//Command: /choosemerlin
		if (cmd.getName().equalsIgnoreCase("choosemerlin")) {
			
			//Check number of arguments
			if (args.length < 1) {
				sender.sendMessage(ChatColor.RED + "Not enough arguments.");
				return false;
	        }
			if (args.length > 1) {
				sender.sendMessage(ChatColor.RED + "Too many arguments.");
				return false;
	        }
			
			//Determine if player exists
			Player chosen = Bukkit.getServer().getPlayer(args[0]);
			if (chosen == null) {
				sender.sendMessage(ChatColor.RED + "That is not a valid player.");
				return false;
			}	
			// Same lookup and overwrite as the Arthur command, storing the player in the Merlin
			// slot instead.
			plugin.chosenmerlin = chosen;
			sender.sendMessage(plugin.prefix + ChatColor.GREEN + "Set " + ChatColor.DARK_GREEN + chosen.getName() + ChatColor.GREEN + " to become Merlin.");
			return true;         
        }
		
		//Command: /choosemordred
		if (cmd.getName().equalsIgnoreCase("choosemordred")) {
			
			//Check number of arguments
			if (args.length < 1) {
				sender.sendMessage(ChatColor.RED + "Not enough arguments.");
				return false;
	        }
			if (args.length > 1) {
				sender.sendMessage(ChatColor.RED + "Too many arguments.");
				return false;
	        }
			
			//Determine if player exists
			Player chosen = Bukkit.getServer().getPlayer(args[0]);
			if (chosen == null) {
				sender.sendMessage(ChatColor.RED + "That is not a valid player.");
				return false;
			}	
			// Same again for the Mordred slot. The three slots are independent fields, so one
			// player can be stored in several of them.
			plugin.chosenmordred = chosen;
			sender.sendMessage(plugin.prefix + ChatColor.GREEN + "Set " + ChatColor.DARK_GREEN + chosen.getName() + ChatColor.GREEN + " to become Mordred.");
			return true;         
        }
		
		//Command: /merlinbugfix
		if (cmd.getName().equalsIgnoreCase("merlinbugfix")) {
			
			//Checks if sender is not player
			if (!(sender instanceof Player)) {
				sender.sendMessage(plugin.prefix  + ChatColor.RED + "This command can only be run by a player.");
				return true;
			}
			//Check number of arguments
			if (args.length != 0) {
				// Any argument is rejected. With none, the sender is put in survival mode with
				// item pickup allowed.
				sender.sendMessage(ChatColor.RED + "Too many arguments.");
	            return false;
	        }
			
			((HumanEntity) sender).setGameMode(GameMode.SURVIVAL);
			((LivingEntity) sender).setCanPickupItems(true);
			
			return true;
        }
		
		//Command: /merlinrunning
		if (cmd.getName().equalsIgnoreCase("merlinrunning")) {
			
			//Check number of arguments
			if (args.length != 0) {
				sender.sendMessage(ChatColor.RED + "Too many arguments.");
	            return false;
	        }
			
			// Reads the playing flag. The move listener sets it as soon as the start countdown
			// begins, so during the countdown this already reports the game as being played.
			if (plugin.playing) {
				sender.sendMessage(plugin.prefix + "Merlin is currently being played.");
			}
			else {
				sender.sendMessage(plugin.prefix + "Merlin is not currently being played.");
			}
			
			return true;
        }
		
		// Names that match no branch fall through to false, so Bukkit shows the usage text for any
		// other command routed here.
		return false;
}

}
