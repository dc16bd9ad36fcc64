// Stand-in for Paper's API (plain in-memory host): the ender dragon's fireball.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.EntityType;

public class StandInDragonFireball extends StandInFireball implements DragonFireball {

    public StandInDragonFireball(Location location) {
        super(EntityType.DRAGON_FIREBALL, location);
    }
}
