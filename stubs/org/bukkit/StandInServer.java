// Stand-in for the server that hosts the plug-in (no registry serves one): it loads the plug-in from
// plugin.yml as the host does, then turns console lines into logins, player commands and console commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server {
	private final PluginManager pluginManager = new PluginManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Set<String> operators = new HashSet<String>();
	public final PluginDescriptionFile description;
	public final JavaPlugin plugin;

	/** Reads plugin.yml, creates the plug-in's main class and enables it. */
	public StandInServer() throws Exception {
		new File("plugins").mkdirs();
		description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.initialize(this, description);
		plugin.onEnable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** Handles one console line: login NAME, op NAME, chat NAME /TEXT, or a console command. */
	public void handle(String line) {
		String[] words = line.trim().split(" ", 3);
		if (words[0].equals("login") && words.length == 2) {
			pluginManager.callEvent(new PlayerLoginEvent(player(words[1])));
		} else if (words[0].equals("op") && words.length == 2) {
			operators.add(words[1]);
		} else if (words[0].equals("chat") && words.length == 3 && words[2].startsWith("/")) {
			Player player = player(words[1]);
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, words[2]);
			pluginManager.callEvent(event);
			if (!event.isCancelled() && !dispatch(player, words[2].substring(1))) {
				System.out.println(player.getName() + " issued server command: " + words[2]);
			}
		} else if (!dispatch(console, line.trim())) {
			System.out.println("Unknown command");
		}
	}

	public void stop() {
		plugin.onDisable();
	}

	/** Runs a command of plugin.yml through the plug-in's onCommand; false when plugin.yml has no such command. */
	private boolean dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		Map<String, Object> command = description.getCommands().get(words[0]);
		if (command == null) return false;
		if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(String.valueOf(command.get("usage")));
		}
		return true;
	}

	private Player player(final String name) {
		if (!players.containsKey(name)) {
			players.put(name, new Player() {
				public String getName() {
					return name;
				}

				public boolean hasPermission(String node) {
					return operators.contains(name);
				}

				public void sendMessage(String message) {
					System.out.println("[" + name + "] " + message);
				}
			});
		}
		return players.get(name);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%n");
		StandInServer server = new StandInServer();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			if (!line.trim().isEmpty()) server.handle(line);
		}
		server.stop();
	}
}
