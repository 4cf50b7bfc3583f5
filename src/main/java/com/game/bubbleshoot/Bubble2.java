/*
 * Runs one special shot that flashes at y = usableHeight, then climbs at a random angle and
 * bounces between the two button centre lines while its drawn size pulses. update() and draw()
 * choose a phase from two flags. While flashing, it only blinks the plain image in place. Once
 * blinking ends, it moves and draws a coloured bubble stretched into bounds. Most state is static,
 * so launch() resets it before each shot. Above the top margin the shot is deactivated and, unless
 * drop() ran, it tells the listener to advance the level.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.FloatMath;

public class Bubble2 {
    /**
     * These fields are static and shared by every instance, so only one shot's flash and pulse can
     * be tracked at a time.
     */
    public static boolean active;
    public static int shape;
    public static Bitmap bubbleImage;
    public static int halfWidth;
    public static int halfHeight;
    static boolean flashing;
    static boolean visible;
    static float timer;
    static int blinkCount;
    static int stepIndex;
    static boolean growing;
    static boolean reversing;
    static int frameCount;
    /**
     * Extra diameter for each pulse step, as fractions of bubbleSize: with bubbleSize 50 the steps
     * are 0, 1, 2, 4 and 8 pixels, so the largest drawn size is 58.
     */
    static int[] sizeSteps = new int[5];
    public int x;
    public int y;
    int colorIndex;
    int vx;
    int vy;
    boolean falling;
    BubbleShootScreen listener;
    Rect bounds = new Rect();

    public static void loadResources() {
        bubbleImage = GameLayout.loadLayoutScaledBitmap(R.drawable.layout_trashcan);
        bubbleImage = Bitmap.createScaledBitmap(bubbleImage,
                (int) (bubbleImage.getWidth() * 1.5),
                (int) (bubbleImage.getHeight() * 1.5),
                true);
        halfWidth = bubbleImage.getWidth() / 2;
        halfHeight = bubbleImage.getHeight() / 2;
        sizeSteps[0] = 0;
        sizeSteps[1] = (int) (0.02 * GameLayout.bubbleSize);
        sizeSteps[2] = (int) (0.04 * GameLayout.bubbleSize);
        sizeSteps[3] = (int) (0.08 * GameLayout.bubbleSize);
        sizeSteps[4] = (int) (0.16 * GameLayout.bubbleSize);
    }

    void drawBubble(Canvas canvas) {
        if (visible) {
            canvas.drawBitmap(bubbleImage, x - halfWidth, y - halfHeight, null);
        }
    }

    public void setListener(BubbleShootScreen listener) {
        this.listener = listener;
    }

    /**
     * A flashing shot cannot be hit; afterwards the circle test is centred on the current x and y.
     */
    public boolean isHit(int px, int py) {
        return !flashing && GameBoard.isInsideCircle(px, py, x, y);
    }

    /**
     * Each time the accumulated frameRatio passes 0.05 the image toggles; the 11th toggle ends
     * flashing, which hands over to move() and drawSprite().
     */
    void blink() {
        timer += GameLayout.frameRatio;
        if (timer > 0.05f) {
            visible = !visible;
            timer = 0.0f;
            ++blinkCount;
            if (blinkCount > 10) {
                flashing = false;
            }
        }
    }

    public void launch(int colorIndex, int shape) {
        SoundManager.playSound(SoundManager.thunderSound);
        falling = false;
        stepIndex = 0;
        flashing = true;
        timer = 0.0f;
        blinkCount = 0;
        visible = true;
        frameCount = 0;
        growing = true;
        reversing = true;
        Bubble2.shape = shape;
        this.colorIndex = colorIndex;
        active = true;
        x = GameLayout.buttonLeftCenterX + BubbleHelper.randomRange(GameLayout.buttonRightCenterX - GameLayout.buttonLeftCenterX);
        y = GameLayout.usableHeight;
        // Step 0 adds nothing, so bounds starts at the base size and drawSprite has a valid
        // rectangle before the first pulse tick.
        int half = (GameLayout.bubbleSize + sizeSteps[stepIndex]) / 2;
        bounds.set(x - half, y - half, x + half, half + y);
        // launch angle between 20 and 34 degrees, in radians
        float angle = (float) ((BubbleHelper.nextPositiveRandom() % 15 + 20) * Math.PI / 180.0);
        float speed;
        // Base speed by shape is 9, 11, 14 and 18 for shapes 0 to 3, then 4 more per shape from
        // 21, so shape 5 gives 25.
        switch (shape) {
            case 0:
                speed = 9.0f;
                break;
            case 1:
                speed = 11.0f;
                break;
            case 2:
                speed = 14.0f;
                break;
            case 3:
                speed = 18.0f;
                break;
            default:
                speed = (shape - 4) * 4 + 21;
                break;
        }
        // Squaring before scaleToScreen and taking the root afterwards applies that scaling to the
        // speed's square rather than to the speed itself.
        speed = speed * speed;
        speed = FloatMath.sqrt(BubbleHelper.scaleToScreen(speed));
        vx = (int) (FloatMath.cos(angle) * speed);
        // Negative vy moves the shot up the canvas; for a positive speed vx starts rightward and
        // changes sign only on a bounce.
        vy = -((int) (speed * FloatMath.sin(angle)));
    }

    void drawSprite(Canvas canvas) {
        if (!falling) {
            canvas.drawBitmap(GameLayout.colorBubbleBitmaps[colorIndex], null, bounds, null);
        }
    }

    void move() {
        x += vx;
        y += vy;
        // Mirrors the overshoot back inside the limit: with the right limit at 500 and x at 520, x
        // becomes 480 and vx flips.
        if (x > GameLayout.buttonRightCenterX) {
            x = GameLayout.buttonRightCenterX + GameLayout.buttonRightCenterX - x;
            vx = -vx;
        } else if (x < GameLayout.buttonLeftCenterX) {
            x = GameLayout.buttonLeftCenterX + GameLayout.buttonLeftCenterX - x;
            vx = -vx;
        }

        // The shot ends once it is more than four bubble spacings above the top edge; only a shot
        // that was not dropped calls nextLevel.
        if (y < GameLayout.bubbleSpacing * -4) {
            active = false;
            if (!falling) {
                listener.nextLevel();
            }
        }

        timer += GameLayout.frameRatio;
        if (timer > 0.05f) {
            ++frameCount;
            // Every 15 ticks the pulse restarts. It draws sizes 0 to 4 over five ticks and 4 back
            // to 0 over the next five, then holds step 0 until the restart.
            if (frameCount % 15 == 0) {
                reversing = true;
                growing = true;
                stepIndex = 0;
            }
            timer = 0.0f;
            if (growing) {
                int half = (GameLayout.bubbleSize + sizeSteps[stepIndex]) / 2;

                // Each tick re-centres bounds on the current x and y, so between ticks the bubble
                // is drawn where the last tick put it.
                bounds.set(x - half, y - half, x + half, half + y);

                if (stepIndex == 0) {
                    SoundManager.playSound(SoundManager.newGemSound);
                }

                if (stepIndex == 4) {
                    growing = false;
                } else {
                    stepIndex++;
                }

            } else {

                int half = (GameLayout.bubbleSize + sizeSteps[stepIndex]) / 2;

                bounds.set(x - half, y - half, x + half, half + y);

                if (stepIndex == 0) {
                    reversing = false;
                } else {
                    stepIndex--;
                }
            }

            if (stepIndex > 4) {
                stepIndex = 0;
            }
        }
    }

    public void draw(Canvas canvas) {
        if (flashing) {
            drawBubble(canvas);
        } else {
            drawSprite(canvas);
        }
    }

    public void update() {
        if (flashing) {
            blink();
        } else if (!falling) {
            move();
        }
    }

    /**
     * Marks the shot falling: update() then stops calling move(), and drawSprite() draws nothing.
     */
    public void drop() {
        active = false;
        falling = true;
        vy = -(int) (0.8 * GameLayout.bubbleSpacing);
        vx = 0;
    }

    public void deactivate() {
        active = false;
    }
}
