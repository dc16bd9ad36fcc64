// Stand-in for Paper's API (plain in-memory host): runs a command.
package org.bukkit.command;

public interface CommandExecutor {

    /** Returns false when the command was used wrongly. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
