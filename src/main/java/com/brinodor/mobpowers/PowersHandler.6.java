package com.brinodor.mobpowers;

import com.destroystokyo.paper.profile.ProfileProperty;
import com.brinodor.mobpowers.utils.ItemStackJsonUtils;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ResolvableProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PowersHandler implements Listener {

    private final MobPowers plugin;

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
         * A clone is returned so callers editing the stack do not alter the shared template.
         */
        public ItemStack getItemStack() {
            return itemstack.clone();
        }
    }

    public enum Colors {
        BLUE(Color.fromRGB(0, 35, 178)),
        BABY_BLUE(Color.fromRGB(138, 206, 241)),
        RADIOACTIVE(Color.fromRGB(151, 160, 0)),
        PRIMITIVE_COMPOUND_V(Color.fromRGB(0, 78, 178)),
        PRIMITIVE_V1(Color.fromRGB(138, 206, 201)),
        UNSTABLE_COMPOUND_V(Color.fromRGB(74, 78, 178)),
        UNSTABLE_V1(Color.fromRGB(138, 167, 201)),
        UNSUCCESSFUL_COMPOUND_V(Color.fromRGB(74, 78, 120)),
        UNSUCCESSFUL_V1(Color.fromRGB(159, 167, 201));

        private final Color value;

        Colors(Color value) {
            this.value = value;
        }

        public Color getValue() {
            return value;
        }
    }

    /**
     * This applies the lasting effects of the player's current power. The switch throws on a null
     * power string, and an unmatched power changes nothing. Vanilla defaults are 0.1 fly speed,
     * 0.2 walk speed and 1.0 base attack damage.
     */
    public void GivePassivePowersEffects(Player p) {
        switch(getPlayerPower(p)) {
            case "BAT":
                p.setAllowFlight(true);
                p.setFlySpeed(0.03f);
                // A duration of -1 makes the effect infinite, and the three false flags hide the
                // ambient state, particles and icon.
                p.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, -1, 0, false, false, false));
                break;
            case "BAT_V1":
                p.setAllowFlight(true);
                p.setFlySpeed(0.05f);
                p.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, -1, 0, false, false, false));
                break;
            case "BLAZE":
                p.setAllowFlight(true);
                p.setFlySpeed(0.03f);
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(6.0);
                break;
            case "BLAZE_V1":
                p.setAllowFlight(true);
                p.setFlySpeed(0.05f);
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(9.0);
                break;
            case "COD", "SALMON":
                p.getAttribute(Attribute.WATER_MOVEMENT_EFFICIENCY).setBaseValue(0.2);
                break;
            case "COD_V1", "SALMON_V1":
                p.getAttribute(Attribute.WATER_MOVEMENT_EFFICIENCY).setBaseValue(0.5);
                break;
            case "ENDER_DRAGON":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(10.0);
                break;
            case "ENDER_DRAGON_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(15.0);
                // Entering this power resets the key6 counter to 0.
                p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 0);
                break;
            case "ENDERMAN":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(7.0);
                break;
            case "ENDERMAN_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(10.5);
                break;
            case "GHAST":
                p.setAllowFlight(true);
                p.setFlySpeed(0.07f);

                break;
            case "GHAST_V1":
                p.setAllowFlight(true);
                p.setFlySpeed(0.1f);
                break;
            case "OCELOT":
                p.setWalkSpeed(0.4f);
                break;
            case "OCELOT_V1":
                p.setWalkSpeed(0.8f);
                break;
            case "PIGLIN":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(5.0);
                break;

            case "PIGLIN_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(7.0);
                break;
            case "PIGLIN_BRUTE":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(7.0);
                break;
            case "PIGLIN_BRUTE_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(10.0);
                break;
            case "RABBIT":
                p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(1.12);
                break;
            case "SKELETON":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(2.0);
                break;
            case "SKELETON_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(3.0);
                break;
            case "SPIDER":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(2.0);
                break;
            case "SPIDER_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(3.0);
                break;
            case "WARDEN":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(30.0);
                break;
            case "WARDEN_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(45.0);
                break;
            case "WITHER":
                p.setAllowFlight(true);
                p.setFlySpeed(0.1f);
                p.removePotionEffect(PotionEffectType.WITHER);
                break;

            case "WITHER_V1":
                p.setAllowFlight(true);
                p.setFlySpeed(0.15f);
                p.removePotionEffect(PotionEffectType.WITHER);
                break;
            case "ZOMBIE":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(3.0);
                break;
            case "ZOMBIE_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(4.5);
                break;
        }
    }
    
    /**
     * This undoes the effects of the given power, which is passed in separately from the player's
     * stored one. Flight is revoked only outside creative and spectator, because those modes grant
     * flight on their own.
     */
    public void RemovePersistingPowersEffects(Player p, String power) {
        switch(power) {
            case "BAT", "BAT_V1":
                if (!p.getGameMode().equals(GameMode.CREATIVE) && !p.getGameMode().equals(GameMode.SPECTATOR)) {
                    p.setAllowFlight(false);
                }
                p.setFlySpeed(0.1f);
                p.removePotionEffect(PotionEffectType.NIGHT_VISION);
                break;
            case "BLAZE", "BLAZE_V1":
                if (!p.getGameMode().equals(GameMode.CREATIVE) && !p.getGameMode().equals(GameMode.SPECTATOR)) {
                    p.setAllowFlight(false);
                }
                p.setFlySpeed(0.1f);
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(1.0);
            case "COD", "COD_V1", "SALMON", "SALMON_V1":
                p.getAttribute(Attribute.WATER_MOVEMENT_EFFICIENCY).setBaseValue(0.0);
                p.removePotionEffect(PotionEffectType.CONDUIT_POWER);
                p.removePotionEffect(PotionEffectType.DOLPHINS_GRACE);
                break;
            case "ENDER_DRAGON", "ENDER_DRAGON_V1", "ENDERMAN", "ENDERMAN_V1", "PIGLIN", "PIGLIN_V1",
                    "PIGLIN_BRUTE", "PIGLIN_BRUTE_V1", "WARDEN", "WARDEN_V1", "ZOMBIE", "ZOMBIE_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(1.0);
                break;
            case "GHAST", "GHAST_V1":
                if (!p.getGameMode().equals(GameMode.CREATIVE) && !p.getGameMode().equals(GameMode.SPECTATOR)) {
                    p.setAllowFlight(false);
                }
                p.setFlySpeed(0.1f);
            case "OCELOT", "OCELOT_V1":
                p.setWalkSpeed(0.2f);
                break;
            case "RABBIT", "RABBIT_V1":
                // This resets to the attribute's default value instead of a literal, unlike the
                // attack damage resets.
                p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(p.getAttribute(Attribute.JUMP_STRENGTH).getDefaultValue());
                break;
            case "SKELETON", "SKELETON_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(1.0);
                // Inventory.remove drops every stack equal to this arrow, not only the one in slot
                // 9, so copies elsewhere in the inventory go too.
                if (p.getInventory().getItem(9) != null && p.getInventory().getItem(9).equals(SKELETON_POWER_ARROW)) {
                    p.getInventory().remove(p.getInventory().getItem(9));

                    ItemStack item = null;

                    if (p.getInventory().getItem(EquipmentSlot.HAND).getItemMeta().getPersistentDataContainer().has(key7) &&
                        (p.getInventory().getItem(EquipmentSlot.HAND).getType().equals(Material.BOW) ||
                                    p.getInventory().getItem(EquipmentSlot.HAND).getType().equals(Material.CROSSBOW))) {

                        item = p.getInventory().getItem(EquipmentSlot.HAND);
                    } else if (p.getInventory().getItem(EquipmentSlot.OFF_HAND).getItemMeta().getPersistentDataContainer().has(key7) &&
                            (p.getInventory().getItem(EquipmentSlot.OFF_HAND).getType().equals(Material.BOW) ||
                                            p.getInventory().getItem(EquipmentSlot.OFF_HAND).getType().equals(Material.CROSSBOW))) {

                        item = p.getInventory().getItem(EquipmentSlot.OFF_HAND);
                    }

                    // The infinity bow may be in neither hand
                    if (item != null) {
                        // This undoes the bow changes: the Infinity enchantment, the
                        // hidden-enchant flag, the custom item name, the glint override and the
                        // key7 marker.
                        ItemMeta meta = item.getItemMeta();
                        meta.removeEnchant(Enchantment.INFINITY);
                        meta.removeItemFlags(ItemFlag.HIDE_ENCHANTS);
                        meta.itemName(null);
                        meta.setEnchantmentGlintOverride(null);
                        meta.getPersistentDataContainer().remove(key7);
                        item.setItemMeta(meta);
                    }

                    if (p.getPersistentDataContainer().has(key8)) {
                        // The item stored under key8 goes back into slot 9 only after the arrow is
                        // removed. The key is then deleted so a later removal cannot restore it a
                        // second time.
                        ItemStack saved_item = ItemStackJsonUtils.itemFromBase64(p.getPersistentDataContainer().get(key8, PersistentDataType.STRING));

                        p.getInventory().setItem(9, saved_item);

                        p.getPersistentDataContainer().remove(key8);
                    }
                }
                break;
            case "SPIDER", "SPIDER_V1":
                p.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(1.0);
                p.setGravity(true);
                break;
            case "WITHER", "WITHER_V1":
                if (!p.getGameMode().equals(GameMode.CREATIVE) && !p.getGameMode().equals(GameMode.SPECTATOR)) {
                    p.setAllowFlight(false);
                }
                p.setFlySpeed(0.1f);
                break;
        }
    }

    public static ItemStack SKELETON_POWER_ARROW = new ItemStack(Material.ARROW);

    public static ItemStack CreatePageSwitchButton(boolean next, String menu_name) {

        ItemStack button = new ItemStack(Material.PLAYER_HEAD);

        Component button_name;
        ResolvableProfile profile = null;

        if (next) {
            // Item display names render italic unless this is turned off.
            button_name = Component.text("Next page").decoration(TextDecoration.ITALIC, false);
            profile = ResolvableProfile.resolvableProfile().addProperty(new ProfileProperty("textures", PowerItemsHeads.NEXT_PAGE.getValue())).build();
        } else {
            button_name = Component.text("Previous page").decoration(TextDecoration.ITALIC, false);
            profile = ResolvableProfile.resolvableProfile().addProperty(new ProfileProperty("textures", PowerItemsHeads.PREVIOUS_PAGE.getValue())).build();

        }

        // The profile is set before the meta is read, so the meta written back below still carries
        // it.
        button.setData(DataComponentTypes.PROFILE, profile);


        ItemMeta button_meta = button.getItemMeta();

        button_meta.displayName(button_name);
        // The target menu name travels on the button under key19.
        button_meta.getPersistentDataContainer().set(key19, PersistentDataType.STRING, menu_name);

        button.setItemMeta(button_meta);

        return button;
    }

    /**
     * Values under 60 come back in seconds only, including negatives. For example, 45 gives "45s",
     * 125 gives "2m 5s" and 120 gives "2m".
     */
    public static String TimeFormatter(int seconds) {
        if (seconds < 60) {
            return seconds + "s";
        } else {

            int minutes = seconds / 60;
            int remainder = seconds % 60;

            if (remainder > 0) {
                return minutes + "m " + remainder + "s";
            } else {
                return minutes + "m";
            }
        }
    }

    /**
     * A null input returns null, while an empty string throws from charAt(0). For example,
     * "ZOMBIE" becomes "Zombie".
     */
    public static String OnlyFirstLetterUppercase(String string) {
        if (string == null) {
            return null;
        } else {
            char first_letter = string.charAt(0);
            String string_lowercase = string.substring(1).toLowerCase();
            String final_string = first_letter + string_lowercase;

            return final_string;
        }
    }

    /**
     * This turns underscore names into spaced words, so "ENDER_DRAGON" becomes "Ender Dragon". A
     * leading or doubled underscore yields an empty part, which throws in
     * OnlyFirstLetterUppercase.
     */
    public static String EntityNameFormatter(String string) {

        if (string == null) {
            return null;
        } else if (!string.contains("_")) {
            return OnlyFirstLetterUppercase(string);
        } else {
            String[] name_parts = string.split("_");

            for (int i = 0; i < name_parts.length; i++) {
                name_parts[i] = OnlyFirstLetterUppercase(name_parts[i]);
            }

            String name = null;

            for (String part : name_parts) {

                if (name == null) {
                    name = part;
                } else {
                    name = name + " " + part;
                }
            }
            return name;
        }
    }

    /**
     * Hovering shows the name, the translated type label and the UUID. Clicking pre-fills a /tell
     * to this player.
     */
    public static Component PlayerNameWithHoverInfo(Player p) {
        Component nome_player = Component.text(p.getName()).hoverEvent(
                Component.text(p.getName()).appendNewline()
                        .append(Component.translatable("advMode.type")).append(Component.text(": ")).append(Component.translatable("entity.minecraft.player")).appendNewline()
                        .append(Component.text(p.getUniqueId().toString()))
        ).clickEvent(ClickEvent.suggestCommand("/tell " + p.getName() + " "));

        return nome_player;
    }

    public static TextColor TextColorFromColor(Color color) {
        return TextColor.color(color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * Any power containing "_V1" uses the V1 potion and baby-blue colour. The name minus "_V1"
     * must resolve through EntityType.fromName, otherwise translationKey is called on null. For
     * example, "ZOMBIE_V1" shows the translated zombie name in brackets.
     */
    public static Component GetPowerWithHoverInChat(String power) {

        Component output;

        // RADIOACTIVE is the only power not tied to an entity type, so it gets a fixed label.
        if (!power.equals(CompoundType.RADIOACTIVE.name())) {
            CompoundType type;

            TextColor color;

            if (!power.contains("_V1")) {
                type = CompoundType.V;
                color = NamedTextColor.BLUE;
            } else {
                type = CompoundType.V1;
                color = TextColorFromColor(Colors.BABY_BLUE.getValue());
            }

            output = (Component.empty().color(color))
                    .hoverEvent(createPotion(type, EntityType.fromName(power.replace("_V1","")), null).asHoverEvent(showItem -> showItem))
                    .append(Component.text("["))
                    .append(Component.translatable(EntityType.fromName(power.replace("_V1","")).translationKey()))
                    .append(Component.text("]"));

        } else {
            output = (Component.empty().color(TextColorFromColor(Colors.RADIOACTIVE.getValue())))
                    .hoverEvent(createPotion(CompoundType.RADIOACTIVE, null, null).asHoverEvent(showItem -> showItem))
                    .append(Component.text("["))
                    .append(Component.text("Radioactive"))
                    .append(Component.text("]"));
        }

        return output;
    }

    public static Component GetItemWithHoverInChat(ItemStack item) {

        Component output = (Component.empty().color(FindItemNameTextColor(item.effectiveName())))
                .hoverEvent(item.asHoverEvent(showItem -> showItem))
                .append(Component.text("["))
                .append(item.effectiveName())
                .append(Component.text("]"));

        return output;
    }

    // Returns the first child color that differs from the parent's, else the parent's color
    private static TextColor FindItemNameTextColor(Component component) {

        if (!component.children().isEmpty()) {

            for (Component child : component.children()) {

                // A child without its own colour returns null, which leaves the wrapper
                // uncoloured.
                if (child.color() == null || !child.color().equals(component.color())) {
                    return child.color();
                }
            }
        }

        return component.color();
    }

    public static List<Location> getRandomLocations(Player player, int amount, int radius) {

        List<Location> locations = new ArrayList<>();
        // A zero or negative amount returns an empty list, and a radius below 1 is treated as 1.
        if (amount <= 0) return locations;

        Location center = player.getLocation();
        World world = player.getWorld();

        int currentRadius = Math.max(1, radius);
        int attempts = 0;
        final int maxAttemptsBeforeExpand = 200;

        // This keeps sampling until exactly amount spots are found. Each time 200 attempts fail,
        // the radius grows by one block and the attempt count starts over.
        while (locations.size() < amount) {

            // Widen the search area when too many attempts fail
            if (++attempts > maxAttemptsBeforeExpand) {
                currentRadius++;
                attempts = 0;
            }

            int dx = ThreadLocalRandom.current().nextInt(-currentRadius, currentRadius + 1);
            int dz = ThreadLocalRandom.current().nextInt(-currentRadius, currentRadius + 1);

            // Offsets are drawn from a square but kept only inside the circle. For example, with
            // radius 3 the offset (3, 3) is dropped because 18 > 9.
            if (dx * dx + dz * dz > currentRadius * currentRadius) continue;

            int x = center.getBlockX() + dx;
            int z = center.getBlockZ() + dz;

            Block ground = world.getHighestBlockAt(x, z);
            Location loc;

            if (ground.getType() == Material.WATER) {
                // The spot is the block-centred position one block above the highest block of the
                // column.
                loc = ground.getLocation().add(0.5, 1.0, 0.5);
            } else {
                loc = ground.getLocation().add(0.5, 1.0, 0.5);
            }

            // Rejected spots cost an attempt without adding a location.
            if (!isSafeLocation(loc)) continue;

            // Each location takes the player's facing.
            loc.setYaw(player.getYaw());
            loc.setPitch(player.getPitch());

            locations.add(loc);
        }

        return locations;
    }

    /**
     * A spot needs passable or water at feet and head, and solid or water ground, unless the feet
     * are in water. No lava is allowed at any of the three blocks.
     */
    private static boolean isSafeLocation(Location loc) {
        Block feet = loc.getBlock();
        Block head = feet.getRelative(0, 1, 0);
        Block ground = feet.getRelative(0, -1, 0);

        boolean feetOk = feet.isPassable() || feet.getType() == Material.WATER;
        boolean headOk = head.isPassable() || head.getType() == Material.WATER;
        boolean groundOk = ground.getType().isSolid() || ground.getType() == Material.WATER || feet.getType() == Material.WATER;
        boolean notLava = feet.getType() != Material.LAVA &&
                head.getType() != Material.LAVA &&
                ground.getType() != Material.LAVA;

        return feetOk && headOk && groundOk && notLava;
    }

    /**
     * These keys are built while the class initialises, so MobPowers.getInstance() must already
     * return the plugin by then.
     */
    public static NamespacedKey key2 = new NamespacedKey(MobPowers.getInstance(), "power_duration");

    // Counts down each player's remaining power duration once per second
    private void StartPowerTimeCheck() {

        // This runs on the main thread every 20 ticks after no initial delay, so key2 counts
        // seconds. At zero or below, RemovePowers is called instead of decrementing.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {

            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getPersistentDataContainer().has(key2)) {
                    if (p.getPersistentDataContainer().get(key2, PersistentDataType.INTEGER) > 0) {
                        int new_duration = p.getPersistentDataContainer().get(key2, PersistentDataType.INTEGER) - 1;

                        p.getPersistentDataContainer().set(key2, PersistentDataType.INTEGER, new_duration);
                    } else {
                        RemovePowers(p);
                    }
                }
            }
        }, 0, 20);
    }

    public static NamespacedKey key6 = new NamespacedKey(MobPowers.getInstance(), "power_option");
    public static NamespacedKey key7 = new NamespacedKey(MobPowers.getInstance(), "skeleton_infinity");
    public static NamespacedKey key8 = new NamespacedKey(MobPowers.getInstance(), "saved_item");
    public static NamespacedKey key19 = new NamespacedKey(MobPowers.getInstance(), "menu_to_open");
}
