/*
 * Opens a chest-style menu showing how many bug, player and suggestion reports are stored, for
 * players holding the reports permission. Each of the three icons comes from an "id:data" config
 * value plus a configured name, and its lore carries a live count. getTotalReports reads that
 * count from the MySQL table of that type, or by walking the matching YAML file that the report
 * command writes. Every slot not taken by an icon is filled with a pane of stained glass.
 */
package me.DorviTia.Commands;

import java.io.File;
import java.util.ArrayList;

import me.DorviTia.Main.MySQLManager;
import me.DorviTia.Main.Plugin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Reports extends BukkitCommand {
	/**
	 * Description, usage and permission come from the plugin config at construction; no aliases
	 * are registered.
	 */
	public Reports(String name) {
		super(name);
		this.description = Plugin.getCore().getConfig().getString("commands.descriptions.reports");
		this.usageMessage = "/" + Plugin.getCore().getConfig().getString("commands.reports");
		this.setPermission(Plugin.getCore().getConfig().getString("permissions.commands.reports"));
		this.setAliases(new ArrayList<String>());
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean execute(CommandSender sender, String commandLabel, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			
			// A player without the permission gets no reply at all.
			if (player.hasPermission(Plugin.getCore().getConfig().getString("permissions.commands.reports"))) {
				if (args.length == 0) {
					// 27 slots make three rows of nine.
					Inventory inv = Bukkit.getServer().createInventory(player, 27, Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("menu.menu-title")));
					
					ArrayList<String> bugOptionLore = new ArrayList<String>();
					// Counts are recomputed each time the menu opens, so they match storage at
					// that moment.
					bugOptionLore.add(ChatColor.GRAY + "Total reports: " + getTotalReports("bug"));
					
					ArrayList<String> playerOptionLore = new ArrayList<String>();
					playerOptionLore.add(ChatColor.GRAY + "Total reports: " + getTotalReports("player"));
					
					ArrayList<String> suggestionOptionLore = new ArrayList<String>();
					suggestionOptionLore.add(ChatColor.GRAY + "Total reports: " + getTotalReports("suggestion"));
					
					// Each icon setting must hold two colon-separated integers, e.g. "1:0" gives
					// numeric id 1 and data value 0; a missing part or non-number throws while
					// building the menu.
					String[] bugOptionData = Plugin.getCore().getConfig().getString("menu.bug-report-icon").split(":");
					String[] playerOptionData = Plugin.getCore().getConfig().getString("menu.player-report-icon").split(":");
					String[] suggestionOptionData = Plugin.getCore().getConfig().getString("menu.suggestion-report-icon").split(":");
					
					// Lookup by numeric material id is deprecated in Bukkit, hence the warning
					// suppression on execute.
					ItemStack bugOption = new ItemStack(Material.getMaterial(Integer.parseInt(bugOptionData[0])), 1, Short.parseShort(bugOptionData[1]));
					ItemStack playerOption = new ItemStack(Material.getMaterial(Integer.parseInt(playerOptionData[0])), 1, Short.parseShort(playerOptionData[1]));
					ItemStack suggestionOption = new ItemStack(Material.getMaterial(Integer.parseInt(suggestionOptionData[0])), 1, Short.parseShort(suggestionOptionData[1]));
					
					ItemMeta bugOptionMeta = bugOption.getItemMeta();
					ItemMeta playerOptionMeta = playerOption.getItemMeta();
					ItemMeta suggestionOptionMeta = suggestionOption.getItemMeta();
					
					bugOptionMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', Plugin.getCore().getConfig().getString("menu.bug-report-name")));
					playerOptionMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', Plugin.getCore().getConfig().getString("menu.player-report-name")));
					suggestionOptionMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', Plugin.getCore().getConfig().getString("menu.suggestion-report-name")));
					
					bugOptionMeta.setLore(bugOptionLore);
					playerOptionMeta.setLore(playerOptionLore);
					suggestionOptionMeta.setLore(suggestionOptionLore);
					
					bugOption.setItemMeta(bugOptionMeta);
					playerOption.setItemMeta(playerOptionMeta);
					suggestionOption.setItemMeta(suggestionOptionMeta);
					
					// Slots 11, 13 and 15 are the third, fifth and seventh columns of the middle
					// row.
					inv.setItem(11, bugOption);
					inv.setItem(13, playerOption);
					inv.setItem(15, suggestionOption);
					
					ItemStack empty = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 15);
					ItemMeta emptyMeta = empty.getItemMeta();
					
					// A black-colored empty string gives the filler panes a name that shows
					// nothing.
					emptyMeta.setDisplayName(ChatColor.BLACK + "");
					empty.setItemMeta(emptyMeta);
					
					// Fills every slot that is still null or air, so the three icons are never
					// overwritten.
					for (int i = 0; i < inv.getSize(); i++) {
						if (inv.getItem(i) == null || inv.getItem(i).getType() == Material.AIR) {
							inv.setItem(i, empty);
						}
					}
					
					player.openInventory(inv);
				} else {
					// Any argument at all gets the too-many-arguments error, since the command
					// only opens the menu.
					player.sendMessage(ChatColor.RED + Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.too-many-arguments")));
				}
			}
		} else if (sender instanceof ConsoleCommandSender) {
			Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', Plugin.getCore().getConfig().getString("messages.errors.player-only-command")));
		}
		
		return false;
	}
	
	/**
	 * Type must be "bug", "player" or "suggestion" so the table name ("bugTable") and file name
	 * ("bugs.yml") match those written by the report command.
	 */
	private int getTotalReports(String type) {
		if (MySQLManager.using()) {
			return Plugin.getCore().getMySQLManager().getRowCount(type.toLowerCase() + "Table");
		} else {
			final File file = new File(Plugin.getCore().getDataFolder() + "/reports/", type.toLowerCase() + "s.yml");
			int totalReports = 0;
			final YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			
			// Each top-level key is a reporter UUID whose child keys are that player's report
			// timestamps, so the total is the sum of child counts, e.g. two players with 3 and 1
			// reports give 4.
			if (file.exists() && !config.getKeys(false).isEmpty()) {
				for (String keys: config.getKeys(false)) {
					try {
						// A top-level key that is not a section makes getConfigurationSection
						// return null; the exception is caught and that key counts as zero.
						if (!config.getConfigurationSection(keys).getKeys(false).isEmpty()) {
							totalReports+= config.getConfigurationSection(keys).getKeys(false).size();
						}
					} catch (NullPointerException e) {
						totalReports+= 0;
					}
				}
				
				return totalReports;
			} else {
				return totalReports;
			}
		}
	}
}
