// Stand-in for Paper's API (plain in-memory host): brewing with the registered potion mixes and BrewEvent.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;

import io.papermc.paper.potion.PotionMix;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.inventory.ItemStack;

/** Only the mixes registered with the server's potion brewer exist here; there are no built-in ones. */
public final class StandInBrewing {

    private static final int BOTTLES = 3;

    private StandInBrewing() {
    }

    /**
     * Brews up to three bottles with one ingredient. Each bottle becomes a copy of the result of
     * the first registered mix whose input accepts it and whose ingredient accepts the ingredient,
     * or stays as it is. BrewEvent is fired with those results; the returned list holds what the
     * event holds after the handlers (null for an empty bottle slot), or the unchanged bottles when
     * a handler cancelled it.
     */
    public static List<ItemStack> brew(Block stand, ItemStack ingredient, ItemStack... bottles) {
        StandInBrewerInventory contents = new StandInBrewerInventory(null);
        for (int i = 0; i < BOTTLES && i < bottles.length; i++) {
            contents.setItem(i, bottles[i]);
        }
        contents.setItem(StandInBrewerInventory.INGREDIENT, ingredient);

        List<PotionMix> mixes = ((StandInPotionBrewer) Bukkit.getPotionBrewer()).mixes();
        List<ItemStack> results = new ArrayList<>();
        for (int i = 0; i < BOTTLES; i++) {
            ItemStack bottle = contents.getItem(i);
            results.add(bottle == null ? null : brewOne(mixes, bottle, contents.getIngredient()));
        }

        BrewEvent event = new BrewEvent(stand, contents, results, 0);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            List<ItemStack> unchanged = new ArrayList<>();
            for (int i = 0; i < BOTTLES; i++) {
                ItemStack bottle = contents.getItem(i);
                unchanged.add(bottle == null ? null : bottle.clone());
            }
            return unchanged;
        }
        return event.getResults();
    }

    private static ItemStack brewOne(List<PotionMix> mixes, ItemStack bottle, ItemStack ingredient) {
        for (PotionMix mix : mixes) {
            if (mix.getInput().test(bottle) && mix.getIngredient().test(ingredient)) {
                return mix.getResult().clone();
            }
        }
        return bottle.clone();
    }
}
