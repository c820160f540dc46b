/*
 * Sets up the town's non-player characters and draws the dungeon entry popup. Each character in
 * createNpc takes the next animation slot at petCount and gets an Animation2 and a Mon stored at a
 * fixed index. The Mon is placed with create, and an Npc is then built from the Mon's resulting
 * position, so an Npc's index always matches its Mon's index. Data.flags[26] and Data.flags[33]
 * choose between variants of two characters. drawDungeonPop only reads state: stageIdx, bufScale,
 * equipScale, relicCounts, frameCount2 and the shared screen centre midX/midY.
 */
package com.norrivex.hero.immortal.blade;
import android.graphics.Canvas;

public class GameCanvas extends MCanvas {
    /**
     * Indexed by petCount, not by NPC index; createNpc fills one entry per character, so the array
     * needs room for petCount plus thirteen.
     */
    public Animation2[] animations;
    public float bufScale;
    public float equipScale;
    public int frameCount2;
    public Mon[] monsters;
    public Npc[] npcs;
    public int petCount;
    /**
     * createNpc sets each entry to its own index, so slot n always maps to animation n.
     */
    public int[] petSlots;
    public float scrollX;
    public float scrollY2;
    /**
     * drawDungeonPop shows stageIdx minus 99 as the floor number, so stageIdx 100 is floor 1.
     */
    public int stageIdx;
    public boolean autoSell;
    /**
     * One count per relic type; drawDungeonPop lays the ten entries out as two rows of five.
     */
    public byte[] relicCounts = new byte[10];
    public int activeMonCount;
    /**
     * Base point for NPCs placed relative to the spawn area; the other NPCs use fixed map points
     * shifted by scroll.
     */
    public float spawnBaseX;
    public float spawnBaseY;

    // Builds the town NPCs: each gets its own animation slot, a backing Mon and an Npc wrapper.
    private void createNpc() {
        // Each block writes animations and petSlots at the current petCount before incrementing
        // it, because the Mon built next must capture that same slot.
        this.animations[this.petCount] = new Animation2(MMain.loadMonImages("mon/0", 5), 7);
        this.animations[this.petCount].shadowImage = imgShadow[5];
        this.petSlots[this.petCount] = this.petCount;
        this.monsters[0] = new Mon(this, this.animations[this.petCount], 0, (byte) 7, (byte) 0);
        this.petCount++;
        // The same random index goes to getSpawnX and getSpawnY, so the X and Y offsets always
        // come from one matching spawn point.
        int iRnd = MMain.getRandomInt(9);
        this.monsters[0].create(this.spawnBaseX + getSpawnX(iRnd), this.spawnBaseY + getSpawnY(iRnd));
        this.activeMonCount++;
        // Npc reads posX/posY only after create has run, so create must come first or the Npc
        // would be placed at the Mon's earlier coordinates.
        this.npcs[0] = new Npc(this.monsters[0], 0, strNpcTalk0, this.monsters[0].posX, this.monsters[0].posY);
        this.animations[this.petCount] = new Animation2(MMain.loadNpcImages("npc/1"), 17);
        this.animations[this.petCount].shadowImage = imgShadow[5];
        this.petSlots[this.petCount] = this.petCount;
        this.animations[this.petCount].dirH = 1;
        this.monsters[1] = new Mon(this, this.animations[this.petCount], 200, (byte) 17, (byte) 1);
        this.petCount++;
        // Fixed map points are converted to screen-relative positions by subtracting the current
        // scroll; with scrollX 100, x becomes 1500.
        this.monsters[1].create(1600.0f - this.scrollX, 1200.0f - this.scrollY2);
        // With flag 26 set, the Mon is still created and counted in activeMonCount but marked not
        // live, and its Npc below is a placeholder with no Mon or talk text.
        if (Data.flags[26] != 0) {
            this.monsters[1].setLive(false);
        }
        this.activeMonCount++;
        if (Data.flags[26] == 0) {
            this.npcs[1] = new Npc(this.monsters[1], 1, strNpcTalk2, this.monsters[1].posX, this.monsters[1].posY);
        } else {
            this.npcs[1] = new Npc(null, 1, null, 0.0f, 0.0f);
        }
        // Index 2 only ever gets a placeholder Npc; monsters[2] is never assigned here.
        this.npcs[2] = new Npc(null, 2, null, 0.0f, 0.0f);
        this.animations[this.petCount] = new Animation2(MMain.loadNpcImages("npc/4"), 17);
        this.animations[this.petCount].shadowImage = imgShadow[5];
        this.animations[this.petCount].dirH = 1;
        this.petSlots[this.petCount] = this.petCount;
        this.monsters[3] = new Mon(this, this.animations[this.petCount], 200, (byte) 17, (byte) 3);
        this.petCount++;
        this.monsters[3].create(2350.0f - this.scrollX, 600.0f - this.scrollY2);
        this.activeMonCount++;
        this.npcs[3] = new Npc(this.monsters[3], 3, null, this.monsters[3].posX, this.monsters[3].posY);
        // Flag 33 equal to 5 selects the npc/13 character at index 9, loaded with loadNpcImages2.
        // Otherwise the npc/10 character goes at index 4. Either way only one of the two indices
        // is filled, and both use the same spot.
        if (Data.flags[33] == 5) {
            this.animations[this.petCount] = new Animation2(MMain.loadNpcImages2("npc/13"), 8);
            this.animations[this.petCount].shadowImage = imgShadow[5];
            this.petSlots[this.petCount] = this.petCount;
            this.monsters[9] = new Mon(this, this.animations[this.petCount], 200, (byte) 8, (byte) 9);
            this.petCount++;
            this.monsters[9].create(this.spawnBaseX, this.spawnBaseY + 300.0f);
            this.activeMonCount++;
            this.npcs[9] = new Npc(this.monsters[9], 9, strNpcTalk4, this.monsters[9].posX, this.monsters[9].posY);
        } else {
            this.animations[this.petCount] = new Animation2(MMain.loadNpcImages("npc/10"), 17);
            this.animations[this.petCount].shadowImage = imgShadow[5];
            this.petSlots[this.petCount] = this.petCount;
            this.monsters[4] = new Mon(this, this.animations[this.petCount], 200, (byte) 17, (byte) 4);
            this.petCount++;
            this.monsters[4].create(this.spawnBaseX, this.spawnBaseY + 300.0f);
            this.activeMonCount++;
            this.npcs[4] = new Npc(this.monsters[4], 4, strNpcTalk3, this.monsters[4].posX, this.monsters[4].posY);
        }
        this.animations[this.petCount] = new Animation2(MMain.loadNpcImages("npc/0"), 17);
        this.animations[this.petCount].shadowImage = imgShadow[5];
        this.petSlots[this.petCount] = this.petCount;
        this.monsters[5] = new Mon(this, this.animations[this.petCount], 100, (byte) 17, (byte) 5);
        this.petCount++;
        // Uses the same spawnBase-plus-300 point as the index 4 or 9 character, so the two start
        // on top of each other.
        this.monsters[5].create(this.spawnBaseX, this.spawnBaseY + 300.0f);
        this.activeMonCount++;
        this.npcs[5] = new Npc(this.monsters[5], 5, strNpcTalk1, this.monsters[5].posX, this.monsters[5].posY);
        this.animations[this.petCount] = new Animation2(MMain.loadNpcImages("npc/6"), 17);
        this.animations[this.petCount].shadowImage = imgShadow[5];
        this.petSlots[this.petCount] = this.petCount;
        this.monsters[6] = new Mon(this, this.animations[this.petCount], 200, (byte) 17, (byte) 6);
        this.petCount++;
        this.monsters[6].create(900.0f - this.scrollX, 400.0f - this.scrollY2);
        this.activeMonCount++;
        this.npcs[6] = new Npc(this.monsters[6], 6, null, this.monsters[6].posX, this.monsters[6].posY);
        this.animations[this.petCount] = new Animation2(MMain.loadNpcImages("npc/7"), 17);
        this.animations[this.petCount].shadowImage = imgShadow[5];
        this.petSlots[this.petCount] = this.petCount;
        this.monsters[7] = new Mon(this, this.animations[this.petCount], 200, (byte) 17, (byte) 7);
        this.petCount++;
        this.monsters[7].create(300.0f - this.scrollX, 450.0f - this.scrollY2);
        this.activeMonCount++;
        this.npcs[7] = new Npc(this.monsters[7], 7, null, this.monsters[7].posX, this.monsters[7].posY);
        this.animations[this.petCount] = new Animation2(MMain.loadNpcImages("npc/8"), 17);
        this.animations[this.petCount].shadowImage = imgShadow[5];
        this.petSlots[this.petCount] = this.petCount;
        this.monsters[8] = new Mon(this, this.animations[this.petCount], 200, (byte) 17, (byte) 8);
        this.petCount++;
        this.monsters[8].create(350.0f - this.scrollX, 1000.0f - this.scrollY2);
        this.activeMonCount++;
        this.npcs[8] = new Npc(this.monsters[8], 8, null, this.monsters[8].posX, this.monsters[8].posY);
        this.animations[this.petCount] = new Animation2(MMain.loadNpcImages("npc/5"), 17);
        this.animations[this.petCount].shadowImage = imgShadow[5];
        this.petSlots[this.petCount] = this.petCount;
        // Index 14 is filled before 10 to 13; slot order follows creation order, not NPC index.
        this.monsters[14] = new Mon(this, this.animations[this.petCount], 200, (byte) 17, (byte) 14);
        this.petCount++;
        this.monsters[14].create(2500.0f - this.scrollX, 450.0f - this.scrollY2);
        this.activeMonCount++;
        this.npcs[14] = new Npc(this.monsters[14], 14, null, this.monsters[14].posX, this.monsters[14].posY);
        this.animations[this.petCount] = new Animation2(MMain.loadNpcImages("npc/2"), 17);
        this.animations[this.petCount].shadowImage = imgShadow[5];
        this.petSlots[this.petCount] = this.petCount;
        this.monsters[10] = new Mon(this, this.animations[this.petCount], 200, (byte) 17, (byte) 10);
        this.petCount++;
        this.monsters[10].create(600.0f - this.scrollX, 400.0f - this.scrollY2);
        this.activeMonCount++;
        this.npcs[10] = new Npc(this.monsters[10], 10, null, this.monsters[10].posX, this.monsters[10].posY);
        this.animations[this.petCount] = new Animation2(MMain.loadNpcImages("npc/3"), 17);
        this.animations[this.petCount].shadowImage = imgShadow[5];
        this.petSlots[this.petCount] = this.petCount;
        this.monsters[11] = new Mon(this, this.animations[this.petCount], 200, (byte) 17, (byte) 11);
        this.petCount++;
        this.monsters[11].create(1000.0f - this.scrollX, 1150.0f - this.scrollY2);
        this.activeMonCount++;
        this.npcs[11] = new Npc(this.monsters[11], 11, null, this.monsters[11].posX, this.monsters[11].posY);
        // Like index 0, this one uses the monster image loader and a random spawn offset, here
        // drawn from getRandomInt(4).
        this.animations[this.petCount] = new Animation2(MMain.loadMonImages("npc/9", 5), 7);
        this.animations[this.petCount].shadowImage = imgShadow[5];
        this.petSlots[this.petCount] = this.petCount;
        this.monsters[12] = new Mon(this, this.animations[this.petCount], 10, (byte) 7, (byte) 12);
        this.petCount++;
        int iRnd2 = MMain.getRandomInt(4);
        this.monsters[12].create(this.spawnBaseX + getSpawnX(iRnd2), this.spawnBaseY + getSpawnY(iRnd2));
        this.activeMonCount++;
        this.npcs[12] = new Npc(this.monsters[12], 12, null, this.monsters[12].posX, this.monsters[12].posY);
        this.animations[this.petCount] = new Animation2(MMain.loadNpcImages("npc/12"), 17);
        this.animations[this.petCount].shadowImage = imgShadow[5];
        this.petSlots[this.petCount] = this.petCount;
        this.monsters[13] = new Mon(this, this.animations[this.petCount], 200, (byte) 17, (byte) 13);
        this.petCount++;
        this.monsters[13].create(700.0f - this.scrollX, 1100.0f - this.scrollY2);
        this.activeMonCount++;
        this.npcs[13] = new Npc(this.monsters[13], 13, null, this.monsters[13].posX, this.monsters[13].posY);
    }

    /**
     * Spawns one fire effect at the point, then three smog puffs spread along x. For x = 100 the
     * puffs land at 75, 100 and 125, each lifted by a random multiple of 5.
     */
    private void createTouchEff(float x, float y) {
        createFireEff(x, y, 10, (byte) -1);
        for (int i = 0; i < 3; i++) {
            createSmogEff((x - 25.0f) + (i * 25), y - (MMain.getRandomInt(5) * 5), 4);
        }
    }

    private void drawDungeonPop(Canvas canvas) {
        // The popup is 680 by 500 and centred horizontally on midX; its top sits 180 above midY.
        float fX = midX - 340;
        float fY = midY - 180.0f;
        MDraw.fillRect(canvas, fX, fY, 680, 500, -16777216, 150);
        MDraw.drawStrokeRect(canvas, fX, fY, 680, 500, 5, -88063, 150);
        MDraw.fillRect(canvas, fX + 20.0f, fY + 100.0f, 640, 380, -16777216, 150);
        MDraw.fillRect(canvas, fX + 40.0f, fY + 200.0f, 600, 180, -1, 20);
        MDraw.drawScaleImage(canvas, midX - 200.0f, fY + 40.0f, globalImg[20], 1.0f, 0, 0);
        MDraw.drawString(canvas, midX - 200.0f, fY + 30.0f, strMenuName[51], 20, -1, 2);
        float y2 = 80.0f + fY;
        // Example: stageIdx 105 gives floor 6, which is shown in large text and reused in the
        // labels below.
        int iTmpFloor = this.stageIdx - 99;
        MDraw.drawString(canvas, midX - 200.0f, y2, "" + iTmpFloor, 40, -1, 2);
        // When the floor is above MMain.TOT_DUNGEONCLEAR, a rotating image is drawn at angle
        // stateCount times 8, with larger highlighted labels. Otherwise the same labels are drawn
        // smaller and static.
        if (iTmpFloor > MMain.TOT_DUNGEONCLEAR) {
            MDraw.drawRotate(canvas, midX + 140.0f, fY + 60.0f, stateCount * 8, 2.0f, 200, globalImg[11], false);
            // Blinks the label: it is visible for the first 10 of every 20 values of frameCount2.
            if (this.frameCount2 % 20 < 10) {
                MDraw.drawString(canvas, midX + 140.0f, fY + 40.0f, strMenuPopInfo[54], 34, -134143, 2);
            }
            MDraw.drawString(canvas, midX + 140.0f, y2, strMenuName[51] + " " + iTmpFloor, 32, -1, 2);
        } else {
            MDraw.drawString(canvas, midX + 140.0f, fY + 40.0f, strMenuPopInfo[54], 28, -9211021, 2);
            MDraw.drawString(canvas, midX + 140.0f, y2, strMenuName[51] + " " + iTmpFloor, 28, -1, 2);
        }
        MDraw.drawString(canvas, midX, fY + 140.0f, strMenuPopInfo[55], 22, -4473925, 2);
        MDraw.drawScaleImage(canvas, midX - 250.0f, fY + 160.0f, imgItem[0], 0.7f, 0, 0);
        // bufScale and equipScale are formatted with getStrByNum and drawn beside imgItem[0] and
        // imgItem[1] respectively.
        MDraw.drawString(canvas, midX - 210.0f, fY + 170.0f, MMain.getStrByNum(this.bufScale), 26, -134143, 0);
        MDraw.drawScaleImage(canvas, midX + 120.0f, fY + 160.0f, imgItem[1], 0.7f, 0, 0);
        MDraw.drawString(canvas, midX + 160.0f, fY + 170.0f, MMain.getStrByNum(this.equipScale), 26, -1, 0);
        MDraw.drawString(canvas, midX, fY + 210.0f, strMenuPopInfo[56], 22, -4473925, 2);
        for (int i = 0; i < 10; i++) {
            // Column is i % 5 at a 120 step from midX minus 240, and row is i / 5 at a 90 step
            // from midY plus 40. For i = 7 that gives x = midX and y = midY + 130.
            float x = midX - 240.0f + ((i % 5) * 120);
            float y3 = midY + 40.0f + ((i / 5) * 90);
            // Owned relics are drawn at 0.7 scale, shifted up-left by 20 to stay centred, with an
            // "X" count below. Relics with a zero or negative count are drawn at 0.5 scale with
            // the true flag and no count.
            if (this.relicCounts[i] > 0) {
                MDraw.drawRelic(canvas, i, x - 20.0f, y3 - 20.0f, 0.7f, false, 0);
                MDraw.drawShadowString(canvas, x - 20.0f, y3 + 50.0f, "X" + ((int) this.relicCounts[i]), 28, -1, 2);
            } else {
                MDraw.drawRelic(canvas, i, x, y3, 0.5f, true, 0);
            }
        }
        // The button is drawn 70 above the panel's bottom edge (fY + 500), with its label 10
        // lower.
        MDraw.drawScaleImage(canvas, midX, (fY + 500) - 70.0f, imgButton[2], 1.0f, 0, 0);
        MDraw.drawString(canvas, midX, (fY + 500) - 60.0f, strGlobal[0], 30, -1, 2);
    }

}
