// Stand-in for Paper's API (plain in-memory host): what an inventory click would do to the items.
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING,
    PICKUP_ALL,
    PLACE_ALL,
    MOVE_TO_OTHER_INVENTORY
}
