// Stand-in for Bukkit's PluginManager: event registration.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    /** Registers the listener's EventHandler methods, each for the event type it takes. */
    void registerEvents(Listener listener, Plugin plugin);
}
