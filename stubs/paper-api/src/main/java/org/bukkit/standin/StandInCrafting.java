// Stand-in for Paper's API (plain in-memory host): matching a crafting grid against the registered recipes.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

/** Only the recipes registered with the server exist here; there are no built-in ones. */
public final class StandInCrafting {

    private static final int SIDE = 3;

    private StandInCrafting() {
    }

    /**
     * Matches a 3x3 grid (nine slots, row by row, null or air for empty) against the server's
     * recipes in registration order, fires PrepareItemCraftEvent and returns the result the
     * crafting inventory holds after the handlers, or null.
     */
    public static ItemStack craft(HumanEntity player, ItemStack[] matrix) {
        ItemStack[] grid = Arrays.copyOf(matrix, SIDE * SIDE);
        Recipe match = null;
        for (Recipe recipe : StandInServer.get().recipes()) {
            if (matches(recipe, grid)) {
                match = recipe;
                break;
            }
        }
        StandInCraftingInventory inventory = new StandInCraftingInventory(grid, match);
        StandInInventoryView view = new StandInInventoryView(player, inventory);
        Bukkit.getPluginManager().callEvent(new PrepareItemCraftEvent(inventory, view, false));
        return inventory.getResult();
    }

    private static boolean matches(Recipe recipe, ItemStack[] grid) {
        if (recipe instanceof ShapedRecipe shaped) {
            return matchesShaped(shaped, grid);
        }
        if (recipe instanceof ShapelessRecipe shapeless) {
            return matchesShapeless(shapeless, grid);
        }
        return false;
    }

    /** The shape may sit at any offset where it fits; every slot outside it must be empty. */
    private static boolean matchesShaped(ShapedRecipe recipe, ItemStack[] grid) {
        String[] rows = recipe.getShape();
        int width = Arrays.stream(rows).mapToInt(String::length).max().orElse(0);
        for (int top = 0; top + rows.length <= SIDE; top++) {
            for (int left = 0; left + width <= SIDE; left++) {
                if (fitsAt(rows, recipe.getChoiceMap(), grid, top, left)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean fitsAt(String[] rows, Map<Character, RecipeChoice> choices, ItemStack[] grid,
                                  int top, int left) {
        for (int y = 0; y < SIDE; y++) {
            for (int x = 0; x < SIDE; x++) {
                int row = y - top;
                int column = x - left;
                RecipeChoice choice = null;
                if (row >= 0 && row < rows.length && column >= 0 && column < rows[row].length()) {
                    choice = choices.get(rows[row].charAt(column));
                }
                ItemStack item = grid[y * SIDE + x];
                boolean fits = choice == null ? StandInInventory.isEmpty(item)
                        : !StandInInventory.isEmpty(item) && choice.test(item);
                if (!fits) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Each ingredient must take a different grid item, and no grid item may be left over. */
    private static boolean matchesShapeless(ShapelessRecipe recipe, ItemStack[] grid) {
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack item : grid) {
            if (!StandInInventory.isEmpty(item)) {
                items.add(item);
            }
        }
        List<RecipeChoice> choices = recipe.getChoiceList();
        return items.size() == choices.size() && assign(choices, 0, items, new boolean[items.size()]);
    }

    private static boolean assign(List<RecipeChoice> choices, int index, List<ItemStack> items, boolean[] used) {
        if (index == choices.size()) {
            return true;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!used[i] && choices.get(index).test(items.get(i))) {
                used[i] = true;
                if (assign(choices, index + 1, items, used)) {
                    return true;
                }
                used[i] = false;
            }
        }
        return false;
    }
}
