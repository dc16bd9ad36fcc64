/*
 * Drives the power items from the hotbar. Holding slot 8 uses the power item; slot 7 either
 * toggles an option or opens the item-2 menu, whose entries are picked by holding a slot and which
 * is closed by holding slot 7 again. Tests check explosions, projectiles, teleports, the cooldown
 * and option values in persistent data, and the action-bar text read back through last(). They
 * also cover the hotbar saved under hotbar_key while a menu is open, the locks against dropping or
 * moving power items, the skeleton bow's borrowed Infinity and arrow, and what death drops and
 * keeps. The helpers read an integer key, count entities of a type, sum item amounts and list
 * dropped items.
 */
package com.brinodor.mobpowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInWorld;
import org.bukkit.standin.StandInWorld.Explosion;
import org.junit.jupiter.api.Test;

/** Power items used from the hotbar (J17, issue 5), the item-2 hotbar menus and item locks (J18, issue 6), death (J24). */
class PowerItemsTest extends HostTestBase {

    private static Integer data(Player p, NamespacedKey key) {
        // Returns null when the player has no value under the key.
        return p.getPersistentDataContainer().get(key, PersistentDataType.INTEGER);
    }

    /** Opens the item-2 menu, picks its entry in slot, closes the menu again. */
    private static void choose(StandInPlayer p, int slot) {
        // The order matters: slot 7 opens the menu, the entry slot counts as a choice only while
        // the menu is open, and slot 7 then closes it.
        p.holdSlot(7);
        p.holdSlot(slot);
        p.holdSlot(7);
    }

    private long count(EntityType type) {
        // Only the overworld named "world" is searched, so entities in the nether are not counted.
        return server.world("world").entities().stream().filter(e -> e.getType() == type).count();
    }

    @Test
    void creeperItemExplodesAtThePlayerWhoSurvivesThenCoolsDown() {
        StandInPlayer alice = powered("Alice", "CREEPER");
        StandInPlayer bob = join("Bob");
        // Bob stands two blocks away so that he is inside the blast while Alice, the source, is
        // spared.
        bob.teleport(alice.getLocation().add(2, 0, 0));
        alice.holdSlot(8);
        List<Explosion> explosions = server.world("world").explosions();
        assertEquals(1, explosions.size());
        Explosion explosion = explosions.getFirst();
        assertEquals(3f, explosion.power());
        assertEquals(0, explosion.at().distance(alice.getLocation()));
        assertFalse(explosion.setFire());
        // The cooldown stored here is 40, matching the "40s" shown on the action bar below.
        assertEquals(40, data(alice, PowersHandler.power_cooldown_key));
        assertEquals(20, alice.getHealth());
        assertTrue(bob.getHealth() < 20);
        assertEquals(0, alice.getInventory().getHeldItemSlot()); // the power item is used, never held
        // A second use during the cooldown makes no new explosion and reports the time left
        // instead.
        alice.holdSlot(8);
        assertEquals(1, explosions.size());
        assertEquals("[action bar] Explosion available in: 40s", last(alice));
    }

    @Test
    void creeperV1ExplodesAtTheChosenTierWithFire() {
        StandInPlayer alice = powered("Alice", "CREEPER_V1");
        alice.holdSlot(8); // no tier chosen yet: tier 3
        alice.holdSlot(7);
        // The menu entry in slot 4 sets the tier, which the action bar reports as 50.
        alice.holdSlot(4);
        assertEquals("[action bar] Explosion tier: 50", last(alice));
        alice.holdSlot(7);
        // The cooldown from the first blast is cleared so that the second use can fire at the
        // chosen tier.
        host.run("Alice /resetpowercooldown");
        alice.holdSlot(8);
        List<Explosion> explosions = server.world("world").explosions();
        // The first blast used the default power 3 and the second the chosen 50; only the V1 blast
        // sets fire, and its cooldown is 20 rather than 40.
        assertEquals(List.of(3f, 50f), explosions.stream().map(Explosion::power).toList());
        assertTrue(explosions.getLast().setFire());
        assertEquals(20, data(alice, PowersHandler.power_cooldown_key));
        assertEquals(20, alice.getHealth());
    }

    @Test
    void everyPowerItemActsThenShowsItsCooldown() {
        StandInPlayer alice = join("Alice");
        StandInWorld world = server.world("world");
        Location spawn = alice.getLocation();
        // The stone block spans z 14 to 15, so the enderman teleport is expected to stop at 13.5,
        // just in front of it.
        world.getBlockAt(0, 65, 14).setType(Material.STONE, false); // what she looks at
        LivingEntity zombie = (LivingEntity) world.spawnEntity(spawn.clone().add(0, 0, 10), EntityType.ZOMBIE);
        // Four buckets cover the four milking powers, COW, COW_V1, MOOSHROOM and MOOSHROOM_V1,
        // which give the four milk buckets counted at the end.
        alice.getInventory().setItem(9, new ItemStack(Material.BUCKET, 4)); // one bucket of the stack for each milking
        String[][] powers = {{"BLAZE", "Shoot"}, {"BLAZE_V1", "Shoot"}, {"CHICKEN", "Egg"}, {"CHICKEN_V1", "Egg"},
                {"COW", "Milk"}, {"COW_V1", "Milk"}, {"MOOSHROOM", "Milk"}, {"MOOSHROOM_V1", "Milk"},
                {"CREEPER", "Explosion"}, {"CREEPER_V1", "Explosion"}, {"ENDER_DRAGON", "Dragon Fireball"},
                {"ENDER_DRAGON_V1", "Dragon Fireball"}, {"ENDERMAN", "Teleport"}, {"ENDERMAN_V1", "Teleport"},
                {"GHAST", "Fireball"}, {"GHAST_V1", "Fireball"}, {"WARDEN", "Sonic boom"}, {"WARDEN_V1", "Sonic boom"},
                {"WITHER", "Wither Skull"}, {"WITHER_V1", "Wither Skull"}};
        for (String[] power : powers) {
            // Each command replaces the previous power, and she is moved back to spawn so that
            // every power acts from the same place; the first hold acts and the second must report
            // its cooldown.
            host.run("Alice /givepowers " + power[0]);
            alice.teleport(spawn);
            alice.holdSlot(8);
            if (power[0].startsWith("WARDEN")) {
                host.run("tick 35"); // the sonic boom charges first
            }
            if (power[0].startsWith("ENDERMAN")) {
                assertEquals(13.5, alice.getLocation().getZ());
            }
            alice.holdSlot(8);
            assertTrue(last(alice).startsWith("[action bar] " + power[1] + " available in: "), power[0] + ": " + last(alice));
        }
        // Once the loop has run, 40 ticks let the projectiles fly before the totals are counted.
        host.run("tick 40");
        // Nine small fireballs come from the two blaze tiers together; every other projectile type
        // and the explosions come in pairs, one for each tier of that power.
        assertEquals(9, count(EntityType.SMALL_FIREBALL));
        assertEquals(2, count(EntityType.FIREBALL));
        assertEquals(2, count(EntityType.DRAGON_FIREBALL));
        assertEquals(2, count(EntityType.WITHER_SKULL));
        assertEquals(2, world.explosions().size());
        assertEquals(2, amount(alice, Material.EGG));
        assertEquals(4, amount(alice, Material.MILK_BUCKET));
        // The zombie ten blocks ahead loses 7 and 10 from the two sonic booms, leaving 3.
        assertEquals(20 - 7 - 10, zombie.getHealth()); // both sonic booms hit it
    }

    @Test
    void hotbarMenuChoicesSetWhatTheItemsDo() {
        StandInPlayer alice = join("Alice");
        StandInPlayer bob = join("Bob");
        // Carl stands in the nether so that the warden check below meets a player in another
        // world.
        join("Carl").teleport(server.world("world_nether").getSpawnLocation());
        Location spawn = alice.getLocation();

        host.run("Alice /givepowers ENDER_DRAGON_V1");
        // For ENDER_DRAGON_V1, slot 7 is a plain toggle rather than a menu: the first hold sets
        // the option to 1 and the second sets it back to 0.
        alice.holdSlot(7);
        assertEquals(1, data(alice, PowersHandler.power_option_key));
        assertEquals("[action bar] Block destruction: enabled", last(alice));
        alice.holdSlot(7);
        assertEquals(0, data(alice, PowersHandler.power_option_key));

        host.run("Alice /givepowers ENDERMAN_V1");
        // By the usual one-to-eight overworld-to-nether scale, x 80.5 and z 16.5 fall on nether
        // block 10, 2, where lava is placed below, so the landing moves to the neighbouring 9.5,
        // 1.5.
        alice.teleport(new Location(alice.getWorld(), 80.5, 64, 16.5));
        choose(alice, 2);
        assertTrue(alice.received().contains("[action bar] Dimensional teleport: Nether"));
        server.world("world_nether").getBlockAt(10, 64, 2).setType(Material.LAVA, false);
        alice.holdSlot(8);
        assertEquals("world_nether", alice.getWorld().getName());
        Location at = alice.getLocation();
        assertEquals(List.of(9.5, 64.0, 1.5), List.of(at.getX(), at.getY(), at.getZ())); // next to the lava at 10, 2
        alice.teleport(spawn);

        host.run("Alice /givepowers RABBIT_V1");
        // The rabbit V1 menu entry in slot 5 sets a jump strength of 1.89.
        choose(alice, 5);
        assertEquals(1.89, alice.getAttribute(Attribute.JUMP_STRENGTH).getBaseValue());

        host.run("Alice /givepowers WARDEN_V1");
        // Entry 2 of the warden menu gives Bob darkness, with a cooldown of 6.
        choose(alice, 2);
        alice.holdSlot(8);
        assertTrue(bob.hasPotionEffect(PotionEffectType.DARKNESS));
        assertEquals(6, data(alice, PowersHandler.power_cooldown_key)); // Carl, in another world, is no reason to fail
        host.run("Alice /resetpowercooldown");
        // Entry 1 sends the sphere, which after 50 ticks has taken Bob down to 10 health.
        choose(alice, 1);
        alice.holdSlot(8);
        host.run("tick 50");
        assertEquals(10, bob.getHealth()); // the sphere reaches him

        host.run("Alice /givepowers WITHER_V1");
        // Entry 1 of the wither menu makes the shot a charged skull.
        choose(alice, 1);
        alice.holdSlot(8);
        assertTrue(server.world("world").entities().stream().anyMatch(e -> e instanceof WitherSkull s && s.isCharged()));

        host.run("Alice /givepowers MOOSHROOM");
        // For MOOSHROOM, slot 7 turns one bowl of the three into a stew, and a second hold reports
        // the one-minute cooldown.
        alice.getInventory().setItem(9, new ItemStack(Material.BOWL, 3));
        alice.holdSlot(7);
        assertEquals(new ItemStack(Material.BOWL, 2), alice.getInventory().getItem(9));
        assertEquals(1, amount(alice, Material.MUSHROOM_STEW));
        alice.holdSlot(7);
        assertEquals("[action bar] Stew available in: 1m", last(alice));
    }

    @Test
    void closingAHotbarMenuGivesTheHotbarBackAsItWas() {
        StandInPlayer alice = join("Alice");
        ItemStack blade = new ItemStack(Material.SHEARS);
        // The blade has a name and its own plugin data, so the equality check below shows that the
        // whole item meta comes back.
        ItemMeta meta = blade.getItemMeta();
        meta.displayName(Component.text("Blade"));
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "owner"), PersistentDataType.STRING, "Alice");
        blade.setItemMeta(meta);
        alice.getInventory().setItem(0, blade);
        alice.getInventory().setItem(2, new ItemStack(Material.ARROW, 5));
        host.run("Alice /givepowers WITHER_V1");

        alice.holdSlot(7);
        // Opening the menu stores the hotbar under hotbar_key and puts menu items in its place: a
        // power item in slot 0, and slot 2 emptied.
        assertTrue(alice.getPersistentDataContainer().has(PowersHandler.hotbar_key));
        assertTrue(PowersHandler.isPowerItem(alice.getInventory().getItem(0)));
        assertNull(alice.getInventory().getItem(2));
        alice.holdSlot(1);
        assertEquals(1, data(alice, PowersHandler.power_option_key));
        alice.holdSlot(7);

        // Closing the menu puts back the exact blade, the empty slot 1 and the five arrows, and
        // removes both menu keys.
        assertEquals(blade, alice.getInventory().getItem(0));
        assertNull(alice.getInventory().getItem(1));
        assertEquals(new ItemStack(Material.ARROW, 5), alice.getInventory().getItem(2));
        assertFalse(alice.getPersistentDataContainer().has(PowersHandler.hotbar_key));
        assertFalse(alice.getPersistentDataContainer().has(PowersHandler.in_item_2_menu_key));
    }

    @Test
    void anItemPickedUpInAMenuStaysAndTheMenuStillCloses() {
        StandInPlayer alice = join("Alice");
        alice.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 2));
        host.run("Alice /givepowers WITHER_V1");
        alice.holdSlot(7);
        // The dirt fills slot 2, which the open menu left empty, and closing the menu must not
        // overwrite it with the saved empty slot.
        alice.getInventory().addItem(new ItemStack(Material.DIRT, 7)); // lands in slot 2, empty before the menu
        alice.holdSlot(7);
        assertEquals(new ItemStack(Material.DIAMOND, 2), alice.getInventory().getItem(0));
        assertEquals(new ItemStack(Material.DIRT, 7), alice.getInventory().getItem(2));
        assertFalse(alice.getPersistentDataContainer().has(PowersHandler.in_item_2_menu_key));
    }

    @Test
    void powerItemsCannotBeDroppedMovedOrSwapped() {
        StandInPlayer alice = powered("Alice", "WITHER_V1");
        alice.holdSlot(7);
        alice.holdSlot(1); // a menu item in hand
        // With a menu item in hand, dropping, swapping hands and clicking a hotbar power item are
        // all refused, and no item entity appears.
        assertNull(alice.dropHeld());
        alice.swapHands();
        alice.clickSlot(5 + 27 + 8); // hotbar slot 8 in her own inventory view
        assertNull(alice.getItemOnCursor());
        assertTrue(PowersHandler.isPowerItem(alice.getInventory().getItem(1)));
        assertTrue(PowersHandler.isPowerItem(alice.getInventory().getItem(8)));
        assertEquals(0, count(EntityType.ITEM));
    }

    @Test
    void skeletonBowHasInfinityAndAnArrowOnlyWhileHeld() {
        StandInPlayer alice = powered("Alice", "SKELETON");
        // The bow in slot 2, the crossbow in slot 4 and a bow that already has Infinity in slot 5
        // cover each case, and the dirt in slot 9 occupies the slot the arrow needs.
        alice.getInventory().setItem(2, new ItemStack(Material.BOW));
        alice.getInventory().setItem(4, new ItemStack(Material.CROSSBOW));
        ItemStack ownInfinity = new ItemStack(Material.BOW);
        ItemMeta meta = ownInfinity.getItemMeta();
        meta.addEnchant(Enchantment.INFINITY, 1, false);
        ownInfinity.setItemMeta(meta);
        alice.getInventory().setItem(5, ownInfinity);
        alice.getInventory().setItem(9, new ItemStack(Material.DIRT, 3));
        alice.holdSlot(2);
        // Holding the bow adds Infinity to it and puts a power arrow in slot 9 in place of the
        // dirt.
        assertTrue(infinity(alice, 2));
        assertTrue(PowersHandler.isPowerItem(alice.getInventory().getItem(9)));
        alice.holdSlot(4); // from one weapon to another, the arrow stays
        assertFalse(infinity(alice, 2));
        assertTrue(infinity(alice, 4));
        assertTrue(PowersHandler.isPowerItem(alice.getInventory().getItem(9)));
        // Holding a slot with no weapon takes Infinity off the crossbow and puts the dirt back in
        // slot 9.
        alice.holdSlot(3);
        assertFalse(infinity(alice, 4));
        assertEquals(new ItemStack(Material.DIRT, 3), alice.getInventory().getItem(9));

        // A weapon with its own Infinity is left as it is, and the one left is undone all the same.
        alice.holdSlot(2);
        alice.holdSlot(5);
        // Moving to a weapon with its own Infinity restores the plain bow in slot 2 and the dirt
        // in slot 9, and leaves the enchanted bow untouched.
        assertFalse(infinity(alice, 2));
        assertEquals(new ItemStack(Material.BOW), alice.getInventory().getItem(2));
        assertEquals(new ItemStack(Material.DIRT, 3), alice.getInventory().getItem(9));
        assertEquals(ownInfinity, alice.getInventory().getItem(5));
    }

    private static boolean infinity(Player p, int slot) {
        // Expects an item in the slot; an empty slot would throw when its meta is read.
        return p.getInventory().getItem(slot).getItemMeta().getEnchants().containsKey(Enchantment.INFINITY);
    }

    @Test
    void skeletonPowerEndsCleanlyAfterTheBowWasDropped() {
        StandInPlayer alice = powered("Alice", "SKELETON");
        alice.getInventory().setItem(2, new ItemStack(Material.BOW));
        alice.getInventory().setItem(9, new ItemStack(Material.DIRT, 3));
        alice.holdSlot(2);
        // Once the bow is dropped, removing the power must still undo the arrow and put the dirt
        // back in slot 9.
        alice.dropHeld(); // her hands are empty now, the arrow still in slot 9
        host.run("Alice /removepowers");
        assertFalse(PowersHandler.hasPlayerPower(alice));
        assertEquals(new ItemStack(Material.DIRT, 3), alice.getInventory().getItem(9));
    }

    @Test
    void deathInAMenuKeepsPowerItemsDropsTheSavedHotbarAndRespawnGivesFlightBack() {
        StandInPlayer alice = join("Alice");
        alice.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 4));
        host.run("Alice /givepowers WITHER_V1");
        alice.holdSlot(7);
        // She dies with the menu open, and one tick lets the death handling finish.
        alice.hurt(1000, DamageCause.CUSTOM, null);
        host.run("tick 1");
        // The diamonds from the saved hotbar drop, slots 0 to 6 are left empty, the power items in
        // slots 7 and 8 stay, and the menu flag is cleared.
        assertTrue(droppedItems().contains(new ItemStack(Material.DIAMOND, 4)));
        for (int slot = 0; slot < 7; slot++) {
            assertNull(alice.getInventory().getItem(slot));
        }
        assertTrue(PowersHandler.isPowerItem(alice.getInventory().getItem(7)));
        assertTrue(PowersHandler.isPowerItem(alice.getInventory().getItem(8)));
        assertFalse(alice.getPersistentDataContainer().has(PowersHandler.in_item_2_menu_key));
        alice.respawn();
        host.run("tick 1");
        // One tick after respawning, the WITHER_V1 power's flight is back.
        assertTrue(alice.getAllowFlight());
    }

    @Test
    void deathWithTheSkeletonBowDropsItPlainWithTheSavedItemAndNoArrow() {
        StandInPlayer alice = powered("Alice", "SKELETON");
        alice.getInventory().setItem(2, new ItemStack(Material.BOW));
        alice.getInventory().setItem(9, new ItemStack(Material.DIRT, 3));
        alice.holdSlot(2);
        alice.hurt(1000, DamageCause.CUSTOM, null);
        // The bow drops equal to a plain bow, so its borrowed Infinity was removed, and the dirt
        // from slot 9 drops too.
        assertTrue(droppedItems().contains(new ItemStack(Material.BOW)));
        assertTrue(droppedItems().contains(new ItemStack(Material.DIRT, 3)));
        // The power arrow is neither in the inventory nor among the drops.
        assertEquals(0, amount(alice, Material.ARROW));
        assertFalse(droppedItems().stream().anyMatch(item -> item.getType() == Material.ARROW));
        assertTrue(PowersHandler.isPowerItem(alice.getInventory().getItem(17)));
    }

    private static int amount(Player p, Material type) {
        // Sums the stack amounts of one material across the whole inventory and skips empty slots.
        return Arrays.stream(p.getInventory().getContents()).filter(i -> i != null && i.getType() == type).mapToInt(ItemStack::getAmount).sum();
    }

    private List<ItemStack> droppedItems() {
        // Lists the stacks of every dropped item entity in the overworld.
        return server.world("world").entities().stream().filter(e -> e instanceof Item)
                .map(e -> ((Item) e).getItemStack()).toList();
    }
}
