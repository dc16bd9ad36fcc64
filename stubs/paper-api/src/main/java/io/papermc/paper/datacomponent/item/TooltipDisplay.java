// Stand-in for Paper's API (plain in-memory host): which components an item's tooltip hides.
package io.papermc.paper.datacomponent.item;

import java.util.Set;

import io.papermc.paper.datacomponent.DataComponentType;

import org.bukkit.standin.StandInTooltipDisplay;

public interface TooltipDisplay {

    static Builder tooltipDisplay() {
        return new StandInTooltipDisplay.Builder();
    }

    Set<DataComponentType> hiddenComponents();

    interface Builder {

        Builder addHiddenComponents(DataComponentType... components);

        TooltipDisplay build();
    }
}
