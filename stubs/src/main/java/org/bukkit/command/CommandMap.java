// Stand-in for Bukkit's CommandMap: where commands are registered by name.
package org.bukkit.command;

public interface CommandMap {

    /** Registers the command under its name and aliases, and under "fallbackPrefix:name". */
    boolean register(String fallbackPrefix, Command command);
}
