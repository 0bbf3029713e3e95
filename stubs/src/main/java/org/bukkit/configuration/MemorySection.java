// Stand-in for Bukkit's MemorySection: a configuration section kept in memory, in insertion order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps values in insertion-ordered maps, always splitting paths at dots and turning Map values
 * into nested sections. Unlike Bukkit's, it has no defaults, an empty path gives null instead of
 * the section itself, getString gives null for a section, and getStringList turns every item, null
 * included, into text instead of skipping items that are not strings or primitive wrappers.
 */
public class MemorySection implements ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Object get(String path) {
        int dot = path.indexOf('.');
        Object value = values.get(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0) {
            return value;
        }
        return value instanceof MemorySection ? ((MemorySection) value).get(path.substring(dot + 1)) : null;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else if (value instanceof Map) {
                MemorySection section = new MemorySection();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    section.set(String.valueOf(entry.getKey()), entry.getValue());
                }
                values.put(path, section);
            } else {
                values.put(path, value);
            }
            return;
        }
        String key = path.substring(0, dot);
        if (!(values.get(key) instanceof MemorySection)) {
            if (value == null) {
                return;
            }
            values.put(key, new MemorySection());
        }
        ((MemorySection) values.get(key)).set(path.substring(dot + 1), value);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<String>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection) {
                for (String key : ((MemorySection) entry.getValue()).getKeys(true)) {
                    keys.add(entry.getKey() + "." + key);
                }
            }
        }
        return keys;
    }

    /** A scalar as text; null for a missing path or a section. */
    @Override
    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof MemorySection ? null : value.toString();
    }

    @Override
    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    /** An ArrayList of the list's items as text, empty when the path holds no list. */
    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<String>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                list.add(String.valueOf(item));
            }
        }
        return list;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof MemorySection;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof MemorySection ? (MemorySection) value : null;
    }

    /** The section as nested maps, for writing out. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof MemorySection ? ((MemorySection) value).toMap() : value);
        }
        return map;
    }
}
