/*
 * Holds the main play screen's state as public fields and provides the setters that change it for
 * talks, rewards, arena, raid, riders, potions and spawns. Most setters start a state by setting a
 * counter such as cooldownTimer, bossDelay, talkTimer2 or shakeTimer to 1. They also check
 * counters and flags such as locked, busy and bossLock before acting. Progress is kept in MMain
 * statics and Data arrays and is saved at once through the save methods. The heroIds and petSlots
 * index arrays are reordered by Y, and server JSON for arena and raid is read into floorNames,
 * labels and aiEquipData.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameCanvas extends MCanvas {

    public int animFrame;
    public int scrollY;
    public Menu menu;
    public int bossHp;
    public Animation2[] animations;
    public boolean isHeroDead;
    public float talkX;
    public float rectX;
    public boolean isDrawing;
    public float talkY;
    public float rectY;
    public Mon[] monsters;
    public float explodeRadius;
    public byte fireDir;
    public int talkTimer;
    public float fadeScale;
    public Hero mainHero;
    public int goldBonus;
    public boolean isBossStage;
    public int bossWaitTimer;
    public Hero[] heroes;
    public int actionCooldown;
    public Bitmap bossImage;
    public int autoMoveTimer;
    public int aliveTimer;
    public boolean locked;
    public Hero lastRuneHero;
    public int bubbleTimer;
    public boolean busy;
    public String bubbleText;
    public int cooldownTimer;
    public int listScrollMax;
    public int[] heroIds;
    public char[] rewardChars;
    public int[] petSlots;
    public Bitmap npcImage;
    public String bannerText;
    public EffectSword swordEffect;
    public boolean[] questDone;
    public int bannerTimer2;
    public int monCount;
    public boolean fadeFlag;
    public int heroCount;
    public String alarmText;
    public String duelName;
    public int stageIdx;
    public int alarmShow;
    public int bufOffset;
    public int floorLimit;
    public ArrayList<String> floorNames;
    public int fireOffset;
    public EffectBeam[] beamEffects;
    public int beamCount;
    public int beamLevel;
    public int offlineItemNo;
    public int arenaBaseScore;
    public int equipIndex;
    public int auxCounter;
    public Npc[] npcs;
    public int npcLimit;
    public int lastHighScore;
    public Quest[] quests;
    public boolean spareFlag;
    public Bitmap spareImage;
    public int spareCount;
    public int spareValue;
    public float cameraShake;
    public byte[] aiEquipData;
    public int guardTimer;
    public byte gameState;
    public boolean goblinDisabled;
    public String menuText;
    public int holdTimer;
    public Bitmap[] spareImages;
    public int bossTimer;
    public byte radeState;
    public int orbIndex;
    public int bossDelay;
    public String[] labels;
    public int levelUpTimer;
    public int questItemId;
    public int effectCount;
    public boolean bossLock;
    public int gemIdx;
    public boolean busy2;
    public int heroSpawnTimer;
    public boolean firstVisit;
    public int screenFlash;
    public int npcTalkIdx;
    public int enterTimer;
    public String talkText;
    public int shakeTimer;
    public int mapFlag;
    public int talkTimer2;
    public boolean[] flagsA = {false, false, false, false, false};
    public int[] runeIds = {0, 0, 0};
    public int[] runeIds2 = {0, 0, 0};
    public int[] hitTimers = {0, 0, 0};
    public int[] hitRuneIds = {0, 0, 0};
    public int[] itemIds = {0, 0, 0, 0, 0};
    public float[] radeDamage = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
    public MString messageBox;

    /**
     * Nothing happens while cooldownTimer is positive or busy or locked is set, and while fadeFlag
     * is set only tipType 12 gets through. A tipType of -1 means no face image is loaded. Any
     * other value indexes Data.npcFaceIds, so it must be within that array.
     */
    public void setNpcTalk(int tipType, String npcTalkStr) {
        if (cooldownTimer <= 0 && !busy && !locked) {
            if (fadeFlag && tipType != 12)
                return;
            messageBox.resetPop();

            fireDir = (byte) tipType;
            rewardChars = null;
            System.gc();
            rewardChars = npcTalkStr.toCharArray();
            // Because cooldownTimer is set to 1, a second call is rejected by the guard above
            // until the counter is back at 0 or below. listScrollMax holds the text length in
            // chars.
            cooldownTimer = 1;
            listScrollMax = rewardChars.length;
            if (tipType != -1) {
                npcImage = MMain.loadImage("npc/" + (int) Data.npcFaceIds[tipType]);
            }
        }
    }

    /**
     * Takes the offline result from fields already filled in: floorLimit + npcLimit becomes the
     * hero level, beamLevel becomes the exp, cameraShake is added to the gold and offlineItemNo
     * goes to resetItem.
     */
    public void setOfflineReward() {
        if (floorLimit + npcLimit < 330) {
            // Skill points are given only when the new level is under 330. For example, floorLimit
            // 23 and npcLimit 7 give (3 + 7) / 5 = 2 points. A sum under 5 gives 0 points and
            // skips the save.
            int point = (floorLimit % 10 + npcLimit) / 5;
            if (point > 0) {
                MMain.TOT_SKILLPOINT += point;
                MMain.CUR_SKILLPOINT += point;
                saveGameData();
            }
        }

        if (npcLimit > 0) {
            MMain.heroLv = mainHero.level = floorLimit + npcLimit;
            // Index 0 is skipped, and each of skills 1 to 14 that chkUnlock accepts at the new
            // level adds one to skillCount.
            for (int i = 1; i < 15; i++) {
                if (mainHero.skills[i].chkUnlock(MMain.heroLv)) {
                    mainHero.skillCount++;
                }
            }
            createHeroBuf(mainHero, 1, 120, 1.0f);
            levelUpTimer = 1;
            saveQuickData();
            mainHero.expNeeded = getHeroLvupEXP(MMain.heroLv);
        }

        // Exp is set, not added, and this happens even when npcLimit is 0.
        mainHero.exp = mainHero.expDisplay = MMain.HERO_EXP = beamLevel;
        createGem(5, midX, midY, 0.5f);

        MMain.TOT_GOLD += cameraShake;
        MMain.OFFLINE_TIME = MMain.getCurTime();
        resetItem((byte) 1, offlineItemNo, true, true);
        saveItemData();
        saveEtcData(true);
        MMain.ON_SLEEP = false;
        saveOptData();

        // The menu state goes back to -1 only when chkRewards returns false.
        if (!chkRewards()) {
            menu.setState((byte) -1);
        }
        chkTutorialTitle();
    }

    /**
     * Expects an object whose "pvp" array holds strings: a name, then an int for bufOffset, then
     * one value per Data.pvpStats entry from index 2, each cast to byte. Any missing or
     * non-numeric element throws and the error is printed. In that case the score cost and the
     * save are skipped, but floorNames keeps whatever was already read.
     */
    public void setPvpData(String pvp) {
        floorNames = null;
        floorNames = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONObject(pvp).getJSONArray("pvp");
            for (int i = 0; i < jsonArray.length(); i++) {
                floorNames.add(jsonArray.getString(i));
            }
            duelName = floorNames.get(0);
            bufOffset = Integer.parseInt(floorNames.get(1));
            for (int i = 0; i < Data.pvpStats.length; i++) {
                Data.pvpStats[i] = (byte) Integer.parseInt(floorNames.get(i + 2));
            }
            // The 30 points are taken only when the score is not negative, so a score of 10
            // becomes -20. setPvpPop clamps at 0 only after its own addition, so a later win
            // brings that score to 40.
            if (MMain.ARENA_SCORE >= 0) {
                MMain.ARENA_SCORE -= 30;
            }
            saveGameData();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * fireOffset makes this run once until the field is reset. A type of 1 (win) gives 60, 0
     * (loss) gives 20, -1 gives 40, and any other value gives 0. HIGH_SCORE0 gets ten times that,
     * so a win adds 600. auxCounter keeps the type and arenaBaseScore keeps the points gained.
     */
    public void setPvpPop(int type) {
        if (fireOffset > 0) {
            return;
        }
        fireOffset = 1;
        auxCounter = type;
        int score = 0;
        if (type == 1) {
            score = 60;
            MMain.ARENA_WIN++;
        } else if (type == 0) {
            score = 20;
            MMain.ARENA_LOSE++;
        } else if (type == -1) {
            score = 40;
        }
        MMain.ARENA_SCORE += score;
        if (MMain.ARENA_SCORE < 0) {
            MMain.ARENA_SCORE = 0;
        }
        MMain.HIGH_SCORE0 += score * 10;
        if (MMain.HIGH_SCORE0 < 0) {
            MMain.HIGH_SCORE0 = 0;
        }
        arenaBaseScore = score;
        Data.playCounts[14]++;
        saveGameData();
    }

    /**
     * Does nothing while orbIndex or holdTimer is positive, and return_type values other than 1, 3
     * and 4 are ignored.
     */
    public void setQuest(byte return_type) {
        if (orbIndex > 0 || holdTimer > 0) {
            return;
        }
        switch (return_type) {
        case 1:
            // Case 1 calls isReady on all 38 quests without a null check, so every entry must
            // exist. Quests with status 1 get their npc created if it is missing and their talk
            // set, but only while stageIdx is under 100.
            for (int i = 0; i < 38; i++) {
                quests[i].isReady();
                if (quests[i].status != 1 || stageIdx >= 100) {
                    continue;
                }
                int npcIndex = quests[i].npcIndex;
                if (npcIndex != -1) {
                    if (npcs[npcIndex] == null) {
                        npcs[npcIndex] = new Npc(null, npcIndex, null, -1f, -1f);
                    }

                    quests[i].setTalk(quests[i].talkId, quests[i].npcIndex);
                    // Only the first such quest with stageNo above 0 sets npcTalkIdx. firstVisit
                    // then stops later quests from replacing it.
                    if (!firstVisit && quests[i].stageNo > 0) {
                        npcTalkIdx = npcIndex;
                        firstVisit = true;
                    }
                    messageBox.resetPop();
                }
            }
            break;
        case 3:
            for (int i = 0; i < 38; i++) {
                if (quests[i] == null)
                    continue;
                quests[i].canING();
            }
            break;
        case 4:
            // Case 4 handles status 4 quests through npcIdx and talkNpcId. The talk is set in any
            // gameState, but npc creation and the npcTalkIdx focus happen only in state 1.
            for (int i = 0; i < 38; i++) {
                if (quests[i] == null || quests[i].status != 4) {
                    continue;
                }
                int npcHero = quests[i].npcIdx;
                if (npcHero != -1) {
                    if (gameState == 1) {
                        if (npcs[npcHero] == null) {
                            npcs[npcHero] = new Npc(null, npcHero, null, -1f, -1f);
                        }
                    }
                    quests[i].setTalk(quests[i].talkNpcId, quests[i].npcIdx);
                    if (gameState == 1) {
                        npcTalkIdx = npcHero;
                        firstVisit = true;

                        messageBox.resetPop();
                    }
                }
            }
            break;
        }
    }

    public void setQuestAlram(String msg) {
        alarmText = null;
        System.gc();

        // alarmShow set to 1 starts the alarm display for the new text.
        alarmShow = 1;
        alarmText = msg;
    }

    /**
     * Drops the previous quest-item bitmap before loading the new one from "item/q" plus the
     * index, for example "item/q7" for 7. bossDelay starts the display.
     */
    public void setQuestItem(int igridx) {
        if (bossImage != null) {
            bossImage = null;
            System.gc();
        }
        bossDelay = 1;
        questItemId = igridx;
        bossImage = MMain.loadImage("item/q" + igridx);
        sndPlayer.playSound(45, false);
    }

    /**
     * Mode 0 adds straight to slot 0. Modes 17 to 20 add to slots 1 to 4, scaled through
     * getPercentFloat with 120 and 100, so mode 18 goes to slot 2. Mode 16, modes 1 to 15,
     * negative modes and modes of 21 or more are ignored.
     */
    public void setRadeDamage(int mode, float damage) {
        if (mode == 0) {
            radeDamage[mode] += damage;
        } else if (mode - 16 > 0 && mode - 16 < radeDamage.length) {
            radeDamage[mode - 16] += MMain.getPercentFloat(damage, 120f, 100f);
        }
    }

    public void setRadeEnd(boolean result) {
        radeState = 2;
        isBossStage = result;
        lastHighScore = MMain.HIGH_SCORE1;
        effectCount = 4;

        // effectCount starts at 4 and drops once for each of slots 1 to 4 that slot 0 out-damaged.
        // The result is the number of entries with at least slot 0's damage, and a tie does not
        // count as beaten.
        for (int i = 1; i < 5; i++) {
            if (radeDamage[0] > radeDamage[i]) {
                effectCount--;
            }
        }

        // Reward ids come from a random multiple of 18 plus 10 plus gemIdx, with slots 1 and 2 one
        // lower and slots 3 and 4 set to -1. For example, gemIdx 2 and a random result of 3 give
        // 66 for slot 0 and 65 for slots 1 and 2.
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                itemIds[i] = MMain.getRandomInt(6) * 18 + 10 + gemIdx;
            } else if (i < 3) {
                itemIds[i] = MMain.getRandomInt(6) * 18 + 10 + gemIdx - 1;
            } else {
                itemIds[i] = -1;
            }
        }

        // A win gives gemIdx * 150 + 200 and a loss gives gemIdx * 100 + 100, each plus 50 per
        // entry beaten. With gemIdx 2 and effectCount 1, a win adds 300 + 200 + 150 = 650.
        // lastHighScore keeps the value from before this addition.
        if (isBossStage) {
            MMain.HIGH_SCORE1 += gemIdx * 150 + 200 + (4 - effectCount) * 50;
        } else {
            int addScore = gemIdx * 100 + 100;
            MMain.HIGH_SCORE1 += addScore + (4 - effectCount) * 50;
        }

        if (!isBossStage) {
            if (monsters[0] != null) {
                monsters[0].initStand();
            }
        }
        sndPlayer.stop();
        sndPlayer.playSound(45, false);
        messageBox.popupVisible = false;
    }

    public void setRectEff(float posX, float posY, float rectW, float rectH) {
        rectX = posX;
        rectY = posY;
        // explodeRadius is the width minus 20, so a width of 100 gives 80. fadeScale takes the
        // height, and goldBonus is reset to 0.
        explodeRadius = rectW - 20;
        fadeScale = rectH;
        goldBonus = 0;
    }

    /**
     * Mounting works only while equipIndex is 0 or below. Dismounting sets equipIndex to 1, so
     * later mount calls do nothing until another part resets it. In both directions the newly live
     * body is placed at the other body's position.
     */
    public void setRider(boolean get_on) {
        if (get_on) {
            if (equipIndex <= 0) {
                MMain.GET_ON = true;
                mainHero.rider.setLive(true);
                mainHero.setLive(false);
                mainHero.rider.secenterXY(mainHero.X, mainHero.Y);
            }
        } else {
            MMain.GET_ON = false;
            equipIndex = 1;
            mainHero.rider.setLive(false);
            mainHero.setLive(true);
            mainHero.secenterXY(mainHero.rider.X, mainHero.rider.Y);
        }
    }

    /**
     * menu.selectIdx is used as the rider index. RIDER_NO is set only when it is still -1, so the
     * first rider bought stays selected. Quest 8 moves to status 5 unless it already has status 6.
     */
    public void setRiderPurchase() {
        menu.setPop(true, (byte) menu.selectIdx);
        MenuPop.makeRiderCnt = 1;
        sndPlayer.playSound(29, false);
        if (MMain.RIDER_NO == -1) {
            MMain.RIDER_NO = (byte) menu.selectIdx;
        }
        Data.riderCounts[menu.selectIdx]++;
        saveItemData();

        mainHero.setRiderBody();
        createRider(false);

        if (quests[8].status != 6) {
            Data.questStates[8] = 5;
            quests[8].status = 5;
            saveGameData();
        }
    }

    /**
     * Does nothing when Data.settings[0] is 0. Fills the first of three free slots with pos * 10 +
     * 1, which gives 1, 11 or 21. When all three slots are in use, the rune is dropped.
     */
    public void setRuneInfo(int type) {
        if (Data.settings[0] == 0) {
            return;
        }
        int pos = 0;
        while (pos < runeIds.length) {
            if (runeIds[pos] == 0) {
                runeIds[pos] = (pos * 10) + 1;
                runeIds2[pos] = type;
                break;
            }
            pos++;
        }
    }

    /**
     * Uses the first free hitTimers slot and starts it at 1, 6 or 11, which spaces the three slots
     * apart. The loop limit is runeIds.length, which is 3 like hitTimers. Every call replaces
     * lastRuneHero, so only the latest actor is kept.
     */
    public void setRuneInfo2(int type, Hero actor) {
        int delay = 0;
        while (delay < runeIds.length) {
            if (hitTimers[delay] == 0) {
                hitTimers[delay] = 1 + delay * 5;
                hitRuneIds[delay] = type;
                lastRuneHero = actor;
                break;
            }
            delay++;
        }
    }

    public void setSkillEff(boolean isSuccess) {
        // Only in gameState 1: screenFlash 1 marks success and 2 marks failure.
        if (gameState != 1) return;
        if (isSuccess) screenFlash = 1;
        else screenFlash = 2;
    }

    public void setSkillName(int skillIdx) {
        // No skill bubble is shown while a boss wait or a talk is running.
        if (bossWaitTimer > 0 || talkTimer > 0) return;

        bubbleTimer = 1;
        bubbleText = MCanvas.strSkillInfo[skillIdx];
    }

    public void setTalking(String txt, float posX, float posY, int offsetY) {
        talkTimer2 = 1;
        talkX = posX;
        talkY = posY;
        talkText = null;
        System.gc();

        // scrollY keeps the vertical offset given by the caller. talkTimer2 set to 1 starts the
        // bubble.
        talkText = txt;
        scrollY = offsetY;
    }

    public void setUnlockBossSkill(int skillType) {
        bannerTimer2 = 1;
        // The banner text is built by inserting strMonHelp[skillType] into the bossSkill string.
        bannerText = messageBox.getInsertString(R.string.bossSkill, strMonHelp[skillType]);
    }

    /**
     * Does nothing when Data.settings[0] is 0. Otherwise, for v = 5, animFrame becomes 10 and
     * bossHp becomes 5.
     */
    public void setVib(int v) {
        if (Data.settings[0] == 0) {
            return;
        }
        shakeTimer = 1;
        animFrame = v * 2;
        bossHp = v;
    }

    /**
     * An exchange sort over the first 20 heroIds entries, putting them in ascending Y. heroIds
     * must therefore have at least 20 entries. A pair is swapped only when both heroes exist and
     * are alive, so null or dead entries keep their places.
     */
    public void sortHero() {
        if (heroCount < 2) {
            return;
        }
        int i, j;
        for (i = 0; i < 19; i++) {
            for (j = i + 1; j < 20; j++) {
                Hero h0 = heroes[heroIds[i]];
                Hero h1 = heroes[heroIds[j]];
                if (h0 != null && h1 != null && h0.alive && h1.alive) {
                    if (h0.Y > h1.Y) {
                        int t = heroIds[i];
                        heroIds[i] = heroIds[j];
                        heroIds[j] = t;
                    }
                }
            }
        }
    }

    /**
     * Sorts petSlots by ascending Y of the animations they point to. Slots of -1 and missing or
     * invisible animations are never swapped.
     */
    public void sortMon() {
        int i, j;
        for (i = 0; i < petSlots.length - 1; i++) {
            for (j = i + 1; j < petSlots.length; j++) {
                if (petSlots[i] > -1 && petSlots[j] > -1) {
                    Animation2 mon1 = animations[petSlots[i]];
                    Animation2 mon2 = animations[petSlots[j]];
                    if (mon1 != null && mon2 != null && mon1.visible && mon2.visible) {
                        if (mon1.Y > mon2.Y) {
                            int t = petSlots[i];
                            petSlots[i] = petSlots[j];
                            petSlots[j] = t;
                        }
                    }
                }
            }
        }
    }

    public boolean spawnGoblin() {
        boolean isAdd = false;
        // A goblin may appear only when no popup is open, the game is in state 1, and every listed
        // lock, talk and timer is idle.
        if (menu.popState == -1
                && gameState == 1
                && !locked
                && !bossLock
                && guardTimer <= 0
                && cooldownTimer <= 0
                && !MMain.isNpcTalking
                && !busy2
                && bossWaitTimer <= 0
                && autoMoveTimer <= 0
                && actionCooldown <= 0
                && levelUpTimer <= 0
        ) {
            // Goblins use the slot three below monCount. The x position is midX - 400 plus a
            // random multiple of 800, and y is midY - 50 plus a random multiple of 50. Returns
            // true only when a spawn happened.
            int i = monCount - 3;
            if (monsters[i] != null && !monsters[i].live) {
                monsters[i].create(midX - 400.0f + MMain.getRandomInt(2) * 800, midY - 50.0f + MMain.getRandomInt(3) * 50);
                blinkEffCnt2 = 1;
                bossTimer = 1;
                sndPlayer.playSound(52, false);
                goblinDisabled = true;
                menuText = messageBox.getString(R.string.getinfo4);
                isAdd = true;
            }
        }
        return isAdd;
    }

    //용사 불러오기
    public void spawnHero() {
        // Stops when heroes is null, gameState is above 1 or bossLock is set. From index 2, the
        // first ally with aiMode 4, stageIdx 0 and both timers idle is announced and spawned, at
        // most one per call.
        if (heroes == null) {
            return;
        }
        if (gameState > 1) {
            return;
        }
        if (bossLock) {
            return;
        }
        for (int i = 2; i < heroCount; i++) {
            Hero ally = heroes[i];
            if (ally != null && ally.aiMode == 4 && stageIdx == 0 && ally.offlineTimer <= 0 && ally.stateTimer == 0) {
                setAlram((byte) 2, ally.name, null);
                spawnHero(ally, (byte) 0);
                break;
            }
        }
        // The next try is always rescheduled, even when no ally was spawned: 100 plus a random
        // multiple of 30.
        heroSpawnTimer = 100 + MMain.getRandomInt(20) * 30;
    }

    public void spawnPet() {
        // The pet uses the last monster slot and is placed at random steps of 100 around the
        // center. Its HP is heroLv + 15, and enterTimer counts the spawns.
        int idx = monCount - 1;
        if (monsters[idx] != null && !locked && !monsters[idx].live) {
            monsters[idx].create(midX - 200.0f + MMain.getRandomInt(5) * 100,
                    midY - 200.0f + MMain.getRandomInt(5) * 100);
            monsters[idx].setHP(MMain.heroLv + 15);
            sndPlayer.playSound(52, false);
            enterTimer++;
            blinkEffCnt2 = 1;
            guardTimer = 1;
            menuText = messageBox.getString(R.string.getinfo3);
        }
    }

    /**
     * The "raid" array holds four groups of 7: a name string followed by 6 ints, 28 elements in
     * all. For example, group 2 reads its name from element 14 and elements 15 to 20 into
     * aiEquipData 12 to 17.
     */
    public void startRaid(String fetchText) {
        labels = null;
        System.gc();

        labels = new String[4];
        aiEquipData = new byte[24];

        try {
            JSONObject o = new JSONObject(fetchText);
            JSONArray jArr = o.getJSONArray("raid");
            for (int i = 0; i < labels.length; i++) {
                labels[i] = jArr.getString(i * 7);
            }
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 6; j++) {
                    aiEquipData[i * 6 + j] = (byte) jArr.getInt(i * 7 + 1 + j);
                }
            }
            menu.setState((byte) -1);
            // The key is used only when one is left. The stage number is gemIdx + 300, moved to
            // with mode 4. A parse error skips all of this, leaving labels partly filled.
            if (MMain.TOT_RADEKEY > 0) {
                MMain.TOT_RADEKEY--;
            }
            moveStage(gemIdx + 300, (byte) 4);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public void summonHero() {
        if (heroes == null || heroes[0] == null)
            return;
        heroes[0].setLive(true);
        aliveTimer = 1;
        // Shows at most one hint, chosen in the order listed. The first two share isHeroDead, so
        // only one of them ever shows. isDrawing makes the stage hint one-time, while the last
        // three can repeat on every summon.
        if (!locked) {
            if (beamCount < 2 && !isHeroDead) {
                setMaxTalk(messageBox.getString(R.string.maxTalk0));
                isHeroDead = true;
            } else if ((beamCount == 2 || beamCount == 3) && !isHeroDead) {
                setMaxTalk(messageBox.getString(R.string.maxTalk1));
                isHeroDead = true;
            } else if (eventCnt >= 2000) {
                setMaxTalk(messageBox.getString(R.string.maxTalk4));
            } else if (stageIdx > 8 && !isDrawing) {
                setMaxTalk(messageBox.getString(R.string.maxTalk5));
                isDrawing = true;
            } else if (MMain.heroLv > 29 && menu.openCount == 0) {
                setMaxTalk(messageBox.getString(R.string.maxTalk3));
            } else if (MMain.TOT_SKILLPOINT > 0) {
                setMaxTalk(messageBox.getString(R.string.maxTalk2));
            }
        }
        chkTutorialComplete(7);
        sndPlayer.playSound(Data.heroSounds[1], 1.5f);
    }

    public boolean usePotion(int type) {
        // flagsA[2] is cleared on every call and set only when a non-type-4 item has run out.
        flagsA[2] = false;
        // Counts live at Data.itemCounts[5 + type]. Type 4 with no stock calls showAds(8), and
        // type 4 with stock stamps EXP200PER_TIME.
        if (Data.itemCounts[5 + type] <= 0) {
            if (type == 4) {
                ma.showAds(8);
            } else {
                flagsA[2] = true;
            }
            return false;
        } else if (type == 4) {
            MMain.EXP200PER_TIME = MMain.getCurTime();
            saveEtcData(true);
            saveGameData();
        } else {
            // These refusals return before the count is reduced, so no item is used up. The
            // pinfo13 message shows only when heroLv is above 0.
            if (gameState > 1) {
                if (MMain.heroLv > 0) {
                    messageBox.setPopInfo(R.string.pinfo13);
                }
                return false;
            } else if (locked) {
                messageBox.setPopInfo(R.string.pinfo18);
                return false;
            }
            createHeroBuf(mainHero, 2, 30, 1.0f);
        }
        Data.itemCounts[5 + type]--;
        saveQuickData();

        // Types 0 to 3 heal 200 or 1000 through addHP and 600 or 1000 through addHP2. When fewer
        // than 4 of that potion remain, every questDone flag is cleared except index 13, and
        // mapFlag is set.
        if (type >= 0 && type <= 3) {
            if (type == 0) {
                mainHero.addHP(200);
            } else if (type == 1) {
                mainHero.addHP(1000);
            } else if (type == 2) {
                mainHero.addHP2(600);
            } else if (type == 3) {
                mainHero.addHP2(1000);
            }
            if (Data.itemCounts[5 + type] < 4) {
                messageBox.setWarning(R.string.warn14);
                for (int i = 0; i < questDone.length; i++) {
                    questDone[i] = false;
                }
                questDone[13] = true;
                mapFlag = 1;
            }
        }

        sndPlayer.playSound(4, false);
        return true;
    }

    public void createFlower(int posX, int posY) {
        // Five snow effects are placed 20 apart from posX - 40. y alternates between posY and posY
        // + 20, and the kinds run 7, 8, 9, 10, 7.
        for (int i = 0; i < 5; i++) {
            createSnowEff(posX - 40 + i * 20, (i % 2) * 20 + posY, i % 4 + 7, (byte) 3);
        }
    }

    public void createSwordEff(float posX, float posY, int tableIdx, float duration, float amplitude) {
        // Every sword effect goes through the one swordEffect instance.
        swordEffect.create(posX, posY, tableIdx, duration, amplitude);
    }

    /**
     * beamSpan is 360 / beamCnt, so 4 beams give 90. A beamCnt of 0 throws ArithmeticException.
     */
    public void createBeamEff(float posX, float posY, int src, int type, int weaponStyle, float hitY, int beamCnt) {
        int idx = 0;
        int beamSpan = 360 / beamCnt;
        // Scans the pool of 60 and adds beamSpan times the slot index i to weaponStyle. When fewer
        // than beamCnt slots are free, fewer beams are made.
        for (int i = 0; i < 60; i++) {
            if (!beamEffects[i].active) {
                beamEffects[i].create(posX, posY, src, type, weaponStyle + beamSpan * i, hitY);
                idx++;
                if (idx >= beamCnt) {
                    break;
                }
            }
        }
    }
}
