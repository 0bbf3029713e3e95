/*
 * Opens a 27-slot staff menu with one icon per ReportMenuType constant, each icon's lore showing
 * how many reports of that type are stored, and fills the empty slots with a filler pane. A
 * "reload" argument reloads the plugin config instead. Item stacks are built through reflection,
 * so the same code can use the legacy (material, amount, data) constructor or the material-only
 * constructor depending on OlderVersion.isLegacy(). Report totals come from MySQL row counts or
 * from the per-type YAML files.
 */
package me.dorvitia.reports.commands;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import me.dorvitia.reports.main.Plugin;
import me.dorvitia.reports.main.ReportMenuType;
import me.dorvitia.reports.tools.MySQLManager;
import me.dorvitia.reports.tools.OlderVersion;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class Reports extends BukkitCommand {
	
	public Reports(String command) {
		super(command);
		this.description = Plugin.getCore().getConfig().getString("commands.descriptions.reports");
		this.usageMessage = "/" + Plugin.getCore().getConfig().getString("commands.reports");
		this.setPermission(Plugin.getCore().getConfig().getString("permissions.commands.reports"));
		this.setAliases(new ArrayList<String>());
	}

	public boolean execute(CommandSender sender, String commandLabel, String[] args){
		if (sender instanceof Player){
			Player player = (Player)sender;
			// A player without the permission gets no reply at all.
			if(player.hasPermission(Plugin.getCore().getConfig().getString("permissions.commands.reports"))){
				if(args.length == 0){
					// 27 slots make three chest rows; the title is taken from the config as
					// written, without colour translation.
					Inventory inv = Bukkit.getServer().createInventory(player, 27, Plugin.getCore().getConfig().getString("menu.menu-title"));
					
					FileConfiguration config = Plugin.getCore().getConfig();
					
					for(int i = 0; i < ReportMenuType.values().length; i++){
						// The lowercased constant name t selects the keys menu.t-report-icon.slot,
						// .type and .data, and menu.t-report-name.
						String lType = ReportMenuType.values()[i].toString().toLowerCase();
						ItemStack option = null;
						Material material = null;
						short itemData = -1;
						
						int slot = config.getInt("menu." + lType + "-report-icon.slot");
						String materialName = config.getString("menu." + lType + "-report-icon.type");
						
						// These two exceptions are reported to the player as a bad material name
						// in config.yml and stop the menu from opening; any other failure prints a
						// stack trace and also returns.
						try{
							material = Material.matchMaterial(materialName);
							itemData = (short) Plugin.getCore().getConfig().getInt("menu." + lType + "-report-icon.data");
							
							// On legacy servers the configured data value is passed as durability
							// to the three-argument constructor; on newer servers it is applied
							// afterwards as damage on Damageable meta.
							if(OlderVersion.isLegacy()){
								Constructor<ItemStack> constructor = ItemStack.class.getConstructor(Material.class, int.class, short.class);
								option = constructor.newInstance(material, 1, itemData);
							}else{
								Constructor<ItemStack> constructor = ItemStack.class.getConstructor(Material.class);
								option = constructor.newInstance(material);
							}
						}catch(IllegalArgumentException | InvocationTargetException e){
							player.sendMessage(ChatColor.RED + "An error occured while trying to open /Reports menu. An item material name ('" + materialName + "') was entered "
									+ "incorrectly in the config.yml. Please ensure you are using a correct Minecraft item material name. If you are unsure what name to use, please contact the developer on Discord.");
							return true;
						}catch(Exception e){
							e.printStackTrace();
							return true;
						}

						ItemMeta optionMeta = option.getItemMeta();
						if(!OlderVersion.isLegacy()){
							if(optionMeta instanceof Damageable) ((Damageable)optionMeta).setDamage(itemData);
						}
						optionMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', config.getString("menu." + lType + "-report-name")));
						// The lore holds one line with the total from getTotalReports for this
						// type.
						optionMeta.setLore(new ArrayList<String>(Arrays.asList(Plugin.getCore().getConfigColors().getPrimaryColor() + "Total reports: " + getTotalReports(lType))));
						option.setItemMeta(optionMeta);
						inv.setItem(slot, option);
					}
					
					// The filler pane is a legacy stained pane with data 15 or a black stained
					// pane, and a barrier whenever the reflective construction throws.
					ItemStack empty = null;
					try{
						if(OlderVersion.isLegacy()){
							Constructor<ItemStack> constructor = ItemStack.class.getConstructor(Material.class, int.class, short.class);
						
							empty = constructor.newInstance(Material.matchMaterial("STAINED_GLASS_PANE"), 1, (short)15);
						}else{
							Constructor<ItemStack> constructor = ItemStack.class.getConstructor(Material.class);
							
							empty = constructor.newInstance(Material.matchMaterial("BLACK_STAINED_GLASS_PANE"));
						}
					}catch(IllegalArgumentException | NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | InvocationTargetException e1){
						empty = new ItemStack(Material.BARRIER);
					}
					ItemMeta emptyMeta = empty.getItemMeta();
					// The display name is only a colour code, so hovering over a filler shows no
					// visible text.
					emptyMeta.setDisplayName(ChatColor.BLACK + "");
					empty.setItemMeta(emptyMeta);
					
					// Only null or AIR slots are filled, so the report icons placed above are
					// kept.
					for(int i = 0; i < inv.getSize(); i++){
						if(inv.getItem(i) == null || inv.getItem(i).getType() == Material.AIR){
							inv.setItem(i, empty);
						}
					}
					
					player.openInventory(inv);
					
				}else if(args.length == 1 && args[0].equalsIgnoreCase("Reload")){
					Plugin.getCore().reloadConfig();
					player.sendMessage(ChatColor.RED + Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.other.configuration-reloaded")));
					
				}else{
					player.sendMessage(ChatColor.RED + Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.too-many-arguments")));
				}
			}
		}else if(sender instanceof ConsoleCommandSender){
			Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', 
					Plugin.getCore().getConfig().getString("messages.errors.player-only-command")));
		}
		return false;
	}
	
	/**
	 * For MySQL this is the row count of the type's table. For YAML it reads reports/<type>s.yml,
	 * so a type of player reads players.yml, the file Report writes to.
	 */
	private int getTotalReports(String type){
		if(MySQLManager.using()){
			return Plugin.getCore().getMySQLManager().getRowCount(Plugin.getCore().getConfig().getString("mysql.table-names." + type));
		}else{
			File myFile = new File(Plugin.getCore().getDataFolder() + "/reports/", type.toLowerCase() + "s.yml");
			YamlConfiguration configuration = YamlConfiguration.loadConfiguration(myFile);
			int totalReports = 0;
			
			if(!myFile.exists() || configuration.getKeys(false).isEmpty()){
				totalReports = 0;
			}else{
				// Timestamp keys are summed over all top-level UUID sections, so two players with
				// 2 and 3 reports give 5; a top-level key that is not a section yields null, and
				// the resulting NullPointerException is caught and counted as zero.
				for(String key : configuration.getKeys(false)){
					try{
						if(!configuration.getConfigurationSection(key).getKeys(false).isEmpty()){
							totalReports += configuration.getConfigurationSection(key).getKeys(false).size();
						}
					}catch(NullPointerException e){
						totalReports += 0;
					}
				}
			}

			return totalReports;
		}
	}
}
