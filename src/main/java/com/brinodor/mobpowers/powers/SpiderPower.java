package com.brinodor.mobpowers.powers;

import java.util.Collection;

import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Stairs;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Stateless helper with no listener. The caller drives it once per tick.
 */
public class SpiderPower {

    // Maximum allowed distance between the player's position and the wall
    private static final double MAX_WALL_DISTANCE = 0.4;

    // ─────────────────────────────────────────────────────────────────────────────
    // Entry point — call this every tick while the spider power is active
    // ─────────────────────────────────────────────────────────────────────────────

    /**
     * Called every tick when Spider is active.
     * When touching a valid wall, climbs up while the player moves towards
     * the wall and slides down slowly otherwise, applies a strafe along the
     * wall, and holds position with gravity off on SHIFT.
     *
     * @param player             the player who has Spider active
     * @param amplifier          climb speed bonus applied when the player moves towards the wall
     * @param slideSpeed_amplifier strafe speed applied while sliding on walls
     */
    public static void onActive(Player player, int amplifier, int slideSpeed_amplifier) {

        WallContact contact = getWallContact(player);

        // Sneaking on a wall turns gravity off, so leaving the wall must turn it back on or the
        // player floats.
        if (contact == null) {
            // Falling normally — restore gravity
            if (!player.hasGravity()) {
                player.setGravity(true);
            }
            return;
        }

        // Ladders and vines are left to vanilla climbing, with gravity on.
        if (contact.isClimbable()) {
            if (!player.hasGravity()) {
                player.setGravity(true);
            }
            return;
        }

        // Worked example: amplifier 2 gives 0.29 blocks/tick upward; slideSpeed_amplifier 3 gives
        // 0.12. A slide amplifier of 0 disables strafing.
        double climbSpeed = 0.15 + (amplifier * 0.07);
        double slideSpeed = 0.04 * slideSpeed_amplifier;

        Input input = player.getCurrentInput();
        // A north- or south-facing wall runs along X, so sliding moves on X; otherwise sliding
        // moves on Z.
        boolean wallIsZAxis = contact.face() == BlockFace.NORTH || contact.face() == BlockFace.SOUTH;

        double latX = 0;
        double latZ = 0;

        // Minecraft yaw 0 faces +Z. For example, yaw 90 gives forward (-1, 0), which is west.
        float yawRad = (float) Math.toRadians(player.getLocation().getYaw());
        double fwdX = -Math.sin(yawRad);
        double fwdZ =  Math.cos(yawRad);

        // Each later key replaces the earlier value instead of adding to it, so forward/backward
        // override left/right. Left/right use fixed world signs whatever the facing.
        if (wallIsZAxis) {
            if (input.isLeft())     latX =  slideSpeed;
            if (input.isRight())    latX = -slideSpeed;
            if (input.isForward())  latX =  fwdX * slideSpeed;
            if (input.isBackward()) latX = -fwdX * slideSpeed;
        } else {
            if (input.isLeft())     latZ = -slideSpeed;
            if (input.isRight())    latZ =  slideSpeed;
            if (input.isForward())  latZ =  fwdZ * slideSpeed;
            if (input.isBackward()) latZ = -fwdZ * slideSpeed;
        }

        Vector velocity = new Vector(latX, 0, latZ);

        // SHIFT cancels vertical movement and forces gravity off
        if (player.isSneaking()) {
            player.setGravity(false);
            velocity.setY(0);
        } else {
            player.setGravity(true);

            if (isPressingTowardsWall(player, contact.face())) {
                velocity.setY(climbSpeed);
            } else {
                velocity.setY(-0.10);
            }
        }

        // Replaces the whole velocity each tick, so no horizontal momentum carries over between
        // ticks.
        player.setVelocity(velocity);
        // Without this, distance built up while sliding would count as a fall on landing.
        player.setFallDistance(0f);
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Internal helper — holds everything that could be needed from a wall contact
    // ─────────────────────────────────────────────────────────────────────────────

    private record WallContact(BlockFace face, boolean isClimbable) { }

    // ─────────────────────────────────────────────────────────────────────────────
    // Wall detection
    // ─────────────────────────────────────────────────────────────────────────────

    // The 4 horizontal cardinal directions to check around the player
    private static final BlockFace[] HORIZONTALS = {
            BlockFace.NORTH, BlockFace.SOUTH,
            BlockFace.EAST,  BlockFace.WEST
    };

    /**
     * Detects whether the player is in contact with a climbable or solid wall.
     * Returns null if no valid wall is found within MAX_WALL_DISTANCE.
     *
     * Rules:
     *   - Ladders and Vines are valid (as climbable) if the player is within MAX_WALL_DISTANCE.
     *   - Solid blocks are only valid if the player is within MAX_WALL_DISTANCE horizontally
     *     and the block cannot be walked up via the player's STEP_HEIGHT.
     *   - Stairs facing the same direction as the checked face are skipped.
     *
     * @param player the player to check
     * @return a WallContact record, or null if not touching any wall
     */
    private static WallContact getWallContact(Player player) {
        Location loc = player.getLocation();

        // Checks in N, S, E, W order and returns the first match, so at a corner the earlier face
        // wins.
        for (BlockFace face : HORIZONTALS) {
            // Only the block beside the player's feet block is tested.
            Block block = loc.getBlock().getRelative(face);
            Material mat = block.getType();

            // Tested before isSolid, because climbable blocks are not filtered by solidity.
            if (mat == Material.LADDER || mat == Material.VINE) {
                if (isWithinWallDistance(loc, face)) {
                    return new WallContact(face, true);
                }
                continue;
            }

            if (!mat.isSolid()) continue;

            if (block.getBlockData() instanceof Stairs stairs) {
                if (face == stairs.getFacing()) continue;
            }

            if (!isWithinWallDistance(loc, face)) continue;

            // Blocks the player can step onto, such as low partial blocks, do not count as walls.
            if (!isStepClimbable(player, block)) {
                return new WallContact(face, false);
            }
        }

        return null;
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Distance check
    // ─────────────────────────────────────────────────────────────────────────────

    /**
     * Returns true if the player's position is within MAX_WALL_DISTANCE
     * of the block in the given direction.
     *
     * @param loc       the player's current location
     * @param wallFace  the direction of the wall relative to the player
     * @return true if the player is close enough to the wall
     */
    private static boolean isWithinWallDistance(Location loc, BlockFace wallFace) {
        Block block = loc.getBlock().getRelative(wallFace);
        double distance;

        switch (wallFace) {
            // The gap between the player's centre and the near face of the wall block. The
            // player's hitbox is 0.6 wide, so pressing against a wall leaves a 0.3 gap.
            case NORTH -> distance = loc.getZ() - (block.getZ() + 1.0);
            case SOUTH -> distance = block.getZ() - loc.getZ();
            case WEST  -> distance = loc.getX() - (block.getX() + 1.0);
            case EAST  -> distance = block.getX() - loc.getX();
            default    -> { return false; }
        }

        // A negative gap means the centre is past the face, so it is rejected.
        return distance >= 0 && distance <= MAX_WALL_DISTANCE;
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Movement direction check
    // ─────────────────────────────────────────────────────────────────────────────

    /**
     * Returns true if the player is pressing keys that move them towards the wall.
     *   - Only forward/backward: the input direction must point towards the wall.
     *   - Only left/right: the strafe vector below is mirrored, so the dot
     *     product must be negative.
     *   - Both axes held: any clear component along the wall normal counts.
     *
     * @param player    the player to check
     * @param wallFace  the direction of the wall relative to the player
     * @return true if the input is considered to point towards the wall
     */
    private static boolean isPressingTowardsWall(Player player, BlockFace wallFace) {
        Input input = player.getCurrentInput();

        boolean anyKey = input.isForward() || input.isBackward()
                || input.isLeft()    || input.isRight();

        if (!anyKey) return false;

        float yaw = (float) Math.toRadians(player.getLocation().getYaw());

        double fwdX   = -Math.sin(yaw);   // forward X component
        double fwdZ   =  Math.cos(yaw);   // forward Z component
        // At yaw 0 this is (1, 0), which points to the player's left. That is why strafe-only
        // input uses a negative dot.
        double rightX =  Math.cos(yaw);   // strafe X component
        double rightZ =  Math.sin(yaw);   // strafe Z component

        double inputX = 0;
        double inputZ = 0;

        if (input.isForward())  { inputX += fwdX;   inputZ += fwdZ;   }
        if (input.isBackward()) { inputX -= fwdX;   inputZ -= fwdZ;   }
        if (input.isRight())    { inputX += rightX; inputZ += rightZ; }
        if (input.isLeft())     { inputX -= rightX; inputZ -= rightZ; }

        // getDirection points from the player toward the wall block, so a positive dot means input
        // toward the wall.
        Vector wallDir = wallFace.getDirection();
        double dot = inputX * wallDir.getX() + inputZ * wallDir.getZ();

        // ── Axis resolution ───────────────────────────────────────────────────
        boolean dominantIsForwardBack = input.isForward() || input.isBackward();
        boolean dominantIsStrafe      = input.isLeft()    || input.isRight();

        // The 0.05 margin ignores input that is nearly parallel to the wall.
        if (dominantIsForwardBack && !dominantIsStrafe) {
            // Only forward/backward — valid only if pressing towards the wall
            return dot > 0.05;
        }

        if (dominantIsStrafe && !dominantIsForwardBack) {
            // Only left/right — mirrored strafe vector, so towards the wall is negative
            return dot < -0.05;
        }

        // Both axes are active — any clear component along the wall normal counts
        return Math.abs(dot) > 0.05;
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Stair step height check
    // ─────────────────────────────────────────────────────────────────────────────

    /**
     * Returns true if the block can be walked up via a normal step.
     * Uses the player's actual STEP_HEIGHT attribute instead of a hardcoded constant.
     *
     * @param player the player attempting to climb
     * @param block  the block to check
     * @return true if the player would automatically step onto the block
     */
    private static boolean isStepClimbable(Player player, Block block) {
        Collection<BoundingBox> boxes = block.getCollisionShape().getBoundingBoxes();

        // Blocks with no collision shape are never treated as steppable.
        if (boxes.isEmpty()) return false;

        double maxY = boxes.stream()
                .mapToDouble(BoundingBox::getMaxY)
                .max()
                .orElse(1.0);

        // A block whose collision top is at or below the player's step height counts as steppable.
        // For example, a top at 0.5 passes a 0.6 step height, while a full block at 1.0 does not.
        double stepHeight = player.getAttribute(Attribute.STEP_HEIGHT).getValue();

        return maxY <= stepHeight;
    }
}
