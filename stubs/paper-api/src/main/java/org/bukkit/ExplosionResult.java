// Stand-in for Paper's API (plain in-memory host): what an explosion does to the blocks it reaches.
package org.bukkit;

public enum ExplosionResult {
    DESTROY
}
