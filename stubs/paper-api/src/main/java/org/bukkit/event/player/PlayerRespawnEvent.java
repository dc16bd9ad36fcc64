// Stand-in for Paper's API (plain in-memory host): a dead player respawns.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {

    private Location respawnLocation;
    private final boolean isBedSpawn;
    private final boolean isAnchorSpawn;
    private final boolean missingRespawnBlock;
    private final RespawnReason respawnReason;

    public PlayerRespawnEvent(Player respawnPlayer, Location respawnLocation, boolean isBedSpawn, boolean isAnchorSpawn,
            boolean missingRespawnBlock, RespawnReason respawnReason) {
        super(respawnPlayer);
        this.respawnLocation = respawnLocation;
        this.isBedSpawn = isBedSpawn;
        this.isAnchorSpawn = isAnchorSpawn;
        this.missingRespawnBlock = missingRespawnBlock;
        this.respawnReason = respawnReason;
    }

    public Location getRespawnLocation() {
        return respawnLocation;
    }

    /**
     * A null world is accepted and null throws NullPointerException; Paper throws
     * IllegalArgumentException for both.
     */
    public void setRespawnLocation(Location respawnLocation) {
        this.respawnLocation = respawnLocation.clone();
    }

    public boolean isBedSpawn() {
        return isBedSpawn;
    }

    public boolean isAnchorSpawn() {
        return isAnchorSpawn;
    }

    public boolean isMissingRespawnBlock() {
        return missingRespawnBlock;
    }

    public RespawnReason getRespawnReason() {
        return respawnReason;
    }

    /**
     * Only DEATH here; Paper also has END_PORTAL and PLUGIN.
     */
    public enum RespawnReason {
        DEATH
    }
}
