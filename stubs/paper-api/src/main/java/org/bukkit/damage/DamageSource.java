// Stand-in for Paper's API (plain in-memory host): where a hit came from.
package org.bukkit.damage;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.standin.StandInDamageSource;

public interface DamageSource {

    DamageType getDamageType();

    Entity getCausingEntity();

    Entity getDirectEntity();

    Location getDamageLocation();

    /**
     * Makes the host's builder directly; Bukkit gets its builder from the server's unsafe values.
     */
    static Builder builder(DamageType damageType) {
        return new StandInDamageSource.StandInBuilder(damageType);
    }

    interface Builder {

        Builder withCausingEntity(Entity entity);

        Builder withDirectEntity(Entity entity);

        Builder withDamageLocation(Location location);

        DamageSource build();
    }
}
