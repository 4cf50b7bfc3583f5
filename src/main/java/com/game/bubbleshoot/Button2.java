/*
 * Base for rectangular touch buttons: stores position, images and a state id, hit-tests touches
 * against its bounds, and on activation plays the select sound and passes the state id to the
 * owning scene's onStateChanged. attach must run before onActivate, and an image must be set
 * before setPosition, which reads its size.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Point;

public abstract class Button2 {
    protected boolean selected;
    protected int halfWidth, halfHeight;
    protected int x, y;
    protected int right, bottom;
    Bitmap image, overlayImage, altImage;
    BaseScene owner;
    int state;
    boolean locked, disabled;
    public void onActivate() {
        SoundManager.playSound(SoundManager.selectButtonSound);
        owner.onStateChanged(state);
    }
    /**
     * Uses img as both the normal and the selected image, and records the half-sizes that
     * setPosition later uses to centre the button.
     */
    public void centerOn(Bitmap img, Point center) {
    	halfWidth = img.getWidth() / 2;
    	halfHeight = img.getHeight() / 2;
        setImages(img, img, center.x - halfWidth, center.y - halfHeight);
    }
    public void setState(int val) {
        state = val;
    }
    public void setImages(Bitmap normal, Bitmap selected_, int left, int top) {
        image = normal;
        altImage = selected_;
        x = left;
        y = top;
        right = x + image.getWidth();
        bottom = y + image.getHeight();
    }
    public void setImage(Bitmap val) {
        image = val;
    }
    /**
     * The id becomes the state sent to the owner on activation; setState can change it later.
     */
    public void attach(BaseScene owner_, int id) {
        owner = owner_;
        state = id;
    }
    public void setOverlayImage(Bitmap overlayImg) {
    	overlayImage = overlayImg;
    }
    public void setSelected(boolean val) {
        selected = val;
    }
    public void setLocked(boolean val) {
        locked = val;
    }
    public void setPosition(int ptx, int pty) {
        x = ptx - halfWidth;
        y = pty - halfHeight;
        right = x + image.getWidth();
        bottom = y + image.getHeight();
    }
    /**
     * Bounds are inclusive on every side; a locked or disabled button never hits, so BaseScene
     * can't press it.
     */
    public boolean hitTest(int tx, int ty) {
        return ((!locked && !disabled) && ((tx >= x) && (tx <= right) && (ty >= y) && (ty <= bottom)));
    }
    public void setDisabled(boolean val) {
        disabled = val;
    }
}
