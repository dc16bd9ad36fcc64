// Stand-in for Paper's API (plain in-memory host): the key of a mob goal (mob class and namespaced key).
package com.destroystokyo.paper.entity.ai;

import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Mob;

public final class GoalKey<T extends Mob> {

    private final Class<T> entityClass;
    private final NamespacedKey namespacedKey;

    private GoalKey(Class<T> entityClass, NamespacedKey namespacedKey) {
        this.entityClass = entityClass;
        this.namespacedKey = namespacedKey;
    }

    public static <A extends Mob> GoalKey<A> of(Class<A> entityClass, NamespacedKey namespacedKey) {
        return new GoalKey<>(entityClass, namespacedKey);
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public NamespacedKey getNamespacedKey() {
        return namespacedKey;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GoalKey<?> k && entityClass.equals(k.entityClass) && namespacedKey.equals(k.namespacedKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityClass, namespacedKey);
    }

    @Override
    public String toString() {
        return "GoalKey{" + entityClass.getSimpleName() + ", " + namespacedKey + "}";
    }
}
