// Stand-in for Paper's API (plain in-memory host): the movement keys a client holds.
package org.bukkit.standin;

import org.bukkit.Input;

public record StandInInput(boolean isForward, boolean isBackward, boolean isLeft, boolean isRight, boolean isJump)
        implements Input {

    public static final StandInInput NONE = new StandInInput(false, false, false, false, false);
}
