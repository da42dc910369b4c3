// Stand-in for the Bukkit API (no registry serves it): only the members the plug-in uses.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
