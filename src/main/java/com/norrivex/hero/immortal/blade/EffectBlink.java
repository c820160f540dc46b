/*
 * Animates a rising sparkle. create picks a random delay that also lowers the starting alpha and
 * scale. Run lifts it by riseSpeed every frame and starts fading once age passes delay + 5. draw
 * uses kind both as the bitmap index and to choose between a scaled draw and a spinning draw.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class EffectBlink {
    public Bitmap[] frames;

    public byte state;
    public int kind;
    public float scale;
    public float riseSpeed;

    public int delay;
    public int age;
    public int alpha;
    public float posX;
    public float posY;
    public boolean active;

    public EffectBlink(Bitmap[] frames) {
        this.frames = frames;
        active = false;
    }

    public void Run() {
        if (!active) return;
        age++;
        // Example with delay 3: alpha starts at 190 and fading begins at age 9. Kind 8 loses 30
        // per frame and ends after 7 frames. Other kinds lose 5 and end after 38 frames.
        if (age > delay + 5) {
            if (kind == 8) {
                alpha -= 30;
                scale -= 0.1f;
            } else {
                alpha -= 5;
            }

            if (alpha < 5) this.active = false;

        }
        posY -= riseSpeed;
    }

    public void create(float x, float y, int kind, float riseSpeed) {
        this.age = 0;
        this.active = true;
        this.state = 0;
        this.posX = x;
        this.posY = y;
        this.riseSpeed = riseSpeed;
        this.delay = MMain.getRandomInt(5);
        this.kind = kind;
        this.alpha = 250 - this.delay * 20;
        this.scale = 1.5f - this.delay * 0.05f;
    }

    public void draw(Canvas canvas) {
        // Only kind 8 uses scale. Other kinds spin at age * 5, and the parity of delay sets the
        // spin direction.
        if (this.kind == 8)
            MDraw.drawScaleImageBottom(canvas, (int) posX, (int) posY, this.frames[this.kind], scale, this.alpha);
        else {
            if (this.delay % 2 == 0) {
                MDraw.drawRotate2(canvas, this.frames[this.kind], posX, posY, age * 5, this.alpha);
            } else {
                MDraw.drawRotate2(canvas, this.frames[this.kind], posX, posY, -age * 5, this.alpha);
            }
        }
    }

    public void move(int speedX, int speedY) {
        this.posX += speedX;
        this.posY += speedY;
    }
}
