// Stand-in for Paper's API (plain in-memory host): the item meta of every item type, damage included.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.components.UseCooldownComponent;

/**
 * As in Paper, every meta is also Damageable. A meta is a copy: changes reach an item only
 * through ItemStack.setItemMeta.
 */
public class StandInItemMeta implements Damageable {

    /** The seconds a use-cooldown starts with when the item had none. */
    private static final float DEFAULT_COOLDOWN_SECONDS = 1.0f;

    Component displayName;
    Component itemName;
    List<Component> lore;
    StandInPersistentDataContainer container = new StandInPersistentDataContainer();
    int damage;
    Integer maxDamage;
    StandInUseCooldownComponent useCooldown;
    Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    Boolean glintOverride;

    /** The fresh meta for a type: potion meta for potions, none (null) for air. */
    public static StandInItemMeta forType(Material type) {
        if (type.isAir()) {
            return null;
        }
        // Potions and tipped arrows are the only types with their own meta class here; Paper hands
        // out many more kinds, such as skull, book or leather armour meta, and plain meta serves
        // for all of those types.
        return switch (type) {
            case POTION, SPLASH_POTION, LINGERING_POTION, TIPPED_ARROW -> new StandInPotionMeta();
            default -> new StandInItemMeta();
        };
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public Component itemName() {
        return itemName;
    }

    @Override
    public void itemName(Component name) {
        this.itemName = name;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    /** Null or an empty list removes the lore. */
    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : List.copyOf(lore);
    }

    @Override
    public StandInPersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public boolean hasUseCooldown() {
        return useCooldown != null;
    }

    /** A copy of the item's use-cooldown, or a new one (1 second, no group) when it has none. */
    @Override
    public UseCooldownComponent getUseCooldown() {
        return useCooldown != null ? useCooldown.copy() : new StandInUseCooldownComponent(DEFAULT_COOLDOWN_SECONDS, null);
    }

    @Override
    public void setUseCooldown(UseCooldownComponent cooldown) {
        useCooldown = cooldown == null ? null
                : new StandInUseCooldownComponent(cooldown.getCooldownSeconds(), cooldown.getCooldownGroup());
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // ignoreLevelRestriction is never read, so every level is stored, whereas Paper returns
        // false and stores nothing for a level outside the enchantment's start and max level
        // unless that flag is true.
        Integer previous = enchants.put(enchantment, level);
        return previous == null || previous != level;
    }

    @Override
    public boolean removeEnchant(Enchantment enchantment) {
        return enchants.remove(enchantment) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... flags) {
        this.flags.addAll(List.of(flags));
    }

    @Override
    public void removeItemFlags(ItemFlag... flags) {
        this.flags.removeAll(List.of(flags));
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        glintOverride = override;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public void setMaxDamage(Integer maxDamage) {
        this.maxDamage = maxDamage;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.container = new StandInPersistentDataContainer(container);
            copy.useCooldown = useCooldown == null ? null : useCooldown.copy();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && sameContent((StandInItemMeta) o);
    }

    /** Compares the fields this class holds; subclasses add theirs. */
    protected boolean sameContent(StandInItemMeta other) {
        return Objects.equals(displayName, other.displayName)
                && Objects.equals(itemName, other.itemName)
                && Objects.equals(lore, other.lore)
                && container.equals(other.container)
                && damage == other.damage
                && Objects.equals(maxDamage, other.maxDamage)
                && Objects.equals(useCooldown, other.useCooldown)
                && enchants.equals(other.enchants)
                && flags.equals(other.flags)
                && Objects.equals(glintOverride, other.glintOverride);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, itemName, lore, container, damage, maxDamage, useCooldown, enchants, flags,
                glintOverride);
    }
}
