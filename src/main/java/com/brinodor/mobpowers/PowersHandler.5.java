package com.brinodor.mobpowers;

import com.destroystokyo.paper.profile.ProfileProperty;
import com.brinodor.mobpowers.utils.ItemStackJsonUtils;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ResolvableProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class PowersHandler implements Listener{

    private final MobPowers plugin;

    public record PowerItemDescriptor(Component name, List<Component> lore, String head_value) {}

    /**
     * The NamespacedKey fields below call MobPowers.getInstance(), so the plugin instance must
     * exist when this class is first loaded.
     */
    public static List<NamespacedKey> Keys = new ArrayList<>(); // keys cleared from the player when the powers are removed
    public static NamespacedKey key = new NamespacedKey(MobPowers.getInstance(), "power");
    public static NamespacedKey key2 = new NamespacedKey(MobPowers.getInstance(), "power_duration");
    public static NamespacedKey key4 = new NamespacedKey(MobPowers.getInstance(), "hotbar");
    public static NamespacedKey key5 = new NamespacedKey(MobPowers.getInstance(), "in_item_2_menu");
    public static NamespacedKey key7 = new NamespacedKey(MobPowers.getInstance(), "skeleton_infinity");
    public static NamespacedKey key9 = new NamespacedKey(MobPowers.getInstance(), "radioactive");

    public enum CompoundType {
        V(PowersHandler.COMPOUND_V),
        V1(PowersHandler.V1),
        PRIMITIVE_V(PowersHandler.PRIMITIVE_COMPOUND_V),
        PRIMITIVE_V1(PowersHandler.PRIMITIVE_V1),
        UNSTABLE_V(PowersHandler.UNSTABLE_COMPOUND_V),
        UNSTABLE_V1(PowersHandler.UNSTABLE_V1),
        UNSUCCESSFUL_V(PowersHandler.UNSUCCESSFUL_COMPOUND_V),
        UNSUCCESSFUL_V1(PowersHandler.UNSUCCESSFUL_V1),
        RADIOACTIVE(PowersHandler.RADIOACTIVE_BREW);

        private final ItemStack itemstack;

        CompoundType(ItemStack itemstack) {
            this.itemstack = itemstack;
        }

        /**
         * Returns a copy, so callers cannot change the shared item behind the constant.
         */
        public ItemStack getItemStack() {
            return itemstack.clone();
        }
    }

    public enum ItemType {
        ITEM,
        ITEM_2,
        ITEM0,
        ITEM1,
        ITEM2,
        ITEM3,
        ITEM4,
        ITEM5,
        ITEM6;
    }

    // Potion item backing the V1 compound type
    private static ItemStack V1 = new ItemStack(Material.POTION);

    /**
     * Saves slots 0-6 as JSON under key4 and sets the key5 flag, so HotbarRestorer can undo the
     * change. Slots 7 and 8 are never touched. The map keys should run 0..size-1: with 3 items,
     * slots 0-2 are filled and slots 3-6 are cleared.
     */
    public static void Item2MenuSelector(Player p, HashMap<Integer, ItemStack> hotbar) {
        HashMap<Integer, ItemStack> current_hotbar = new HashMap<>();

        for(int i=0; i<7; i++) {
            current_hotbar.put(i, p.getInventory().getItem(i));
        }

        String json = ItemStackJsonUtils.mapToJson(current_hotbar);
        p.getPersistentDataContainer().set(key4, PersistentDataType.STRING, json);

        for(Integer index : hotbar.keySet()) {
            p.getInventory().setItem(index, hotbar.get(index));
        }

        if(7 - hotbar.size() > 0) {

            int first_toempty_element = hotbar.size();

            for(int i = first_toempty_element; i<=6; i++) {
                p.getInventory().setItem(i, null);
            }
        }

        p.getPersistentDataContainer().set(key5, PersistentDataType.BOOLEAN, true);
    }

    /**
     * A slot that now holds a non-power item keeps that item, and its saved item is queued
     * instead. Every other slot is overwritten with its saved item, including any menu power item.
     * Queued items that do not fit in the inventory are dropped at the player.
     */
    public static void HotbarRestorer(Player p) {
        String json = p.getPersistentDataContainer().get(key4, PersistentDataType.STRING);

        HashMap<Integer, ItemStack> saved_hotbar = ItemStackJsonUtils.jsonToMap(json);

        // List where we'll place the items that are not added
        List<ItemStack> not_added = new ArrayList<>();
        // Place every item in the original slot we've just unpacked
        for(int i=0; i<7; i++) {
            if(!isPowerItem(p.getInventory().getItem(i)) && p.getInventory().getItem(i) != null) {
                not_added.add(saved_hotbar.get(i));
            } else {
                p.getInventory().setItem(i, saved_hotbar.get(i));
            }
        }

        List<ItemStack> not_added2 = new ArrayList<>();
        if(!not_added.isEmpty()){
            for(ItemStack item : not_added) {
                // addItem returns the stacks that did not fit, keyed by argument index.
                HashMap<Integer, ItemStack> x = p.getInventory().addItem(item);

                if(!x.isEmpty()) {
                    for(int index : x.keySet()) {
                        not_added2.add(x.get(index));
                    }
                }
            }
        }
        if (!not_added2.isEmpty()) {
            for (ItemStack item : not_added2) {
                p.getWorld().dropItemNaturally(p.getLocation(), item);
            }
        }

        p.getPersistentDataContainer().remove(key4);
        p.getPersistentDataContainer().remove(key5);
    }

    /**
     * Entry i becomes slot i and is tagged "ITEM"+i, which matches ItemType ITEM0..ITEM6, so at
     * most 7 entries can be recognised by isPowerItem. A null head_value falls back to the i-th
     * PowerItemsHeads constant by position.
     */
    private HashMap<Integer, ItemStack> ItemsForHotbarMenuCreator(List<PowerItemDescriptor> items) {
        HashMap<Integer, ItemStack> hotbar = new HashMap<>();

        for(int i=0; i<items.size(); i++) {
            ItemStack item = new ItemStack(Material.PLAYER_HEAD);

            ResolvableProfile profile;
            if(items.get(i).head_value() == null) {
                profile = ResolvableProfile.resolvableProfile().addProperty(new ProfileProperty("textures", PowerItemsHeads.values()[i].getValue())).build();
            } else {
                profile = ResolvableProfile.resolvableProfile().addProperty(new ProfileProperty("textures", items.get(i).head_value())).build();
            }
            // The profile is set before getItemMeta so the fetched meta already carries it, and
            // setItemMeta keeps it.
            item.setData(DataComponentTypes.PROFILE, profile);

            ItemMeta meta = item.getItemMeta();

            meta.displayName(items.get(i).name());
            meta.lore(items.get(i).lore());

            meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, "ITEM"+i);

            item.setItemMeta(meta);

            hotbar.put(i, item);
        }

        return hotbar;
    }

    /**
     * True for items whose power tag equals an ItemType name, and for arrows tagged with key7.
     * Null items and items without meta are never power items.
     */
    public static boolean isPowerItem(ItemStack item) {

        // If the item is not null and has metadata...
        if(!(item == null) && !(item.getItemMeta() == null)) {

            // If the item has the key Power...
            if (item.getItemMeta().getPersistentDataContainer().has(key, PersistentDataType.STRING)) {

                // Cycle through all ItemType Enum values...
                for (ItemType item_type : ItemType.values()) {

                    // And if the key value matches with any of them...
                    if (Objects.equals(item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING), item_type.name())) {

                        // The item is a Power item and the cycle returns true
                        return true;
                    }
                }
            }

            // In case of skeleton power, if the item is an infinite arrow...
            if (item.getItemMeta().getPersistentDataContainer().has(key7) && item.getType().equals(Material.ARROW)) {

                // The item is a Power item and the cycle returns true
                return true;
            }

            // If neither is verified, the item is not a Power Item
            return false;
        } else {

            // If the item is null or has no metadata, it can't be a Power Item
            return false;
        }
    }

    public static boolean hasPlayerPower(Player p) {
        return p.getPersistentDataContainer().has(key);
    }

    /**
     * Returns null when the player has no power. For example, "ZOMBIE_V1" becomes "ZOMBIE" before
     * the lookup.
     */
    public static EntityType getPlayerPowerByEntityType(Player p) {
        if(!hasPlayerPower(p)) {
            return null;
        }

        String player_power = getPlayerPower(p);

        player_power = player_power.replace("_V1", "");

        return EntityType.fromName(player_power);
    }

    public static String getPlayerPower(Player p) {
        if (!hasPlayerPower(p)) {
            return null;
        }

        return p.getPersistentDataContainer().get(key, PersistentDataType.STRING);
    }

    /**
     * Returns null rather than false when the player has no power, so check before unboxing.
     */
    public static Boolean hasPlayerV1(Player p) {
        if(!hasPlayerPower(p)) {
            return null;
        }

        return getPlayerPower(p).contains("_V1");
    }

    public static boolean isPlayerRadioactive(Player p) {
        return p.getPersistentDataContainer().has(key9);
    }

    /**
     * Returns the first loaded world with that environment, or null if none matches.
     */
    public static World GetWorldByEnvironment(World.Environment environment) {
        for(World world : Bukkit.getWorlds()){
            if(world.getEnvironment() == environment){
                return world;
            }
        }

        return null;
    }

    public static int PowersCount() {
        // Integer division, so an odd total rounds down. For example, 21 gives 10.
        return (ITEM_POWERS.size() + ITEM_2_POWERS.size() + ITEM_NOUSAGE_POWERS.size())/2;
    }
    /**
     * Rescales every non-zero applicable modifier by target / current final damage, so the final
     * damage, which is their sum, becomes the target. Final 8 with target 4 gives scale 0.5, so
     * base 10 and armor -2 become 5 and -1, summing to 4. A final of 0 or less returns unchanged,
     * which avoids dividing by zero.
     */
    private static void setFinalDamage(EntityDamageEvent event, double targetFinalDamage) {
        double originalFinal = event.getFinalDamage();
        if (originalFinal <= 0) return;

        double scale = targetFinalDamage / originalFinal;

        // Scale all modifiers equally
        for (EntityDamageEvent.DamageModifier modifier : EntityDamageEvent.DamageModifier.values()) {
            if (event.isApplicable(modifier)) {
                double currentValue = event.getDamage(modifier);
                if (currentValue != 0) {
                    event.setDamage(modifier, currentValue * scale);
                }
            }
        }
    }

    public void GivePlayerPowerItem(Player p) {

        String player_power = getPlayerPower(p);

        // If the player already has a Power item...
        for (ItemStack item : p.getInventory().getContents()) {
            if (item != null && item.getPersistentDataContainer().has(key) && Objects.equals(item.getPersistentDataContainer().get(key, PersistentDataType.STRING), ItemType.ITEM.name())) {

                // Powers with a second item stop here only if that item is present too
                if (!PowersHandler.ITEM_2_POWERS.contains(player_power)) {
                    return;
                }

                for (ItemStack item2 : p.getInventory().getContents()) {
                    if (item2 != null && item2.getPersistentDataContainer().has(key) && Objects.equals(item2.getPersistentDataContainer().get(key, PersistentDataType.STRING), ItemType.ITEM_2.name())) {
                        return;
                    }
                }
            }
        }

        // Strip the _V1 suffix to get the mob name
        String absolute_player_power = player_power.replace("_V1", "");

        ItemStack item;

        switch (absolute_player_power) {
            case "ENDER_DRAGON" -> item = new ItemStack(Material.DRAGON_HEAD);
            case "PIGLIN", "PIGLIN_BRUTE" -> item = new ItemStack(Material.PIGLIN_HEAD);
            default -> {
                item = new ItemStack(Material.PLAYER_HEAD);

                // The profile is set only when a PowerItemsHeads constant has the same name as the
                // stripped mob name.
                ResolvableProfile profile = null;;
                for (PowerItemsHeads head : PowerItemsHeads.values()) {
                    if (absolute_player_power.equals(head.name())) {
                        profile = ResolvableProfile.resolvableProfile().addProperty(new ProfileProperty("textures", head.getValue())).build();
                    }
                }

                item.setData(DataComponentTypes.PROFILE, profile);
            }
        }

        ItemMeta meta = item.getItemMeta();

        // Mark it as the main Power item
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, ItemType.ITEM.name());

        // Basic Power for any mob
        meta.displayName(Component.text("Power").color(NamedTextColor.AQUA)
                .decoration(TextDecoration.ITALIC, false));

        Component compound;

        if (!player_power.contains("_V1")) {
            compound = Component.text(CompoundType.V.name()).color(NamedTextColor.BLUE);
        } else {
            compound = Component.text(CompoundType.V1.name()).color(TextColor.color(138, 206, 241));
        }

        // The stripped power name must name an EntityType, because its translation key is read
        // directly.
        List<Component> lore = List.of(Component.translatable(EntityType.fromName(absolute_player_power).translationKey())
                        .append(Component.text(" ["))
                        .color(NamedTextColor.GRAY)
                        .append(compound)
                        .append(Component.text("]"))
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("Duration: " + PowersHandler.TimeFormatter(p.getPersistentDataContainer().get(key2, PersistentDataType.INTEGER)))
                        .decoration(TextDecoration.ITALIC, false));

        meta.lore(lore);

        ((Damageable)meta).setMaxDamage(1201);
        ((Damageable)meta).setDamage(1);

        item.setItemMeta(meta);

        // Place the item in a slot depending on the category of the power
        int index = -1;
        if (ITEM_POWERS.contains(player_power) || ITEM_2_POWERS.contains(player_power)) {
            // We place it in the hotbar
            index = 8;
        } else if (ITEM_NOUSAGE_POWERS.contains(player_power)) {
            // We place it in the inventory
            index = 17;
        }

        // We get the item that we're going to replace when we set the Power item
        ItemStack previous_item = null;
        if (p.getInventory().getItem(index) != null) {
            previous_item = new ItemStack(p.getInventory().getItem(index));
        }
        p.getInventory().setItem(index, item);
        // If the item we replaced was not air...
        if (previous_item != null) {
            // We add it to the inventory
            HashMap<Integer, ItemStack> not_added = p.getInventory().addItem(previous_item);

            if (!not_added.isEmpty()) {
                for (Integer key : not_added.keySet()) {
                    p.getWorld().dropItemNaturally(p.getLocation(), not_added.get(key));
                }
            }
        }

        // If the player's power has a second item...
        if (ITEM_2_POWERS.contains(player_power)) {

            for (ItemStack item2 : p.getInventory().getContents()) {
                if (item2 != null && item2.getPersistentDataContainer().has(key) && Objects.equals(item2.getPersistentDataContainer().get(key, PersistentDataType.STRING), PowersHandler.ItemType.ITEM_2.name())) {
                    return;
                }
            }

            ItemStack item2 = new ItemStack(Material.PLAYER_HEAD);

            ItemMeta meta2 = item2.getItemMeta();

            meta2.getPersistentDataContainer().set(key, PersistentDataType.STRING, ItemType.ITEM_2.name());

            ResolvableProfile profile2;
            if (PowersHandler.SECONDARY_ABILITY_POWERS.containsKey(player_power)) {
                profile2 = ResolvableProfile.resolvableProfile().addProperty(new ProfileProperty("textures", PowersHandler.SECONDARY_ABILITY_POWERS.get(player_power).head_value())).build();

                meta2.displayName(PowersHandler.SECONDARY_ABILITY_POWERS.get(player_power).name().decoration(TextDecoration.ITALIC, false));

                meta2.lore(PowersHandler.SECONDARY_ABILITY_POWERS.get(player_power).lore());
            } else {
                profile2 = ResolvableProfile.resolvableProfile().addProperty(new ProfileProperty("textures", PowerItemsHeads.ITEM2.getValue())).build();

                meta2.displayName(Component.text("Power options").color(NamedTextColor.AQUA)
                        .decoration(TextDecoration.ITALIC, false));
            }

            // meta2 was read before any profile existed, so the profile is set after the meta.
            // Setting it the other way round would let the meta replace it.
            item2.setItemMeta(meta2);
            item2.setData(DataComponentTypes.PROFILE, profile2);

            // Slot 7 holds the second item, and any item it displaces is handled the same way as
            // slot 8.
            ItemStack previous_item2 = null;
            if (p.getInventory().getItem(7) != null) {
                previous_item2 = new ItemStack(p.getInventory().getItem(7));
            }
            p.getInventory().setItem(7, item2);

            if (previous_item2 != null) {
                HashMap<Integer, ItemStack> not_added = p.getInventory().addItem(previous_item2);

                if (!not_added.isEmpty()) {
                    for (Integer key : not_added.keySet()) {
                        p.getWorld().dropItemNaturally(p.getLocation(), not_added.get(key));
                    }
                }
            }
        }
    }

    /**
     * Clears the slots by category whatever they hold, and it needs the power key to still be set.
     */
    public void RemovePlayerPowerItem(Player p) {

        String player_power = getPlayerPower(p);

        if (ITEM_POWERS.contains(player_power)) {

            p.getInventory().setItem(8, null);
        } else if (ITEM_2_POWERS.contains(player_power)) {

            p.getInventory().setItem(8, null);
            p.getInventory().setItem(7, null);
        } else if (ITEM_NOUSAGE_POWERS.contains(player_power)) {

            p.getInventory().setItem(17, null);
        }
    }

    public void GivePowers(Player p, String power) {

        // The radioactive brew never writes the power key. It only sets key9 and applies effects.
        if (!power.equals(CompoundType.RADIOACTIVE.name())) {

            p.getPersistentDataContainer().set(key, PersistentDataType.STRING, power);

            // Every grant resets the duration to 1200.
            p.getPersistentDataContainer().set(key2, PersistentDataType.INTEGER, 1200);

            // Definitions of some generic passive effects
            GivePassivePowersEffects(p);

            // Give the item for the power to the player
            GivePlayerPowerItem(p);

        } else {

            p.getPersistentDataContainer().set(key9, PersistentDataType.BOOLEAN, true);

            // If the player does not have Power, the potion gives poison 3 and nausea, if the player has Power the potion gives poison 2 and nausea
            if (hasPlayerPower(p)) {
                // 10 * 50 is 500 ticks, or 25 seconds. Amplifier 1 is Poison II and amplifier 2 is
                // Poison III.
                p.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 10 * 50, 1, false, true));
            } else {
                p.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 10 * 50, 2, false, true));
            }
            p.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 10 * 50, 0, false, true));

            // For up to 50 checks, finish off the player once the poison brings them to 1 health or less
            if (!hasPlayerPower(p)) {
                final BukkitTask[] task = new BukkitTask[1];
                int[] i = {0};

                // Runs every 10 ticks for at most 50 checks, which is 500 ticks, the same length
                // as the poison. The counter and the task handle sit in arrays so the lambda can
                // change the counter and cancel its own task.
                task[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                    if (i[0] == 50) {
                        task[0].cancel();
                        return;
                    }

                    // If the player is damaged under 1 heart by poison...
                    if (p.getHealth() <= 1 && p.hasPotionEffect(PotionEffectType.POISON)) {
                        // We damage them for 2 health
                        p.damage(2);
                        task[0].cancel();
                        return;
                    }

                    i[0]++;
                }, 0, 10);
            }

        }
    }

    public void RemovePowers(Player p) {

        // The power is read first because the item removal and effect removal both need it, and
        // the loop below can remove its key.
        String player_power = getPlayerPower(p);

        RemovePlayerPowerItem(p);
        // The hotbar is restored only if the player left while the item-2 menu was open.
        if (p.getPersistentDataContainer().has(key5)) {
            HotbarRestorer(p);
        }

        RemovePersistingPowersEffects(p, player_power);

        // Only keys listed in Keys are removed here. key4 and key5 are removed by HotbarRestorer.
        for (NamespacedKey key : Keys) {
            // We reset the PersistentData container
            p.getPersistentDataContainer().remove(key);
        }
    }
}
