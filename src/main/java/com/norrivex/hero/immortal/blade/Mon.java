/*
 * Runs one combatant built as an enemy, an NPC or a pet. Each constructor fills stats, hit-box
 * sizes and missile pools from the MCanvas and Data tables, and create() or reset() places it; the
 * owner then calls Run() each frame and draw() to render overlays. Run() advances stateTimer and
 * branches on state. The init* methods set state, zero stateTimer and pose anim, and later ticks
 * read stateTimer to time poses, strikes and exits. setRect() rebuilds the rectangles each frame,
 * and the chk* methods test them against Hero.targetRect. The death branch pays out rewards, calls
 * setLive(false) and may start the deadTimer respawn countdown.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Mon {

    /**
     * Hero being chased or attacked. chkTrace, chkTrace2, initAttack, initRush, initJump and the
     * three-argument initHit all overwrite it, so it holds whoever was last picked or last struck
     * this body. Attack paths check it for null, and mostly for alive, before dealing damage.
     */
    public Hero target;
    public Animation2 anim;
    /**
     * Reach of traceRect. size[0] is how far it extends in the facing direction (both directions
     * on stages with stageIdx >= 100), and size[1] is its half-height above and below posY.
     * Enemies use traceSize[type] with 80 percent of it as height, pets use 70 percent, and stages
     * at index 100 or more use the full screen size.
     */
    public int[] size = {0, 0};
    /**
     * animFrames is the walk-cycle length; Run() takes stateTimer modulo it to pose walk and
     * retreat frames. frameCount counts live Run() calls, starts at a random 0 to 4 in create(),
     * and paces idle motion, periodic summons and the death variant.
     */
    public int animFrames, frameCount;
    /**
     * npcId is -1 except for NPCs. allyType selects the rules: 0 for ordinary enemies, 19 for ids
     * 120 to 299, 17, 18 or 27 from the NPC constructor, and whatever the caller passes for pets
     * (initStand reads pet data when it is 26). Values 17 and 18 are refused by every initHit
     * overload and by chkAtk.
     */
    public byte npcId, allyType;
    /**
     * Body type from data column 0. It indexes Data.walkFrames and Data.traceSize and chooses the
     * idle and walk animations, hiding for 14 and 15, and the hp divisor in the enemy constructor.
     */
    public byte type;
    /**
     * Current behaviour run by Run(): 0 stand, 1 walk, 2 melee attack, 3 ranged attack, 4 hit
     * stagger, 5 jump, 6 stun, 7 dying, 8 talk, 9 dash, 11 jump attack, 12 retreat, 13 slash, 14
     * rush. Several guards refuse hits or new actions while it is 4, 5, 7, 11 or 13.
     */
    public byte state;
    /**
     * Read only by initJump, as the divisor of jumpAccel; at its initial 1 the jump acceleration
     * is 2 * jumpLift.
     */
    public float scale = 1;
    /**
     * True between create() and the end of dying. While it is false, Run() only ages damage
     * numbers and ticks the respawn countdown, and draw() stops after the damage numbers.
     */
    public boolean live;
    public byte sternKind;
    public String name;

    public int monId;
    public int lv;

    /**
     * attack is the current hit value and baseAttack the table value, both from getMonStat column
     * 21; hp starts at maxHp and setLive(true) refills it. gold is computed in the enemy
     * constructor, and create() copies it into exp, doubled when Data.bufOn[0] is set; the death
     * payout derives gold from exp.
     */
    public float attack, baseAttack, hp, maxHp, exp, gold;
    /**
     * Copy of monId in the enemy constructor. initDie starts stateTimer at seed % 3, which offsets
     * the death animation of different ids by 0 to 2 frames.
     */
    public int seed;
    /**
     * Lengths in Run() frames of the stand, walk and attack states. attackFrame is the frame of an
     * attack on which the strike or missile happens, set eight frames before attackDuration ends.
     */
    public int standDuration, walkDuration, attackDuration, attackFrame;
    /**
     * atkBaseTime is the table attack time plus a random offset below 3, the base for attack,
     * slash and dash timing. hitCooldown becomes 1 after a hit with attacked false, counts up each
     * frame and clears after 10; while it is above 0 the two-argument initHit refuses further hits
     * with attacked false.
     */
    public int atkBaseTime, hitCooldown;
    /**
     * dizzyTimer counts down one per frame while stunned and decides when stun ends. angryTimer
     * holds 210 frames of rage from setAngry(true), and its running out calls setAngry(false).
     */
    public int dizzyTimer, angryTimer;
    /**
     * stillTimer is set to 15 for atkType 2 when standing. stunTimer becomes 2 after the summon of
     * bosses 104, 107 and 110, blocks boss 107's dash and ranged choices while positive, and
     * counts down in the dying branch.
     */
    public int stillTimer, stunTimer;
    /**
     * range is the movement step length fed to setSpeed and setRandTrace, and initWalk and
     * initBack do nothing when it is 0. maxRange is lv * 15 + 20 scaled by stage and boss kind,
     * and setExp uses it as the base of expGain. dieMode 0 to 3 from setDieType picks the death
     * spin and knock-back curve.
     */
    public int respawnDelay, range, maxRange, dieMode;
    /**
     * Extents of the melee box: setRect places atkRect atkWidth wide in front and atkHeight above
     * and below posY, and bosses also use them, doubled vertically, for hitRect. slashDuration is
     * the slash length in frames.
     */
    public int atkWidth, atkHeight, slashDuration;
    /**
     * Experience granted on death, computed by setExp from maxRange, the level gap and the summed
     * bonuses.
     */
    public int expGain;
    /**
     * When true, the stand state turns around two frames before standDuration ends; turn() clears
     * it.
     */
    public boolean turnedBack;
    /**
     * dropItemId is the Data.monDrop entry or -1. materialDrop copies it on a 1-in-20 roll and
     * feeds dropMetrial. itemDrop is the setItem roll, where 1 means one gem and values of 2 or
     * more are item ids passed to canvas.createItem.
     */
    public int dropItemId, materialDrop, itemDrop;
    /**
     * atkType chooses the attack style and indexes width/height pairs in Data.atkRangeData; 0 and
     * 3 strike in melee, other values fire missiles when a pool exists, and 3 and 4 also jump.
     * mslId is the primary missile data row, or -1 for no primary pool.
     */
    public byte atkType, mslId;
    public int soundId;
    /**
     * showTimer counts up once set to 1; Run() fires createMsl at 38 and clears it after 39, while
     * draw() shows a growing then fading icon. chargeFlash and slashFlash are set to 1 by
     * initAttack, initSlash and initStern and are advanced by draw(), not Run().
     */
    public int showTimer, chargeFlash, slashFlash;
    /**
     * Set from monId ranges in the enemy constructor: 120 to 299 big boss, 100 to 119 boss, 90 to
     * 99 mid boss. The NPC and pet constructors leave them false.
     */
    public boolean isBigBoss, isMidBoss, isBoss;
    /**
     * Set in create() and cleared on the first payout, so the kill rewards for a type 0 killer run
     * once per life.
     */
    public boolean dropPending;
    /**
     * Limits the rank-triggered minion summon of bosses 104, 106, 107 and 110 to once per object;
     * create() and reset() leave it unchanged.
     */
    public boolean summoned;
    /**
     * True when the last accepted hit came from a hero or had attacked set; the stagger state
     * reads it to decide whether a boss counter-attacks.
     */
    public boolean hasAttacker;
    /**
     * Boss phase from 1 to 5, set by the three-argument initHit as hp falls below 80, 60, 40 and
     * 20 percent of maxHp; many boss moves require a minimum rank.
     */
    public byte rank;
    /**
     * Counted down each boss frame. While above 450 it heals a thousandth of maxHp per frame with
     * a blink effect, and at exactly 450 it clears the filter.
     */
    public int rageTimer;

    public boolean elite;
    /**
     * dirH 0 faces and moves toward larger x with speedX kept positive, 1 toward smaller x. dirV 3
     * moves toward larger y with speedY positive, 2 toward smaller y. setDir and setDirV keep anim
     * and the speed signs in step with these.
     */
    public byte dirH, dirV;
    /**
     * posX/posY is the screen position that anim and every rectangle follow. mapX/mapY is a field
     * position that moves with walking and jumping but not with moveByCam, so it stays put when
     * the camera scrolls.
     */
    public float posX, posY;
    public float mapX, mapY;
    /**
     * angle is the heading in degrees that setSpeed turns into speedX/speedY. targetX/targetY hold
     * the dash or rush destination. aimAngle is the missile launch angle, set toward the target
     * when an attack starts.
     */
    public float angle, targetX, targetY;
    public float aimAngle;
    /**
     * Per-frame integer step applied while walking or retreating; its signs are forced to match
     * dirH and dirV.
     */
    public int speedX, speedY;
    /**
     * gravity is the per-frame increase of jumpTime (0.07, or 0.1 for ids 14, 106, 108 and 122),
     * and velY is the last vertical velocity from runGravity, positive while rising.
     */
    public float gravity, velY;

    /**
     * Jump clock advanced by gravity each jump frame; runGravity evaluates its parabola at this
     * time.
     */
    public float jumpTime;
    public float jumpLandTime;
    /**
     * Launch speed of the vertical arc despite its name: runGravity computes velY as jumpVelX
     * minus half of jumpAccel times jumpTime squared.
     */
    public float jumpVelX;
    public float jumpAccel;
    /**
     * Horizontal step per jump frame: the start-to-target x distance divided by jumpHeight.
     */
    public float jumpStepX;
    public float jumpPeakY;
    public float jumpStartX, jumpStartY;
    /**
     * jumpSlopeY moves the shadow each jump frame by the start-to-target y distance divided by
     * jumpHeight; jumpDeltaY is that whole distance, used in the landing-time formula.
     */
    public float jumpSlopeY, jumpDeltaY;
    /**
     * jumpHeight acts as a frame-count divisor rather than a height: 48 by default, 36 for ids 14,
     * 106, 108 and 122. jumpTargetX/Y is the landing point beside the target.
     */
    public float jumpHeight, jumpTargetX, jumpTargetY;
    public float jumpScale, jumpLift;

    /**
     * Five slots of floating damage numbers. A slot is free while its hitTimers entry is 0; the
     * initHit overloads fill the first free slot, Run() ages used slots and frees them after 20
     * frames, and draw() lifts and fades them.
     */
    public int[] hitNums;
    public int[] hitKinds;
    public int[] hitTimers;
    public int[] hitXs;
    /**
     * Follow-up chosen by initStern for bosses and read when stun ends: 3 starts a ranged attack,
     * 13 a slash, and -1 the default for that id.
     */
    public int comboStep, spareInt;
    /**
     * hitTimer is set to 1 on an ordinary death, after which Run() raises it to 15 while setting
     * anim alpha from it, then sets alpha to 0. hitCount counts hits on bosses 100, 105, 108 and
     * 110, and every 20th hit at rank 3 or more enrages them.
     */
    public int hitTimer, hitCount;
    /**
     * Increases on every createMsl and createMsl2 call. Its parity alternates single and double
     * volleys and turns four-way volleys by 45 degrees.
     */
    public int createCount;
    /**
     * Position where a dash or rush began; setDashEff offsets and the trail effects in Run() are
     * measured from it.
     */
    public float startX, startY;
    /**
     * dashStepX/Y is the per-step displacement of a dash or rush, dashDist the distance to the
     * target, and dashAngle the direction, reset to -1 after a step. dashSpeed is also reused as
     * the shrinking arm-swing amount during attack wind-ups.
     */
    public float dashStepX, dashStepY, dashDist, dashSpeed, dashAngle;
    /**
     * Knock-back direction on death from setDieType: 0 pushes toward larger x, any other value
     * except -1 toward smaller x, and -1 means no push.
     */
    public byte dieDir;
    /**
     * Frames of the dying spin before the payout, from setDieType.
     */
    public int dieDuration;
    /**
     * deadDelay is how long a boss or mid-boss stays in the dying state before its rewards: 20 for
     * mid bosses, 80 otherwise. missileCount is the primary volley size, missileSlots the pool
     * size (twice that), missileSpacing the angle between shots, and missileOffsetY the launch
     * height above posY.
     */
    public int deadDelay, missileCount, missileOffsetY, missileSpacing, missileSlots;

    /**
     * bodyRect is the body box; traceRect is the sight area for chkTrace; chaseRect begins 150 px
     * ahead for chkAtk2 and the jumping attackers; atkRect is the melee reach for chkAtk; hitRect
     * is the boss area for stomps, slashes and rushes. setRect rebuilds all of them.
     */
    public Rect bodyRect, atkRect, chaseRect, hitRect, traceRect;
    public GameCanvas canvas;
    public int hitBox;
    /**
     * Sprite width and an effective height equal to the image height minus anim.offsetY plus 30.
     * imgW sizes bodyRect and the landing shadow; imgH places overlays, effects and damage numbers
     * above posY.
     */
    public int imgW, imgH;

    /**
     * Reusable missile pools. createMsl and createMsl2 fire from slots that are not alive, and
     * destroy() releases them and nulls the arrays.
     */
    public Missile3[] missiles, missiles2;

    /**
     * Secondary missile row for certain boss ids, or -1 when createMsl2 has no pool.
     */
    public byte msl2Id;

    /**
     * Set when a hit lands outside a stun; the stagger state only plays its recoil rotation while
     * it is true.
     */
    public boolean hitFlag;
    /**
     * Five x/y offset pairs along the last dash, filled by setDashEff and consumed by the trail
     * effect in Run().
     */
    public float[] dashEffOffsets = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * moveTimer is zeroed by create(). stateTimer counts frames since the current state began: the
     * init* methods zero it when they switch state, and Run() raises it before branching, so the
     * first branch call after a switch sees 1.
     */
    public int moveTimer, stateTimer;
    /**
     * Health-bar value: create() sets 100, which draw() treats as no bar, and each accepted hit
     * recomputes it from hp and maxHp on a scale of 70, so after the first hit the bar shows.
     */
    public int hpPercent;
    /**
     * While above 0 the two-argument initHit refuses every hit; Run() counts it up and clears it
     * after 4.
     */
    public int cooldown;
    /**
     * Respawn countdown: set to 1 when an ordinary enemy on a normal stage finishes dying, then
     * raised each dead frame by Run() until reset() runs.
     */
    public int deadTimer;

    /**
     * True during a retreat from initBack and after a boss counter from the stagger state; while
     * set, the one- and two-argument initHit refuse damage. initStand, initWalk, create and
     * initStern clear it.
     */
    public boolean retreating;
    /**
     * Size of the secondary pool: twice the secondary row's volley count.
     */
    public int missile2Count;
    /**
     * dashEffStep runs from 1 to 9 after a dash step to lay the trail. invisTimer is the boss
     * hiding time, set by setHiden(true) and counted down in Run(), which reveals the boss when it
     * reaches 0.
     */
    public int dashEffStep, invisTimer;

    /**
     * Relic index 0 to 9 from setRelic, or -1 for none.
     */
    public int relicDrop;

    /**
     * Builds an ordinary enemy or boss from the monster rows for monId at level lv. Boss flags are
     * set first because the attack boxes and maxRange depend on them, gold is computed before
     * create() copies it into exp, and the closing setLive(false) keeps the body inactive until
     * create().
     */
    public Mon(GameCanvas canvas, Animation2 anim, int monId, int lv, int stageLevel) {

        this.canvas = canvas;

        this.monId = monId;

        seed = monId;

        // Ids 300 and up are always elite; below that an enemy is elite when stageLevel < heroLv /
        // 4 + 5, so heroLv 40 gives 15 and stage level 14 is elite. Elites get the enlarged
        // fever-mode sight area and a horizontal opening heading in create().
        if (monId >= 300) {
            elite = true;
        } else {
            elite = stageLevel < MMain.heroLv / 4 + 5;
        }

        bodyRect = new Rect();
        atkRect = new Rect();
        chaseRect = new Rect();
        hitRect = new Rect();
        traceRect = new Rect();

        isBigBoss = false;
        isMidBoss = false;
        isBoss = false;
        allyType = 0;

        if (monId < 300) {
            if (monId >= 120) {
                isBigBoss = true;
                allyType = 19;
            } else if (monId >= 100) {
                isBoss = true;

            } else if (monId >= 90) {
                isMidBoss = true;
            }
        }
        npcId = -1;

        respawnDelay = 20;
        // Column indices into getMonData follow their use here: 0 type, 3 range, 4 atkType, 5
        // mslId, 8 attack time and 10 sound; initStand reads 6 for the stand time.
        type = (byte) MCanvas.getMonData(monId, (byte) 0);

        atkType = (byte) MCanvas.getMonData(monId, (byte) 4);
        atkBaseTime = MCanvas.getMonData(monId, (byte) 8) + MMain.getRandomInt(3);
        range = MCanvas.getMonData(monId, (byte) 3);
        // Monster 0 moves faster on stages 2 and 3: range grows by stageIdx - 1, that is by 1 and
        // by 2.
        if (monId == 0) {
            if (canvas.stageIdx == 2 || canvas.stageIdx == 3) {
                range += canvas.stageIdx - 1;
            }
        }
        mslId = (byte) MCanvas.getMonData(monId, (byte) 5);

        this.lv = lv;

        // maxRange grows with level, so lv 10 gives 170. It is multiplied by 10 for ordinary
        // enemies on stages 100 and up and by 5 for bosses, and setExp turns it into expGain.
        maxRange = lv * 15 + 20;

        if (!isBoss && !isBigBoss) {
            // Ordinary enemies take their melee box from the atkType pair in Data.atkRangeData:
            // width at atkType * 2 and height right after it.
            int[] atkData = Data.atkRangeData;

            //横の当たり判定
            int atkW = atkData[atkType * 2];
            //縦の当たり判定
            int atkH = atkData[atkType * 2 + 1];

            // atkType 1 boxes grow with the id: monId 20 adds 60 to the width and 40 to the
            // height.
            if (atkType == 1) {
                atkWidth = atkW + monId * 3;
                atkHeight = atkH + monId * 2;
            } else {
                atkWidth = atkData[atkType * 2];
                atkHeight = atkData[atkType * 2 + 1];
            }

            if (100 <= canvas.stageIdx) {
                maxRange *= 10;
            }

        } else {
            // Boss boxes start from pair 0. monId 100 is fixed at 100 by 40; other bosses get
            // twice the base width plus 10 for every two ids past 100 (monId 105 adds 20); big
            // bosses get three times the base width. All take twice the base height.
            if (monId == 100) {
                atkWidth = 100;
                atkHeight = 40;
            } else if (isBoss) {
                atkWidth = Data.atkRangeData[0] * 2 + (monId - 100) / 2 * 10;
                atkHeight = Data.atkRangeData[1] * 2;
            } else {
                atkWidth = Data.atkRangeData[0] * 3;
                atkHeight = Data.atkRangeData[1] * 2;
            }
            // Bosses get five times the exp base and a respawnDelay of 40 instead of 20.
            maxRange *= 5;
            respawnDelay = 40;
        }

        // On stages below 100 the sight area is traceSize[type] long and 80 percent of that high;
        // on stages 100 and up it spans the screen.
        if (canvas.stageIdx < 100) {
            size[0] = Data.traceSize[this.type];
            size[1] = Data.traceSize[this.type] * 8 / 10;
        } else {
            size[0] = MMain.scrW;
            size[1] = MMain.scrH;
        }

        // Body types 6, 9, 14 and 15 get a third of the table hp.
        if (type == 6 || type == 9 || type == 14 || type == 15) {
            this.hp = this.maxHp = MCanvas.getMonStat(monId, (byte) 20, lv) / 3.0f;
        } else {
            this.hp = this.maxHp = MCanvas.getMonStat(monId, (byte) 20, lv);
        }

        // Stat column 20 feeds hp and column 21 attack, both scaled by lv.
        this.attack = this.baseAttack = MCanvas.getMonStat(monId, (byte) 21, lv);

        //  モンスターがくれるお金
        gold = MCanvas.getStatUpCost(0, lv) / MCanvas.getHeroLvupKill(MMain.heroLv);
        // Gold per kill starts from the level-lv stat-up cost divided by the kills per level at
        // the hero's level, then is cut to 30 percent.
        gold = MMain.getPercentFloat(gold, 30, 100);

        //ヒーローレベルとモンスターレベルの差で計算される、レベルの差が離れるほどお金がもらえない
        int lvDifference = Math.abs(canvas.hero.level - lv);
        // The level gap is capped at 90 so gold never drops below 10 percent of the previous
        // value; hero level 50 against lv 25 keeps 75 percent. The pet bonus percentage is then
        // added on top of the reduced amount.
        if (lvDifference > 90) {
            lvDifference = 90;
        }
        gold = MMain.getPercentFloat(gold, 100 - lvDifference, 100);
        gold += MMain.getPercentFloat(gold, Data.petBonus[1], 100);

        // Drop rolls happen once here and again in reset(), so each life has fixed item and relic
        // outcomes; dropRelic rolls the relic again at payout.
        setItem();
        setRelic();

        this.dropItemId = -1;
        // Drop ids come from Data.monDrop: ids below 50 index it directly and boss ids 100 to 129
        // map to entries 50 to 79; every other id, including 50 to 99, keeps -1.
        if (monId < 300) {
            if (monId < 50) {
                this.dropItemId = Data.monDrop[monId];
            } else if (100 <= monId && monId < 130) {
                this.dropItemId = Data.monDrop[monId + 50 - 100];
            }
        }

        // A 1-in-20 roll copies dropItemId as the material drop, only for ids below 300.
        materialDrop = -1;
        if (monId < 300) {
            if (MMain.getRandomInt(20) == 0) {
                materialDrop = dropItemId;
            }
        }

        if (monId < 300) {
            soundId = MCanvas.getMonData(monId, (byte) 10);
        }

        animFrames = Data.walkFrames[type];
        this.anim = anim;
        this.anim.reserved = monId;
        imgW = anim.imgW;
        // Effective height is the image height minus anim.offsetY plus 30; draw() and the hit
        // effects place overlays that far above posY.
        imgH = anim.imgH - anim.offsetY + 30;

        missiles = null;
        missiles2 = null;

        // Secondary missile rows for specific boss ids; every other id leaves createMsl2 without a
        // pool.
        if (monId == 102 || monId == 108 || monId == 121) {
            msl2Id = 45;
        } else if (monId == 103 || monId == 109 || monId == 124) {
            msl2Id = 46;
        } else if (monId == 111) {
            msl2Id = 34;
        } else if (monId == 112) {
            msl2Id = 53;
        } else if (monId == 105) {
            msl2Id = 36;
        } else if (monId == 125) {
            msl2Id = 48;
        } else if (monId == 126) {
            msl2Id = 49;
        } else {
            msl2Id = -1;
        }

        // The pool holds twice the volley size, so createMsl, which skips slots still alive, can
        // start a volley while the previous one is in flight. All slots share one loaded image,
        // plus a second bitmap from canvas.frameBitmaps when column 2 of the row is not -1.
        if (mslId != -1) {
            missileCount = Data.mslData[mslId][5];
            missileSlots = Data.mslData[mslId][5] * 2;
            missileSpacing = Data.mslData[mslId][10];
            missiles = new Missile3[missileSlots];
            Bitmap img = MMain.loadImage("monMsl/msl" + (int) mslId);
            Bitmap img2 = Data.mslData[mslId][2] == -1 ? null : canvas.frameBitmaps[Data.mslData[mslId][2]];
            for (int j = 0; j < missileSlots; j++) {
                missiles[j] = new Missile3(canvas, mslId, img, img2, (byte) 1);
            }
            missileOffsetY = Data.mslData[mslId][9];
        }
        if (msl2Id != -1) {
            missile2Count = Data.mslData[msl2Id][5] * 2;
            missiles2 = new Missile3[missile2Count];
            Bitmap img = MMain.loadImage("monMsl/msl" + (int) msl2Id);
            for (int j = 0; j < missile2Count; j++) {
                missiles2[j] = new Missile3(canvas, msl2Id, img, null, (byte) 1);
            }
        }

        // Five damage-number slots, matching the fixed five-step loops in the initHit overloads,
        // Run() and draw().
        hitNums = new int[5];
        hitTimers = new int[5];
        hitXs = new int[5];
        hitKinds = new int[5];
        hitTimer = 0;

        stillTimer = 0;
        stunTimer = 0;

        // Starts inactive: setLive(false) zeroes stateTimer and hides anim, and hp is only
        // refilled once create() calls setLive(true).
        setLive(false);
    }

    // NPC
    public Mon(GameCanvas canvas, Animation2 anim, int lv, byte type, byte npcId) {
        // Builds an NPC. npcIds 0, 1, 2, 4, 5, 9 and 12 get allyType 17, npcId 15 gets 27 with hp
        // from monster row 69 at the hero level, and the rest get 18. Types 17 and 18 never take
        // damage or start attacks through chkAtk, and 18 never starts walking; 27 can be killed
        // and opens menu state 29 on death.
        this.canvas = canvas;
        isBoss = false;

        bodyRect = new Rect();
        atkRect = new Rect();
        chaseRect = new Rect();
        hitRect = new Rect();
        traceRect = new Rect();

        if (npcId == 0 || npcId == 1 || npcId == 2 || npcId == 4 || npcId == 5 || npcId == 12 || npcId == 9) {
            allyType = 17;
        } else if (npcId == 15) {
            allyType = 27;
            hp = maxHp = MCanvas.getMonStat(69, (byte) 20, MMain.heroLv);
        } else {
            allyType = 18;
        }
        this.npcId = npcId;
        this.type = type;
        // NPC 2 uses a fixed range of 8, and initStand gives it shorter stand spells than other
        // NPCs.
        if (npcId == 2) {
            range = 8;
        } else {
            range = MCanvas.getMonData(monId, (byte) 3);
        }
        mslId = -1;
        this.lv = lv;
        hitTimer = 0;
        exp = 0;
        animFrames = Data.walkFrames[type];
        this.anim = anim;
        anim.reserved = monId;
        imgW = anim.imgW;
        imgH = anim.imgH - anim.offsetY + 30;
        missiles = null;

        hitNums = new int[5];
        hitTimers = new int[5];
        hitXs = new int[5];
        hitKinds = new int[5];

        setLive(false);
        state = 0;
    }

    // ペット
    public Mon(GameCanvas canvas, Animation2 anim, byte monId, int lv, byte allyType) {
        // Builds a pet from the pet table; allyType comes from the caller. Unlike enemies, atkType
        // 1 widens by 10 and deepens by 6 per id, and the sight area is 70 percent as high as it
        // is long.
        this.canvas = canvas;
        this.monId = monId;

        bodyRect = new Rect();
        atkRect = new Rect();
        chaseRect = new Rect();
        hitRect = new Rect();
        traceRect = new Rect();

        isBigBoss = false;
        isMidBoss = false;
        isBoss = false;
        this.allyType = allyType;
        npcId = -1;

        type = (byte) MCanvas.getPetData(monId, (byte) 0);
        atkType = (byte) MCanvas.getPetData(monId, (byte) 4);
        atkBaseTime = MCanvas.getPetData(monId, (byte) 8) + MMain.getRandomInt(3);
        range = MCanvas.getPetData(monId, (byte) 3);
        mslId = (byte) MCanvas.getPetData(monId, (byte) 5);

        int[] atkData = Data.atkRangeData;
        int atkW = atkData[atkType * 2];
        int atkH = atkData[atkType * 2 + 1];
        if (atkType == 1) {
            atkWidth = atkW + monId * 10;
            atkHeight = atkH + monId * 6;
        } else {
            atkWidth = atkData[atkType * 2];
            atkHeight = atkData[atkType * 2 + 1];
        }

        if (isBoss) {
            size[0] = MMain.scrW;
            size[1] = MMain.scrH;
        } else if (canvas.stageIdx < 100) {
            size[0] = Data.traceSize[type];
            size[1] = Data.traceSize[type] * 7 / 10;
        } else {
            size[0] = MMain.scrW;
            size[1] = MMain.scrH;
        }

        this.lv = lv;
        hp = maxHp = MCanvas.getMonStat(monId, (byte) 20, lv);
        attack = baseAttack = MCanvas.getMonStat(monId, (byte) 21, this.lv);
        dropItemId = -1;
        soundId = -1;
        // Walk-cycle length comes from Data.petWalkFrames rather than Data.walkFrames.
        animFrames = Data.petWalkFrames[monId];
        this.anim = anim;
        anim.reserved = monId;
        imgW = anim.imgW;
        imgH = anim.imgH - anim.offsetY + 30;
        missiles = null;
        msl2Id = -1;

        hitNums = new int[5];
        hitTimers = new int[5];
        hitXs = new int[5];
        hitKinds = new int[5];
        hitTimer = 0;

        setLive(false);
    }

    /**
     * Enters the stand state with a fresh duration and pose. Run() then sways the body and, two
     * frames before standDuration, decides the next action.
     */
    public void initStand() {
        state = 0;
        stateTimer = 0;
        stillTimer = 0;

        int rand = MMain.getRandomInt(10);

        // Enemies stand sData plus 0 to 2 extra sData plus rand: sData 20 with rand 7 gives 20 +
        // 20 + 7 = 47. Big bosses use sData + rand, NPC 2 gets 30 to 48 frames, other NPCs 60 to
        // 128, and pets the pet table value.
        if (allyType == 0) {
            int sData = MCanvas.getMonData(monId, (byte) 6);
            standDuration = sData + (rand % 3) * sData + rand;
        } else if (allyType == 19) {
            int sData = MCanvas.getMonData(monId, (byte) 6);
            standDuration = sData + rand;
        } else if (allyType == 17 || allyType == 18) {
            if (npcId == 2) {
                standDuration = 30 + (rand % 3) * 5 + rand;
            } else {
                standDuration = 60 + (rand % 3) * 30 + rand;
            }
        } else if (allyType == 26) {
            standDuration = MCanvas.getPetData((byte) monId, (byte) 6);
        }

        // Any allyType not handled above keeps its previous standDuration, and any value of 0 or
        // less becomes 60 to 128 frames. That also keeps create() from taking randTimer %
        // standDuration with a zero divisor.
        if (standDuration <= 0) {
            standDuration = 60 + (rand % 3) * 30 + rand;
        }

        // Bosses and big bosses take a fixed leaning stance, except monId 101; plain bosses also
        // lock onto the hero.
        if (isBoss || isBigBoss) {
            if (monId != 101) {
                anim.angleBody = 5;
                anim.angleArmL = 10;
                anim.angleArmR = -10;
            }
            if (isBoss) {
                target = canvas.hero;
            }
        } else {
            anim.resetAngle();
        }
        // The filter 0xFFB3B3B3 is switched to 0xFFFFFFFF here and in the other init* methods; any
        // other filter, such as those from setAngry or initStern, stays.
        if (anim.filterColor == 0xFFB3B3B3) {
            anim.setFilter(0xFFFFFFFF);
        }
        anim.setWalkFrm(-1);

        anim.moveArm(-1);
        retreating = false;
        if (atkType == 2) {
            stillTimer = 15;
        }

    }

    /**
     * Starts walking unless already walking or retreating or range is 0; allyType 18 never walks
     * and a hidden monId 106 stays put. walkDuration becomes 48 or the previous walkDuration plus
     * 48, so from 48 the next walk lasts 48 or 96 frames.
     */
    private void initWalk() {
        anim.resetAngle();
        anim.setWalkFrm(-1);

        if (state != 1 && state != 12 && range != 0) {

            if (allyType != 18) {
                if (monId == 106 && anim.hidden) {
                    return;
                }
                state = 1;
                stateTimer = 0;
                retreating = false;

                walkDuration = MMain.getRandomInt(2) * walkDuration + 48;
                anim.dirH = dirH;
                // Burrowing types 14 and 15 hide while walking; the walk end reveals them again.
                if (type == 14 || type == 15) {
                    setHiden(true);
                }
                anim.moveArm(-1);
                if (anim.filterColor == 0xFFB3B3B3) {
                    anim.setFilter(0xFFFFFFFF);
                }
            }
        }
    }

    /**
     * Short stand of 3 to 7 frames used after a stagger. Unlike initStand it leaves stillTimer,
     * retreating and the target alone, and it reveals hidden bodies except monId 106.
     */
    private void initStandAwake() {
        state = 0;
        stateTimer = 0;
        if (monId != 106) {
            setHiden(false);
        }

        standDuration = MMain.getRandomInt(5) + 3;
        anim.resetAngle();

        anim.moveArm(-1);
        anim.setWalkFrm(-1);
        if (anim.filterColor == 0xFFB3B3B3) {
            anim.setFilter(0xFFFFFFFF);
        }
    }

    /**
     * Advances one jump frame through runGravity. On the frame it is falling and has reached
     * jumpTargetY it lands: it snaps 10 px above the target y, stands, resets the shadow, plays
     * landing effects, may chain a follow-up for some ids, applies a stomp and clamps into the
     * field.
     */
    public void runJump() {

        // runGravity returns the vertical velocity, which is negative only on the way down, so
        // landing cannot trigger while rising even when the start is already below the target y.
        if (runGravity() < 0) {
            if (posY >= jumpTargetY) {
                posY = jumpTargetY - 10;
                //着地
                initStand();
                // The shadow scale is imgW divided by 70 through getPercentFloat, so imgW 140
                // gives 2, and the shadow sits at the landed y.
                anim.shadowScale = MMain.getPercentFloat(1, imgW, 70);
                anim.shadowY = posY;

                if (isBoss || isBigBoss) {
                    MCanvas.sndPlayer.playSound(54, false);
                    canvas.createFloorEff(posX, posY, 18, 1.00f);
                    canvas.createFireEff(posX, posY, 4, (byte) -1);
                    canvas.createBlock(posX, posY, (byte) 0, 0.7f, 300, 100, 5);

                    // One roll of 0 to 4 serves every id branch below; lower values favour the
                    // listed follow-up, and rank decides which ones are allowed.
                    int rand = MMain.getRandomInt(5);
                    if (monId == 103 || monId == 108) {
                        if (rank >= 4) {
                            createMsl();
                        }
                    }
                    // monId 105 at rank 4 or more slashes on 0 and jumps again on 1 or 2; from
                    // rank 3 it also fires rank + 2 secondary missiles, 6 at rank 4.
                    if (monId == 105) {
                        if (rank >= 4) {
                            if (rand == 0) {
                                initSlash();
                            } else if (rand < 3 && rank >= 4) {
                                initJump();
                            }
                        }

                        if (rank >= 3) {
                            createMsl2(rank + 2);
                        }
                    } else if (monId == 100) {
                        if (rank >= 4) {
                            if (rand < 1) {
                                initJump();
                            }
                        }

                    } else if (monId == 106) {
                        if (rank >= 5) {
                            if (rand < 2) {
                                initAttack((byte) 3);
                            }
                        } else if (rank >= 4) {
                            if (rand < 2) {
                                initJump();
                            }
                        }
                    } else if (monId == 108) {
                        // monId 108 jumps again on 0 or 1 from rank 3, and slashes on 2 at rank 4
                        // or more.
                        if (rand < 2 && rank >= 3) {
                            initJump();
                        } else if (rand < 3 && rank >= 4) {
                            initSlash();
                        }
                    } else if (monId == 103) {
                        if (rank >= 3) {
                            if (rand < 2) {
                                initJump();
                            } else if (rank >= 4) {
                                createMsl2(3);
                            }
                        }
                        createMsl();

                    } else if (monId == 122 || monId == 126) {
                        if (rand < 2) {
                            initJump();
                        }

                        if (monId == 126) {
                            createMsl2(5);
                        }
                    }
                    canvas.setVib(14);
                } else {
                    // Among ordinary enemies, monId 26 has a heavy landing that may jump again or
                    // slash; ids 39 and 43 fire a volley and 14 slashes.
                    if (monId == 26) {
                        MCanvas.sndPlayer.playSound(54, false);
                        canvas.createFloorEff(posX, posY, 10, 1.0f);
                        canvas.createFireEff(posX, posY, 16, (byte) -1);
                        int rand = MMain.getRandomInt(5);
                        if (rand < 1) {
                            initJump();
                        } else if (rand < 2) {
                            initSlash();
                        }
                    } else {
                        MCanvas.sndPlayer.playSound(53, false);
                        canvas.createFireEff(posX, posY, 11, (byte) -1);
                        if (monId == 39 || monId == 43) {
                            createMsl();
                        } else if (monId == 14) {
                            initSlash();
                        }
                    }
                }
                // Landing stomp: three times attack to a target inside hitRect, plus a 50-frame
                // stun when the jumper is a boss or big boss.
                if (chkAtk3()) {
                    if (target != null) {
                        target.initHit(attack * 3, false);
                        if (isBoss || isBigBoss) {
                            target.initStern(50, (byte) 0);
                        }
                    }
                    if (soundId != -1) {
                        MCanvas.sndPlayer.playSound(soundId, false);
                    }


                }

                //画面外に行ったら強制的にX移動
                if (canvas.bgX + 2800 - 300 <= posX) {
                    // Keeps the landing point inside the field: x between bgX + 300 and bgX +
                    // 2500, y between bgY + 300 and bgY + 1100.
                    posX = canvas.bgX + 2800 - 300;
                } else if (posX < canvas.bgX + 300) {
                    posX = canvas.bgX + 300;
                }
                if (posY <= canvas.bgY + 300) {
                    posY = canvas.bgY + 300;
                } else if (posY >= canvas.bgY + 1400 - 300) {
                    posY = canvas.bgY + 1400 - 300;
                }
            }
        }

    }

    /**
     * Integrates one jump frame: jumpTime grows by gravity and velY = jumpVelX - jumpAccel * t * t
     * / 2. With scale 1, jumpAccel and jumpVelX are both 40, so velY reaches 0 at t = sqrt(2),
     * about 21 frames at gravity 0.07. The shadow shrinks by 0.04 per frame while rising, grows by
     * 0.07 while falling, and slides by jumpSlopeY.
     */
    private float runGravity() {
        jumpTime += gravity;
        velY = jumpVelX - jumpAccel * 0.5f * jumpTime * jumpTime;

        float jumpStepY = -velY;

        // move() also re-faces the body from the sign of jumpStepX, so a purely vertical jump
        // (step 0) faces toward smaller x; mapX/mapY follow the same step.
        move(jumpStepX, jumpStepY);
        mapX += jumpStepX;
        mapY += jumpStepY;
        if (velY > 0) {
            //上昇
            anim.shadowScale -= 0.04f;
        } else {
            //落下
            anim.shadowScale += 0.07f;
        }
        //  影追従
        anim.shadowY += jumpSlopeY;

        return velY;
    }

    /**
     * Fires the next primary volley from free pool slots. Outside gameState 6 it needs a live
     * target, and bosses and mid bosses retarget the hero first. Bosses and big bosses deal 80
     * percent of attack per missile.
     */
    private void createMsl() {
        if (isBoss || isMidBoss) {
            target = canvas.hero;
        }
        // In gameState 6, missiles are created even with no live target. Only missile kinds that do
        // not read target run in that case.
        if (canvas.gameState != 6) {
            if (target == null) {
                return;
            }

            if (!target.alive) {
                return;
            }
        }

        int count = missileCount;
        // A two-shot pattern alternates by createCount parity: even counts fire one missile and
        // odd counts two, so calls with createCount 0, 1 and 2 fire 1, 2 and 1.
        if (count == 2) {
            if (createCount % 2 == 0) {
                count = 1;
            } else {
                count = 2;
            }
        }
        // Half-width of a fan: count 3 with missileSpacing 20 gives 20, and each shot's angle is
        // aimAngle + offset - missileSpacing * i, where i is the pool slot index, so the fan
        // follows which slots happen to be free.
        int offset = (count - 1) * (missileSpacing / 2);
        float damage;
        if (isBoss || isBigBoss) {
            damage = MMain.getPercentFloat(attack, 80, 100);
        } else {
            damage = attack;
        }
        createCount++;

        int count2 = 0;
        // Alive slots are skipped, and the loop stops once count missiles have launched or the
        // pool ends, so a volley comes out short when most slots are busy.
        for (int i = 0; i < missileSlots; i++) {
            if (missiles[i] == null || missiles[i].alive) {
                continue;
            }

            byte kind = missiles[i].kind;
            // Single shots: kind 2 launches from 150 px above toward the target's position, kind 6
            // from the feet, and other kinds from missileOffsetY above along aimAngle.
            if (count == 1) {
                if (kind == 2) {
                    if (target != null) {
                        missiles[i].create((int) posX, (int) posY - 150, target.posX, target.posY, damage);
                    }
                } else if (kind == 6) {
                    missiles[i].create((posX), (posY), aimAngle, damage);
                } else {
                    missiles[i].create((posX), (posY - missileOffsetY), aimAngle, damage);
                }
                break;
            } else if (count == 4) {
                // Four-shot rings turn 45 degrees on alternate volleys through createCount % 2.
                missiles[i].create((posX), (posY - missileOffsetY), aimAngle + createCount % 2 * 45 + missileSpacing * i, damage);
                count2++;
                if (count2 >= count) {
                    break;
                }
            } else {
                if (kind == 2) {
                    if (target != null) {
                        missiles[i].create((int) posX, (int) posY - 100 - i * 50, target.posX, target.posY, damage);
                    }
                } else if (kind == 5) {
                    if (target != null) {
                        // Kind 5 lays shots on a grid around the target, 200 px apart across and
                        // on a random row 0 to 400 px below target.posY - count / 2 * 100.
                        missiles[i].create((int) target.posX - count / 2 * 200 + i * 200, (int) target.posY - count / 2 * 100 + MMain.getRandomInt(5) * 100, damage);
                    }
                } else {
                    missiles[i].create((posX), (posY - missileOffsetY), aimAngle + offset - missileSpacing * i, damage);
                }
                count2++;
                if (count2 >= count) {
                    break;
                }
            }
        }
    }

    /**
     * Fires count secondary missiles from missiles2 at full attack, always aimed at canvas.hero
     * rather than target; callers pick count by phase, such as rank + 2. monId 111 also plays its
     * voice.
     */
    private void createMsl2(int count) {

        float damage = attack;
        createCount++;
        int count2 = 0;
        for (int i = 0; i < missile2Count; i++) {
            if (missiles2[i] == null || missiles2[i].alive) {
                continue;
            }
            byte kind = missiles2[i].kind;

            if (count == 1) {
                if (kind == 2) {
                    missiles2[i].create((int) posX, (int) posY - 150, canvas.hero.posX, canvas.hero.posY, damage);
                } else if (kind == 6) {
                    missiles2[i].create((posX), (posY), aimAngle, damage);
                } else {
                    missiles2[i].create((posX), (posY - missileOffsetY), aimAngle, damage);
                }
                break;
            } else {
                if (kind == 2) {
                    missiles2[i].create((int) posX, (int) posY - 100 - i * 50, canvas.hero.posX, canvas.hero.posY, damage);
                } else if (kind == 5) {
                    if (i < missile2Count) {
                        // Kind 5 shots are laid 150 px apart with a random row step of 70, centred
                        // on the big boss itself or, for other bosses, on the hero.
                        if (isBigBoss) {
                            missiles2[i].create((int) posX - count / 2 * 150 + i * 150, (int) posY - count / 2 * 70 + MMain.getRandomInt(count) * 70, damage);
                        } else {
                            Hero hero = canvas.hero;
                            missiles2[i].create((int) hero.posX - count / 2 * 150 + i * 150, (int) hero.posY - count / 2 * 70 + MMain.getRandomInt(count) * 70, damage);
                        }
                    }
                }

                count2++;
                if (count2 >= count) {
                    break;
                }
            }
        }
        if (monId == 111) {
            playVoice();
        }

    }

    /**
     * Drops a poison missile from slot 0 of the primary pool, 50 px above the body; the death
     * branch uses it for some ids on stages 100 and up.
     */
    private void createPoison() {
        if (missiles == null) {
            return;
        }
        missiles[0].create((int) posX, (int) posY - 50, attack);
    }

    private void dropItem() {
        // There is a 1-in-5 chance of a gem, doubled by skill 1. gameState 6 instead always adds
        // 15–19 gems but shows only half.
        int createGemCount = MMain.getRandomInt(5);
        if (canvas.gameState == 6) {
            createGemCount += 15;
            canvas.equipScale += (float) createGemCount;
            Data.totItem[0] += createGemCount;
            MCanvas.createGem(createGemCount / 2, (int) posX, (int) posY, 0.5f);
            MCanvas.saveItemData();
        } else if (createGemCount == 0) {
            int ek = 1;
            if (Data.bufOn[1]) {
                ek = 2;
            }
            MCanvas.createGem(ek, (int) posX, (int) posY, .5f);
            Data.totItem[0] += ek;
        }
        // No item from setItem (-1 or 0) ends here. itemDrop 1 is a gem credited only below for a
        // type 0 or partner target, while larger values spawn a pickup through canvas.createItem.
        if (itemDrop < 1) {
            return;
        }

        if (itemDrop != 1) {
            canvas.createItem(itemDrop, (int) posX, (int) posY);
        }
        // Stages 100 and up also roll and award a relic and save at once, whoever made the kill.
        if (canvas.stageIdx >= 100) {
            dropRelic();
            MCanvas.saveItemData();
        }

        if (target != null) {
            // Only a type 0 target gets the pickup notice, the inventory count, the material drop
            // and the periodic save; the item id is the totItem index plus one.
            if (target.type == 0) {
                canvas.setGetInfo((byte) itemDrop, 1);
                if (itemDrop == 1) {
                    MCanvas.createGem(1, (int) posX, (int) posY, .5f);
                    Data.totItem[0] += 1;
                } else {
                    Data.totItem[itemDrop - 1]++;
                    if (itemDrop == 4) {
                        canvas.chkFirstGetItem(2);
                    }
                }

                dropMetrial();
                // On normal stages event mode saves on every kill; otherwise the save happens when
                // killCount is a multiple of 5.
                if (canvas.stageIdx < 100) {
                    if (canvas.eventMode) {
                        MCanvas.saveItemData();
                    } else if (canvas.killCount % 5 == 0) {
                        MCanvas.saveItemData();
                    }
                }
            } else if (MMain.PARTNER_ID != -1) {
                // A partner kill is credited only for the gem case.
                if (target.type == MMain.PARTNER_ID) {
                    if (itemDrop == 1) {
                        Data.totItem[0] += 1;
                        MCanvas.createGem(1, (int) posX, (int) posY, .5f);
                    }
                }
            }
        }
    }

    /**
     * Adds per-frame angle deltas to the anim joints; zero deltas are skipped, and type 6 bodies
     * are left alone because Run() drives their arms from Data.flapAngles.
     */
    private void rotateBodyAngle(float angleBodyInc, float angleArmLInc, float angleArmRInc, float angleLegLInc, float angleLegRInc) {
        if (type == 6) {
            return;
        }
        if (angleBodyInc != 0) {
            anim.angleBody += angleBodyInc;
        }
        if (angleArmLInc != 0) {
            anim.angleArmL += angleArmLInc;
        }
        if (angleArmRInc != 0) {
            anim.angleArmR += angleArmRInc;
        }
        if (angleLegLInc != 0) {
            anim.angleLegL += angleLegLInc;
        }
        if (angleLegRInc != 0) {
            anim.angleLegR += angleLegRInc;
        }
    }

    // -1 の角度はそのまま
    private void setBodyAngle(int angleBody, int angleArmL, int angleArmR, int angleLegL, int angleLegR) {
        // Type 6 also ignores absolute poses.
        if (type == 6) {
            return;
        }
        if (angleBody != -1) {
            anim.angleBody = angleBody;
        }
        if (angleArmL != -1) {
            anim.angleArmL = angleArmL;
        }
        if (angleArmR != -1) {
            anim.angleArmR = angleArmR;
        }
        if (angleLegL != -1) {
            anim.angleLegL = angleLegL;
        }
        if (angleLegR != -1) {
            anim.angleLegR = angleLegR;
        }
    }

    /**
     * Faces dirH and gives speedX the matching sign without changing its size.
     */
    private void setDir(byte dirH) {
        this.dirH = dirH;
        anim.dirH = dirH;
        if (dirH == 0) {
            speedX = Math.abs(speedX);
        } else {
            speedX = -Math.abs(speedX);
        }
    }

    /**
     * Flips facing and the sign of speedX; a dirH other than 0 or 1 stays as it is. Clearing
     * turnedBack prevents a second flip at the end of standing.
     */
    private void turn() {
        if (dirH == 0) {
            dirH = 1;
            anim.dirH = 1;
            speedX = -Math.abs(speedX);
        } else if (dirH == 1) {
            dirH = 0;
            anim.dirH = 0;
            speedX = Math.abs(speedX);
        }
        turnedBack = false;
    }

    /**
     * Wall bounce for stages 100 and up, using screen bounds: within 100 px of the left or right
     * edge it faces inward, above y 250 it heads down, and below scrH - 100 it heads up.
     */
    private void chkEdge2() {
        if (posX > MMain.scrW - 100) {
            setDir((byte) 1);
        } else if (posX < 100) {
            setDir((byte) 0);
        }
        if (posY < 250) {
            setDirV((byte) 3);
        } else if (posY > MMain.scrH - 100) {
            setDirV((byte) 2);
        }
    }

    //画面端に来たら反転or for boss上下移動
    private byte chkEdge() {
        // Returns the dirH to turn to only when moving toward a wall: 1 at the right limit bgX +
        // 2500 while facing 0, 0 at the left limit bgX + 300 while facing 1, otherwise -1.
        // Vertical limits go straight to setDirV, and bosses have a top limit of bgY + 600 instead
        // of bgY + 300.
        byte result = -1;
        if (canvas.bgX + 2800 - 300 <= posX) {
            if (dirH == 0) {
                result = 1;
            }
        } else if (posX < canvas.bgX + 300) {
            if (dirH == 1) {
                result = 0;
            }
        }
        if (isBoss) {
            if (posY <= 600 + canvas.bgY) {
                setDirV((byte) 3);
            } else if (posY >= canvas.bgY + 1400 - 300) {
                setDirV((byte) 2);
            }
        } else {
            if (posY <= canvas.bgY + 300) {
                setDirV((byte) 3);
            } else if (posY >= canvas.bgY + 1400 - 300) {
                setDirV((byte) 2);
            }
        }

        return result;
    }

    /**
     * Sets the vertical direction and forces the sign of speedY: 3 positive, any other value
     * negative.
     */
    private void setDirV(byte dirV) {
        this.dirV = dirV;
        anim.dirV = dirV;
        if (dirV == 3) {
            speedY = Math.abs(speedY);

        } else {
            speedY = -Math.abs(speedY);

        }
    }

    /**
     * Melee reach test. It is true only when the target is alive, not in state -1 and overlaps
     * atkRect, and this body is not a hidden boss, an NPC or pet type (17, 18, 26), or in stagger,
     * jump or jump attack. An active engineerings[7] shields a type 0 target.
     */
    private boolean chkAtk() {
        if (target == null) {
            return false;
        }

        if (!target.alive) {
            return false;
        }

        if (isBoss && anim.hidden) {
            return false;
        }

        if (allyType == 17 || allyType == 18 || allyType == 26) {
            return false;
        }

        if (state == 4 || state == 5 || state == 11) {
            return false;
        }

        if (target.state == -1) {
            return false;
        }

        if (canvas.engineerings[7].active && target.type == 0) {
            return false;
        }
        return Rect.intersects(target.targetRect, atkRect);
    }

    /**
     * Chase-range test against chaseRect with fewer exclusions than chkAtk: NPC types 17 and 18
     * and hidden bosses are not excluded here.
     */
    private boolean chkAtk2() {
        if (state == 4 || state == 5 || state == 11) {
            return false;
        }
        if (target == null) {
            return false;
        }

        if (!target.alive) {
            return false;
        }

        if (target.state == -1) {
            return false;
        }

        if (allyType == 26) {
            return false;
        }

        return Rect.intersects(target.targetRect, chaseRect);
    }

    /**
     * Area test for stomps and rushes: only a live target overlapping hitRect is needed.
     */
    private boolean chkAtk3() {

        if (target == null) {
            return false;
        }
        if (!target.alive) {
            return false;
        }
        return Rect.intersects(target.targetRect, hitRect);
    }

    /**
     * Like chkAtk3 but skips the alive check and tests the main hero when target is null.
     */
    private boolean chkAtk4() {
        if (target == null) {
            return Rect.intersects(canvas.hero.targetRect, hitRect);
        }
        return Rect.intersects(target.targetRect, hitRect);
    }

    /**
     * Big-boss slash sweep: every live member among the hero and heroes[16] to heroes[19] inside
     * hitRect takes half of attack, so one call can strike several.
     */
    private void chkAtk5() {

        if (canvas.hero != null) {
            if (canvas.hero.alive) {
                if (Rect.intersects(canvas.hero.targetRect, hitRect)) {
                    canvas.hero.initHit(attack / 2, false);
                    canvas.hero.anim.setHit();
                }
            }
        }

        for (int i = 0; i < 4; i++) {
            if (canvas.heroes[i + 16] == null) {
                continue;
            }
            if (!canvas.heroes[i + 16].alive) {
                continue;
            }
            if (Rect.intersects(canvas.heroes[i + 16].targetRect, hitRect)) {
                canvas.heroes[i + 16].initHit(attack / 2, false);
                canvas.heroes[i + 16].anim.setHit();
            }
        }
    }

    /**
     * Grants at most one of heroes[16] to heroes[19] invincibility: each live one not yet
     * invincible, in order, has a 1-in-5 chance, and the first success ends the loop. chkTrace2
     * clears these flags on its next call.
     */
    private void setHeroTarget() {
        for (int i = 0; i < 4; i++) {
            if (canvas.heroes[i + 16] == null) {
                continue;
            }
            if (!canvas.heroes[i + 16].alive) {
                continue;
            }
            if (canvas.heroes[i + 16].invincible) {
                continue;
            }
            if (MMain.getRandomInt(5) == 0) {
                canvas.heroes[i + 16].invincible = true;
                break;
            }
        }
    }

    /**
     * Sight test for most walkers. It targets the main hero if it overlaps traceR, otherwise
     * (unless type 17) the first live one of heroes[1] to heroes[19] that does, and then heads
     * toward it. On failure, a wall restarts standing on normal stages, and chkEdge2 bounces on
     * stages 100 and up.
     */
    private boolean chkTrace(Rect traceR) {

        target = canvas.hero;

        if (target == null) {
            return false;
        }

        if (canvas.engineerings[7].active && target.type == 0) {
            return false;
        }

        if (isBoss && invisTimer > 0) {
            return false;
        }

        if (target.state == 3) {
            return false;
        }

        if (canvas.gameState == 3) {
            return false;
        }

        boolean find = false;

        // The main hero only counts while MMain.GET_ON is off. When no hero is found, the loop
        // leaves target set to the last entry it checked.
        if (Rect.intersects(target.targetRect, traceR) && !MMain.GET_ON && target.state != 3) {
            find = true;
        }

        if (!find && type != 17) {

            for (int i = 1; i < 20; i++) {
                target = canvas.heroes[i];
                if (target != null && target.alive && Rect.intersects(target.targetRect, traceR)) {
                    find = true;
                    break;
                }
            }
        }

        if (find) {
            // angle points from the target to this body, and setSpeed negates the vector so
            // speedX/speedY head toward the target; facing then follows their signs, and a speedX
            // of 0 keeps the current facing.
            angle = MMain.getAngle(target.posX, target.posY, posX, posY);
            setSpeed();
            if (speedX != 0) {
                if (speedX > 0) {
                    setDir((byte) 0);
                } else {
                    setDir((byte) 1);
                }
            }

            if (speedY > 0) {
                setDirV((byte) 3);
            } else {
                setDirV((byte) 2);
            }

        } else {
            if (canvas.stageIdx < 100) {
                if (chkEdge() != -1) {
                    initStand();
                }
            } else {
                chkEdge2();
            }
        }
        return find;
    }

    /**
     * Big-boss target picker. It clears heroes[16] to heroes[19] invincibility, then makes up to
     * 20 draws of 0 to 4, where 0 takes the main hero and 1 to 4 take heroes[16] to heroes[19],
     * keeping the first live one. It aims 50 px to the near side of the pick and records it in
     * canvas.targetHero. With radeState 2 it returns false before moving.
     */
    private boolean chkTrace2() {

        target = null;
        canvas.targetHero = null;

        for (int i = 0; i < 4; i++) {
            if (canvas.heroes[i + 16] != null && canvas.heroes[i + 16].alive) {
                canvas.heroes[i + 16].invincible = false;
            }
        }

        if (canvas.radeState == 2) {
            return false;
        }

        boolean find = false;

        for (int loop = 0; !find && loop < 20; loop++) {
            int rand = MMain.getRandomInt(5);

            if (rand == 0) {
                if (canvas.hero == null) {
                    continue;
                }
                if (!canvas.hero.alive) {
                    continue;
                }
                target = canvas.hero;
                canvas.targetHero = canvas.hero;
            } else {
                int use = rand + 16 - 1;
                if (canvas.heroes[use] == null) {
                    continue;
                }
                if (!canvas.heroes[use].alive) {
                    continue;
                }
                target = canvas.heroes[use];
                canvas.targetHero = target;
            }
            find = true;
        }

        if (target == null) {
            target = canvas.hero;
        }
        if (target != null) {
            if (target.posX - posX > 0) {
                angle = MMain.getAngle(target.posX - 50, target.posY, posX, posY);
            } else {
                angle = MMain.getAngle(target.posX + 50, target.posY, posX, posY);
            }
        }
        setSpeed();
        if (speedX > 0) {
            setDir((byte) 0);
        } else {
            setDir((byte) 1);
        }

        if (speedY > 0) {
            setDirV((byte) 3);
        } else {
            setDirV((byte) 2);
        }

        return find;
    }


    /**
     * Plays Data.bossVoice[monId - 100] when that index exists and is not -1; other ids stay
     * silent.
     */
    private void playVoice() {
        if (0 <= monId - 100 && monId - 100 < Data.bossVoice.length) {
            if (Data.bossVoice[monId - 100] != -1) {
                MCanvas.sndPlayer.playSound(Data.bossVoice[monId - 100], false);
            }
        }
    }

    /**
     * Starts a melee (next 2) or ranged (next 3) attack unless gameState is 3, the target is
     * shielded by engineerings[7], or monId 106 is hidden. Ranged attacks last half again as long:
     * atkBaseTime 20 gives 30 to 32 frames against 20 to 22 for melee.
     */
    private void initAttack(byte next) {
        if (canvas.gameState == 3) {
            return;
        }

        if (canvas.engineerings[7].active && target.type == 0) {
            return;
        }

        if (monId == 106) {
            if (anim.hidden) {
                return;
            }
        }

        state = next;
        stateTimer = 0;

        if (next == 3) {
            attackDuration = (atkBaseTime + atkBaseTime / 2 + MMain.getRandomInt(3));
        } else {
            attackDuration = (atkBaseTime + MMain.getRandomInt(3));
        }

        // The strike lands eight frames before the end. For ordinary bodies dashSpeed, the arm
        // swing per wind-up frame, is 120 / (attackDuration - 8), so a 20-frame attack gives 120 /
        // 12 = 10; bosses start at 20 (2 for monId 113) and halve it each frame.
        attackFrame = attackDuration - 8;
        if (isBoss || isBigBoss) {
            if (monId == 113) {
                dashSpeed = 2f;
            } else {
                dashSpeed = 20;
            }

            if (isBoss) {
                target = canvas.hero;
            }
        } else {
            dashSpeed = 120 / (attackDuration - 8);
        }
        if (target != null) {
            aimAngle = MMain.getAngle(posX, posY - missileOffsetY, target.posX, target.posY);
        }
        anim.resetAngle();
        // Body types 6 and 4 keep their pose; the others raise their arms, with special stances
        // and a voice line for some boss ranged attacks.
        if (type != 6 && type != 4) {
            anim.angleArmL = -90;
            anim.angleArmR = 0;
            if (monId == 106 && next == 3) {
                anim.angleArmL = -40;
                anim.angleArmR = -70;
                playVoice();
            } else if (monId == 107 && next == 3) {
                anim.angleArmL = -90;
                anim.angleArmR = -70;
                playVoice();
            } else if (monId == 105 && next == 3) {
                anim.angleArmL = -90;
                anim.angleArmR = -70;
                playVoice();
            } else if (monId == 109 && next == 3) {
                anim.angleArmL = 80;
                anim.angleArmR = 40;
                playVoice();
            } else {
                if (next == 3) {
                    if (isBoss) {
                        playVoice();
                    }
                }
            }

            // An enraged boss also voices every melee start.
            if (angryTimer > 0) {
                if (isBoss) {
                    if (next == 2) {
                        playVoice();
                    }
                }
            }

            if (type == 14 || type == 15 || monId == 102) {
                anim.hidden = false;
            }
            hitBox = 100;
        }
        if (target != null) {
            if (target.posX - posX > 0) {
                setDir((byte) 0);
            } else {
                setDir((byte) 1);
            }
        }

        // Boss ranged attacks show the charge icon, which draw() runs from 1 to 50.
        if (isBoss) {
            if (next == 3) {
                chargeFlash = 1;
            }
        }

        anim.moveArm(-1);
        anim.setWalkFrm(-1);
        if (anim.filterColor == 0xFFB3B3B3) {
            anim.setFilter(0xFFFFFFFF);
        }
    }

    /**
     * Rage toggle for the hit-counting bosses. Turning it on acts only when not already angry: 210
     * frames, the 0xFFB10901 filter, twice the table range as speed, attackDuration of atkBaseTime
     * - 5, and hitCount reset. Turning it off restores the white filter, the table range and a
     * normal attackDuration; Run() calls it when angryTimer runs out.
     */
    private void setAngry(boolean angry) {
        int range = MCanvas.getMonData(monId, (byte) 3);
        if (angry) {
            if (angryTimer <= 0) {
                angryTimer = 210;
                anim.setFilter(0xFFB10901);
                canvas.createFireEff(posX, posY, 20, (byte) -1);
                this.range = range * 2;
                attackDuration = atkBaseTime - 5;
                playVoice();
                hitCount = 0;
            }

        } else {
            angryTimer = 0;
            anim.setFilter(0xFFFFFFFF);
            this.range = range;
            attackDuration = (atkBaseTime + MMain.getRandomInt(3));
        }
    }

    /**
     * Turns angle into an integer step of length range, negated so a heading measured from a
     * target to this body points back at the target. Fever mode adds a third, so range 30 becomes
     * 40.
     */
    private void setSpeed() {
        if (canvas.feverMode) {
            speedX = -(int) MMain.gecenterXYbyAngle(angle, range + range / 3, 0);
            speedY = -(int) MMain.gecenterXYbyAngle(angle, range + range / 3, 1);
        } else {
            speedX = -(int) MMain.gecenterXYbyAngle(angle, range, 0);
            speedY = -(int) MMain.gecenterXYbyAngle(angle, range, 1);
        }
    }

    /**
     * Starts the spinning slash, lasting 5 times atkBaseTime for bosses and 3 times for others,
     * headed at the hero. Run() moves it each frame along angle with lengths 7 across and 5 down,
     * re-aims every 10 frames and checks hits every 5.
     */
    private void initSlash() {

        if (canvas.gameState == 3) {
            return;
        }

        state = 13;
        stateTimer = 0;

        slashFlash = 1;

        if (isBoss || isBigBoss) {
            slashDuration = atkBaseTime * 5;
        } else {
            slashDuration = atkBaseTime * 3;
        }

        anim.resetAngle();
        anim.setWalkFrm(-1);
        setBodyAngle(20, -35, 55, -1, -1);

        setMoveAngle();

        if (anim.filterColor == 0xFFB3B3B3) {
            anim.setFilter(0xFFFFFFFF);
        }
    }

    /**
     * Lays five trail points along the dash from startX/startY, spaced dashDist / 5 apart from 0:
     * a 600 px dash gives points at 0, 120, 240, 360 and 480 px. Run() draws them on alternate
     * steps while dashEffStep runs from 1 to 9.
     */
    private void setDashEff() {
        dashEffStep = 1;
        int length = (int) dashDist / 5;
        for (int i = 0; i < dashEffOffsets.length / 2; i++) {
            int dist = length * i;
            dashEffOffsets[i * 2] = MMain.gecenterXYbyAngle(dashAngle, dist, 0);
            dashEffOffsets[i * 2 + 1] = MMain.gecenterXYbyAngle(dashAngle, dist, 1);
        }
    }

    /**
     * Starts a jump toward the target unless staggered or already jumping, hidden, or enraged. It
     * lands 150 px (bosses) or 50 px short of the target on the side it comes from, at the
     * target's y. Run() crouches for 10 frames before runJump begins moving it.
     */
    private void initJump() {
        if (state == 4 || state == 5) {
            return;
        }

        if (anim.hidden) {
            return;
        }

        if (angryTimer > 0) {
            return;
        }

        if (target == null) {
            target = canvas.hero;
        }
        state = 5;
        stateTimer = 0;

        jumpTime = 0;

        jumpStartX = posX;
        jumpStartY = posY;
        if (target != null) {
            if (isBoss) {
                if (jumpStartX > target.posX) {
                    jumpTargetX = target.posX + 150;
                } else {
                    jumpTargetX = target.posX - 150;
                }
                jumpTargetY = target.posY;

            } else {
                if (jumpStartX > target.posX) {
                    jumpTargetX = target.posX + 50;
                } else {
                    jumpTargetX = target.posX - 50;
                }
                jumpTargetY = target.posY;
            }
        }

        jumpHeight = 48.0f;
        gravity = 0.07f;

        if (monId == 14 || monId == 106 || monId == 108 || monId == 122) {
            jumpHeight = 36.0f;
            gravity = 0.1f;
        }
        jumpPeakY = posY + 150;
        jumpScale = 1;
        // Shadow slide per frame: a start y of 600 and a target y of 700 give 100 / 48, about 2.1.
        jumpSlopeY = (jumpTargetY - jumpStartY) / (jumpHeight);
        jumpDeltaY = jumpTargetY - jumpStartY;

        jumpLift = 100.0f * 1 / 5;

        jumpAccel = 2 * jumpLift / (scale * scale);
        // jumpLift is 20, so at scale 1 jumpAccel is 40 and jumpVelX is sqrt(2 * 40 * 20) = 40.
        jumpVelX = (float) Math.sqrt(2 * jumpAccel * jumpLift);

        //落ちてくる時間を求めている
        jumpLandTime = (float) (-(-2 * jumpVelX) + Math.sqrt((-2 * jumpVelX) * (-2 * jumpVelX) - 4 * jumpAccel * (2 * jumpDeltaY))) / (2 * jumpAccel);
        //X軸の着地点に上昇の割合
        jumpStepX = -(jumpStartX - jumpTargetX) / (jumpHeight);
        if (anim.filterColor == 0xFFB3B3B3) {
            anim.setFilter(0xFFFFFFFF);
        }
    }

    /**
     * Enters dying once; a second call is ignored. Bosses and mid bosses set how long the death
     * show lasts and darken the screen, allyType 27 opens menu state 29, and stateTimer starts at
     * seed % 3. monId 20 gets the same filter as rage.
     */
    public void initDie() {
        if (state == 7) {
            return;
        }
        state = 7;

        dieDir = -1;

        if (isBoss || isMidBoss || isBigBoss) {
            if (isMidBoss) {
                deadDelay = 20;
            } else {
                deadDelay = 80;
            }
            anim.setFilter(0xFFFFFFFF);
            canvas.setDark(true, 10);
        } else if (allyType == 27) {
            canvas.menu.setState((byte) 29);
            canvas.messageBox.resetPop();
        }

        stateTimer = seed % 3;

        anim.angleBody = 0;
        anim.angleArmL = -10;
        anim.angleArmR = -10;

        if (monId == 20) {
            anim.setFilter(0xFFB10901);
        }
    }

    /**
     * Picks the death animation from frameCount % 5. Berserk deaths use dieMode 2 or 3 for 15 to
     * 27 frames and tear the sprite; others use dieMode 0 or 1 for 10 to 12. frameCount 7 gives 2:
     * berserk mode 2 for 21 frames, normal mode 0 for 12. deadDir becomes the knock-back
     * direction.
     */
    public void setDieType(boolean berserk, byte deadDir) {
        dieDir = -1;
        int rand = frameCount % 5;
        if (berserk) {
            dieMode = rand % 2 + 2;
            dieDuration = rand * 3 + 15;
            anim.setTear();
        } else {
            dieMode = rand % 2;
            dieDuration = rand % 3 + 10;
        }
        dieDir = deadDir;
    }

    /**
     * Spawns at x, y: resets timers and pose, computes exp and expGain, rebuilds the rectangles,
     * picks an opening state and heading, then goes live with full hp. Run() does nothing but the
     * respawn countdown until this has run, since every constructor leaves the body not live.
     */
    public void create(float x, float y) {
        posX = x;
        posY = y;
        anim.secenterXY(x, y);
        anim.resetRef();
        anim.imgY = 0;
        moveTimer = 0;
        //  体力バー用
        hpPercent = 100;

        dizzyTimer = 0;
        retreating = false;
        showTimer = 0;

        dashEffStep = 0;
        deadTimer = 0;
        cooldown = 0;

        dashAngle = -1;
        rageTimer = 0;
        dropPending = true;

        // exp equals gold, doubled while bufOn[0] is set; the payout derives gold from this exp.
        if (Data.bufOn[0]) {
            exp = gold * 2;
        } else {
            exp = gold;
        }

        setExp();

        // One roll of 0 to 19 seeds frameCount and the opening: ids 301, 309 and 310 slash, types
        // 14 and 15 stand at a random phase, and others stand on multiples of 3 (7 rolls in 20) or
        // walk.
        int randTimer = MMain.getRandomInt(20);
        frameCount = randTimer % 5;

        for (int i = 0; i < 5; i++) {
            hitTimers[i] = 0;
        }

        anim.angleBody = 0;
        anim.angleArmL = 0;
        anim.angleArmR = 0;
        anim.angleLegL = 0;
        anim.angleLegR = 0;

        anim.setFilter(0xFFFFFFFF);
        anim.setWalkFrm(-1);

        setRect();

        setHiden(false);

        if (monId == 301 || monId == 309 || monId == 310) {
            initSlash();
        } else if (type == 14 || type == 15) {
            initStand();
            stateTimer = randTimer % standDuration;
        } else {
            if (randTimer % 3 == 0) {
                initStand();
                stateTimer = randTimer % standDuration;
            } else {
                initWalk();
                if (walkDuration == 0) {
                    stateTimer = 0;
                } else {
                    stateTimer = randTimer % walkDuration;
                }
                stateTimer = 0;
            }
        }

        // Fever-mode elites start with angle 0 or 180 depending on which side of the hero they
        // are; all others get a random multiple of 10 degrees.
        if (canvas.feverMode && elite) {
            if (canvas.hero != null) {
                if (x > canvas.hero.posX) {
                    angle = 0;
                } else {
                    angle = 180;
                }
            }
        } else {
            angle = MMain.getRandomInt(36) * 10;
        }

        setSpeed();

        setLive(true);

        // NPC kinds also get field coordinates relative to the spawn base, offset by 1400 and 700
        // as reset() does for enemies.
        if (allyType == 17 || allyType == 18 || allyType == 27) {
            setMapXY(x + 1400 - canvas.spawnBaseX, y + 700 - canvas.spawnBaseY);
        }
    }

    //ドロップ材料
    private void dropMetrial() {
        // Material drops come only from enemies with dropItemId 15 to 20, when materialDrop won
        // its roll and the hero is level 70 or more. The pickup x is spread by monId % 10 * 20 so
        // neighbouring ids do not stack, and the quest popup fires when the count equals the quest
        // goal exactly.
        if (15 <= dropItemId && dropItemId <= 20) {
            int m = materialDrop;
            if (m == -1) {
                return;
            }

            if (MMain.heroLv < 70) {
                return;
            }
            canvas.createItem(m, (int) posX - 100 + (monId % 10) * 20, (int) posY + 50);
            Data.totItem[m - 1]++;

            if (canvas.questItemId != -1) {
                if (canvas.questItemId == m) {
                    if (canvas.questItemCount == Data.totItem[m - 1]) {
                        canvas.messageBox.setPopup(57, R.string.pop57, (byte) 0);
                    }
                }
            }
            canvas.chkFirstGetItem(0);
        }

    }

    /**
     * Rerolls relicDrop at payout. On a hit it counts the relic, shows the first-relic popup once
     * through questState[37], and in gameState 6 tallies it in canvas.relicCounts.
     */
    private void dropRelic() {
        setRelic();
        if (relicDrop == -1) {
            return;
        }
        Data.totRelic[relicDrop]++;
        if (Data.questState[37] == 0) {
            canvas.messageBox.setPopup(18, R.string.pop18, (byte) 0);
            Data.questState[37] = 1;
            MCanvas.saveGameData();
        }
        if (canvas.gameState == 6) {
            canvas.relicCounts[relicDrop]++;
        }
    }

    /**
     * Rush at the hero, only from 400 px or more away. Run() applies dashStepX/Y at stateTimer 14
     * and 29, each time checking hitRect, and stands at 44.
     */
    private void initRush() {

        target = canvas.hero;

        targetX = target.posX;
        targetY = target.posY;

        //Targetに対する距離計算
        dashDist = MMain.getDistance2Dot(targetX, posX, targetY, posY);

        if (dashDist < 400) {
            return;
        }

        state = 14;
        stateTimer = 0;
        attackFrame = atkBaseTime - 8;
        dashSpeed = 25;
        startX = posX;
        startY = posY;

        dashAngle = MMain.getAngle(startX, startY, targetX, targetY);

        // 距離の2/3だけ進む
        float dashLen = (int) (dashDist * 2.0f) / 3;

        dashStepX = MMain.gecenterXYbyAngle(dashAngle, (int) dashLen, 0);
        dashStepY = MMain.gecenterXYbyAngle(dashAngle, (int) dashLen, 1);

        if (targetX > posX) {
            setDir((byte) 0);
        } else {
            setDir((byte) 1);
        }

        // The vertical direction comes from the current speedY, not from the target.
        if (speedY > 0) {
            dirV = 3;
        } else {
            dirV = 2;
        }

        anim.dirH = dirH;
        setBodyAngle(-5, -60, -60, -1, -1);
    }

    /**
     * Dash at the hero, only from 400 px or more away. At attackFrame + 3 Run() moves half the
     * distance (x only while inside 0 to 1280) and lays a trail; one frame later it snaps to
     * targetX/targetY and strikes for twice attack.
     */
    private void initDash() {

        Hero hero = canvas.hero;

        targetX = hero.posX;
        targetY = hero.posY;

        //Targetに対する距離計算
        dashDist = MMain.getDistance2Dot(targetX, posX, targetY, posY);

        if (dashDist < 400) {
            return;
        }

        state = 9;
        stateTimer = 0;
        attackFrame = atkBaseTime - 8;
        dashSpeed = 25;
        startX = posX;
        startY = posY;

        dashAngle = MMain.getAngle(startX, startY, targetX, targetY);

        float dashDistHalf = (int) dashDist / 2;

        dashStepX = MMain.gecenterXYbyAngle(dashAngle, (int) dashDistHalf, 0);
        dashStepY = MMain.gecenterXYbyAngle(dashAngle, (int) dashDistHalf, 1);

        if (targetX > posX) {
            setDir((byte) 0);
        } else {
            setDir((byte) 1);
        }

        if (speedY > 0) {
            dirV = 3;
        } else {
            dirV = 2;
        }

        anim.dirH = dirH;
        setBodyAngle(-5, -60, -60, -1, -1);
    }

    /**
     * Retreat: walks 60 to 120 frames in steps of 15 at the current speed, marked retreating so
     * the one- and two-argument initHit refuse damage. The boss caller turns before calling it, so
     * the speed points away.
     */
    private void initBack() {

        anim.resetAngle();
        anim.setWalkFrm(-1);

        if (state == 12 || range == 0) {
            return;
        }

        if (monId == 106) {
            if (anim.hidden) {
                return;
            }
        }

        state = 12;
        stateTimer = 0;
        retreating = true;
        walkDuration = MMain.getRandomInt(5) * 15 + 60;
        anim.dirH = dirH;
        if (type == 14 || type == 15) {
            setHiden(true);
        }
        anim.moveArm(-1);
        if (anim.filterColor == 0xFFB3B3B3) {
            anim.setFilter(0xFFFFFFFF);
        }
    }

    /**
     * Damage from a source with no hero. It is refused while retreating, staggered, jumping, dying
     * or slashing, during quest steps other than 2, in gameState 3, with a menu open and for NPC
     * types 17 and 18. It causes no stagger, records a kind-1 damage number and returns true when
     * this hit killed.
     */
    public boolean initHit(float damage) {
        if (retreating) {
            return false;
        }
        if (canvas.questAttack && !(canvas.questStep == 2)) {
            return false;
        }
        byte state = this.state;
        if (state == 5 || state == 11 || state == 4 || state == 7 || state == 13) {
            return false;
        }
        if (canvas.gameState == 3) {
            return false;
        }
        if (canvas.menu.state != -1) {
            return false;
        }

        if (allyType == 17 || allyType == 18) {
            return false;
        }

        hp -= damage;
        hpPercent = (int) MMain.getPercentFloat(70, hp, maxHp);

        boolean die = false;

        if (hp <= 0) {
            initDie();
            die = true;
        } else {
            if (anim.hidden) {
                setHiden(false);
            }
        }

        if (Data.options[0] == 1) {
            //ダメージ数字
            for (int i = 0; i < 5; i++) {
                if (hitTimers[i] == 0) {
                    hitTimers[i] = 1;
                    hitNums[i] = (int) damage;
                    hitXs[i] = (int) posX;
                    hitKinds[i] = 1;
                    break;
                }
            }
        }

        return die;
    }

    /**
     * Damage with an attacked flag. With attacked false, hitCooldown opens a 10-frame window in
     * which further non-attacked hits are refused; attacked hits bypass it. Big bosses (allyType
     * 19) lose no hp here, and only allyTypes 0, 27 and 26 can die through this overload.
     */
    public boolean initHit(float damage, boolean attacked) {

        byte state = this.state;
        if (state == 5 || state == 11 || state == 4 || state == 7) {
            return false;
        }

        if (retreating) {
            return false;
        }

        if (anim.hidden) {
            return false;
        }

        if (canvas.questAttack && !(canvas.questStep == 2)) {

            return false;
        }

        if (allyType == 17 || allyType == 18) {

            return false;
        }

        if (npcId == 2) {
            return false;
        }

        if (cooldown > 0) {
            return false;
        }

        if (!attacked && hitCooldown > 0) {
            return false;
        }

        if (canvas.gameState == 3) {

            return false;
        }

        if (canvas.menu.state != -1) {
            return false;
        }

        hitFlag = false;

        hasAttacker = attacked;

        this.hitCooldown = attacked ? 0 : 1;

        if (allyType != 19) {
            hp -= damage;
        }

        if (hp <= 0) {
            hp = 0;
        }

        hpPercent = (int) MMain.getPercentFloat(70, hp, maxHp);

        boolean die = false;

        if (hp <= 0) {
            if (allyType == 0 || allyType == 27 || allyType == 26) {
                initDie();
                die = true;
            }
        } else {
            if (dizzyTimer <= 0) {
                hitFlag = true;
                if (!isBoss && !isBigBoss && !isMidBoss) {
                    anim.angleBody = -20;
                    anim.angleArmL = 20;
                    anim.angleArmR = 20;
                }
            }
        }

        if (Data.options[0] == 1) {
            for (int i = 0; i < 5; i++) {
                if (hitTimers[i] == 0) {
                    hitTimers[i] = 1;
                    hitNums[i] = (int) damage;
                    hitXs[i] = (int) posX;
                    hitKinds[i] = 0;
                    break;
                }
            }
        }

        if (!isBoss && !isBigBoss && !isMidBoss) {
            anim.moveArm(-1);
            anim.setWalkFrm(-1);
        }

        if (monId == 100 || monId == 105 || monId == 108 || monId == 110) {
            hitCount++;
            if (rank >= 3) {
                if (hitCount % 20 == 0) {
                    setAngry(true);
                }
            }
        }

        anim.setHit(2);

        return die;
    }

    /**
     * Main hero hit. After the usual refusals, which here also cover ranged attacks, damage loses
     * a random 1 to 10 percent. Bosses lose another 10 percent in auto mode and gain
     * target.skillBonusRate percent, while aniType 2 replaces all that with baseMoveSpeed percent
     * of the reduced damage. An allyType 27 kill returns true only for a type 0 hero.
     */
    public boolean initHit(Hero target, float damage, int aniType) {

        if (anim.hidden) {
            return false;
        }

        byte state = this.state;
        if (state == 5 || state == 11 || state == 4 || state == 7 || state == 13 || state == 3) {
            return false;
        }

        if (allyType == 17 || allyType == 18) {
            return false;
        }

        if (npcId == 2) {
            return false;
        }

        if (canvas.gameState == 3) {

            return false;
        }

        if (canvas.menu.state != -1) {
            return false;
        }
        if (canvas.questAttack && !(canvas.questStep == 2)) {
            return false;
        }

        // For boss ids 100, 105, 108 and 110 hitCount is raised here and again near the end of
        // this method, so it advances by two per accepted hit.
        if (monId == 100 || monId == 105 || monId == 108 || monId == 110) {
            hitCount++;
            if (rank >= 3) {
                if (hitCount % 20 == 0) {
                    setAngry(true);
                }
            }
        }

        hitFlag = false;
        this.target = target;

        int randDef = MMain.getRandomInt(10);

        // randDef 0 to 9 gives a 1 to 10 percent cut: damage 200 with randDef 4 becomes 190.
        // randDef is reused below to gate boss counters.
        float percentFloat = 1 + (randDef * 1);
        //ある程度の乱数の防御力
        damage = damage - MMain.getPercentFloat(damage, percentFloat, 100);

        float hitDamage = damage;
        if (target != null) {
            if (isBoss) {
                if (MMain.ON_AUTO) {
                    hitDamage -= MMain.getPercentFloat(hitDamage, 10, 100);
                }
                hitDamage += MMain.getPercentFloat(hitDamage, target.skillBonusRate, 100);
            }

            if (aniType == 2) {
                hitDamage = MMain.getPercentFloat(damage, target.baseMoveSpeed, 100);
            }
            if (isBigBoss) {
                canvas.setRadeDamage(target.type, hitDamage);
            }
        }

        // The hit staggers (state 4) unless stunned, retreating or in fever mode; ordinary bodies
        // recoil further than bosses, and a boss recoils only when a hero struck it.
        if (dizzyTimer <= 0 && !retreating && !canvas.feverMode) {
            this.state = 4;
            stateTimer = 0;
            if (isBoss || isBigBoss) {
                if (target != null) {
                    hitFlag = true;
                    anim.angleBody = -10;
                    anim.angleArmL = 7;
                    anim.angleArmR = 7;
                }
            } else {
                hitFlag = true;
                anim.angleBody = -20;
                anim.angleArmL = 20;
                anim.angleArmR = 20;
            }
        }

        hasAttacker = target != null;

        boolean die = false;
        if (allyType == 27) {
            if (target != null) {
                hp -= hitDamage;
                if (hp <= 0) {
                    initDie();
                    if (target.type == 0)
                        die = true;
                }
            }
        } else if (allyType != 18) {
            hp -= hitDamage;

            int korekore = 0;
            if (target != null) {
                korekore = (int) MMain.getAngle(target.posX, target.posY, posX, posY);
            }

            // Hit effects are angled along korekore, the direction from the attacker to this body,
            // or 0 when there is none.
            canvas.createFireEff(posX, posY - imgH / 2, (int) hitDamage % 2 + 25, korekore);
            canvas.createBeamEff(posX, posY - imgH / 2, 3, imgH / 5, 160, (int) (posX % 10) * 35, (int) (posX % 10) * 35 + 300, 1.2f, 3, 10);

            canvas.createBeamEff(posX, posY - 50, 2, 20, 200, korekore - 30, korekore, 0.6f, 3, 10);
            hpPercent = (int) MMain.getPercentFloat(70, hp, maxHp);

            // canvas.damagePercent records this hit as a percentage of maxHp.
            canvas.damagePercent = MMain.getPercentFloat(100, hitDamage, maxHp);

            if (hp <= 0) {
                if (allyType == 0 || allyType == 19) {
                    initDie();
                    die = true;
                } else if (allyType == 26) {
                    initDie();
                    die = true;
                }

            } else {
                if (isBoss || isBigBoss) {
                    // Boss counters after surviving a hit: at rank 5 on randDef below 3, at ranks
                    // 2 to 4 only on randDef 0, and only when showTimer is 0, not stunned and
                    // outside gameState 3.
                    if (rank >= 5 && randDef < 3 || rank >= 2 && randDef < 1) {
                        if (showTimer == 0) {
                            if (dizzyTimer <= 0) {
                                if (canvas.gameState != 3) {
                                    if (monId == 100 || monId == 103 || monId == 106 || monId == 108) {
                                        initJump();
                                        if (monId == 108) {
                                            showTimer = 1;
                                            createMsl2(4);
                                        }
                                    } else if (monId == 101) {
                                        initAttack((byte) 3);
                                    } else if (monId == 105) {
                                        if (MMain.getRandomInt(2) == 0) {
                                            initSlash();
                                        } else if (rank >= 3) {
                                            initAttack((byte) 3);
                                        }
                                    } else if (monId == 102) {
                                        if (rank >= 5) {
                                            createMsl2(1);
                                        }
                                        setHiden(true);
                                        initWalk();
                                    } else if (monId == 109) {
                                        createMsl2(4);
                                    } else if (monId == 111) {
                                        createMsl2(4);
                                    } else if (monId == 90) {
                                        createMsl();
                                    }
                                }
                            }
                        }
                    }

                    // 残りHPで段階を上げる
                    float hpPercent = MMain.getPercentFloat(maxHp, 20, 100);
                    // Phase from the remaining hp, using a local threshold that shadows the
                    // hpPercent field: below 20 percent rank 5, below 40 rank 4, below 60 rank 3,
                    // below 80 rank 2, else 1. Entering ranks 2, 3 and 4 unlocks boss skill slots
                    // 0, 1 and 2 for plain bosses; maxHp 1000 with hp 350 gives rank 4.
                    if (hp < hpPercent) {
                        rank = 5;
                    } else if (hp < MMain.getPercentFloat(maxHp, 40, 100)) {
                        if (rank != 4) {
                            if (isBoss) {
                                canvas.setUnlockBossSkill(Data.bossSkill[monId - 100][2]);
                            }
                            rank = 4;
                        }
                    } else if (hp < MMain.getPercentFloat(maxHp, 60, 100)) {
                        if (rank != 3) {
                            if (isBoss) {
                                canvas.setUnlockBossSkill(Data.bossSkill[monId - 100][1]);
                            }
                            rank = 3;
                        }
                    } else if (hp < MMain.getPercentFloat(maxHp, 80, 100)) {
                        if (rank != 2) {
                            if (isBoss) {
                                canvas.setUnlockBossSkill(Data.bossSkill[monId - 100][0]);
                            }
                            rank = 2;
                        }
                    } else {
                        rank = 1;
                    }
                }
            }

            // These damage numbers store aniType as their kind, which draw() passes on to
            // MDraw.drawInt.
            if (Data.options[0] == 1) {
                for (int i = 0; i < 5; i++) {
                    if (hitTimers[i] == 0) {
                        hitTimers[i] = 1;
                        hitNums[i] = (int) hitDamage;
                        hitKinds[i] = aniType;
                        hitXs[i] = (int) posX;
                        break;
                    }
                }
            }
        }

        if (!isBoss && target != null) {
            anim.setWalkFrm(-1);
            anim.moveArm(-1);
        }

        if (!isBoss && !isBigBoss && !isMidBoss) {
            anim.setHit(1);
        } else {
            if (monId == 100 || monId == 105 || monId == 108 || monId == 110) {
                hitCount++;

                if (rank >= 3) {
                    if (hitCount % 20 == 0) {
                        setAngry(true);
                    }
                }
            }

            anim.setHit((int) (damage) % 3 + 2);
        }

        return die;
    }

    /**
     * Moves by a delta and faces by the sign of angleX: positive faces 0, zero or negative faces
     * 1.
     */
    public void move(float angleX, float angleY) {

        posX += (angleX);
        posY += angleY;

        anim.secenterXY((int) posX, (int) posY);
        if (angleX > 0) {
            setDir((byte) 0);
        } else {
            setDir((byte) 1);
        }
    }

    /**
     * Moves without changing facing; the knock-back on death uses it.
     */
    public void move2(float angleX, float angleY) {

        posX += angleX;
        posY += angleY;

        anim.secenterXY((int) posX, (int) posY);
    }

    /**
     * Stuns for timer frames plus stateTimer % 5. It is ignored for non-positive timers, in jump
     * attack, stun or dying, and in a jump past its eighth frame. A hidden monId 106 summons three
     * minions as it is revealed, bosses pre-pick a follow-up in comboStep, and sternKind 1 and 2
     * pick the visual effect.
     */
    public void initStern(int timer, byte sternKind) {
        if (timer <= 0) {
            return;
        }

        byte state = this.state;
        if (state == 11 || state == 6 || state == 7) {
            return;
        }

        if (state == 5) {
            if (stateTimer > 8) {
                return;
            }
        }
        if (monId == 106) {
            if (anim.hidden) {
                spawnMon(3, posX - 150 + MMain.getRandomInt(4) * 100, posY);
            }
        }
        this.state = 6;

        setHiden(false);

        comboStep = -1;
        if (isBoss || isBigBoss || isMidBoss) {
            // stateTimer here still belongs to the interrupted state, so the extra 0 to 4 frames
            // vary with how far into it the stun landed.
            dizzyTimer = timer + stateTimer % 5;
            // monId 101 follows up at rank 4 or more with a ranged attack on rolls 0 to 2 and a
            // slash on 3 to 7, at rank 3 on 0 to 1 and 2 to 4, and at rank 2 with a ranged attack
            // on 0 to 4.
            if (monId == 101) {
                int rand = MMain.getRandomInt(10);
                if (rank >= 4) {
                    if (rand < 3) {
                        comboStep = 3;
                        slashFlash = 0;
                    } else if (rand < 8) {
                        comboStep = 13;
                        slashFlash = 1;
                    }
                } else if (rank >= 3) {
                    if (rand < 2) {
                        comboStep = 3;
                        slashFlash = 0;
                    } else if (rand < 5) {
                        comboStep = 13;
                        slashFlash = 1;
                    }
                } else if (rank >= 2) {
                    if (rand < 5) {
                        comboStep = 3;
                        slashFlash = 0;
                    }
                }
            } else if (monId == 104) {
                if (rank >= 2) {
                    comboStep = 3;
                    slashFlash = 0;
                }
            } else {
                // Other bosses: atkType 4 follows with a ranged attack half the time from rank 2,
                // atkType 3 never pre-picks, and the rest always do from rank 2.
                if (atkType == 4) {
                    if (MMain.getRandomInt(10) < 5) {
                        if (rank >= 2) {
                            comboStep = 3;
                            slashFlash = 0;
                        }
                    }
                } else if (atkType != 3) {
                    if (rank >= 2) {
                        comboStep = 3;
                        slashFlash = 0;
                    }
                }
            }
        } else {
            dizzyTimer = timer + stateTimer % 5;
        }
        this.sternKind = sternKind;

        stateTimer = 0;
        retreating = false;
        if (sternKind == 1) {
            anim.setFilter(0xFF03FDE3);
            for (int i = 0; i < 3; i++) {
                canvas.createBlinkEff(posX, posY, 50, 1, 5 + i * 1.0f);
            }
            canvas.createBlock(posX, posY, (byte) 1, 0.7f, 20, 100, 2);

        } else if (sternKind == 2) {
            canvas.createFireEff(posX, posY, 27, (byte) -1);
            for (int i = 0; i < 3; i++) {
                canvas.createBlinkEff(posX, posY, 50, 2, 5 + i * 1.0f);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                canvas.createBlinkEff(posX, posY, 50, 1, 5 + i * 1.0f);
            }
        }

        anim.angleBody = 5;
        anim.angleArmL = -5;
        anim.angleArmR = -5;

        anim.setWalkFrm(-1);
        anim.moveArm(-1);
        canvas.chkTutorialComplete(11);
    }

    public void setMapXY(float x, float y) {
        mapX = x;
        mapY = y;
    }

    /**
     * Going live refills hp and syncs mapX/mapY to the current position; going dead zeroes
     * stateTimer. anim visibility follows live.
     */
    public void setLive(boolean live) {
        if (live) {
            hp = maxHp;
            mapX = posX;
            mapY = posY;
        } else {
            stateTimer = 0;
        }
        this.live = live;
        anim.visible = live;
    }

    /**
     * Camera scroll: shifts the screen position without touching facing or mapX/mapY.
     */
    public void moveByCam(float angleX, float angleY) {
        posX += angleX;
        posY += angleY;

        anim.secenterXY((int) posX, (int) posY);
    }

    public void secenterXY(float x, float y) {
        posX = x;
        posY = y;
        anim.secenterXY((int) posX, (int) posY);
    }

    /**
     * expGain is maxRange times (100 - level gap) percent, divided by 150 instead of 100 in auto
     * mode: maxRange 170 with a gap of 10 gives 153, or 102 in auto mode. canvas.expBonus is
     * rebuilt from the shared bonuses on every call and then added as a percentage.
     */
    private void setExp() {

        int lvDifference = Math.abs(canvas.hero.level - lv);
        if (lvDifference > 90) {
            lvDifference = 90;
        }
        expGain = MMain.getPercent(maxRange, 100 - lvDifference, MMain.ON_AUTO ? 150 : 100);

        canvas.expBonus = Data.addExpTable[MMain.ADDEXP_PER];

        if (MMain.EXP200PER_TIME > 0) {
            canvas.expBonus += 20;
        }

        if (Data.bufOn[4]) {
            canvas.expBonus += 30;
        }

        canvas.expBonus += (int) Data.relicVal[0] + Data.bonusRates[0] + canvas.expBonusExtra + Data.petBonus[2];
        if (Data.goblinItems[3] > 0) {
            canvas.expBonus += MMain.getItem2Data(3, (byte) 2, Data.goblinItems[3]);
        }

        if (MMain.GET_AIPASS) {
            canvas.expBonus += 20;

        }

        expGain += MMain.getPercent(expGain, canvas.expBonus, 100);
    }


    /**
     * Resets hp and maxHp from the table; the parameter is the level passed to getMonStat, not an
     * hp value.
     */
    public void setHP(int hp2) {
        hp = maxHp = MCanvas.getMonStat(monId, (byte) 20, hp2);
    }

    /**
     * Rolls 0 to 999: below 300 itemDrop 1 (a gem, 30 percent), 300 to 374 item 2, 375 to 376 item
     * 5, 377 to 378 item 3, 379 to 380 item 4 (item 2 below hero level 150), 381 to 384 items 6 to
     * 9 by raid damage, 385 to 399 items 11 to 13 by rand % 3, and 400 or more nothing (-1, 60
     * percent).
     */
    private void setItem() {
        itemDrop = -1;

        int rand = MMain.getRandomInt(1000);
        if (rand < 600) {
            if (rand < 300) {
                itemDrop = 1;
            } else if (rand < 375) {
                itemDrop = 2;
            } else if (rand < 377) {
                itemDrop = 5;
            } else if (rand < 379) {
                itemDrop = 3;
            } else if (rand < 381) {
                if (MMain.heroLv < 150) {
                    itemDrop = 2;
                } else {
                    itemDrop = 4;
                }
            } else if (rand < 385) {
                // canvas.radeDamage[0] sets the tier: above 10000 gives item 9, above 5000 item 8,
                // above 500 item 7, otherwise item 6.
                final float radeDamage = canvas.radeDamage[0];
                int radeNumber = 1;
                if (radeDamage > 10000) {
                    radeNumber = 3;
                } else if (radeDamage > 5000) {
                    radeNumber = 2;
                } else if (!(radeDamage > 500)) {
                    radeNumber = 0;
                }

                itemDrop = (byte) (6 + radeNumber);
            } else if (rand < 400) {
                itemDrop = (byte) (11 + rand % 3);
            }
        }
    }


    private void setRelic() {

        relicDrop = -1;

        // A 1-in-16 chance, or 1 in 8 with bufOn[10], of a relic whose index equals the roll, 0 to
        // 9.
        int rand = MMain.getRandomInt(Data.bufOn[10] ? 80 : 160);

        if (rand < 10) {
            relicDrop = rand;
        }

    }

    /**
     * Summons spawnNum minions of the stage's id from stageData[stageIdx][1], jittered by -60 to
     * 60 px in x and -40 to 40 in y in steps of 30 and 20. canvas.spawnCnt is checked against 10
     * once before the batch.
     */
    private void spawnMon(int spawnNum, float spawnX, float spawnY) {
        int monId = Data.stageData[canvas.stageIdx][1];
        if (monId != -1 && canvas.spawnCnt < 10) {
            for (int i = 0; i < spawnNum; i++) {
                int random = MMain.getRandomInt(5);
                int random2 = MMain.getRandomInt(5);
                canvas.spawnMon(monId, (int) (spawnX - 60 + random * 30), (int) (spawnY - 40 + random2 * 20));
            }
        }
    }

    /**
     * Hides or reveals. A boss hiding plays a burst and sets invisTimer to 60, 90 or 120 frames,
     * and bosses play the sound on either change; other bodies show a smaller burst only when
     * hiding. While hidden, the two- and three-argument initHit refuse damage and a boss makes no
     * chkAtk attack.
     */
    private void setHiden(boolean hiden) {
        if (isBoss) {
            if (hiden) {
                canvas.createBlock(posX, posY, (byte) 0, 1f, 300, 100, 10);
                canvas.createFireEff(posX, posY, 4, (byte) -1);
                canvas.createFloorEff(this.posX, this.posY, 20, 1.0F);
                invisTimer = (2 + MMain.getRandomInt(3)) * 30;
            }
            MCanvas.sndPlayer.playSound(54, false);
        } else {

            if (hiden) {
                canvas.createBlock(posX, posY, (byte) 0, 0.5f, 100, 100, 3);
            }
        }

        anim.hidden = hiden;
    }

    public void addHP() {
        hp = maxHp;
    }

    /**
     * Heading from this body to the hero, used as is, not negated, by the slash movement.
     */
    private void setMoveAngle() {
        angle = MMain.getAngle(posX, posY, canvas.hero.posX, canvas.hero.posY);
    }


    /**
     * Random wander heading: a multiple of 10 degrees with the full range across and three
     * quarters of range vertically; facing and vertical direction then follow the signs.
     */
    private void setRandTrace() {

        angle = MMain.getAngleByDir(dirH, dirV);

        angle = MMain.getRandomInt(36) * 10;

        speedX = (int) MMain.gecenterXYbyAngle(angle, range, 0);
        speedY = -(int) MMain.gecenterXYbyAngle(angle, (range) * 3 / 4, 1);

        if (speedX > 0) {
            setDir((byte) 0);
        } else {
            setDir((byte) 1);
        }
        if (speedY > 0) {
            setDirV((byte) 3);
        } else {
            setDirV((byte) 2);
        }
    }

    /**
     * Rebuilds every rectangle from posX/posY, facing and sizes. Facing 0 at posX 500 with
     * atkWidth 80 gives atkRect from 520 to 600 (big bosses start at posX and reach 50 further);
     * chaseRect starts 150 px ahead and is size[0] long; traceRect runs size[0] forward, five
     * times that for fever elites.
     */
    private void setRect() {
        bodyRect.left = (int) (posX) - imgW / 2;
        bodyRect.right = (int) (posX) + imgW / 2;
        if (isBigBoss) {
            bodyRect.top = (int) posY - 150;
            bodyRect.bottom = (int) posY + 100;
        } else {
            bodyRect.top = (int) posY - 50;
            bodyRect.bottom = (int) posY + 10;
        }

        if (dirH == 0) {
            traceRect.left = (int) posX;
            if (canvas.feverMode && elite) {
                traceRect.right = (int) posX + size[0] * 5;
            } else {
                traceRect.right = (int) posX + size[0];
            }

            if (isBigBoss) {
                atkRect.left = (int) posX;
                atkRect.right = atkRect.left + atkWidth + 50;
            } else {
                atkRect.left = (int) posX + 20;
                atkRect.right = atkRect.left + atkWidth;
            }

            chaseRect.left = (int) posX + 150;
            chaseRect.right = chaseRect.left + size[0];

        } else {
            if (canvas.feverMode && elite) {
                traceRect.left = (int) posX - size[0] * 5;
            } else {
                traceRect.left = (int) posX - size[0];
            }

            traceRect.right = (int) posX;

            if (isBigBoss) {
                atkRect.right = (int) posX;
                atkRect.left = atkRect.right - atkWidth - 50;
            } else {
                atkRect.right = (int) posX - 20;
                atkRect.left = atkRect.right - atkWidth;
            }

            chaseRect.right = (int) posX - 150;
            chaseRect.left = chaseRect.right - size[0];
        }

        // Stages 100 and up see on both sides regardless of facing.
        if (canvas.stageIdx >= 100) {
            traceRect.left = (int) posX - size[0];
            traceRect.right = (int) posX + size[0];
        }

        if (canvas.feverMode && elite) {
            traceRect.top = (int) posY - size[1] * 5;
            traceRect.bottom = (int) posY + size[1] * 5;
        } else {
            traceRect.top = (int) posY - size[1];
            traceRect.bottom = (int) posY + size[1];
        }

        // Ordinary bodies get atkRect atkHeight above and below posY. hitRect is rebuilt only for
        // bosses: atkWidth to either side and twice atkHeight vertically, shared with atkRect,
        // with bodyRect 160 high. chaseRect always copies traceRect's vertical span.
        if (!isBoss && !isBigBoss) {
            atkRect.top = (int) posY - atkHeight;
            atkRect.bottom = (int) posY + atkHeight;
        } else {
            hitRect.left = (int) posX - atkWidth;
            hitRect.right = (int) posX + atkWidth;

            hitRect.top = atkRect.top = (int) posY - atkHeight * 2;
            hitRect.bottom = atkRect.bottom = (int) posY + atkHeight * 2;

            bodyRect.top = (int) posY - 80;
            bodyRect.bottom = (int) posY + 80;
        }

        chaseRect.top = traceRect.top;
        chaseRect.bottom = traceRect.bottom;
    }

    /**
     * Turns an NPC or pet to face the hero and pauses; Run() returns it to standing after 20
     * frames. Enemies and big bosses ignore it.
     */
    public void initTalk() {
        if (allyType == 0 || allyType == 19) {
            return;
        }

        state = 8;
        stateTimer = 0;

        int dir2 = canvas.hero.posX > posX ? 0 : 1;

        dirH = (byte) dir2;
        anim.dirH = (byte) dir2;

        anim.resetAngle();
        anim.setWalkFrm(-1);

    }

    /**
     * Respawn after the dead countdown. Ids 300 and up only come back in fever mode or on stages
     * where stageIdx % 4 is 3, and never where it is 1. Fever mode places them on a grid left of
     * the spawn base (x -700 to -300, y -180 to 180); otherwise a 0-to-4 roll modulo the count
     * picks a spawn point.
     */
    public void reset() {
        if (monId >= 300) {
            if (!canvas.feverMode && canvas.stageIdx % 4 != 3) {
                return;
            }
            if (canvas.stageIdx % 4 == 1) {
                return;
            }
        }

        deadTimer = 0;
        int rand = MMain.getRandomInt(5);

        int failedX, failedY;
        if (canvas.feverMode) {
            failedY = MMain.getRandomInt(5) * 90 - 180;
            failedX = rand * 100 - 700;
        } else {
            failedX = canvas.getSpawnX(canvas.spawnPoints[rand % canvas.spawnPoints.length]);
            failedY = canvas.getSpawnY(canvas.spawnPoints[rand % canvas.spawnPoints.length]);
        }

        create(canvas.spawnBaseX + failedX, canvas.spawnBaseY + failedY);
        setMapXY(failedX + 1400, failedY + 700);

        chargeFlash = 0;
        slashFlash = 0;

        // create() already ran setExp; drops and relic are rerolled for the new life, and the
        // opening state is set again, replacing create()'s choice, with monId 43 also slashing
        // here.
        setExp();
        setItem();
        setRelic();
        if (monId == 301 || monId == 309 || monId == 310 || monId == 43) {
            initSlash();
        } else {
            if (type == 14 || type == 15) {
                initStand();
            } else {
                initWalk();
            }
        }
    }

    public void destroy() {
        if (missiles != null) {
            for (int i = 0; i < missiles.length; i++) {
                if (missiles[i] == null) {
                    continue;
                }
                missiles[i].destroy();
            }
            missiles = null;
        }

        if (missiles2 != null) {
            for (int i = 0; i < missiles2.length; i++) {
                if (missiles2[i] == null) {
                    continue;
                }
                missiles2[i].destroy();
            }
            missiles2 = null;
        }
    }

    /**
     * One frame of behaviour, in order: age damage numbers, handle the dead respawn countdown and
     * return, then tick invisibility, stateTimer, anim and rectangles, the timers, boss extras,
     * idle motion and the state branch, and finally frameCount.
     */
    public void Run() {
        for (int i = 0; i < 5; i++) {
            if (hitTimers[i] > 0) {
                hitTimers[i]++;
                if (hitTimers[i] > 20) {
                    hitTimers[i] = 0;
                }
            }
        }

        if (!live) {
            // 死亡後の復活待ち
            if (deadTimer > 0 && !canvas.eventMode && allyType != 26 && allyType != 27) {
                // A dead body counts toward respawn only once deadTimer has started, outside event
                // mode, for types other than 26 and 27, and while gameState is at most 1 or
                // exactly 3. Ids 300 and up wait 300 frames; others wait monId % 5 * 10 + 30, so
                // monId 13 waits 60.
                if (canvas.gameState <= 1 || canvas.gameState == 3) {
                    deadTimer++;
                    if (monId >= 300) {
                        if (deadTimer > 300) {
                            reset();
                        }
                    } else if (deadTimer > monId % 5 * 10 + 30) {
                        reset();
                    }
                }
            }
            return;
        }

        if (isBoss && invisTimer > 0) {
            invisTimer--;
            if (invisTimer <= 0) {
                setHiden(false);
            }
        }

        // stateTimer grows before the state branch, so the first tick after an init* sees 1 and
        // checks such as stateTimer == attackFrame count from there.
        stateTimer++;
        anim.Run();
        setRect();
        anim.state = state;

        if (showTimer > 0) {
            showTimer++;
            if (showTimer == 38) {
                createMsl();
            } else if (showTimer > 39) {
                showTimer = 0;
            }
        }

        if (hitCooldown > 0) {
            hitCooldown++;
            if (hitCooldown > 10) {
                hitCooldown = 0;
            }
        }

        // After an ordinary death hitTimer drives anim alpha in steps of 15 up to 225 over 15
        // frames, then sets it to 0.
        if (hitTimer > 0) {
            hitTimer++;
            if (hitTimer > 15) {
                hitTimer = 0;
                anim.setAlpha(0);
            } else {
                anim.setAlpha(hitTimer * 15);
            }
        }

        // Trail: odd steps 1, 3, 5, 7 and 9 draw at offset pairs 0 to 4 from startX/startY, and
        // the step clears after 9.
        if (dashEffStep > 0) {
            if ((dashEffStep - 1) % 2 == 0) {
                int idx = (dashEffStep - 1) / 2 * 2;
                canvas.createFloorEff(startX + dashEffOffsets[idx], startY + dashEffOffsets[idx + 1], 10, 1.0F);
            }
            dashEffStep++;
            if (dashEffStep > 9) {
                dashEffStep = 0;
            }
        }

        if (angryTimer > 0) {
            angryTimer--;
            if (angryTimer <= 0) {
                setAngry(false);
            }
        }

        // The stun blinks every 10 frames, and the filter clears when it ends.
        if (dizzyTimer > 0) {
            dizzyTimer--;
            if (dizzyTimer % 10 == 0) {
                canvas.createBlinkEff(posX, posY - imgH, 50, 6, 2.0F);
            }
            if (dizzyTimer <= 0) {
                anim.setFilter(-1);
            }
        }

        // Boss extras outside gameState 3: ids 104, 107 and 110 summon two minions once at rank 3,
        // 106 summons five once at rank 4 and hides, 111 summons two at the hero every 300 frames
        // at rank 5, and the rest summon every 300 frames at rank 4.
        if (isBoss) {
            if (canvas.gameState != 3) {
                // 手下の召喚
                if (monId == 104 || monId == 107 || monId == 110) {
                    if (rank >= 3 && !summoned) {
                        spawnMon(2, posX - 150 + MMain.getRandomInt(4) * 100, posY);
                        summoned = true;
                        MCanvas.sndPlayer.playSound(15, false);
                        MCanvas.sndPlayer.playSound(39, false);
                        stunTimer = 2;
                    }
                } else if (monId == 106) {
                    if (rank >= 4 && !summoned) {
                        spawnMon(5, posX - 150 + MMain.getRandomInt(4) * 100, posY);
                        summoned = true;
                        setHiden(true);
                        initStand();
                        MCanvas.sndPlayer.playSound(15, false);
                        MCanvas.sndPlayer.playSound(39, false);
                    }
                } else if (monId == 111) {
                    if (rank == 5 && frameCount % 300 == 0) {
                        Hero hero = canvas.hero;
                        spawnMon(2, hero.posX, hero.posY);
                    }
                } else if (rank == 4 && frameCount % 300 == 0) {
                    // (monId - 100) / 3 + 1 minions, capped at 3: monId 103 summons 2 and monId
                    // 112 summons 3.
                    int spawnNum = (monId - 100) / 3 + 1;
                    spawnMon(spawnNum > 3 ? 3 : spawnNum, posX - 150 + MMain.getRandomInt(4) * 100, posY);
                }

                if (rageTimer > 0) {
                    rageTimer--;
                    if (rageTimer > 450) {
                        hp += MMain.getPercentFloat(maxHp, 1.0F, 1000.0F);
                        canvas.createBlinkEff(posX, posY, 300, 2, 15.0F);
                        if (rageTimer % 20 == 0) {
                            MCanvas.sndPlayer.playSound(4, false);
                        }
                    } else if (rageTimer == 450) {
                        anim.setFilter(-1);
                    }
                }
            }
        } else if (allyType == 27) {
            canvas.createBlinkEff(posX, posY, 100, 1, frameCount % 10 + 5, 1);
        }

        if (cooldown > 0) {
            cooldown++;
            if (cooldown > 4) {
                cooldown = 0;
            }
        }

        // 種類ごとの待機モーション
        if (type == 6) {
            // Idle limb motion by type: type 6 flaps its arms from flapAngles[0]; types 10, 29 and
            // 4 flap wings and 10 and 4 also hop; ids 109 and 111 flap wings; type 8 kicks its
            // legs and bobs.
            float flap = Data.flapAngles[0][frameCount % Data.flapAngles[0].length];
            anim.angleArmL = flap;
            anim.angleArmR = -flap;
        } else if (type != 10 && type != 29 && type != 4) {
            if (monId != 109 && monId != 111) {
                if (type == 8) {
                    if (frameCount % 6 < 3) {
                        rotateBodyAngle(0.0F, 0.0F, 0.0F, 30.0F, -30.0F);
                    } else {
                        rotateBodyAngle(0.0F, 0.0F, 0.0F, -30.0F, 30.0F);
                    }
                    // Type 8 bobs on a 30-frame cycle: anim.offsetY goes up by one per frame for
                    // 15 frames and down for 15, so it returns to where it began.
                    if (frameCount % 30 < 15) {
                        anim.offsetY++;
                        if (frameCount % 30 < 10) {
                            rotateBodyAngle(0.1F, 0.0F, 0.0F, 0.0F, 0.0F);
                        } else {
                            setBodyAngle(1, -1, -1, -1, -1);
                        }
                    } else {
                        anim.offsetY--;
                        if (frameCount % 30 < 25) {
                            rotateBodyAngle(-0.1F, 0.0F, 0.0F, 0.0F, 0.0F);
                        } else {
                            setBodyAngle(0, -1, -1, -1, -1);
                        }
                    }
                }
            } else {
                float flap = Data.flapAngles[1][frameCount % Data.flapAngles[1].length];
                anim.angleWingL = flap;
                anim.angleWingR = -flap;
            }
        } else {
            int frame = frameCount % Data.flapAngles[1].length;
            float flap = Data.flapAngles[1][frame];
            anim.angleWingL = flap;
            anim.angleWingR = -flap;
            if (type == 10 || type == 4) {
                // Hop: offsetY drops by 3 on wing frames 1 to 5 (15 in all) and climbs by 1 on
                // frames 6 to 20 (15), so a cycle that reaches frame 20 nets zero. Frame 3 plays
                // the flap sound and type 10 adds a fire puff.
                if (frame > 0 && frame < 6) {
                    anim.offsetY -= 3;
                    if (frame == 3) {
                        MCanvas.sndPlayer.playSound(20, false);
                        if (type == 10) {
                            canvas.createFireEff(posX, posY, 4, (byte) -1);
                        }
                    }
                } else if (5 < frame && frame < 21) {
                    anim.offsetY++;
                }
            }
        }

        // Pets sparkle every fifth frame.
        if (allyType == 26 && frameCount % 5 == 0) {
            canvas.createBlinkEff(posX, posY, 50, 4, 1.5F);
        }

        if (state == 0) {
            // 待機
            anim.setWalkFrm(-1);
            int cycle = stateTimer % 60;
            // Standing sway follows a 60-frame cycle tied to standDuration; NPCs sway less, 0.03
            // per step against 0.07.
            float sway = allyType != 17 && allyType != 18 ? 0.07F : 0.03F;
            if (cycle < 30) {
                if (cycle < standDuration / 2 - 15) {
                    rotateBodyAngle(-sway * 3.0F, 0.0F, 0.0F, 0.0F, 0.0F);
                    if (5 < cycle) {
                        rotateBodyAngle(0.0F, -sway * 2.0F, -sway * 2.0F, 0.0F, 0.0F);
                    }
                } else {
                    rotateBodyAngle(-sway, 0.0F, 0.0F, 0.0F, 0.0F);
                    if (5 < cycle) {
                        rotateBodyAngle(0.0F, -sway, -sway, 0.0F, 0.0F);
                    }
                }
            } else if (cycle < standDuration / 2 + 15) {
                rotateBodyAngle(sway * 3.0F, 0.0F, 0.0F, 0.0F, 0.0F);
                if (standDuration / 2 + 5 < cycle) {
                    rotateBodyAngle(0.0F, sway * 2.0F, sway * 2.0F, 0.0F, 0.0F);
                }
            } else {
                rotateBodyAngle(sway, 0.0F, 0.0F, 0.0F, 0.0F);
                if (standDuration / 2 + 5 < cycle) {
                    rotateBodyAngle(0.0F, sway, sway, 0.0F, 0.0F);
                }
            }

            // End of standing: most types walk, turning first for non-fever ordinary enemies below
            // id 70. monId 26 jumps from 500 to 700 px away, slashes from 300 to 500, and
            // otherwise rechecks next frame. Types 14 and 15 walk on a 3-in-10 roll or restart
            // standing. A wall ahead overrides with a turn and walk.
            if (stateTimer >= standDuration) {
                int rand = MMain.getRandomInt(10);
                if (type != 14 && type != 15) {
                    if (monId == 26) {
                        Hero hero = canvas.hero;
                        int dist = (int) MMain.getDistance2Dot(hero.posX, posX, hero.posY, posY);
                        if (500 < dist && dist < 700) {
                            initJump();
                        } else if (300 < dist && dist <= 500) {
                            initSlash();
                        }
                    } else {
                        if (!canvas.feverMode && monId < 70 && allyType == 0) {
                            turn();
                        }
                        initWalk();
                    }
                } else if (rand < 3) {
                    if (!canvas.feverMode && monId < 70 && allyType == 0) {
                        turn();
                    }
                    initWalk();
                } else {
                    stateTimer = 0;
                }
                byte edge = chkEdge();
                if (edge != -1) {
                    setDir(edge);
                    initWalk();
                }
            } else if (stateTimer == standDuration - 2) {
                // Two frames before standing ends the body decides its action: a pending
                // turnedBack flip, a target refresh for big bosses, then an attack if the target
                // is in reach, otherwise a search for the hero. Only if nothing changes state does
                // the end-of-stand branch run.
                if (turnedBack) {
                    turn();
                }
                if (isBigBoss) {
                    chkTrace2();
                }
                if (chkAtk()) {
                    if (isBoss) {
                        if (!anim.hidden) {
                            // Boss in reach: the roll range is 8 at rank 5, 6 at rank 3 or 4, else
                            // 2. Even rolls turn away and retreat, rolls above 3 make a ranged
                            // attack, and the rest melee; below rank 3 that is a 50/50 between
                            // retreat and melee.
                            int rand = MMain.getRandomInt(rank >= 5 ? 8 : rank >= 3 ? 6 : 2);
                            if (rand % 2 == 0) {
                                turn();
                                initBack();
                            } else if (rand > 3) {
                                initAttack((byte) 3);
                            } else {
                                initAttack((byte) 2);
                            }
                        }
                    } else {
                        initAttack((byte) 2);
                    }
                    if (monId == 100) {
                        if (MMain.getRandomInt(10) < 5) {
                            playVoice();
                        }
                    } else if (monId == 108 && MMain.getRandomInt(10) < 5) {
                        playVoice();
                    }
                } else {
                    if (isBoss) {
                        if (canvas.gameState != 3) {
                            if (!chkTrace(traceRect)) {
                                setRandTrace();
                            }
                            // A lower maxRand at higher rank makes the rand < n moves more likely:
                            // rand < 5 is 5 in 16 at rank 1 or 2 and 5 in 10 at rank 4 or more.
                            int maxRand = 16;
                            if (rank >= 4) {
                                maxRand = 10;
                            } else if (rank >= 3) {
                                maxRand = 13;
                            }
                            int rand = MMain.getRandomInt(maxRand);
                            if (monId == 100) {
                                if (rand < 2 && rank > 2) {
                                    initJump();
                                } else {
                                    initWalk();
                                }
                            } else if (monId == 101) {
                                if (rand < 7 && rank >= 3) {
                                    initAttack((byte) 3);
                                } else {
                                    initWalk();
                                }
                            } else if (monId == 102) {
                                if (rand < 4 && rank > 2) {
                                    initAttack((byte) 3);
                                } else {
                                    initWalk();
                                    if (rand % 2 == 0 && rand < 10) {
                                        setHiden(true);
                                        if (rank >= 4) {
                                            spawnMon(1, posX, posY);
                                        }
                                    }
                                }
                            } else if (monId == 103) {
                                if (rand < 2 && rank >= 2) {
                                    initJump();
                                } else if (rand < 6 && rank >= 4) {
                                    createMsl2(rank + 1);
                                } else if (rand < 8 && rank >= 3) {
                                    initAttack((byte) 3);
                                }
                            } else if (monId == 104) {
                                if (rank >= 2 && rand < 5) {
                                    if (MMain.ON_AUTO) {
                                        initAttack((byte) 3);
                                    } else {
                                        Hero hero = canvas.hero;
                                        int dist = (int) MMain.getDistance2Dot(hero.posX, posX, hero.posY, posY);
                                        if (400 < dist && dist < 700) {
                                            initAttack((byte) 3);
                                        }
                                    }
                                }
                            } else if (monId == 105) {
                                Hero hero = canvas.hero;
                                int dist = (int) MMain.getDistance2Dot(hero.posX, posX, hero.posY, posY);
                                // In auto mode the distance is divided by 5, so the long-range
                                // options need five times the real distance.
                                if (MMain.ON_AUTO) {
                                    dist /= 5;
                                }
                                if (dist > 800) {
                                    initJump();
                                } else if (dist > 500 && rank >= 4) {
                                    initAttack((byte) 3);
                                } else if (dist > 100 && rank >= 5) {
                                    initSlash();
                                }
                            } else if (monId == 106) {
                                if (rand < 5) {
                                    Hero hero = canvas.hero;
                                    int dist = (int) MMain.getDistance2Dot(hero.posX, posX, hero.posY, posY);
                                    if (MMain.ON_AUTO) {
                                        dist /= 5;
                                    }
                                    if (450 < dist && dist < 600 && rank >= 3) {
                                        initAttack((byte) 3);
                                    } else if (dist > 400 && rank >= 4) {
                                        initJump();
                                    }
                                }
                            } else if (monId == 107) {
                                if (stunTimer <= 0) {
                                    Hero hero = canvas.hero;
                                    int dist = (int) MMain.getDistance2Dot(hero.posX, posX, hero.posY, posY);
                                    if (MMain.ON_AUTO) {
                                        dist /= 5;
                                    }
                                    if (dist > 700 && rank >= 3) {
                                        initDash();
                                    } else if (dist > 400 && rank >= 3) {
                                        initAttack((byte) 3);
                                    }
                                }
                            } else if (monId == 108) {
                                Hero hero = canvas.hero;
                                int dist = (int) MMain.getDistance2Dot(hero.posX, posX, hero.posY, posY);
                                if ((MMain.ON_AUTO ? dist / 5 : dist) > 500 && rank >= 2) {
                                    initJump();
                                } else if (maxRand < 16 && rand < 8) {
                                    createMsl2(6);
                                }
                            } else if (monId == 109) {
                                Hero hero = canvas.hero;
                                int dist = (int) MMain.getDistance2Dot(hero.posX, posX, hero.posY, posY);
                                if (MMain.ON_AUTO) {
                                    dist /= 5;
                                }
                                if (dist > 700 && rank >= 3) {
                                    initDash();
                                } else if (dist > 400 && rank >= 3) {
                                    initAttack((byte) 3);
                                } else if (dist > 200 && rand < 8) {
                                    createMsl2(6);
                                }
                            } else if (monId == 110) {
                                if (rand < 3) {
                                    initDash();
                                } else if (rand < 7) {
                                    initAttack((byte) 3);
                                } else {
                                    Hero hero = canvas.hero;
                                    if (MMain.getDistance2Dot(hero.posX, posX, hero.posY, posY) > 800.0F) {
                                        initDash();
                                    }
                                }
                            } else if (monId == 111) {
                                if (rand < 4) {
                                    initAttack((byte) 3);
                                } else if (rank >= 3 && rand < 8) {
                                    createMsl2(6);
                                }
                            } else if (monId == 112 && rank >= 2 && rand < 5) {
                                Hero hero = canvas.hero;
                                int dist = (int) MMain.getDistance2Dot(hero.posX, posX, hero.posY, posY);
                                if (MMain.ON_AUTO) {
                                    dist /= 5;
                                }
                                if (400 < dist && dist < 600) {
                                    initAttack((byte) 3);
                                } else if (600 < dist && dist < 800) {
                                    if (rank >= 3) {
                                        initRush();
                                    }
                                } else if (rank >= 4) {
                                    createMsl2(6);
                                }
                            }
                        }
                    } else if (isBigBoss) {
                        chkTrace2();
                    } else {
                        // Ordinary atkType 3 enemies jump at a hero in chaseRect; atkType 4 jump
                        // on a 2-in-5 roll or fire otherwise. When no hero is in sight they pick a
                        // random heading.
                        if (atkType == 3) {
                            if (chkTrace(chaseRect)) {
                                if (!isBoss && !isBigBoss) {
                                    initJump();
                                } else if (rank >= 2) {
                                    initJump();
                                }
                            } else if (!chkTrace(traceRect)) {
                                setRandTrace();
                            }
                        } else if (atkType == 4) {
                            if (chkTrace(chaseRect)) {
                                if (!isBoss && !isBigBoss) {
                                    if (MMain.getRandomInt(5) < 2) {
                                        initJump();
                                    } else {
                                        initAttack((byte) 3);
                                    }
                                } else if (MMain.getRandomInt(5) < 2 && rank >= 2) {
                                    initJump();
                                } else if (rank >= 3) {
                                    initAttack((byte) 3);
                                }
                            } else if (!chkTrace(traceRect)) {
                                setRandTrace();
                            }
                        } else if (range > 0 && !chkTrace(traceRect)) {
                            setRandTrace();
                        }
                    }
                    // monId 94 also has a 50 percent chance to fire when a hero is in chaseRect,
                    // or to wander when none is seen.
                    if (monId == 94 && MMain.getRandomInt(10) < 5) {
                        if (chkAtk2()) {
                            initAttack((byte) 3);
                        } else if (!chkTrace(traceRect)) {
                            setRandTrace();
                        }
                    }
                }
            } else if ((isBoss || isBigBoss) && stateTimer < 5) {
                // Bosses lean during the first five standing frames.
                rotateBodyAngle(-1.0F, -2.0F, 2.0F, 0.0F, 0.0F);
            }
        } else if (state == 1) {
            // 歩行
            if (stateTimer >= walkDuration) {
                // Walk end: monId 102 reveals itself and fires at a live target; ids 301 and 310
                // slash half the time; others keep walking while a hero is in sight (stateTimer
                // restarts) or stand. Big bosses refresh their target through chkTrace2, and types
                // 14 and 15 are revealed.
                if (monId == 102) {
                    if (target != null && target.alive) {
                        setHiden(false);
                        initAttack((byte) 3);
                    } else if (!chkTrace(traceRect)) {
                        initStand();
                    } else {
                        stateTimer = 0;
                    }
                } else if (monId != 301 && monId != 310) {
                    if (isBigBoss) {
                        if (!chkTrace2()) {
                            initStand();
                        } else {
                            anim.resetAngle();
                            stateTimer = 0;
                            anim.setWalkFrm(-1);
                        }
                    } else if (!chkTrace(traceRect)) {
                        initStand();
                    } else {
                        stateTimer = 0;
                    }
                    if (type == 14 || type == 15) {
                        setHiden(false);
                    }
                } else if (MMain.getRandomInt(10) < 5) {
                    initSlash();
                } else if (!chkTrace(traceRect)) {
                    initStand();
                } else {
                    stateTimer = 0;
                }
            } else if (1 < stateTimer && stateTimer < walkDuration) {
                // Walking moves by speedX/speedY from frame 2 until walkDuration, keeping
                // mapX/mapY in step. Type 15 and atkType 2 walkers attack mid-stride when in
                // reach, and burrowing types 14 and 15 stay hidden and raise dust every 5 frames.
                float moveX = speedX;
                float moveY = speedY;
                move(moveX, moveY);
                mapX += moveX;
                mapY += moveY;
                if ((type == 15 || atkType == 2) && chkAtk()) {
                    initAttack((byte) 2);
                }
                if (type != 15 && type != 14) {
                    if (monId == 8 && stateTimer % 15 == 0) {
                        canvas.createFloorEff(posX, posY, 9, 1.0F);
                    }
                } else {
                    if (!anim.hidden) {
                        setHiden(true);
                    }
                    if (isBoss) {
                        if (stateTimer % 5 == 0) {
                            canvas.createFloorEff(posX - 30.0F + MMain.getRandomInt(5) * 15, posY, 9, 2.0F);
                        }
                    } else if (stateTimer % 5 == 0) {
                        canvas.createFloorEff(posX - 30.0F + MMain.getRandomInt(5) * 15, posY, 9, 0.8F);
                    }
                }
            }
            // Types outside this list get per-type walk poses: type 10 swings its legs, 7 swings
            // its arms with walk frames (monId 47 by a fixed small amount), 13 rocks the body, and
            // the rest only check reach and sight. The listed types and pets use the generic arm
            // swing below. Reaching the target makes atkType 2 stand and others melee.
            if (type != 2 && type != 3 && type != 9 && type != 12 && type != 16 && type != 11 && type != 5
                    && type != 17 && allyType != 26) {
                if (type == 10) {
                    int frame = stateTimer % animFrames;
                    if (frame < animFrames / 2 - 1) {
                        rotateBodyAngle(0.0F, 0.0F, 0.0F, -0.5F, -0.5F);
                    } else if (frame > animFrames / 2 - 1) {
                        rotateBodyAngle(0.0F, 0.0F, 0.0F, 0.5F, 0.5F);
                    }
                    if (chkAtk()) {
                        if (atkType == 2) {
                            initStand();
                        } else {
                            initAttack((byte) 2);
                        }
                    } else {
                        byte edge = chkEdge();
                        if (edge == 0 || edge == 1) {
                            setDir(edge);
                        }
                    }
                } else if (type == 7) {
                    int frame = stateTimer % animFrames;
                    if (frame < animFrames / 2) {
                        if (monId == 47) {
                            rotateBodyAngle(0.0F, -2.0F, 2.0F, 0.0F, 0.0F);
                        } else {
                            int swing = 8 - frame;
                            rotateBodyAngle(0.0F, -swing, swing, 0.0F, 0.0F);
                        }
                    } else if (monId == 47) {
                        rotateBodyAngle(0.0F, 2.0F, -2.0F, 0.0F, 0.0F);
                    } else {
                        rotateBodyAngle(0.0F, 8 - (frame - animFrames / 2), -(8 - (frame - animFrames / 2)), 0.0F, 0.0F);
                    }
                    anim.setWalkFrm(frame);
                    if (chkAtk()) {
                        if (atkType == 2) {
                            initStand();
                        } else {
                            initAttack((byte) 2);
                        }
                    } else {
                        // Ordinary enemies and big bosses bounce at walls only after losing sight;
                        // other kinds bounce regardless.
                        if (allyType != 19 && allyType != 0) {
                            byte edge = chkEdge();
                            if (edge == 0 || edge == 1) {
                                setDir(edge);
                            }
                        } else if (!chkTrace(traceRect)) {
                            byte edge = chkEdge();
                            if (edge == 0 || edge == 1) {
                                setDir(edge);
                            }
                        }
                    }
                } else if (type == 13) {
                    int frame = stateTimer % animFrames;
                    if (frame < animFrames / 2) {
                        rotateBodyAngle(-0.4F, -0.5F, 0.5F, 0.0F, 0.0F);
                    } else {
                        rotateBodyAngle(0.4F, 0.5F, -0.5F, 0.0F, 0.0F);
                    }
                    anim.setWalkFrm(frame);
                    if (chkAtk()) {
                        if (atkType == 2) {
                            initStand();
                        } else {
                            initAttack((byte) 2);
                        }
                    } else {
                        byte edge = chkEdge();
                        if (edge == 0 || edge == 1) {
                            setDir(edge);
                        }
                    }
                } else if (chkAtk()) {
                    if (atkType == 2) {
                        initStand();
                    } else {
                        initAttack((byte) 2);
                    }
                } else if (!chkTrace(traceRect)) {
                    byte edge = chkEdge();
                    if (edge == 0 || edge == 1) {
                        setDir(edge);
                    }
                }
            } else {
                if (type != 4 && type != 8) {
                    int frame = stateTimer % animFrames;
                    float swing;
                    if (type == 9) {
                        swing = 2.5F;
                    } else {
                        swing = 0.7F;
                    }
                    if (frame < animFrames / 2) {
                        rotateBodyAngle(0.5F, -swing, swing, 0.0F, 0.0F);
                    } else {
                        rotateBodyAngle(-0.5F, swing, -swing, 0.0F, 0.0F);
                    }
                    anim.setWalkFrm(frame);
                }
                if (chkAtk()) {
                    if (monId != 102) {
                        if (atkType == 2) {
                            initStand();
                        } else {
                            initAttack((byte) 2);
                        }
                    }
                } else if (!isBoss && !isBigBoss) {
                    if ((monId == 14 || monId == 26) && stateTimer % (animFrames / 2) == 0) {
                        Hero hero = canvas.hero;
                        MCanvas.sndPlayer.playSound(37, MMain.getRealVol(hero.posX, hero.posY, posX, posY));
                    }
                    // After 4 walking frames ordinary walkers rerun sight each frame and bounce at
                    // walls only when nothing is seen, while NPCs and pets just bounce.
                    if (stateTimer > 4) {
                        if (allyType != 26 && allyType != 17 && allyType != 18) {
                            if (!chkTrace(traceRect)) {
                                byte edge = chkEdge();
                                if (edge == 0 || edge == 1) {
                                    setDir(edge);
                                }
                            }
                        } else {
                            byte edge = chkEdge();
                            if (edge == 0 || edge == 1) {
                                setDir(edge);
                            }
                        }
                    }
                } else {
                    if (stateTimer % (animFrames / 2) == 0) {
                        Hero hero = canvas.hero;
                        MCanvas.sndPlayer.playSound(37, MMain.getRealVol(hero.posX, hero.posY, posX, posY));
                    }
                    if (isBigBoss) {
                        chkTrace2();
                    } else if (!chkTrace(traceRect)) {
                        byte edge = chkEdge();
                        if (edge == 0 || edge == 1) {
                            setDir(edge);
                        }
                    }
                }
            }
        } else if (state == 12) {
            // 後退
            if (stateTimer >= walkDuration) {
                // Retreat end: keep chasing if a hero is in sight, else stand; monId 102 instead
                // reveals itself and fires at a live target.
                if (monId == 102) {
                    if (target != null && target.alive) {
                        setHiden(false);
                        initAttack((byte) 3);
                    } else if (!chkTrace(traceRect)) {
                        initStand();
                    } else {
                        stateTimer = 0;
                    }
                } else if (!chkTrace(traceRect)) {
                    initStand();
                } else {
                    initWalk();
                }
            } else if (1 < stateTimer && stateTimer < walkDuration) {
                float moveX = speedX;
                float moveY = speedY;
                move(moveX, moveY);
                mapX += moveX;
                mapY += moveY;
                if (type == 15 || type == 14) {
                    if (!anim.hidden) {
                        setHiden(true);
                    }
                    if (isBoss) {
                        if (stateTimer % 5 == 0) {
                            canvas.createFloorEff(posX - 30.0F + MMain.getRandomInt(5) * 15, posY, 9, 2.0F);
                        }
                    } else if (stateTimer % 5 == 0) {
                        canvas.createFloorEff(posX - 30.0F + MMain.getRandomInt(5) * 15, posY, 9, 0.8F);
                    }
                }
            }
            // Retreat always uses the generic swing, plays the step sound every half cycle and
            // bounces at walls.
            int frame = stateTimer % animFrames;
            float swing = type == 9 ? 2.5F : 0.7F;
            if (frame < animFrames / 2) {
                rotateBodyAngle(0.5F, -swing, swing, 0.0F, 0.0F);
            } else {
                rotateBodyAngle(-0.5F, swing, -swing, 0.0F, 0.0F);
            }
            anim.setWalkFrm(frame);
            if (stateTimer % (animFrames / 2) == 0) {
                Hero hero = canvas.hero;
                MCanvas.sndPlayer.playSound(37, MMain.getRealVol(hero.posX, hero.posY, posX, posY));
            }
            byte edge = chkEdge();
            if (edge == 0 || edge == 1) {
                setDir(edge);
            }
        } else if (state == 2) {
            // 近接攻撃
            anim.setWalkFrm(-1);
            // Melee timeline with attackDuration 21 and attackFrame 13: wind-up on frames 1 to 12,
            // a follow-through pose on 13, the strike on 14, follow-through on 15 to 20 and the
            // exit on 21, where an enraged body in reach attacks again.
            if (stateTimer >= attackDuration) {
                if (angryTimer > 0) {
                    if (chkAtk()) {
                        initAttack((byte) 2);
                        playVoice();
                    } else {
                        initWalk();
                    }
                } else {
                    initStand();
                }
            } else if (stateTimer < attackDuration - 8) {
                // The wind-up draws the arm back by dashSpeed; bosses halve it each frame, and any
                // value below 2 becomes 1.
                if (type != 6 && type != 4) {
                    rotateBodyAngle(-0.8F, -(int) dashSpeed, -5.0F, 0.0F, 0.0F);
                    if (isBoss || isBigBoss) {
                        dashSpeed /= 2.0F;
                        if (dashSpeed < 2.0F) {
                            dashSpeed = 1.0F;
                        }
                    }
                }
            } else if (stateTimer == attackFrame + 1) {
                // Ordinary attackers with atkType other than 0 and 3 fire missiles on the strike
                // frame, while 0 and 3 hit whatever is in atkRect for attack. Bosses hit for
                // attack (1.5 times when enraged), reduced by relicVal[3] percent when relic 3 is
                // owned, or shake the ground 200 px ahead when nothing is in reach.
                if (!isBoss && !isBigBoss) {
                    if (atkType != 0 && atkType != 3) {
                        if ((atkType == 1 || atkType == 2 || atkType == 5 || atkType == 4) && missiles != null) {
                            createMsl();
                        }
                    } else if (chkAtk()) {
                        if (target != null) {
                            target.initHit(attack, false);
                        }
                        if (soundId != -1) {
                            MCanvas.sndPlayer.playSound(soundId, false);
                        }
                    }
                } else {
                    if (chkAtk()) {
                        if (target != null) {
                            float power;
                            if (angryTimer > 0) {
                                power = attack * 1.5F;
                            } else {
                                power = attack;
                            }
                            float hitDamage = Data.totRelic[3] > 0 ? power - MMain.getPercentFloat(power, Data.relicVal[3], 100.0F) : power;
                            target.initHit(hitDamage, false);
                            target.anim.setHit();
                            canvas.targetHero = target;
                        }
                        if (soundId != -1) {
                            MCanvas.sndPlayer.playSound(soundId, false);
                        }
                    } else {
                        if (dirH == 0) {
                            canvas.createBlock(posX + 200.0F, posY, (byte) 0, 0.7F, 100, 100, 3);
                        } else {
                            canvas.createBlock(posX - 200.0F, posY, (byte) 0, 0.7F, 100, 100, 3);
                        }
                        canvas.setVib(10);
                    }
                    // The sword effect scales with sprite height: imgH 300 gives 150 percent, a
                    // scale of 1.5.
                    int percent = MMain.getPercent(100, imgH, 200);
                    float effScale = percent / 100.0F;
                    canvas.createSwordEff(posX, posY - imgH / 2, 2, 4, dirH, 0, effScale, effScale);
                    MCanvas.sndPlayer.playSound(55, false);
                }
                // By Java precedence this reads (type != 6 && type != 10) || type == 4, so in
                // effect every type except 6 and 10 takes the strike pose.
                if (type != 6 && type != 10 || type == 4) {
                    if (!isBoss && !isBigBoss) {
                        setBodyAngle(25, 20, 30, -1, -1);
                    } else {
                        setBodyAngle(25, 20, 30, -1, -1);
                    }
                }
                anim.moveArm(-1.0F);
            } else {
                if (type != 6 && type != 10 && type != 4) {
                    if (!isBoss && !isBigBoss) {
                        rotateBodyAngle(-2.0F, -2.5F, -5.0F, 0.0F, 0.0F);
                    } else {
                        rotateBodyAngle(-3.0F, -2.5F, -5.0F, 0.0F, 0.0F);
                    }
                } else {
                    rotateBodyAngle(-1.0F, 0.0F, 0.0F, 0.0F, 0.0F);
                }
            }
        } else if (state == 3) {
            // 遠距離攻撃
            anim.setWalkFrm(-1);
            // Ranged timeline: wind-up until attackDuration - 8, fire exactly at attackFrame,
            // follow-through until attackDuration. monId 104 may chain another ranged attack: 1 in
            // 3 at rank 5, 1 in 8 at rank 3, else 1 in 5.
            if (stateTimer >= attackDuration) {
                if (monId == 104) {
                    int chance = 5;
                    if (rank >= 5) {
                        chance = 3;
                    } else if (rank < 4 && rank >= 3) {
                        chance = 8;
                    }
                    if (MMain.getRandomInt(chance) == 0) {
                        initAttack((byte) 3);
                    } else {
                        initStand();
                    }
                } else {
                    initStand();
                }
            } else if (stateTimer < attackDuration - 8) {
                if (type != 6 && type != 10 && type != 4) {
                    if (atkType == 2) {
                        if (stateTimer < attackDuration - 8) {
                            rotateBodyAngle(-0.7F, -(int) dashSpeed / 2, -3.0F, 0.0F, 0.0F);
                        } else {
                            rotateBodyAngle(0.0F, -(int) dashSpeed / 3, -1.0F, 0.0F, 0.0F);
                        }
                    } else if (monId != 106) {
                        rotateBodyAngle(-0.7F, -(int) dashSpeed / 2, -5.0F, 0.0F, 0.0F);
                        if (isBoss || isBigBoss) {
                            dashSpeed /= 2.0F;
                            if (dashSpeed < 3.0F) {
                                dashSpeed = 3.0F;
                            }
                        }
                    }
                } else {
                    rotateBodyAngle(-2.0F, 0.0F, 0.0F, 0.0F, 0.0F);
                }
                anim.moveArm(1.0F);
            } else if (stateTimer == attackFrame) {
                // Ordinary enemies with missile types fire their pool, while melee types 0 and 3
                // hit in atkRect instead; bosses always fire when they have a pool.
                if (!isBoss && !isBigBoss) {
                    if (atkType != 0 && atkType != 3) {
                        if (missiles != null) {
                            createMsl();
                        }
                    } else if (chkAtk()) {
                        if (target != null) {
                            target.initHit(attack, false);
                        }
                        if (soundId != -1) {
                            MCanvas.sndPlayer.playSound(soundId, false);
                        }
                    }
                } else if (missiles != null) {
                    createMsl();
                }
                anim.moveArm(-1.0F);
                anim.angleBody = 7.0F;
                if (type != 6 && type != 10 && type != 4) {
                    if (monId == 106) {
                        setBodyAngle(-10, -90, -80, -1, -1);
                    } else {
                        setBodyAngle(15, 20, 30, -1, -1);
                    }
                }
            } else {
                rotateBodyAngle(-2.0F, -5.0F, -10.0F, 0.0F, 0.0F);
            }
        } else if (state == 9) {
            // ダッシュ
            anim.setWalkFrm(-1);
            // Dash timeline relative to attackFrame: wind-up, then at +3 a half step and trail, at
            // +4 a snap to the target and a double-attack hit (monId 110 also stuns for 50),
            // recovery poses after +5, and the exit at attackDuration + 5, where monId 107 at rank
            // 4 or more chains a ranged attack.
            if (stateTimer >= attackDuration + 5) {
                if (monId == 107 && rank >= 4) {
                    initAttack((byte) 3);
                } else {
                    initStand();
                }
            } else {
                if (stateTimer < attackFrame + 3) {
                    rotateBodyAngle(-2.0F, -(int) dashSpeed, -(int) dashSpeed, 0.0F, 0.0F);
                    anim.moveArm(1.0F);
                    dashSpeed /= 2.0F;
                    if (dashSpeed < 5.0F) {
                        dashSpeed = 5.0F;
                    }
                } else if (stateTimer == attackFrame + 3) {
                    setBodyAngle(-20, -120, -120, 20, 20);
                    // The horizontal step is skipped when it would leave 0 to 1280, but the
                    // vertical step always applies.
                    if (posX + dashStepX > 0.0F && posX + dashStepX < 1280.0F) {
                        posX += dashStepX;
                    }
                    posY += dashStepY;
                    anim.secenterXY((int) posX, (int) posY);
                    setDashEff();
                    dashAngle = -1.0F;
                } else if (stateTimer == attackFrame + 4) {
                    if (soundId != -1) {
                        MCanvas.sndPlayer.playSound(soundId, false);
                    }
                    if (monId == 110) {
                        setBodyAngle(50, 20, 20, -10, -10);
                    } else if (monId == 109) {
                        setBodyAngle(20, 10, 10, 0, 0);
                    } else if (monId == 107) {
                        setBodyAngle(50, -40, -40, -10, -10);
                    }
                    posX = targetX;
                    posY = targetY;
                    anim.secenterXY((int) posX, (int) posY);
                    if (chkAtk()) {
                        if (target != null) {
                            target.initHit(attack * 2.0F, false);
                            if (monId == 110) {
                                target.initStern(50, (byte) 0);
                            }
                        }
                    }
                } else if (stateTimer > attackFrame + 5) {
                    if (monId == 110) {
                        rotateBodyAngle(-7.0F, 3.0F, 3.0F, 0.0F, 0.0F);
                    } else if (monId == 107) {
                        rotateBodyAngle(-5.0F, 5.0F, 5.0F, 0.0F, 0.0F);
                    }
                }
            }
            if (stateTimer > attackFrame + 2 && stateTimer % 2 == 0) {
                MCanvas.sndPlayer.playSound(20, false);
            }
        } else if (state == 14) {
            // 突進
            anim.setWalkFrm(-1);
            // The rush ends at 44 frames; its steps land on frames 14 and 29, where stateTimer %
            // 15 is 14, each with sound, shake, trail and a double-attack check against hitRect.
            if (stateTimer >= 44) {
                initStand();
            } else if (stateTimer % 15 < 14) {
                rotateBodyAngle(-0.8F, -5.0F, -5.0F, 0.0F, 0.0F);
                dashSpeed /= 2.0F;
                if (dashSpeed < 5.0F) {
                    dashSpeed = 5.0F;
                }
            } else {
                setBodyAngle(25, 20, 30, -1, -1);
                if (stateTimer % 15 == 14) {
                    if (soundId != -1) {
                        MCanvas.sndPlayer.playSound(soundId, false);
                    }
                    canvas.setVib(10);
                    MCanvas.sndPlayer.playSound(55, false);
                }
                if (posX + dashStepX > 0.0F && posX + dashStepX < 1280.0F) {
                    posX += dashStepX;
                }
                posY += dashStepY;
                anim.secenterXY((int) posX, (int) posY);
                setDashEff();
                dashAngle = -1.0F;
                if (chkAtk3()) {
                    if (target != null) {
                        target.initHit(attack * 2.0F, false);
                    }
                }
            }
        } else if (state == 13) {
            // 斬撃
            if (stateTimer >= slashDuration) {
                initWalk();
            } else {
                // Slash: moves along the hero heading each frame and spins by flipping anim.dirH
                // every 2 frames. Every 5 frames it hits: big bosses sweep all heroes, monId 14
                // needs atkRect reach for half attack, others use hitRect for a third. It re-aims
                // every 10 frames, and monId 26 fires every 20.
                move(MMain.gecenterXYbyAngle(angle, 7, 0), MMain.gecenterXYbyAngle(angle, 5, 1));
                if (stateTimer % 5 == 1) {
                    if (isBigBoss) {
                        chkAtk5();
                    } else if (monId == 14) {
                        if (chkAtk()) {
                            Hero hero = canvas.hero;
                            if (hero != null) {
                                hero.initHit(attack / 2.0F, false);
                                canvas.hero.anim.setHit();
                            }
                            MCanvas.sndPlayer.playSound(16, false);
                        }
                    } else if (Rect.intersects(canvas.hero.targetRect, hitRect)) {
                        Hero hero = canvas.hero;
                        if (hero != null) {
                            hero.initHit(attack / 3.0F, false);
                            canvas.hero.anim.setHit();
                        }
                        MCanvas.sndPlayer.playSound(16, false);
                    }
                }
                if (stateTimer % 5 == 1) {
                    if (monId == 101) {
                        canvas.createSwordEff(posX, posY - 50.0F, 0, stateTimer / 2 * 120.0F, 1.5F);
                    } else if (monId == 26) {
                        canvas.createSwordEff(posX, posY - 50.0F, 2, stateTimer / 2 * 120.0F, 1.5F);
                    } else if (monId == 105) {
                        canvas.createSwordEff(posX, posY - 50.0F, 2, stateTimer / 2 * 160.0F, 1.5F);
                    } else if (monId == 107 || monId == 120) {
                        canvas.createSwordEff(posX, posY - 50.0F, 4, stateTimer / 2 * 160.0F, 1.8F);
                    } else if (monId == 45) {
                        canvas.createSwordEff(posX, posY - 50.0F, 0, stateTimer / 2 * 160.0F, 1.0F);
                    } else if (monId == 14) {
                        canvas.createSwordEff(posX, posY - 50.0F, 5, stateTimer / 2 * 160.0F, 1.2F);
                    } else if (monId == 108 || monId == 123) {
                        canvas.createSwordEff(posX, posY - 50.0F, 2, stateTimer / 2 * 160.0F, 2.0F);
                    }
                    canvas.createSmogEff(posX, posY - 30.0F, 16);
                }
                if (stateTimer % 10 == 0) {
                    setMoveAngle();
                    canvas.createFireEff(posX, posY, 11, (byte) -1);
                }
                if (monId == 26 && stateTimer % 20 == 0) {
                    createMsl();
                }
                anim.dirH = (byte) (stateTimer / 2 % 2);
            }
        } else if (state == 5) {
            // ジャンプ
            if (stateTimer < 10) {
                // Jump crouch: ten frames of bending, a launch pose on frame 10, then runJump each
                // frame, with monId 122 also granting hero invincibility at random mid-jump.
                rotateBodyAngle(3.0F, -4.0F, -4.0F, 0.0F, 0.0F);
            } else if (stateTimer == 10) {
                setBodyAngle(-20, 50, 50, 20, 30);
            } else {
                runJump();
                if (monId == 122) {
                    setHeroTarget();
                }
            }
        } else if (state == 11) {
            // ジャンプ攻撃
            runJump();
            // Jump attack: on landing it hits an area, the hero only on stage 0 and a 200 by 100
            // box elsewhere, for 50, with effects and a shake.
            if (velY < 0.0F && posY >= jumpTargetY) {
                MCanvas.sndPlayer.playSound(17, false);
                if (canvas.stageIdx == 0) {
                    canvas.hitCheck(canvas.hero, atkRect, 50, (byte) 0);
                } else {
                    atkRect.left = (int) posX - 100;
                    atkRect.right = (int) posX + 100;
                    atkRect.top = (int) posY - 50;
                    atkRect.bottom = (int) posY + 50;
                    canvas.hitCheck(atkRect, 50, (byte) 0);
                }
                canvas.createFloorEff(dirH == 0 ? posX + 50.0F : posX - 50.0F, posY, 11, 1.0F);
                canvas.createFireEff(posX, posY, 4, (byte) -1);
                setBodyAngle(30, 10, 50, 0, 0);
                canvas.setVib(12);
            } else {
                rotateBodyAngle(-2.0F, -15.0F, -5.0F, 2.0F, 4.0F);
            }
        } else if (state == 4) {
            // 被弾
            if (stateTimer >= 5) {
                // Stagger lasts 5 frames. Then a pending dizzyTimer becomes a stun and ordinary
                // bodies stand briefly. Bosses that were struck counter 3 times in 5: they set
                // retreating, which keeps the one- and two-argument initHit refusing damage until
                // a later init* clears it, and attack; a roll of 0 at rank 4 or more gives a
                // ranged attack or a jump.
                if (dizzyTimer > 0) {
                    initStern(dizzyTimer, sternKind);
                } else if (!isBoss && !isBigBoss && !isMidBoss) {
                    initStandAwake();
                } else if (hasAttacker) {
                    int rand = MMain.getRandomInt(5);
                    if (rand < 3) {
                        if (dizzyTimer <= 0) {
                            retreating = true;
                        }
                        hasAttacker = false;
                        if (rand == 0 && rank >= 4) {
                            if (atkType != 3 && atkType != 4) {
                                initAttack((byte) 3);
                            } else {
                                initJump();
                            }
                        } else if (isBigBoss) {
                            if (chkAtk()) {
                                initAttack((byte) 2);
                            }
                        } else {
                            initAttack((byte) 2);
                        }
                    } else {
                        initStandAwake();
                    }
                } else {
                    initStandAwake();
                }
            } else if (dizzyTimer <= 0 && hitFlag) {
                if (!isBoss && !isBigBoss) {
                    if (monId < 300) {
                        rotateBodyAngle(4.0F, 4.0F, 4.0F, 0.0F, 0.0F);
                    }
                } else if (type != 10) {
                    rotateBodyAngle(1.0F, 1.0F, 1.0F, 0.0F, 0.0F);
                }
            }
        } else if (state == 6) {
            // スタン
            if (dizzyTimer <= 0) {
                // Stun end: ordinary bodies stand, and monId 45 slashes in event mode. Bosses
                // follow comboStep or their own id rules; 104 also summons two minions, and 102
                // fires secondary missiles at rank 4 and summons from rank 3.
                if (!isBoss && !isBigBoss && !isMidBoss) {
                    if (monId == 45 && canvas.eventMode) {
                        initSlash();
                    } else {
                        initStand();
                    }
                } else {
                    if (monId == 101) {
                        if (comboStep == 13) {
                            initSlash();
                        } else if (comboStep == 3) {
                            initAttack((byte) 3);
                        } else {
                            initStand();
                        }
                    } else if (monId == 102) {
                        if (rank >= 4) {
                            createMsl2(1);
                        }
                        if (rank >= 3) {
                            spawnMon(1, posX, posY);
                        } else {
                            initStand();
                        }
                    } else if (monId == 104) {
                        if (comboStep == 3) {
                            initAttack((byte) 3);
                        } else {
                            initStand();
                        }
                        spawnMon(2, posX - 150.0F + MMain.getRandomInt(4) * 100, posY);
                    } else if (monId == 106) {
                        if (rank >= 4) {
                            if (comboStep == 3) {
                                initAttack((byte) 3);
                            } else {
                                initJump();
                            }
                        } else if (rank >= 3) {
                            initJump();
                        } else {
                            initStand();
                        }
                    } else if (monId == 107) {
                        if (rank >= 2) {
                            initAttack((byte) 3);
                        } else {
                            initStand();
                        }
                    } else if (monId == 112) {
                        if (rank >= 4) {
                            createMsl2(4);
                        }
                        if (rank >= 2) {
                            initAttack((byte) 3);
                        } else {
                            initStand();
                        }
                    } else if (monId == 121 || monId == 124 || monId == 125) {
                        if (rank >= 3) {
                            createMsl2(5);
                        }
                        initStand();
                    } else if (monId == 122 || monId == 126) {
                        if (rank >= 3) {
                            initJump();
                        } else {
                            initStand();
                        }
                    } else if (monId == 120 || monId == 123) {
                        if (rank >= 3) {
                            initSlash();
                        } else {
                            initStand();
                        }
                    } else if (comboStep == 3) {
                        initAttack((byte) 3);
                    } else if (atkType != 3 && atkType != 4) {
                        initStand();
                    } else {
                        initJump();
                    }
                }
            } else if (stateTimer < 4 && type != 10) {
                rotateBodyAngle(1.0F, -1.0F, -1.0F, 0.0F, 0.0F);
            }
            // While a big boss's stun is below 30 frames it may grant one hero invincibility each
            // frame through setHeroTarget.
            if (isBigBoss && dizzyTimer < 30) {
                setHeroTarget();
            }
        } else if (state == 7) {
            // 死亡
            if (!isBoss && !isBigBoss && !isMidBoss) {
                // Ordinary dying: spin by dieMode and, with a knock-back direction, slide sideways
                // by a shrinking push.
                if (stunTimer > 0) {
                    stunTimer--;
                }
                if (dieMode == 3) {
                    rotateBodyAngle(2.0F, -2.0F, -2.0F, -1.0F, -1.0F);
                } else if (dieMode == 2) {
                    rotateBodyAngle(-3.0F, -4.0F, -4.0F, -1.0F, -1.0F);
                } else if (dieMode == 1) {
                    rotateBodyAngle(4.0F, 4.0F, 4.0F, 0.0F, 0.0F);
                } else if (dieMode == 0) {
                    rotateBodyAngle(-4.0F, -4.0F, -4.0F, 0.0F, 0.0F);
                }
                if (dieDir != -1) {
                    // 吹き飛び
                    int push;
                    if (dieMode > 1) {
                        // Push per frame: dieMode 2 starts from 70 and 3 from 80, each losing 5
                        // per frame; modes 0 and 1 start from 30 losing 4 (26 at stateTimer 1). It
                        // never drops below 2, so the body keeps drifting 2 px per frame until
                        // dieDuration.
                        push = dieMode * 10 + 50 - stateTimer * 5;
                        if (stateTimer % 5 == 0) {
                            canvas.createSmogEff(posX, posY, 11);
                        }
                    } else {
                        push = 30 - stateTimer * 4;
                    }
                    if (push <= 2) {
                        push = 2;
                    }
                    if (dieDir == 0) {
                        move2(push, 0.0F);
                    } else {
                        move2(-push, 0.0F);
                    }
                    if (push > 2 && stateTimer % 2 == 0) {
                        canvas.createBlinkEff(posX, posY, 50, 6, push / 5);
                    }
                }
                // After dieDuration comes the payout. In gameState 6 dropItem always runs; a type
                // 0 killer with dropPending still set gets drops, exp, gold and an equipment drop
                // when killCount is a multiple of 5 (of 2 with bufOn[11]).
                if (stateTimer > dieDuration) {
                    if (dieMode > 1) {
                        canvas.createFireEff(posX, posY, 21, (byte) -1);
                        MCanvas.sndPlayer.playSound(35, false);
                    }
                    canvas.createBeamEff(posX, posY - imgH / 2, 3, imgH / 5, imgH, (int) (posX % 10.0F) * 35 + 30,
                            (int) (posX % 10.0F) * 35 + 300 + 30, 0.8F, 6, 15.0F);
                    if (canvas.gameState == 6) {
                        dropItem();
                    }
                    if (target != null && target.type == 0 && dropPending) {
                        dropPending = false;
                        dropItem();
                        if (canvas.killCount % (Data.bufOn[11] ? 2 : 5) == 0) {
                            canvas.dropEquip(posX, posY);
                        }
                        if (monId < 300) {
                            // Below id 300, a level gap over 29, capped at 99, can show the
                            // low-level notice with the kept percentage on kills where killCount %
                            // 30 is 5 and option 2 is on.
                            int lvDifference = Math.abs(canvas.hero.level - lv);
                            if (lvDifference > 99) {
                                lvDifference = 99;
                            }
                            if (lvDifference > 29) {
                                if (canvas.killCount % 30 == 5 && Data.options[2] == 1) {
                                    canvas.messageBox.setPopInsertInfo(R.string.lowLevel, 100 - lvDifference + "%)");
                                }
                            }
                        } else if (302 <= monId && monId < 312) {
                            // Special ids 302 to 311 count kills per slot, and every third one
                            // advances subQuestProgress while it is between 0 and three times the
                            // goal.
                            int idx = monId - 302;
                            int limit = Data.subQuestGoals[idx * 2] * 3;
                            if (-1 < Data.subQuestProgress[idx] && Data.subQuestProgress[idx] < limit) {
                                Data.specialMonKill[idx]++;
                                if (Data.specialMonKill[idx] % 3 == 0) {
                                    Data.subQuestProgress[idx]++;
                                }
                            }
                        }
                        canvas.addEXP(expGain);
                        // Gold is exp plus skillValue[1] percent of it. In fever mode it is
                        // multiplied by (goblinItems[23] + 2).
                        float getGold = exp + MMain.getPercentFloat(exp, Data.relicVal[1], 100.0F);
                        if (canvas.feverMode) {
                            getGold *= Data.goblinItems[23] * 1.0F + 2.0F;
                            if (canvas.killCount % 3 == 0) {
                                MCanvas.sndPlayer.playSound(13, false);
                            }
                        }
                        canvas.setGetInfo((byte) 0, getGold);
                        // Fever mode shows goblinItems[23] + 3 coin sprites instead of 1; the gold
                        // also goes to MMain.TOT_GOLD and, in gameState 6, to canvas.bufScale.
                        MCanvas.createGold(canvas.feverMode ? Data.goblinItems[23] + 3 : 1, (int) posX, (int) posY - 20);
                        MMain.TOT_GOLD += getGold;
                        if (canvas.gameState == 6) {
                            canvas.bufScale += getGold;
                        } else if (canvas.eventMode && monId == 20) {
                            // 自爆
                            atkRect.left = (int) posX - atkWidth * 2;
                            atkRect.right = (int) posX + atkWidth * 2;
                            if (Rect.intersects(target.targetRect, atkRect)) {
                                target.initHit(baseAttack * 5.0F, false);
                            }
                            canvas.createFloorEff(posX, posY, 15, 1.0F);
                            canvas.createFireEff(posX, posY - 50.0F, 22, (byte) -1);
                            MCanvas.sndPlayer.playSound(23, 1.0F);
                            canvas.setVib(6);
                        }
                    }
                    // On normal stages a pet-type death registers a capture: totPet[monId] grows
                    // and MMain.best_pet becomes the highest pet index with any count, so counts
                    // at indices 2 and 5 give 5. Other bodies start the respawn countdown with
                    // deadTimer 1 and the alpha fade with hitTimer 1.
                    if (canvas.stageIdx < 100) {
                        if (allyType == 26) {
                            setLive(false);
                            canvas.setGameInfo(monId, (byte) 1);
                            Data.totPet[monId]++;
                            for (int i = 0; i < Data.totPet.length; i++) {
                                if (Data.totPet[i] > 0) {
                                    MMain.best_pet = (byte) i;
                                }
                            }
                            if (5 < MMain.heroLv) {
                                if (canvas.menu.state == -1 && Data.totPet[monId] > 2 && MMain.heroLv < 40) {
                                    canvas.messageBox.setPopup(6, R.string.pop6, (byte) 1);
                                }
                            }
                        } else {
                            setLive(false);
                            canvas.chkMonKill(this);
                            hitTimer = 1;
                            deadTimer = 1;
                            canvas.createSnowEff((int) posX, (int) posY, 50, 2, 3);
                        }
                    } else {
                        setLive(false);
                        // On stages 100 and up, ids 70 to 89 with missile rows 45 or 46 leave
                        // poison behind.
                        if (70 <= monId && monId < 90) {
                            if (mslId == 45 || mslId == 46) {
                                createPoison();
                            }
                        }
                    }
                    jumpScale = 1.0F;
                }
            } else if (stateTimer > deadDelay) {
                // Boss death ends after deadDelay with drops and exp. A plain boss clears the
                // alert while bossClear[monId - 98] is still 0 for indices below 14, then records
                // the clear; a mid boss in dungeon stage 25 shows a popup. A quick save follows.
                setLive(false);
                canvas.createFireEff(posX, posY, 17, (byte) -1);
                dropItem();
                canvas.addEXP(expGain);
                if (isBoss) {
                    int idx = monId + 2 - 100;
                    if (idx < 14 && Data.bossClear[idx] == 0) {
                        canvas.bossAlert = false;
                        canvas.bossBattle = false;
                    }
                    canvas.setBossClear(monId);
                } else if (isMidBoss && MMain.DUNGEON_STAGE == 25) {
                    canvas.messageBox.setPopup(53, R.string.pop53, (byte) 0);
                }
                canvas.chkGetItem(monId);
                MCanvas.saveQuickData();
            } else {
                // Until then it casts light beams each frame and, every 5 frames, smoke, a coin
                // and a gem; at frame 10 all sound stops and sound 45 plays.
                int rand = MMain.getRandomInt(30);
                canvas.createBeamEff(posX, posY - imgH / 2, 4, 1200, rand * 11, 2.0F);
                if (stateTimer % 5 == 0) {
                    canvas.createBeamEff(posX, posY - imgH / 2, 3, 50, 300, 0, 330, 1.0F, 2, 30.0F);
                    canvas.createSmogEff(posX - 100.0F + stateTimer % 10 * 20, posY - rand % 20 * (imgH / 30), 9);
                    MCanvas.createGold(1, (int) posX, (int) posY - 20);
                    MCanvas.createGem(1, (int) posX, (int) posY, 0.5F);
                }
                if (stateTimer == 10) {
                    MCanvas.sndPlayer.stop();
                    MCanvas.sndPlayer.playSound(45, false);
                }
            }
        } else if (state == 8 && stateTimer > 20) {
            // 会話
            initStand();
        }
        // frameCount grows only on live frames, after the state branch.
        frameCount++;
    }

    /**
     * Draws the overlays kept by this class. Damage numbers are drawn even when not live, so they
     * finish rising after death.
     */
    public void draw(Canvas canvas) {
        // Numbers start one imgH above posY for ordinary bodies and half that for bosses.
        int offset = !isBigBoss && !isBoss ? imgH : imgH / 2;
        // ダメージ数字
        for (int i = 0; i < 5; i++) {
            int timer = hitTimers[i];
            if (timer > 0) {
                // Numbers rise 5 px per frame and, from frame 10, fade by 25 alpha per frame,
                // ending at 5 on frame 20.
                int alpha = 255;
                if (timer >= 10) {
                    alpha = 255 - (timer - 10) * 25;
                }
                MDraw.drawInt(canvas, hitXs[i], posY - offset - timer * 5, hitNums[i], hitKinds[i], alpha);
            }
        }
        if (!live) {
            return;
        }
        // Ids 90 to 299 get a larger stun spiral and the show icon. Other bodies get a small
        // spiral, the hp bar once hpPercent falls below 100 (not for NPC types 17 and 18), and a
        // speech box for allyType 26.
        if (monId >= 90 && monId < 300) {
            if (dizzyTimer > 0 && sternKind != 1) {
                MDraw.drawScrewRotate(canvas, MCanvas.globalImg[35], (int) posX, (int) posY - imgH + 20, stateTimer * 15.0F, 2.0F,
                        1.2F);
            }
            if (showTimer > 0) {
                // The show icon grows by 0.2 per frame from 0.42 until frame 5, then stays at full
                // size and fades by 25 alpha per frame after frame 30.
                float imgScale = showTimer < 5 ? showTimer * 0.2F + 0.22F : 1.0F;
                int alpha = showTimer > 30 ? 255 - (showTimer - 30) * 25 : 255;
                MDraw.drawScaleImage(canvas, (int) posX, (int) posY - imgH, MCanvas.globalImg[19], imgScale, alpha);
            }
        } else {
            if (dizzyTimer > 0 && sternKind != 1) {
                MDraw.drawScrewRotate(canvas, MCanvas.globalImg[35], (int) posX, (int) posY - imgH + 20, stateTimer * 15.0F, 1.0F,
                        0.6F);
            }
            if (hpPercent < 100) {
                if (allyType != 17 && allyType != 18) {
                    MDraw.drawStat(canvas, posX, posY - imgH, hpPercent);
                }
            }
            if (allyType == 26) {
                MDraw.drawTalkdRect(canvas, (int) posX, (int) posY - 165, 270, 50);
                MDraw.drawRoundRect(canvas, posX - 135.0F, posY - 165.0F - 25.0F, 270, 50, 10, -14675966, 155);
                MDraw.drawRoundRect(canvas, posX - 135.0F + 2.0F, posY - 165.0F - 25.0F + 2.0F, 266, 45, 10, -4345705, 30);
                MDraw.drawScaleImage(canvas, posX, posY - 160.0F, MCanvas.globalImg[17], 0.7F, 250);
                MDraw.drawString(canvas, posX, posY - 160.0F, MCanvas.strNpcTalk4[3], 18, -3421754, 2);
            }
        }
        // allyType 27 shows a spinning marker and a speech box with strNpcTalk4[2].
        if (!isBoss && !isBigBoss && !isMidBoss) {
            if (allyType == 27) {
                MDraw.drawRotate(canvas, posX, posY - 100.0F, frameCount * 3, 0.7F, 250 - frameCount % 50, MCanvas.globalImg[11], false);
                MDraw.drawRoundRect(canvas, posX - 135.0F, posY - 165.0F - 25.0F, 270, 50, 10, -14675966, 155);
                MDraw.drawRoundRect(canvas, posX - 135.0F + 2.0F, posY - 165.0F - 25.0F + 2.0F, 266, 45, 10, -4345705, 30);
                MDraw.drawScaleImage(canvas, posX, posY - 160.0F, MCanvas.globalImg[17], 0.7F, 250);
                MDraw.drawString(canvas, posX, posY - 160.0F, MCanvas.strNpcTalk4[2], 18, -3421754, 2);
            }
        } else if (state == 7) {
            // Dying bosses show a rotating glow that fades in by 10 alpha per frame up to 200.
            int alpha = stateTimer < 20 ? stateTimer * 10 : 200;
            MDraw.drawRotate(canvas, (int) posX, (int) posY - imgH / 2, frameCount * 9, 2.0F, alpha, MCanvas.globalImg[24], false);
        } else if (chargeFlash > 0) {
            // chargeFlash and slashFlash advance per draw call: scale grows by 0.2 to reach 1 at
            // 5, alpha falls by 10 per call after 30, and they reset after 50, the last call
            // drawing at alpha 50. Only one shows at a time, charge first, and neither shows
            // during a boss death.
            chargeFlash++;
            float imgScale = chargeFlash > 5 ? 1.0F : chargeFlash * 0.2F;
            int alpha = chargeFlash > 30 ? 250 - (chargeFlash - 30) * 10 : 255;
            MDraw.drawScaleImage(canvas, posX, posY - imgH, this.canvas.bitmaps[3], imgScale, alpha);
            if (chargeFlash > 50) {
                chargeFlash = 0;
            }
        } else if (slashFlash > 0) {
            slashFlash++;
            float imgScale = slashFlash > 5 ? 1.0F : slashFlash * 0.2F;
            int alpha = slashFlash > 30 ? 250 - (slashFlash - 30) * 10 : 255;
            MDraw.drawScaleImage(canvas, posX, posY - imgH, this.canvas.bitmaps[4], imgScale, alpha);
            if (slashFlash > 50) {
                slashFlash = 0;
            }
        }
    }
}
