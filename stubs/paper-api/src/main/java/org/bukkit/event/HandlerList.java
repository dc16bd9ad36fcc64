// Stand-in for Paper's API (plain in-memory host): the per-event-class handler list marker.
// The stand-in's plugin manager keeps the registered handlers itself, so this holds nothing.
package org.bukkit.event;

public class HandlerList {
}
