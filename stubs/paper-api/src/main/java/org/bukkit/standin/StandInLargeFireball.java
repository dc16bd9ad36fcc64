// Stand-in for Paper's API (plain in-memory host): a ghast's large fireball.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LargeFireball;

public class StandInLargeFireball extends StandInFireball implements LargeFireball {

    public StandInLargeFireball(Location location) {
        super(EntityType.FIREBALL, location);
    }
}
