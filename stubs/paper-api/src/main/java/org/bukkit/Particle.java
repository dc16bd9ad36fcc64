// Stand-in for Paper's API (plain in-memory host): the particles the plugin shows (the stand-in draws none).
package org.bukkit;

public enum Particle {
    COPPER_FIRE_FLAME,
    SCULK_SOUL,
    SONIC_BOOM
}
