// Stand-in for Bukkit's ClickType.
package org.bukkit.event.inventory;

public enum ClickType {

    LEFT, RIGHT, MIDDLE;
}
