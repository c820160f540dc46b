/*
 * Draws the game screen's overlays: a corner mini map with hero, monster, exit and NPC quest
 * markers, boss and level progress bars and tutorial bubbles, a sliding rank banner, an arena
 * result popup and the list of active quests. The four private draw methods only read the public
 * fields, which other code fills in. Only drawMyRank (eventStep) and drawQuest (hasReadyQuest)
 * write state back. Blinks and pulses come from modulo arithmetic on MCanvas.stateCount,
 * frameCount2 and eventStep. drawMap never advances these counters, so they must be stepped
 * elsewhere between frames for its animations to move.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class GameCanvas extends MCanvas {
    public boolean autoSell;

    public Menu menu;

    /**
     * Exit side 0 to 3 that blinks on the mini map; -1 turns off the blink and the NEW label.
     */
    public int heroFocusIndex;

    public boolean codeShown;

    /**
     * One byte per mini-map side holding a stage number; drawMap places side 0 on the right edge,
     * 1 on the left, 2 on the top and 3 on the bottom. 0 means no exit on that side, and 100 is
     * kept out of both the highlight colour and the next-exit test.
     */
    public byte[] cooldowns = {0, 0, 0, 0};
    
    /**
     * Earlier rank used by drawMyRank: when it is non-zero the change shown is fadeStep minus
     * currentRank, so 120 and 100 show "( + 20 )"; when it is 0, currentRank itself is shown as
     * the change.
     */
    public int fadeStep;
    
    public int currentRank;

    /**
     * drawMap reads only the first monCount entries, so monCount must not exceed the array length.
     */
    public Mon[] monsters;

    /**
     * drawMap indexes slots 0 to 14 while stageIdx is 0, so the array needs at least 15 entries;
     * null slots and slots without a mon are skipped.
     */
    public Npc[] npcs;

    public Hero hero;

    /**
     * 0 makes drawMap show NPC quest markers instead of the boss panel, and 100 or more skips the
     * mini map entirely; also indexes Data.stageStats.
     */
    public int stageIdx;

    /**
     * When set, drawMap hides the next-exit hint, the arrows and the boss panel.
     */
    public boolean locked;

    public Bitmap bgImage;

    public Bitmap[] bitmaps;

    public Bitmap[] guiImages;

    public int[] upgradeCosts = {2600, 700, 150, 700, 1400, 300, 1400, 1400, 700, 300};

    /**
     * Colour and text offset for the stage banner (strGlobal from index 6, Data.colors from 0); a
     * negative value hides the banner outside stage 0, and 2 swaps the boss label for a relic
     * icon.
     */
    public int bannerTick;

    /**
     * Baseline subtracted from MMain.ARENA_SCORE so that drawPvpPop shows only the points gained
     * since it was set.
     */
    public int arenaBaseScore;

    /**
     * drawQuest walks slots 0 to 37, so the array must hold at least 38 entries; null slots are
     * skipped.
     */
    public Quest[] quests;

    /**
     * Recomputed on every drawQuest call; true only if that pass drew a quest with status 4 or 5.
     */
    public boolean hasReadyQuest;

    public int auxCount;

    public int equipIndex;

    /**
     * Selects the popup headline: 1 draws popupTexts[2], 0 draws popupTexts[3], and any other
     * value draws neither.
     */
    public int auxCounter;
    
    /**
     * Level that counts as 100% on the boss panel's hero-level bar.
     */
    public int bonusMinLv;

    /**
     * Chooses the tutorial bubble: 0 and 2 sit at midY-200 with strTutorial[6] or [11], and 1 sits
     * at midY-170 with strTutorial[10].
     */
    public int helpStageType;

    public int monCount;
    
    /**
     * Animation counter for drawMyRank, which advances it every call and wraps it to 0 after 90.
     */
    public int eventStep;

    /**
     * 0 hides the tutorial bubble, 1 to 4 grow it, and above 4 draws it at full size with its
     * text.
     */
    public int helpState;

    public int menuIndex;

    public boolean stateFlag;
    
    /**
     * Drives the exit-hint cycle and the quest-marker pulses in drawMap.
     */
    public int frameCount2;

    /**
     * Only the first four entries are read, one per exit side; an unvisited side keeps the plain
     * exit colour and can never become the next exit.
     */
    public boolean[] areaVisited = {false, false, false, false, false};

    public boolean isActive;

    /**
     * Draws the mini map at midX+550 and y 100. Stage 0 adds quest markers at NPC positions; other
     * stages add monster dots, exit hints and, unless locked, the boss and level bars. A tutorial
     * bubble is drawn last, on top of everything.
     */
    private void drawMap(Canvas canvas) {
        float centerX;
        int bannerHalf;
        float panelX;
        int panelY;
        // Nothing is drawn for stage indexes of 100 or more, when MMain.STAGE_NO is 0, or while
        // isActive is set.
        if (this.stageIdx >= 100) {
            return;
        }
        if (MMain.STAGE_NO == 0) {
            return;
        }
        
        if(isActive)
        	return;

        centerX = MCanvas.midX + 550.0F;
        Bitmap[] globalImg = this.guiImages;
        if (globalImg != null) {
            if (globalImg[14] != null) {
                MDraw.drawImage(canvas, centerX, 100.0F, globalImg[14], 0, 1);
            }
        }

        // Hero position on the mini map
        bannerHalf = MMain.getPercent((int) this.hero.mapX, 160, 2800);
        // Every marker uses the same 160/2800 and 80/1400 arguments, so a map coordinate lands
        // inside the 160 by 80 panel, whose left edge is panelX and whose top is y 100.
        panelY = MMain.getPercent((int) this.hero.mapY, 80, 1400);
        panelX = centerX - 80;
        MDraw.fillRect(canvas, panelX + bannerHalf, 100.0F + panelY, 10, 10, -4096, 250);
        
        if (this.stageIdx == 0) {
            MDraw.drawShadowString(canvas, 630.0F + MCanvas.midX, 205.0F, MCanvas.strStageName[0], 20, Data.colors[2], 1);
        } else if (this.bannerTick >= 0) {
            // Four stages share one name: stageIdx 1 to 4 use strStageName[1] and 5 to 8 use
            // strStageName[2]. The suffix and colour follow bannerTick.
            MDraw.drawShadowString(canvas, 630.0F + MCanvas.midX, 205.0F, MCanvas.strStageName[(this.stageIdx - 1) / 4 + 1] + " - " + MCanvas.strGlobal[this.bannerTick + 6], 20, Data.colors[this.bannerTick], 1);
        }
        
        if (this.monsters != null && this.stageIdx != 0) {
            for (int i = 0; i < this.monCount; i++) {
                Mon[] mons = this.monsters;
                if (mons[i] != null && mons[i].live) {
                    int monX = MMain.getPercent((int) mons[i].mapX, 160, 2800);
                    int monY = MMain.getPercent((int) this.monsters[i].mapY, 80, 1400);
                    if (this.stageIdx == 0) {
                        MDraw.fillRect(canvas, panelX + monX, 100.0F + monY, 8, 8, -10355964, 250);
                    } else if (this.monsters[i].isBoss) {
                        MDraw.fillRect(canvas, panelX + monX, 100.0F + monY, 10, 10, Data.colors[5], 250);
                    } else {
                        MDraw.fillRect(canvas, panelX + monX, 100.0F + monY, 5, 5, -195072, 250);
                    }
                }
            }
        }
        // Exits on the four sides of the mini map
        int nextStage = -1;
        // A side with a zero entry draws nothing and cannot be picked as the next exit.
        for (int i = 0; i < 4; i++) {
            if (this.cooldowns[i] != 0) {
                int rectColor = -389887;
                if (this.areaVisited[i]) {
                    byte[] bArr = this.cooldowns;
                    byte bArr_i = bArr[i];
                    // A visited side whose stage number is a multiple of 4 (other than 100) gets
                    // Data.colors[5]; any other visited side gets the second colour.
                    rectColor = bArr_i % 4 == 0 && bArr_i != 100 ? Data.colors[5] : -11273727;
                }
                float rectX;
                float rectY;
                int rectW;
                int rectH;
                if (i == 0) {
                    rectX = centerX + 80 - 10;
                    rectY = 40 + 100.0F - 10;
                    rectW = 10;
                    rectH = 20;
                } else if (i == 1) {
                    rectX = panelX;
                    rectY = 40 + 100.0F - 10;
                    rectW = 10;
                    rectH = 20;
                } else if (i == 2) {
                    rectX = centerX - 10;
                    rectY = 105.0F;
                    rectW = 20;
                    rectH = 10;
                } else if (i == 3) {
                    rectX = centerX - 10;
                    rectY = 80 + 100.0F - 10;
                    rectW = 20;
                    rectH = 10;
                } else {
                    rectX = 0.0F;
                    rectY = 0.0F;
                    rectW = 10;
                    rectH = 10;
                }
                MDraw.fillRect(canvas, rectX, rectY, rectW, rectH, rectColor, 250);
                // The focused side is overdrawn for 4 of every 10 stateCount frames (remainders 6
                // to 9), which makes it blink.
                if (this.heroFocusIndex == i && MCanvas.stateCount % 10 > 5) {
                    MDraw.fillRect(canvas, rectX, rectY, rectW, rectH, -65536, 250);
                }
                // A side qualifies when it is visited and leads to a higher stage. In stage 0 it
                // also needs heroLv to be 0 or Data.unlockCounts[5] to be positive. Later sides
                // overwrite earlier ones, so the highest qualifying index wins.
                if (this.areaVisited[i] && this.stageIdx < this.cooldowns[i] && this.cooldowns[i] != 100 && (this.stageIdx != 0 || MMain.heroLv == 0 || Data.unlockCounts[5] > 0)) {
                    nextStage = i;
                }
            }
        }
        if (this.heroFocusIndex != -1 && MCanvas.stateCount % 20 > 5) {
            MDraw.drawString(canvas, MCanvas.midX + 550.0F, MCanvas.midY - 190.0F, "NEW", 30, -11273727, 2);
            // The ring grows from scale 2.2 to 4.8 while its alpha falls from 250 to 10 over
            // remainders 6 to 19.
            MDraw.drawScaleImage(canvas, MCanvas.midX + 550.0F, MCanvas.midY - 190.0F, MCanvas.globalImg[6], (MCanvas.stateCount % 20 * 0.2F) + 1.0F, 250 - ((MCanvas.stateCount % 20 - 5) * 15));
        }
        // frameCount2 runs in a 900-frame cycle: frames 0 to 49 fade in the hint text, 50 to 149
        // show the arrows, and the rest show nothing.
        if (!this.locked && nextStage != -1 && MMain.STAGE_NO <= this.stageIdx) {
            if (this.frameCount2 % 900 < 50) {
                // Alpha falls by 5 per frame, from 255 at frame 0 to 10 at frame 49.
                MDraw.drawAlphaString(canvas, MCanvas.midX, MCanvas.midY, MCanvas.strInfo[58], -3881788, 36, 255 - ((this.frameCount2 % 900) * 5), 2);
            } else if (this.frameCount2 % 900 < 150) {
                // Arrows pointing toward the next exit
                if (nextStage == 0) {
                    // Each exit gets a small arrow beside the mini map and a large one near the
                    // screen centre. Both slide up to 19 pixels toward the exit, and the large one
                    // fades from 200 to 48.
                    MDraw.drawRotate(canvas, (MCanvas.midX + 600.0F) - this.frameCount2 % 20, MCanvas.midY - 220.0F, 0, 0.5F, 200, MCanvas.globalImg[12], false);
                    MDraw.drawRotate(canvas, (MCanvas.midX + 300.0F) - this.frameCount2 % 20, MCanvas.midY, 0, 1.5F, 200 - ((this.frameCount2 % 20) * 8), MCanvas.globalImg[12], false);
                } else if (nextStage == 1) {
                    MDraw.drawRotate(canvas, MCanvas.midX + 500.0F + this.frameCount2 % 20, MCanvas.midY - 220.0F, 180, 0.5F, 200, MCanvas.globalImg[12], false);
                    MDraw.drawRotate(canvas, (MCanvas.midX - 300.0F) + this.frameCount2 % 20, MCanvas.midY, 180, 1.5F, 200 - ((this.frameCount2 % 20) * 8), MCanvas.globalImg[12], false);
                } else if (nextStage == 2) {
                    MDraw.drawRotate(canvas, MCanvas.midX + 550.0F, (MCanvas.midY - 220.0F) + this.frameCount2 % 20, 270, 0.5F, 200, MCanvas.globalImg[12], false);
                    MDraw.drawRotate(canvas, MCanvas.midX, (MCanvas.midY - 200.0F) + this.frameCount2 % 20, 270, 1.5F, 200 - ((this.frameCount2 % 20) * 8), MCanvas.globalImg[12], false);
                } else if (nextStage == 3) {
                    MDraw.drawRotate(canvas, MCanvas.midX + 550.0F, (MCanvas.midY - 220.0F) - this.frameCount2 % 20, 90, 0.5F, 200, MCanvas.globalImg[12], false);
                    MDraw.drawRotate(canvas, MCanvas.midX - 160.0F, (MCanvas.midY + 200.0F) - this.frameCount2 % 20, 90, 1.5F, 200 - ((this.frameCount2 % 20) * 8), MCanvas.globalImg[12], false);
                }
            }
        }
        // Stage 0 draws no boss panel; it marks NPCs whose quest status is 1 or 4, and status-3
        // quests of kind 4.
        if (this.stageIdx == 0) {
            for (int i = 0; i < 15; i++) {
                Npc[] npcList = this.npcs;
                if (npcList[i] != null && npcList[i].mon != null) {
                    Quest npcQuest = npcList[i].quest;
                    if (npcQuest != null) {
                        byte qs = npcQuest.status;
                        if (qs == 1 || qs == 4) {
                            int drawX = MMain.getPercent((int) this.npcs[i].mon.mapX, 160, 2800);
                            int drawY = MMain.getPercent((int) this.npcs[i].mon.mapY, 80, 1400);
                            if (npcQuest.status == 1) {
                                // The icon scale pulses from 0.40 to 0.59 over each 20-frame
                                // cycle.
                                MDraw.drawScaleImage(canvas, panelX + drawX, 100.0F + drawY, MCanvas.globalImg[8], (this.frameCount2 % 20 * 0.01F) + 0.4F, 0, 0);
                            } else {
                                if (this.guiImages != null && this.guiImages[5] != null) {
                                    MDraw.drawScaleImage(canvas, panelX + drawX, 100.0F + drawY, this.guiImages[5], (this.frameCount2 % 20 * 0.01F) + 0.4F, 0, 0);
                                }
                            }
                            if (this.frameCount2 % 20 > 5) {
                                // For remainders 6 to 19 the ring grows from 1.2 to 3.8 while its
                                // alpha drops from 234 to 26.
                                MDraw.drawScaleImage(canvas, panelX + drawX, 100.0F + drawY, MCanvas.globalImg[6], (1.0F + ((this.frameCount2 % 20 - 5) * 0.2F)), 250 - ((this.frameCount2 % 20 - 5) * 16));
                            }
                        } else if (qs == 3 && npcQuest.kind == 4) {
                            int drawX = MMain.getPercent((int) npcList[i].mon.mapX, 160, 2800);
                            int drawY = MMain.getPercent((int) this.npcs[i].mon.mapY, 80, 1400);
                            if (this.guiImages != null && this.guiImages[5] != null) {
                                MDraw.drawScaleImage(canvas, panelX + drawX, 100.0F + drawY, this.guiImages[5], (this.frameCount2 % 20 * 0.01F) + 0.4F, 0, 0);
                            }
                            // This ring starts at remainder 0, so it runs from scale 1.0 and alpha
                            // 250 to scale 3.8 and alpha 26 at remainder 14.
                            if (this.frameCount2 % 20 < 15) {
                                MDraw.drawScaleImage(canvas, panelX + drawX, 100.0F + drawY, MCanvas.globalImg[6], 1.0F + (this.frameCount2 % 20 * 0.2F), 250 - ((this.frameCount2 % 20) * 16));
                            }
                        }
                    }
                }
            }
        } else {
            if (!this.locked) {
                // The panel appears only when the stage is not behind MMain.STAGE_NO and the frame
                // image exists.
                if (!(this.guiImages == null || this.guiImages[30] == null || MMain.STAGE_NO > this.stageIdx)) {
                    MDraw.drawScaleImage(canvas, centerX, 230.0F, this.guiImages[30], 1.0F, 0, 0);
                    // Boss progress is BATTLE_STAT measured against this stage's stat on a 1000
                    // scale and capped at 1000; the bar maps it onto 160 pixels.
                    float bossHp = MMain.getPercentFloat(1000.0F, MMain.BATTLE_STAT, Data.stageStats[this.stageIdx]);
                    if (bossHp > 1000.0F) {
                        bossHp = 1000.0F;
                    }
                    int barWidth = (int) MMain.getPercentFloat(160.0F, bossHp, 1000.0F);
                    // Exactly 1000 gives a pulsing bar whose alpha runs from 150 to 208 over 30
                    // frames; 900 or more and lower values get their own fixed colours.
                    if (bossHp == 1000.0F) {
                        MDraw.fillRect(canvas, centerX - 80 + 0, 225.0F, barWidth, 14, -16712424, (this.frameCount2 % 30 * 2) + 150);
                    } else if (bossHp >= 900.0F) {
                        MDraw.fillRect(canvas, centerX - 80, 225.0F, barWidth, 14, -401663, 200);
                    } else {
                        MDraw.fillRect(canvas, centerX - 80, 225.0F, barWidth, 14, -9211021, 200);
                    }
                    MDraw.drawShadowString(canvas, centerX - 70.0F, 235.0F, MMain.getStrByFloat((int) bossHp, 10) + "%", 18, -1, 0);
                    if (this.bannerTick == 2) {
                        MDraw.drawRelic(canvas, 2, centerX + 70.0F, 195.0F, 0.4F, false, 0);
                    } else {
                        MDraw.drawShadowString(canvas, 70 + centerX, 235.0F, MCanvas.strGlobal[this.bannerTick + 6 + 1], 28, Data.colors[this.bannerTick + 1], 1);
                    }
                    MDraw.drawScaleImage(canvas, centerX, 270.0F, this.guiImages[30], 1.0F, 0, 0);
                    // The hero-level bar compares heroLv with bonusMinLv, capped at 100, so a
                    // higher level still fills all 160 pixels.
                    int hPercent = MMain.getPercent(100, MMain.heroLv, this.bonusMinLv);
                    if (hPercent > 100) {
                        hPercent = 100;
                    }
                    int lvBarWidth = MMain.getPercent(160, hPercent, 100);
                    MDraw.fillRect(canvas, centerX - 80, 265.0F, lvBarWidth, 14, Data.colors[5], 200);
                    MDraw.drawShadowString(canvas, centerX - 70.0F, 275.0F, hPercent + "%", 18, -1, 0);
                    MDraw.drawShadowString(canvas, centerX + 70.0F, 275.0F, "BOSS", 22, -65536, 1);
                }
            }
        }
        if (this.helpState > 0) {
            int talkW = 300;
            int talkH = 100;
            // States 1 to 4 pass 80, 90, 100 and 110 as the size factor, so the bubble grows from
            // the 300 by 100 base. From state 5 on it uses the fixed base size and the text
            // appears.
            if (this.helpState < 5) {
                talkW = MMain.getPercent(300, (this.helpState * 10) + 70, 100);
                talkH = MMain.getPercent(100, (this.helpState * 10) + 70, 100);
            }
            if (this.helpStageType == 0) {
                // The bubble's centre is kept fixed at midX+630 by subtracting half its current
                // width and height.
                MDraw.drawTalkdRect(canvas, (((int) MCanvas.midX + 480) + 150) - (talkW / 2), (((int) MCanvas.midY - 200) + 50) - (talkH / 2), talkW, talkH);
                if (this.helpState > 4) {
                    MDraw.drawLineStringCenter(canvas, MCanvas.strTutorial[6], MCanvas.midX + 480.0F, MCanvas.midY - 200.0F, 18, -15463935);
                }
            } else if (this.helpStageType == 1) {
                MDraw.drawTalkdRect(canvas, (((int) MCanvas.midX + 480) + 150) - (talkW / 2), (((int) MCanvas.midY - 170) + 50) - (talkH / 2), talkW, talkH);
                if (this.helpState > 4) {
                    MDraw.drawLineStringCenter(canvas, MCanvas.strTutorial[10], MCanvas.midX + 480.0F, MCanvas.midY - 170.0F, 18, -15463935);
                }
            } else if (this.helpStageType == 2) {
                MDraw.drawTalkdRect(canvas, (((int) MCanvas.midX + 480) + 150) - (talkW / 2), (((int) MCanvas.midY - 200) + 50) - (talkH / 2), talkW, talkH);
                if (this.helpState > 4) {
                    MDraw.drawLineStringCenter(canvas, MCanvas.strTutorial[11], MCanvas.midX + 480.0F, MCanvas.midY - 200.0F, 18, -15463935);
                }
            }
        }
    }

    /**
     * Slides in a banner with the current rank and its change, and steps eventStep for the next
     * call.
     */
    private void drawMyRank(Canvas canvas) {
        // For eventStep 0 to 4 the x position moves from -750 to 50 in steps of 200; from 5 on it
        // stays at 250.
        int x = this.eventStep < 5 ? (this.eventStep * 200) - 750 : 250;
        MDraw.drawScaleImage(canvas, x, 30, MCanvas.globalImg[32], 1.0F, 0, 0);
        MDraw.drawString(canvas, x, 50, MCanvas.strInfo[44], 25, -1, 1);
        String strRank = this.currentRank + MCanvas.strInfo[45];
        float textLen = MMain.getTextLen(strRank, 27);
        MDraw.drawString(canvas, x + textLen, 50, strRank, 27, Data.colors[1], 0);
        float offset = textLen + MMain.getTextLen(strRank, 27);
        // A non-negative change is shown as "+" and blinks off for 3 of every 15 steps; a negative
        // change is shown steadily with its absolute value.
        int changeRank = this.fadeStep == 0 ? this.currentRank : this.fadeStep - this.currentRank;
        if (changeRank >= 0) {
            if (this.eventStep % 15 < 12) {
                MDraw.drawString(canvas, x + offset + 40.0F, 50, "( + " + changeRank + " )", 24, -13042174, 0);
            }
        } else {
            MDraw.drawString(canvas, x + offset + 40.0F, 50, "( - " + Math.abs(changeRank) + " )", 24, -65536, 0);
        }
        this.eventStep++;
        // The animation restarts every 91 calls, so the banner slides in again each cycle.
        if (this.eventStep > 90) {
            this.eventStep = 0;
        }
    }

    /**
     * Draws a 640 by 280 arena result panel centred on midX, with the headline, score gained,
     * win/loss record, progress toward the level's maximum score and the arena equipment icon.
     */
    private void drawPvpPop(Canvas canvas) {
        // Without popup texts the whole panel is skipped. The texts at index 2 to 4 are still
        // null-checked one by one.
        if (this.menu.popupTexts == null) {
            return;
        }
        float x = MCanvas.midX - 320;
        float y = MCanvas.midY - 180.0F;
        MDraw.fillRect(canvas, x, y, 640, 280, -16777216, 150);
        MDraw.drawStrokeRect(canvas, x, y, 640, 280, 5, -88063, 150);
        MDraw.fillRect(canvas, x + 20.0F, y + 100.0F, 600, 160, -16777216, 150);
        MDraw.drawScaleImage(canvas, (MCanvas.midX - 320) + 70.0F, y + 40.0F, this.bitmaps[9], 0.6F, 0, 0);
        MDraw.drawString(canvas, (MCanvas.midX - 320) + 70.0F, y + 90.0F, MCanvas.strMenuName[9], 25, -1, 2);
        if (this.auxCounter == 1 && this.menu.popupTexts != null && this.menu.popupTexts[2] != null) {
            MDraw.drawString(canvas, MCanvas.midX, y + 70.0F, this.menu.popupTexts[2], 32, Data.colors[1], 2);
        } else if (this.auxCounter == 0 && this.menu.popupTexts != null && this.menu.popupTexts[3] != null) {
            MDraw.drawString(canvas, MCanvas.midX, y + 70.0F, this.menu.popupTexts[3], 32, -4473925, 2);
        }
        float ty = 150.0F + y;
        MDraw.drawString(canvas, 120.0F + x, ty, MCanvas.strInfo[23], 28, -77567, 1);
        // Shows only the score gained since arenaBaseScore was recorded.
        MDraw.drawString(canvas, 125.0F + x, ty, "" + (MMain.ARENA_SCORE - this.arenaBaseScore), 26, -1, 0);
        float winW = x + 480.0F;
        MDraw.drawString(canvas, winW, ty, MMain.ARENA_WIN + MCanvas.strInfo[24] + " / " + MMain.ARENA_LOSE + MCanvas.strInfo[25], 21, -4473925, 1);
        int maxScore = Data.arenaMaxScores[MMain.arenaLv];
        // Scales the current arena score against Data.arenaMaxScores for the current arena level
        // onto a 450-pixel bar.
        int scoreBarW = MMain.getPercent(450, MMain.ARENA_SCORE, maxScore);
        MDraw.drawStat(canvas, x + 40.0F, y + 170.0F, MCanvas.imgBar[0], MCanvas.imgBar[2], scoreBarW, 1.5F);
        MDraw.drawString(canvas, winW, y + 205.0F, MMain.ARENA_SCORE + " / " + maxScore, 23, -1, 1);
        // The equipment box sits 130 pixels inside the panel's right edge.
        float equipX = (x + 640) - 130.0F;
        MDraw.fillRect(canvas, equipX, y + 110.0F, 110, 110, -1, 100);
        MDraw.drawEquip(canvas, 6, MMain.arenaLv, equipX + 50.0F, y + 110.0F + 10.0F, 0.7F, false, false);
        if (this.menu.popupTexts != null && this.menu.popupTexts[4] != null) {
            MDraw.drawString(canvas, MCanvas.midX, y + 250.0F, this.menu.popupTexts[4], 22, -9211021, 2);
        }
    }

    /**
     * Lists quests with status 2 to 5 down the left edge, 22 pixels per row, in quest index order,
     * and records whether any of them is ready.
     */
    private void drawQuest(Canvas canvas) {
        // Cleared first, so a frame with no status-4 or status-5 quest leaves it false.
        this.hasReadyQuest = false;
        int rowCount = 0;
        for (int n = 0; n < 38; n++) {
            if (this.quests[n] != null) {
                byte status = this.quests[n].status;
                if (2<=status && status<=5) {
                    MDraw.drawScaleImage(canvas, 30.0F, MCanvas.midY - 173.0F + (rowCount * 22), MCanvas.globalImg[31], 0.5F, 0, 2);
                    String strDec = this.quests[n].getStrDec();
                    // Status 4 and 5 get a different text colour and icon, and they set
                    // hasReadyQuest.
                    if (status >=4) {
                        MDraw.drawString(canvas, 50.0F, MCanvas.midY - 175.0F + (rowCount * 22), strDec, 17, -13042174, 0);
                        MDraw.drawScaleImage(canvas, 30.0F, MCanvas.midY - 172.0F + (rowCount * 22), MCanvas.globalImg[2], 0.6F, 0, 2);
                        this.hasReadyQuest = true;
                    } else {
                        MDraw.drawString(canvas, 50.0F, MCanvas.midY - 175.0F + (rowCount * 22), strDec, 17, Data.colors[1], 0);
                        MDraw.drawScaleImage(canvas, 30.0F, MCanvas.midY - 172.0F + (rowCount * 22), MCanvas.globalImg[31], 0.5F, 0, 2);
                    }
                    // Only drawn quests move the row down, so skipped slots leave no gaps.
                    rowCount++;
                }
            }
        }
    }
}
