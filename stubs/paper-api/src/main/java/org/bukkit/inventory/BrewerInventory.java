// Stand-in for Paper's API (plain in-memory host): a brewing stand's slots (bottles 0-2, ingredient 3, fuel 4).
package org.bukkit.inventory;

public interface BrewerInventory extends Inventory {

    ItemStack getIngredient();
}
