// Stand-in for Paper's API (plain in-memory host): the state of a block: its type, read when the state was taken.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class StandInBlockState implements BlockState {

    protected final StandInBlock block;
    private final Material type;

    public StandInBlockState(StandInBlock block, Material type) {
        this.block = block;
        this.type = type;
    }

    /** The block this state was taken from. */
    public Block getBlock() {
        return block;
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public World getWorld() {
        return block.getWorld();
    }

    @Override
    public Location getLocation() {
        return block.getLocation();
    }
}
