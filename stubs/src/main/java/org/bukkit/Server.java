// Stand-in for Bukkit's Server: the members that the plugin calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    Collection<? extends Player> getOnlinePlayers();

    /** Every player who has ever joined, online ones included. */
    OfflinePlayer[] getOfflinePlayers();

    OfflinePlayer getOfflinePlayer(UUID uuid);

    OfflinePlayer getOfflinePlayer(String name);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    ConsoleCommandSender getConsoleSender();
}
