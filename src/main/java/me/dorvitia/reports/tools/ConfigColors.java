/*
 * Reads six chat colors from the menu section of the core's configuration, each stored as a color
 * code character, and exposes them through getters. The values are read once, at construction.
 */
package me.dorvitia.reports.tools;

import me.dorvitia.reports.main.Plugin;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigColors {

    private ChatColor headerColor;
    private ChatColor primaryColor;
    private ChatColor secondaryColor;
    private ChatColor tertiaryColor;
    private ChatColor onlineColor;
    private ChatColor offlineColor;

    public ConfigColors() {
        // A Plugin must have been constructed before this, since getCore returns the static field
        // that its constructor sets.
        FileConfiguration config = Plugin.getCore().getConfig();
        // Each key is appended to this prefix, so "header-color" becomes the nested path
        // menu.header-color.
        String cPath = "menu.";
        // getByChar looks up the color by the string's first character, and a character with no
        // matching color yields null.
        headerColor = ChatColor.getByChar(config.getString(cPath + "header-color"));
        primaryColor = ChatColor.getByChar(config.getString(cPath + "primary-color"));
        secondaryColor = ChatColor.getByChar(config.getString(cPath + "secondary-color"));
        tertiaryColor = ChatColor.getByChar(config.getString(cPath + "tertiary-color"));
        onlineColor = ChatColor.getByChar(config.getString(cPath + "online-color"));
        offlineColor = ChatColor.getByChar(config.getString(cPath + "offline-color"));
    }

    public ChatColor getHeaderColor() {
        return headerColor;
    }

    public ChatColor getPrimaryColor() {
        return primaryColor;
    }

    public ChatColor getSecondaryColor() {
        return secondaryColor;
    }

    public ChatColor getTertiaryColor() {
        return tertiaryColor;
    }

    public ChatColor getOnlineColor() {
        return onlineColor;
    }

    public ChatColor getOfflineColor() {
        return offlineColor;
    }

}
