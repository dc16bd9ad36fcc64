// Stand-in for Paper's API (plain in-memory host): starts the stand-in server with one plugin and reads console lines.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Command line: {@code java -cp "STANDIN_JAR:DEPENDENCIES" org.bukkit.standin.Launcher PLUGIN.jar [SERVER_FOLDER]}
 * (the server folder defaults to ./server). The plugin is enabled, then every line of standard
 * input is one console action (see {@link Host#run}); at the end of input the plugin is disabled.
 * Tests call {@link #start(File)} instead, with the plugin on the classpath.
 */
public final class Launcher {

    private Launcher() {
    }

    /** A started server with its one enabled plugin. */
    public record Host(JavaPlugin plugin, StandInServer server) {

        /**
         * Runs one console line and returns what it printed. The actions:
         * {@code join NAME}, {@code NAME /command args} (the player types it), {@code /command args}
         * (the console types it), {@code tab NAME /command args} (prints the completions of the
         * last word; a trailing space starts an empty one), {@code tick N}, {@code hold NAME SLOT},
         * {@code use NAME}, {@code click NAME SLOT}, {@code drink NAME}, {@code inv NAME},
         * {@code quit NAME}. Anything else prints an error line.
         */
        public String run(String line) {
            return StandInServer.capture(() -> act(this, line));
        }

        /** Disables the plugin, as the server does when it stops. */
        public void stop() {
            StandInPluginLoader.disable(plugin, server);
        }
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("Usage: java -cp STANDIN_JAR:DEPENDENCIES org.bukkit.standin.Launcher PLUGIN.jar [SERVER_FOLDER]");
            System.exit(2);
        }
        File jar = new File(args[0]);
        if (!jar.isFile()) {
            System.err.println("No plugin jar at " + jar);
            System.exit(2);
        }
        File serverFolder = new File(args.length > 1 ? args[1] : "server");
        PluginDescriptionFile description;
        try (JarFile file = new JarFile(jar)) {
            ZipEntry entry = file.getEntry("plugin.yml");
            if (entry == null) {
                throw new IllegalArgumentException(jar + " has no plugin.yml");
            }
            try (InputStream in = file.getInputStream(entry)) {
                description = new PluginDescriptionFile(in);
            }
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Launcher.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        Host host = start(serverFolder, description, loader);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank() || line.strip().startsWith("#")) {
                continue;
            }
            StandInServer.print("> " + line);
            host.run(line);
        }
        host.stop();
    }

    /**
     * Starts a new server in the folder (replacing Bukkit's current one) with the plugin whose
     * plugin.yml the context class loader finds, enabled; returns it.
     */
    public static Host start(File serverFolder) throws IOException, ReflectiveOperationException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("No plugin.yml on the classpath");
            }
            description = new PluginDescriptionFile(in);
        }
        return start(serverFolder, description, loader);
    }

    /**
     * Makes the server folder with plugins/ and a bStats config that keeps bStats disabled, sets a
     * new server, creates the plugin's main class with the loader and enables it.
     */
    private static Host start(File serverFolder, PluginDescriptionFile description, ClassLoader loader)
            throws IOException, ReflectiveOperationException {
        File plugins = new File(serverFolder, "plugins");
        File bStats = new File(new File(plugins, "bStats"), "config.yml");
        YamlConfiguration bStatsConfig = YamlConfiguration.loadConfiguration(bStats);
        bStatsConfig.set("enabled", false);
        bStatsConfig.save(bStats);
        StandInServer server = new StandInServer(serverFolder);
        Bukkit.setServer(server);
        JavaPlugin plugin = StandInPluginLoader.load(description, plugins, loader);
        StandInPluginLoader.enable(plugin, server);
        return new Host(plugin, server);
    }

    // ---- console actions

    private static void act(Host host, String rawLine) {
        String line = rawLine.replace("\r", "").replace("\n", "");
        String[] words = line.strip().split("\\s+");
        StandInServer server = host.server();
        try {
            if (words[0].startsWith("/")) {
                server.dispatchCommand(server.console(), line.strip().substring(1));
                return;
            }
            switch (words[0]) {
                case "join" -> join(server, argument(words, 1));
                case "tick" -> {
                    int ticks = number(argument(words, 1));
                    server.tick(ticks);
                    StandInServer.print("[Server] Advanced " + ticks + " ticks (now at tick " + server.getCurrentTick() + ")");
                }
                case "tab" -> {
                    Player player = player(argument(words, 1));
                    String command = line.stripLeading().substring(3).stripLeading().substring(words[1].length()).stripLeading();
                    if (!command.startsWith("/")) {
                        throw new IllegalArgumentException("Expected: tab NAME /command args");
                    }
                    List<String> completions = server.tabComplete(player, command.substring(1));
                    StandInServer.print("[tab] " + (completions.isEmpty() ? "(none)" : String.join(", ", completions)));
                }
                case "hold" -> {
                    StandInPlayer player = player(argument(words, 1));
                    player.holdSlot(number(argument(words, 2)));
                    StandInServer.print("[Server] " + player.getName() + " holds slot "
                            + player.getInventory().getHeldItemSlot());
                }
                case "use" -> {
                    StandInPlayer player = player(argument(words, 1));
                    StandInServer.print("[Server] " + player.getName() + " right-clicks holding "
                            + player.getInventory().getItemInMainHand().getType());
                    player.rightClick();
                }
                case "click" -> {
                    StandInPlayer player = player(argument(words, 1));
                    int slot = number(argument(words, 2));
                    StandInServer.print("[Server] " + player.getName() + " clicks slot " + slot + " of \""
                            + plain(player.getOpenInventory().title()) + "\"");
                    player.clickSlot(slot);
                }
                case "drink" -> {
                    StandInPlayer player = player(argument(words, 1));
                    StandInServer.print("[Server] " + player.getName() + " drinks "
                            + player.getInventory().getItemInMainHand().getType());
                    player.drinkHeld();
                }
                case "inv" -> printInventories(player(argument(words, 1)));
                case "quit" -> {
                    StandInPlayer player = player(argument(words, 1));
                    player.quit();
                    StandInServer.print("[Server] " + player.getName() + " left the game");
                }
                default -> {
                    if (words.length >= 2 && words[1].startsWith("/")) {
                        Player player = player(words[0]);
                        String command = line.stripLeading().substring(words[0].length()).strip();
                        server.dispatchCommand(player, command.substring(1));
                    } else {
                        StandInServer.print("[Server] Unknown action: " + line.strip());
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            StandInServer.print("[Server] " + e.getMessage());
        } catch (RuntimeException e) {
            StandInServer.print("[Server] ERROR: " + line.strip() + " failed: " + e);
            e.printStackTrace();
        }
    }

    private static void join(StandInServer server, String name) {
        if (Bukkit.getOnlinePlayers().stream().anyMatch(online -> online.getName().equalsIgnoreCase(name))) {
            throw new IllegalArgumentException(name + " is already online");
        }
        StandInPlayer player = new StandInPlayer(name, server.world("world").getSpawnLocation());
        server.addPlayer(player);
        StandInServer.print("[Server] " + name + " joined the game");
    }

    private static String argument(String[] words, int index) {
        if (index >= words.length) {
            throw new IllegalArgumentException("Missing argument in: " + String.join(" ", words));
        }
        return words[index];
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + text);
        }
    }

    private static StandInPlayer player(String name) {
        if (Bukkit.getPlayer(name) instanceof StandInPlayer player) {
            return player;
        }
        throw new IllegalArgumentException("No player named " + name + " is online");
    }

    /** The player's inventory slot by slot, then the top inventory of the open view unless it is the player's own. */
    private static void printInventories(StandInPlayer player) {
        String name = player.getName();
        printSlots("[inv " + name + "]", player.getInventory());
        InventoryView view = player.getOpenInventory();
        if (view != null && view.getType() != InventoryType.CRAFTING) {
            StandInServer.print("[view " + name + "] \"" + plain(view.title()) + "\" (" + view.getType() + ", "
                    + view.getTopInventory().getSize() + " slots)");
            printSlots("[view " + name + "]", view.getTopInventory());
        }
    }

    private static void printSlots(String prefix, Inventory inventory) {
        boolean empty = true;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType().isAir()) {
                continue;
            }
            empty = false;
            StringBuilder text = new StringBuilder(prefix + " slot " + slot + ": " + item.getType() + " x" + item.getAmount());
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                if (meta.hasDisplayName()) {
                    text.append(" \"").append(plain(meta.displayName())).append('"');
                }
                if (!meta.getPersistentDataContainer().getKeys().isEmpty()) {
                    text.append(" keys=").append(meta.getPersistentDataContainer().getKeys());
                }
            }
            StandInServer.print(text.toString());
        }
        if (empty) {
            StandInServer.print(prefix + " empty");
        }
    }

    private static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }
}
