/*
 * Runs a beam particle with two spawn modes. The six-argument create places it on a ring around a
 * point with velocity pointing back toward the centre, and it stays non-fading. The eight-argument
 * create pushes it outward and sets fading. Run slows speed and lowers alpha each frame and
 * deactivates when either reaches zero. speed is also passed to drawRotate in the slot where
 * Effect passes its scale.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class EffectBeam {
    public Bitmap[] frames;

    public int age;
    public int imageIndex;
    public float velocityX;
    public float velocityY;
    public int posX;
    public int posY;
    public float speed;
    public int alpha;
    public int unused;
    public float lifeFrames;
    public int alphaStep;
    public float deceleration;
    public boolean fading;
    public int angle;
    public Hero target;

    public boolean active;

    public EffectBeam(Bitmap[] frames) {
        this.frames = frames;
        active = false;
    }

    public void Run() {
        if (!active) return;
        age++;

        if (fading) {
            velocityX -= MMain.getPercentFloat(velocityX, 15, 100);
            velocityY -= MMain.getPercentFloat(velocityY, 15, 100);

            if (age > 3) {
                speed -= deceleration;
                alpha -= alphaStep;
            }
        } else {
            speed -= deceleration;
            if (age > lifeFrames / 2) {
                alpha -= 20;
            }
        }

        move(velocityX, velocityY);

        if (speed <= 0 || alpha <= 0) this.active = false;
    }

    public void create(float posX, float posY, int imageIndex, int range, int angle, float speed) {
        age = 0;
        unused = 0;
        active = true;
        this.imageIndex = imageIndex;
        this.angle = angle;
        this.fading = false;

        int iMax = MMain.getRandomInt(5);

        // If the offsets come out as 100 and 0 with iMax 2, posX is the point plus 110. velocityX
        // is -6.67, so the beam travels the 100-pixel offset back inward in 15 frames.
        float offsetX = MMain.gecenterXYbyAngle(angle, range, 0);
        float offsetY = MMain.gecenterXYbyAngle(angle, range, 1);
        this.posX = (int) (posX + offsetX + (offsetX / 20 * iMax));
        this.posY = (int) (posY + offsetY + (offsetY / 20 * iMax));

        velocityX = -offsetX / 15;
        velocityY = -offsetY / 15;

        // deceleration is speed / 20, so speed reaches zero after about 20 frames. Alpha falls by
        // 20 per frame once age passes 10.
        lifeFrames = 20;
        alphaStep = (int) (250 / lifeFrames);
        this.alpha = 250 - iMax * 20;
        speed = speed + iMax * 0.5f;
        deceleration = speed / lifeFrames;
        this.speed = speed;

    }

    public void destroy() {
        frames = null;
    }

    public void draw(Canvas canvas) {
        if (!active) return;
        Bitmap bitmap = frames[imageIndex];
        MDraw.drawRotate(canvas, posX, posY, angle, speed, alpha, bitmap, false);
    }

    public void move(float speedX, float speedY) {
        // Adding a float to an int field truncates the sum. For example, 110 plus -6.67 leaves
        // 103.
        posX += speedX;
        posY += speedY;
    }

    public void create(float posX, float posY, int type, int rndRange, int offsetSpread, int angle, float speed, float lifeFrames) {
        int iMax = MMain.getRandomInt(10);
        age = 0;
        unused = 0;
        active = true;
        imageIndex = type;
        this.angle = angle;
        fading = true;

        float offsetX = MMain.gecenterXYbyAngle(angle, offsetSpread, 0);
        float offsetY = MMain.gecenterXYbyAngle(angle, offsetSpread, 1);

        float x0 = MMain.gecenterXYbyAngle(angle, rndRange, 0);
        // For nonzero rndRange the spawn offset is x0 / 2 + x0 * iMax / 10. With x0 40, iMax 0
        // gives 20 and iMax 5 gives 40.
        this.posX = rndRange == 0 ? (int) (posX + x0) : (int) (posX + x0 - x0 / 2 + (x0 / 10 * iMax));

        float y0 = MMain.gecenterXYbyAngle(angle, rndRange, 1);
        this.posY = rndRange == 0 ? (int) (posY + y0) : (int) (posY + y0 - y0 / 2 + (y0 / 10 * iMax));

        float offsetScale = 5;
        // Dividing the offsetSpread offset by 5 gives an outward velocity. Run trims it with
        // MMain.getPercentFloat each frame.
        velocityX = offsetX / offsetScale;
        velocityY = offsetY / offsetScale;

        this.alpha = 255 - iMax * 15;
        int var = MMain.getRandomInt(5);

        // alphaStep and deceleration divide by the lifeFrames argument, not by the lengthened
        // field.
        this.lifeFrames = lifeFrames + var * 2;
        this.alphaStep = (int) (250.0f / lifeFrames);
        speed = speed + var * (speed / 5);
        this.deceleration = speed / lifeFrames;
        this.speed = speed;
    }
}
