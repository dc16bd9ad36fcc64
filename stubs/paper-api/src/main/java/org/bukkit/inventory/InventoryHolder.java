// Stand-in for Paper's API (plain in-memory host): something that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
