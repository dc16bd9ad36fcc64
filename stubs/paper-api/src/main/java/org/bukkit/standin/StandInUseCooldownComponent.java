// Stand-in for Paper's API (plain in-memory host): a use-cooldown component with its seconds and group.
package org.bukkit.standin;

import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.components.UseCooldownComponent;

/**
 * Use-cooldown component that keeps its seconds and group as given; the setters store any value,
 * and copy gives a separate instance with equal fields.
 */
public class StandInUseCooldownComponent implements UseCooldownComponent {

    private float cooldownSeconds;
    private NamespacedKey cooldownGroup;

    public StandInUseCooldownComponent(float cooldownSeconds, NamespacedKey cooldownGroup) {
        this.cooldownSeconds = cooldownSeconds;
        this.cooldownGroup = cooldownGroup;
    }

    @Override
    public float getCooldownSeconds() {
        return cooldownSeconds;
    }

    @Override
    public void setCooldownSeconds(float seconds) {
        cooldownSeconds = seconds;
    }

    @Override
    public NamespacedKey getCooldownGroup() {
        return cooldownGroup;
    }

    @Override
    public void setCooldownGroup(NamespacedKey group) {
        cooldownGroup = group;
    }

    public StandInUseCooldownComponent copy() {
        return new StandInUseCooldownComponent(cooldownSeconds, cooldownGroup);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInUseCooldownComponent other && other.cooldownSeconds == cooldownSeconds
                && Objects.equals(other.cooldownGroup, cooldownGroup);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cooldownSeconds, cooldownGroup);
    }

    @Override
    public String toString() {
        return "UseCooldown{" + cooldownSeconds + "s, group=" + cooldownGroup + "}";
    }
}
