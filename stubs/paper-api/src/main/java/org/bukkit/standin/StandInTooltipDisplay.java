// Stand-in for Paper's API (plain in-memory host): a tooltip display value and its builder.
package org.bukkit.standin;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.item.TooltipDisplay;

/**
 * Holds only a set of hidden component types; the builder gathers them and drops duplicates.
 */
public record StandInTooltipDisplay(Set<DataComponentType> hiddenComponents) implements TooltipDisplay {

    public StandInTooltipDisplay {
        hiddenComponents = Set.copyOf(hiddenComponents);
    }

    public static final class Builder implements TooltipDisplay.Builder {

        private final Set<DataComponentType> hidden = new LinkedHashSet<>();

        @Override
        public Builder addHiddenComponents(DataComponentType... components) {
            hidden.addAll(List.of(components));
            return this;
        }

        @Override
        public TooltipDisplay build() {
            return new StandInTooltipDisplay(hidden);
        }
    }
}
