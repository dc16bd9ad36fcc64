// Stand-in for Paper's API (plain in-memory host): the data of a block with no properties the code reads.
package org.bukkit.standin;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public record StandInBlockData(Material type) implements BlockData {
}
