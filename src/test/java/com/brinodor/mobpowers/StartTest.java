/*
 * Drives the plugin through the in-memory host using the HostTestBase fixtures. The first test
 * checks what a fresh start writes and registers. The other two restart with edited config
 * entries, then read back both the printed output and the saved file. restartWith takes
 * alternating key and value arguments; the third test passes null for one key and then expects
 * that key written back as false.
 */
package com.brinodor.mobpowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInPotionBrewer;
import org.junit.jupiter.api.Test;

class StartTest extends HostTestBase {

    @Test
    void firstStartWritesConfigAndRegistersEverything() {
        File config = configFile();
        assertTrue(config.isFile());
        assertEquals("ENDER_PEARL", YamlConfiguration.loadConfiguration(config).getString("brewing.primitive-compound-v"));
        // Two crafting recipes exist with default settings; the third test shows one of them is
        // keyed dna_extractor.
        assertEquals(2, server.recipes().size());
        assertEquals(11, ((StandInPotionBrewer) server.getPotionBrewer()).mixes().size());
        for (String command : List.of("givepowers", "removepowers", "clearpoweritems", "resetpowercooldown",
                "getpower", "givecompoundv", "setpowerduration", "showrecipe", "giveitem")) {
            // Each command must be bound to the one shared executor, plugin.commands.
            assertEquals(plugin.commands, plugin.getCommand(command).getExecutor(), command);
        }
        StandInPlayer alice = join("Alice");
        // host.run returns the printed output, here the tab completions for the prefix BL.
        assertTrue(host.run("tab Alice /givepowers BL").contains("BLAZE"));
        // listeners: a power item cannot be dropped; timers: the power's duration counts down
        host.run("Alice /givepowers BLAZE");
        ItemStack item = alice.getInventory().getItem(8);
        alice.holdSlot(8);
        alice.dropHeld();
        // Dropping must leave slot 8 holding an item of the same type.
        assertEquals(item.getType(), alice.getInventory().getItem(8).getType());
        host.run("tick 40");
        // The exact 1198 pins both the starting duration and the countdown rate over 40 ticks, so
        // changing either breaks this assertion.
        assertEquals(1198, alice.getPersistentDataContainer().get(PowersHandler.power_duration_key, PersistentDataType.INTEGER));
    }

    @Test
    void badValuesAreRevertedWithAWarningAndSaved() throws Exception {
        // Each pair breaks the config in its own way: an unknown material, a string for a boolean,
        // a chance of 150, a list with an unknown name, and a lower-case valid name.
        String printed = restartWith("brewing.v1", "NOT_AN_ITEM", "crafting.dna-extractor.enabled", "yes",
                "compound-v-natural-spawn.chance", 150, "crafting.dna-extractor.ingredients", List.of("diamond", "foo"),
                "brewing.compound-v", "blaze_powder");
        assertTrue(printed.contains("WARNING: Error in config file: brewing.v1 value is not valid"), printed);
        assertTrue(printed.contains("crafting.dna-extractor.enabled value is not valid"), printed);
        assertTrue(printed.contains("compound-v-natural-spawn.chance value is not valid"), printed);
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(configFile());
        assertEquals("AMETHYST_SHARD", saved.getString("brewing.v1"));
        assertEquals(true, saved.get("crafting.dna-extractor.enabled"));
        assertEquals(10.0, saved.get("compound-v-natural-spawn.chance"));
        // The unknown foo becomes DIAMOND and diamond is upper-cased; no warning text is checked
        // for this list.
        assertEquals(List.of("DIAMOND", "DIAMOND"), saved.getStringList("crafting.dna-extractor.ingredients"));
        // A lower-case valid name is not a fault: it is saved as written and upper-cased only when
        // used, as the COMPOUND_V recipe below shows.
        assertEquals("blaze_powder", saved.getString("brewing.compound-v"));
        // the running plugin uses the reverted values and the upper-cased names
        StandInPlayer alice = join("Alice");
        host.run("Alice /showrecipe V1");
        assertEquals(Material.AMETHYST_SHARD, alice.getOpenInventory().getItem(3).getType());
        host.run("Alice /showrecipe COMPOUND_V");
        assertEquals(Material.BLAZE_POWDER, alice.getOpenInventory().getItem(3).getType());
        assertEquals(2, server.recipes().size());
    }

    @Test
    void missingKeyRebuildsTheFileKeepingUserValues() throws Exception {
        String printed = restartWith("should-milk-bucket-remove-v1", null, "brewing.v1", "FERMENTED_SPIDER_EYE",
                "crafting.uranium-nugget.enabled", false, "v1-natural-spawn.chance", 7.5);
        // A missing key prints no warning, unlike an invalid value.
        assertFalse(printed.contains("WARNING"), printed);
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(configFile());
        assertTrue(saved.contains("should-milk-bucket-remove-v1", true));
        assertEquals(false, saved.get("should-milk-bucket-remove-v1"));
        assertEquals("FERMENTED_SPIDER_EYE", saved.getString("brewing.v1"));
        assertEquals(false, saved.get("crafting.uranium-nugget.enabled"));
        assertEquals(7.5, saved.get("v1-natural-spawn.chance"));
        // the uranium nugget recipe is not registered when disabled
        assertEquals(List.of("dna_extractor"),
                server.recipes().stream().map(recipe -> ((Keyed) recipe).getKey().value()).toList());
    }
}
