// Stand-in for Paper's API (plain in-memory host): the base class of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.standin.StandInPluginLoader;

/**
 * Its description, data folder, class loader (for bundled resources) and logger come from the
 * stand-in's plugin loader, which is the only one that may create it.
 */
public abstract class JavaPlugin implements Plugin {

    private final StandInPluginLoader.Init init;
    private final File configFile;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private FileConfiguration config;

    protected JavaPlugin() {
        init = StandInPluginLoader.take();
        configFile = new File(init.dataFolder(), "config.yml");
        init.description().getCommands().forEach((name, properties) -> {
            List<String> aliases = new ArrayList<>();
            Object declared = properties.get("aliases");
            if (declared instanceof List<?> list) {
                list.forEach(alias -> aliases.add(String.valueOf(alias)));
            } else if (declared != null) {
                aliases.add(String.valueOf(declared));
            }
            commands.put(name, new PluginCommand(name, aliases, this));
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final String getName() {
        return init.description().getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return init.description();
    }

    @Override
    public Logger getLogger() {
        return init.logger();
    }

    @Override
    public final boolean isEnabled() {
        return init.enabled();
    }

    /** plugins/NAME under the server folder. */
    public final File getDataFolder() {
        return init.dataFolder();
    }

    /** The command of that name declared in plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /** A resource bundled with the plugin, or null when there is none. */
    public InputStream getResource(String filename) {
        try {
            URL url = init.classLoader().getResource(filename);
            if (url == null) {
                return null;
            }
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** The configuration of config.yml in the data folder, read on first use. */
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder again, with the bundled config.yml as its defaults. */
    public void reloadConfig() {
        YamlConfiguration loaded = YamlConfiguration.loadConfiguration(configFile);
        InputStream bundled = getResource("config.yml");
        if (bundled != null) {
            loaded.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(bundled,
                    StandardCharsets.UTF_8)));
        }
        config = loaded;
    }

    /** Writes the configuration to config.yml in the data folder. */
    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    /** Writes the bundled config.yml into the data folder unless a file is already there. */
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            saveResource("config.yml", false);
        }
    }

    /** Copies the bundled resource into the data folder; an existing file is kept unless replace is true. */
    public void saveResource(String resourcePath, boolean replace) {
        String path = resourcePath.replace('\\', '/');
        InputStream in = getResource(path);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
        }
        File out = new File(getDataFolder(), path);
        try (in) {
            if (out.exists() && !replace) {
                getLogger().log(Level.WARNING, "Could not save " + out.getName() + " to " + out
                        + " because " + out.getName() + " already exists.");
                return;
            }
            Files.createDirectories(out.getAbsoluteFile().getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }
}
