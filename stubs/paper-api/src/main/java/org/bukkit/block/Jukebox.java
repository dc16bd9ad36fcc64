// Stand-in for Paper's API (plain in-memory host): a jukebox block's state.
package org.bukkit.block;

import org.bukkit.inventory.ItemStack;

public interface Jukebox extends BlockState {

    boolean hasRecord();

    /** The disc inside, or an AIR stack when empty. */
    ItemStack getRecord();
}
