// Stand-in for Paper's API (plain in-memory host): registers event handlers and fires events.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    /** Registers every @EventHandler method of the listener for the plugin. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Passes the event to every handler whose event type it is an instance of, by priority. */
    void callEvent(Event event);
}
