/*
 * Handles the report command, which lets a player file a bug report, a suggestion, or a report
 * against another player. It checks permissions per report type and joins the remaining arguments
 * into the report text. The report is stored either as a MySQL row, keyed by a random id, or in a
 * per-type YAML file, keyed by the reporter's UUID and a timestamp. Online holders of a configured
 * permission can be told about it as it happens. Every text, permission node and message comes
 * from the plugin's config.
 */
package me.DorviTia.Commands;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import me.DorviTia.Main.MySQLManager;
import me.DorviTia.Main.Plugin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Report extends BukkitCommand {

	/**
	 * Description, usage text and base permission are read from the plugin config when the command
	 * is built, so the config must already be loaded; the alias list starts empty.
	 */
	public Report(String name) {
		super(name);
		this.description = Plugin.getCore().getConfig().getString("commands.descriptions.report");
		this.usageMessage = "/" + Plugin.getCore().getConfig().getString("commands.report");
		this.setPermission(Plugin.getCore().getConfig().getString("permissions.commands.report"));
		this.setAliases(new ArrayList<String>());
	}

	@Override
	public boolean execute(CommandSender sender, String commandLabel, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			FileConfiguration config = Plugin.getCore().getConfig();
			
			// A player holding any one of the three per-type permissions may use the command at
			// all; the permission for the chosen type is checked again once it is parsed.
			if (player.hasPermission(config.getString("permissions.commands.report.bug")) || player.hasPermission(config.getString("permissions.commands.report.player")) || player.hasPermission(config.getString("permissions.commands.report.suggestion"))) {
				if (args.length == 0) {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', Plugin.getCore().getConfig().getString("commands.help.report")));
				} else if (args.length == 1) {
					if (args[0].equalsIgnoreCase("Bug") || args[0].equalsIgnoreCase("Player") || args[0].equalsIgnoreCase("Suggestion")) {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', Plugin.getCore().getConfig().getString("commands.help.report")));
					} else {
						player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.unrecognized-parameter")));
					}
				} else if (args.length >= 2) {
					Random random = new Random();
					// The id is in [0, Integer.MAX_VALUE) and is only used as the MySQL row key;
					// file storage keys reports by reporter and timestamp instead.
					int id = random.nextInt(Integer.MAX_VALUE);
					String type = "";
					
					// The type word is matched ignoring case, but the stored type is always one of
					// the three canonical spellings, which later pick the table, file and message
					// keys.
					if (args[0].equalsIgnoreCase("Bug")) {
						if (!player.hasPermission(config.getString("permissions.commands.report.bug"))) {
							player.sendMessage(ChatColor.RED + Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.no-permission")));
							return true;
						}
						type = "Bug";
					} else if (args[0].equalsIgnoreCase("Suggestion")) {
						if (!player.hasPermission(config.getString("permissions.commands.report.suggestion"))) {
							player.sendMessage(ChatColor.RED + Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.no-permission")));
							return true;
						}
						type = "Suggestion";
					} else if (args[0].equalsIgnoreCase("Player")) {
						if (!player.hasPermission(config.getString("permissions.commands.report.player"))) {
							player.sendMessage(ChatColor.RED + Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.no-permission")));
							return true;
						}
						
						type = "Player";
						
						// A player report needs both a target name and a message, so "/report
						// player Name" alone only shows help.
						if (args.length == 2) {
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', Plugin.getCore().getConfig().getString("commands.help.report")));
							return true;
						}
					} else {
						player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.unrecognized-parameter")));
						return true;
					}
					
					// Bug reports are the default file; the type then picks players.yml or
					// suggestions.yml, all under the plugin's reports folder.
					File file = new File(Plugin.getCore().getDataFolder() + "/reports/", "bugs.yml");
					
					if (type.equalsIgnoreCase("Player")) {
						file = new File(Plugin.getCore().getDataFolder() + "/reports/", "players.yml");
					} else if (type.equalsIgnoreCase("Suggestion")) {
						file = new File(Plugin.getCore().getDataFolder() + "/reports/", "suggestions.yml");
					}
					
					// loadConfiguration yields an empty configuration when the file does not exist
					// yet, so the first save creates it.
					YamlConfiguration dataConfig = YamlConfiguration.loadConfiguration(file);
					
					// The table name is the lowercase type plus "Table", e.g. "bugTable". The row
					// is created with empty msg and date (and target), which the updateCell calls
					// below fill in.
					if (MySQLManager.using()) {
						if (!type.equalsIgnoreCase("Player")) {
							Plugin.getCore().getMySQLManager().createColumn(type.toLowerCase() + "Table", Integer.toString(id), new String[] { "uuid", "msg", "date" }, new Object[] { player.getUniqueId().toString(), "", "" });
						} else {
							Plugin.getCore().getMySQLManager().createColumn(type.toLowerCase() + "Table", Integer.toString(id), new String[] { "uuid", "msg", "date", "target" }, new Object[] { player.getUniqueId().toString(), "", "", "" });
						}
					}
					
					// For a player report args[1] is the target, so the text starts one word
					// later.
					int msgStartIndex = 1;
					
					if (type.equalsIgnoreCase("Player")) {
						msgStartIndex = 2;
					}
					
					String msg = "";
					
					// Joins the words with single spaces, e.g. "/report player Steve was griefing
					// here" gives target "Steve" and msg "was griefing here".
					for (int i = msgStartIndex; i < args.length; i++) {
						if (!msg.isEmpty()) {
							msg += " ";
						}
						
						msg += args[i];
					}
					
					// Format and the default time zone decide the timestamp shown to staff and the
					// key used in the YAML file.
					SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
					TimeZone timezone = TimeZone.getDefault();
					date.setTimeZone(timezone);
					// Both parts are formatted from one Date, so they tell the same instant.
					final Date now = new Date();
					final String[] dateSplitted = date.format(now).split(" ")[0].split("-");
					final String[] timeSplitted = date.format(now).split(" ")[1].split(":");
					// Turns "dd-MM-yyyy HH:mm:ss" into the dash-only form "dd-MM-yyyy-HH-mm-ss",
					// used as the YAML path segment and as the MySQL date value.
					final String dateFormat = dateSplitted[0] + "-" + dateSplitted[1] + "-" + dateSplitted[2] + "-" + timeSplitted[0] + "-" + timeSplitted[1] + "-" + timeSplitted[2];
					
					if (MySQLManager.using()) {
						try {
							Plugin.getCore().getMySQLManager().updateCell(type.toLowerCase() + "Table", Integer.toString(id), "msg", msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// The YAML layout is <reporter uuid>.<timestamp>.msg, so each player's
						// reports sit under their own section.
						dataConfig.set(player.getUniqueId().toString() + "." + dateFormat + ".msg", msg);
					}
					
					if (type.equalsIgnoreCase("Player")) {
						final String name = args[1];
						boolean isValid = false;
						
						// The name is matched ignoring case against every player the server has
						// seen; only then is the OfflinePlayer looked up by that name.
						for (OfflinePlayer offlinePlayer: Bukkit.getOfflinePlayers()) {
							if (offlinePlayer.getName().equalsIgnoreCase(name)) {
								isValid = true;
							}
						}
						
						if (isValid) {
							OfflinePlayer target = Bukkit.getServer().getOfflinePlayer(name);
							
							if (MySQLManager.using()) {
								try {
									Plugin.getCore().getMySQLManager().updateCell(type.toLowerCase() + "Table", Integer.toString(id), "target", target.getUniqueId().toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// MySQL stores the target's UUID while the file stores the
								// target's name.
								dataConfig.set(player.getUniqueId().toString() + "." + dateFormat + ".target", target.getName());
							}
						} else {
							player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.player-is-invalid")));
							// In MySQL mode the row has already been created and its msg written
							// by this point, so a rejected target's row is removed again.
							if (MySQLManager.using()) {
								try {
									Plugin.getCore().getMySQLManager().removeRow(type.toLowerCase() + "Table", Integer.toString(id));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// In file mode the msg was only set in memory and the file is saved
							// further down, so returning here leaves the file unchanged.
							return true;
						}
					}
					
					// When announcing is enabled, online players holding the configured permission
					// get the type-specific message with %player% filled in, then the date and
					// time.
					boolean announceRealtime = Plugin.getCore().getConfig().getBoolean("messages.other.realtime-message.announce");
					final String permission = Plugin.getCore().getConfig().getString("messages.other.realtime-message.required-permission");
					
					if (announceRealtime) {
						for (Player players: Bukkit.getOnlinePlayers()) {
							if (players.hasPermission(permission)) {
								players.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.other.realtime-message." + type.toLowerCase()).replace("%player%", player.getName())));
								players.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.other.realtime-message.date-and-time").replace("%time%", timeSplitted[0] + ":" + timeSplitted[1] + ":" + timeSplitted[2]).replace("%date%", dateSplitted[0] + "-" + dateSplitted[1] + "-" + dateSplitted[2])));
							}
						}
					}
					
					// The reporter's confirmation text is chosen by type.
					if (type.equalsIgnoreCase("Bug")) {
						player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.other.bug-reported")));
					} else if (type.equalsIgnoreCase("Player")) {
						player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.other.player-reported")));
					} else if (type.equalsIgnoreCase("Suggestion")) {
						player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.other.suggestion-reported")));
					}
					
					// MySQL keeps the whole dash-joined timestamp in one cell; the file splits it
					// into day, month, year, hours, minutes and seconds fields.
					if (MySQLManager.using()) {
						try {
							Plugin.getCore().getMySQLManager().updateCell(type.toLowerCase() + "Table", Integer.toString(id), "date", dateFormat);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						dataConfig.set(player.getUniqueId().toString() + "." + dateFormat + ".date.day", dateSplitted[0]);
						dataConfig.set(player.getUniqueId().toString() + "." + dateFormat + ".date.month", dateSplitted[1]);
						dataConfig.set(player.getUniqueId().toString() + "." + dateFormat + ".date.year", dateSplitted[2]);
						
						dataConfig.set(player.getUniqueId().toString() + "." + dateFormat + ".date.hours", timeSplitted[0]);
						dataConfig.set(player.getUniqueId().toString() + "." + dateFormat + ".date.minutes", timeSplitted[1]);
						dataConfig.set(player.getUniqueId().toString() + "." + dateFormat + ".date.seconds", timeSplitted[2]);
						
						try {
							// The file is written only here, after msg, target and date fields are
							// all set, so one save holds the whole report.
							dataConfig.save(file);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				player.sendMessage(ChatColor.RED + Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.no-permission")));
			}
		} else if (sender instanceof ConsoleCommandSender) {
			// The console only gets the player-only message; other sender kinds get no reply.
			Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', Plugin.getCore().getConfig().getString("messages.errors.player-only-command")));
		}
		
		// Every path that does not return early ends here with false, including successful
		// reports.
		return false;
	}

}
