package me.DorviTia.Listeners;

import me.DorviTia.Main.Plugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;

/**
 * Reopens the reports menu after one of the report lists is closed.
 */
public class InventoryClose implements Listener {

	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event) {
		final Player player = (Player) event.getPlayer();
		// Waits one tick, because the command opens a new inventory, which should not happen while
		// the close event is still being handled.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Plugin.getCore(), new Runnable() {

			@Override
			public void run() {
				// Only a player who is still online and has opened no other inventory since is taken
				// back: with none open, the view is the player's own, CRAFTING, or CREATIVE in creative.
				InventoryType openType = player.getOpenInventory().getType();
				if (player.isOnline() && (openType == InventoryType.CRAFTING || openType == InventoryType.CREATIVE) && (event.getInventory().getTitle().equalsIgnoreCase("Bug Reports") || event.getInventory().getTitle().equalsIgnoreCase("Player Reports") || event.getInventory().getTitle().equalsIgnoreCase("Suggestion Reports"))) {
					player.performCommand("reports");
				}
			}

		}, 1);
	}

}
