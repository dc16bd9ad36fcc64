// Stand-in for Paper's API (plain in-memory host): an inventory of numbered slots.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {

    int getSize();

    /** The stack in the slot (the live one: changing it changes the inventory), or null when empty. */
    ItemStack getItem(int index);

    /** Stores a copy of the stack; null or air empties the slot. */
    void setItem(int index, ItemStack item);

    /**
     * Adds the stacks, first onto similar stacks up to their maximum stack size, then into empty
     * slots. Returns what did not fit, keyed by the argument's index.
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Empties every slot whose stack equals the given one (type, meta and amount). */
    void remove(ItemStack item);

    /** The slots in order, null for empty ones. */
    ItemStack[] getContents();

    void clear();

    InventoryHolder getHolder();

    InventoryType getType();

    /** The block's or entity's location behind this inventory, or null. */
    Location getLocation();
}
