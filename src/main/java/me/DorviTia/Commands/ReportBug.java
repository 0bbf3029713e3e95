/*
 * Handles the ReportBug command. A player who holds the permission set in the config gives a bug
 * description, which is joined from all arguments and added to reports/bugs.yml under the player's
 * UUID and a timestamp key, after a confirmation message. The console gets a player-only notice
 * instead. The YAML file is loaded and saved on every use, so it builds up a list of past reports.
 */
package me.DorviTia.Commands;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import me.dorvitia.reports.main.Plugin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ReportBug implements CommandExecutor {

    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        String command = cmd.getName();
        if (command.equalsIgnoreCase("ReportBug")) {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                // The permission node is not fixed in code but read from the config key
                // permissions.commands.reportbug.
                if (player.hasPermission(Plugin.getCore().getConfig().getString("permissions.commands.reportbug"))) {
                    if (args.length == 0) {
                        player.sendMessage(ChatColor.RED + "/ReportBug [Bug...]");
                    } else if (args.length >= 1) {
                        // Loaded from disk on each command, so new entries are added next to what
                        // earlier reports saved.
                        File file = new File(Plugin.getCore().getDataFolder() + "/reports/", "bugs.yml");
                        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                        String msg = "";
                        // Joins every argument with single spaces, so the arguments 'it' and
                        // 'crashes' become 'it crashes'.
                        for (int i = 0; i < args.length; i++) {
                            if (!msg.isEmpty()) {
                                msg = msg + " ";
                            }
                            msg = msg + args[i];
                        }
                        player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.other.bug-reported")));
                        Date date = new Date();
                        // getYear counts from 1900, so in 2024 it returns 124. The substring drops
                        // the first digit to give 24, and setYear(2024) makes later getYear calls
                        // return 2024, the four-digit year used below.
                        String year = Integer.toString(date.getYear());
                        date.setYear(Integer.parseInt("20" + year.substring(1)));
                        // The timestamp is unpadded, for example 5-3-2024-14-7-9, and has no dots,
                        // so it forms one path segment. Two reports by one player within the same
                        // second share a key, and the later one replaces the earlier.
                        String dateFormat = date.getDate() + "-" + (date.getMonth() + 1) + "-" + date.getYear() + "-" + date.getHours() + "-" + date.getMinutes() + "-" +date.getSeconds();
                        // Each entry sits at uuid.timestamp, with the text under msg and each date
                        // part stored as a number under date.
                        config.set(player.getUniqueId().toString() + "." + dateFormat + ".msg", msg);
                        config.set(player.getUniqueId().toString() + "." + dateFormat + ".date.day", date.getDate());
                        config.set(player.getUniqueId().toString() + "." + dateFormat + ".date.month", date.getMonth() + 1);
                        config.set(player.getUniqueId().toString() + "." + dateFormat + ".date.year", date.getYear());
                        config.set(player.getUniqueId().toString() + "." + dateFormat + ".date.hours", date.getHours());
                        config.set(player.getUniqueId().toString() + "." + dateFormat + ".date.minutes", date.getMinutes());
                        config.set(player.getUniqueId().toString() + "." + dateFormat + ".date.seconds", date.getSeconds());
                        try {
                            // If the save fails, the error is only printed; the confirmation has
                            // already been sent by then.
                            config.save(file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    player.sendMessage(ChatColor.RED+Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.error.no-permission")));
                }
            } else if (sender instanceof ConsoleCommandSender) {
                Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "This is a player-only command!");
            }
        }
        // Always returns true, so Bukkit does not print the usage text. Senders that are neither
        // players nor the console get no reply.
        return true;
    }
}
