// Stand-in for Paper's API (plain in-memory host): an item stack lying in the world.
package org.bukkit.standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInItem extends StandInEntity implements Item {

    private ItemStack stack;

    public StandInItem(Location location, ItemStack stack) {
        super(EntityType.ITEM, location, UUID.randomUUID(), 0.25, 0.25);
        this.stack = stack.clone();
    }

    @Override
    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }
}
