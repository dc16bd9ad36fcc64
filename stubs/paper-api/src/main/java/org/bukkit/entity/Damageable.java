// Stand-in for Paper's API (plain in-memory host): an entity that has health and takes damage.
package org.bukkit.entity;

import org.bukkit.damage.DamageSource;

public interface Damageable extends Entity {

    void damage(double amount);

    void damage(double amount, Entity source);

    void damage(double amount, DamageSource damageSource);

    double getHealth();

    void setHealth(double health);

    @Deprecated
    double getMaxHealth();
}
