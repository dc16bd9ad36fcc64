// Stand-in for Paper's API (plain in-memory host): an entity's attribute, its base value and default.
package org.bukkit.standin;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public final class StandInAttributeInstance implements AttributeInstance {

    private final Attribute attribute;
    private double baseValue;

    public StandInAttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = getDefaultValue();
    }

    @Override
    public Attribute getAttribute() {
        return attribute;
    }

    @Override
    public double getBaseValue() {
        return baseValue;
    }

    @Override
    public void setBaseValue(double value) {
        baseValue = value;
    }

    /** The base value; the stand-in keeps no modifiers to add to it. */
    @Override
    public double getValue() {
        return baseValue;
    }

    /** A player's starting value, which the stand-in's mobs share. */
    @Override
    public double getDefaultValue() {
        return switch (attribute) {
            case ATTACK_DAMAGE -> 1.0;
            case JUMP_STRENGTH -> 0.42;
            case MAX_HEALTH -> 20.0;
            case SCALE -> 1.0;
            case STEP_HEIGHT -> 0.6;
            case WATER_MOVEMENT_EFFICIENCY -> 0.0;
        };
    }
}
