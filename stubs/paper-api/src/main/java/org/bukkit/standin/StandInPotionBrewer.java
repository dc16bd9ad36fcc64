// Stand-in for Paper's API (plain in-memory host): the registered potion mixes, in registration order.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.papermc.paper.potion.PotionMix;

import org.bukkit.NamespacedKey;
import org.bukkit.potion.PotionBrewer;

public class StandInPotionBrewer implements PotionBrewer {

    private final Map<NamespacedKey, PotionMix> mixes = new LinkedHashMap<>();

    /** A mix with the key of an earlier one replaces it. */
    @Override
    public void addPotionMix(PotionMix potionMix) {
        mixes.put(potionMix.getKey(), potionMix);
    }

    public List<PotionMix> mixes() {
        return new ArrayList<>(mixes.values());
    }
}
