// Stand-in for Bukkit's ConfigurationSection: values under dotted paths, with nested sections.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {

    /** The keys in file order; with deep, the dotted paths of nested keys too. */
    Set<String> getKeys(boolean deep);

    String getString(String path);

    int getInt(String path);

    boolean getBoolean(String path);

    List<String> getStringList(String path);

    boolean isConfigurationSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    /** Sets the value at the path, making the sections on the way; null removes it. */
    void set(String path, Object value);
}
