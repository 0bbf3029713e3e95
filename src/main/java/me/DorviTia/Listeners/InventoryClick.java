/*
 * Runs the report GUI: one menu whose title comes from the config, and three list menus of bug,
 * player and suggestion reports. In the main menu, a click on a configured item checks a
 * permission and then calls openMenu, which builds a 36-slot inventory with one player head per
 * report, read from MySQL or from reports/<type>s.yml. In a list, clicking a head teleports the
 * clicker, or removes the report and rebuilds the list. The two methods are tied by shared
 * strings: the "<Type> Reports" titles, the "'s report" suffix on each head's name, and the
 * "report_id" tag that stores each report's date key.
 */
package me.DorviTia.Listeners;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import de.tr7zw.hexrpg.nbtapi.NBTItem;
import me.DorviTia.Main.MySQLManager;
import me.DorviTia.Main.Plugin;
import me.GarvoVel.RandomLib.RandomLists;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Has no fields, so each click reads the config and the report store again.
 */
public class InventoryClick implements Listener {


	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		// Casts without a check, so the clicker is assumed to be a Player.
		Player player = (Player) event.getWhoClicked();

		// The configured title goes through colorText before it is compared, because inventory
		// titles hold the color codes after translation.
		if (event.getInventory().getTitle().equalsIgnoreCase(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("menu.menu-title")))) {
			// Cancelling the click keeps the menu icons from being taken or moved.
			event.setCancelled(true);

			// Clicks on empty slots or on items with no display name do nothing.
			if (event.getCurrentItem() != null && event.getCurrentItem().hasItemMeta() && event.getCurrentItem().getItemMeta().hasDisplayName()) {
				String itemName = event.getCurrentItem().getItemMeta().getDisplayName();

				// The '&' codes are translated first, since display names hold section-sign color
				// codes.
				if (itemName.equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', Plugin.getCore().getConfig().getString("menu.bug-report-name")))) {
					// Without the permission, the player gets the message and the main menu stays
					// open.
					if (!player.hasPermission(Plugin.getCore().getConfig().getString("permissions.menu.open-menu.bug"))) {
						player.sendMessage(ChatColor.RED + Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.no-permission")));
						return;
					}

					openMenu(player, "bug");
				}
				else if (itemName.equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', Plugin.getCore().getConfig().getString("menu.player-report-name")))) {
					if (!player.hasPermission(Plugin.getCore().getConfig().getString("permissions.menu.open-menu.player"))) {
						player.sendMessage(ChatColor.RED + Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.no-permission")));
						return;
					}

					openMenu(player, "player");
				}
				else if (itemName.equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', Plugin.getCore().getConfig().getString("menu.suggestion-report-name")))) {
					if (!player.hasPermission(Plugin.getCore().getConfig().getString("permissions.menu.open-menu.suggestion"))) {
						player.sendMessage(ChatColor.RED + Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.no-permission")));
						return;
					}

					openMenu(player, "suggestion");
				}
			}
		}
		else if (event.getInventory().getHolder() == player && (event.getInventory().getTitle().equalsIgnoreCase("Bug Reports") || event.getInventory().getTitle().equalsIgnoreCase("Player Reports") || event.getInventory().getTitle().equalsIgnoreCase("Suggestion Reports"))) {
			event.setCancelled(true);

			if (event.getCurrentItem() != null && event.getCurrentItem().hasItemMeta() && event.getCurrentItem().getItemMeta().hasDisplayName()) {
				// Colors are stripped, so "§aSteve's report" becomes "Steve's report".
				String itemName = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());

				if (itemName.equalsIgnoreCase("")) {
					return;
				}

				// Left and middle clicks share the teleport. Other click types, such as
				// SHIFT_LEFT, match no branch and do nothing.
				if (event.getClick() == ClickType.LEFT || event.getClick() == ClickType.MIDDLE) {
					OfflinePlayer target = null;

					// Example: "Steve's report" becomes "Steve", which is then looked up by name
					// as the reporter.
					target = Bukkit.getServer().getOfflinePlayer(ChatColor.stripColor(itemName).replace("'s report", ""));
					// A middle click in the player report list goes to the reported player that the
					// lore names: by name, or with MySQL by UUID.
					if (event.getClick() == ClickType.MIDDLE && event.getInventory().getTitle().equalsIgnoreCase("Player Reports")) {
						String reported = RandomLists.getValueByKey(event.getCurrentItem().getItemMeta().getLore(), "Reported player", ": ");
						// With MySQL, the stored target must parse as a UUID, or UUID.fromString
						// throws IllegalArgumentException.
						target = MySQLManager.using() ? Bukkit.getServer().getOfflinePlayer(UUID.fromString(reported)) : Bukkit.getServer().getOfflinePlayer(reported);
					}

					// If the target is offline, the player gets a message and the inventory
					// closes. The close listener then runs the "reports" command one tick later.
					if (target != null && target.isOnline()) {
						player.teleport(((Player) target).getLocation());
					} else {
						player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.player-is-invalid")));
						player.closeInventory();
						return;
					}

					if (event.getClick() == ClickType.MIDDLE) {
						if (event.getInventory().getTitle().equalsIgnoreCase("Player Reports")) {
							// A duration of Integer.MAX_VALUE ticks lasts until the effect is
							// removed, and amplifier 1 is level II. The list stays open after the
							// teleport.
							player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1));
						}
					}
				}

				else if (event.getClick() == ClickType.RIGHT) {
					// This branch is only reached when the title is one of the three lists, so
					// type always gets a value.
					String type = "";

					if (event.getInventory().getTitle().equalsIgnoreCase("Bug Reports")) {
						type = "bug";
					}
					else if (event.getInventory().getTitle().equalsIgnoreCase("Player Reports")) {
						type = "player";
					}
					else if (event.getInventory().getTitle().equalsIgnoreCase("Suggestion Reports")) {
						type = "suggestion";
					}

					// The node is built from the type, for example
					// permissions.menu.remove-report.bug.
					if (!player.hasPermission(Plugin.getCore().getConfig().getString("permissions.menu.remove-report." + type))) {
						player.sendMessage(ChatColor.RED + Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.no-permission")));
						return;
					}

					// This is the reporter's UUID, taken from the head's name. Only the YAML
					// branch uses it, as the top-level section.
					String key = Bukkit.getServer().getOfflinePlayer(ChatColor.stripColor(itemName).replace("'s report", "")).getUniqueId().toString();
					// The report's date key is read back from the "report_id" tag that openMenu puts
					// on each head, so it is found whether or not the lore shows the time and date.
					String dateKey = new NBTItem(event.getCurrentItem()).getString("report_id");

					if (MySQLManager.using()) {
						try {
							// Finds the id of the row whose date equals dateKey, then removes that
							// row. A failure is only printed, and the list is rebuilt anyway.
							Plugin.getCore().getMySQLManager().removeRow(type.toLowerCase() + "Table", Integer.toString((int) Plugin.getCore().getMySQLManager().getDataByField(type.toLowerCase() + "Table", "date", dateKey, "id")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// The YAML store is laid out as reporter UUID, then date key, then fields
						// such as msg and target.
						File file = new File(Plugin.getCore().getDataFolder() + "/reports/", type.toLowerCase() + "s.yml");
						YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

						// Setting the path to null deletes that date section. The reporter's UUID
						// section stays, even when it is left empty.
						config.set(key + "." + dateKey, null);

						try {
							config.save(file);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// Reopening rebuilds the list from the store, so the removed head is gone.
					if (event.getInventory().getTitle().equalsIgnoreCase("Bug Reports")) {
						openMenu(player, "bug");
					}
					else if (event.getInventory().getTitle().equalsIgnoreCase("Player Reports")) {
						openMenu(player, "player");
					}
					else if (event.getInventory().getTitle().equalsIgnoreCase("Suggestion Reports")) {
						openMenu(player, "suggestion");
					}
				}
			}
		}

	}

	/**
	 * Builds a list for one type. It collects the top-level keys (row ids with MySQL, reporter
	 * UUIDs with YAML), finds each key's date keys (one per row, or every child section), and
	 * turns each date key into a tagged head. It opens the list once all keys are done.
	 */
	private void openMenu(Player player, String type) {
		// Example: capitalizeFully("bug") gives "Bug Reports", the title the click handler checks
		// for.
		Inventory inv = Bukkit.getServer().createInventory(player, 36, WordUtils.capitalizeFully(type) + " Reports");

		ArrayList<String> keyList = new ArrayList<String>();

		if (MySQLManager.using()) {
			try {
				// Each id stands for one MySQL row, that is, one report.
				keyList.addAll(Plugin.getCore().getMySQLManager().getIds(type.toLowerCase() + "Table"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			File file = new File(Plugin.getCore().getDataFolder() + "/reports/", type.toLowerCase() + "s.yml");
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			// getKeys(false) returns only the top-level reporter UUIDs.
			keyList.addAll(config.getKeys(false));
		}

		int slot = 0;

		for (String keys : keyList) {
			ArrayList<String> dateKeyList = new ArrayList<String>();

			if (MySQLManager.using()) {
				try {
					// Each MySQL id maps to exactly one date, so this list holds one entry.
					dateKeyList.add((String) Plugin.getCore().getMySQLManager().getDataByField(type.toLowerCase() + "Table", "id", keys, "date"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				File file = new File(Plugin.getCore().getDataFolder() + "/reports/", type.toLowerCase() + "s.yml");
				YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
				// Under YAML, one reporter can have many dated reports.
				dateKeyList.addAll(config.getConfigurationSection(keys).getKeys(false));
			}

			for (String dateKeys : dateKeyList) {
				if (slot == inv.getSize()) {
					break;
				}
				OfflinePlayer loopPlayer = null;
				if (MySQLManager.using()) {
					try {
						// The reporter is found through the uuid column of the row with this date.
						loopPlayer = Bukkit.getServer().getOfflinePlayer(UUID.fromString((String) Plugin.getCore().getMySQLManager().getDataByField(type.toLowerCase() + "Table", "date", dateKeys, "uuid")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Under YAML, the reporter is the top-level key parsed as a UUID.
					loopPlayer = Bukkit.getServer().getOfflinePlayer(UUID.fromString(keys));
				}

				try {
					ArrayList<String> report = new ArrayList<String>();

					// The ONLINE/OFFLINE line is added only if menu.display-online-status is true.
					if (Plugin.getCore().getConfig().getBoolean("menu.display-online-status")) {
						if (loopPlayer != null && loopPlayer.isOnline()) {
							report.add(ChatColor.GREEN + "" + ChatColor.BOLD + "ONLINE");
						} else {
							report.add(ChatColor.RED + "" + ChatColor.BOLD + "OFFLINE");
						}
					}

					// Empty strings in the lore act as spacer lines between blocks.
					report.add("");

					String msg = "";

					if (MySQLManager.using()) {
						try {
							msg = (String) Plugin.getCore().getMySQLManager().getDataByField(type.toLowerCase() + "Table", "date", dateKeys, "msg");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						File file = new File(Plugin.getCore().getDataFolder() + "/reports/", type.toLowerCase() + "s.yml");
						YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
						msg = config.getString(keys + "." + dateKeys + ".msg");
					}

					// The date key splits on '-' into day, month, year, hour, minute and second;
					// indices 0 to 5 are read below. The MySQL date column holds "2020-03-05
					// 14:07:09", so its parts are put in that order first.
					String[] dateFormat = dateKeys.split("-");
					// Example: "2020-03-05 14:07:09" splits into "2020-03-05" and "14:07:09".
					// These are rejoined as "05-03-2020-14-07-09", which splits into 05, 03, 2020,
					// 14, 07, 09.
					if (MySQLManager.using()) {
						String[] dateTime = dateKeys.split(" ");
						String[] day = dateTime[0].split("-");
						dateFormat = (day[2] + "-" + day[1] + "-" + day[0] + "-" + dateTime[1].replace(":", "-")).split("-");
					}

					if (type.equalsIgnoreCase("player")) {
						if (MySQLManager.using()) {
							try {
								report.add(ChatColor.GRAY + "Reported player: " + ChatColor.GREEN + Plugin.getCore().getMySQLManager().getDataByField(type.toLowerCase() + "Table", "date", dateKeys, "target"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							File file = new File(Plugin.getCore().getDataFolder() + "/reports/", type.toLowerCase() + "s.yml");
							YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
							report.add(ChatColor.GRAY + "Reported player: " + ChatColor.GREEN + config.getString(keys + "." + dateKeys + ".target"));
						}
					}

					if (Plugin.getCore().getConfig().getBoolean("menu.display-time")) {
						// With that example this shows "14:07:09". A key with fewer than six parts
						// throws ArrayIndexOutOfBoundsException, which is caught below.
						report.add(ChatColor.GRAY + "Time: " + ChatColor.GREEN + dateFormat[3] + ":" + dateFormat[4] + ":" + dateFormat[5]);
					}
					if (Plugin.getCore().getConfig().getBoolean("menu.display-date")) {
						// With the same example this shows "05/03/2020".
						report.add(ChatColor.GRAY + "Date: " + ChatColor.GREEN + dateFormat[0] + "/" + dateFormat[1] + "/" + dateFormat[2]);
					}

					report.add("");
					report.add(ChatColor.GRAY + "Report:");

					String lineMsg = "";

					// Wraps the message into lore lines. A line ends at the first space after it
					// grows longer than menu.characters-per-line, or at the last character. With a
					// limit of 5, "hello big world" gives "hello " and "big world". Words are
					// never split, an empty message adds no lines, and a null message throws
					// NullPointerException, which leaves the head out.
					for (int i = 0; i < msg.length(); i++) {
						lineMsg = lineMsg + msg.charAt(i);

						if ((lineMsg.length() > Plugin.getCore().getConfig().getInt("menu.characters-per-line") && Character.isSpaceChar(msg.charAt(i))) || i + 1 == msg.length()) {
							// Strips any leading spaces left over after the previous break.
							while (lineMsg.startsWith(" ")) {
								lineMsg = lineMsg.substring(1);
							}

							report.add(ChatColor.GREEN + lineMsg);
							lineMsg = "";
						}
					}

					report.add("");
					report.add(ChatColor.DARK_GRAY + "Left-Click to teleport to the reporter");

					if (type.equalsIgnoreCase("player")) {
						if (MySQLManager.using()) {
							try {
								report.add(ChatColor.DARK_GRAY + "Middle-Click to teleport to '" + Bukkit.getServer().getOfflinePlayer(UUID.fromString((String) Plugin.getCore().getMySQLManager().getDataByField(type.toLowerCase() + "Table", "date", dateKeys, "target"))).getName() + "' in vanish");
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							File file = new File(Plugin.getCore().getDataFolder() + "/reports/", type.toLowerCase() + "s.yml");
							YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
							report.add(ChatColor.DARK_GRAY + "Middle-Click to teleport to '" + config.getString(keys + "." + dateKeys + ".target") + "' in vanish");
						}
					}
					report.add(ChatColor.DARK_GRAY + "Right-Click to remove the report");

					// In the legacy material API, SKULL_ITEM with data 3 is a player head.
					@SuppressWarnings("deprecation")
					final ItemStack skull = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
					SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();
					// The click handler reads this name back, removing the colors and the "'s
					// report" suffix to find the reporter.
					skullMeta.setDisplayName(ChatColor.GREEN + loopPlayer.getName() + "'s report");
					skullMeta.setOwningPlayer(loopPlayer);
					skullMeta.setLore(report);
					skull.setItemMeta(skullMeta);
					// The item placed is nbtItem.getItem(), which carries the report_id tag that a
					// right-click reads back.
					NBTItem nbtItem = new NBTItem(skull);
					nbtItem.setString("report_id", dateKeys);

					// The loop above stops at the last slot, so reports past the 36 slots are not
					// placed.
					inv.setItem(slot, nbtItem.getItem());
					// slot only grows when a head is placed, so skipped reports leave no gaps.
					slot++;
				} catch (ArrayIndexOutOfBoundsException e) {
					// Only this report is skipped. The remaining reports are still built.
					Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Corrupt data found in a reports file. Please remove this file, and let it regenerate by the plugin to avoid any further problems!");
				} catch (NullPointerException e) {
					// A report whose reporter could not be read is left out.
					e.printStackTrace();
				}
			}
		}

		// The list opens even when it is empty, with the player as its holder.
		player.openInventory(inv);
	}
}
