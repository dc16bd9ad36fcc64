// Stand-in for Paper's API (plain in-memory host): a mob, which may have a target and a pathfinder.
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

public interface Mob extends LivingEntity {

    Pathfinder getPathfinder();

    void setTarget(LivingEntity target);

    LivingEntity getTarget();
}
