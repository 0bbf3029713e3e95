// Stand-in for Bukkit's Command: a named command that the command map hands typed lines to.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Bukkit, aliases set after registration still show in getAliases; no registration is
 * tracked.
 */
public abstract class Command {

    private final String name;
    protected String description = "";
    protected String usageMessage;
    private String permission;
    private List<String> aliases = new ArrayList<String>();

    protected Command(String name) {
        this.name = name;
        this.usageMessage = "/" + name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() {
        return name;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = aliases;
        return this;
    }
}
