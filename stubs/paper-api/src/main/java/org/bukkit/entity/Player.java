// Stand-in for Paper's API (plain in-memory host): a player.
package org.bukkit.entity;

import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Sound;

/**
 * Only part of Bukkit's Player, which also has experience and level methods.
 */
public interface Player extends HumanEntity {

    boolean isOnline();

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    boolean isFlying();

    void setFlying(boolean value);

    float getFlySpeed();

    void setFlySpeed(float value);

    float getWalkSpeed();

    void setWalkSpeed(float value);

    boolean isSneaking();

    void setSneaking(boolean sneak);

    Input getCurrentInput();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void updateInventory();
}
