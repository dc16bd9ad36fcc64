// Stand-in for Paper's API (plain in-memory host): a named property of a player profile, such as its textures.
package com.destroystokyo.paper.profile;

import java.util.Objects;

public final class ProfileProperty {

    private final String name;
    private final String value;

    public ProfileProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /** The value as given, e.g. a base64 texture string; it is never decoded here. */
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProfileProperty other && name.equals(other.name) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }
}
