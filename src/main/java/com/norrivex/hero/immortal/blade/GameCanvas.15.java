/*
 * Runs the main game screen's session state: combat targeting, the auto-play routine, boss-clear
 * rewards, hero respawn, rune resets and short pop-up messages. Most methods only set flags,
 * timers, texts and counters on this object and in the shared Data arrays, and these values drive
 * the rest of the game loop. runAutoAI is tick-driven. Each eligible call advances autoTick, and
 * each auto step opens a menu on one tick and acts or closes it on a later tick, so the steps
 * always run in the same order within a 2000-tick cycle. setGameState resets stateFrame, and
 * runAutoAI waits until that counter reaches 50 again.
 */
package com.norrivex.hero.immortal.blade;
import android.graphics.Bitmap;
import android.graphics.Rect;

public class GameCanvas extends MCanvas {
    public String headerText;
    public int clearTimer;
    public int autoTick;
    public Menu menu;
    public int chestOpenDelay;
    public Bitmap clearImage;
    public Mon[] monsters;
    public byte duelState;
    public int stateFrame;
    public Hero hero;
    public int darkMode;
    public int goodFlag;
    public int darkFlag;
    public int heroTalkFlag;
    public Hero[] heroes;
    public int darkStep;
    public int heroTalkId;
    public int blockTimer;
    public char[] heroTalkChars;
    public int chatFlag;
    public char[] chatChars;
    public Bitmap bossImage;
    public int maxTalkFlag;
    public char[] maxTalkChars;
    public boolean inDungeon;
    public boolean bossFight;
    public int cutsceneTimer;
    public boolean bestEquipChanged;
    public int equipFxFlag;
    public int autoMergeCount;
    public int equipFxTimer;
    public int monTotal;
    public byte infoType;
    public float fingerX;
    public int monCount;
    public String alramText;
    public float fingerY;
    public byte fingerType;
    public String duelName;
    public int stageIdx;
    public int duelTimer;
    public float goodValue;
    public boolean touchFlag;
    public int chapterIdx;
    public int tickCount;
    public int tickCount2;
    public Npc[] npcs;
    public Smog[] smogs;
    public Quest[] quests;
    public boolean dragFlag;
    public Bitmap bgImage;
    public int scrollOffset;
    public int selectIndex;
    public int selectIndex2;
    public Stone[] stones;
    public int subBossDelay;
    public int fingerFlag;
    public Rune[] runes;
    public boolean holdFlag;
    public byte gameState;
    public boolean goblinDisabled;
    public boolean combatActive;
    public int bossDelay;
    public int goblinTimer;
    public String[] getInfoTexts;
    public int goblinType;
    public boolean pauseFlag;
    public String[] logTexts;
    public int busyTimer;
    public int[] getInfoTimers;
    public int gameInfoFlag;
    public int clearFlag;
    public int[] getInfoSteps;
    public int gameInfoId;
    public int rareRewardFlag;
    public int[] lvupTimers;
    public int alramVisible;
    public int bossRewardId;
    public int[] lvupValues;
    public boolean autoBlocked;
    public int clearRank;
    public int listOffset;
    public float bossCost;
    public boolean loadFlag;
    public int questIndex;
    public float barX;
    public boolean isPlayingCutscene;
    public String infoItemName;
    public int goldReward;
    public float itemDropY;
    /**
     * Holds 35 once-only flags, one per talk id, for setHeroTalk2; setBossClear clears indices 14,
     * 15 and 18 to 22 so those talks can play again after a boss.
     */
    public boolean[] unlockedFlags = {false, false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false};
    public int[] UPGCOST = {2600, 700, 150, 700, 1400, 300, 1400, 1400, 700, 300};
    /**
     * setDark divides this by its step argument, so 150 with a divisor of 5 gives a darkStep of
     * 30.
     */
    public int darkBaseTime = 150;
    /**
     * Holds the four equipment ids handed out on a boss's first clear; setBossClear resets each
     * slot to -1, meaning no item.
     */
    public int[] rewardItems = {0, 0, 0, 0};
    /**
     * Holds the state of each auto step, indexed by step: -1 means idle or skipped and 0 means the
     * step found work and its follow-up tick should act.
     */
    public byte[] autoStageStates = {-1, -1, -1, -1, -1};
    /**
     * Holds, for each of the six equipment parts, the highest grade below 17 that held any items
     * during the last auto merge; the equip step compares these against Data.bestEquip.
     */
    public byte[] autoEquipIndex = {0, 0, 0, 0, 0, 0};
    public MString messageBox;

    /**
     * Clears every rune's level and state, then rebuilds a Rune for each equipped id. Because the
     * levels were just zeroed, every rebuilt rune starts at level 0.
     */
    public void resetRune() {
        int i = 0;
        for (int slot = 0; slot < Data.runeLv.length; slot++) {
            byte[] runeState = Data.runeState;
            Data.runeLv[slot] = 0;
            runeState[slot] = 0;
        }
        // Only the even entries 0, 2 and 4 of runeSlotData are cleared; the odd entries are left
        // as they are.
        for (int slot = 0; slot < 3; slot++) {
            Data.runeSlotData[slot * 2] = 0;
        }
        // Walks equippedRunes until its end, where the method returns. A value of -1 marks an
        // empty slot, so runes must be long enough to take every real rune id as an index.
        while (true) {
            byte[] equipped = Data.equippedRunes;
            if (i >= equipped.length) {
                return;
            }
            byte runeId = equipped[i];
            if (runeId != -1) {
                runes[runeId] = new Rune(this, hero, runeId, Data.runeLv[runeId]);
            }
            i++;
        }
    }

    /**
     * Inside a dungeon the hero respawns by moving back one stage index with move type 4. Outside,
     * the game state returns to 1 and the chapter's background music restarts, looping at volume
     * 0.3, unless the chapter maps to -1. Either way the hero ends alive in state 0.
     */
    public void reviveHero() {
        if (inDungeon) {
            moveStage(stageIdx - 1, (byte) 4);
        } else {
            setGameState((byte) 1);
            int bgm = Data.stageBgm[chapterIdx];
            if (bgm != -1) {
                MCanvas.sndPlayer.playBgSound(bgm, true, 0.3F);
            }
        }
        hero.setLive(true);
        hero.setState((byte) 0);
    }

    public void runAutoAI() {
        // Auto-play runs only after 50 frames in the current game state, with no busy or cutscene
        // timer running, with auto mode on, with no NPC talk, rate pop-up or dungeon, and only in
        // game states 0 or 1.
        if (stateFrame >= 50 && busyTimer <= 0 && cutsceneTimer <= 0 && MMain.ON_AUTO && !MMain.isNpcTalking && !autoBlocked
                && !inDungeon && !MCanvas.onRatePop && gameState <= 1) {
            Menu curMenu = menu;
            byte menuState = curMenu.state;
            if (menuState != 27 && menuState != 12 && blockTimer <= 0) {
                if (curMenu == null) {
                    return;
                }
                // Only the closed menu (-1) and the menus the auto steps open (0, 5, 2, 3) allow
                // the routine to continue, so a menu the player opens pauses it.
                if (menuState != -1 && menuState != 0 && menuState != 5 && menuState != 2 && menuState != 3) {
                    return;
                }
                MString box = this.messageBox;
                int i = 0;
                // A visible message box pauses the routine until it is dismissed.
                if (box != null) {
                    if (box.isShowing) {
                        return;
                    }
                } else if (MMain.heroLv < 19 || Data.autoOptions[0] != 2) {
                    return;
                }
                // the auto routine repeats every 2000 ticks; each step fires on its own tick
                int tick = ++autoTick % 2000;
                // Ticks 0 to 99 of every cycle are idle. autoTick only grows on calls that pass
                // all the guards above, so paused frames do not use up the schedule. For example,
                // autoTick 2100 gives tick 100.
                if (tick >= 100) {
                    if (tick == 100) {
                        // The merge count is reset at the start of each cycle, so it only counts
                        // merges from the current pass.
                        autoMergeCount = 0;
                    }
                    // First step: open menu 0 at tick 100, run chkAutoAI(0) at 120 if the menu is
                    // still open, and close it at 180.
                    if (Data.autoOptions[0] == 2) {
                        if (tick == 100 && menu.state == -1) {
                            this.messageBox.setScrString(com.norrivex.hero.immortal.blade.R.string.getinfo5, -300, -16583170,
                                    -16777216);
                            menu.setState((byte) 0);
                        } else if (tick == 120 && menu.state == 0) {
                            chkAutoAI(0);
                            this.autoStageStates[0] = -1;
                        } else if (tick == 180) {
                            Menu stepMenu = menu;
                            if (stepMenu.state == 0) {
                                stepMenu.setState((byte) -1);
                            }
                        }
                    }
                    // Second step: at tick 200, scan quests 0 to 15 and stop at the first for
                    // which resetQuest(0, q) returns 0. That opens quest menu 5 and marks the step
                    // active, and chkAutoAI(1) runs five ticks later only if both still hold.
                    if (Data.autoOptions[1] == 2) {
                        if (tick == 200 && menu.state == -1) {
                            this.autoStageStates[1] = -1;
                            for (int q = 0; q < 16; q++) {
                                if (resetQuest(0, q) == 0) {
                                    this.autoStageStates[1] = 0;
                                    menu.setState((byte) 5);
                                    break;
                                }
                            }
                        } else if (tick == 205 && this.autoStageStates[1] == 0 && menu.state == 5) {
                            MString stepBox = this.messageBox;
                            if (stepBox != null) {
                                stepBox.setScrString(com.norrivex.hero.immortal.blade.R.string.getinfo6, -300, -16583170,
                                        -16777216);
                            }
                            chkAutoAI(1);
                            this.autoStageStates[1] = -1;
                        }
                    }
                    // Third step: opens chest menu 3 only when gold is at least 500. The result
                    // screen's close tick is pushed back by 30 or 15 ticks when gold reaches the
                    // level-2 or level-1 chest cost.
                    if (Data.autoOptions[2] == 2) {
                        Menu stepMenu;
                        if (tick == 270 && (stepMenu = menu).state == -1) {
                            byte[] states = this.autoStageStates;
                            states[2] = -1;
                            if (MCanvas.gold >= 500) {
                                states[2] = 0;
                                stepMenu.setState((byte) 3);
                                menu.setSubState((byte) 0);
                                chestOpenDelay = 0;
                                if (MCanvas.gold >= Data.chestCosts[0][2]) {
                                    chestOpenDelay = 30;
                                } else if (MCanvas.gold >= Data.chestCosts[0][1]) {
                                    chestOpenDelay = 15;
                                }
                            }
                        } else if (tick >= 300 && this.autoStageStates[2] == 0) {
                            Menu chestMenu = menu;
                            if (chestMenu.state == 3) {
                                if (tick == 300) {
                                    MString stepBox = this.messageBox;
                                    if (stepBox != null) {
                                        stepBox.setScrString(com.norrivex.hero.immortal.blade.R.string.getinfo7, -300, -16583170,
                                                -16777216);
                                    }
                                    // Picks the highest chest level whose cost itemCounts[0]
                                    // covers. If none is covered it defaults to level 1, and if
                                    // only level 0 is covered it picks 0.
                                    int chestLevel = 1;
                                    for (int level = 0; level < 3; level++) {
                                        if (Data.itemCounts[0] >= Data.chestCosts[0][level]) {
                                            chestLevel = level;
                                        }
                                    }
                                    menu.openChest(chestLevel, true);
                                } else if (tick == 380 + chestOpenDelay) {
                                    chestMenu.chestBox.initResult();
                                    menu.setState((byte) -1);
                                }
                            }
                        }
                    }
                    // Fourth step: opens equipment menu 2 at tick 420 and merges equipment. At
                    // tick 440 it raises each part's best equipment to the highest grade found.
                    if (Data.autoOptions[3] == 2) {
                        Menu stepMenu;
                        if (tick == 420 && (stepMenu = menu).state == -1) {
                            this.autoStageStates[3] = -1;
                            stepMenu.setState((byte) 2);
                            this.messageBox.setScrString(com.norrivex.hero.immortal.blade.R.string.getinfo8, -300, -16583170,
                                    -16777216);
                            // merge every three equal items into one of the next grade
                            for (int part = 0; part < 6; part++) {
                                // Each part has 18 grade slots (part * 18 + grade). Only grades 0
                                // to 16 are merged, so items reaching the top slot stay there. A
                                // grade raised by a merge is read again on the next loop pass, so
                                // merges can cascade upward in one scan.
                                for (int grade = 0; grade < 17; grade++) {
                                    int[] equips = Data.equipCounts;
                                    int idx = part * 18 + grade;
                                    int count = equips[idx];
                                    // Every three items make one of the next grade, and the
                                    // remainder stays. For example, a count of 7 gives 2 merged
                                    // items, leaves 1 behind and adds 2 to the next grade.
                                    int merged = count / 3;
                                    if (merged > 0) {
                                        equips[idx] -= merged * 3;
                                        idx++;
                                        equips[idx] += merged;
                                        MCanvas.setNewEquip(true, idx);
                                        Data.records[10] += merged;
                                        this.autoStageStates[3] = 0;
                                        // autoResult keeps only the last merge per part: the
                                        // number merged at part + 12 and the source grade at part
                                        // + 18.
                                        int[] result = Data.autoResult;
                                        result[part + 12] = merged;
                                        result[part + 18] = grade;
                                        autoMergeCount++;
                                    }
                                    // Uses the count read before merging, so a grade that merged
                                    // away completely still counts as held.
                                    if (count > 0) {
                                        this.autoEquipIndex[part] = (byte) grade;
                                    }
                                }
                            }
                        } else if (tick == 440 && this.autoStageStates[3] == 0 && menu.state == 2) {
                            MString stepBox = this.messageBox;
                            if (stepBox != null) {
                                stepBox.setScrString(com.norrivex.hero.immortal.blade.R.string.getinfo9, -300, -16583170,
                                        -16777216);
                            }
                            // Only raises bestEquip and never lowers it. When any part improves,
                            // the hero enters state 9 and a beam effect plays above them.
                            for (; i < 6; i++) {
                                byte[] best = Data.bestEquip;
                                byte current = best[i];
                                byte[] found = this.autoEquipIndex;
                                if (current < found[i]) {
                                    best[i] = found[i];
                                    bestEquipChanged = true;
                                }
                            }
                            if (bestEquipChanged) {
                                equipFxFlag = 1;
                                equipFxTimer = 1;
                                hero.setState((byte) 9);
                                createBeamEff(hero.X, hero.Y - 50.0F, 0, 1200, 360, 1.0F, 12);
                            }
                        }
                    }
                    // Closes whichever menu the routine left open, at the end of the active part
                    // of the cycle.
                    if (tick == 470) {
                        menu.setState((byte) -1);
                    }
                }
            }
        }
    }

    /**
     * Picks a target. The monster in slot monTotal - 3 wins if it is alive and bossDelay is 0;
     * next comes the one in slot monTotal - 1, alive with subBossDelay 0. Otherwise it takes the
     * nearest live monster with allyType 0 or 19 among the first monCount slots.
     */
    public Mon searchMon(Rect rect, float x, float y) {
        Mon boss = monsters[monTotal - 3];
        if (boss != null && boss.live && bossDelay == 0) {
            return boss;
        }
        Mon target = monsters[monTotal - 1];
        if (target != null && target.live && subBossDelay == 0) {
            return target;
        }
        // Starts the search at a distance of 10000, so monsters at least that far away are never
        // chosen.
        float nearest = 10000.0F;
        for (int i = 0; i < monCount; i++) {
            Mon mon = monsters[i];
            if (mon != null && mon.live) {
                byte allyType = mon.allyType;
                if (allyType == 0 || allyType == 19) {
                    Rect hitRect = mon.hitRect;
                    float distance2Dot;
                    // With no rect, every candidate is judged by distance alone. With a rect, a
                    // candidate must first have a hit box that overlaps the rect.
                    if (rect == null) {
                        distance2Dot = MMain.getDistance2Dot(x, mon.X, y, mon.Y);
                        if (!(distance2Dot < nearest)) {
                            continue;
                        }
                    } else {
                        if (!Rect.intersects(hitRect, rect)) {
                            continue;
                        }
                        distance2Dot = MMain.getDistance2Dot(x, mon.X, y, mon.Y);
                        if (!(distance2Dot < nearest)) {
                            continue;
                        }
                    }
                    target = mon;
                    nearest = distance2Dot;
                }
            }
        }
        return target;
    }

    /**
     * Returns the live monster with allyType 0 or 19 that is nearest to the point and whose centre
     * lies strictly inside the screen bounds, or null if there is none. Unlike searchMon, this
     * gives no priority to bosses.
     */
    public Mon searchMonScreen(float x, float y) {
        Mon target = null;
        float nearest = 10000.0F;
        for (int i = 0; i < monCount; i++) {
            Mon mon = monsters[i];
            if (mon != null && mon.live) {
                byte allyType = mon.allyType;
                if (allyType == 0 || allyType == 19) {
                    float distance2Dot = MMain.getDistance2Dot(x, mon.X, y, mon.Y);
                    if (distance2Dot < nearest) {
                        float monX = mon.X;
                        if (0.0F < monX && monX < MMain.scrW) {
                            float monY = mon.Y;
                            if (0.0F < monY && monY < MMain.scrH) {
                                target = mon;
                                nearest = distance2Dot;
                            }
                        }
                    }
                }
            }
        }
        return target;
    }

    /**
     * Switches between the hero and its pet: whichever one becomes live is placed at the other's
     * position, so the character stays in place when mounting or dismounting. Nothing happens when
     * the hero has no pet.
     */
    public void setAiRider(Hero hero, boolean ride) {
        Pet pet = hero.pet;
        if (pet == null) {
            return;
        }
        if (ride) {
            pet.setLive(true);
            hero.setLive(false);
            hero.pet.secenterXY(hero.X, hero.Y);
        } else {
            pet.setLive(false);
            hero.setLive(true);
            Pet mount = hero.pet;
            hero.secenterXY(mount.X, mount.Y);
        }
    }

    /**
     * Builds the alarm text for the given type. Type 0 uses a fixed message, type 1 inserts both
     * the name and the item name, and type 2 inserts only the name and is shown only at stage
     * index 0. A null name does nothing.
     */
    public void setAlram(byte type, String name, String itemName) {
        if (name == null) {
            return;
        }
        if (type == 2 && stageIdx != 0) {
            return;
        }
        alramText = null;
        System.gc();
        if (name != null) {
            // alramVisible is set even when no case matches, such as type 1 with a null item name;
            // alramText then stays null.
            alramVisible = 1;
            if (type == 0) {
                alramText = messageBox.getString(com.norrivex.hero.immortal.blade.R.string.getinfo2);
            } else if (type == 1 && itemName != null) {
                alramText = messageBox.getInsertString(com.norrivex.hero.immortal.blade.R.string.get0, name, itemName);
            } else if (type == 2) {
                alramText = messageBox.getInsertString(com.norrivex.hero.immortal.blade.R.string.get1, name, "");
            }
        }
    }

    /**
     * Ends a boss fight and works out the rewards. It clears the boss-fight talk flags, loads the
     * clear image, rates the clear by remaining HP and sets the gold reward. It then grants
     * first-clear equipment or cuts the repeat rewards, and rolls a rare drop when the hero is at
     * level 70 or higher.
     */
    public void setBossClear(int bossId) {
        if (bossImage != null) {
            bossImage = null;
            System.gc();
        }
        int rareDropped = 0;
        bossFight = false;
        boolean[] flags = unlockedFlags;
        flags[14] = false;
        flags[15] = false;
        flags[18] = false;
        flags[19] = false;
        flags[20] = false;
        flags[21] = false;
        flags[22] = false;
        clearImage = MMain.loadImage("clear");
        clearFlag = 1;
        int randomInt = MMain.getRandomInt(10);
        float hp = hero.hp;
        float maxHp = hero.maxHp;
        // Rank comes from remaining HP. With maxHp 300, HP above 150 gives rank 3, HP above 100
        // gives rank 2, and anything lower gives rank 1.
        if (hp > maxHp / 2.0F) {
            clearRank = 3;
        } else if (hp > maxHp / 3.0F) {
            clearRank = 2;
        } else {
            clearRank = 1;
        }
        hero.addHP2(1000);
        bossRewardId = -1;
        barX = 0.0F;
        clearTimer = 0;
        MMain.TOT_DIE = 0;
        for (int i = 0; i < 4; i++) {
            rewardItems[i] = -1;
        }
        // Sets the cost value to ten times the level-0 stat-up cost at the monster's data field 1.
        bossCost = MCanvas.getStatUpCost(0, MCanvas.getMonData(bossId, (byte) 1)) * 10.0F;
        int chapter = this.chapterIdx;
        // Outside chapter 0, gold is (chapter * 100 + 300) times the rank; for example, chapter 2
        // at rank 3 gives 500 * 3 = 1500. Chapter 0 always gives 900 before the repeat-clear
        // check.
        int baseGold = chapter * 100 + 300;
        if (chapter == 0) {
            goldReward = 900;
        } else {
            goldReward = baseGold * clearRank;
        }
        // Maps boss ids to slots in bossCleared, where id 100 is slot 2. Only slots up to 14 get
        // the first-clear or repeat handling.
        int bossSlot = bossId + 2 - 100;
        if (bossSlot <= 14) {
            byte[] cleared = Data.bossCleared;
            if (cleared[bossSlot] == 0) {
                // first clear of this boss: hand out four random equipment pieces
                cleared[bossSlot] = 1;
                // The cleared mark is saved before the items are rolled, so a repeat of this call
                // can never give the first-clear items twice.
                MCanvas.saveGameData();
                for (int i = 0; i < 4; i++) {
                    rewardItems[i] = MMain.getRandEquip();
                    Data.equipCounts[rewardItems[i]]++;
                }
                MCanvas.saveItemData();
                // Slot 2, which is boss 100, also completes tutorial step 6.
                if (bossSlot == 2) {
                    chkTutorialComplete(6);
                }
            } else {
                // On repeat clears the cost value is divided by 20, and the gold reward is
                // replaced by 50 plus the earlier roll from getRandomInt(10).
                bossCost /= 20.0F;
                randomInt += 50;
                goldReward = randomInt;
            }
        }
        if (MMain.heroLv < 70) {
            return;
        }
        // Boss 103 always gives rare 0 when none is owned. For other bosses, bossDropTable holds
        // pairs of (rare id, percent chance) at (bossId - 100) * 2. A drop is given only when the
        // roll is under that chance and fewer than 2 copies of that rare are owned.
        if (bossId == 103 && Data.rareCounts[0] <= 0) {
            bossRewardId = 0;
            rareDropped = 1;
        } else {
            int[] dropTable = Data.bossDropTable;
            int entry = (bossId - 100) * 2;
            int chance = dropTable[entry + 1];
            if (MMain.getRandomInt(100) < chance) {
                int rareId = Data.bossDropTable[entry];
                if (Data.rareCounts[rareId] < 2) {
                    bossRewardId = rareId;
                    rareDropped = 1;
                }
            }
        }
        if (rareDropped != 0) {
            rareRewardFlag = 1;
            Data.rareCounts[bossRewardId]++;
            MCanvas.saveItemData();
        }
    }

    /**
     * Shows a chat bubble from the given text and plays sound 40.
     */
    public void setChatTalk(String s) {
        chatFlag = 1;
        chatChars = s.toCharArray();
        MCanvas.sndPlayer.playSound(40, false);
    }

    /**
     * When z is true, darkness builds in steps of darkBaseTime / i, so i must not be zero or the
     * integer division throws. When z is false, the mode is set to 2.
     */
    public void setDark(boolean z, int i) {
        darkFlag = 1;
        if (z) {
            darkMode = 1;
            darkStep = darkBaseTime / i;
        } else {
            darkMode = 2;
        }
    }

    /**
     * Starts a duel. The hero dismounts first if mounted, then moves to stage 200 with move type
     * 4, stops the sound and shows the name in strNpc[5] for a duelTimer of 110.
     */
    public void setDuel() {
        if (MMain.GET_ON) {
            setRider(false);
        }
        duelState = 1;
        moveStage(200, (byte) 4);
        MCanvas.sndPlayer.stop();
        duelName = MCanvas.strNpc[5];
        duelTimer = 110;
    }

    public void setFinger(float x, float y, byte type) {
        fingerFlag = 1;
        fingerX = x;
        fingerY = y;
        fingerType = type;
    }

    /**
     * Shows an info pop-up unless a cutscene is playing or option 2 is off. Type 0 names an
     * equipment item by id; any other type names a fairy at id + 12 in strFairyName.
     */
    public void setGameInfo(int gameInfoId, byte type) {
        if (isPlayingCutscene) {
            return;
        }
        if (Data.options[2] == 0) {
            return;
        }
        gameInfoFlag = 1;
        this.gameInfoId = gameInfoId;
        infoType = type;
        headerText = null;
        infoItemName = null;
        System.gc();
        if (type == 0) {
            headerText = messageBox.getString(com.norrivex.hero.immortal.blade.R.string.getinfo1);
            infoItemName = MCanvas.strEquip[gameInfoId];
        } else {
            headerText = messageBox.getString(com.norrivex.hero.immortal.blade.R.string.getinfo10);
            infoItemName = MCanvas.strFairyName[gameInfoId + 12];
        }
        MCanvas.sndPlayer.playSound(22, false);
    }

    /**
     * Resetting stateFrame restarts the 50-frame wait that runAutoAI needs. Entering state 3 also
     * resets every hero skill and clears combatActive.
     */
    public void setGameState(byte state) {
        stateFrame = 0;
        this.gameState = state;
        if (state == 3) {
            int i = 0;
            while (true) {
                Skill[] skills = hero.skills;
                if (i >= skills.length) {
                    break;
                }
                skills[i].reset();
                i++;
            }
            combatActive = false;
            return;
        }
    }

    /**
     * Puts a pick-up message in the first of five empty text slots. Type 0 shows the value as a
     * number, and other types show the item name at that type index. When all five slots are full,
     * the message is dropped.
     */
    public void setGetInfo(byte type, float value) {
        if (isPlayingCutscene) {
            return;
        }
        if (Data.options[1] == 0) {
            return;
        }
        int i = 0;
        int slot = 0;
        while (slot < 5) {
            String[] texts = this.getInfoTexts;
            if (texts[slot] != null) {
                slot++;
                continue;
            }
            if (type == 0) {
                texts[slot] = messageBox.getInsertString(com.norrivex.hero.immortal.blade.R.string.get2, MMain.getStrByInt(value), "");
            } else {
                texts[slot] = messageBox.getInsertString(com.norrivex.hero.immortal.blade.R.string.get3, MCanvas.strItem[type], "");
            }
            getInfoTimers[slot] = 0;
            break;
        }
        // Advances the step of every occupied slot, including the one just filled, up to a maximum
        // of 6.
        for (; i < 5; i++) {
            if (this.getInfoTexts[i] != null) {
                int[] steps = this.getInfoSteps;
                if (steps[i] <= 5) {
                    steps[i]++;
                }
            }
        }
    }

    public void setGood(float value) {
        goodFlag = 1;
        this.goodValue = value;
    }

    /**
     * Shows hero talk i at most once per flag. Ids 8, 18, 20, 27 and 28 can repeat. Ids 8, 9, 10
     * and 16 are shown only while the hero is at level 60 or below. Talk is also skipped during
     * cutscenes, when option 2 is off, before the language is ready, or when i is beyond the flag
     * array.
     */
    public void setHeroTalk2(int i, String s) {
        if (isPlayingCutscene) {
            return;
        }
        if (Data.options[2] == 0) {
            return;
        }
        if (!MMain.READY_LANGUAGE) {
            return;
        }
        if (i > unlockedFlags.length - 1) {
            return;
        }
        if (i != 8 && i != 9 && i != 10 && i != 16 || MMain.heroLv <= 60) {
            if (i != 8 && i != 18 && i != 27 && i != 28 && i != 20 && unlockedFlags[i]) {
                return;
            }
            unlockedFlags[i] = true;
            heroTalkId = i;
            heroTalkFlag = 1;
            heroTalkChars = null;
            System.gc();
            heroTalkChars = s.toCharArray();
            MCanvas.sndPlayer.playSound(40, false);
            return;
        }
    }

    /**
     * Chooses the type of item goblin to spawn, but only when its cooldown has run out, goblins
     * are enabled and the hero is at level 13 or higher. With less than 300 gold the type is
     * always 3.
     */
    public void setItemGoblin(int type) {
        if (goblinTimer <= 0 && !goblinDisabled && MMain.heroLv >= 13) {
            chooseType: {
                if (MCanvas.gold < 300) {
                    this.goblinType = 3;
                } else {
                    int randomInt = MMain.getRandomInt(7);
                    // With type -1 the type is chosen by need, in this order. Low potion stock (3
                    // or fewer) gives 6, and fewer than 2 machine chips gives 5. Gold under 1000
                    // gives 3 or 0 depending on the roll. Past stage 8 with itemCounts[1] at 200
                    // or less gives 4, and no skill points gives 2. Otherwise the roll itself is
                    // the type.
                    if (type == -1) {
                        if (Data.itemCounts[MMain.setPotionId + 5] <= 3) {
                            this.goblinType = 6;
                        } else if (MMain.TOT_MACHINECHIP < 2) {
                            this.goblinType = 5;
                        } else if (MCanvas.gold < 1000) {
                            if (randomInt < 3) {
                                this.goblinType = 3;
                            } else {
                                this.goblinType = 0;
                            }
                        } else if (MMain.STAGE_NO > 8 && Data.itemCounts[1] <= 200) {
                            this.goblinType = 4;
                        } else if (MMain.TOT_SKILLPOINT <= 0) {
                            this.goblinType = 2;
                        } else {
                            this.goblinType = randomInt;
                        }
                    } else {
                        this.goblinType = type;
                    }
                    // Type 1 is limited to hero levels 29 to 150 and type 5 to level 39 and above;
                    // outside these, type 3 is used instead.
                    if (this.goblinType == 1) {
                        int heroLv = MMain.heroLv;
                        if (heroLv < 29 || heroLv > 150) {
                            this.goblinType = 3;
                            break chooseType;
                        }
                    }
                    if (this.goblinType == 5 && MMain.heroLv < 39) {
                        this.goblinType = 3;
                    }
                }
            }
            // The next cooldown is (roll + 2) * 30 ticks; for example, a roll of 0 gives 60 and a
            // roll of 4 gives 180.
            goblinTimer = (MMain.getRandomInt(5) + 2) * 30;
        }
    }

    /**
     * Stores the value, truncated to an int, in the first free slot of five whose timer is 0 or
     * less, and starts that timer at 1. When all five are busy the value is dropped.
     */
    public void setLvupInfo(float f) {
        for (int i = 0; i < 5; i++) {
            int[] timers = this.lvupTimers;
            if (timers[i] <= 0) {
                timers[i] = 1;
                lvupValues[i] = (int) f;
                break;
            }
        }
    }

    /**
     * Shows a talk bubble for the first companion, but only when it exists, is visible and the
     * language is ready. The companion is placed 300 to one side of the screen centre and 100
     * below it, with the side picked by a random roll. It is then turned toward the player's hero:
     * direction 0 when the hero is to its right.
     */
    public void setMaxTalk(String s) {
        Hero[] heros = heroes;
        if (heros == null) {
            return;
        }
        if (heros[0] == null) {
            return;
        }
        if (!heros[0].visible) {
            return;
        }
        if (!MMain.READY_LANGUAGE) {
            return;
        }
        maxTalkFlag = 1;
        maxTalkChars = null;
        System.gc();
        maxTalkChars = s.toCharArray();
        heroes[0].secenterXY(MCanvas.midX - 300.0F + MMain.getRandomInt(2) * 600, MCanvas.midY + 100.0F);
        Hero[] talkers = heroes;
        talkers[0].target = -1;
        talkers[0].setState((byte) 0);
        float heroX = hero.X;
        Hero[] others = heroes;
        if (heroX > others[0].X) {
            others[0].setDir((byte) 0);
        } else {
            others[0].setDir((byte) 1);
        }
        MCanvas.sndPlayer.playSound(40, false);
    }

    /**
     * Pays the current quest's reward, doubled when asked. The number of visible drops is the
     * reward divided by 30; for example, 900 gives 30 drops, or 60 when doubled. The full amount
     * is credited through resetItem, and then the quest moves on to its next state.
     */
    public void setNpcQuestRewards(boolean doubled) {
        int reward = quests[questIndex].reward;
        if (doubled) {
            reward += reward;
        }
        menu.createItem((byte) 1, MCanvas.midX, (int) itemDropY, reward / 30);
        MCanvas.resetItem((byte) 1, reward, true, true);
        quests[questIndex].setNextState();
        MCanvas.sndPlayer.playSound(2, false);
        MCanvas.blinkEffCnt2 = 1;
    }
}
