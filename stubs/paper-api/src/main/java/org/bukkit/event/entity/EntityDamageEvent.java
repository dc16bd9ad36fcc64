// Stand-in for Paper's API (plain in-memory host): an entity is about to take damage.
package org.bukkit.event.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {

    private final DamageCause cause;
    private final DamageSource damageSource;
    private final Map<DamageModifier, Double> modifiers = new EnumMap<>(DamageModifier.class);
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, DamageSource damageSource, double damage) {
        super(damagee);
        this.cause = cause;
        this.damageSource = damageSource;
        modifiers.put(DamageModifier.BASE, damage);
    }

    public DamageCause getCause() {
        return cause;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }

    public boolean isApplicable(DamageModifier type) {
        return modifiers.containsKey(type);
    }

    public double getDamage(DamageModifier type) {
        return modifiers.getOrDefault(type, 0.0);
    }

    public void setDamage(DamageModifier type, double damage) {
        if (!modifiers.containsKey(type)) {
            throw new UnsupportedOperationException(type + " is not applicable to " + getEntity());
        }
        modifiers.put(type, damage);
    }

    /** The raw (BASE) damage. */
    public double getDamage() {
        return getDamage(DamageModifier.BASE);
    }

    public void setDamage(double damage) {
        modifiers.put(DamageModifier.BASE, damage);
    }

    /** The damage after every applicable modifier: their sum. */
    public double getFinalDamage() {
        double sum = 0;
        for (double value : modifiers.values()) {
            sum += value;
        }
        return sum;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    /** The stand-in has no armour or other reductions, so only the base damage applies. */
    @Deprecated
    public enum DamageModifier {
        BASE
    }

    /**
     * A subset of Bukkit's causes; the real enum has many more, such as DROWNING and VOID.
     */
    public enum DamageCause {
        BLOCK_EXPLOSION,
        CAMPFIRE,
        CUSTOM,
        ENTITY_ATTACK,
        ENTITY_EXPLOSION,
        FALL,
        FIRE,
        FIRE_TICK,
        HOT_FLOOR,
        LAVA,
        PROJECTILE,
        SONIC_BOOM
    }
}
