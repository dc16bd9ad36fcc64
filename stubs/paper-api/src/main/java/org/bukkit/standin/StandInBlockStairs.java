// Stand-in for Paper's API (plain in-memory host): the data of a stairs block: which way it faces.
package org.bukkit.standin;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Stairs;

public record StandInBlockStairs(Material type, BlockFace facing) implements Stairs {

    @Override
    public BlockFace getFacing() {
        return facing;
    }
}
