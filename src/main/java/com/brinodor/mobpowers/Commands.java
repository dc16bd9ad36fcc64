/*
 * Runs nine admin commands for mob powers and completes their arguments, turning each command into
 * calls on PowersHandler, the plugin config and player inventories. onCommand routes by command
 * name to one private handler. Each handler treats a non-player sender as null and branches on
 * argument count, and most check a player argument against online names before resolving it with
 * Bukkit.getPlayer. Each handler catches its own failures and turns them into red chat messages.
 * Two builders make inventories: a chest of mob heads for picking a power, and workbench or
 * brewing layouts that show recipes. give_powers_to_player is the class's one mutable field.
 */
package com.brinodor.mobpowers;

import com.destroystokyo.paper.profile.ProfileProperty;
import com.brinodor.mobpowers.utils.PluginInventoryHolder;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ResolvableProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance answers both execution and completion. The case labels in both methods are compared
 * with cmd.getName(), so they must equal the commands' main names rather than any alias.
 */
public class Commands implements TabExecutor {

    /**
     * Owning plugin. It is read for its config entries, which name the recipe ingredient
     * materials, and for the powershandler instance that grants and removes powers.
     */
    private final MobPowers plugin;

    public Commands(MobPowers plugin) {
        this.plugin = plugin;
    }

    /**
     * Maps the player who opened the give-powers menu to the player the power is for. Only
     * /givepowers with a player argument fills it, and /givepowers without one removes the
     * sender's entry. Keys are Player objects.
     */
    public HashMap<Player, Player> give_powers_to_player = new HashMap<>();

    /**
     * Dispatches on the command's main name, so an alias typed by the player reaches the same
     * handler. Returning true on every path means Bukkit never prints the command's usage text;
     * each handler sends its own error messages instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        switch (cmd.getName()) {
            case "givepowers" : GivePowersCommand(sender, args); break;
            case "removepowers" : RemovePowersCommand(sender, args); break;
            case "clearpoweritems": ClearPowerItemsCommand(sender, args); break;
            case "resetpowercooldown" : ResetPowerCooldownCommand(sender, args); break;
            case "getpower" : GetPowerCommand(sender, args); break;
            case "givecompoundv" : GiveCompoundVCommand(sender, args); break;
            case "setpowerduration" : SetPowerDurationCommand(sender, args); break;
            case "showrecipe": ShowRecipeCommand(sender, args); break;
            case "giveitem": GiveItemCommand(sender, args); break;
            // A name not listed here does nothing and still returns true.
            default :
        }

        return true;
    }

    /**
     * Bukkit passes the argument being typed as the last element of args, so args.length is the
     * position being completed. Where the first argument may be a player or a value, position 1
     * offers both and position 2 offers only values. Later positions get an empty list, which
     * shows nothing.
     */
    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender,
                                                @NotNull Command cmd,
                                                @NotNull String label,
                                                @NotNull String[] args) {

        switch (cmd.getName()) {
            case "givepowers" -> {
                switch (args.length) {
                    case 1 -> {
                        List<String> list = new ArrayList<>();
                        // Online names come first and power names follow, because /givepowers
                        // reads its first argument as either. A player named like a power appears
                        // twice.
                        for(Player p : Bukkit.getOnlinePlayers()) list.add(p.getName());
                        list.addAll(PowersHandler.ITEM_POWERS);
                        list.addAll(PowersHandler.ITEM_2_POWERS);
                        list.addAll(PowersHandler.ITEM_NOUSAGE_POWERS);
                        // RADIOACTIVE is offered besides the three power lists because /givepowers
                        // accepts it. /givecompoundv below leaves it out, matching its own
                        // validation.
                        list.add(PowersHandler.CompoundType.RADIOACTIVE.name());
                        return filter(list, args[0]);
                    }
                    case 2 -> {
                        List<String> list = new ArrayList<>();
                        list.addAll(PowersHandler.ITEM_POWERS);
                        list.addAll(PowersHandler.ITEM_2_POWERS);
                        list.addAll(PowersHandler.ITEM_NOUSAGE_POWERS);
                        list.add(PowersHandler.CompoundType.RADIOACTIVE.name());
                        return filter(list, args[1]);
                    }
                    default -> {
                        return List.of();
                    }
                }
            }

            // These five commands only complete a player name in the first position. The duration
            // taken by /setpowerduration is not suggested.
            case "removepowers", "clearpoweritems", "resetpowercooldown", "getpower", "setpowerduration" -> {
                switch (args.length) {
                    case 1 -> {
                        List<String> list = new ArrayList<>();
                        for(Player p : Bukkit.getOnlinePlayers()) list.add(p.getName());
                        return filter(list, args[0]);
                    }
                    default -> {
                        return List.of();
                    }
                }
            }

            case "givecompoundv" -> {
                switch (args.length) {
                    case 1 -> {
                        List<String> list = new ArrayList<>();
                        for(Player p : Bukkit.getOnlinePlayers()) list.add(p.getName());
                        list.addAll(PowersHandler.ITEM_POWERS);
                        list.addAll(PowersHandler.ITEM_2_POWERS);
                        list.addAll(PowersHandler.ITEM_NOUSAGE_POWERS);
                        return filter(list, args[0]);
                    }
                    case 2 -> {
                        List<String> list = new ArrayList<>();
                        list.addAll(PowersHandler.ITEM_POWERS);
                        list.addAll(PowersHandler.ITEM_2_POWERS);
                        list.addAll(PowersHandler.ITEM_NOUSAGE_POWERS);
                        return filter(list, args[1]);
                    }
                    default -> {
                        return List.of();
                    }
                }

            }

            case "showrecipe" -> {
                switch (args.length) {
                    case 1 -> {
                        List<String> list = new ArrayList<>();
                        for(Player p : Bukkit.getOnlinePlayers()) list.add(p.getName());
                        // Suggestions are the Recipes constant names, the same names
                        // ShowRecipeCommand later parses with Recipes.valueOf.
                        for(Recipes recipe : Commands.Recipes.values()) list.add(recipe.name());
                        return filter(list, args[0]);
                    }
                    case 2 -> {
                        List<String> list = new ArrayList<>();
                        for(Recipes recipe : Commands.Recipes.values()) list.add(recipe.name());
                        return filter(list, args[1]);
                    }
                    default -> {
                        return List.of();
                    }
                }
            }

            case "giveitem" -> {
                switch (args.length) {
                    case 1 -> {
                        List<String> list = new ArrayList<>();
                        for(Player p : Bukkit.getOnlinePlayers()) list.add(p.getName());
                        // Item suggestions mirror the PowersHandler.Items constant names, which
                        // GiveItemCommand parses with Items.valueOf.
                        for(PowersHandler.Items item : PowersHandler.Items.values()) list.add(item.name());
                        return filter(list, args[0]);
                    }
                    case 2 -> {
                        List<String> list = new ArrayList<>();
                        for(PowersHandler.Items item : PowersHandler.Items.values()) list.add(item.name());
                        return filter(list, args[1]);
                    }
                    default -> {
                        return List.of();
                    }
                }

            }
        }

        // Reached only for a command name that none of the cases match. Bukkit treats a null
        // result as a request for its default completion, which lists online player names.
        return null;
    }

    /**
     * Keeps the options whose lower-cased form starts with the lower-cased input, in their
     * original order and case. For input "dna", DNA_EXTRACTOR is kept but PRIMITIVE_COMPOUND_V_DNA
     * is not, since only prefixes count. An empty input keeps every option. Matching here ignores
     * case, but the handlers compare names and enum constants exactly, so only the suggested
     * spelling is accepted later.
     */
    private List<String> filter(List<String> options, String input) {

        List<String> result = new ArrayList<>();

        for (String option : options) {
            if (option.toLowerCase().startsWith(input.toLowerCase())) {
                result.add(option);
            }
        }

        return result;
    }

    /**
     * Unchecked marker thrown when a form that acts on the sender is run by a non-player. Each
     * handler catches it separately from NullPointerException and IllegalArgumentException, so it
     * sends "You must be a player" rather than the syntax message.
     */
    public static class PlayerNullException extends RuntimeException {

    }

    /**
     * Builds a chest with one head per power and opens it for p; p2 appears only in the title.
     * Slot i shows the i-th of the last PowersCount() constants of PowerItemsHeads.
     * PowerItemsHeads must therefore have at least PowersCount() constants, with the power heads
     * at its end.
     */
    private static void OpenGivePowersMenu(Player p, Player p2) {

        // Rounds the power count up to a whole number of nine-slot rows: 19 powers give (19+8)/9*9
        // = 27 slots, and 18 give exactly 18.
        int inventory_size = (PowersHandler.PowersCount()+9-1)/9*9;

        // Unlike the recipe views, this chest gets no PluginInventoryHolder; each head carries the
        // givepowers_menu_key flag instead.
        Inventory menu = Bukkit.createInventory(null, inventory_size, "Select a power for "+p2.getName());

        for (int i = 0; i < PowersHandler.PowersCount(); i++) {

            ItemStack item;

            // The index picks from the tail of the enum. With 25 constants and a PowersCount() of
            // 20, slot 0 reads constant 5 and slot 19 reads constant 24. The same expression is
            // repeated for the texture, display name and stored power name, so all four stay in
            // step.
            switch (PowersHandler.PowerItemsHeads.values()[PowersHandler.PowerItemsHeads.values().length-PowersHandler.PowersCount()+i].name()) {
                // The ender dragon and the two piglin types use vanilla head items. Every other
                // constant gets a player head skinned by its texture value.
                case "ENDER_DRAGON" ->
                        item = new ItemStack(Material.DRAGON_HEAD);
                case "PIGLIN", "PIGLIN_BRUTE" ->
                        item = new ItemStack(Material.PIGLIN_HEAD);
                default -> {
                    item = new ItemStack(Material.PLAYER_HEAD);
                    // The constant's getValue() string becomes the "textures" profile property.
                    // Setting that profile as the PROFILE data component is what gives the player
                    // head its skin.
                    ResolvableProfile profile = ResolvableProfile.resolvableProfile()
                            .addProperty(new ProfileProperty("textures", PowersHandler.PowerItemsHeads.values()[PowersHandler.PowerItemsHeads.values().length-PowersHandler.PowersCount()+i].getValue()))
                            .build();
                    item.setData(DataComponentTypes.PROFILE, profile);
                }
            }

            ItemMeta meta = item.getItemMeta();
            // The name is a translatable component built from the entity type's translation key,
            // so each client renders it in its own language. EntityType.fromName must resolve the
            // constant name, because a null result makes translationKey() throw. Italic is
            // switched off because custom item names otherwise render italic.
            meta.displayName(Component.translatable(EntityType.fromName(PowersHandler.PowerItemsHeads.values()[PowersHandler.PowerItemsHeads.values().length-PowersHandler.PowersCount()+i].name()).translationKey()).color(NamedTextColor.YELLOW).decoration(TextDecoration.ITALIC, false));
            // Each head stores the power name under power_key and a true flag under givepowers_menu_key.
            meta.getPersistentDataContainer().set(PowersHandler.power_key, PersistentDataType.STRING, PowersHandler.PowerItemsHeads.values()[PowersHandler.PowerItemsHeads.values().length-PowersHandler.PowersCount()+i].name());
            meta.getPersistentDataContainer().set(PowersHandler.givepowers_menu_key, PersistentDataType.BOOLEAN, true);
            item.setItemMeta(meta);

            // Slots past the power count, left over from rounding the size up, stay empty.
            menu.setItem(i, item);
        }

        // The chest opens for p even when its title names another player.
        p.openInventory(menu);
    }

    /**
     * Recipe identifiers accepted by /showrecipe. Recipes.valueOf needs the exact upper-case
     * constant name, so "dna_extractor" is rejected even though tab completion offers
     * DNA_EXTRACTOR for it.
     */
    public enum Recipes {
        DNA_EXTRACTOR,
        PRIMITIVE_COMPOUND_V,
        PRIMITIVE_V1,
        PRIMITIVE_COMPOUND_V_DNA,
        PRIMITIVE_V1_DNA,
        UNSTABLE_COMPOUND_V,
        UNSTABLE_V1,
        COMPOUND_V,
        V1,
        RADIOACTIVE_BREW
    }

    /**
     * Opens for p an inventory laid out as the named recipe. Every branch builds a fresh inventory
     * owned by a PluginInventoryHolder. Ingredient names read from config go through
     * Material.valueOf, and an unknown name throws IllegalArgumentException, which
     * ShowRecipeCommand's outer catch reports as a syntax error.
     */
    private void ShowRecipe(Player p, Recipes recipe) {

        switch (recipe) {

            case DNA_EXTRACTOR -> {

                // In a workbench inventory, slot 0 is the result and slots 1 to 9 are the 3x3
                // grid, read left to right and top to bottom.
                Inventory menu = Bukkit.createInventory(new PluginInventoryHolder(), InventoryType.WORKBENCH);

                // Filling starts at slot 2 because the grid's first cell, slot 1, holds the
                // shears.
                int i = 2;

                menu.setItem(1, new ItemStack(Material.SHEARS));

                // Config entries fill the grid in list order, so three entries land in slots 2, 3
                // and 4. After the shears, the grid offers eight cells, slots 2 to 9.
                for (String material : plugin.config.dna_extractor_crafting_items) {
                    menu.setItem(i, new ItemStack(Material.valueOf(material)));
                    i++;
                }

                // The DNA extractor item is shown in the result slot.
                menu.setItem(0, PowersHandler.DNA_EXTRACTOR);

                p.openInventory(menu);
            }

            case PRIMITIVE_COMPOUND_V -> {

                // An awkward potion is shown in the bottle slot under the configured ingredient.
                ItemStack awkward_potion = new ItemStack(Material.POTION);
                PotionMeta awkward_potion_meta = (PotionMeta) awkward_potion.getItemMeta();
                awkward_potion_meta.setBasePotionType(PotionType.AWKWARD);

                awkward_potion.setItemMeta(awkward_potion_meta);

                // The configured material goes in the ingredient slot. No page buttons are added,
                // so both page arguments are null.
                p.openInventory(CreateBrewingInventory(new ItemStack(Material.valueOf(plugin.config.primitive_compound_v_item_for_brew)), awkward_potion, null, null));

            }

            case PRIMITIVE_V1 -> {
                ItemStack awkward_potion = new ItemStack(Material.POTION);
                PotionMeta awkward_potion_meta = (PotionMeta) awkward_potion.getItemMeta();
                awkward_potion_meta.setBasePotionType(PotionType.AWKWARD);

                awkward_potion.setItemMeta(awkward_potion_meta);

                // Same layout as the primitive Compound V recipe, using the V1 material name from
                // config.
                p.openInventory(CreateBrewingInventory(new ItemStack(Material.valueOf(plugin.config.primitive_v1_item_for_brew)), awkward_potion, null, null));
            }

            case PRIMITIVE_COMPOUND_V_DNA -> {
                // Shows PowersHandler.DNA as the ingredient over a PRIMITIVE_V potion made by
                // createPotion.
                p.openInventory(CreateBrewingInventory(PowersHandler.DNA, PowersHandler.createPotion(PowersHandler.CompoundType.PRIMITIVE_V, null, null), null, null));
            }

            case PRIMITIVE_V1_DNA -> {
                p.openInventory(CreateBrewingInventory(PowersHandler.DNA, PowersHandler.createPotion(PowersHandler.CompoundType.PRIMITIVE_V1, null, null), null, null));
            }

            case UNSTABLE_COMPOUND_V -> {
                // The bottle is a primitive V potion marked with a gray "DNA" line placed first in
                // its lore, so the view shows the DNA-bearing version as the input.
                ItemStack primitive_compound_v_dna = PowersHandler.createPotion(PowersHandler.CompoundType.PRIMITIVE_V, null, null);
                ItemMeta primitive_compound_v_dna_meta = primitive_compound_v_dna.getItemMeta();

                // lore() can be null on an item without lore. Here the marker is put in front of a
                // copy of the existing lines; in the else branch it becomes the only line.
                if (primitive_compound_v_dna_meta.lore() != null) {

                    List<Component> new_lore = new ArrayList<>();
                    new_lore.add(Component.text("DNA").color(NamedTextColor.GRAY));
                    for (Component component : primitive_compound_v_dna_meta.lore()) new_lore.add(component);

                    primitive_compound_v_dna_meta.lore(new_lore);
                }
                else {
                    primitive_compound_v_dna_meta.lore(List.of(Component.text("DNA").color(NamedTextColor.GRAY)));
                }
                // getItemMeta hands back a copy, so the edited lore reaches the item only once the
                // meta is set back.
                primitive_compound_v_dna.setItemMeta(primitive_compound_v_dna_meta);

                p.openInventory(CreateBrewingInventory(new ItemStack(Material.valueOf(plugin.config.unstable_compound_v_item_for_brew)), primitive_compound_v_dna, null, null));
            }

            case UNSTABLE_V1 -> {

                // Same marking as the Compound V branch, applied to a primitive V1 potion.
                ItemStack primitive_v1_dna = PowersHandler.createPotion(PowersHandler.CompoundType.PRIMITIVE_V1, null, null);
                ItemMeta primitive_v1_dna_meta = primitive_v1_dna.getItemMeta();

                if (primitive_v1_dna_meta.lore() != null) {

                    List<Component> new_lore = new ArrayList<>();
                    new_lore.add(Component.text("DNA").color(NamedTextColor.GRAY));
                    for (Component component : primitive_v1_dna_meta.lore()) new_lore.add(component);

                    primitive_v1_dna_meta.lore(new_lore);
                }
                else {
                    primitive_v1_dna_meta.lore(List.of(Component.text("DNA").color(NamedTextColor.GRAY)));
                }
                primitive_v1_dna.setItemMeta(primitive_v1_dna_meta);

                p.openInventory(CreateBrewingInventory(new ItemStack(Material.valueOf(plugin.config.unstable_v1_item_for_brew)), primitive_v1_dna, null, null));
            }

            case COMPOUND_V -> {

                // Mirrors the unstable step one tier up: an UNSTABLE_V potion gets the leading
                // "DNA" lore line and is then shown under the configured ingredient.
                ItemStack unstable_compound_v_dna = PowersHandler.createPotion(PowersHandler.CompoundType.UNSTABLE_V, null, null);
                ItemMeta unstable_compound_v_dna_meta = unstable_compound_v_dna.getItemMeta();

                if (unstable_compound_v_dna_meta.lore() != null) {

                    List<Component> new_lore = new ArrayList<>();
                    new_lore.add(Component.text("DNA").color(NamedTextColor.GRAY));
                    for (Component component : unstable_compound_v_dna_meta.lore()) new_lore.add(component);

                    unstable_compound_v_dna_meta.lore(new_lore);
                }
                else {
                    unstable_compound_v_dna_meta.lore(List.of(Component.text("DNA").color(NamedTextColor.GRAY)));
                }
                unstable_compound_v_dna.setItemMeta(unstable_compound_v_dna_meta);

                p.openInventory(CreateBrewingInventory(new ItemStack(Material.valueOf(plugin.config.compound_v_item_for_brew)), unstable_compound_v_dna, null, null));
            }

            case V1 -> {

                // The V1 line of the same step, marking an UNSTABLE_V1 potion.
                ItemStack unstable_v1_dna = PowersHandler.createPotion(PowersHandler.CompoundType.UNSTABLE_V1, null, null);
                ItemMeta unstable_v1_dna_meta = unstable_v1_dna.getItemMeta();

                if (unstable_v1_dna_meta.lore() != null) {

                    List<Component> new_lore = new ArrayList<>();
                    new_lore.add(Component.text("DNA").color(NamedTextColor.GRAY));
                    for (Component component : unstable_v1_dna_meta.lore()) new_lore.add(component);

                    unstable_v1_dna_meta.lore(new_lore);
                }
                else {
                    unstable_v1_dna_meta.lore(List.of(Component.text("DNA").color(NamedTextColor.GRAY)));
                }
                unstable_v1_dna.setItemMeta(unstable_v1_dna_meta);

                p.openInventory(CreateBrewingInventory(new ItemStack(Material.valueOf(plugin.config.v1_item_for_brew)), unstable_v1_dna, null, null));
            }

            case RADIOACTIVE_BREW -> {

                // A plain water bottle is the base here, and the copper ingot ingredient is fixed
                // rather than read from config.
                ItemStack water_bottle = new ItemStack(Material.POTION);
                PotionMeta water_bottle_meta = (PotionMeta) water_bottle.getItemMeta();
                water_bottle_meta.setBasePotionType(PotionType.WATER);

                water_bottle.setItemMeta(water_bottle_meta);

                // This is the only recipe with a page button. "radioactive_brew_recipe_page2" is
                // handed to CreatePageSwitchButton as the next-page target, and there is no
                // previous page.
                p.openInventory(CreateBrewingInventory(new ItemStack(Material.COPPER_INGOT), water_bottle, "radioactive_brew_recipe_page2", null));
            }
        }
    }

    /**
     * Lays out a brewing stand view, where slots 0 to 2 are the bottle slots, 3 is the ingredient
     * and 4 is the fuel. The lower ingredient fills the first bottle slot and blaze powder fills
     * the fuel slot. Optional page buttons use the other two bottle slots: next in slot 2,
     * previous in slot 1. A null page string leaves its slot empty.
     */
    public static Inventory CreateBrewingInventory(ItemStack upper_ingredient, ItemStack lower_ingredient, String next_page, String previous_page) {

        Inventory menu = Bukkit.createInventory(new PluginInventoryHolder(), InventoryType.BREWING);

        menu.setItem(0, lower_ingredient);
        menu.setItem(3, upper_ingredient);
        menu.setItem(4, new ItemStack(Material.BLAZE_POWDER));

        if (next_page != null) {
            menu.setItem(2, PowersHandler.CreatePageSwitchButton(true, next_page));
        }
        if (previous_page != null) {
            menu.setItem(1, PowersHandler.CreatePageSwitchButton(false, previous_page));
        }

        return menu;
    }

    /**
     * Three forms. No argument opens the power menu for the sender. One argument is either an
     * online player's exact name, which opens the menu to pick that player's power, or a power
     * name given straight to the sender. Two arguments give the named player the power. Any other
     * count falls through the switch without a message.
     */
    private void GivePowersCommand(CommandSender sender, String[] args) {

        Player p = sender instanceof Player? (Player) sender : null;

        try {

            switch (args.length) {

                case 0 -> {

                    if (p == null) throw new PlayerNullException();

                    give_powers_to_player.remove(p);
                    // With no target, the sender is both the viewer and the player named in the
                    // title.
                    OpenGivePowersMenu(p, p);
                }

                case 1 -> {

                    if (p == null) throw new PlayerNullException();

                    boolean is_args_player = false;

                    // The name must match exactly, case included, before it is resolved with
                    // Bukkit.getPlayer. If an online player's name equals a power name, the player
                    // branch wins.
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        if (args[0].equals(player.getName())) {
                            is_args_player = true;
                        }
                    }
                    if (is_args_player) {
                        // The map records whom the viewer is choosing for, and the menu title
                        // names that target.
                        give_powers_to_player.put(p, Bukkit.getPlayer(args[0]));
                        OpenGivePowersMenu(p, Bukkit.getPlayer(args[0]));
                    }
                    else{

                        // A name that is no power is refused before anything changes, as
                        // /givecompoundv does; RADIOACTIVE is allowed besides the three lists.
                        if (!PowersHandler.ITEM_POWERS.contains(args[0]) && !PowersHandler.ITEM_2_POWERS.contains(args[0]) && !PowersHandler.ITEM_NOUSAGE_POWERS.contains(args[0]) && !args[0].equals(PowersHandler.CompoundType.RADIOACTIVE.name())) throw new IllegalArgumentException();

                        // Any existing power is removed before the new one is given, except for
                        // RADIOACTIVE, which is added on top. A player can therefore hold a power
                        // and be radioactive at once, the case GetPowerCommand reports.
                        if (PowersHandler.hasPlayerPower(p) && !args[0].equals(PowersHandler.CompoundType.RADIOACTIVE.name())) plugin.powershandler.RemovePowers(p);

                        plugin.powershandler.GivePowers(p, args[0]);
                        sender.sendMessage(Component.text("Gave ")
                                .append(PowersHandler.GetPowerWithHoverInChat(args[0]))
                                .append(Component.text(" power to "))
                                .append(PowersHandler.PlayerNameWithHoverInfo(p)));
                    }
                }

                case 2 -> {

                    // Same validation as the one-argument form. Here the target comes straight
                    // from Bukkit.getPlayer without the online-name loop, and the sender is not
                    // checked, so the console can use this form.
                    if (!PowersHandler.ITEM_POWERS.contains(args[1]) && !PowersHandler.ITEM_2_POWERS.contains(args[1]) && !PowersHandler.ITEM_NOUSAGE_POWERS.contains(args[1]) && !args[1].equals(PowersHandler.CompoundType.RADIOACTIVE.name())) throw new IllegalArgumentException();
                    if (PowersHandler.hasPlayerPower(Bukkit.getPlayer(args[0])) && !args[1].equals(PowersHandler.CompoundType.RADIOACTIVE.name())) plugin.powershandler.RemovePowers(Bukkit.getPlayer(args[0]));
                    plugin.powershandler.GivePowers(Bukkit.getPlayer(args[0]), args[1]);
                    sender.sendMessage(Component.text("Gave ")
                            .append(PowersHandler.GetPowerWithHoverInChat(args[1]))
                            .append(Component.text(" power to "))
                            .append(PowersHandler.PlayerNameWithHoverInfo(Bukkit.getPlayer(args[0]))));
                }
            }
        }
        catch (PlayerNullException e) {
            sender.sendMessage(Component.text("You must be a player to use this command.").color(NamedTextColor.RED));
        }
        catch (NullPointerException | IllegalArgumentException e) {
            // Any NullPointerException or IllegalArgumentException raised inside the switch ends
            // here, including one from a PowersHandler call, and is reported as a syntax error.
            sender.sendMessage(Component.text("Wrong syntax. /givepowers [empty (for menu)/player (for both power and menu)/power] [power]").color(NamedTextColor.RED));
        }
    }

    /**
     * With no argument, the sender's own powers are removed; otherwise only args[0] is read and
     * extra arguments are ignored. Both forms check hasPlayerPower first and answer "has no
     * powers" when there is nothing to remove.
     */
    private void RemovePowersCommand(CommandSender sender, String[] args) {

        Player p = sender instanceof Player? (Player) sender : null;

        try {

            if (args.length == 0) {

                if (p == null) throw new PlayerNullException();

                if (PowersHandler.hasPlayerPower(p)) {
                    plugin.powershandler.RemovePowers(p);
                    sender.sendMessage(Component.text("Removed all powers from ")
                            .append(PowersHandler.PlayerNameWithHoverInfo(p)));
                }
                else sender.sendMessage(Component.empty()
                        .append(PowersHandler.PlayerNameWithHoverInfo(p))
                        .append(Component.text(" has no powers")));
            }
            else {

                boolean is_args_player = false;

                // The loop does not stop at the first hit; is_args_player ends up true if any
                // online name matches exactly.
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (args[0].equals(player.getName())) {
                        is_args_player = true;
                    }
                }
                if (is_args_player) {

                    if (PowersHandler.hasPlayerPower(Bukkit.getPlayer(args[0]))) {
                        plugin.powershandler.RemovePowers(Bukkit.getPlayer(args[0]));
                        sender.sendMessage(Component.text("Removed all powers from ")
                                .append(PowersHandler.PlayerNameWithHoverInfo(Bukkit.getPlayer(args[0]))));
                    }
                    else sender.sendMessage(Component.empty()
                            .append(PowersHandler.PlayerNameWithHoverInfo(Bukkit.getPlayer(args[0])))
                            .append(Component.text(" has no powers")));
                    }
                    else {
                    // A name with no exact online match is reported as not found rather than as a
                    // syntax error.
                    sender.sendMessage(Component.text(args[0]+" not found").color(NamedTextColor.RED));
                }
            }
        }
        catch (PlayerNullException e) {
            sender.sendMessage(Component.text("You must be a player to use this command.").color(NamedTextColor.RED));
        }
        catch (NullPointerException | IllegalArgumentException e) {
            sender.sendMessage(Component.text("Wrong syntax. /removepowers [empty/player]").color(NamedTextColor.RED));
        }
    }

    /**
     * Removes power items from one player in three passes: the contents, the four armor slots,
     * then the off hand. With no argument the target is the sender; otherwise it is the player
     * whose exact online name is args[0].
     */
    private void ClearPowerItemsCommand(CommandSender sender, String[] args) {

        Player p = sender instanceof Player? (Player) sender : null;

        try {

            if (args.length == 0) {

                if (p == null) throw new PlayerNullException();

                for (ItemStack item : p.getInventory().getContents()) {
                    // Inventory.remove(ItemStack) takes out every stack equal to the one found,
                    // amount included, so identical duplicates go on the first match.
                    if (PowersHandler.isPowerItem(item)) p.getInventory().remove(item);
                }

                // getArmorContents lists boots, leggings, chestplate and helmet in that order, so
                // index i picks the setter. A power item worn as a helmet sits at i = 3 and is
                // cleared by setHelmet(null).
                for (int i = 0; i < p.getInventory().getArmorContents().length; i++) {
                    // The armor array is read again on each pass, so it reflects slots cleared
                    // earlier in the loop.
                    ItemStack item = p.getInventory().getArmorContents()[i];
                    if (PowersHandler.isPowerItem(item)) {
                        switch (i) {
                            case 0 -> p.getInventory().setBoots(null);
                            case 1 -> p.getInventory().setLeggings(null);
                            case 2 -> p.getInventory().setChestplate(null);
                            case 3 -> p.getInventory().setHelmet(null);
                        }
                    }
                }

                // The off hand is checked on its own and cleared through its equipment slot.
                if (PowersHandler.isPowerItem(p.getInventory().getItemInOffHand())) p.getInventory().setItem(EquipmentSlot.OFF_HAND, null);

                // The confirmation is sent whether or not any power item was found.
                sender.sendMessage(Component.text("Cleared all power items from ")
                        .append(PowersHandler.PlayerNameWithHoverInfo(p)));
            }
                else{

                    boolean is_args_player = false;

                    for (Player player : Bukkit.getOnlinePlayers()) {
                        if (args[0].equals(player.getName())) {
                            is_args_player = true;
                        }
                    }
                    if (is_args_player) {
                        // Resolved only after the exact-name loop has found this player online.
                        Player p2 = Bukkit.getPlayer(args[0]);

                        for (ItemStack item : p2.getInventory().getContents()) {
                            if (PowersHandler.isPowerItem(item)) p2.getInventory().remove(item);
                        }

                        // Same boots-to-helmet index mapping as in the sender branch.
                        for (int i = 0; i < p2.getInventory().getArmorContents().length; i++) {
                            ItemStack item = p2.getInventory().getArmorContents()[i];
                            if (PowersHandler.isPowerItem(item)) {
                                switch (i) {
                                    case 0 -> p2.getInventory().setBoots(null);
                                    case 1 -> p2.getInventory().setLeggings(null);
                                    case 2 -> p2.getInventory().setChestplate(null);
                                    case 3 -> p2.getInventory().setHelmet(null);
                                }
                            }
                        }

                        if (PowersHandler.isPowerItem(p2.getInventory().getItemInOffHand())) p2.getInventory().setItem(EquipmentSlot.OFF_HAND, null);

                        sender.sendMessage(Component.text("Cleared all power items from ")
                                .append(PowersHandler.PlayerNameWithHoverInfo(p2)));
                    }
                    else {
                        sender.sendMessage(Component.text(args[0]+" not found").color(NamedTextColor.RED));
                    }
            }
        }
        catch (PlayerNullException e) {
            sender.sendMessage(Component.text("You must be a player to use this command.").color(NamedTextColor.RED));
        }
        catch (NullPointerException | IllegalArgumentException e) {
            sender.sendMessage(Component.text("Wrong syntax. /clearpoweritems [empty/player]").color(NamedTextColor.RED));
        }
    }

    /**
     * Deletes the power_cooldown_key entry from the sender's or a named online player's persistent
     * data. The confirmation is sent without checking whether an entry was there.
     */
    private void ResetPowerCooldownCommand(CommandSender sender, String[] args) {

        Player p = sender instanceof Player? (Player) sender : null;

        try {

            if (args.length == 0) {

                if (p == null) throw new PlayerNullException();

                // This command counts removing the power_cooldown_key entry as a reset. No replacement value is
                // written.
                p.getPersistentDataContainer().remove(PowersHandler.power_cooldown_key);
                sender.sendMessage(Component.text("Reset power abilities cooldown for ")
                        .append(PowersHandler.PlayerNameWithHoverInfo(p)));
            }
                else{

                    boolean is_args_player = false;

                    for (Player player : Bukkit.getOnlinePlayers()) {
                        if (args[0].equals(player.getName())) {
                            is_args_player = true;
                        }
                    }
                    if (is_args_player) {
                        // The named player's entry is removed the same way as the sender's.
                        Bukkit.getPlayer(args[0]).getPersistentDataContainer().remove(PowersHandler.power_cooldown_key);
                        sender.sendMessage(Component.text("Reset power abilities cooldown for ")
                                .append(PowersHandler.PlayerNameWithHoverInfo(Bukkit.getPlayer(args[0]))));
                    }
                    else {
                        sender.sendMessage(Component.text(args[0]+" not found").color(NamedTextColor.RED));
                    }
            }
        }
        catch (PlayerNullException e) {
            sender.sendMessage(Component.text("You must be a player to use this command.").color(NamedTextColor.RED));
        }
        catch (NullPointerException | IllegalArgumentException e) {
            sender.sendMessage(Component.text("Wrong syntax. /resetpowercooldown [empty/player]").color(NamedTextColor.RED));
        }
    }

    /**
     * Reports whether a player has a power, which one, and the stored duration, formatted by
     * TimeFormatter from the power_duration_key integer. A radioactive player gets the same
     * message followed by " and is " and the RADIOACTIVE name.
     */
    private void GetPowerCommand(CommandSender sender, String[] args) {

        Player p = sender instanceof Player? (Player) sender : null;

        try {

            if (args.length == 0) {

                if (p == null) throw new PlayerNullException();

                if (PowersHandler.hasPlayerPower(p)) {

                    // The two messages differ only in the radioactive suffix. hasPlayerPower is
                    // tested first, so a player without a power gets "has no powers" and
                    // isPlayerRadioactive is never asked.
                    if (!PowersHandler.isPlayerRadioactive(p)) {
                        sender.sendMessage(Component.empty()
                                .append(PowersHandler.PlayerNameWithHoverInfo(p))
                                .append(Component.text(" has "))
                                .append(PowersHandler.GetPowerWithHoverInChat(PowersHandler.getPlayerPower(p)))
                                .append(Component.text(" power for "))
                                .append(Component.text(PowersHandler.TimeFormatter(p.getPersistentDataContainer().get(PowersHandler.power_duration_key, PersistentDataType.INTEGER))).color(NamedTextColor.GRAY)));
                    }
                    else {
                        sender.sendMessage(Component.empty()
                                .append(PowersHandler.PlayerNameWithHoverInfo(p))
                                .append(Component.text(" has "))
                                .append(PowersHandler.GetPowerWithHoverInChat(PowersHandler.getPlayerPower(p)))
                                .append(Component.text(" power for "))
                                .append(Component.text(PowersHandler.TimeFormatter(p.getPersistentDataContainer().get(PowersHandler.power_duration_key, PersistentDataType.INTEGER))).color(NamedTextColor.GRAY))
                                .append(Component.text(" and is "))
                                .append(PowersHandler.GetPowerWithHoverInChat(PowersHandler.CompoundType.RADIOACTIVE.name())));
                    }
                }
                else sender.sendMessage(Component.empty()
                        .append(PowersHandler.PlayerNameWithHoverInfo(p))
                        .append(Component.text(" has no powers")));
            }
            else{

                boolean is_args_player = false;

                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (args[0].equals(player.getName())) {
                        is_args_player = true;
                    }
                }
                if (is_args_player) {

                    if (PowersHandler.hasPlayerPower(Bukkit.getPlayer(args[0]))) {

                        if (!PowersHandler.isPlayerRadioactive(Bukkit.getPlayer(args[0]))) {
                            sender.sendMessage(Component.empty()
                                    .append(PowersHandler.PlayerNameWithHoverInfo(Bukkit.getPlayer(args[0])))
                                    .append(Component.text(" has "))
                                    .append(PowersHandler.GetPowerWithHoverInChat(PowersHandler.getPlayerPower(Bukkit.getPlayer(args[0]))))
                                    .append(Component.text(" power for "))
                                    .append(Component.text(PowersHandler.TimeFormatter(Bukkit.getPlayer(args[0]).getPersistentDataContainer().get(PowersHandler.power_duration_key, PersistentDataType.INTEGER))).color(NamedTextColor.GRAY)));
                        }
                        else {
                            sender.sendMessage(Component.empty()
                                    .append(PowersHandler.PlayerNameWithHoverInfo(Bukkit.getPlayer(args[0])))
                                    .append(Component.text(" has "))
                                    .append(PowersHandler.GetPowerWithHoverInChat(PowersHandler.getPlayerPower(Bukkit.getPlayer(args[0]))))
                                    .append(Component.text(" power for "))
                                    .append(Component.text(PowersHandler.TimeFormatter(Bukkit.getPlayer(args[0]).getPersistentDataContainer().get(PowersHandler.power_duration_key, PersistentDataType.INTEGER))).color(NamedTextColor.GRAY))
                                    .append(Component.text(" and is "))
                                    .append(PowersHandler.GetPowerWithHoverInChat(PowersHandler.CompoundType.RADIOACTIVE.name())));
                        }
                    }
                    else sender.sendMessage(Component.empty()
                            .append(PowersHandler.PlayerNameWithHoverInfo(Bukkit.getPlayer(args[0])))
                            .append(Component.text(" has no powers")));
                }
                else {
                    sender.sendMessage(Component.text(args[0]+" not found").color(NamedTextColor.RED));
                }
            }
        }
        catch (PlayerNullException e) {
            sender.sendMessage(Component.text("You must be a player to use this command.").color(NamedTextColor.RED));
        }
        catch (NullPointerException | IllegalArgumentException e) {
            sender.sendMessage(Component.text("Wrong syntax. /getpower [empty/player]").color(NamedTextColor.RED));
        }
    }

    /**
     * Puts a potion made by createPotion from a compound type and an entity type into a player's
     * inventory, instead of granting the power. Unlike /givepowers, RADIOACTIVE is not accepted.
     * An unknown power name gets its own "Invalid power." message instead of the syntax text.
     */
    private void GiveCompoundVCommand(CommandSender sender, String[] args) {

        Player p = sender instanceof Player? (Player) sender : null;

        try {

            switch (args.length) {

                // No argument is treated as a syntax error by throwing into the outer catch.
                case 0 -> throw new IllegalArgumentException();

                case 1 -> {

                    if (p == null) throw new PlayerNullException();

                    if (!PowersHandler.ITEM_POWERS.contains(args[0]) && !PowersHandler.ITEM_2_POWERS.contains(args[0]) && !PowersHandler.ITEM_NOUSAGE_POWERS.contains(args[0])) {
                        sender.sendMessage(Component.text("Invalid power.").color(NamedTextColor.RED));
                    }
                    else {

                        PowersHandler.CompoundType type;

                        // A power name containing "_V1" selects the V1 compound, and every "_V1"
                        // is stripped before the entity lookup. For example, ENDER_DRAGON_V1 would
                        // become a V1 potion for ENDER_DRAGON, while ENDER_DRAGON alone gives a V
                        // potion.
                        if (!args[0].contains("_V1")) type = PowersHandler.CompoundType.V;
                        else type = PowersHandler.CompoundType.V1;

                        // addItem returns the stacks it could not place. Any leftover is dropped
                        // at the player's feet, so a full inventory still gets the potion.
                        HashMap<Integer, ItemStack> not_added = p.getInventory().addItem(PowersHandler.createPotion(type, EntityType.fromName(args[0].replace("_V1", "")), null));

                        if (!not_added.isEmpty()) {
                            for (Integer key : not_added.keySet()) {
                                p.getWorld().dropItemNaturally(p.getLocation(), not_added.get(key));
                            }
                        }

                        sender.sendMessage(Component.text("Gave ")
                                .append(PowersHandler.GetPowerWithHoverInChat(args[0]))
                                .append(Component.text(" to "))
                                .append(PowersHandler.PlayerNameWithHoverInfo(p)));
                    }
                }

                // The sender is not checked here, so this form also works from the console.
                case 2 -> {

                    boolean is_args_player = false;

                    for (Player player : Bukkit.getOnlinePlayers()) {
                        if (args[0].equals(player.getName())) {
                            is_args_player = true;
                        }
                    }
                    if (is_args_player) {
                        if (!PowersHandler.ITEM_POWERS.contains(args[1]) && !PowersHandler.ITEM_2_POWERS.contains(args[1]) && !PowersHandler.ITEM_NOUSAGE_POWERS.contains(args[1])) {
                            sender.sendMessage(Component.text("Invalid power.").color(NamedTextColor.RED));
                        }
                        else {

                            PowersHandler.CompoundType type;

                            if (!args[1].contains("_V1")) type = PowersHandler.CompoundType.V;
                            else type = PowersHandler.CompoundType.V1;

                            HashMap<Integer, ItemStack> not_added = Bukkit.getPlayer(args[0]).getInventory().addItem(PowersHandler.createPotion(type, EntityType.fromName(args[1].replace("_V1","")), null));
                            if (!not_added.isEmpty()) {
                                for (Integer key : not_added.keySet()) {
                                    Bukkit.getPlayer(args[0]).getWorld().dropItemNaturally(Bukkit.getPlayer(args[0]).getLocation(), not_added.get(key));
                                }
                            }
                            sender.sendMessage(Component.text("Gave ")
                                    .append(PowersHandler.GetPowerWithHoverInChat(args[1]))
                                    .append(Component.text(" to "))
                                    .append(PowersHandler.PlayerNameWithHoverInfo(Bukkit.getPlayer(args[0]))));
                        }
                    }
                    else {
                        sender.sendMessage(Component.text(args[0]+" not found").color(NamedTextColor.RED));
                    }
                }
            }
        }
        catch (PlayerNullException e) {
            sender.sendMessage(Component.text("You must be a player to use this command.").color(NamedTextColor.RED));
        }
        catch (NullPointerException | IllegalArgumentException e) {
            sender.sendMessage(Component.text("Wrong syntax. /givecompoundv [player/power] [power]").color(NamedTextColor.RED));
        }
    }

    /**
     * One argument changes the sender's duration; two arguments change a named online player's.
     * Parse errors are caught inside each branch and answered with "Invalid duration."; any other
     * IllegalArgumentException reaches the outer syntax message.
     */
    private void SetPowerDurationCommand(CommandSender sender, String[] args) {

        Player p = sender instanceof Player? (Player) sender : null;

        try {

            switch (args.length) {

                case 0 -> throw new IllegalArgumentException();

                case 1 -> {

                    if (p == null) throw new PlayerNullException();

                    // Integer.valueOf throws NumberFormatException for text such as "abc" or
                    // "10.5" and for numbers outside int range. That exception is an
                    // IllegalArgumentException, so without this inner try the outer catch would
                    // report it as wrong syntax instead of an invalid duration.
                    try {

                        int new_duration = Integer.valueOf(args[0]);

                        // Accepts 0 to 1200 inclusive, and only for a player who already has a
                        // power_duration_key entry. A successful change sends no confirmation.
                        if (p.getPersistentDataContainer().has(PowersHandler.power_duration_key) && new_duration <= 1200 && new_duration >= 0) {
                            p.getPersistentDataContainer().set(PowersHandler.power_duration_key, PersistentDataType.INTEGER, new_duration);
                        }
                        else if (!p.getPersistentDataContainer().has(PowersHandler.power_duration_key)) {
                            // Red is set on the empty parent, so the appended name and text
                            // inherit it unless they set their own color.
                            sender.sendMessage(Component.empty()
                                    .color(NamedTextColor.RED)
                                    .append(PowersHandler.PlayerNameWithHoverInfo(p))
                                    .append(Component.text(" has no powers")));
                        }
                        else if (!(new_duration <= 1200 && new_duration >= 0)) {
                            sender.sendMessage(Component.text("Duration must be between 0 and 1200.").color(NamedTextColor.RED));
                        }
                    }
                    catch (NumberFormatException e) {
                        sender.sendMessage(Component.text("Invalid duration.").color(NamedTextColor.RED));
                    }
                }

                // Like the other two-argument forms, this one has no sender check, so the console
                // can run it.
                case 2 -> {

                    boolean is_args_player = false;

                    for (Player player : Bukkit.getOnlinePlayers()) {
                        if (args[0].equals(player.getName())) {
                            is_args_player = true;
                        }
                    }
                    if (is_args_player) {
                        try {

                            // Same parsing and range rules as the sender form, applied to the
                            // named player's power_duration_key entry.
                            int new_duration = Integer.valueOf(args[1]);

                            if (Bukkit.getPlayer(args[0]).getPersistentDataContainer().has(PowersHandler.power_duration_key) && new_duration <= 1200 && new_duration >= 0) {
                                Bukkit.getPlayer(args[0]).getPersistentDataContainer().set(PowersHandler.power_duration_key, PersistentDataType.INTEGER, new_duration);
                            }
                            else if (!Bukkit.getPlayer(args[0]).getPersistentDataContainer().has(PowersHandler.power_duration_key)) {
                                sender.sendMessage(Component.empty()
                                        .color(NamedTextColor.RED)
                                        .append(PowersHandler.PlayerNameWithHoverInfo(Bukkit.getPlayer(args[0])))
                                        .append(Component.text(" has no powers")));
                            }
                            else if (!(new_duration <= 1200 && new_duration >= 0)) {
                                sender.sendMessage(Component.text("Duration must be between 0 and 1200.").color(NamedTextColor.RED));
                            }
                        }
                        catch (NumberFormatException e) {
                            sender.sendMessage(Component.text("Invalid duration.").color(NamedTextColor.RED));
                        }
                    }
                    else {
                        sender.sendMessage(Component.text(args[0]+" not found").color(NamedTextColor.RED));
                    }
                }
            }
        }
        catch (PlayerNullException e) {
            sender.sendMessage(Component.text("You must be a player to use this command.").color(NamedTextColor.RED));
        }
        catch (NullPointerException | IllegalArgumentException e) {
            sender.sendMessage(Component.text("Wrong syntax. /setpowerduration [player/duration] [duration]").color(NamedTextColor.RED));
        }
    }

    /**
     * Opens a recipe view for the sender or, with two arguments, for a named online player. The
     * recipe name is checked first and gets its own message; on success the sender gets no
     * confirmation.
     */
    private void ShowRecipeCommand(CommandSender sender, String[] args) {

        Player p = sender instanceof Player? (Player) sender : null;

        try {

            switch (args.length) {

                case 0 -> throw new IllegalArgumentException();

                case 1 -> {

                    if (p == null) throw new PlayerNullException();

                    try {
                        // The result is discarded; the call only proves the name is valid, so a
                        // bad name gets "Invalid recipe." instead of the syntax text. An
                        // IllegalArgumentException from inside ShowRecipe, such as one for a bad
                        // material name in config, is not caught here and still ends as a syntax
                        // message.
                        Recipes.valueOf(args[0]);
                    } catch (IllegalArgumentException e) {
                        sender.sendMessage(Component.text("Invalid recipe.").color(NamedTextColor.RED));
                        // Inside an arrow-form switch statement, break leaves the switch, so
                        // nothing runs after the message.
                        break;
                    }

                    // Recipes.valueOf runs again on the name that passed the check.
                    ShowRecipe(p, Recipes.valueOf(args[0]));

                }

                case 2 -> {

                    boolean is_args_player = false;

                    for (Player player : Bukkit.getOnlinePlayers()) {
                        if (args[0].equals(player.getName())) {
                            is_args_player = true;
                        }
                    }
                    if (is_args_player) {
                        try {
                            Recipes.valueOf(args[1]);
                        } catch (IllegalArgumentException e) {
                            sender.sendMessage(Component.text("Invalid recipe.").color(NamedTextColor.RED));
                            break;
                        }

                        // The named player, not the sender, sees the inventory.
                        ShowRecipe(Bukkit.getPlayer(args[0]), Recipes.valueOf(args[1]));
                    }
                    else {
                        sender.sendMessage(Component.text(args[0]+" not found").color(NamedTextColor.RED));
                    }
                }
            }
        }
        catch (PlayerNullException e) {
            sender.sendMessage(Component.text("You must be a player to use this command.").color(NamedTextColor.RED));
        }
        catch (NullPointerException | IllegalArgumentException e) {
            sender.sendMessage(Component.text("Wrong syntax. /showrecipe [player/recipe] [recipe]").color(NamedTextColor.RED));
        }
    }

    /**
     * Gives one PowersHandler.Items stack to the sender or to a named online player. The item name
     * is checked first and gets its own "Invalid item." message, and any part that does not fit is
     * dropped.
     */
    private void GiveItemCommand(CommandSender sender, String[] args) {

        Player p = sender instanceof Player? (Player) sender : null;

        try {

            switch (args.length) {

                case 0 -> throw new IllegalArgumentException();

                case 1 -> {

                    if (p == null) throw new PlayerNullException();

                    try {
                        // As in ShowRecipeCommand, this call only validates. valueOf throws for
                        // any name not spelled exactly like an Items constant.
                        PowersHandler.Items.valueOf(args[0]);
                    } catch (IllegalArgumentException e) {
                        sender.sendMessage(Component.text("Invalid item.").color(NamedTextColor.RED));
                        break;
                    }

                    HashMap<Integer, ItemStack> not_added = p.getInventory().addItem(PowersHandler.Items.valueOf(args[0]).getItemStack());

                    // Leftovers from addItem are dropped at the player's location, as in
                    // GiveCompoundVCommand.
                    if (!not_added.isEmpty()) {
                        for (Integer key : not_added.keySet()) {
                            p.getWorld().dropItemNaturally(p.getLocation(), not_added.get(key));
                        }
                    }

                    sender.sendMessage(Component.text("Gave ")
                            .append(PowersHandler.GetItemWithHoverInChat(PowersHandler.Items.valueOf(args[0]).getItemStack()))
                            .append(Component.text(" to "))
                            .append(PowersHandler.PlayerNameWithHoverInfo(p)));
                }

                case 2 -> {

                    boolean is_args_player = false;

                    for (Player player : Bukkit.getOnlinePlayers()) {
                        if (args[0].equals(player.getName())) {
                            is_args_player = true;
                        }
                    }
                    if (is_args_player) {
                        try {
                            PowersHandler.Items.valueOf(args[1]);
                        } catch (IllegalArgumentException e) {
                            sender.sendMessage(Component.text("Invalid item.").color(NamedTextColor.RED));
                            break;
                        }

                        HashMap<Integer, ItemStack> not_added = Bukkit.getPlayer(args[0]).getInventory().addItem(PowersHandler.Items.valueOf(args[1]).getItemStack());
                        if (!not_added.isEmpty()) {
                            for (Integer key : not_added.keySet()) {
                                Bukkit.getPlayer(args[0]).getWorld().dropItemNaturally(Bukkit.getPlayer(args[0]).getLocation(), not_added.get(key));
                            }
                        }

                        sender.sendMessage(Component.text("Gave ")
                                .append(PowersHandler.GetItemWithHoverInChat(PowersHandler.Items.valueOf(args[1]).getItemStack()))
                                .append(Component.text(" to "))
                                .append(PowersHandler.PlayerNameWithHoverInfo(Bukkit.getPlayer(args[0]))));
                    }
                    else {
                        sender.sendMessage(Component.text(args[0]+" not found").color(NamedTextColor.RED));
                    }
                }
            }
        }
        catch (PlayerNullException e) {
            sender.sendMessage(Component.text("You must be a player to use this command.").color(NamedTextColor.RED));
        }
        catch (NullPointerException | IllegalArgumentException e) {
            sender.sendMessage(Component.text("Wrong syntax. /giveitem [player/item] [item]").color(NamedTextColor.RED));
        }
    }
}
