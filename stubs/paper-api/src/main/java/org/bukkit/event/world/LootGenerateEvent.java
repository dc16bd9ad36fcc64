// Stand-in for Paper's API (plain in-memory host): loot is being generated, e.g. for a chest.
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class LootGenerateEvent extends Event {

    private final List<ItemStack> loot;
    private final boolean plugin;

    /** loot is the live list the container will be filled from; plugin tells whether a plugin asked for it. */
    public LootGenerateEvent(List<ItemStack> loot, boolean plugin) {
        this.loot = loot;
        this.plugin = plugin;
    }

    public List<ItemStack> getLoot() {
        return loot;
    }

    public boolean isPlugin() {
        return plugin;
    }
}
