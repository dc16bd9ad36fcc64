// Stand-in for Paper's API (plain in-memory host): the base type and colour of a potion item.
package org.bukkit.inventory.meta;

import org.bukkit.Color;
import org.bukkit.potion.PotionType;

public interface PotionMeta extends ItemMeta {

    /** Null for a potion that has no base type yet. */
    PotionType getBasePotionType();

    void setBasePotionType(PotionType type);

    Color getColor();

    void setColor(Color color);

    @Override
    PotionMeta clone();
}
