// Stand-in for Paper's API (plain in-memory host): makes entities of a type, and fires events for them.
package org.bukkit.standin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;

public final class StandInEntities {

    private StandInEntities() {
    }

    /** A new entity of the type at the location, not yet added to its world. Players and items have their own constructors. */
    public static Entity create(EntityType type, Location location) {
        return switch (type) {
            case PLAYER -> throw new IllegalArgumentException("Players are made with new StandInPlayer(name, location)");
            case ITEM -> throw new IllegalArgumentException("Items are made with new StandInItem(location, stack)");
            case CREEPER -> new StandInCreeper(location);
            case PIGLIN -> new StandInPiglin(location);
            case PIGLIN_BRUTE -> new StandInPiglinBrute(location);
            case ENDER_DRAGON -> new StandInEnderDragon(location);
            case END_CRYSTAL -> new StandInEnderCrystal(location);
            case FIREBALL -> new StandInLargeFireball(location);
            case SMALL_FIREBALL -> new StandInSmallFireball(location);
            case DRAGON_FIREBALL -> new StandInDragonFireball(location);
            case WITHER_SKULL -> new StandInWitherSkull(location);
            default -> new StandInMob(type, location);
        };
    }

    /** A new entity of the type whose entity class is kind (or, failing that, a subtype of it). */
    public static <T extends Entity> T create(Class<T> kind, Location location) {
        EntityType match = null;
        for (EntityType type : EntityType.values()) {
            if (type.getEntityClass() == kind) {
                match = type;
                break;
            }
            if (match == null && kind.isAssignableFrom(type.getEntityClass())) {
                match = type;
            }
        }
        if (match == null) {
            throw new IllegalArgumentException("No entity type for " + kind.getName());
        }
        return kind.cast(create(match, location));
    }

    /** Fires the event through the plugin manager and returns it, so callers can read what handlers left. */
    public static <E extends Event> E call(E event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }
}
