/*
 * Drives each admin command as a player and from the console, then checks the player's persistent
 * data, the inventories and the messages sent back. A host line that starts with a player's name
 * runs the command as that player; a line with no name runs it as the console, and console()
 * returns the console's last message. Menu tests click through the power menu and the compound
 * choice. Most tests end by checking the messages for a wrong syntax, an unknown player, a console
 * sender with no target and an invalid value. Tab completion is compared as a set, so the order of
 * suggestions does not matter.
 */
package com.brinodor.mobpowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.standin.StandInEntities;
import org.bukkit.standin.StandInPlayer;
import org.junit.jupiter.api.Test;

class CommandsTest extends HostTestBase {

    /**
     * This exact text comes back whenever the console runs a command that needs a player but names
     * none.
     */
    private static final String NOT_PLAYER = "You must be a player to use this command.";

    /**
     * Returns null for a player without a power, which the removal tests rely on.
     */
    private static String power(Player p) {
        return p.getPersistentDataContainer().get(PowersHandler.power_key, PersistentDataType.STRING);
    }

    private static String title(Player p) {
        // The title is compared as plain text, so any colour or style in it does not affect the
        // result.
        return PlainTextComponentSerializer.plainText().serialize(p.getOpenInventory().title());
    }

    private static String tag(ItemStack item, org.bukkit.NamespacedKey key) {
        return item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
    }

    /**
     * The line has no player name in front, so the console runs it.
     */
    private String console(String line) {
        host.run(line);
        return server.console().received().getLast();
    }

    private Set<String> tab(Player p, String line) {
        // A set ignores the order of the suggestions and collapses duplicates.
        return new HashSet<>(server.tabComplete(p, line));
    }

    @Test
    void givePowersWithoutArgumentOpensTheMenuWithAHeadPerPower() {
        StandInPlayer alice = join("Alice");
        host.run("Alice /givepowers");
        assertEquals("Select a power for Alice", title(alice));
        Inventory menu = alice.getOpenInventory().getTopInventory();
        assertEquals(27, menu.getSize());
        // The first twenty slots hold power heads: BAT at 0, a dragon head at 6, ZOMBIE at 19, and
        // nothing at 20.
        for (int slot = 0; slot < 20; slot++) {
            assertTrue(menu.getItem(slot).getItemMeta().getPersistentDataContainer().has(PowersHandler.givepowers_menu_key));
        }
        assertEquals("BAT", tag(menu.getItem(0), PowersHandler.power_key));
        assertEquals(Material.DRAGON_HEAD, menu.getItem(6).getType());
        assertEquals("ZOMBIE", tag(menu.getItem(19), PowersHandler.power_key));
        assertNull(menu.getItem(20));
    }

    @Test
    void givePowersGivesToSenderOrNamedPlayerAndRadioactiveOnTop() {
        StandInPlayer alice = join("Alice");
        StandInPlayer bob = join("Bob");
        host.run("Alice /givepowers BLAZE");
        assertEquals("BLAZE", power(alice));
        // BLAZE's power item lands in slot 8 with the ITEM tag, ZOMBIE's item lands in slot 17,
        // and MOOSHROOM_V1's ITEM_2 lands in slot 7.
        assertEquals("ITEM", tag(alice.getInventory().getItem(8), PowersHandler.power_key));
        assertTrue(last(alice).startsWith("Gave ") && last(alice).endsWith(" power to Alice"));
        // a new power replaces the old one and its items
        host.run("Alice /givepowers ZOMBIE");
        assertEquals("ZOMBIE", power(alice));
        assertNull(alice.getInventory().getItem(8));
        assertEquals("ITEM", tag(alice.getInventory().getItem(17), PowersHandler.power_key));
        // RADIOACTIVE is added next to the current power instead of replacing it: the power stays
        // ZOMBIE and radioactive_key is set.
        host.run("/givepowers Alice RADIOACTIVE");
        assertEquals("ZOMBIE", power(alice));
        assertTrue(alice.getPersistentDataContainer().has(PowersHandler.radioactive_key));

        host.run("/givepowers Bo BAT"); // read as a player name, as the server's getPlayer does
        assertEquals("BAT", power(bob));
        host.run("Alice /givepowers Bob MOOSHROOM_V1");
        assertEquals("MOOSHROOM_V1", power(bob));
        assertEquals("ITEM_2", tag(bob.getInventory().getItem(7), PowersHandler.power_key));
        // A player name with no power opens the menu for the sender, titled for the named player,
        // and leaves that player's power unchanged.
        host.run("Alice /givepowers Bob");
        assertEquals("Select a power for Bob", title(alice));
        assertEquals("MOOSHROOM_V1", power(bob));

        assertEquals(NOT_PLAYER, console("/givepowers"));
        assertEquals(NOT_PLAYER, console("/givepowers BLAZE"));
        // For /givepowers, an unknown player name with the console as sender gets the syntax
        // message, not "not found" as the other commands give.
        assertTrue(console("/givepowers Nobody BLAZE").startsWith("Wrong syntax. /givepowers"));
        // a name that is no power changes nothing, in either form
        host.run("Bob /givepowers blaze");
        assertTrue(last(bob).startsWith("Wrong syntax. /givepowers"));
        host.run("Alice /givepowers Bob FOO");
        assertTrue(last(alice).startsWith("Wrong syntax. /givepowers"));
        assertEquals("MOOSHROOM_V1", power(bob));
        // The duration is still 1200 and the ITEM_2 item is still in slot 7, which shows that the
        // failed commands changed nothing.
        assertEquals(1200, bob.getPersistentDataContainer().get(PowersHandler.power_duration_key, PersistentDataType.INTEGER));
        assertEquals("ITEM_2", tag(bob.getInventory().getItem(7), PowersHandler.power_key));
    }

    @Test
    void menuHeadOpensCompoundChoiceWhichGivesThePowerToTheChosenPlayer() {
        StandInPlayer alice = join("Alice");
        StandInPlayer bob = join("Bob");
        alice.getInventory().setItem(9, new ItemStack(Material.STONE));
        host.run("Alice /givepowers");
        alice.clickSlot(27); // own slot 9 under the chest: cancelled
        assertNull(alice.getItemOnCursor());
        // Slot 1 of the menu is BLAZE; clicking it replaces the menu with a hopper holding the
        // base potion in slot 1 and the V1 potion in slot 3.
        alice.clickSlot(1); // BLAZE
        assertEquals("Select compound type", title(alice));
        Inventory hopper = alice.getOpenInventory().getTopInventory();
        assertEquals(InventoryType.HOPPER, hopper.getType());
        assertEquals("BLAZE", tag(hopper.getItem(1), PowersHandler.power_key));
        assertEquals("BLAZE_V1", tag(hopper.getItem(3), PowersHandler.power_key));
        alice.clickSlot(5); // own slot 9 under the hopper: cancelled
        assertNull(alice.getItemOnCursor());
        InventoryView view = alice.getOpenInventory();
        // The click event on slot 3 is cancelled, yet the click still gives BLAZE_V1, and the
        // cursor and the player's own stone stay untouched.
        assertTrue(StandInEntities.call(new InventoryClickEvent(view, view.getSlotType(3), 3, ClickType.LEFT,
                InventoryAction.PICKUP_ALL)).isCancelled()); // the potion is not taken
        assertEquals("BLAZE_V1", power(alice));
        assertNull(alice.getItemOnCursor());
        assertEquals(Material.STONE, alice.getInventory().getItem(9).getType());

        host.run("Alice /givepowers Bob");
        // The menu was opened for Bob, so this choice gives Bob the power and leaves Alice's power
        // as it was.
        alice.clickSlot(19); // ZOMBIE
        alice.clickSlot(1);
        assertEquals("ZOMBIE", power(bob));
        assertEquals("BLAZE_V1", power(alice));
        assertTrue(last(bob).endsWith(" power to Bob"));
        // the choice of player is used once, and forgotten when left unused
        host.run("Alice /givepowers Bob");
        // Running the command again with no name sets the target back to the sender, so the choice
        // made next goes to Alice.
        host.run("Alice /givepowers");
        assertEquals("Select a power for Alice", title(alice));
        alice.clickSlot(0);
        alice.clickSlot(1);
        assertEquals("BAT", power(alice));
        assertEquals("ZOMBIE", power(bob));
    }

    @Test
    void removePowers() {
        StandInPlayer alice = join("Alice");
        host.run("Alice /givepowers BLAZE");
        host.run("Alice /removepowers");
        // Removing a power also removes its item from slot 8, and a second removal reports that
        // the player has no powers.
        assertEquals("Removed all powers from Alice", last(alice));
        assertNull(power(alice));
        assertNull(alice.getInventory().getItem(8));
        host.run("Alice /removepowers");
        assertEquals("Alice has no powers", last(alice));
        host.run("Alice /givepowers BLAZE");
        assertEquals("Removed all powers from Alice", console("/removepowers Alice"));
        assertNull(power(alice));
        assertEquals("Alice has no powers", console("/removepowers Alice"));
        assertEquals("Nobody not found", console("/removepowers Nobody"));
        assertEquals(NOT_PLAYER, console("/removepowers"));
    }

    @Test
    void clearPowerItemsLeavesThePower() {
        StandInPlayer alice = join("Alice");
        host.run("Alice /givepowers WARDEN_V1");
        ItemStack item = alice.getInventory().getItem(8);
        // Copies of the power item are put in the helmet slot and the off hand to check that
        // clearing reaches those slots as well.
        alice.getInventory().setHelmet(item);
        alice.getInventory().setItemInOffHand(item);
        host.run("Alice /clearpoweritems");
        assertEquals("Cleared all power items from Alice", last(alice));
        assertNull(alice.getInventory().getItem(8));
        assertNull(alice.getInventory().getItem(7));
        assertNull(alice.getInventory().getHelmet());
        // An empty off hand reads as an AIR item, not null.
        assertEquals(Material.AIR, alice.getInventory().getItemInOffHand().getType());
        assertEquals("WARDEN_V1", power(alice));
        host.run("/givepowers Alice BLAZE");
        assertEquals("Cleared all power items from Alice", console("/clearpoweritems Alice"));
        assertNull(alice.getInventory().getItem(8));
        assertEquals("Nobody not found", console("/clearpoweritems Nobody"));
        assertEquals(NOT_PLAYER, console("/clearpoweritems"));
    }

    @Test
    void resetPowerCooldown() {
        StandInPlayer alice = join("Alice");
        host.run("Alice /givepowers BLAZE");
        // Holding the BLAZE item in slot 8 sets the cooldown key, which the reset then removes.
        alice.holdSlot(8);
        assertTrue(alice.getPersistentDataContainer().has(PowersHandler.power_cooldown_key));
        host.run("Alice /resetpowercooldown");
        assertEquals("Reset power abilities cooldown for Alice", last(alice));
        assertFalse(alice.getPersistentDataContainer().has(PowersHandler.power_cooldown_key));
        alice.holdSlot(8);
        assertTrue(alice.getPersistentDataContainer().has(PowersHandler.power_cooldown_key));
        assertEquals("Reset power abilities cooldown for Alice", console("/resetpowercooldown Alice"));
        assertFalse(alice.getPersistentDataContainer().has(PowersHandler.power_cooldown_key));
        assertEquals("Nobody not found", console("/resetpowercooldown Nobody"));
        assertEquals(NOT_PLAYER, console("/resetpowercooldown"));
    }

    @Test
    void getPowerTellsPowerTimeLeftAndRadioactivity() {
        StandInPlayer alice = join("Alice");
        host.run("Alice /getpower");
        assertEquals("Alice has no powers", last(alice));
        host.run("Alice /givepowers BLAZE");
        // Twenty ticks make one second of game time, so the 1200-second duration shows as 1199
        // seconds, which is 19m 59s.
        host.run("tick 20");
        host.run("Alice /getpower");
        assertEquals("Alice has [entity.minecraft.blaze] power for 19m 59s", last(alice));
        host.run("Alice /givepowers RADIOACTIVE");
        // The radioactive status is added after the power's remaining time in the same line.
        assertEquals("Alice has [entity.minecraft.blaze] power for 19m 59s and is [Radioactive]",
                console("/getpower Alice"));
        assertEquals("Nobody not found", console("/getpower Nobody"));
        assertEquals(NOT_PLAYER, console("/getpower"));
    }

    @Test
    void giveCompoundVGivesThePotionOfThePower() {
        StandInPlayer alice = join("Alice");
        StandInPlayer bob = join("Bob");
        host.run("Alice /givecompoundv BLAZE");
        // The potion goes into the first free slot, slot 0, and its display name reads Compound V.
        ItemStack potion = alice.getInventory().getItem(0);
        assertEquals("BLAZE", tag(potion, PowersHandler.power_key));
        assertEquals("Compound V", PlainTextComponentSerializer.plainText().serialize(potion.getItemMeta().displayName()));
        assertTrue(last(alice).endsWith(" to Alice"));
        // a full inventory drops the potion at the player's feet
        for (int slot = 0; slot < 36; slot++) {
            bob.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        }
        host.run("/givecompoundv Bob ZOMBIE_V1");
        // The only loose item in the world is the dropped potion, so the first Item entity found
        // is that potion.
        Item dropped = (Item) server.world("world").entities().stream().filter(e -> e instanceof Item).findFirst().orElseThrow();
        assertEquals("ZOMBIE_V1", tag(dropped.getItemStack(), PowersHandler.power_key));
        // RADIOACTIVE is a valid argument for /givepowers, but /givecompoundv rejects it as an
        // invalid power.
        host.run("Alice /givecompoundv RADIOACTIVE");
        assertEquals("Invalid power.", last(alice));
        assertEquals("Invalid power.", console("/givecompoundv Bob FOO"));
        assertEquals("Nobody not found", console("/givecompoundv Nobody BLAZE"));
        assertEquals(NOT_PLAYER, console("/givecompoundv BLAZE"));
        assertTrue(console("/givecompoundv").startsWith("Wrong syntax. /givecompoundv"));
    }

    @Test
    void setPowerDurationChecksPowerAndRange() {
        StandInPlayer alice = join("Alice");
        // The duration can only be set on a player who has a power.
        host.run("Alice /setpowerduration 30");
        assertEquals("Alice has no powers", last(alice));
        host.run("Alice /givepowers BLAZE");
        host.run("Alice /setpowerduration 30");
        assertEquals(30, alice.getPersistentDataContainer().get(PowersHandler.power_duration_key, PersistentDataType.INTEGER));
        host.run("Alice /setpowerduration abc");
        assertEquals("Invalid duration.", last(alice));
        // The accepted range is 0 to 1200, both ends included: 30 and 0 are set, while 1201 and -1
        // get the range message.
        host.run("Alice /setpowerduration 1201");
        assertEquals("Duration must be between 0 and 1200.", last(alice));
        host.run("/setpowerduration Alice 0");
        assertEquals(0, alice.getPersistentDataContainer().get(PowersHandler.power_duration_key, PersistentDataType.INTEGER));
        assertEquals("Duration must be between 0 and 1200.", console("/setpowerduration Alice -1"));
        assertEquals("Nobody not found", console("/setpowerduration Nobody 10"));
        assertEquals(NOT_PLAYER, console("/setpowerduration 10"));
        assertTrue(console("/setpowerduration").startsWith("Wrong syntax. /setpowerduration"));
    }

    @Test
    void showRecipeOpensEachRecipeWithItsConfiguredIngredient() {
        StandInPlayer alice = join("Alice");
        host.run("Alice /showrecipe DNA_EXTRACTOR");
        Inventory bench = alice.getOpenInventory().getTopInventory();
        assertEquals(InventoryType.WORKBENCH, bench.getType());
        // In the workbench view, slot 0 holds the recipe's result, tagged dna_extractor, and slots
        // 1 to 3 hold shears, copper and diamond.
        assertEquals("dna_extractor", tag(bench.getItem(0), PowersHandler.item_key));
        assertEquals(List.of(Material.SHEARS, Material.COPPER_INGOT, Material.DIAMOND),
                List.of(bench.getItem(1).getType(), bench.getItem(2).getType(), bench.getItem(3).getType()));
        Map<String, Material> ingredients = Map.of("PRIMITIVE_COMPOUND_V", Material.ENDER_PEARL,
                "PRIMITIVE_V1", Material.NETHERITE_INGOT, "PRIMITIVE_COMPOUND_V_DNA", Material.PINK_DYE,
                "PRIMITIVE_V1_DNA", Material.PINK_DYE, "UNSTABLE_COMPOUND_V", Material.DIAMOND,
                "UNSTABLE_V1", Material.EMERALD, "COMPOUND_V", Material.REDSTONE, "V1", Material.AMETHYST_SHARD,
                "RADIOACTIVE_BREW", Material.COPPER_INGOT);
        ingredients.forEach((recipe, ingredient) -> {
            host.run("Alice /showrecipe " + recipe);
            Inventory stand = alice.getOpenInventory().getTopInventory();
            assertEquals(InventoryType.BREWING, stand.getType(), recipe);
            // In every brewing view, slot 3 holds the ingredient and slot 0 holds the potion.
            assertEquals(ingredient, stand.getItem(3).getType(), recipe);
            assertEquals(Material.POTION, stand.getItem(0).getType(), recipe);
        });
        host.run("Alice /showrecipe COMPOUND_V");
        // The COMPOUND_V page shows the unstable bottle from the step before as its input.
        assertEquals("UNSTABLE_COMPOUND_V", tag(alice.getOpenInventory().getItem(0), PowersHandler.compound_stage_key));
    }

    @Test
    void showRecipePagesSwitchAndClicksAreCancelled() {
        StandInPlayer alice = join("Alice");
        StandInPlayer bob = join("Bob");
        host.run("Alice /showrecipe Bob RADIOACTIVE_BREW");
        // The recipe is opened for Bob, so Alice's view stays her own inventory.
        assertEquals(InventoryType.CRAFTING, alice.getOpenInventory().getType());
        bob.clickSlot(3);
        assertNull(bob.getItemOnCursor());
        // A click on the ingredient slot is cancelled: the cursor stays empty and the copper stays
        // in place.
        assertEquals(Material.COPPER_INGOT, bob.getOpenInventory().getItem(3).getType());
        bob.clickSlot(2);
        // Slot 2 moves to the next page of the chain and slot 1 moves back. On the last page, the
        // uranium nugget page, slot 2 is empty because there is no next page.
        assertEquals(Material.FERMENTED_SPIDER_EYE, bob.getOpenInventory().getItem(3).getType());
        assertNull(bob.getItemOnCursor());
        bob.clickSlot(2);
        assertEquals("uranium_nugget", tag(bob.getOpenInventory().getItem(3), PowersHandler.item_key));
        assertNull(bob.getOpenInventory().getItem(2));
        bob.clickSlot(1);
        assertEquals(Material.FERMENTED_SPIDER_EYE, bob.getOpenInventory().getItem(3).getType());
        bob.clickSlot(1);
        assertEquals(Material.COPPER_INGOT, bob.getOpenInventory().getItem(3).getType());

        host.run("Alice /showrecipe FOO");
        assertEquals("Invalid recipe.", last(alice));
        assertEquals("Invalid recipe.", console("/showrecipe Bob FOO"));
        assertEquals("Nobody not found", console("/showrecipe Nobody V1"));
        assertEquals(NOT_PLAYER, console("/showrecipe V1"));
        assertTrue(console("/showrecipe").startsWith("Wrong syntax. /showrecipe"));
    }

    @Test
    void giveItemGivesThePluginItems() {
        StandInPlayer alice = join("Alice");
        StandInPlayer bob = join("Bob");
        host.run("Alice /giveitem DNA_EXTRACTOR");
        assertEquals("dna_extractor", tag(alice.getInventory().getItem(0), PowersHandler.item_key));
        assertEquals("Gave [DNA Extractor] to Alice", last(alice));
        assertEquals("Gave [Uranium Nugget] to Bob", console("/giveitem Bob URANIUM_NUGGET"));
        assertEquals("uranium_nugget", tag(bob.getInventory().getItem(0), PowersHandler.item_key));
        host.run("Alice /giveitem RADIOACTIVE_BREW");
        assertEquals("RADIOACTIVE", tag(alice.getInventory().getItem(1), PowersHandler.power_key));
        // Item names are matched in upper case only, so dna_extractor is rejected.
        host.run("Alice /giveitem dna_extractor");
        assertEquals("Invalid item.", last(alice));
        assertEquals("Nobody not found", console("/giveitem Nobody DNA_EXTRACTOR"));
        assertEquals(NOT_PLAYER, console("/giveitem DNA_EXTRACTOR"));
        assertTrue(console("/giveitem").startsWith("Wrong syntax. /giveitem"));
    }

    @Test
    void tabCompletionOffersNamesAndValuesByPrefix() {
        StandInPlayer alice = join("Alice");
        join("Bob");
        // The first argument offers player names and power names together, matched by prefix
        // without regard to case.
        assertEquals(Set.of("Bob", "BAT", "BAT_V1", "BLAZE", "BLAZE_V1"), tab(alice, "givepowers b"));
        assertTrue(tab(alice, "givepowers r").contains("RADIOACTIVE"));
        // After a player name, only powers are offered; once both arguments are given, nothing
        // more is offered.
        assertEquals(Set.of("RADIOACTIVE", "RABBIT", "RABBIT_V1"), tab(alice, "givepowers Bob ra"));
        assertEquals(Set.of(), tab(alice, "givepowers Bob BLAZE "));
        for (String command : List.of("removepowers", "clearpoweritems", "resetpowercooldown", "getpower",
                "setpowerduration")) {
            assertEquals(Set.of("Alice", "Bob"), tab(alice, command + " "), command);
            // The prefix AL still matches Alice, so player names are matched without regard to
            // case.
            assertEquals(Set.of("Alice"), tab(alice, command + " AL"), command);
            assertEquals(Set.of(), tab(alice, command + " Alice "), command);
        }
        assertEquals(Set.of("RABBIT", "RABBIT_V1"), tab(alice, "givecompoundv ra"));
        assertEquals(Set.of("ZOMBIE", "ZOMBIE_V1"), tab(alice, "givecompoundv Bob z"));
        assertEquals(Set.of("PRIMITIVE_COMPOUND_V", "PRIMITIVE_V1", "PRIMITIVE_COMPOUND_V_DNA", "PRIMITIVE_V1_DNA"),
                tab(alice, "showrecipe p"));
        // The prefix bO matches the player Bob and no recipe name.
        assertEquals(Set.of("Bob"), tab(alice, "showrecipe bO"));
        assertEquals(Set.of("V1"), tab(alice, "showrecipe Bob v"));
        assertEquals(Set.of("URANIUM_FRAGMENT", "URANIUM_NUGGET"), tab(alice, "giveitem u"));
        assertEquals(Set.of("DNA_EXTRACTOR"), tab(alice, "giveitem Bob D"));
    }
}
