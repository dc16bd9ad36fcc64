// Stand-in for Paper's API (plain in-memory host): a piglin.
package org.bukkit.entity;

public interface Piglin extends Mob {
}
