// Stand-in for Bukkit's Plugin: what the server knows a loaded plugin by.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
