// Stand-in for Paper's API (plain in-memory host): the state of a chest block (the stand-in has no double chests).
package org.bukkit.standin;

import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class StandInBlockChest extends StandInBlockContainer implements Chest {

    public StandInBlockChest(StandInBlock block, Material type) {
        super(block, type, InventoryType.CHEST);
    }

    @Override
    public Inventory getBlockInventory() {
        return getInventory();
    }
}
