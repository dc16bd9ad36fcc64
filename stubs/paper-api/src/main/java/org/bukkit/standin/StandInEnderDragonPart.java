// Stand-in for Paper's API (plain in-memory host): a body part of the ender dragon; it reports the dragon's type.
package org.bukkit.standin;

import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.EnderDragonPart;

public class StandInEnderDragonPart extends StandInEntity implements EnderDragonPart {

    private final EnderDragon parent;

    public StandInEnderDragonPart(EnderDragon parent) {
        super(parent.getType(), parent.getLocation());
        this.parent = parent;
    }

    @Override
    public EnderDragon getParent() {
        return parent;
    }
}
