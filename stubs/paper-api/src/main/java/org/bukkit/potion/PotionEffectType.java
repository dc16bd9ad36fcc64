// Stand-in for Paper's API (plain in-memory host): the potion effect types the plugin names.
package org.bukkit.potion;

public enum PotionEffectType {
    CONDUIT_POWER,
    DARKNESS,
    DOLPHINS_GRACE,
    LEVITATION,
    NAUSEA,
    NIGHT_VISION,
    POISON,
    WITHER
}
