// Stand-in for Paper's API (plain in-memory host): the meta of potion items, with base type and colour.
package org.bukkit.standin;

import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

/**
 * Potion meta with only a base type and a colour, both null until set; equality and hashing add
 * both to the shared meta's.
 */
public class StandInPotionMeta extends StandInItemMeta implements PotionMeta {

    PotionType basePotionType;
    Color color;

    @Override
    public PotionType getBasePotionType() {
        return basePotionType;
    }

    @Override
    public void setBasePotionType(PotionType type) {
        basePotionType = type;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public StandInPotionMeta clone() {
        return (StandInPotionMeta) super.clone();
    }

    @Override
    protected boolean sameContent(StandInItemMeta other) {
        StandInPotionMeta potion = (StandInPotionMeta) other;
        return super.sameContent(other) && basePotionType == potion.basePotionType
                && Objects.equals(color, potion.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), basePotionType, color);
    }
}
