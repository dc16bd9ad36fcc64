// Stand-in for Paper's API (plain in-memory host): the equipment slots of a player.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
