// Stand-in for Paper's API (plain in-memory host): a configuration of nested sections addressed by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sections are kept as maps from key to value; "a.b.c" is key c of section b of section a. A
 * value missing here is looked up in the defaults, when there are any, by the getters that say so.
 */
public abstract class FileConfiguration {

    /** The top section. */
    final Map<String, Object> root = new LinkedHashMap<>();
    FileConfiguration defaults;
    boolean copyDefaults;
    String header;

    /** The whole configuration as file text. */
    public abstract String saveToString();

    /** Writes {@link #saveToString()} to the file, making its folders first. */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    /** Uses the other configuration's values for paths this one does not have. */
    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    /** Sets the value in the defaults (made empty first when there are none). */
    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new YamlConfiguration();
        }
        defaults.set(path, value);
    }

    /** The value at the path here, or else in the defaults; null when neither has it. */
    public Object get(String path) {
        Object value = find(path);
        if (value == null && defaults != null) {
            return defaults.get(path);
        }
        return value;
    }

    /** Sets the value, making the sections on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = (Map<String, Object>) child;
        }
        String last = keys[keys.length - 1];
        if (value == null) {
            section.remove(last);
        } else {
            section.put(last, value);
        }
    }

    public boolean contains(String path) {
        return contains(path, false);
    }

    /** Whether the path has a value here or, unless ignoreDefault, in the defaults. */
    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? find(path) : get(path)) != null;
    }

    /** Whether the path has a value here (or in the defaults too, when defaults are copied). */
    public boolean isSet(String path) {
        return copyDefaults ? contains(path) : find(path) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value != null ? value.toString() : null;
    }

    /** The number at the path, else the default's, else 0. */
    public int getInt(String path) {
        Object value = find(path);
        if (value instanceof Number number) {
            return number.intValue();
        }
        return defaultValue(path) instanceof Number number ? number.intValue() : 0;
    }

    /** The number at the path, else the default's, else 0. */
    public double getDouble(String path) {
        Object value = find(path);
        if (value instanceof Number number) {
            return number.doubleValue();
        }
        return defaultValue(path) instanceof Number number ? number.doubleValue() : 0;
    }

    /** The boolean at the path, else the default's, else false. */
    public boolean getBoolean(String path) {
        return getBoolean(path, defaultValue(path) instanceof Boolean fallback && fallback);
    }

    /** The boolean at the path here (the defaults are not read), else def. */
    public boolean getBoolean(String path, boolean def) {
        return find(path) instanceof Boolean value ? value : def;
    }

    /** Whether the value at the path (or in the defaults) is a real boolean. */
    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    /** The strings, numbers, booleans and characters of the list at the path as text; empty when no list. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object element : list) {
                if (element instanceof String || element instanceof Number || element instanceof Boolean
                        || element instanceof Character) {
                    result.add(String.valueOf(element));
                }
            }
        }
        return result;
    }

    private Object defaultValue(String path) {
        return defaults != null ? defaults.get(path) : null;
    }

    /** The value at the path in this configuration alone. */
    private Object find(String path) {
        Object current = root;
        for (String key : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> section)) {
                return null;
            }
            current = section.get(key);
        }
        return current;
    }

    /** The values to write: this configuration's, with the defaults' added where missing when they are copied. */
    Map<String, Object> valuesToSave() {
        Map<String, Object> values = deepCopy(root);
        if (copyDefaults && defaults != null) {
            mergeMissing(values, defaults.root);
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static void mergeMissing(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            Object present = into.get(entry.getKey());
            if (present == null) {
                into.put(entry.getKey(), entry.getValue() instanceof Map<?, ?> map
                        ? deepCopy((Map<String, Object>) map) : entry.getValue());
            } else if (present instanceof Map<?, ?> presentMap && entry.getValue() instanceof Map<?, ?> defaultMap) {
                mergeMissing((Map<String, Object>) presentMap, (Map<String, Object>) defaultMap);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> deepCopy(Map<String, Object> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        map.forEach((key, value) -> copy.put(key, value instanceof Map<?, ?> child
                ? deepCopy((Map<String, Object>) child) : value));
        return copy;
    }
}
