// Stand-in for Bukkit's ItemStack: an item of a material, with its display meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInMeta;

public class ItemStack {

    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1, (short) 0);
    }

    /** The form of servers before 1.13, where the damage picked a colour or kind. */
    public ItemStack(Material type, int amount, short damage) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** The item's meta, or a new one for its material when none is set. */
    public ItemMeta getItemMeta() {
        // Returns the set meta itself, not a copy as Bukkit does.
        return meta != null ? meta : StandInMeta.forMaterial(type);
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }
}
