// Stand-in for Paper's API (plain in-memory host): a living entity with health, attributes and potion effects.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class StandInLivingEntity extends StandInEntity implements LivingEntity {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health;
    private boolean dead;
    private boolean gliding;

    public StandInLivingEntity(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    protected StandInLivingEntity(EntityType type, Location location, UUID uuid) {
        super(type, location, uuid, 0.6, 1.8);
        health = getMaxHealth();
    }

    @Override
    public Location getEyeLocation() {
        // Eye height is 0.9 of the height for every type, which for 1.8 gives 1.62 as for a
        // player; the server gives each type its own eye height, by default 0.85 of the height.
        return getLocation().add(0, getHeight() * 0.9, 0);
    }

    /** True when no solid block lies on the straight line between both eyes (or centres). */
    @Override
    public boolean hasLineOfSight(Entity other) {
        if (other.getWorld() != getWorld()) {
            return false;
        }
        Vector from = getEyeLocation().toVector();
        Vector to = (other instanceof LivingEntity living ? living.getEyeLocation() : other.getLocation()).toVector();
        Vector step = to.clone().subtract(from);
        // Points are sampled every 0.2 blocks with no distance limit, for example 4 inner points
        // over 1 block, and a point is blocked when its block type is solid; the server traces
        // against block collision shapes and gives false beyond 128 blocks.
        int steps = (int) Math.ceil(step.length() / 0.2);
        for (int i = 1; i < steps; i++) {
            Vector at = from.clone().add(step.clone().multiply((double) i / steps));
            if (getWorld().getBlockAt((int) Math.floor(at.getX()), (int) Math.floor(at.getY()), (int) Math.floor(at.getZ())).getType().isSolid()) {
                return false;
            }
        }
        return true;
    }

    // ---- attributes and health

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Any attribute gets an instance on first request, whereas Paper returns null for an
        // attribute the entity type does not have.
        return attributes.computeIfAbsent(attribute, StandInAttributeInstance::new);
    }

    @Override
    public double getHealth() {
        return Math.min(health, getMaxHealth());
    }

    /** Sets the health (0 to the max health); 0 kills. */
    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", but was " + health);
        }
        this.health = health;
        if (health == 0 && !dead) {
            die(new StandInDamageSource(DamageType.GENERIC, null, null, null));
        }
    }

    @Override
    public double getMaxHealth() {
        return getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    @Override
    public boolean isDead() {
        return dead || super.isDead();
    }

    // ---- damage

    @Override
    public void damage(double amount) {
        hurt(amount, DamageCause.CUSTOM, null);
    }

    @Override
    public void damage(double amount, Entity source) {
        hurt(amount, DamageCause.ENTITY_ATTACK, source);
    }

    @Override
    public void damage(double amount, DamageSource source) {
        Entity damager = source.getDirectEntity() != null ? source.getDirectEntity() : source.getCausingEntity();
        DamageCause cause = switch (source.getDamageType()) {
            case EXPLOSION -> damager != null ? DamageCause.ENTITY_EXPLOSION : DamageCause.BLOCK_EXPLOSION;
            case FALL -> DamageCause.FALL;
            case MOB_ATTACK, PLAYER_ATTACK -> DamageCause.ENTITY_ATTACK;
            case SONIC_BOOM -> DamageCause.SONIC_BOOM;
            case GENERIC -> DamageCause.CUSTOM;
        };
        hurt(amount, cause, damager, source);
    }

    /** Hurts the entity as the server does: see {@link #hurt(double, DamageCause, Entity, DamageSource)}. */
    public boolean hurt(double amount, DamageCause cause, Entity damager) {
        DamageType type = switch (cause) {
            case BLOCK_EXPLOSION, ENTITY_EXPLOSION -> DamageType.EXPLOSION;
            case FALL -> DamageType.FALL;
            case SONIC_BOOM -> DamageType.SONIC_BOOM;
            case ENTITY_ATTACK -> damager instanceof Player ? DamageType.PLAYER_ATTACK : DamageType.MOB_ATTACK;
            default -> DamageType.GENERIC;
        };
        return hurt(amount, cause, damager, new StandInDamageSource(type, damager, damager, null));
    }

    /**
     * Fires EntityDamageEvent (EntityDamageByEntityEvent when there is a damager) and, unless a handler cancels it,
     * takes the event's final damage from the health; at 0 the entity dies. Returns whether the damage was taken.
     */
    public boolean hurt(double amount, DamageCause cause, Entity damager, DamageSource source) {
        if (isDead()) {
            return false;
        }
        EntityDamageEvent event = StandInEntities.call(damager != null
                ? new EntityDamageByEntityEvent(damager, this, cause, source, amount)
                : new EntityDamageEvent(this, cause, source, amount));
        if (event.isCancelled()) {
            return false;
        }
        // The final damage comes off as it is: armour, resistance, absorption and the
        // invulnerability time after a hit, which the server applies, play no part.
        health = Math.max(0, getHealth() - event.getFinalDamage());
        if (health == 0) {
            die(source);
        }
        return true;
    }

    /** The entity's death: health 0, dead, effects gone, then {@link #onDeath}. */
    protected void die(DamageSource source) {
        // This method fires no EntityDeathEvent and drops nothing, unlike a death on the server.
        health = 0;
        dead = true;
        clearPotionEffects(EntityPotionEffectEvent.Cause.DEATH);
        onDeath(source);
    }

    /** A mob's body leaves the world; a player's stays until it respawns. */
    protected void onDeath(DamageSource source) {
        remove(EntityRemoveEvent.Cause.DEATH);
    }

    /** Host side: brings a dead entity back with full health. */
    protected void revive() {
        dead = false;
        health = getMaxHealth();
    }

    // ---- potion effects

    /** Fires EntityPotionEffectEvent and, unless cancelled, puts the effect in place of any of its type. */
    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        EntityPotionEffectEvent event = StandInEntities.call(new EntityPotionEffectEvent(this, old, effect,
                EntityPotionEffectEvent.Cause.PLUGIN,
                old == null ? EntityPotionEffectEvent.Action.ADDED : EntityPotionEffectEvent.Action.CHANGED, true));
        if (event.isCancelled()) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        removeEffect(type, EntityPotionEffectEvent.Cause.PLUGIN, EntityPotionEffectEvent.Action.REMOVED);
    }

    /** Host side: takes every effect away (milk, death), each through EntityPotionEffectEvent. */
    public void clearPotionEffects(EntityPotionEffectEvent.Cause cause) {
        for (PotionEffectType type : new ArrayList<>(effects.keySet())) {
            removeEffect(type, cause, EntityPotionEffectEvent.Action.CLEARED);
        }
    }

    private void removeEffect(PotionEffectType type, EntityPotionEffectEvent.Cause cause, EntityPotionEffectEvent.Action action) {
        PotionEffect old = effects.get(type);
        if (old == null) {
            return;
        }
        if (!StandInEntities.call(new EntityPotionEffectEvent(this, old, null, cause, action, false)).isCancelled()) {
            effects.remove(type);
        }
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    // ---- gliding

    @Override
    public boolean isGliding() {
        return gliding;
    }

    /** Fires EntityToggleGlideEvent when the state changes and keeps the new state unless a handler cancels it. */
    @Override
    public void setGliding(boolean gliding) {
        if (gliding != this.gliding && !StandInEntities.call(new EntityToggleGlideEvent(this, gliding)).isCancelled()) {
            this.gliding = gliding;
        }
    }
}
