// Stand-in for Paper's API (plain in-memory host): the base potion types the plugin names.
package org.bukkit.potion;

public enum PotionType {
    WATER,
    AWKWARD
}
