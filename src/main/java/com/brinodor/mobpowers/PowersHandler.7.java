package com.brinodor.mobpowers;
import com.brinodor.mobpowers.powers.SpiderPower;
import com.brinodor.mobpowers.utils.ItemStackJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Listener that drives the power items and potions: per-second and per-tick timers, drink
 * outcomes, locking power items in place, and death handling. The timer methods only start when
 * called.
 */
public class PowersHandler implements Listener {
    private final MobPowers plugin;

    /**
     * These keys are built when the class loads, so MobPowers.getInstance() must already return
     * the plugin by then.
     */
    public static NamespacedKey key = new NamespacedKey(MobPowers.getInstance(), "power");
    public static NamespacedKey key2 = new NamespacedKey(MobPowers.getInstance(), "power_duration");
    public static NamespacedKey key3 =  new NamespacedKey(MobPowers.getInstance(), "power_cooldown");
    public static NamespacedKey key4 = new NamespacedKey(MobPowers.getInstance(), "hotbar");
    public static NamespacedKey key5 = new NamespacedKey(MobPowers.getInstance(), "in_item_2_menu");
    public static NamespacedKey key7 = new NamespacedKey(MobPowers.getInstance(), "skeleton_infinity");
    public static NamespacedKey key8 = new NamespacedKey(MobPowers.getInstance(), "saved_item");
    public static NamespacedKey key9 = new NamespacedKey(MobPowers.getInstance(), "radioactive");
    public static NamespacedKey key12 = new NamespacedKey(MobPowers.getInstance(), "item");
    public static NamespacedKey key16 = new NamespacedKey(MobPowers.getInstance(), "compound_stage");

    /**
     * Enum constant names are the strings stored under key. Line 284 compares against
     * RADIOACTIVE.name(), so renaming a constant breaks items that already exist.
     */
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
         * Returns a clone, so callers can change their copy without touching the shared template.
         */
        public ItemStack getItemStack() {
            return itemstack.clone();
        }
    }

    /**
     * These names are stored under key on power items and read back with valueOf at line 387.
     * Renaming one makes existing items throw there.
     */
    public enum ItemType {
        ITEM, ITEM_2, ITEM0, ITEM1, ITEM2, ITEM3, ITEM4, ITEM5, ITEM6
    }

    public static ItemStack SKELETON_POWER_ARROW = new ItemStack(Material.ARROW);

    /**
     * Counts the cooldown down once every 20 ticks, so the value is in seconds. A stored 3 becomes
     * 2, then 1, and is removed on the third run. Any value of 1 or less is removed instead of
     * going to 0.
     */
    private void StartPowersCooldownCheck() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {

            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getPersistentDataContainer().has(key3)) {
                    if (p.getPersistentDataContainer().get(key3, PersistentDataType.INTEGER) > 1) {
                        int new_duration = p.getPersistentDataContainer().get(key3, PersistentDataType.INTEGER) - 1;
                        p.getPersistentDataContainer().set(key3, PersistentDataType.INTEGER, new_duration);
                    }
                    else {
                        p.getPersistentDataContainer().remove(key3);
                    }
                }
            }
        }, 0, 20);
    }

    /**
     * A period of 0 runs every tick. Every ITEM power item shows the remaining duration from the
     * player's key2, both in its lore and as item damage.
     */
    public void StartPowerItemsTimeUpdate() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {

            for (Player p : Bukkit.getOnlinePlayers()) {
                for (ItemStack item : p.getInventory().getContents()) {
                    if (item == null || item.getItemMeta() == null) {continue;}

                    if (!item.getItemMeta().getPersistentDataContainer().has(key)) {continue;}

                    if (!item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING)
                            .equals(ItemType.ITEM.name())) {continue;}

                    ItemMeta meta = item.getItemMeta();
                    // Only the first lore line is kept and the duration line is rebuilt. This
                    // assumes the lore already has a first line and that key2 is set while such an
                    // item is held. Italic is turned off because lore is italic by default.
                    List<Component> lore = List.of(meta.lore().getFirst(), Component.text("Duration: "
                            + TimeFormatter(p.getPersistentDataContainer().get(key2, PersistentDataType.INTEGER)))
                            .decoration(TextDecoration.ITALIC, false));
                    meta.lore(lore);
                    ((Damageable) meta).setDamage(1201 - p.getPersistentDataContainer().get(key2, PersistentDataType.INTEGER));
                    item.setItemMeta(meta);
                }
            }
        }, 0, 0);
    }

    /**
     * Passive effects are applied again every tick, so anything that clears flight or an effect is
     * undone on the next tick.
     */
    private void StartPassivePowersCheck() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {

            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!hasPlayerPower(p)) {continue;}

                String player_power = getPlayerPower(p);
                switch (player_power) {
                    case "BAT", "BAT_V1", "BLAZE", "BLAZE_V1", "GHAST", "GHAST_V1", "WITHER", "WITHER_V1" -> {
                        if (!p.getAllowFlight()) {
                            p.setAllowFlight(true);
                        }
                    }
                    case "COD", "COD_V1", "SALMON", "SALMON_V1" -> {
                        if (!p.hasPotionEffect(PotionEffectType.CONDUIT_POWER)) {
                           // A duration of -1 makes the effect last forever. The two false flags
                           // turn off the ambient look and the particles.
                           p.addPotionEffect(new PotionEffect(PotionEffectType.CONDUIT_POWER, -1, 0, false, false));
                        }
                        if (!p.hasPotionEffect(PotionEffectType.DOLPHINS_GRACE)) {
                            p.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE, -1, 0, false, false));
                        }
                    }
                    case "SPIDER" -> {
                        SpiderPower.onActive(p, 0, 1);
                    }
                    case "SPIDER_V1" -> {
                        SpiderPower.onActive(p, 2, 1);
                    }
                }
            }
        }, 0, 0);
    }

    /**
     * Once a second, deals 1 damage if at least one uranium nugget is found. More nuggets do not
     * add more damage.
     */
    private void StartUraniumNuggetRadiationPoisoningCheck() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {

            for (Player p : Bukkit.getOnlinePlayers()) {
                boolean has_uranium_nugget = false;

                for (ItemStack item : p.getInventory().getContents()) {
                    if (item == null || item.getItemMeta() == null) {continue;}

                    if (!item.getItemMeta().getPersistentDataContainer().has(key12)) {continue;}

                    if (!item.getItemMeta().getPersistentDataContainer().get(key12, PersistentDataType.STRING)
                            .equals("uranium_nugget")) {continue;}

                    has_uranium_nugget = true;
                    break;
                }
                // The off hand is checked on its own. The flag is a boolean, so a nugget that both
                // checks find still counts only once.
                if (p.getInventory().getItemInOffHand() != null &&
                        p.getInventory().getItemInOffHand().getItemMeta() != null &&
                        p.getInventory().getItemInOffHand().getItemMeta().getPersistentDataContainer()
                                .has(key12)) {
                    if (p.getInventory().getItemInOffHand().getItemMeta().getPersistentDataContainer()
                            .get(key12, PersistentDataType.STRING).equals("uranium_nugget")) {
                        has_uranium_nugget = true;
                    }
                }
                if (has_uranium_nugget) {p.damage(1);}
            }
        }, 0, 20);
    }

    @EventHandler
    public void onPlayerDrink(PlayerItemConsumeEvent event) {
        // Compound-stage drinks roll one fatal outcome and return early, so they never reach the
        // power-granting code below.
        if (event.getItem().getItemMeta().getPersistentDataContainer().has(key16)) {
            // The upper bound is exclusive, so fate is 1, 2, 3 or 4.
            int fate = ThreadLocalRandom.current().nextInt(1, 5);
            switch (fate) {
                case 1 -> {
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        // Runs after 60 ticks, about 3 seconds.
                        plugin.creeperexplosionmanager.explodeAsCreeper(event.getPlayer(), 3f, true, false, false,
                            false, true, 0);
                    }, 60L);
                }
                case 2 -> {
                    // Indices 0 to 4 are read below, so this list must hold at least five
                    // locations.
                    List<Location> random_locations = getRandomLocations(event.getPlayer(), 5, 20);
                    Location original_location = event.getPlayer().getLocation();

                    final BukkitTask[] task = new BukkitTask[1];
                    final int[] i = {0};

                    // Starts after 20 ticks, then repeats every 30. Runs 0 to 4 teleport, and run
                    // 4 also sends the player 15 blocks above the starting point and kills them 5
                    // ticks later. Run 5 only cancels the task.
                    task[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                        if (i[0] == 5) {
                            task[0].cancel();
                            return;
                        }

                        event.getPlayer().teleport(random_locations.get(i[0]));
                        event.getPlayer().getWorld().playSound(random_locations.get(i[0]),
                                Sound.ENTITY_ENDERMAN_TELEPORT, SoundCategory.PLAYERS, 1, 1);

                        if (i[0] == 4) {
                            // This changes original_location in place, so it must happen only
                            // once, in the last teleport run.
                            original_location.setY(original_location.getY() + 15);
                            event.getPlayer().teleport(original_location);
                            event.getPlayer().getWorld().playSound(original_location, Sound.ENTITY_ENDERMAN_TELEPORT,
                                    SoundCategory.PLAYERS, 1, 1);
                            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                                event.getPlayer().damage(1);
                                event.getPlayer().setHealth(0);
                            }, 5L);
                        }
                        i[0]++;

                    }, 20, 30);
                }
                case 3 -> {
                    final BukkitTask[] task = new BukkitTask[1];
                    final int[] i = {0};

                    // Five random size changes, one every 30 ticks after a 20-tick delay. The
                    // sixth run kills the player, resets the scale to 1 and cancels.
                    task[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                        if (i[0] == 5) {
                            event.getPlayer().damage(1);
                            event.getPlayer().setHealth(0);
                            event.getPlayer().getAttribute(Attribute.SCALE).setBaseValue(1);
                            if (1 > event.getPlayer().getAttribute(Attribute.SCALE).getBaseValue()) {
                                event.getPlayer().getWorld().playSound(event.getPlayer().getLocation(),
                                        Sound.BLOCK_PISTON_EXTEND, SoundCategory.PLAYERS, 1, 1);
                            }
                            else {
                                event.getPlayer().getWorld().playSound(event.getPlayer().getLocation(),
                                        Sound.BLOCK_PISTON_CONTRACT, SoundCategory.PLAYERS, 1, 1);
                            }
                            task[0].cancel();
                            return;
                        }

                        // 2 raised to a value in [-4, 4) gives a scale from 1/16 up to just under
                        // 16. For example, -1 gives 0.5 and 3 gives 8.
                        double new_size = Math.pow(2, ThreadLocalRandom.current().nextDouble(-4, 4));
                        double previous_size = event.getPlayer().getAttribute(Attribute.SCALE).getBaseValue();

                        event.getPlayer().getAttribute(Attribute.SCALE).setBaseValue(new_size);

                        // The extend sound plays when the player grew, the contract sound when
                        // they shrank or stayed the same.
                        if (new_size > previous_size) {
                            event.getPlayer().getWorld().playSound(event.getPlayer().getLocation(),
                                    Sound.BLOCK_PISTON_EXTEND, SoundCategory.PLAYERS, 1, 1);
                        }
                        else {
                            event.getPlayer().getWorld().playSound(event.getPlayer().getLocation(),
                                    Sound.BLOCK_PISTON_CONTRACT, SoundCategory.PLAYERS, 1, 1);
                        }

                        i[0]++;

                    }, 20, 30);
                }
                case 4 -> {
                    // Infinite levitation at amplifier 255, then death after 200 ticks, about 10
                    // seconds.
                    event.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, -1, 255,
                            false, false, false));
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                       event.getPlayer().damage(1);
                       event.getPlayer().setHealth(0);
                    }, 200);
                }
            }
            return;
        }

        if (event.getItem().getItemMeta().getPersistentDataContainer().has(key)) {
            // Drinking a power replaces the current one, except for RADIOACTIVE, which is added on
            // top of whatever power the player already has.
            if (hasPlayerPower(event.getPlayer()) && !event.getItem().getItemMeta().getPersistentDataContainer()
                    .get(key, PersistentDataType.STRING).equals(CompoundType.RADIOACTIVE.name())) {
                RemovePowers(event.getPlayer());
            }
            GivePowers(event.getPlayer(), event.getItem().getItemMeta().getPersistentDataContainer()
                    .get(key, PersistentDataType.STRING));
        }

        // Each milk config flag covers only one tier: players without V1, or players with V1.
        if (event.getItem().getType().equals(Material.MILK_BUCKET)) {
            if (plugin.config.milk_bucket_remove_compound_v && hasPlayerPower(event.getPlayer()) &&
                    !hasPlayerV1(event.getPlayer())) {
                RemovePowers(event.getPlayer());
            }
            else if (plugin.config.milk_bucket_remove_v1 && hasPlayerPower(event.getPlayer()) &&
                    hasPlayerV1(event.getPlayer())) {
                RemovePowers(event.getPlayer());
            }
        }
    }

    /**
     * Stops the hotbar selection from moving onto ITEM or ITEM_2 power items.
     * onPlayerSelectPowerItem also listens for this event and does not skip cancelled events, so
     * it still runs.
     */
    @EventHandler
    public void onPlayerChangeHotbarSlot(PlayerItemHeldEvent event) {
        if (event.getPlayer().getInventory().getItem(event.getNewSlot()) == null) {return;}

        ItemMeta item_in_new_slot_meta = event.getPlayer().getInventory().getItem(event.getNewSlot()).getItemMeta();

        if (item_in_new_slot_meta.getPersistentDataContainer().has(key)) {
            if (item_in_new_slot_meta.getPersistentDataContainer().get(key, PersistentDataType.STRING)
                    .equals(ItemType.ITEM.name()) ||
                    item_in_new_slot_meta.getPersistentDataContainer().get(key, PersistentDataType.STRING)
                            .equals(ItemType.ITEM_2.name())) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onPlayerInventoryClick(InventoryClickEvent event) {
        if (isPowerItem(event.getCurrentItem())) {
            event.setCancelled(true);
            // Creative clients change their own inventory view before the server answers, so the
            // inventory is sent again on the next tick, after the cancelled event has settled.
            if (event.getWhoClicked().getGameMode().equals(GameMode.CREATIVE)) {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Player p = (Player) event.getWhoClicked();
                    p.updateInventory();
                });
            }
        }
    }

    @EventHandler
    public void onPlayerDrop(PlayerDropItemEvent event) {
        if (isPowerItem(event.getItemDrop().getItemStack())) {
            event.setCancelled(true);
            if (event.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
                Bukkit.getScheduler().runTask(plugin, () -> event.getPlayer().updateInventory());
            }
        }
    }

    @EventHandler
    public void onPlayerItemHandSwap(PlayerSwapHandItemsEvent event) {
        // Either hand can hold the power item, so both sides of the swap are checked.
        if (isPowerItem(event.getMainHandItem())) {
            event.setCancelled(true);
            if (event.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
                Bukkit.getScheduler().runTask(plugin, () -> event.getPlayer().updateInventory());
            }
        }
        if (isPowerItem(event.getOffHandItem())) {
            event.setCancelled(true);
            if (event.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
                Bukkit.getScheduler().runTask(plugin, () ->  event.getPlayer().updateInventory());
            }
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (isPowerItem(event.getItem())) {
            event.setCancelled(true);
            if (event.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
                Bukkit.getScheduler().runTask(plugin, () -> event.getPlayer().updateInventory());
            }
        }
    }

    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        // Uses the item in the hand that did the interaction, which may be the off hand.
        ItemStack item = event.getPlayer().getInventory().getItem(event.getHand());

        if (isPowerItem(item)) {
            event.setCancelled(true);
            if (event.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
                Bukkit.getScheduler().runTask(plugin, () -> event.getPlayer().updateInventory());
            }
        }
    }

    @EventHandler
    public void onPlayerSelectPowerItem(PlayerItemHeldEvent event) {
        if (event.getPlayer().getInventory().getItem(event.getNewSlot()) == null) {return;}

        ItemStack item_in_new_slot = event.getPlayer().getInventory().getItem(event.getNewSlot());

        if (isPowerItem(item_in_new_slot)) {
            // The stored string must be an ItemType name, or valueOf throws.
            ItemPowerSelected(event.getPlayer(), ItemType.valueOf(item_in_new_slot.getItemMeta()
                    .getPersistentDataContainer().get(key, PersistentDataType.STRING)));
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Power items are collected first and moved afterwards, because removing from drops while
        // looping over it would throw ConcurrentModificationException.
        List<ItemStack> drops = event.getDrops();
        List<ItemStack> to_keep = new ArrayList<>();

        for (ItemStack item : drops) {
            if (isPowerItem(item)) {to_keep.add(item);}
        }

        if (!to_keep.isEmpty()) {
            for (ItemStack item : to_keep) {
                event.getDrops().remove(item);
                event.getItemsToKeep().add(item);
            }
        }

        // The hotbar saved under key4 is dropped only when the inventory is not kept. It is then
        // set to an empty map so the same items cannot be dropped or restored again.
        if (event.getPlayer().getPersistentDataContainer().has(key5)) {
            if (!event.getKeepInventory()) {
                String json = event.getPlayer().getPersistentDataContainer().get(key4, PersistentDataType.STRING);
                HashMap<Integer, ItemStack> saved_hotbar = ItemStackJsonUtils.jsonToMap(json);
                for (Integer index : saved_hotbar.keySet()) {
                    event.getDrops().add(saved_hotbar.get(index));
                }
                event.getPlayer().getPersistentDataContainer().set(key4, PersistentDataType.STRING,
                        ItemStackJsonUtils.mapToJson(new HashMap<>()));
            }

            // A delay of 0 runs the restore on the next tick, after the death has been processed.
            Bukkit.getScheduler().runTaskLater(plugin, () -> HotbarRestorer(event.getPlayer()), 0);
        }
        // The loop walks a copy because items are removed from getItemsToKeep inside it. equals
        // compares against the shared arrow template, so the kept arrow must match it exactly.
        for (ItemStack item : new ArrayList<>(event.getItemsToKeep())) {
            if (item.equals(SKELETON_POWER_ARROW) && !event.getKeepInventory()) {
                event.getItemsToKeep().remove(item);

                for (ItemStack item2 : event.getDrops()) {
                    // Bows and crossbows marked with key7 lose the Infinity, hidden-enchant flag,
                    // name and glint that were added for the power, so they drop as plain weapons.
                    if (item2.getPersistentDataContainer().has(key7)) {
                        if (item2.getType().equals(Material.BOW) || item2.getType().equals(Material.CROSSBOW))  {
                            ItemMeta meta = item2.getItemMeta();

                            meta.removeEnchant(Enchantment.INFINITY);
                            meta.removeItemFlags(ItemFlag.HIDE_ENCHANTS);
                            meta.itemName(null);
                            meta.setEnchantmentGlintOverride(null);
                            meta.getPersistentDataContainer().remove(key7);

                            item2.setItemMeta(meta);
                        }
                    }
                }

                // The item stored as Base64 under key8 is added back to the drops and the key is
                // removed, so it cannot come back twice.
                if (event.getPlayer().getPersistentDataContainer().has(key8)) {
                    ItemStack saved_item = ItemStackJsonUtils.itemFromBase64(
                            event.getPlayer().getPersistentDataContainer().get(key8, PersistentDataType.STRING));
                    event.getDrops().add(saved_item);
                    event.getPlayer().getPersistentDataContainer().remove(key8);
                }
            }
        }
        // The radioactive mark never survives a death.
        if (event.getPlayer().getPersistentDataContainer().has(key9)) {
            event.getPlayer().getPersistentDataContainer().remove(key9);
        }
    }
}
