package com.brinodor.mobpowers;
import com.brinodor.mobpowers.powers.BlazePower;
import com.brinodor.mobpowers.powers.ChickenPower;
import com.brinodor.mobpowers.powers.CowPower;
import com.brinodor.mobpowers.powers.EndermanPower;
import com.brinodor.mobpowers.powers.GhastPower;
import com.brinodor.mobpowers.powers.MooshroomPower;
import com.brinodor.mobpowers.powers.WardenPower;
import com.brinodor.mobpowers.powers.WitherPower;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class PowersHandler implements Listener {

    private final MobPowers plugin;

    /**
     * One hotbar menu entry. head_value is either a fixed string or null; the CREEPER_V1,
     * RABBIT_V1 and WARDEN_V1 menus pass null for every entry.
     */
    public record PowerItemDescriptor(Component name, List<Component> lore, String head_value) {

    }
    //key5 marks a player whose hotbar shows the item 2 menu, key6 stores the selected power option
    public static NamespacedKey key5 = new NamespacedKey(MobPowers.getInstance(), "in_item_2_menu");
    /**
     * key6 is one slot shared by every power, and its meaning depends on the power. It holds the
     * explosion tier (1 to 127) for CREEPER_V1, a 0/1 toggle for ENDER_DRAGON_V1, 0 to 3 for
     * ENDERMAN_V1, 0 to 2 for WARDEN_V1 and 0 or 1 for WITHER_V1. A stored value is kept when the
     * player's power changes, and a value with no matching case makes the main item do nothing.
     * For example, a tier of 50 left by CREEPER_V1 matches none of the ENDERMAN_V1 cases. Both
     * keys are built when the class loads, so MobPowers.getInstance() must already return the
     * plugin by then.
     */
    public static NamespacedKey key6 = new NamespacedKey(MobPowers.getInstance(), "power_option");

    /**
     * Runs the action for the player's stored power and the item that was used. Powers with no
     * inner switch on item_type (BLAZE, CHICKEN, COW, CREEPER, ENDER_DRAGON, ENDERMAN, GHAST,
     * GHAST_V1, WARDEN, WITHER and the other plain variants) act on every ItemType, menu
     * selections included. Where an inner switch exists, an ItemType it does not list does
     * nothing.
     */
    public void ItemPowerSelected(Player p, ItemType item_type) {
        String player_power = getPlayerPower(p);
        // Matching is exact and case sensitive. A power with no case here does nothing, and a null
        // power throws NullPointerException from the String switch.
        switch (player_power) {
            case "BLAZE":
                BlazePower.shoot(p, 3, 7);
                break;
            case "BLAZE_V1":
                BlazePower.shoot(p, 6, 7);
                break;
            case "CHICKEN":
                ChickenPower.layEgg(p, 40);
                break;
            case "CHICKEN_V1":
                ChickenPower.layEgg(p, 20);
                break;
            case "COW":
                CowPower.getMilk(p, 40);
                break;
            case "COW_V1":
                CowPower.getMilk(p, 20);
                break;
            case "CREEPER":
                plugin.creeperexplosionmanager.explodeAsCreeper(p, 3, true, true, false, true, false, 40);
                break;
            case "CREEPER_V1":
                // ITEM explodes, ITEM_2 opens or closes the tier menu, and ITEM0 to ITEM6 only
                // store a tier in key6 without exploding.
                switch (item_type) {
                    case ITEM:
                        // A missing tier defaults to 3, the same value the Tier 3 entry stores.
                        // The stored Integer is unboxed and widened to float for the call, so 127
                        // becomes 127.0f.
                        if (!p.getPersistentDataContainer().has(key6)) {
                            p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 3);
                        }
                        plugin.creeperexplosionmanager.explodeAsCreeper(p, Float.valueOf(p.getPersistentDataContainer().get(key6, PersistentDataType.INTEGER)), true, true, true, true, false, 20);
                        break;
                    case ITEM_2:
                        // One ITEM_2 press opens the menu when key5 is absent and restores the
                        // hotbar otherwise, so the same item both opens and closes the menu. The
                        // other menus below follow the same rule.
                        if (!p.getPersistentDataContainer().has(key5)) {
                            // Entries follow the order of the ITEM0 to ITEM6 cases below, which
                            // store 1, 3, 6, 12, 50, 90 and 127. A new tier needs both an entry
                            // here and a case there.
                            List<PowerItemDescriptor> items = List.of(
                                    new PowerItemDescriptor(
                                            Component.text("Tier 1", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Tier 1 explosion").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Tier 3", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Tier 3 explosion").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Tier 6", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Tier 6 explosion").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Tier 12", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Tier 12 explosion").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Tier 50", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Tier 50 explosion").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Tier 90", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Tier 90 explosion").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Tier 127", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Tier 127 explosion").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    )
                            );
                            Item2MenuSelector(p, ItemsForHotbarMenuCreator(items));
                        } else {
                            HotbarRestorer(p);
                        }
                        break;
                    case ITEM0:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 1);
                        p.sendActionBar(Component.text("Explosion tier: 1"));
                        break;
                    case ITEM1:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 3);
                        p.sendActionBar(Component.text("Explosion tier: 3"));
                        break;
                    case ITEM2:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 6);
                        p.sendActionBar(Component.text("Explosion tier: 6"));
                        break;
                    case ITEM3:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 12);
                        p.sendActionBar(Component.text("Explosion tier: 12"));
                        break;
                    case ITEM4:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 50);
                        p.sendActionBar(Component.text("Explosion tier: 50"));
                        break;
                    case ITEM5:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 90);
                        p.sendActionBar(Component.text("Explosion tier: 90"));
                        break;
                    case ITEM6:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 127);
                        p.sendActionBar(Component.text("Explosion tier: 127"));
                        break;
                }
                break;
            case "ENDER_DRAGON":
                plugin.enderdragonpower.launchFireball(p, 10);
                break;
            case "ENDER_DRAGON_V1":
                switch (item_type) {
                    case ITEM:
                        plugin.enderdragonpower.launchFireball(p, 5);
                        break;
                    case ITEM_2:
                        // The switch runs on the boxed Integer, so key6 must already be present or
                        // unboxing throws NullPointerException, and nothing in this branch seeds
                        // it. Only 0 and 1 toggle; any other stored value is left as is and no
                        // message is shown.
                        switch (p.getPersistentDataContainer().get(key6, PersistentDataType.INTEGER)) {
                            case 0:
                                p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 1);
                                p.sendActionBar(Component.text("Block destruction: ").append(Component.text("enabled", NamedTextColor.GREEN)));
                                break;
                            case 1:
                                p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 0);
                                p.sendActionBar(Component.text("Block destruction: ").append(Component.text("disabled", NamedTextColor.RED)));
                                break;
                        }
                        break;
                }
                break;
            case "ENDERMAN":
                EndermanPower.teleport(p, 32, 5);
                break;
            case "ENDERMAN_V1":
                switch (item_type) {
                    case ITEM:
                        // A missing key6 defaults to 0, the Normal teleport entry. The values 1 to
                        // 3 pick the Overworld, Nether and End worlds, in the same order as ITEM1
                        // to ITEM3 below.
                        if (!p.getPersistentDataContainer().has(key6)) {
                            p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 0);
                        }
                        switch (p.getPersistentDataContainer().get(key6, PersistentDataType.INTEGER)) {
                            case 0:
                                EndermanPower.teleport(p, 64, 2);
                                break;
                            case 1:
                                EndermanPower.dimensionalTeleport(p, GetWorldByEnvironment(World.Environment.NORMAL), 5);
                                break;
                            case 2:
                                EndermanPower.dimensionalTeleport(p, GetWorldByEnvironment(World.Environment.NETHER), 5);
                                break;
                            case 3:
                                EndermanPower.dimensionalTeleport(p, GetWorldByEnvironment(World.Environment.THE_END), 5);
                                break;
                        }
                        break;
                    case ITEM_2:
                        if (!p.getPersistentDataContainer().has(key5)) {
                            // Entry order matches the key6 values 0 to 3 stored by ITEM0 to ITEM3.
                            List<PowerItemDescriptor> items = List.of(
                                    new PowerItemDescriptor(
                                            Component.text("Normal teleport", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Teleport to the block you're looking at").decoration(TextDecoration.ITALIC, false)),
                                            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTdlYWI5ZTVjNzZlMTM2MWIxOTgyNjAyYTYxYzYxNjE4ZDNmNTg5YjI3YzhiM2U0NDcyNDAzNjE1NTliOTU4MSJ9fX0="
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Overworld", NamedTextColor.GREEN).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Teleport to the Overworld").decoration(TextDecoration.ITALIC, false)),
                                            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjkxMjA5YTIxMzAyZjc2NGIzNzA2MGM4NjA2MmE1MTVmNTMzYjFhNGY5MDU5MzY1M2FiMjNiMzNiZmQ3YTA2OCJ9fX0="
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Nether", NamedTextColor.RED).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Teleport to the Nether").decoration(TextDecoration.ITALIC, false)),
                                            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOTljNmEzNzhhNzJkYTE3NTgzMWM5Mzk0ZmE0NWViNzM0M2YzMWQ3ZDA1OGZhNzZhOWE2NDZiZTAwN2I3ODg4ZCJ9fX0="
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("End", NamedTextColor.LIGHT_PURPLE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Teleport to the End").decoration(TextDecoration.ITALIC, false)),
                                            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDI4MTNjZjhjNGZkMDEzYmFmNWJmNTVhOGM5MzEyMWM0ODJkYTFjZjZlMTA1NGMxODBmZjNlODE3MjdiNjVkZCJ9fX0="
                                    )
                            );
                            Item2MenuSelector(p, ItemsForHotbarMenuCreator(items));
                        } else {
                            HotbarRestorer(p);
                        }
                        break;
                    case ITEM0:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 0);
                        p.sendActionBar(Component.text("Normal teleport"));
                        break;
                    case ITEM1:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 1);
                        p.sendActionBar(Component.text("Dimensional teleport: ").append(Component.text("Overworld", NamedTextColor.GREEN)));
                        break;
                    case ITEM2:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 2);
                        p.sendActionBar(Component.text("Dimensional teleport: ").append(Component.text("Nether", NamedTextColor.RED)));
                        break;
                    case ITEM3:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 3);
                        p.sendActionBar(Component.text("Dimensional teleport: ").append(Component.text("End", NamedTextColor.LIGHT_PURPLE)));
                        break;
                }
                break;
            case "GHAST":
                GhastPower.launchFireball(p, 10);
                break;
            case "GHAST_V1":
                GhastPower.launchFireball(p, 5);
                break;
            case "MOOSHROOM":
                // Only ITEM and ITEM_2 are handled. Menu selections do nothing for MOOSHROOM and
                // MOOSHROOM_V1.
                switch (item_type) {
                    case ITEM:
                        MooshroomPower.getMilk(p, 40);
                        break;
                    case ITEM_2:
                        MooshroomPower.getStew(p, 60);
                        break;
                }
                break;
            case "MOOSHROOM_V1":
                switch (item_type) {
                    case ITEM:
                        MooshroomPower.getMilk(p, 20);
                        break;
                    case ITEM_2:
                        MooshroomPower.getStew(p, 30);
                        break;
                }
                break;
            case "RABBIT_V1":
                // RABBIT_V1 has no ITEM case, so the main item does nothing here. Its choice is
                // stored in the player's JUMP_STRENGTH base value, not in key6.
                switch (item_type) {
                    case ITEM_2:
                        if (!p.getPersistentDataContainer().has(key5)) {
                            List<PowerItemDescriptor> items = List.of(
                                    new PowerItemDescriptor(
                                            Component.text("Jump tier 1", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Normal player jump").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Jump tier 2", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("2x player's height jump (3.6 blocks)").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Jump tier 3", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("4x player's height jump (7.2 blocks)").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Jump tier 4", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("6x player's height jump (10.8 blocks)").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Jump tier 5", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("8x player's height jump (14.4 blocks)").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Jump tier 6", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("10x player's height jump (18 blocks)").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    )
                            );
                            Item2MenuSelector(p, ItemsForHotbarMenuCreator(items));
                        } else {
                            HotbarRestorer(p);
                        }
                        break;
                    case ITEM0:
                        // Tier 1 resets to the attribute's default rather than a fixed number. The
                        // other tiers pair a base value with the height in their label, for
                        // example 0.79 for 3.6 blocks and 1.89 for 18 blocks.
                        p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(p.getAttribute(Attribute.JUMP_STRENGTH).getDefaultValue());
                        p.sendActionBar(Component.text("Jump strenght: Normal jump"));
                        break;
                    case ITEM1:
                        p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(0.79);
                        p.sendActionBar(Component.text("Jump strenght: 3.6 blocks"));
                        break;
                    case ITEM2:
                        p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(1.12);
                        p.sendActionBar(Component.text("Jump strenght: 7.2 blocks"));
                        break;
                    case ITEM3:
                        p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(1.41);
                        p.sendActionBar(Component.text("Jump strenght: 10.8 blocks"));
                        break;
                    case ITEM4:
                        p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(1.66);
                        p.sendActionBar(Component.text("Jump strenght: 14.4 blocks"));
                        break;
                    case ITEM5:
                        p.getAttribute(Attribute.JUMP_STRENGTH).setBaseValue(1.89);
                        p.sendActionBar(Component.text("Jump strenght: 18 blocks"));
                        break;

                }
                break;
            case "WARDEN":
                WardenPower.fire(p, CompoundType.V, 7, isPlayerRadioactive(p), 15);
                break;
            case "WARDEN_V1":
                switch (item_type) {
                    case ITEM:
                        // A missing key6 defaults to 0. The values 0, 1 and 2 select the beam, the
                        // sphere and Darkness, in the order of the menu entries and of ITEM0 to
                        // ITEM2.
                        if (!p.getPersistentDataContainer().has(key6)) {
                            p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 0);
                        }
                        switch (p.getPersistentDataContainer().get(key6, PersistentDataType.INTEGER)) {
                            case 0:
                                WardenPower.fire(p, CompoundType.V1, 10, isPlayerRadioactive(p), 15);
                                break;
                            case 1:
                                WardenPower.fireSphere(p, 10, isPlayerRadioactive(p), 15);
                                break;
                            case 2:
                                WardenPower.giveDarkness(p, 6);
                                break;
                        }
                        break;
                    case ITEM_2:
                        if (!p.getPersistentDataContainer().has(key5)) {
                            List<PowerItemDescriptor> items = List.of(
                                    new PowerItemDescriptor(
                                            Component.text("Beam Sonic boom", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Release a beam Sonic boom that").decoration(TextDecoration.ITALIC, false), Component.text("hits every aimed entity").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Spherical Sonic boom", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Release a spherical Sonic boom that damages every").decoration(TextDecoration.ITALIC, false), Component.text("entity in a certain radius in every direction").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Darkness", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Gives Darkness to all near players,").decoration(TextDecoration.ITALIC, false), Component.text("excluding ones with Warden powers").decoration(TextDecoration.ITALIC, false)),
                                            null
                                    )
                            );
                            Item2MenuSelector(p, ItemsForHotbarMenuCreator(items));
                        } else {
                            HotbarRestorer(p);
                        }
                        break;
                    case ITEM0:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 0);
                        p.sendActionBar(Component.text("Choosen ability: ").append(Component.text("Beam Sonic boom")));
                        break;
                    case ITEM1:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 1);
                        p.sendActionBar(Component.text("Choosen ability: ").append(Component.text("Spherical Sonic boom")));
                        break;
                    case ITEM2:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 2);
                        p.sendActionBar(Component.text("Choosen ability: ").append(Component.text("Darkness")));
                        break;
                }
                break;
            case "WITHER":
                WitherPower.launchSkull(p, false, 7);
                break;
            case "WITHER_V1":
                switch (item_type) {
                    case ITEM:
                        // A missing key6 defaults to 0. The value 0, stored by the Black skull
                        // entry, passes false; the value 1, stored by the Blue skull entry, passes
                        // true.
                        if (!p.getPersistentDataContainer().has(key6)) {
                            p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 0);
                        }
                        switch (p.getPersistentDataContainer().get(key6, PersistentDataType.INTEGER)) {
                            case 0:
                                WitherPower.launchSkull(p, false, 3);
                                break;
                            case 1:
                                WitherPower.launchSkull(p, true, 3);
                                break;
                        }
                        break;
                    case ITEM_2:
                        if (!p.getPersistentDataContainer().has(key5)) {
                            List<PowerItemDescriptor> items = List.of(
                                    new PowerItemDescriptor(
                                            Component.text("Black skull", NamedTextColor.DARK_GRAY).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Shoot Black skull").decoration(TextDecoration.ITALIC, false)),
                                            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjk1ZDg3NTE0MGI5OTIzNWVjNWU0NDg2MjQyYTcwZGE4ODFhN2MxODNiNjUwY2VhZmFlMDA4NGJjZWI2NjE4MiJ9fX0="
                                    ),
                                    new PowerItemDescriptor(
                                            Component.text("Blue skull", NamedTextColor.DARK_AQUA).decoration(TextDecoration.ITALIC, false),
                                            List.of(Component.text("Shoot Blue skull").decoration(TextDecoration.ITALIC, false)),
                                            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTE2OWM5MGM4ODc0YWI1NzViMjAxYjYxNmE2OWVhYzdlMGI1YWM2OWJiY2NjYmIyNzcyZTM2Nzc2ZmU2OTQ0MSJ9fX0="
                                    )
                            );
                            Item2MenuSelector(p, ItemsForHotbarMenuCreator(items));
                        } else {
                            HotbarRestorer(p);
                        }
                        break;
                    case ITEM0:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 0);
                        p.sendActionBar(Component.text("Shoot: ").append(Component.text("Black skull", NamedTextColor.DARK_GRAY)));
                        break;
                    case ITEM1:
                        p.getPersistentDataContainer().set(key6, PersistentDataType.INTEGER, 1);
                        p.sendActionBar(Component.text("Shoot: ").append(Component.text("Blue skull", NamedTextColor.DARK_AQUA)));
                        break;
                }
                break;
        }

    }

    /**
     * Maps each compound kind to a template ItemStack held in a PowersHandler static field.
     */
    public enum CompoundType {
        V(COMPOUND_V),
        /**
         * These fields are qualified with PowersHandler because a bare V1, PRIMITIVE_V1,
         * UNSTABLE_V1 or UNSUCCESSFUL_V1 here would name the enum constant being declared, and a
         * constant cannot refer to itself in its own initializer.
         */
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
         * Returns a copy, so a caller that changes the amount or meta does not alter the shared
         * template.
         */
        public ItemStack getItemStack() {
            return this.itemstack.clone();
        }
    }

    /**
     * ITEM is the main power item and ITEM_2 the menu item. ITEM0 to ITEM6 are menu choices,
     * numbered in the same order as the entries of each menu. Only CREEPER_V1 uses all seven; the
     * WARDEN_V1 menu, for example, uses ITEM0 to ITEM2 and ignores the rest.
     */
    public enum ItemType {
        ITEM,
        ITEM_2,
        ITEM0,
        ITEM1,
        ITEM2,
        ITEM3,
        ITEM4,
        ITEM5,
        ITEM6,
    }

}
