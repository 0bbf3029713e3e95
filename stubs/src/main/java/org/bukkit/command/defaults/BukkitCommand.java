// Stand-in for Bukkit's BukkitCommand: a Command that a plugin registers in the command map itself.
package org.bukkit.command.defaults;

import org.bukkit.command.Command;

public abstract class BukkitCommand extends Command {

    protected BukkitCommand(String name) {
        super(name);
    }
}
