// Stand-in for Paper's API (plain in-memory host): a world holding a list of entities and a map of blocks.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * The world is flat: a block that was never set is STONE below {@link #GROUND_Y} and AIR from
 * there up. Blocks that were set are kept in a map by position, with the contents of containers
 * and jukeboxes and the facing of stairs beside them. Sounds and particles are accepted and dropped.
 */
public class StandInWorld implements World {

    /** The lowest air layer of the flat ground; the spawn stands on it. */
    public static final int GROUND_Y = 64;

    /** An explosion that happened in this world. */
    public record Explosion(Location at, float power, boolean setFire, boolean breakBlocks, Entity source) {
    }

    record Pos(int x, int y, int z) {
    }

    private record Border(Location center, double size) implements WorldBorder {

        @Override
        public Location getCenter() {
            return center.clone();
        }

        @Override
        public double getSize() {
            return size;
        }
    }

    private final String name;
    private final Environment environment;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Pos, Material> blocks = new HashMap<>();
    private final Map<Pos, Inventory> inventories = new HashMap<>();
    private final Map<Pos, ItemStack> records = new HashMap<>();
    private final Map<Pos, BlockFace> facings = new HashMap<>();
    private final List<Explosion> explosions = new ArrayList<>();
    private final WorldBorder border;
    private long fullTime;

    public StandInWorld(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
        this.border = new Border(new Location(this, 0, 0, 0), 59_999_968);
    }

    // ---- host side

    /** The live list of entities in this world. */
    public List<Entity> entities() {
        return entities;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Explosion> explosions() {
        return explosions;
    }

    /** Advances the world clock by one tick. */
    void tick() {
        fullTime++;
    }

    Material typeAt(Pos pos) {
        Material set = blocks.get(pos);
        if (set != null) {
            return set;
        }
        return pos.y() >= getMinHeight() && pos.y() < GROUND_Y ? Material.STONE : Material.AIR;
    }

    /** Sets the block; the old block's contents, disc and facing are forgotten. */
    void setTypeAt(Pos pos, Material type) {
        blocks.put(pos, type);
        inventories.remove(pos);
        records.remove(pos);
        facings.remove(pos);
    }

    /** The live inventory of the container block at pos, made empty the first time it is asked for. */
    Inventory inventoryAt(Pos pos, InventoryHolder holder, InventoryType type) {
        return inventories.computeIfAbsent(pos, p -> new StandInInventory(holder, type, type.getDefaultSize(), null));
    }

    ItemStack recordAt(Pos pos) {
        return records.get(pos);
    }

    void setRecordAt(Pos pos, ItemStack record) {
        if (record == null || record.getType().isAir()) {
            records.remove(pos);
        } else {
            records.put(pos, record.clone());
        }
    }

    BlockFace facingAt(Pos pos) {
        return facings.getOrDefault(pos, BlockFace.NORTH);
    }

    void setFacingAt(Pos pos, BlockFace face) {
        facings.put(pos, face);
    }

    // ---- World

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, GROUND_Y, 0.5);
    }

    @Override
    public WorldBorder getWorldBorder() {
        return border;
    }

    @Override
    public int getMinHeight() {
        return environment == Environment.NORMAL ? -64 : 0;
    }

    @Override
    public int getMaxHeight() {
        return environment == Environment.NORMAL ? 320 : 256;
    }

    @Override
    public long getFullTime() {
        return fullTime;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public Block getHighestBlockAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) {
            if (!typeAt(new Pos(x, y, z)).isAir()) {
                return getBlockAt(x, y, z);
            }
        }
        return getBlockAt(x, getMinHeight(), z);
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        BoundingBox box = new BoundingBox(location.getX() - x, location.getY() - y, location.getZ() - z,
                location.getX() + x, location.getY() + y, location.getZ() + z);
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity.isValid() && entity.getBoundingBox().overlaps(box)) {
                found.add(entity);
            }
        }
        return found;
    }

    @Override
    public <T extends Entity> Collection<T> getNearbyEntitiesByType(Class<? extends T> clazz, Location location,
            double radius) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getNearbyEntities(location, radius, radius, radius)) {
            if (clazz.isInstance(entity)) {
                found.add(clazz.cast(entity));
            }
        }
        return found;
    }

    @Override
    public <T extends Entity> T createEntity(Location location, Class<T> clazz) {
        Location at = location.clone();
        at.setWorld(this);
        return StandInEntities.create(clazz, at);
    }

    /**
     * Puts the entity into this world's list (once); also the host's way to add one. A living
     * entity other than a player first fires CreatureSpawnEvent (CUSTOM) and stays out when a
     * handler cancels it.
     */
    @Override
    public <T extends Entity> T addEntity(T entity) {
        if (entities.contains(entity)) {
            return entity;
        }
        if (entity instanceof LivingEntity living && !(entity instanceof Player)
                && StandInEntities.call(new CreatureSpawnEvent(living, SpawnReason.CUSTOM)).isCancelled()) {
            return entity;
        }
        entities.add(entity);
        return entity;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        T entity = createEntity(location, clazz);
        if (function != null) {
            function.accept(entity);
        }
        addEntity(entity);
        return entity;
    }

    /** Spawns a new entity of the type at the location, as World.spawnEntity does. */
    public Entity spawnEntity(Location location, EntityType type) {
        Location at = location.clone();
        at.setWorld(this);
        return addEntity(StandInEntities.create(type, at));
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        Location at = location.clone();
        at.setWorld(this);
        StandInItem drop = new StandInItem(at, item);
        addEntity(drop);
        return drop;
    }

    /**
     * Records the explosion and hurts every living entity within twice the power: the nearer, the
     * more (a full-impact hit at the centre does 7 * 2 * power + 1). As on the server, the source
     * entity is left out.
     */
    @Override
    public boolean createExplosion(Entity source, Location location, float power, boolean setFire,
            boolean breakBlocks) {
        Location at = location.clone();
        at.setWorld(this);
        explosions.add(new Explosion(at, power, setFire, breakBlocks, source));
        double reach = 2.0 * power;
        DamageCause cause = source != null ? DamageCause.ENTITY_EXPLOSION : DamageCause.BLOCK_EXPLOSION;
        for (Entity entity : new ArrayList<>(entities)) {
            if (!(entity instanceof StandInLivingEntity living) || !entity.isValid() || entity == source) {
                continue;
            }
            double distance = entity.getLocation().distance(at);
            if (distance > reach) {
                continue;
            }
            double impact = 1.0 - distance / reach;
            double damage = (impact * impact + impact) / 2.0 * 7.0 * reach + 1.0;
            living.hurt(damage, cause, source);
        }
        return true;
    }

    /**
     * Walks the ray block by block and returns the first block it meets that is not air, not a
     * fluid (fluids are never hit) and, when ignorePassableBlocks, not passable; null when none
     * lies within maxDistance. The face is the one the ray entered the block through.
     */
    @Override
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance,
            FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks) {
        if (direction.lengthSquared() == 0) {
            return null;
        }
        Vector dir = direction.clone().normalize();
        double[] origin = {start.getX(), start.getY(), start.getZ()};
        double[] d = {dir.getX(), dir.getY(), dir.getZ()};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(origin[axis]);
            if (d[axis] > 0) {
                step[axis] = 1;
                tMax[axis] = (cell[axis] + 1 - origin[axis]) / d[axis];
                tDelta[axis] = 1 / d[axis];
            } else if (d[axis] < 0) {
                step[axis] = -1;
                tMax[axis] = (origin[axis] - cell[axis]) / -d[axis];
                tDelta[axis] = 1 / -d[axis];
            } else {
                tMax[axis] = Double.POSITIVE_INFINITY;
                tDelta[axis] = Double.POSITIVE_INFINITY;
            }
        }
        int enteredAxis = dominantAxis(d);
        double t = 0;
        while (t <= maxDistance) {
            Block block = getBlockAt(cell[0], cell[1], cell[2]);
            if (isHit(block.getType(), ignorePassableBlocks)) {
                return new RayTraceResult(block, enteredFace(enteredAxis, step[enteredAxis]));
            }
            int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[axis];
            tMax[axis] += tDelta[axis];
            cell[axis] += step[axis];
            enteredAxis = axis;
        }
        return null;
    }

    private static boolean isHit(Material type, boolean ignorePassableBlocks) {
        if (type.isAir() || type == Material.WATER || type == Material.LAVA) {
            return false;
        }
        return !ignorePassableBlocks || type.isSolid();
    }

    private static int dominantAxis(double[] d) {
        double x = Math.abs(d[0]);
        double y = Math.abs(d[1]);
        double z = Math.abs(d[2]);
        return x >= y && x >= z ? 0 : (y >= z ? 1 : 2);
    }

    /** Moving along +x a ray enters a block through its west face, and so on. */
    private static BlockFace enteredFace(int axis, int step) {
        return switch (axis) {
            case 0 -> step > 0 ? BlockFace.WEST : BlockFace.EAST;
            case 1 -> step > 0 ? BlockFace.DOWN : BlockFace.UP;
            default -> step > 0 ? BlockFace.NORTH : BlockFace.SOUTH;
        };
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
    }
}
