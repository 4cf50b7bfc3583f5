/*
 * Factory whose create returns a new Ball, typed as Object.
 */
package com.game.bubbleshoot;

class EffectFactory implements Factory {

    @Override
    public Object create() {
        return createBall();
    }

	public Ball createBall() {
		return new Ball();
	}
}
