// Stand-in for Paper's API (plain in-memory host): a world's square border.
package org.bukkit;

public interface WorldBorder {

    Location getCenter();

    double getSize();
}
