// Stand-in for Paper's API (plain in-memory host): an open inventory screen, a top inventory over the player's.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * Raw slots count the top inventory first, then the player's storage slots 9-35, then the hotbar
 * 0-8.
 */
public interface InventoryView {

    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    InventoryType getType();

    Component title();

    ItemStack getItem(int rawSlot);

    void setItem(int rawSlot, ItemStack item);

    /** The inventory a raw slot belongs to, or null outside the view. */
    Inventory getInventory(int rawSlot);

    /** The slot number inside the inventory the raw slot belongs to. */
    int convertSlot(int rawSlot);

    int countSlots();

    InventoryType.SlotType getSlotType(int rawSlot);

    ItemStack getCursor();
}
