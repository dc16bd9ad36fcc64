package com.brinodor.mobpowers;
import com.brinodor.mobpowers.utils.ItemStackJsonUtils;
import com.brinodor.mobpowers.utils.PluginInventoryHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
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
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public class PowersHandler implements Listener {
    private final MobPowers plugin;

    /**
     * These keys are built when the class is first loaded, so MobPowers.getInstance() must already
     * return the plugin by then.
     */
    public static NamespacedKey key7 = new NamespacedKey(MobPowers.getInstance(), "skeleton_infinity");
    public static NamespacedKey key8 = new NamespacedKey(MobPowers.getInstance(), "saved_item");
    public static NamespacedKey key12 = new NamespacedKey(MobPowers.getInstance(), "item");
    public static NamespacedKey key19 = new NamespacedKey(MobPowers.getInstance(), "menu_to_open");

    public enum CompoundType {
        V(COMPOUND_V),
        V1(PowersHandler.V1),
        PRIMITIVE_V(PRIMITIVE_COMPOUND_V),
        PRIMITIVE_V1(PowersHandler.PRIMITIVE_V1),
        UNSTABLE_V(UNSTABLE_COMPOUND_V),
        UNSTABLE_V1(PowersHandler.UNSTABLE_V1),
        UNSUCCESSFUL_V(UNSUCCESSFUL_COMPOUND_V),
        UNSUCCESSFUL_V1(PowersHandler.UNSUCCESSFUL_V1),
        RADIOACTIVE(RADIOACTIVE_BREW);

        private final ItemStack itemstack;

        CompoundType(ItemStack itemstack) {
            this.itemstack = itemstack;
        }

        /**
         * Returns a clone so callers can change the stack without altering the shared template.
         */
        public ItemStack getItemStack() {
            return itemstack.clone();
        }
    }

    public static ItemStack SKELETON_POWER_ARROW = new ItemStack(Material.ARROW);
    public static ItemStack WATER_BOTTLE_WITH_COPPER_INGOT = new ItemStack(Material.POTION);
    public static ItemStack WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE = new ItemStack(Material.POTION);
    public static ItemStack URANIUM_FRAGMENT = new ItemStack(Material.TURTLE_SCUTE);
    public static ItemStack URANIUM_NUGGET = new ItemStack(Material.GREEN_CANDLE);

    @EventHandler
    public void ShowRecipeMenuClick(InventoryClickEvent event){
        // Every click in a menu held by PluginInventoryHolder is cancelled, so items there can
        // never be moved. Page switching is handled by the separate listener below.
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
        if (event.getCurrentItem() == null || event.getCurrentItem().getItemMeta() == null || !(event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(key19))){
            return;
        }
        // The key19 tag names the page to open, and unknown values do nothing. Pages chain 1 → 2 →
        // 3. The last two arguments name the pages reached going forward and back, with null at
        // each end of the chain.
        switch (event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(key19, PersistentDataType.STRING)){
            case "radioactive_brew_recipe_page1" -> {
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

    @EventHandler
    public void AddCompoundVToLootTables(LootGenerateEvent event){
        // Loot generated through plugin calls is skipped, so only naturally generated loot can
        // receive a compound.
        if (event.isPlugin()){
            return;
        }

        Bukkit.broadcastMessage("V");

        if (!plugin.config.compound_v_natural_spawn_enabled){
            return;
        }
        // The chance is a percentage. nextDouble is in [0, 1), so 25 passes when the roll is below
        // 0.25, 0 never passes and 100 or more always does.
        if (ThreadLocalRandom.current().nextDouble() >= plugin.config.compound_v_natural_spawn_chance / 100.0){
            return;
        }

        // Type 0 picks either mode at random, 1 forces a named power and 2 uses
        // createRandomCompoundV. Any other value leaves -1 and adds nothing.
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
            // The pool excludes every name containing "_V1". An empty pool would make nextInt
            // throw, because its bound must exceed its origin.
            powers.removeIf((power) -> power.contains("_V1"));

            int power = ThreadLocalRandom.current().nextInt(0, powers.size());

            event.getLoot().add(createPotion(CompoundType.V, EntityType.fromName(powers.get(power)), null));
        } else
        if (v_type == 1) {
            event.getLoot().add(createRandomCompoundV(CompoundType.V));
        }
    }

    @EventHandler
    public void AddV1ToLootTables(LootGenerateEvent event){
        if (event.isPlugin()){
            return;
        }

        Bukkit.broadcastMessage("V1");

        // This handler and AddCompoundVToLootTables run independently on every loot event, so one
        // container can receive both items. The power pool is the same; only the CompoundType
        // passed differs.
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
                powers.removeIf((power) -> power.contains("_V1"));

                int power = ThreadLocalRandom.current().nextInt(0, powers.size());

                event.getLoot().add(createPotion(CompoundType.V1, EntityType.fromName(powers.get(power)), null));
            } else
            if (v_type == 1) {
                event.getLoot().add(createRandomCompoundV(CompoundType.V1));
            }
        }
    }

    @EventHandler
    public void UraniumFragmentDrop(BlockDropItemEvent event){
        // Only survival and adventure breaks can drop a fragment.
        if (!event.getPlayer().getGameMode().equals(GameMode.SURVIVAL) && !event.getPlayer().getGameMode().equals(GameMode.ADVENTURE)){
            return;
        }
        boolean is_deepslate_ore = false;
        // The cases fall through, so any deepslate ore sets the flag. The block state is read
        // because the block itself has already been broken when this event fires.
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
        Item item = event.getBlockState().getWorld().dropItemNaturally(event.getBlockState().getLocation(), URANIUM_FRAGMENT);
        event.getItems().add(item);
    }

    @EventHandler
    public void UraniumFragmentUseInCraftingPrevent(PrepareItemCraftEvent event){
        // The fragment is a turtle scute, so the turtle helmet recipe would accept it. That result
        // is cleared when a tagged fragment is in the grid.
        for (ItemStack item: event.getInventory().getMatrix()){
            if (item != null && item.getItemMeta() != null && item.getItemMeta().getPersistentDataContainer().has(key12)){
                if (item.getItemMeta().getPersistentDataContainer().get(key12, PersistentDataType.STRING).equals("uranium_fragment")){
                    if (event.getRecipe() != null && event.getRecipe().getResult().equals(new ItemStack(Material.TURTLE_HELMET))){
                        event.getInventory().setResult(null);
                        break;
                    }
                }
            }
        }
    }

    @EventHandler
    public void UraniumNuggetBlockPlacement(BlockPlaceEvent event){
        // The nugget is a green candle, so placing it would put down a candle block.
        if (event.getItemInHand().getItemMeta() != null && event.getItemInHand().getItemMeta().getPersistentDataContainer().has(key12)){
            if (event.getItemInHand().getItemMeta().getPersistentDataContainer().get(key12, PersistentDataType.STRING).equals("uranium_nugget")){
                event.setCancelled(true);
            }
        }
    }

    // Lava and fire hits arriving within this window after the last one are cancelled.
    private static final Map<UUID, Long> lastDamageTick = new HashMap<>();
    private static final long INVULN_WINDOW_MS = 500L;
    /**
     * Runs at HIGHEST with ignoreCancelled, so it sees only damage no earlier listener has
     * cancelled. For lava-immune powers that includes fire, because PowersLavaAndFireImmunity
     * cancels it at normal priority first. Other damage is scaled to a quarter for V1 powers and a
     * half otherwise, so a final damage of 8 becomes 2 or 4.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void PowersIncreasedResistance(EntityDamageEvent event){
        Player p;
        EntityDamageEvent.DamageCause cause;
        if (!(event.getEntity() instanceof Player p_)){
            return;
        }
        p = p_;
        if (!hasPlayerPower(p)){
            return;
        }
        cause = event.getCause();
        if (cause == EntityDamageEvent.DamageCause.LAVA || cause == EntityDamageEvent.DamageCause.FIRE || cause == EntityDamageEvent.DamageCause.FIRE_TICK){
            long now = System.currentTimeMillis();
            Long last = lastDamageTick.get(p.getUniqueId());
            // The timestamp is stored only for hits that get through. With hits at 0, 300 and 600
            // ms, the one at 300 is cancelled (300 < 500) and the one at 600 passes (600 - 0 =
            // 600).
            if (last != null && now - last < INVULN_WINDOW_MS){
                event.setCancelled(true);
                return;
            }
            lastDamageTick.put(p.getUniqueId(), now);
        }
        double final_damage_multiplier = hasPlayerV1(p) ? 0.25 : 0.5;
        double targetFinalDamage = event.getFinalDamage() * final_damage_multiplier;

        setFinalDamage(event, targetFinalDamage);
    }

    @EventHandler
    public void lastDamageTickMapClear(PlayerQuitEvent event){
        lastDamageTick.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void PowersLavaAndFireImmunity(EntityDamageEvent event){
        Player p;
        if (!(event.getEntity() instanceof Player p_)){
            return;
        }
        p = p_;
        if (!(event.getCause().equals(EntityDamageEvent.DamageCause.LAVA) || event.getCause().equals(EntityDamageEvent.DamageCause.FIRE) || event.getCause().equals(EntityDamageEvent.DamageCause.FIRE_TICK) || event.getCause().equals(EntityDamageEvent.DamageCause.CAMPFIRE) || event.getCause().equals(EntityDamageEvent.DamageCause.HOT_FLOOR))){
            return;
        }
        if (!hasPlayerPower(p)){
            return;
        }
        // Covers lava, fire, fire tick, campfire and hot floor, but only for powers in
        // LAVAandFire_IMMUNE_POWERS. Other powers take only the reduced damage.
        if (!LAVAandFire_IMMUNE_POWERS.contains(getPlayerPower(p))){
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler
    public void PowersCombustImmunity(EntityCombustEvent event){
        Player p;
        if (!(event.getEntity() instanceof Player p_)){
            return;
        }
        p = p_;
        // Stops immune players from being set on fire at all, not just from taking the burn
        // damage.
        if (!(hasPlayerPower(p) && LAVAandFire_IMMUNE_POWERS.contains(getPlayerPower(p)))){
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler
    public void Bat_PowersReapplyOnRespawn(PlayerRespawnEvent event){
        if (hasPlayerPower(event.getPlayer())){
            if (getPlayerPower(event.getPlayer()).equals(EntityType.BAT.name()) || getPlayerPower(event.getPlayer()).equals(EntityType.BAT.name() + "_V1")){
                // Deferred by a zero-tick task so that flight and the effect are applied to the
                // respawned player rather than being lost during the respawn. A duration of -1
                // makes the night vision infinite, with particles and icon hidden.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    event.getPlayer().setAllowFlight(true);
                    event.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, -1, 0, false, false, false));
                }, 0);

            }
        }
    }

    @EventHandler
    public void Chicken_PassivePower(EntityDamageEvent event){
        Player p;
        if (!event.getCause().equals(EntityDamageEvent.DamageCause.FALL)){
            return;
        }
        if (!(event.getEntity() instanceof Player p_)){
            return;
        }
        p = p_;
        // Fall damage is cancelled for both the chicken power and its V1 form.
        if (!(hasPlayerPower(p) && (getPlayerPower(p).equals(EntityType.CHICKEN.name()) || getPlayerPower(p).equals(EntityType.CHICKEN.name() + "_V1")))){
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler
    public void Enderman_V1PassivePower(EntityDamageByEntityEvent event){
        Player p;
        // Any projectile damage is cancelled for the enderman V1 power, whoever shot it.
        if (!(event.getDamager() instanceof Projectile)){
            return;
        }
        if (!(event.getEntity() instanceof Player p_)){
            return;
        }
        p = p_;
        if (!(hasPlayerPower(p) && getPlayerPower(p).equals(EntityType.ENDERMAN.name() + "_V1"))){
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler
    public void Ghast_PowersReapplyOnRespawn(PlayerRespawnEvent event){
        if (hasPlayerPower(event.getPlayer())){
            if (getPlayerPower(event.getPlayer()).equals(EntityType.GHAST.name()) || getPlayerPower(event.getPlayer()).equals(EntityType.GHAST.name() + "_V1")){
                Bukkit.getScheduler().runTaskLater(plugin, () -> event.getPlayer().setAllowFlight(true), 0);
            }
        }
    }

    /**
     * Holding a bow or crossbow without Infinity gives it a hidden Infinity, tags it with key7 and
     * forces a plain white bow name. If the player has no arrows of any kind, an arrow is put in
     * inventory slot 9. Moving off a key7-tagged weapon undoes all of this. The new-slot step runs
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
        if (event.getPlayer().getInventory().getItem(event.getNewSlot()) != null && (event.getPlayer().getInventory().getItem(event.getNewSlot()).getType().equals(Material.BOW) || event.getPlayer().getInventory().getItem(event.getNewSlot()).getType().equals(Material.CROSSBOW))){
            // A weapon that already has Infinity is left untouched and never gets key7, so the
            // revert step below never strips its own enchantment.
            if (event.getPlayer().getInventory().getItem(event.getNewSlot()).getItemMeta().getEnchants().containsKey(Enchantment.INFINITY)){
                return;
            }
            ItemMeta meta = event.getPlayer().getInventory().getItem(event.getNewSlot()).getItemMeta();

            // The glint is forced off and the enchants hidden so the added Infinity is not visible
            // on the item.
            meta.setEnchantmentGlintOverride(false);
            meta.itemName(Component.translatable(Material.BOW.getItemTranslationKey()).color(NamedTextColor.WHITE));

            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            meta.addEnchant(Enchantment.INFINITY, 1, false);
            meta.getPersistentDataContainer().set(key7, PersistentDataType.BOOLEAN, true);
            event.getPlayer().getInventory().getItem(event.getNewSlot()).setItemMeta(meta);
            boolean contains_arrow = false;
            for (ItemStack item: event.getPlayer().getInventory().getContents()){
                if (item != null && (item.getType().equals(Material.ARROW) || item.getType().equals(Material.TIPPED_ARROW) || item.getType().equals(Material.SPECTRAL_ARROW))){
                    contains_arrow = true;
                    break;
                }
            }
            if (!contains_arrow){
                // An item already in slot 9 is saved as base64 in the player's data under key8
                // before the arrow replaces it. Only one item is kept, and a later save overwrites
                // an earlier one.
                if (event.getPlayer().getInventory().getItem(9) == null){
                    event.getPlayer().getInventory().setItem(9, SKELETON_POWER_ARROW);
                }
                else{
                    ItemStack item_to_store = event.getPlayer().getInventory().getItem(9);
                    event.getPlayer().getPersistentDataContainer().set(key8, PersistentDataType.STRING, ItemStackJsonUtils.itemToBase64(item_to_store));
                    event.getPlayer().getInventory().setItem(9, SKELETON_POWER_ARROW);
                }
            }
        }
        if (event.getPlayer().getInventory().getItem(event.getPreviousSlot()) != null && (event.getPlayer().getInventory().getItem(event.getPreviousSlot()).getType().equals(Material.BOW) || event.getPlayer().getInventory().getItem(event.getPreviousSlot()).getType().equals(Material.CROSSBOW))){
            // Only weapons this handler tagged are reverted. Returning here also skips the slot 9
            // restore.
            if (!event.getPlayer().getInventory().getItem(event.getPreviousSlot()).getPersistentDataContainer().has(key7)){
                return;
            }
            ItemMeta meta = event.getPlayer().getInventory().getItem(event.getPreviousSlot()).getItemMeta();
            meta.removeEnchant(Enchantment.INFINITY);

            meta.removeItemFlags(ItemFlag.HIDE_ENCHANTS);
            meta.itemName(null);

            meta.setEnchantmentGlintOverride(null);

            meta.getPersistentDataContainer().remove(key7);
            event.getPlayer().getInventory().getItem(event.getPreviousSlot()).setItemMeta(meta);
            // The arrow in slot 9 is recognised by its key7 tag. Any other item there is left in
            // place, and the saved item is put back only in that case.
            if (event.getPlayer().getInventory().getItem(9) != null && event.getPlayer().getInventory().getItem(9).getPersistentDataContainer().has(key7)){
                if (event.getPlayer().getPersistentDataContainer().has(key8)){
                    ItemStack stored_item = ItemStackJsonUtils.itemFromBase64(event.getPlayer().getPersistentDataContainer().get(key8, PersistentDataType.STRING));
                    event.getPlayer().getInventory().setItem(9, stored_item);
                    event.getPlayer().getPersistentDataContainer().remove(key8);
                } else{
                    event.getPlayer().getInventory().setItem(9, null);
                }
            }
        }
    }

    @EventHandler
    public void Wither_PowersReapplyOnRespawn(PlayerRespawnEvent event){
        if (hasPlayerPower(event.getPlayer())){
            if (getPlayerPower(event.getPlayer()).equals(EntityType.WITHER.name()) || getPlayerPower(event.getPlayer()).equals(EntityType.WITHER.name() + "_V1")){
                Bukkit.getScheduler().runTaskLater(plugin, () -> event.getPlayer().setAllowFlight(true), 0);
            }
        }
    }

    @EventHandler
    public void Wither_WitherImmunity(EntityPotionEffectEvent event){
        Player p;
        if (!(event.getEntity() instanceof Player p_)){
            return;
        }
        p = p_;
        // Only an added or changed wither effect is blocked. When the new effect is null, as on
        // removal, the event passes.
        if (!(hasPlayerPower(p) && (getPlayerPower(p).equals(EntityType.WITHER.name()) || getPlayerPower(p).equals(EntityType.WITHER.name() + "_V1")) && event.getNewEffect() != null && event.getNewEffect().getType().equals(PotionEffectType.WITHER))){
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler
    public void Wither_WitherSkullImmunity(EntityDamageByEntityEvent event){
        WitherSkull skull;
        Player p;
        if (!(event.getDamager() instanceof WitherSkull skull_)){
            return;
        }
        skull = skull_;
        if (!(event.getEntity() instanceof Player p_)){
            return;
        }
        p = p_;
        if (!(hasPlayerPower(p) && (getPlayerPower(p).equals(EntityType.WITHER.name()) || getPlayerPower(p).equals(EntityType.WITHER.name() + "_V1")))){
            return;
        }
        // Only skulls shot by the same player are ignored. Skulls from others or from the Wither
        // still hurt.
        if (!(skull.getShooter() instanceof Player shooter && shooter.getUniqueId().equals(p.getUniqueId()))){
            return;
        }
        event.setCancelled(true);
    }
}
