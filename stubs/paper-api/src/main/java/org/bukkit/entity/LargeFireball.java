// Stand-in for Paper's API (plain in-memory host): a ghast's large fireball.
package org.bukkit.entity;

public interface LargeFireball extends Fireball {
}
