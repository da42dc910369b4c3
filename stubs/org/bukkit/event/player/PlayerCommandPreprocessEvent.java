// Stand-in for the Bukkit API (no registry serves it): a player typed a command; a cancelled one is not run.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerCommandPreprocessEvent extends Event {
	private final Player player;
	private final String message;
	private boolean cancelled;

	public PlayerCommandPreprocessEvent(Player player, String message) {
		super(Type.PLAYER_COMMAND_PREPROCESS);
		this.player = player;
		this.message = message;
	}

	public Player getPlayer() {
		return player;
	}

	/** The whole line, leading slash included. */
	public String getMessage() {
		return message;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
