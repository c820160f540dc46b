/*
 * Holds the battle scene's state and routes combat through it. The create methods fill fixed-size
 * effect pools by reusing the first slot whose live flag is false, and they drop the request when
 * every slot is busy. The hitCheck overloads test a Rect against monster body rects or a hero's
 * target rect, then apply damage through initHit or stun through initStern and spawn beam and smog
 * effects as feedback. Most checks aimed at monsters do nothing while a popup is open,
 * cooldownTimer is positive or an NPC is talking. searchMon, spawnMon and setAiHero all read the
 * shared monsters array, where some fixed indexes have special roles.
 */
package com.norrivex.hero.immortal.blade;
import android.graphics.Bitmap;
import android.graphics.Rect;

public class GameCanvas extends MCanvas {
    public Menu menu;
    /**
     * Shared monster pool: hit checks scan the first monCount slots, while spawnMon and searchMon
     * scan the first mapRows slots. searchMon gives special priority to slots monCount-3 and
     * monCount-1, and setAiHero reads the positions of slots 0, 10 and 14.
     */
    public Mon[] monsters;
    public Hero hero;
    public int bossWaitTimer;
    /**
     * Index 1 is the summoned companion used by summonHero, and setAiHero fills indexes 2 to
     * heroCount-1. In gameMode 5, indexes 16 to 19 share damage from enemy Missile3 hits.
     */
    public Hero[] heroes;
    public int helpType;
    public char[] talkChars;
    public int bloodDamage;
    public int cooldownTimer;
    public int[] heroIds;
    /**
     * Upper bound for the hit-check scans, and the base for the special slots that searchMon reads
     * at monCount-3 and monCount-1.
     */
    public int monCount;
    public float spawnBaseX;
    public int mapRows;
    public float spawnBaseY;
    public int heroCount;
    public EffectBuf[] bufEffects;
    public int spawnMode;
    public EffectFloor[] floorEffects;
    public boolean bannerOpen;
    public EffectFire[] fireEffects;
    public EffectBeam[] beamEffects;
    public boolean isInited;
    /**
     * Any positive value makes the rect-based stun check and the Missile3 check return without
     * hitting anything.
     */
    public int bossTimer;
    public Smog[] smogs;
    public boolean codeShown;
    public Bitmap bgImage;
    public int upgradSkillNo;
    /**
     * Any positive value makes the damage check driven by a Hero and a Rect report zero kills and
     * do nothing.
     */
    public int guardTimer;
    public int spareCount;
    public float cameraShake;
    public byte[] aiEquipData;
    /**
     * Each slot whose monster searchMon prefers is skipped while its lock is nonzero.
     */
    public Stone[] stones;
    public int lastMonLock;
    public boolean isMinSkillPopup;
    /**
     * spawnMon increments this for each reused monster, and kills counted in the Hero-rect and
     * Missile3 checks decrement it.
     */
    public byte gameMode;
    public int activeMonCount;
    public int guardMonLock;
    public int bossDelay;
    /**
     * Used as an animation phase: createSnowEff and createBlinkEff derive their position offsets
     * from it, so effects created on different ticks land in different places.
     */
    public String[] labels;
    public int blinkTick;
    public boolean isActive;
    public boolean autoSell;
    public int[] upgradeCosts = { 2600, 700, 150, 700, 1400, 300, 1400, 1400, 700, 300 };

    /**
     * Uses a pool of 10 slots; when none is free, the effect is not created.
     */
    public void createPowerEff(int x, int y, Hero hero, float scale) {
        for (int i = 0; i < 10; ++i) {
            if (!bufEffects[i].live) {
                bufEffects[i].create(x, y, hero, scale);
                return;
            }
        }
    }

    public void createFireEff(float x, float y, int type, float speedX, float speedY) {
        for (int i = 0; i < 30; ++i) {
            if (!fireEffects[i].live) {
                fireEffects[i].create(x, y, type, speedX, speedY);
                return;
            }
        }
    }

    public void createFireEff(float x, float y, int type, int angle) {
        for (int i = 0; i < 30; ++i) {
            if (!fireEffects[i].live) {
                // Fans successive effects over angles from angle-15 to angle+10 in steps of 5,
                // picked by pool slot index i mod 6. For example, slot 7 with angle 90 gives
                // 90-15+1*5 = 80.
                fireEffects[i].create(x, y, type, angle - 15 + i % 6 * 5);
                return;
            }
        }
    }

    public void createFloorEff(float x, float y, int type, float scale, int loop, int duration) {
        for (int i = 0; i < 30; ++i) {
            if (!floorEffects[i].live) {
                floorEffects[i].create(x, y, type, scale, loop, duration, 1);
                return;
            }
        }
    }

    public void createSmogEff(float x, float y, int type, float speed, float scale) {
        for (int i = 0; i < 20; ++i) {
            if (!smogs[i].live) {
                smogs[i].create(x, y, type, speed, scale);
                return;
            }
        }
    }

    // Spreads count beams evenly between startAngle and endAngle
    public void createBeamEff(float x, float y, int type, int width, int length, int startAngle, int endAngle, float scale, int count, float speed) {
        // With start -20, end 20 and count 5, spacing is 40/4 = 10. With a single beam, spacing is
        // half the range, so a beam in slot 0 points at startAngle.
        int spacing = (count == 1) ? ((endAngle - startAngle) / 2) : ((endAngle - startAngle) / (count - 1));
        int created = 0;
        for (int i = 0; i < 60; ++i) {
            if (!beamEffects[i].live) {
                // The angle is startAngle plus spacing times the pool slot index, so the angle a
                // beam gets depends on which slots happen to be free.
                beamEffects[i].create(x, y, type, width, length, startAngle + spacing * i, scale, speed);
                // Keeps scanning until count beams have been placed or all 60 slots have been
                // checked.
                if (++created < count) {
                    continue;
                }
                break;
            }
        }
    }

    public void createSmogEff(float x, float y, int type, float speed, int size) {
        for (int i = 0; i < 20; ++i) {
            if (!smogs[i].live) {
                smogs[i].create(x, y, type, speed, size);
                return;
            }
        }
    }

    public void createSmogEff(float x, float y, int type, float speed, float scale, int spread) {
        for (int i = 0; i < 20; ++i) {
            if (!smogs[i].live) {
                smogs[i].create(x, y, type, speed, scale, spread);
                return;
            }
        }
    }

    public void createSmogEff(float x, float y, int type, int width, int count) {
        int created = 0;
        for (int i = 0; i < 20; ++i) {
            if (!smogs[i].live) {
                // Spreads puffs across width, centred on x, stepping width/(count-1) per pool slot
                // index. With width 200 and count 5, slot 0 starts at x-100 and each later slot
                // moves 50 to the right.
                smogs[i].create(x - width / 2 + width / (count - 1) * i, y, type);
                if (++created >= count) {
                    return;
                }
            }
        }
    }

    public void createSnowEff(int x, int y, int size, int count, int type) {
        int created = 0;
        for (int i = 0; i < 50; ++i) {
            if (!effSnow[i].live) {
                // blinkTick mod 6 shifts the group 20 right and 10 up per step, and i mod 5
                // spreads effects over five columns spaced size/4 apart. For example, with size
                // 80, slot 3 and offset 2: x-40+60-50+40 = x+10, at y-20.
                int offset = blinkTick % 6;
                int spacing = size / 4;
                effSnow[i].create(x - spacing * 2 + i % 5 * spacing - 50 + offset * 20, y - offset * 10, type, (byte) 0);
                // The check comes after the increment and uses a strict greater-than, so placement
                // stops only once created passes count.
                if (++created > count) {
                    return;
                }
            }
        }
    }

    /**
     * A target that is dead, or whose actState is 3 or -1, can never be hit. Otherwise the result
     * depends only on the attacker's atkRect overlapping the target's targetRect.
     */
    public boolean atkCheck(Hero attacker, Hero target) {
        if (!target.alive || target.actState == 3 || target.actState == -1) {
            return false;
        }
        if (Rect.intersects(attacker.atkRect, target.targetRect)) {
            return true;
        }
        return false;
    }

    public void createBlinkEff(float x, float y, int width, int type, float scale, int count) {
        // No blink effects are made while a popup is open.
        if (menu.popupId != -1) {
            return;
        }
        int created = 0;
        for (int i = 0; i < 150; ++i) {
            if (!effBlink[i].live) {
                // x steps by width/10 for each blinkTick, starting at x - width/2, and y cycles
                // through four rows 15 apart, starting 20 above y.
                effBlink[i].create(x - width / 2 + width / 10 * blinkTick, y - 20.0F + blinkTick % 4 * 15, type, scale);
                if (++created >= count) {
                    return;
                }
            }
        }
    }

    private void spawnHero(Hero hero, byte state) {
        if (hero == null) {
            return;
        }
        // In spawnMode 0, a value r from getRandomInt(5) sets x = spawnBaseX - 200 + 100r and y =
        // spawnBaseY + 20r, so r = 2 gives spawnBaseX, spawnBaseY+40. Other modes place the hero
        // exactly at the base point.
        hero.secenterXY((spawnMode == 0) ? (this.spawnBaseX - 200.0f + MMain.getRandomInt(5) * 100) : this.spawnBaseX, (spawnMode == 0) ? (this.spawnBaseY + MMain.getRandomInt(5) * 20) : this.spawnBaseY);
        hero.stateTimer = state;
        hero.aiMode = -1;
        hero.setState((byte) 0);
        createHeroBuf(hero, 0, 30, 1.0f);
        // Points every monster in the first monCount slots at the newly spawned hero and marks
        // that hero alive through the target reference.
        if (monsters != null) {
            for (int i = 0; i < this.monCount; ++i) {
                if (monsters[i] != null) {
                    monsters[i].target = hero;
                    monsters[i].target.alive = true;
                }
            }
        }
        hero.setLive(true);
    }

    public void setHeroTalk2(final String text) {
        if (this.isActive) {
            return;
        }
        // Speech is skipped while isActive is set, when option 2 is zero, in gameMode 6, or when
        // the text is "!".
        if (Data.options[2] == 0) {
            return;
        }
        if (this.gameMode == 6) {
            return;
        }
        if ("!".equals(text)) {
            return;
        }
        helpType = -1;
        // bossWaitTimer restarts at 1 and helpType is cleared before the new characters replace
        // talkChars, and then sound 40 plays.
        bossWaitTimer = 1;
        talkChars = null;
        System.gc();
        talkChars = text.toCharArray();
        MCanvas.sndPlayer.playSound(40, false);
    }

    public void summonHero(boolean active) {
        final Hero targetHero = heroes[1];
        if (targetHero == null) {
            return;
        }
        if (active) {
            // No companion is summoned in game modes 4, 5, 6 or 7; dismissal further down is not
            // blocked by mode.
            if (this.gameMode == 7 || this.gameMode == 4 || this.gameMode == 5 || this.gameMode == 6) {
                return;
            }
            targetHero.setLive(true);
            targetHero.aiMode = 6;
            targetHero.setState((byte) 9);
            final int random = MMain.getRandomInt(5);
            // Parity of r sets the side, 300 left or right of midX, and r sets the row from
            // midY-100 in steps of 50. For example, r = 3 gives midX+300, midY+50.
            targetHero.secenterXY(MCanvas.midX - 300.0f + random % 2 * 600, MCanvas.midY - 100.0f + random * 50);
            // The buff lasts as long as the main hero's skill 14.
            this.createHeroBuf(targetHero, 0, this.hero.skills[14].duration, 1.0f);
            MCanvas.blinkEffCnt4 = 1;
            MCanvas.sndPlayer.playSound(Data.heroSounds[1], 1.5f);
        } else {
            targetHero.setLive(false);
            MCanvas.blinkEffCnt4 = 1;
        }
    }

    public void spawnMon(final int monsterId, final int x, final int y) {
        for (int i = 0; i < this.mapRows; ++i) {
            // Reuses the first dead pooled monster with the requested monId. When none exists in
            // the first mapRows slots, nothing spawns and activeMonCount is unchanged.
            if (this.monsters[i] != null && !this.monsters[i].live && this.monsters[i].monId == monsterId) {
                this.monsters[i].create(x, y);
                this.monsters[i].hitTimer = 1;
                ++this.activeMonCount;
                return;
            }
        }
    }

    // The two special slots at the end of the list take priority while unlocked; otherwise the nearest enemy
    public Mon searchMon(final Rect rect, final float x, final float y, final Mon mon) {
        final Mon guardMon = this.monsters[this.monCount - 3];
        if (guardMon != null && guardMon.live && this.guardMonLock == 0) {
            return guardMon;
        }
        // nearest starts at the last slot, so if no candidate qualifies, that slot is returned
        // even when it is null, dead or locked, and callers must check the result.
        Mon nearest = this.monsters[this.monCount - 1];
        if (nearest != null && nearest.live && this.lastMonLock == 0) {
            return nearest;
        }
        // Candidates 10000 or more away are never chosen.
        float minDistance = 10000.0f;
        for (int i = 0; i < this.mapRows; ++i) {
            final Mon candidate = this.monsters[i];
            // Only monsters whose allyType is 0 or 19 are considered as enemies.
            if (candidate != null && candidate.live && (candidate.allyType == 0 || candidate.allyType == 19)) {
                final Rect bodyRect = candidate.bodyRect;
                // Without a rect, the nearest qualifying monster anywhere wins. With a rect, only
                // monsters overlapping it count, and the excluded mon is skipped.
                if (rect == null) {
                    final float distance = MMain.getDistance2Dot(x, candidate.X, y, candidate.Y);
                    if (distance < minDistance) {
                        nearest = candidate;
                        minDistance = distance;
                    }
                } else if (Rect.intersects(bodyRect, rect)) {
                    final float distance = MMain.getDistance2Dot(x, candidate.X, y, candidate.Y);
                    if (distance < minDistance && candidate != mon) {
                        nearest = candidate;
                        minDistance = distance;
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Returns the number of monsters this strike killed. Stones 1 and 2 are tested against the
     * same rect whether or not any monster was hit.
     */
    public int hitCheck(final Hero hero, final Rect rect, final float atk, final boolean isCritical) {
        if (spareCount > 0) {
            return 0;
        }
        // A null hero blocks on popup, cooldown or NPC talk. A non-null hero is blocked by popup
        // or cooldown only when its ctrlType is 0.
        if (hero == null) {
            if (menu.popupId != -1 || this.cooldownTimer > 0 || MMain.isNpcTalking) {
                return 0;
            }
        } else if (hero.ctrlType == 0 && (menu.popupId != -1 || this.cooldownTimer > 0)) {
            return 0;
        }
        int i = 0;
        int killed = 0;
        while (i < this.monCount) {
            final Mon mon = this.monsters[i];
            if (mon != null) {
                final Rect bodyRect = mon.bodyRect;
                if (bodyRect != null && mon.live && Rect.intersects(rect, bodyRect)) {
                    int hitType = 1;
                    // A critical hit adds a five-beam fan facing away from the monster's dirH,
                    // either -20 to 20 or 160 to 200, plus two smog puffs and sound 55, and passes
                    // hitType 2 to initHit.
                    if (isCritical) {
                        final int monX = (int) mon.X;
                        final int monY = (int) mon.Y;
                        if (mon.dirH == 1) {
                            this.createBeamEff(monX, monY - 50, 2, 20, 240, -20, 20, 0.7f, 5, 15.0f);
                        } else {
                            this.createBeamEff(monX, monY - 50, 2, 20, 240, 160, 200, 0.7f, 5, 15.0f);
                        }
                        this.createSmogEff(monX, monY - 100, 30, 1.0f, 0.2f);
                        this.createSmogEff(monX, monY - 150, 31, 4.0f, 1.0f, 0);
                        MCanvas.sndPlayer.playSound(55, false);
                        hitType = 2;
                    }
                    if (mon.initHit(hero, atk, hitType)) {
                        --this.activeMonCount;
                        if (hero != null) {
                            // The death direction is 0 only when the hero is left of the monster
                            // and its dir is 0; every other case gives 1. It is set only when a
                            // hero is known.
                            mon.setDieType(true, (hero.X < mon.X && hero.dir == 0) ? (byte) 0 : (byte) 1);
                        }
                        // A boss kill clears bloodDamage. A big boss kill ends the raid through
                        // setRadeEnd, stops current sound and plays sound 45.
                        if (mon.isBoss) {
                            this.bloodDamage = 0;
                        } else if (mon.isBigBoss) {
                            this.setRadeEnd(true);
                            MCanvas.sndPlayer.stop();
                            MCanvas.sndPlayer.playSound(45, false);
                        }
                        ++killed;
                    }
                }
            }
            ++i;
        }
        for (int j = 1; j < 3; ++j) {
            this.stones[j].chkRect(1, rect);
        }
        return killed;
    }

    public void chkRandTalk(final int talkId) {
    }

    public boolean hitCheck(final Hero hero, final Missile2 missile2, final int sternTime) {
        if (hero != null && hero.targetRect != null && hero.alive && Rect.intersects(missile2.hitRect, hero.targetRect)) {
            // Damage is applied to the hero with flag true, and a stun follows only when sternTime
            // is positive.
            hero.initHit(missile2.damage, true);
            if (sternTime > 0) {
                hero.initStern(sternTime, (byte) 0);
            }
            return true;
        }
        return false;
    }

    public boolean hitCheck(final Hero hero, final Rect rect, final int sternTime, final byte stern) {
        if (hero != null && hero.targetRect != null && rect != null && hero.alive && Rect.intersects(rect, hero.targetRect)) {
            // The hero is stunned for half of sternTime using integer division, so 45 gives 22.
            hero.initStern(sternTime / 2, stern);
            return true;
        }
        return false;
    }

    public boolean hitCheck(final Hero hero, final Rect rect, final float damage) {
        if (hero == null) {
            return false;
        }
        final Rect targetRect = hero.targetRect;
        if (targetRect == null) {
            return false;
        }
        if (rect == null) {
            return false;
        }
        boolean hit = false;
        if (Rect.intersects(rect, targetRect)) {
            hero.initHit(damage, false);
            hit = true;
        }
        return hit;
    }

    /**
     * Returns 0 for no hit, 1 for a hit without a kill, and 2 when at least one monster died; a
     * kill always outranks a plain hit.
     */
    public int hitCheck(final Rect rect, final Missile2 missile2, final int sternTime) {
        if (menu.popupId != -1 || this.cooldownTimer > 0 || MMain.isNpcTalking) {
            return 0;
        }
        int result = 0;
        for (int i = 0; i < this.monCount; ++i) {
            final Mon mon = this.monsters[i];
            if (mon != null && mon.live && Rect.intersects(rect, mon.bodyRect)) {
                if (mon.initHit(missile2.damage, false)) {
                    mon.setDieType(true, (missile2.posX < mon.X) ? (byte) 0 : (byte) 1);
                    result = 2;
                } else if (result == 0) {
                    result = 1;
                }
                // Every monster hit is stunned for sternTime, and one facing the same way as the
                // missile is marked turnedBack.
                mon.initStern(sternTime, (byte) 0);
                if (mon.dirH == missile2.dir) {
                    mon.turnedBack = true;
                }
            }
        }
        return result;
    }

    public int hitCheck(final Rect rect, final int sternTime, final byte stern) {
        if (menu.popupId != -1 || this.cooldownTimer > 0 || this.bossDelay > 0) {
            return 0;
        }
        int hitCount = 0;
        for (int i = 0; i < this.monCount; ++i) {
            final Mon mon = this.monsters[i];
            // Monsters still in sternCooldown are skipped, so repeated calls cannot re-stun them
            // until it runs out.
            if (mon != null && mon.live && mon.sternCooldown <= 0 && Rect.intersects(rect, mon.bodyRect)) {
                mon.initStern(sternTime, stern);
                // When the rect ends left of the monster's right edge, the single beam uses the
                // -30 to 60 range; otherwise it uses 150 to 210. The beam width is a fifth of the
                // monster's image height.
                if (rect.right < mon.bodyRect.right) {
                    this.createBeamEff(mon.X, mon.Y - mon.imgH / 2, 9, mon.imgH / 5, 150, -30, 60, 1.5f, 1, 50.0f);
                } else {
                    this.createBeamEff(mon.X, mon.Y - mon.imgH / 2, 9, mon.imgH / 5, 150, 150, 210, 1.5f, 1, 50.0f);
                }
                ++hitCount;
            }
        }
        return hitCount;
    }

    public boolean hitCheck(final Rect rect) {
        // Only stone 0 is tested, with mode 0.
        return this.stones[0].chkRect(0, rect);
    }

    public boolean hitCheck(final Rect rect, final Missile2 missile2, final byte stern) {
        if (menu.popupId != -1 || this.cooldownTimer > 0 || MMain.isNpcTalking) {
            return false;
        }
        boolean hit = false;
        for (int i = 0; i < this.monCount; ++i) {
            final Mon mon = this.monsters[i];
            if (mon != null && mon.live && Rect.intersects(rect, mon.bodyRect)) {
                if (mon.initHit(missile2.damage, false)) {
                    mon.setDieType(true, (missile2.posX < mon.X) ? (byte) 0 : (byte) 1);
                }
                // A stun of 45 happens when getRandomInt(20) returns 0, or getRandomInt(40) for
                // bosses. Passing stern -1 disables the stun entirely.
                int sternChance = 20;
                if (mon.isBoss) {
                    sternChance = 40;
                }
                if (stern != -1 && MMain.getRandomInt(sternChance) == 0) {
                    mon.initStern(45, stern);
                }
                if (mon.dirH == missile2.dir) {
                    mon.turnedBack = true;
                }
                hit = true;
            }
        }
        return hit;
    }

    public boolean hitCheck(final Rect rect, final Missile3 missile3) {
        // A type 4 missile cannot hit anything while its delay is positive.
        if (menu.popupId != -1 || this.cooldownTimer > 0 || MMain.isNpcTalking || this.bossDelay > 0 || (missile3.type == 4 && missile3.delay > 0)) {
            return false;
        }
        final byte side = missile3.side;
        final boolean piercing = missile3.piercing;
        final byte hitEff = missile3.hitEff;
        // Missiles on any side other than 1 hit monsters, and side-1 missiles hit only the player
        // hero and, in mode 5, the extra heroes.
        if (side != 1) {
            boolean hit = false;
            for (int i = 0; i < this.monCount; ++i) {
                final Mon mon = this.monsters[i];
                if (mon != null && mon.live && Rect.intersects(rect, mon.bodyRect)) {
                    if (hitEff != -1) {
                        mon.initStern(30, hitEff);
                    }
                    if (mon.initHit(missile3.damage, false)) {
                        --this.activeMonCount;
                        if (missile3.type == 8) {
                            mon.setDieType(true, (missile3.posX < mon.X && missile3.dir == 0) ? (byte) 0 : (byte) 1);
                        }
                    }
                    hit = true;
                    // A non-piercing missile dies on its first monster and stops the scan. A
                    // piercing one sets the monster's cooldown to 1 and keeps going.
                    if (!piercing) {
                        missile3.setLive(false);
                        break;
                    }
                    mon.cooldown = 1;
                }
            }
            return hit;
        }
        if (Rect.intersects(rect, this.hero.targetRect)) {
            if (hitEff != -1) {
                this.hero.setHitEff(hitEff);
            }
            // hitEff 1 applies only its effect without damage to the main hero, while every other
            // value deals missile damage.
            if (hitEff != 1) {
                this.hero.initHit(missile3.damage, true);
            }
            if (this.gameMode == 5) {
                for (int j = 16; j < 20; ++j) {
                    if (this.heroes[j] != null) {
                        this.heroes[j].initHit(missile3.damage, true);
                        if (hitEff != -1) {
                            this.heroes[j].setHitEff(hitEff);
                        }
                    }
                }
            }
            if (!piercing) {
                missile3.setLive(false);
            }
            return true;
        }
        return false;
    }

    public void setAiHero() {
        for (int i = 2; i < this.heroCount; ++i) {
            // A roll r from getRandomInt(10) sets level = 20r and style = r mod 9. Rolls 0 to 3
            // place a hero near screen centre with side -1, 4 to 7 near monster 10 or 14 with side
            // 0, and 8 or 9 near monster 0 with side 1.
            final int random = MMain.getRandomInt(10);
            final int level = random * 20;
            if (random < 4) {
                final float posX = random * 50 + (MCanvas.midX - 100.0f);
                final float posY = random % 2 * 50 + MCanvas.midY;
                final byte[] aiEquip = this.getAiEquip((byte) 4);
                final byte style = (byte) (random % 9);
                this.heroes[i] = new Hero(this, i + 1, posX, posY, level, 0, null, aiEquip, (byte) -1, true, style, style, (byte) 0, 0);
            } else if (random < 8) {
                final int side = random % 2;
                // Even rolls anchor on monster 10 and odd rolls on monster 14. For example, r = 5
                // uses monster 14 and lands at its X-100+250, Y+50.
                int posX = (int) (side == 0 ? this.monsters[10] : this.monsters[14]).X;
                final int posY = (int) (side == 0 ? this.monsters[10] : this.monsters[14]).Y;
                posX -= 100;
                final byte[] aiEquip = this.getAiEquip((byte) 4);
                final byte style = (byte) (random % 9);
                this.heroes[i] = new Hero(this, i + 1, posX + random * 50, posY + side * 50, level, 0, null, aiEquip, (byte) 0, true, style, style, (byte) 0, 0);
            } else {
                final float posX = (int) this.monsters[0].X - 100 + random * 50;
                final float posY = (int) this.monsters[0].Y + random % 2 * 50;
                final byte[] aiEquip = this.getAiEquip((byte) 4);
                final byte style = (byte) (random % 9);
                this.heroes[i] = new Hero(this, i + 1, posX, posY, level, 0, null, aiEquip, (byte) 1, true, style, style, (byte) 0, 0);
            }
            this.heroIds[i] = i;
        }
    }

    private int resetQuest(final boolean claim) {
        int count = 0;
        int goal = 0;
        int rewardPerGoal = 0;
        int times = 0;
        int i = 0;
        int reward = 0;
        while (i < Data.questCounts.length) {
            count = Data.questCounts[i];
            goal = Data.questGoals[i * 2];
            rewardPerGoal = Data.questGoals[i * 2 + 1];
            // Only the first quest whose count has reached a positive goal is handled per call,
            // and the loop ends there; the reward is 0 when no quest qualifies.
            if (count >= goal && goal > 0) {
                if (claim) {
                    // For count 25, goal 10 and 30 per goal: times is 2, the count drops to 5 and
                    // the reward is 60 before any bonus from bonusRates[4]. The gem count is
                    // reward/10.
                    times = count / goal;
                    Data.questCounts[i] -= goal * times;
                    reward = rewardPerGoal * times;
                    if (Data.bonusRates[4] > 0) {
                        reward += MMain.getPercent(reward, Data.bonusRates[4], 100);
                    }
                    MCanvas.resetItem((byte) 1, reward, true, true);
                    MCanvas.createGem(reward / 10, MCanvas.midX + 320.0f, MCanvas.midY + 100.0f, 0.5f);
                    MCanvas.saveGameData();
                    break;
                }
                // Without claim, the pending reward is computed the same way but nothing is
                // granted or changed.
                reward = count / goal * rewardPerGoal;
                break;
            } else {
                ++i;
            }
        }
        return reward;
    }
}
