// Stand-in for Paper's API (plain in-memory host): a mob's pathfinder.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;
import org.bukkit.entity.Mob;

public interface Pathfinder {

    Mob getEntity();

    boolean moveTo(Location location, double speed);
}
