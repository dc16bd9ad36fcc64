// Stand-in for Paper's API (plain in-memory host): a custom brewing recipe (input bottle + ingredient -> result).
package io.papermc.paper.potion;

import java.util.function.Predicate;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;

public class PotionMix implements Keyed {

    private final NamespacedKey key;
    private final ItemStack result;
    private final RecipeChoice input;
    private final RecipeChoice ingredient;

    public PotionMix(NamespacedKey key, ItemStack result, RecipeChoice input, RecipeChoice ingredient) {
        this.key = key;
        this.result = result;
        this.input = input;
        this.ingredient = ingredient;
    }

    /** A choice that accepts whatever item the predicate accepts. */
    public static RecipeChoice createPredicateChoice(Predicate<? super ItemStack> stackPredicate) {
        return stackPredicate::test;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public ItemStack getResult() {
        return result;
    }

    public RecipeChoice getInput() {
        return input;
    }

    public RecipeChoice getIngredient() {
        return ingredient;
    }
}
