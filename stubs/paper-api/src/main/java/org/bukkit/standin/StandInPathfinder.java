// Stand-in for Paper's API (plain in-memory host): a mob's pathfinder, which moves the mob straight to where it is sent.
package org.bukkit.standin;

import com.destroystokyo.paper.entity.Pathfinder;

import org.bukkit.Location;
import org.bukkit.entity.Mob;

public class StandInPathfinder implements Pathfinder {

    private final Mob mob;
    private Location destination;

    public StandInPathfinder(Mob mob) {
        this.mob = mob;
    }

    @Override
    public Mob getEntity() {
        return mob;
    }

    /** With no terrain to path through, the mob is put at the destination at once. */
    @Override
    public boolean moveTo(Location location, double speed) {
        destination = location.clone();
        return mob.teleport(location);
    }

    /** The last place the mob was sent to; null before any. */
    public Location destination() {
        return destination == null ? null : destination.clone();
    }
}
