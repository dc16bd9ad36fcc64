// Stand-in for Paper's API (plain in-memory host): a human entity with an inventory.
package org.bukkit.entity;

import net.kyori.adventure.key.Key;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Declares only part of Bukkit's HumanEntity, which also has sleeping and enchanting-table
 * methods, among others.
 */
public interface HumanEntity extends LivingEntity, InventoryHolder {

    PlayerInventory getInventory();

    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    InventoryView getOpenInventory();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    boolean hasCooldown(Material material);

    int getCooldown(Material material);

    void setCooldown(Material material, int ticks);

    boolean hasCooldown(ItemStack item);

    int getCooldown(ItemStack item);

    void setCooldown(ItemStack item, int ticks);

    int getCooldown(Key key);

    void setCooldown(Key key, int ticks);
}
