/*
 * Simulates one blood droplet. create seeds a random launch, Run moves it through three phases
 * each frame, and draw renders the chosen bitmap rotated and faded. The droplet rises while its
 * upward speed decays, then drops until it passes the launch height, then slides sideways and
 * fades until active turns false.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Blood {
    public Bitmap[] frames;
    public GameCanvas gameCanvas;

    public final byte stateStart = 0;
    public final byte stateRise = 1;
    public final byte stateFall = 2;

    public int age;

    public byte phase;
    public byte imageIndex;
    public float spin;
    public int variant;
    public int alpha;

    public int posX;
    public float posY;
    public float groundY;
    public int speedX;
    public float speedY;
    public boolean facingRight;
    public boolean active;

    public Blood(Bitmap[] frames, GameCanvas gameCanvas) {
        this.frames = frames;
        this.gameCanvas = gameCanvas;
    }

    private void moveXY(int x, float y) {
        posX += x;
        posY += y;
    }

    /**
     * In stateStart, speedY is divided by 2.5 each frame. A launch speed of 31 goes 12.4, 4.96,
     * 1.98, 0.79, 0.32, then 0.13, which is below 0.2, so it switches to stateRise on the sixth
     * frame.
     */
    public void Run() {
        age++;
        if (phase == stateStart) {
            speedY = speedY / 2.5f;
            if (speedY < 0.2f) phase = stateRise;
            moveXY(speedX, -speedY);
        } else if (phase == stateRise) {
            // stateRise multiplies speedY by 1.3 while it is under 40 and moves the droplet down.
            // groundY holds the launch height, so passing it starts stateFall.
            if (speedY < 40) speedY = speedY * 1.3f;
            if (posY > groundY) phase = stateFall;
            moveXY(speedX, speedY);
        } else {
            moveXY(speedX > 0 ? 10 : -10, 0);
            spin -= 0.05f;
            alpha -= 5;
            if (spin < 0.1f || alpha < 10) active = false;
        }
    }

    public void create(int posX, int posY, byte imageIndex, float spin, int speedY) {
        // Example with variant 3 and speedY 20: age starts at 90 and spin becomes 0.8 of its
        // input. The odd variant gives speedX -5. speedY becomes 10 + 1 * 3 * 7 = 31, because
        // speedY / 20 is integer division.
        variant = MMain.getRandomInt(10);
        this.active = true;
        this.age = variant * 30;
        this.posX = posX;

        this.posY = posY;
        groundY = posY;
        this.imageIndex = imageIndex;
        this.spin = spin - variant * (spin / 15);
        this.alpha = 255;
        this.facingRight = variant % 2 == 0;
        speedX = facingRight ? variant + 2 : -(variant + 2);
        this.speedY = speedY / 2.0f + speedY / 20 * variant * 7.0f;
        this.phase = stateStart;
    }

    public void destroy() {
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) frames[i] = null;
            frames = null;
        }
    }

    public void draw(Canvas canvas) {
        // Starting age at variant * 30 staggers the droplets' rotation angles.
        int angle = phase == stateFall ? age * 20 : age * 10;

        MDraw.drawRotate(canvas, posX - frames[imageIndex].getWidth() / 2, posY - frames[imageIndex].getHeight() / 2, angle, spin, alpha, frames[imageIndex], speedX > 0 ? false : true);
    }

}
