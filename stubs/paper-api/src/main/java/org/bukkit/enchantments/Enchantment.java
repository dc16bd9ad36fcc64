// Stand-in for Paper's API (plain in-memory host): the enchantments the plugin names.
package org.bukkit.enchantments;

public enum Enchantment {
    INFINITY
}
