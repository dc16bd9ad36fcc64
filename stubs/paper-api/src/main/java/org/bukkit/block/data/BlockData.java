// Stand-in for Paper's API (plain in-memory host): a block's type-specific properties.
package org.bukkit.block.data;

public interface BlockData {
}
