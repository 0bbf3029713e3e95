// Stand-in for Bukkit's Material on a 1.13-or-newer server: the materials that the plugin and its
// config.yml name.
package org.bukkit;

import java.util.Locale;

public enum Material {

    AIR, BARRIER, BLACK_STAINED_GLASS_PANE, PAPER, PLAYER_HEAD, REDSTONE;

    /** The material of that name, in any case, or null when there is none. */
    public static Material matchMaterial(String name) {
        // A "minecraft:" prefix is not stripped here, as Bukkit strips it.
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
