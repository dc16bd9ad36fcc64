/*
 * Holds plugin settings as public fields covering brewing ingredients, crafting toggles, natural
 * spawn chances and types, uranium fragment drops and milk-bucket behaviour. A static map
 * alongside them gives a default value for each setting, keyed by a dotted path.
 */
package com.brinodor.mobpowers.utils;

import java.util.List;
import java.util.Map;

public class Config {

    /**
     * The brewing fields hold item names as strings; the defaults map gives upper-case names for
     * these, such as ENDER_PEARL.
     */
    public String primitive_compound_v_item_for_brew;
    public String primitive_v1_item_for_brew;
    public String unstable_compound_v_item_for_brew;
    public String unstable_v1_item_for_brew;
    public String compound_v_item_for_brew;
    public String v1_item_for_brew;

    public boolean dna_extractor_crafting_enabled;
    /**
     * Holds ingredient names; the default list holds two, COPPER_INGOT and DIAMOND.
     */
    public List<String> dna_extractor_crafting_items;

    public boolean uranium_nugget_crafting_enabled;

    public boolean compound_v_natural_spawn_enabled;
    public double compound_v_natural_spawn_chance;
    /**
     * Its default is 0, stored under the key ending random-power-or-random-compound-v.
     */
    public int compound_v_natural_spawn_type;

    public boolean v1_natural_spawn_enabled;
    public double v1_natural_spawn_chance;
    public int v1_natural_spawn_type;

    public boolean uranium_fragment_drop_enabled;
    public double uranium_fragment_drop_chance;

    public boolean milk_bucket_remove_compound_v;
    public boolean milk_bucket_remove_v1;

    /**
     * Map.ofEntries returns an unmodifiable map and throws on duplicate keys or null values, so
     * each key here must be unique and non-null. The values mix String, Boolean, Double, Integer
     * and List types, so code reading them must cast by key.
     */
    public static Map<String,Object> DefaultValues = Map.ofEntries(
            Map.entry("brewing.primitive-compound-v", "ENDER_PEARL"),
            Map.entry("brewing.primitive-v1", "NETHERITE_INGOT"),
            Map.entry("brewing.unstable-compound-v", "DIAMOND"),
            Map.entry("brewing.unstable-v1", "EMERALD"),
            Map.entry("brewing.compound-v", "REDSTONE"),
            Map.entry("brewing.v1", "AMETHYST_SHARD"),
            Map.entry("crafting.dna-extractor.enabled", true),
            Map.entry("crafting.dna-extractor.ingredients", List.of("COPPER_INGOT", "DIAMOND")),
            Map.entry("crafting.uranium-nugget.enabled", true),
            Map.entry("compound-v-natural-spawn.enabled", true),
            Map.entry("compound-v-natural-spawn.chance", 10.0),
            Map.entry("compound-v-natural-spawn.random-power-or-random-compound-v", 0),
            Map.entry("v1-natural-spawn.enabled", true),
            Map.entry("v1-natural-spawn.chance", 5.0),
            Map.entry("v1-natural-spawn.random-power-or-random-v1", 0),
            Map.entry("uranium-fragment-natural-generation.enabled", true),
            Map.entry("uranium-fragment-natural-generation.chance", 0.5),
            Map.entry("should-milk-bucket-remove-compound-v", false),
            Map.entry("should-milk-bucket-remove-v1", false)
    );

}
