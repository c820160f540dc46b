/*
 * Holds the state of one game screen and the shared pools of items, blood, smog and effects, which
 * are filled by scanning each fixed-size array for its first inactive slot; a full pool silently
 * drops the request. Equipment uses one flat index, type * 18 + tier (6 types, 18 tiers), shared
 * by the random drop in dropEquip, the 3-to-1 merge in equipAllCombine and Data.equipCount. Robots
 * and the rider are attached to the hero through paired slots in animations and petSlots, with
 * petCount as the next free slot. Hit checks, spawn positions, the stage lock popup and the
 * rune/gem counters read the same fields.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class GameCanvas extends MCanvas {

    //<<<<<<<<<<<<BITMAP<<<<<<<<<<<<<<<
    public Bitmap bgImage, equipImage;

    //<<<<<<<<<<<<VARIABLE<<<<<<<<<
    //<<<<BYTE<<<<
    public byte gameState;
    public byte colorIndex;
    public byte equipType;
    //<<<<TIMER<<<<
    public int animFrame;
    public int shakeTimer;
    public int blinkTick;
    public int cooldownTimer;
    public int actionCooldown;
    public int piggyTimer;
    public int goblinTimer2;
    //<<<<HERO<<<<
    public Hero hero;
    /**
     * Indexed by pet slot alongside animations; each created pet stores its own slot number here.
     */
    public int[] petSlots;
    public int petCount;
    /**
     * Slot holding the rider animation, recorded the first time createRider appends one and reused
     * by later calls with b true.
     */
    public int animIndex;
    //<<<<ENVIRONMENT<<<<
    public int stageIdx;
    /**
     * Used by createRectEff as a step counter that picks which rectangle side to walk.
     */
    public int goldBonus;
    public int bloodDamage;
    public int auxCount;
    public int npcCount;
    public int npcIndex;
    public int monCount;
    public int activeMonCount;
    /**
     * Its remainders shift getSpawnX and getSpawnY, so spawn points vary with the kill count.
     */
    public int killCount;
    public int autoItemCount;
    public int extraCount;
    public int extraValue;
    public int extraIndex;
    //<<<<ITEM<<<<
    public int dropActive;
    public float bufRate, dropY, equipRate;
    public float gemNum;
    public String equipName, luckyText;

    //<<<<RECT<<<<
    public float rectX, rectY;
    public float explodeRadius, fadeScale;
    //<<<<BOOLEAN<<<<
    public boolean flagA, extraFlag, bossLock, busy2, craftDone, locked;

    //<<<<ARRAY<<<<
    public boolean[] achieved;
    public Item[] items;
    public Menu menu;
    public Buf[] bufs;
    public Stone[] stones;
    public Quest[] quests;
    public MString messageBox;
    public Smog[] smogs;
    public Blood[] bloods;

    public Engineering[] engineerings;
    public Mon[] monsters;
    public EffectFloor[] floorEffects;
    public EffectSword swordEffect;
    public EffectFire[] fireEffects;
    public EffectBeam[] beamEffects;
    public EffectBuf[] bufEffects;
    public Animation2[] animations;
    //<<<<LIST<<<<
    public String[] labels;
    //<<<<INT<<<<
    public int[] upgradeCosts = {2600, 700, 150, 700, 1400, 300, 1400, 1400, 700, 300};
    /**
     * One entry per tier of equipment type 0; cleared on each equipAllCombine call and set to 1
     * for a tier produced by merging that type.
     */
    public int[] combineFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Per equipment type, the highest tier with a nonzero count seen in the last equipAllCombine
     * scan.
     */
    public byte[] autoEquipIndex = {0, 0, 0, 0, 0, 0};

    //<<<<GAME<<<<
    public void createItem(int i, int i1, int i2) {
        for (int i0 = 0; i0 < 20; i0++) {
            if (!items[i0].active) {
                items[i0].create(i, i1, i2);
                return;
            }
        }
    }

    /**
     * Places up to i2 blood drops spread across width i about (f, f1); spacing i4 = i / 2 / (i2 -
     * 1), with i2 == 1 avoiding a division by zero. Offsets use the pool index b1, so positions
     * depend on which slots are free: i = 200, i2 = 3 gives i4 = 50 and x = f - 150 + 100 * b1,
     * each slot 10 px higher.
     */
    public void createBlock(float f, float f1, byte b0, float f2, int i, int i1, int i2) {
        int i3 = 0;
        int i4 = i2 == 1 ? 0 : i / 2 / (i2 - 1);
        for (byte b1 = 0; b1 < 30; b1++) {
            if (!bloods[b1].active) {
                bloods[b1].create((int) f - i4 * i2 + i4 * b1 * 2, (int) f1 - b1 * 10, b0, f2, i1);
                i3++;
                if (i3 >= i2) {
                    return;
                }
            }
        }
    }

    /**
     * The y position steps with blinkTick: f1 - 50 + (blinkTick % 10) * 10, so blinkTick 13 gives
     * f1 - 20.
     */
    public void createBlinkMenuEff(float f, float f1, int i, int i1, float f2) {
        for (int i3 = 0; i3 < 150; i3++) {
            if (!MCanvas.effBlink[i3].active) {
                MCanvas.effBlink[i3].create(f, f1 - 50 + blinkTick % 10 * 10, i1, f2);
                return;
            }
        }
    }

    /**
     * Nothing is shown while a menu popup is open. x moves right by i / 10 per blinkTick from f -
     * i / 2 (i = 100, blinkTick 3 gives f - 20); y cycles through four rows 15 px apart.
     */
    public void createBlinkEff(float f, float f1, int i, int i1, float f2) {
        if (menu.popupIndex != -1) return;
        for (int i3 = 0; i3 < 150; i3++) {
            if (!MCanvas.effBlink[i3].active) {
                MCanvas.effBlink[i3].create(f - i / 2 + i / 10 * blinkTick, f1 - 20 + (blinkTick % 4) * 15, i1, f2);
                return;
            }
        }
    }

    public void createSmogEff(float f, float f1, int i) {
        for (int i2 = 0; i2 < 20; i2++) {
            if (!smogs[i2].active) {
                smogs[i2].create(f, f1, i);
                return;
            }
        }
    }

    /**
     * One shared sword effect; each call restarts it instead of adding another.
     */
    public void createSwordEff(float f, float f1, int i, int i1, byte b0, int i2, float f2, float f3) {
        swordEffect.create(f, f1, i, i1, b0, i2, f2, f3);
    }

    /**
     * Pool of 30 fire effects.
     */
    public void createFireEff(float f, float f1, int i, byte b0) {
        for (int i2 = 0; i2 < 30; i2++) {
            if (!fireEffects[i2].active) {
                fireEffects[i2].create(f, f1, i, b0);
                return;
            }
        }
    }

    /**
     * Pool of 10 buff effects.
     */
    public void createPowerEff(float f, float f1, int i, int i1, float f2, float f3) {
        for (int i2 = 0; i2 < 10; i2++) {
            if (!bufEffects[i2].active) {
                bufEffects[i2].create(f, f1, i, i1, f2, f3);
                return;
            }
        }
    }

    /**
     * Pool of 60 beam effects.
     */
    public void createBeamEff(float f, float f1, int i, int i1, int i2, float f2) {
        for (int i3 = 0; i3 < 60; i3++) {
            if (!beamEffects[i3].active) {
                beamEffects[i3].create(f, f1, i, i1, i2, f2);
                return;
            }
        }
    }

    /**
     * Pool of 30 floor effects.
     */
    public void createFloorEff(float f, float f1, int i, float f2) {
        for (int i2 = 0; i2 < 30; i2++) {
            if (!floorEffects[i2].active) {
                floorEffects[i2].create(f, f1, i, f2);
                return;
            }
        }
    }

    /**
     * Shared static snow pool of 50 in MCanvas.
     */
    public void createSnowEff(int i, int i1, int i2, byte b0) {
        for (int i3 = 0; i3 < 50; i3++) {
            if (!MCanvas.effSnow[i3].active) {
                MCanvas.effSnow[i3].create(i, i1, i2, b0);
                return;
            }
        }
    }

    /**
     * With i1 <= 1 one fire is made at (f, f1). Otherwise i1 fires spread over width i0 with step
     * i0 / (i1 - 1); only placed fires advance i2. For i0 = 200, i1 = 3 the x positions are f -
     * 100, f, f + 100. Each takes a random row r from 0 to 4, raising y by 20 and i by 5 per row.
     * A full 10-slot pool yields fewer fires.
     */
    public void createFire(float f, float f1, byte b0, int i, float f2, int i0, int i1) {
        int i2 = 0;
        int i3 = i1 <= 1 ? i0 : i0 / (i1 - 1);
        for (byte b1 = 0; b1 < 10; b1++) {
            if (!MCanvas.mFire[b1].active) {
                if (i1 <= 1) MCanvas.mFire[b1].create(f, f1, b0, i, f2);
                else {
                    int r = MMain.getRandomInt(5);
                    MCanvas.mFire[b1].create(f - i0 / 2 + i3 * i2, f1 - 40 + r * 20, b0, i + r * 5, f2);
                    i2++;
                    if (i2 >= i1) {
                        return;
                    }
                    continue;
                }
                return;
            }
        }
    }

    /**
     * Each buff type owns slot i; an active buff is left untouched and false is returned.
     */
    public boolean createHeroBuf(Hero hero0, int i, int i1, float f) {
        if (bufs[i].active) {
            return false;
        }
        bufs[i].create(hero0, i, i1, f);
        return true;
    }

    /**
     * RIDER_NO of -1 means no rider. With b true the animation in slot animIndex is replaced;
     * otherwise it goes into the next free slot, which becomes animIndex.
     */
    public void createRider(boolean b) {
        if (MMain.RIDER_NO == -1) return;
        int i = b ? animIndex : petCount;
        byte b1 = (byte) (MMain.RIDER_NO + 13);
        animations[i] = new Animation2(MMain.loadRiderImages(hero.riderBody, getPetData(b1, (byte) 9), MMain.RIDER_NO), getPetData(b1, (byte) 0));
        hero.createRider(animations[i], b1, true);
        petSlots[i] = i;
        if (!b) {
            animIndex = petCount;
            petCount++;
        }
    }

    /**
     * Reuses the hero's robotSlot1 if set, else takes slot petCount; petCount grows on every call.
     * Hero type 0 shares engineerings[i]; other heroes get a new Engineering and a name built from
     * the hero's name.
     */
    public void createRobot(Hero hero0, int i) {
        Bitmap[] bitmap = MMain.loadMonImages("robot/" + i, Data.robotData[i][7]);
        int i1 = hero0.robotSlot1 == -1 ? petCount : hero0.robotSlot1;
        animations[i1] = new Animation2(bitmap, Data.robotData[i][0]);
        petSlots[i1] = i1;
        if (hero0.type == 0) {
            hero0.createRobot(engineerings[i], animations[i1], i1, null);
        } else {
            hero0.createRobot(new Engineering(this, i), animations[i1], i1, messageBox.getInsertString(R.string.robotName, hero0.name));
        }
        petCount++;
    }

    /**
     * Same slot scheme as createRobot using robotSlot2, then checks tutorial step 1.
     */
    public void createRobot2(int i) {
        if (hero == null) return;
        Bitmap[] bitmap = MMain.loadMonImages("robot/" + i, Data.robotData[i][7]);
        int i1 = hero.robotSlot2 == -1 ? petCount : hero.robotSlot2;
        animations[i1] = new Animation2(bitmap, Data.robotData[i][0]);
        petSlots[i1] = i1;
        hero.createRobot2(engineerings[i], animations[i1], i1);
        petCount++;
        chkTutorialComplete(1);
    }

    /**
     * Images always load from "robot/12"; only the frame data come from robotData[i].
     */
    public void createRobot3(int i) {
        if (hero == null) return;
        Bitmap[] bitmap = MMain.loadMonImages("robot/12", Data.robotData[i][7]);
        int i1 = hero.robotSlot3 == -1 ? petCount : hero.robotSlot3;
        animations[i1] = new Animation2(bitmap, Data.robotData[i][0]);
        petSlots[i1] = i1;
        hero.createRobot3(engineerings[i], animations[i1], i1);
        petCount++;
    }

    // walks the smog point along the four sides of the rectangle, one side per five calls
    public void createRectEff() {
        // Side = (goldBonus / 5) % 4: calls 0-4 move down, 5-9 right, 10-14 up, 15-19 left, each
        // step a fifth of the side, so 20 calls close the loop.
        int i = goldBonus / 5 % 4;
        float f = explodeRadius / 5.0F;
        float f1 = fadeScale / 5.0F;
        if (i == 0) rectY += f1;
        else if (i == 1) rectX += f;
        else if (i == 2) rectY -= f1;
        else if (i == 3) rectX -= f;
        createSmogEff(rectX, rectY, 13);
        goldBonus++;
    }

    /**
     * Removes a percentage of expNeeded through MMain.getPercent; if that exceeds current exp
     * nothing changes, with no clamping to zero. expDisplay is updated together with exp.
     */
    public void decExp(int i) {
        int i0 = MMain.getPercent(hero.expNeeded, i, 100);
        if (hero.exp - i0 >= 0) hero.expDisplay = hero.exp -= i0;
    }

    /**
     * Three columns 500 apart (-600, -100, 400) plus 0-200 jitter from killCount % 5; i = 4 with
     * killCount 7 gives -100 + 100 = 0.
     */
    public int getSpawnX(int i) {
        return i % 3 * 500 - 500 - 100 + killCount % 5 * 50;
    }

    /**
     * Rows of three, 200 apart from -250, plus 0-100 jitter from killCount % 3; i = 4 gives row 1
     * at -50.
     */
    public int getSpawnY(int i) {
        return i / 3 * 200 - 200 - 50 + killCount % 3 * 50;
    }

    /**
     * Nonzero i picks -600, 0 or 600; zero picks -200, 0 or 200.
     */
    public int getSpawnArea(int i, int i1, int i2) {
        if (i != 0) return MMain.getRandomInt(3) * 600 - 600;
        return MMain.getRandomInt(3) * 200 - 200;
    }

    /**
     * Returns the equipment index dropped, or -1. Requires hero level 10 and no boss lock, popup,
     * busy flag, running timers or shown drop. The roll r from 0 to 299 gives a rare drop for r <
     * 6 and a regular one for 6-23; higher values drop nothing.
     */
    public int dropEquip(float f, float f1) {
        if (MMain.heroLv < 10) {
            return -1;
        }
        if (!bossLock && menu.popupIndex == -1 && !busy2 && cooldownTimer <= 0 && actionCooldown <= 0
                && piggyTimer <= 0 && dropActive <= 0) {
            int r = MMain.getRandomInt(300);
            int i = r < 6 ? (byte) MMain.getRareEquip(r % 6) : -1;
            int i4;
            if (i != -1) {
                i4 = i % 18;
                equipType = (byte) (i / 18);
                int i5 = i4 / 3;
                int i61 = Data.boxChance[MMain.BOX_LV * 6 + 5 - i5];
                // Chance for the tier, stored in hundredths of a percent, interpolated in thirds
                // between the entries for color bands i5 and i5 + 1: 900 and 600 with tier % 3 ==
                // 2 give 900 - 100 * 2 = 700.
                int i6 = i61 - (i61 - Data.boxChance[MMain.BOX_LV * 6 + 4 - i5]) / 3 * (i4 % 3);
                // chances are stored in hundredths of a percent; announce drops below 3%
                if (i6 < 300) {
                    goblinTimer2 = 1;
                    String s1 = MMain.getStrByFloat(i6, 100) + "%";
                    luckyText = messageBox.getInsertString(R.string.lucky, s1, "");
                    sndPlayer.playSound(47, false);
                    createFlower(((int) MCanvas.midX - 500), ((int) MCanvas.midY - 200));
                    createFlower(((int) MCanvas.midX - 440), ((int) MCanvas.midY - 150));
                    createFlower(((int) MCanvas.midX - 380), ((int) MCanvas.midY - 200));
                }
            } else if (r < 24) {
                // Tier is stageIdx / 4 + 1 capped at 8. Below level 12 the index is the tier
                // alone; otherwise a 1-in-5 roll adds one tier and r % 6 picks the type. stageIdx
                // 10 and r = 13 give index 18 + 3 = 21, or 22.
                i = (stageIdx / 4 + 1) > 8 ? 8 : (stageIdx / 4 + 1);
                if (MMain.heroLv < 12) {
                    i4 = i;
                } else {
                    i4 = i + (MMain.getRandomInt(5) == 0 ? 1 : 0);
                    equipType = (byte) (r % 6);
                    i = equipType * 18 + i4;
                }
            } else i4 = 0;

            // Stores the drop position, blocks further drops, takes the color from tier / 3 and
            // saves the new count.
            if (i != -1) {
                bufRate = f;
                dropY = f1;
                dropActive = 1;
                colorIndex = (byte) (i4 / 3);
                equipImage = MMain.loadImage("equip/" + Data.equipPrefix[equipType] + i4);
                equipName = MCanvas.strEquip[i];
                Data.equipCount[i]++;
                setGameInfo(i, (byte) 0);
                saveItemData();
            }
            return i;
        }
        return -1;
    }

    /**
     * Ten snow effects 60 px apart from midX - 300 along the top edge, kinds cycling through 7-10.
     */
    public void createFlower() {
        for (int i0 = 0; i0 < 10; i0++) {
            createSnowEff((int) midX - 300 + i0 * 60, 0, (i0 % 4) + 7, (byte) 3);
        }
    }

    /**
     * Damages every live monster whose body overlaps rect; initHit returning true is treated as a
     * kill and lowers activeMonCount. Returns true only for a kill with a non-null hero1. Stones 1
     * and 2 also test the rect.
     */
    public boolean hitAllCheck(Hero hero1, Rect rect, float f) {
        boolean b = false;
        for (int i = 0; i < monCount; i++) {
            if (monsters[i] != null && monsters[i].bodyRect != null && monsters[i].live && Rect.intersects(rect, monsters[i].bodyRect)) {
                if (monsters[i].initHit(f)) {
                    activeMonCount--;
                    if (hero1 != null) {
                        // Death direction 0 only when the hero is left of the monster and facing
                        // direction 0, otherwise 1.
                        monsters[i].setDieType(true, ((hero1.posX < monsters[i].posX) && (hero1.facingDir == 0)) ? (byte) 0 : (byte) 1);
                        b = true;
                    }
                    if (monsters[i].isBoss) bloodDamage = 0;
                    else if (monsters[i].isBigBoss) {
                        setRadeEnd(true);
                        sndPlayer.stop();
                        sndPlayer.playSound(45, false);
                    }
                }
            }
        }
        for (int i2 = 1; i2 < 3; i2++) {
            stones[i2].chkRect(1, rect);
        }
        return b;
    }

    public void drawLockPop(Canvas canvas) {
        float f = MCanvas.midX;
        float f1 = MCanvas.midY;
        // npcCount 0-3 shifts the popup right, left, up or down by the shown offsets; other values
        // leave it centered.
        if (npcCount == 0) f = MCanvas.midX + 400;
        else if (npcCount == 1) f = MCanvas.midX - 400;
        else if (npcCount == 2) f1 = MCanvas.midY - 150;
        else if (npcCount == 3) f1 = MCanvas.midY + 150;
        MDraw.drawScaleImage(canvas, f, f1, globalImg[39], 1.3f, 0, 0);

        // auxCount is a 1-based stage number grouped in fours: auxCount 6 gives stage 2 with
        // sub-label strGlobal[7]. Every fourth shows the bare name in another color.
        int stage = (auxCount - 1) / 4 + 1;
        if ((auxCount % 4) == 0)
            MDraw.drawString(canvas, f, f1 - 40, strStageName[stage], 24, Data.colors[5], 2);
        else
            MDraw.drawString(canvas, f, f1 - 40, strStageName[stage] + " -" + strGlobal[6 + (auxCount - 1) % 4], 24, Data.colors[1], 2);

        // Shows the required level plus one, and the shortfall in red when the hero is below it.
        int needHeroLvForStage = Data.stageHeroLv[auxCount / 4];
        MDraw.drawString(canvas, f - 180, f1, strMenuPopInfo[40] + " : " + (needHeroLvForStage + 1), 20, -2908291, 0);
        if (MMain.heroLv < needHeroLvForStage)
            MDraw.drawString(canvas, f + 180, f1, " (-" + (needHeroLvForStage - MMain.heroLv) + ")", 20, -65536, 1);
        // Power requirement minus hero battleStat; the gap is shown only when positive.
        float lackPower = Data.stagePower[auxCount - 1] - hero.battleStat;
        f1 += 40;
        MDraw.drawString(canvas, f - 180, f1, strMenuPopInfo[12] + "  " + MMain.getStrByInt(Data.stagePower[auxCount - 1]), 20, -2908291, 0);
        if (lackPower > 0)
            MDraw.drawString(canvas, f + 180, f1, " (-" + MMain.getStrByInt(lackPower) + ")", 20, -65536, 1);
    }

    /**
     * With b false, returns whether any tier holds three or more. With b true, every three of a
     * tier become one of the next. Tier 17, the top one, is never merged.
     */
    public boolean equipAllCombine(boolean b) {
        for (int i = 0; i < combineFlags.length; i++) {
            combineFlags[i] = 0;
        }
        boolean r = false;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 17; j++) {
                int cnt2Item = Data.equipCount[i * 18 + j];
                // 7 items give crftCount 2, leaving 1 and adding 2 to the next tier. Tiers rise
                // with j, so new items merge again in the same pass: 9 of tier 0 end as 1 of tier
                // 2.
                int crftCount = cnt2Item / 3;
                if (crftCount > 0) {
                    if (b) {
                        Data.equipCount[i * 18 + j] -= crftCount * 3;
                        MCanvas.setNewEquip(true, (i * 18 + j) + 1);
                        Data.equipCount[(i * 18 + j) + 1] += crftCount;
                        Data.statCount[10] += crftCount;
                        Data.combineLog[12 + i] = crftCount;
                        Data.combineLog[18 + i] = j;
                        autoItemCount++;
                        if (i == 0) {
                            combineFlags[j + 1] = 1;
                        }
                        r = true;
                    } else {
                        r = true;
                        // Leaves only this type's inner loop; the other types are still scanned.
                        break;
                    }

                }
                if (cnt2Item > 0) {
                    autoEquipIndex[i] = (byte) j;
                }
            }
        }
        if (b) {
            boolean has = false;
            int cnt = 0;
            for (int i = 0; i < 6; i++) {
                // equipLevel only rises to the highest owned tier, never falls; raising type 0 may
                // trigger a hero line picked by equipTalk.
                if (Data.equipLevel[i] < autoEquipIndex[i]) {
                    Data.equipLevel[i] = (autoEquipIndex[i]);
                    has = true;
                    cnt++;
                    if (i == 0) {
                        if (Data.equipTalk[Data.equipLevel[i]] == 1) {
                            setHeroTalk2(14, messageBox.getString(R.string.heroTalk14));
                        } else if (Data.equipTalk[Data.equipLevel[i]] == 2) {
                            setHeroTalk2(15, messageBox.getString(R.string.heroTalk15));
                        }
                    }
                }
                Menu.equipNewFlags[i] = false;
                menu.selectedIndex = -1;
            }
            if (has) {
                craftDone = true;
                achieved[2] = false;
                menu.newMarks[0] = false;
                messageBox.setPopInsertInfo(R.string.craftEquip, "(X" + cnt + ")");
                chkTutorialComplete(13);
            }
            // One in three chance of a free gem when runes are below 500 and STAGE_NO is 5-11.
            if (runeCount < 500 && 4 < MMain.STAGE_NO && MMain.STAGE_NO < 12) {
                if (MMain.getRandomInt(3) == 0) chkFreeGem();
            }

            setBlink5(midX, midY);
        }
        return r;
    }

    @Override
    public void destroy() {
        // Only requests garbage collection.
        System.gc();
    }

    public void getAllNpcQuest() {
        // Claims every quest among the first 38 with status 5, pointing npcIndex at each before
        // setNpcQuestRewards and counting claims in questRewardCount.
        for (int i = 0; i < 38; i++) {
            if (quests[i] != null && quests[i].status == 5) {
                npcIndex = i;
                setNpcQuestRewards(false);
                menu.questRewardCount++;
            }
        }
    }

    public void drawGem(Canvas canvas, boolean drawRune, boolean drawGem) {
        if (locked) return;
        // Hidden while locked and in states 4, 5 and 7.
        if (gameState == 5 || gameState == 4 || gameState == 7) return;
        int offsetX = 0;
        int offsetY = 0;
        if (shakeTimer > 0) {
            // Shake flips sign with shakeTimer parity at magnitude animFrame, scaled by 1/4 in x
            // and 1/6 in y: animFrame 12 on an odd tick gives (+3, +2).
            int sX = shakeTimer % 2 == 0 ? -animFrame : animFrame;
            int sY = shakeTimer % 2 == 0 ? -animFrame : animFrame;
            offsetX = sX / 4;
            offsetY = sY / 6;
        }

        if (drawRune) {
            MDraw.drawScaleImage(canvas, midX - 260 + offsetX, 25 + offsetY, imgItem[1], 0.6f, 0, 0);
            MDraw.drawString(canvas, midX - 240 + offsetX, 35 + offsetY, MMain.getStrByNum(runeCount), 22, -1, 0);
        }
        if (drawGem) {
            MDraw.drawScaleImage(canvas, midX - 100 + offsetX, 25 + offsetY, imgItem[0], 0.5f, 0, 0);
            MDraw.drawString(canvas, midX - 80 + offsetX, 35 + offsetY, MMain.getStrByNum(gemNum), 22, -1, 0);
        }
    }

    public int getRobotData(int i, byte b) {
        int i1;
        // For b == 9 the value comes from column 3: halved under 100, else a fifth (80 gives 40,
        // 300 gives 60). Other b read that column directly.
        if (b == 9) {
            int i2 = Data.robotStats[i][3];
            i1 = i2 < 100 ? i2 / 2 : i2 / 5;
        } else {
            i1 = Data.robotStats[i][b];
        }
        return i1;
    }

    public int getSkillQuestVal(int id, int tier) {
        // Tier 0 returns the first goal; higher tiers return base plus factor * (base / 5): base
        // 50 and factor 3 give 50 + 3 * 10 = 80.
        if (tier == 0) {
            return Data.skillQuestGoal[id * 2];
        }
        return Data.skillQuestBase[id * 2] + Data.skillQuestGoal[id * 2 + 1] * (Data.skillQuestBase[id * 2] / 5);
    }

}
