package me.dorvitia.reports.tools;

import org.bukkit.Material;

public class OlderVersion {
	
	/**
	 * Servers before 1.13 have no flattened material names, so PLAYER_HEAD is unknown there.
	 */
	public static boolean isLegacy() {
		// matchMaterial returns null for a name the running server does not know.
		return Material.matchMaterial("PLAYER_HEAD") == null;
	}

}
