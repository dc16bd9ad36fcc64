// Stand-in for Paper's API (plain in-memory host): whoever can send commands and receive messages.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    void sendMessage(String message);

    String getName();
}
