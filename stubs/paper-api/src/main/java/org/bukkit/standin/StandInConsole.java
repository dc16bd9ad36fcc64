// Stand-in for Paper's API (plain in-memory host): the console, keeping and printing what it is sent.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.ConsoleCommandSender;

public class StandInConsole implements ConsoleCommandSender {

    private final List<String> received = new ArrayList<>();

    /** Plain text of every message the console was sent, in order (live list). */
    public List<String> received() {
        return received;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        StandInServer.print("[CONSOLE] " + message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }
}
