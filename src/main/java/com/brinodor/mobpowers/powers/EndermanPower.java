/*
 * Moves a player either to the open block beside the face they are looking at, or into another
 * world near the matching position. The cross-world path scales X and Z between normal and nether
 * worlds, then searches square rings of columns outward inside the world border for a spot where
 * the player fits. Both paths refuse while PowersHandler.power_cooldown_key exists and write the
 * cooldown into it only after a successful teleport.
 */
package com.brinodor.mobpowers.powers;

import com.brinodor.mobpowers.PowersHandler;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.RayTraceResult;

public class EndermanPower {

    public static void teleport(Player p, int max_distance, int cooldown) {
        // While power_cooldown_key is present the ability is blocked, and its stored value is shown as the
        // remaining time. The other powers check the same key.
        if (p.getPersistentDataContainer().has(PowersHandler.power_cooldown_key)) {
            p.sendActionBar(Component.text("Teleport available in: ", NamedTextColor.WHITE)
                    .append(Component.text(
                            PowersHandler
                                    .TimeFormatter(p.getPersistentDataContainer()
                                            .get(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)))));
        } else {
            // Calcola il blocco su cui il giocatore sta guardando
            RayTraceResult result = p.getWorld().rayTraceBlocks(p.getEyeLocation(),
                    p.getEyeLocation().getDirection(), max_distance, FluidCollisionMode.NEVER, true);

            // The trace skips fluids and passable blocks, so it stops only at a block with
            // collision within max_distance.
            if (result == null) return; // Se non c'è un blocco visibile, non teletrasportare

            Block hitBlock = result.getHitBlock();
            BlockFace hitFace = result.getHitBlockFace();

            if (hitBlock == null || hitFace == null) return;

            // Calcola la nuova posizione: accanto alla faccia colpita del blocco
            Block destinationBlock = hitBlock.getRelative(hitFace);

            // Teletrasporta il giocatore al blocco selezionato
            Location location = destinationBlock.getLocation().add(0.5, 0, 0.5);
            // Adding 0.5 on X and Z centers the player on the block, so hitting the top face of
            // block (10, 64, -3) lands at (10.5, 65, -2.5); the player's own yaw and pitch keep
            // the view unchanged.
            location.setYaw(p.getLocation().getYaw());
            location.setPitch(p.getLocation().getPitch());

            p.teleport(location);
            p.getWorld().playSound(location, Sound.ENTITY_ENDERMAN_TELEPORT, SoundCategory.PLAYERS, 1f, 1f);
            p.getPersistentDataContainer().set(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER, cooldown);
        }
    }

    public static void dimensionalTeleport(Player p, World dimension, int cooldown) {
        if (p.getPersistentDataContainer().has(PowersHandler.power_cooldown_key)) {
            p.sendActionBar(Component.text("Teleport available in: ", NamedTextColor.WHITE)
                    .append(Component.text(
                            PowersHandler
                                    .TimeFormatter(p.getPersistentDataContainer()
                                            .get(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)))));
            return;
        }

        // Choosing the world the player is already in does nothing and sets no cooldown.
        if (p.getWorld().equals(dimension)) return;

        Location source = p.getLocation();
        Location theoretical = calculateDimensionTarget(source, dimension);

        int centerX = theoretical.getBlockX();
        int centerY = clampY(dimension, theoretical.getBlockY());
        int centerZ = theoretical.getBlockZ();

        // This radius reaches the farthest border edge, so the rings can cover every column inside
        // the border before giving up.
        int maxRadius = getMaxSearchRadiusInsideWorldBorder(dimension, centerX, centerZ);

        Location teleport_location = null;

        // The first ring with any standable column wins, so horizontal closeness beats height: a
        // spot one ring out but 50 blocks higher is chosen over one two rings out at the same
        // height.
        for (int radius = 0; radius <= maxRadius; radius++) {
            teleport_location = searchRing(dimension, centerX, centerY, centerZ, radius, source);
            if (teleport_location != null) {
                break;
            }
        }

        // No ring holds a standable spot: nothing happens and the ability stays ready.
        if (teleport_location == null) return;

        teleport_location.setYaw(p.getLocation().getYaw());
        teleport_location.setPitch(p.getLocation().getPitch());

        p.teleport(teleport_location);
        dimension.playSound(teleport_location, Sound.ENTITY_ENDERMAN_TELEPORT, SoundCategory.PLAYERS, 1f, 1f);

        p.getPersistentDataContainer().set(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER, cooldown);
    }

    /**
     * Normal to nether divides X and Z by 8, nether to normal multiplies them by 8, and other
     * pairs keep them, so (800, 70, -160) in the normal world becomes (100, 70, -20) in the
     * nether. A location without a world throws IllegalArgumentException.
     */
    private static Location calculateDimensionTarget(Location source, World targetWorld) {
        World sourceWorld = source.getWorld();
        if (sourceWorld == null) {
            throw new IllegalArgumentException("Source world is null");
        }

        double x = source.getX();
        double y = source.getY();
        double z = source.getZ();

        World.Environment from = sourceWorld.getEnvironment();
        World.Environment to = targetWorld.getEnvironment();

        if (from == World.Environment.NORMAL && to == World.Environment.NETHER) {
            x /= 8.0;
            z /= 8.0;
        } else if (from == World.Environment.NETHER && to == World.Environment.NORMAL) {
            x *= 8.0;
            z *= 8.0;
        }

        return new Location(
                targetWorld,
                x,
                clampY(targetWorld, y),
                z,
                source.getYaw(),
                source.getPitch()
        );
    }

    /**
     * Visits only the square perimeter at Chebyshev distance radius: the full top and bottom rows,
     * then the side columns without their corners so none is visited twice, 8 * radius columns in
     * all. Among them the smallest vertical distance wins, ties keeping the first found.
     */
    private static Location searchRing(World world,
                                       int centerX,
                                       int centerY,
                                       int centerZ,
                                       int radius,
                                       Location source) {

        Candidate best = null;

        if (radius == 0) {
            best = checkColumn(world, centerX, centerY, centerZ);
        } else {
            for (int dx = -radius; dx <= radius; dx++) {
                best = chooseBetter(best, checkColumn(world, centerX + dx, centerY, centerZ - radius));
                best = chooseBetter(best, checkColumn(world, centerX + dx, centerY, centerZ + radius));
            }

            for (int dz = -radius + 1; dz <= radius - 1; dz++) {
                best = chooseBetter(best, checkColumn(world, centerX - radius, centerY, centerZ + dz));
                best = chooseBetter(best, checkColumn(world, centerX + radius, centerY, centerZ + dz));
            }
        }

        if (best == null) {
            return null;
        }

        return new Location(
                world,
                best.x() + 0.5,
                best.y(),
                best.z() + 0.5,
                source.getYaw(),
                source.getPitch()
        );
    }

    /**
     * Scans the whole usable height, not just near centerY, keeping the standable Y nearest
     * centerY; on a tie the lower Y stays because the scan ascends and the comparison is strict.
     * Outside the border or with no spot it returns null.
     */
    private static Candidate checkColumn(World world, int x, int centerY, int z) {
        if (!isInsideWorldBorder(world, x, z)) {
            return null;
        }

        int minY = world.getMinHeight() + 1;
        int maxY = world.getMaxHeight() - 2;

        Candidate best = null;

        for (int y = minY; y <= maxY; y++) {
            if (canPlayerStandAt(world, x, y, z)) {
                int verticalDistance = Math.abs(y - centerY);
                Candidate candidate = new Candidate(x, y, z, verticalDistance);

                if (best == null || candidate.verticalDistance() < best.verticalDistance()) {
                    best = candidate;
                }
            }
        }

        return best;
    }

    private static Candidate chooseBetter(Candidate current, Candidate candidate) {
        if (candidate == null) {
            return current;
        }
        if (current == null) {
            return candidate;
        }
        if (candidate.verticalDistance() < current.verticalDistance()) {
            return candidate;
        }
        return current;
    }

    /**
     * Needs free space at y and y + 1 over solid ground at y - 1. The bounds test keeps those
     * neighbours inside the world; for the range checkColumn scans it always passes.
     */
    private static boolean canPlayerStandAt(World world, int x, int y, int z) {
        if (y <= world.getMinHeight() || y + 1 >= world.getMaxHeight()) {
            return false;
        }

        Block feet = world.getBlockAt(x, y, z);
        Block head = world.getBlockAt(x, y + 1, z);
        Block ground = world.getBlockAt(x, y - 1, z);

        return isBodySpace(feet)
                && isBodySpace(head)
                && isValidGround(ground);
    }

    /**
     * Water counts as free space, so the player may land in it. Lava has no collision either, but
     * is never free space.
     */
    private static boolean isBodySpace(Block block) {
        Material type = block.getType();

        return type.isAir()
                || (block.isPassable() && type != Material.LAVA)
                || type == Material.WATER;
    }

    /**
     * Ground must be solid and not air; water and lava never count as ground.
     */
    private static boolean isValidGround(Block block) {
        Material type = block.getType();

        if (type.isAir()) {
            return false;
        }

        if (type == Material.WATER || type == Material.LAVA) {
            return false;
        }

        return type.isSolid();
    }

    /**
     * Floors Y and clamps it to [min + 1, max - 2], where ground fits below and a head above; in a
     * world from -64 to 320 that is [-63, 318], so 400.7 becomes 318.
     */
    private static int clampY(World world, double y) {
        int blockY = (int) Math.floor(y);
        int min = world.getMinHeight() + 1;
        int max = world.getMaxHeight() - 2;

        return Math.max(min, Math.min(max, blockY));
    }

    /**
     * The border is treated as an axis-aligned square, edges included, tested at the block's
     * integer corner coordinate.
     */
    private static boolean isInsideWorldBorder(World world, int x, int z) {
        WorldBorder border = world.getWorldBorder();
        Location center = border.getCenter();

        double halfSize = border.getSize() / 2.0;

        double minX = center.getX() - halfSize;
        double maxX = center.getX() + halfSize;
        double minZ = center.getZ() - halfSize;
        double maxZ = center.getZ() + halfSize;

        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    /**
     * Largest distance from the center to any border edge, rounded up: a 200-wide border centered
     * at (0, 0) and a center of (30, -10) give X distances 130 and 70 and Z distances 90 and 110,
     * so 130.
     */
    private static int getMaxSearchRadiusInsideWorldBorder(World world, int centerX, int centerZ) {
        WorldBorder border = world.getWorldBorder();
        Location borderCenter = border.getCenter();

        double halfSize = border.getSize() / 2.0;

        double minX = borderCenter.getX() - halfSize;
        double maxX = borderCenter.getX() + halfSize;
        double minZ = borderCenter.getZ() - halfSize;
        double maxZ = borderCenter.getZ() + halfSize;

        double maxDistanceX = Math.max(Math.abs(centerX - minX), Math.abs(centerX - maxX));
        double maxDistanceZ = Math.max(Math.abs(centerZ - minZ), Math.abs(centerZ - maxZ));

        return (int) Math.ceil(Math.max(maxDistanceX, maxDistanceZ));
    }

    /**
     * verticalDistance is |y - centerY|, the only value used to rank spots.
     */
    private record Candidate(int x, int y, int z, int verticalDistance) {
    }
}
