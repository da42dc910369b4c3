// Stand-in for the Bukkit API (no registry serves it): a listener overrides the handlers it needs.
package org.bukkit.event.player;

import org.bukkit.event.Listener;

public class PlayerListener implements Listener {
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
	}

	public void onPlayerLogin(PlayerLoginEvent event) {
	}
}
