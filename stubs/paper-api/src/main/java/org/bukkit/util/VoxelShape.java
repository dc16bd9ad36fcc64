// Stand-in for Paper's API (plain in-memory host): a block's collision shape as boxes.
package org.bukkit.util;

import java.util.Collection;

public interface VoxelShape {

    Collection<BoundingBox> getBoundingBoxes();
}
