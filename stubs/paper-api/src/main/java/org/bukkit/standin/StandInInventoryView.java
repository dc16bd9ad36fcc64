// Stand-in for Paper's API (plain in-memory host): a top inventory shown over a player's inventory.
package org.bukkit.standin;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Raw slots: the top inventory's slots first, then the player's storage slots 9-35, then the
 * hotbar 0-8 (armor and off hand are not part of the view).
 */
public class StandInInventoryView implements InventoryView {

    private static final int PLAYER_SLOTS = 36;
    private static final int STORAGE_SLOTS = 27;
    private static final int HOTBAR_SLOTS = 9;

    private final HumanEntity player;
    private final Inventory top;

    public StandInInventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }

    @Override
    public Component title() {
        return top instanceof StandInInventory inventory ? inventory.title() : top.getType().defaultTitle();
    }

    @Override
    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    @Override
    public void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) {
            inventory.setItem(convertSlot(rawSlot), item);
        }
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int slot = rawSlot - top.getSize();
        return slot < STORAGE_SLOTS ? slot + HOTBAR_SLOTS : slot - STORAGE_SLOTS;
    }

    @Override
    public int countSlots() {
        return top.getSize() + PLAYER_SLOTS;
    }

    @Override
    public InventoryType.SlotType getSlotType(int rawSlot) {
        if (getInventory(rawSlot) == null) {
            return InventoryType.SlotType.OUTSIDE;
        }
        if (rawSlot < top.getSize()) {
            // Only workbench and crafting tops get RESULT and CRAFTING slots here, and every other
            // top slot is CONTAINER, whereas Paper gives some other tops, such as furnaces, their
            // own fuel and result slot types.
            boolean crafting = getType() == InventoryType.WORKBENCH || getType() == InventoryType.CRAFTING;
            if (crafting) {
                return rawSlot == 0 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING;
            }
            return InventoryType.SlotType.CONTAINER;
        }
        return convertSlot(rawSlot) < HOTBAR_SLOTS ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
    }

    @Override
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }
}
