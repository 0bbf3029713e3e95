/*
 * Handles clicks in the plugin's report menus. A click on one of three configured category items
 * in the main menu passes a permission check, then builds and opens a 36-slot listing of that
 * category's reports as player heads. Clicks on those heads teleport to the reporter or the
 * reported player, or delete the report. Reports come from MySQL when MySQLManager.using() is
 * true, and otherwise from a per-type YAML file in the data folder's reports directory. openMenu
 * writes a report_id NBT tag and a name ending in "'s report" on each head, and the click handler
 * reads both back, so the two must stay in step.
 */
package me.dorvitia.reports.listeners;

import de.tr7zw.hexrpg.nbtapi.NBTItem;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

import me.GarvoVel.RandomLib.RandomLists;
import me.dorvitia.reports.main.Plugin;
import me.dorvitia.reports.main.ReportMenuType;
import me.dorvitia.reports.tools.MySQLManager;
import me.dorvitia.reports.tools.OlderVersion;
import me.dorvitia.reports.tools.UUIDTools;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Holds no state, so every decision comes from the clicked view's title, the clicked item and the
 * plugin config, all read fresh on each event.
 */
public class InventoryClick implements Listener {

  /**
   * Routes by view title. The main menu title from config is compared exactly, while the three
   * listing titles are compared ignoring case. Clicks in any other inventory are left alone and
   * not cancelled.
   */
  @EventHandler
  public void onInventoryClick(InventoryClickEvent event) {
    Player player = (Player) event.getWhoClicked();
    String viewTitle = event.getView().getTitle();
    if (viewTitle.equals(Plugin.getCore().getConfig().getString("menu.menu-title"))) {
      // Cancelling comes before any item check, so every click in the menu, even on an empty slot,
      // is cancelled and no item can be taken out.
      event.setCancelled(true);
      if (event.getCurrentItem() != null) {
        if (event.getCurrentItem().hasItemMeta()) {
          if (event.getCurrentItem().getItemMeta().hasDisplayName()) {
            String itemName = event.getCurrentItem().getItemMeta().getDisplayName();
            // Names are compared after '&' color codes in the configured names are translated,
            // ignoring case. An item that matches none of the three names does nothing.
            if (itemName
                .equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', Plugin.getCore()
                    .getConfig().getString("menu.bug-report-name")))) {
              // Each category has its own permission node from config. Without it the player gets
              // the configured no-permission message in red, and the menu stays open as it is.
              if (!player.hasPermission(Plugin.getCore().getConfig()
                  .getString("permissions.menu.open-menu.bug"))) {
                player.sendMessage(ChatColor.RED + Plugin.getCore().colorText(Plugin.getCore()
                    .getConfig().getString("messages.errors.no-permission")));
                return;
              }
              openMenu(player, ReportMenuType.BUG);
            } else if (itemName
                .equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', Plugin.getCore()
                    .getConfig().getString("menu.player-report-name")))) {
              if (!player.hasPermission(
                  Plugin.getCore().getConfig().getString("permissions.menu.open-menu.player"))) {
                player.sendMessage(ChatColor.RED + Plugin.getCore().colorText(Plugin.getCore()
                    .getConfig().getString("messages.errors.no-permission")));
                return;
              }
              openMenu(player, ReportMenuType.PLAYER);
            } else if (itemName
                .equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', Plugin.getCore()
                    .getConfig().getString("menu.suggestion-report-name")))) {
              if (!player.hasPermission(
                  Plugin.getCore().getConfig().getString("permissions.menu.open-menu.suggestion"))) {
                player.sendMessage(ChatColor.RED + Plugin.getCore().colorText(Plugin.getCore()
                    .getConfig().getString("messages.errors.no-permission")));
                return;
              }
              openMenu(player, ReportMenuType.SUGGESTION);
            }
          }
        }
      }
    } else if (viewTitle.equalsIgnoreCase("Bug Reports")
        || viewTitle.equalsIgnoreCase("Player Reports")
        || viewTitle.equalsIgnoreCase("Suggestion Reports")) {

      // As in the main menu, the click is cancelled before anything else, so heads cannot be moved
      // out of a listing.
      event.setCancelled(true);
      if (event.getCurrentItem() != null) {
        if (event.getCurrentItem().hasItemMeta()) {
          if (event.getCurrentItem().getItemMeta().hasDisplayName()) {
            String itemName =
                ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
            // An item whose name is empty once colors are stripped is ignored.
            if (itemName.equalsIgnoreCase("")) {
              return;
            }
            // Only plain left, middle and right clicks act. Shift clicks and other click types
            // fall through with the event already cancelled.
            if (event.getClick() == ClickType.LEFT || event.getClick() == ClickType.MIDDLE) {
              // A left click goes to the reporter, found from the head's name by dropping the
              // "'s report" suffix that openMenu appends; a middle click in the player report list
              // goes to the player that the head's "Reported player" lore line names.
              String targetName = ChatColor.stripColor(itemName).replace("'s report", "");
              if (event.getClick() == ClickType.MIDDLE
                  && viewTitle.equalsIgnoreCase("Player Reports")) {
                // Takes the value after ": " from the lore line keyed "Reported player", which
                // openMenu adds only for player reports.
                targetName = RandomLists.getValueByKey(
                    event.getCurrentItem().getItemMeta().getLore(), "Reported player", ": ");
              }
              // Teleporting needs the target to be online. An unknown or offline name sends the
              // configured invalid-player message and closes the menu.
              OfflinePlayer target = UUIDTools.getOfflinePlayerByName(targetName);
              if (target == null || !target.isOnline()) {
                player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig()
                    .getString("messages.errors.player-is-invalid")));
                player.closeInventory();
                return;
              } else {
                // The cast to Player is made only after the online check above has passed.
                player.teleport(((Player) target).getLocation());
              }
              // After a middle click in the player report list has teleported, the configured
              // vanish options apply.
              if (event.getClick() == ClickType.MIDDLE
                  && viewTitle.equalsIgnoreCase("Player Reports")) {
                FileConfiguration config = Plugin.getCore().getConfig();
                boolean invisiblePotion = config.getBoolean("menu.teleport-method.invisible-potion");
                boolean spectatorMode = config.getBoolean("menu.teleport-method.spectator-mode");
                // The effect lasts Integer.MAX_VALUE ticks at amplifier 1.
                if (invisiblePotion) {
                  player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY,
                      Integer.MAX_VALUE, 1));
                }
                if (spectatorMode) {
                  player.setGameMode(GameMode.SPECTATOR);
                }
              }
            } else if (event.getClick() == ClickType.RIGHT) {
              // The type word is taken from the title and picks the remove permission node, the
              // MySQL table key and the YAML file. For example, "Player Reports" gives "player",
              // so the node is permissions.menu.remove-report.player and the file is players.yml.
              String type = "";
              if (viewTitle.equalsIgnoreCase("Bug Reports")) {
                type = "bug";
              } else if (viewTitle.equalsIgnoreCase("Player Reports")) {
                type = "player";
              } else if (viewTitle.equalsIgnoreCase("Suggestion Reports")) {
                type = "suggestion";
              }
              if (!player.hasPermission(Plugin.getCore().getConfig()
                  .getString("permissions.menu.remove-report." + type))) {
                player.sendMessage(ChatColor.RED + Plugin.getCore().colorText(Plugin.getCore()
                    .getConfig().getString("messages.errors.no-permission")));
                return;
              }
              // The "report_id" NBT tag that openMenu writes onto each head holds the MySQL row id,
              // or the YAML date-time key such as "01-02-2020-10-20-30", whether or not the lore
              // shows the time and date.
              NBTItem nbtItem = new NBTItem(event.getCurrentItem());
              String id = nbtItem.getString("report_id");
              if (MySQLManager.using()) {
                String tableName =
                    Plugin.getCore().getConfig().getString("mysql.table-names." + type);

                try {
                  // A failure here is only printed, and the listing is still rebuilt afterward.
                  Plugin.getCore().getMySQLManager().removeRow(tableName, id);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              } else {
                // The YAML file keys reports by the reporter's UUID and then by a date-time key:
                // the UUID comes from the head's name, the key from its tag.
                String key =
                    UUIDTools.getOfflinePlayerByName(ChatColor.stripColor(itemName).replace("'s report", "")).getUniqueId()
                        .toString();
                // The file name is the type plus "s", matching the file that openMenu reads, for
                // example bugs.yml for bug reports.
                File file =
                    new File(Plugin.getCore().getDataFolder() + "/reports/", type.toLowerCase() + "s.yml");
                YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                // Setting the path to null removes only that one report entry under the reporter's
                // UUID section.
                config.set(key + "." + id, null);
                try {
                  config.save(file);
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }

              // Reopening the same listing rebuilds it from storage, so the removed head
              // disappears and the heads after it move up one slot.
              switch (viewTitle.toUpperCase()) {

                case "BUG REPORTS":
                  openMenu(player, ReportMenuType.BUG);
                  break;
                case "PLAYER REPORTS":
                  openMenu(player, ReportMenuType.PLAYER);
                  break;
                case "SUGGESTION REPORTS":
                  openMenu(player, ReportMenuType.SUGGESTION);
                  break;
                default:
                  break;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Builds a 36-slot listing with one player head for each stored report of the given type, as
   * many as fit.
   */
  @SuppressWarnings("deprecation")
  private void openMenu(Player player, ReportMenuType type) {
    // The lower-cased enum name, for example "bug" for BUG, selects both the config table-name key
    // and the YAML file name.
    String typeKey = type.toString().toLowerCase();
    String tableName =
        Plugin.getCore().getConfig().getString("mysql.table-names." + typeKey);
    // The title, for example "Bug Reports" from BUG, must match one of the titles that
    // onInventoryClick and InventoryClose test (ignoring case), or clicks and closes in the
    // listing are not handled.
    Inventory inv = Bukkit.getServer().createInventory(player, 36,
        WordUtils.capitalizeFully(type.toString()) + " Reports");

    // In MySQL mode this holds row ids. In YAML mode it holds the file's top-level keys, which are
    // reporter UUIDs.
    ArrayList<String> headIdsList = new ArrayList<>();
    
    if (MySQLManager.using()) {
      try {
        // If the query fails, the list stays empty and an empty listing still opens.
        headIdsList.addAll(Plugin.getCore().getMySQLManager().getIds(tableName));
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      File file = new File(Plugin.getCore().getDataFolder() + "/reports/", typeKey + "s.yml");
      YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
      headIdsList.addAll(config.getKeys(false));
    }
    // Slots are filled in order until the menu is full; reports past its last slot are not shown.
    int slot = 0;
    // In YAML mode the outer loop goes once per reporter, and the inner list holds that reporter's
    // date-time keys. In MySQL mode the inner list holds just the single row id.
    for (String id : headIdsList) {
      ArrayList<String> idsList = new ArrayList<>();
      if (MySQLManager.using()) {
        idsList.add(id);
      } else {
        File file = new File(Plugin.getCore().getDataFolder() + "/reports/", typeKey + "s.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // Each top-level key is read as a section, and the file is reloaded from disk on every
        // pass.
        idsList.addAll(config.getConfigurationSection(id).getKeys(false));
      }
      for (String reportId : idsList) {
        // The break leaves only the inner loop. Once slot reaches the size of 36, each remaining
        // entry breaks at once, so nothing is written past the last slot.
        if (slot == inv.getSize()) {
          break;
        }
        OfflinePlayer loopPlayer = null;
        if (MySQLManager.using()) {

          try {
            // The reporter comes from the row's uuid column in MySQL mode, and from the top-level
            // key in YAML mode.
            loopPlayer = Bukkit.getServer().getOfflinePlayer(UUID.fromString((String) Plugin
                .getCore().getMySQLManager().getDataByField(tableName, "id", reportId, "uuid")));
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          loopPlayer = Bukkit.getServer().getOfflinePlayer(UUID.fromString(id));
        }

        try {
          ArrayList<String> report = new ArrayList<>();
          // Online status is read while the menu is built and is not refreshed while it stays
          // open.
          if (Plugin.getCore().getConfig().getBoolean("menu.display-online-status")) {
            if (loopPlayer != null && loopPlayer.isOnline()) {
              report.add(Plugin.getCore().getConfigColors().getOnlineColor() + ""
                  + ChatColor.BOLD + "ONLINE");
            } else {
              report.add(Plugin.getCore().getConfigColors().getOfflineColor() + ""
                  + ChatColor.BOLD + "OFFLINE");
            }
          }
          report.add("");
          String msg = "";
          
          if (MySQLManager.using()) {
            try {
              msg = (String) Plugin.getCore().getMySQLManager().getDataByField(tableName, "id", reportId, "msg");
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            File file = new File(Plugin.getCore().getDataFolder() + "/reports/", type.toString().toLowerCase() + "s.yml");
            YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            msg = config.getString(id + "." + reportId + ".msg");
          }
          
          String[] dateParts;
          if (MySQLManager.using()) {
            // Both sources give a date-time string that is split on "-" into six parts. For
            // example, "01-02-2020-10-20-30" shows as date 01/02/2020 and time 10:20:30. A shorter
            // string throws ArrayIndexOutOfBoundsException when time or date is displayed, and the
            // catch below then drops that head.
            dateParts = ((String) Plugin.getCore().getMySQLManager().getDataByField(tableName, "id", reportId, "date")).split("-");
          } else {
            dateParts = reportId.split("-");
          }
          
          OfflinePlayer targetPlayer = null;
          // For player reports, MySQL stores the target as a UUID and shows that player's current
          // name, while YAML stores the target text and shows it as it is.
          if (type.equals(ReportMenuType.PLAYER)) {
            if (MySQLManager.using()) {
              try {
                String targetUUID = (String) Plugin.getCore().getMySQLManager().getDataByField(tableName, "id", reportId, "target");
                targetPlayer = Bukkit.getServer().getOfflinePlayer(UUID.fromString(targetUUID));
                report.add(
                    Plugin.getCore().getConfigColors().getPrimaryColor() + "Reported player: "
                        + Plugin.getCore().getConfigColors().getSecondaryColor()
                        + targetPlayer.getName());
              } catch (Exception e) {
                e.printStackTrace();
              }
            } else {
              File file = new File(Plugin.getCore().getDataFolder() + "/reports/", typeKey + "s.yml");
              YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
              report.add(Plugin.getCore().getConfigColors().getPrimaryColor()
                  + "Reported player: "
                  + Plugin.getCore().getConfigColors().getSecondaryColor()
                  + config.getString(id + "." + reportId + ".target"));
            }
          }
          if (Plugin.getCore().getConfig().getBoolean("menu.display-time")) {
            report.add(Plugin.getCore().getConfigColors().getPrimaryColor() + "Time: "
                + Plugin.getCore().getConfigColors().getSecondaryColor() + dateParts[3] + ":"
                + dateParts[4] + ":" + dateParts[5]);
          }
          if (Plugin.getCore().getConfig().getBoolean("menu.display-date")) {
            report.add(Plugin.getCore().getConfigColors().getPrimaryColor() + "Date: "
                + Plugin.getCore().getConfigColors().getSecondaryColor() + dateParts[0] + "/"
                + dateParts[1] + "/" + dateParts[2]);
          }
          report.add("");
          report.add(Plugin.getCore().getConfigColors().getPrimaryColor() + "Report:");
          String lineMsg = "";
          // Wraps the message: characters build up until the line is longer than
          // menu.characters-per-line and the current character is a space, or the message ends.
          // Leading spaces are then trimmed. With a limit of 10, "hello there world" gives "hello
          // there " and then "world". A word longer than the limit is never split, and an empty
          // message adds no lines.
          for (int i = 0; i < msg.length(); i++) {
            lineMsg += msg.charAt(i);
            if ((lineMsg.length() > Plugin.getCore().getConfig().getInt("menu.characters-per-line") 
                && Character.isSpaceChar(msg.charAt(i))) 
                || (i + 1 == msg.length())) {
              while (lineMsg.startsWith(" ")) {
                lineMsg = lineMsg.substring(1);
              }
              report.add(Plugin.getCore().getConfigColors().getSecondaryColor() + lineMsg);
              lineMsg = "";
            }
          }
          report.add("");
          report.add(Plugin.getCore().getConfigColors().getTertiaryColor()
              + "Left-Click to teleport to the reporter");
          if (type.equals(ReportMenuType.PLAYER)) {
            if (MySQLManager.using()) {
              try {
                report
                    .add(Plugin.getCore().getConfigColors().getTertiaryColor()
                        + "Middle-Click to teleport to '" + targetPlayer.getName()
                        + "' in vanish");
              } catch (Exception e) {
                e.printStackTrace();
              }
            } else {
              File file = new File(Plugin.getCore().getDataFolder() + "/reports/", typeKey + "s.yml");
              YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
              report.add(Plugin.getCore().getConfigColors().getTertiaryColor()
                  + "Middle-Click to teleport to '"
                  + config.getString(id + "." + reportId + ".target") + "' in vanish");
            }
          }
          report.add(Plugin.getCore().getConfigColors().getTertiaryColor()
              + "Right-Click to remove the report");
          // Only MySQL reports show their row id in the lore.
          if (MySQLManager.using()) {
            report.add("");
            report.add(ChatColor.BLUE + "Record ID #" + reportId);
          }
          ItemStack skull = null;
          // Legacy servers get a SKULL_ITEM with data value 3 through the three-argument
          // constructor, and newer ones get a PLAYER_HEAD. Both constructors are looked up by
          // reflection.
          if (OlderVersion.isLegacy()) {
            Constructor<ItemStack> itemStackConstructor =
                ItemStack.class.getConstructor(Material.class, int.class, short.class);
            skull = itemStackConstructor.newInstance(Material.matchMaterial("SKULL_ITEM"), 1,
                (short) 3);
          } else {
            Constructor<ItemStack> itemStackConstructor =
                ItemStack.class.getConstructor(Material.class);
            skull = itemStackConstructor.newInstance(Material.matchMaterial("PLAYER_HEAD"));
          }
          SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();
          // The "'s report" suffix is what the click handler strips to recover the reporter's name
          // for teleporting and YAML removal.
          skullMeta.setDisplayName(Plugin.getCore().getConfigColors().getHeaderColor()
              + loopPlayer.getName() + "'s report");
          if (!OlderVersion.isLegacy() && skullMeta instanceof Damageable) {
            ((Damageable) skullMeta).setDamage(3);
          }

          // The owner setter differs between legacy and newer servers, so it is called by reflection
          if (OlderVersion.isLegacy()) {
            Method ownerSetterMethod = SkullMeta.class.getMethod("setOwner", String.class);
            ownerSetterMethod.invoke(skullMeta, loopPlayer.getName());
          } else {
            Method ownerSetterMethod =
                SkullMeta.class.getMethod("setOwningPlayer", OfflinePlayer.class);
            ownerSetterMethod.invoke(skullMeta, loopPlayer);
          }
          skullMeta.setLore(report);
          skull.setItemMeta(skullMeta);
          // The NBT tag lets a later right click find the MySQL row or the YAML key without parsing
          // the lore.
          NBTItem nbtItem = new NBTItem(skull);
          nbtItem.setString("report_id", reportId);
          inv.setItem(slot, nbtItem.getItem());
          slot++;
        } catch (ArrayIndexOutOfBoundsException | NullPointerException | SecurityException
            | IllegalArgumentException | InstantiationException | InvocationTargetException
            | NoSuchMethodException | IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }
    // The listing opens even when it is empty or only partly filled.
    player.openInventory(inv);
  }

}
