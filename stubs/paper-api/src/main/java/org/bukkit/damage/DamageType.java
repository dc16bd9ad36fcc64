// Stand-in for Paper's API (plain in-memory host): the damage types the plugin and host use.
package org.bukkit.damage;

public enum DamageType {
    EXPLOSION,
    FALL,
    GENERIC,
    MOB_ATTACK,
    PLAYER_ATTACK,
    SONIC_BOOM
}
