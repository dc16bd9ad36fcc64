package com.brinodor.mobpowers;

import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.TooltipDisplay;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.components.UseCooldownComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionType;

/**
 * Builds the shared item templates and registers the persistent-data keys. Everything here is
 * static, so each new instance appends to Keys again and rewrites the same template stacks. It is
 * meant to be constructed once, after the plugin instance exists.
 */
public class PowersHandler implements Listener
{

    /**
     * These public stacks are the live templates, not copies. A holder that changes one in place
     * changes it for every later user.
     */
    public static ItemStack SKELETON_POWER_ARROW = new ItemStack(Material.ARROW);
    public static ItemStack DNA_EXTRACTOR = new ItemStack(Material.SHEARS);
    public static ItemStack DNA = new ItemStack(Material.PINK_DYE);

    private final MobPowers plugin;

    /**
     * Potion tint colours. Each stage variant differs from the others by only a few RGB points, so
     * check neighbouring entries before changing one.
     */
    public enum Colors
    {
        BLUE(Color.fromRGB(0, 35, 178)),
        BABY_BLUE(Color.fromRGB(138, 206, 241)),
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

    public enum ItemType
    {
        ITEM, ITEM_2, ITEM0, ITEM1, ITEM2, ITEM3, ITEM4, ITEM5, ITEM6
    }

    private static ItemStack PRIMITIVE_COMPOUND_V = new ItemStack(Material.POTION);
    private static ItemStack PRIMITIVE_V1 = new ItemStack(Material.POTION);

    private static ItemStack UNSTABLE_COMPOUND_V = new ItemStack(Material.POTION);
    private static ItemStack UNSTABLE_V1 = new ItemStack(Material.POTION);

    private static ItemStack COMPOUND_V = new ItemStack(Material.POTION);
    private static ItemStack V1 = new ItemStack(Material.POTION);

    private static ItemStack UNSUCCESSFUL_COMPOUND_V = new ItemStack(Material.POTION);
    private static ItemStack UNSUCCESSFUL_V1 = new ItemStack(Material.POTION);

    private static ItemStack RADIOACTIVE_BREW = new ItemStack(Material.POTION);

    public static ItemStack WATER_BOTTLE_WITH_COPPER_INGOT = new ItemStack(Material.POTION);
    public static ItemStack WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE = new ItemStack(Material.POTION);

    public static ItemStack URANIUM_FRAGMENT = new ItemStack(Material.TURTLE_SCUTE);
    public static ItemStack URANIUM_NUGGET = new ItemStack(Material.GREEN_CANDLE);

    /**
     * Each constant holds the same ItemStack object that the constructor fills in. Until the
     * constructor has run, getItemStack returns a bare potion.
     */
    public enum CompoundType
    {
        V(COMPOUND_V), V1(PowersHandler.V1), PRIMITIVE_V(PRIMITIVE_COMPOUND_V), PRIMITIVE_V1(PowersHandler.PRIMITIVE_V1),
        UNSTABLE_V(UNSTABLE_COMPOUND_V), UNSTABLE_V1(PowersHandler.UNSTABLE_V1), UNSUCCESSFUL_V(UNSUCCESSFUL_COMPOUND_V),
        UNSUCCESSFUL_V1(PowersHandler.UNSUCCESSFUL_V1), RADIOACTIVE(RADIOACTIVE_BREW);

        private final ItemStack itemstack;

        CompoundType(ItemStack itemstack)
        {
            this.itemstack = itemstack;
        }

        /**
         * Returns a clone so callers can change amount or meta without altering the shared
         * template.
         */
        public ItemStack getItemStack() { return itemstack.clone(); }
    }

    public record PowerItemDescriptor(Component name, List<Component> lore, String head_value) {}

    /**
     * The constructor fills this with key through key18, in declaration order. A second
     * construction adds the same keys again.
     */
    public static List<NamespacedKey> Keys = new ArrayList<>();

    /**
     * These keys are built when the class is first loaded, from whatever MobPowers.getInstance()
     * returns at that moment. The class must not be touched earlier. The string after the
     * namespace is what gets stored on items, so renaming one orphans data on existing stacks.
     */
    public static NamespacedKey key = new NamespacedKey(MobPowers.getInstance(), "power");
    public static NamespacedKey key2 = new NamespacedKey(MobPowers.getInstance(), "power_duration");
    public static NamespacedKey key3 = new NamespacedKey(MobPowers.getInstance(), "power_cooldown");
    public static NamespacedKey key4 = new NamespacedKey(MobPowers.getInstance(), "hotbar");
    public static NamespacedKey key5 = new NamespacedKey(MobPowers.getInstance(), "in_item_2_menu");
    public static NamespacedKey key6 = new NamespacedKey(MobPowers.getInstance(), "power_option");
    public static NamespacedKey key7 = new NamespacedKey(MobPowers.getInstance(), "skeleton_infinity");
    public static NamespacedKey key8 = new NamespacedKey(MobPowers.getInstance(), "saved_item");
    public static NamespacedKey key9 = new NamespacedKey(MobPowers.getInstance(), "radioactive");
    public static NamespacedKey key10 = new NamespacedKey(MobPowers.getInstance(), "givepowers_menu");
    public static NamespacedKey key11 = new NamespacedKey(MobPowers.getInstance(), "ocelot_power_flee");
    public static NamespacedKey key12 = new NamespacedKey(MobPowers.getInstance(), "item");
    public static NamespacedKey key13 = new NamespacedKey(MobPowers.getInstance(), "dna");
    public static NamespacedKey key14 = new NamespacedKey(MobPowers.getInstance(), "dna_id");
    public static NamespacedKey key15 = new NamespacedKey(MobPowers.getInstance(), "successful");
    public static NamespacedKey key16 = new NamespacedKey(MobPowers.getInstance(), "compound_stage");
    public static NamespacedKey key17 = new NamespacedKey(MobPowers.getInstance(), "radioactive_brew_stage");
    public static NamespacedKey key18 = new NamespacedKey(MobPowers.getInstance(), "dna_extractor_cooldown");
    public static NamespacedKey key19 = new NamespacedKey(MobPowers.getInstance(), "menu_to_open");

    public PowersHandler(MobPowers plugin)
    {
        this.plugin = plugin;

        Keys.add(key);
        Keys.add(key2);
        Keys.add(key3);
        Keys.add(key4);
        Keys.add(key5);
        Keys.add(key6);
        Keys.add(key7);
        Keys.add(key8);
        Keys.add(key9);
        Keys.add(key10);
        Keys.add(key11);
        Keys.add(key12);
        Keys.add(key13);
        Keys.add(key14);
        Keys.add(key15);
        Keys.add(key16);
        Keys.add(key17);
        Keys.add(key18);

        ItemMeta SKELETON_POWER_ARROW_META = SKELETON_POWER_ARROW.getItemMeta();
        // The arrow template is told apart from plain arrows only by this skeleton_infinity flag.
        SKELETON_POWER_ARROW_META.getPersistentDataContainer().set(key7, PersistentDataType.BOOLEAN, true);
        SKELETON_POWER_ARROW.setItemMeta(SKELETON_POWER_ARROW_META);

        ItemMeta DNA_EXTRACTOR_META = DNA_EXTRACTOR.getItemMeta();
        // Minecraft draws custom names and lore in italics by default, so every text here turns
        // italics off explicitly.
        DNA_EXTRACTOR_META.displayName(Component.text("DNA Extractor").decoration(TextDecoration.ITALIC, false));
        DNA_EXTRACTOR_META.lore(List.of(
                (TextComponent) Component.text("Use this tool on mobs to cut off a piece of their DNA, if it's").decoration(TextDecoration.ITALIC, false),
                (TextComponent) Component.text("health is higher than 10% the extraction will be unsuccessful.").decoration(TextDecoration.ITALIC, false)
        ));
        // Custom items are identified by the string stored under key12 ("item"), not by material.
        // The uranium items use the same key with their own ids.
        DNA_EXTRACTOR_META.getPersistentDataContainer().set(key12, PersistentDataType.STRING, "dna_extractor");
        // The cooldown is read, changed and written back. Putting every extractor in the key18
        // group makes them share one cooldown instead of having one each.
        UseCooldownComponent DNA_EXTRACTOR_COOLDOWN = DNA_EXTRACTOR_META.getUseCooldown();
        DNA_EXTRACTOR_COOLDOWN.setCooldownGroup(key18);
        DNA_EXTRACTOR_META.setUseCooldown(DNA_EXTRACTOR_COOLDOWN);
        DNA_EXTRACTOR.setItemMeta(DNA_EXTRACTOR_META);

        ItemMeta DNA_Meta = DNA.getItemMeta();
        DNA_Meta.displayName(Component.text("DNA").decoration(TextDecoration.ITALIC, false));
        DNA.setItemMeta(DNA_Meta);

        // One TooltipDisplay is shared by all the brews. It hides the potion-contents line so the
        // base potion's effect text does not show under the custom name and lore.
        TooltipDisplay tooltip_display = TooltipDisplay.tooltipDisplay().addHiddenComponents(new DataComponentType[]{DataComponentTypes.POTION_CONTENTS}).build();

        PotionMeta PRIMITIVE_COMPOUND_V_META = (PotionMeta) PRIMITIVE_COMPOUND_V.getItemMeta();
        PRIMITIVE_COMPOUND_V_META.setColor(Colors.PRIMITIVE_COMPOUND_V.getValue());
        PRIMITIVE_COMPOUND_V_META.displayName(Component.text("Primitive Compound V").decoration(TextDecoration.ITALIC, false));
        PRIMITIVE_COMPOUND_V_META.lore(List.of(
                (TextComponent) Component.text("First stage of Compound V brewing process.").decoration(TextDecoration.ITALIC, false),
                (TextComponent) Component.text("It's suggested not to drink it.").decoration(TextDecoration.ITALIC, false)));
        // The key16 value spells the template's field name. It is what marks a stack as a given
        // brewing stage, so it must match wherever stages are compared.
        PRIMITIVE_COMPOUND_V_META.getPersistentDataContainer().set(key16, PersistentDataType.STRING, "PRIMITIVE_COMPOUND_V");
        PRIMITIVE_COMPOUND_V.setItemMeta(PRIMITIVE_COMPOUND_V_META);
        // This is applied after setItemMeta because the meta carries tooltip state of its own.
        // Moving it before that call risks having it replaced.
        PRIMITIVE_COMPOUND_V.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta PRIMITIVE_V1_META = (PotionMeta) PRIMITIVE_V1.getItemMeta();
        PRIMITIVE_V1_META.setColor(Colors.PRIMITIVE_V1.getValue());
        PRIMITIVE_V1_META.displayName(Component.text("Primitive V1").decoration(TextDecoration.ITALIC, false));
        PRIMITIVE_V1_META.lore(List.of(
                (TextComponent) Component.text("First stage of V1 brewing process.").decoration(TextDecoration.ITALIC, false),
                (TextComponent) Component.text("It's suggested not to drink it.").decoration(TextDecoration.ITALIC, false)));
        PRIMITIVE_V1_META.getPersistentDataContainer().set(key16, PersistentDataType.STRING, "PRIMITIVE_V1");
        PRIMITIVE_V1.setItemMeta(PRIMITIVE_V1_META);
        PRIMITIVE_V1.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta UNSTABLE_COMPOUND_V_META = (PotionMeta) UNSTABLE_COMPOUND_V.getItemMeta();
        UNSTABLE_COMPOUND_V_META.setColor(Colors.UNSTABLE_COMPOUND_V.getValue());
        UNSTABLE_COMPOUND_V_META.displayName(Component.text("Unstable Compound V").decoration(TextDecoration.ITALIC, false));
        UNSTABLE_COMPOUND_V_META.lore(List.of(
                (TextComponent) Component.text("Almost final but unstable stage").decoration(TextDecoration.ITALIC, false),
                (TextComponent) Component.text("of Compound V. May harm.").decoration(TextDecoration.ITALIC, false)));
        UNSTABLE_COMPOUND_V_META.getPersistentDataContainer().set(key16, PersistentDataType.STRING, "UNSTABLE_COMPOUND_V");
        UNSTABLE_COMPOUND_V.setItemMeta(UNSTABLE_COMPOUND_V_META);
        UNSTABLE_COMPOUND_V.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta UNSTABLE_V1_META = (PotionMeta) UNSTABLE_V1.getItemMeta();
        UNSTABLE_V1_META.setColor(Colors.UNSTABLE_V1.getValue());
        UNSTABLE_V1_META.displayName(Component.text("Unstable V1").decoration(TextDecoration.ITALIC, false));
        UNSTABLE_V1_META.lore(List.of(
                (TextComponent) Component.text("Almost final but unstable stage").decoration(TextDecoration.ITALIC, false),
                (TextComponent) Component.text("of V1. May harm.").decoration(TextDecoration.ITALIC, false)));
        UNSTABLE_V1_META.getPersistentDataContainer().set(key16, PersistentDataType.STRING, "UNSTABLE_V1");
        UNSTABLE_V1.setItemMeta(UNSTABLE_V1_META);
        UNSTABLE_V1.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        // The finished Compound V and V1 get no key16 stage tag and no lore, only a coloured name.
        PotionMeta COMPOUND_V_META = (PotionMeta) COMPOUND_V.getItemMeta();
        COMPOUND_V_META.setColor(Colors.BLUE.getValue());
        COMPOUND_V_META.displayName(((TextComponent) Component.text("Compound V").color(NamedTextColor.BLUE)).decoration(TextDecoration.ITALIC, false));
        COMPOUND_V.setItemMeta(COMPOUND_V_META);
        COMPOUND_V.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta V1_META = (PotionMeta) V1.getItemMeta();
        V1_META.setColor(Colors.BABY_BLUE.getValue());
        V1_META.displayName(((TextComponent) Component.text("V1").color(TextColorFromColor(Colors.BABY_BLUE.getValue()))).decoration(TextDecoration.ITALIC, false));
        V1.setItemMeta(V1_META);
        V1.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta UNSUCCESSFUL_COMPOUND_V_META = (PotionMeta) UNSUCCESSFUL_COMPOUND_V.getItemMeta();
        UNSUCCESSFUL_COMPOUND_V_META.setColor(Colors.UNSUCCESSFUL_COMPOUND_V.getValue());
        UNSUCCESSFUL_COMPOUND_V_META.displayName(Component.text("Unsuccessful Compound V").decoration(TextDecoration.ITALIC, false));
        UNSUCCESSFUL_COMPOUND_V_META.lore(List.of(
                (TextComponent) Component.text("Apparently DNA extraction was not").decoration(TextDecoration.ITALIC, false),
                (TextComponent) Component.text("successful. This will harm you.").decoration(TextDecoration.ITALIC, false)));
        UNSUCCESSFUL_COMPOUND_V_META.getPersistentDataContainer().set(key16, PersistentDataType.STRING, "UNSUCCESSFUL_COMPOUND_V");
        UNSUCCESSFUL_COMPOUND_V.setItemMeta(UNSUCCESSFUL_COMPOUND_V_META);
        UNSUCCESSFUL_COMPOUND_V.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta UNSUCCESSFUL_V1_META = (PotionMeta) UNSUCCESSFUL_V1.getItemMeta();
        UNSUCCESSFUL_V1_META.setColor(Colors.UNSUCCESSFUL_V1.getValue());
        UNSUCCESSFUL_V1_META.displayName(Component.text("Unsuccessful V1").decoration(TextDecoration.ITALIC, false));
        UNSUCCESSFUL_V1_META.lore(List.of(
                (TextComponent) Component.text("Apparently DNA extraction was not").decoration(TextDecoration.ITALIC, false),
                (TextComponent) Component.text("successful. This will harm you.").decoration(TextDecoration.ITALIC, false)));
        UNSUCCESSFUL_V1_META.getPersistentDataContainer().set(key16, PersistentDataType.STRING, "UNSUCCESSFUL_V1");
        UNSUCCESSFUL_V1.setItemMeta(UNSUCCESSFUL_V1_META);
        UNSUCCESSFUL_V1.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta RADIOACTIVE_BREW_META = (PotionMeta) RADIOACTIVE_BREW.getItemMeta();
        RADIOACTIVE_BREW_META.setColor(Colors.RADIOACTIVE.getValue());
        RADIOACTIVE_BREW_META.displayName(((TextComponent) Component.text("Radioactive Brew").color(TextColorFromColor(Colors.RADIOACTIVE.getValue()))).decoration(TextDecoration.ITALIC, false));
        RADIOACTIVE_BREW_META.lore(List.of(
                (TextComponent) Component.text("Well, there is no chance this was").decoration(TextDecoration.ITALIC, false),
                (TextComponent) Component.text("meant to be drunk. Good luck.").decoration(TextDecoration.ITALIC, false)));
        // The radioactive brew is tagged under key ("power") rather than key16. Its value matches
        // the CompoundType constant name RADIOACTIVE.
        RADIOACTIVE_BREW_META.getPersistentDataContainer().set(key, PersistentDataType.STRING, "RADIOACTIVE");
        RADIOACTIVE_BREW.setItemMeta(RADIOACTIVE_BREW_META);
        RADIOACTIVE_BREW.setData(DataComponentTypes.TOOLTIP_DISPLAY, tooltip_display);

        PotionMeta WATER_BOTTLE_WITH_COPPER_INGOT_META = (PotionMeta) WATER_BOTTLE_WITH_COPPER_INGOT.getItemMeta();
        // The base type stays WATER, so these bottles only differ from plain water by colour and
        // the key17 stage.
        WATER_BOTTLE_WITH_COPPER_INGOT_META.setBasePotionType(PotionType.WATER);
        WATER_BOTTLE_WITH_COPPER_INGOT_META.setColor(Color.fromRGB(186, 123, 85));
        // Radioactive brew stage 0 is the bottle with copper only. The FSE bottle below is stage
        // 1.
        WATER_BOTTLE_WITH_COPPER_INGOT_META.getPersistentDataContainer().set(key17, PersistentDataType.INTEGER, 0);
        WATER_BOTTLE_WITH_COPPER_INGOT.setItemMeta(WATER_BOTTLE_WITH_COPPER_INGOT_META);

        PotionMeta WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE_META = (PotionMeta) WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE.getItemMeta();
        WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE_META.setBasePotionType(PotionType.WATER);
        WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE_META.setColor(Color.fromRGB(89, 58, 20));
        WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE_META.getPersistentDataContainer().set(key17, PersistentDataType.INTEGER, 1);
        WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE.setItemMeta(WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE_META);

        ItemMeta URANIUM_FRAGMENT_META = URANIUM_FRAGMENT.getItemMeta();
        URANIUM_FRAGMENT_META.displayName(((TextComponent) Component.text("Uranium Fragment").color(NamedTextColor.GREEN)).decoration(TextDecoration.ITALIC, false));
        URANIUM_FRAGMENT_META.getPersistentDataContainer().set(key12, PersistentDataType.STRING, "uranium_fragment");
        URANIUM_FRAGMENT.setItemMeta(URANIUM_FRAGMENT_META);

        ItemMeta URANIUM_NUGGET_META = URANIUM_NUGGET.getItemMeta();
        URANIUM_NUGGET_META.displayName(((TextComponent) Component.text("Uranium Nugget").color(NamedTextColor.GREEN)).decoration(TextDecoration.ITALIC, false));
        URANIUM_NUGGET_META.lore(List.of(
                (TextComponent) Component.text("Keeping this on you will give").decoration(TextDecoration.ITALIC, false),
                (TextComponent) Component.text("you radiation poisoning.").decoration(TextDecoration.ITALIC, false)));
        URANIUM_NUGGET_META.getPersistentDataContainer().set(key12, PersistentDataType.STRING, "uranium_nugget");
        URANIUM_NUGGET.setItemMeta(URANIUM_NUGGET_META);

        // These start last, so the templates and Keys are fully set up before any of them runs.
        StartPowerTimeCheck();
        StartPowersCooldownCheck();
        StartPowerItemsTimeUpdate();
        StartPassivePowersCheck();
        StartUraniumNuggetRadiationPoisoningCheck();
    }

}
