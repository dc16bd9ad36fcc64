// Stand-in for Paper's API (plain in-memory host): a block position in a StandInWorld, reading and writing its map.
package org.bukkit.standin;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.VoxelShape;

/**
 * A view of one position: two StandInBlock objects for the same position see the same block.
 * Solid blocks collide as a full cube, the others not at all.
 */
public class StandInBlock implements Block {

    private final StandInWorld world;
    private final StandInWorld.Pos pos;

    public StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.pos = new StandInWorld.Pos(x, y, z);
    }

    StandInWorld.Pos pos() {
        return pos;
    }

    StandInWorld standInWorld() {
        return world;
    }

    /** Host side: turns a stairs block to face the given direction. */
    public void setFacing(BlockFace face) {
        world.setFacingAt(pos, face);
    }

    @Override
    public Material getType() {
        return world.typeAt(pos);
    }

    @Override
    public void setType(Material type, boolean applyPhysics) {
        world.setTypeAt(pos, type);
    }

    @Override
    public int getX() {
        return pos.x();
    }

    @Override
    public int getY() {
        return pos.y();
    }

    @Override
    public int getZ() {
        return pos.z();
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return new Location(world, pos.x(), pos.y(), pos.z());
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return new StandInBlock(world, pos.x() + modX, pos.y() + modY, pos.z() + modZ);
    }

    @Override
    public boolean isPassable() {
        return !getType().isSolid();
    }

    /** A state of the kind the block's type calls for: chest, shulker box, other container, jukebox or plain. */
    @Override
    public BlockState getState() {
        Material type = getType();
        String name = type.name();
        if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
            return new StandInBlockChest(this, type);
        }
        if (name.endsWith("SHULKER_BOX")) {
            return new StandInBlockShulkerBox(this, type);
        }
        if (type == Material.BARREL) {
            return new StandInBlockContainer(this, type, InventoryType.BARREL);
        }
        if (type == Material.HOPPER) {
            return new StandInBlockContainer(this, type, InventoryType.HOPPER);
        }
        if (type == Material.JUKEBOX) {
            return new StandInBlockJukebox(this, type);
        }
        return new StandInBlockState(this, type);
    }

    @Override
    public BlockData getBlockData() {
        Material type = getType();
        if (type.name().endsWith("_STAIRS")) {
            return new StandInBlockStairs(type, world.facingAt(pos));
        }
        return new StandInBlockData(type);
    }

    @Override
    public VoxelShape getCollisionShape() {
        List<BoundingBox> boxes = getType().isSolid() ? List.of(new BoundingBox(0, 0, 0, 1, 1, 1)) : List.of();
        return () -> boxes;
    }
}
