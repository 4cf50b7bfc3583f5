package com.game.bubbleshoot;

class ObstacleFactory implements Factory {

    @Override
    public Object create() {
    	FlyingBubble thing = createFlyingBubble();
        return thing;
    }

	public FlyingBubble createFlyingBubble() {
		return new FlyingBubble();
	}
}
