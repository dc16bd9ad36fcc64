// Stand-in for Paper's API (plain in-memory host): a living entity died.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Paper's version, this event cannot be cancelled, since it does not implement Cancellable.
 */
public class EntityDeathEvent extends EntityEvent {

    private final DamageSource damageSource;
    private final List<ItemStack> drops;
    private int droppedExp;

    public EntityDeathEvent(LivingEntity livingEntity, DamageSource damageSource, List<ItemStack> drops, int droppedExp) {
        super(livingEntity);
        this.damageSource = damageSource;
        this.drops = drops;
        this.droppedExp = droppedExp;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }

    /** The live list of what is dropped. */
    public List<ItemStack> getDrops() {
        return drops;
    }

    public int getDroppedExp() {
        return droppedExp;
    }

    public void setDroppedExp(int exp) {
        droppedExp = exp;
    }
}
