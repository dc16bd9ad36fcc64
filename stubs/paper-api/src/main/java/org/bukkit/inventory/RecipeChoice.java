// Stand-in for Paper's API (plain in-memory host): what an item must be to fill one place of a recipe.
package org.bukkit.inventory;

import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Material;

public interface RecipeChoice extends Predicate<ItemStack> {

    @Override
    boolean test(ItemStack item);

    /** Any item of one of the materials. */
    final class MaterialChoice implements RecipeChoice {

        private final List<Material> choices;

        public MaterialChoice(Material... choices) {
            this.choices = List.of(choices);
        }

        @Override
        public boolean test(ItemStack item) {
            return choices.contains(item.getType());
        }
    }

    /** An item similar (type, meta and data components) to one of the stacks. */
    final class ExactChoice implements RecipeChoice {

        private final List<ItemStack> choices;

        public ExactChoice(ItemStack... stacks) {
            this.choices = List.of(stacks);
        }

        @Override
        public boolean test(ItemStack item) {
            return choices.stream().anyMatch(item::isSimilar);
        }
    }
}
