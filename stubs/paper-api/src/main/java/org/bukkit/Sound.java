// Stand-in for Paper's API (plain in-memory host): the sounds the plugin plays (the stand-in plays none).
package org.bukkit;

public enum Sound {
    BLOCK_PISTON_CONTRACT,
    BLOCK_PISTON_EXTEND,
    ENTITY_BLAZE_SHOOT,
    ENTITY_ENDERMAN_TELEPORT,
    ENTITY_ENDER_DRAGON_SHOOT,
    ENTITY_GHAST_SHOOT,
    ENTITY_WARDEN_HEARTBEAT,
    ENTITY_WARDEN_SONIC_BOOM,
    ENTITY_WARDEN_SONIC_CHARGE,
    ENTITY_WITHER_SHOOT
}
