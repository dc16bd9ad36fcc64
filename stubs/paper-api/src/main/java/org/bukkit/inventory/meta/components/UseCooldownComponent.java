// Stand-in for Paper's API (plain in-memory host): the cooldown an item starts when used.
package org.bukkit.inventory.meta.components;

import org.bukkit.NamespacedKey;

public interface UseCooldownComponent {

    float getCooldownSeconds();

    void setCooldownSeconds(float seconds);

    /** Items with the same group share one cooldown; null means the item's own type. */
    NamespacedKey getCooldownGroup();

    void setCooldownGroup(NamespacedKey group);
}
