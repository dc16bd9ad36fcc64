// Stand-in for Paper's API (plain in-memory host): a block's type and contents as read at one moment.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface BlockState {

    Material getType();

    World getWorld();

    Location getLocation();
}
