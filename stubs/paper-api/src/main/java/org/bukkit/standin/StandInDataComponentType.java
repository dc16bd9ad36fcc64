// Stand-in for Paper's API (plain in-memory host): a data component type known by its id.
package org.bukkit.standin;

import io.papermc.paper.datacomponent.DataComponentType;

public final class StandInDataComponentType<T> implements DataComponentType.Valued<T> {

    private final String id;

    public StandInDataComponentType(String id) {
        this.id = id;
    }

    /** The namespaced id, e.g. "minecraft:profile". */
    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
