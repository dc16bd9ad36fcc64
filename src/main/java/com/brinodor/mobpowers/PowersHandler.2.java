package com.brinodor.mobpowers;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import org.bukkit.Color;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Listener;

/**
 * Power tuning tables keyed by entity name strings. All collections are built with Set.of or
 * Map.of, so they cannot be modified and cannot hold null.
 */
public class PowersHandler implements Listener {

    /**
     * Display data for a power's extra item: name, lore lines and a head value string.
     */
    public record PowerItemDescriptor(Component name, List<Component> lore, String head_value) {}

    /**
     * Keys in the three item sets are an EntityType name, optionally with "_V1", and no key
     * appears in more than one of them. Set.of throws on a duplicate element, so repeating a key
     * makes class initialization fail.
     */
    public static final Set<String> ITEM_POWERS = Set.of(
            EntityType.BLAZE.name(), EntityType.BLAZE.name() + "_V1",
            EntityType.CHICKEN.name(), EntityType.CHICKEN.name() + "_V1",
            EntityType.COW.name(), EntityType.COW.name() + "_V1",
            EntityType.CREEPER.name(),
            EntityType.ENDER_DRAGON.name(),
            EntityType.ENDERMAN.name(),
            EntityType.GHAST.name(), EntityType.GHAST.name() + "_V1",
            EntityType.WARDEN.name(),
            EntityType.WITHER.name());
    public static final Set<String> ITEM_2_POWERS = Set.of(
            EntityType.CREEPER.name() + "_V1",
            EntityType.ENDER_DRAGON.name() + "_V1",
            EntityType.ENDERMAN.name() + "_V1",
            EntityType.MOOSHROOM.name(), EntityType.MOOSHROOM.name() + "_V1",
            EntityType.RABBIT.name() + "_V1",
            EntityType.WARDEN.name() + "_V1",
            EntityType.WITHER.name() + "_V1");
    public static final Set<String> ITEM_NOUSAGE_POWERS = Set.of(
            EntityType.BAT.name(), EntityType.BAT.name() + "_V1",
            EntityType.COD.name(), EntityType.COD.name() + "_V1",
            EntityType.OCELOT.name(), EntityType.OCELOT.name() + "_V1",
            EntityType.PIGLIN.name(), EntityType.PIGLIN.name() + "_V1",
            EntityType.PIGLIN_BRUTE.name(), EntityType.PIGLIN_BRUTE.name() + "_V1",
            EntityType.RABBIT.name(),
            EntityType.SALMON.name(), EntityType.SALMON.name() + "_V1",
            EntityType.SKELETON.name(), EntityType.SKELETON.name() + "_V1",
            EntityType.SPIDER.name(), EntityType.SPIDER.name() + "_V1",
            EntityType.ZOMBIE.name(), EntityType.ZOMBIE.name() + "_V1");
    /**
     * Every key here is also in ITEM_2_POWERS. Map.of rejects duplicate keys and takes at most ten
     * pairs, so a larger table needs Map.ofEntries.
     */
    public static final Map<String, PowerItemDescriptor> SECONDARY_ABILITY_POWERS = Map.of(
            EntityType.ENDER_DRAGON.name() + "_V1", new PowerItemDescriptor(Component.text("Block destruction"), List.of(Component.text("Toggle block destruction while flying").decoration(TextDecoration.ITALIC, false)), PowerItemsHeads.ONE.getValue()),
            EntityType.MOOSHROOM.name(), new PowerItemDescriptor(Component.text("Mushroom Stew"), List.of(Component.text("Make a Mushroom Stew").decoration(TextDecoration.ITALIC, false)), PowerItemsHeads.ONE.getValue()),
            EntityType.MOOSHROOM.name() + "_V1", new PowerItemDescriptor(Component.text("Mushroom Stew"), List.of(Component.text("Make a Mushroom Stew").decoration(TextDecoration.ITALIC, false)), PowerItemsHeads.ONE.getValue())
    );
    /**
     * This set may hold keys that appear in none of the item sets, such as MAGMA_CUBE or STRIDER.
     */
    public static final Set<String> LAVAandFire_IMMUNE_POWERS = Set.of(
            EntityType.BLAZE.name(), EntityType.BLAZE.name() + "_V1",
            EntityType.ENDER_DRAGON.name(), EntityType.ENDER_DRAGON.name() + "_V1",
            EntityType.GHAST.name(), EntityType.GHAST.name() + "_V1",
            EntityType.MAGMA_CUBE.name(), EntityType.MAGMA_CUBE.name() + "_V1",
            EntityType.STRIDER.name(), EntityType.STRIDER.name() + "_V1",
            EntityType.WITHER.name(), EntityType.WITHER.name() + "_V1",
            EntityType.WITHER_SKELETON.name(), EntityType.WITHER_SKELETON.name() + "_V1",
            EntityType.WARDEN.name(), EntityType.WARDEN.name() + "_V1",
            EntityType.ZOGLIN.name(), EntityType.ZOGLIN.name() + "_V1",
            EntityType.ZOMBIFIED_PIGLIN.name(), EntityType.ZOMBIFIED_PIGLIN.name() + "_V1"
        );
    /**
     * Most V1 attack damages are the base value times 1.5, for example BLAZE 6 becomes 9 and
     * WARDEN 30 becomes 45. The piglin pair does not follow this: 5 becomes 7.
     */
    private static final float BAT_FLYING_SPEED = 0.03f;
    private static final float BAT_V1_FLYING_SPEED = 0.05f;
    private static final int BLAZE_COOLDOWN = 7;
    private static final float BLAZE_FLYING_SPEED = 0.03f;
    private static final double BLAZE_ATTACK_DAMAGE = 6;
    private static final int BLAZE_V1_COOLDOWN = 7;
    private static final float BLAZE_V1_FLYING_SPEED = 0.05f;
    private static final double BLAZE_V1_ATTACK_DAMAGE = 9;
    /**
     * Many V1 cooldowns are half the base, for example CHICKEN 40 becomes 20 and MOOSHROOM stew 60
     * becomes 30. BLAZE and the WARDEN sonic boom keep the same value.
     */
    private static final int CHICKEN_COOLDOWN = 40;
    private static final int CHICKEN_V1_COOLDOWN = 20;
    private static final int COW_COOLDOWN = 40;
    private static final int COW_V1_COOLDOWN = 20;
    private static final float CREEPER_EXPLOSION_POWER = 3.0f;
    private static final int CREEPER_COOLDOWN = 40;
    private static final int CREEPER_V1_COOLDOWN = 20;
    private static final double ENDER_DRAGON_ATTACK_DAMAGE = 10;
    private static final int ENDER_DRAGON_COOLDOWN = 10;
    private static final double ENDER_DRAGON_V1_ATTACK_DAMAGE = 15.0;
    private static final int ENDER_DRAGON_V1_COOLDOWN = 5;
    private static final int ENDERMAN_TELEPORT_MAX_DISTANCE = 32;
    private static final int ENDERMAN_COOLDOWN = 5;
    private static final double ENDERMAN_ATTACK_DAMAGE = 7.0;
    private static final int ENDERMAN_V1_TELEPORT_MAX_DISTANCE = 64;
    private static final int ENDERMAN_V1_COOLDOWN = 2;
    private static final double ENDERMAN_V1_ATTACK_DAMAGE = 10.5;
    private static final int GHAST_COOLDOWN = 10;
    private static final float GHAST_FLYING_SPEED = 0.07f;
    private static final int GHAST_V1_COOLDOWN = 5;
    private static final float GHAST_V1_FLYING_SPEED = 0.1f;
    private static final int MOOSHROOM_MILK_COOLDOWN = 40;
    private static final int MOOSHROOM_STEW_COOLDOWN = 60;
    private static final int MOOSHROOM_V1_MILK_COOLDOWN = 20;
    private static final int MOOSHROOM_V1_STEW_COOLDOWN = 30;
    private static final float OCELOT_WALK_SPEED = 0.4f;
    private static final float OCELOT_V1_WALK_SPEED = 0.8f;
    private static final double PIGLIN_ATTACK_DAMAGE = 5.0;
    private static final double PIGLIN_V1_ATTACK_DAMAGE = 7.0;
    private static final double PIGLIN_BRUTE_ATTACK_DAMAGE = 7.0;
    private static final double PIGLIN_BRUTE_V1_ATTACK_DAMAGE = 10.0;
    /**
     * One value covers both COD and SALMON.
     */
    private static final double COD_SALMON_SWIM_SPEED = 0.2;
    private static final double COD_SALMON_V1_SWIM_SPEED = 0.5;
    /**
     * This has no V1 counterpart, so both RABBIT keys can only use this strength.
     */
    private static final double RABBIT_JUMP_STRENGHT = 1.12;
    private static final double SKELETON_ATTACK_DAMAGE = 2.0;
    private static final double SKELETON_V1_ATTACK_DAMAGE = 3.0;
    private static final double SPIDER_ATTACK_DAMAGE = 2.0;
    private static final double SPIDER_V1_ATTACK_DAMAGE = 3.0;
    private static final double WARDEN_SONIC_BOOM_DAMAGE = 7;
    private static final int WARDEN_SONIC_BOOM_COOLDOWN = 15;
    private static final double WARDEN_ATTACK_DAMAGE = 30;
    private static final double WARDEN_V1_SONIC_BOOM_DAMAGE = 10;
    private static final int WARDEN_V1_SONIC_BOOM_COOLDOWN = 15;
    private static final int WARDEN_V1_DARKNESS_COOLDOWN = 6;
    private static final double WARDEN_V1_ATTACK_DAMAGE = 45;
    private static final int WITHER_COOLDOWN = 7;
    private static final float WITHER_FLYING_SPEED = 0.1f;
    private static final int WITHER_V1_COOLDOWN = 3;
    private static final float WITHER_V1_FLYING_SPEED = 0.15f;
    private static final double ZOMBIE_ATTACK_DAMAGE = 3.0;
    private static final double ZOMBIE_V1_ATTACK_DAMAGE = 4.5;

    /**
     * Color.fromRGB throws IllegalArgumentException for any component outside 0 to 255, and since
     * enum constants are built at class load, one bad value breaks the whole enum.
     */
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


}
