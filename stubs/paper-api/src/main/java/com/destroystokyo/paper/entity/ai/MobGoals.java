// Stand-in for Paper's API (plain in-memory host): the goals of every mob.
package com.destroystokyo.paper.entity.ai;

import java.util.Collection;

import org.bukkit.entity.Mob;

public interface MobGoals {

    <T extends Mob> void addGoal(T mob, int priority, Goal<T> goal);

    <T extends Mob> void removeGoal(T mob, Goal<T> goal);

    <T extends Mob> Collection<Goal<T>> getAllGoals(T mob);
}
