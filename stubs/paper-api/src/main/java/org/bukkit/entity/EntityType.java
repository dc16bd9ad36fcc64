// Stand-in for Paper's API (plain in-memory host): the entity types the plugin and host name.
package org.bukkit.entity;

import java.util.Locale;

import net.kyori.adventure.translation.Translatable;

public enum EntityType implements Translatable {
    /**
     * Most types map to Mob.class here, where Bukkit gives each its own interface, such as Zombie
     * or Cow.
     */
    BAT(Mob.class),
    BLAZE(Mob.class),
    CHICKEN(Mob.class),
    COD(Mob.class),
    COW(Mob.class),
    CREEPER(Creeper.class),
    DRAGON_FIREBALL(DragonFireball.class),
    END_CRYSTAL(EnderCrystal.class),
    ENDER_DRAGON(EnderDragon.class),
    ENDERMAN(Mob.class),
    FIREBALL(LargeFireball.class),
    GHAST(Mob.class),
    ITEM(Item.class),
    MAGMA_CUBE(Mob.class),
    MOOSHROOM(Mob.class),
    OCELOT(Mob.class),
    PIGLIN(Piglin.class),
    PIGLIN_BRUTE(PiglinBrute.class),
    PLAYER(Player.class),
    RABBIT(Mob.class),
    SALMON(Mob.class),
    SKELETON(Mob.class),
    SMALL_FIREBALL(SmallFireball.class),
    SPIDER(Mob.class),
    STRIDER(Mob.class),
    /**
     * UNKNOWN gives Entity.class here, while in Bukkit its entity class is null.
     */
    UNKNOWN(Entity.class),
    WARDEN(Mob.class),
    WITHER(Mob.class),
    WITHER_SKELETON(Mob.class),
    WITHER_SKULL(WitherSkull.class),
    ZOGLIN(Mob.class),
    ZOMBIE(Mob.class),
    ZOMBIFIED_PIGLIN(Mob.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    /** The type whose name matches, whatever its case ("ZOMBIE", "ender_dragon"); null when none does. */
    public static EntityType fromName(String name) {
        if (name == null) {
            return null;
        }
        for (EntityType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String translationKey() {
        // UNKNOWN yields a key here too, where Paper rejects it with an exception.
        return "entity.minecraft." + name().toLowerCase(Locale.ROOT);
    }
}
