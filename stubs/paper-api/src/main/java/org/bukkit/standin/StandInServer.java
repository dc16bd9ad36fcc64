// Stand-in for Paper's API (plain in-memory host): the server: worlds, players, scheduler, plugins, commands, recipes.
package org.bukkit.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import com.destroystokyo.paper.entity.ai.MobGoals;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.potion.PotionBrewer;

public class StandInServer implements Server {

    private static StringBuilder capture;

    private final File worldContainer;
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInConsole console = new StandInConsole();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final StandInPotionBrewer potionBrewer = new StandInPotionBrewer();
    private final StandInMobGoals mobGoals = new StandInMobGoals();

    /** A server whose files live in worldContainer, with the worlds "world", "world_nether" and "world_the_end". */
    public StandInServer(File worldContainer) {
        this.worldContainer = worldContainer;
        for (StandInWorld world : List.of(new StandInWorld("world", World.Environment.NORMAL),
                new StandInWorld("world_nether", World.Environment.NETHER),
                new StandInWorld("world_the_end", World.Environment.THE_END))) {
            worlds.put(world.getName(), world);
        }
    }

    // ---- host side

    /** The current server, the one Bukkit's facade uses. */
    public static StandInServer get() {
        return (StandInServer) Bukkit.getServer();
    }

    /** Prints one line of host output (and keeps it when a caller is capturing output). */
    public static synchronized void print(String line) {
        System.out.println(line);
        if (capture != null) {
            capture.append(line).append('\n');
        }
    }

    /** Runs the action and returns every line printed meanwhile. */
    static synchronized String capture(Runnable action) {
        StringBuilder outer = capture;
        StringBuilder mine = new StringBuilder();
        capture = mine;
        try {
            action.run();
        } finally {
            capture = outer;
            if (outer != null) {
                outer.append(mine);
            }
        }
        return mine.toString();
    }

    public File getWorldContainer() {
        return worldContainer;
    }

    public StandInWorld world(String name) {
        return worlds.get(name);
    }

    public StandInConsole console() {
        return console;
    }

    /** Puts the player online and into its world. */
    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
        }
        if (player.getWorld() instanceof StandInWorld world) {
            world.addEntity(player);
        }
    }

    /** Takes the player offline and out of its world. */
    public void removePlayer(Player player) {
        players.remove(player);
        if (player.getWorld() instanceof StandInWorld world) {
            world.removeEntity(player);
        }
    }

    /** Advances n ticks: each runs the due scheduler tasks, advances the worlds' clocks and ticks mob goals. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
            for (StandInWorld world : worlds.values()) {
                world.tick();
            }
            mobGoals.tickGoals();
        }
    }

    public List<Recipe> recipes() {
        return recipes;
    }

    /** Makes the command reachable by its name and aliases. */
    public void registerCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
        for (String alias : command.getAliases()) {
            commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
        }
    }

    /**
     * Runs a command line (without the leading '/'): its first word names the command, the rest
     * are its arguments. Returns false when no such command exists; tells the sender so, as a server does.
     */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        String label = words[0];
        PluginCommand command = commands.get(label.toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown or incomplete command: " + label);
            return false;
        }
        if (!command.getPlugin().isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "': " + command.getPlugin().getName()
                    + " is disabled");
            return true;
        }
        CommandExecutor executor = command.getExecutor();
        if (executor == null) {
            return true;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            executor.onCommand(sender, command, label, args);
        } catch (RuntimeException | Error e) {
            print("[Server] ERROR: Unhandled exception executing command '" + label + "' in plugin "
                    + command.getPlugin().getName() + ": " + e);
            e.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /**
     * The completions for the line's last word (an empty one after a trailing space): the
     * command's tab completer's, or the executor's when it also completes; when that gives null,
     * the names of online players that start with the last word.
     */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        String label = words[0];
        PluginCommand command = commands.get(label.toLowerCase(Locale.ROOT));
        if (command == null || words.length < 2) {
            return List.of();
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        TabCompleter completer = command.getTabCompleter();
        if (completer == null && command.getExecutor() instanceof TabCompleter executor) {
            completer = executor;
        }
        List<String> completions = completer == null ? null : completer.onTabComplete(sender, command, label, args);
        if (completions != null) {
            return completions;
        }
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>();
        for (Player player : players) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(last)) {
                names.add(player.getName());
            }
        }
        return names;
    }

    // ---- Server

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    /** The player of that name, ignoring case; else the online player whose name starts with it and is closest in length; else null. */
    @Override
    public Player getPlayer(String name) {
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))
                    && player.getName().length() - name.length() < delta) {
                found = player;
                delta = player.getName().length() - name.length();
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player player : players) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public List<World> getWorlds() {
        return List.copyOf(worlds.values());
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type) {
        return new StandInInventory(owner, type, type.getDefaultSize(), null);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return new StandInInventory(owner, type, type.getDefaultSize(), Component.text(title));
    }

    /** A chest-like inventory of size slots, a multiple of 9 from 9 to 54. */
    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got "
                    + size + ")");
        }
        return new StandInInventory(owner, InventoryType.CHEST, size, Component.text(title));
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        recipes.add(recipe);
        return true;
    }

    @Override
    public PotionBrewer getPotionBrewer() {
        return potionBrewer;
    }

    @Override
    public MobGoals getMobGoals() {
        return mobGoals;
    }

    @Override
    public int broadcastMessage(String message) {
        List<Player> recipients = List.copyOf(players);
        for (Player player : recipients) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return recipients.size();
    }

    @Override
    public int getCurrentTick() {
        return scheduler.currentTick();
    }
}
