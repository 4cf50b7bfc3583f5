/*
 * Draws a floating score label in one of the colour digit sets, centred on a point. It shows the
 * value and, for a multiplier other than 1, glyph 10 followed by the multiplier's digits.
 * loadDigits() must run once to fill the shared glyph tables before setup() lays out an instance.
 * draw() places the label depth times riseStep above its start, using depth from the Sprite base
 * class, and fades it a little on each call.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ScorePopup extends Sprite {
    public static float riseStep;
    public static int digitWidth;
    public static int digitHeight;
    public static int maxDigitValue = 10;
    public static int maxDigits = 8;
    public static int maxPartDigits = 2;
    public static Bitmap[][] digitBitmaps;
    public static int[] digitAdvance;
    public int signX;
    int value;
    int multiplier;
    int digitTotal;
    int totalWidth;
    int colorIndex;
    float alpha;
    public int[] digitValues = new int[maxDigits];
    public int[] digitX = new int[maxDigits];
    public int[] partValues = new int[maxPartDigits];
    public int[] partX = new int[maxPartDigits];
    Paint paint;

    static {
        // In each colour row, slots 0 to 9 hold digits and slot 10 the glyph drawn before the
        // multiplier.
        digitBitmaps = new Bitmap[GameLayout.colorCount][maxDigitValue + 1];
        digitAdvance = new int[maxDigitValue + 1];
    }

    public ScorePopup() {
        paint = new Paint();
    }

    public static void loadDigits() {

        int index = 0;

        Bitmap[] imgs = new Bitmap[GameLayout.colorCount];

        imgs[0] = GameLayout.loadResourceBitmap(R.drawable.dgt_red);
        imgs[1] = GameLayout.loadResourceBitmap(R.drawable.dgt_yellow);
        imgs[2] = GameLayout.loadResourceBitmap(R.drawable.dgt_green);
        imgs[3] = GameLayout.loadResourceBitmap(R.drawable.dgt_blue);
        imgs[4] = GameLayout.loadResourceBitmap(R.drawable.dgt_purple);
        imgs[5] = GameLayout.loadResourceBitmap(R.drawable.dgt_aqua);
        imgs[6] = GameLayout.loadResourceBitmap(R.drawable.dgt_orange);
        imgs[7] = GameLayout.loadResourceBitmap(R.drawable.dgt_dark_blue);

        for (int i = 0; i < GameLayout.colorCount; i++) {
            // colorOrder picks which coloured sheet fills each row, so row i need not come from
            // imgs[i].
            BubbleHelper.splitBitmap(imgs[GameLayout.colorOrder[i]], digitBitmaps[i], 11);
        }

        int actualWidth = (int) (digitBitmaps[0][0].getWidth() * GameLayout.layoutScale);
        int actualHeight = (int) (digitBitmaps[0][0].getHeight() * GameLayout.layoutScale);

        for (int i = 0; i < GameLayout.colorCount; i++) {
            for (int j = 0; j < 11; j++) {
                digitBitmaps[i][j] = Bitmap.createScaledBitmap(digitBitmaps[i][j],
                        actualWidth, actualHeight, true);
            }
        }

        digitWidth = actualWidth;
        digitHeight = actualHeight;

        while (index < maxDigitValue + 1) {
            // The advance is the glyph width minus a fifth, rounded down: width 20 gives 16.
            digitAdvance[index] = digitWidth - (int) (0.20f * digitWidth);
            index++;
        }
        // About one twenty-ninth of a bubble spacing per unit of depth.
        riseStep = 0.03448276f * GameLayout.bubbleSpacing;
    }

    public void setup(int value, int multiplier, int colorIndex, int x, int y) {
        this.colorIndex = colorIndex;
        this.x = x;
        this.y = y;
        this.depth = 0;
        this.active = false;
        this.value = value;
        this.multiplier = multiplier;
        this.active = false;

        int remainder = this.value;
        int count = 0;

        // A value of 0 produces no digits, leaving only the multiplier part, if any.
        while (remainder != 0) {
            int digit = remainder % 10;
            this.digitValues[count] = digit;
            remainder /= 10;
            count++;
        }
        this.digitTotal = count;

        // Ones and tens of the multiplier; the tens glyph is laid out and drawn only when it is
        // non-zero.
        int mod = this.multiplier % 10;
        this.partValues[0] = mod;
        this.partValues[1] = this.multiplier / 10;

        this.totalWidth = 0;
        // Layout runs left to right from 0 before centring. With value 120, multiplier 3 and
        // advance 16, the digits 0, 2, 1 sit at 32, 16 and 0, the sign at 48 and the 3 at 64, for
        // a total of 80.
        for (int i = this.digitTotal - 1; i >= 0; i--) {
            this.digitX[i] = this.totalWidth;
            this.totalWidth += digitAdvance[this.digitValues[i]];
        }

        if (this.multiplier != 1) {
            this.signX = this.totalWidth;
            this.totalWidth += digitAdvance[10];

            if (this.partValues[1] != 0) {
                this.partX[1] = this.totalWidth;
                this.totalWidth += digitAdvance[this.partValues[1]];
            }

            this.partX[0] = this.totalWidth;
            this.totalWidth += digitAdvance[this.partValues[0]];
        }

        // Centring that example on x 200 shifts everything by 160; the sign then moves right by a
        // further sixth of a glyph.
        int startX = x - this.totalWidth / 2;
        for (int i = this.digitTotal - 1; i >= 0; i--) {
            this.digitX[i] += startX;
        }

        if (this.multiplier != 1) {
            this.signX += startX;

            if (this.partValues[1] != 0) {
                this.partX[1] += startX;
            }

            this.partX[0] += startX;
            this.signX += digitWidth / 6;
        }

        // 750 is above the 255 paint limit, so the popup stays fully opaque until the surplus is
        // used up.
        this.alpha = 750;
    }

    @Override
    public void draw(Canvas canvas) {
        int drawY = (int) (y - depth * riseStep);
        // Fades by 550 per unit of frameRatio: opaque for about 0.9 units and gone after about
        // 1.36.
        alpha -= 550.0f * GameLayout.frameRatio;
        if (alpha > 0) {
            paint.setAlpha(alpha > 255 ? 255 : (int) alpha);

            for (int i = digitTotal - 1; i >= 0; i--) {
                canvas.drawBitmap(digitBitmaps[colorIndex][digitValues[i]],
                        digitX[i], drawY, paint);
            }

            if (multiplier != 1) {
                canvas.drawBitmap(digitBitmaps[colorIndex][10], signX, drawY, null);
                if (partValues[1] != 0) {
                    canvas.drawBitmap(digitBitmaps[colorIndex][partValues[1]], partX[1], drawY, paint);
                }
                canvas.drawBitmap(digitBitmaps[colorIndex][partValues[0]], partX[0], drawY, paint);
            }
        } else {
            // Clamped at 0 so later calls keep drawing nothing.
            alpha = 0;
        }
    }
}
