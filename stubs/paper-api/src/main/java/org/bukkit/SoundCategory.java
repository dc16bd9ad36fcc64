// Stand-in for Paper's API (plain in-memory host): the volume slider a sound belongs to.
package org.bukkit;

public enum SoundCategory {
    PLAYERS
}
