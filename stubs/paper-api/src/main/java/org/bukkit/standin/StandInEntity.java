// Stand-in for Paper's API (plain in-memory host): an entity with a place, motion and persistent data.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class StandInEntity implements Entity {

    private final EntityType type;
    private final UUID uuid;
    private final double width;
    private final double height;
    private final PersistentDataContainer data = new StandInPersistentDataContainer();
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private float fallDistance;
    private int fireTicks;
    private boolean onGround = true;
    private boolean gravity = true;
    private boolean removed;

    public StandInEntity(EntityType type, Location location) {
        // Every type gets a 0.6 by 1.8 box here unless a subclass passes its own size, whereas in
        // Minecraft the size depends on the entity type.
        this(type, location, UUID.randomUUID(), 0.6, 1.8);
    }

    protected StandInEntity(EntityType type, Location location, UUID uuid, double width, double height) {
        this.type = type;
        this.location = location.clone();
        this.uuid = uuid;
        this.width = width;
        this.height = height;
    }

    // ---- place and motion

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /** Moves the entity, into the target's world when it names another one. */
    @Override
    public boolean teleport(Location target) {
        Location to = target.clone();
        if (to.getWorld() == null) {
            to.setWorld(getWorld());
        }
        World from = getWorld();
        if (from != to.getWorld() && from instanceof StandInWorld old && old.entities().remove(this)) {
            ((StandInWorld) to.getWorld()).entities().add(this);
        }
        location = to;
        // This is true even for a removed entity, whereas Bukkit returns false for a dead or
        // removed entity.
        return true;
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public float getYaw() {
        return location.getYaw();
    }

    @Override
    public float getPitch() {
        return location.getPitch();
    }

    @Override
    public boolean isOnGround() {
        return onGround;
    }

    /** Host side: whether the entity stands on the ground (the stand-in has no physics to find out). */
    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    @Override
    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public void setFallDistance(float distance) {
        fallDistance = distance;
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    /** Host side: something sets the entity on fire; fires EntityCombustEvent and, unless cancelled, sets the fire ticks. */
    public boolean combust(float seconds) {
        EntityCombustEvent event = StandInEntities.call(new EntityCombustEvent(this, seconds));
        if (event.isCancelled()) {
            return false;
        }
        fireTicks = Math.max(fireTicks, Math.round(event.getDuration() * 20));
        return true;
    }

    @Override
    public boolean hasGravity() {
        return gravity;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public BoundingBox getBoundingBox() {
        double half = width / 2;
        return new BoundingBox(location.getX() - half, location.getY(), location.getZ() - half,
                location.getX() + half, location.getY() + height, location.getZ() + half);
    }

    /** Other entities of the same world whose position lies within x, y and z of this one's. */
    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        // Only positions are compared here, whereas Bukkit grows this entity's bounding box by x,
        // y and z and returns the entities whose boxes it touches.
        List<Entity> near = new ArrayList<>();
        if (!(getWorld() instanceof StandInWorld world)) {
            return near;
        }
        for (Entity other : world.entities()) {
            Location at = other.getLocation();
            if (other != this && Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                near.add(other);
            }
        }
        return near;
    }

    // ---- identity and life

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public boolean isValid() {
        return !removed && !isDead();
    }

    @Override
    public boolean isDead() {
        return removed;
    }

    @Override
    public void remove() {
        remove(EntityRemoveEvent.Cause.PLUGIN);
    }

    /** Takes the entity out of its world's list and fires EntityRemoveEvent with the cause. */
    protected void remove(EntityRemoveEvent.Cause cause) {
        if (removed) {
            return;
        }
        removed = true;
        if (getWorld() instanceof StandInWorld world) {
            world.entities().remove(this);
        }
        StandInEntities.call(new EntityRemoveEvent(this, cause));
    }

    // ---- command sender: an entity other than a player ignores what it is sent

    public String getName() {
        String[] words = type.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder name = new StringBuilder();
        for (String word : words) {
            name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    public void sendMessage(String message) {
    }

    @Override
    public void sendMessage(Component message) {
    }

    @Override
    public void sendActionBar(Component message) {
    }

    public boolean isOp() {
        return false;
    }

    /**
     * The call is ignored here, whereas Bukkit throws UnsupportedOperationException when an
     * entity's operator status is changed.
     */
    public void setOp(boolean value) {
    }

    public boolean hasPermission(String name) {
        // This is always false here, whereas Bukkit grants a non-operator any registered
        // permission whose default is true.
        return isOp();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getName() + ", " + uuid + "}";
    }
}
