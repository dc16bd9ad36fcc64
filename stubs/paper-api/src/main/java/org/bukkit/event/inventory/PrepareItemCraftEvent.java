// Stand-in for Paper's API (plain in-memory host): a crafting grid's result is about to be shown.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class PrepareItemCraftEvent extends InventoryEvent {

    private final CraftingInventory matrix;
    private final boolean repair;

    public PrepareItemCraftEvent(CraftingInventory what, InventoryView view, boolean isRepair) {
        super(view);
        this.matrix = what;
        this.repair = isRepair;
    }

    @Override
    public CraftingInventory getInventory() {
        return matrix;
    }

    /** The recipe the grid matches, or null. */
    public Recipe getRecipe() {
        return matrix.getRecipe();
    }

    public boolean isRepair() {
        return repair;
    }
}
