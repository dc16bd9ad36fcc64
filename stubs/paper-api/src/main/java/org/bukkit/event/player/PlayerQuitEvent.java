// Stand-in for Paper's API (plain in-memory host): a player leaves the server.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

    private Component quitMessage;
    private final QuitReason reason;

    public PlayerQuitEvent(Player who, Component quitMessage, QuitReason quitReason) {
        super(who);
        this.quitMessage = quitMessage;
        this.reason = quitReason;
    }

    public Component quitMessage() {
        return quitMessage;
    }

    public void quitMessage(Component quitMessage) {
        this.quitMessage = quitMessage;
    }

    public QuitReason getReason() {
        return reason;
    }

    /**
     * Only DISCONNECTED here; Paper also has KICKED, TIMED_OUT and ERRONEOUS_STATE.
     */
    public enum QuitReason {
        DISCONNECTED
    }
}
