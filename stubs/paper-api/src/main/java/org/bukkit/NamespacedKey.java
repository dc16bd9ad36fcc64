// Stand-in for Paper's API (plain in-memory host): a namespaced key such as "mobpowers:power".
package org.bukkit;

import java.util.Locale;

import net.kyori.adventure.key.Key;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey implements Key {

    private final String namespace;
    private final String key;

    private NamespacedKey(String namespace, String key, boolean unused) {
        this.namespace = namespace;
        this.key = key;
    }

    /** A key in the plugin's namespace: the plugin's name in lower case. */
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT), false);
    }

    /** Parses "namespace:key"; a string without a colon is in the "minecraft" namespace. */
    public static NamespacedKey fromString(String string) {
        int colon = string.indexOf(':');
        if (colon < 0) {
            return new NamespacedKey("minecraft", string, false);
        }
        return new NamespacedKey(string.substring(0, colon), string.substring(colon + 1), false);
    }

    @Override
    public String namespace() {
        return namespace;
    }

    @Override
    public String value() {
        return key;
    }

    @Override
    public String asString() {
        return namespace + ":" + key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + key.hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }
}
