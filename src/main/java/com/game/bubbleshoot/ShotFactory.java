/*
 * Factory whose create returns a new Bubble, typed as Object.
 */
package com.game.bubbleshoot;

class ShotFactory implements Factory {

    @Override
    public Object create() {
        return createBubble();
    }

	public Bubble createBubble() {
		return new Bubble();
	}
}
