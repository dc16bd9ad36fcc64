// Stand-in for Paper's API (plain in-memory host): an entity in a world.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.audience.Audience;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Declares far fewer methods than Bukkit's Entity, which also covers passengers, custom names and
 * more.
 */
public interface Entity extends CommandSender, Audience {

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    UUID getUniqueId();

    EntityType getType();

    List<Entity> getNearbyEntities(double x, double y, double z);

    boolean isValid();

    boolean isDead();

    void remove();

    double getHeight();

    double getWidth();

    BoundingBox getBoundingBox();

    boolean isOnGround();

    float getFallDistance();

    void setFallDistance(float distance);

    int getFireTicks();

    void setFireTicks(int ticks);

    float getYaw();

    float getPitch();

    boolean hasGravity();

    void setGravity(boolean gravity);

    PersistentDataContainer getPersistentDataContainer();
}
