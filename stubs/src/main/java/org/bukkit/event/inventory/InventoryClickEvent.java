// Stand-in for Bukkit's InventoryClickEvent: a click on a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's, not an Event, not Cancellable, and without a slot number.
 */
public class InventoryClickEvent {

    private final InventoryView view;
    private final HumanEntity whoClicked;
    private final ItemStack currentItem;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, HumanEntity whoClicked, ItemStack currentItem, ClickType click) {
        this.view = view;
        this.whoClicked = whoClicked;
        this.currentItem = currentItem;
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public InventoryView getView() {
        return view;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** A click that is not cancelled takes the item out of its slot. */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
