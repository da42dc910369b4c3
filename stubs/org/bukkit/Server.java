// Stand-in for the Bukkit API (no registry serves it): only the members the plug-in uses.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public interface Server {
	PluginManager getPluginManager();
}
