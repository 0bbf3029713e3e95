/*
 * Tells a player on join, once, that reports arrived while they were offline. It uses either a
 * MySQL tracker table or offlineTracker.yml in the plugin data folder, chosen by
 * MySQLManager.using(). In the database path, a row keyed by the player's UUID holds an id and an
 * "updated" flag that is set to 1 after the message is sent. In the file path, the UUID sits in a
 * string list under "list" and is removed on join, then the file is saved. Only players holding
 * the configured permission get the message.
 */
package me.dorvitia.reports.listeners;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.dorvitia.reports.main.Plugin;
import me.dorvitia.reports.tools.MySQLManager;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoin implements Listener {

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {

        Player player = event.getPlayer();
        String permission = Plugin.getCore().getConfig().getString("permissions.receive-offline-reports");
        String offlineTrackerTable = Plugin.getCore().getConfig().getString("mysql.table-names.offline-tracker");

        if (MySQLManager.using()) {
            try {

                Object idAttempt = Plugin.getCore().getMySQLManager()
                        .getDataByField(offlineTrackerTable, "uuid",
                        player.getUniqueId().toString(), "id");
                // No tracker row for this UUID means no reports were missed, so nothing is sent.
                if (idAttempt == null) {
                    return;
                }

                // The cast unboxes the returned value; a non-Integer or null result throws here or
                // on the next lookup and is handled by the catch below.
                int id = (int) idAttempt;
                int updated = (int) Plugin.getCore().getMySQLManager()
                        .getDataByField(offlineTrackerTable, "uuid",
                        player.getUniqueId().toString(), "updated");

                // A non-zero "updated" flag means there is nothing left to notify about
                if (updated != 0) {
                    return;
                }

                if (player.hasPermission(permission)) {

                    player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig()
                            .getString("messages.other.missed-reports")));

                    // The row is updated by its id, and only after the message was sent, so a
                    // player without the permission keeps an unset flag.
                    Plugin.getCore().getMySQLManager().updateCell(offlineTrackerTable,
                            "id", Integer.toString(id), "updated",
                            "1");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            File offlineTrackerFile = new File(Plugin.getCore().getDataFolder(), "offlineTracker.yml");
            YamlConfiguration offlineTrackerConfig = YamlConfiguration.loadConfiguration(offlineTrackerFile);
            // The list is edited and written back below.
            List<String> playerList = offlineTrackerConfig.getStringList("list");

            if (playerList.contains(player.getUniqueId().toString())) {

                if (player.hasPermission(permission)) {

                    player.sendMessage(Plugin.getCore().colorText(Plugin.getCore().getConfig()
                            .getString("messages.other.missed-reports")));
                }

                // Unlike the database path, the entry is removed whether or not the message was
                // sent.
                playerList.remove(player.getUniqueId().toString());
                offlineTrackerConfig.set("list", playerList);

                try {
                    offlineTrackerConfig.save(offlineTrackerFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
