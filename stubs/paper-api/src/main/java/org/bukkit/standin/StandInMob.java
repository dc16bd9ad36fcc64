// Stand-in for Paper's API (plain in-memory host): a mob with a target and a pathfinder.
package org.bukkit.standin;

import com.destroystokyo.paper.entity.Pathfinder;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.event.entity.EntityTargetEvent.TargetReason;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;

public class StandInMob extends StandInLivingEntity implements Mob {

    private final Pathfinder pathfinder = new StandInPathfinder(this);
    private LivingEntity target;

    public StandInMob(EntityType type, Location location) {
        super(type, location);
    }

    @Override
    public Pathfinder getPathfinder() {
        return pathfinder;
    }

    @Override
    public LivingEntity getTarget() {
        return target;
    }

    @Override
    public void setTarget(LivingEntity target) {
        target(target, TargetReason.CUSTOM);
    }

    /**
     * Host side: the mob picks a target for the reason (its AI would, on the server). Fires
     * EntityTargetLivingEntityEvent and takes the event's target unless a handler cancels it; null forgets the target.
     */
    public boolean target(LivingEntity target, TargetReason reason) {
        if (target == null) {
            this.target = null;
            return true;
        }
        EntityTargetLivingEntityEvent event = StandInEntities.call(new EntityTargetLivingEntityEvent(this, target, reason));
        if (event.isCancelled()) {
            return false;
        }
        this.target = event.getTarget();
        return true;
    }
}
