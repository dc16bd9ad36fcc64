// Stand-in for Paper's API (plain in-memory host): a damage source and its builder.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Entity;

public record StandInDamageSource(DamageType getDamageType, Entity getCausingEntity, Entity getDirectEntity,
        Location getDamageLocation) implements DamageSource {

    /**
     * Null entities and a null location are stored as given here, whereas Bukkit's builder rejects
     * them with an IllegalArgumentException.
     */
    public static final class StandInBuilder implements DamageSource.Builder {

        private final DamageType type;
        private Entity causing;
        private Entity direct;
        private Location location;

        public StandInBuilder(DamageType type) {
            this.type = type;
        }

        @Override
        public Builder withCausingEntity(Entity entity) {
            causing = entity;
            return this;
        }

        @Override
        public Builder withDirectEntity(Entity entity) {
            direct = entity;
            return this;
        }

        @Override
        public Builder withDamageLocation(Location location) {
            this.location = location == null ? null : location.clone();
            return this;
        }

        @Override
        public DamageSource build() {
            return new StandInDamageSource(type, causing, direct, location);
        }
    }
}
