// Stand-in for Paper's API (plain in-memory host): creates, enables and disables a JavaPlugin as the server does.
package org.bukkit.standin;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A JavaPlugin takes what it needs from the loader while its constructor runs: the loader hands
 * it over in {@link #load}, on the same thread, just before it creates the plugin's main class.
 */
public final class StandInPluginLoader {

    /** What a JavaPlugin is given by its loader, and whether it is enabled. */
    public static final class Init {

        private final PluginDescriptionFile description;
        private final File dataFolder;
        private final ClassLoader classLoader;
        private final Logger logger;
        private boolean enabled;

        Init(PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
            this.description = description;
            this.dataFolder = dataFolder;
            this.classLoader = classLoader;
            this.logger = pluginLogger(description.getName());
        }

        public PluginDescriptionFile description() {
            return description;
        }

        public File dataFolder() {
            return dataFolder;
        }

        public ClassLoader classLoader() {
            return classLoader;
        }

        public Logger logger() {
            return logger;
        }

        public boolean enabled() {
            return enabled;
        }
    }

    private static final ThreadLocal<Init> LOADING = new ThreadLocal<>();
    private static final Map<JavaPlugin, Init> LOADED = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInPluginLoader() {
    }

    /** Called by JavaPlugin's constructor: what the loader prepared for it. */
    public static Init take() {
        Init init = LOADING.get();
        LOADING.remove();
        if (init == null) {
            throw new IllegalStateException("A JavaPlugin is created by the server's plugin loader, not with new");
        }
        return init;
    }

    /** Creates the main class named by the description with the class loader; its data folder is plugins/NAME. */
    public static JavaPlugin load(PluginDescriptionFile description, File pluginsFolder, ClassLoader classLoader)
            throws ReflectiveOperationException {
        Init init = new Init(description, new File(pluginsFolder, description.getName()), classLoader);
        LOADING.set(init);
        try {
            Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, classLoader)
                    .asSubclass(JavaPlugin.class);
            JavaPlugin plugin = main.getDeclaredConstructor().newInstance();
            LOADED.put(plugin, init);
            return plugin;
        } finally {
            LOADING.remove();
        }
    }

    /**
     * Registers the plugin's commands with the server, marks it enabled and calls onEnable. An
     * exception from onEnable is printed and the plugin is disabled again, as a server does.
     */
    public static void enable(JavaPlugin plugin, StandInServer server) {
        Init init = LOADED.get(plugin);
        PluginDescriptionFile description = plugin.getDescription();
        for (String name : description.getCommands().keySet()) {
            PluginCommand command = plugin.getCommand(name);
            server.registerCommand(command);
        }
        StandInServer.print("[Server] INFO: Enabling " + description.getName() + " v" + description.getVersion());
        init.enabled = true;
        try {
            plugin.onEnable();
        } catch (RuntimeException | Error e) {
            StandInServer.print("[Server] ERROR: Error occurred while enabling " + description.getName() + ": " + e);
            e.printStackTrace();
            disable(plugin, server);
        }
    }

    /** Calls onDisable, fires PluginDisableEvent, then cancels the plugin's tasks and forgets its handlers. */
    public static void disable(JavaPlugin plugin, StandInServer server) {
        Init init = LOADED.get(plugin);
        if (!init.enabled) {
            return;
        }
        StandInServer.print("[Server] INFO: Disabling " + plugin.getName());
        init.enabled = false;
        try {
            plugin.onDisable();
        } catch (RuntimeException | Error e) {
            StandInServer.print("[Server] ERROR: Error occurred while disabling " + plugin.getName() + ": " + e);
            e.printStackTrace();
        }
        server.getPluginManager().callEvent(new PluginDisableEvent(plugin));
        server.getScheduler().cancelTasks(plugin);
        server.getPluginManager().unregisterAll(plugin);
    }

    /** A logger whose records print as "[NAME] LEVEL: message" through the server. */
    private static Logger pluginLogger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        SimpleFormatter formatter = new SimpleFormatter();
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String line = "[" + name + "] " + record.getLevel().getName() + ": " + formatter.formatMessage(record);
                if (record.getThrown() != null) {
                    line += ": " + record.getThrown();
                }
                StandInServer.print(line);
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }
}
