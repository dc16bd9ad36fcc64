// Stand-in for Paper's API (plain in-memory host): an end crystal.
package org.bukkit.entity;

import org.bukkit.Location;

public interface EnderCrystal extends Entity {

    Location getBeamTarget();

    void setBeamTarget(Location location);
}
