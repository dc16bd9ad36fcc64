// Stand-in for Paper's API (plain in-memory host): the kinds of inventory, with their default sizes and titles.
package org.bukkit.event.inventory;

import net.kyori.adventure.text.Component;

public enum InventoryType {

    CHEST(27, "Chest"),
    ENDER_CHEST(27, "Ender Chest"),
    SHULKER_BOX(27, "Shulker Box"),
    BARREL(27, "Barrel"),
    HOPPER(5, "Item Hopper"),
    WORKBENCH(10, "Crafting"),
    CRAFTING(5, "Crafting"),
    BREWING(5, "Brewing Stand"),
    PLAYER(41, "Inventory");

    private final int defaultSize;
    private final String defaultTitle;

    InventoryType(int defaultSize, String defaultTitle) {
        this.defaultSize = defaultSize;
        this.defaultTitle = defaultTitle;
    }

    public int getDefaultSize() {
        return defaultSize;
    }

    public Component defaultTitle() {
        return Component.text(defaultTitle);
    }

    /** What a clicked slot is for. */
    public enum SlotType {
        RESULT,
        CRAFTING,
        CONTAINER,
        QUICKBAR,
        OUTSIDE
    }
}
