// Stand-in for Paper's API (plain in-memory host): a command executor that also completes.
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}
