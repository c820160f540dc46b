/*
 * Draws a short-lived aura that follows a Hero. create sizes it from scale, and Run grows it,
 * holds it, then shrinks it while copying the target's position each frame. draw spins the chosen
 * bitmap with MDraw.drawScrewRotate.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Buf {

    public Bitmap[] frames;

    public int age;
    public int frameIndex;
    public int startFrame;
    public int posX;
    public int posY;

    public float size;
    public Hero target;
    public int alpha;
    public int lifeFrames;
    public float scale;
    public float growth;

    public boolean active;

    public Buf(Bitmap[] frames) {
        this.frames = frames;
        active = false;
    }

    public void Run() {
        if (!active) return;

        // age is checked before it is incremented, so the aura is drawn for lifeFrames frames.
        // Growth covers ages 0 to 5, and shrinking covers the last nine ages.
        if (age >= this.lifeFrames) {
            this.active = false;
        } else {
            if (age < 6) {
                size += growth;
            } else if (age > lifeFrames - 10) {
                size -= growth/2;
            }

            age++;
            // While target is set, the position is overwritten each frame, so offsets from move
            // only last when there is no target.
            if (target != null) {
                posX = (int) target.posX;
                posY = (int) target.posY;
            }
        }
    }

    public void create(Hero hero, int frameIndex, int lifeFrames, float scale) {
        age = 0;
        active = true;
        this.frameIndex = frameIndex;
        this.lifeFrames = lifeFrames;
        this.startFrame = 0;
        this.target = hero;
        this.alpha = 250;
        this.scale = scale;
        // With scale 1, size starts at 0.5 and reaches 1.1 after six growth steps. It then loses
        // 0.05 per frame near the end.
        this.size = scale * 0.5f;
        this.growth = scale * 0.1f;
    }

    public void destroy() {
        frames = null;
    }

    public void draw(Canvas canvas) {
        if (!active) return;
        Bitmap img=frames[frameIndex];

        MDraw.drawScrewRotate(canvas, img,posX,posY,age*15,size,size/3);
    }

    public void move(float offsetX, float offsetY) {
        posX += offsetX;
        posY += offsetY;
    }
}
