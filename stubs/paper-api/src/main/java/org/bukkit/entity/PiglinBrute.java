// Stand-in for Paper's API (plain in-memory host): a piglin brute (not a Piglin).
package org.bukkit.entity;

public interface PiglinBrute extends Mob {
}
