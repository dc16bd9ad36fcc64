// Stand-in for Paper's API (plain in-memory host): an end crystal with its beam target.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.ExplosionResult;
import org.bukkit.Location;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityRemoveEvent;

public class StandInEnderCrystal extends StandInEntity implements EnderCrystal {

    private Location beamTarget;

    public StandInEnderCrystal(Location location) {
        super(EntityType.END_CRYSTAL, location, UUID.randomUUID(), 2.0, 2.0);
    }

    @Override
    public Location getBeamTarget() {
        return beamTarget == null ? null : beamTarget.clone();
    }

    @Override
    public void setBeamTarget(Location location) {
        beamTarget = location == null ? null : location.clone();
    }

    /** Host side: the crystal is destroyed; fires EntityExplodeEvent, then, unless cancelled, leaves the world. */
    public boolean explode() {
        if (!isValid()) {
            return false;
        }
        EntityExplodeEvent event = StandInEntities.call(
                new EntityExplodeEvent(this, getLocation(), new ArrayList<>(), 1.0f, ExplosionResult.DESTROY));
        if (event.isCancelled()) {
            return false;
        }
        remove(EntityRemoveEvent.Cause.EXPLODE);
        return true;
    }
}
