/*
 * Static helpers shared by the game: bitmap building (a stretched edge strip, tile splitting,
 * masking), a small random-draw pool, end points for ball motion, and typed reads and writes on a
 * SharedPreferences file. The bitmap helpers read GameLayout's static layout fields, so those must
 * be set first. The preference methods use the static prefs and prefsEditor, which loadPreferences
 * creates from GameLayout.activity, and each setter commits at once.
 */
package com.game.bubbleshoot;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.FloatMath;

import java.util.Random;

public class BubbleHelper {

	/**
	 * Scales val by screenHeight / 1279; e.g. 100 on a 2558-pixel-tall screen gives 200.
	 */
	public static float scaleToScreen(float val) {
		return (val / 1279.0F) * (GameLayout.screenHeight);
	}

    /**
     * Builds a bitmap of screen width by usable height from src scaled by layoutScale, stretching
     * only selected bands so the rest keeps its proportions. It overwrites the shared static
     * srcRect and dstRect.
     */
    public static Bitmap createEdgeStrip(Bitmap src) {
        int outerW = GameLayout.screenWidth;
        int outerH = GameLayout.usableHeight;
        
        Bitmap composite = Bitmap.createBitmap(outerW, outerH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composite);
        int sw = src.getWidth();
        int sh = src.getHeight();
        int scaledW = (int)(sw * GameLayout.layoutScale);
        int scaledH = (int)(sh * GameLayout.layoutScale);
        Bitmap scaled = Bitmap.createScaledBitmap(src, scaledW, scaledH, true);
        
        // Scaled by width: the top third is copied as is, the middle third is stretched, and the
        // bottom part is placed to end at screen height minus the status bar. Example: scaledH
        // 300, screen height 1280, status bar 40 gives third 100 and destMiddleY1 = 1240 - 100 =
        // 1140, so rows 100..200 stretch to 100..1140 and rows 200..300 land at 1140..1240.
        if (GameLayout.isScaleByWidth) {
        	int third = scaledH / 3;
        	int twoThirds = third + third;
        	int destMiddleY1 = GameLayout.screenHeight - GameLayout.statusBarHeight - (scaledH - twoThirds);
        	int destMiddleY2 = GameLayout.screenHeight - GameLayout.statusBarHeight;
            srcRect.set(0, 0, scaledW, third);
            dstRect.set(0, 0, scaledW, third);
            canvas.drawBitmap(scaled, srcRect, dstRect, null);
            srcRect.set(0, third, scaledW, twoThirds);
            dstRect.set(0, third, scaledW, destMiddleY1);
            canvas.drawBitmap(scaled, srcRect, dstRect, null);
            srcRect.set(0, twoThirds, scaledW, scaledH);
            dstRect.set(0, destMiddleY1, scaledW, destMiddleY2);
            canvas.drawBitmap(scaled, srcRect, dstRect, null);
        } else {
        	int leftSrc = (int)(scaledW * 0.01f);
        	int leftDst = leftSrc;
        	srcRect.set(0, 0, leftSrc, scaledH);
        	dstRect.set(0, 0, leftDst, scaledH);
            canvas.drawBitmap(scaled, srcRect, dstRect, null);
            srcRect.set(leftSrc, 0, leftSrc + 1, scaledH);
            dstRect.set(leftDst, 0, outerW / 2 - (scaledW / 2 - (leftSrc + 1)), scaledH);
            canvas.drawBitmap(scaled, srcRect, dstRect, null);
            srcRect.set(leftSrc + 1, 0, scaledW - (leftSrc + 1), scaledH);
            dstRect.set(outerW / 2 - (scaledW / 2 - (leftSrc + 1)), 0, outerW - (outerW / 2 - (scaledW / 2 - (leftSrc + 1))), scaledH);
            canvas.drawBitmap(scaled, srcRect, dstRect, null);
            srcRect.set(scaledW - (leftSrc + 1), 0, scaledW - leftSrc, scaledH);
            dstRect.set(outerW - (outerW / 2 - (scaledW / 2 - (leftSrc + 1))), 0, outerW - leftSrc, scaledH);
            canvas.drawBitmap(scaled, srcRect, dstRect, null);
            srcRect.set(scaledW - leftSrc, 0, scaledW, scaledH);
            dstRect.set(outerW - leftSrc, 0, outerW, scaledH);
            canvas.drawBitmap(scaled, srcRect, dstRect, null);
        }
        return composite;
    }

    /**
     * Scratch rectangles reused by createEdgeStrip.
     */
    public static Rect srcRect = new Rect(), dstRect = new Rect();

    /**
     * Cuts src into count equal-width tiles from left to right, each a new bitmap in
     * outTiles[0..count-1], which must have room for count entries. Columns left over from integer
     * division are dropped; e.g. width 130 split into 4 gives 32-pixel tiles and ignores the last
     * 2 columns.
     */
    public static void splitBitmap(Bitmap src, Bitmap[] outTiles, int count) {
        int tileW = src.getWidth() / count;
        int tileH = src.getHeight();
        Rect rs = new Rect(), rd = new Rect();
        rd.set(0, 0, tileW, tileH);
        for (int i = 0; i < count; i++) {
            outTiles[i] = Bitmap.createBitmap(tileW, tileH, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(outTiles[i]);
            rs.set(i * tileW, 0, tileW * (i + 1), tileH);
            c.drawBitmap(src, rs, rd, null);
        }
    }

    /**
     * Draws the mask first, then img with SRC_IN, so img shows only where the mask has alpha and
     * takes that alpha. The mask is drawn unscaled at the origin, so it lines up with img only
     * when the sizes match.
     */
    public static Bitmap applyMask(Bitmap img, Bitmap mask) {
        Bitmap output = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint p = new Paint();
        Rect rect = new Rect(0, 0, img.getWidth(), img.getHeight());
        p.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        p.setColor(0xff000000);
        canvas.drawBitmap(mask, 0, 0, null);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(img, rect, rect, p);
        return output;
    }

    /**
     * Fixed 100-slot bag; a 101st addToPool without clearPool throws
     * ArrayIndexOutOfBoundsException.
     */
    static int[] pool = new int[100];
    static int poolSize = 0;

    public static void clearPool() {
    	poolSize = 0;
    }
    public static void addToPool(int val) {
    	pool[poolSize++] = val;
    }
    /**
     * Removes and returns a random entry by moving the last entry into its slot, so order isn't
     * kept; returns -1 when empty. Example: pool [4, 7, 9] with idx 0 returns 4 and leaves [9, 7].
     */
    public static int takeRandomFromPool() {
        int result = -1;
        if (poolSize > 0) {
            int idx = nextPositiveRandom() % poolSize;
            result = pool[idx];
            pool[idx] = pool[poolSize - 1];
            poolSize--;
        }
        return result;
    }

    static Random random = new Random();

    /**
     * limit must be positive; the result lies in 0..limit-1, and random.nextInt throws
     * IllegalArgumentException otherwise.
     */
    public static int randomRange(int limit) {
        return random.nextInt(limit);
    }

    public static int randomBelow(int limit) {
        return random.nextInt(limit);
    }

    /**
     * Maps a negative r to -(r + 1), so Integer.MIN_VALUE becomes MAX_VALUE without overflow and
     * every result lies in 0..MAX_VALUE.
     */
    public static int nextPositiveRandom() {
        int r = random.nextInt();
        return r < 0 ? -(r + 1) : r;
    }

    /**
     * Offsets (x, y) by speed pixels along the unit vector of (dx, dy), forward or backward as the
     * case needs. Example: x 100, y 100, dx 3, dy 4, speed 10 gives dist 5 and an offset of (6,
     * 8). If dx and dy are both 0 each offset is NaN and every result casts to 0.
     */
    public static void computeReflection(BallMotion mo, ReflectedPoints refPts) {
        float dist = FloatMath.sqrt(mo.dx * mo.dx + mo.dy * mo.dy);
        switch (mo.direction) {
            // For either sign of dx, (x, y) gets the end with the smaller x and (x2, y2) the end
            // with the larger x; in the example above these are (94, 92) and (106, 108).
            case both:
                if (mo.dx > 0) {
                	refPts.x = (int)(mo.x - (mo.dx * mo.speed) / dist);
                	refPts.y = (int)(mo.y - (mo.dy * mo.speed) / dist);
                	refPts.x2 = (int)(mo.x + (mo.dx * mo.speed) / dist);
                	refPts.y2 = (int)(mo.y + (mo.dy * mo.speed) / dist);
                } else {
                	refPts.x = (int)(mo.x + (mo.dx * mo.speed) / dist);
                	refPts.y = (int)(mo.y + (mo.dy * mo.speed) / dist);
                	refPts.x2 = (int)(mo.x - (mo.dx * mo.speed) / dist);
                	refPts.y2 = (int)(mo.y - (mo.dy * mo.speed) / dist);
                }
                break;
            // Both sign branches pick the end with the larger x; only x and y are set here, as in
            // every case but both.
            case xBig:
                if (mo.dx > 0) {
                	refPts.x = (int)(mo.x + (mo.dx * mo.speed) / dist);
                	refPts.y = (int)(mo.y + (mo.dy * mo.speed) / dist);
                } else {
                	refPts.x = (int)(mo.x - (mo.dx * mo.speed) / dist);
                	refPts.y = (int)(mo.y - (mo.dy * mo.speed) / dist);
                }
                break;
            // Picks the end with the smaller x.
            case xSmall:
                if (mo.dx > 0) {
                	refPts.x = (int)(mo.x - (mo.dx * mo.speed) / dist);
                	refPts.y = (int)(mo.y - (mo.dy * mo.speed) / dist);
                } else {
                	refPts.x = (int)(mo.x + (mo.dx * mo.speed) / dist);
                	refPts.y = (int)(mo.y + (mo.dy * mo.speed) / dist);
                }
                break;
            // Picks the end with the larger y, using the sign of dy.
            case yBig:
                if (mo.dy > 0) {
                	refPts.x = (int)(mo.x + (mo.dx * mo.speed) / dist);
                	refPts.y = (int)(mo.y + (mo.dy * mo.speed) / dist);
                } else {
                	refPts.x = (int)(mo.x - (mo.dx * mo.speed) / dist);
                	refPts.y = (int)(mo.y - (mo.dy * mo.speed) / dist);
                }
                break;
            // Picks the end with the smaller y.
            case ySmall:
                if (mo.dy > 0) {
                	refPts.x = (int)(mo.x - (mo.dx * mo.speed) / dist);
                	refPts.y = (int)(mo.y - (mo.dy * mo.speed) / dist);
                } else {
                	refPts.x = (int)(mo.x + (mo.dx * mo.speed) / dist);
                	refPts.y = (int)(mo.y + (mo.dy * mo.speed) / dist);
                }
                break;
        }
    }

    public static void setFlag(String key) {
    	prefsEditor.putBoolean(key, true);
    	prefsEditor.commit();
    }

    public static boolean getFlag(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * The key is "s5" plus the level number, e.g. level 12 uses "s512"; getLevelScore returns 0
     * for a level never stored.
     */
    public static void setLevelScore(int lvl, int scr) {
    	prefsEditor.putInt("s5" + lvl, scr);
    	prefsEditor.commit();
    }

    public static int getLevelScore(int lvl) {
        return prefs.getInt("s5" + lvl, 0);
    }

    /**
     * Returns true when "s2" was absent, storing 1 at that point, or when it still holds 1; any
     * other stored value gives false.
     */
    public static boolean isFirstLaunch() {
        boolean res = true;
        int f = prefs.getInt("s2", -1);
        if (f != -1) {
            if (f != 1) res = false;
        } else {
        	prefsEditor.putInt("s2", 1);
        	prefsEditor.commit();
        }
        return res;
    }

    /**
     * -100 marks a missing key; the first call stores and returns 5.
     */
    public static int getInitialShots() {
    	int shots = prefs.getInt("s3", -100);
        if (shots == -100) {
            shots = 5;
            prefsEditor.putInt("s3", shots);
            prefsEditor.commit();
        }
        return shots;
    }

    public static void setLevelLimit(int lvl) {
    	prefsEditor.putInt("s4", lvl);
    	prefsEditor.commit();
    }
    /**
     * Any stored value below 99, including the missing-key -100, is raised to 99 and saved, so the
     * result is never below 99.
     */
    public static int getLevelLimit() {
        int lvl = prefs.getInt("s4", -100);
        if (lvl < 99) {
        	setLevelLimit(99);
        	return 99;
        }
        return lvl;
    }

    /**
     * Same key scheme as setLevelScore, with the prefix "s7".
     */
    public static void setLevelBest(int lvl, int scr) {
    	prefsEditor.putInt("s7" + lvl, scr);
    	prefsEditor.commit();
    }
    public static int getLevelBest(int lvl) {
        return prefs.getInt("s7" + lvl, 0);
    }

    /**
     * Checks only the Wi-Fi interface, and counts connecting as connected; returns false with no
     * activity, no manager or on any exception.
     */
    public static boolean isNetworkConnected() {
        if (GameLayout.activity == null) return false;
        try {
            ConnectivityManager cm = (ConnectivityManager) GameLayout.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                return info.getState() == NetworkInfo.State.CONNECTED || info.getState() == NetworkInfo.State.CONNECTING;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Compares the width in dp (pixels / density) with 600; e.g. 1200 px at density 2.0 gives 600
     * and counts as a tablet. Needs GameLayout.activity to be set.
     */
    public static boolean isTablet() {
        return GameLayout.screenWidth / GameLayout.activity.getResources().getDisplayMetrics().density >= 600;
    }

    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;

	/**
	 * Must run before any preference getter or setter, since they use prefs and prefsEditor
	 * directly.
	 */
	public static void loadPreferences() {
		prefs = GameLayout.activity.getSharedPreferences("s1", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

    public static void setLock8(int val) {
    	prefsEditor.putInt("lk8", val);
    	prefsEditor.commit();
    }

    public static void setLock10(int val) {
    	prefsEditor.putInt("lk10", val);
    	prefsEditor.commit();
    }

    public static void setLock11(int val) {
    	prefsEditor.putInt("lk11", val);
    	prefsEditor.commit();
    }

    public static String getSavedName() {
        return prefs.getString("s8", "");
    }

    public static void setSavedName(String nm) {
    	prefsEditor.putString("s8", nm);
    	prefsEditor.commit();
    }
}
