package me.dorvitia.reports.main;

import java.lang.reflect.Field;

import me.dorvitia.reports.commands.Report;
import me.dorvitia.reports.commands.Reports;
import me.dorvitia.reports.listeners.InventoryClick;
import me.dorvitia.reports.listeners.InventoryClose;
import me.dorvitia.reports.listeners.PlayerJoin;
import me.dorvitia.reports.tools.ConfigColors;
import me.dorvitia.reports.tools.MySQLManager;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandMap;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's main class: saves the default config, connects to MySQL when it is enabled, and
 * registers the commands under the names config.yml gives, and the listeners.
 */
public class Core extends JavaPlugin {

    private MySQLManager mySQLManager;
    private ConfigColors configColors;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Must come before the managers are built, because MySQLManager.connect reads the config
        // through Plugin.getCore().
        new Plugin(this);
        configColors = new ConfigColors();
        mySQLManager = new MySQLManager();
        // When this is off, connect is never called and MySQLManager.using() stays false.
        if (getConfig().getBoolean("mysql.enabled")) {
            mySQLManager.connect();
        }

        // The commands have no plugin.yml entry, so they go straight into the server's command
        // map, which the server keeps in its commandMap field.
        try {
            Field commandMapField = getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            CommandMap commandMap = (CommandMap) commandMapField.get(getServer());
            // The name in config.yml is the label players type. The plugin name is the fallback
            // prefix, so "<plugin name>:<label>" also reaches the command.
            commandMap.register(getName(), new Report(getConfig().getString("commands.report")));
            commandMap.register(getName(), new Reports(getConfig().getString("commands.reports")));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // If the lookup fails, neither command is registered, but the listeners below are
            // still registered.
            e.printStackTrace();
        }

        getServer().getPluginManager().registerEvents(new InventoryClick(), this);
        getServer().getPluginManager().registerEvents(new InventoryClose(), this);
        getServer().getPluginManager().registerEvents(new PlayerJoin(), this);
    }

    public String colorText(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public MySQLManager getMySQLManager() {
        return mySQLManager;
    }

    public ConfigColors getConfigColors() {
        return configColors;
    }

}
