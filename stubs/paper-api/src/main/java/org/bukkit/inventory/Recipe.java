// Stand-in for Paper's API (plain in-memory host): a recipe and its result.
package org.bukkit.inventory;

public interface Recipe {

    /** A copy of the result. */
    ItemStack getResult();
}
