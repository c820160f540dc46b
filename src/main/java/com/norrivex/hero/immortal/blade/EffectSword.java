/*
 * Sword-swing overlay with two modes: the eight-argument create starts an arc that lives maxTicks
 * Runs, and the five-argument create starts a sweep that lives four. Each Run adds to an
 * accumulating rotation, lowers alpha and picks a texture from a four-frame block per kind. draw
 * renders that frame 50 pixels above posY, rotated by baseAngle plus the accumulated angle.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

// 剑技特效动画
public class EffectSword {
    public static final byte MODE_ARC   = 0,// 剑弧
    MODE_SWEEP         = 1;
    
    public int kind, posX, posY, maxTicks, ticks, baseFrame;
    public int alpha, frameWidth;
    public byte mirrored,        	// 镜像效果
            mode;            	// 显示模式
    public boolean alive;
    public float factor;
    public float baseAngle, angle,    	// 角度
                  pivotX;
    public Bitmap frame;
    public Bitmap[] frames;
    
    public EffectSword(Bitmap[] _frames) {
        this.frames = _frames;
        alive = false;
    }
    
    private void setLive(boolean live) {
        // Switching off always resets ticks, but switching on only works when ticks is not
        // positive, which is why the sweep create zeroes ticks first.
        if (!live || ticks <= 0) {
            ticks = 0;
            alive = live;
        }
    }
    
    public void Run() {
        if (!alive) {
            return;
        }
        // ticks advances before it is used, so the first Run sees 1.
        ticks++;
        if (mode == MODE_ARC)// 剑弧
        {
            if (kind == 7)
            {
                // Kind 7 barely turns for four ticks (0, 3, 6, 9, total 18), then jumps 68 and 85
                // more, then stops turning.
                if (ticks < 5) {
                    angle = angle + (ticks - 1) * 3;
                } else if (ticks < 7) {
                    angle = angle + (ticks - 1) * 17;
                }
                alpha -= 15;
            } else {
                // Other kinds turn by a growing step of 0, 15, 30, 45, so after tick n the angle
                // is 15·n(n-1)/2.
                angle = angle + (ticks - 1) * 15;
                if (kind == 8) {
                    alpha -= 15;
                } else {
                    alpha -= 30;
                }
            }
            if (ticks > maxTicks) {
                setLive(false);
            } else {
                // The first arc tick shows baseFrame and later ticks the next frame.
                if (ticks == 1) {
                    frame = frames[baseFrame];
                } else {
                    frame = frames[baseFrame + 1];
                }
            }
        } else if (mode == MODE_SWEEP) // 横扫
        {
            // A sweep turns 0, 30, 60, 90 (total 180) while alpha falls from 250 to 130. It ends
            // on tick 5, alternating baseFrame+1 on odd ticks and baseFrame on even ones.
            angle = angle + (ticks - 1) * 30;
            alpha -= 30;
            if (ticks > 4) {
                setLive(false);
            } else {
                frame = frames[baseFrame + (ticks % 2)];
            }
        }
        
    }
    
    // 横扫模式
    public void create(float x, float y, int kd, float angle, float factor) {
        mode = MODE_SWEEP;
        ticks = 0;
        this.angle = 0;
        setLive(true);
        this.kind = kd;
        // Each kind owns four frames, and the sweep uses the first two.
        this.baseFrame = kd * 4;
        this.baseAngle = angle;
        this.factor = factor;
        pivotX = factor / 2.0f;
        posX = (int) x;
        posY = (int) y;
        alpha = 250;
        maxTicks = 0;
        mirrored = 0;
    }
    
    // 剑弧模式
    public void create(float x, float y, int kd, int tp, byte _mirrored, int angle, float _factor, float _pivotX) {
        mode = MODE_ARC;
        ticks = 0;
        this.angle = 0;
        
        alive = true;
        this.kind = kd;
        baseFrame = kd * 4;
        if (_mirrored != 0) {
            // Mirrored arcs use the second pair of the kind's four frames.
            this.baseFrame += 2;
        }
        this.maxTicks = tp;
        posX = (int) x;
        posY = (int) y;
        this.mirrored = _mirrored;
        this.baseAngle = angle;
        factor = _factor;
        pivotX = _pivotX;
        alpha = 255;
    }
    
    public void destroy() {
        frames = null;
    }
    
    public void draw(Canvas c) {
        if (!alive) {
            return;
        }
        // frame is set only by Run, so a new object draws nothing until its first Run.
        if (frame == null)
            return;
        
        frameWidth = frame.getScaledWidth(c);
        if (mirrored == 0) {
            MDraw.drawScrewRotate(c, frame, posX, posY - 50, baseAngle + angle, alpha, factor, pivotX);
            // On the first tick the frame is drawn twice at the same spot, layered over itself.
            if (ticks == 1) {
                MDraw.drawScrewRotate(c, frame, posX, posY - 50, baseAngle + angle, alpha, factor, pivotX);
            }
        } else {
            // Mirroring negates the whole rotation, base angle included.
            MDraw.drawScrewRotate(c, frame, posX, posY - 50, -(baseAngle + angle), alpha, factor, pivotX);
            if (ticks == 1) {
                MDraw.drawScrewRotate(c, frame, posX, posY - 50, -(baseAngle + angle), alpha, factor, pivotX);
            }
        }
        
    }
    
    public void move(int subX, int subY) {
        posX += subX;
        posY += subY;
    }
}
