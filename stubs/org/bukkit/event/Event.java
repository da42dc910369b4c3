// Stand-in for the Bukkit API (no registry serves it): the event types and priorities the plug-in uses.
package org.bukkit.event;

public abstract class Event {
	public enum Type { PLAYER_COMMAND_PREPROCESS, PLAYER_LOGIN }

	/** Listeners run from the lowest priority up. */
	public enum Priority { Lowest, Normal }

	private final Type type;

	protected Event(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
