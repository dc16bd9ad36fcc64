// Stand-in for Paper's API (plain in-memory host): a chest block's state.
package org.bukkit.block;

import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;

public interface Chest extends BlockState, BlockInventoryHolder {

    /** This chest block's own inventory (one half of a double chest). */
    Inventory getBlockInventory();
}
