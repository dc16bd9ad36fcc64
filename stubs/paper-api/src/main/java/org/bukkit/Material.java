// Stand-in for Paper's API (plain in-memory host): the item and block types the plugin and the host name.
package org.bukkit;

import java.util.Locale;

/**
 * Each constant's answers come from a fixed kind and stack size (64 unless given), rather than
 * from the game's block and item data, so every constant that is not an item-only kind counts as a
 * block, and that includes the three airs.
 */
public enum Material {

    AIR(Kind.AIR),
    CAVE_AIR(Kind.AIR),
    VOID_AIR(Kind.AIR),

    // Blocks of the world.
    STONE(Kind.SOLID),
    DIRT(Kind.SOLID),
    GRASS_BLOCK(Kind.SOLID),
    SAND(Kind.SOLID),
    COBBLESTONE(Kind.SOLID),
    DEEPSLATE(Kind.SOLID),
    OAK_PLANKS(Kind.SOLID),
    OAK_STAIRS(Kind.SOLID),
    GLASS(Kind.SOLID),
    BEDROCK(Kind.SOLID),
    OBSIDIAN(Kind.SOLID),
    CRYING_OBSIDIAN(Kind.SOLID),
    END_STONE(Kind.SOLID),
    IRON_BARS(Kind.SOLID),
    REINFORCED_DEEPSLATE(Kind.SOLID),
    RESPAWN_ANCHOR(Kind.SOLID),
    BARRIER(Kind.SOLID),
    STRUCTURE_BLOCK(Kind.SOLID),
    JIGSAW(Kind.SOLID),
    COMMAND_BLOCK(Kind.SOLID),
    CHAIN_COMMAND_BLOCK(Kind.SOLID),
    REPEATING_COMMAND_BLOCK(Kind.SOLID),
    TEST_BLOCK(Kind.SOLID),
    TEST_INSTANCE_BLOCK(Kind.SOLID),
    END_PORTAL_FRAME(Kind.SOLID),
    MOVING_PISTON(Kind.PASSABLE),
    WATER(Kind.PASSABLE),
    LAVA(Kind.PASSABLE),
    FIRE(Kind.PASSABLE),
    SOUL_FIRE(Kind.PASSABLE),
    LIGHT(Kind.PASSABLE),
    END_PORTAL(Kind.PASSABLE),
    END_GATEWAY(Kind.PASSABLE),
    LADDER(Kind.PASSABLE),
    VINE(Kind.PASSABLE),

    // Ores and gold blocks.
    COAL_ORE(Kind.SOLID),
    COPPER_ORE(Kind.SOLID),
    DIAMOND_ORE(Kind.SOLID),
    EMERALD_ORE(Kind.SOLID),
    GOLD_ORE(Kind.SOLID),
    IRON_ORE(Kind.SOLID),
    LAPIS_ORE(Kind.SOLID),
    REDSTONE_ORE(Kind.SOLID),
    DEEPSLATE_COAL_ORE(Kind.SOLID),
    DEEPSLATE_COPPER_ORE(Kind.SOLID),
    DEEPSLATE_DIAMOND_ORE(Kind.SOLID),
    DEEPSLATE_EMERALD_ORE(Kind.SOLID),
    DEEPSLATE_GOLD_ORE(Kind.SOLID),
    DEEPSLATE_IRON_ORE(Kind.SOLID),
    DEEPSLATE_LAPIS_ORE(Kind.SOLID),
    DEEPSLATE_REDSTONE_ORE(Kind.SOLID),
    NETHER_GOLD_ORE(Kind.SOLID),
    GOLD_BLOCK(Kind.SOLID),
    RAW_GOLD_BLOCK(Kind.SOLID),
    GILDED_BLACKSTONE(Kind.SOLID),

    // Containers and other block entities.
    CHEST(Kind.SOLID),
    TRAPPED_CHEST(Kind.SOLID),
    ENDER_CHEST(Kind.SOLID),
    BARREL(Kind.SOLID),
    /**
     * Stacks to 64 here, whereas shulker boxes in the game stack to 1.
     */
    SHULKER_BOX(Kind.SOLID),
    RED_SHULKER_BOX(Kind.SOLID),
    HOPPER(Kind.SOLID),
    JUKEBOX(Kind.SOLID),
    CRAFTING_TABLE(Kind.SOLID),
    BREWING_STAND(Kind.SOLID),
    GREEN_CANDLE(Kind.SOLID),
    PLAYER_HEAD(Kind.SOLID),
    DRAGON_HEAD(Kind.SOLID),
    PIGLIN_HEAD(Kind.SOLID),

    // Items.
    ARROW(Kind.ITEM),
    SPECTRAL_ARROW(Kind.ITEM),
    TIPPED_ARROW(Kind.ITEM),
    BOW(Kind.ITEM, 1),
    CROSSBOW(Kind.ITEM, 1),
    SHEARS(Kind.ITEM, 1),
    EGG(Kind.ITEM, 16),
    BOWL(Kind.ITEM),
    MUSHROOM_STEW(Kind.ITEM, 1),
    BUCKET(Kind.ITEM, 16),
    MILK_BUCKET(Kind.ITEM, 1),
    GLASS_BOTTLE(Kind.ITEM),
    POTION(Kind.ITEM, 1),
    SPLASH_POTION(Kind.ITEM, 1),
    LINGERING_POTION(Kind.ITEM, 1),
    BLAZE_POWDER(Kind.ITEM),
    FERMENTED_SPIDER_EYE(Kind.ITEM),
    PINK_DYE(Kind.ITEM),
    TURTLE_SCUTE(Kind.ITEM),
    TURTLE_HELMET(Kind.ITEM, 1),
    GOLDEN_HELMET(Kind.ITEM, 1),
    GOLDEN_CHESTPLATE(Kind.ITEM, 1),
    GOLDEN_LEGGINGS(Kind.ITEM, 1),
    GOLDEN_BOOTS(Kind.ITEM, 1),
    ENDER_PEARL(Kind.ITEM, 16),
    NETHERITE_INGOT(Kind.ITEM),
    DIAMOND(Kind.ITEM),
    EMERALD(Kind.ITEM),
    REDSTONE(Kind.ITEM),
    AMETHYST_SHARD(Kind.ITEM),
    COPPER_INGOT(Kind.ITEM),
    MUSIC_DISC_CAT(Kind.ITEM, 1);

    /** What a constant is: air, a block one can stand on, a block one can walk through, or an item only. */
    private enum Kind { AIR, SOLID, PASSABLE, ITEM }

    private final Kind kind;
    private final int maxStackSize;

    Material(Kind kind) {
        this(kind, 64);
    }

    Material(Kind kind, int maxStackSize) {
        this.kind = kind;
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() {
        return kind == Kind.AIR;
    }

    public boolean isBlock() {
        return kind != Kind.ITEM;
    }

    public boolean isSolid() {
        return kind == Kind.SOLID;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /**
     * Gives a key for every constant, even blocks with no item form such as WATER or FIRE, for
     * which Paper returns null.
     */
    public String getItemTranslationKey() {
        return (isBlock() ? "block" : "item") + ".minecraft." + name().toLowerCase(Locale.ROOT);
    }
}
