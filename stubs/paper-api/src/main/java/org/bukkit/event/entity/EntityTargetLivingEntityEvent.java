// Stand-in for Paper's API (plain in-memory host): an entity is about to target a living entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class EntityTargetLivingEntityEvent extends EntityTargetEvent {

    public EntityTargetLivingEntityEvent(Entity entity, LivingEntity target, TargetReason reason) {
        super(entity, target, reason);
    }

    @Override
    public LivingEntity getTarget() {
        return (LivingEntity) super.getTarget();
    }

    @Override
    public void setTarget(Entity target) {
        if (target != null && !(target instanceof LivingEntity)) {
            throw new IllegalArgumentException("The target of a living-entity target event must be a LivingEntity");
        }
        super.setTarget(target);
    }
}
