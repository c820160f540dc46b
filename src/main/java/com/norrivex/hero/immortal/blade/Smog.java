/*
 * Pooled short-lived sprite effect, such as smoke, whose look depends on a type index from 0 to
 * 40. One of the create overloads resets the state and starts the effect, Run advances it by one
 * tick, fading, scaling and moving it up, and draw picks a rendering path by type. The effect
 * turns itself off in Run once alpha drops to 10 or below, so the same object can be reused by
 * calling create again.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class Smog {
    /**
     * frameCounts and speedTable have one entry per type (41 each). scaleTable holds one pair per
     * type: the start scale, then the step per tick.
     */
    public static final int[] frameCounts = {25, 8, 8, 8, 20, 10, 10, 8, 10, 10, 10, 15, 8, 25, 10, 20, 10, 20, 20, 30, 6, 20, 30, 20, 15, 20, 10, 10, 25, 15, 10, 15, 8, 15, 10, 10, 8, 15, 15, 8, 10};
    public static final float[] scaleTable = {1.0f, 0.15f, 1.0f, -0.05f, 1.0f, -0.05f, 1.0f, -0.05f, 1.0f, -0.02f, 1.0f, -0.02f, 1.0f, 0.05f, 1.0f, -0.05f, 1.0f, -0.02f, 1.0f, 0.06f, 1.0f, -0.02f, 1.0f, 0.08f, 1.0f, -0.05f, 1.0f, -0.05f, 1.0f, -0.05f, 1.0f, -0.05f, 1.0f, 0.01f, 1.0f, 0.03f, 1.0f, 0.03f, 1.0f, 0.04f, 1.0f, 0.2f, 1.0f, -0.02f, 1.2f, -0.01f, 1.2f, -0.01f, 1.0f, 0.05f, 1.0f, 0.2f, 1.0f, 0.2f, 1.0f, 0.2f, 1.0f, 0.2f, 1.0f, 0.05f, 1.0f, 0.05f, 1.0f, 0.05f, 1.0f, -0.05f, 1.0f, 0.05f, 1.0f, -0.05f, 1.0f, 1.0f, 1.0f, 0.5f, 1.0f, 0.05f, 1.0f, 0.05f, 1.0f, -0.05f, 1.0f, 0.5f};
    public static final int[] speedTable = {1, 20, 10, 20, 2, 0, 0, 10, 0, 2, 10, 1, 40, 0, 0, 10, 2, 3, 3, 5, 0, 0, 1, 15, 5, 0, 0, 0, 5, 5, 0, 0, 20, 0, 0, 0, 0, 0, 0, 50, 0};
    /**
     * One shared OVERLAY mode, used by draw's default path for all instances.
     */
    public static PorterDuffXfermode blendMode = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
    public int alpha;
    public int count;
    public int frames;
    public int fadeStep;
    public int posX;
    public int posY;
    public int tick;
    public int speed;
    public int type;
    public boolean active;
    public Bitmap[] images;
    public Paint paint = new Paint();
    public float scale, scaleStep;
    public int angle;

    public Smog(Bitmap[] bmps) {
        images = bmps;
        active = false;
    }

    public void destroy() {
        this.images = null;
    }

    public void create(float cenX, float cenY, int type) {
        int src = MMain.getRandomInt(5);
        tick = 0;
        active = true;
        this.type = type;
        // With random src 2 and type 0: frames is 29, fadeStep is 250/29 = 8, the start point is
        // 10 higher, alpha is 190 and speed is 3.
        frames = frameCounts[type] + (src * 2);
        // Integer division, so fadeStep is 0 whenever frames is more than 250.
        fadeStep = 250 / frames;
        posX = (int) cenX;
        posY = (int) cenY - (5 * src);
        alpha = 250 - (src * 30);
        int idx = type * 2;
        scale = scaleTable[idx];
        scaleStep = scaleTable[idx + 1];
        speed = speedTable[type] + src;
    }

    /**
     * The caller gives the scale and step, and the start alpha is always 250. For types 30 and 31
     * the angle turns by 45 every second call: count 0 and 1 give 12 plus src * 12, and count 2
     * and 3 give 57 plus src * 12.
     */
    public void create(float cenX, float cenY, int type, float scale, float scaleStep) {
        int src = MMain.getRandomInt(5);
        tick = 0;
        active = true;
        this.type = type;
        frames = frameCounts[type];
        fadeStep = 250 / frames;
        posX = (int) cenX;
        posY = (int) cenY - (5 * src);
        alpha = 250;
        this.scale = scale;
        this.scaleStep = scaleStep;
        speed = speedTable[type] + src;
        if (type == 30 || type == 31) {
            angle = 12 + (45 * (count / 2)) + (src * 12);
            count++;
        }
    }

    /**
     * Fixed position with no random offset. The step is 2% of the scale, so scale 1.5 grows by
     * 0.03. The caller sets the speed.
     */
    public void create(float cenX, float cenY, int type, float scale, int speed) {
        tick = 0;
        active = true;
        this.type = type;
        frames = frameCounts[type];
        fadeStep = 250 / frames;
        posX = (int) cenX;
        posY = (int) cenY;
        alpha = 250;
        this.scale = scale;
        scaleStep = scale * 0.02f;
        this.speed = speed;
    }

    public void create(float cenX, float cenY, int type, float scale, float scaleStep, int angle) {
        int src = MMain.getRandomInt(5);
        tick = 0;
        active = true;
        this.type = type;
        frames = frameCounts[type];
        fadeStep = 250 / frames;
        posX = (int) cenX;
        posY = (int) cenY - (5 * src);
        alpha = 250;
        this.scale = scale;
        this.scaleStep = scaleStep;
        // Speed 0 keeps these effects in place, and only their scale and alpha change.
        speed = 0;

        if (type == 30) {
            this.angle = 45 + angle + 12 + (src * 12);
        } else if (type == 31 || type == 33 || type == 37 || type == 38) {
            this.angle = angle - 20 + (src * 10);
        } else this.angle = angle;
        count++;
    }

    public void Run() {
        if (!active) return;
        // This is the end condition. The move below still runs on the tick that turns the effect
        // off.
        if (alpha <= 10) {
            active = false;
        } else {
            tick++;

            // Type 30 grows for ticks 1 and 2, then fades while shrinking by the same step.
            if (type == 30) {
                if (tick < 3) {
                    scale += scaleStep;
                } else {
                    alpha -= fadeStep;
                    scale -= scaleStep;
                }
            }
            else if (type == 31 || type == 33 || type == 37 || type == 38) {
                if (tick < 3) scale += scaleStep;
                else {
                    alpha -= fadeStep;
                    // These types stop shrinking once scale is no longer above 0.5, while alpha
                    // keeps falling.
                    if (scale > 0.5f) scale -= scaleStep;
                }
            } else {
                // Every other type holds its full alpha for the first five ticks, then fades and
                // changes scale by scaleStep each tick.
                if (tick > 5) {
                    alpha -= fadeStep;
                    scale += scaleStep;
                }
            }
            if (alpha < 0) alpha = 0;
        }
        // A negative dy moves the effect up the screen by speed on every tick.
        move(0, -speed);
    }

    public void draw(Canvas canvas) {
        if (!active) return;
        Bitmap bmp = images[type];
        if (type == 16 || type == 24 || type == 29 || type == 34) {
            // The rotation angle is tick times 60, so these types spin 60 per tick.
            MDraw.drawScrewRotate(canvas, bmp, posX, posY, (tick * 60), alpha, scale, scale / 2f);
        } else if (type == 30 || type == 31 || type == 33 || type == 35 || type == 36 || type == 37 || type == 38 || type == 40) {
            MDraw.drawRotate(canvas, posX, posY, angle, scale, alpha, bmp, false);
        } else if (type == 17 || type == 18 || type == 39) {
            MDraw.drawScaleImage(canvas, posX, posY, bmp, scale, alpha);
        } else {
            canvas.save();
            // Scales around the effect's position, so the bitmap centred below grows and shrinks
            // in place.
            canvas.scale(scale, scale, posX, posY);
            paint.setDither(true);
            paint.setAlpha(alpha);
            paint.setXfermode(blendMode);
            canvas.drawBitmap(bmp, posX - (bmp.getScaledWidth(canvas) / 2), posY - (bmp.getScaledHeight(canvas) / 2), paint);
            // Clears the alpha and transfer mode so the shared paint starts clean on the next
            // draw.
            paint.reset();
            canvas.restore();
        }
    }

    public void move(float dx, float dy) {
        posX += dx;
        posY += dy;
    }
}
