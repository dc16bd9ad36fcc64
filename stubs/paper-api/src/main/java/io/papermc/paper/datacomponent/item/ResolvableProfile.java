// Stand-in for Paper's API (plain in-memory host): the profile of a player head, with its properties.
package io.papermc.paper.datacomponent.item;

import java.util.Collection;

import com.destroystokyo.paper.profile.ProfileProperty;

import org.bukkit.standin.StandInResolvableProfile;

public interface ResolvableProfile {

    static Builder resolvableProfile() {
        return new StandInResolvableProfile.Builder();
    }

    Collection<ProfileProperty> properties();

    interface Builder {

        Builder addProperty(ProfileProperty property);

        ResolvableProfile build();
    }
}
