// Stand-in for Paper's API (plain in-memory host): a fireball-like projectile; it keeps its shooter and acceleration.
package org.bukkit.standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public abstract class StandInFireball extends StandInEntity implements Fireball {

    private ProjectileSource shooter;
    private Vector acceleration = new Vector(0, 0, 0);

    protected StandInFireball(EntityType type, Location location) {
        // Every fireball kind gets a 1.0 by 1.0 box here, including small fireballs and wither
        // skulls, which are smaller in Minecraft.
        super(type, location, UUID.randomUUID(), 1.0, 1.0);
    }

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }

    @Override
    public void setShooter(ProjectileSource source) {
        shooter = source;
    }

    @Override
    public Vector getAcceleration() {
        return acceleration.clone();
    }

    @Override
    public void setAcceleration(Vector acceleration) {
        this.acceleration = acceleration.clone();
    }
}
