// Stand-in for Paper's API (plain in-memory host): a blaze's small fireball.
package org.bukkit.entity;

public interface SmallFireball extends Fireball {
}
