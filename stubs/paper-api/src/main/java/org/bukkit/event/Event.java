// Stand-in for Paper's API (plain in-memory host): the base of every event.
package org.bukkit.event;

public abstract class Event {
}
