// Stand-in for the Bukkit API (no registry serves it): registers listeners and hands events to them.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerLoginEvent;

public class PluginManager {
	private static class Registration {
		final Event.Type type;
		final Listener listener;
		final Event.Priority priority;

		Registration(Event.Type type, Listener listener, Event.Priority priority) {
			this.type = type;
			this.listener = listener;
			this.priority = priority;
		}
	}

	private final List<Registration> registrations = new ArrayList<Registration>();

	public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin) {
		registrations.add(new Registration(type, listener, priority));
	}

	/** Hands the event to each listener registered for its type, lowest priority first. */
	public void callEvent(Event event) {
		for (Event.Priority priority : Event.Priority.values()) {
			for (Registration r : registrations) {
				if (r.type != event.getType() || r.priority != priority) continue;
				PlayerListener listener = (PlayerListener) r.listener;
				if (event instanceof PlayerLoginEvent) listener.onPlayerLogin((PlayerLoginEvent) event);
				else listener.onPlayerCommandPreprocess((PlayerCommandPreprocessEvent) event);
			}
		}
	}
}
