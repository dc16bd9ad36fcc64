// Stand-in for Paper's API (plain in-memory host): a block that owns an inventory.
package org.bukkit.inventory;

import org.bukkit.block.Block;

public interface BlockInventoryHolder extends InventoryHolder {

    Block getBlock();
}
