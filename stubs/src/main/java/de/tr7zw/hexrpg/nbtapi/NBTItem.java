// Replacement for the NBT API's NBTItem: string tags kept with the ItemStack they are set on, so
// the item that getItem returns still has them when it is clicked in an inventory.
package de.tr7zw.hexrpg.nbtapi;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.bukkit.inventory.ItemStack;

public class NBTItem {

    /**
     * Tags live in this map per ItemStack object, not in the item's NBT.
     */
    private static final Map<ItemStack, Map<String, String>> TAGS = new WeakHashMap<ItemStack, Map<String, String>>();

    private final ItemStack item;

    public NBTItem(ItemStack item) {
        this.item = item;
    }

    public void setString(String key, String value) {
        if (!TAGS.containsKey(item)) {
            TAGS.put(item, new HashMap<String, String>());
        }
        TAGS.get(item).put(key, value);
    }

    /** The tag's value, or null when the item has no such tag. */
    public String getString(String key) {
        Map<String, String> tags = TAGS.get(item);
        return tags == null ? null : tags.get(key);
    }

    public ItemStack getItem() {
        return item;
    }
}
