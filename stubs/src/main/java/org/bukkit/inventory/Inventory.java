// Stand-in for Bukkit's Inventory: a row of slots that hold items.
package org.bukkit.inventory;

public interface Inventory {

    int getSize();

    /** The item in the slot, or null when it is empty. */
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);
}
