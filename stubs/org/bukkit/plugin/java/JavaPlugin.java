// Stand-in for the Bukkit API (no registry serves it): the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;

	/** Called by the server once, before onEnable. */
	public final void initialize(Server server, PluginDescriptionFile description) {
		this.server = server;
		this.description = description;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public abstract void onEnable();

	public abstract void onDisable();

	/** Returning false makes the server show the command's usage from plugin.yml. */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
