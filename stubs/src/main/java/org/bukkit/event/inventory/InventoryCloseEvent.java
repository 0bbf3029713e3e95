// Stand-in for Bukkit's InventoryCloseEvent, with the close reason that Paper's has.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent {

    /** PLAYER: the player closed it; OPEN_NEW: another inventory replaced it; PLUGIN: closeInventory. */
    public enum Reason {
        /**
         * Paper has more reasons, such as DISCONNECT and DEATH.
         */
        PLAYER, OPEN_NEW, PLUGIN
    }

    private final HumanEntity player;
    private final InventoryView view;
    private final Reason reason;

    public InventoryCloseEvent(HumanEntity player, InventoryView view, Reason reason) {
        this.player = player;
        this.view = view;
        this.reason = reason;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public InventoryView getView() {
        return view;
    }

    public Reason getReason() {
        return reason;
    }
}
