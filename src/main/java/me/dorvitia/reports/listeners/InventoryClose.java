/*
 * When a player closes one of the three report listings and menu.go-back-to-menu-on-close is set,
 * runs the configured reports command for that player one tick later. Legacy servers and closes
 * whose reason is not PLAYER are ignored.
 */
package me.dorvitia.reports.listeners;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import me.dorvitia.reports.main.Plugin;
import me.dorvitia.reports.tools.OlderVersion;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class InventoryClose implements Listener {
  
  @EventHandler
  public void onInventoryClose(InventoryCloseEvent event) {
    
    if (OlderVersion.isLegacy()) {
      return;
    }
    
    try {
      Method getReason =
          event.getClass().getDeclaredMethod("getReason");
      Object reason = getReason.invoke(event);
      // The close reason is read by reflection and compared by its text. If the method is missing,
      // the event is ignored without output.
      if (!reason.toString().equals("PLAYER")) {
        return;
      }
    } catch (IllegalAccessException | InvocationTargetException e) {
      e.printStackTrace();
      return;
    } catch (NoSuchMethodException e) {
      return;
    }

    Player player = (Player) event.getPlayer();
    String viewTitle = event.getView().getTitle();
    // The command runs one tick later so the current close finishes before a new inventory opens.
    // The title is captured now for the task to check.
    Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Plugin.getCore(), new Runnable() {
      @Override
      public void run() {
        if (viewTitle.equalsIgnoreCase("Bug Reports")
            || viewTitle.equalsIgnoreCase("Player Reports")
            || viewTitle.equalsIgnoreCase("Suggestion Reports")) {
          FileConfiguration config = Plugin.getCore().getConfig();
          if (config.getBoolean("menu.go-back-to-menu-on-close")) {
            player.performCommand(config.getString("commands.reports"));
          }
        }
      }
    }, 1L);

  }

}
