package com.nordalin.CommandLimiter;

import java.util.HashMap;

import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerLoginEvent;

/**
 * Enforces per-player command limits kept as strings in CommandLimiter.data, and creates a
 * player's entry on their first login.
 */
public class CLPlayerListener extends PlayerListener{

	/*
	 * (non-Javadoc)
	 * @see org.bukkit.event.player.PlayerListener#onPlayerCommandPreprocess(org.bukkit.event.player.PlayerCommandPreprocessEvent)
	 * Controls message sending after a command is used, and handles limiting.
	 */
	public void onPlayerCommandPreprocess (PlayerCommandPreprocessEvent e){
		//Don't deal with players who can ignore the plugin.
		if(e.getPlayer().hasPermission("cl.ignore"))
			return;
		
		// The message keeps its leading slash, so it is compared with keys like /pl. Matching is
		// by prefix and ignores case, as the server's command names do, so /pl also counts /plugins
		// and /PL.
		String msg = e.getMessage();		
		
		//Loops entire list of blocked commands to find a matching message
		for(int i = 0; i < CommandLimiter.commands.size(); i++)
		{
			//If the message starts with, for example, /gamemode it would be counted as a use of that command
			if(msg.toLowerCase().startsWith(CommandLimiter.commands.get(i).toLowerCase()))
			{
				//Finds the player who sent the message, and then finds their data hashmap
				String playerName = e.getPlayer().getName();
				// Names compare case-insensitively. A player with no entry matches nothing, so the
				// command runs uncounted.
				for(int x = 0; x < CommandLimiter.data.size(); x++)
				{
					if(CommandLimiter.data.get(x).get("Name").equalsIgnoreCase(playerName))
					{
						HashMap<String,String> playerMap = CommandLimiter.data.get(x); //Picks up the player's hashmap
						String command = CommandLimiter.commands.get(i); //Gets the command
						String stringLimit = playerMap.get(command); //Gets the limit (as a String)
						// Stays -1 when the stored value is missing or is not a number, because
						// parseInt throws and the catch only prints. That leads to the error
						// branch.
						int limit = -1;
						
						try {limit = Integer.parseInt(stringLimit);} //Parses to integer
						catch(Exception ex){System.out.println(ex.getMessage());}	
						
						if(limit > 0)//If the player has at least one left
						{
							// Example: a stored "5" becomes "4", and the message reports 4 uses
							// left.
							limit--; //Subtract one
							e.getPlayer().sendMessage(CommandLimiter.formatOutput(CommandLimiter.pro.getProperty("used-once"), command, Integer.toString(limit))); //Send formatted message
							playerMap.put(command, Integer.toString(limit)); //Put the new limit into the hashmap
							FileManager.writeData(CommandLimiter.data); //Save the data
							return;
						}
						else if(limit == 0)//If player has zero left
						{
							e.getPlayer().sendMessage(CommandLimiter.formatOutput(CommandLimiter.pro.getProperty("no-uses-left"), command, Integer.toString(limit))); //Send formatted "denied" message
							// Only the zero case cancels. The count stays at 0, so every later
							// attempt is denied too.
							e.setCancelled(true); //Cancels the event
							return;
						}
						else if(limit == -1)//If there is a problem with the hashmap
						{
							// The error case does not cancel, so the command still runs.
							e.getPlayer().sendMessage(CommandLimiter.formatOutput(CommandLimiter.pro.getProperty("error"), null, null)); //Sends formatted error message; commandlimiter variables not used for formatting
							return;
						}
					}
								
				}
			}
			
		}
		
	}

	public void onPlayerLogin(PlayerLoginEvent e) {
		//First time check, if true then make new hashmap
			if(CommandLimiter.firstTime(e))
			{
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("Name", e.getPlayer().getName());
				for(int i = 0; i < CommandLimiter.commands.size(); i++)
				{
					// Defaults are the raw property strings. A non-number such as put-limit-here
					// later takes the -1 error path.
					map.put(CommandLimiter.commands.get(i), CommandLimiter.pro.getProperty(CommandLimiter.commands.get(i))); //Default limits from properties file
				}
				CommandLimiter.data.add(map); //Adds new map to data
				CommandLimiter.log.info("[CMDLimiter] Created data entry for new user " + e.getPlayer().getName());
				FileManager.writeData(CommandLimiter.data); //Writes data to file
			}
		
	}
	
}
