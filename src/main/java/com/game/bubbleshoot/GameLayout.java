/*
 * Holds the game's screen metrics, layout positions and loaded bitmaps as static state, computed
 * from the display and shared with the rest of the game. initWithActivity must run first. It
 * stores the activity and resources, measures the display through computeScreenMetrics (which ends
 * by setting layoutScale and baseUnit), then loads the background and UI bitmaps. initLevelLayout
 * later loads the sprites and positions for MainActivity.gameMode. Most bitmaps come from an asset
 * named "b_" plus a resource entry name, read into the shared decodeBuffer with its leading bytes
 * passed through NA before decoding. Sizes mostly derive from a 640 by 860 reference layout, and
 * helpers that return a Point hand back the one shared scratchPoint.
 */
package com.game.bubbleshoot;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.FloatMath;

import java.io.IOException;
import java.io.InputStream;

public class GameLayout {

    /**
     * Set by initWithActivity; asset loading and openMarketPage go through it, so it must be set
     * before any loader runs.
     */
    public static MainActivity activity;
    /**
     * Four anchor points, filled by initBubblePoints from the screen size.
     */
    public static Point[] bubblePoints;
    public static Bitmap backgroundBitmap;
    public static Bitmap cannonBitmap;
    public static Bitmap aimBitmap;
    public static Bitmap[] aimBubbleBitmaps;
    public static Bitmap menuBitmap;
    public static Bitmap[] fallBubbleBitmaps;
    public static Bitmap shooterBitmap;
    public static Bitmap[] popBubbleBitmaps;
    public static Bitmap[] colorBubbleBitmaps;
    public static Bitmap[][] mergedBubbleBitmaps;
    public static Bitmap[] mergedArrowBitmaps;
    public static Bitmap[] cannonFrames;
    public static Bitmap backdropBitmap;
    public static Bitmap soundBitmap;
    public static Bitmap[] buttonBitmaps;
    public static Bitmap[] animationFrames;
    public static Bitmap[] glowBitmaps;
    public static Bitmap menuBackgroundBitmap;
    public static Bitmap restartBitmap;
    private static int arrowHeight;
    private static int arrowWidth;
    public static Bitmap[] blinkFrames;
    public static Bitmap titleBitmap;
    public static Bitmap pauseBitmap;
    public static Bitmap quitBitmap;
    public static Bitmap helpScreenBitmap;
    public static Bitmap helpBitmap;
    public static Bitmap menuOverlayBitmap;
    /**
     * Taken from the activity in initWithActivity; loadResourceBitmap needs it to turn a resource
     * id into its entry name.
     */
    public static Resources resources;
    public static Bitmap bubbleFrameBitmap;
    public static Bitmap bubbleFrameBitmap2;
    public static Bitmap bubbleFrameBitmap3;
    public static int pauseBitmapY;
    public static int bubbleSize;
    public static int bubbleHalfHeight;
    public static int bubbleHeight;
    public static int bubbleHalfWidth;
    public static int shooterY;
    public static int buttonRowY;
    public static int soundBitmapY;
    public static int soundBitmapCenterX;
    /**
     * The smaller of usableWidth / 640 and usableHeight / 860, set by computeLayoutScale; most
     * bitmap and bubble sizes are multiplied by it.
     */
    public static float layoutScale;
    public static int scoreY;
    public static int dangerLineY0;
    public static int dangerLineY1;
    public static int dangerLineY2;
    public static int dangerLineY3;
    public static int dangerLineY4;
    public static int dangerLineY5;
    public static int dangerLineY6;
    public static int dangerLineY7;
    public static int bubbleSpacing;
    /**
     * Height of the top bar band, chosen from screen size and density in computeScreenMetrics
     * rather than read from the system; it is subtracted from screenHeight to give usableHeight
     * and added to the panel Y positions.
     */
    public static int statusBarHeight;
    public static int shooterCenterX;
    public static int leftShooterX;
    public static int buttonCount;
    public static boolean isReady;
    public static int missCount;
    public static int usableHeight;
    public static boolean isMarketAvailable;
    public static int hitCount;
    public static int dropCount;
    public static int aimBitmapHalfHeight;
    public static int bubbleRowTopY;
    public static int bubbleRowTopYAlt;
    public static int pauseBitmapCenterX;
    public static int screenHeight;
    public static int bubbleHalfSpacing;
    public static int screenWidth;
    public static int buttonLeftCenterX;
    public static int buttonRightCenterX;
    public static int menuBitmapCenterX;
    public static int menuBitmapY;
    public static int cannonHalfHeight;
    public static int bubbleHalfDrawWidth;
    public static int bubbleHalfDrawHeight;
    public static float bubbleRadiusSquared;
    public static boolean gameShowing;
    public static boolean isPaused;
    public static boolean isInitialized;
    public static int buttonStartX;
    public static int screenDiagonal;
    public static int nextBitmapY;
    public static int nextBitmapYCopy;
    public static int bonusCount;
    public static long lastFrameNanos;
    public static float animationPhase;
    public static int colorCount;
    public static int stageFrameCount;
    public static int directionCount;
    public static int popFrameCount;
    public static int maxBubbleRows;
    public static int maxBubbleTypes;
    public static int levelCount;
    public static int modeIdle;
    public static int modeAim;
    public static int modeShoot;
    public static int modeBounce;
    public static int modeStick;
    public static int modePop;
    public static int modeFall;
    public static int modeClear;
    public static int modeWin;
    public static int modeLose;
    public static int modeReady;
    public static int[] buttonXPositions;
    public static boolean isLargeScreen;
    /**
     * True when height is at most 1.56 times width, so squarer screens set it; a 720x1280 display
     * gives false because 1280 is more than 1123.
     */
    public static boolean isTallScreen;
    /**
     * Same test with a 1.4 ratio; a 768x1024 display gives true because 1024 is not more than
     * 1075.
     */
    public static boolean isNarrowScreen;
    public static boolean isScaleByWidth;
    public static float scaleFactorWidth;
    public static int buttonRightX;
    public static int usableWidth;
    public static int baseUnit;
    public static int[] colorOrder;
    public static float scaleR;
    public static float textLineSpacing;
    public static int decodeSampleSize;
    /**
     * The single Point reused by fitBitmapSize and fitBitmapWidth; each call overwrites it, so a
     * caller must read x and y before the next such call.
     */
    public static Point scratchPoint;
    // Seconds per frame, capped at 0.05 (GameBoard.updateDeltaTime).
    public static float frameRatio;
    // 0 reset, 1 playing, 2 menu open, 3 finished (no shots), 4 level-end sequence.
    public static int gameState;
    public static int previousGameState;
    public static boolean powerMenuActive;
    public static int unusedAU;
    public static int dropDistance;

    static {
        colorCount = 8;
        stageFrameCount = 4;
        directionCount = 4;
        popFrameCount = 10;
        maxBubbleRows = 10;
        maxBubbleTypes = 3;
        levelCount = 180;
        modeIdle = 0;
        modeAim = 1;
        modeShoot = 2;
        modeBounce = 3;
        modeStick = 4;
        modePop = 5;
        modeFall = 6;
        modeClear = 7;
        modeWin = 8;
        modeLose = 9;
        modeReady = 10;
        // Array sizes follow the counts above: 8 colors by 4 directions for the merged sprites,
        // and stageFrameCount + 1 = 5 pop slots to hold overlay_0 to overlay_4.
        colorOrder = new int[colorCount];
        scaleR = 12.8f;
        textLineSpacing = 1.2f;
        colorBubbleBitmaps = new Bitmap[colorCount];
        popBubbleBitmaps = new Bitmap[stageFrameCount + 1];
        fallBubbleBitmaps = new Bitmap[stageFrameCount + 1];
        aimBubbleBitmaps = new Bitmap[directionCount];
        mergedBubbleBitmaps = new Bitmap[colorCount][directionCount];
        mergedArrowBitmaps = new Bitmap[colorCount];
        animationFrames = new Bitmap[popFrameCount];
        blinkFrames = new Bitmap[maxBubbleRows];
        cannonFrames = new Bitmap[maxBubbleTypes];
        buttonBitmaps = new Bitmap[2];
        buttonXPositions = new int[3];
        glowBitmaps = new Bitmap[2];
        decodeSampleSize = 1;
        // Assigned here although the field is declared below; that declaration has no initializer,
        // so this value stands. Every asset load reads into this one buffer and decodes from it,
        // so loads must not overlap.
        decodeBuffer = new byte[500000];
        scratchPoint = new Point();
        bubblePoints = new Point[4];
    }
    public static byte[] decodeBuffer;

    /**
     * Maps a value on a 1280-pixel-tall reference to this screen as f / 1280 * screenHeight; on a
     * 1920-tall screen, 2860 becomes 4290.
     */
    public static float scaleByHeight(float f) {
        float f2 = screenHeight;
        float f3 = f / 1280.0f;
        return f3 * f2;
    }

    /**
     * Scales from the 640-wide reference by scaleFactorWidth and truncates; on a 720-wide screen,
     * 100 becomes 112.
     */
    public static int scaleByWidth(int i) {
        float f = i * scaleFactorWidth;
        return (int) f;
    }

    /**
     * Height that an image of width i and height i2 takes when stretched to screenWidth, computed
     * as screenWidth / i * i2; a 640x100 image on a 720-wide screen gives 112.
     */
    public static int scaleHeightForWidth(int i, int i2) {
        int i3;

        float f = i;
        i3 = screenWidth;
        float f2 = i3 / f * i2;
        return (int) f2;
    }

    /**
     * Height that keeps the bitmap's aspect ratio at width i; a 200x50 bitmap at width 100 gives
     * 25.
     */
    public static int heightForWidth(Bitmap bitmap, int i) {
        int i2 = bitmap.getWidth();
        int i3 = bitmap.getHeight();
        float f = (float) i / i2;
        float f2 = i3 * f;
        return (int) f2;
    }

    /**
     * The result is width * layoutScale * f by height * layoutScale * f2, so f and f2 stretch each
     * axis on its own.
     */
    public static Bitmap loadScaledBitmap(int i, float f, float f2) {
        Bitmap bitmap = loadResourceBitmap(i);
        fitBitmapSize(bitmap);
        int i3 = bitmap.getWidth();
        float f4 = i3 * layoutScale * f;
        int i4 = (int) f4;
        int i5 = bitmap.getHeight();
        float f6 = i5 * layoutScale * f2;
        int i7 = (int) f6;
        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, i4, i7, true);
        return bitmap2;
    }

    /**
     * Writes both sides, each scaled by scaleByWidth, into the shared scratchPoint and returns
     * that same object rather than a new Point.
     */
    public static Point fitBitmapSize(Bitmap bitmap) {
        int i = bitmap.getWidth();
        int i2 = scaleByWidth(i);
        int i3 = bitmap.getHeight();
        int i4 = scaleByWidth(i3);

        Point point = scratchPoint;
        point.x = i2;

        point.y = i4;
        return point;
    }

    /**
     * Builds the sprites and positions for MainActivity.gameMode 0, 1 or 2; any other value runs
     * only the shared tail from the top bar onward. It needs computeScreenMetrics to have set
     * screenWidth, screenHeight, baseUnit and layoutScale.
     */
    public static void initLevelLayout() {
        Bitmap bitmap2;

        switch (MainActivity.gameMode) {
            case 0:
                titleBitmap = loadResourceBitmap(R.drawable.frame_shoot);
                titleBitmap = BubbleHelper.createEdgeStrip(titleBitmap);
                helpScreenBitmap = loadLayoutScaledBitmap(R.drawable.holder_shoot);
                buttonCount = 9;
                shooterCenterX = screenWidth / 2;
                // With baseUnit 720 on a 1280-tall screen, buttonRowY is 1212, leftShooterX is 360
                // - 281 = 79 and shooterY is 1208.
                buttonRowY = screenHeight - (int) (baseUnit * 0.095);
                leftShooterX = shooterCenterX - (int) (baseUnit * 0.391);
                shooterY = screenHeight - (int) (baseUnit * 0.1);
                // Runs after shooterY is set because initBubbleSprites places bubbleRowTopY and
                // the danger lines relative to shooterY.
                initBubbleSprites();
                GameBoard.initAimArc();
                break;
            case 1:
                titleBitmap = loadResourceBitmap(R.drawable.frame_puzzle);
                titleBitmap = BubbleHelper.createEdgeStrip(titleBitmap);
                menuOverlayBitmap = loadLayoutScaledBitmap(R.drawable.holder_puzzle);
                buttonCount = 11;
                // Called before the lines below because buttonRowY and shooterY here derive from
                // the bubbleSize it sets; with bubbleSize 63 on a 1280-tall screen, buttonRowY =
                // 1280 - 40 - 31 = 1209 and shooterY = 1205.
                initBubbleSprites();
                shooterCenterX = screenWidth / 2;
                buttonRowY = screenHeight - (int) (bubbleSize * 0.65) - bubbleSize / 2;
                leftShooterX = shooterCenterX - (int) (baseUnit * 0.391);
                shooterY = screenHeight - (int) (bubbleSize * 0.7) - bubbleSize / 2;
                GameBoard.initAimArc();
                break;
            case 2:
                titleBitmap = loadResourceBitmap(R.drawable.frame_puzzle);
                titleBitmap = BubbleHelper.createEdgeStrip(titleBitmap);
                menuOverlayBitmap = loadLayoutScaledBitmap(R.drawable.holder_puzzle);
                buttonCount = 11;
                initBubbleSprites();
                shooterCenterX = screenWidth / 2;
                buttonRowY = screenHeight - (int) (bubbleSize * 0.65) - bubbleSize / 2;
                leftShooterX = shooterCenterX - (int) (baseUnit * 0.391);
                shooterY = screenHeight - (int) (bubbleSize * 0.7) - bubbleSize / 2;
                GameBoard.initAimArc();
                // Mode 2 differs from mode 1 only by this ScoreView load.
                ScoreView.loadResources();
                break;
            default:
                break;
        }

        // Decoded straight from resources, not through loadResourceBitmap, then stretched to the
        // full width and statusBarHeight.
        bitmap2 = BitmapFactory.decodeResource(resources, R.drawable.top_bar);
        menuBackgroundBitmap = bitmap2;
        menuBackgroundBitmap = Bitmap.createScaledBitmap(menuBackgroundBitmap, screenWidth, statusBarHeight, true);
        FlyingBubble.loadBitmaps();
        EffectLayer.initPools();
        Bubble2.loadResources();
        ProgressRing.loadResources();
        JitterSprite.initOffsets();
    }

    /**
     * Order matters here. The activity and resources must be stored before any bitmap loads, and
     * computeScreenMetrics must precede initBubblePoints and the loaders that size bitmaps from
     * screen and layout values.
     */
    public static void initWithActivity(MainActivity mainActivity) {
        activity = mainActivity;
        NA.a = mainActivity;
        resources = activity.getResources();
        FadingBubble.initPaints();
        NA.e();
        BubbleGameScene.initLevelIds();
        BubbleHelper.loadPreferences();
        computeScreenMetrics();
        initBubblePoints();
        loadBackground();
        loadUiBitmaps();
        MultiBubble.loadDigits();
        BubbleGameScene.initBubbleBatch();
        BubbleGameScene.initLevelIds();
        float speedFactor = 1.0F;
        // Bubble.speedScale is 2860 scaled to screen height, so an 800-tall screen gives 1787; a
        // speedFactor of 1 leaves it unchanged.
        Bubble.speedScale = (int)((float)((int)scaleByHeight(2860.0F)) * speedFactor);
        // A second start in the same process (Back, then launch again) must not scale them twice.
        if (!isInitialized) BubbleGameScene.scaleConstants();
        isInitialized = true;
    }

    /**
     * True for the LARGE and XLARGE size classes, because the masked size bits are compared as
     * ordered values.
     */
    public static boolean isLargeScreen(Context paramContext)
    {
      boolean bool;
      if ((paramContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
        bool = true;
      } else {
        bool = false;
      }
      return bool;
    }

    /**
     * Y that puts the bitmap's bottom edge paramInt pixels above the bottom of the screen.
     */
    public static int bottomOffset(Bitmap paramBitmap, int paramInt)
    {
      int i = screenHeight - paramBitmap.getHeight();
      return i - paramInt;
    }

    /**
     * Picks the entry in the size list closest to paramFloat and loads the asset "b_gems_" plus
     * that number. For example, 60 selects 63 and 66 selects 68; on a tie the earlier entry wins
     * because the test is strict, and any value above 124 still picks 124. Its byte handling
     * matches loadResourceBitmap.
     */
    public static Bitmap loadGemsBitmap(float paramFloat) {
      int[] arrayOfInt = new int[] { 21, 25, 28, 34, 42, 51, 56, 63, 68, 76, 124 };

      float f1 = 10000.0F;
      int i = 124;
      float f2;
      for (int j = 0; j < arrayOfInt.length; j++) {
        f2 = paramFloat;
        f2 -= arrayOfInt[j];

        f2 = Math.abs(f2);
        if (f2 < f1) {
            i = arrayOfInt[j];
            f1 = f2;
        }
      }

      String str1 = "b_gems_" + i;

      int j2 = 0;
      int length = 0;
      try (InputStream input = activity.getAssets().open(str1)) {
          length = input.read(decodeBuffer);
          // A read longer than 640 bytes is capped at 640; a shorter one is rounded down to a
          // multiple of 16, so 600 bytes gives 592.
          if (length > 640) {
              j2 = 640;
          } else {
              j2 = length / 16 * 16;
          }

          for (int m2 = 0; m2 < j2; ++m2) {
              NA.bytesIn.put(m2, decodeBuffer[m2]);
          }

          NA.lengths.put(NA.lengthKey, j2);
      } catch (IOException localIOException2) {
          localIOException2.printStackTrace();
      }
      NA.n4();
      for (int i2 = 0; i2 < j2; i2++) {
          decodeBuffer[i2] = NA.bytesOut.get(i2);
      }

      Bitmap localBitmap2 = BitmapFactory.decodeByteArray(decodeBuffer, 0, length);
      return localBitmap2;
  }

    /**
     * Scales both sides evenly by layoutScale, truncating each; a 200x80 image at 1.125 becomes
     * 225x90.
     */
    public static Bitmap loadScaledResource(int i) {
        Bitmap bitmap = loadResourceBitmap(i);
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * layoutScale),
                (int) (bitmap.getHeight() * layoutScale), true);
    }

    /**
     * Fills the screen width and keeps the aspect ratio, returning the shared scratchPoint.
     */
    public static Point fitBitmapWidth(Bitmap bitmap2) {
        int i2 = scaleHeightForWidth(bitmap2.getWidth(), bitmap2.getHeight());

        scratchPoint.x = screenWidth;
        scratchPoint.y = i2;

        return scratchPoint;
    }

    /**
     * Sets screen size, the screen class flags, statusBarHeight and the usable area, then calls
     * computeLayoutScale last because that step reads usableWidth and usableHeight.
     */
    public static void computeScreenMetrics() {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);

        screenHeight = localDisplayMetrics.heightPixels;
        screenWidth = localDisplayMetrics.widthPixels;
        isLargeScreen = isLargeScreen(activity);

        if (screenHeight <= (int) (screenWidth * 1.56F))
            isTallScreen = true;
        else
            isTallScreen = false;

        if (screenHeight <= (int) (screenWidth * 1.4F))
            isNarrowScreen = true;
        else
            isNarrowScreen = false;

        // Ratio against the 640-pixel reference width; a 720-wide screen gives 1.125.
        scaleFactorWidth = screenWidth / 640.0F;
        if (isLargeScreen) {
            // A large screen with scaledDensity 2 gets 180 pixels.
            statusBarHeight = (int) (localDisplayMetrics.scaledDensity * 90.0F);
        } else {
            switch (localDisplayMetrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    statusBarHeight = 37;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    statusBarHeight = 50;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    statusBarHeight = 75;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    statusBarHeight = 100;
                    break;
                default:
                    // Other densities use 50 scaled by scaledDensity, for example 150 at 3.0.
                    statusBarHeight = (int) (localDisplayMetrics.scaledDensity * 50.0F);
                    break;
            }
        }

        usableWidth = screenWidth;
        usableHeight = screenHeight - statusBarHeight;
        // Diagonal in pixels; 720x1280 gives 1468.
        screenDiagonal = (int) FloatMath.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);

        computeLayoutScale();
    }

     /**
      * Multiplies a fraction by baseUnit and truncates; 0.391 with baseUnit 720 gives 281.
      */
     public static int scaleByBaseUnit(float paramFloat) {
      float f = baseUnit;
      paramFloat *= f;
      return (int)paramFloat;
    }

     /**
      * Left X that centers the bitmap horizontally; an odd leftover pixel rounds down.
      */
     public static int centerXInScreen(Bitmap paramBitmap) {
      int i = screenWidth - paramBitmap.getWidth();
      return i / 2;
    }

      /**
       * Returns paramInt unchanged and ignores the bitmap.
       */
      public static int identityOffset(Bitmap paramBitmap, int paramInt) {
      return paramInt;
    }

       /**
        * Stretches the decoded image to screen width with an aspect-kept height, reading
        * scratchPoint right after fitBitmapWidth fills it.
        */
       public static Bitmap loadFitBoundsBitmap(int paramInt)
    {
      Bitmap localBitmap = loadResourceBitmap(paramInt);
      fitBitmapWidth(localBitmap);
      return Bitmap.createScaledBitmap(localBitmap, GameLayout.scratchPoint.x, GameLayout.scratchPoint.y, true);
    }

    /**
     * Takes the tighter of the two fits, so a 640x860 layout fits inside the usable area. On a
     * 720x1280 xhdpi screen, usableHeight is 1180, and 1.125 by width beats 1.372 by height.
     * isScaleByWidth is then true, layoutScale is 1.125 and baseUnit is 720.
     */
    public static void computeLayoutScale() {
        int i = usableWidth;
        float f1 = (float)i;
        f1 /= 640.0F;

        i = usableHeight;
        float f2 = (float)i;
        f2 /= 860.0F;

        if (f1 < f2) {
            isScaleByWidth = true;
            layoutScale = f1;
        } else {
            isScaleByWidth = false;
            layoutScale = f2;
        }
        // The 640 reference width in screen pixels; it tracks usableWidth only when scaling by
        // width.
        baseUnit = (int)(layoutScale * 640.0F);
    }

    /**
     * A fraction of usableHeight, truncated; the panel Y values in loadUiBitmaps add
     * statusBarHeight to it.
     */
    public static int scaleByUsableHeight(float paramFloat) {
        int k = usableHeight;
        float f = (float)k;
        paramFloat *= f;
        return (int)paramFloat;
    }

    /**
     * Computes the same value as centerXInScreen.
     */
    public static int centerXInScreenAlt(Bitmap paramBitmap) {
        int i = screenWidth - paramBitmap.getWidth();
        return i / 2;
    }

    /**
     * X that leaves paramInt pixels between the bitmap's right edge and the right edge of the
     * screen.
     */
    public static int rightAlignOffset(Bitmap paramBitmap, int paramInt) {
        int i = screenWidth - paramBitmap.getWidth();
        return i - paramInt;
    }

    /**
     * Reads the asset named "b_" plus the resource entry name into the shared decodeBuffer. The
     * leading bytes go to NA.bytesIn and their count to NA.lengths at NA.lengthKey, then NA.n4() runs. The same count
     * of bytes is copied back from NA.bytesOut before the whole length is decoded.
     */
    public static Bitmap loadResourceBitmap(int paramInt)
    {
      // Starts at the 640 cap and is lowered only when the read is shorter.
      int m2 = 640;
      // getResourceEntryName gives the bare name, so R.drawable.bg_main reads the asset
      // "b_bg_main".
      String str = "b_" + resources.getResourceEntryName(paramInt);
      int length = 0;
      try (InputStream input = activity.getAssets().open(str)) {
          length = input.read(decodeBuffer);
          if (length <= 640) {
              m2 = length / 16 * 16;
          }

          // Up to the first 640 bytes (a multiple of 16) are passed through NA before decoding
          for (int n2 = 0; n2 < m2; ++n2) {
              NA.bytesIn.put(n2, decodeBuffer[n2]);
          }

          NA.lengths.put(NA.lengthKey, m2);
      } catch (IOException localIOException1) {
          // With m2 at 0 nothing is copied back from NA.bytesOut, and length is still 0, so
          // decodeByteArray is given an empty range.
          m2 = 0;
          localIOException1.printStackTrace();
      }
      // Runs whether or not the read succeeded.
      NA.n4();
      for (int i2 = 0; i2 < m2; i2++) {
          decodeBuffer[i2] = NA.bytesOut.get(i2);
      }
      // The whole read length is decoded, with only the first m2 bytes replaced from NA.bytesOut.
      Bitmap localBitmap = BitmapFactory.decodeByteArray(decodeBuffer, 0, length);
      return localBitmap;
    }

     /**
      * Four points stepping left and down from the lower right, all placed as fractions of screen
      * width. On 720x1280, point 0 is (655, 1208) and point 1 is (561, 1227). Each call creates
      * new Point objects, replacing any from an earlier run.
      */
     public static void initBubblePoints() {
        int k = screenHeight;

        for (int i = 0; i < 4; i++) {
            bubblePoints[i] = new Point();
        }

        int l = screenWidth;

        bubblePoints[0].x = (int) (l * 0.91);
        bubblePoints[0].y = k - (int) (l * 0.1);

        bubblePoints[1].x = (int) (l * 0.78);
        bubblePoints[1].y = k - (int) (l * 0.074);

        bubblePoints[2].x = (int) (l * 0.685);
        bubblePoints[2].y = k - (int) (l * 0.058);

        bubblePoints[3].x = (int) (l * 0.61);
        bubblePoints[3].y = k - (int) (l * 0.05);
    }
    
    /**
     * Uses the same even layoutScale scaling as loadScaledResource.
     */
    public static Bitmap loadLayoutScaledBitmap(int paramInt) {
      Bitmap bitmap = loadResourceBitmap(paramInt);

      int width = bitmap.getWidth();

      int height = bitmap.getHeight();

      Bitmap localBitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * layoutScale), (int) (height * layoutScale), true);
      return localBitmap;
    }

     /**
      * Mode 0 uses 68-pixel reference bubbles and the other modes use 56; at layoutScale 1.125
      * that is 76 or 63. Row spacing is 0.88 of the height, for example 66 for a 76-pixel bubble.
      */
     public static void initBubbleSprites() {
        if (MainActivity.gameMode == 0) {
            bubbleSize = (int) (68.0F * layoutScale);
        } else {
            bubbleSize = (int) (56.0F * layoutScale);
        }

        bubbleHeight = bubbleSize;

        bubbleHalfWidth = bubbleSize / 2;
        bubbleHalfHeight = bubbleHeight / 2;
        bubbleSpacing = (int) (0.88 * bubbleHeight);
        bubbleHalfSpacing = bubbleSpacing / 2;

        // When isTallScreen is true the row starts one bubbleSize lower; both fields get the same
        // value in each branch.
        if (!isTallScreen) {
            bubbleRowTopY = shooterY - (int) (bubbleHeight * 2.2F);
            bubbleRowTopYAlt = shooterY - (int) (2.2F * bubbleHeight);
        } else {
            bubbleRowTopY = shooterY - (int) (bubbleHeight * 2.2F) + bubbleSize;
            bubbleRowTopYAlt = shooterY - (int) (2.2F * bubbleHeight) + bubbleSize;
        }

        if (MainActivity.gameMode == 0) {
            int n;
            if (screenHeight <= 320) {
                n = 16000;
            } else if (screenHeight <= 480) {
                n = 10000;
            } else if (screenHeight <= 854) {
                n = 10000;
            } else {
                n = 6000;
            }
            int j = n / screenHeight;

            // A quarter of the row pitch, passed as the argument to BubbleHelper.randomRange for
            // each line.
            int k = (int) (bubbleSpacing * 0.25);

            dangerLineY0 = bubbleRowTopY - bubbleSpacing * 12 - bubbleHeight / 2 - BubbleHelper.randomRange(k);
            dangerLineY1 = bubbleRowTopY - (int) (10.5 * bubbleSpacing) - bubbleHeight / 2 - BubbleHelper.randomRange(k);
            dangerLineY2 = bubbleRowTopY - bubbleSpacing * 9 - bubbleHeight / 2 - BubbleHelper.randomRange(k);
            dangerLineY3 = bubbleRowTopY - (int) (7.5 * bubbleSpacing) - bubbleHeight / 2 - BubbleHelper.randomRange(k) - j / 2;
            dangerLineY4 = bubbleRowTopY - bubbleSpacing * 6 - bubbleHeight / 2 - BubbleHelper.randomRange(k) - j / 2;
            dangerLineY5 = bubbleRowTopY - (int) (4.5 * bubbleSpacing) - bubbleHeight / 2 - BubbleHelper.randomRange(k) - j / 2;
            dangerLineY6 = bubbleRowTopY - bubbleSpacing * 2 - bubbleHeight / 2 - BubbleHelper.randomRange(k) / 2 - (int) (j / 1.5);
            dangerLineY7 = bubbleRowTopY - (int) (0.36 * bubbleSpacing) - bubbleHeight / 2 - BubbleHelper.randomRange(k) / 3 - j / 2;
        }

        // Holds (0.8 * bubbleSize) squared, so a 76-pixel bubble gives 60.8 squared, about 3696.6.
        bubbleRadiusSquared = 0.8F * bubbleSize;
        bubbleRadiusSquared *= bubbleRadiusSquared;

        // The sheet is chosen by loadGemsBitmap to match bubbleSize, handed to
        // BubbleHelper.splitBitmap with colorCount, and each resulting entry is rescaled to
        // exactly bubbleSize by bubbleHeight below.
        Bitmap localBitmap3 = loadGemsBitmap(bubbleSize);
        Bitmap[] arrayOfBitmap = new Bitmap[colorCount];

        BubbleHelper.splitBitmap(localBitmap3, arrayOfBitmap, colorCount);

        // Slots 4, 5 and 6 take entries 5, 6 and 4; the other slots keep their own index.
        colorOrder[0] = 0;
        colorOrder[1] = 1;
        colorOrder[2] = 2;
        colorOrder[3] = 3;
        colorOrder[4] = 5;
        colorOrder[5] = 6;
        colorOrder[6] = 4;
        colorOrder[7] = 7;

        for (int i = 0; i < colorCount; i++) {
          colorBubbleBitmaps[i] = Bitmap.createScaledBitmap(arrayOfBitmap[colorOrder[i]], bubbleSize, bubbleHeight, true);
        }

        Bitmap localBitmap1 = loadResourceBitmap(R.drawable.mask_aim_0);
        aimBubbleBitmaps[0] = Bitmap.createScaledBitmap(localBitmap1, bubbleSize, bubbleHeight, true);

        localBitmap1 = loadResourceBitmap(R.drawable.mask_aim_1);
        aimBubbleBitmaps[1] = Bitmap.createScaledBitmap(localBitmap1, bubbleSize, bubbleHeight, true);

        localBitmap1 = loadResourceBitmap(R.drawable.mask_aim_2);
        aimBubbleBitmaps[2] = Bitmap.createScaledBitmap(localBitmap1, bubbleSize, bubbleHeight, true);

        localBitmap1 = loadResourceBitmap(R.drawable.mask_aim_3);
        aimBubbleBitmaps[3] = Bitmap.createScaledBitmap(localBitmap1, bubbleSize, bubbleHeight, true);

        shooterBitmap = loadResourceBitmap(R.drawable.mask_shooter);

        // Combines every color with each of the four aim masks and once with the shooter mask,
        // giving 8 x 4 plus 8 bitmaps.
        for (int i = 0; i < colorCount; i++) {
          for (int l = 0; l < directionCount; l++) {
            mergedBubbleBitmaps[i][l] = BubbleHelper.applyMask(colorBubbleBitmaps[i], aimBubbleBitmaps[l]);
          }
          mergedArrowBitmaps[i] = BubbleHelper.applyMask(colorBubbleBitmaps[i], shooterBitmap);
        }

        // overlay_0 alone sets the size that all five pop frames are scaled to.
        Bitmap localBitmap2 = loadResourceBitmap(R.drawable.overlay_0);
        arrowHeight = (int) (layoutScale * localBitmap2.getHeight());
        arrowWidth = (int) (layoutScale * localBitmap2.getWidth());

        // Modes 1 and 2 shrink the frames to 0.9333 of that size, so a 120-pixel side becomes 112.
        if (MainActivity.gameMode == 1 || MainActivity.gameMode == 2) {
            arrowWidth = (int) (0.93333334F * arrowWidth);
            arrowHeight = (int) (0.93333334F * arrowHeight);
        }

        bubbleHalfDrawHeight = arrowHeight / 2;
        bubbleHalfDrawWidth = arrowWidth / 2;

        popBubbleBitmaps[0] = Bitmap.createScaledBitmap(localBitmap2, arrowWidth, arrowHeight, true);

        localBitmap1 = loadResourceBitmap(R.drawable.overlay_1);
        popBubbleBitmaps[1] = Bitmap.createScaledBitmap(localBitmap1, arrowWidth, arrowHeight, true);

        localBitmap1 = loadResourceBitmap(R.drawable.overlay_2);
        popBubbleBitmaps[2] = Bitmap.createScaledBitmap(localBitmap1, arrowWidth, arrowHeight, true);

        localBitmap1 = loadResourceBitmap(R.drawable.overlay_3);
        popBubbleBitmaps[3] = Bitmap.createScaledBitmap(localBitmap1, arrowWidth, arrowHeight, true);

        localBitmap1 = loadResourceBitmap(R.drawable.overlay_4);
        popBubbleBitmaps[4] = Bitmap.createScaledBitmap(localBitmap1, arrowWidth, arrowHeight, true);

        Ball.loadBallBitmaps();
    }

    /**
     * Stretches the image to the full screen, ignoring its own aspect ratio.
     */
    public static void loadBackground() {
        Bitmap localBitmap1 = loadResourceBitmap(R.drawable.bg_main);

        backgroundBitmap = localBitmap1;

        Bitmap localBitmap2 = backgroundBitmap;
        
        int j = screenWidth;
        
        int k = screenHeight;

        Bitmap localBitmap3 = Bitmap.createScaledBitmap(localBitmap2, j, k, true);

        backgroundBitmap = localBitmap3;
    }

     /**
      * Centers a row of buttonCount bubble-wide slots using buttonCount and bubbleSize as set by
      * initLevelLayout. With 9 buttons, bubbleSize 76 and a 720-wide screen, buttonStartX is 18,
      * buttonRightX is 702, and the end slot centers are 56 and 664. A row wider than the screen
      * makes buttonStartX negative.
      */
     public static void computeButtonPositions() {

        int i = buttonCount;

        int j = bubbleSize;
        int k = screenWidth - i * j;
        k /= 2;
        buttonStartX = k;

        i = screenWidth;
        k = buttonStartX;
        i -= k;
        buttonRightX = i;


        j = bubbleSize;
        i = k + j / 2;
        buttonLeftCenterX = i;

        j = buttonRightX;
        k = bubbleSize / 2;
        i = j - k;
        buttonRightCenterX = i;

    }

     /**
      * Loads the shared panels and labels and places them at fractions of usableHeight below
      * statusBarHeight; on a 720x1280 xhdpi screen, 0.15 gives 177 + 100 = 277.
      */
     public static void loadUiBitmaps() {
     Bitmap localBitmap;

     Bitmap localBitmap5 = loadResourceBitmap(R.drawable.bg_game);
     
      backdropBitmap = localBitmap5;
      
        // The backdrop covers only the area below the top bar, while bg_main covers the full
        // screen.
        localBitmap5 = Bitmap.createScaledBitmap(backdropBitmap, usableWidth, usableHeight, true);

        backdropBitmap = localBitmap5;

        // bar_strip and ceiling_bar are stretched to screen width with aspect-kept height.
        localBitmap5 = loadFitBoundsBitmap(R.drawable.bar_strip);
        aimBitmap = localBitmap5;

        aimBitmapHalfHeight = aimBitmap.getHeight() / 2;

        localBitmap5 = loadFitBoundsBitmap(R.drawable.ceiling_bar);

        cannonBitmap = localBitmap5;
        
        localBitmap5 = loadScaledResource(R.drawable.panel_game_over);

        menuBitmap = localBitmap5;
        
        int j = centerXInScreen(menuBitmap);
        
        menuBitmapCenterX = j;

        j = scaleByUsableHeight(0.15F);
        
        int k3 = statusBarHeight;
        
        j += k3;
        
        menuBitmapY = j;

        glowBitmaps[0] = loadScaledResource(R.drawable.star_small_full);
        glowBitmaps[1] = loadScaledResource(R.drawable.star_small_empty);

        localBitmap5 = loadScaledResource(R.drawable.panel_level_done);

        soundBitmap = localBitmap5;

        j = centerXInScreen(soundBitmap);

        soundBitmapCenterX = j;

        j = scaleByUsableHeight(0.15F);
        
        k3 = statusBarHeight;
        
        j += k3;
        
        soundBitmapY = j;

        j = scaleByUsableHeight(0.3F);
        
        k3 = statusBarHeight;
        
        j += k3;
        
        nextBitmapY = j;
        nextBitmapYCopy = nextBitmapY;
        
        localBitmap5 = loadScaledResource(R.drawable.label_score);

        restartBitmap = localBitmap5;
        
        localBitmap5 = loadScaledResource(R.drawable.label_new_best);

        quitBitmap = localBitmap5;

        buttonBitmaps[0] = loadScaledResource(R.drawable.star_empty);
        buttonBitmaps[1] = loadScaledResource(R.drawable.star_full);

        j = scaleByUsableHeight(0.35F);
        
        k3 = statusBarHeight;
        
        j += k3;
        
        scoreY = j;

        // Three slots side by side, one star width apart, with the middle one centered; a 100-wide
        // star on a 720-wide screen gives 210, 310 and 410.
        int width = buttonBitmaps[0].getWidth();
        
        buttonXPositions[1] = centerXInScreen(buttonBitmaps[0]);

        buttonXPositions[0] = buttonXPositions[1] - width;

        buttonXPositions[2] = width + buttonXPositions[1];

        localBitmap = loadScaledResource(R.drawable.panel_level_failed);

        pauseBitmap = localBitmap;

        int i = centerXInScreen(pauseBitmap);

        pauseBitmapCenterX = i;

        j = scaleByUsableHeight(0.25f);
        int k = statusBarHeight;
        j += k;
        pauseBitmapY = j;

        localBitmap = loadScaledResource(R.drawable.panel_help);
        helpBitmap = localBitmap;

        // The digit sheets are kept at their decoded size, not scaled.
        bubbleFrameBitmap = loadResourceBitmap(R.drawable.digits_level);
        bubbleFrameBitmap2 = loadResourceBitmap(R.drawable.digits_hud);
        bubbleFrameBitmap3 = loadResourceBitmap(R.drawable.digits_result);

        // Reads cannonBitmap, so it must stay after the ceiling_bar load above.
        localBitmap = cannonBitmap;
        k = localBitmap.getHeight();
        k = k / 2;
        cannonHalfHeight = k;
    }

    /**
     * Opens the store listing for this app's own package through an ACTION_VIEW intent with a
     * market: URI built from the package name.
     */
    public static void openMarketPage () {
      Uri localUri = Uri.parse(String.format("market://details?id=%s", activity.getPackageName()));
      Intent localIntent = new Intent(Intent.ACTION_VIEW).setData(localUri);
      activity.startActivity(localIntent);
    }
}
