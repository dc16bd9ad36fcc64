// Stand-in for Paper's API (plain in-memory host): the server console as a command sender.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
