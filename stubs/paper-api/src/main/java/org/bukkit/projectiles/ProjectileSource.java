// Stand-in for Paper's API (plain in-memory host): something that can shoot projectiles.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
