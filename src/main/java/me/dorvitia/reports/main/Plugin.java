/*
 * Keeps one Core in a static field: the constructor sets it and getCore reads it.
 */
package me.dorvitia.reports.main;

public class Plugin {

    private static Core core;

    public Plugin (Core plugin) {
        core = plugin;
    }

    public static Core getCore() {
        return core;
    }

}
