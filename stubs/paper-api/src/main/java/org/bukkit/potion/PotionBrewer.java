// Stand-in for Paper's API (plain in-memory host): the server's registry of custom brewing mixes.
package org.bukkit.potion;

import io.papermc.paper.potion.PotionMix;

public interface PotionBrewer {

    void addPotionMix(PotionMix potionMix);
}
