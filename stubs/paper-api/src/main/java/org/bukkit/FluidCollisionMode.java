// Stand-in for Paper's API (plain in-memory host): whether a ray trace stops at fluids.
package org.bukkit;

public enum FluidCollisionMode {
    NEVER
}
