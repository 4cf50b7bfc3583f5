/*
 * Runs the shooting game on top of GameBoard. Each frame, onFrame advances playTime, scrolls the
 * rows through moveBoard and updateScroll, steps the shots in flight with moveShots, and fires a
 * queued shot. A landing shot is written into cellGrid. findClusterNoType then flood-fills
 * same-colored neighbors and sorts out which cells drop, and settleShot turns those cells into
 * burst effects and clears them. resetLevel rebuilds the board, the overlay chance, the shooter
 * slide and the start delay. The shared state is rowOffsets, the currentRow..lastRow window and
 * GameLayout.gameState.
 */
package com.game.bubbleshoot;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BubbleGame extends GameBoard {
	/**
	 * aimer shows the count of live rows, and scoreView shows playTime truncated to an int.
	 */
	ScoreView aimer = new ScoreView();
	ClockDisplay scoreView = new ClockDisplay();
	/**
	 * playTime is static, so every instance shares one clock, and resetLevel zeroes it.
	 */
	public static double playTime;
	boolean levelComplete;
	boolean slowMotion;
	double elapsedTotal;
	/**
	 * onRailDone gives a new bubble overlay 4 when randomRange(randomChance) returns 0. resetLevel
	 * sets this value between 50 and 100.
	 */
	int randomChance;
	/**
	 * Set by computeCeiling. layoutRowOffsets places rows from it, and updateScroll uses it as the
	 * downward limit.
	 */
	int ceilingBase;
	boolean paused;

	@Override
	public void moveShots(){
		// The index steps back after each removal, so the shot that slides into slot i is not
		// skipped.
		for (int i = 0; i < shotsInFlight.size(); i++) {
			Bubble m1 = (Bubble) shotsInFlight.get(i);
			float cx = m1.posX;
			float cy = m1.posY;
			float dx = m1.velX;
			float dy = m1.velY;

			dx *= GameLayout.frameRatio;
			dy *= GameLayout.frameRatio;

			boolean complete = false;
			// This frame's displacement is sampled at 16 sub-steps, t = 0..15, from the current
			// position. With dx 32, samples fall every 2 units, so a fast shot cannot skip past a
			// cell.
			for (int t = 0; t < 16; t += 1) {
				float tx = (cx + (dx * t) / 16);
				float ty = (cy + (dy * t) / 16);
				boolean hit = false;
				// The sample x is reflected like Bubble.move, so samples past a wall test the
				// bounced position.
				if (tx > GameLayout.buttonRightCenterX)
					tx = GameLayout.buttonRightCenterX
							+ GameLayout.buttonRightCenterX - tx;
				else if (tx < GameLayout.buttonLeftCenterX)
					tx = GameLayout.buttonLeftCenterX
							+ GameLayout.buttonLeftCenterX - tx;
				// Landing is only tested while GameLayout.gameState is 1.
				if (GameLayout.gameState == 1) {
					// rowOffsets shrink as the row index grows, so lastRow is the highest row. A
					// sample more than half a spacing above it is clamped onto that row and counts
					// as a hit.
					if (ty < rowOffsets[lastRow]
							- (GameLayout.bubbleSpacing / 2)) {
						ty = rowOffsets[lastRow];
						hit = true;
					}
					findTouchedCell(tx, ty, hitCell);
					int fx = hitCell.x;
					int fy = hitCell.y;
					// The cell is recorded before the landing test, so prevRow and prevCol still
					// hold the cell the shot passed through before this one.
					m1.setGridCell(fx, fy);					
					if (isAimOnCell(tx, ty) || hit) {
						SoundManager.playSound(SoundManager.gemLandSound);
						// If the touched cell is already occupied, the shot goes back to the
						// previous distinct cell, when one is recorded.
						if (cellGrid[fx][fy].active) {
							if (m1.prevRow != -1 && m1.prevCol != -1) {
								fx = m1.prevRow;
								fy = m1.prevCol;
							}
						}
						// When the row after fx is currentRow, addRowAbove runs and the shot is
						// placed in currentRow instead.
						if (nextRow(fx) == currentRow) {
							addRowAbove();
							fx = currentRow;
						}
						Bubble.assignCell(m1, cellGrid[fx][fy]);

						cellGrid[fx][fy].setActive(true);

						// A found cluster pops, advances the combo and may finish the level. A
						// miss resets the combo.
						if (findClusterNoType(fx, fy)) {
							settleShot();
																					
							increaseCombo();
							moveCursorDown();
							if (isBoardEmpty()) {
								levelComplete = true;								
								GameLayout.gameState = 4;								
								startFade();
							}

						} else {

							resetCombo();
						}
						updateAimerCount();
						complete = true;
					}
					if (complete)
						break;
				}
			}
			// A landed shot is reset and released to lineSource. The removal is safe inside the
			// loop because of the index step-back.
			if (complete) {
				m1.reset();
				shotsInFlight.remove(i--);
				lineSource.release(m1);
			} else {
				float sx = m1.posX;
				float sy = m1.posY;
				float dx2 = m1.velX;
				float dy2 = m1.velY;
				m1.move();
				// This draws a trail of three Ball particles at 0, 1/3 and 2/3 of the way from the
				// old position to the new one. They drift at 1/35 of the shot's velocity and
				// reflect against buttonStartX and buttonRightX, not the bounds that move uses.
				if (powerSlow) {
					for (int p = 0; p < 3; p++) {
						Ball p2 = (Ball) textSource.acquire();
						float px = sx + ((m1.posX - sx) * p / 3);
						float py = sy + ((m1.posY - sy) * p / 3);
						float pdx = dx2 / 35;
						float pdy = dy2 / 35;
						if (px > GameLayout.buttonRightX) {
							px = (GameLayout.buttonRightX * 2) - px;
							pdx = -pdx;
						} else if (px < GameLayout.buttonStartX) {
							px = (GameLayout.buttonStartX * 2) - px;
							pdx = -pdx;
						}
						p2.centerAt(px, py);
						p2.start(m1.imageIndex, pdx, pdy);
						floatingTexts.add(p2);

					}
				}
				// Outside state 1 no landing is tested, so shots fly on until they pass y -100 and
				// are then recycled.
				if (GameLayout.gameState != 1) {

					if (m1.posY < -100) {
						m1.reset();
						shotsInFlight.remove(i--);
						lineSource.release(m1);

					}
				}
			}
		}
	}
	
	//for settle shoot burts animation.
	@Override
	public void settleShot() {
		// clusterCells and dropCells hold row/column pairs, so both loops step by 2 and the sizes
		// count ints, not cells.
		SoundManager.playSound(SoundManager.gemBreakSound);
		EffectLayer newEff = (EffectLayer) particleSource.acquire();
		burstEffects.add(newEff);
		int i, r, c, x, y;
		JitterSprite cur;
		for (i = 0; i < clusterSize; i += 2) {
			r = clusterCells[i];
			c = clusterCells[i + 1];
			cur = cellGrid[r][c];
			// The screen x comes from the column table for the row's parity, and the screen y
			// comes from rowOffsets.
			if (isOddRow(r)) {
				x = oddRowX[c];
			} else {
				x = evenRowX[c];
			}
			y = rowOffsets[r];
			newEff.addPoppedGem(cur.imageIndex, x, y);
			// Overlay 7 is the value Bubble.reset assigns. Any other overlay on a popped cell runs
			// its power-up.
			if (cur.overlayIndex != 7) {
				runPowerUp(cur.overlayIndex);
			}
			if (cur.active2) {
				SoundManager.playSound(SoundManager.bubbleSound);
				spawnBonusBubbles(cur.imageIndex, x, y);
			}
			cur.deactivate();
		}
		if (dropSize > 0) {
			for (i = 0; i < dropSize; i += 2) {
				r = dropCells[i];
				c = dropCells[i + 1];
				cur = cellGrid[r][c];
				if (isOddRow(r)) {
					x = oddRowX[c];
				} else {
					x = evenRowX[c];
				}
				y = rowOffsets[r];
				newEff.addDroppedGem(cur.imageIndex, x, y);
				if (cur.overlayIndex != 7)
					newEff.addDroppedPower(cur.overlayIndex, x, y);
				cur.deactivate();
			}
		}
		// Clearing both sizes means a second call without a new cluster search adds no effects.
		clusterSize = 0;
		dropSize = 0;
	}

	/**
	 * Order matters: moveBoard scrolls the rows before moveShots moves the shots, so landing tests
	 * use this frame's row offsets. playTime grows by frameRatio per frame, or 0.9 of it in slow
	 * motion, and only while gameState is 1.
	 */
	@Override
	public void onFrame() {
		updateDeltaTime();
		if(GameLayout.gameState == 1){
			if(slowMotion){
				playTime+=GameLayout.frameRatio*.9d;
				}
			else{
				playTime+=GameLayout.frameRatio;
				}
		}
		// The display refreshes every frame, even while paused or outside state 1, when playTime
		// does not change.
		scoreView.setValue((int)(playTime));
		update();
		if (!GameLayout.isPaused) {
			moveBoard();
			updateStages();
			updateScorePopups();
			moveShots();
			updateFloatingTexts();
			updateLaunchGuide();
			updateAiming();
			// loaded is set by onEnd and consumed here once, so rightRail gets overlay 4 on the
			// next unpaused frame.
			if (loaded) {
				rightRail.setOverlayIndex(4);
				loaded = false;
			}
			if (fading) {

				updateFade();
			}
			if (shooterSliding) {
				animateShooter();
			}
			// A pending shot waits until gameState is 1, and levelDone forces that state
			// first.
			if (savedTouchUp) {
				if (levelDone) {
					levelDone = false;
					GameLayout.gameState = 1;
				}
				if (GameLayout.gameState == 1) {
					fireShot();
					savedTouchUp = false;
				}
			}
		}
	}

	@Override
	public void layoutRowOffsets() {
		// currentRow sits one spacing above ceilingBase, and each later row is one spacing higher.
		// With ceilingBase 300 and spacing 40, the rows sit at 260, 220, 180 and so on.
		int om = ceilingBase - GameLayout.bubbleSpacing;
		for (int i = currentRow; i <= lastRow; i++) {
			rowOffsets[i] = om - ((i - currentRow) * GameLayout.bubbleSpacing);
		}
	}

	@Override
	public void fireShot() {
		// Nothing fires in state 3, before canShoot is set again, or when the aim is within two
		// spacings of the top.
		if (GameLayout.gameState == 3)
			return;
		if (!canShoot)
			return;
		if (aimY < GameLayout.bubbleSpacing * 2)
			return;
		// The aim is clamped to at least one bubble size above the launch point.
		if (aimY > launchPoint.y - GameLayout.bubbleSize) {
			aimY = launchPoint.y - GameLayout.bubbleSize;
		}
		Bubble p1 = (Bubble) lineSource.acquire();
		p1.setPosition(launchPoint.x, launchPoint.y);
		int tx = aimX;
		int ty = aimY;
		if (ty > launchPoint.y) {
			tx = (launchPoint.x * 2) - tx;
			ty = (launchPoint.y * 2) - ty;
		}
		// The powerSlow shot uses launch, which is four times the normal speed.
		if (!powerSlow) {
			p1.setVelocity(tx - launchPoint.x, ty - launchPoint.y);
		} else {
			p1.launch(tx - launchPoint.x, ty - launchPoint.y);
		}
		// The shot takes rightRail's color and overlay, and aimRail copies leftRail. leftRail is
		// then refilled by onRailDone, and canShoot stays false until something re-enables it.
		Bubble.attachTo(rightRail, p1);
		shotsInFlight.add(p1);
		canShoot = false;
		Bubble.attachTo(leftRail, aimRail);
		isAiming = true;
		aimStep = 0;
		showAimHint = false;
		onRailDone(leftRail);
	}

	@Override
	public void onEnd() {
		super.onEnd();
		// loaded is set either way, so onFrame also applies overlay 4 to rightRail on the next
		// frame. When canShoot holds, it is applied immediately as well.
		loaded = true;
		if (!canShoot) {
			loaded = true;
		} else {
			rightRail.setOverlayIndex(4);
		}
	}

	@Override
	public void increaseCombo() {
		comboCount++;
		// The timer bar mirrors comboCount, and its maximum is activeCount, which initAll sets to
		// 7.
		timer.setProgress(comboCount);
	}

	@Override
	public void resetCombo() {
		comboCount = 0;
		timer.setProgress(comboCount);

	}

	@Override
	void loadShotBitmap() {
		super.loadShotBitmap();
		// draw only paints targets[0], so this order matters for what appears.
		targets = new FadingBubble[7];
		targets[0] = buttonPlay;
		targets[1] = buttonBlue;
		targets[2] = buttonRed;
		targets[3] = buttonSound;
		targets[4] = buttonGreen;
		targets[5] = buttonYellow;
		targets[6] = buttonMenu;
		GameLayout.isPaused = false;
	}

	@Override
	public void onRailDone(Bubble bubble) {
		// reset clears the overlay and landed state. The color is sampled from the board by
		// pickRandomColor, and the overlay is set to 4 when the random roll hits 0.
		bubble.reset();
		bubble.setImageIndex(pickRandomColor());
		int rm = BubbleHelper.randomRange(randomChance);
		if (rm == 0) {
			bubble.setOverlayIndex(4);
		}
	}

	/**
	 * The shooter indicator waits, then slides left from startX to endX. resetShooter starts the
	 * cycle and animateShooter advances it.
	 */
	int shooterX, shooterY;
	int startX, startY, endX, baseY;
	boolean shooterSliding, shooterPausing;
	float slideTime;
	static float lerpDuration = 2.0f;
	float pauseTime;

	void resetShooter() {
		shooterX = startX;
		shooterY = startY;
		aimer.setPosition(shooterX, shooterY);
		shooterSliding = true;
		shooterPausing = true;
		slideTime = 0.0f;
		pauseTime = 0.0f;
	}

	void animateShooter() {
		if (shooterPausing) {
			pauseTime += GameLayout.frameRatio;
			// The slide waits until more than 3 frame units have passed.
			if (pauseTime > 3.0f) {
				shooterPausing = false;
			}
			return;
		}
		slideTime += GameLayout.frameRatio;
		float t;
		if (slideTime < lerpDuration) {
			t = slideTime / lerpDuration;
		} else {
			t = 1.0f;
			shooterSliding = false;
		}
		// The slide is linear over lerpDuration. At slideTime 1.0, t is 0.5, so the shooter has
		// moved half of startX - endX.
		int move = (int) (t * (startX - endX));
		shooterX = startX - move;
		aimer.setPosition(shooterX, shooterY);
	}

	public void updateAimerCount() {

		if (!levelComplete) {
			// This counts the rows currentRow..lastRow inclusive. It shows 0 once the level is
			// complete.
			int k = (lastRow - currentRow) + 1;
			aimer.setScore(k);
		} else {
			aimer.setScore(0);
		}
	}

	public void initShooterPosition() {
		startX = GameLayout.buttonStartX;
		startY = GameLayout.bubbleRowTopYAlt;
		endX = startX
				- (int) (aimer.getIconWidth() * 0.61);
		baseY = startY;
		shooterX = startX;
		shooterY = startY;
		aimer.setPosition(startX, startY);
	}

	/**
	 * The ceiling sits 12% of the usable height below the status bar. bubbleRowTopYAlt, the shooter Y
	 * and the scroll target, is 6.5 spacings below the ceiling.
	 */
	void computeCeiling() {
		ceilingBase = GameLayout.scaleByUsableHeight(0.12f)
				+ GameLayout.statusBarHeight;
		GameLayout.bubbleRowTopYAlt = ceilingBase
				+ (int) (6.5 * GameLayout.bubbleSpacing);
	}

	public void restartLevel() {
		resetLevel();
	}

	public void fillRows() {
		for (int i = currentRow; i <= lastRow; i++) {
			int n = columnsInRow(i);
			// Columns are 1-based up to columnsInRow(i). Each cell gets a random color below
			// colorLimit.
			for (int j = 1; j <= n; j++) {
				cellGrid[i][j].setImageIndex(BubbleHelper.randomBelow(colorLimit));
				cellGrid[i][j].setActive(true);
			}
		}
	}

	boolean fading;
	/**
	 * fadeProgress is static and shared across instances. Values above 255 hold full alpha until
	 * the limit of 500 is reached.
	 */
	static float fadeProgress;
	static int fadeSpeed = 200;
	static Paint overlayPaint = new Paint();

	void startFade() {
		SoundManager.playSound(SoundManager.winSound);
		fading = true;
		fadeProgress = 0.0f;
		buttonPlay.setLocked(true);
	}

	void stopFade() {
		fading = false;
		fadeProgress = 0.0f;
	}

	void updateFade() {
		// Each frame adds frameRatio * 200 truncated to an int. At frameRatio 0.016, that is 3 per
		// frame.
		int amt = (int) (GameLayout.frameRatio * fadeSpeed);
		fadeProgress += amt;
		// At 500 the game pauses, enters state 3 and shows screen 3. stopFade has just zeroed
		// fadeProgress, so the alpha set below is 0.
		if (fadeProgress >= 500) {
			stopFade();
			onPause();
			GameLayout.gameState = 3;	
			GameLayout.activity.showScreen(3);

		}
		int a = (fadeProgress > 255) ? 255 : (int) fadeProgress;
		overlayPaint.setAlpha(a);
	}

	public boolean isBoardEmpty() {
		boolean empty = true;
		// Only row rowCount - 1, columns 1..n, is checked. The board counts as empty once that row
		// has no active cell.
		int r = rowCount - 1;
		for (int c = 1; c <= columnsInRow(r); c++) {
			if (cellGrid[r][c].active) {
				empty = false;
				break;
			}
		}
		return empty;
	}

	static float scrollSpeedUp = 600;
	static float scrollSpeedDown = 200;

	float scrollAccumUp, scrollAccumDown;

	/**
	 * Moves the rows until currentRow's edge meets bubbleRowTopYAlt. Upward moves run at 600 per frame unit
	 * and the fraction carries over, so 0.016 * 600 = 9.6 shifts 9 and keeps 0.6. The last step is
	 * clamped to land exactly and clears both accumulators.
	 */
	void updateScroll() {
		int targetOffset = rowOffsets[currentRow]
				+ GameLayout.bubbleHalfHeight;
		if (targetOffset == GameLayout.bubbleRowTopYAlt)
			return;
		if (targetOffset > GameLayout.bubbleRowTopYAlt) {
			scrollAccumUp += GameLayout.frameRatio * scrollSpeedUp;
			int amt = (int) scrollAccumUp;
			if (amt > 0) {
				if (amt > targetOffset - GameLayout.bubbleRowTopYAlt) {
					amt = targetOffset - GameLayout.bubbleRowTopYAlt;
					scrollAccumUp = 0;
					scrollAccumDown = 0;
				} else {
					scrollAccumUp -= amt;
				}
				shiftRows(-amt);
			}
		} else {
			// boardStartDelay acts as a countdown before any downward scroll.
			if (boardStartDelay > 0) {
				boardStartDelay -= GameLayout.frameRatio;
				return;
			}
			// Downward scroll runs at 200 per unit. It stops once the top row's edge reaches
			// ceilingBase and never takes currentRow past bubbleRowTopYAlt.
			targetOffset = rowOffsets[lastRow]
					- GameLayout.bubbleHalfHeight;
			if (targetOffset >= ceilingBase)
				return;
			scrollAccumDown += GameLayout.frameRatio * scrollSpeedDown;
			int amt = (int) scrollAccumDown;
			int maxScroll = ceilingBase - targetOffset;
			int maxScroll2 = GameLayout.bubbleRowTopYAlt
					- (rowOffsets[currentRow] + GameLayout.bubbleHalfHeight);
			if (maxScroll > maxScroll2)
				maxScroll = maxScroll2;
			if (amt > 0) {
				if (amt > maxScroll) {
					amt = maxScroll;
					scrollAccumDown = 0;
					scrollAccumUp = 0;
				} else {
					scrollAccumDown -= amt;
				}
			}
			// shiftRows runs even when amt is 0.
			shiftRows(amt);
		}
	}

	public int pickRandomColor() {
		int bottom;
		// Colors are drawn from at most 7 rows starting at currentRow. Every active cell adds one
		// entry, so common colors are picked more often. When no cell is active, the result is 0.
		bottom = currentRow + 6;
		if (bottom > lastRow)
			bottom = lastRow;
		int size = 0;
		int top = currentRow;
		for (int r = top; r <= bottom; r++) {
			int n = columnsInRow(r);
			for (int c = 1; c <= n; c++) {
				JitterSprite cell = cellGrid[r][c];
				if (cell.active) {
					colorBuffer2[size] = cell.imageIndex;
					size++;
				}
			}
		}
		int color = 0;
		if (size > 0) {
			int idx = BubbleHelper.randomRange(size);
			color = colorBuffer2[idx];
		}
		return color;
	}

	int[] colorBuffer2 = new int[84];
	boolean[] seenFlags = new boolean[rowCount];
	int[] tempRows = new int[rowCount];

	@Override
	public void drawCells(Canvas canvas) {
		// The outer loop runs once. Rows are walked from currentRow with nextRow until the walk
		// passes lastRow.
		for (int o = 0; o < 1; o++) {
			for (int i = currentRow; i != nextRow(lastRow); i = nextRow(i)) {
				if (isRowDanger(i) && flashActive)
					break;

				int offsetY;
				int[] offsetX;
				offsetX = isOddRow(i) ? oddRowX : evenRowX;
				offsetY = rowOffsets[i];
				// Later rows sit higher on screen, so once a row is above 1.3 times the status bar
				// height, the loop stops.
				if (offsetY < (int) (GameLayout.statusBarHeight * 1.3))
					break;
				int n = columnsInRow(i);
				for (int j = 1; j <= n; j++) {
					JitterSprite current = cellGrid[i][j];
					if (current.active) {
						// active2 cells advance their jitter and are drawn offset by drawX and
						// drawY. Cells with overlay 7 draw only the color bitmap, centered. Other
						// cells delegate to their own draw.
						if (current.active2) {
							current.advance();
							int dx = current.drawX;
							int dy = current.drawY;
							if (current.overlayIndex == 7) {
								canvas.drawBitmap(
										GameLayout.colorBubbleBitmaps[current.imageIndex],
										dx + (offsetX[j] -GameLayout.bubbleHalfWidth),
										dy
												+ (offsetY- GameLayout.bubbleHalfHeight),
										null);
							} else {
								current.draw(canvas, dx + offsetX[j], dy
										+ offsetY);
							}
						} else {
							if (current.overlayIndex == 7) {
								canvas.drawBitmap(
										GameLayout.colorBubbleBitmaps[current.imageIndex],
										offsetX[j]
												- GameLayout.bubbleHalfWidth,
										offsetY
												- GameLayout.bubbleHalfHeight,
										null);
							} else {
								current.draw(canvas, offsetX[j], offsetY);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean findClusterNoType(int row, int col) {

		boolean found = false;
		int c; /* Color of the match we just made */
		int n; /* Neighbor index */
		int r; /* Current cell row */
		int r2, c2; /* Current neighbor */
		int rem; /* Current cell column */
		int i, j;
		int[] yoff; /* Column offsets, straight or staggered */
		clusterSize = 0;
		poppingSize = 0;
		r = row;
		c = col;
		c = cellGrid[r][c].imageIndex;
		clearCellStates();
		clearQueue();
		enqueue(row);
		enqueue(col);
		clusterCells[clusterSize++] = row;
		clusterCells[clusterSize++] = col;
		cellStates[row][col] = CLUSTER;
		clusterSize = 2;
		poppingSize = 0;
		// This is a breadth-first search over row/column pairs in the queue. Row deltas come from
		// evenRowDX for both parities, and column deltas come from the parity's table.
		// Same-colored neighbors join the cluster and are expanded. Other active neighbors are
		// marked POPPING as candidates and are not expanded.
		while (!queueEmpty()) {
			r = nextQueued();
			rem = nextQueued();
			yoff = (r % 2 == 0) ? evenRowDY : oddRowDY;
			for (n = 0; n < neighborCount; n++) {
				r2 = r + evenRowDX[n];
				c2 = rem + yoff[n];
				if (r2 < 0 || r2 >= rowCount)
					continue;
				JitterSprite cur = cellGrid[r2][c2];
				if (!cur.active)
					continue;
				if (cellStates[r2][c2] == EMPTY) {
					if (cur.imageIndex == c) {
						enqueue(r2);
						enqueue(c2);
						clusterCells[clusterSize++] = r2;
						clusterCells[clusterSize++] = c2;
						cellStates[r2][c2] = CLUSTER;
					} else {
						cellStates[r2][c2] = POPPING;
						poppingCells[poppingSize++] = r2;
						poppingCells[poppingSize++] = c2;
					}
				}
			}
		}

		// clusterSize counts ints, so 6 means at least 3 cells. Each candidate is flood-tested.
		// Where floodPop returns true, its cells become DROPPING drop cells; otherwise they are
		// marked DEAD.
		if (clusterSize >= 6) {
			anchorRow = findLowestCluster();
			dropSize = 0;
			for (i = 0; i < poppingSize; i += 2) {
				r = poppingCells[i];
				c = poppingCells[i + 1];
				if (floodPop(r, c)) {
					for (j = 0; j < floodSize; j += 2) {
						dropCells[dropSize++] = floodCells[j];
						dropCells[dropSize++] = floodCells[j + 1];
						cellStates[floodCells[j]][floodCells[j + 1]] = DROPPING;
					}
				} else {
					for (j = 0; j < floodSize; j += 2) {
						cellStates[floodCells[j]][floodCells[j + 1]] = DEAD;
					}
				}
			}
			found = true;
		} else if (row == 0) {
			clusterCells[0] = row;
			clusterCells[1] = col;
			clusterSize = 2;
			cellStates[row][col] = CLUSTER;
			found = true;
		}
		return found;

	}

	@Override
	public void startTransitionOut() {
		super.startTransitionOut();
		// A stored return state of 9 goes to screen 0.
		switch (returnState) {
		case 9:
			GameLayout.activity.showScreen(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void drawScene(Canvas canvas) {
		// Layers paint in call order, each over the earlier ones. The fade overlay, targets[0] and
		// the menu come last.
		drawBackground(canvas);
		drawCells(canvas);
		drawBottomBar(canvas);
		drawPowerEffects(canvas);		
		drawBurstEffects(canvas);
		drawShots(canvas);
		// The launch path is hidden while paused, in states 3 and 4, and while GameLayout.isPaused is set.
		if (!paused && GameLayout.gameState != 4
				&& GameLayout.gameState != 3 && !GameLayout.isPaused) {
			drawLaunchPath(canvas);
		}
		drawAim(canvas);
		drawFloatingTexts(canvas);
		aimer.draw(canvas);
		drawOverlay(canvas);
		drawPowerEffects(canvas);
		scoreView.draw(canvas);
		if (fading) {
			drawFadeOverlay(canvas);
		}
		draw(canvas);
		drawMenu(canvas);
	}

	@Override
	public void onStateChanged(int i) {
		// 0 opens the pause menu. Any other value is stored in returnState, which
		// startTransitionOut reads, and then dispatched.
		if (i == 0) {
			openPauseMenu();

		} else {
			returnState = i;
			switch (i) {
			case 5:
				resetTransition();
				break;
			case 6:
				resetTransition();
				resetLevel();
				break;
			case 7:
				toggleSound();
				break;
			case 8:
				HighScoreView.backPending = true;
				GameLayout.activity.showScreen(3);
				break;
			case 9:
				GameLayout.activity.showScreen(0);
				GameLayout.isPaused = false;
				break;
			case 10:
				GameLayout.openMarketPage();
				break;
			}
		}
	}

	@Override
	public void drawOverlay(Canvas canvas) {
		canvas.drawBitmap(GameLayout.menuBackgroundBitmap, 0, 0, null);
		canvas.drawBitmap(GameLayout.titleBitmap, 0, GameLayout.statusBarHeight, null);
		canvas.drawBitmap(GameLayout.menuOverlayBitmap, overlayX, overlayY, null);
	}

	@Override
	public void draw(Canvas canvas) {

		targets[0].draw(canvas);
	}

	void drawFadeOverlay(Canvas canvas) {

		// overlayPaint carries the alpha that updateFade sets.
		canvas.drawBitmap(GameLayout.soundBitmap, GameLayout.soundBitmapCenterX,
				GameLayout.soundBitmapY, overlayPaint);
	}

	@Override
	public void initAll() {
		// computeCeiling must run before initShooterPosition, because startY reads
		// bubbleRowTopYAlt. The overlay bitmap is centered on leftShooterX and shooterY.
		super.initAll();
		computeCeiling();
		setLevel(11);
		loadShotBitmap();
		colorLimit = 7;
		sprites = new FlashEffect[1];
		sprites[0] = slowPower;
		activeCount = 7;
		timer.loadTrack(true);
		timer.setMaxProgress(activeCount);
		ClockDisplay.loadResources();
		initShooterPosition();
		overlayX = GameLayout.leftShooterX
				- (GameLayout.menuOverlayBitmap.getWidth() / 2);
		overlayY = GameLayout.shooterY
				- (GameLayout.menuOverlayBitmap.getHeight() / 2);
	}
	@Override
	public void onResume(){
		// Resuming always rebuilds the level from scratch.
		restartLevel();
		}
	@Override
	public void onPause(){
		super.onPause();
		slowPower.reset();		
		timer.update();		
	}
	@Override
	public void resetLevel() {
		super.resetLevel();
		paused = false;
		levelComplete = false;
		fadeProgress = 0;
		playTime = 0;
		elapsedTotal = 0;
		scoreView.setValue((int)(playTime));
		fading = false;
		// randomChance ends between 50 and 100 depending on the roll. For example, roll 4 gives
		// 80.
		randomChance = 50;
		int rm;
		rm = BubbleHelper.randomRange(10);
		switch (rm) {
		case 0:
			randomChance += 0;
			break;
		case 1:
			randomChance += 10;
			break;
		case 2:
			randomChance += 20;
			break;
		case 3:
			randomChance += 20;
			break;
		case 4:
			randomChance += 30;
			break;
		case 5:
			randomChance += 30;
			break;
		case 6:
			randomChance += 30;
			break;
		case 7:
			randomChance += 40;
			break;
		case 8:
			randomChance += 40;
			break;
		case 9:
			randomChance += 50;
			break;
		default:
			randomChance += 60;
			break;
		}
		resetAim();
		resetCells();
		// The live window spans 20 rows ending at the last row. Offsets depend on ceilingBase from
		// computeCeiling, and they are laid out before fillRows colors the rows.
		lastRow = rowCount - 1;
		currentRow = rowCount - 20;
		layoutRowOffsets();
		fillRows();
		showBottomBar = true;
		GameLayout.gameState = 0;
		buttonPlay.setLocked(false);
		updateAimerCount();
		resetShooter();		
		buttonPlay.setLocked(false);
		// boardStartDelay here sets the delay before the first downward scroll.
		if (AdManager.hasElapsedAtLeast(300)) {
			boardStartDelay = 1;
			AdManager.postAdMessage();
		} else {
			boardStartDelay = .5f;
		}
	}

	@Override
	public void moveBoard() {
		updateScroll();

	}
}
