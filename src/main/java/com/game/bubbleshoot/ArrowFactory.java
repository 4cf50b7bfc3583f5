/*
 * Factory whose create returns a new EffectLayer, typed as Object for generic callers.
 */
package com.game.bubbleshoot;

class ArrowFactory implements Factory {

    @Override
    public Object create() {
        return createEffectLayer();
    }

	public EffectLayer createEffectLayer() {
		return new EffectLayer();
	}
}
