// Stand-in for Paper's API (plain in-memory host): an entity was removed from its world.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityRemoveEvent extends EntityEvent {

    private final Cause cause;

    public EntityRemoveEvent(Entity what, Cause cause) {
        super(what);
        this.cause = cause;
    }

    public Cause getCause() {
        return cause;
    }

    public enum Cause {
        DEATH,
        EXPLODE,
        PLUGIN,
        UNLOAD
    }
}
