// Stand-in for Paper's API (plain in-memory host): a head profile value (its properties) and its builder.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;

import com.destroystokyo.paper.profile.ProfileProperty;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

/** The profile is never resolved against any service; it holds what it was built with. */
public record StandInResolvableProfile(List<ProfileProperty> properties) implements ResolvableProfile {

    public StandInResolvableProfile {
        properties = List.copyOf(properties);
    }

    public static final class Builder implements ResolvableProfile.Builder {

        private final List<ProfileProperty> properties = new ArrayList<>();

        @Override
        public Builder addProperty(ProfileProperty property) {
            properties.add(property);
            return this;
        }

        @Override
        public ResolvableProfile build() {
            return new StandInResolvableProfile(properties);
        }
    }
}
