package com.game.bubbleshoot;

class EffectFactory implements Factory {

    @Override
    public Object create() {
    	Ball thing = createBall();
        return thing;
    }

	public Ball createBall() {
		return new Ball();
	}
}
