// Stand-in for Paper's API (plain in-memory host): the ender dragon.
package org.bukkit.entity;

public interface EnderDragon extends Mob {
}
