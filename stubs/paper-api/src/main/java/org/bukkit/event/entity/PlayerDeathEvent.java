// Stand-in for Paper's API (plain in-memory host): a player died.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Paper's version also carries new experience, level and keep-level settings; this one has none of
 * them.
 */
public class PlayerDeathEvent extends EntityDeathEvent {

    private final List<ItemStack> itemsToKeep = new ArrayList<>();
    private Component deathMessage;
    private boolean keepInventory;

    public PlayerDeathEvent(Player player, DamageSource damageSource, List<ItemStack> drops, int droppedExp,
            Component deathMessage) {
        super(player, damageSource, drops, droppedExp);
        this.deathMessage = deathMessage;
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }

    public Player getPlayer() {
        return (Player) entity;
    }

    public Component deathMessage() {
        return deathMessage;
    }

    public void deathMessage(Component deathMessage) {
        this.deathMessage = deathMessage;
    }

    public boolean getKeepInventory() {
        return keepInventory;
    }

    public void setKeepInventory(boolean keepInventory) {
        this.keepInventory = keepInventory;
    }

    /** The live list of items that stay in the inventory when it is not kept whole. */
    public List<ItemStack> getItemsToKeep() {
        return itemsToKeep;
    }
}
