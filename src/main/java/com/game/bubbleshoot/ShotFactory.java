package com.game.bubbleshoot;

class ShotFactory implements Factory {

    @Override
    public Object create() {
    	Bubble thing = createBubble();
        return thing;
    }

	public Bubble createBubble() {
		return new Bubble();
	}
}
