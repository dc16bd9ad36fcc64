// Stand-in for Paper's API (plain in-memory host): an event that handlers may cancel.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
