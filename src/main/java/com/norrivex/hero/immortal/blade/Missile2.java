/*
 * A pooled projectile slot that one of the create methods activates and Run then steps once per
 * frame. setData loads per-type values from Data.missileTable, and Run branches on kind (column 0
 * of that row) to move the missile, size hitRect and call the GameCanvas hit checks and effect
 * spawners. When gameState is 4, hits are tested against a hero chosen by the owner argument;
 * otherwise they are tested against hitRect. draw and drawGround render frames[typeId] with MDraw.
 * A create method must run before Run or draw, since it sets typeId, kind, position and velocity;
 * createBomb must also set position and target before setCannonData.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Missile2
{

    /**
     * GameCanvas that owns the scene; every hit test, effect, sound-independent spawn and menu or
     * game-state check goes through it.
     */
    public GameCanvas buffer;
    /**
     * Hero whose position is the orbit centre for kind 14.
     */
    public Hero rocman;
    /**
     * Images indexed by typeId, so frames must be at least as long as the largest type id passed
     * to a create method.
     */
    public Bitmap[] frames;
    public float targetX;
    public float targetY;
    public int typeId;
    public float posX;
    public float posY;
    public int decay;
    public float startY;
    public int damage;
    public int alpha;
    public float flightTime;
    public float currentY;
    public boolean active;
    public byte kind;
    public float stepY;
    public int period;
    public float speedY;
    public float angle;
    public int speed;
    public float launchVelY;
    public byte hitSound;
    public byte draw2Val35;
    public byte extraEffect;
    public float scaleY;
    public float scaleX;
    public float startX;
    public float gravityScale;
    public float duration;
    public byte direction;
    /**
     * Reused for every hit test instead of being allocated per frame; each kind rewrites all four
     * edges before using it.
     */
    public Rect hitRect;
    public float scale;
    public float launchVelX;
    public int stage;
    public Mon target;
    public float gravity;
    public int level;
    public float elapsed;
    public float spawnY;
    public byte hitEffect;
    public byte floorEffect;
    public float param;
    public float heading;
    public float speedX;
    public byte startSound;
    public byte smogEffect;
    public int tick;
    public float launchSpeed;
    public float heightDiff;

    /**
     * Starts inactive so Run and draw skip the slot until a create method claims it. duration 48
     * and gravityScale 1 are the only values setCannonData reads for flight length and gravity.
     */
    public Missile2(GameCanvas gameCanvas, Hero hero, Bitmap[] images)
    {
        this.hitRect = new Rect();
        this.gravityScale = 1.0F;
        this.duration = 48.0F;
        this.buffer = gameCanvas;
        this.rocman = hero;
        this.frames = images;
        this.active = false;
    }

    /**
     * Looks for a monster on screen near the current position. When one is found, targetX/targetY
     * and angle point at it; when none is found, the target collapses onto the missile's own
     * position and angle keeps its old value.
     */
    private void chkTarget()
    {
        this.target = null;
        this.target = this.buffer.searchMonScreen(this.posX, this.posY);
        if (this.target != null)
        {
            this.targetX = this.target.posX;
            this.targetY = this.target.posY;
            this.angle = MMain.getAngle(this.posX, this.posY, this.targetX, this.targetY);
        }
        else
        {
            this.targetX = this.posX;
            this.targetY = this.posY;
        }
    }

    /**
     * Copies one row of Data.missileTable into fields. A value of -1 in an effect or sound column
     * means "none", and Run checks for it before spawning. Damage is column 12 times 30, so a
     * column value of 2 gives 60.
     */
    private void setData()
    {
        int typeId = Data.missileTable[this.typeId][0];
        this.kind = ((byte)typeId);
        this.draw2Val35 = Data.missileTable[this.typeId][2] ;
        this.hitEffect = Data.missileTable[this.typeId][3];
        this.floorEffect = Data.missileTable[this.typeId][4];
        this.smogEffect = Data.missileTable[this.typeId][11];
        this.extraEffect = Data.missileTable[this.typeId][5];
        this.startSound = Data.missileTable[this.typeId][6];
        this.hitSound = Data.missileTable[this.typeId][7];
        this.damage = (30 * Data.missileTable[this.typeId][12]);
        // The local typeId holds the row's kind value, not the field, so it is kind 13 that gets
        // twice the table speed.
        if (typeId == 13)
            this.speed = (2 * Data.missileTable[this.typeId][1]);
        else
            this.speed = Data.missileTable[this.typeId][1];
    }

    public void Run(int owner)
    {
        // Run is called every frame for every pooled missile. Inactive slots and any frame where
        // a menu is open do nothing, and tick does not advance for them.
        if (!this.active)
            return;

        // A menu state other than -1 freezes the missile in place, including its tick count.
        if (this.buffer.menu.state != -1)
            return;

        // Lifetime limits run before tick is incremented: kind 11 is dropped on the frame after
        // tick reaches 301, and kind 13 after tick reaches 51.
        if (this.kind == 11)
        {
            if (this.tick > 300)
                this.active = false;
        }

        else if (this.kind == 13)
        {
            if (this.tick > 50)
                this.active = false;
        }

        else if ((this.kind != 15) && (this.kind != 14))
        {
            // Other kinds, except 14 and 15, are dropped once they leave a 1600-wide field or the
            // screen height while still moving outward. A missile that is off-screen but heading
            // back is kept.
            if ((this.posX < 0.0F) && (this.speedX < 0.0F))
                this.active = false;
            else if ((this.posX > 1600.0F) && (this.speedX >= 0.0F))
                this.active = false;

            if ((this.posY < 0.0F) && (this.speedY < 0.0F))
                this.active = false;
            else if ((this.posY > MMain.scrH) && (this.speedY >= 0.0F))
                this.active = false;
        }

        // A missile removed by the checks above returns before tick advances or any effect is
        // spawned.
        if (!this.active)
            return;

        this.tick += 1;
        int i;
        if (this.kind == 1)
        {
            // Kind 1 moves straight, with a 100x100 hit box centred on the missile, and fades by
            // decay each frame after tick 5. With decay 20, alpha goes 255, 235, … and passes 20
            // after 12 steps, at tick 17.
            move(this.speedX, this.speedY);
            this.hitRect.left = ((int)this.posX - 50);
            this.hitRect.right = ((int)this.posX + 50);
            this.hitRect.top = ((int)this.posY - 50);
            this.hitRect.bottom = ((int)this.posY + 50);
            if (this.tick > 5)
                this.alpha -= this.decay;

            if (this.alpha <= 20)
                this.active = false;
            else
            {
                i = this.level;
                int j;

                // Higher levels spawn fire and smog more often: level 8+ every 2 ticks, 6-7 every
                // 3, 3-5 every 4, and 0-2 every 5.
                if (i > 7)
                    j = 2;
                else if (i > 5)
                    j = 3;
                else if (i > 2)
                    j = 4;
                else
                    j = 5;
                if (this.tick % j == 0)
                {
                    this.buffer.createFireEff(this.posX, this.posY, 24, this.direction);
                    this.buffer.createSmogEff(this.posX, this.posY - 40.0F, 28, 1.0F + 0.1F * this.level, 0.1F + 0.01F * this.level);
                }
                if (this.tick % 5 == 0)
                    this.buffer.createFloorEff(this.posX, this.posY, 1, 2.0F);

                if (this.buffer.gameState == 4)
                {
                    // With owner 0 the check targets heroes[0], otherwise buffer.hero; the return
                    // value is ignored in this mode.
                    if (owner == 0)
                        this.buffer.hitCheck(this.buffer.heroes[0], this, damage);

                    else
                        this.buffer.hitCheck(this.buffer.hero, this, damage);
                }
                else
                {
                    // A rect hit returns a positive value. The beam spread is -30..30 when the
                    // missile moves right and 150..210 when it moves left, so the beam faces the
                    // travel direction. A result of 2 from owner 0 also calls addSkillQst.
                    int k= this.buffer.hitCheck(this.hitRect, this, this.damage);
                    if (k > 0)
                    {
                        if (this.speedX > 0.0F)
                            this.buffer.createBeamEff(this.posX, this.posY, 1, 20, 160, -30, 30, 0.7F, 3, 10.0F);
                        else
                            this.buffer.createBeamEff(this.posX, this.posY, 1, 20, 160, 150, 210, 0.7F, 3, 10.0F);
                        if ((k == 2) && (owner == 0))
                            this.buffer.addSkillQst(4, 1);
                    }
                }

                if (this.tick % 5 == 3)
                    this.buffer.createBlock(this.posX, this.posY, (byte)0, 0.5F + 0.08F * this.level, 10, 150, 2);
            }
        }

        else if (this.kind == 3)
        {
            // Kind 3 works like kind 1, but it starts fading after tick 10, uses a different beam
            // and skill-quest id, and blinks every third tick.
            move(this.speedX, this.speedY);
            this.hitRect.left = ((int) this.posX - 50);
            this.hitRect.right = ((int) this.posX + 50);
            this.hitRect.top = ((int) this.posY - 50);
            this.hitRect.bottom = ((int) this.posY + 50);
            if (this.tick > 10)
                this.alpha -= this.decay;

            if (this.alpha <= 20)
                this.active = false;
            else
            {
                if (this.buffer.gameState == 4)
                {
                    if (owner == 0)
                        this.buffer.hitCheck(this.buffer.heroes[0], this, this.damage);
                    else
                        this.buffer.hitCheck(this.buffer.hero, this, this.damage);
                }
                else
                {
                    i = this.buffer.hitCheck(this.hitRect, this, this.damage);
                    if (i > 0)
                    {
                        if (this.speedX > 0.0F)
                            this.buffer.createBeamEff(this.posX, this.posY, 1, 30, 120, -30, 30, 0.7F, 3, 10.0F);
                        else
                            this.buffer.createBeamEff(this.posX, this.posY, 1, 30, 120, 150, 210, 0.7F, 3, 10.0F);
                        if ((i == 2) && (owner == 0))
                            this.buffer.addSkillQst(8, 1);
                    }
                }
                if (this.tick % 3 == 0)
                    this.buffer.createBlinkEff(this.posX, this.posY, 50, 3, this.tick * 1.0F);
            }
        }
        else if (this.kind == 2)
        {
            // Kind 2 follows the arc prepared by setCannonData. X moves by launchVelX each frame,
            // and Y rises by launchVelY minus a term that grows with elapsed². With launchVelY 24
            // and gravity 24, the step is 24 - 12·elapsed², so the bomb climbs until elapsed is
            // about 1.41 (about 20 frames) and then falls.
            this.elapsed += 0.07F;
            this.posX += this.launchVelX;
            this.posY -= this.launchVelY - 0.5F * this.gravity * this.elapsed * this.elapsed;
            // Shrinks while rising and grows after elapsed passes 1.7 (about 25 frames), so the
            // drawn size follows the height of the arc.
            if (this.elapsed < 1.7D)
            {
                this.scale -= 0.012F;
            }
            else
            {
                this.scale += 0.025F;
            }
            // currentY moves by stepY toward targetY; it starts 150 below startY and reaches
            // targetY after duration (48) steps.
            this.currentY += this.stepY;
            if (this.smogEffect != -1)
                if (this.tick % 5 == 0)
                    this.buffer.createSmogEff(this.posX, this.posY, this.smogEffect);

            // The bomb lands when it reaches or passes targetY. The tick > 5 guard stops a bomb
            // launched at or below its target from landing on its first frame, before it has
            // risen.
            if ((this.tick > 5) && (this.posY >= this.targetY))
            {
                // The landing blast box is 200 wide and 100 tall. Each bomb hits once, on the
                // landing frame only, and is deactivated right after.
                this.hitRect.left = ((int)this.posX - 100);
                this.hitRect.right = ((int)this.posX + 100);
                this.hitRect.top = ((int)this.posY - 50);
                this.hitRect.bottom = ((int)this.posY + 50);
                if (this.buffer.gameState == 4)
                {
                    if (owner == 0)
                        this.buffer.hitCheck(this.buffer.heroes[0], this, damage);

                    else
                        this.buffer.hitCheck(this.buffer.hero, this, damage);
                }
                else
                {
                    this.buffer.hitCheck(this.hitRect, this, this.damage);
                }
                this.active = false;
                if (this.hitEffect != -1)
                    this.buffer.createFireEff(this.posX, this.posY, this.hitEffect, (byte)-1);

                if (this.hitSound != -1)
                    MCanvas.sndPlayer.playSound(this.hitSound, false);
                if (this.floorEffect != -1)
                {
                    this.buffer.createFloorEff(this.posX, this.posY, this.floorEffect, 1.0F);
                    // Floor effect 2 also leaves a fire.
                    if (this.floorEffect == 2)
                        this.buffer.createFire(this.posX, this.posY, (byte)0, 20, 1.0F, 240, 3);
                }

                if (this.smogEffect != -1)
                    this.buffer.createSmogEff(this.posX, this.posY - 40.0F, this.smogEffect);
                this.buffer.createFireEff(this.posX, this.posY - 100.0F, 22, (byte)-1);
                this.buffer.createFireEff(this.posX, this.posY - 100.0F, 24, (byte)-1);
            }

        }

        else if (this.kind == 4)
        {
            // Kind 4 moves straight for 80 ticks and plays sound 18 every 10 ticks. It hit-tests
            // every tick, but its hit sound plays only on ticks divisible by 3, so continuous
            // contact does not play it every frame.
            move(this.speedX, this.speedY);
            if (this.tick % 10 == 0)
                MCanvas.sndPlayer.playSound(18, false);
            if (this.tick > 80)
            {
                this.active = false;
            }
            else
            {
                this.hitRect.left = ((int)this.posX - 50);
                this.hitRect.right = ((int)this.posX + 50);
                this.hitRect.top = ((int)this.posY - 50);
                this.hitRect.bottom = ((int)this.posY + 50);
                if (this.buffer.gameState == 4)
                {
                    if (owner == 0)
                    {
                        if (this.buffer.hitCheck(this.buffer.heroes[0], this, damage))
                            if ((this.hitSound != -1) && (this.tick % 3 == 0))
                                MCanvas.sndPlayer.playSound(this.hitSound, false);
                    }
                    else if (this.buffer.hitCheck(this.buffer.hero, this, this.damage))
                        if ((this.hitSound != -1) && (this.tick % 3 == 0))
                            MCanvas.sndPlayer.playSound(this.hitSound, false);
                }
                else
                {
                    i = this.buffer.hitCheck(this.hitRect, this, this.damage);
                    if (i > 0)
                        if ((this.hitSound != -1) && (this.tick % 3 == 0))
                            MCanvas.sndPlayer.playSound(this.hitSound, false);
                }
            }
        }

        else if (this.kind == 11)
        {
            // Kind 11 lasts 300 ticks, with a 300x200 box. Damage is tested only every fifth tick,
            // so a target that stays inside is hit at most 60 times over the missile's life.
            move(this.speedX, this.speedY);
            if (this.tick % 20 == 0)
                MCanvas.sndPlayer.playSound(18, false);
            if (this.tick > 300)
            {
                this.active = false;
            }
            else
            {
                this.hitRect.left = ((int)this.posX - 150);
                this.hitRect.right = ((int)this.posX + 150);
                this.hitRect.top = ((int)this.posY - 100);
                this.hitRect.bottom = ((int)this.posY + 100);
                if (this.tick % 5 == 0)
                {
                    boolean bool = false;
                    if (this.buffer.gameState == 4)
                    {
                        if (owner == 0)
                            bool = this.buffer.hitCheck(this.buffer.heroes[0], this, damage);

                        else
                            bool = this.buffer.hitCheck(this.buffer.hero, this, this.damage);
                    }
                    else
                    {
                        int k = this.buffer.hitCheck(this.hitRect, this, this.damage);
                        bool = k > 0;
                        if ((owner == 0) && (k == 2))
                            this.buffer.addSkillQst(7, 1);
                    }
                    if (bool)
                    {
                        if (this.hitEffect != -1)
                            this.buffer.createFireEff(this.posX, this.posY, this.hitEffect, (byte)-1);

                        if (this.hitSound != -1)
                            MCanvas.sndPlayer.playSound(this.hitSound, false);

                        if (this.speedX > 0.0F)
                            this.buffer.createBeamEff(this.posX, this.posY, 2, 50, 180, -30, 30, 1.0F, 3, 15.0F);
                        else
                            this.buffer.createBeamEff(this.posX, this.posY, 2, 50, 180, 150, 210, 1.0F, 3, 15.0F);
                    }
                }
                if ((this.smogEffect != -1) && (this.tick % 5 == 0))
                {
                    float f = 0.5F + this.level * 0.05F;
                    this.buffer.createSmogEff(this.posX, this.posY, this.smogEffect, f, 0.05F * f);
                }
                // Block spawn interval: 5 for level 6 and up, 10 - level below that. Level 2 gives
                // 8, so blocks appear at ticks 3, 11, 19, ….
                i = 5;
                if (this.level <= 5)
                    i = 10 - this.level;
                if (this.tick % i == 3)
                    this.buffer.createBlock(this.posX, this.posY, (byte)0, 0.5F + 0.03F * this.level, 10, this.level * 10 + 100, 2);
                // every 30 ticks re-aim at the current target
                if (this.tick % 30 == 0)
                {
                    float f1;
                    if (this.buffer.gameState == 4)
                    {
                        f1 = MMain.getAngle(this.posX, this.posY, this.buffer.heroes[0].posX, this.buffer.heroes[0].posY);
                        // The velocity turns straight to the new heading, while the angle field
                        // moves only a tenth of the way toward it.
                        this.angle -= (this.angle - f1) / 10.0F;
                        this.speedX = MMain.gecenterXYbyAngle(f1, this.speed, 0);
                        this.speedY = MMain.gecenterXYbyAngle(f1, this.speed, 1);
                    }
                    else
                    {
                        // Outside gameState 4, the missile keeps its current velocity when
                        // chkTarget finds no monster.
                        chkTarget();
                        if (this.target != null)
                        {
                            f1 = MMain.getAngle(this.posX, this.posY, this.target.posX, this.target.posY);
                            this.angle -= (this.angle - f1) / 10.0F;
                            this.speedX = MMain.gecenterXYbyAngle(f1, this.speed, 0);
                            this.speedY = MMain.gecenterXYbyAngle(f1, this.speed, 1);
                        }
                    }
                }
            }
        }

        else if (this.kind == 13)
        {
            // flies out while slowing down, then comes back
            if ((1 < this.tick) && (this.tick < 10))
            {
                // Tick 1 does not move. Ticks 2 to 9 move outward, with a half step at tick 2,
                // while speed is multiplied by 0.6 each tick, ending near 0.017 of the start speed
                // after 8 cuts.
                if (this.tick == 2)
                    move(this.speedX / 2.0F, this.speedY / 2.0F);

                else
                    move(this.speedX, this.speedY);
                this.speedX *= 0.6F;
                this.speedY *= 0.6F;
            }
            else if (this.tick >= 9)
            {
                // From tick 10 the same velocity is applied reversed, growing by 10% per tick
                // until |speedX| reaches 50, so the missile returns faster than it slowed.
                move(-this.speedX, -this.speedY);
                if (Math.abs(this.speedX) < 50.0F)
                {
                    this.speedX *= 1.1F;
                    this.speedY *= 1.1F;
                }
            }
            // Kind 13 always uses the rect hit test, whatever gameState is, and tests every third
            // tick until tick 50.
            if (this.tick < 50)
            {
                this.hitRect.left = ((int)this.posX - 150);
                this.hitRect.right = ((int)this.posX + 150);
                this.hitRect.top = ((int)this.posY - 100);
                this.hitRect.bottom = ((int)this.posY + 100);
                if (this.tick % 3 == 0)
                {
                    i = this.buffer.hitCheck(this.hitRect, this, this.damage);
                    if (i > 0)
                    {
                        if (this.speedX > 0.0F)
                            this.buffer.createBeamEff(this.posX, this.posY, 2, 30, 120, -30, 30, 0.5F, 3, 10.0F);
                        else
                            this.buffer.createBeamEff(this.posX, this.posY, 2, 30, 120, 150, 210, 0.5F, 3, 10.0F);
                    }
                }
            }

        }

        else if (this.kind == 14)
        {
            // orbits around the hero
            this.angle = (float)(this.angle + 7.0D);
            // Kind 14 has no velocity; its position is recomputed each frame on an ellipse around
            // the hero, 240 wide and 120 tall, raised 50, with angle advanced by 7 per frame. Only
            // its small 60x60 box touches enemies.
            this.posX = (this.rocman.posX + MMain.gecenterXYbyAngle(this.angle, 240, 0));
            this.posY = (this.rocman.posY + MMain.gecenterXYbyAngle(this.angle, 120, 1) - 50.0F);
            this.hitRect.left = ((int)this.posX - 30);
            this.hitRect.right = ((int)this.posX + 30);
            this.hitRect.top = ((int)this.posY - 30);
            this.hitRect.bottom = ((int)this.posY + 30);
            if (this.tick % 2 == 0)
                this.buffer.hitCheck(this.hitRect, this, (byte)1);

        }
        else if (this.kind == 15)
        {
            move(this.speedX, this.speedY);
            this.hitRect.left = ((int)this.posX - 100);
            this.hitRect.right = ((int)this.posX + 100);
            this.hitRect.top = ((int)this.posY - 100);
            this.hitRect.bottom = ((int)this.posY + 100);
            if (this.tick % 5 == 0)
            {
                i = this.buffer.hitCheck(this.hitRect, this, this.damage);
                if (i > 0)
                {
                    if (this.speedX > 0.0F)
                        this.buffer.createBeamEff(this.posX, this.posY, 2, 50, 120, -30, 30, 0.5F, 3, 15.0F);
                    else
                        this.buffer.createBeamEff(this.posX, this.posY, 2, 50, 120, 150, 210, 0.5F, 3, 15.0F);
                }
            }
            // Kind 15 runs in cycles of period ticks. On the last tick of a cycle it re-targets
            // through chkTarget, drops speed to 3 and picks a new period of 35 plus five times a
            // random value.
            if (this.tick % this.period == this.period - 1)
            {
                chkTarget();
                this.speed = 3;
                this.period = (35 + 5 * MMain.getRandomInt(5));
            }

            else if (this.tick % this.period > this.period - 20)
            {
                 if (this.period % 2 == 0)
                    this.angle += 10.0F;
                else
                    this.angle -= 10.0F;
            }
            else if (this.speed < 25)
            {
                this.speed += 1;
            }
            // The velocity is rebuilt from angle and speed every frame, so changing either takes
            // effect on the next move.
            this.speedX = MMain.gecenterXYbyAngle(this.angle, this.speed, 0);
            this.speedY = MMain.gecenterXYbyAngle(this.angle, this.speed, 1);
        }

        else if (this.kind == 10)
        {
            // mine: armed when touched, explodes a few ticks later
            if (this.tick > 210)
                this.active = false;
            else if (this.stage == 0)
            {
                // While stage is 0, the mine waits for anything rectCheck reports inside its
                // 100x80 trigger box.
                this.hitRect.left = ((int)this.posX - 50);
                this.hitRect.right = ((int)this.posX + 50);
                this.hitRect.top = ((int)this.posY - 40);
                this.hitRect.bottom = ((int)this.posY + 40);
                if (this.buffer.rectCheck(this.hitRect))
                    this.stage = 1;
            }
            else
            {
                // Once armed, stage counts up each frame and the blast fires on the fifth frame
                // after arming, when stage becomes 6. The blast box is 480x240.
                this.stage += 1;
                if (this.stage > 5)
                {
                    this.hitRect.left = ((int)this.posX - 240);
                    this.hitRect.right = ((int)this.posX + 240);
                    this.hitRect.top = ((int)this.posY - 120);
                    this.hitRect.bottom = ((int)this.posY + 120);
                    if (this.damage > 0)
                    {
                        MCanvas.blinkEffCnt4 = 1;
                        this.buffer.createFloorEff(this.posX, this.posY, 4, 1.2F);
                    }
                    if (this.buffer.gameState == 4)
                    {
                        if (owner == 0)
                        {
                            if (this.buffer.hitCheck(this.buffer.heroes[0], this, this.damage))
                                this.active = false;
                        }
                        else if (this.buffer.hitCheck(this.buffer.hero, this, this.damage))
                            this.active = false;
                    }
                    else if (this.buffer.hitCheck(this.hitRect, this, this.damage) > 0)
                        this.active = false;
                    // The mine is removed after its one blast whether or not anything was hit.
                    this.active = false;
                }
            }
            // Shared ending for both the timeout and the blast, so the explosion effects play in
            // both cases.
            if (!this.active)
            {
                if (this.hitEffect != -1)
                    this.buffer.createFireEff(this.posX, this.posY, this.hitEffect, (byte)-1);

                if (this.hitSound != -1)
                    MCanvas.sndPlayer.playSound(this.hitSound, false);

                if (this.floorEffect != -1)
                {
                    this.buffer.createFloorEff(this.posX, this.posY, this.floorEffect, 2.0F);
                    if (this.floorEffect == 2)
                        this.buffer.createFire(this.posX, this.posY, (byte)0, 20, 1.0F, 240, 3);
                }

                if (this.smogEffect != -1)
                    this.buffer.createSmogEff(this.posX, this.posY - 40.0F, this.smogEffect);
                this.buffer.createBlock(this.posX, this.posY, (byte)0, 0.5F, 100, 100, 3);
            }

        }
        else if (this.kind == 5)
        {
            // Kind 5 flies for 20 ticks with a 100x100 box and trailing smog. On tick 21 it makes
            // one zero-damage hit test over a 300-wide box that reaches 100 above and 50 below,
            // then removes itself with its effects.
            move(this.speedX, this.speedY);
            if (this.tick > 20)
            {
                this.hitRect.left = ((int)this.posX - 150);
                this.hitRect.right = ((int)this.posX + 150);
                this.hitRect.top = ((int)this.posY - 100);
                this.hitRect.bottom = ((int)this.posY + 50);
                if (this.buffer.gameState == 4)
                {
                    if (owner == 0)
                        this.buffer.hitCheck(this.buffer.heroes[0], this, 0);
                    else
                        this.buffer.hitCheck(this.buffer.hero, this, 0);
                }
                else
                    this.buffer.hitCheck(this.hitRect, this, 0);
                this.active = false;
                if (this.hitEffect != -1)
                    this.buffer.createFireEff(this.posX, this.posY, this.hitEffect, (byte)-1);

                if (this.hitSound != -1)
                    MCanvas.sndPlayer.playSound(this.hitSound, false);
                if (this.floorEffect != -1)
                {
                    // The floor effect is placed 100 below the impact point.
                    this.buffer.createFloorEff(this.posX, this.posY + 100.0F, this.floorEffect, 2.0F);
                    if (this.floorEffect == 2)
                        this.buffer.createFire(this.posX, this.posY, (byte)0, 20, 1.0F, 240, 3);
                }
                this.buffer.createBlock(this.posX, this.posY, (byte)3, 1.0F, 100, 200, 3);
            }
            else
            {
                this.hitRect.left = ((int)this.posX - 50);
                this.hitRect.right = ((int)this.posX + 50);
                this.hitRect.top = ((int)this.posY - 50);
                this.hitRect.bottom = ((int)this.posY + 50);
                if (this.smogEffect != -1)
                    this.buffer.createSmogEff(this.posX, this.posY, this.smogEffect);
            }
        }
    }

    /**
     * The y is raised by 300 unless the type id (not kind) is 0, 10 or 13, so most missiles start
     * above the given point. Coordinates are truncated to whole pixels.
     */
    public void create(float x, float y, int type, float angle, float param)
    {

        this.tick = 0;
        this.active = true;
        this.typeId = type;
        this.posX = ((int)x);
        if ((type == 0) || (type == 10) || (type == 13))
        {
            this.posY = ((int)y);
        }
        else
            this.posY = ((int)y - 300);
        this.spawnY = y;
        this.param = param;
        // Damage is reset before setData so the table value applies. Kind 1 then replaces it with
        // the rune value.
        this.damage = 0;
        setData();
        if (this.kind == 1)
        {
            this.alpha = 255;
            // Fade rate for kind 1 falls as rune 2 rises: a rune value of 5 gives decay 20.
            this.decay = (25 - this.buffer.runes[2].getVal());
            this.speedX = MMain.gecenterXYbyAngle(angle, this.speed, 0);
            // Vertical speed is 3/4 of speed in integer arithmetic, so speed 10 gives 7 before the
            // angle is applied.
            this.speedY = MMain.gecenterXYbyAngle(angle, 3 * this.speed / 4, 1);
            // Positive angles set direction 1; zero and negative set 0. The value is passed to the
            // fire effect for kind 1.
            if (angle > 0.0F)
                this.direction = 1;
            else
                this.direction = 0;
            this.level = Data.runeLevels[4];
            this.damage = this.buffer.runes[4].getVal();
        }
        else
        {
            if ((this.kind == 4) || (this.kind == 11) || (this.kind == 5) || (this.kind == 13))
            {
                this.alpha = 255;
                setData();
                this.angle = angle;
                this.speedX = MMain.gecenterXYbyAngle(angle, this.speed, 0);
                this.speedY = MMain.gecenterXYbyAngle(angle, this.speed, 1);
                if (angle > 0.0F)
                    this.direction = 1;
                else
                    this.direction = 0;
                if (this.kind == 11)
                    this.level = Data.runeLevels[7];
                else if (this.kind == 5)
                    this.level = Data.runeLevels[13];
            }
            else if (this.kind == 8)
                this.angle = angle;

            else if (this.kind == 15)
                this.period = (35 + MMain.getRandomInt(5));
        }
        // heading keeps the launch angle for drawing kinds 1, 3 and 5, unlike angle, which Run may
        // keep changing.
        this.heading = angle;
        if (this.startSound != -1)
            MCanvas.sndPlayer.playSound(this.startSound, false);
    }

    /**
     * Prepares a kind 2 arcing bomb. elapsed and stepY are cleared, and position and target are
     * set before setCannonData, which reads all four.
     */
    public void createBomb(float x, float y, byte type, float destX, float destY, float param)
    {
        this.tick = 0;
        this.active = true;
        this.typeId = type;
        setData();

        this.elapsed = 0.0F;
        this.stepY = 0.0F;
        this.posX = x;
        this.posY = y;
        this.targetX = destX;
        this.targetY = destY;
        this.param = param;
        setCannonData();
        if (this.startSound != -1)
            MCanvas.sndPlayer.playSound(this.startSound, false);
    }

    /**
     * Places a mine at stage 0, so it stays unarmed until something enters its trigger box. No y
     * offset is applied.
     */
    public void createMine(float x, float y, byte type, float param)
    {
        this.tick = 0;
        this.stage = 0;
        this.active = true;
        this.typeId = type;
        setData();
        this.posX = x;
        this.posY = y;
        this.currentY = y;
        this.param = param;
        if (this.startSound != -1)
            MCanvas.sndPlayer.playSound(this.startSound, false);
    }

    /**
     * Activates a slot without touching posX/posY, so the missile starts wherever the slot was
     * last left.
     */
    public void createObject(int type, float angle, float param)
    {
        this.tick = 0;
        this.active = true;
        this.typeId = type;
        setData();
        this.angle = angle;
        this.param = param;
    }

    /**
     * Variant without the 300 offset or rune-based values. It uses a fixed decay of 30 and sets
     * scaleX/scaleY, which draw uses for kind 3. With decay 30 the fade passes 20 after 8 steps.
     */
    public void create(float x, float y, int type, float angle, float param, float scaleX, float scaleY)
    {

        this.tick = 0;
        this.active = true;
        this.typeId = type;
        this.posX = ((int)x);
        this.posY = ((int)y);
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.param = param;
        this.damage = 0;
        setData();
        this.alpha = 255;
        this.decay = 30;
        this.speedX = MMain.gecenterXYbyAngle(angle, this.speed, 0);
        this.speedY = MMain.gecenterXYbyAngle(angle, 3 * this.speed / 4, 1);
        if (angle > 0.0F)
            this.direction = 1;
        else
            this.direction = 0;
        this.heading = angle;
        if (this.startSound != -1)
            MCanvas.sndPlayer.playSound(this.startSound, false);
    }

    public void draw(Canvas canvas)
    {
        if (!this.active)
            return;


       // Every active slot draws frames[typeId], whatever its kind.
       Bitmap bitmap = this.frames[this.typeId];
        if (this.kind == 2)
        {
            // Bombs spin 30 per tick; kinds 4, 13, 11 and 15 use tilted screw rotations at their
            // own rates. Kind 15 spins faster as its speed rises.
            MDraw.drawRotate(canvas, bitmap, this.posX, this.posY, 30.0F * this.tick, 255);
        }
        else if (this.kind == 5)
        {
            MDraw.drawRotate(canvas, bitmap, this.posX, this.posY, this.heading, 255);
        }
        else if (this.kind == 4)
        {
            MDraw.drawScrewRotate(canvas, bitmap, (int)this.posX, (int)this.posY, 90.0F * this.tick, 1.0F, 0.6F);
        }
        else if (this.kind == 13)
        {
            MDraw.drawScrewRotate(canvas, bitmap, (int)this.posX, (int)this.posY, 30.0F * this.tick, 1.3F, 0.7F);
        }
        else if (this.kind == 11)
        {
            // Kinds 11 and 15 are drawn larger at higher level: level 4 gives 1.2 wide by 0.72
            // tall.
            float f = 1.0F + 0.05F * this.level;
            MDraw.drawScrewRotate(canvas, bitmap, (int)this.posX, (int)this.posY, 45.0F * this.tick, f, f * 0.6F);
        }
        else if (this.kind == 15)
        {
            float f = 1.0F + 0.05F * this.level;
            MDraw.drawScrewRotate(canvas, bitmap, (int)this.posX, (int)this.posY, this.tick * this.speed * 5.0F, f, f * 0.6F);
        }
        else if (this.kind == 3)
        {
            // Kind 3 draws with its fading alpha and the scales passed to the seven-argument
            // create.
            MDraw.drawScrewRotate(canvas, bitmap, (int)this.posX, (int)this.posY, this.heading, this.alpha, this.scaleX, this.scaleY);
        }
        else
        {
            if (this.kind == 1)
            {
                if(bitmap !=null)MDraw.drawRotate(canvas, bitmap, this.posX, this.posY, this.heading, this.alpha);
                return;
            }
            // Every kind not handled above, including the mine, is drawn here at scale 1.
            MDraw.drawScaleImage(canvas, this.posX, this.posY, bitmap, 1.0F, 0, 2);
        }

    }

    /**
     * Second drawing pass that only mines use, so a mine also appears on the ground layer.
     */
    public void drawGround(Canvas canvas)
    {
        if (!this.active)
            return;
        Bitmap bitmap = this.frames[this.typeId];
        if (this.kind == 10)
            MDraw.drawImage(canvas, this.posX, this.posY, bitmap, 0, 2);

    }

    /**
     * Used by the straight-moving kinds; kinds 2 and 14 set posX/posY directly instead.
     */
    public void move(float dx, float dy)
    {
        this.posX += dx;
        this.posY += dy;
    }

    // ballistic arc from the current position to (targetX, targetY)
    public void setCannonData()
    {
        // startX/startY record the launch point used for the horizontal step and the height
        // difference.
        this.startX = this.posX;
        this.startY = this.posY;
        this.currentY = (this.startY + 150.0F);
        this.scale = 1.0F;
        // stepY splits the gap between currentY's start (startY + 150) and targetY into duration
        // steps.
        this.stepY = ((this.targetY - this.startY - 150.0F) / this.duration);
        this.heightDiff = (this.targetY - this.startY);
        this.launchSpeed = 12.0F;
        // With launchSpeed 12 and gravityScale 1, gravity is 24 and launchVelY is √(2·24·12) = 24,
        // the values Run's arc uses.
        this.gravity = (2.0F * this.launchSpeed / (this.gravityScale * this.gravityScale));
        this.launchVelY = ((float)Math.sqrt(2.0F * this.gravity * this.launchSpeed));
        // flightTime solves the arc for heightDiff. For a target level with the start (heightDiff
        // 0) it is (48 + 48) / 48 = 2.
        this.flightTime = ((float)(2.0F * this.launchVelY + Math.sqrt(4.0F * this.launchVelY * this.launchVelY - 4.0F * this.gravity * (2.0F * this.heightDiff))) / (2.0F * this.gravity));
        // Horizontal step that covers the x distance to the target in duration (48) frames: a
        // target 480 to the right gives 10 per frame.
        this.launchVelX = (-(this.startX - this.targetX) / this.duration);
    }
}
