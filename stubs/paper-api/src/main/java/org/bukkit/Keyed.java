// Stand-in for Paper's API (plain in-memory host): something identified by a NamespacedKey.
package org.bukkit;

public interface Keyed {

    NamespacedKey getKey();
}
