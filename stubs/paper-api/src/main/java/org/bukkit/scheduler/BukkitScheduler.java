// Stand-in for Paper's API (plain in-memory host): runs tasks on the server's ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs the task on the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs the task after delay ticks (at least one). */
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    /** Runs the task after delay ticks (at least one), then every period ticks (at least one). */
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
