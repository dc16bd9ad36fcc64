// Stand-in for Paper's API (plain in-memory host): a body part of the ender dragon; its own type is UNKNOWN, the dragon is its parent.
package org.bukkit.standin;

import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.EnderDragonPart;
import org.bukkit.entity.EntityType;

public class StandInEnderDragonPart extends StandInEntity implements EnderDragonPart {

    private final EnderDragon parent;

    public StandInEnderDragonPart(EnderDragon parent) {
        super(EntityType.UNKNOWN, parent.getLocation());
        this.parent = parent;
    }

    @Override
    public EnderDragon getParent() {
        return parent;
    }
}
