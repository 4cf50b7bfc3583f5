package com.game.bubbleshoot;

class ObstacleFactory implements Factory {

    @Override
    public Object create() {
        return createFlyingBubble();
    }

	public FlyingBubble createFlyingBubble() {
		return new FlyingBubble();
	}
}
