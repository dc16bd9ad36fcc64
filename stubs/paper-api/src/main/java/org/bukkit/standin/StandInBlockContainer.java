// Stand-in for Paper's API (plain in-memory host): the state of a container block, over the world's live inventory.
package org.bukkit.standin;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;

public class StandInBlockContainer extends StandInBlockState implements BlockInventoryHolder {

    private final InventoryType inventoryType;

    public StandInBlockContainer(StandInBlock block, Material type, InventoryType inventoryType) {
        super(block, type);
        this.inventoryType = inventoryType;
    }

    /** The block's inventory, kept by the world until the block is replaced. */
    @Override
    public Inventory getInventory() {
        return block.standInWorld().inventoryAt(block.pos(), this, inventoryType);
    }
}
