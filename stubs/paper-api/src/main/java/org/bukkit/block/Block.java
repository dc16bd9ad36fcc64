// Stand-in for Paper's API (plain in-memory host): one block position in a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.util.VoxelShape;

public interface Block {

    Material getType();

    void setType(Material type, boolean applyPhysics);

    int getX();

    int getY();

    int getZ();

    World getWorld();

    Location getLocation();

    Block getRelative(BlockFace face);

    Block getRelative(int modX, int modY, int modZ);

    boolean isPassable();

    BlockState getState();

    BlockData getBlockData();

    VoxelShape getCollisionShape();
}
