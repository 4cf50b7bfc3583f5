/*
 * Checks where the HUD number widgets draw each glyph by recording drawBitmap calls rather than
 * reading pixels. setUp replaces the shared GameLayout glyph sheet, scale, width and bar height
 * with fixed values so every position is exact. tearDown restores the originals because they are
 * statics that other code reads. Each test loads a display's glyphs, sets a value and compares the
 * glyph-and-position string that drawn returns.
 */
package com.game.bubbleshoot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Layout rules of the HUD numbers: which glyph is drawn where. */
@RunWith(RobolectricTestRunner.class)
public class NumberDisplaysTest {
	/**
	 * Originals of the GameLayout statics that setUp overwrites, restored in tearDown.
	 */
	Bitmap savedSheet;
	float savedScale;
	int savedWidth, savedBar;

	/** A 1000-wide screen under a 50-high bar; the HUD sheet holds 11 glyphs of 40 x 44. */
	@Before
	public void setUp() {
		savedSheet = GameLayout.bubbleFrameBitmap2;
		savedScale = GameLayout.layoutScale;
		savedWidth = GameLayout.screenWidth;
		savedBar = GameLayout.statusBarHeight;
		GameLayout.bubbleFrameBitmap2 = Bitmap.createBitmap(440, 44, Bitmap.Config.ARGB_8888);
		GameLayout.layoutScale = 1;
		GameLayout.screenWidth = 1000;
		GameLayout.statusBarHeight = 50;
	}

	@After
	public void tearDown() {
		GameLayout.bubbleFrameBitmap2 = savedSheet;
		GameLayout.layoutScale = savedScale;
		GameLayout.screenWidth = savedWidth;
		GameLayout.statusBarHeight = savedBar;
	}

	/** Draws through a canvas that notes "glyph@x,y" for each bitmap, left to right. */
	static String drawn(Bitmap[] glyphs, java.util.function.Consumer<Canvas> draw) {
		List<int[]> calls = new ArrayList<>();
		draw.accept(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				// indexOf gives the bitmap's place in the glyph array, or -1 for a bitmap outside
				// it, such as the row counter's icon.
				calls.add(new int[] {Arrays.asList(glyphs).indexOf(bitmap), (int) left, (int) top});
			}
		});
		// Sorted by x so the string reads left to right whatever order the display draws in.
		calls.sort((a, b) -> a[1] - b[1]);
		StringBuilder text = new StringBuilder();
		for (int[] call : calls) text.append(call[0]).append('@').append(call[1]).append(',').append(call[2]).append(' ');
		return text.toString().trim();
	}

	@Test
	public void theScoreIsRightAlignedAtNinetyPercentUnderTheBar() {
		CountDisplay.loadResources();
		CountDisplay score = new CountDisplay();
		// Units at 900, digit i at 0.86 * i glyphs (34.4 px each) further left, 8 px under the bar.
		assertEquals("1@797,58 2@832,58 5@866,58 0@900,58",
				drawn(CountDisplay.digitBitmaps, c -> score.drawValue(c, 1250)));
		// Zero still draws one digit, and a negative value draws as 0.
		assertEquals("0@900,58", drawn(CountDisplay.digitBitmaps, c -> score.drawValue(c, 0)));
		assertEquals("0@900,58", drawn(CountDisplay.digitBitmaps, c -> score.drawValue(c, -5)));
	}

	@Test
	public void theClockReadsMinutesColonTwoDigitSeconds() {
		ClockDisplay.loadResources();
		ClockDisplay clock = new ClockDisplay();
		clock.setValue(125);
		// 125 seconds is 2:05: glyph 10 is the colon, and the digits are right-aligned so the last
		// one sits at 900.
		assertEquals("2@798,58 10@832,58 0@866,58 5@900,58", drawn(ClockDisplay.digitBitmaps, clock::draw));
		clock.setValue(659);
		// 659 seconds is 10:59; the extra minute digit goes one step further left, to 764.
		assertEquals("1@764,58 0@798,58 10@832,58 5@866,58 9@900,58", drawn(ClockDisplay.digitBitmaps, clock::draw));
		// Fewer digits than before leave none of the old ones behind.
		clock.setValue(61);
		assertEquals("1@798,58 10@832,58 0@866,58 1@900,58", drawn(ClockDisplay.digitBitmaps, clock::draw));
		clock.setValue(0);
		// Zero draws as 0:00.
		assertEquals("0@798,58 10@832,58 0@866,58 0@900,58", drawn(ClockDisplay.digitBitmaps, clock::draw));
		// The best times are stored as seconds and read back as minutes and seconds.
		int best = ClockDisplay.combine(3, 40);
		// 3 × 60 + 40 = 220.
		assertEquals(220, best);
		assertEquals(3, ClockDisplay.getMinutes(best));
		assertEquals(40, ClockDisplay.getSeconds(best));
	}

	@Test
	public void numberDisplayAlignsLeftRightOrCentredOnX() {
		NumberDisplay number = new NumberDisplay();
		for (int i = 0; i < 10; i++) number.digitBitmaps[i] = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Arrays.fill(number.digitWidths, 32);
		// Alignment 1 is right: three 32-px digits end at 300, so they start at 300 − 96 = 204.
		number.setPosition(300, 10, 1);
		number.setValue(450);
		assertEquals("4@204,10 5@236,10 0@268,10", drawn(number.digitBitmaps, number::draw));
		// Laid out again from 0 on each setValue, so a redraw does not drift.
		number.setValue(450);
		assertEquals("4@204,10 5@236,10 0@268,10", drawn(number.digitBitmaps, number::draw));
		number.setPosition(300, 10, 0);
		number.setValue(7);
		// Alignment 0 starts the digits at x.
		assertEquals("7@300,10", drawn(number.digitBitmaps, number::draw));
		number.setPosition(300, 10, 2);
		number.setValue(0);
		// Alignment 2 centres: one 32-px digit at 300 − 16 = 284.
		assertEquals("0@284,10", drawn(number.digitBitmaps, number::draw));
		// The rows-left counter: its icon at x, the number right-aligned 93% of the icon width
		// (64 wide: 59) past x.
		NumberDisplay savedDisplay = ScoreView.display;
		Bitmap savedIcon = ScoreView.icon;
		try {
			ScoreView.display = number;
			ScoreView.icon = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
			ScoreView rows = new ScoreView();
			rows.setPosition(100, 20);
			rows.setScore(12);
			// The icon (index -1) is at x = 100, and the number is right-aligned at 100 + 59 =
			// 159, so '2' sits at 159 − 32 = 127 and '1' at 95.
			assertEquals("1@95,20 -1@100,20 2@127,20", drawn(number.digitBitmaps, rows::draw));
		} finally {
			ScoreView.display = savedDisplay;
			ScoreView.icon = savedIcon;
		}
	}

	@Test
	public void digitLayoutPacksDigitsByTheirOwnWidths() {
		DigitLayout layout = new DigitLayout();
		int[] widths = {30, 10, 20, 30, 30, 25, 30, 30, 30, 30};
		layout.setWidths(widths, 10);
		int[] xs = new int[3];
		int[] digits = new int[3];
		// 105 is stored least significant first; from the left, '1' (10 wide) is at 0, '0' (30
		// wide) at 10 and '5' (25 wide) at 40, for a total of 65.
		assertEquals(3, layout.layout(105, xs, digits));
		assertArrayEquals(new int[] {5, 0, 1}, digits);
		assertArrayEquals(new int[] {40, 10, 0}, xs);
		assertEquals(65, layout.getTotal());
		// Zero lays out no digits here.
		assertEquals(0, layout.layout(0, xs, digits));
	}
}
