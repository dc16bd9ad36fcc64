// Stand-in for Paper's API (plain in-memory host): a wither skull, black or charged (blue).
package org.bukkit.entity;

public interface WitherSkull extends Fireball {

    boolean isCharged();

    void setCharged(boolean charged);
}
