// Stand-in for Paper's API (plain in-memory host): a creeper.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EntityType;

public class StandInCreeper extends StandInMob implements Creeper {

    public StandInCreeper(Location location) {
        super(EntityType.CREEPER, location);
    }
}
