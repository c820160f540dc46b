/*
 * Runs a generic particle. create picks a random variant that lowers alpha and scale and sets the
 * velocity by imageIndex. Run then applies one of several motion and fade rules chosen by kind. A
 * particle that reaches MMain.scrH or fades below its threshold stops being active. Kinds other
 * than 0, 3, 4 and 5 only age.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Effect {
    public Bitmap[] frames;

    public int age;
    public byte kind;
    public int imageIndex;
    public float scale;
    public int alpha;
    public int posX;
    public int posY;


    public int speedX;
    public int speedY;
    public int fadeStep;

    public boolean active;

    public Effect(Bitmap[] frames) {
        this.frames = frames;
        active = false;
    }

    public void Run() {
        if (!active) return;
        age++;
        // Kind 0 rises, since speedY is subtracted, and fades by fadeStep. fadeStep is read only
        // here.
        if (kind == 0) {
            alpha -= fadeStep;
            if (alpha < 10) active = false;

            move(speedX, -speedY);
        } else if (kind == 4) {
            move(speedX, speedY);
            if (posY > MMain.scrH) active = false;
            else {
                alpha--;
                if (alpha < 5) active = false;
            }

        } else   if (kind == 5) {
            move(speedX, speedY);
            if (posY > MMain.scrH) active = false;
            else {
                scale -= 0.002f;
                alpha--;
                if (alpha < 5) active = false;
                else if(scale<0.3f) active = false;
            }

        }
        else if (kind == 3) {
            move(speedX, speedY);
            if (posY > MMain.scrH) active = false;
        }
    }

    public void create(int posX, int posY, int imageIndex, byte kind) {
        this.active = true;
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
        // Example with iMax 2: alpha is 210 and scale is 1.1. For the default image branch this
        // gives speedX 0 and speedY 7.
        int iMax = MMain.getRandomInt(5);
        this.imageIndex = imageIndex;
        this.alpha = 250 - iMax * 20;
        this.scale = 1.5f - iMax * 0.2f;

        // Velocity depends on imageIndex, not on kind, so the same image moves alike under every
        // kind.
        if (imageIndex == 2) {
            this.fadeStep = 1;
            this.speedX = 0;
            this.speedY = 15 - iMax;
        } else if (imageIndex == 4) {
            this.fadeStep = 8;
            this.speedX = 0;
            this.speedY = 5 - iMax;
        } else  if (imageIndex == 5) {
            this.fadeStep = 3;
            this.speedX = iMax - 2;
            this.speedY = 5 - iMax;
        } else if (imageIndex > 10) {
            this.fadeStep = 5;
            if (imageIndex == 12) {
                this.speedX = -3 - iMax;
                this.speedY = 7 - iMax;
            } else {
                this.speedX = iMax - 2;
                this.speedY = 5 - iMax;
            }
        } else {
            this.fadeStep = 10;
            this.speedX = iMax - 2;
            this.speedY = 3 + iMax * 2;
        }
    }

    public void draw(Canvas canvas) {
        // Kind 3 ignores its alpha and scale and always draws at scale 1 and alpha 250. Every
        // branch mirrors the bitmap when speedX is negative.
        if (kind == 3) {
            MDraw.drawRotate(canvas, posX, posY, age * 5, 1, 250, frames[imageIndex], speedX < 0);
        } else if (kind == 5) {
            MDraw.drawRotate(canvas, posX, posY, age * 5 , scale, alpha, frames[imageIndex], speedX < 0);
        } else MDraw.drawScaleImage(canvas, posX, posY, frames[imageIndex], scale, alpha);
    }

    public void move(int speedX, int speedY) {
        posX += speedX;
        posY += speedY;
    }

}
