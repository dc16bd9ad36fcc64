// Stand-in for Paper's API (plain in-memory host): the damage and maximum damage of an item.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {

    int getDamage();

    void setDamage(int damage);

    void setMaxDamage(Integer maxDamage);
}
