/*
 * Models one projectile inside GameCanvas. The constructor copies launch, hit, floor, smoke, sound
 * and block settings from one row of a data table, and one of the three create overloads places
 * the missile and arms it. After that, Run advances it one frame (moving it, testing hits and
 * spawning effects), while draw and drawShadow render it; all three dispatch on kind. Hit tests,
 * target searches and effects go through the shared GameCanvas, and sounds go through
 * MCanvas.sndPlayer. A missile ends by clearing alive, after which Run and draw return at once,
 * and create resets the counters so the same instance can fly again.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Missile3 {
    public GameCanvas canvas;
    /**
     * Run, draw and drawShadow do nothing while this is false; the constructor leaves it false and
     * each create overload sets it true.
     */
    public boolean alive;
    public int typeId;
    public Bitmap image;
    public Bitmap grayImage;
    /**
     * Table column 0; selects the branch taken in Run, draw and drawShadow, for example 2 for the
     * arc driven by moveCannon and 5 for the straight drop onto shadowY.
     */
    public byte kind;
    /**
     * 1 means the row came from mslData; for kind 8 it also makes the missile home on the hero
     * instead of on a monster found by chkTarget.
     */
    public byte mode;
    public byte subType;
    public byte hitSound;
    public byte launchSound;
    public byte floorEff;
    public byte launchEff;
    public byte hitEff;
    public byte smogEff;
    public byte startEff;
    public float power;
    public int posX;
    public int posY;
    public float velX;
    public float velY;
    /**
     * Reset to 0 by every create and raised at the start of each active Run, so the first
     * processed frame sees 1; most timers and effect rates are tests on it.
     */
    public int frameCount;
    /**
     * Current heading used to steer kinds 7, 8 and 11 and to rotate kinds 7, 8 and 12 in draw;
     * kinds 0, 3 and 9 draw with startAngle instead.
     */
    public float angle;
    public float startAngle;
    public float initScale;
    /**
     * Set to 255 by create(float, ...); kinds 0 and 3 fade it in Run and end when it reaches 0.
     */
    public int alpha;
    public int moveSpeed;
    /**
     * Kind 8 only: the length of the opening turn before homing begins.
     */
    public int delayFrames;
    public int spareI;
    /**
     * Facing passed to hit effects (0 when launched with positive velX); for kind 7 it is the
     * current weave direction.
     */
    public byte dir;
    public float spareF;
    public Mon target;
    /**
     * Kind 10 contact counter: it stays 0 until rectCheck first succeeds, then counts frames up to
     * detonation.
     */
    public int hitCount;
    /**
     * Set to 1 when a kind 4 missile's hit check succeeds; only the float create overload clears
     * it.
     */
    public int hitFlag;
    /**
     * Kind 9 spin in draw: 0 rotates by +45 degrees per frame, any other value by -45.
     */
    public byte spinDir;
    public float gravity;
    /**
     * Divides the cannon gravity as a square in setCannonData; at 1.0 gravity is 2 * arcSpeed =
     * 24.
     */
    public float gravityScale = 1.0F;
    public float flightTime;
    /**
     * Frames over which setCannonData spreads the cannon's horizontal travel and its shadow's
     * descent to targetY.
     */
    public float flightFrames = 48.0F;
    public float speedX;
    public float startX;
    public float startY;
    public float targetX;
    public float targetY;
    public float scale;
    public float shadowStep;
    public float elapsedTime;
    /**
     * Ground line beneath the missile: kind 5 lands when posY reaches it, and kind 2 draws its
     * shadow there.
     */
    public float shadowY;
    public float initVy;
    public float heightDiff;
    public float arcSpeed;
    /**
     * Kinds 7 and 8 skip hit checks until this counts down to 0.
     */
    public int waitFrames;
    public byte extraType;
    public byte blockType;
    /**
     * The grayImg argument, drawn under the sprite at glowAlpha by kinds 0, 4 and 9 when it is not
     * null.
     */
    public Bitmap glowImage;
    /**
     * One reusable hit box, rewritten before each hitCheck; its size depends on kind and phase.
     */
    public Rect bounds = new Rect();
    public int glowAlpha;
    public byte shadowType;
    public boolean special;

    /**
     * Mode 1 reads mslData and any other mode reads heroMissileData. Column 12 goes to
     * extraType for enemies but to subType for heroes. Column 11 is the smoke effect, and it is
     * read out of column order. typeIdx must be a valid row in the chosen table.
     */
    public Missile3(GameCanvas g, int typeIdx, Bitmap spriteImg, Bitmap grayImg, byte mode) {
        this.canvas = g;
        this.image = spriteImg;
        this.typeId = typeIdx;
        this.mode = mode;
        this.subType = -1;
        this.shadowType = -1;
        this.blockType = -1;
        if (mode == 1) {
            this.kind = (byte) Data.mslData[typeIdx][0];
            this.moveSpeed = (byte) Data.mslData[typeIdx][1];
            this.launchEff = (byte) Data.mslData[typeIdx][2];
            this.hitEff = (byte) Data.mslData[typeIdx][3];
            this.floorEff = (byte) Data.mslData[typeIdx][4];
            this.smogEff = (byte) Data.mslData[typeIdx][11];
            this.startEff = (byte) Data.mslData[typeIdx][5];
            this.launchSound = (byte) Data.mslData[typeIdx][6];
            this.hitSound = (byte) Data.mslData[typeIdx][7];
            this.special = (byte) Data.mslData[typeIdx][8] == 1;
            this.extraType = (byte) Data.mslData[typeIdx][12];
            this.blockType = (byte) Data.mslData[typeIdx][13];
            this.shadowType = (byte) Data.mslData[typeIdx][14];
        } else {
            this.kind = Data.heroMissileData[typeIdx][0];
            this.moveSpeed = Data.heroMissileData[typeIdx][1];
            this.launchEff = Data.heroMissileData[typeIdx][2];
            this.hitEff = Data.heroMissileData[typeIdx][3];
            this.floorEff = Data.heroMissileData[typeIdx][4];
            this.smogEff = Data.heroMissileData[typeIdx][11];
            this.startEff = Data.heroMissileData[typeIdx][5];
            this.launchSound = Data.heroMissileData[typeIdx][6];
            this.hitSound = Data.heroMissileData[typeIdx][7];
            this.special = Data.heroMissileData[typeIdx][8] == 1;
            this.subType = Data.heroMissileData[typeIdx][12];
            this.blockType = Data.heroMissileData[typeIdx][13];
            this.shadowType = Data.heroMissileData[typeIdx][14];
        }
        this.glowImage = grayImg;
        // grayImage is the sprite drawShadow uses, and drawShadow returns at once while it is
        // null; kind 3 never gets one.
        if (this.kind != 3) {
            this.grayImage = MMain.getGrayImage(spriteImg);
        }
        // A new missile stays inert until a create overload arms it.
        this.alive = false;
    }

    /**
     * Clears the old target and asks searchMonScreen for a monster near the current position; if
     * one is found, angle is set to point straight at it, otherwise target stays null and angle is
     * unchanged. Kinds 8 and 11 call this every 20 frames.
     */
    private void chkTarget() {
        this.target = null;
        Mon found = this.canvas.searchMonScreen(this.posX, this.posY);
        this.target = found;
        if (found != null) {
            this.angle = MMain.getAngle(this.posX, this.posY, found.posX, found.posY);
        }
    }

    /**
     * Kind picks the branch. Kinds other than 2, 5, 12, 7, 10 and 8 fall to the shared
     * straight-line path at the end, where kind 11 adds its own steps after the shared move and
     * hit test.
     */
    public void Run() {
        if (!this.alive) {
            return;
        }

        GameCanvas c = this.canvas;
        // While a menu is open (menu.state other than -1), all missiles freeze in place.
        // They are still drawn, but frames, movement and hits do not advance.
        if (c.menu.state != -1) {
            return;
        }

        // Raised before any branch, so a test such as frameCount > 20 counts the current frame.
        this.frameCount += 1;

        if (this.kind == 2) {
            // moveCannon handles the arc and the landing; this branch only adds the 0..1600
            // horizontal exit and a smoke puff every 5 frames.
            moveCannon();
            if (this.posX < 0) {
                setLive(false);
            } else if (this.posX > 1600) {
                setLive(false);
            }
            if (this.smogEff != -1 && this.frameCount % 5 == 0) {
                this.canvas.createSmogEff(this.posX, this.posY, this.smogEff);
            }

        } else if (this.kind == 5) {
            // The drop itself is a fixed step rather than velY: 150 px per frame for typeId 48, 35
            // otherwise. Example: released 1400 px above shadowY at 35 px per frame, it lands on
            // frame 40.
            this.velY += 5.0F;
            if (this.typeId == 48) {
                this.posY += 150;
            } else {
                this.posY += 35;
            }

            // The landing box is 160 wide and 100 tall and is centred on shadowY, not posY. Hit
            // and smoke effects need a hit, but the ground effect, sound, block and setVib(6)
            // happen on every landing.
            if (this.posY >= this.shadowY) {
                this.bounds.left = this.posX - 80;
                this.bounds.right = this.posX + 80;
                this.bounds.top = (int) this.shadowY - 50;
                this.bounds.bottom = (int) this.shadowY + 50;
                if (this.canvas.hitCheck(this.bounds, this)) {
                    if (this.hitEff != -1) {
                        this.canvas.createFireEff(this.posX, this.posY, this.hitEff, this.dir);
                    }
                    if (this.smogEff != -1) {
                        this.canvas.createFireEff(this.posX, this.posY, this.smogEff, (byte) -1);
                    }
                }
                setLive(false);
                if (this.floorEff != -1) {
                    this.canvas.createFloorEff(this.posX, this.posY, this.floorEff, 1.0F);
                }
                if (this.hitSound != -1) {
                    MCanvas.sndPlayer.playSound(this.hitSound, false);
                }
                if (this.blockType != -1) {
                    this.canvas.createBlock(this.posX, this.posY, (byte) 0, 0.5F, 20, 100, 3);
                }
                this.canvas.setVib(6);
            }

        } else if (this.kind == 12) {
            // Flies on its velocity for 20 frames; on frame 21 it makes one area hit 300 px wide,
            // reaching 100 px up and 50 px down, and ends.
            move(this.velX, this.velY);
            if (this.frameCount > 20) {
                this.bounds.left = this.posX - 150;
                this.bounds.right = this.posX + 150;
                this.bounds.top = this.posY - 100;
                this.bounds.bottom = this.posY + 50;
                this.canvas.hitCheck(this.bounds, this);
                this.alive = false;
                if (this.hitEff != -1) {
                    this.canvas.createFireEff(this.posX, this.posY, this.hitEff, (byte) -1);
                }
                if (this.hitSound != -1) {
                    MCanvas.sndPlayer.playSound(this.hitSound, false);
                }
                if (this.floorEff != -1) {
                    GameCanvas c2;
                    c2 = this.canvas;
                    // The ground effect sits 100 px below the blast point; with floorEff 2 a fire
                    // is added as well.
                    c2.createFloorEff(this.posX, this.posY + 100, this.floorEff, 2.0F);
                    if (this.floorEff == 2) {
                        c2.createFire(this.posX, this.posY, (byte) 0, 20, 1.0F, 240, 3);
                    }
                }
                this.canvas.createBlock(this.posX, this.posY, (byte) 3, 1.0F, 100, 200, 3);

            } else {
                // Before the blast, the box is kept at 100 by 100 but never tested.
                this.bounds.left = this.posX - 50;
                this.bounds.right = this.posX + 50;
                this.bounds.top = this.posY - 50;
                this.bounds.bottom = this.posY + 50;
                if (this.smogEff != -1) {
                    this.canvas.createSmogEff(this.posX, this.posY, this.smogEff);
                }
            }

        } else if (this.kind == 7) {
            // The angle turns 5 degrees per frame and dir flips every 36 frames, so each sweep
            // covers 180 degrees. Because create starts dir 1 at launch angle - 90, it reaches
            // launch angle + 90 on frame 36 and then swings back.
            if (this.dir == 1) {
                this.angle += 5.0F;
            } else {
                this.angle -= 5.0F;
            }

            if (this.frameCount % 36 == 0) {
                this.dir = (byte) ((this.dir + 1) % 2);
            }
            if (this.frameCount % 4 == 0 && this.smogEff != -1) {
                this.canvas.createSmogEff(this.posX, this.posY, this.smogEff);
            }

            // Velocity is rebuilt each frame from angle and moveSpeed; the int cast truncates
            // toward zero, so fractional speed is dropped.
            this.velX = (int) MMain.gecenterXYbyAngle(this.angle, this.moveSpeed, 0);
            this.velY = (int) MMain.gecenterXYbyAngle(this.angle, this.moveSpeed, 1);
            this.posX += this.velX;
            this.posY += this.velY;

            this.bounds.left = this.posX - 25;
            this.bounds.right = this.posX + 25;
            this.bounds.top = this.posY - 25;
            this.bounds.bottom = this.posY + 25;

            if (this.waitFrames > 0) {
                this.waitFrames -= 1;
            }

            // create sets waitFrames to 20, so hitCheck is not even called before then. After that
            // the missile ends on its first hit, or after frame 150 whether or not it hit.
            if (this.waitFrames <= 0
                    && (this.canvas.hitCheck(this.bounds, this) || this.frameCount > 150)) {
                if (this.hitEff != -1) {
                    this.canvas.createFireEff(this.posX, this.posY, this.hitEff, this.dir);
                }
                if (this.smogEff != -1) {
                    this.canvas.createFireEff(this.posX, this.posY, this.smogEff, (byte) -1);
                }
                if (this.hitSound != -1) {
                    MCanvas.sndPlayer.playSound(this.hitSound, false);
                }
                setLive(false);
            }

        } else if (this.kind == 10) {
            boolean trigger = false;

            // Detonates 15 frames after first contact, or once the fuse runs out
            if (this.frameCount <= 210) {
                // Contact is tested with rectCheck on a 100 by 80 box, and only until the first
                // success; after that the counter simply runs.
                if (this.hitCount == 0) {
                    this.bounds.left = this.posX - 50;
                    this.bounds.right = this.posX + 50;
                    this.bounds.top = this.posY - 40;
                    this.bounds.bottom = this.posY + 40;
                    if (this.canvas.rectCheck(this.bounds)) {
                        this.hitCount = 1;
                    }
                } else {
                    this.hitCount += 1;
                    trigger = this.hitCount > 15;
                }
            } else {
                // Past frame 210 it detonates even without contact.
                trigger = true;
            }

            if (trigger) {
                if (this.hitEff != -1) {
                    this.canvas.createFireEff(this.posX, this.posY, this.hitEff, (byte) -1);
                }
                if (this.hitSound != -1) {
                    MCanvas.sndPlayer.playSound(this.hitSound, false);
                }
                if (this.smogEff != -1) {
                    this.canvas.createSmogEff(this.posX, this.posY - 40, this.smogEff);
                }
                this.canvas.createBlock(this.posX, this.posY, (byte) 0, 1.0F, 100, 100, 5);
                // The blast box is 480 by 240 and is tested with both hitCheck overloads, the
                // second with 60 and type 0.
                this.bounds.left = this.posX - 240;
                this.bounds.right = this.posX + 240;
                this.bounds.top = this.posY - 120;
                this.bounds.bottom = this.posY + 120;
                MCanvas.blinkEffCnt4 = 1;
                this.canvas.createFloorEff(this.posX, this.posY, 2, 3.0F);
                this.canvas.hitCheck(this.bounds, this);
                this.canvas.hitCheck(this.bounds, 60, (byte) 0);
                MCanvas.blinkEffCnt4 = 1;
                setLive(false);
            }

        } else if (this.kind == 8) {
            // Smoke every 3 frames; smoke types 35, 36 and 40 use the overload that takes the
            // heading.
            if (this.frameCount % 3 == 0 && this.smogEff != -1) {
                if (this.smogEff == 35 || this.smogEff == 36 || this.smogEff == 40) {
                    this.canvas.createSmogEff(this.posX, this.posY, this.smogEff, 1.0F, 0.5F, (int) this.angle);
                } else {
                    this.canvas.createSmogEff(this.posX, this.posY, this.smogEff);
                }
            }

            // Once past frame 150 alive is cleared, but this pass still moves the missile and
            // tests it once more.
            if (this.frameCount > 150) {
                this.alive = false;
            } else if (this.frameCount < this.delayFrames) {
                // The opening turn adds startAngle / delayFrames per frame while frameCount <
                // delayFrames. Example: delayFrames 20 and startAngle 90 give 4.5 degrees on
                // frames 1 to 19, 85.5 in total.
                this.angle += this.startAngle / this.delayFrames;
            } else {
                GameCanvas c3;
                // Homing closes one twentieth of the gap per frame, e.g. angle 100 toward 60
                // becomes 98. Mode 1 aims at the hero every frame; other modes aim at target,
                // which is refreshed every 20 frames, and hold their angle while it is null.
                if (this.mode == 1) {
                    c3 = this.canvas;
                    float target = MMain.getAngle(this.posX, this.posY, c3.hero.posX, c3.hero.posY);
                    this.angle -= (this.angle - target) / 20.0F;
                } else {
                    if (this.frameCount % 20 == 0) {
                        chkTarget();
                    }
                    if (this.target != null) {
                        float target = MMain.getAngle(this.posX, this.posY, this.target.posX, this.target.posY);
                        this.angle -= (this.angle - target) / 20.0F;
                    }
                }
            }

            this.velX = (int) MMain.gecenterXYbyAngle(this.angle, this.moveSpeed, 0);
            this.velY = (int) MMain.gecenterXYbyAngle(this.angle, this.moveSpeed, 1);
            this.posX += this.velX;
            this.posY += this.velY;

            this.bounds.left = this.posX - 25;
            this.bounds.right = this.posX + 25;
            this.bounds.top = this.posY - 25;
            this.bounds.bottom = this.posY + 25;

            if (this.waitFrames > 0) {
                this.waitFrames -= 1;
            }

            boolean hit = false;
            // waitFrames starts equal to delayFrames, so hits count only once the opening turn is
            // done. Besides a hit, the missile also ends after frame 100 once it is moving
            // downward (velY > 0).
            if (this.waitFrames <= 0) {
                hit = this.canvas.hitCheck(this.bounds, this)
                        || (this.frameCount > 100 && this.velY > 0.0F);
            }

            if (hit) {
                if (this.hitEff != -1) {
                    this.canvas.createFireEff(this.posX, this.posY, this.hitEff, this.dir);
                }
                if (this.hitSound != -1) {
                    MCanvas.sndPlayer.playSound(this.hitSound, false);
                }
                if (this.floorEff != -1) {
                    this.canvas.createFloorEff(this.posX, this.posY, this.floorEff, 1.0F);
                }
                if (this.blockType != -1) {
                    this.canvas.createBlock(this.posX, this.posY, this.blockType, 0.6F, 20, 100, 3);
                }
                setLive(false);
            }

        } else {
            // Compound assignment to the int position truncates each step. The box is 50 by 50
            // around the position.
            this.posX += this.velX;
            this.posY += this.velY;
            this.bounds.left = this.posX - 25;
            this.bounds.right = this.posX + 25;
            this.bounds.top = this.posY - 25;
            this.bounds.bottom = this.posY + 25;

            // This branch never calls setLive, so a straight missile can pass through a hit and
            // ends only through the checks below. Kind 1 plays no hit effect here because it
            // spends hitEff on its trail.
            if (this.canvas.hitCheck(this.bounds, this)) {
                if (this.hitEff != -1 && this.kind != 1) {
                    this.canvas.createFireEff(this.posX, this.posY, this.hitEff, this.dir);
                }
                if (this.hitSound != -1) {
                    MCanvas.sndPlayer.playSound(this.hitSound, false);
                }
                if (this.kind == 4) {
                    this.hitFlag = 1;
                }
            } else {
                GameCanvas c5 = this.canvas;
                // In gameState 6, kind 0 also checks the one-argument hitCheck when the main hit
                // test fails.
                if (c5.gameState == 6 && this.kind == 0) {
                    boolean h = c5.hitCheck(this.bounds);
                    if (h) {
                        if (this.hitEff != -1 && this.kind != 1) {
                            this.canvas.createFireEff(this.posX, this.posY, this.hitEff, this.dir);
                        }
                        if (this.hitSound != -1) {
                            MCanvas.sndPlayer.playSound(this.hitSound, false);
                        }
                        // Unlike the main hit, this fallback hit ends the missile.
                        setLive(false);
                    }
                }
            }

            // Kind 11 already moved in the shared step above, so move here makes it cover twice
            // its velocity each frame: velX 10 gives 20 px.
            if (this.kind == 11) {
                move(this.velX, this.velY);
                if (this.frameCount % 20 == 0) {
                    MCanvas.sndPlayer.playSound(18, false);
                }

                // Lives 150 frames and is exempt from the edge and 60-frame limits applied to the
                // other straight kinds.
                if (this.frameCount > 150) {
                    this.alive = false;
                } else {
                    this.bounds.left = this.posX - 150;
                    this.bounds.right = this.posX + 150;
                    this.bounds.top = this.posY - 100;
                    this.bounds.bottom = this.posY + 100;

                    // Area damage is tested only every 10th frame, with a 300 by 200 box; the beam
                    // effect fans over -30..30 when moving right (velX > 0) and 150..210
                    // otherwise.
                    if (this.frameCount % 10 == 0 && this.canvas.hitCheck(this.bounds, this)) {
                        if (this.hitEff != -1) {
                            this.canvas.createFireEff(this.posX, this.posY, this.hitEff, (byte) -1);
                        }
                        if (this.hitSound != -1) {
                            MCanvas.sndPlayer.playSound(this.hitSound, false);
                        }
                        if (this.velX > 0.0F) {
                            this.canvas.createBeamEff(this.posX, this.posY, 2, 50, 180, -30, 30, 1.0F, 3, 15.0F);
                        } else {
                            this.canvas.createBeamEff(this.posX, this.posY, 2, 50, 180, 150, 210, 1.0F, 3, 15.0F);
                        }
                    }

                    if (this.smogEff != -1 && this.frameCount % 5 == 0) {
                        this.canvas.createSmogEff(this.posX, this.posY, this.smogEff, 1.0F, 0.05F);
                    }
                    // On retarget the velocity points straight at the monster, while angle moves
                    // only a tenth of the way toward it.
                    if (this.frameCount % 20 == 0) {
                        chkTarget();
                        if (this.target != null) {
                            float target = MMain.getAngle(this.posX, this.posY, this.target.posX, this.target.posY);
                            this.angle -= (this.angle - target) / 10.0F;
                            this.velX = MMain.gecenterXYbyAngle(target, this.moveSpeed, 0);
                            this.velY = MMain.gecenterXYbyAngle(target, this.moveSpeed, 1);
                        }
                    }
                    // This off-screen test uses MMain.scrW and scrH, not the 1600 limit used
                    // elsewhere.
                    if (this.posX < 0 || this.posX > MMain.scrW || this.posY < 0 || this.posY > MMain.scrH) {
                        this.angle += 90.0F;
                    }
                }

            } else {
                // Each edge removes the missile only when it is moving outward, so a missile
                // launched from beyond an edge toward the screen survives.
                if (this.posX < 0 && this.velX < 0.0F) {
                    setLive(false);
                } else if (this.posX > 1600 && this.velX >= 0.0F) {
                    setLive(false);
                }
                if (this.posY < 0 && this.velY < 0.0F) {
                    setLive(false);
                } else if (this.posY > MMain.scrH && this.velY >= 0.0F) {
                    setLive(false);
                } else if (this.frameCount > 60) {
                    setLive(false);
                } else {
                    byte k;
                    k = this.kind;
                    if (k == 0 || k == 3) {
                        // From frame 21, alpha drops 10 per frame from 255; it reaches -5 on frame
                        // 46, which ends the missile with its hit effect and sound before the
                        // 60-frame limit.
                        if (this.frameCount > 20) {
                            this.alpha -= 10;
                            if (this.alpha <= 0) {
                                setLive(false);
                                if (this.hitEff != -1) {
                                    this.canvas.createFireEff(this.posX, this.posY, this.hitEff, this.dir);
                                }
                                if (this.hitSound != -1) {
                                    MCanvas.sndPlayer.playSound(this.hitSound, false);
                                }
                            }
                        }
                    } else if (k == 1) {
                        // Kind 1 leaves a trail: hit effect every 4 frames, sound every 15 and
                        // ground effect every 6.
                        if (this.hitEff != -1 && this.frameCount % 4 == 0) {
                            this.canvas.createFireEff(this.posX, this.posY, this.hitEff, (byte) -1);
                        }
                        if (this.hitSound != -1 && this.frameCount % 15 == 0) {
                            MCanvas.sndPlayer.playSound(this.hitSound, false);
                        }
                        if (this.floorEff != -1 && this.frameCount % 6 == 0) {
                            this.canvas.createFloorEff(this.posX, this.posY, this.floorEff, 1.0F);
                        }
                    } else if (k == 4) {
                        // typeId 32 and 33 repeat sound 18 every 15 frames.
                        if ((this.typeId == 32 || this.typeId == 33) && this.frameCount % 15 == 0) {
                            MCanvas.sndPlayer.playSound(18, false);
                        }
                    }

                    // Smoke is placed 40 px above posY, matching the raised sprite of kinds 0 and
                    // 4; smoke type 29 and typeId 54 puff every 5 frames, others every 8.
                    if (this.smogEff != -1) {
                        if (this.smogEff == 29) {
                            if (this.frameCount % 5 == 0) {
                                this.canvas.createSmogEff(this.posX, this.posY - 40, this.smogEff, 0.8F, 0.05F);
                            }
                        } else if (this.typeId == 54) {
                            if (this.frameCount % 5 == 0) {
                                this.canvas.createSmogEff(this.posX, this.posY - 40, this.smogEff, 0.8F, 0.05F, (int) this.angle);
                            }
                        } else if (this.frameCount % 8 == 0) {
                            this.canvas.createSmogEff(this.posX, this.posY - 40, this.smogEff);
                        }
                    }

                    // Block debris spawns every 5 frames, starting on frame 3.
                    if (this.blockType != -1 && this.frameCount % 5 == 3) {
                        this.canvas.createBlock(this.posX, this.posY, this.blockType, 1.0F, 20, 100, 2);
                    }
                }
            }
        }
    }

    /**
     * This sets up straight and homing kinds. Velocity always comes from the angle argument, even
     * for kind 7, whose steering angle is turned by 90 degrees. For other kinds dir is then set
     * from velX, while kind 7 keeps the random weave direction drawn above.
     */
    public void create(float startX, float startY, float angle, float power) {
        this.frameCount = 0;
        this.alive = true;
        // Counters are cleared so a reused instance does not carry state from its previous flight.
        this.hitFlag = 0;
        this.hitCount = 0;
        this.waitFrames = 0;
        this.posX = (int) startX;
        this.posY = (int) startY;
        this.power = power;
        this.alpha = 255;
        this.glowAlpha = 255;
        this.startAngle = angle;
        this.angle = angle;

        if (this.kind == 7) {
            this.dir = (byte) MMain.getRandomInt(2);
            if (this.dir == 1) {
                this.angle = angle - 90.0F;
            } else {
                this.angle = angle + 90.0F;
            }
            this.waitFrames = 20;
        } else if (this.kind == 8) {
            // 15 plus five times the random value; waitFrames copies it so kind 8 cannot hit
            // during its opening turn.
            this.delayFrames = MMain.getRandomInt(5) * 5 + 15;
            this.waitFrames = this.delayFrames;
        }

        this.initScale = 1.0F;
        this.velX = 0.0F;
        // The shared straight path moves by this velocity as is, whereas kinds 7 and 8 rebuild it
        // from angle on every frame.
        this.velX = MMain.gecenterXYbyAngle(angle, this.moveSpeed, 0);
        this.velY = MMain.gecenterXYbyAngle(angle, this.moveSpeed, 1);
        if (this.kind != 7) {
            // 1 whenever velX is not positive, including straight up or down.
            this.dir = (byte) (this.velX > 0.0F ? 0 : 1);
        }
        if (this.launchSound != -1) {
            MCanvas.sndPlayer.playSound(this.launchSound, false);
        }
    }

    /**
     * Only the sprite reference is dropped; table values, grayImage and glowImage stay set.
     */
    public void destroy() {
        this.image = null;
    }

    public void draw(Canvas canvas) {
        if (!this.alive) {
            return;
        }

        // Kinds 0, 4 and 5 are drawn 40 px above posY so that the shadow drawn at posY sits
        // beneath them; kind 0 keeps the launch heading (startAngle).
        byte k = this.kind;
        if (k == 0) {
            if (this.glowImage != null && this.glowAlpha > 0) {
                MDraw.drawRotate2(canvas, this.glowImage, this.posX, this.posY - 40, this.startAngle, this.glowAlpha);
            }
            MDraw.drawRotate(canvas, this.image, this.posX, this.posY - 40, this.startAngle, this.alpha);

        } else if (k == 3) {
            MDraw.drawScrewRotate(canvas, this.image, this.posX, this.posY, this.startAngle, this.alpha, 1.0F, 0.5F);

        } else if (k == 9) {
            if (this.glowImage != null && this.glowAlpha > 0) {
                MDraw.drawRotate2(canvas, this.glowImage, this.posX, this.posY, this.startAngle, this.glowAlpha);
            }
            if (this.spinDir == 0) {
                MDraw.drawRotate(canvas, this.image, this.posX, this.posY, this.frameCount * 45, this.alpha);
            } else {
                MDraw.drawRotate(canvas, this.image, this.posX, this.posY, -this.frameCount * 45, this.alpha);
            }

        } else if (k == 2) {
            // Spins 30 degrees per frame at full opacity, ignoring alpha.
            MDraw.drawRotate(canvas, this.image, this.posX, this.posY, this.frameCount * 30, 255);

        } else if (k == 4) {
            if (this.glowImage != null && this.glowAlpha > 0) {
                MDraw.drawRotate2(canvas, this.glowImage, this.posX, this.posY - 40, this.startAngle, this.glowAlpha);
            }
            MDraw.drawScrewRotate(canvas, this.image, this.posX, this.posY - 40, this.frameCount * 90.0F, 1.0F, 0.6F);

        } else if (k == 11) {
            MDraw.drawScrewRotate(canvas, this.image, this.posX, this.posY, this.frameCount * 45.0F, 1.0F, 0.6F);

        } else if (k != 7 && k != 8 && k != 12) {
            // Of the kinds reaching this branch, only 5 and 10 draw anything; others, such as 1,
            // draw nothing.
            if (k == 5) {
                MDraw.drawImage(canvas, this.posX, this.posY - 40, this.image, 0, 0);

            } else if (k == 10) {
                MDraw.drawScaleImage(canvas, this.posX, this.posY, this.image, 1.0F, 0, 2);
            }

        } else {
            // Kinds 7, 8 and 12 rotate to the current angle so the sprite faces where it is
            // steering.
            MDraw.drawRotate(canvas, this.image, this.posX, this.posY, this.angle, this.alpha);
        }
    }

    public void drawShadow(Canvas canvas) {
        if (!this.alive || this.grayImage == null) {
            return;
        }

        byte k = this.kind;
        if (k == 0) {
            MDraw.drawRotate(canvas, this.grayImage, this.posX, this.posY, this.startAngle, this.alpha);

        } else if (k == 3) {
            MDraw.drawScrewRotate(canvas, this.image, this.posX, this.posY, this.startAngle, this.alpha, 1.0F, 0.3F);

        } else if (k == 9) {
            MDraw.drawRotate(canvas, this.grayImage, this.posX, this.posY, this.startAngle, this.alpha);

        } else if (k == 2) {
            // The cannon shadow is drawn on shadowY at the shell's scale, so it shrinks while the
            // shell rises.
            MDraw.drawScrewRotate(canvas, this.grayImage, this.posX, (int) this.shadowY, this.frameCount * 30.0F, this.scale, this.scale);

        } else if (k == 4) {
            MDraw.drawScrewRotate(canvas, this.grayImage, this.posX, this.posY, this.frameCount * 90.0F, 1.0F, 0.6F);

        } else if (k == 5) {
            if (this.shadowType == 1) {
                // The shadow grows as 1 + 0.05 * frameCount, reaching 3.0 on frame 40; shadowType
                // 1 and 2 pick imgShadow 6 and 7, and anything else picks 3.
                MDraw.drawScaleImage(canvas, this.posX, (int) this.shadowY, MCanvas.imgShadow[6], 1.0F + this.frameCount * 0.05F, 255);
            } else if (this.shadowType == 2) {
                MDraw.drawScaleImage(canvas, this.posX, (int) this.shadowY, MCanvas.imgShadow[7], 1.0F + this.frameCount * 0.05F, 255);
            } else {
                MDraw.drawScaleImage(canvas, this.posX, (int) this.shadowY, MCanvas.imgShadow[3], 1.0F + this.frameCount * 0.05F, 255);
            }
        }
    }

    /**
     * Adds the offset and truncates toward zero, so fractions are lost on every call: from posX
     * 100, x = 2.7 gives 102.
     */
    public void move(float x, float y) {
        this.posX = (int) (this.posX + x);
        this.posY = (int) (this.posY + y);
    }

    public void moveCannon() {
        // t grows 0.07 per frame, and the upward step is initVy - 0.5 * gravity * t^2. With the
        // defaults (gravity 24, initVy 24) the step is 24 - 12t^2, so the shell rises until t
        // passes the square root of 2 (about frame 20) and then falls ever faster.
        this.elapsedTime += 0.07F;
        this.posX = (int) (this.posX + this.speedX);
        this.posY = (int) (this.posY - (this.initVy - this.gravity * 0.5F * this.elapsedTime * this.elapsedTime));
        // The scale shrinks 0.012 per frame through frame 24 (t about 1.68) and then grows 0.025
        // per frame; at frame 24 it is about 0.712.
        if (this.elapsedTime < 1.7) {
            this.scale -= 0.012F;
        } else {
            this.scale += 0.025F;
        }
        this.shadowY += this.shadowStep;

        // The frameCount > 5 guard stops a shell that starts at or below targetY from landing at
        // once. On landing it makes one 200 by 100 area hit, spawns its effects plus a fixed fire
        // effect 100 px above, and ends.
        if (this.frameCount > 5 && this.posY >= this.targetY) {
            this.bounds.left = this.posX - 100;
            this.bounds.right = this.posX + 100;
            this.bounds.top = this.posY - 50;
            this.bounds.bottom = this.posY + 50;
            this.canvas.hitCheck(this.bounds, this);
            setLive(false);

            if (this.hitEff != -1) {
                this.canvas.createFireEff(this.posX, this.posY, this.hitEff, (byte) -1);
            }
            if (this.hitSound != -1) {
                MCanvas.sndPlayer.playSound(this.hitSound, false);
            }
            if (this.floorEff != -1) {
                this.canvas.createFloorEff(this.posX, this.posY, this.floorEff, 1.0F);
                if (this.floorEff == 2) {
                    this.canvas.createFire(this.posX, this.posY, (byte) 0, 20, 1.0F, 240, 3);
                }
            }
            if (this.smogEff != -1) {
                this.canvas.createSmogEff(this.posX, this.posY - 40, this.smogEff);
            }
            this.canvas.createFireEff(this.posX, this.posY - 100, 22, (byte) -1);
        }
    }

    /**
     * Must run after posX and posY hold the launch point, since they become startX and startY.
     * With arcSpeed 12 and gravityScale 1, gravity is 24 and initVy is sqrt(2 * 24 * 12) = 24.
     */
    public void setCannonData(float targetX, float targetY) {
        this.startX = this.posX;
        this.startY = this.posY;
        this.targetX = targetX;
        this.targetY = targetY;
        // The shadow starts 150 px below the shell and reaches targetY after flightFrames steps:
        // from 300 to 600, shadowStep is (600 - 300 - 150) / 48 = 3.125, and 450 + 48 * 3.125 =
        // 600.
        this.shadowY = this.posY + 150;
        this.scale = 1.0F;
        this.shadowStep = (this.targetY - this.startY - 150) / this.flightFrames;
        this.heightDiff = this.targetY - this.startY;
        this.arcSpeed = 12.0F;
        this.gravity = 2.0F * this.arcSpeed / (this.gravityScale * this.gravityScale);
        this.initVy = (float) Math.sqrt(2.0F * this.gravity * this.arcSpeed);
        // Root of the ballistic arc equation for the time to reach the target height
        this.flightTime = (float) ((2.0F * this.initVy) + Math.sqrt(4.0F * this.initVy * this.initVy - 4.0F * this.gravity * (2.0F * this.heightDiff))) / (2.0F * this.gravity);
        // Spreads the horizontal distance evenly over flightFrames: from x 200 to 680 that is 10
        // px per frame.
        this.speedX = -(this.startX - this.targetX) / this.flightFrames;
    }

    /**
     * Same effect as writing alive directly, which some branches of Run do instead.
     */
    public void setLive(boolean alive) {
        this.alive = alive;
    }

    /**
     * Arms a cannon shot. elapsedTime is reset so the arc starts at t = 0, and the position is
     * assigned before setCannonData because that method reads it as the start point.
     */
    public void create(int startX, int startY, float targetX, float targetY, float power) {
        this.frameCount = 0;
        this.alive = true;
        this.elapsedTime = 0.0F;
        this.shadowStep = 0.0F;
        this.posX = startX;
        this.posY = startY;
        this.power = power;
        if (this.launchSound != -1) {
            MCanvas.sndPlayer.playSound(this.launchSound, false);
        }
        setCannonData(targetX, targetY);
    }

    /**
     * Arms a drop from above: it starts 1400 px plus a random multiple of 70 above startY, and
     * shadowY keeps startY as the landing line. With a multiple of 2 it starts 1540 px up and, at
     * 35 px per frame, lands on frame 44.
     */
    public void create(int startX, int startY, float power) {
        this.frameCount = 0;
        this.alive = true;
        this.elapsedTime = 0.0F;
        this.shadowStep = 0.0F;
        this.posX = startX;
        this.posY = startY - 1400 - MMain.getRandomInt(5) * 70;
        this.shadowY = startY;
        // A random dir sets the facing of the landing hit effect, since this overload never
        // computes a velocity.
        this.dir = (byte) MMain.getRandomInt(2);
        this.power = power;
        this.velY = 1.0F;
        if (this.launchSound != -1) {
            MCanvas.sndPlayer.playSound(this.launchSound, false);
        }
    }
}
