// Stand-in for Paper's API (plain in-memory host): the name, lore, data and other properties of an item.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.components.UseCooldownComponent;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {

    boolean hasDisplayName();

    Component displayName();

    void displayName(Component displayName);

    Component itemName();

    void itemName(Component name);

    /** A copy of the lore lines, or null when the item has none. */
    List<Component> lore();

    void lore(List<? extends Component> lore);

    PersistentDataContainer getPersistentDataContainer();

    boolean hasUseCooldown();

    UseCooldownComponent getUseCooldown();

    void setUseCooldown(UseCooldownComponent cooldown);

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    boolean removeEnchant(Enchantment enchantment);

    void addItemFlags(ItemFlag... flags);

    void removeItemFlags(ItemFlag... flags);

    void setEnchantmentGlintOverride(Boolean override);

    ItemMeta clone();
}
