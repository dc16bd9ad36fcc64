/*
 * Runs the brewing chains on a host started by HostTestBase. A zombie's DNA is cut with the DNA
 * Extractor as a player would cut it. Bottles then go through StandInBrewing.brew one ingredient
 * at a time, and each result's stage, power and success tags are read from its persistent data.
 * The private helpers build plain potion bottles and always brew on the same block, so every step
 * of a chain uses one stand.
 */
package com.brinodor.mobpowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionType;
import org.bukkit.standin.StandInBrewing;
import org.bukkit.standin.StandInPlayer;
import org.junit.jupiter.api.Test;

/** J12 and J13: the brewing chains, with the ingredients the bundled config.yml names. */
class BrewingTest extends HostTestBase {

    @Test
    void compoundVChainBrewsTheCompoundVOfTheDnaMob() {
        // Cutting DNA from a zombie at 2 health gives a sample that the DNA step marks as
        // successful; the V1 test cuts one from a zombie at 20 health to get the failing kind.
        ItemStack dna = extractDna(join("Alice"), 2);
        // An ender pearl in an awkward bottle starts the Compound V chain, before any DNA is
        // added.
        ItemStack primitive = brew(new ItemStack(Material.ENDER_PEARL), bottle(PotionType.AWKWARD));
        assertEquals("PRIMITIVE_COMPOUND_V", text(primitive, PowersHandler.compound_stage_key));

        // Brewing the DNA into the bottle carries the mob type into the power tag and sets the
        // successful flag.
        ItemStack withDna = brew(dna, primitive);
        assertEquals("PRIMITIVE_COMPOUND_V_DNA", text(withDna, PowersHandler.compound_stage_key));
        assertEquals("ZOMBIE", text(withDna, PowersHandler.power_key));
        assertEquals(true, withDna.getItemMeta().getPersistentDataContainer().get(PowersHandler.successful_key, PersistentDataType.BOOLEAN));

        ItemStack unstable = brew(new ItemStack(Material.DIAMOND), withDna);
        assertEquals("UNSTABLE_COMPOUND_V", text(unstable, PowersHandler.compound_stage_key));
        assertEquals("ZOMBIE", text(unstable, PowersHandler.power_key));

        // The last step keeps the power tag but removes the stage tag, so a finished potion
        // carries ZOMBIE with no stage left on it.
        ItemStack compound = brew(new ItemStack(Material.REDSTONE), unstable);
        assertEquals("ZOMBIE", text(compound, PowersHandler.power_key));
        assertNull(text(compound, PowersHandler.compound_stage_key));
    }

    @Test
    void v1ChainGivesMobV1AndUnsuccessfulDnaGivesUnsuccessfulPotions() {
        StandInPlayer alice = join("Alice");
        ItemStack good = extractDna(alice, 2);
        ItemStack bad = extractDna(alice, 20);
        // The V1 chain uses netherite, emerald and amethyst where Compound V uses ender pearl,
        // diamond and redstone, and it ends with the power tag ZOMBIE_V1.
        ItemStack v1 = brewAll(good, Material.NETHERITE_INGOT, Material.EMERALD, Material.AMETHYST_SHARD);
        assertEquals("ZOMBIE_V1", text(v1, PowersHandler.power_key));

        assertEquals("UNSUCCESSFUL_V1",
                text(brewAll(bad, Material.NETHERITE_INGOT, Material.EMERALD, Material.AMETHYST_SHARD), PowersHandler.compound_stage_key));
        // The 20-health DNA follows the same steps but stops at UNSUCCESSFUL_COMPOUND_V and gives
        // the bottle no power at all.
        ItemStack failedV = brewAll(bad, Material.ENDER_PEARL, Material.DIAMOND, Material.REDSTONE);
        assertEquals("UNSUCCESSFUL_COMPOUND_V", text(failedV, PowersHandler.compound_stage_key));
        assertNull(text(failedV, PowersHandler.power_key));
    }

    @Test
    void onlyOneBottleMovesToTheNextStagePerBrew() {
        ItemStack dna = extractDna(join("Alice"), 1);
        ItemStack bottle = bottle(PotionType.AWKWARD);
        for (ItemStack ingredient : List.of(new ItemStack(Material.ENDER_PEARL), dna,
                new ItemStack(Material.DIAMOND), new ItemStack(Material.REDSTONE))) {
            // The loop reassigns bottle, so it is copied into input, which stays effectively final
            // and can be used in the lambda below.
            ItemStack input = bottle;
            List<ItemStack> results = StandInBrewing.brew(stand(), ingredient, input, input, input);
            // A result that still equals the input bottle was not brewed, so this keeps only the
            // bottles that moved to the next stage.
            List<ItemStack> moved = results.stream().filter(result -> !result.equals(input)).toList();
            assertEquals(1, moved.size(), "bottles moved on with " + ingredient.getType());
            // The single moved bottle feeds the next ingredient, so after the four ingredients one
            // bottle has gone through the whole chain.
            bottle = moved.getFirst();
        }
        assertEquals("ZOMBIE", text(bottle, PowersHandler.power_key));
    }

    @Test
    void aPluginBottleInTheStandDoesNotStopTheFirstSteps() {
        ItemStack primitive = brew(new ItemStack(Material.ENDER_PEARL), bottle(PotionType.AWKWARD));
        List<ItemStack> results = StandInBrewing.brew(stand(), new ItemStack(Material.NETHERITE_INGOT),
                primitive, bottle(PotionType.AWKWARD));
        // The plugin's bottle stays as it was, while the awkward bottle next to it still brews
        // into PRIMITIVE_V1.
        assertEquals(primitive, results.get(0));
        assertEquals("PRIMITIVE_V1", text(results.get(1), PowersHandler.compound_stage_key));

        // Copper with a plugin bottle beside a water bottle still starts the radioactive chain at
        // stage 0.
        results = StandInBrewing.brew(stand(), new ItemStack(Material.COPPER_INGOT), primitive, bottle(PotionType.WATER));
        assertEquals(0, results.get(1).getItemMeta().getPersistentDataContainer().get(PowersHandler.radioactive_brew_stage_key, PersistentDataType.INTEGER));
    }

    @Test
    void radioactiveBrewChainNeedsThePluginsUraniumNugget() {
        ItemStack copper = brew(new ItemStack(Material.COPPER_INGOT), bottle(PotionType.WATER));
        assertEquals(0, copper.getItemMeta().getPersistentDataContainer().get(PowersHandler.radioactive_brew_stage_key, PersistentDataType.INTEGER));
        ItemStack fse = brew(new ItemStack(Material.FERMENTED_SPIDER_EYE), copper);
        assertEquals(1, fse.getItemMeta().getPersistentDataContainer().get(PowersHandler.radioactive_brew_stage_key, PersistentDataType.INTEGER));

        // A green candle leaves the stage-1 bottle unchanged; only the plugin's uranium nugget
        // item finishes the brew as RADIOACTIVE.
        assertEquals(fse, brew(new ItemStack(Material.GREEN_CANDLE), fse));
        ItemStack brew = brew(PowersHandler.Items.URANIUM_NUGGET.getItemStack(), fse);
        assertEquals("RADIOACTIVE", text(brew, PowersHandler.power_key));
    }

    /** Cuts DNA from a zombie at the given health with the DNA Extractor, as a player does, and takes it. */
    private ItemStack extractDna(StandInPlayer player, double health) {
        // The zombie is spawned at the player's location so the right-click below can reach it.
        LivingEntity zombie = (LivingEntity) server.world("world").spawnEntity(player.getLocation(), EntityType.ZOMBIE);
        zombie.setHealth(health);
        player.getInventory().setItem(0, PowersHandler.Items.DNA_EXTRACTOR.getItemStack());
        player.holdSlot(0);
        player.rightClickEntity(zombie);
        // The server runs 200 ticks before the inventory is searched.
        host.run("tick 200");
        for (ItemStack item : player.getInventory().getContents()) {
            // The DNA is found by its dna_key tag and not by slot, and it is removed so later
            // steps own the only copy.
            if (item != null && item.getItemMeta().getPersistentDataContainer().has(PowersHandler.dna_key)) {
                player.getInventory().remove(item);
                return item;
            }
        }
        // Fails the test when no item in the inventory carries the DNA tag.
        throw new AssertionError("no DNA was cut");
    }

    /** Awkward bottle, then the primitive ingredient, the DNA, and the two later ingredients. */
    private ItemStack brewAll(ItemStack dna, Material primitive, Material unstable, Material last) {
        ItemStack bottle = brew(new ItemStack(primitive), bottle(PotionType.AWKWARD));
        // The nesting brews the DNA first, then the unstable ingredient, then the last one, each
        // into the bottle from the step before.
        return brew(new ItemStack(last), brew(new ItemStack(unstable), brew(dna, bottle)));
    }

    private ItemStack brew(ItemStack ingredient, ItemStack bottle) {
        // With a single bottle in the stand, the first result is the brewed bottle.
        return StandInBrewing.brew(stand(), ingredient, bottle).getFirst();
    }

    private Block stand() {
        // Every brew uses the block at 0, 64, 0 in the world named world.
        return server.world("world").getBlockAt(0, 64, 0);
    }

    /**
     * Builds a plain potion of the given base type, with none of the plugin's tags.
     */
    private static ItemStack bottle(PotionType type) {
        ItemStack potion = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) potion.getItemMeta();
        meta.setBasePotionType(type);
        potion.setItemMeta(meta);
        return potion;
    }

    private static String text(ItemStack item, NamespacedKey key) {
        // Returns null when the key is absent, which the tests assert to show that a tag was
        // removed or never set.
        return item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
    }
}
