// Stand-in for Paper's API (plain in-memory host): a player's inventory with hotbar, armor and off hand.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * Slots: hotbar 0-8, storage 9-35, boots 36, leggings 37, chestplate 38, helmet 39, off hand 40.
 */
public interface PlayerInventory extends Inventory {

    /** The stack in that equipment slot; an air stack when empty. */
    ItemStack getItem(EquipmentSlot slot);

    void setItem(EquipmentSlot slot, ItemStack item);

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    /** Boots, leggings, chestplate, helmet; null for empty ones. */
    ItemStack[] getArmorContents();

    ItemStack getHelmet();

    ItemStack getChestplate();

    ItemStack getLeggings();

    ItemStack getBoots();

    void setHelmet(ItemStack helmet);

    void setChestplate(ItemStack chestplate);

    void setLeggings(ItemStack leggings);

    void setBoots(ItemStack boots);

    @Override
    HumanEntity getHolder();
}
