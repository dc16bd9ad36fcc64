// Stand-in for Paper's API (plain in-memory host): a piglin.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Piglin;

public class StandInPiglin extends StandInMob implements Piglin {

    public StandInPiglin(Location location) {
        super(EntityType.PIGLIN, location);
    }
}
