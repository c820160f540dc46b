/*
 * Runs buff effects in two modes. The four-argument create binds kinds 6, 8, 9 and 10 to a Hero,
 * and Run then ramps these in, pulses them and fades them out. The six-argument create places any
 * other kind at a fixed point to fade linearly while its scale changes. draw reads target for the
 * bound kinds, so those need the Hero create.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EffectBuf {
    public Bitmap[] frames;

    public int age;
    public int kind;

    public int posX;
    public int posY;

    public int lifeFrames;

    public float scale;
    public float scaleStep;

    public float baseSize;
    public Hero target;
    public int alpha;
    public int unused;
    public int alphaStep;

    public Paint paint = new Paint();

    public boolean active;

    public EffectBuf(Bitmap[] frames) {
        this.frames = frames;
        active = false;
    }

    public void Run() {
        if (!active) return;

        if (age >= this.lifeFrames) {
            this.active = false;
        } else {

            age++;
            // Bound kinds ramp in over ages 1 to 4: scale goes from 0.6 to 0.9 of baseSize and
            // alpha goes from 130 to 220. In the last 50 frames alpha is 4 * (lifeFrames - age),
            // starting at 196.
            if (kind == 6 || kind == 8 || kind == 9 || kind == 10) {
                if (age < 5) {
                    scale = baseSize / 2 + baseSize / 10 * age;
                    alpha = 100 + age * 30;
                } else {
                    scale = baseSize;
                    if (age > lifeFrames - 50) {
                        alpha = (lifeFrames - age) * 4;
                    } else {
                        // Between those windows, alpha pulses on a 100-frame cycle. It drops from
                        // 250 to 152, then climbs from 148 to 246. At age 130, 30 mod 100 gives
                        // 190.
                        if (age % 100 < 50) {
                            alpha = 250 - (age % 100) * 2;
                        } else {
                            alpha = 148 + ((age % 100) - 50) * 2;
                        }
                    }
                }
            } else {
                // With lifeFrames 30, alphaStep is 8. Run stops at age 30 with alpha at 10.
                alpha = Math.max(0, alpha - alphaStep);
                scale += scaleStep;
            }
        }
    }

    /**
     * This create leaves scale, alphaStep and position as they were. Run and draw do not read them
     * for the bound kinds.
     */
    public void create(int kind, int lifeFrames, Hero hero, float baseSize) {
        age = 0;
        unused = 0;
        active = true;
        this.kind = kind;
        this.lifeFrames = lifeFrames;
        this.target = hero;
        this.baseSize = baseSize;
        this.alpha = 250;
    }

    public static final float[] scaleTable = {1, 0.8f, 1, 0.8f, 7, -0.4f, 1, 0.5f, 1, 0.8f, 0.5f, 0.2f};
    public static final int[] frametime = {15, 15, 15, 15, 15, 12};

    public void create(float x, float y, int kind, int lifeFrames, float startSize, float scaleStep) {
        age = 0;
        unused = 0;
        active = true;
        this.kind = kind;

        this.lifeFrames = lifeFrames;
        // Integer division, kept at least 1 so alpha always drops; lifeFrames 0 throws.
        this.alphaStep = Math.max(1, 250 / lifeFrames);
        this.posX = (int) x;
        this.posY = (int) y;

        this.alpha = 250;
        this.scale = startSize;
        this.scaleStep = scaleStep;

    }

    public void destroy() {
        frames = null;
    }

    public static PorterDuffXfermode overlayMode = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);

    public void draw(Canvas canvas) {
        if (!active) return;
        Bitmap img=frames[kind];

        if (kind == 6) {
            // Bound kinds are drawn 130 pixels above the target. Kinds 9 and 10 add 45 degrees to
            // the kind 8 spin.
            MDraw.drawRotate(canvas, target.posX, target.posY - 130, age * 2, scale, alpha, img, false);
        } else if (kind == 8) {
            MDraw.drawScrewRotate(canvas, img,(int)target.posX,(int)target.posY - 130, age * 10,alpha,scale,scale/2);
        } else if (kind == 9||kind == 10) {
            MDraw.drawScrewRotate(canvas, img,(int)target.posX,(int)target.posY - 130, age * 10+45,alpha,scale,scale/2);
        } else {
            // Unbound kinds draw the bitmap once normally. Inside a canvas scale about the point,
            // they draw it again with an overlay blend.
            MDraw.drawScaleImage(canvas, posX, posY, img, scale, alpha);

            canvas.save();
            canvas.scale(scale, scale, posX, posY);

            paint.setDither(true);
            paint.setAlpha(alpha);
            paint.setXfermode(overlayMode);
            canvas.drawBitmap(img, posX - (img.getScaledWidth(canvas) / 2), posY - (img.getScaledHeight(canvas) / 2), paint);

            // reset clears the overlay and alpha from the shared paint. restore undoes the scale.
            paint.reset();
            canvas.restore();
        }
    }

    public void move(float offsetX, float offsetY) {
        posX += offsetX;
        posY += offsetY;
    }
}
