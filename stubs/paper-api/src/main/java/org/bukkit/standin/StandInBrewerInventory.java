// Stand-in for Paper's API (plain in-memory host): a brewing stand's five slots.
package org.bukkit.standin;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Bottles 0-2, ingredient 3, fuel 4. */
public class StandInBrewerInventory extends StandInInventory implements BrewerInventory {

    public static final int INGREDIENT = 3;

    public StandInBrewerInventory(InventoryHolder holder) {
        super(holder, InventoryType.BREWING, InventoryType.BREWING.getDefaultSize(), null);
    }

    @Override
    public ItemStack getIngredient() {
        return getItem(INGREDIENT);
    }
}
