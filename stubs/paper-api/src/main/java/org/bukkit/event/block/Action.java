// Stand-in for Paper's API (plain in-memory host): what a player's click did.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_AIR
}
