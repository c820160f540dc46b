/*
 * Runs a fire or flash sprite through three create overloads. A byte argument selects the scatter
 * form with a random 30-degree rotation. Two floats select the sized form, which grows delay
 * toward limit and then fades. An int selects the aimed form, which moves along its angle. Run
 * branches on delay first and then on kind. draw builds a rotate, scale and translate matrix whose
 * anchor is set by direction.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EffectFire {
    public Bitmap[] frames;

    public boolean active;

    public int age;
    public int kind;

    public float posX;
    public float posY;

    public float scale;
    public float delay;
    public float limit;
    public float step;

    public int alpha;
    public int rotation;
    public int unused;
    public int speedX;
    public int speedY;
    public byte direction;
    public boolean useOverlay;
    public Paint paint = new Paint();


    public EffectFire(Bitmap[] frames) {
        this.frames = frames;
    }

    public void Run() {
        age++;

        // delay is reset to 0 by every create except the sized one, which starts it at startSize
        // so the growing branch runs.
        if (delay > 0) {
            // Example with startSize 1 and endSize 2: step is 0.1, so delay climbs for about ten
            // frames. Alpha then loses 10 per frame and ends after 25 frames. A startSize of zero
            // or less skips this branch.
            if (delay < limit) {
                delay += step;
            } else {
                alpha -= 10;
                if (alpha < 10) active = false;
            }
        } else {
            // Kinds 25 and 26 grow 0.1 and move at full speed for ages 1 to 4. After that they
            // shrink, fade by 15 and move at half speed using integer division.
            if (this.kind == 25 || this.kind == 26) {
                if (age < 5) {
                    scale += 0.1f;
                    move(speedX, speedY);
                } else {
                    scale -= 0.07f;
                    alpha -= 15;
                    if (alpha <= 0) this.active = false;
                    else {
                        move(speedX / 2, speedY / 2);
                    }
                }
            } else if (this.kind == 27) {
                // Kind 27 grows 0.3 for two frames, then shrinks and ends after age 20 without
                // fading.
                if (age < 3) {
                    scale += 0.3f;
                } else {
                    scale -= 0.025f;
                    if (age > 20) this.active = false;
                }
            } else {
                // Other kinds grow 0.2 for ages 1 to 9, then fade by kind. The default loses 25
                // per frame, so from 255 it ends at age 20 with scale 3.4 from a 0.5 start. Kind
                // 17 loses 40 and ends at age 16.
                if (age < 10) {
                    scale += 0.2f;
                } else {
                    scale += 0.05f;

                    if (this.kind == 4 || this.kind == 11) {
                        alpha -= 10;
                        if (alpha <= 0) this.active = false;
                    } else if (this.kind == 17) {
                        scale += 0.03f;
                        alpha -= 40;
                        if (alpha <= 0) {
                            active = false;
                        }
                    } else if (this.kind == 18 || this.kind == 19 || this.kind == 20) {
                        scale += 0.05f;
                        alpha -= 10;
                        if (alpha <= 0) {
                            active = false;
                        }
                    } else {
                        scale += 0.05f;
                        alpha -= 25;
                        if (alpha <= 0) {
                            active = false;
                        }
                    }
                }
            }
        }
    }

    public void create(float posX, float posY, int kind, byte rotation) {
        this.age = 0;
        this.active = true;
        this.posX = posX;
        this.posY = posY;
        this.kind = kind;

        this.scale = 0.5f;
        this.alpha = 255;
        this.direction = rotation;
        // A rotation argument of -1 keeps the sprite unrotated. Any other value picks a multiple
        // of 30 degrees.
        if (rotation == -1) this.rotation = 0;
        else this.rotation = MMain.getRandomInt(12) * 30;

        if (kind == 4 || kind == 11) {
            useOverlay = false;
        } else {
            useOverlay = true;
        }

        delay = 0;
    }

    public void destroy() {
        frames = null;
    }

    public static PorterDuffXfermode overlayMode = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);

    public void draw(Canvas canvas) {
        if (!active) return;
        Bitmap bitmap = frames[kind];
        canvas.save();
        Matrix matrix = new Matrix();
        float iw = bitmap.getWidth();
        float ih = bitmap.getHeight();
        // Rotation is about the bitmap centre before scaling. The translate then applies in screen
        // space.
        matrix.setRotate(rotation, iw / 2, ih / 2);
        matrix.postScale(scale, scale);
        // direction 0 puts the scaled bitmap's bottom edge at posY, just right of posX. direction
        // 1 places it left of posX. Other values centre it on the point.
        if (direction == 0) {
            matrix.postTranslate(posX + scale, posY - scale * ih);
        } else if (direction == 1) {
            matrix.postTranslate(posX - scale * iw, posY - scale * ih);
        } else
            matrix.postTranslate(posX - scale * iw / 2, posY - scale * ih / 2);
        paint.setAlpha(alpha);
        // The transfer mode is set on every draw, so an overlay does not carry over between kinds.
        paint.setXfermode(useOverlay ? overlayMode : null);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }

    public void move(float offsetX, float offsetY) {
        this.posX += offsetX;
        this.posY += offsetY;
    }

    /**
     * This create leaves scale, rotation and direction from the sprite's previous use.
     */
    public void create(float posX, float posY, int kind, float startSize, float endSize) {
        this.age = 0;
        this.active = true;
        this.posX = posX;
        this.posY = posY;
        this.kind = kind;

        this.delay = startSize;
        this.limit = endSize;
        // step is a tenth of the range between the two sizes.
        this.step = (endSize - startSize) / 10;

        this.alpha = 255;
        useOverlay = true;
        // delay keeps startSize so the growth-then-fade branch runs.
        delay = startSize;
    }

    public void create(float posX, float posY, int kind, int angle) {
        this.age = 0;
        this.active = true;
        this.posX = posX;
        this.posY = posY;
        this.kind = kind;
        this.scale = 1;
        this.alpha = 255;
        this.rotation = angle;
        // The 15-pixel step along the angle is truncated to int, so small components can become 0.
        this.speedX = (int) MMain.gecenterXYbyAngle(this.rotation, 15, 0);
        this.speedY = (int) MMain.gecenterXYbyAngle(this.rotation, 15, 1);
        useOverlay = false;
        delay = 0;
    }
}
