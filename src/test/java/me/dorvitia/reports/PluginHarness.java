package me.dorvitia.reports;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import me.dorvitia.reports.main.Plugin;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Loads the plugin in the stand-in server, as the README's start does, in a folder of its own,
 * and drives it with the console's lines.
 */
abstract class PluginHarness {

    @TempDir
    File dir;
    File data;
    StandInServer server;
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Starts the plugin; settings are config.yml paths and values that replace the defaults. */
    void start(Object... settings) throws Exception {
        // The same temporary folder is reused by every start in a test, so reports and config.yml
        // survive a restart.
        data = new File(dir, "plugins/Reports");
        // With no settings, nothing is written here and the plugin's saveDefaultConfig creates
        // config.yml. A file written by an earlier start in the same test stays in place.
        if (settings.length > 0) {
            // The path is relative, so the tests must run from the project root.
            YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("src/main/resources/config.yml"));
            // Settings are path/value pairs. An odd count fails on the missing value.
            for (int i = 0; i < settings.length; i += 2) {
                config.set((String) settings[i], settings[i + 1]);
            }
            config.save(new File(data, "config.yml"));
        }
        // Console output goes to out with autoflush, so tests can search it as soon as a line has
        // run.
        server = new StandInServer(dir, new PrintStream(out, true));
        server.loadPlugin();
    }

    void run(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
    }

    StandInPlayer player(String name) {
        return (StandInPlayer) Bukkit.getServer().getOfflinePlayer(name);
    }

    List<String> messages(String name) {
        return player(name).getMessages();
    }

    String last(String name) {
        List<String> messages = messages(name);
        // Returns null when the player has no messages.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** A message from the plugin's config.yml, coloured as the plugin sends it. */
    String msg(String path) {
        return Plugin.getCore().colorText(Plugin.getCore().getConfig().getString(path));
    }

    ItemStack slot(String name, int slot) {
        return player(name).getOpenInventory().getTopInventory().getItem(slot);
    }

    String title(String name) {
        // Returns null when the player has no open view, as after the plugin closes one.
        return player(name).getOpenInventory() == null ? null : player(name).getOpenInventory().getTitle();
    }

    /** The player's reports in a file under reports/, keyed by date-time. */
    ConfigurationSection reports(String file, String name) {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(data, "reports/" + file));
        ConfigurationSection section = config.getConfigurationSection(player(name).getUniqueId().toString());
        // A player with no reports gets an empty section, so getKeys is empty rather than a null
        // section.
        return section != null ? section : new YamlConfiguration();
    }
}
