// Stand-in for Paper's API (plain in-memory host): a creeper.
package org.bukkit.entity;

public interface Creeper extends Mob {
}
