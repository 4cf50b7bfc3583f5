package com.game.bubbleshoot;

class ArrowFactory implements Factory {

    @Override
    public Object create() {
    	EffectLayer thing = createEffectLayer();
        return thing;
    }

	public EffectLayer createEffectLayer() {
		return new EffectLayer();
	}
}
