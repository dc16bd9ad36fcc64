// Stand-in for Paper's API (plain in-memory host): a body part of the ender dragon.
package org.bukkit.entity;

public interface EnderDragonPart extends Entity {

    EnderDragon getParent();
}
