// Stand-in for Paper's API (plain in-memory host): a brewing stand finishes brewing.
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.ItemStack;

public class BrewEvent extends Event implements Cancellable {

    private final Block brewer;
    private final BrewerInventory contents;
    private final List<ItemStack> results;
    private final int fuelLevel;
    private boolean cancelled;

    public BrewEvent(Block brewer, BrewerInventory contents, List<ItemStack> results, int fuelLevel) {
        this.brewer = brewer;
        this.contents = contents;
        this.results = results;
        this.fuelLevel = fuelLevel;
    }

    public Block getBlock() {
        return brewer;
    }

    /** The stand's slots as they were before brewing: bottles 0-2, ingredient 3, fuel 4. */
    public BrewerInventory getContents() {
        return contents;
    }

    /** The three bottle results (null where a slot is empty); handlers may replace entries. */
    public List<ItemStack> getResults() {
        return results;
    }

    public int getFuelLevel() {
        return fuelLevel;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
