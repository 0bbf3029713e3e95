// Stand-in for Bukkit's HumanEntity: the inventory side of a player.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends InventoryHolder {

    /** Shows the inventory, closing the one open before with reason OPEN_NEW. */
    InventoryView openInventory(Inventory inventory);

    /** Closes the open inventory with reason PLUGIN. */
    void closeInventory();
}
