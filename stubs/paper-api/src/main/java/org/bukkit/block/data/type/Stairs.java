// Stand-in for Paper's API (plain in-memory host): the properties of a stairs block.
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public interface Stairs extends BlockData {

    BlockFace getFacing();
}
