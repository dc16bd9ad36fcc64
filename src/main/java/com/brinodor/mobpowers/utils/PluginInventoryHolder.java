/*
 * Wraps one inventory that is supplied after construction and hands it back through the Bukkit
 * InventoryHolder interface.
 */
package com.brinodor.mobpowers.utils;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class PluginInventoryHolder implements InventoryHolder {

    private Inventory inventory;

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        // Returns whatever setInventory last stored; before any call, the field is null.
        return inventory;
    }
}
