// Stand-in for Paper's API (plain in-memory host): a player's game mode.
package org.bukkit;

public enum GameMode {
    CREATIVE,
    SURVIVAL,
    ADVENTURE,
    SPECTATOR
}
