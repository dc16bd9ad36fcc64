// Stand-in for Paper's API (plain in-memory host): the attributes the plugin touches.
package org.bukkit.attribute;

public enum Attribute {
    ATTACK_DAMAGE,
    JUMP_STRENGTH,
    MAX_HEALTH,
    SCALE,
    STEP_HEIGHT,
    WATER_MOVEMENT_EFFICIENCY
}
