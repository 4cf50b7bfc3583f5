/*
 * Creates a new object whenever ObjectPool has none to hand out.
 */
package com.game.bubbleshoot;

public interface Factory {
    public Object create();
}
