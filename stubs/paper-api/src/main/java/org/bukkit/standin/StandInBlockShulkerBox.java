// Stand-in for Paper's API (plain in-memory host): the state of a shulker box block.
package org.bukkit.standin;

import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.event.inventory.InventoryType;

public class StandInBlockShulkerBox extends StandInBlockContainer implements ShulkerBox {

    public StandInBlockShulkerBox(StandInBlock block, Material type) {
        super(block, type, InventoryType.SHULKER_BOX);
    }
}
