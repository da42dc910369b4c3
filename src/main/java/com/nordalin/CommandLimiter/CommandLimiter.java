package com.nordalin.CommandLimiter;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. Its static state (data, pro, commands) is shared with the listener and
 * FileManager.
 */
public class CommandLimiter extends JavaPlugin{
	public static Logger log = Logger.getLogger("Minecraft");
	private final CLPlayerListener listener = new CLPlayerListener();
	/**
	 * Each map has a "Name" key plus one key per limited command, slash included, mapped to the
	 * remaining uses as a decimal string.
	 */
	static ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();//The main list, holding one data hashmap per player
	static Properties pro;
	/**
	 * Property keys that start with '/', in the properties' hash order, not file order.
	 */
	static ArrayList<String> commands = new ArrayList<String>();

	//When the plugin is started up
	public void onEnable(){

		//Files
		FileManager.createFiles();
		//Creates properties variable
		pro = new Properties();

		//Loads the properties file
		boolean loaded = false;
		try (FileInputStream in = new FileInputStream(FileManager.propertiesFile)) {
			// Any failure here is only printed, so commands may stay empty or partly filled, and
			// the plugin still enables.
			pro.load(in);
			//From the properties file, pick out the commands and store them in their own list (array of strings)
			Enumeration<Object> e = pro.keys();
			while( e.hasMoreElements() )
			{
				String cmd = (String)e.nextElement();
				// Only slash keys are limits. Other keys such as used-once and error are message
				// templates.
				if(cmd.charAt(0) == '/')
				{
					commands.add(cmd);
				}
			}
			loaded = true;
		}
		catch(Exception e) {
			System.out.println("[CMDLimiter] Error loading properties file!");

		}

		//Loads data file
		data = FileManager.loadData();
		//Refreshes hashmaps, only against a whole command list, so a failed load drops no saved counts
		if(loaded) data = CommandLimiter.refreshHashMaps(data);

		//Register events
		PluginManager pm = getServer().getPluginManager();
		// Registered only after commands and data are loaded, so the first events see filled
		// lists. Lowest priority handlers run first, so a cancel here is seen by later listeners.
		pm.registerEvent(Event.Type.PLAYER_COMMAND_PREPROCESS, listener, Event.Priority.Lowest, this);
		pm.registerEvent(Event.Type.PLAYER_LOGIN, listener, Event.Priority.Normal, this);

		//Logs enabling of plugin
		log.info("[CMDLimiter] " + this.getDescription().getName() + " version " + this.getDescription().getVersion() + " is enabled.");
		log.info("[CMDLimiter] Plugin coded and maintained by Acme Devs.");

	}

	//When the plugin is disabled
	public void onDisable(){
		//Writes data to file
		FileManager.writeData(data);
		log.info("[CMDLimiter] " + this.getDescription().getName() + " version " + this.getDescription().getVersion() + " is disabled.");
	}

	//Command handling
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		//Creates a player variable
		Player player = null;

		//If the command is /cl
		if(cmd.getName().equalsIgnoreCase("cl")){
			//If it is only /cl
			if(args.length <= 0)
			{
				//Display essential information and help
				sender.sendMessage(ChatColor.DARK_RED + "CommandLimiter " + ChatColor.GOLD + "made by Acme Devs.");
				sender.sendMessage(ChatColor.DARK_RED + "Help Website: " + ChatColor.GOLD + "help.example");
				sender.sendMessage(ChatColor.YELLOW + "===Commands===");
				sender.sendMessage(ChatColor.YELLOW + "/cl reload - Reloads the plugin");
				sender.sendMessage(ChatColor.YELLOW + "/cl purge [name] - Resets the player's data to defaults.");
				sender.sendMessage(ChatColor.YELLOW + "/cl info [name] - Shows the number of uses player has for each command.");
				sender.sendMessage(ChatColor.YELLOW + "/cl set [name] [/command] [limit] - Sets a new limit on the command for the player specified.");
				return true;
			}

			//If it is /cl reload
			else if(args[0].equalsIgnoreCase("reload"))
			{
				//Checks if sender is a player
				if(sender instanceof Player)
				{
					player = (Player)sender;

					//If the player has permission
					if(player.hasPermission("cl.reload"))
					{
						CommandLimiter.reload();//Do reload functionality
						player.sendMessage(ChatColor.GREEN + "Reloaded CommandLimiter version " + this.getDescription().getVersion()); //Send message
						return true;
					}
					else
					{
						player.sendMessage(ChatColor.DARK_RED + "Sorry you do not have permission to do that."); //Send message
						return true;
					}
				}
				//Checks if console sent the command
				else if(sender instanceof ConsoleCommandSender)
				{
					System.out.println("Reloading CommandLimiter...");
					CommandLimiter.reload();
					return true;
				}
				//Any other entity
				else
				{
					sender.sendMessage("This command is only for players and console.");
					return true;
				}
			}
			//If it is /cl purge
			else if(args[0].equalsIgnoreCase("purge"))
			{
				//Checks if sender is a player
				if(sender instanceof Player)
				{
					player = (Player)sender;//Create the sender player variable

					//If permission is found
					if(player.hasPermission("cl.purge"))
					{
						//If correct syntax
						if(args.length == 2)
						{
							CommandLimiter.purge(CommandLimiter.data, args[1], sender);
							return true;
						}
						else
						{
							player.sendMessage(ChatColor.DARK_RED + "Incorrect syntax. Command should be: /cl purge [name]");
							return true;
						}

					}
					else
					{
						player.sendMessage(ChatColor.DARK_RED + "Sorry you do not have permission to do that.");
						return true;
					}
				}
				//If the sender is the console
				else if(sender instanceof ConsoleCommandSender)
				{
					if(args.length == 2)
					{
						CommandLimiter.purge(CommandLimiter.data, args[1], sender);
						return true;
					}
					else
					{
						System.out.println("Incorrect syntax. This command requires a player to purge.");
						return true;
					}
				}
				//If the sender is any other entitiy
				else
				{
					sender.sendMessage("This command is only for players and console.");
					return true;
				}

			}
			//If it is /cl info
			else if(args[0].equalsIgnoreCase("info"))
			{
				//If it is a player
				if(sender instanceof Player)
				{
					player = (Player)sender;//Define player

					//If permission exists
					if(player.hasPermission("cl.info"))
					{
						//If syntax is correct
						if(args.length == 2)
						{
							CommandLimiter.info(CommandLimiter.data, args[1], sender);
							return true;
						}
						else
						{
							player.sendMessage(ChatColor.DARK_RED + "Incorrect syntax. Command should be: /cl info [name]");
							return true;
						}
					}
					else
					{
						player.sendMessage(ChatColor.DARK_RED + "Sorry you do not have permission to do that.");
						return true;
					}
				}
				//If it is the console
				else if(sender instanceof ConsoleCommandSender)
				{
					if(args.length == 2)
					{
						CommandLimiter.info(CommandLimiter.data, args[1], sender);
						return true;
					}
					else
					{
						System.out.println("Incorrect syntax. Command should be: /cl info [name]");
						return true;
					}
				}
				//If it isn't
				else
				{
					sender.sendMessage("This command is only for players and console.");
					return true;
				}
			}
			//If it is /cl set
			else if(args[0].equalsIgnoreCase("set"))
			{
				//If it is a player
				if(sender instanceof Player)
				{
					player = (Player)sender; //defines player
					if(player.hasPermission("cl.set"))//If player has permission
					{
						if(args.length == 4)//If syntax is correct
						{
							int newLimit=-1;
							// Math.abs turns a negative entry into its positive, e.g. -3 is stored
							// as 3.
							try{newLimit = Math.abs(Integer.parseInt(args[3]));}//Try to get integer for limit
							catch(Exception e) {
								player.sendMessage(ChatColor.DARK_RED + "Could not parse the number provided.");
								return true;
							}

							// This changes the list in memory only. The file gets it at the next
							// write (a counted use, a new login or disable), and a reload before
							// then reads the old file back.
							CommandLimiter.data = CommandLimiter.set(CommandLimiter.data, args[1], args[2], newLimit, sender); //Call set function
							return true;
						}
						else
						{
							player.sendMessage(ChatColor.DARK_RED + "Incorrect syntax. Command should be: /cl set [name] [/cmd] [#]");
							return true;
						}
					}
					else
					{
						player.sendMessage(ChatColor.DARK_RED + "Sorry you do not have permission to do that.");
						return true;
					}
				}
				//If the console sent the command
				else if(sender instanceof ConsoleCommandSender)
				{
					if(args.length == 4)//If syntax is correct
					{
						int newLimit=-1;
						try{newLimit = Math.abs(Integer.parseInt(args[3]));}//try for the limit
						catch(Exception e) {
							System.out.println("Could not parse the number provided.");
							return true;
						}

						CommandLimiter.data = CommandLimiter.set(CommandLimiter.data, args[1], args[2], newLimit, sender); //call set function
						return true;
					}
					else
					{
						System.out.println(ChatColor.DARK_RED + "Incorrect syntax. Command should be: /cl set [name] [/cmd] [#]");
						return true;
					}
				}
				else
				{
					sender.sendMessage("This command is only for players and console.");
				}
			}
		}
		// Unknown subcommands and other command names return false, which makes Bukkit show the
		// plugin.yml usage text.
		return false;
	}


	//Reload ALL files and data
	public static void reload()
	{
		//Creates files as necessary
		FileManager.createFiles();
		//Defines pro variable
		pro = new Properties();
		commands.clear();//clears so we don't have duplicates when reading the command list from properties
		//loads properties file
		boolean loaded = false;
		try (FileInputStream in = new FileInputStream(FileManager.propertiesFile)) {
			System.out.println("[CMDLimiter] Loading properties file.");
			pro.load(in);
			Enumeration<Object> e = pro.keys();
			while( e.hasMoreElements() )
			{
				String cmd = (String)e.nextElement();
				if(cmd.charAt(0) == '/')
				{
					commands.add(cmd);
				}
			}
			loaded = true;
		}
		catch(Exception e) {
			System.out.println("[CMDLimiter] Error loading properties file!");

		}
		//loads data
		log.info("[CMDLimiter] Loading data file.");
		// Replaces the in-memory list with the file's contents. Changes not yet written, such as
		// set or purge, are dropped.
		data = FileManager.loadData();
		//refreshes hashmaps based on new command list, only if it loaded whole, so no saved counts are dropped
		if(loaded) data = CommandLimiter.refreshHashMaps(data);
	}

	//resets player data in original arraylist
	public static ArrayList<HashMap<String, String>> purge(ArrayList<HashMap<String, String>> al, String player, CommandSender sender)
	{
		//Iterates through list
		for(int i = 0; i < al.size(); i++)
		{
			// Matching ignores case, but the new entry stores the name as typed, e.g. "steve"
			// replaces "Steve".
			if(al.get(i).get("Name").equalsIgnoreCase(player)) //If the player is found
			{
				// Returning right after the remove keeps the index loop valid. The new entry goes
				// to the end of the list and is not written to the file here.
				al.remove(i); //Removes old hashmap
				HashMap<String, String> replacement = new HashMap<String, String>(); //Creates new replacement hashmap
				replacement.put("Name", player); //puts player name into replacement
				for(int x = 0; x < commands.size(); x++)//Puts in all commands from properties file
				{
					replacement.put(commands.get(x), pro.getProperty(commands.get(x)));
				}
				al.add(replacement); //Adds replacement to original list
				sender.sendMessage(ChatColor.GREEN + player + " was purged from the data.");
				return al; //returns original list
			}
		}
		//If the player was not found then this happens
		sender.sendMessage(ChatColor.DARK_RED + "Could not find player to purge!");
		return al;
	}

	// Displays info about the player
	public static void info(ArrayList<HashMap<String, String>> al, String player, CommandSender sender)
	{
		//Iterates through list
		for(int i = 0; i < al.size(); i++)
		{

			// Only the first matching entry is shown. A command missing from the map prints as
			// null.
			if(al.get(i).get("Name").equalsIgnoreCase(player)) //If the hashmap is found
			{
				HashMap<String,String> playerMap = al.get(i); //Picks up the specific playermap
				sender.sendMessage(ChatColor.GREEN + "Player: " + player);
				sender.sendMessage(ChatColor.GREEN + "Command | Limit");
				for(int x = 0; x < commands.size(); x++) //Displays commands from properties file
				{
					sender.sendMessage(ChatColor.GREEN + commands.get(x) + " | " + playerMap.get(commands.get(x)));
				}
				return;
			}
		}
		sender.sendMessage("Could not find player!");
		return;
	}

	//Sets a different command limit for the player
	public static ArrayList<HashMap<String, String>> set(ArrayList<HashMap<String, String>> al, String player, String command, int newLimit, CommandSender sender)
	{
		//Iterates through list
		for(int i = 0; i < al.size(); i++)
		{
			if(al.get(i).get("Name").equalsIgnoreCase(player)) //If the player is found
			{
				HashMap<String,String> playerMap = al.get(i);
				// Only commands already in the player's map can be set. The key must match
				// exactly, including the slash and case, e.g. /pl, not pl.
				if(playerMap.get(command) != null)
				{
					playerMap.put(command, Integer.toString(newLimit));
					sender.sendMessage(ChatColor.GREEN + "Set " + command + " to " + newLimit + " for player " + player + "!");
					return al;
				}
				else
				{
					sender.sendMessage(ChatColor.DARK_RED + "Could not find command " + command + ".");
					return al;
				}
			}
		}
		sender.sendMessage(ChatColor.DARK_RED + "Unable to find player " + player + ".");
		return al;
	}

	//first time the player has logged in
	public static boolean firstTime(PlayerLoginEvent e)
	{
		//Iterate through list
		for(int i = 0; i < data.size(); i++)
		{
			// Case-insensitive, like the other name lookups. An existing entry is never recreated,
			// so purge or set are the only ways to reset it.
			if(data.get(i).get("Name").equalsIgnoreCase(e.getPlayer().getName()))
			{
				return false; //if the player is found, return false
			}
		}
		return true; //default; we didn't find em so we reached the end, so they must be new. Return true.
	}

	//Formatting
	public static String formatOutput(String output, String command, String uses){
		// Splitting on '%' makes every token between percent signs a whole-word keyword. Example:
		// "%GREEN%Hi %USES%" splits to "", "GREEN", "Hi ", "USES", giving the green code, then "Hi
		// ", then the uses value. Any other token is kept as text, but its percent signs are lost.
		String string = "";
		//Splits input string into array based on % symbol
		String[] split = output.split("%");
		//Iterate through list
		for(int i = 0; i < split.length; i++)
		{
			//finds replacements
			if(split[i].equals("USES")) split[i]=uses;
			// Substitution happens before the colour check, so the substituted value is also
			// tested against colour names.
			if(split[i].equals("COMMAND")) split[i]=command;
			//Finds colors
			if(split[i].equals("DARKRED")) string += ChatColor.DARK_RED;
			else if(split[i].equals("BLACK")) string += ChatColor.BLACK;
			else if(split[i].equals("DARKBLUE")) string += ChatColor.DARK_BLUE;
			else if(split[i].equals("DARKGREEN")) string += ChatColor.DARK_GREEN;
			else if(split[i].equals("TEAL")) string += ChatColor.DARK_AQUA;
			else if(split[i].equals("PURPLE")) string += ChatColor.DARK_PURPLE;
			else if(split[i].equals("GOLD")) string += ChatColor.GOLD;
			else if(split[i].equals("GRAY")) string += ChatColor.GRAY;
			else if(split[i].equals("DARKGRAY")) string += ChatColor.DARK_GRAY;
			else if(split[i].equals("BLUE")) string += ChatColor.BLUE;
			else if(split[i].equals("GREEN")) string += ChatColor.GREEN;
			else if(split[i].equals("AQUA")) string += ChatColor.AQUA;
			else if(split[i].equals("RED")) string += ChatColor.RED;
			else if(split[i].equals("PINK")) string += ChatColor.LIGHT_PURPLE;
			else if(split[i].equals("YELLOW")) string += ChatColor.YELLOW;
			else if(split[i].equals("WHITE")) string += ChatColor.WHITE;
			else string += split[i]; //else if it isn't a color name then just keep it
		}
		return string; //return formatted string
	}

	//Hashmap Refreshing
	public static ArrayList<HashMap<String, String>> refreshHashMaps(ArrayList<HashMap<String, String>> al)
	{
		// An empty list is returned as the same instance, not a copy.
		if(al.isEmpty()) return al; //If the incoming list is empty then what's the point
		// Rebuilds every entry against the current command list. Example: saved {Name, /pl=2,
		// /old=1} with commands /pl and /home (/home=3) becomes {Name, /pl=2, /home=3}. Keys that
		// are no longer commands are dropped.
		ArrayList<HashMap<String, String>> alReplacement = new ArrayList<HashMap<String, String>>(); //Create new replacement list of hashmaps
		//Iterate through list
		for(int i = 0; i < al.size(); i++)
		{
			HashMap<String, String> original = al.get(i); //Get the current player hashmap
			HashMap<String, String> replacement = new HashMap<String, String>(); //Initialize new replacement hashmap for the player
			replacement.put("Name", original.get("Name")); //Put in player name
			for(int x = 0; x < commands.size(); x++) //Iterate through command list
			{
				// An existing remaining count is kept even if its default in the properties has
				// changed.
				if(original.get(commands.get(x)) != null) //If the player has that command from the properties file
				{
					replacement.put(commands.get(x), original.get(commands.get(x))); //put that command with the limit remaining into new replacement
				}
				else //player does not have that command, bc it was added later
				{
					replacement.put(commands.get(x), pro.getProperty(commands.get(x))); //Get the limit from properties file and put that in
				}

			}
			alReplacement.add(replacement);//Add replacement player hashmap to new replacement list
		}
		return alReplacement;

	}

}
