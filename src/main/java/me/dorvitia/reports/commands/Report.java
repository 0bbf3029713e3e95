/*
 * Handles the report command, through which a player files a bug, suggestion or player report. The
 * type and the message are read from the arguments and checked against per-type permissions and a
 * per-player limit for that type. The report is then stored either as a MySQL row or under the
 * player's UUID and a timestamp key in a per-type YAML file. Each storage step branches on
 * MySQLManager.using(), and all settings and messages are read from the plugin config through
 * Plugin.getCore(). Before the report is saved, every player who is not online is added to the
 * offline tracker.
 */
package me.dorvitia.reports.commands;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.dorvitia.reports.main.Plugin;
import me.dorvitia.reports.tools.MySQLManager;
import me.dorvitia.reports.tools.UUIDTools;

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
	 * Description, usage text and permission all come from the plugin config, so the config must
	 * already be loaded when the command is constructed; no aliases are registered.
	 */
	public Report(String command) {
		super(command);
		this.description = Plugin.getCore().getConfig().getString("commands.descriptions.report");
		this.usageMessage = "/" + Plugin.getCore().getConfig().getString("commands.report");
		this.setPermission(Plugin.getCore().getConfig().getString("permissions.commands.report"));
		this.setAliases(new ArrayList<String>());
	}

	public boolean execute(CommandSender sender, String commandLabel, String[] args){
		if (sender instanceof Player){
			Player player = (Player)sender;
			FileConfiguration config = Plugin.getCore().getConfig();
			// A sender gets past this check by holding any one of the three per-type permissions;
			// the specific type is checked again once the first argument is known.
			if(!player.hasPermission(config.getString("permissions.commands.report.bug")) 
					&& !player.hasPermission(config.getString("permissions.commands.report.player")) 
					&& !player.hasPermission(config.getString("permissions.commands.report.suggestion"))){
				player.sendMessage(ChatColor.RED 
						+ Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.no-permission")));
				
			}else if(args.length == 0){
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
						Plugin.getCore().getConfig().getString("commands.help.report")));
				
			}else if(args.length == 1){
				if(args[0].equalsIgnoreCase("Bug") || args[0].equalsIgnoreCase("Player") || args[0].equalsIgnoreCase("Suggestion")){
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
							Plugin.getCore().getConfig().getString("commands.help.report")));
				}else{
					player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.unrecognized-parameter")));
				}
				
			}else if(args.length >= 2){
				// Lowercase type name, reused below as the suffix of the table-name key and of the
				// realtime-message key.
				String type = "";
				
				if(args[0].equalsIgnoreCase("Bug")){
					if(!player.hasPermission(config.getString("permissions.commands.report.bug"))){
						player.sendMessage(ChatColor.RED 
								+ Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.no-permission")));
						return true;
					}
					type = "bug";
				}else if(args[0].equalsIgnoreCase("Suggestion")){
					if(!player.hasPermission(config.getString("permissions.commands.report.suggestion"))){
						player.sendMessage(ChatColor.RED 
								+ Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.no-permission")));
						return true;
					}
					type = "suggestion";
				}else if(args[0].equalsIgnoreCase("Player")){
					if(!player.hasPermission(config.getString("permissions.commands.report.player"))){
						player.sendMessage(ChatColor.RED 
								+ Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.no-permission")));
						return true;
					}
					type = "player";
					// A player report needs both a target name and a message, so "/report player
					// Name" with nothing after the name shows help instead.
					if(args.length == 2){
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', Plugin.getCore().getConfig().getString("commands.help.report")));
						return true;
					}
				}else{
					player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.unrecognized-parameter")));
					return true;
				}
				
				// The table is looked up per type, so each report type has its own table and its
				// own limit.
				String tableName = Plugin.getCore().getConfig().getString("mysql.table-names." + type);
				
				// Starts from bugs.yml and swaps in players.yml or suggestions.yml; the
				// equalsIgnoreCase tests match the lowercase type set above.
				File myFile = new File(Plugin.getCore().getDataFolder() + "/reports/", "bugs.yml");
				if(type.equalsIgnoreCase("Player")) myFile = new File(Plugin.getCore().getDataFolder() + "/reports/", "players.yml");
				else if(type.equalsIgnoreCase("Suggestion")) myFile = new File(Plugin.getCore().getDataFolder() + "/reports/", "suggestions.yml");
				YamlConfiguration configuration = YamlConfiguration.loadConfiguration(myFile);
				
				// In MySQL the count is the number of rows whose uuid column is the sender's UUID;
				// in YAML it is the number of timestamp keys under the sender's UUID section, with
				// a missing file or section counting as zero.
				int currentReports;
				if(MySQLManager.using()){
					currentReports = Plugin.getCore().getMySQLManager().getRowAmount(tableName, "uuid", player.getUniqueId().toString());
				}else if(!myFile.exists() || !configuration.isConfigurationSection(player.getUniqueId().toString())){
					currentReports = 0;
				}else{
					currentReports = configuration.getConfigurationSection(player.getUniqueId().toString()).getKeys(false).size();
				}

				int reportLimit = Plugin.getCore().getConfig().getInt("report-settings.max-reports");
				
				// The limit is inclusive: with max-reports 3 and three stored reports of this
				// type, a fourth attempt is refused and the message's placeholders show 3 and 3.
				if(currentReports >= reportLimit){
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', Plugin.getCore().getConfig().getString("messages.errors.exceeded-reports-limit")
							.replace("%reports_amount%", Integer.toString(currentReports)).replace("%reports_limit%", Integer.toString(reportLimit))));
					return true;
				}
				
				// Column layout for the MySQL insert is uuid, msg, date, plus target at index 3
				// for player reports; values is rebuilt whenever columns is, so both arrays keep
				// the same length, and msg, target and date are filled in further down.
				String[] columns = new String[3];
				String[] values = new String[columns.length];
				
				if(type.equalsIgnoreCase("Player")){
					columns = new String[4];
					columns[3] = "target";
					values = new String[columns.length];
				}
				columns[0] = "uuid";
				columns[1] = "msg";
				columns[2] = "date";
				values[0] = player.getUniqueId().toString();
				
				// For "/report player Name griefing here" the target is args[1] and the message is
				// "griefing here"; for "/report bug falls through floor" the message starts at
				// args[1] and is "falls through floor".
				int msgStartIndex = 1;
				if(type.equalsIgnoreCase("Player")){
					msgStartIndex = 2;
				}
				String msg = "";
				for(int i = msgStartIndex; i < args.length; i++){
					if(!msg.isEmpty()){
						msg += " ";
					}
					msg += args[i];
				}
				
				// The formatted time is split into day, month, year, hours, minutes and seconds
				// and rejoined with dashes into a dd-MM-yyyy-HH-mm-ss key, which names this
				// report's section in YAML and fills the date column in MySQL. Both splits read
				// the same Date, so the two halves always agree.
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				formatter.setTimeZone(TimeZone.getDefault());
				Date now = new Date();
				String[] dateSplitted = formatter.format(now).split(" ")[0].split("-");
				String[] timeSplitted = formatter.format(now).split(" ")[1].split(":");
				String date = dateSplitted[0] + "-" + dateSplitted[1] + "-" + dateSplitted[2] + "-" + timeSplitted[0] + "-" + timeSplitted[1] + "-" + timeSplitted[2];
				
				if(MySQLManager.using()){
					values[1] = msg;
				}else{
					// The YAML changes are held in memory until the save at the end, so a return
					// on an invalid target or a self-report leaves the file unchanged.
					configuration.set(player.getUniqueId().toString() + "." + date + ".msg", msg);
				}
				
				if(type.equalsIgnoreCase("Player")){
					String name = args[1];
					
					boolean isValid = false;
					// The name is matched case-insensitively against every known offline player;
					// an entry whose getName() throws a NullPointerException is logged to the
					// console and skipped instead of ending the command.
					for(OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()){
						try{
							if(offlinePlayer.getName().equalsIgnoreCase(name)){
								isValid = true;
								break;
							}
						}catch(NullPointerException e){
							Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[WARNING] -> It seems the player '" + offlinePlayer.getUniqueId() + "' is a non-existing player and will be ignored for now. "
									+ "Resetting your usercache.json file will most of the time fix the issue.");
						}
					}
					
					if(!isValid){
						player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.player-is-invalid")));
						return true;
					}
					
					// The player found by name is compared with the sender by UUID, so reporting
					// yourself is refused even when the name is typed in a different case.
					OfflinePlayer target = UUIDTools.getOfflinePlayerByName(name);
					if(target.getUniqueId().equals(player.getUniqueId())){
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', Plugin.getCore().getConfig().getString("messages.errors.can-not-report-yourself")));
						return true;
						
					}else{
						// MySQL stores the target's UUID in the fourth column, while YAML stores
						// the target's name under the report's timestamp key.
						if(MySQLManager.using()){
							try{
								values[3] = target.getUniqueId().toString();
							}catch (Exception e){
								e.printStackTrace();
							}
						}else{
							configuration.set(player.getUniqueId().toString() + "." + date + ".target", target.getName());
						}
					}
				}
				
				// Online players who hold the realtime permission get the type-specific line, such
				// as messages.other.realtime-message.bug with %player% replaced, followed by a
				// date-and-time line built from the same split fields as the storage key.
				boolean announceRealtime = Plugin.getCore().getConfig().getBoolean("messages.other.realtime-message.announce");
				String realTimePermission = Plugin.getCore().getConfig().getString("permissions.receive-realtime-reports");
				
				if(announceRealtime){
					for(Player staff : Bukkit.getOnlinePlayers()){
						if(staff.hasPermission(realTimePermission)){
							staff.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig()
									.getString("messages.other.realtime-message." + type.toLowerCase()).replace("%player%", player.getName())));
							staff.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.other.realtime-message.date-and-time")
									.replace("%time%", timeSplitted[0] + ":" + timeSplitted[1] + ":" + timeSplitted[2])
									.replace("%date%", dateSplitted[0] + "-" + dateSplitted[1] + "-" + dateSplitted[2])));
						}
					}
				}

				// The confirmation text to the reporter is chosen by report type.
				if(type.equalsIgnoreCase("Bug")){
					player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.other.bug-reported")));
				}else if(type.equalsIgnoreCase("Player")){
					player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.other.player-reported")));
				}else if(type.equalsIgnoreCase("Suggestion")){
					player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.other.suggestion-reported")));
				}
				
				// The UUIDs of the players offline now go to the tracker that PlayerJoin reads, so
				// they are told of missed reports on their next join.
				ArrayList<String> playerList = new ArrayList<String>();
				OfflinePlayer[] offlinePlayers = Bukkit.getServer().getOfflinePlayers();
				for(OfflinePlayer offlinePlayer : offlinePlayers){
					if(!offlinePlayer.isOnline()){
						playerList.add(offlinePlayer.getUniqueId().toString());
					}
				}
				String trackerTable = Plugin.getCore().getConfig().getString("mysql.table-names.offline-tracker");
				File trackerFile = new File(Plugin.getCore().getDataFolder(), "offlineTracker.yml");
				YamlConfiguration tracker = YamlConfiguration.loadConfiguration(trackerFile);
				List<String> trackedList = tracker.getStringList("list");
				// In YAML the list gains each UUID at most once. In MySQL a UUID without a tracker
				// row gets a new row with updated set to 0, and one that already has a row has its
				// updated cell reset to 0.
				for(String uuid : playerList){
					if(!MySQLManager.using()){
						if(!trackedList.contains(uuid)) trackedList.add(uuid);
					}else if(Plugin.getCore().getMySQLManager().getDataByField(trackerTable, "uuid", uuid, "id") == null){
						Plugin.getCore().getMySQLManager().createRow(trackerTable, new String[]{"uuid", "updated"}, new String[]{uuid, "0"});
					}else{
						Plugin.getCore().getMySQLManager().updateCell(trackerTable, "uuid", uuid, "updated", "0");
					}
				}
				// The tracker file is written once, after the loop, and only for YAML storage.
				if(!MySQLManager.using()){
					tracker.set("list", trackedList);
					try{
						tracker.save(trackerFile);
					}catch (IOException e){
						e.printStackTrace();
					}
				}
				
				// The report itself is persisted last: as one MySQL row, or as six separate date
				// fields under the timestamp key followed by a single save of the type's YAML
				// file.
				if(MySQLManager.using()){
					values[2] = date;
					Plugin.getCore().getMySQLManager().createRow(tableName, columns, values);
				}else{
					configuration.set(player.getUniqueId().toString() + "." + date + ".date.day", dateSplitted[0]);
					configuration.set(player.getUniqueId().toString() + "." + date + ".date.month", dateSplitted[1]);
					configuration.set(player.getUniqueId().toString() + "." + date + ".date.year", dateSplitted[2]);
					configuration.set(player.getUniqueId().toString() + "." + date + ".date.hours", timeSplitted[0]);
					configuration.set(player.getUniqueId().toString() + "." + date + ".date.minutes", timeSplitted[1]);
					configuration.set(player.getUniqueId().toString() + "." + date + ".date.seconds", timeSplitted[2]);
					try{
						configuration.save(myFile);
					}catch (IOException e){
						e.printStackTrace();
					}
				}
			}
		}else if(sender instanceof ConsoleCommandSender){
			Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', 
					Plugin.getCore().getConfig().getString("messages.errors.player-only-command")));
		}
		return false;
	}
}
