// Stand-in for Paper's API (plain in-memory host): the ender dragon's fireball.
package org.bukkit.entity;

public interface DragonFireball extends Fireball {
}
