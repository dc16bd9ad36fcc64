// Stand-in for Paper's API (plain in-memory host): a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
