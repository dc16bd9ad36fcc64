/*
 * Checks the plugin's custom items through ordinary server paths: crafting the extractor and the
 * uranium nugget, keeping the fragment out of vanilla recipes and the nugget out of the world as a
 * block, cutting DNA from mobs, and drinking compounds, the radioactive brew and milk. Each test
 * joins players, acts through the player object with right clicks and drinking, and moves time on
 * with host.run("tick N"). It then reads results back from inventory slots and from the persistent
 * data keys that PowersHandler exposes. The private helpers at the end spawn a zombie at a set
 * health, drink a held item, and read an item's wear and plugin id.
 */
package com.brinodor.mobpowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import com.brinodor.mobpowers.PowersHandler.CompoundType;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.standin.StandInCrafting;
import org.bukkit.standin.StandInEnderDragonPart;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInWorld;
import org.junit.jupiter.api.Test;

/** J14 to J16: crafting, the DNA Extractor and drinking. */
class ItemsTest extends HostTestBase {

    @Test
    void craftsDnaExtractorAndUraniumNugget() {
        StandInPlayer alice = join("Alice");
        // The crafted result is identified by its plugin id under item_key, not by its material.
        ItemStack extractor = StandInCrafting.craft(alice, new ItemStack[] {new ItemStack(Material.SHEARS),
                new ItemStack(Material.COPPER_INGOT), new ItemStack(Material.DIAMOND)});
        assertEquals("dna_extractor", id(extractor));
        ItemStack[] fragments = new ItemStack[9];
        // Nine fragments fill the whole 3x3 grid, which is the nugget recipe; the same stack
        // object sits in all nine cells.
        Arrays.fill(fragments, PowersHandler.Items.URANIUM_FRAGMENT.getItemStack());
        assertEquals("uranium_nugget", id(StandInCrafting.craft(alice, fragments)));
    }

    @Test
    void uraniumFragmentIsRefusedInOtherRecipesAndNuggetCannotBePlaced() {
        StandInPlayer alice = join("Alice");
        // The server's own turtle helmet recipe, which takes scutes, the fragment's material.
        Bukkit.addRecipe(new ShapedRecipe(NamespacedKey.fromString("minecraft:turtle_helmet"),
                new ItemStack(Material.TURTLE_HELMET)).shape("SSS", "S S").setIngredient('S', Material.TURTLE_SCUTE));
        ItemStack[] grid = new ItemStack[9];
        // Cells 0 to 5 are filled and cell 4 is then cleared, leaving scutes at 0, 1, 2, 3 and 5:
        // the "SSS" / "S S" shape of the recipe above.
        Arrays.fill(grid, 0, 6, new ItemStack(Material.TURTLE_SCUTE));
        grid[4] = null;
        assertEquals(Material.TURTLE_HELMET, StandInCrafting.craft(alice, grid).getType());
        // With one scute swapped for a fragment of the same material, the craft returns null, so
        // the refusal depends on the item's plugin data and not on its material.
        grid[0] = PowersHandler.Items.URANIUM_FRAGMENT.getItemStack();
        assertNull(StandInCrafting.craft(alice, grid));

        // The nugget's placement is cancelled, while a plain candle at the same block is not, so
        // the check looks at the item being placed.
        BlockPlaceEvent nugget = new BlockPlaceEvent(world().getBlockAt(0, 64, 0), PowersHandler.Items.URANIUM_NUGGET.getItemStack());
        Bukkit.getPluginManager().callEvent(nugget);
        assertTrue(nugget.isCancelled());
        BlockPlaceEvent candle = new BlockPlaceEvent(world().getBlockAt(0, 64, 0), new ItemStack(Material.GREEN_CANDLE));
        Bukkit.getPluginManager().callEvent(candle);
        assertFalse(candle.isCancelled());
    }

    @Test
    void dnaExtractorCutsSuccessfulDnaFromAWeakMob() {
        StandInPlayer alice = join("Alice");
        // With the zombie's default 20 max health, a tenth is 2, so a zombie at exactly 2 health
        // is weak enough for a successful extraction.
        LivingEntity zombie = zombie(alice, 2);
        alice.getInventory().setItemInMainHand(PowersHandler.Items.DNA_EXTRACTOR.getItemStack());
        // A player is no mob: no DNA, no wear and no cooldown.
        StandInPlayer bob = join("Bob");
        alice.rightClickEntity(bob);
        // Clicking a player leaves slot 1 empty, because DNA goes to the first free slot after the
        // extractor in slot 0.
        assertNull(alice.getInventory().getItem(1));
        assertEquals(0, wear(alice.getInventory().getItemInMainHand()));
        assertEquals(20, bob.getHealth());
        alice.rightClickEntity(zombie);
        ItemStack dna = alice.getInventory().getItem(1);
        assertEquals("ZOMBIE", dna.getItemMeta().getPersistentDataContainer().get(PowersHandler.dna_key, PersistentDataType.STRING));
        assertEquals(true, dna.getItemMeta().getPersistentDataContainer().get(PowersHandler.successful_key, PersistentDataType.BOOLEAN));
        // One successful cut adds 1 damage to the extractor and takes 1 health from the zombie, 2
        // down to 1.
        assertEquals(1, wear(alice.getInventory().getItemInMainHand()));
        assertEquals(1, zombie.getHealth());

        // A dragon's body part gives the dragon's DNA.
        host.run("tick 200");
        // The 200 ticks just run let the extractor's cooldown from the zombie run out before the
        // dragon is tried.
        LivingEntity dragon = (LivingEntity) world().spawnEntity(alice.getLocation(), EntityType.ENDER_DRAGON);
        alice.rightClickEntity(new StandInEnderDragonPart((EnderDragon) dragon));
        // The dragon's DNA lands in slot 2, because slots 0 and 1 hold the extractor and the
        // zombie DNA.
        assertEquals("ENDER_DRAGON", alice.getInventory().getItem(2).getItemMeta().getPersistentDataContainer().get(PowersHandler.dna_key, PersistentDataType.STRING));
    }

    @Test
    void extractorFailsAboveATenthOfHealthSharesItsCooldownAndIsNotWornInCreative() {
        StandInPlayer alice = join("Alice");
        // At 2.5 health the zombie is above a tenth of 20, so the cut gives DNA marked
        // unsuccessful, in slot 2 behind the two extractors.
        LivingEntity zombie = zombie(alice, 2.5);
        alice.getInventory().setItem(0, PowersHandler.Items.DNA_EXTRACTOR.getItemStack());
        alice.getInventory().setItem(1, PowersHandler.Items.DNA_EXTRACTOR.getItemStack());
        alice.rightClickEntity(zombie);
        assertEquals(false, alice.getInventory().getItem(2).getItemMeta().getPersistentDataContainer()
                .get(PowersHandler.successful_key, PersistentDataType.BOOLEAN));

        alice.holdSlot(1);
        // Using the second extractor while the first cools down does nothing: no DNA, no wear, and
        // the zombie stays at 1.5 after the first cut took it down from 2.5.
        alice.rightClickEntity(zombie);
        assertNull(alice.getInventory().getItem(3), "the other extractor is cooling down too");
        assertEquals(0, wear(alice.getInventory().getItem(1)));
        assertEquals(1.5, zombie.getHealth());

        host.run("tick 200");
        alice.setGameMode(GameMode.CREATIVE);
        // In creative mode the cut still yields DNA, the pink dye in slot 3, but the extractor in
        // slot 1 gains no damage.
        alice.rightClickEntity(zombie);
        assertEquals(Material.PINK_DYE, alice.getInventory().getItem(3).getType());
        assertEquals(0, wear(alice.getInventory().getItem(1)));

        // A tenth of a small mob's health is under 1; the bar is then 1 health.
        host.run("tick 200");
        LivingEntity small = zombie(alice, 1);
        // A max health of 4 gives a tenth of 0.4, so the bar is raised to 1, and a mob at 1 health
        // counts as weak enough.
        small.getAttribute(Attribute.MAX_HEALTH).setBaseValue(4);
        alice.rightClickEntity(small);
        assertEquals(true, alice.getInventory().getItem(4).getItemMeta().getPersistentDataContainer()
                .get(PowersHandler.successful_key, PersistentDataType.BOOLEAN));
    }

    @Test
    void drinkingCompoundVGivesItsPowerAndAV1ReplacesIt() {
        StandInPlayer alice = join("Alice");
        // A V compound stores the bare entity name as the power, a duration of 1200 and one power
        // item in slot 8.
        drink(alice, PowersHandler.createPotion(CompoundType.V, EntityType.BLAZE, null));
        assertEquals("BLAZE", PowersHandler.getPlayerPower(alice));
        assertEquals(1200, alice.getPersistentDataContainer().get(PowersHandler.power_duration_key, PersistentDataType.INTEGER));
        assertTrue(PowersHandler.isPowerItem(alice.getInventory().getItem(8)));

        // A V1 replaces the blaze power with the _V1 name and power items in both slots 7 and 8.
        drink(alice, PowersHandler.createPotion(CompoundType.V1, EntityType.CREEPER, null));
        assertEquals("CREEPER_V1", PowersHandler.getPlayerPower(alice));
        assertTrue(PowersHandler.isPowerItem(alice.getInventory().getItem(7)));
        assertTrue(PowersHandler.isPowerItem(alice.getInventory().getItem(8)));
        assertFalse(alice.getAllowFlight(), "the blaze's flight went with it");

        StandInPlayer bob = join("Bob");
        bob.getInventory().setItemInMainHand(PowersHandler.createPotion(CompoundType.V, EntityType.STRIDER, null));
        // The drink goes through the host's console command, and its printed output is searched
        // for an error because handler errors are printed rather than thrown.
        assertFalse(host.run("drink Bob").contains("ERROR"), "a power with no item threw");
        assertEquals("STRIDER", PowersHandler.getPlayerPower(bob));
        // The strider power makes the lava hit report no damage.
        assertFalse(bob.hurt(4, DamageCause.LAVA, null));
    }

    @Test
    void everyStagePotionFateKillsIncludingTheCreeperExplosion() {
        boolean creeperSeen = false;
        // The loop ends at the first drinker whose fate was the creeper explosion, after at most
        // 60 fresh players.
        for (int i = 0; i < 60 && !creeperSeen; i++) {
            StandInPlayer player = join("Drinker" + i);
            Location at = player.getLocation().clone();
            // Explosions are recorded for the whole world, so only those after this index belong
            // to this drink.
            int before = world().explosions().size();
            drink(player, PowersHandler.createPotion(CompoundType.UNSTABLE_V, EntityType.ZOMBIE, true));
            // Every unstable fate must have killed the drinker within these 300 ticks.
            host.run("tick 300");
            assertTrue(player.isDead(), "drink " + i + " left its drinker alive");
            // The creeper fate is recognised as an explosion of power 3 at exactly the spot where
            // the potion was drunk.
            creeperSeen = world().explosions().stream().skip(before)
                    .anyMatch(explosion -> explosion.power() == 3f && explosion.at().distance(at) == 0);
            // Each drinker quits, so the next loop pass starts with a new player name.
            player.quit();
        }
        assertTrue(creeperSeen, "the creeper fate never came up in 60 drinks");
    }

    @Test
    void radioactiveBrewMarksThePlayerAndPoisonsHarderWithoutAPower() {
        StandInPlayer alice = join("Alice");
        drink(alice, PowersHandler.Items.RADIOACTIVE_BREW.getItemStack());
        assertTrue(PowersHandler.isPlayerRadioactive(alice));
        // Without a power, the brew gives poison at amplifier 2 and grants no power.
        assertEquals(2, alice.getPotionEffect(PotionEffectType.POISON).getAmplifier());
        assertFalse(PowersHandler.hasPlayerPower(alice));

        StandInPlayer bob = join("Bob");
        drink(bob, PowersHandler.createPotion(CompoundType.V, EntityType.BLAZE, null));
        drink(bob, PowersHandler.Items.RADIOACTIVE_BREW.getItemStack());
        assertTrue(PowersHandler.isPlayerRadioactive(bob));
        // With a power already held, the brew gives the weaker amplifier 1 poison and the blaze
        // power stays.
        assertEquals(1, bob.getPotionEffect(PotionEffectType.POISON).getAmplifier());
        assertEquals("BLAZE", PowersHandler.getPlayerPower(bob));
    }

    @Test
    void milkRemovesOnlyTheTierItsConfigFlagCovers() throws Exception {
        for (boolean compoundV : new boolean[] {true, false}) {
            // Each pass restarts with the two milk flags set opposite, first removing only V and
            // then only V1.
            restartWith("should-milk-bucket-remove-compound-v", compoundV, "should-milk-bucket-remove-v1", !compoundV);
            StandInPlayer alice = join("Alice");
            StandInPlayer bob = join("Bob");
            drink(alice, PowersHandler.createPotion(CompoundType.V, EntityType.BLAZE, null));
            drink(bob, PowersHandler.createPotion(CompoundType.V1, EntityType.BLAZE, null));
            drink(alice, new ItemStack(Material.MILK_BUCKET));
            drink(bob, new ItemStack(Material.MILK_BUCKET));
            // In the true pass milk clears Alice's V power but Bob keeps BLAZE_V1; in the false
            // pass the outcome is reversed.
            assertEquals(compoundV ? null : "BLAZE", PowersHandler.getPlayerPower(alice));
            assertEquals(compoundV ? "BLAZE_V1" : null, PowersHandler.getPlayerPower(bob));
        }
    }

    private LivingEntity zombie(StandInPlayer near, double health) {
        // The zombie spawns at the player so that a right click can reach it; the given health
        // must not exceed its max health.
        LivingEntity zombie = (LivingEntity) world().spawnEntity(near.getLocation(), EntityType.ZOMBIE);
        zombie.setHealth(health);
        return zombie;
    }

    private static void drink(StandInPlayer player, ItemStack item) {
        // The item goes into the main hand first, because drinkHeld drinks whatever is held there.
        player.getInventory().setItemInMainHand(item);
        player.drinkHeld();
    }

    private StandInWorld world() {
        return server.world("world");
    }

    private static int wear(ItemStack tool) {
        // Wear is the damage value on the tool's Damageable meta; 0 means unused.
        return ((Damageable) tool.getItemMeta()).getDamage();
    }

    private static String id(ItemStack item) {
        // Returns null for an item with no plugin id, since a persistent data container's get
        // gives null for an absent key.
        return item.getItemMeta().getPersistentDataContainer().get(PowersHandler.item_key, PersistentDataType.STRING);
    }
}
