// Stand-in for Paper's API (plain in-memory host): a crafting grid with its result slot.
package org.bukkit.inventory;

public interface CraftingInventory extends Inventory {

    /** The nine grid slots, row by row; null for empty ones. */
    ItemStack[] getMatrix();

    ItemStack getResult();

    void setResult(ItemStack result);

    /** The recipe the grid matches, or null. */
    Recipe getRecipe();
}
