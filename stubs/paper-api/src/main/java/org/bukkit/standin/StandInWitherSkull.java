// Stand-in for Paper's API (plain in-memory host): a wither skull, black or charged (blue).
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.WitherSkull;

public class StandInWitherSkull extends StandInFireball implements WitherSkull {

    private boolean charged;

    public StandInWitherSkull(Location location) {
        super(EntityType.WITHER_SKULL, location);
    }

    @Override
    public boolean isCharged() {
        return charged;
    }

    @Override
    public void setCharged(boolean charged) {
        this.charged = charged;
    }
}
