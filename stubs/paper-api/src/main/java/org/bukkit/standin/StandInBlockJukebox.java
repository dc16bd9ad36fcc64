// Stand-in for Paper's API (plain in-memory host): the state of a jukebox block and the disc it holds.
package org.bukkit.standin;

import org.bukkit.Material;
import org.bukkit.block.Jukebox;
import org.bukkit.inventory.ItemStack;

public class StandInBlockJukebox extends StandInBlockState implements Jukebox {

    public StandInBlockJukebox(StandInBlock block, Material type) {
        super(block, type);
    }

    /** Host side: puts a disc in the jukebox (null or air takes it out). */
    public void setRecord(ItemStack record) {
        block.standInWorld().setRecordAt(block.pos(), record);
    }

    @Override
    public boolean hasRecord() {
        return block.standInWorld().recordAt(block.pos()) != null;
    }

    @Override
    public ItemStack getRecord() {
        ItemStack record = block.standInWorld().recordAt(block.pos());
        return record != null ? record.clone() : new ItemStack(Material.AIR);
    }
}
