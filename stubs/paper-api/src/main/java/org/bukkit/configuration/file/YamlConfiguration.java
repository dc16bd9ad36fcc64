// Stand-in for Paper's API (plain in-memory host): a configuration read from and written as YAML with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.standin.StandInServer;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Reads YAML with SnakeYAML's safe constructor and writes block style with a two-space indent,
 * keeping only the header text that was set through the options.
 */
public class YamlConfiguration extends FileConfiguration {

    private final YamlConfigurationOptions options = new YamlConfigurationOptions(this);

    public YamlConfigurationOptions options() {
        return options;
    }

    /** The file's configuration; empty when it is missing or cannot be read (which is printed). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) {
            return config;
        }
        try {
            config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException | YAMLException e) {
            // This is printed to the host console, whereas Bukkit logs it at SEVERE through the
            // server logger along with the exception.
            StandInServer.print("[Server] ERROR: Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    /** The reader's configuration; empty when it cannot be read (which is printed). */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (reader) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                text.append(buffer, 0, read);
            }
            config.loadFromString(text.toString());
        } catch (IOException | YAMLException e) {
            StandInServer.print("[Server] ERROR: Cannot load configuration from stream: " + e.getMessage());
        }
        return config;
    }

    /**
     * Comments in the text are dropped, including any header, unlike Bukkit, which reads them back
     * so they survive a later save.
     */
    private void loadFromString(String text) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
        root.clear();
        if (loaded instanceof Map<?, ?> map) {
            root.putAll(toSection(map));
        } else if (loaded != null) {
            throw new YAMLException("Top level is not a map");
        }
    }

    /** Nested maps become sections with text keys. */
    private static Map<String, Object> toSection(Map<?, ?> map) {
        Map<String, Object> section = new LinkedHashMap<>();
        map.forEach((key, value) -> section.put(String.valueOf(key),
                value instanceof Map<?, ?> child ? toSection(child) : value));
        return section;
    }

    /** Block-style YAML, after the header as "# " comment lines and a blank line when there is one. */
    @Override
    public String saveToString() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setIndent(2);
        Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(dumperOptions), dumperOptions);
        Map<String, Object> values = valuesToSave();
        String body = values.isEmpty() ? "" : yaml.dump(values);
        if (header == null || header.isEmpty()) {
            return body;
        }
        StringBuilder text = new StringBuilder();
        for (String line : header.split("\n", -1)) {
            text.append(line.isEmpty() ? "#" : "# " + line).append('\n');
        }
        return text.append('\n').append(body).toString();
    }
}
