// Stand-in for Bukkit's BukkitScheduler: tasks run on the server's own thread after some ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs the task once, when that many ticks have passed; returns the task's id. */
    int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
}
