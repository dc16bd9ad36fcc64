// Stand-in for Paper's API (plain in-memory host): offers completions for a command's last argument.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    /** The completions, or null for the server's default (online player names). */
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
