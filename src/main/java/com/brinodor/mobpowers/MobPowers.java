/*
 * Entry point of the plugin. On enable it stores a static instance, starts bStats metrics, and
 * writes the bundled config if none exists. It then repairs an outdated config and validates each
 * setting into the shared Config object. Only after that does it build the listeners and command
 * executor and register brewing mixes and crafting recipes. The validators read config_file; on a
 * bad value they log a warning, write the entry from Config.DefaultValues back and save.
 * Registration reads those validated material names, so LoadConfigData must run before
 * RegisterBrewingRecipes and RegisterCraftings.
 */
package com.brinodor.mobpowers;

import com.brinodor.mobpowers.PowersHandler.CompoundType;
import org.bstats.bukkit.Metrics;
import com.brinodor.mobpowers.powers.CreeperPower;
import com.brinodor.mobpowers.powers.EnderDragonPower;
import com.brinodor.mobpowers.powers.OcelotPower;
import com.brinodor.mobpowers.powers.PiglinBrutePower;
import com.brinodor.mobpowers.powers.PiglinPower;
import com.brinodor.mobpowers.powers.RabbitPower;
import com.brinodor.mobpowers.utils.Config;

import io.papermc.paper.potion.PotionMix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.RecipeChoice.ExactChoice;
import org.bukkit.inventory.RecipeChoice.MaterialChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionType;

public final class MobPowers extends JavaPlugin {

	/**
	 * Assigned in onEnable, so getInstance returns null until the plugin has been enabled.
	 */
	private static MobPowers instance;

	/**
	 * Filled by LoadConfigData during enable; the registration methods below read its validated
	 * fields.
	 */
	public Config config = new Config();
	/**
	 * Reassigned in CheckIfConfigIsUpdated after reloadConfig, because getConfig then returns a
	 * newly loaded object and the old reference would miss the rewritten file.
	 */
	private FileConfiguration config_file;
	public Commands commands;
	/**
	 * These listener fields are assigned inside the registerEvents calls in onEnable and stay null
	 * before then; the RabbitPower listener is registered but not kept.
	 */
	public PowersHandler powershandler;
	public CreeperPower creeperexplosionmanager;
	public EnderDragonPower enderdragonpower;
	public OcelotPower ocelotpower;
	public PiglinPower piglinpower;
	public PiglinBrutePower piglinbrutepower;

	@Override
	public void onEnable() {
		getLogger().info("MobPowers enabled.");

		// Set before anything else so getInstance already returns this plugin during the rest of
		// enable.
		instance = this;

		LoadbStats();

		// saveDefaultConfig copies the bundled config.yml only when the file is absent, so an
		// existing file is left for the update check below.
		saveDefaultConfig();
		config_file = getConfig();

		// Must run before LoadConfigData so validation reads the merged file rather than an
		// outdated one.
		CheckIfConfigIsUpdated();

		LoadConfigData();

		commands = new Commands(this);

		// The assignment inside the argument both stores the listener in its field and registers
		// that same object.
		Bukkit.getPluginManager().registerEvents(powershandler = new PowersHandler(this), this);
		Bukkit.getPluginManager().registerEvents(creeperexplosionmanager = new CreeperPower(this), this);
		Bukkit.getPluginManager().registerEvents(ocelotpower = new OcelotPower(this), this);
		Bukkit.getPluginManager().registerEvents(enderdragonpower = new EnderDragonPower(this), this);
		Bukkit.getPluginManager().registerEvents(piglinpower = new PiglinPower(), this);
		Bukkit.getPluginManager().registerEvents(piglinbrutepower = new PiglinBrutePower(), this);
		Bukkit.getPluginManager().registerEvents(new RabbitPower(this), this);

		// Bukkit returns null from getCommand for a name not declared in the plugin description,
		// so each name here must be declared there or enable stops with a NullPointerException.
		getCommand("givepowers").setExecutor(commands);
		getCommand("removepowers").setExecutor(commands);
		getCommand("clearpoweritems").setExecutor(commands);
		getCommand("resetpowercooldown").setExecutor(commands);
		getCommand("getpower").setExecutor(commands);
		getCommand("givecompoundv").setExecutor(commands);
		getCommand("setpowerduration").setExecutor(commands);
		getCommand("showrecipe").setExecutor(commands);
		getCommand("giveitem").setExecutor(commands);

		// Done last because both methods read config values loaded above.
		RegisterBrewingRecipes();
		RegisterCraftings();
	}

	@Override
	public void onDisable() {
		getLogger().info("MobPowers disabled.");
	}

	public static MobPowers getInstance() {
		return instance;
	}

	private void LoadConfigData() {
		config.primitive_compound_v_item_for_brew = CheckItemStringInConfig("brewing.primitive-compound-v");
		config.primitive_v1_item_for_brew = CheckItemStringInConfig("brewing.primitive-v1");
		config.unstable_compound_v_item_for_brew = CheckItemStringInConfig("brewing.unstable-compound-v");
		config.unstable_v1_item_for_brew = CheckItemStringInConfig("brewing.unstable-v1");
		config.compound_v_item_for_brew = CheckItemStringInConfig("brewing.compound-v");
		config.v1_item_for_brew = CheckItemStringInConfig("brewing.v1");
		config.dna_extractor_crafting_enabled = CheckBooleanInConfig("crafting.dna-extractor.enabled");
		config.dna_extractor_crafting_items = CheckItemStringListInConfig("crafting.dna-extractor.ingredients");
		config.uranium_nugget_crafting_enabled = CheckBooleanInConfig("crafting.uranium-nugget.enabled");
		config.compound_v_natural_spawn_enabled = CheckBooleanInConfig("compound-v-natural-spawn.enabled");
		// Chance settings accept 0 to 100 inclusive; the two type settings accept 0, 1 or 2.
		config.compound_v_natural_spawn_chance = CheckDoubleInConfig("compound-v-natural-spawn.chance", 0, 100);
		config.compound_v_natural_spawn_type = CheckIntegerInConfig("compound-v-natural-spawn.random-power-or-random-compound-v", 0, 2);
		config.v1_natural_spawn_enabled = CheckBooleanInConfig("v1-natural-spawn.enabled");
		config.v1_natural_spawn_chance = CheckDoubleInConfig("v1-natural-spawn.chance", 0, 100);
		config.v1_natural_spawn_type = CheckIntegerInConfig("v1-natural-spawn.random-power-or-random-v1", 0, 2);
		config.uranium_fragment_drop_enabled = CheckBooleanInConfig("uranium-fragment-natural-generation.enabled");
		config.uranium_fragment_drop_chance = CheckDoubleInConfig("uranium-fragment-natural-generation.chance", 0, 100);
		config.milk_bucket_remove_compound_v = CheckBooleanInConfig("should-milk-bucket-remove-compound-v");
		config.milk_bucket_remove_v1 = CheckBooleanInConfig("should-milk-bucket-remove-v1");
	}

	/**
	 * Uppercases the configured name and tests it against the Material enum, whose valueOf throws
	 * IllegalArgumentException for an unknown name. For example, "nether_wart" returns
	 * "NETHER_WART", while "netherwart" falls back to the default.
	 */
	private String CheckItemStringInConfig(String path) {
		try {
			Material.valueOf(config_file.getString(path).toUpperCase());
			return config_file.getString(path).toUpperCase();
		} catch (IllegalArgumentException e) {
			getLogger().warning("Error in config file: " + path + " value is not valid, reverting to default value.");
			// Writing the default back and saving means the next start reads a valid value without
			// another warning.
			config_file.set(path, Config.DefaultValues.get(path));
			saveConfig();
			return (String) Config.DefaultValues.get(path);
		}
	}

	private List<String> CheckItemStringListInConfig(String path) {
		List<String> input = config_file.getStringList(path);
		List<String> output = new ArrayList<String>();
		// i counts every input element, valid or not, so it always matches the position of the
		// element being checked in the default list.
		int i = 0;
		boolean errors = false;
		for (String string : input) {
			try {
				Material.valueOf(string.toUpperCase());
				output.add(string.toUpperCase());
			} catch (IllegalArgumentException e) {
				getLogger().warning("Error in config file: an element value in " + path + " is not valid, reverting to default value.");
				// An invalid element is replaced by the default element at the same index, and
				// dropped past the end of the default list. For example, ["diamond", "foo"] keeps
				// "DIAMOND" and takes default element 1 in place of "foo".
				List<String> defaults = (List<String>) Config.DefaultValues.get(path);
				if (i < defaults.size()) output.add(defaults.get(i));
				errors = true;
			}
			i++;
		}
		// The file is rewritten only when some element failed; the saved list can then be shorter
		// than the input.
		if (errors) {
			config_file.set(path, output);
			saveConfig();
		}
		return output;
	}

	private boolean CheckBooleanInConfig(String path) {
		// isBoolean requires a real YAML boolean, so a quoted "true" is treated as invalid and
		// replaced by the default.
		if (config_file.isBoolean(path)) {
			return config_file.getBoolean(path);
		} else {
			getLogger().warning("Error in config file: " + path + " value is not valid, reverting to default value.");
			config_file.set(path, Config.DefaultValues.get(path));
			saveConfig();
			return (boolean) Config.DefaultValues.get(path);
		}
	}

	private int CheckIntegerInConfig(String path, int min, int max) {
		int integer = config_file.getInt(path);
		// The bounds are inclusive; for example, 3 for a 0..2 setting is replaced by the default.
		if (integer >= min && integer <= max) {
			return integer;
		} else {
			getLogger().warning("Error in config file: " + path + " value is not valid, reverting to default value.");
			config_file.set(path, Config.DefaultValues.get(path));
			saveConfig();
			return (int) Config.DefaultValues.get(path);
		}
	}

	private double CheckDoubleInConfig(String path, double min, double max) {
		double dbl = config_file.getDouble(path);
		// For example, a chance of 150 is out of range and reverts, while 100.0 is kept.
		if (dbl >= min && dbl <= max) {
			return dbl;
		} else {
			getLogger().warning("Error in config file: " + path + " value is not valid, reverting to default value.");
			config_file.set(path, Config.DefaultValues.get(path));
			saveConfig();
			return (double) Config.DefaultValues.get(path);
		}
	}

	private void CheckIfConfigIsUpdated() {
		Map<String, Object> found_values = RetrieveAllPossibleValuesFromConfig();
		// Only paths listed in Config.DefaultValues are counted, so extra keys in the file do not
		// affect this comparison.
		if (found_values.size() != Config.DefaultValues.size()) {
			//The number of values in the config is diffrent than expected.
			//Meaning outdated config, overwrite it with the default one, and paste the old values where they fit.
			saveResource("config.yml",true);
			reloadConfig();
			config_file = getConfig();
			// Copies back every old value found for a known path, so user settings survive while
			// newly added keys keep their bundled defaults. Keys not listed in DefaultValues are
			// lost.
			for (String path : found_values.keySet()) {
				config_file.set(path, found_values.get(path));
			}
			saveConfig();
		}
	}

	private Map<String, Object> RetrieveAllPossibleValuesFromConfig() {
		Map<String, Object> found_values = new HashMap<String, Object>();
		for (String value_path : Config.DefaultValues.keySet()) {
			// With ignoreDefault set to true, only values actually written in the file count, not
			// fallbacks from the bundled defaults.
			if (config_file.contains(value_path, true)) {
				found_values.put(value_path, config_file.get(value_path));
			}
		}
		return found_values;
	}

	/**
	 * Registers a chain of PotionMix stages, each under a key namespaced to this plugin. Exact
	 * inputs must match a stack created by PowersHandler. Predicate inputs test the
	 * compound_stage_key tag, so a potion advances only when its tag holds the expected stage
	 * string.
	 */
	private void RegisterBrewingRecipes() {
		//Register Primitive Compound V brewing recipe
		ItemStack awkard_potion = new ItemStack(Material.POTION);
		// The same awkward potion stack is used as the exact input, and also as the result, of the
		// first two mixes.
		PotionMeta awkard_potion_meta = (PotionMeta) awkard_potion.getItemMeta();
		awkard_potion_meta.setBasePotionType(PotionType.AWKWARD);
		awkard_potion.setItemMeta(awkard_potion_meta);

		RecipeChoice input = new RecipeChoice.ExactChoice(awkard_potion);

		// The material name was checked in CheckItemStringInConfig, so valueOf does not throw
		// here.
		RecipeChoice ingredient = new MaterialChoice(Material.valueOf(config.primitive_compound_v_item_for_brew));

		PotionMix mix = new PotionMix(new NamespacedKey(this, "primitive_compound_v"), awkard_potion, input,
				ingredient);

		Bukkit.getPotionBrewer().addPotionMix(mix);

		//Register Primitive V1 brewing recipe
		RecipeChoice input1 = new RecipeChoice.ExactChoice(awkard_potion);

		RecipeChoice ingredient1 = new MaterialChoice(Material.valueOf(config.primitive_v1_item_for_brew));

		PotionMix mix1 = new PotionMix(new NamespacedKey(this, "primitive_v1"), awkard_potion, input1,
				ingredient1);

		Bukkit.getPotionBrewer().addPotionMix(mix1);

		//Register Primitive Compound V with DNA recipe
		RecipeChoice input2 = new ExactChoice(
				PowersHandler.createPotion(CompoundType.PRIMITIVE_V, null, null));

		// This matches any ingredient item that carries dna_key, whatever its material.
		RecipeChoice ingredient2 = PotionMix
				.createPredicateChoice(item -> item.getPersistentDataContainer().has(PowersHandler.dna_key));

		PotionMix mix2 = new PotionMix(new NamespacedKey(this, "primitive_compound_v_dna"),
				PowersHandler.createPotion(CompoundType.PRIMITIVE_V, null, null), input2,
				ingredient2);

		Bukkit.getPotionBrewer().addPotionMix(mix2);

		//Register Primitive V1 with DNA recipe
		RecipeChoice input3 = new ExactChoice(
				PowersHandler.createPotion(CompoundType.PRIMITIVE_V1, null, null));

		RecipeChoice ingredient3 = PotionMix
				.createPredicateChoice(item -> item.getPersistentDataContainer().has(PowersHandler.dna_key));

		PotionMix mix3 = new PotionMix(new NamespacedKey(this, "primitive_v1_dna"),
				PowersHandler.createPotion(CompoundType.PRIMITIVE_V1, null, null), input3,
				ingredient3);

		Bukkit.getPotionBrewer().addPotionMix(mix3);

		//Register Unstable Compound V brewing recipe
		RecipeChoice input4 = PotionMix.createPredicateChoice(
				item -> item.getItemMeta().getPersistentDataContainer().has(PowersHandler.compound_stage_key) && item
						.getItemMeta().getPersistentDataContainer().get(PowersHandler.compound_stage_key, PersistentDataType.STRING)
						.equals("PRIMITIVE_COMPOUND_V_DNA"));

		RecipeChoice ingredient4 = new MaterialChoice(Material.valueOf(config.unstable_compound_v_item_for_brew));

		// The result is a PRIMITIVE_V potion whose stage tag is set to "PRIMITIVE_COMPOUND_V_DNA",
		// the same string that input4 tests for.
		ItemStack PRIMITIVE_COMPOUND_V_DNA = PowersHandler.createPotion(CompoundType.PRIMITIVE_V,
				null, null);
		ItemMeta PRIMITIVE_COMPOUND_V_DNA_META = PRIMITIVE_COMPOUND_V_DNA.getItemMeta();
		PRIMITIVE_COMPOUND_V_DNA_META.getPersistentDataContainer().set(PowersHandler.compound_stage_key, PersistentDataType.STRING,
				"PRIMITIVE_COMPOUND_V_DNA");
		PRIMITIVE_COMPOUND_V_DNA.setItemMeta(PRIMITIVE_COMPOUND_V_DNA_META);

		PotionMix mix4 = new PotionMix(new NamespacedKey(this, "unstable_compound_v"),
				PRIMITIVE_COMPOUND_V_DNA, input4, ingredient4);

		Bukkit.getPotionBrewer().addPotionMix(mix4);

		//Register Unstable V1 recipe
		RecipeChoice input5 = PotionMix.createPredicateChoice(
				item -> item.getItemMeta().getPersistentDataContainer().has(PowersHandler.compound_stage_key) && item
						.getItemMeta().getPersistentDataContainer().get(PowersHandler.compound_stage_key, PersistentDataType.STRING)
						.equals("PRIMITIVE_V1_DNA"));

		RecipeChoice ingredient5 = new MaterialChoice(Material.valueOf(config.unstable_v1_item_for_brew));

		// Built the same way for the V1 line: a PRIMITIVE_V1 potion tagged "PRIMITIVE_V1_DNA".
		ItemStack PRIMITIVE_V1_DNA = PowersHandler.createPotion(CompoundType.PRIMITIVE_V1,
				null, null);
		ItemMeta PRIMITIVE_V1_DNA_META = PRIMITIVE_V1_DNA.getItemMeta();
		PRIMITIVE_V1_DNA_META.getPersistentDataContainer().set(PowersHandler.compound_stage_key, PersistentDataType.STRING,
				"PRIMITIVE_V1_DNA");
		PRIMITIVE_V1_DNA.setItemMeta(PRIMITIVE_V1_DNA_META);

		PotionMix mix5 = new PotionMix(new NamespacedKey(this, "unstable_v1"), PRIMITIVE_V1_DNA,
				input5, ingredient5);

		Bukkit.getPotionBrewer().addPotionMix(mix5);

		//Register Compound V brewing recipe
		RecipeChoice input6 = PotionMix.createPredicateChoice(
				item -> item.getItemMeta().getPersistentDataContainer().has(PowersHandler.compound_stage_key)
						&& item.getItemMeta().getPersistentDataContainer()
								.get(PowersHandler.compound_stage_key, PersistentDataType.STRING).equals("UNSTABLE_COMPOUND_V"));

		RecipeChoice ingredient6 = new MaterialChoice(Material.valueOf(config.compound_v_item_for_brew));

		PotionMix mix6 = new PotionMix(new NamespacedKey(this, "compound_v"),
				PowersHandler.createPotion(CompoundType.UNSTABLE_V, null, null), input6, ingredient6);

		Bukkit.getPotionBrewer().addPotionMix(mix6);

		//Register V1 brewing recipe
		RecipeChoice input7 = PotionMix.createPredicateChoice(
				item -> item.getItemMeta().getPersistentDataContainer().has(PowersHandler.compound_stage_key)
						&& item.getItemMeta().getPersistentDataContainer()
								.get(PowersHandler.compound_stage_key, PersistentDataType.STRING).equals("UNSTABLE_V1"));

		RecipeChoice ingredient7 = new MaterialChoice(Material.valueOf(config.v1_item_for_brew));

		PotionMix mix7 = new PotionMix(new NamespacedKey(this, "v1"),
				PowersHandler.createPotion(CompoundType.UNSTABLE_V1, null, null), input7, ingredient7);

		Bukkit.getPotionBrewer().addPotionMix(mix7);

		//Register Water Bottle with Copper recipe
		ItemStack WATER_BOTTLE = new ItemStack(Material.POTION);
		PotionMeta WATER_BOTTLE_META = (PotionMeta) WATER_BOTTLE.getItemMeta();
		WATER_BOTTLE_META.setBasePotionType(PotionType.WATER);
		WATER_BOTTLE.setItemMeta(WATER_BOTTLE_META);

		RecipeChoice input8 = new RecipeChoice.ExactChoice(WATER_BOTTLE);

		RecipeChoice ingredient8 = new MaterialChoice(Material.COPPER_INGOT);

		PotionMix mix8 = new PotionMix(new NamespacedKey(this, "water_bottle_with_copper_ingot"), WATER_BOTTLE,
				input8, ingredient8);

		Bukkit.getPotionBrewer().addPotionMix(mix8);

		//Register Water Bottle with Copper and Fermented Spider Eye recipe
		RecipeChoice input9 = new RecipeChoice.ExactChoice(PowersHandler.WATER_BOTTLE_WITH_COPPER_INGOT);

		RecipeChoice ingredient9 = new MaterialChoice(Material.FERMENTED_SPIDER_EYE);

		PotionMix mix9 = new PotionMix(new NamespacedKey(this, "water_bottle_with_copper_ingot_with_fse"),
				PowersHandler.WATER_BOTTLE_WITH_COPPER_INGOT, input9, ingredient9);

		Bukkit.getPotionBrewer().addPotionMix(mix9);

		//Register Radioactive Brew (Water Bottle with Copper, Fermented Sp.Eye and Uranium Nugget) recipe
		RecipeChoice input10 = new RecipeChoice.ExactChoice(PowersHandler.WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE);

		// An exact choice, so only the nugget stack from PowersHandler counts, not any item of the
		// same material with different meta.
		RecipeChoice ingredient10 = new ExactChoice(PowersHandler.URANIUM_NUGGET);

		PotionMix mix10 = new PotionMix(new NamespacedKey(this, "radioactive_brew"),
				PowersHandler.WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE, input10, ingredient10);

		Bukkit.getPotionBrewer().addPotionMix(mix10);
	}

	/**
	 * Each recipe is added only when its crafting flag is enabled; the DNA extractor ingredient
	 * names were validated earlier, so valueOf does not throw.
	 */
	private void RegisterCraftings() {
		if (config.dna_extractor_crafting_enabled) {
			ShapelessRecipe recipe = new ShapelessRecipe(new NamespacedKey(this, "dna_extractor"),
					PowersHandler.DNA_EXTRACTOR);
			// ExactChoice compares the whole stack, so shears whose meta differs from a new pair
			// do not match.
			recipe.addIngredient(new ExactChoice(new ItemStack(Material.SHEARS)));
			for (String material : config.dna_extractor_crafting_items) {
				// Each list entry adds one more slot, and duplicates require that material more
				// than once. A shapeless recipe holds at most nine ingredients, so with the shears
				// a list longer than eight makes addIngredient throw.
				recipe.addIngredient(Material.valueOf(material));
			}
			Bukkit.addRecipe(recipe);
		}
		if (config.uranium_nugget_crafting_enabled) {
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(this, "uranium_nugget"),
					PowersHandler.URANIUM_NUGGET);
			// All nine grid cells use U, so one nugget takes a full 3×3 grid of uranium fragments.
			recipe.shape("UUU", "UUU", "UUU");
			recipe.setIngredient('U', PowersHandler.URANIUM_FRAGMENT);
			Bukkit.addRecipe(recipe);
		}
	}

	private void LoadbStats() {
		final int pluginId = 32335;
		// Metrics starts reporting to bStats from its constructor, so the instance does not need
		// to be kept.
		new Metrics(this, pluginId);
	}

}
