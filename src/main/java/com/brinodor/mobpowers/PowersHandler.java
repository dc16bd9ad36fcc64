/*
 * Grants and runs mob powers stored as strings in each player's persistent data. A power potion or
 * menu click calls GivePowers, which writes power_key and a duration, applies passive changes and
 * hands out head items. Scrolling onto those heads sends the player to ItemPowerSelected, and some
 * heads open a hotbar menu that is saved and restored through hotbar_key. Timers started by the
 * constructor count duration and cooldown down each second, refresh item lore every tick and
 * reapply passive effects. Brewing handlers move potions through tagged stages toward Compound V,
 * V1 or the radioactive brew, and RemovePowers clears every key in Keys.
 */
package com.brinodor.mobpowers;

import com.brinodor.mobpowers.powers.BlazePower;
import com.brinodor.mobpowers.powers.ChickenPower;
import com.brinodor.mobpowers.powers.CowPower;
import com.brinodor.mobpowers.powers.EndermanPower;
import com.brinodor.mobpowers.powers.GhastPower;
import com.brinodor.mobpowers.powers.MooshroomPower;
import com.brinodor.mobpowers.powers.SpiderPower;
import com.brinodor.mobpowers.powers.WardenPower;
import com.brinodor.mobpowers.powers.WitherPower;
import com.brinodor.mobpowers.utils.ItemStackJsonUtils;
import com.brinodor.mobpowers.utils.PluginInventoryHolder;
import com.destroystokyo.paper.profile.ProfileProperty;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ResolvableProfile;
import io.papermc.paper.datacomponent.item.TooltipDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EnderDragonPart;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.components.UseCooldownComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Builds the shared item templates and registers the persistent-data keys. Everything here is
 * static, so each new instance appends to Keys again and rewrites the same template stacks. It is
 * meant to be constructed once, after the plugin instance exists.
 *
 * Power tuning tables keyed by entity name strings. All collections are built with Set.of or
 * Map.of, so they cannot be modified and cannot hold null.
 *
 * Listener that drives the power items and potions: per-second and per-tick timers, drink
 * outcomes, locking power items in place, and death handling. The timer methods only start when
 * called.
 *
 * Listener for the give-powers menu, the DNA extractor, and the brewing chains that turn bottles
 * into compounds and the radioactive brew.
 */
public class PowersHandler implements Listener
{

    /**
     * Template arrow that carries only skeleton_infinity_key. Skeleton_PassivePower puts it in
     * inventory slot 9, and RemovePersistingPowersEffects and onPlayerDeath find it there with
     * equals, which compares type, amount and meta. Editing this template's meta therefore makes
     * arrows already handed out stop matching.
     */
    public static ItemStack SKELETON_POWER_ARROW = new ItemStack(Material.ARROW);
    /**
     * Template shears for extracting DNA. DNAExtractorUse recognises a held extractor by its
     * item_key string, so copies from Items.DNA_EXTRACTOR still work after being renamed or
     * damaged.
     */
    public static ItemStack DNA_EXTRACTOR = new ItemStack(Material.SHEARS);
    /**
     * Template for extracted DNA. DNAExtractorUse copies it and adds the mob's lore line, dna_key,
     * dna_id_key and successful_key to each copy, so this stack keeps only its name.
     */
    public static ItemStack DNA = new ItemStack(Material.PINK_DYE);

    /**
     * Owning plugin. It owns every scheduled task and gives access to the config, the commands
     * object and the creeper and ender dragon helpers.
     */
    private final MobPowers plugin;

    /**
     * Potion tint colours. Each stage variant differs from the others by only a few RGB points, so
     * check neighbouring entries before changing one.
     *
     * Color.fromRGB throws IllegalArgumentException for any component outside 0 to 255, and since
     * enum constants are built at class load, one bad value breaks the whole enum.
     */
    public enum Colors
    {
        /**
         * Only the potion tint of Compound V uses this value. Its name text uses
         * NamedTextColor.BLUE, which is a different shade.
         */
        BLUE(Color.fromRGB(0, 35, 178)),
        /**
         * Used as the V1 potion tint and, through TextColorFromColor, as the colour of V1 text in
         * item lore and chat, so changing it recolours all three together.
         */
        BABY_BLUE(Color.fromRGB(138, 206, 241)),
        /**
         * Shared by the radioactive brew's tint, its item name and the chat tag built in
         * GetPowerWithHoverInChat.
         */
        RADIOACTIVE(Color.fromRGB(151, 160, 0)),
        PRIMITIVE_COMPOUND_V(Color.fromRGB(0, 78, 178)),
        PRIMITIVE_V1(Color.fromRGB(138, 206, 201)),
        UNSTABLE_COMPOUND_V(Color.fromRGB(74, 78, 178)),
        UNSTABLE_V1(Color.fromRGB(138, 167, 201)),
        UNSUCCESSFUL_COMPOUND_V(Color.fromRGB(74, 78, 120)),
        UNSUCCESSFUL_V1(Color.fromRGB(159, 167, 201));

        private final Color value;

        Colors(Color value)
        {
            this.value = value;
        }

        public Color getValue() { return value; }
    }

    /**
     * ITEM is the main power item and ITEM_2 the menu item. ITEM0 to ITEM6 are menu choices,
     * numbered in the same order as the entries of each menu. Only CREEPER_V1 uses all seven; the
     * WARDEN_V1 menu, for example, uses ITEM0 to ITEM2 and ignores the rest.
     *
     * These names are stored under power_key on power items and read back with valueOf in
     * onPlayerSelectPowerItem.
     * Renaming one makes existing items throw there.
     */
    public enum ItemType
    {
        /**
         * ItemsForHotbarMenuCreator tags entry i with "ITEM"+i, so a menu of up to seven entries
         * maps onto ITEM0 to ITEM6. An eighth entry would be tagged ITEM7, which matches no
         * constant, and isPowerItem would not treat it as a power item.
         */
        ITEM, ITEM_2, ITEM0, ITEM1, ITEM2, ITEM3, ITEM4, ITEM5, ITEM6
    }

    /**
     * Stage one for Compound V. CompoundVBrewingEvent swaps an awkward potion for a copy of this
     * when the configured primitive ingredient is brewed, and adding DNA later rewrites the copy's
     * stage tag to PRIMITIVE_COMPOUND_V_DNA.
     */
    private static ItemStack PRIMITIVE_COMPOUND_V = new ItemStack(Material.POTION);
    /**
     * Stage one for V1, made the same way from the V1 ingredient; DNA turns its stage tag into
     * PRIMITIVE_V1_DNA.
     */
    private static ItemStack PRIMITIVE_V1 = new ItemStack(Material.POTION);

    /**
     * Made from a DNA-tagged primitive bottle, carrying the mob name under power_key and the DNA's
     * successful_key flag. The final ingredient reads both to choose between Compound V and
     * Unsuccessful Compound V.
     */
    private static ItemStack UNSTABLE_COMPOUND_V = new ItemStack(Material.POTION);
    /**
     * V1 counterpart of the unstable stage, consumed by the final V1 step.
     */
    private static ItemStack UNSTABLE_V1 = new ItemStack(Material.POTION);

    /**
     * Finished Compound V. createPotion copies it and writes the mob name under power_key, which
     * is what onPlayerDrink hands to GivePowers.
     */
    private static ItemStack COMPOUND_V = new ItemStack(Material.POTION);
    // Potion item backing the V1 compound type
    private static ItemStack V1 = new ItemStack(Material.POTION);

    /**
     * Result of a final step whose DNA was not successful. It keeps a compound_stage_key tag, so
     * drinking it takes the random-outcome path in onPlayerDrink and grants no power.
     */
    private static ItemStack UNSUCCESSFUL_COMPOUND_V = new ItemStack(Material.POTION);
    private static ItemStack UNSUCCESSFUL_V1 = new ItemStack(Material.POTION);

    /**
     * The constructor tags this with RADIOACTIVE under power_key, so drinking it reaches
     * GivePowers, which treats that name as the radioactive branch.
     */
    private static ItemStack RADIOACTIVE_BREW = new ItemStack(Material.POTION);

    /**
     * Stage 0 of the radioactive chain. RadioactiveBrewBrewingEvent puts this object into the brew
     * results when a copper ingot goes onto a water bottle, and the recipe pages display it.
     */
    public static ItemStack WATER_BOTTLE_WITH_COPPER_INGOT = new ItemStack(Material.POTION);
    /**
     * Stage 1 of the radioactive chain, made from stage 0 with a fermented spider eye. A uranium
     * nugget then turns it into the radioactive brew.
     */
    public static ItemStack WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE = new ItemStack(Material.POTION);

    /**
     * Uranium fragment. Its material is turtle scute, so UraniumFragmentUseInCraftingPrevent has
     * to block it from the turtle helmet recipe. UraniumFragmentDrop drops it from deepslate ores.
     */
    public static ItemStack URANIUM_FRAGMENT = new ItemStack(Material.TURTLE_SCUTE);
    /**
     * Uranium nugget. Its green candle material could be placed as a block, which
     * UraniumNuggetBlockPlacement cancels. Carrying one costs 1 health per second through
     * StartUraniumNuggetRadiationPoisoningCheck, and it is also the last ingredient of the
     * radioactive brew.
     */
    public static ItemStack URANIUM_NUGGET = new ItemStack(Material.GREEN_CANDLE);

    /**
     * Each constant holds the same ItemStack object that the constructor fills in. Until the
     * constructor has run, getItemStack returns a bare potion.
     *
     * Each constant holds the same ItemStack object as its static field, so meta applied to that
     * field later shows up here. If the field is reassigned after this enum loads, the constant
     * keeps the old object.
     *
     * Maps each compound kind to a template ItemStack held in a PowersHandler static field.
     *
     * Enum constant names are the strings stored under power_key. onPlayerDrink and GivePowers
     * compare against RADIOACTIVE.name(), so renaming a constant breaks items that already exist.
     */
    public enum CompoundType {
        // stable compound types
        V(PowersHandler.COMPOUND_V),
        V1(PowersHandler.V1),

        // primitive compound types
        PRIMITIVE_V(PowersHandler.PRIMITIVE_COMPOUND_V),
        PRIMITIVE_V1(PowersHandler.PRIMITIVE_V1),

        // unstable compound types
        UNSTABLE_V(PowersHandler.UNSTABLE_COMPOUND_V),
        UNSTABLE_V1(PowersHandler.UNSTABLE_V1),

        // unsuccessful compound types
        UNSUCCESSFUL_V(PowersHandler.UNSUCCESSFUL_COMPOUND_V),
        UNSUCCESSFUL_V1(PowersHandler.UNSUCCESSFUL_V1),

        // others
        RADIOACTIVE(PowersHandler.RADIOACTIVE_BREW);

        private final ItemStack itemstack;

        CompoundType(ItemStack itemstack) {
            this.itemstack = itemstack;
        }

        /**
         * Returns a clone, so createPotion and the brewing code can add power_key, successful_key
         * and lore to their copy without touching the shared template.
         */
        public ItemStack getItemStack() {
            return itemstack.clone();
        }
    }

    /**
     * Display data for a power's extra item: name, lore lines and a head value string.
     *
     * One hotbar menu entry. head_value is either a fixed string or null; the CREEPER_V1,
     * RABBIT_V1 and WARDEN_V1 menus pass null for every entry.
     */
    public record PowerItemDescriptor(Component name, List<Component> lore, String head_value) {}

    /**
     * The constructor fills this with power_key through dna_extractor_cooldown_key, in declaration
     * order. A second construction adds the same keys again.
     */
    public static List<NamespacedKey> Keys = new ArrayList<>(); // keys cleared from the player when the powers are removed

    /**
     * These keys are built when the class is first loaded, from whatever MobPowers.getInstance()
     * returns at that moment. The class must not be touched earlier. The string after the
     * namespace is what gets stored on items, so renaming one orphans data on existing stacks.
     * "power" holds the power name as a string, and "successful" holds a boolean.
     */
    public static NamespacedKey power_key = new NamespacedKey(MobPowers.getInstance(), "power");
    /**
     * Remaining power time in seconds. GivePowers stores 1200 and StartPowerTimeCheck takes 1 off
     * each second, so a fresh power counts down for about 20 minutes; the power item shows the
     * same number in its lore and damage bar.
     */
    public static NamespacedKey power_duration_key = new NamespacedKey(MobPowers.getInstance(), "power_duration");
    /**
     * Integer cooldown in seconds. StartPowersCooldownCheck lowers it each second and deletes the
     * key once it is 1 or less.
     */
    public static NamespacedKey power_cooldown_key = new NamespacedKey(MobPowers.getInstance(), "power_cooldown");
    /**
     * JSON of hotbar slots 0 to 6, written by Item2MenuSelector and read by HotbarRestorer and
     * onPlayerDeath. It is present only while a menu is open.
     */
    public static NamespacedKey hotbar_key = new NamespacedKey(MobPowers.getInstance(), "hotbar");
    //in_item_2_menu_key marks a player whose hotbar shows the item 2 menu, power_option_key stores the selected power option
    public static NamespacedKey in_item_2_menu_key = new NamespacedKey(MobPowers.getInstance(), "in_item_2_menu");
    /**
     * power_option_key is one slot shared by every power, and its meaning depends on the power. It holds the
     * explosion tier (1 to 127) for CREEPER_V1, a 0/1 toggle for ENDER_DRAGON_V1, 0 to 3 for
     * ENDERMAN_V1, 0 to 2 for WARDEN_V1 and 0 or 1 for WITHER_V1. A stored value is kept when the
     * player's power changes, and a value with no matching case makes the main item do nothing.
     * For example, a tier of 50 left by CREEPER_V1 matches none of the ENDERMAN_V1 cases.
     */
    public static NamespacedKey power_option_key = new NamespacedKey(MobPowers.getInstance(), "power_option");
    /**
     * Boolean marker on the slot-9 arrow and on bows or crossbows given a temporary Infinity. The
     * code checks only for its presence, not its value.
     */
    public static NamespacedKey skeleton_infinity_key = new NamespacedKey(MobPowers.getInstance(), "skeleton_infinity");
    /**
     * Base64 of the item that stood in inventory slot 9 before the power arrow took its place. It
     * is put back and deleted when the arrow goes.
     */
    public static NamespacedKey saved_item_key = new NamespacedKey(MobPowers.getInstance(), "saved_item");
    /**
     * Boolean set by drinking the radioactive brew. isPlayerRadioactive passes it to the Warden
     * abilities, and it is removed on death and by RemovePowers.
     */
    public static NamespacedKey radioactive_key = new NamespacedKey(MobPowers.getInstance(), "radioactive");
    /**
     * Marks items of the give-powers menu and its compound choice, so GivePowersMenuClick ignores
     * every other item.
     */
    public static NamespacedKey givepowers_menu_key = new NamespacedKey(MobPowers.getInstance(), "givepowers_menu");
    /**
     * Listed in Keys, so RemovePowers clears it along with the rest of the player data.
     */
    public static NamespacedKey ocelot_power_flee_key = new NamespacedKey(MobPowers.getInstance(), "ocelot_power_flee");
    /**
     * Custom item id string. The values used here are dna_extractor, uranium_fragment and
     * uranium_nugget, and each check compares against them exactly.
     */
    public static NamespacedKey item_key = new NamespacedKey(MobPowers.getInstance(), "item");
    /**
     * Mob type name on a DNA item, such as ZOMBIE. The DNA brewing step copies it into the
     * bottle's power_key.
     */
    public static NamespacedKey dna_key = new NamespacedKey(MobPowers.getInstance(), "dna");
    /**
     * A random UUID per DNA item, so no two DNA items carry identical data even when taken from
     * the same mob.
     */
    public static NamespacedKey dna_id_key = new NamespacedKey(MobPowers.getInstance(), "dna_id");
    /**
     * Set on each DNA item, copied onto the DNA-stage and unstable bottles, and read by the final
     * brewing step to pick the successful or unsuccessful result.
     */
    public static NamespacedKey successful_key = new NamespacedKey(MobPowers.getInstance(), "successful");
    /**
     * Stage name of a brewing intermediate: PRIMITIVE_COMPOUND_V, PRIMITIVE_V1, their _DNA forms,
     * UNSTABLE_COMPOUND_V, UNSTABLE_V1 and the two UNSUCCESSFUL names. Any value at all sends
     * onPlayerDrink down the random-outcome path.
     */
    public static NamespacedKey compound_stage_key = new NamespacedKey(MobPowers.getInstance(), "compound_stage");
    /**
     * Integer stage of the radioactive chain: 0 after the copper ingot, 1 after the fermented
     * spider eye.
     */
    public static NamespacedKey radioactive_brew_stage_key = new NamespacedKey(MobPowers.getInstance(), "radioactive_brew_stage");
    /**
     * Used as a cooldown group id for the extractor rather than as stored data, though it is still
     * listed in Keys.
     */
    public static NamespacedKey dna_extractor_cooldown_key = new NamespacedKey(MobPowers.getInstance(), "dna_extractor_cooldown");
    /**
     * Set on page buttons, not on players, and left out of Keys.
     */
    public static NamespacedKey menu_to_open_key = new NamespacedKey(MobPowers.getInstance(), "menu_to_open");

    /**
     * Fills the templates before starting the five repeating tasks. Each task is registered with
     * plugin, and Bukkit refuses tasks from a disabled plugin, so the plugin must be enabled when
     * this runs.
     */
    public PowersHandler(MobPowers plugin)
    {
        this.plugin = plugin;

        Keys.add(power_key);
        Keys.add(power_duration_key);
        Keys.add(power_cooldown_key);
        Keys.add(hotbar_key);
        Keys.add(in_item_2_menu_key);
        Keys.add(power_option_key);
        Keys.add(skeleton_infinity_key);
        Keys.add(saved_item_key);
        Keys.add(radioactive_key);
        Keys.add(givepowers_menu_key);
        Keys.add(ocelot_power_flee_key);
        Keys.add(item_key);
        Keys.add(dna_key);
        Keys.add(dna_id_key);
        Keys.add(successful_key);
        Keys.add(compound_stage_key);
        Keys.add(radioactive_brew_stage_key);
        Keys.add(dna_extractor_cooldown_key);

        // getItemMeta returns a copy, so each template below is edited through its meta and then
        // written back with setItemMeta; without that last call the changes are lost.
        ItemMeta SKELETON_POWER_ARROW_META = SKELETON_POWER_ARROW.getItemMeta();
        SKELETON_POWER_ARROW_META.getPersistentDataContainer().set(skeleton_infinity_key, PersistentDataType.BOOLEAN, true);
        SKELETON_POWER_ARROW.setItemMeta(SKELETON_POWER_ARROW_META);

        ItemMeta DNA_EXTRACTOR_META = DNA_EXTRACTOR.getItemMeta();
        DNA_EXTRACTOR_META.displayName(Component.text("DNA Extractor").decoration(TextDecoration.ITALIC, false));
        DNA_EXTRACTOR_META.lore(List.of(
                Component.text("Use this tool on mobs to cut off a piece of their DNA, if it's").decoration(TextDecoration.ITALIC, false),
                Component.text("health is higher than 10% the extraction will be unsuccessful.").decoration(TextDecoration.ITALIC, false)
        ));
        // Custom items are identified by the string stored under item_key ("item"), not by material.
        // The uranium items use the same key with their own ids.
        DNA_EXTRACTOR_META.getPersistentDataContainer().set(item_key, PersistentDataType.STRING, "dna_extractor");
        // The cooldown is read, changed and written back. Putting every extractor in the dna_extractor_cooldown_key
        // group makes them share one cooldown instead of having one each.
        UseCooldownComponent DNA_EXTRACTOR_COOLDOWN = DNA_EXTRACTOR_META.getUseCooldown();
        DNA_EXTRACTOR_COOLDOWN.setCooldownGroup(dna_extractor_cooldown_key);
        DNA_EXTRACTOR_META.setUseCooldown(DNA_EXTRACTOR_COOLDOWN);
        DNA_EXTRACTOR.setItemMeta(DNA_EXTRACTOR_META);

        // Only the name is set here. The mob name, dna_key and success flag are added to each copy
        // at extraction time.
        ItemMeta DNA_Meta = DNA.getItemMeta();
        DNA_Meta.displayName(Component.text("DNA").decoration(TextDecoration.ITALIC, false));
        DNA.setItemMeta(DNA_Meta);

        // One TooltipDisplay is built once and attached to every potion template. Hiding
        // POTION_CONTENTS removes the potion-effect lines and leaves the name and custom lore.
        TooltipDisplay tooltip_display = TooltipDisplay.tooltipDisplay().addHiddenComponents(DataComponentTypes.POTION_CONTENTS).build();

        // The cast to PotionMeta holds because the stack's material is POTION, as it is for every
        // template cast below.
        PotionMeta PRIMITIVE_COMPOUND_V_META = (PotionMeta) PRIMITIVE_COMPOUND_V.getItemMeta();
        PRIMITIVE_COMPOUND_V_META.setColor(Colors.PRIMITIVE_COMPOUND_V.getValue());
        PRIMITIVE_COMPOUND_V_META.displayName(Component.text("Primitive Compound V").decoration(TextDecoration.ITALIC, false));
        PRIMITIVE_COMPOUND_V_META.lore(List.of(
                Component.text("First stage of Compound V brewing process.").decoration(TextDecoration.ITALIC, false),
                Component.text("It's suggested not to drink it.").decoration(TextDecoration.ITALIC, false)));
        // The compound_stage_key value spells the template's field name. It is what marks a stack as a given
        // brewing stage, so it must match wherever stages are compared.
        PRIMITIVE_COMPOUND_V_META.getPersistentDataContainer().set(compound_stage_key, PersistentDataType.STRING, "PRIMITIVE_COMPOUND_V");
        PRIMITIVE_COMPOUND_V.setItemMeta(PRIMITIVE_COMPOUND_V_META);
        PRIMITIVE_COMPOUND_V.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta PRIMITIVE_V1_META = (PotionMeta) PRIMITIVE_V1.getItemMeta();
        PRIMITIVE_V1_META.setColor(Colors.PRIMITIVE_V1.getValue());
        PRIMITIVE_V1_META.displayName(Component.text("Primitive V1").decoration(TextDecoration.ITALIC, false));
        PRIMITIVE_V1_META.lore(List.of(
                Component.text("First stage of V1 brewing process.").decoration(TextDecoration.ITALIC, false),
                Component.text("It's suggested not to drink it.").decoration(TextDecoration.ITALIC, false)));
        PRIMITIVE_V1_META.getPersistentDataContainer().set(compound_stage_key, PersistentDataType.STRING, "PRIMITIVE_V1");
        PRIMITIVE_V1.setItemMeta(PRIMITIVE_V1_META);
        PRIMITIVE_V1.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta UNSTABLE_COMPOUND_V_META = (PotionMeta) UNSTABLE_COMPOUND_V.getItemMeta();
        UNSTABLE_COMPOUND_V_META.setColor(Colors.UNSTABLE_COMPOUND_V.getValue());
        UNSTABLE_COMPOUND_V_META.displayName(Component.text("Unstable Compound V").decoration(TextDecoration.ITALIC, false));
        UNSTABLE_COMPOUND_V_META.lore(List.of(
                Component.text("Almost final but unstable stage").decoration(TextDecoration.ITALIC, false),
                Component.text("of Compound V. May harm.").decoration(TextDecoration.ITALIC, false)));
        UNSTABLE_COMPOUND_V_META.getPersistentDataContainer().set(compound_stage_key, PersistentDataType.STRING, "UNSTABLE_COMPOUND_V");
        UNSTABLE_COMPOUND_V.setItemMeta(UNSTABLE_COMPOUND_V_META);
        UNSTABLE_COMPOUND_V.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta UNSTABLE_V1_META = (PotionMeta) UNSTABLE_V1.getItemMeta();
        UNSTABLE_V1_META.setColor(Colors.UNSTABLE_V1.getValue());
        UNSTABLE_V1_META.displayName(Component.text("Unstable V1").decoration(TextDecoration.ITALIC, false));
        UNSTABLE_V1_META.lore(List.of(
                Component.text("Almost final but unstable stage").decoration(TextDecoration.ITALIC, false),
                Component.text("of V1. May harm.").decoration(TextDecoration.ITALIC, false)));
        UNSTABLE_V1_META.getPersistentDataContainer().set(compound_stage_key, PersistentDataType.STRING, "UNSTABLE_V1");
        UNSTABLE_V1.setItemMeta(UNSTABLE_V1_META);
        UNSTABLE_V1.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        // The finished Compound V and V1 get no compound_stage_key stage tag and no lore, only a coloured name.
        PotionMeta COMPOUND_V_META = (PotionMeta) COMPOUND_V.getItemMeta();
        // Compound V and V1 have no lore, so createPotion's else branch gives them a lore list
        // holding only the mob line.
        COMPOUND_V_META.setColor(Colors.BLUE.getValue());
        COMPOUND_V_META.displayName(Component.text("Compound V").color(NamedTextColor.BLUE).decoration(TextDecoration.ITALIC, false));
        COMPOUND_V.setItemMeta(COMPOUND_V_META);
        COMPOUND_V.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta V1_META = (PotionMeta) V1.getItemMeta();
        V1_META.setColor(Colors.BABY_BLUE.getValue());
        // TextColorFromColor turns the Bukkit tint into an Adventure colour, so the name matches
        // the potion colour exactly.
        V1_META.displayName(Component.text("V1").color(TextColorFromColor(Colors.BABY_BLUE.getValue())).decoration(TextDecoration.ITALIC, false));
        V1.setItemMeta(V1_META);
        V1.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta UNSUCCESSFUL_COMPOUND_V_META = (PotionMeta) UNSUCCESSFUL_COMPOUND_V.getItemMeta();
        UNSUCCESSFUL_COMPOUND_V_META.setColor(Colors.UNSUCCESSFUL_COMPOUND_V.getValue());
        UNSUCCESSFUL_COMPOUND_V_META.displayName(Component.text("Unsuccessful Compound V").decoration(TextDecoration.ITALIC, false));
        UNSUCCESSFUL_COMPOUND_V_META.lore(List.of(
                Component.text("Apparently DNA extraction was not").decoration(TextDecoration.ITALIC, false),
                Component.text("successful. This will harm you.").decoration(TextDecoration.ITALIC, false)));
        UNSUCCESSFUL_COMPOUND_V_META.getPersistentDataContainer().set(compound_stage_key, PersistentDataType.STRING, "UNSUCCESSFUL_COMPOUND_V");
        UNSUCCESSFUL_COMPOUND_V.setItemMeta(UNSUCCESSFUL_COMPOUND_V_META);
        UNSUCCESSFUL_COMPOUND_V.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta UNSUCCESSFUL_V1_META = (PotionMeta) UNSUCCESSFUL_V1.getItemMeta();
        UNSUCCESSFUL_V1_META.setColor(Colors.UNSUCCESSFUL_V1.getValue());
        UNSUCCESSFUL_V1_META.displayName(Component.text("Unsuccessful V1").decoration(TextDecoration.ITALIC, false));
        UNSUCCESSFUL_V1_META.lore(List.of(
                Component.text("Apparently DNA extraction was not").decoration(TextDecoration.ITALIC, false),
                Component.text("successful. This will harm you.").decoration(TextDecoration.ITALIC, false)));
        UNSUCCESSFUL_V1_META.getPersistentDataContainer().set(compound_stage_key, PersistentDataType.STRING, "UNSUCCESSFUL_V1");
        UNSUCCESSFUL_V1.setItemMeta(UNSUCCESSFUL_V1_META);
        UNSUCCESSFUL_V1.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta RADIOACTIVE_BREW_META = (PotionMeta) RADIOACTIVE_BREW.getItemMeta();
        RADIOACTIVE_BREW_META.setColor(Colors.RADIOACTIVE.getValue());
        RADIOACTIVE_BREW_META.displayName(Component.text("Radioactive Brew").color(TextColorFromColor(Colors.RADIOACTIVE.getValue())).decoration(TextDecoration.ITALIC, false));
        RADIOACTIVE_BREW_META.lore(List.of(
                Component.text("Well, there is no chance this was").decoration(TextDecoration.ITALIC, false),
                Component.text("meant to be drunk. Good luck.").decoration(TextDecoration.ITALIC, false)));
        // The radioactive brew is tagged under power_key ("power") rather than compound_stage_key. Its value matches
        // the CompoundType constant name RADIOACTIVE.
        RADIOACTIVE_BREW_META.getPersistentDataContainer().set(power_key, PersistentDataType.STRING, "RADIOACTIVE");
        RADIOACTIVE_BREW.setItemMeta(RADIOACTIVE_BREW_META);
        RADIOACTIVE_BREW.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta WATER_BOTTLE_WITH_COPPER_INGOT_META = (PotionMeta) WATER_BOTTLE_WITH_COPPER_INGOT.getItemMeta();
        // The base type stays WATER, so these bottles only differ from plain water by colour and
        // the radioactive_brew_stage_key stage.
        WATER_BOTTLE_WITH_COPPER_INGOT_META.setBasePotionType(PotionType.WATER);
        // The two bottle tints are set directly as RGB values rather than through Colors.
        WATER_BOTTLE_WITH_COPPER_INGOT_META.setColor(Color.fromRGB(186, 123, 85));
        // Stage 0. The fermented spider eye step converts only bottles whose stage equals 0.
        WATER_BOTTLE_WITH_COPPER_INGOT_META.getPersistentDataContainer().set(radioactive_brew_stage_key, PersistentDataType.INTEGER, 0);
        WATER_BOTTLE_WITH_COPPER_INGOT.setItemMeta(WATER_BOTTLE_WITH_COPPER_INGOT_META);

        PotionMeta WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE_META = (PotionMeta) WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE.getItemMeta();
        WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE_META.setBasePotionType(PotionType.WATER);
        WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE_META.setColor(Color.fromRGB(89, 58, 20));
        // Stage 1. Only bottles at this stage accept the uranium nugget.
        WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE_META.getPersistentDataContainer().set(radioactive_brew_stage_key, PersistentDataType.INTEGER, 1);
        WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE.setItemMeta(WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE_META);

        // The uranium items carry no compound or power tag; only their item_key string identifies
        // them.
        ItemMeta URANIUM_FRAGMENT_META = URANIUM_FRAGMENT.getItemMeta();
        URANIUM_FRAGMENT_META.displayName(Component.text("Uranium Fragment").color(NamedTextColor.GREEN).decoration(TextDecoration.ITALIC, false));
        URANIUM_FRAGMENT_META.getPersistentDataContainer().set(item_key, PersistentDataType.STRING, "uranium_fragment");
        URANIUM_FRAGMENT.setItemMeta(URANIUM_FRAGMENT_META);

        ItemMeta URANIUM_NUGGET_META = URANIUM_NUGGET.getItemMeta();
        URANIUM_NUGGET_META.displayName(Component.text("Uranium Nugget").color(NamedTextColor.GREEN).decoration(TextDecoration.ITALIC, false));
        URANIUM_NUGGET_META.lore(List.of(
                Component.text("Keeping this on you will give").decoration(TextDecoration.ITALIC, false),
                Component.text("you radiation poisoning.").decoration(TextDecoration.ITALIC, false)));
        URANIUM_NUGGET_META.getPersistentDataContainer().set(item_key, PersistentDataType.STRING, "uranium_nugget");
        URANIUM_NUGGET.setItemMeta(URANIUM_NUGGET_META);

        // Each construction starts five more repeating tasks, since nothing here checks for ones
        // already running.
        StartPowerTimeCheck();
        StartPowersCooldownCheck();
        StartPowerItemsTimeUpdate();
        StartPassivePowersCheck();
        StartUraniumNuggetRadiationPoisoningCheck();
    }

    /**
     * Powers with one usable item in hotbar slot 8. CREEPER, ENDER_DRAGON, ENDERMAN, WARDEN and
     * WITHER are listed only in their base form here; their _V1 forms are in ITEM_2_POWERS. Set.of
     * throws IllegalArgumentException on a duplicate element, so a name listed twice stops the
     * class from loading.
     */
    public static final Set<String> ITEM_POWERS = Set.of(
            EntityType.BLAZE.name(), EntityType.BLAZE.name() + "_V1",
            EntityType.CHICKEN.name(), EntityType.CHICKEN.name() + "_V1",
            EntityType.COW.name(), EntityType.COW.name() + "_V1",
            EntityType.CREEPER.name(),
            EntityType.ENDER_DRAGON.name(),
            EntityType.ENDERMAN.name(),
            EntityType.GHAST.name(), EntityType.GHAST.name() + "_V1",
            EntityType.WARDEN.name(),
            EntityType.WITHER.name());
    /**
     * Powers that get a second item in hotbar slot 7 as well as the main item in slot 8. RABBIT_V1
     * is here although its main item has no action in ItemPowerSelected.
     */
    public static final Set<String> ITEM_2_POWERS = Set.of(
            EntityType.CREEPER.name() + "_V1",
            EntityType.ENDER_DRAGON.name() + "_V1",
            EntityType.ENDERMAN.name() + "_V1",
            EntityType.MOOSHROOM.name(), EntityType.MOOSHROOM.name() + "_V1",
            EntityType.RABBIT.name() + "_V1",
            EntityType.WARDEN.name() + "_V1",
            EntityType.WITHER.name() + "_V1");
    /**
     * Powers whose effect is purely passive. Their item goes into inventory slot 17, outside the
     * hotbar, and ItemPowerSelected has no case for them.
     */
    public static final Set<String> ITEM_NOUSAGE_POWERS = Set.of(
            EntityType.BAT.name(), EntityType.BAT.name() + "_V1",
            EntityType.COD.name(), EntityType.COD.name() + "_V1",
            EntityType.OCELOT.name(), EntityType.OCELOT.name() + "_V1",
            EntityType.PIGLIN.name(), EntityType.PIGLIN.name() + "_V1",
            EntityType.PIGLIN_BRUTE.name(), EntityType.PIGLIN_BRUTE.name() + "_V1",
            EntityType.RABBIT.name(),
            EntityType.SALMON.name(), EntityType.SALMON.name() + "_V1",
            EntityType.SKELETON.name(), EntityType.SKELETON.name() + "_V1",
            EntityType.SPIDER.name(), EntityType.SPIDER.name() + "_V1",
            EntityType.ZOMBIE.name(), EntityType.ZOMBIE.name() + "_V1");
    /**
     * Second-item name, lore and head for three powers. Any other power in ITEM_2_POWERS gets a
     * generic Power options item with the ITEM2 head. All three entries use PowerItemsHeads.ONE.
     */
    public static final Map<String, PowerItemDescriptor> SECONDARY_ABILITY_POWERS = Map.of(
            EntityType.ENDER_DRAGON.name() + "_V1", new PowerItemDescriptor(Component.text("Block destruction"), List.of(Component.text("Toggle block destruction while flying").decoration(TextDecoration.ITALIC, false)), PowerItemsHeads.ONE.getValue()),
            EntityType.MOOSHROOM.name(), new PowerItemDescriptor(Component.text("Mushroom Stew"), List.of(Component.text("Make a Mushroom Stew").decoration(TextDecoration.ITALIC, false)), PowerItemsHeads.ONE.getValue()),
            EntityType.MOOSHROOM.name() + "_V1", new PowerItemDescriptor(Component.text("Mushroom Stew"), List.of(Component.text("Make a Mushroom Stew").decoration(TextDecoration.ITALIC, false)), PowerItemsHeads.ONE.getValue())
    );
    /**
     * Powers immune to lava, fire, burning, campfire and magma damage and to being set alight.
     * MAGMA_CUBE, STRIDER, WITHER_SKELETON, ZOGLIN and ZOMBIFIED_PIGLIN are in none of the three
     * item sets; the DNA brewing chain, which copies any mob's type name into power_key, is one
     * way such a name reaches a player.
     */
    public static final Set<String> LAVAandFire_IMMUNE_POWERS = Set.of(
            EntityType.BLAZE.name(), EntityType.BLAZE.name() + "_V1",
            EntityType.ENDER_DRAGON.name(), EntityType.ENDER_DRAGON.name() + "_V1",
            EntityType.GHAST.name(), EntityType.GHAST.name() + "_V1",
            EntityType.MAGMA_CUBE.name(), EntityType.MAGMA_CUBE.name() + "_V1",
            EntityType.STRIDER.name(), EntityType.STRIDER.name() + "_V1",
            EntityType.WITHER.name(), EntityType.WITHER.name() + "_V1",
            EntityType.WITHER_SKELETON.name(), EntityType.WITHER_SKELETON.name() + "_V1",
            EntityType.WARDEN.name(), EntityType.WARDEN.name() + "_V1",
            EntityType.ZOGLIN.name(), EntityType.ZOGLIN.name() + "_V1",
            EntityType.ZOMBIFIED_PIGLIN.name(), EntityType.ZOMBIFIED_PIGLIN.name() + "_V1"
        );
    /**
     * Fly speeds go to Player.setFlySpeed, which accepts -1 to 1 and throws
     * IllegalArgumentException outside that range. RemovePersistingPowersEffects restores 0.1, the
     * default.
     */
    private static final float BAT_FLYING_SPEED = 0.03f;
    private static final float BAT_V1_FLYING_SPEED = 0.05f;
    private static final int BLAZE_COOLDOWN = 7;
    private static final float BLAZE_FLYING_SPEED = 0.03f;
    /**
     * Attack damage values become the player's ATTACK_DAMAGE base value, and removal sets it back
     * to 1.0.
     */
    private static final double BLAZE_ATTACK_DAMAGE = 6;
    private static final int BLAZE_V1_COOLDOWN = 7;
    private static final float BLAZE_V1_FLYING_SPEED = 0.05f;
    private static final double BLAZE_V1_ATTACK_DAMAGE = 9;
    private static final int CHICKEN_COOLDOWN = 40;
    private static final int CHICKEN_V1_COOLDOWN = 20;
    private static final int COW_COOLDOWN = 40;
    private static final int COW_V1_COOLDOWN = 20;
    /**
     * Explosion power for the base CREEPER power. CREEPER_V1 uses the tier stored in
     * power_option_key instead.
     */
    private static final float CREEPER_EXPLOSION_POWER = 3.0f;
    private static final int CREEPER_COOLDOWN = 40;
    private static final int CREEPER_V1_COOLDOWN = 20;
    private static final double ENDER_DRAGON_ATTACK_DAMAGE = 10;
    private static final int ENDER_DRAGON_COOLDOWN = 10;
    private static final double ENDER_DRAGON_V1_ATTACK_DAMAGE = 15.0;
    private static final int ENDER_DRAGON_V1_COOLDOWN = 5;
    /**
     * Maximum teleport distances passed to EndermanPower.teleport: 32 for ENDERMAN, and 64 for the
     * Normal teleport option of ENDERMAN_V1.
     */
    private static final int ENDERMAN_TELEPORT_MAX_DISTANCE = 32;
    private static final int ENDERMAN_COOLDOWN = 5;
    private static final double ENDERMAN_ATTACK_DAMAGE = 7.0;
    private static final int ENDERMAN_V1_TELEPORT_MAX_DISTANCE = 64;
    private static final int ENDERMAN_V1_COOLDOWN = 2;
    private static final double ENDERMAN_V1_ATTACK_DAMAGE = 10.5;
    private static final int GHAST_COOLDOWN = 10;
    private static final float GHAST_FLYING_SPEED = 0.07f;
    private static final int GHAST_V1_COOLDOWN = 5;
    private static final float GHAST_V1_FLYING_SPEED = 0.1f;
    /**
     * MOOSHROOM powers have two cooldowns: one for milk from the main item and one for stew from
     * the second item.
     */
    private static final int MOOSHROOM_MILK_COOLDOWN = 40;
    private static final int MOOSHROOM_STEW_COOLDOWN = 60;
    private static final int MOOSHROOM_V1_MILK_COOLDOWN = 20;
    private static final int MOOSHROOM_V1_STEW_COOLDOWN = 30;
    /**
     * Walk speeds for setWalkSpeed. Removal restores 0.2, so OCELOT doubles the default and
     * OCELOT_V1 quadruples it.
     */
    private static final float OCELOT_WALK_SPEED = 0.4f;
    private static final float OCELOT_V1_WALK_SPEED = 0.8f;
    private static final double PIGLIN_ATTACK_DAMAGE = 5.0;
    private static final double PIGLIN_V1_ATTACK_DAMAGE = 7.0;
    private static final double PIGLIN_BRUTE_ATTACK_DAMAGE = 7.0;
    private static final double PIGLIN_BRUTE_V1_ATTACK_DAMAGE = 10.0;
    /**
     * WATER_MOVEMENT_EFFICIENCY base values; removal sets the attribute back to 0.0.
     */
    private static final double COD_SALMON_SWIM_SPEED = 0.2;
    private static final double COD_SALMON_V1_SWIM_SPEED = 0.5;
    /**
     * Starting jump strength for both rabbit powers. It equals the Jump tier 3 value in the
     * RABBIT_V1 menu, so that power starts at the 7.2-block entry.
     */
    private static final double RABBIT_JUMP_STRENGHT = 1.12;
    private static final double SKELETON_ATTACK_DAMAGE = 2.0;
    private static final double SKELETON_V1_ATTACK_DAMAGE = 3.0;
    private static final double SPIDER_ATTACK_DAMAGE = 2.0;
    private static final double SPIDER_V1_ATTACK_DAMAGE = 3.0;
    /**
     * Sonic boom damage passed to WardenPower. WARDEN_V1 uses its own value for both the beam and
     * the sphere.
     */
    private static final double WARDEN_SONIC_BOOM_DAMAGE = 7;
    private static final int WARDEN_SONIC_BOOM_COOLDOWN = 15;
    /**
     * Warden attack damage of 30 and 45, far above the 1.0 that removal restores.
     */
    private static final double WARDEN_ATTACK_DAMAGE = 30;
    private static final double WARDEN_V1_SONIC_BOOM_DAMAGE = 10;
    private static final int WARDEN_V1_SONIC_BOOM_COOLDOWN = 15;
    private static final int WARDEN_V1_DARKNESS_COOLDOWN = 6;
    private static final double WARDEN_V1_ATTACK_DAMAGE = 45;
    private static final int WITHER_COOLDOWN = 7;
    private static final float WITHER_FLYING_SPEED = 0.1f;
    private static final int WITHER_V1_COOLDOWN = 3;
    private static final float WITHER_V1_FLYING_SPEED = 0.15f;
    private static final double ZOMBIE_ATTACK_DAMAGE = 3.0;
    private static final double ZOMBIE_V1_ATTACK_DAMAGE = 4.5;

    /**
     * Head texture strings, each passed as the textures property of a head profile.
     * ItemsForHotbarMenuCreator falls back to values()[i] for an entry without head_value, so ONE
     * to SEVEN must stay the first seven constants. GivePlayerPowerItem matches the mob-named
     * constants by name. It gives ENDER_DRAGON, PIGLIN and PIGLIN_BRUTE vanilla head items before
     * looking here, so it never reads their values.
     */
    public enum PowerItemsHeads {
        ONE("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTg0MzJhNTc1NmEwNGViZjA2MmQ3MmE2ZjMxYmQ2MmU4ZjRkODJhOTIxMjAzMzZhZTE5NzJmZTE4ZDM4NzBiYSJ9fX0="),
        TWO("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvN2U1MGM3MDk3OTk0MzEzZDk0MzIxNDJkYTc2NTFkYzZkZDYzMzU4N2UyZTFkZDlhNTYyYWJiYzc4NzhlZmI2NSJ9fX0="),
        THREE("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWRkMjJkYjhjNmUyMzhmYjhjYzA4MTlkMDJhNjU0MDMyOTdkNjNiNjdjNmM3Y2U2YjQzYmM4MjkxODk4MzdmNCJ9fX0="),
        FOUR("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODU0YzFkZWQ5MjMxOWJkODM1NzNmMGYwMDQxZTczMDMzOGViN2JiNzk5N2ViNzFmZjU4M2MyOTA4MzIzODg4ZSJ9fX0="),
        FIVE("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTRkYWM3Y2YyMDE3YTJhZWZjZGYyOWRjMzgzMmQ0MDdjYmQ5YzhiNmJhMGU1MWEwYTMxNjlmNmZmYjYyYzAxNSJ9fX0="),
        SIX("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZGVkOWJlZGNjMWQxYzQ4Y2FlZTU3MjhlMWVmOWIwMDhkNWE1ZDMwZDJlMTRjMWM3Yjg0OWU4ZDg1NTNiNTI1NyJ9fX0="),
        SEVEN("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOTBiYmE4ZDU2YmI2YjkwNjY4M2IxOGZiYTQ4MWQ1OGZhMGJiN2QzYjNiMThjNjQ1MmU5MjU3ZGY1NDJmNTNhYSJ9fX0="),

        /**
         * Head for the generic Power options second item.
         */
        ITEM2("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTkxMjRkZmU3MWI3NzVkM2UwZmI5ZTExZTcxMWI4ZDM3N2Q3MzZlNWE4MjE2MzFhNGYzNjgwODU1MzI0NGQwYiJ9fX0="),

        /**
         * Heads of the recipe page buttons made by CreatePageSwitchButton.
         */
        NEXT_PAGE("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvN2M2OWQ0MTA3NmE4ZGVhNGYwNmQzZjFhOWFjNDdjYzk5Njk4OGI3NGEwOTEzYWIyYWMxYTc0Y2FmNzA4MTkxOCJ9fX0="),
        PREVIOUS_PAGE("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZGUxZGZjMTFhODM3MTExZDIyYjAwMWExNDQ2MWY5YTdmYzA5MzUyMmY4OGM1OGZhZWZkNmFkZWZmY2Q0ZTlhYiJ9fX0="),

        BAT("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmRlNzVhMmNjMWM5NTBlODJmNjJhYmUyMGQ0Mjc1NDM3OWRmYWQ2ZjVmZjU0NmU1OGYxYzA5MDYxODYyYmI5MiJ9fX0="),
        BLAZE("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDA2ZTM0MmY5MGVjNTM4YWFhMTU1MmIyMjRmMjY0YTA0MDg0MDkwMmUxMjZkOTFlY2U2MTM5YWE1YjNjN2NjMyJ9fX0="),
        CHICKEN("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOTE2YjhlOTgzODljNTQxYmIzNjQ1Mzg1MGJjYmQxZjdiYzVhNTdkYTYyZGNjNTA1MDYwNDA5NzM3ZWM1YjcyYSJ9fX0="),
        COD("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNzg5MmQ3ZGQ2YWFkZjM1Zjg2ZGEyN2ZiNjNkYTRlZGRhMjExZGY5NmQyODI5ZjY5MTQ2MmE0ZmIxY2FiMCJ9fX0="),
        COW("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDBlNGU2ZmJmNWYzZGNmOTQ0MjJhMWYzMTk0NDhmMTUyMzY5ZDE3OWRiZmJjZGYwMGU1YmZlODQ5NWZhOTc3In19fQ=="),
        CREEPER("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmE1ZTk1NzM1YTNmMzc3MmIxYjQ4NWUxNTAyODA3YWUzOTZhNzJjNjFiZmQzNmFiNDFmYTcxYmVjMmY2NGFhMiJ9fX0="),
        ENDER_DRAGON("OWN HEAD"),
        ENDERMAN("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMWIwOWEzNzUyNTEwZTkxNGIwYmRjOTA5NmIzOTJiYjM1OWY3YThlOGE5NTY2YTAyZTdmNjZmYWZmOGQ2Zjg5ZSJ9fX0="),
        GHAST("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjRhYjhhMjJlNzY4N2NjNGM3OGYzYjZmZjViMWViMDQ5MTdiNTFjZDNjZDdkYmNlMzYxNzExNjBiM2M3N2NlZCJ9fX0="),
        MOOSHROOM("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDVjMDcxNWJmMjg5ZTBmMTNkOWU3YTZkOGQ0NzhhMDYxYTUzZTBjZjdkZDY3MjY3MzVjNWVkN2RiODU4ZWY4YiJ9fX0="),
        OCELOT("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTE4YjZiNzk3ODMzNjhkZmUwMDQyOTg1MTEwZGEzNjZmOWM3ODhiNDUwOTdhM2VhNmQwZDlhNzUzZTlmNDJjNiJ9fX0="),
        PIGLIN("OWN HEAD"),
        PIGLIN_BRUTE("OWN HEAD"),
        RABBIT("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTA2ZjdjMmQ2ZGNmZmUyNDZiY2IwYjc0M2ViZTE3ZTI5YTI3ZWJhNmE3OTdjZDdlYTg5ZjgwYjRiNzZmODY3ZSJ9fX0="),
        SALMON("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjBlYTlhMjIzNjIwY2RiNTRiMzU3NDEzZDQzYmQ4OWM0MDA4YmNhNmEyMjdmM2I3ZGI5N2Y3NzMzZWFkNWZjZiJ9fX0="),
        SKELETON("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjI3OTVjM2M2ZjM2ZDY3ZGVjZjlhMzE5NWUxMjgwNDBiZWM1MjI2YjA1NWYyYjE2ZDQ2ZmExOWE5MTgwZTAyMyJ9fX0="),
        SPIDER("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjYxYTQ5NTQxYTgzNmFhOGY0Zjc2ZTBkNGNiMmZmMDQ4ODhjNjJmOTQxMWVhMTBjYmFjZjFmMmE1NDQyNDI0MCJ9fX0="),
        WARDEN("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjBiMjAyZGUyN2NlMjc4ODkzMDMxZjkzMDA1ZmIxMzEwYmJmOTUyMDU4YmM0MWZlMDc5MDc0Zjc3NjA1YTkwNiJ9fX0="),
        WITHER("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTJiYjdjODU3YWViZGQyYTk0OGIwZmM0MGY4ODc3NmYyMjMwMDQ0MDc2NzA2NGRiYmQ2NmE3NjA2NzdjMjY2ZSJ9fX0="),
        ZOMBIE("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDk3ZTQyNTkzNzlhMDZmMjQ4NDNjMWJiNDJmMmRmMzVjMTNmODAxYWQwNzlmNzE1YmRlZDQ4OGRiOGY1N2MzIn19fQ==");

        private final String value;

        PowerItemsHeads(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Custom items looked up by name. RADIOACTIVE_BREW here holds the same template object as
     * CompoundType.RADIOACTIVE.
     */
    public enum Items {
        DNA_EXTRACTOR(PowersHandler.DNA_EXTRACTOR),
        URANIUM_FRAGMENT(PowersHandler.URANIUM_FRAGMENT),
        URANIUM_NUGGET(PowersHandler.URANIUM_NUGGET),
        RADIOACTIVE_BREW(PowersHandler.RADIOACTIVE_BREW);

        private final ItemStack itemstack;

        Items(ItemStack itemstack) {
            this.itemstack = itemstack;
        }

        /**
         * Cloned for the same reason as CompoundType.getItemStack: callers may change the copy
         * freely.
         */
        public ItemStack getItemStack() {
            return itemstack.clone();
        }
    }

    /**
     * Builds a potion from a CompoundType template. When power is given, it writes the power name
     * under power_key and puts the translated mob name first in the lore. Only V1 gets the _V1
     * suffix: createPotion(V1, BLAZE, null) stores BLAZE_V1, while UNSTABLE_V1 with BLAZE stores
     * BLAZE. A null successful leaves successful_key unwritten, and a null power adds neither key
     * nor lore.
     */
    public static ItemStack createPotion(CompoundType type, EntityType power, Boolean successful) {
        String power_name = null;
        if(power != null) {
            power_name = power.name();
        }
        // The final V1 brewing step rebuilds its result with EntityType.fromName on the unstable
        // bottle's power_key, so that key must stay a bare mob name. Only this type adds the
        // suffix.
        if(type.equals(CompoundType.V1)) {
            power_name += "_V1";
        }
        ItemStack potion = type.getItemStack();
        ItemMeta meta = potion.getItemMeta();
        if(power != null) {
            meta.getPersistentDataContainer().set(power_key, PersistentDataType.STRING, power_name);
            // Staged templates already have lore, so the mob line goes in front of it. V and V1
            // have none, so their lore becomes the mob line alone.
            if (meta.lore() != null) {
                List<Component> new_lore = new ArrayList<>();
                new_lore.add(Component.translatable(power.translationKey()).color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
                for (Component component : meta.lore()) {
                    new_lore.add(component);
                }
                meta.lore(new_lore);
            } else {
                meta.lore(List.of(Component.translatable(power.translationKey()).color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)));
            }
        }
        if(successful != null) {
            meta.getPersistentDataContainer().set(successful_key, PersistentDataType.BOOLEAN, successful);
        }
        potion.setItemMeta(meta);
        return potion;
    }

    /**
     * Like createPotion, but with a random power and Unknown in place of the mob name. V keeps the
     * 20 names without _V1, V1 keeps the 20 with it, and any other type draws from all 40.
     * power_key gets the full name, for example GHAST_V1, with no suffix added.
     */
    public static ItemStack createRandomCompoundV(CompoundType type) {
        List<String> powers = new ArrayList<>();
        powers.addAll(ITEM_POWERS);
        powers.addAll(ITEM_2_POWERS);
        powers.addAll(ITEM_NOUSAGE_POWERS);
        if(type.equals(CompoundType.V)) {
            powers.removeIf(power -> power.contains("_V1"));
        } else if(type.equals(CompoundType.V1)) {
            powers.removeIf(power -> !power.contains("_V1"));
        }
        // nextInt(0, size) yields 0 to size-1, so each candidate is equally likely.
        String power_name = powers.get(ThreadLocalRandom.current().nextInt(0, powers.size()));
        ItemStack potion = type.getItemStack();
        ItemMeta meta = potion.getItemMeta();
        meta.getPersistentDataContainer().set(power_key, PersistentDataType.STRING,
                power_name);
        if (meta.lore() != null) {
            List<Component> new_lore = new ArrayList<>();
            new_lore.add(Component.text("Unknown").color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
            for (Component component : meta.lore()) {
                new_lore.add(component);
            }
            meta.lore(new_lore);
        } else {
            meta.lore(List.of(Component.text("Unknown").color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)));
        }
        potion.setItemMeta(meta);
        return potion;
    }

    /**
     * Runs the ability of the player's power for the item just selected. The outer switch is on
     * the stored power name and throws NullPointerException for a player without one. Single-item
     * powers ignore item_type, while the menu powers branch on it. Powers with no case here, every
     * passive power included, do nothing.
     */
    public void ItemPowerSelected(Player p, ItemType item_type) {
        String player_power = getPlayerPower(p);
        switch (player_power) {
            case "BLAZE":
                BlazePower.shoot(p, 3, BLAZE_COOLDOWN);
                break;
            case "BLAZE_V1":
                BlazePower.shoot(p, 6, BLAZE_V1_COOLDOWN);
                break;
            case "CHICKEN":
                ChickenPower.layEgg(p, CHICKEN_COOLDOWN);
                break;
            case "CHICKEN_V1":
                ChickenPower.layEgg(p, CHICKEN_V1_COOLDOWN);
                break;
            case "COW":
                CowPower.getMilk(p, COW_COOLDOWN);
                break;
            case "COW_V1":
                CowPower.getMilk(p, COW_V1_COOLDOWN);
                break;
            case "CREEPER":
                // The base CREEPER explosion always uses CREEPER_EXPLOSION_POWER. Unlike
                // CREEPER_V1, it reads no stored tier.
                plugin.creeperexplosionmanager.explodeAsCreeper(p, CREEPER_EXPLOSION_POWER, true, true, false, true, false, CREEPER_COOLDOWN);
                break;
            case "CREEPER_V1":
                // ITEM explodes, ITEM_2 opens or closes the tier menu, and ITEM0 to ITEM6 only
                // store a tier in power_option_key without exploding.
                switch (item_type) {
                    case ITEM:
                        // On first use the tier is seeded to 3, so the first CREEPER_V1 explosion
                        // is tier 3 until a menu entry stores another value.
                        if (!p.getPersistentDataContainer().has(power_option_key)) {
                            p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 3);
                        }
                        plugin.creeperexplosionmanager.explodeAsCreeper(p, p.getPersistentDataContainer().get(power_option_key, PersistentDataType.INTEGER), true, true, true, true, false, CREEPER_V1_COOLDOWN);
                        break;
                    case ITEM_2:
                        // One ITEM_2 press opens the menu when in_item_2_menu_key is absent and restores the
                        // hotbar otherwise, so the same item both opens and closes the menu. The
                        // other menus below follow the same rule.
                        if (!p.getPersistentDataContainer().has(in_item_2_menu_key)) {
                            // Seven entries become ITEM0 to ITEM6 in this order, so entry i
                            // matches case ITEMi below and stores the tier named on it: 1, 3, 6,
                            // 12, 50, 90 or 127. Because head_value is null, the heads are
                            // PowerItemsHeads ONE to SEVEN by position.
                            List<PowerItemDescriptor> items = List.of(
                                    new PowerItemDescriptor(
                                            Component.text("Tier 1", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Tier 1 explosion").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Tier 3", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Tier 3 explosion").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Tier 6", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Tier 6 explosion").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Tier 12", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Tier 12 explosion").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Tier 50", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Tier 50 explosion").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Tier 90", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Tier 90 explosion").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Tier 127", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Tier 127 explosion").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    )
                            );
                            Item2MenuSelector(p, ItemsForHotbarMenuCreator(items));
                        } else {
                            HotbarRestorer(p);
                        }
                        break;
                    case ITEM0:
                        // Choosing a tier stores and reports it but does not close the menu; the
                        // hotbar stays as it is until ITEM_2 is pressed again.
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 1);
                        p.sendActionBar(Component.text("Explosion tier: 1"));
                        break;
                    case ITEM1:
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 3);
                        p.sendActionBar(Component.text("Explosion tier: 3"));
                        break;
                    case ITEM2:
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 6);
                        p.sendActionBar(Component.text("Explosion tier: 6"));
                        break;
                    case ITEM3:
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 12);
                        p.sendActionBar(Component.text("Explosion tier: 12"));
                        break;
                    case ITEM4:
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 50);
                        p.sendActionBar(Component.text("Explosion tier: 50"));
                        break;
                    case ITEM5:
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 90);
                        p.sendActionBar(Component.text("Explosion tier: 90"));
                        break;
                    case ITEM6:
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 127);
                        p.sendActionBar(Component.text("Explosion tier: 127"));
                        break;
                }
                break;
            case "ENDER_DRAGON":
                // ENDER_DRAGON and ENDER_DRAGON_V1 share the plugin's ender dragon helper and
                // differ only in cooldown here.
                plugin.enderdragonpower.launchFireball(p, ENDER_DRAGON_COOLDOWN);
                break;
            case "ENDER_DRAGON_V1":
                switch (item_type) {
                    case ITEM:
                        plugin.enderdragonpower.launchFireball(p, ENDER_DRAGON_V1_COOLDOWN);
                        break;
                    case ITEM_2:
                        // The switch runs on the boxed Integer, so power_option_key must already be present or
                        // unboxing throws NullPointerException, and nothing in this branch seeds
                        // it. Only 0 and 1 toggle; any other stored value is left as is and no
                        // message is shown.
                        switch (p.getPersistentDataContainer().get(power_option_key, PersistentDataType.INTEGER)) {
                            // GivePassivePowersEffects stores 0 when ENDER_DRAGON_V1 is granted.
                            // The first press therefore stores 1 and reports enabled, and the next
                            // stores 0 and reports disabled.
                            case 0:
                                p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 1);
                                p.sendActionBar(Component.text("Block destruction: ").append(Component.text("enabled", NamedTextColor.GREEN)));
                                break;
                            case 1:
                                p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 0);
                                p.sendActionBar(Component.text("Block destruction: ").append(Component.text("disabled", NamedTextColor.RED)));
                                break;
                        }
                        break;
                }
                break;
            case "ENDERMAN":
                EndermanPower.teleport(p, ENDERMAN_TELEPORT_MAX_DISTANCE, ENDERMAN_COOLDOWN);
                break;
            case "ENDERMAN_V1":
                switch (item_type) {
                    case ITEM:
                        // A missing power_option_key defaults to 0, the Normal teleport entry. The values 1 to
                        // 3 pick the Overworld, Nether and End worlds, in the same order as ITEM1
                        // to ITEM3 below.
                        if (!p.getPersistentDataContainer().has(power_option_key)) {
                            p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 0);
                        }
                        switch (p.getPersistentDataContainer().get(power_option_key, PersistentDataType.INTEGER)) {
                            case 0:
                                // Option 0 uses the 64-block V1 distance and the V1 cooldown.
                                EndermanPower.teleport(p, ENDERMAN_V1_TELEPORT_MAX_DISTANCE, ENDERMAN_V1_COOLDOWN);
                                break;
                            case 1:
                                // GetWorldByEnvironment returns the first loaded world of that
                                // environment, or null when none is loaded.
                                EndermanPower.dimensionalTeleport(p, GetWorldByEnvironment(World.Environment.NORMAL), 5);
                                break;
                            case 2:
                                EndermanPower.dimensionalTeleport(p, GetWorldByEnvironment(World.Environment.NETHER), 5);
                                break;
                            case 3:
                                EndermanPower.dimensionalTeleport(p, GetWorldByEnvironment(World.Environment.THE_END), 5);
                                break;
                        }
                        break;
                    case ITEM_2:
                        if (!p.getPersistentDataContainer().has(in_item_2_menu_key)) {
                            // Entry order matches the power_option_key values 0 to 3 stored by ITEM0 to ITEM3.
                            List<PowerItemDescriptor> items = List.of(
                                    new PowerItemDescriptor(
                                            Component.text("Normal teleport", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Teleport to the block you're looking at").decoration(TextDecoration.ITALIC, false)),
                                            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTdlYWI5ZTVjNzZlMTM2MWIxOTgyNjAyYTYxYzYxNjE4ZDNmNTg5YjI3YzhiM2U0NDcyNDAzNjE1NTliOTU4MSJ9fX0="
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Overworld", NamedTextColor.GREEN).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Teleport to the Overworld").decoration(TextDecoration.ITALIC, false)),
                                            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjkxMjA5YTIxMzAyZjc2NGIzNzA2MGM4NjA2MmE1MTVmNTMzYjFhNGY5MDU5MzY1M2FiMjNiMzNiZmQ3YTA2OCJ9fX0="
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Nether", NamedTextColor.RED).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Teleport to the Nether").decoration(TextDecoration.ITALIC, false)),
                                            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOTljNmEzNzhhNzJkYTE3NTgzMWM5Mzk0ZmE0NWViNzM0M2YzMWQ3ZDA1OGZhNzZhOWE2NDZiZTAwN2I3ODg4ZCJ9fX0="
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("End", NamedTextColor.LIGHT_PURPLE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Teleport to the End").decoration(TextDecoration.ITALIC, false)),
                                            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDI4MTNjZjhjNGZkMDEzYmFmNWJmNTVhOGM5MzEyMWM0ODJkYTFjZjZlMTA1NGMxODBmZjNlODE3MjdiNjVkZCJ9fX0="
                                    )
                            );
                            Item2MenuSelector(p, ItemsForHotbarMenuCreator(items));
                        } else {
                            HotbarRestorer(p);
                        }
                        break;
                    case ITEM0:
                        // ITEM0 to ITEM3 store 0 to 3 and only report the choice; the teleport
                        // waits for the main item.
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 0);
                        p.sendActionBar(Component.text("Normal teleport"));
                        break;
                    case ITEM1:
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 1);
                        p.sendActionBar(Component.text("Dimensional teleport: ").append(Component.text("Overworld", NamedTextColor.GREEN)));
                        break;
                    case ITEM2:
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 2);
                        p.sendActionBar(Component.text("Dimensional teleport: ").append(Component.text("Nether", NamedTextColor.RED)));
                        break;
                    case ITEM3:
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 3);
                        p.sendActionBar(Component.text("Dimensional teleport: ").append(Component.text("End", NamedTextColor.LIGHT_PURPLE)));
                        break;
                }
                break;
            case "GHAST":
                GhastPower.launchFireball(p, GHAST_COOLDOWN);
                break;
            case "GHAST_V1":
                GhastPower.launchFireball(p, GHAST_V1_COOLDOWN);
                break;
            case "MOOSHROOM":
                switch (item_type) {
                    case ITEM:
                        // For MOOSHROOM the second item is an ability of its own, stew, not a menu
                        // toggle, so it never opens Item2MenuSelector.
                        MooshroomPower.getMilk(p, MOOSHROOM_MILK_COOLDOWN);
                        break;
                    case ITEM_2:
                        MooshroomPower.getStew(p, MOOSHROOM_STEW_COOLDOWN);
                        break;
                }
                break;
            case "MOOSHROOM_V1":
                switch (item_type) {
                    case ITEM:
                        MooshroomPower.getMilk(p, MOOSHROOM_V1_MILK_COOLDOWN);
                        break;
                    case ITEM_2:
                        MooshroomPower.getStew(p, MOOSHROOM_V1_STEW_COOLDOWN);
                        break;
                }
                break;
            case "RABBIT_V1":
                // RABBIT_V1 has no ITEM case, so the main item does nothing here. Its choice is
                // stored in the player's JUMP_STRENGTH base value, not in power_option_key.
                switch (item_type) {
                    case ITEM_2:
                        // Six entries become ITEM0 to ITEM5, with heads ONE to SIX, matching the
                        // six jump cases below.
                        if (!p.getPersistentDataContainer().has(in_item_2_menu_key)) {
                            List<PowerItemDescriptor> items = List.of(
                                    new PowerItemDescriptor(
                                            Component.text("Jump tier 1", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Normal player jump").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Jump tier 2", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("2x player's height jump (3.6 blocks)").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Jump tier 3", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("4x player's height jump (7.2 blocks)").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Jump tier 4", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("6x player's height jump (10.8 blocks)").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Jump tier 5", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("8x player's height jump (14.4 blocks)").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Jump tier 6", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("10x player's height jump (18 blocks)").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    )
                            );
                            Item2MenuSelector(p, ItemsForHotbarMenuCreator(items));
                        } else {
                            HotbarRestorer(p);
                        }
                        break;
                    case ITEM0:
                        // Tier 1 resets to the attribute's default, which is lower than the
                        // RABBIT_JUMP_STRENGHT value granted with the power.
                        p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(p.getAttribute(Attribute.JUMP_STRENGTH).getDefaultValue());
                        p.sendActionBar(Component.text("Jump strenght: Normal jump"));
                        break;
                    case ITEM1:
                        // The block heights that go with these fixed base values appear only in
                        // the lore and action bar text; they are not computed from the values.
                        p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(0.79);
                        p.sendActionBar(Component.text("Jump strenght: 3.6 blocks"));
                        break;
                    case ITEM2:
                        p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(1.12);
                        p.sendActionBar(Component.text("Jump strenght: 7.2 blocks"));
                        break;
                    case ITEM3:
                        p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(1.41);
                        p.sendActionBar(Component.text("Jump strenght: 10.8 blocks"));
                        break;
                    case ITEM4:
                        p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(1.66);
                        p.sendActionBar(Component.text("Jump strenght: 14.4 blocks"));
                        break;
                    case ITEM5:
                        p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(1.89);
                        p.sendActionBar(Component.text("Jump strenght: 18 blocks"));
                        break;

                }
                break;
            case "WARDEN":
                // The base WARDEN beam passes CompoundType.V and the radioactive flag. The flag is
                // read at each use, not stored with the power.
                WardenPower.fire(p, CompoundType.V, WARDEN_SONIC_BOOM_DAMAGE, isPlayerRadioactive(p), WARDEN_SONIC_BOOM_COOLDOWN);
                break;
            case "WARDEN_V1":
                switch (item_type) {
                    case ITEM:
                        // A missing power_option_key defaults to 0. The values 0, 1 and 2 select the beam, the
                        // sphere and Darkness, in the order of the menu entries and of ITEM0 to
                        // ITEM2.
                        if (!p.getPersistentDataContainer().has(power_option_key)) {
                            p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 0);
                        }
                        switch (p.getPersistentDataContainer().get(power_option_key, PersistentDataType.INTEGER)) {
                            case 0:
                                WardenPower.fire(p, CompoundType.V1, WARDEN_V1_SONIC_BOOM_DAMAGE, isPlayerRadioactive(p), WARDEN_V1_SONIC_BOOM_COOLDOWN);
                                break;
                            case 1:
                                WardenPower.fireSphere(p, WARDEN_V1_SONIC_BOOM_DAMAGE, isPlayerRadioactive(p), WARDEN_V1_SONIC_BOOM_COOLDOWN);
                                break;
                            case 2:
                                WardenPower.giveDarkness(p, WARDEN_V1_DARKNESS_COOLDOWN);
                                break;
                        }
                        break;
                    case ITEM_2:
                        if (!p.getPersistentDataContainer().has(in_item_2_menu_key)) {
                            List<PowerItemDescriptor> items = List.of(
                                    new PowerItemDescriptor(
                                            Component.text("Beam Sonic boom", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Release a beam Sonic boom that").decoration(TextDecoration.ITALIC, false), Component.text("hits every aimed entity").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Spherical Sonic boom", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Release a spherical Sonic boom that damages every").decoration(TextDecoration.ITALIC, false), Component.text("entity in a certain radius in every direction").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Darkness", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Gives Darkness to all near players,").decoration(TextDecoration.ITALIC, false), Component.text("excluding ones with Warden powers").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    )
                            );
                            Item2MenuSelector(p, ItemsForHotbarMenuCreator(items));
                        } else {
                            HotbarRestorer(p);
                        }
                        break;
                    case ITEM0:
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 0);
                        p.sendActionBar(Component.text("Choosen ability: ").append(Component.text("Beam Sonic boom")));
                        break;
                    case ITEM1:
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 1);
                        p.sendActionBar(Component.text("Choosen ability: ").append(Component.text("Spherical Sonic boom")));
                        break;
                    case ITEM2:
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 2);
                        p.sendActionBar(Component.text("Choosen ability: ").append(Component.text("Darkness")));
                        break;
                }
                break;
            case "WITHER":
                // The base WITHER always passes false, the same value that the WITHER_V1 Black
                // skull option passes.
                WitherPower.launchSkull(p, false, WITHER_COOLDOWN);
                break;
            case "WITHER_V1":
                switch (item_type) {
                    case ITEM:
                        // A missing power_option_key defaults to 0. The value 0, stored by the Black skull
                        // entry, passes false; the value 1, stored by the Blue skull entry, passes
                        // true.
                        if (!p.getPersistentDataContainer().has(power_option_key)) {
                            p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 0);
                        }
                        switch (p.getPersistentDataContainer().get(power_option_key, PersistentDataType.INTEGER)) {
                            case 0:
                                WitherPower.launchSkull(p, false, WITHER_V1_COOLDOWN);
                                break;
                            case 1:
                                WitherPower.launchSkull(p, true, WITHER_V1_COOLDOWN);
                                break;
                        }
                        break;
                    case ITEM_2:
                        if (!p.getPersistentDataContainer().has(in_item_2_menu_key)) {
                            // Two entries become ITEM0 and ITEM1. Unlike the creeper and rabbit
                            // menus, they carry their own head textures.
                            List<PowerItemDescriptor> items = List.of(
                                    new PowerItemDescriptor(
                                            Component.text("Black skull", NamedTextColor.DARK_GRAY).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Shoot Black skull").decoration(TextDecoration.ITALIC, false)),
                                            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjk1ZDg3NTE0MGI5OTIzNWVjNWU0NDg2MjQyYTcwZGE4ODFhN2MxODNiNjUwY2VhZmFlMDA4NGJjZWI2NjE4MiJ9fX0="
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Blue skull", NamedTextColor.DARK_AQUA).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Shoot Blue skull").decoration(TextDecoration.ITALIC, false)),
                                            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTE2OWM5MGM4ODc0YWI1NzViMjAxYjYxNmE2OWVhYzdlMGI1YWM2OWJiY2NjYmIyNzcyZTM2Nzc2ZmU2OTQ0MSJ9fX0="
                                    )
                            );
                            Item2MenuSelector(p, ItemsForHotbarMenuCreator(items));
                        } else {
                            HotbarRestorer(p);
                        }
                        break;
                    case ITEM0:
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 0);
                        p.sendActionBar(Component.text("Shoot: ").append(Component.text("Black skull", NamedTextColor.DARK_GRAY)));
                        break;
                    case ITEM1:
                        p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 1);
                        p.sendActionBar(Component.text("Shoot: ").append(Component.text("Blue skull", NamedTextColor.DARK_AQUA)));
                        break;
                }
                break;
        }

    }

    /**
     * Saves slots 0-6 as JSON under hotbar_key and sets the in_item_2_menu_key flag, so HotbarRestorer can undo the
     * change. Slots 7 and 8 are never touched. The map keys should run 0..size-1: with 3 items,
     * slots 0-2 are filled and slots 3-6 are cleared.
     */
    public static void Item2MenuSelector(Player p, HashMap<Integer, ItemStack> hotbar) {
        // Slots 0 to 6 are read before anything is overwritten, so the saved copy holds the
        // player's own items, empty slots included.
        HashMap<Integer, ItemStack> current_hotbar = new HashMap<>();

        for(int i=0; i<7; i++) {
            current_hotbar.put(i, p.getInventory().getItem(i));
        }

        // The save replaces any earlier one. Every menu therefore opens only while
        // in_item_2_menu_key is absent, because a second open before a restore would lose the
        // first save.
        String json = ItemStackJsonUtils.mapToJson(current_hotbar);
        p.getPersistentDataContainer().set(hotbar_key, PersistentDataType.STRING, json);

        for(Integer index : hotbar.keySet()) {
            p.getInventory().setItem(index, hotbar.get(index));
        }

        // With four entries, as in the ENDERMAN_V1 menu, 7 - 4 = 3, so slots 4, 5 and 6 are
        // cleared. With seven entries nothing is cleared.
        if(7 - hotbar.size() > 0) {

            int first_toempty_element = hotbar.size();

            for(int i = first_toempty_element; i<=6; i++) {
                p.getInventory().setItem(i, null);
            }
        }

        // The flag is set last, after the save and the new items. It and hotbar_key both stay
        // until HotbarRestorer removes them.
        p.getPersistentDataContainer().set(in_item_2_menu_key, PersistentDataType.BOOLEAN, true);
    }

    /**
     * Puts the saved slots 0 to 6 back. A slot that is empty or holds a power item, such as a menu
     * head, is overwritten with its saved item, or cleared when nothing was saved. A slot that now
     * holds an ordinary item keeps it, and the saved item is added elsewhere or dropped. For
     * example, dirt picked up into cleared slot 5 stays there, while the saved slot-5 item goes to
     * the first free space.
     */
    public static void HotbarRestorer(Player p) {
        String json = p.getPersistentDataContainer().get(hotbar_key, PersistentDataType.STRING);

        HashMap<Integer, ItemStack> saved_hotbar = ItemStackJsonUtils.jsonToMap(json);

        // List where we'll place the items that are not added
        List<ItemStack> not_added = new ArrayList<>();
        // Place every item in the original slot we've just unpacked
        for(int i=0; i<7; i++) {
            if(!isPowerItem(p.getInventory().getItem(i)) && p.getInventory().getItem(i) != null) {
                if (saved_hotbar.get(i) != null) not_added.add(saved_hotbar.get(i));
            } else {
                p.getInventory().setItem(i, saved_hotbar.get(i));
            }
        }

        List<ItemStack> not_added2 = new ArrayList<>();
        if(!not_added.isEmpty()){
            for(ItemStack item : not_added) {
                // addItem returns whatever did not fit, keyed by argument index, and those
                // leftovers are collected for dropping.
                HashMap<Integer, ItemStack> not_fitting = p.getInventory().addItem(item);

                if(!not_fitting.isEmpty()) {
                    for(int index : not_fitting.keySet()) {
                        not_added2.add(not_fitting.get(index));
                    }
                }
            }
        }
        // Whatever fits nowhere drops at the player's feet, so no saved item is lost.
        if (!not_added2.isEmpty()) {
            for (ItemStack item : not_added2) {
                p.getWorld().dropItemNaturally(p.getLocation(), item);
            }
        }

        // With both keys gone, the next ITEM_2 press opens the menu again.
        p.getPersistentDataContainer().remove(hotbar_key);
        p.getPersistentDataContainer().remove(in_item_2_menu_key);
    }

    /**
     * Turns menu descriptors into player heads keyed by slot, starting at 0, ready for
     * Item2MenuSelector. Each head's power_key is the ItemType name for its position, so selecting
     * it sends that ItemType to ItemPowerSelected.
     */
    private HashMap<Integer, ItemStack> ItemsForHotbarMenuCreator(List<PowerItemDescriptor> items) {
        HashMap<Integer, ItemStack> hotbar = new HashMap<>();

        for(int i=0; i<items.size(); i++) {
            ItemStack item = new ItemStack(Material.PLAYER_HEAD);

            ResolvableProfile profile;
            // A null head_value falls back to the PowerItemsHeads constant at the same position:
            // ONE for the first entry, TWO for the second, and so on.
            if(items.get(i).head_value() == null) {
                profile = ResolvableProfile.resolvableProfile().addProperty(new ProfileProperty("textures", PowerItemsHeads.values()[i].getValue())).build();
            } else {
                profile = ResolvableProfile.resolvableProfile().addProperty(new ProfileProperty("textures", items.get(i).head_value())).build();
            }
            item.setData(DataComponentTypes.PROFILE, profile);

            ItemMeta meta = item.getItemMeta();

            meta.displayName(items.get(i).name());
            meta.lore(items.get(i).lore());

            meta.getPersistentDataContainer().set(power_key, PersistentDataType.STRING, "ITEM"+i);

            item.setItemMeta(meta);

            hotbar.put(i, item);
        }

        return hotbar;
    }

    /**
     * True for items whose power tag equals an ItemType name, and for arrows tagged with skeleton_infinity_key.
     * Null items and items without meta are never power items.
     */
    public static boolean isPowerItem(ItemStack item) {

        // If the item is not null and has metadata...
        if(!(item == null) && !(item.getItemMeta() == null)) {

            // If the item has the key Power...
            if (item.getItemMeta().getPersistentDataContainer().has(power_key, PersistentDataType.STRING)) {

                // Cycle through all ItemType Enum values...
                for (ItemType item_type : ItemType.values()) {

                    // And if the key value matches with any of them...
                    if (Objects.equals(item.getItemMeta().getPersistentDataContainer().get(power_key, PersistentDataType.STRING), item_type.name())) {

                        // The item is a Power item and the cycle returns true
                        return true;
                    }
                }
            }

            // In case of skeleton power, if the item is an infinite arrow...
            if (item.getItemMeta().getPersistentDataContainer().has(skeleton_infinity_key) && item.getType().equals(Material.ARROW)) {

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

    /**
     * Tests only that the key exists, whatever type of value it holds.
     */
    public static boolean hasPlayerPower(Player p) {
        return p.getPersistentDataContainer().has(power_key);
    }

    /**
     * Strips every _V1 and looks the rest up with EntityType.fromName, so ENDER_DRAGON_V1 gives
     * the ender dragon type. Returns null when the player has no power or the name matches no
     * entity type.
     */
    public static EntityType getPlayerPowerByEntityType(Player p) {
        if(!hasPlayerPower(p)) {
            return null;
        }

        String player_power = getPlayerPower(p);

        player_power = player_power.replace("_V1", "");

        return EntityType.fromName(player_power);
    }

    /**
     * Null when no power is set. Callers that switch on the result need a player who has a power.
     */
    public static String getPlayerPower(Player p) {
        if (!hasPlayerPower(p)) {
            return null;
        }

        return p.getPersistentDataContainer().get(power_key, PersistentDataType.STRING);
    }

    /**
     * Returns a boxed Boolean that is null when the player has no power. The callers that unbox it
     * check hasPlayerPower first, so the null never reaches an unboxing.
     */
    public static Boolean hasPlayerV1(Player p) {
        if(!hasPlayerPower(p)) {
            return null;
        }

        return getPlayerPower(p).contains("_V1");
    }

    public static boolean isPlayerRadioactive(Player p) {
        return p.getPersistentDataContainer().has(radioactive_key);
    }

    /**
     * Returns the first world of that environment in Bukkit's world list, so with several Nether
     * worlds only the first is ever reached. Returns null when none is loaded.
     */
    public static World GetWorldByEnvironment(World.Environment environment) {
        for(World world : Bukkit.getWorlds()){
            if(world.getEnvironment() == environment){
                return world;
            }
        }

        return null;
    }

    /**
     * Each mob appears twice across the three sets, once plain and once with _V1, so halving the
     * total counts mobs: (13 + 8 + 19) / 2 = 20. A mob listed in only one form would make the
     * integer division undercount.
     */
    public static int PowersCount() {
        return (ITEM_POWERS.size() + ITEM_2_POWERS.size() + ITEM_NOUSAGE_POWERS.size())/2;
    }
    /**
     * Rescales the event so its final damage becomes targetFinalDamage. Final damage is the sum of
     * the modifiers, so multiplying each nonzero one by the same factor scales the sum. Final 8
     * and target 2 give a factor of 0.25, turning BASE 10 and ARMOR -2 into 2.5 and -0.5, which
     * sum to 2.
     */
    private static void setFinalDamage(EntityDamageEvent event, double targetFinalDamage) {
        double originalFinal = event.getFinalDamage();
        // A zero or negative final damage would make the factor undefined or flip its sign, so the
        // event is left unchanged.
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

    /**
     * Gives the player the head items of their power unless they already have them. The main item
     * goes to slot 8 for usable powers or to slot 17 for passive ones, and ITEM_2_POWERS also get
     * a second item in slot 7. Whatever those slots held moves elsewhere or drops. Set.of sets
     * throw on a null lookup, so the player must already have a power.
     */
    public void GivePlayerPowerItem(Player p) {

        String player_power = getPlayerPower(p);

        // A power in none of the three sets has no Power item
        if (!ITEM_POWERS.contains(player_power) && !ITEM_2_POWERS.contains(player_power) && !ITEM_NOUSAGE_POWERS.contains(player_power)) {
            return;
        }

        // If the player already has a Power item...
        for (ItemStack item : p.getInventory().getContents()) {
            // Only the ITEM-tagged head counts as the main item; the menu heads ITEM0 to ITEM6 do
            // not.
            if (item != null && item.getPersistentDataContainer().has(power_key) && Objects.equals(item.getPersistentDataContainer().get(power_key, PersistentDataType.STRING), ItemType.ITEM.name())) {

                // Powers with a second item stop here only if that item is present too
                if (!PowersHandler.ITEM_2_POWERS.contains(player_power)) {
                    return;
                }

                // Reached only when a two-item power's main item exists. If the second item is
                // found too, there is nothing to give; otherwise both items are rebuilt below.
                for (ItemStack item2 : p.getInventory().getContents()) {
                    if (item2 != null && item2.getPersistentDataContainer().has(power_key) && Objects.equals(item2.getPersistentDataContainer().get(power_key, PersistentDataType.STRING), ItemType.ITEM_2.name())) {
                        return;
                    }
                }
            }
        }

        // Strip the _V1 suffix to get the mob name
        String absolute_player_power = player_power.replace("_V1", "");

        ItemStack item;

        // ENDER_DRAGON, PIGLIN and PIGLIN_BRUTE use vanilla heads. Every other mob gets a player
        // head whose texture comes from the PowerItemsHeads constant with the same name, and a mob
        // without such a constant gets a null profile.
        switch (absolute_player_power) {
            case "ENDER_DRAGON" -> item = new ItemStack(Material.DRAGON_HEAD);
            case "PIGLIN", "PIGLIN_BRUTE" -> item = new ItemStack(Material.PIGLIN_HEAD);
            default -> {
                item = new ItemStack(Material.PLAYER_HEAD);

                ResolvableProfile profile = null;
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
        meta.getPersistentDataContainer().set(power_key, PersistentDataType.STRING, ItemType.ITEM.name());

        // Basic Power for any mob
        meta.displayName(Component.text("Power").color(NamedTextColor.AQUA)
                .decoration(TextDecoration.ITALIC, false));

        Component compound;

        // The bracketed V or V1 after the mob name uses the same colours as the potions: named
        // blue for V and the baby blue tint for V1.
        if (!player_power.contains("_V1")) {
            compound = Component.text(CompoundType.V.name()).color(NamedTextColor.BLUE);
        } else {
            compound = Component.text(CompoundType.V1.name()).color(TextColorFromColor(Colors.BABY_BLUE.getValue()));
        }

        // Line one is the mob name with its compound tag, and line two is the duration.
        // StartPowerItemsTimeUpdate keeps line one and rewrites line two every tick, so the mob
        // line must stay first. GivePowers stores power_duration_key before calling this, and the
        // Integer is unboxed for TimeFormatter.
        List<Component> lore = List.of(Component.translatable(EntityType.fromName(absolute_player_power).translationKey())
                        .append(Component.text(" ["))
                        .color(NamedTextColor.GRAY)
                        .append(compound)
                        .append(Component.text("]"))
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("Duration: " + PowersHandler.TimeFormatter(p.getPersistentDataContainer().get(power_duration_key, PersistentDataType.INTEGER)))
                        .decoration(TextDecoration.ITALIC, false));

        // The damage bar set next has a maximum of 1201, so a starting duration of 1200 shows full
        // at damage 1. The timer later sets damage to 1201 minus the remaining seconds, so 600
        // seconds left gives 601, about half.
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
        // The previous occupant is copied before setItem overwrites the slot and is then put back
        // with addItem. For example, a sword in slot 8 moves to the first free space, or drops if
        // the inventory is full.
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

            // A second search for ITEM_2 prevents a duplicate when the player already has it and
            // only the main item was missing.
            for (ItemStack item2 : p.getInventory().getContents()) {
                if (item2 != null && item2.getPersistentDataContainer().has(power_key) && Objects.equals(item2.getPersistentDataContainer().get(power_key, PersistentDataType.STRING), PowersHandler.ItemType.ITEM_2.name())) {
                    return;
                }
            }

            ItemStack item2 = new ItemStack(Material.PLAYER_HEAD);

            ItemMeta meta2 = item2.getItemMeta();

            meta2.getPersistentDataContainer().set(power_key, PersistentDataType.STRING, ItemType.ITEM_2.name());

            ResolvableProfile profile2;
            // SECONDARY_ABILITY_POWERS supplies the head, name and lore for its three powers; the
            // rest get the generic Power options item.
            if (PowersHandler.SECONDARY_ABILITY_POWERS.containsKey(player_power)) {
                profile2 = ResolvableProfile.resolvableProfile().addProperty(new ProfileProperty("textures", PowersHandler.SECONDARY_ABILITY_POWERS.get(player_power).head_value())).build();

                meta2.displayName(PowersHandler.SECONDARY_ABILITY_POWERS.get(player_power).name().decoration(TextDecoration.ITALIC, false));

                meta2.lore(PowersHandler.SECONDARY_ABILITY_POWERS.get(player_power).lore());
            } else {
                profile2 = ResolvableProfile.resolvableProfile().addProperty(new ProfileProperty("textures", PowerItemsHeads.ITEM2.getValue())).build();

                meta2.displayName(Component.text("Power options").color(NamedTextColor.AQUA)
                        .decoration(TextDecoration.ITALIC, false));
            }

            item2.setItemMeta(meta2);
            item2.setData(DataComponentTypes.PROFILE, profile2);

            // Slot 7 is freed the same way as slot 8: its previous item moves elsewhere or drops.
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
     * Clears the fixed slots the power item was placed in without checking what they now hold; the
     * listeners below keep power items from leaving those slots. Slot 7 is cleared only for
     * ITEM_2_POWERS.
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

    /**
     * power_key is written first because GivePassivePowersEffects and GivePlayerPowerItem both
     * read the power back from it. The duration is written before the item because the item's lore
     * shows it.
     */
    public void GivePowers(Player p, String power) {

        // The radioactive brew never writes the power key. It only sets radioactive_key and applies effects.
        if (!power.equals(CompoundType.RADIOACTIVE.name())) {

            p.getPersistentDataContainer().set(power_key, PersistentDataType.STRING, power);

            // 1200 seconds, which is twenty minutes at one decrement per second.
            p.getPersistentDataContainer().set(power_duration_key, PersistentDataType.INTEGER, 1200);

            // Definitions of some generic passive effects
            GivePassivePowersEffects(p);

            // Give the item for the power to the player
            GivePlayerPowerItem(p);

        } else {

            p.getPersistentDataContainer().set(radioactive_key, PersistentDataType.BOOLEAN, true);

            // If the player does not have Power, the potion gives poison 3 and nausea, if the player has Power the potion gives poison 2 and nausea
            if (hasPlayerPower(p)) {
                // 10 * 50 = 500 ticks, or 25 seconds. Amplifiers are zero-based, so 1 is Poison II
                // and 2 is Poison III.
                p.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 10 * 50, 1, false, true));
            } else {
                p.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 10 * 50, 2, false, true));
            }
            p.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 10 * 50, 0, false, true));

            // For up to 50 checks, finish off the player once the poison brings them to 1 health or less
            if (!hasPlayerPower(p)) {
                // Single-element arrays let the lambda hold its own task handle and counter, since
                // captured locals must be effectively final.
                final BukkitTask[] task = new BukkitTask[1];
                int[] i = {0};

                // Runs every 10 ticks starting at once. Fifty runs cover 500 ticks, the full
                // poison duration, after which the task cancels itself.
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

    /**
     * The power name is read before anything is cleared, because RemovePlayerPowerItem and
     * RemovePersistingPowersEffects both need it and power_key is among the keys removed at the
     * end. RemovePersistingPowersEffects switches on that name, so this needs a player who has a
     * power.
     */
    public void RemovePowers(Player p) {

        String player_power = getPlayerPower(p);

        RemovePlayerPowerItem(p);
        // An open menu is closed first, so the player's own hotbar items come back before the
        // power items and keys are gone.
        if (p.getPersistentDataContainer().has(in_item_2_menu_key)) {
            HotbarRestorer(p);
        }

        RemovePersistingPowersEffects(p, player_power);

        // Only keys listed in Keys are removed here. hotbar_key and in_item_2_menu_key are removed by HotbarRestorer.
        for (NamespacedKey key : Keys) {
            // We reset the PersistentData container
            p.getPersistentDataContainer().remove(key);
        }
    }

    /**
     * Applies the lasting changes of the current power: flight and fly speed, walk speed, attack
     * damage, jump or swim attributes, and permanent night vision. Powers without a case, such as
     * CHICKEN, COW, CREEPER and MOOSHROOM, get nothing here. Effects that must be topped up, like
     * conduit power, come from StartPassivePowersCheck.
     */
    public void GivePassivePowersEffects(Player p) {
        switch(getPlayerPower(p)) {
            case "BAT":
                p.setAllowFlight(true);
                p.setFlySpeed(BAT_FLYING_SPEED);
                // A duration of -1 makes the effect infinite, and ambient, particles and icon are
                // all off.
                p.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, -1, 0, false, false, false));
                break;
            case "BAT_V1":
                p.setAllowFlight(true);
                p.setFlySpeed(BAT_V1_FLYING_SPEED);
                p.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, -1, 0, false, false, false));
                break;
            case "BLAZE":
                p.setAllowFlight(true);
                p.setFlySpeed(BLAZE_FLYING_SPEED);
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(BLAZE_ATTACK_DAMAGE);
                break;
            case "BLAZE_V1":
                p.setAllowFlight(true);
                p.setFlySpeed(BLAZE_V1_FLYING_SPEED);
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(BLAZE_V1_ATTACK_DAMAGE);
                break;
            case "COD", "SALMON":
                p.getAttribute(Attribute.WATER_MOVEMENT_EFFICIENCY).setBaseValue(COD_SALMON_SWIM_SPEED);
                break;
            case "COD_V1", "SALMON_V1":
                p.getAttribute(Attribute.WATER_MOVEMENT_EFFICIENCY).setBaseValue(COD_SALMON_V1_SWIM_SPEED);
                break;
            case "ENDER_DRAGON":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(ENDER_DRAGON_ATTACK_DAMAGE);
                break;
            case "ENDER_DRAGON_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(ENDER_DRAGON_V1_ATTACK_DAMAGE);
                // Entering this power resets the power_option_key counter to 0.
                p.getPersistentDataContainer().set(power_option_key, PersistentDataType.INTEGER, 0);
                break;
            case "ENDERMAN":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(ENDERMAN_ATTACK_DAMAGE);
                break;
            case "ENDERMAN_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(ENDERMAN_V1_ATTACK_DAMAGE);
                break;
            case "GHAST":
                p.setAllowFlight(true);
                p.setFlySpeed(GHAST_FLYING_SPEED);

                break;
            case "GHAST_V1":
                p.setAllowFlight(true);
                p.setFlySpeed(GHAST_V1_FLYING_SPEED);
                break;
            case "OCELOT":
                p.setWalkSpeed(OCELOT_WALK_SPEED);
                break;
            case "OCELOT_V1":
                p.setWalkSpeed(OCELOT_V1_WALK_SPEED);
                break;
            case "PIGLIN":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(PIGLIN_ATTACK_DAMAGE);
                break;

            case "PIGLIN_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(PIGLIN_V1_ATTACK_DAMAGE);
                break;
            case "PIGLIN_BRUTE":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(PIGLIN_BRUTE_ATTACK_DAMAGE);
                break;
            case "PIGLIN_BRUTE_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(PIGLIN_BRUTE_V1_ATTACK_DAMAGE);
                break;
            case "RABBIT", "RABBIT_V1":
                p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(RABBIT_JUMP_STRENGHT);
                break;
            case "SKELETON":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(SKELETON_ATTACK_DAMAGE);
                break;
            case "SKELETON_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(SKELETON_V1_ATTACK_DAMAGE);
                break;
            case "SPIDER":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(SPIDER_ATTACK_DAMAGE);
                break;
            case "SPIDER_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(SPIDER_V1_ATTACK_DAMAGE);
                break;
            case "WARDEN":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(WARDEN_ATTACK_DAMAGE);
                break;
            case "WARDEN_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(WARDEN_V1_ATTACK_DAMAGE);
                break;
            case "WITHER":
                p.setAllowFlight(true);
                p.setFlySpeed(WITHER_FLYING_SPEED);
                // Any Wither effect already on the player is removed here, and
                // Wither_WitherImmunity blocks new ones.
                p.removePotionEffect(PotionEffectType.WITHER);
                break;

            case "WITHER_V1":
                p.setAllowFlight(true);
                p.setFlySpeed(WITHER_V1_FLYING_SPEED);
                p.removePotionEffect(PotionEffectType.WITHER);
                break;
            case "ZOMBIE":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(ZOMBIE_ATTACK_DAMAGE);
                break;
            case "ZOMBIE_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(ZOMBIE_V1_ATTACK_DAMAGE);
                break;
        }
    }
    
    /**
     * Undoes GivePassivePowersEffects for the named power by restoring vanilla defaults: fly speed
     * 0.1, walk speed 0.2, attack damage 1.0, swim efficiency 0.0 and the default jump strength.
     * Flight stays allowed in creative and spectator, where the game mode allows it anyway. Powers
     * without a case have nothing to undo.
     */
    public void RemovePersistingPowersEffects(Player p, String power) {
        switch(power) {
            case "BAT", "BAT_V1":
                if (!p.getGameMode().equals(GameMode.CREATIVE) && !p.getGameMode().equals(GameMode.SPECTATOR)) {
                    p.setAllowFlight(false);
                }
                p.setFlySpeed(0.1f);
                p.removePotionEffect(PotionEffectType.NIGHT_VISION);
                break;
            case "BLAZE", "BLAZE_V1":
                if (!p.getGameMode().equals(GameMode.CREATIVE) && !p.getGameMode().equals(GameMode.SPECTATOR)) {
                    p.setAllowFlight(false);
                }
                p.setFlySpeed(0.1f);
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(1.0);
                break;
            case "COD", "COD_V1", "SALMON", "SALMON_V1":
                // The infinite conduit power and dolphin's grace added by StartPassivePowersCheck
                // are removed as well.
                p.getAttribute(Attribute.WATER_MOVEMENT_EFFICIENCY).setBaseValue(0.0);
                p.removePotionEffect(PotionEffectType.CONDUIT_POWER);
                p.removePotionEffect(PotionEffectType.DOLPHINS_GRACE);
                break;
            case "ENDER_DRAGON", "ENDER_DRAGON_V1", "ENDERMAN", "ENDERMAN_V1", "PIGLIN", "PIGLIN_V1",
                    "PIGLIN_BRUTE", "PIGLIN_BRUTE_V1", "WARDEN", "WARDEN_V1", "ZOMBIE", "ZOMBIE_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(1.0);
                break;
            case "GHAST", "GHAST_V1":
                if (!p.getGameMode().equals(GameMode.CREATIVE) && !p.getGameMode().equals(GameMode.SPECTATOR)) {
                    p.setAllowFlight(false);
                }
                p.setFlySpeed(0.1f);
                break;
            case "OCELOT", "OCELOT_V1":
                p.setWalkSpeed(0.2f);
                break;
            case "RABBIT", "RABBIT_V1":
                // Resetting to the default also undoes any jump tier chosen in the RABBIT_V1 menu.
                p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(p.getAttribute(Attribute.JUMP_STRENGTH).getDefaultValue());
                break;
            case "SKELETON", "SKELETON_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(1.0);
                // Only an arrow equal to the template counts. Inventory.remove then takes out
                // every stack equal to it.
                if (p.getInventory().getItem(9) != null && p.getInventory().getItem(9).equals(SKELETON_POWER_ARROW)) {
                    p.getInventory().remove(p.getInventory().getItem(9));

                    ItemStack item = null;

                    // The main hand is checked before the off hand, so only one tagged weapon is
                    // reverted.
                    if ((p.getInventory().getItem(EquipmentSlot.HAND).getType().equals(Material.BOW) ||
                                    p.getInventory().getItem(EquipmentSlot.HAND).getType().equals(Material.CROSSBOW)) &&
                        p.getInventory().getItem(EquipmentSlot.HAND).getItemMeta().getPersistentDataContainer().has(skeleton_infinity_key)) {

                        item = p.getInventory().getItem(EquipmentSlot.HAND);
                    } else if ((p.getInventory().getItem(EquipmentSlot.OFF_HAND).getType().equals(Material.BOW) ||
                                            p.getInventory().getItem(EquipmentSlot.OFF_HAND).getType().equals(Material.CROSSBOW)) &&
                            p.getInventory().getItem(EquipmentSlot.OFF_HAND).getItemMeta().getPersistentDataContainer().has(skeleton_infinity_key)) {

                        item = p.getInventory().getItem(EquipmentSlot.OFF_HAND);
                    }

                    // The infinity bow may be in neither hand
                    if (item != null) {
                        // This undoes the bow changes: the Infinity enchantment, the
                        // hidden-enchant flag, the custom item name, the glint override and the
                        // skeleton_infinity_key marker.
                        ItemMeta meta = item.getItemMeta();
                        meta.removeEnchant(Enchantment.INFINITY);
                        meta.removeItemFlags(ItemFlag.HIDE_ENCHANTS);
                        meta.itemName(null);
                        meta.setEnchantmentGlintOverride(null);
                        meta.getPersistentDataContainer().remove(skeleton_infinity_key);
                        item.setItemMeta(meta);
                    }

                    if (p.getPersistentDataContainer().has(saved_item_key)) {
                        // The item stored under saved_item_key goes back into slot 9 only after the arrow is
                        // removed. The key is then deleted so a later removal cannot restore it a
                        // second time.
                        ItemStack saved_item = ItemStackJsonUtils.itemFromBase64(p.getPersistentDataContainer().get(saved_item_key, PersistentDataType.STRING));

                        p.getInventory().setItem(9, saved_item);

                        p.getPersistentDataContainer().remove(saved_item_key);
                    }
                }
                break;
            case "SPIDER", "SPIDER_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(1.0);
                // Gravity is turned back on, whatever state it was left in.
                p.setGravity(true);
                break;
            case "WITHER", "WITHER_V1":
                if (!p.getGameMode().equals(GameMode.CREATIVE) && !p.getGameMode().equals(GameMode.SPECTATOR)) {
                    p.setAllowFlight(false);
                }
                p.setFlySpeed(0.1f);
                break;
        }
    }

    /**
     * Builds a recipe page button: a next or previous arrow head with menu_name stored under
     * menu_to_open_key for ShowRecipeMenuPageSwitch to read.
     */
    public static ItemStack CreatePageSwitchButton(boolean next, String menu_name) {

        ItemStack button = new ItemStack(Material.PLAYER_HEAD);

        Component button_name;
        ResolvableProfile profile = null;

        if (next) {
            button_name = Component.text("Next page").decoration(TextDecoration.ITALIC, false);
            profile = ResolvableProfile.resolvableProfile().addProperty(new ProfileProperty("textures", PowerItemsHeads.NEXT_PAGE.getValue())).build();
        } else {
            button_name = Component.text("Previous page").decoration(TextDecoration.ITALIC, false);
            profile = ResolvableProfile.resolvableProfile().addProperty(new ProfileProperty("textures", PowerItemsHeads.PREVIOUS_PAGE.getValue())).build();

        }

        button.setData(DataComponentTypes.PROFILE, profile);


        ItemMeta button_meta = button.getItemMeta();

        button_meta.displayName(button_name);
        // The target menu name travels on the button under menu_to_open_key.
        button_meta.getPersistentDataContainer().set(menu_to_open_key, PersistentDataType.STRING, menu_name);

        button.setItemMeta(button_meta);

        return button;
    }

    /**
     * Formats seconds as Xs, Xm or Xm Ys: 45 gives 45s, 120 gives 2m, 125 gives 2m 5s and 1200
     * gives 20m. Values below 60, negatives included, are printed as plain seconds.
     */
    public static String TimeFormatter(int seconds) {
        if (seconds < 60) {
            return seconds + "s";
        } else {

            int minutes = seconds / 60;
            int remainder = seconds % 60;

            if (remainder > 0) {
                return minutes + "m " + remainder + "s";
            } else {
                return minutes + "m";
            }
        }
    }

    /**
     * Keeps the first character as it is and lowercases the rest: BLAZE gives Blaze, ENDER_DRAGON
     * gives Ender_dragon, and blaze stays blaze. An empty string makes charAt(0) throw.
     */
    public static String OnlyFirstLetterUppercase(String string) {
        if (string == null) {
            return null;
        } else {
            char first_letter = string.charAt(0);
            String string_lowercase = string.substring(1).toLowerCase();
            String final_string = first_letter + string_lowercase;

            return final_string;
        }
    }

    /**
     * Splits on underscores and formats each part, so PIGLIN_BRUTE gives Piglin Brute. Two
     * underscores in a row leave an empty part, which OnlyFirstLetterUppercase rejects with an
     * exception.
     */
    public static String EntityNameFormatter(String string) {

        if (string == null) {
            return null;
        } else if (!string.contains("_")) {
            return OnlyFirstLetterUppercase(string);
        } else {
            String[] name_parts = string.split("_");

            for (int i = 0; i < name_parts.length; i++) {
                name_parts[i] = OnlyFirstLetterUppercase(name_parts[i]);
            }

            String name = null;

            for (String part : name_parts) {

                if (name == null) {
                    name = part;
                } else {
                    name = name + " " + part;
                }
            }
            return name;
        }
    }

    /**
     * A player name whose hover shows the name, a translated type line naming a player, and the
     * UUID. Clicking it puts a /tell command for that player into the chat box.
     */
    public static Component PlayerNameWithHoverInfo(Player p) {
        Component nome_player = Component.text(p.getName()).hoverEvent(
                Component.text(p.getName()).appendNewline()
                        .append(Component.translatable("advMode.type")).append(Component.text(": ")).append(Component.translatable("entity.minecraft.player")).appendNewline()
                        .append(Component.text(p.getUniqueId().toString()))
        ).clickEvent(ClickEvent.suggestCommand("/tell " + p.getName() + " "));

        return nome_player;
    }

    public static TextColor TextColorFromColor(Color color) {
        return TextColor.color(color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * Chat tag for a power name. Any name other than RADIOACTIVE becomes a bracketed, translated
     * mob name in the V or V1 colour, hovering to a display copy of the matching potion made by
     * createPotion with no success flag. For example, WARDEN_V1 becomes a baby blue [Warden] that
     * shows a V1 Warden potion.
     */
    public static Component GetPowerWithHoverInChat(String power) {

        Component output;

        if (!power.equals(CompoundType.RADIOACTIVE.name())) {
            CompoundType type;

            TextColor color;

            if (!power.contains("_V1")) {
                type = CompoundType.V;
                color = NamedTextColor.BLUE;
            } else {
                type = CompoundType.V1;
                color = TextColorFromColor(Colors.BABY_BLUE.getValue());
            }

            output = (Component.empty().color(color))
                    .hoverEvent(createPotion(type, EntityType.fromName(power.replace("_V1","")), null).asHoverEvent(showItem -> showItem))
                    .append(Component.text("["))
                    .append(Component.translatable(EntityType.fromName(power.replace("_V1","")).translationKey()))
                    .append(Component.text("]"));

        } else {
            output = (Component.empty().color(TextColorFromColor(Colors.RADIOACTIVE.getValue())))
                    .hoverEvent(createPotion(CompoundType.RADIOACTIVE, null, null).asHoverEvent(showItem -> showItem))
                    .append(Component.text("["))
                    .append(Component.text("Radioactive"))
                    .append(Component.text("]"));
        }

        return output;
    }

    /**
     * A bracketed item name that hovers to the item itself, coloured by FindItemNameTextColor.
     */
    public static Component GetItemWithHoverInChat(ItemStack item) {

        Component output = (Component.empty().color(FindItemNameTextColor(item.effectiveName())))
                .hoverEvent(item.asHoverEvent(showItem -> showItem))
                .append(Component.text("["))
                .append(item.effectiveName())
                .append(Component.text("]"));

        return output;
    }

    // Returns the first child color that differs from the parent's, else the parent's color
    private static TextColor FindItemNameTextColor(Component component) {

        if (!component.children().isEmpty()) {

            for (Component child : component.children()) {

                // A child with no colour of its own also returns null, because the null test comes
                // first.
                if (child.color() == null || !child.color().equals(component.color())) {
                    return child.color();
                }
            }
        }

        return component.color();
    }

    /**
     * Finds amount standing spots around the player by random sampling inside a circle of radius
     * blocks, widening the circle by one after every 200 rejected draws. The result can contain
     * the same spot twice, and an amount of 0 or less returns an empty list.
     */
    public static List<Location> getRandomLocations(Player player, int amount, int radius) {

        List<Location> locations = new ArrayList<>();
        if (amount <= 0) return locations;

        Location center = player.getLocation();
        World world = player.getWorld();

        // A radius below 1 is raised to 1, so the circle always spans at least the blocks next to
        // the player.
        int currentRadius = Math.max(1, radius);
        int attempts = 0;
        final int maxAttemptsBeforeExpand = 200;

        while (locations.size() < amount) {

            // Widen the search area when too many attempts fail
            if (++attempts > maxAttemptsBeforeExpand) {
                currentRadius++;
                attempts = 0;
            }

            // nextInt's upper bound is exclusive, so both offsets range from -currentRadius to
            // currentRadius.
            int dx = ThreadLocalRandom.current().nextInt(-currentRadius, currentRadius + 1);
            int dz = ThreadLocalRandom.current().nextInt(-currentRadius, currentRadius + 1);

            // Draws outside the circle are rejected and count toward the 200. With radius 20,
            // offsets 12 and 16 give 400 and pass, while 12 and 17 give 433 and fail.
            if (dx * dx + dz * dz > currentRadius * currentRadius) continue;

            int x = center.getBlockX() + dx;
            int z = center.getBlockZ() + dz;

            // The spot is one block above the highest block in the column, centred with +0.5 on x
            // and z.
            Block ground = world.getHighestBlockAt(x, z);
            Location loc;

            if (ground.getType() == Material.WATER) {
                loc = ground.getLocation().add(0.5, 1.0, 0.5);
            } else {
                loc = ground.getLocation().add(0.5, 1.0, 0.5);
            }

            // Rejected spots here also count as failed attempts toward widening the circle.
            if (!isSafeLocation(loc)) continue;

            // Each spot keeps the player's current facing, so a teleport there does not turn them.
            loc.setYaw(player.getYaw());
            loc.setPitch(player.getPitch());

            locations.add(loc);
        }

        return locations;
    }

    /**
     * A spot passes when the feet and head blocks are passable or water, there is solid ground or
     * water beneath, and none of the three blocks is lava.
     */
    private static boolean isSafeLocation(Location loc) {
        Block feet = loc.getBlock();
        Block head = feet.getRelative(0, 1, 0);
        Block ground = feet.getRelative(0, -1, 0);

        boolean feetOk = feet.isPassable() || feet.getType() == Material.WATER;
        boolean headOk = head.isPassable() || head.getType() == Material.WATER;
        boolean groundOk = ground.getType().isSolid() || ground.getType() == Material.WATER || feet.getType() == Material.WATER;
        boolean notLava = feet.getType() != Material.LAVA &&
                head.getType() != Material.LAVA &&
                ground.getType() != Material.LAVA;

        return feetOk && headOk && groundOk && notLava;
    }

    // Counts down each player's remaining power duration once per second
    private void StartPowerTimeCheck() {

        // This runs on the main thread every 20 ticks after no initial delay, so power_duration_key counts
        // seconds. At zero or below, RemovePowers is called instead of decrementing.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {

            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getPersistentDataContainer().has(power_duration_key)) {
                    // Starting from 1200, the value reaches 0 after 1200 runs, and RemovePowers
                    // comes on the run after that, about 1201 seconds after the grant.
                    if (p.getPersistentDataContainer().get(power_duration_key, PersistentDataType.INTEGER) > 0) {
                        int new_duration = p.getPersistentDataContainer().get(power_duration_key, PersistentDataType.INTEGER) - 1;

                        p.getPersistentDataContainer().set(power_duration_key, PersistentDataType.INTEGER, new_duration);
                    } else {
                        RemovePowers(p);
                    }
                }
            }
        }, 0, 20);
    }

    /**
     * Once per second, lowers power_cooldown_key by one and deletes it once it is 1 or less. For
     * example, 3 becomes 2, then 1, and the third run removes the key.
     */
    private void StartPowersCooldownCheck() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {

            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getPersistentDataContainer().has(power_cooldown_key)) {
                    if (p.getPersistentDataContainer().get(power_cooldown_key, PersistentDataType.INTEGER) > 1) {
                        int new_duration = p.getPersistentDataContainer().get(power_cooldown_key, PersistentDataType.INTEGER) - 1;
                        p.getPersistentDataContainer().set(power_cooldown_key, PersistentDataType.INTEGER, new_duration);
                    }
                    else {
                        p.getPersistentDataContainer().remove(power_cooldown_key);
                    }
                }
            }
        }, 0, 20);
    }

    /**
     * A period of 0 runs every tick. Every ITEM power item shows the remaining duration from the
     * player's power_duration_key, both in its lore and as item damage.
     */
    public void StartPowerItemsTimeUpdate() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {

            for (Player p : Bukkit.getOnlinePlayers()) {
                for (ItemStack item : p.getInventory().getContents()) {
                    if (item == null || item.getItemMeta() == null) {continue;}

                    if (!item.getItemMeta().getPersistentDataContainer().has(power_key)) {continue;}

                    if (!item.getItemMeta().getPersistentDataContainer().get(power_key, PersistentDataType.STRING)
                            .equals(ItemType.ITEM.name())) {continue;}

                    ItemMeta meta = item.getItemMeta();
                    // Only the first lore line is kept and the duration line is rebuilt. This
                    // assumes the lore already has a first line and that power_duration_key is set while such an
                    // item is held. Italic is turned off because lore is italic by default.
                    List<Component> lore = List.of(meta.lore().getFirst(), Component.text("Duration: "
                            + TimeFormatter(p.getPersistentDataContainer().get(power_duration_key, PersistentDataType.INTEGER)))
                            .decoration(TextDecoration.ITALIC, false));
                    meta.lore(lore);
                    ((Damageable) meta).setDamage(1201 - p.getPersistentDataContainer().get(power_duration_key, PersistentDataType.INTEGER));
                    item.setItemMeta(meta);
                }
            }
        }, 0, 0);
    }

    /**
     * Every tick, keeps the ongoing parts of each power in place. Flight is allowed again if
     * something turned it off, the infinite water effects are added back if missing, and the
     * spider powers run SpiderPower.onActive.
     */
    private void StartPassivePowersCheck() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {

            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!hasPlayerPower(p)) {continue;}

                String player_power = getPlayerPower(p);
                switch (player_power) {
                    case "BAT", "BAT_V1", "BLAZE", "BLAZE_V1", "GHAST", "GHAST_V1", "WITHER", "WITHER_V1" -> {
                        if (!p.getAllowFlight()) {
                            p.setAllowFlight(true);
                        }
                    }
                    case "COD", "COD_V1", "SALMON", "SALMON_V1" -> {
                        if (!p.hasPotionEffect(PotionEffectType.CONDUIT_POWER)) {
                           p.addPotionEffect(new PotionEffect(PotionEffectType.CONDUIT_POWER, -1, 0, false, false));
                        }
                        if (!p.hasPotionEffect(PotionEffectType.DOLPHINS_GRACE)) {
                            p.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE, -1, 0, false, false));
                        }
                    }
                    case "SPIDER" -> {
                        SpiderPower.onActive(p, 0, 1);
                    }
                    case "SPIDER_V1" -> {
                        SpiderPower.onActive(p, 2, 1);
                    }
                }
            }
        }, 0, 0);
    }

    /**
     * Once per second, any player carrying at least one uranium nugget, found by item_key, takes 1
     * damage, however many nuggets they hold.
     */
    private void StartUraniumNuggetRadiationPoisoningCheck() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {

            for (Player p : Bukkit.getOnlinePlayers()) {
                boolean has_uranium_nugget = false;

                for (ItemStack item : p.getInventory().getContents()) {
                    if (item == null || item.getItemMeta() == null) {continue;}

                    if (!item.getItemMeta().getPersistentDataContainer().has(item_key)) {continue;}

                    if (!item.getItemMeta().getPersistentDataContainer().get(item_key, PersistentDataType.STRING)
                            .equals("uranium_nugget")) {continue;}

                    has_uranium_nugget = true;
                    break;
                }
                if (p.getInventory().getItemInOffHand() != null &&
                        p.getInventory().getItemInOffHand().getItemMeta() != null &&
                        p.getInventory().getItemInOffHand().getItemMeta().getPersistentDataContainer()
                                .has(item_key)) {
                    if (p.getInventory().getItemInOffHand().getItemMeta().getPersistentDataContainer()
                            .get(item_key, PersistentDataType.STRING).equals("uranium_nugget")) {
                        has_uranium_nugget = true;
                    }
                }
                if (has_uranium_nugget) {p.damage(1);}
            }
        }, 0, 20);
    }

    /**
     * Handles drinking in three checks. A bottle with a compound_stage_key tag, meaning an
     * intermediate or unsuccessful brew, triggers one of four random outcomes and stops there. A
     * bottle with power_key grants that power, first removing the current one unless the bottle is
     * the radioactive brew. A milk bucket removes a Compound V or V1 power when the matching
     * config flag is on.
     */
    @EventHandler
    public void onPlayerDrink(PlayerItemConsumeEvent event) {
        if (event.getItem().getItemMeta().getPersistentDataContainer().has(compound_stage_key)) {
            // nextInt(1, 5) excludes 5, so each of the four outcomes has a one-in-four chance.
            int fate = ThreadLocalRandom.current().nextInt(1, 5);
            switch (fate) {
                case 1 -> {
                    // Outcome 1: an explosion at the player 60 ticks, or 3 seconds, after
                    // drinking.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        plugin.creeperexplosionmanager.explodeAsCreeper(event.getPlayer(), 3f, true, false, false,
                            false, true, 0);
                    }, 60L);
                }
                case 2 -> {
                    // Outcome 2: five spots within 20 blocks are picked now, along with the
                    // drinking position.
                    List<Location> random_locations = getRandomLocations(event.getPlayer(), 5, 20);
                    Location original_location = event.getPlayer().getLocation();

                    final BukkitTask[] task = new BukkitTask[1];
                    final int[] i = {0};

                    // Runs at ticks 20, 50, 80, 110 and 140 after drinking, teleporting the player
                    // to one picked spot each time. The sixth run, at tick 170, finds i at 5 and
                    // cancels.
                    task[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                        if (i[0] == 5) {
                            task[0].cancel();
                            return;
                        }

                        event.getPlayer().teleport(random_locations.get(i[0]));
                        event.getPlayer().getWorld().playSound(random_locations.get(i[0]),
                                Sound.ENTITY_ENDERMAN_TELEPORT, SoundCategory.PLAYERS, 1, 1);

                        // On the fifth run the player is then moved to the starting position
                        // raised by 15 blocks and killed 5 ticks later.
                        if (i[0] == 4) {
                            original_location.setY(original_location.getY() + 15);
                            event.getPlayer().teleport(original_location);
                            event.getPlayer().getWorld().playSound(original_location, Sound.ENTITY_ENDERMAN_TELEPORT,
                                    SoundCategory.PLAYERS, 1, 1);
                            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                                event.getPlayer().damage(1);
                                event.getPlayer().setHealth(0);
                            }, 5L);
                        }
                        i[0]++;

                    }, 20, 30);
                }
                case 3 -> {
                    final BukkitTask[] task = new BukkitTask[1];
                    final int[] i = {0};

                    // Outcome 3: five random resizes 30 ticks apart, starting 20 ticks in, then
                    // death on the sixth run with the scale reset to 1.
                    task[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                        if (i[0] == 5) {
                            event.getPlayer().damage(1);
                            event.getPlayer().setHealth(0);
                            // The closing sound depends on the final scale: below 1 the player
                            // grows back to 1, so the extend sound plays.
                            if (1 > event.getPlayer().getAttribute(Attribute.SCALE).getBaseValue()) {
                                event.getPlayer().getWorld().playSound(event.getPlayer().getLocation(),
                                        Sound.BLOCK_PISTON_EXTEND, SoundCategory.PLAYERS, 1, 1);
                            }
                            else {
                                event.getPlayer().getWorld().playSound(event.getPlayer().getLocation(),
                                        Sound.BLOCK_PISTON_CONTRACT, SoundCategory.PLAYERS, 1, 1);
                            }
                            event.getPlayer().getAttribute(Attribute.SCALE).setBaseValue(1);
                            task[0].cancel();
                            return;
                        }

                        // 2 raised to a value in [-4, 4) gives a scale from 1/16 up to just under
                        // 16. A draw of -1 gives 0.5, and a draw of 2 gives 4.
                        double new_size = Math.pow(2, ThreadLocalRandom.current().nextDouble(-4, 4));
                        double previous_size = event.getPlayer().getAttribute(Attribute.SCALE).getBaseValue();

                        event.getPlayer().getAttribute(Attribute.SCALE).setBaseValue(new_size);

                        if (new_size > previous_size) {
                            event.getPlayer().getWorld().playSound(event.getPlayer().getLocation(),
                                    Sound.BLOCK_PISTON_EXTEND, SoundCategory.PLAYERS, 1, 1);
                        }
                        else {
                            event.getPlayer().getWorld().playSound(event.getPlayer().getLocation(),
                                    Sound.BLOCK_PISTON_CONTRACT, SoundCategory.PLAYERS, 1, 1);
                        }

                        i[0]++;

                    }, 20, 30);
                }
                case 4 -> {
                    // Outcome 4: endless hidden Levitation at amplifier 255, then death 200 ticks,
                    // or 10 seconds, later.
                    event.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, -1, 255,
                            false, false, false));
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                       event.getPlayer().damage(1);
                       event.getPlayer().setHealth(0);
                    }, 200);
                }
            }
            // Returning here keeps an intermediate bottle from also granting a power.
            return;
        }

        if (event.getItem().getItemMeta().getPersistentDataContainer().has(power_key)) {
            // The radioactive brew adds to an existing power instead of replacing it. Any other
            // power potion first removes the current power, which also clears radioactive_key.
            if (hasPlayerPower(event.getPlayer()) && !event.getItem().getItemMeta().getPersistentDataContainer()
                    .get(power_key, PersistentDataType.STRING).equals(CompoundType.RADIOACTIVE.name())) {
                RemovePowers(event.getPlayer());
            }
            GivePowers(event.getPlayer(), event.getItem().getItemMeta().getPersistentDataContainer()
                    .get(power_key, PersistentDataType.STRING));
        }

        // hasPlayerV1 is evaluated only after hasPlayerPower is true, so its Boolean is never null
        // when unboxed.
        if (event.getItem().getType().equals(Material.MILK_BUCKET)) {
            if (plugin.config.milk_bucket_remove_compound_v && hasPlayerPower(event.getPlayer()) &&
                    !hasPlayerV1(event.getPlayer())) {
                RemovePowers(event.getPlayer());
            }
            else if (plugin.config.milk_bucket_remove_v1 && hasPlayerPower(event.getPlayer()) &&
                    hasPlayerV1(event.getPlayer())) {
                RemovePowers(event.getPlayer());
            }
        }
    }

    /**
     * Cancels moving the held slot onto the main or second power item, so those items act as
     * buttons. The same event also reaches onPlayerSelectPowerItem, which does not check
     * cancellation and still runs the ability. Menu heads ITEM0 to ITEM6 are not cancelled here
     * and can be held.
     */
    @EventHandler
    public void onPlayerChangeHotbarSlot(PlayerItemHeldEvent event) {
        if (event.getPlayer().getInventory().getItem(event.getNewSlot()) == null) {return;}

        ItemMeta item_in_new_slot_meta = event.getPlayer().getInventory().getItem(event.getNewSlot()).getItemMeta();

        if (item_in_new_slot_meta.getPersistentDataContainer().has(power_key)) {
            if (item_in_new_slot_meta.getPersistentDataContainer().get(power_key, PersistentDataType.STRING)
                    .equals(ItemType.ITEM.name()) ||
                    item_in_new_slot_meta.getPersistentDataContainer().get(power_key, PersistentDataType.STRING)
                            .equals(ItemType.ITEM_2.name())) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Cancels any click whose clicked slot holds a power item. In creative the inventory is resent
     * one tick later to bring the client back in line with the cancel.
     */
    @EventHandler
    public void onPlayerInventoryClick(InventoryClickEvent event) {
        if (isPowerItem(event.getCurrentItem())) {
            event.setCancelled(true);
            if (event.getWhoClicked().getGameMode().equals(GameMode.CREATIVE)) {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Player p = (Player) event.getWhoClicked();
                    p.updateInventory();
                });
            }
        }
    }

    /**
     * Power items cannot be thrown out; the creative resend works as in onPlayerInventoryClick.
     */
    @EventHandler
    public void onPlayerDrop(PlayerDropItemEvent event) {
        if (isPowerItem(event.getItemDrop().getItemStack())) {
            event.setCancelled(true);
            if (event.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
                Bukkit.getScheduler().runTask(plugin, () -> event.getPlayer().updateInventory());
            }
        }
    }

    /**
     * Both hands are checked, so a power item can move neither into nor out of the off hand.
     */
    @EventHandler
    public void onPlayerItemHandSwap(PlayerSwapHandItemsEvent event) {
        if (isPowerItem(event.getMainHandItem())) {
            event.setCancelled(true);
            if (event.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
                Bukkit.getScheduler().runTask(plugin, () -> event.getPlayer().updateInventory());
            }
        }
        if (isPowerItem(event.getOffHandItem())) {
            event.setCancelled(true);
            if (event.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
                Bukkit.getScheduler().runTask(plugin, () ->  event.getPlayer().updateInventory());
            }
        }
    }

    /**
     * Cancelling stops held head items from being placed as blocks.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (isPowerItem(event.getItem())) {
            event.setCancelled(true);
            if (event.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
                Bukkit.getScheduler().runTask(plugin, () -> event.getPlayer().updateInventory());
            }
        }
    }

    /**
     * Uses the hand named by the event, so an off-hand interaction checks the off-hand item.
     */
    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        ItemStack item = event.getPlayer().getInventory().getItem(event.getHand());

        if (isPowerItem(item)) {
            event.setCancelled(true);
            if (event.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
                Bukkit.getScheduler().runTask(plugin, () -> event.getPlayer().updateInventory());
            }
        }
    }

    /**
     * Runs the ability of whichever power item the player scrolls onto, passing the ItemType named
     * by its power_key tag.
     */
    @EventHandler
    public void onPlayerSelectPowerItem(PlayerItemHeldEvent event) {
        if (event.getPlayer().getInventory().getItem(event.getNewSlot()) == null) {return;}

        ItemStack item_in_new_slot = event.getPlayer().getInventory().getItem(event.getNewSlot());

        if (isPowerItem(item_in_new_slot)) {
            ItemPowerSelected(event.getPlayer(), ItemType.valueOf(item_in_new_slot.getItemMeta()
                    .getPersistentDataContainer().get(power_key, PersistentDataType.STRING)));
        }
    }

    /**
     * Keeps power items through death, drops the hotbar hidden behind an open menu, reverts the
     * skeleton bow changes when the inventory drops, and clears the radioactive flag. The power
     * itself, its duration and the other keys stay.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        List<ItemStack> drops = event.getDrops();
        List<ItemStack> to_keep = new ArrayList<>();

        // Matches are collected first and moved after the loop, because the drops list cannot be
        // changed while it is being iterated.
        for (ItemStack item : drops) {
            if (isPowerItem(item)) {to_keep.add(item);}
        }

        if (!to_keep.isEmpty()) {
            for (ItemStack item : to_keep) {
                event.getDrops().remove(item);
                event.getItemsToKeep().add(item);
            }
        }

        // The hotbar saved under hotbar_key is dropped only when the inventory is not kept. It is then
        // set to an empty map so the same items cannot be dropped or restored again.
        if (event.getPlayer().getPersistentDataContainer().has(in_item_2_menu_key)) {
            if (!event.getKeepInventory()) {
                String json = event.getPlayer().getPersistentDataContainer().get(hotbar_key, PersistentDataType.STRING);
                HashMap<Integer, ItemStack> saved_hotbar = ItemStackJsonUtils.jsonToMap(json);
                for (Integer index : saved_hotbar.keySet()) {
                    event.getDrops().add(saved_hotbar.get(index));
                }
                event.getPlayer().getPersistentDataContainer().set(hotbar_key, PersistentDataType.STRING,
                        ItemStackJsonUtils.mapToJson(new HashMap<>()));
            }

            // The restore waits for the next tick. After a drop the saved map is empty, so the
            // restore only clears menu heads from slots 0 to 6; with keepInventory it puts the
            // saved items back.
            Bukkit.getScheduler().runTaskLater(plugin, () -> HotbarRestorer(event.getPlayer()), 0);
        }
        // A copy is iterated because matching arrows are removed from getItemsToKeep inside the
        // loop.
        for (ItemStack item : new ArrayList<>(event.getItemsToKeep())) {
            // With keepInventory the arrow stays kept and the weapons stay tagged.
            if (item.equals(SKELETON_POWER_ARROW) && !event.getKeepInventory()) {
                event.getItemsToKeep().remove(item);

                for (ItemStack item2 : event.getDrops()) {
                    // Bows and crossbows marked with skeleton_infinity_key lose the Infinity, hidden-enchant flag,
                    // name and glint that were added for the power, so they drop as plain weapons.
                    if (item2.getPersistentDataContainer().has(skeleton_infinity_key)) {
                        if (item2.getType().equals(Material.BOW) || item2.getType().equals(Material.CROSSBOW))  {
                            ItemMeta meta = item2.getItemMeta();

                            meta.removeEnchant(Enchantment.INFINITY);
                            meta.removeItemFlags(ItemFlag.HIDE_ENCHANTS);
                            meta.itemName(null);
                            meta.setEnchantmentGlintOverride(null);
                            meta.getPersistentDataContainer().remove(skeleton_infinity_key);

                            item2.setItemMeta(meta);
                        }
                    }
                }

                // The item stored as Base64 under saved_item_key is added back to the drops and the key is
                // removed, so it cannot come back twice.
                if (event.getPlayer().getPersistentDataContainer().has(saved_item_key)) {
                    ItemStack saved_item = ItemStackJsonUtils.itemFromBase64(
                            event.getPlayer().getPersistentDataContainer().get(saved_item_key, PersistentDataType.STRING));
                    event.getDrops().add(saved_item);
                    event.getPlayer().getPersistentDataContainer().remove(saved_item_key);
                }
            }
        }
        if (event.getPlayer().getPersistentDataContainer().has(radioactive_key)) {
            event.getPlayer().getPersistentDataContainer().remove(radioactive_key);
        }
    }

	/**
	 * Drives the give-powers menus. Clicking a tagged mob head opens a hopper with that mob's
	 * Compound V in slot 1 and V1 in slot 3. Clicking one of those potions gives its power to the
	 * player chosen through the command, or to the clicker, and messages that player. Clicks in
	 * either menu are cancelled by the title check at the end.
	 */
	@EventHandler
	public void GivePowersMenuClick(final InventoryClickEvent event)
	{
		ItemStack item = event.getCurrentItem();
		// Only items tagged with givepowers_menu_key belong to the menu; any other click skips to the cancel
		// check below.
		if (item != null && item.getItemMeta() != null && item.getItemMeta().getPersistentDataContainer().has(givepowers_menu_key))
		{
			if (item.getType().equals(Material.PLAYER_HEAD) || item.getType().equals(Material.DRAGON_HEAD) || item.getType().equals(Material.PIGLIN_HEAD))
			{
				Inventory menu = Bukkit.createInventory(null, InventoryType.HOPPER, "Select compound type");
				
				// The head's power_key holds a bare mob name, and createPotion adds _V1 to the V1
				// copy.
				ItemStack V = createPotion(CompoundType.V, EntityType.fromName(item.getPersistentDataContainer().get(power_key, PersistentDataType.STRING)), null);
				ItemStack V1 = createPotion(CompoundType.V1, EntityType.fromName(item.getPersistentDataContainer().get(power_key, PersistentDataType.STRING)), null);
				
				ItemMeta V_meta = V.getItemMeta();
				ItemMeta V1_meta = V1.getItemMeta();
				
				// Both potions get givepowers_menu_key, so the next click on one passes the first
				// check and lands in the POTION branch.
				V_meta.getPersistentDataContainer().set(givepowers_menu_key, PersistentDataType.BOOLEAN, true);
				V1_meta.getPersistentDataContainer().set(givepowers_menu_key, PersistentDataType.BOOLEAN, true);
				
				V.setItemMeta(V_meta);
				V1.setItemMeta(V1_meta);
				
				menu.setItem(1, V);
				menu.setItem(3, V1);
				
				event.getWhoClicked().openInventory(menu);
			}
			
			else if (item.getType().equals(Material.POTION))
			{
				// Cancelled here, as the menu closes before the title check below.
				event.setCancelled(true);
				event.getWhoClicked().closeInventory();
				
				Player p;
				
				// The target is taken out of the map once used, so a later menu click falls back
				// to the clicker unless the command sets a target again.
				if (plugin.commands.give_powers_to_player.containsKey(event.getWhoClicked()))
				{
					p = plugin.commands.give_powers_to_player.get(event.getWhoClicked());
					plugin.commands.give_powers_to_player.remove(event.getWhoClicked());
				}
				
				else
				{
					p = (Player)event.getWhoClicked();
				}
				
				// Any current power is removed before the new one is given, as when drinking a
				// power potion.
				if (hasPlayerPower(p)) { RemovePowers(p); }
				GivePowers(p, item.getItemMeta().getPersistentDataContainer().get(power_key, PersistentDataType.STRING));
				
				p.sendMessage(Component.text("Gave ").append(GetPowerWithHoverInChat(item.getItemMeta().getPersistentDataContainer().get(power_key, PersistentDataType.STRING))).append(Component.text(" power to ")).append(PlayerNameWithHoverInfo(p)));
			}
		}
		
		// The title check runs after the branches above, on the plain-text title, so a head click
		// is cancelled because the hopper it just opened is now the open inventory.
		String openinventory_title = PlainTextComponentSerializer.plainText().serialize(event.getWhoClicked().getOpenInventory().title());
		
		if ((openinventory_title.contains("Select a power for ") || openinventory_title.contains("Select compound type")))
		{	
			event.setCancelled(true);
		}
	}
	
	/**
	 * Extracts DNA when a mob is right-clicked with the extractor. When off cooldown, it costs one
	 * point of durability outside creative, starts the shared 200-tick cooldown, hands over a DNA
	 * item for the mob's type and hits the mob for 1. The DNA is marked successful only if the mob
	 * was at or below a tenth of its base max health before the hit.
	 */
	@EventHandler
	public void DNAExtractorUse(final PlayerInteractEntityEvent event)
	{
		if (event.getPlayer().getInventory().getItem(event.getHand()) != null)
		{
			if (event.getPlayer().getInventory().getItem(event.getHand()).getItemMeta() != null)
			{
				if (event.getPlayer().getInventory().getItem(event.getHand()).getItemMeta().getPersistentDataContainer().has(item_key))
				{
					if (event.getPlayer().getInventory().getItem(event.getHand()).getItemMeta().getPersistentDataContainer().get(item_key, PersistentDataType.STRING).equals("dna_extractor"))
					{
						// Only mobs are taken; a player or an armor stand is left alone. Dragon
						// body parts are not mobs, so they are accepted separately and resolved
						// to the dragon below.
						if (((event.getRightClicked() instanceof Mob)) || ((event.getRightClicked() instanceof EnderDragonPart)))
						{
							event.setCancelled(true);
							if (!event.getPlayer().hasCooldown(event.getPlayer().getInventory().getItem(event.getHand())))
							{
								if (!event.getPlayer().getGameMode().equals(GameMode.CREATIVE))
								{
									Damageable item_meta = (Damageable)event.getPlayer().getInventory().getItem(event.getHand()).getItemMeta();
									item_meta.setDamage(item_meta.getDamage()+1);
									event.getPlayer().getInventory().getItem(event.getHand()).setItemMeta(item_meta);
								}
							
								// 200 ticks is 10 seconds at the normal 20 ticks per second. The
								// cooldown is set on the dna_extractor_cooldown_key group, while the check above asks
								// about the held stack.
								event.getPlayer().setCooldown(dna_extractor_cooldown_key, 200);
								Mob rightClicked;
								if (!(event.getRightClicked() instanceof EnderDragonPart))
								{
									rightClicked = (Mob)event.getRightClicked();
						        }
						        else
						        {
						        	// A dragon part resolves to its parent, the dragon itself,
						        	// which is a Mob.
						        	rightClicked = (Mob)((EnderDragonPart)event.getRightClicked()).getParent();
						        }
								
								// DNA only counts as successful when the target is at or below 10% of its max health
								double min_health = rightClicked.getAttribute(Attribute.MAX_HEALTH).getBaseValue()*0.1;
								// The threshold uses the base max health and never drops below 1.
								// A base of 20 gives 2, and a base of 4 gives 0.4, which is raised
								// to 1.
								if (min_health < 1) { min_health = 1; }
								boolean successful = false;
								if (rightClicked.getHealth() <= min_health) { successful = true; }
									
								// A fresh copy of the template, so the shared DNA stack keeps only
								// its name.
								ItemStack DNA_clone = new ItemStack(DNA);
								ItemMeta DNA_Meta = DNA_clone.getItemMeta();
						        DNA_Meta.lore(List.of(Component.translatable(rightClicked.getType().translationKey()).color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)));
					        		
								// The type name, such as ZOMBIE, later becomes the power name
								// during brewing.
								DNA_Meta.getPersistentDataContainer().set(PowersHandler.dna_key, PersistentDataType.STRING, rightClicked.getType().name());
								DNA_Meta.getPersistentDataContainer().set(PowersHandler.dna_id_key, PersistentDataType.STRING, UUID.randomUUID().toString());
								DNA_Meta.getPersistentDataContainer().set(PowersHandler.successful_key, PersistentDataType.BOOLEAN, successful);
								DNA_clone.setItemMeta(DNA_Meta);
									
								// If the inventory is full, the DNA drops at the player's feet
								// instead.
								HashMap<Integer, ItemStack> not_added = event.getPlayer().getInventory().addItem(DNA_clone);
									
								if (!not_added.isEmpty())
								{
									event.getPlayer().getWorld().dropItemNaturally(event.getPlayer().getLocation(), DNA_clone);
								}
							
								// The hit comes after the DNA is made, so the success check sees
								// the health from before it.
								rightClicked.damage(1, event.getPlayer());
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Moves potions through the Compound V and V1 stages. Each ingredient check is independent and
	 * compares the stand's ingredient with a material name from the config; Material.valueOf
	 * rejects an unknown name with IllegalArgumentException. Each step converts at most one bottle
	 * per brew, the first match in result order.
	 */
	@EventHandler
	public void CompoundVBrewingEvent(BrewEvent event)
	{
		ItemStack ingredient = event.getContents().getIngredient();
		if (ingredient.getType().equals(Material.valueOf(plugin.config.primitive_compound_v_item_for_brew)))
		{
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() instanceof PotionMeta)
					{
						PotionMeta result_meta = (PotionMeta)result.getItemMeta();
						if (PotionType.AWKWARD.equals(result_meta.getBasePotionType()))
						{
							// The first awkward result becomes a primitive bottle, and the break
							// leaves the other bottles as brewing made them.
							event.getResults().set(event.getResults().indexOf(result), createPotion(CompoundType.PRIMITIVE_V, null, null));
							
							break;
						}
					}
				}
			}
		}
			
		if (ingredient.getType().equals(Material.valueOf(plugin.config.primitive_v1_item_for_brew)))
		{
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() instanceof PotionMeta)
					{
						PotionMeta result_meta = (PotionMeta)result.getItemMeta();
						if (PotionType.AWKWARD.equals(result_meta.getBasePotionType()))
						{
							event.getResults().set(event.getResults().indexOf(result), createPotion(CompoundType.PRIMITIVE_V1, null, null));
							
							break;
						}
					}
				}
			}
		}
		
		// DNA step: a DNA ingredient tags the first primitive bottle with its mob name and success
		// flag and adds a _DNA suffix to its stage name.
		if (ingredient.getItemMeta() != null)
		{
			if (ingredient.getItemMeta().getPersistentDataContainer().has(dna_key))
			{
				for (ItemStack result : event.getResults())
				{
					if (result != null)
					{
						if (result.getItemMeta() != null)
						{
							ItemMeta result_meta = result.getItemMeta();
							
							if (result_meta.getPersistentDataContainer().has(compound_stage_key))
							{	
								if (result_meta.getPersistentDataContainer().get(compound_stage_key, PersistentDataType.STRING).equals("PRIMITIVE_COMPOUND_V") || result_meta.getPersistentDataContainer().get(compound_stage_key, PersistentDataType.STRING).equals("PRIMITIVE_V1"))
								{
									if (result_meta.getPersistentDataContainer().get(compound_stage_key, PersistentDataType.STRING).equals("PRIMITIVE_COMPOUND_V"))
									{
										result_meta.getPersistentDataContainer().set(compound_stage_key, PersistentDataType.STRING, "PRIMITIVE_COMPOUND_V_DNA");
									}
									
									else if (result_meta.getPersistentDataContainer().get(compound_stage_key, PersistentDataType.STRING).equals("PRIMITIVE_V1"))
									{
										result_meta.getPersistentDataContainer().set(compound_stage_key, PersistentDataType.STRING, "PRIMITIVE_V1_DNA");
									}
									
									result_meta.getPersistentDataContainer().set(power_key, PersistentDataType.STRING, ingredient.getItemMeta().getPersistentDataContainer().get(dna_key, PersistentDataType.STRING));
									result_meta.getPersistentDataContainer().set(successful_key, PersistentDataType.BOOLEAN, ingredient.getItemMeta().getPersistentDataContainer().get(successful_key, PersistentDataType.BOOLEAN));
									
									List<Component> new_lore = new ArrayList<Component>();
						    		// The lore line runs OnlyFirstLetterUppercase on the raw type
						    		// name, so CAVE_SPIDER reads Cave_spider, unlike the
						    		// translated names createPotion uses.
						    		new_lore.add(Component.text(OnlyFirstLetterUppercase(ingredient.getItemMeta().getPersistentDataContainer().get(dna_key, PersistentDataType.STRING))).color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
									for (Component component : result_meta.lore()) 
									{ new_lore.add(component); }
									result_meta.lore(new_lore);
									
									result.setItemMeta(result_meta);
									
									break;
								}
							}
						}
					}
				}
			}
		}
			
		// Unstable step: the power name and success flag come from the bottle that stood in the
		// same slot before brewing, event.getContents().getItem(index), not from the result.
		if (ingredient.getType().equals(Material.valueOf(plugin.config.unstable_compound_v_item_for_brew)))
		{
			int index = -1;
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if ("PRIMITIVE_COMPOUND_V_DNA".equals(result_meta.getPersistentDataContainer().get(compound_stage_key, PersistentDataType.STRING)))
						{
							index = event.getResults().indexOf(result);
							
							event.getResults().set(index, createPotion(CompoundType.UNSTABLE_V, EntityType.fromName(event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(power_key, PersistentDataType.STRING)), event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(successful_key, PersistentDataType.BOOLEAN)));
							
							break;
						}
					}
				}
			}
			
			// Only one bottle is converted; the other matching bottles get their original item back
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if (event.getResults().indexOf(result) != index)
						{
							if ("PRIMITIVE_COMPOUND_V_DNA".equals(result_meta.getPersistentDataContainer().get(compound_stage_key, PersistentDataType.STRING)))
							{
								// Putting back the stand's own item leaves those bottles exactly
								// as they were.
								event.getResults().set(event.getResults().indexOf(result), event.getContents().getItem(event.getResults().indexOf(result)));
							}
						}
					}
				}
			}
		}
			
		// Same as the unstable V step, for PRIMITIVE_V1_DNA bottles.
		if (ingredient.getType().equals(Material.valueOf(plugin.config.unstable_v1_item_for_brew)))
		{
			int index = -1;
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if ("PRIMITIVE_V1_DNA".equals(result_meta.getPersistentDataContainer().get(compound_stage_key, PersistentDataType.STRING)))
						{
							index = event.getResults().indexOf(result);
							
							event.getResults().set(index, createPotion(CompoundType.UNSTABLE_V1, EntityType.fromName(event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(power_key, PersistentDataType.STRING)), event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(successful_key, PersistentDataType.BOOLEAN)));
							
							break;
						}
					}
				}
			}
			
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if (event.getResults().indexOf(result) != index)
						{
							if ("PRIMITIVE_V1_DNA".equals(result_meta.getPersistentDataContainer().get(compound_stage_key, PersistentDataType.STRING)))
							{
								event.getResults().set(event.getResults().indexOf(result), event.getContents().getItem(event.getResults().indexOf(result)));
							}
						}
					}
				}
			}
		}
			
		// Final step: a successful bottle becomes Compound V for its mob, and an unsuccessful one
		// becomes Unsuccessful Compound V, which names no mob.
		if (ingredient.getType().equals(Material.valueOf(plugin.config.compound_v_item_for_brew)))
		{
			int index = -1;
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if ("UNSTABLE_COMPOUND_V".equals(result_meta.getPersistentDataContainer().get(compound_stage_key, PersistentDataType.STRING)))
						{
							index = event.getResults().indexOf(result);
							
							Boolean successful = event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(successful_key, PersistentDataType.BOOLEAN);
							
							if (successful)
							{
								event.getResults().set(index, createPotion(CompoundType.V, EntityType.fromName(event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(power_key, PersistentDataType.STRING)), null));
							}
							
							else
							{
								event.getResults().set(index, createPotion(CompoundType.UNSUCCESSFUL_V, null, null));
							}
							
							break;
						}
					}
				}
			}
			
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if (event.getResults().indexOf(result) != index)
						{
							if ("UNSTABLE_COMPOUND_V".equals(result_meta.getPersistentDataContainer().get(compound_stage_key, PersistentDataType.STRING)))
							{
								event.getResults().set(event.getResults().indexOf(result), event.getContents().getItem(event.getResults().indexOf(result)));
							}
						}
					}
				}
			}
		}
			
		// Final V1 step. createPotion adds _V1 to the mob name, so a successful BLAZE bottle
		// grants BLAZE_V1.
		if (ingredient.getType().equals(Material.valueOf(plugin.config.v1_item_for_brew)))
		{
			int index = -1;
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if ("UNSTABLE_V1".equals(result_meta.getPersistentDataContainer().get(compound_stage_key, PersistentDataType.STRING)))
						{
							index = event.getResults().indexOf(result);
							
							if (event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(successful_key, PersistentDataType.BOOLEAN))
							{
								event.getResults().set(index, createPotion(CompoundType.V1, EntityType.fromName(event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(power_key, PersistentDataType.STRING)), null));
							}
							
							else
							{
								event.getResults().set(index, createPotion(CompoundType.UNSUCCESSFUL_V1, null, null));
							}
							
							break;
						}
					}
				}
			}
			
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if (event.getResults().indexOf(result) != index)
						{
							if ("UNSTABLE_V1".equals(result_meta.getPersistentDataContainer().get(compound_stage_key, PersistentDataType.STRING)))
							{
								event.getResults().set(event.getResults().indexOf(result), event.getContents().getItem(event.getResults().indexOf(result)));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds the radioactive brew in three steps, each converting the first matching bottle. A
	 * copper ingot on a water bottle gives stage 0, a fermented spider eye on stage 0 gives stage
	 * 1, and a uranium nugget on stage 1 gives the radioactive brew.
	 */
	@EventHandler
	public void RadioactiveBrewBrewingEvent(BrewEvent event)
	{
		ItemStack ingredient = event.getContents().getIngredient();
		if (ingredient.getType().equals(Material.COPPER_INGOT))
		{
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() instanceof PotionMeta)
					{
						PotionMeta result_meta = (PotionMeta)result.getItemMeta();
						if (PotionType.WATER.equals(result_meta.getBasePotionType()))
						{
							event.getResults().set(event.getResults().indexOf(result), WATER_BOTTLE_WITH_COPPER_INGOT);
							
							break;
						}
					}
				}
			}
		}
			
		if (ingredient.getType().equals(Material.FERMENTED_SPIDER_EYE))
		{
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if (result_meta.getPersistentDataContainer().has(radioactive_brew_stage_key))
						{
							if (result_meta.getPersistentDataContainer().get(radioactive_brew_stage_key, PersistentDataType.INTEGER).equals(0))
							{
								event.getResults().set(event.getResults().indexOf(result), WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE);
								
								break;
							}
						}
					}
				}
			}
		}
		
		// isSimilar compares everything except the amount, so the nugget must carry the template's
		// name, lore and tag, not just its green candle material.
		if (ingredient.isSimilar(URANIUM_NUGGET))
		{
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if (result_meta.getPersistentDataContainer().has(radioactive_brew_stage_key))
						{
							if (result_meta.getPersistentDataContainer().get(radioactive_brew_stage_key, PersistentDataType.INTEGER).equals(1))
							{
								event.getResults().set(event.getResults().indexOf(result), createPotion(CompoundType.RADIOACTIVE, null, null));
								
								break;
							}
						}
					}
				}
			}
		}
	}

    /**
     * Cancels every click while a PluginInventoryHolder inventory is on top, which makes the
     * recipe pages read-only. ShowRecipeMenuPageSwitch still receives the same click.
     */
    @EventHandler
    public void ShowRecipeMenuClick(InventoryClickEvent event){
        if (!(event.getInventory().getHolder() instanceof PluginInventoryHolder)){
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler
    public void ShowRecipeMenuPageSwitch(InventoryClickEvent event){
        if (!(event.getInventory().getHolder() instanceof PluginInventoryHolder)){
            return;
        }
        if (event.getCurrentItem() == null || event.getCurrentItem().getItemMeta() == null || !(event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(menu_to_open_key))){
            return;
        }
        // The menu_to_open_key tag names the page to open, and unknown values do nothing. Pages chain 1 → 2 →
        // 3. The last two arguments name the pages reached going forward and back, with null at
        // each end of the chain.
        switch (event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(menu_to_open_key, PersistentDataType.STRING)){
            case "radioactive_brew_recipe_page1" -> {
                // Page 1 shows the copper ingot over a plain water bottle built here.
                ItemStack water_bottle = new ItemStack(Material.POTION);
                PotionMeta water_bottle_meta = (PotionMeta) water_bottle.getItemMeta();
                water_bottle_meta.setBasePotionType(PotionType.WATER);
                water_bottle.setItemMeta(water_bottle_meta);
                event.getWhoClicked().openInventory(plugin.commands.CreateBrewingInventory(new ItemStack(Material.COPPER_INGOT), water_bottle, "radioactive_brew_recipe_page2", null));
            }
            case "radioactive_brew_recipe_page2" -> {
                event.getWhoClicked().openInventory(plugin.commands.CreateBrewingInventory(new ItemStack(Material.FERMENTED_SPIDER_EYE), WATER_BOTTLE_WITH_COPPER_INGOT, "radioactive_brew_recipe_page3", "radioactive_brew_recipe_page1"));
            }
            case "radioactive_brew_recipe_page3" -> {
                event.getWhoClicked().openInventory(plugin.commands.CreateBrewingInventory(URANIUM_NUGGET, WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE, null, "radioactive_brew_recipe_page2"));
            }
        }
    }

    /**
     * Adds a Compound V to naturally generated loot at the configured chance, which is a
     * percentage: 5 passes when nextDouble is below 0.05. Type 0 picks at random between a potion
     * naming its mob and an Unknown one, 1 forces the named kind, and 2 forces the Unknown kind;
     * any other value adds nothing.
     */
    @EventHandler
    public void AddCompoundVToLootTables(LootGenerateEvent event){
        // Loot generated by plugins is skipped.
        if (event.isPlugin()){
            return;
        }

        if (!plugin.config.compound_v_natural_spawn_enabled){
            return;
        }
        if (ThreadLocalRandom.current().nextDouble() >= plugin.config.compound_v_natural_spawn_chance / 100.0){
            return;
        }

        int v_type = -1;
        if (plugin.config.compound_v_natural_spawn_type == 0){
            v_type = ThreadLocalRandom.current().nextInt(0, 2);
        }
        else
        if (plugin.config.compound_v_natural_spawn_type == 1){
            v_type = 0;
        }
        else
        if (plugin.config.compound_v_natural_spawn_type == 2){
            v_type = 1;
        }
        if (v_type == 0) {
            List<String> powers = new ArrayList<>();
            powers.addAll(ITEM_POWERS);
            powers.addAll(ITEM_2_POWERS);
            powers.addAll(ITEM_NOUSAGE_POWERS);
            powers.removeIf((power) -> power.contains("_V1"));

            int power = ThreadLocalRandom.current().nextInt(0, powers.size());

            event.getLoot().add(createPotion(CompoundType.V, EntityType.fromName(powers.get(power)), null));
        } else
        if (v_type == 1) {
            event.getLoot().add(createRandomCompoundV(CompoundType.V));
        }
    }

    /**
     * Same as AddCompoundVToLootTables but for V1, with its own config fields. Both handlers can
     * add a potion to the same loot.
     */
    @EventHandler
    public void AddV1ToLootTables(LootGenerateEvent event){
        if (event.isPlugin()){
            return;
        }

        if (plugin.config.v1_natural_spawn_enabled && ThreadLocalRandom.current().nextDouble() < plugin.config.v1_natural_spawn_chance / 100.0) {
            int v_type = -1;
            if (plugin.config.v1_natural_spawn_type == 0){
                v_type = ThreadLocalRandom.current().nextInt(0, 2);
            }
            else
            if (plugin.config.v1_natural_spawn_type == 1){
                v_type = 0;
            }
            else
            if (plugin.config.v1_natural_spawn_type == 2){
                v_type = 1;
            }
            if (v_type == 0) {
                List<String> powers = new ArrayList<>();
                powers.addAll(ITEM_POWERS);
                powers.addAll(ITEM_2_POWERS);
                powers.addAll(ITEM_NOUSAGE_POWERS);
                // Only base names are kept because createPotion adds _V1 itself; a name that
                // already had the suffix would not resolve through EntityType.fromName.
                powers.removeIf((power) -> power.contains("_V1"));

                int power = ThreadLocalRandom.current().nextInt(0, powers.size());

                event.getLoot().add(createPotion(CompoundType.V1, EntityType.fromName(powers.get(power)), null));
            } else
            if (v_type == 1) {
                event.getLoot().add(createRandomCompoundV(CompoundType.V1));
            }
        }
    }

    /**
     * Gives an extra uranium fragment, at the configured percentage, when a survival or adventure
     * player breaks one of the eight deepslate ores. The normal drops are left unchanged.
     */
    @EventHandler
    public void UraniumFragmentDrop(BlockDropItemEvent event){
        if (!event.getPlayer().getGameMode().equals(GameMode.SURVIVAL) && !event.getPlayer().getGameMode().equals(GameMode.ADVENTURE)){
            return;
        }
        boolean is_deepslate_ore = false;
        // Every listed case falls through to the single assignment, and any other material leaves
        // the flag false.
        switch (event.getBlockState().getType()) {
            case DEEPSLATE_COAL_ORE:
            case DEEPSLATE_COPPER_ORE:
            case DEEPSLATE_DIAMOND_ORE:
            case DEEPSLATE_EMERALD_ORE:
            case DEEPSLATE_GOLD_ORE:
            case DEEPSLATE_IRON_ORE:
            case DEEPSLATE_LAPIS_ORE:
            case DEEPSLATE_REDSTONE_ORE:
                is_deepslate_ore = true;
        }
        if (!is_deepslate_ore){
            return;
        }
        if (!plugin.config.uranium_fragment_drop_enabled){
            return;
        }
        if (ThreadLocalRandom.current().nextDouble() >= plugin.config.uranium_fragment_drop_chance / 100.0){
            return;
        }
        event.getBlockState().getWorld().dropItemNaturally(event.getBlockState().getLocation(), URANIUM_FRAGMENT);
    }

    /**
     * The fragment is a turtle scute, so the vanilla turtle helmet recipe would accept it. Only
     * that result is cleared; other recipes that use it are left alone.
     */
    @EventHandler
    public void UraniumFragmentUseInCraftingPrevent(PrepareItemCraftEvent event){
        for (ItemStack item: event.getInventory().getMatrix()){
            if (item != null && item.getItemMeta() != null && item.getItemMeta().getPersistentDataContainer().has(item_key)){
                if (item.getItemMeta().getPersistentDataContainer().get(item_key, PersistentDataType.STRING).equals("uranium_fragment")){
                    if (event.getRecipe() != null && event.getRecipe().getResult().equals(new ItemStack(Material.TURTLE_HELMET))){
                        event.getInventory().setResult(null);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A nugget is a green candle, so without this cancel it would be placed as a block.
     */
    @EventHandler
    public void UraniumNuggetBlockPlacement(BlockPlaceEvent event){
        if (event.getItemInHand().getItemMeta() != null && event.getItemInHand().getItemMeta().getPersistentDataContainer().has(item_key)){
            if (event.getItemInHand().getItemMeta().getPersistentDataContainer().get(item_key, PersistentDataType.STRING).equals("uranium_nugget")){
                event.setCancelled(true);
            }
        }
    }

    // Lava and fire hits arriving within this window after the last one are cancelled.
    private static final Map<UUID, Long> lastDamageTick = new HashMap<>();
    /**
     * 500 ms is ten ticks at 20 ticks per second. The window uses wall-clock time, so server lag
     * does not stretch it.
     */
    private static final long INVULN_WINDOW_MS = 500L;
    /**
     * HIGHEST priority with ignoreCancelled makes this run after the default-priority damage
     * handlers below and skip events they already cancelled, such as fire damage stopped by
     * PowersLavaAndFireImmunity. Any damage to a power holder is cut to a half, or to a quarter
     * with V1, and lava and fire hits closer together than INVULN_WINDOW_MS are dropped.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void PowersIncreasedResistance(EntityDamageEvent event){
        if (!(event.getEntity() instanceof Player p)){
            return;
        }
        if (!hasPlayerPower(p)){
            return;
        }
        EntityDamageEvent.DamageCause cause = event.getCause();
        if (cause == EntityDamageEvent.DamageCause.LAVA || cause == EntityDamageEvent.DamageCause.FIRE || cause == EntityDamageEvent.DamageCause.FIRE_TICK){
            long now = System.currentTimeMillis();
            Long last = lastDamageTick.get(p.getUniqueId());
            if (last != null && now - last < INVULN_WINDOW_MS){
                event.setCancelled(true);
                return;
            }
            // The time is stored only for hits that get through, so during steady burning roughly
            // one hit passes every 500 ms.
            lastDamageTick.put(p.getUniqueId(), now);
        }
        // For example, 8 final damage becomes 4 with Compound V and 2 with V1.
        double final_damage_multiplier = hasPlayerV1(p) ? 0.25 : 0.5;
        double targetFinalDamage = event.getFinalDamage() * final_damage_multiplier;

        setFinalDamage(event, targetFinalDamage);
    }

    /**
     * Removing the entry on quit keeps the map from holding every player who has ever burned.
     */
    @EventHandler
    public void lastDamageTickMapClear(PlayerQuitEvent event){
        lastDamageTick.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Cancels lava, fire, burning, campfire and magma-block damage for powers listed in
     * LAVAandFire_IMMUNE_POWERS.
     */
    @EventHandler
    public void PowersLavaAndFireImmunity(EntityDamageEvent event){
        if (!(event.getEntity() instanceof Player p)){
            return;
        }
        if (!(event.getCause().equals(EntityDamageEvent.DamageCause.LAVA) || event.getCause().equals(EntityDamageEvent.DamageCause.FIRE) || event.getCause().equals(EntityDamageEvent.DamageCause.FIRE_TICK) || event.getCause().equals(EntityDamageEvent.DamageCause.CAMPFIRE) || event.getCause().equals(EntityDamageEvent.DamageCause.HOT_FLOOR))){
            return;
        }
        if (!hasPlayerPower(p)){
            return;
        }
        if (!LAVAandFire_IMMUNE_POWERS.contains(getPlayerPower(p))){
            return;
        }
        event.setCancelled(true);
    }

    /**
     * Stops those powers from being set alight at all.
     */
    @EventHandler
    public void PowersCombustImmunity(EntityCombustEvent event){
        if (!(event.getEntity() instanceof Player p)){
            return;
        }
        if (!(hasPlayerPower(p) && LAVAandFire_IMMUNE_POWERS.contains(getPlayerPower(p)))){
            return;
        }
        event.setCancelled(true);
    }

    /**
     * One tick after respawn, flight and night vision are restored for bat powers.
     */
    @EventHandler
    public void Bat_PowersReapplyOnRespawn(PlayerRespawnEvent event){
        if (hasPlayerPower(event.getPlayer())){
            if (getPlayerPower(event.getPlayer()).equals(EntityType.BAT.name()) || getPlayerPower(event.getPlayer()).equals(EntityType.BAT.name() + "_V1")){
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    event.getPlayer().setAllowFlight(true);
                    event.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, -1, 0, false, false, false));
                }, 0);

            }
        }
    }

    /**
     * Chicken powers take no fall damage at all.
     */
    @EventHandler
    public void Chicken_PassivePower(EntityDamageEvent event){
        if (!event.getCause().equals(EntityDamageEvent.DamageCause.FALL)){
            return;
        }
        if (!(event.getEntity() instanceof Player p)){
            return;
        }
        if (!(hasPlayerPower(p) && (getPlayerPower(p).equals(EntityType.CHICKEN.name()) || getPlayerPower(p).equals(EntityType.CHICKEN.name() + "_V1")))){
            return;
        }
        event.setCancelled(true);
    }

    /**
     * ENDERMAN_V1 ignores all projectile damage, whoever fired it.
     */
    @EventHandler
    public void Enderman_V1PassivePower(EntityDamageByEntityEvent event){
        if (!(event.getDamager() instanceof Projectile)){
            return;
        }
        if (!(event.getEntity() instanceof Player p)){
            return;
        }
        if (!(hasPlayerPower(p) && getPlayerPower(p).equals(EntityType.ENDERMAN.name() + "_V1"))){
            return;
        }
        event.setCancelled(true);
    }

    /**
     * One tick after respawn, flight is allowed again for ghast powers.
     */
    @EventHandler
    public void Ghast_PowersReapplyOnRespawn(PlayerRespawnEvent event){
        if (hasPlayerPower(event.getPlayer())){
            if (getPlayerPower(event.getPlayer()).equals(EntityType.GHAST.name()) || getPlayerPower(event.getPlayer()).equals(EntityType.GHAST.name() + "_V1")){
                Bukkit.getScheduler().runTaskLater(plugin, () -> event.getPlayer().setAllowFlight(true), 0);
            }
        }
    }

    /**
     * Holding a bow or crossbow without Infinity gives it a hidden Infinity, tags it with skeleton_infinity_key and
     * forces a plain white bow name. If the player has no arrows of any kind, an arrow is put in
     * inventory slot 9. Moving off a skeleton_infinity_key-tagged weapon undoes all of this. The new-slot step runs
     * before the previous-slot step.
     */
    @EventHandler
    public void Skeleton_PassivePower(PlayerItemHeldEvent event){
        if (!hasPlayerPower(event.getPlayer())){
            return;
        }
        if (!(getPlayerPower(event.getPlayer()).equals(EntityType.SKELETON.name()) || getPlayerPower(event.getPlayer()).equals(EntityType.SKELETON.name() + "_V1"))){
            return;
        }
        // A weapon that already has Infinity is left untouched and never gets skeleton_infinity_key, so the revert
        // step below never strips its own enchantment; that step still runs for the previous slot.
        if (event.getPlayer().getInventory().getItem(event.getNewSlot()) != null && (event.getPlayer().getInventory().getItem(event.getNewSlot()).getType().equals(Material.BOW) || event.getPlayer().getInventory().getItem(event.getNewSlot()).getType().equals(Material.CROSSBOW))
                && !event.getPlayer().getInventory().getItem(event.getNewSlot()).getItemMeta().getEnchants().containsKey(Enchantment.INFINITY)){
            // The weapon is made to look unchanged: no glint, the plain bow name and the
            // enchantment hidden, while Infinity and the marker are added.
            ItemMeta meta = event.getPlayer().getInventory().getItem(event.getNewSlot()).getItemMeta();

            meta.setEnchantmentGlintOverride(false);
            meta.itemName(Component.translatable(Material.BOW.getItemTranslationKey()).color(NamedTextColor.WHITE));

            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            meta.addEnchant(Enchantment.INFINITY, 1, false);
            meta.getPersistentDataContainer().set(skeleton_infinity_key, PersistentDataType.BOOLEAN, true);
            event.getPlayer().getInventory().getItem(event.getNewSlot()).setItemMeta(meta);
            // Any arrow counts, tipped or spectral included, so a player with their own arrows
            // gets no power arrow.
            boolean contains_arrow = false;
            for (ItemStack item: event.getPlayer().getInventory().getContents()){
                if (item != null && (item.getType().equals(Material.ARROW) || item.getType().equals(Material.TIPPED_ARROW) || item.getType().equals(Material.SPECTRAL_ARROW))){
                    contains_arrow = true;
                    break;
                }
            }
            if (!contains_arrow){
                // An item already in slot 9 is saved as base64 in the player's data under saved_item_key
                // before the arrow replaces it. Only one item is kept, and a later save overwrites
                // an earlier one.
                if (event.getPlayer().getInventory().getItem(9) == null){
                    event.getPlayer().getInventory().setItem(9, SKELETON_POWER_ARROW);
                }
                else{
                    ItemStack item_to_store = event.getPlayer().getInventory().getItem(9);
                    event.getPlayer().getPersistentDataContainer().set(saved_item_key, PersistentDataType.STRING, ItemStackJsonUtils.itemToBase64(item_to_store));
                    event.getPlayer().getInventory().setItem(9, SKELETON_POWER_ARROW);
                }
            }
        }
        // Previous-slot step: only a weapon carrying skeleton_infinity_key is reverted, and an
        // untagged one ends the handler here.
        if (event.getPlayer().getInventory().getItem(event.getPreviousSlot()) != null && (event.getPlayer().getInventory().getItem(event.getPreviousSlot()).getType().equals(Material.BOW) || event.getPlayer().getInventory().getItem(event.getPreviousSlot()).getType().equals(Material.CROSSBOW))){
            if (!event.getPlayer().getInventory().getItem(event.getPreviousSlot()).getPersistentDataContainer().has(skeleton_infinity_key)){
                return;
            }
            ItemMeta meta = event.getPlayer().getInventory().getItem(event.getPreviousSlot()).getItemMeta();
            meta.removeEnchant(Enchantment.INFINITY);

            meta.removeItemFlags(ItemFlag.HIDE_ENCHANTS);
            meta.itemName(null);

            meta.setEnchantmentGlintOverride(null);

            meta.getPersistentDataContainer().remove(skeleton_infinity_key);
            event.getPlayer().getInventory().getItem(event.getPreviousSlot()).setItemMeta(meta);
            // The arrow in slot 9 is recognised by its skeleton_infinity_key tag. Any other item there is left in
            // place, and the saved item is put back only in that case. The arrow also stays while
            // the newly held weapon is a tagged one.
            ItemStack new_item = event.getPlayer().getInventory().getItem(event.getNewSlot());
            if (event.getPlayer().getInventory().getItem(9) != null && event.getPlayer().getInventory().getItem(9).getPersistentDataContainer().has(skeleton_infinity_key)
                    && !(new_item != null && new_item.getPersistentDataContainer().has(skeleton_infinity_key))){
                if (event.getPlayer().getPersistentDataContainer().has(saved_item_key)){
                    ItemStack stored_item = ItemStackJsonUtils.itemFromBase64(event.getPlayer().getPersistentDataContainer().get(saved_item_key, PersistentDataType.STRING));
                    event.getPlayer().getInventory().setItem(9, stored_item);
                    event.getPlayer().getPersistentDataContainer().remove(saved_item_key);
                } else{
                    event.getPlayer().getInventory().setItem(9, null);
                }
            }
        }
    }

    /**
     * One tick after respawn, flight is allowed again for wither powers.
     */
    @EventHandler
    public void Wither_PowersReapplyOnRespawn(PlayerRespawnEvent event){
        if (hasPlayerPower(event.getPlayer())){
            if (getPlayerPower(event.getPlayer()).equals(EntityType.WITHER.name()) || getPlayerPower(event.getPlayer()).equals(EntityType.WITHER.name() + "_V1")){
                Bukkit.getScheduler().runTaskLater(plugin, () -> event.getPlayer().setAllowFlight(true), 0);
            }
        }
    }

    /**
     * Blocks every new Wither effect on wither-power players, whatever its source.
     */
    @EventHandler
    public void Wither_WitherImmunity(EntityPotionEffectEvent event){
        if (!(event.getEntity() instanceof Player p)){
            return;
        }
        if (!(hasPlayerPower(p) && (getPlayerPower(p).equals(EntityType.WITHER.name()) || getPlayerPower(p).equals(EntityType.WITHER.name() + "_V1")) && event.getNewEffect() != null && event.getNewEffect().getType().equals(PotionEffectType.WITHER))){
            return;
        }
        event.setCancelled(true);
    }

    /**
     * Only the player's own wither skulls are cancelled; skulls from anyone else still hit.
     */
    @EventHandler
    public void Wither_WitherSkullImmunity(EntityDamageByEntityEvent event){
        if (!(event.getDamager() instanceof WitherSkull skull)){
            return;
        }
        if (!(event.getEntity() instanceof Player p)){
            return;
        }
        if (!(hasPlayerPower(p) && (getPlayerPower(p).equals(EntityType.WITHER.name()) || getPlayerPower(p).equals(EntityType.WITHER.name() + "_V1")))){
            return;
        }
        if (!(skull.getShooter() instanceof Player shooter && shooter.getUniqueId().equals(p.getUniqueId()))){
            return;
        }
        event.setCancelled(true);
    }
}
