// Stand-in for Paper's API (plain in-memory host): a 3x3 crafting grid with its result slot and matched recipe.
package org.bukkit.standin;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/** Slot 0 is the result, slots 1-9 the grid row by row. */
public class StandInCraftingInventory extends StandInInventory implements CraftingInventory {

    private static final int RESULT = 0;

    private final Recipe recipe;

    /** The grid gets copies of the matrix items; the result is the recipe's result, or empty without one. */
    public StandInCraftingInventory(ItemStack[] matrix, Recipe recipe) {
        super(null, InventoryType.WORKBENCH, InventoryType.WORKBENCH.getDefaultSize(), null);
        this.recipe = recipe;
        for (int i = 0; i < matrix.length; i++) {
            slots[RESULT + 1 + i] = isEmpty(matrix[i]) ? null : matrix[i].clone();
        }
        slots[RESULT] = recipe != null ? recipe.getResult() : null;
    }

    @Override
    public ItemStack[] getMatrix() {
        return Arrays.copyOfRange(slots, RESULT + 1, slots.length);
    }

    @Override
    public ItemStack getResult() {
        return getItem(RESULT);
    }

    @Override
    public void setResult(ItemStack result) {
        setItem(RESULT, result);
    }

    @Override
    public Recipe getRecipe() {
        return recipe;
    }
}
