// Stand-in for Paper's API (plain in-memory host): a kind of data component an item can carry.
package io.papermc.paper.datacomponent;

public interface DataComponentType {

    /** A component type whose value is a T. */
    interface Valued<T> extends DataComponentType {
    }
}
