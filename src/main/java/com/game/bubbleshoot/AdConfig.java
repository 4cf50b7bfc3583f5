/*
 * Four string keys and one shared static map of integer values; the class itself never fills or
 * reads the map.
 */
package com.game.bubbleshoot;

import java.util.HashMap;

/**
 * The settings of the running mode-0 game, published for the ads' targeting.
 */
class AdConfig {
	static final String KEY_COLORS = "colors";
	static final String KEY_GEMS = "gems";
	static final String KEY_DROP_RATE = "drop_rate";
	static final String KEY_EASY_MODE = "easy_mode";
	static final HashMap<String, Integer> values = new HashMap<String, Integer>();
}
