package me.dorvitia.reports.tools;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class UUIDTools {
	
	/**
	 * Matches case-insensitively and returns the first online player found, or null when none
	 * match.
	 */
	public static Player getPlayerByName(String name) {
		for(Player p : Bukkit.getServer().getOnlinePlayers()) {
			if(p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Scans every known offline player, so cost grows with server history; a player whose name the
	 * server does not know is passed over.
	 */
	public static OfflinePlayer getOfflinePlayerByName(String name) {
		for(OfflinePlayer p : Bukkit.getServer().getOfflinePlayers()) {
			if(p.getName() != null && p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

}
