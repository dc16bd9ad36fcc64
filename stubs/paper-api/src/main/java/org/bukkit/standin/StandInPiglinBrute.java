// Stand-in for Paper's API (plain in-memory host): a piglin brute.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PiglinBrute;

public class StandInPiglinBrute extends StandInMob implements PiglinBrute {

    public StandInPiglinBrute(Location location) {
        super(EntityType.PIGLIN_BRUTE, location);
    }
}
