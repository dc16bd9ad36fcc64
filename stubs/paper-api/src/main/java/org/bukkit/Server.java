// Stand-in for Paper's API (plain in-memory host): the server behind the Bukkit facade.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import com.destroystokyo.paper.entity.ai.MobGoals;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.potion.PotionBrewer;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    Collection<? extends Player> getOnlinePlayers();

    /** The online player with exactly this name, ignoring case; null when there is none. */
    Player getPlayer(String name);

    Player getPlayer(UUID id);

    List<World> getWorlds();

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    Inventory createInventory(InventoryHolder owner, InventoryType type);

    Inventory createInventory(InventoryHolder owner, InventoryType type, String title);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    boolean addRecipe(Recipe recipe);

    PotionBrewer getPotionBrewer();

    MobGoals getMobGoals();

    /** Sends the message to every online player and the console; returns how many players got it. */
    int broadcastMessage(String message);

    /** Ticks since the server started. */
    int getCurrentTick();
}
