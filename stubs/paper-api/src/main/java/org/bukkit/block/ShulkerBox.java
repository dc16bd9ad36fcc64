// Stand-in for Paper's API (plain in-memory host): a shulker box block's state.
package org.bukkit.block;

import org.bukkit.inventory.BlockInventoryHolder;

public interface ShulkerBox extends BlockState, BlockInventoryHolder {
}
