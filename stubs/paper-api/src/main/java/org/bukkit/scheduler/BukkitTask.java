// Stand-in for Paper's API (plain in-memory host): a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {

    /** Stops the task: it will not run again (a run in progress finishes). */
    void cancel();

    boolean isCancelled();
}
