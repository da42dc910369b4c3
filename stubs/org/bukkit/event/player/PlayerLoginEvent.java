// Stand-in for the Bukkit API (no registry serves it): a player logs in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerLoginEvent extends Event {
	private final Player player;

	public PlayerLoginEvent(Player player) {
		super(Type.PLAYER_LOGIN);
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
