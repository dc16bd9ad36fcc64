// Stand-in for Paper's API (plain in-memory host): a fireball-like projectile with an acceleration.
package org.bukkit.entity;

import org.bukkit.util.Vector;

public interface Fireball extends Projectile {

    Vector getAcceleration();

    void setAcceleration(Vector acceleration);
}
