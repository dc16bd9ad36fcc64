// Stand-in for Paper's API (plain in-memory host): what a mob goal controls.
package com.destroystokyo.paper.entity.ai;

public enum GoalType {
    MOVE,
    LOOK
}
