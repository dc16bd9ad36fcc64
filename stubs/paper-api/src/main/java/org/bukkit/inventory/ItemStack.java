// Stand-in for Paper's API (plain in-memory host): a stack of items with type, amount, meta and data components.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

import io.papermc.paper.datacomponent.DataComponentType;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.event.HoverEventSource;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.standin.StandInItemCodec;
import org.bukkit.standin.StandInItemMeta;
import org.bukkit.standin.StandInPersistentDataContainer;

/**
 * The meta is kept apart from the data components: setItemMeta leaves the components as they are,
 * and setData leaves the meta. A stack that never had meta set compares equal to one whose meta is
 * the fresh meta of its type.
 */
public class ItemStack implements Cloneable, HoverEventSource<HoverEvent.ShowItem> {

    private Material type;
    private int amount;
    private StandInItemMeta meta;
    private Map<DataComponentType, Object> components = new LinkedHashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    /** A copy of the given stack, meta and data components included. */
    public ItemStack(ItemStack stack) {
        this.type = stack.type;
        this.amount = stack.amount;
        this.meta = stack.meta == null ? null : stack.meta.clone();
        this.components = new LinkedHashMap<>(stack.components);
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of the meta (a PotionMeta for potions), or null for air. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : StandInItemMeta.forType(type);
    }

    /** Stores a copy of the meta; null removes it. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : ((StandInItemMeta) itemMeta).clone();
        return true;
    }

    /** True when the meta holds anything beyond the fresh meta of the type. */
    public boolean hasItemMeta() {
        return meta != null && !meta.equals(StandInItemMeta.forType(type));
    }

    /** A copy of the meta's container (empty for air): writing to it does not change the item. */
    public PersistentDataContainer getPersistentDataContainer() {
        return meta != null ? new StandInPersistentDataContainer(meta.getPersistentDataContainer())
                : new StandInPersistentDataContainer();
    }

    /** Sets a component's value; a null value removes the component. */
    public <T> void setData(DataComponentType.Valued<T> componentType, T value) {
        if (value == null) {
            components.remove(componentType);
        } else {
            components.put(componentType, value);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(DataComponentType.Valued<T> componentType) {
        return (T) components.get(componentType);
    }

    public boolean hasData(DataComponentType componentType) {
        return components.containsKey(componentType);
    }

    /** The custom name, else the item name, else the type's translatable name. */
    public Component effectiveName() {
        if (meta != null && meta.displayName() != null) {
            return meta.displayName();
        }
        if (meta != null && meta.itemName() != null) {
            return meta.itemName();
        }
        return Component.translatable(type.getItemTranslationKey());
    }

    /** A show-item hover naming this stack's type and amount. */
    @Override
    public HoverEvent<HoverEvent.ShowItem> asHoverEvent(UnaryOperator<HoverEvent.ShowItem> op) {
        Key key = Key.key(Key.MINECRAFT_NAMESPACE, type.name().toLowerCase(Locale.ROOT));
        return HoverEvent.showItem(op.apply(HoverEvent.ShowItem.showItem(key, amount)));
    }

    /** Same type, meta and data components; the amount is not compared. */
    public boolean isSimilar(ItemStack other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        return type == other.type && Objects.equals(effectiveMeta(), other.effectiveMeta())
                && components.equals(other.components);
    }

    private StandInItemMeta effectiveMeta() {
        return meta != null ? meta : StandInItemMeta.forType(type);
    }

    public byte[] serializeAsBytes() {
        return StandInItemCodec.encode(this);
    }

    public static ItemStack deserializeBytes(byte[] bytes) {
        return StandInItemCodec.decode(bytes);
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && amount == other.amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, effectiveMeta(), components);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + "}";
    }
}
