// Stand-in for Paper's API (plain in-memory host): a world with entities and blocks.
package org.bukkit;

import java.util.Collection;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World {

    String getName();

    Environment getEnvironment();

    Location getSpawnLocation();

    WorldBorder getWorldBorder();

    int getMinHeight();

    int getMaxHeight();

    /** Ticks since the world was created. */
    long getFullTime();

    Block getBlockAt(int x, int y, int z);

    /** The highest non-air block of the column. */
    Block getHighestBlockAt(int x, int z);

    /** Entities whose bounding boxes overlap the box of the given half-sizes around the location. */
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    <T extends Entity> Collection<T> getNearbyEntitiesByType(Class<? extends T> clazz, Location location, double radius);

    <T extends Entity> T createEntity(Location location, Class<T> clazz);

    <T extends Entity> T addEntity(T entity);

    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);

    Item dropItemNaturally(Location location, ItemStack item);

    boolean createExplosion(Entity source, Location location, float power, boolean setFire, boolean breakBlocks);

    default boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks) {
        return createExplosion(null, location, power, setFire, breakBlocks);
    }

    RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance,
            FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra);

    enum Environment {
        NORMAL,
        NETHER,
        THE_END
    }
}
