/*
 * Ground effect: create arms the object with a texture index, position and scale, Run advances it
 * one tick, and draw renders it using life as the alpha. Run first grows the scale, then drains
 * life. It also sheds smog puffs through the shared canvas while the effect is young. Per-type
 * tables give each type's span and smog. The effect stays alive until life reaches zero, and
 * create can arm the same object again.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class EffectFloor {
    
    public int type, smogType;
    public boolean alive;
    
    /**
     * life starts at 250 and is also the draw alpha, so fading out and dying are the same
     * countdown.
     */
    public int posX, posY, life;
    
    /**
     * speed is the life lost per fading tick: 250 divided by range, using integer division.
     */
    public int speed;
    public int range, width;
    public int ticks;
    public float spin; // 不为 -1 时旋转绘制
    
    public GameCanvas canvas;
    
    // 特效纹理
    public Bitmap[]            frames;
    /**
     * Indexed by type, and create doubles each entry into range; for type 0, 20 gives range 40 and
     * speed 250/40 = 6, so life falls from 250 to 0 in 42 fading ticks.
     */
    public static final int[]    typeSpans = {// 特效显示的持续时间
                                                                                20, 20, 30, 50, 20, 20, 20, 20, 30, 15, 20,	8, 80, 20, 20, 20, 8, 12, 20, 15, 20, };
    public static final int[]    smogTypes = {// 特效掉落的粒子
                                                                            -1, 2, 9, -1, -1, -1, 7, -1, 23, -1, 12, -1, 9, 17, 18, 9, -1, -1, -1, 11, -1, };
    public float scale;
    
    
    public int   variant; // 类型 9 的随机变化量
    
    public EffectFloor(GameCanvas _canvas, Bitmap[] _frames) {
        this.canvas = _canvas;
        this.frames = _frames;
        alive = false;
    }
    
    public void Run() {
        if (!alive) {
            return;
        }
        // Each branch grows the scale early and drains life later; type 9 grows faster for a
        // larger variant, e.g. variant 4 adds 0.05 per tick for the first 10 ticks.
        if (type == 9)
        {
            if (ticks < 10)
                this.scale += 0.01f + 0.01f * variant;
            else
                life -= speed;
        } else if (type == 4)
        {
            if (ticks < 10)
                this.scale += 0.1f;
            else if (speed != 0)
                life -= speed;
        } else if (type == 11)
        {
            scale += 0.05f;
            // speed is 0 when the seven-argument create gets a range above 250, and such an effect
            // then never fades in the guarded branches.
            if (speed != 0) {
                life -= speed;
            }
        } else if (type == 12)
        {
            // Type 12 keeps full life until tick 220; with span 80 its speed is 250/160 = 1, so it
            // dies after about 470 Runs.
            if (ticks < 6)
                this.scale += 0.1f;
            else if (ticks > 220 && speed != 0) {
                life -= speed;
            }
        } else if (type == 17)
        {
            if (ticks < 6) {
                this.scale += 0.05f;
            } else if (speed != 0)
                scale += 0.01f;
            
            // Unlike the other branches, type 17 drains life from the first tick, even while it is
            // still growing.
            life -= speed;
        } else {
            if (ticks < 6)
                this.scale += 0.05f;
            else if (speed != 0) {
                life -= speed;
            }
        }
        
        // 烟雾影响（类型 9 不产生烟雾）
        if (type != 9 && smogType != -1) {
            if (type == 12)
            {
                if (ticks % 5 == 0 && ticks < 300) {
                    int rand = MMain.getRandomInt(10);
                    canvas.createSmogEff(this.posX - 200 + 50 * rand, this.posY - 20 * (rand % 3), smogType);
                }
            } else if (type == 21)
            {
                // Type 21 can only come from the seven-argument create, since the tables stop at
                // type 20; it sheds a puff every tick, cycling through five points 15 pixels apart
                // starting 30 left of posX.
                canvas.createSmogEff(this.posX - 30 + (this.ticks % 5) * 15, this.posY, smogType);
            } else {
                // Other types shed two puffs every third tick during the first half of range,
                // spaced width/8 apart; the first walks across five slots from posX - 2*step, the
                // second lands on a random slot.
                if (ticks % 3 == 0 && ticks < range / 2) {
                    int rand = MMain.getRandomInt(5);
                    int step = width / 8;
                    canvas.createSmogEff(this.posX - step * 2 + ((this.ticks / 3) % 5) * step, this.posY - 20 * (rand % 3), smogType);
                    canvas.createSmogEff(this.posX - step * 2 + step * rand, this.posY - 20 * (rand % 3), smogType);
                }
            }
        }
        if (life <= 0) {
            alive = false;
        }
        
        ticks++;
    }
    
    public void create(float x, float y, int tp, float _scale) {
        ticks = 0;
        
        alive = true;
        type = tp;
        // tp must index the tables, 0 to 20, or these lookups throw.
        this.smogType = smogTypes[type];
        this.range = typeSpans[type] * 2;
        this.speed = 250 / range;
        posX = (int) x;
        posY = (int) y;
        life = 250;
        scale = _scale;
        spin = -1;
        width = (int) (frames[tp].getWidth() * _scale);
        
        if (tp == 6)
        {
            canvas.createFireEff(x, y, 7, (byte) -1);
        } else if (tp == 9)
        {
            variant = MMain.getRandomInt(5);
            // Type 9 shifts posX in 25-pixel steps from 50 left, using the same variant that sets
            // its growth rate.
            posX = posX - 50 + variant * 25;
        }
    }
    /**
     * range must be nonzero, since speed divides by it; any spin other than -1 makes draw rotate
     * the texture.
     */
    public void create(float x, float y, int tp, float _scale, int _range, int _smogType, int spin) {
        ticks = 0;
        
        alive = true;
        type = tp;
        this.smogType = _smogType;
        this.range = _range;
        this.speed = 250 / range;
        posX = (int) x;
        posY = (int) y;
        life = 250;
        scale = _scale;
        this.spin = spin;
        width = (int) (frames[tp].getWidth() * _scale);
    }
    
    public void destroy() {
        frames = null;
    }
    
    public void draw(Canvas c) {
        if (!alive) {
            return;
        }
        Bitmap frame = frames[type];
        
        if (spin != -1)
            MDraw.drawScrewRotate(c, frame, posX, posY, 15.0f * ticks, life, scale, 0.5f * scale);
        else
            MDraw.drawScaleImage(c, posX, posY, frame, scale, life);
    }
    
    public void move(float subX, float subY) {
        // Compound assignment truncates the float offsets to int, so fractional moves are lost on
        // each call.
        posX += subX;
        posY += subY;
    }
}
