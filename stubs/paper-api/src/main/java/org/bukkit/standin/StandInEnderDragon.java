// Stand-in for Paper's API (plain in-memory host): the ender dragon.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.EntityType;

public class StandInEnderDragon extends StandInMob implements EnderDragon {

    public StandInEnderDragon(Location location) {
        super(EntityType.ENDER_DRAGON, location);
    }
}
