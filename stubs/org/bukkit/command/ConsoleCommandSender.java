// Stand-in for the Bukkit API (no registry serves it): the server console as a command sender.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {
	public void sendMessage(String message) {
		System.out.println(message);
	}
}
