// Stand-in for Paper's API (plain in-memory host): the data component types the plugin names.
package io.papermc.paper.datacomponent;

import io.papermc.paper.datacomponent.item.PotionContents;
import io.papermc.paper.datacomponent.item.ResolvableProfile;
import io.papermc.paper.datacomponent.item.TooltipDisplay;

import org.bukkit.standin.StandInDataComponentType;

/**
 * Only three of Paper's many component types exist in this stub.
 */
public final class DataComponentTypes {

    public static final DataComponentType.Valued<PotionContents> POTION_CONTENTS =
            new StandInDataComponentType<>("minecraft:potion_contents");
    public static final DataComponentType.Valued<ResolvableProfile> PROFILE =
            new StandInDataComponentType<>("minecraft:profile");
    public static final DataComponentType.Valued<TooltipDisplay> TOOLTIP_DISPLAY =
            new StandInDataComponentType<>("minecraft:tooltip_display");

    private DataComponentTypes() {
    }
}
