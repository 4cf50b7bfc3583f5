/*
 * Runs one level of a bubble shooter on top of GameBoard. It loads a level asset into the cell
 * grid, moves shots, slides rows, and plays two end sequences. resetLevel calls loadLevel, which
 * maps stored colors through pickColor, then lays out the rows and starts the board sliding in.
 * Each onFrame runs moveBoard and moveShots, and once gameState is 4 it runs either updateFadeOut
 * (started by onHide) or runBonusPhase (started by onLevelWon). Many fields are static and shared:
 * resetLevelState must clear the color mapping before pickColor runs, and the star thresholds read
 * from the level feed starsFor.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Message;

import java.io.InputStream;

public class BubbleGameScene extends GameBoard {

	public static boolean soundEnabled;
	/**
	 * Indexed by currentLevel. The value is appended to the asset name "m_gs" and is also the key
	 * for the saved score and stars of that level.
	 */
	public static int[] levelIds = new int[180];
	int highestUnlocked;
	/**
	 * Index into levelIds. endLevelTransition wraps it back to 0 after the last level.
	 */
	public static int currentLevel = 0;
	int levelRows;
	int levelCols;
	/**
	 * These speeds are multiplied by frameRatio each frame. scaleConstants rescales them in place,
	 * so each call compounds the scaling.
	 */
	static float slideSpeed = 300;
	static float dropRate = 600;
	static float rowShiftSpeed = 100;
	/**
	 * Alpha units lost per unit of stateTimer2 in fade-out phase 1. At 200, going from 255 to 0
	 * takes about 1.28 units.
	 */
	static int overlayFadeRate = 200;
	/**
	 * Fade-out phase 0 clears a row whenever stateTimer2 exceeds this. With 0, and stateTimer2 not
	 * reset inside phase 0, one row is cleared every frame.
	 */
	static float stateStartTime = 0;
	static float stateTimer2 = 0;
	static float phaseTimer = 0;
	/**
	 * The bonus phase spawns one score popup per 0.1 of accumulated phaseTimer. The remainder is
	 * kept by subtracting rather than zeroing.
	 */
	static float phaseDelay = .1f;
	static float scrollSpeed = 300;
	/**
	 * Fade-out phase 2 sets fadeInAlpha to phaseTimer times alphaRate and moves on once the result
	 * passes alphaMax.
	 */
	static int alphaRate = 200;
	static int alphaMax = 255;

	int fadeInAlpha;
	int activeRow;
	static int scoreAlpha;
	static int scoreFadeRate = 200;
	static Paint scorePaint = new Paint();
	static int starAlpha;
	static int starFadeRate = 600;
	static Paint starPaint = new Paint();
	/**
	 * Stars earned by the final score, set in updateBestStars. starsShown counts up to it during
	 * bonus phase 4.
	 */
	static int starCount;
	static int starsShown;
	static int bubblesDropped;
	static int bonusStarCount = 5;
	/**
	 * Lays out the score digits using bubbleBitmaps as digit sprites. initBubbleBatch replaces it.
	 */
	static DigitLayout bubbleBatch = new DigitLayout();
	static Bitmap[] bubbleBitmaps = new Bitmap[10];
	static int[] bubbleWidths = new int[10];
	public static int colorCount = 8;
	boolean resultPhaseActive;
	/**
	 * Bonus sequence step: 0 score popups, 1 scroll the rows away, 2 fade in the score panel, 3
	 * fade in the stars, 4 reveal the stars one by one, 5 open the menu, 6 idle.
	 */
	int resultPhase;
	/**
	 * Y of the next bonus popup. It moves up one bubbleSpacing per popup.
	 */
	int nextRowY;
	boolean spawnLeft;
	/**
	 * Starts at 1000 and grows by 100 per popup. The first popup shows 1100 and adds 1100 to
	 * score, the second shows and adds 1200.
	 */
	int nextScore;
	/**
	 * Sub-pixel remainder of the bonus scroll. Only whole pixels are applied to the rows.
	 */
	float shiftAccum;
	static int bubbleSize;
	/**
	 * Y of the ceiling line, which has the cannon bitmap drawn at it. It is moved together with
	 * every shiftRows call so it stays attached to the rows.
	 */
	float scrollY;
	boolean scrolling;
	float slideAccum;
	/**
	 * Y at which the intro slide stops, chosen by computeLayout.
	 */
	int scrollTarget;
	/**
	 * State of the one-row slide that tickTurn triggers. slideRemaining holds the pixels still to
	 * move and slideRemainder holds the fractional carry.
	 */
	boolean rowsSliding;
	float slideRemainder;
	float slideRemaining;
	int turnCounter;
	/**
	 * Set to 9 in initAll and shown as the timer's maximum progress.
	 */
	int turnLimit;
	/**
	 * State of the push-up started by startDanger, which moves the rows up by one bubbleSpacing.
	 */
	boolean rowShifting;
	float rowShiftAccum;
	float rowShiftRemaining;
	int availableColorCount;
	Paint overlayPaint;
	/**
	 * Thresholds read from the level bytes and multiplied by 1000, used by starsFor.
	 */
	static int twoStarScore;
	static int threeStarScore;
	static int levelDataLength;
	/**
	 * A single read fills at most these 500 bytes, so levelDataLength is at most 500.
	 */
	static byte[] levelBuffer = new byte[500];
	/**
	 * Per-level color assignment kept by pickColor. colorUsed marks file color indexes already
	 * given a color, and colorMap holds the color each one received.
	 */
	static boolean[] colorUsed = new boolean[16];
	static int[] colorMap = new int[16];
	/**
	 * Fade-out step: 0 clear rows one per frame, 1 fade the overlay out, 2 fade the pause panel
	 * in, 3 open the menu, 4 idle.
	 */
	int endPhase;
	static int fadeOutAlpha;
	boolean levelEnded;
	int rewardCount;
	/**
	 * Set by updateBestStars to quitBitmap for a new best score, otherwise to restartBitmap, and
	 * drawn to the left of the score digits.
	 */
	Bitmap scoreBitmap;
	Bitmap hintBitmap;
	int hintX;
	int hintY;
	boolean hintVisible;
	NumberDisplay hintPanel;
	/**
	 * Length rounded down to a multiple of 16. For example, 173 bytes read gives 160.
	 */
	static int levelDataPadded;
	static int seedIndex;
	/**
	 * Filled by resetLevelState. pickColor hands out its entries in order, with seedIndex as the
	 * cursor.
	 */
	static int[] seedSequence = new int[GameLayout.colorCount];
	int[] colorSelected = new int[16];
	boolean[] usedFlags = new boolean[16];
	boolean[] typeUsed = new boolean[7];
	/**
	 * Both are sized by gemTypeCount, so every active cell's imageIndex must be below it or
	 * pickNextColor indexes out of range.
	 */
	boolean[] colorPresent = new boolean[gemTypeCount];
	int[] presentColors = new int[gemTypeCount];
	/**
	 * Filled by bubbleBatch.layout in buildRewardRow with digit sprite ids and x positions.
	 * rewardCount says how many entries are valid.
	 */
	int[] rewardIds = new int[colorCount];
	int[] rewardX = new int[colorCount];

	/**
	 * Must run before a level's cells are decoded. It clears the mapping, refills the BubbleHelper
	 * pool with 0 to colorCount-2, and draws colorCount-1 values from that pool into seedSequence,
	 * so each level gets a fresh color order.
	 */
	public static void resetLevelState() {
		for (int i = 0; i < 16 ; i++) {
			colorUsed[i] = false;
		}

		BubbleGameScene.seedIndex = 0;
		BubbleHelper.clearPool();

		int i;
		for (i = 0; i < GameLayout.colorCount - 1; ++i) {
			BubbleHelper.addToPool(i);
		}

		for (i = 0; i < GameLayout.colorCount - 1; i++) {
			seedSequence[i] = BubbleHelper.takeRandomFromPool();
		}

	}

	/**
	 * Every digit gets the same advance width, 80% of the first sprite's width. With 50 px sprites
	 * the step is 40 px, so neighboring digits overlap slightly.
	 */
	public static void initBubbleBatch() {
		bubbleBatch = new DigitLayout();
		bubbleBatch.loadSprites(GameLayout.bubbleFrameBitmap3, bubbleBitmaps,
				10);
		bubbleSize = (int) (bubbleBitmaps[0].getWidth() * .8);

		for (int i = 0; i < 10; i++) {
			bubbleWidths[i] = bubbleSize;
		}

		bubbleBatch.setWidths(bubbleWidths, 10);
	}

	public static void scaleConstants() {
		// The cast truncates. For example, 300 scaled to 412.7 becomes 412.
		slideSpeed = (int) BubbleHelper.scaleToScreen(slideSpeed);
		dropRate = (int) BubbleHelper.scaleToScreen(dropRate);
		rowShiftSpeed = (int) BubbleHelper.scaleToScreen(rowShiftSpeed);
		scrollSpeed = (int) BubbleHelper.scaleToScreen(scrollSpeed);
	}

	// Fills the table of level ids used to pick the level asset files
	public static void initLevelIds() {
		levelIds[0] = 243;
		levelIds[1] = 201;
		levelIds[2] = 210;
		levelIds[3] = 261;
		levelIds[4] = 203;
		levelIds[5] = 208;
		levelIds[6] = 221;
		
		levelIds[7] = 211;
		levelIds[8] = 214;
		levelIds[9] = 207;
		levelIds[10] = 209;
		levelIds[11] = 220;
		levelIds[12] = 257;
		
		levelIds[13] = 215;
		levelIds[14] = 281;
		levelIds[15] = 241;
		levelIds[16] = 236;
		levelIds[17] = 228;
		levelIds[18] = 240;
		levelIds[19] = 284;
		
		levelIds[20] = 219;
		levelIds[21] = 237;
		levelIds[22] = 233;
		levelIds[23] = 238;
		levelIds[24] = 234;
		levelIds[25] = 218;
		levelIds[26] = 310;
		
		levelIds[27] = 411;
		levelIds[28] = 251;
		levelIds[29] = 235;
		levelIds[30] = 285;
		levelIds[31] = 202;
		levelIds[32] = 224;
		levelIds[33] = 252;
		
		levelIds[34] = 269;
		levelIds[35] = 205;
		levelIds[36] = 272;
		levelIds[37] = 229;
		levelIds[38] = 246;
		levelIds[39] = 414;
		levelIds[40] = 280;
		
		levelIds[41] = 247;
		levelIds[42] = 263;
		levelIds[43] = 276;
		levelIds[44] = 244;
		levelIds[45] = 270;
		levelIds[46] = 259;
		levelIds[47] = 223;
		levelIds[48] = 408;
		
		levelIds[49] = 253;
		levelIds[50] = 287;
		levelIds[51] = 217;
		levelIds[52] = 231;
		levelIds[53] = 212;
		levelIds[54] = 245;
		levelIds[55] = 262;
		
		levelIds[56] = 286;
		levelIds[57] = 265;
		levelIds[58] = 400;
		levelIds[59] = 337;
		levelIds[60] = 206;
		levelIds[61] = 264;
		levelIds[62] = 267;
		
		levelIds[63] = 274;
		levelIds[64] = 275;
		levelIds[65] = 256;
		levelIds[66] = 413;
		levelIds[67] = 293;
		levelIds[68] = 288;
		levelIds[69] = 268;
		
		levelIds[70] = 258;
		levelIds[71] = 277;
		levelIds[72] = 297;
		levelIds[73] = 271;
		levelIds[74] = 239;
		levelIds[75] = 266;
		levelIds[76] = 254;
		
		levelIds[77] = 255;
		levelIds[78] = 300;
		levelIds[79] = 351;
		levelIds[80] = 204;
		levelIds[81] = 248;
		levelIds[82] = 362;
		levelIds[83] = 260;
		
		levelIds[84] = 255;
		levelIds[85] = 273;
		levelIds[86] = 296;
		levelIds[87] = 358;
		levelIds[88] = 348;
		levelIds[89] = 292;
		levelIds[90] = 346;
		
		levelIds[91] = 242;
		levelIds[92] = 402;
		levelIds[93] = 416;
		levelIds[94] = 406;
		levelIds[95] = 282;
		levelIds[96] = 289;
		levelIds[97] = 250;
		
		levelIds[98] = 226;
		levelIds[99] = 249;
		levelIds[100] = 401;
		levelIds[101] = 403;
		levelIds[102] = 404;
		levelIds[103] = 279;
		levelIds[104] = 299;
		
		levelIds[105] = 232;
		levelIds[106] = 364;
		levelIds[107] = 407;
		levelIds[108] = 405;
		levelIds[109] = 290;
		levelIds[110] = 322;
		levelIds[111] = 410;
		
		levelIds[112] = 227;
		levelIds[113] = 230;
		levelIds[114] = 216;
		levelIds[115] = 294;
		levelIds[116] = 409;
		levelIds[117] = 417;
		levelIds[118] = 415;
		levelIds[119] = 412;
		
		levelIds[120] = 521;
		levelIds[121] = 532;
		levelIds[122] = 557;
		levelIds[123] = 594;
		levelIds[124] = 593;
		levelIds[125] = 555;
		levelIds[126] = 558;
		
		levelIds[127] = 560;
		levelIds[128] = 567;
		levelIds[129] = 559;
		levelIds[130] = 570;
		levelIds[131] = 540;
		levelIds[132] = 563;
		levelIds[133] = 592;
		
		levelIds[134] = 565;
		levelIds[135] = 564;
		levelIds[136] = 568;
		levelIds[137] = 566;
		levelIds[138] = 569;
		levelIds[139] = 598;
		levelIds[140] = 536;
		
		levelIds[141] = 597;
		levelIds[142] = 511;
		levelIds[143] = 554;
		levelIds[144] = 551;
		levelIds[145] = 561;
		levelIds[146] = 542;
		levelIds[147] = 596;

		levelIds[148] = 595;
		levelIds[149] = 562;
		levelIds[150] = 600;
		levelIds[151] = 607;
		levelIds[152] = 602;
		levelIds[153] = 601;
		levelIds[154] = 604;
		
		levelIds[155] = 609;
		levelIds[156] = 606;
		levelIds[157] = 605;
		levelIds[158] = 614;
		levelIds[159] = 603;
		levelIds[160] = 610;
		levelIds[161] = 608;
		
		levelIds[162] = 613;
		levelIds[163] = 612;
		levelIds[164] = 611;
	
		// Entries 165 to 179 just hold their own index.
		for(int i =165; i< 180; i++) levelIds[i] = i;
		
	}

	// Maps a color index from the level file to a shuffled bubble color
	public static int pickColor(int index) {
		int color;
		// File index 15 always maps to color 7. isBoardCleared, pickNextColor and the fade-out
		// treat color 7 differently from normal colors.
		if (index == 15) {
			color = 7;
		} else if (!BubbleGameScene.colorUsed[index]) {
			// Trace with seedSequence starting 3, 0, 5: the first new index seen gets 3, the next
			// new index gets 0, and a repeat of the first index returns 3 again from colorMap.
			// Once all colorCount-1 seeds are handed out, further new indexes reuse colorMap[0].
			if (BubbleGameScene.seedIndex < GameLayout.colorCount - 1) {
				BubbleGameScene.colorUsed[index] = true;
				BubbleGameScene.colorMap[index] = BubbleGameScene.seedSequence[BubbleGameScene.seedIndex];
				color = BubbleGameScene.colorMap[index];
				++BubbleGameScene.seedIndex;
			} else {
				color = BubbleGameScene.colorMap[0];
			}
		} else {
			color = BubbleGameScene.colorMap[index];
		}

		return color;
	}

	/**
	 * With thresholds 2000 and 4000: 4500 gives 3, 2500 gives 2, 100 gives 1, and 0 or less gives
	 * 0.
	 */
	public static int starsFor(int points) {
		byte stars;
		if (points >= BubbleGameScene.threeStarScore) {
			stars = 3;
		} else if (points >= BubbleGameScene.twoStarScore) {
			stars = 2;
		} else if (points > 0) {
			stars = 1;
		} else {
			stars = 0;
		}

		return stars;
	}

	public BubbleGameScene() {
		hintPanel = new NumberDisplay();
	}

	public void clearFlags() {
		for (int i = 0; i < usedFlags.length; ++i) {
			usedFlags[i] = false;
		}
		for (int i = 0; i < typeUsed.length; ++i) {
			typeUsed[i] = false;
		}
	}
	public void refreshHud() {
		resetTransition();
	}
	/**
	 * Shows the saved best score for this level's id in the hint panel. The hint stays hidden
	 * while no positive score is stored.
	 */
	public void loadHint() {
		int bestScore = BubbleHelper.getLevelScore(levelIds[currentLevel]);
		if (bestScore > 0) {
			hintVisible = true;
			hintPanel.setValue(bestScore);
		} else {
			hintVisible = false;
		}

	}

	public void restartLevel() {
		resetLevel();
	}

	void computeLayout() {
		int fixedBottom;
		// These four levels keep the board bottom at maxBottom even when the board fits below the
		// top margin.
		switch (currentLevel) {
			case 9:
			case 30:
			case 48:
			case 73:
				fixedBottom = 1;
				break;
			default:
				fixedBottom = 0;
		}

		// Trace with screenHeight 1280 and bubbleSpacing 60: maxBottom is 1070. If top is 200 and
		// boardHeight is 800, the sum of 1000 fits, so scrollTarget is 200 and the bottom is 1000
		// (or 1070 on the fixed levels). If boardHeight is 900, the sum of 1100 overflows, so the
		// bottom is 1070 and scrollTarget is 170.
		int maxBottom = GameLayout.screenHeight
				- (int) (3.5D * (double) GameLayout.bubbleSpacing);
		int top = GameLayout.scaleByUsableHeight(0.12F) + GameLayout.statusBarHeight;
		int boardHeight = (int) (GameLayout.scaleR * (float) GameLayout.bubbleSpacing)
				+ GameLayout.bubbleHalfSpacing;
		if (top + boardHeight > maxBottom) {
			GameLayout.bubbleRowTopYAlt = maxBottom;
			scrollTarget = GameLayout.bubbleRowTopYAlt - boardHeight;
		} else {
			scrollTarget = top;
			if (fixedBottom == 0) {
				GameLayout.bubbleRowTopYAlt = scrollTarget + boardHeight;
			} else {
				GameLayout.bubbleRowTopYAlt = maxBottom;
			}
		}

	}

	/**
	 * Returns false on a missing or unreadable asset, or on bad dimensions. resetLevel then shows
	 * screen 1 instead of starting play. Any exception inside the block is caught here, and the
	 * stream is closed either way.
	 */
	public boolean loadLevel() {
		this.clearFlags();
		lastRow = rowCount - 1;
		currentRow = lastRow - 1 + 1;
		resetLevelState();

		int index;
		for (index = 1; index <= this.columnsInRow(lastRow) - 7; ++index) {
			cellGrid[lastRow][index].setImageIndex(0);
			cellGrid[lastRow][index].setActive(true);
		}

		this.resetCells();

		try (InputStream input = GameLayout.activity.getAssets().open(
					"m_gs" + levelIds[currentLevel])) {
			levelDataLength = input.read(levelBuffer);
			// Only whole 16-byte blocks are decoded
			levelDataPadded = levelDataLength / 16;
			levelDataPadded *= 16;

			// Whole blocks are copied into NA.bytesIn, their length is stored under NA.lengthKey,
			// NA.n2 runs, and NA.bytesOut is copied back over levelBuffer. Bytes past
			// levelDataPadded stay as read.
			for (index = 0; index < levelDataPadded; ++index) {
				NA.bytesIn.put(index, levelBuffer[index]);
			}

			NA.lengths.put(NA.lengthKey, levelDataPadded);
			NA.n2();

			for (index = 0; index < levelDataPadded; ++index) {
				levelBuffer[index] = NA.bytesOut.get(index);
			}

			// Layout after that step: byte 0 is the row count, byte 1 the column count, byte 2 is
			// skipped, then rows times cols cell bytes, then the two star bytes. With 10 rows and
			// 8 columns, the cells are bytes 3 to 82 and the thresholds are bytes 83 and 84.
			levelRows = (int) levelBuffer[0];
			levelCols = (int) levelBuffer[1];
			// Accepts 1 to 14 rows and 1 to 12 columns. Anything else is rejected.
			if (levelRows > 0 && levelRows <= 14 && levelCols > 0
					&& levelCols <= 12) {
				index = 3 + levelRows * levelCols;
				twoStarScore = (int) levelBuffer[index] * 1000;
				threeStarScore = (int) levelBuffer[index + 1] * 1000;
				index = 3;
				lastRow = rowCount - 1;
				currentRow = lastRow - levelRows + 1;

				// The first stored row goes to lastRow, which layoutRowOffsets places highest on
				// screen, and later rows go down toward currentRow.
				for (int row = lastRow; row >= currentRow; --row) {
					for (int col = 1; col <= levelCols; ++col) {
						// Columns past this row's width are skipped, but index still advances, so
						// every stored row takes exactly levelCols bytes.
						if (col <= this.columnsInRow(row)) {
							// The low 5 bits are the file color index, where 31 means empty. The
							// high 3 bits are the overlay index. For example, 0xE3 gives color
							// index 3 with overlay 7, which drawCells draws from
							// colorBubbleBitmaps.
							int cellData = levelBuffer[index] & 255;
							int colorIndex = cellData & 31;
							if (colorIndex != 31) {
								int color = pickColor(colorIndex);
								cellGrid[row][col].setImageIndex(color);
								cellGrid[row][col]
										.setOverlayIndex((byte) (cellData >> 5));
								cellGrid[row][col].setActive(true);
							} else {
								cellGrid[row][col].deactivate();
							}
						}

						++index;
					}
				}

				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void startFill() {
		scrolling = true;
	}

	/**
	 * Counts landed shots during play only. With turnLimit 9, the timer sparkles from the 8th
	 * shot, and the 10th shot resets the count to 0 and starts a one-row slide, so the ceiling
	 * drops once every ten shots.
	 */
	public void tickTurn() {
		if (GameLayout.gameState == 1) {
			++turnCounter;
			if (turnCounter >= turnLimit - 1) {
				timer.setSparkling(true);
			}

			if (turnCounter > turnLimit) {
				timer.setSparkling(false);
				turnCounter = 0;
				startRowSlide();
			}

			timer.setProgress(turnCounter);
		}

	}

	/**
	 * moveBoard carries out the slide, moving the rows down by one bubbleSpacing at dropRate.
	 */
	public void startRowSlide() {
		SoundManager.playSound(SoundManager.ceilDownSound);
		rowsSliding = true;
		slideRemaining = (float) GameLayout.bubbleSpacing;
	}

	/**
	 * Color-7 cells do not block a win. Only active cells of other colors do.
	 */
	public boolean isBoardCleared() {
		for (int row = currentRow; row <= lastRow; ++row) {
			for (int col = 1; col <= this.columnsInRow(row); ++col) {
				if (cellGrid[row][col].active
						&& cellGrid[row][col].imageIndex != 7) {
					return false;
				}
			}
		}

		return true;
	}

	// Picks a random color among those still present on the board
	public int pickNextColor() {
		int color;
		for (color = 0; color < gemTypeCount; ++color) {
			colorPresent[color] = false;
		}

		for (int row = currentRow; row <= lastRow; ++row) {
			int columns = this.columnsInRow(row);

			for (int col = 1; col <= columns; ++col) {
				JitterSprite cell = cellGrid[row][col];
				if (cell.active && !colorPresent[cell.imageIndex]) {
					colorPresent[cell.imageIndex] = true;
				}
			}
		}

		availableColorCount = 0;

		for (color = 0; color < gemTypeCount; ++color) {
			if (colorPresent[color] && color != 7) {
				presentColors[availableColorCount] = color;
				++availableColorCount;
			}
		}

		// Returns 0 when no normal color remains on the board.
		color = 0;
		if (availableColorCount > 0) {
			color = presentColors[BubbleHelper.nextPositiveRandom()
					% availableColorCount];
		}

		return color;
	}

	/**
	 * Starts the sequence that updateFadeOut runs, beginning at currentRow. The bubble sound loops
	 * (-1) until that sequence reaches lastRow.
	 */
	void beginResultPhase() {
		timer.reset();
		levelEnded = true;
		endPhase = 0;
		activeRow = currentRow;
		fadeInAlpha = 0;
		bubblesDropped = 0;
		onResultReset();
		SoundManager.playBubbleLoop(-1);
	}

	void updateFadeOut() {
		if (levelEnded) {
			stateTimer2 += GameLayout.frameRatio;
			switch (endPhase) {
			case 0:
				// stateTimer2 is not reset within phase 0, so after the first frame this stays
				// true and one row is processed per frame.
				if (stateTimer2 > stateStartTime) {
					// Row 0 is never cleared here, although activeRow still advances past it.
					if (activeRow != 0) {
						for (int col = 1; col <= columnsInRow(activeRow); ++col) {
							JitterSprite cell = cellGrid[activeRow][col];
							if (cell.active && cell.imageIndex != 7) {
								int x;
								if (isOddRow(activeRow)) {
									x = oddRowX[col];
								} else {
									x = evenRowX[col];
								}

								// Every normal-colored cell in the row turns to smoke and is
								// removed.
								spawnSmoke(cell.imageIndex, x,
										rowOffsets[activeRow]);
								cell.active = false;
							}
						}

						// With that row gone, each color-7 cell in the row given by prevRow is
						// flood-checked. A chain that collectChain accepts falls as dropped gems.
						// A rejected chain is marked DEAD, so later floods stop at it.
						clearCellStates();
						int previousRow = GameBoard.prevRow(activeRow);

						for (int col = 1; col <= this.columnsInRow(previousRow); ++col) {
							JitterSprite cell = cellGrid[previousRow][col];
							if (cell.active && cell.imageIndex == 7) {
								if (collectChain(previousRow, col)) {
									for (int k = 0; k < floodSize; k += 2) {
										dropCells[dropSize] = floodCells[k];
										dropCells[dropSize + 1] = floodCells[k + 1];
										dropSize += 2;
										cellStates[floodCells[k]][floodCells[k + 1]] = DROPPING;
									}
								} else {
									for (int k = 0; k < floodSize; k += 2) {
										cellStates[floodCells[k]][floodCells[k + 1]] = DEAD;
									}
								}
							}
						}

						if (dropSize > 0) {
							EffectLayer effect = (EffectLayer) particleSource
									.acquire();
							burstEffects.add(effect);

							for (int k = 0; k < dropSize; k += 2) {
								int row = dropCells[k];
								int col = dropCells[k + 1];
								JitterSprite cell = cellGrid[row][col];
								cell.active = false;
								int x;
								if (isOddRow(row)) {
									x = oddRowX[col];
								} else {
									x = evenRowX[col];
								}

								effect.addDroppedGem(cell.imageIndex, x, rowOffsets[row]);
							}
						}

						dropSize = 0;
					}

					// lastRow gets the same check once it is reached. The sequence then moves to
					// the overlay fade and the looping sound stops.
					if (activeRow == lastRow) {
						for (int col = 1; col <= columnsInRow(activeRow); ++col) {
							JitterSprite cell = cellGrid[activeRow][col];
							if (cell.active && cell.imageIndex == 7) {
								if (collectChain(activeRow, col)) {
									for (int k = 0; k < floodSize; k += 2) {
										dropCells[dropSize] = floodCells[k];
										dropCells[dropSize + 1] = floodCells[k + 1];
										dropSize += 2;
										cellStates[floodCells[k]][floodCells[k + 1]] = DROPPING;
									}
								} else {
									for (int k = 0; k < floodSize; k += 2) {
										cellStates[floodCells[k]][floodCells[k + 1]] = DEAD;
									}
								}
							}
						}

						if (dropSize > 0) {
							EffectLayer effect = (EffectLayer) particleSource
									.acquire();
							burstEffects.add(effect);

							for (int k = 0; k < dropSize; k += 2) {
								int row = dropCells[k];
								int col = dropCells[k + 1];
								JitterSprite cell = cellGrid[row][col];
								cell.active = false;
								int x;
								if (isOddRow(row)) {
									x = oddRowX[col];
								} else {
									x = evenRowX[col];
								}

								effect.addDroppedGem(cell.imageIndex, x, rowOffsets[row]);
							}
						}

						dropSize = 0;
						endPhase = 1;
						stateTimer2 = 0;
						SoundManager.stopCurrentSound();
					}

					activeRow = GameBoard.nextRow(activeRow);
				}
				break;
			case 1:
				// For example, at stateTimer2 0.5 alpha is 255 - 100 = 155. It reaches 0 near
				// 1.28, which switches to phase 2 and hides the bottom bar.
				fadeOutAlpha = 255 - (int) (stateTimer2 * (float) overlayFadeRate);
				if (fadeOutAlpha < 0) {
					fadeOutAlpha = 0;
				}
				setFadeAlpha(fadeOutAlpha);
				if (fadeOutAlpha <= 0) {
					stateTimer2 = 0;
					endPhase = 2;
					showBottomBar = false;
				}
				break;
			case 2:
				// Alpha grows at alphaRate per unit and passes 255 near 1.28, which opens the menu
				// in phase 3. The clamp keeps the drawn alpha valid.
				fadeInAlpha = (int) (stateTimer2 * (float) alphaRate);
				if (fadeInAlpha > alphaMax) {
					stateTimer2 = 0;
					endPhase = 3;
				}
				if (this.fadeInAlpha > 255) {
					fadeInAlpha = 255;
				}
				break;
			case 3:
				openResultMenu(false);
				endPhase = 4;
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Raises the saved level limit only when this level is at or past it. For example, limit 5 on
	 * level 5 becomes 6. It then starts the bonus sequence through resetRowState.
	 */
	public void onLevelWon() {
		buttonPlay.setLocked(true);
		GameLayout.gameState = 4;
		this.onFrameEnd(true);
		resetRowState();
		int levelLimit = BubbleHelper.getLevelLimit();
		if (currentLevel >= levelLimit) {
			++levelLimit;
			BubbleHelper.setLevelLimit(levelLimit);
		}

		buttonPlay.setLocked(true);
	}

	void resetRowState() {
		scrolling = false;
		resultPhaseActive = true;
		resultPhase = 0;
		phaseTimer = 0;
		// The first popup appears one row above the board bottom.
		nextRowY = GameLayout.bubbleRowTopYAlt - GameLayout.bubbleSpacing;
		spawnLeft = true;
		nextScore = 1000;
		shiftAccum = 0;
		scoreAlpha = 0;
		starAlpha = 0;
		starsShown = 0;
		bubblesDropped = 0;
		onResultReset();
	}

	public void onResultReset() {
	}

	/**
	 * Centers the score bitmap followed by the digits. With a 720 px screen, a 200 px bitmap and
	 * 160 px of digits, the row starts at 180 and the digits start at 380. The digit x values come
	 * back relative and are shifted by that start.
	 */
	void buildRewardRow() {
		updateBestStars();
		rewardCount = this.bubbleBatch.layout(score, rewardX, rewardIds);
		int rowWidth = 0 + scoreBitmap.getWidth() + this.bubbleBatch.getTotal();
		GameLayout.unusedAU = (GameLayout.screenWidth - rowWidth) / 2;
		int digitsX = GameLayout.unusedAU + scoreBitmap.getWidth();

		for (int i = 0; i < rewardCount; ++i) {
			rewardX[i] += digitsX;
		}

	}

	void updateBestStars() {
		// A score is saved only when it is strictly higher than the stored one, and stars are
		// saved only when they beat the stored count.
		if (BubbleHelper.getLevelScore(levelIds[currentLevel]) < score) {
			BubbleHelper.setLevelScore(levelIds[currentLevel], score);
			scoreBitmap = GameLayout.quitBitmap;
		} else {
			scoreBitmap = GameLayout.restartBitmap;
		}

		starCount = starsFor(score);
		int bestStars = BubbleHelper.getLevelBest(levelIds[currentLevel]);
		if (starCount > bestStars) {
			BubbleHelper.setLevelBest(levelIds[currentLevel], starCount);
		}

	}

	void runBonusPhase() {
		if (this.resultPhaseActive) {
			phaseTimer += GameLayout.frameRatio;
			switch (this.resultPhase) {
			case 0:
				if (phaseTimer > phaseDelay) {
					// Popups alternate between three bubble widths left and right of center while
					// climbing one row each. Once nextRowY passes above scrollY, phase 1 starts.
					int centerX = GameLayout.screenWidth / 2;
					int spawnX;
					if (spawnLeft) {
						spawnX = centerX - 3 * GameLayout.bubbleSize;
					} else {
						spawnX = centerX + 3 * GameLayout.bubbleSize;
					}

					spawnLeft = !spawnLeft;
					EffectLayer effect = (EffectLayer) particleSource.acquire();
					effect.reset();
					effect.addScorePopup(nextScore + 100, 1, 1, spawnX, nextRowY);
					burstEffects.add(effect);
					SoundManager.playSound(SoundManager.messageSound);
					nextRowY -= GameLayout.bubbleSpacing;
					nextScore += 100;
					score += nextScore;
					phaseTimer -= phaseDelay;
					if ((float) nextRowY < this.scrollY) {
						resultPhase = 1;
						SoundManager.playSound(SoundManager.messageSound);
						phaseTimer = 0;
					}
				}
				break;
			case 1:
				// Scrolls the rows up at scrollSpeed using only whole pixels. Once currentRowValue
				// is more than two spacings above the screen top, the reward row is built and the
				// panels start fading in.
				shiftAccum += (float) GameLayout.frameRatio * scrollSpeed;
				if ((int) this.shiftAccum > 0) {
					scrollY -= (float) ((int) shiftAccum);
					shiftRows(-(int) shiftAccum);
					shiftAccum -= (float) ((int) shiftAccum);
					if (currentRowValue() < -(2 * GameLayout.bubbleSpacing)) {
						buildRewardRow();
						resultPhase = 2;
						SoundManager.playSound(SoundManager.winSound);
						phaseTimer = 0;
						showBottomBar = false;
					}
				}
				break;
			case 2:
				scoreAlpha = (int) (this.phaseTimer * (float) scoreFadeRate);
				if (scoreAlpha >= 255) {
					scoreAlpha = 255;
					resultPhase = 3;
					phaseTimer = 0;
				}
				break;
			case 3:
				starAlpha = (int) (this.phaseTimer * (float) starFadeRate);
				if (starAlpha >= 255) {
					starAlpha = 255;
					resultPhase = 4;
					phaseTimer = 0;
				}
				break;
			case 4:
				// Reveals one star each 0.5 units, with a sound, until starsShown reaches
				// starCount.
				if (this.phaseTimer > 0.5F) {
					phaseTimer -= 0.5F;
					++starsShown;
					SoundManager.playSound(SoundManager.messageSound);
					if (starsShown >= starCount) {
						resultPhase = 5;
						phaseTimer = 0;
					}
				}
				break;
			case 5: {
				openResultMenu(true);
				resultPhase = 6;
				// Posts message 860 to the activity's handler once the result menu is open.
				Message message = Message.obtain();
				message.what = 860;
				GameLayout.activity.handler.sendMessage(message);
				break;
			}
			default:
				break;
			}
		}

	}

	@Override
	public void onHide() {
		this.buttonPlay.setLocked(true);
		stopDangerFlash();
		GameLayout.gameState = 4;
		this.onFrameEnd(false);
		beginResultPhase();
		buttonPlay.setLocked(true);
	}

	public void onFrameEnd(boolean won) {
	}

	@Override
	public void startDanger() {
		SoundManager.playPushup();
		rowShifting = true;
		// Overrides the scaled speed so a one-spacing push-up takes about one unit of frameRatio.
		rowShiftSpeed = GameLayout.bubbleSpacing;
		rowShiftRemaining = (float) GameLayout.bubbleSpacing;
	}

	@Override
	public void fireShot() {
		if (GameLayout.gameState == 1) {
			super.fireShot();
		}
	}

	@Override
	public void increaseCombo() {
		++comboCount;
	}

	@Override
	public void onRailDone(Bubble bubble) {
		// A reloaded shot always takes a color still on the board, so the player is never handed a
		// color that cannot match.
		bubble.reset();
		bubble.setImageIndex(pickNextColor());
	}

	@Override
	public void moveShots() {
		// Shots are removed inside the loop, and i-- keeps the next shot from being skipped.
		for (int i = 0; i < shotsInFlight.size(); ++i) {
			Bubble bubble = (Bubble) shotsInFlight.get(i);
			boolean landed = false;
			float startX = bubble.posX;
			float startY = bubble.posY;
			float velX = bubble.velX;
			float velY = bubble.velY;
			float steps = 16.0F;
			float moveX = velX * GameLayout.frameRatio;
			float moveY = velY * GameLayout.frameRatio;

			// The movement of one frame is checked in 16 sub-steps
			for (int step = 0; step < 16; ++step) {
				float x = startX + (float) step * moveX / steps;
				float y = startY + (float) step * moveY / steps;
				// Walls mirror the position. With the right bound at 600, x 610 becomes 590.
				if (x > (float) GameLayout.buttonRightCenterX) {
					x = (float) (GameLayout.buttonRightCenterX
							+ GameLayout.buttonRightCenterX - x);
				} else if (x < (float) GameLayout.buttonLeftCenterX) {
					x = (float) (GameLayout.buttonLeftCenterX
							+ GameLayout.buttonLeftCenterX - x);
				}

				boolean hitTop = false;
				if (GameLayout.gameState == 1) {
					// A shot more than half a spacing above the top row snaps to that row and
					// lands.
					if (y < (float) (this.rowOffsets[lastRow] - GameLayout.bubbleSpacing / 2)) {
						hitTop = true;
						y = (float) this.rowOffsets[lastRow];
					}

					this.findTouchedCell(x, y, hitCell);
					int cellRow = hitCell.x;
					int cellCol = hitCell.y;
					bubble.setGridCell(cellRow, cellCol);
					if (this.isAimOnCell(x, y) || hitTop) {
						SoundManager.playSound(SoundManager.gemLandSound);
						int row;
						int col;
						// If the touched cell is taken, the shot settles in the cell it passed
						// through last. When it has none yet (-1), it uses the touched cell.
						if (this.cellGrid[cellRow][cellCol].active) {
							row = bubble.prevRow;
							col = bubble.prevCol;
							if (row == -1 || col == -1) {
								col = cellCol;
								row = cellRow;
							}
						} else {
							col = cellCol;
							row = cellRow;
						}

						// Landing in the row past the top grows the board by one row first.
						if (GameBoard.nextRow(row) == currentRow) {
							this.addRowAbove();
							row = currentRow;
						}

						Bubble.assignCell(bubble, this.cellGrid[row][col]);
						this.tickTurn();
						this.cellGrid[row][col].setActive(true);
						// A matching cluster is settled and raises the combo, then a win is
						// checked. A miss resets the combo.
						if (this.findClusterNoType(row, col)) {
							this.settleShot();
							this.increaseCombo();
							this.moveCursorDown();
							if (this.isBoardCleared()) {
								this.onLevelWon();
							}
						} else {
							this.resetCombo();
						}

						landed = true;
						break;
					}
				}
			}

			if (landed) {
				bubble.reset();
				this.shotsInFlight.remove(i--);
				lineSource.release(bubble);
			} else {
				bubble.move();
				// After play ends, shots fly until they are above y -100 and are then recycled.
				if (GameLayout.gameState != 1 && bubble.posY < -100.0F) {
					bubble.reset();
					this.shotsInFlight.remove(i--);
					lineSource.release(bubble);
				}
			}
		}

	}

	@Override
	int computeScore() {
		int clustered = clusterSize / 2;
		int dropped = dropSize / 2;
		return clustered * (10 * (clustered - 1) + 80) / 2 + dropped
				* (20 * (dropped - 1) + 120) / 2;
	}

	@Override
	public void onFrame() {
		updateDeltaTime();
		update();
		// When the danger time expires, the rest of this frame is skipped.
		if (isDangerMode && GameLayout.gameState == 1) {
			flashTimer += GameLayout.frameRatio;
			if (flashTimer >= dangerDuration) {
				wasDangerFlag = true;
				this.onHide();
				return;
			}
		}

		this.moveBoard();
		updateParticles();
		if (!GameLayout.isPaused) {
			updateStages();
			updateScorePopups();
			this.moveShots();
			this.updateLaunchGuide();
			this.updateAiming();
			// updateFadeOut and runBonusPhase guard on the same flags, and only one of the two
			// sequences is ever started per level end.
			if (GameLayout.gameState == 4) {
				if (levelEnded) {
					this.updateFadeOut();
				}

				if (resultPhaseActive) {
					this.runBonusPhase();
				}
			}

			// A touch release saved from input fires here, so shots leave only from within the
			// frame loop.
			if (savedTouchUp) {
				this.fireShot();
				savedTouchUp = false;
			}
		}
	}

	@Override
	public void layoutRowOffsets() {
		// With currentRow 3, lastRow 12 and spacing 60, rowOffsets runs from 100 down to -440, so
		// the board starts above the screen. scrollY sits just above the top row, and the intro
		// slide moves everything down until scrollY reaches scrollTarget.
		for (int i = currentRow; i <= lastRow; i++) {
			rowOffsets[i] = (int) (100 - (i - currentRow) * GameLayout.bubbleSpacing);
		}
		scrollY = rowOffsets[lastRow] - GameLayout.bubbleHalfHeight
				- GameLayout.cannonHalfHeight;
	}

	@Override
	public void startTransitionOut() {
		super.startTransitionOut();
		// Return state 9 goes to screen 0 and 6 goes to screen 1. Other states only run the parent
		// transition.
		switch (returnState) {
		case 9:
			GameLayout.activity.showScreen(0);
			break;
		case 6:
			GameLayout.activity.showScreen(1);
			break;
		}
	}

	@Override
	public void drawScene(Canvas canvas) {
		// Drawn back to front. The launch path is hidden during both end sequences.
		this.drawBackground(canvas);
		this.drawCells(canvas);
		this.drawParticles(canvas);
		this.drawBottomBar(canvas);
		this.drawFadeOverlay(canvas);
		drawPowerEffects(canvas);
		drawBurstEffects(canvas);
		this.drawShots(canvas);
		if (!resultPhaseActive && !levelEnded) {
			this.drawLaunchPath(canvas);
		}

		this.drawAim(canvas);
		this.drawOverlay(canvas);
		this.drawPowerEffects(canvas);
		this.scoreBoard.drawValue(canvas, score);
		if (hintVisible) {
			canvas.drawBitmap(hintBitmap, (float) hintX, (float) hintY, null);
			hintPanel.draw(canvas);
		}

		if (GameLayout.gameState == 4) {
			if (levelEnded) {
				this.drawFadeOverlay(canvas);
			}

			if (resultPhaseActive) {
				this.drawBonus(canvas);
			}
		}

		this.draw(canvas);
		this.drawMenu(canvas);
	}

	@Override
	public void endLevelTransition() {
		super.endLevelTransition();
		switch (returnState) {
		// State 1 reloads the same level, and state 2 leaves for screen 1.
		case 1:
			this.restartLevel();
			break;
		case 2:
			GameLayout.activity.showScreen(1);
			break;
		case 3:
			// States 3 and 4 advance to the next level and wrap to 0 at the last one. Only state 4
			// also stores the new level as the limit, where it is above the saved one.
			if (currentLevel >= GameLayout.levelCount - 1) {
				currentLevel = 0;
				this.restartLevel();
			} else {
				++currentLevel;
				this.restartLevel();
			}
			break;
		case 4:
			if (currentLevel >= GameLayout.levelCount - 1) {
				currentLevel = 0;
				this.restartLevel();
			} else {
				++currentLevel;
				BubbleHelper.setLevelLimit(Math.max(currentLevel, BubbleHelper.getLevelLimit()));
				this.restartLevel();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onStateChanged(int newState) {
		// With GameLayout.powerMenuActive set, states act as menu actions. Otherwise states 1-4 only reset the
		// transition flags.
		if (newState == 0) {
			this.openPauseMenu();
		} else {
			returnState = newState;
			if (GameLayout.powerMenuActive) {
				switch (returnState) {
				case 5:
					this.resetTransition();
					break;
				case 6:
					GameLayout.activity.showScreen(1);
					break;
				case 7:
					this.toggleSound();
					break;
				// Leaving to screen 0 also clears the pause flag.
				case 9:
					GameLayout.activity.showScreen(0);
					GameLayout.isPaused = false;
					break;
				case 10:
					GameLayout.openMarketPage();
				}
			} else {
				switch (newState) {
				case 1:
					this.resetTransitionFlags();
					break;
				case 2:
					this.resetTransitionFlags();
					break;
				case 3:
					this.resetTransitionFlags();
					break;
				case 4:
					this.resetTransitionFlags();
				}
			}
		}

	}

	@Override
	public void drawOverlay(Canvas canvas) {
		canvas.drawBitmap(GameLayout.menuBackgroundBitmap, 0, 0, null);
		canvas.drawBitmap(GameLayout.titleBitmap, 0, GameLayout.statusBarHeight,
				null);
		canvas.drawBitmap(GameLayout.menuOverlayBitmap, overlayX, overlayY, null);
	}

	public void setFadeAlpha(int alpha) {
		// overlayPaint also draws the cannon bitmap in drawCells, so the ceiling fades with it.
		fadeOutAlpha = alpha;
		overlayPaint.setAlpha(fadeOutAlpha);
	}

	@Override
	public void draw(Canvas canvas) {
		// Slot 0 is always drawn. Slots 7 to 10, set in loadShotBitmap, appear only during end
		// sequences.
		targets[0].draw(canvas);
		if (resultPhaseActive || levelEnded) {
			for (int i = 7; i < targets.length; ++i) {
				targets[i].draw(canvas);
			}
		}

	}

	void drawFadeOverlay(Canvas canvas) {
		if (levelEnded) {
			switch (endPhase) {
			case 2:
			case 3:
			case 4:
				// From phase 2 on, the pause panel is drawn at fadeInAlpha on top of the board.
				cellPaint.setAlpha(fadeInAlpha);
				canvas.drawBitmap(GameLayout.pauseBitmap,
						GameLayout.pauseBitmapCenterX,
						GameLayout.pauseBitmapY, cellPaint);
				this.draw(canvas);
			}
		}

	}

	void drawBonus(Canvas canvas) {
		if (resultPhaseActive) {
			switch (resultPhase) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				scorePaint.setAlpha(scoreAlpha);
				canvas.drawBitmap(GameLayout.soundBitmap,
						GameLayout.soundBitmapCenterX, GameLayout.soundBitmapY,
						scorePaint);
				starPaint.setAlpha(starAlpha);
				canvas.drawBitmap(scoreBitmap, GameLayout.unusedAU,
						GameLayout.nextBitmapYCopy, starPaint);
				DigitLayout.drawDigits(canvas, rewardIds, bubbleBitmaps, rewardX,
						starPaint, GameLayout.nextBitmapY, rewardCount);

				// Three empty stars are drawn first, then the earned stars are drawn over the
				// first starsShown slots.
				for (int i = 0; i < 3; ++i) {
					canvas.drawBitmap(GameLayout.buttonBitmaps[0],
							(float) GameLayout.buttonXPositions[i],
							(float) GameLayout.scoreY, starPaint);
				}

				for (int i = 0; i < starsShown; ++i) {
					canvas.drawBitmap(GameLayout.buttonBitmaps[1],
							(float) GameLayout.buttonXPositions[i],
							(float) GameLayout.scoreY, starPaint);
				}

				this.draw(canvas);
			}
		}

	}

	@Override
	void loadShotBitmap() {
		super.loadShotBitmap();
		// The slot order matters, because draw uses slot 0 and slots 7 to 10 by index.
		this.targets = new FadingBubble[11];
		this.targets[0] = this.buttonPlay;
		this.targets[1] = this.buttonBlue;
		this.targets[2] = this.buttonRed;
		this.targets[3] = this.buttonSound;
		this.buttonGreen.setLocked(true);
		this.targets[4] = this.buttonGreen;
		this.targets[5] = this.buttonYellow;
		this.targets[6] = this.buttonMenu;
		GameLayout.isPaused = false;
		this.targets[7] = this.buttonRetry;
		this.targets[8] = this.buttonNext;
		this.targets[9] = this.buttonHome;
		this.targets[10] = this.buttonShare;
	}

	@Override
	public void initAll() {
		super.initAll();
		this.setLevel(11);
		this.loadShotBitmap();
		hintBitmap = GameLayout.loadLayoutScaledBitmap(R.drawable.panel_hint);
		hintX = GameLayout
				.centerXInScreen(hintBitmap);
		hintY = 0;
		hintPanel.loadDigits(R.drawable.digits_hint);
		// The best-score digits sit just below the top of the hint panel.
		int panelY = hintY
				+ GameLayout.scaleByUsableHeight(0.05F);
		hintPanel.setPosition(GameLayout.screenWidth / 2, panelY, 2);
		sprites = new FlashEffect[3];
		sprites[0] = this.bombPower;
		sprites[1] = this.laserPower;
		sprites[2] = this.doublePower;
		this.timer.loadTrack(false);
		this.turnLimit = 9;
		this.timer.setMaxProgress(turnLimit);
		this.overlayX = GameLayout.leftShooterX - GameLayout.menuOverlayBitmap.getWidth() / 2;
		this.overlayY = GameLayout.shooterY - GameLayout.menuOverlayBitmap.getHeight() / 2;
		this.overlayPaint = new Paint();
		this.highestUnlocked = BubbleHelper.getLevelLimit();
	}
	
	@Override
	public void drawCells(Canvas canvas) {
		// The cannon bitmap is only drawn once the ceiling is below 1.3 times the status bar
		// height.
		if (this.scrollY > (int) (GameLayout.statusBarHeight * 1.3)) {
			canvas.drawBitmap(GameLayout.cannonBitmap, 0,
					this.scrollY - GameLayout.cannonHalfHeight,
					this.overlayPaint);
		}

		for (int i = 0; i < 1; i++) {
			int row = lastRow;
			int[] rowX = null;

			while (GameBoard.nextRow(row) != currentRow) {
				// Rows in danger blink while the flash is on
				if (isRowDanger(row)) {
					if (flashActive) {
						break;
					}
				}

				if (isOddRow(row)) {
					rowX = oddRowX;
				} else {
					rowX = evenRowX;
				}
				// Rows still under the status bar area are skipped but not yet finished, so
				// iteration continues.
				int rowY = rowOffsets[row];
				if (rowY < (int) (GameLayout.statusBarHeight * 1.3)) {
					row = GameBoard.prevRow(row);
					continue;
				}

				int columns = columnsInRow(row);

				for (int col = 1; col <= columns; ++col) {
					JitterSprite cell = this.cellGrid[row][col];
					if (cell.active) {
						int offsetX;
						int offsetY;
						// Cells with active2 set get a per-frame offset from advance() added to
						// their position.
						if (cell.active2) {
							cell.advance();
							offsetX = cell.drawX;
							offsetY = cell.drawY;
							if (cell.overlayIndex == 7) {
								canvas.drawBitmap(
										GameLayout.colorBubbleBitmaps[cell.imageIndex],
										(float) (offsetX + (rowX[col] - GameLayout.bubbleHalfWidth)),
										(float) (offsetY + (rowY - GameLayout.bubbleHalfHeight)),
										null);
							} else {
								cell.draw(canvas, offsetX + rowX[col],
										offsetY + rowY);
							}
						} else if (cell.overlayIndex == 7) {
							canvas.drawBitmap(
									GameLayout.colorBubbleBitmaps[cell.imageIndex],
									(float) (rowX[col] - GameLayout.bubbleHalfWidth),
									(float) (rowY - GameLayout.bubbleHalfHeight),
									null);
						} else {
							cell.draw(canvas, rowX[col], rowY);
						}
					}
				}

				row = GameBoard.prevRow(row);
			}
		}
	}

	// Flood-fills the chain connected to this cell; returns false as soon as it reaches the top row or a DEAD cell
	public boolean collectChain(int row, int col) {
		boolean found = false;
		// floodCells holds row and column pairs. Cells reached stay marked FLOOD even on an early
		// false return, and updateFadeOut then marks them DEAD.
		floodSize = 0;
		if (cellStates[row][col] != DEAD && cellStates[row][col] != DROPPING) {
			clearQueue();
			enqueue(row);
			enqueue(col);
			floodCells[floodSize] = row;
			floodSize++;
			floodCells[floodSize] = col;
			floodSize++;
			cellStates[row][col] = FLOOD;
			// A chain starting in lastRow is only walked when the row being cleared is lastRow
			// itself.
			if (row != lastRow || activeRow == lastRow) {
				while (!queueEmpty()) {
					int curRow = nextQueued();
					int curCol = nextQueued();
					// Row parity picks the column offsets, because odd and even rows are staggered
					// in the hex grid.
					int[] colOffsets = curRow % 2 == 0 ? evenRowDY : oddRowDY;
					for (int n = 0; n < neighborCount; n++) {
						int nextRow = evenRowDX[n] + curRow;
						int nextCol = colOffsets[n] + curCol;
						if (nextRow >= 0 && nextRow < rowCount && cellGrid[nextRow][nextCol].active
								&& cellStates[nextRow][nextCol] != CLUSTER) {
							if (nextRow == anchorRow && activeRow != lastRow
									|| cellStates[nextRow][nextCol] == DEAD
									|| nextRow == GameBoard.rowCount - 1 && activeRow != lastRow) {
								return found;
							}
							// CLUSTER neighbours were skipped above and FLOOD ones are already in
							// the flood, so each cell is enqueued at most once.
							if (cellStates[nextRow][nextCol] == EMPTY || cellStates[nextRow][nextCol] == POPPING) {
								floodCells[floodSize] = nextRow;
								floodSize++;
								floodCells[floodSize] = nextCol;
								floodSize++;
								enqueue(nextRow);
								enqueue(nextCol);
								cellStates[nextRow][nextCol] = FLOOD;
							}
						}
					}
				}
				return true;
			}
		}
		return found;
	}

	@Override
	public void onResume() {
		this.restartLevel();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Power effects and the turn timer are reset so the level resumes without half-played
		// effects.
		this.bombPower.reset();
		this.laserPower.reset();
		this.doublePower.reset();
		this.timer.reset();
	}

	@Override
	public void resetLevel() {
		// loadLevel runs first. Layout, the row offsets and the intro slide all rely on the new
		// currentRow, lastRow and thresholds it sets.
		super.resetLevel();

		if (this.loadLevel()) {
			this.computeLayout();
			levelEnded = false;
			resultPhaseActive = false;
			this.layoutRowOffsets();
			this.resetAim();
			this.startFill();
			GameLayout.gameState = 1;
			bubblesDropped = 0;

			onResultReset();
			this.setFadeAlpha(255);
			this.turnCounter = 0;
			this.loadHint();
		} else {
			GameLayout.activity.showScreen(1);
		}

		// These resets run whether or not the level loaded.
		this.showBottomBar = true;
		bubblesDropped = 0;
		onResultReset();
		buttonPlay.setLocked(false);
		timer.reset();
		// boardStartDelay is the delay before the board slides in: 1.0 or 0.5, counted down
		// by frameRatio in moveBoard.
		if (AdManager.hasElapsedAtLeast(300)) {
			GameBoard.boardStartDelay = 1.0F;
			AdManager.postAdMessage();
		} else {
			GameBoard.boardStartDelay = 0.5F;
		}
	}

	@Override
	public void moveBoard() {
		// In danger mode, the turn slide pauses and flashActive toggles every flashInterval instead.
		if (!isDangerMode) {
			if (rowsSliding) {
				// Whole pixels move and the fraction carries over. With dropRate 600 and
				// frameRatio 0.016, 9.6 accrues, 9 px shift, and 0.6 carries. The last step is
				// clamped to slideRemaining so the slide ends at exactly one spacing.
				slideRemainder += GameLayout.frameRatio * dropRate;
				if ((int) slideRemainder > 0) {
					if (slideRemainder >= slideRemaining) {
						slideRemainder = slideRemaining;
						rowsSliding = false;
					}
					slideRemaining -= (int) slideRemainder;
					this.shiftRows((int) slideRemainder);
					this.scrollY += (int) slideRemainder;
					slideRemainder -= (int) slideRemainder;
				}
			}
		} else {
			fadeTimer += GameLayout.frameRatio;
			if (fadeTimer >= flashInterval) {
				flashActive = !flashActive;
				fadeTimer = 0;

			}
		}
		if (rowShifting) {
			// Same carry scheme as the slide, but the rows move up and scrollY follows.
			rowShiftAccum += GameLayout.frameRatio * rowShiftSpeed;
			if ((int) rowShiftAccum > 0) {
				if (rowShiftAccum >= rowShiftRemaining) {
					rowShiftAccum = rowShiftRemaining;
					rowShifting = false;
				}
				rowShiftRemaining -= (int) rowShiftAccum;
				this.shiftRows((int) -rowShiftAccum);
				this.scrollY += (int) -rowShiftAccum;
				rowShiftAccum -= (int) rowShiftAccum;
			}
		}
		if (scrolling) {
			// After the delay, the rows slide down at slideSpeed and the last step is clamped so
			// scrollY lands exactly on scrollTarget.
			if (boardStartDelay > 0.0F) {
				boardStartDelay -= GameLayout.frameRatio;
			} else {
				slideAccum += GameLayout.frameRatio * slideSpeed;
				if ((int) slideAccum > 0) {
					if (scrollY + (int) slideAccum >= scrollTarget) {
						slideAccum = scrollTarget - scrollY;
						scrolling = false;
					}
					this.shiftRows((int) slideAccum);
					this.scrollY += (int) slideAccum;
					slideAccum -= (int) slideAccum;
				}
			}
		}
		if (GameLayout.gameState == 1) {
			updateDanger();
		}
	}
}
