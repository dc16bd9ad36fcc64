// Stand-in for Paper's API (plain in-memory host): a living entity.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.attribute.Attributable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Only part of Bukkit's LivingEntity, which also has equipment and AI methods.
 */
public interface LivingEntity extends Attributable, Damageable, ProjectileSource {

    Location getEyeLocation();

    boolean hasLineOfSight(Entity other);

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    boolean hasPotionEffect(PotionEffectType type);

    PotionEffect getPotionEffect(PotionEffectType type);

    Collection<PotionEffect> getActivePotionEffects();

    boolean isGliding();

    void setGliding(boolean gliding);
}
