// Stand-in for Paper's API (plain in-memory host): the movement keys a player holds this tick.
package org.bukkit;

public interface Input {

    boolean isForward();

    boolean isBackward();

    boolean isLeft();

    boolean isRight();

    boolean isJump();
}
