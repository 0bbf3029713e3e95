// Stand-in for Bukkit's InventoryHolder: the owner given to createInventory.
package org.bukkit.inventory;

/**
 * Bukkit's declares getInventory; this one declares nothing.
 */
public interface InventoryHolder {
}
