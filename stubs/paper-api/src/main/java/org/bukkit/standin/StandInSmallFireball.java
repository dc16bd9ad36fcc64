// Stand-in for Paper's API (plain in-memory host): a blaze's small fireball.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.SmallFireball;

public class StandInSmallFireball extends StandInFireball implements SmallFireball {

    public StandInSmallFireball(Location location) {
        super(EntityType.SMALL_FIREBALL, location);
    }
}
