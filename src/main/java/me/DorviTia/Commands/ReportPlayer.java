/*
 * Handles the ReportPlayer command. A permitted player names a target and gives a reason. The
 * target name is checked through UUIDTools, and the reason, the target's name and a timestamp are
 * added to reports/players.yml under the reporter's UUID. The file is loaded and saved on every
 * use, so reports build up across commands. The console only gets a player-only notice.
 */
package me.DorviTia.Commands;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import me.dorvitia.reports.main.Plugin;
import me.dorvitia.reports.tools.UUIDTools;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ReportPlayer implements CommandExecutor {

    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        String command = cmd.getName();
        if (command.equalsIgnoreCase("ReportPlayer")) {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                // The permission node comes from the config key permissions.commands.reportplayer,
                // not from code.
                if (player.hasPermission(Plugin.getCore().getConfig().getString("permissions.commands.reportplayer"))) {
                    // A target name and at least one reason word are needed; with fewer arguments
                    // only the usage line is shown.
                    if (args.length == 0||args.length == 1) {
                        player.sendMessage(ChatColor.RED + "/ReportPlayer [Player] [Reason...]");
                    } else if (args.length >= 2) {
                        String name = args[0];
                        // If UUIDTools returns null for the name, the command ends with the
                        // invalid-player message before anything is written.
                        if(UUIDTools.getOfflinePlayerByName(name) == null){
                            player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.errors.player-is-invalid")));
                            return true;
                        }
                        // The target is looked up again through Bukkit by the same name; only its
                        // name is kept in the report.
                        OfflinePlayer target = Bukkit.getServer().getOfflinePlayer(name);
                        File file = new File(Plugin.getCore().getDataFolder() + "/reports/", "players.yml");
                        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                        String msg = "";
                        // Starts at 1 because args[0] is the target, so '/ReportPlayer Alex spam
                        // chat' gives the reason 'spam chat'.
                        for (int i = 1; i < args.length; i++) {
                            if (!msg.isEmpty()) {
                                msg = msg + " ";
                            }
                            msg = msg + args[i];
                        }
                        player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig().getString("messages.other.player-reported")));
                        Date date = new Date();
                        String year = Integer.toString(date.getYear());
                        // getYear counts from 1900: in 2024 it is 124, which becomes "24" and then
                        // 2024. After setYear(2024), getYear returns 2024 for the key and fields.
                        date.setYear(Integer.parseInt("20" + year.substring(1)));
                        // The timestamp is unpadded, such as 5-3-2024-14-7-9. A second report by
                        // the same player in the same second writes to the same keys and replaces
                        // the first.
                        String dateFormat = date.getDate() + "-" + (date.getMonth() + 1) + "-" + date.getYear() + "-" + date.getHours() + "-" + date.getMinutes() + "-" +date.getSeconds();
                        // Entries are keyed by the reporter's UUID, not the target's, so one
                        // reporter's reports against different players sit side by side.
                        config.set(player.getUniqueId().toString() + "." + dateFormat + ".msg", msg);
                        config.set(player.getUniqueId().toString() + "." + dateFormat + ".target", target.getName());
                        config.set(player.getUniqueId().toString() + "." + dateFormat + ".date.day", date.getDate());
                        config.set(player.getUniqueId().toString() + "." + dateFormat + ".date.month", date.getMonth() + 1);
                        config.set(player.getUniqueId().toString() + "." + dateFormat + ".date.year", date.getYear());
                        config.set(player.getUniqueId().toString() + "." + dateFormat + ".date.hours", date.getHours());
                        config.set(player.getUniqueId().toString() + "." + dateFormat + ".date.minutes", date.getMinutes());
                        config.set(player.getUniqueId().toString() + "." + dateFormat + ".date.seconds", date.getSeconds());
                        try {
                            // If the save fails, the error is only printed; the player has already
                            // received the confirmation.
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
        // Always returns true, so Bukkit never prints usage text. Senders that are neither players
        // nor the console get no reply.
        return true;
    }
}
