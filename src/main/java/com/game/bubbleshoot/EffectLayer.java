/*
 * Groups the pooled effects of one settled shot. The add methods take parts from the static
 * ObjectPools built by initPools and keep them in parts and balls. update advances one shared step
 * by STEPS_PER_SECOND times frameRatio, hands it to every part as its depth and moves the balls.
 * When step passes the end of lifeTable, update returns everything to its pools and sets finished,
 * and reset makes the layer usable again.
 */
package com.game.bubbleshoot;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * The effects of one settled shot: popped gems burst into fading Balls, cut-off gems and power
 * icons fall along lifeTable, and score popups rise and fade. All parts come from the static pools
 * and go back to them when the last step of lifeTable is reached.
 */
public class EffectLayer {
	// Fall offsets in pixels by step: a small hop, then off the bottom of the screen.
	static int[] lifeTable = new int[40];
	// Steps per second; 40 steps cover ScorePopup's own fade of about 1.36 s.
	static final float STEPS_PER_SECOND = 30;
	static ObjectPool popupPool;
	static ObjectPool gemPool;
	static ObjectPool powerPool;
	static ObjectPool ballPool;

	/**
	 * Falling gems, power icons and score popups share the step through setDepth, while bursting
	 * Balls run their own update and finished flag, so they are kept apart.
	 */
	final ArrayList<Sprite> parts = new ArrayList<Sprite>();
	final ArrayList<Ball> balls = new ArrayList<Ball>();
	boolean finished;
	float step;

	/**
	 * Needs layoutScale, colorOrder, bubbleSpacing and screenHeight, so it runs in initLevelLayout.
	 */
	static void initPools() {
		ScorePopup.loadDigits();
		int n = lifeTable.length;
		for (int i = 0; i < n; i++) {
			// With screenHeight 800 and bubbleSize 40, step 1 gives 1600 / 1600 - 5 = -4, step 10
			// gives 100 - 50 = 50 and step 39 gives 1521 - 195 = 1326, so parts first rise a
			// little and then fall ever faster.
			lifeTable[i] = 2 * GameLayout.screenHeight * i * i / (n * n) - GameLayout.bubbleSize * i / 8;
		}
		popupPool = new ObjectPool(new Factory() { public Object create() { return new ScorePopup(); } }, 100);
		gemPool = new ObjectPool(new Factory() { public Object create() { return new SmallFrameEffect(); } }, 100);
		powerPool = new ObjectPool(new Factory() { public Object create() { return new FrameEffect(); } }, 20);
		ballPool = new ObjectPool(new Factory() { public Object create() { return new Ball(); } }, 100);
	}

	/**
	 * Balls have only colorCount - 1 bitmaps, so the stone colour 7 bursts into none.
	 */
	void addPoppedGem(int color, int x, int y) {
		if (color >= GameLayout.colorCount - 1) return;
		int speed = GameLayout.bubbleSize * 2;
		for (int i = 0; i < 4; i++) {
			Ball ball = (Ball) ballPool.acquire();
			ball.centerAt(x, y);
			ball.start(color, BubbleHelper.randomRange(2 * speed) - speed, BubbleHelper.randomRange(2 * speed) - speed);
			balls.add(ball);
		}
	}

	void addDroppedGem(int color, int x, int y) {
		SmallFrameEffect gem = (SmallFrameEffect) gemPool.acquire();
		gem.setup(color, x, y);
		parts.add(gem);
	}

	void addDroppedPower(int overlay, int x, int y) {
		FrameEffect power = (FrameEffect) powerPool.acquire();
		power.setup(overlay, x, y);
		parts.add(power);
	}

	void addScorePopup(int value, int mult, int color, int x, int y) {
		ScorePopup popup = (ScorePopup) popupPool.acquire();
		popup.setup(value, mult, color, x, y);
		parts.add(popup);
	}

	void update() {
		// At 60 frames per second step grows by 0.5 per frame, so it reaches 40 after 80 frames,
		// about 1.33 s.
		step += STEPS_PER_SECOND * GameLayout.frameRatio;
		if (step >= lifeTable.length) {
			recycleAll();
			finished = true;
			return;
		}
		// The cast truncates, so step 12.7 gives depth 12; the check above returns once step
		// reaches 40, so depth stays within 0 to 39.
		for (Sprite part : parts) part.setDepth((int) step);
		for (Ball ball : balls) ball.update();
	}

	// The burst goes first, so the score popups and falling gems are drawn over it.
	void draw(Canvas canvas) {
		for (Ball ball : balls) {
			if (!ball.finished) ball.draw(canvas);
		}
		for (Sprite part : parts) part.draw(canvas);
	}

	void recycleAll() {
		// Each part goes back to the pool of its runtime type: ScorePopup to popupPool,
		// FrameEffect to powerPool, anything else to gemPool.
		for (Sprite part : parts) {
			(part instanceof ScorePopup ? popupPool : part instanceof FrameEffect ? powerPool : gemPool).release(part);
		}
		for (Ball ball : balls) ballPool.release(ball);
		// Clearing after release means this layer no longer holds parts the pools may hand to
		// another layer, and a second call releases nothing.
		parts.clear();
		balls.clear();
	}

	void reset() {
		recycleAll();
		finished = false;
		step = 0;
	}
}
