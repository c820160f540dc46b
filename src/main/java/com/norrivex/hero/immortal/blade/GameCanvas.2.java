/*
 * Picks the prompt, menu state, popup or speech line to show after a hero level-up, a stage
 * change, a tutorial step or a server reply, and builds AI pets, riders and flame effects. The
 * methods read and write static progress held in MMain and Data, and save changes through
 * MCanvas.saveGameData. All text goes through the messageBox field, so messageBox, menu, quests,
 * npcs and the arrays must be set before any check runs. Most checks run one ordered if-else
 * chain, so an earlier matching condition hides every later one.
 */
package com.norrivex.hero.immortal.blade;
import android.graphics.Bitmap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameCanvas extends MCanvas {
    public Menu menu;
    public Animation2[] animations;
    public Animation2 effectAnim;
    public int bonusMinLv;
    public boolean locked;
    public int goblinItemGoal;
    /**
     * Filled by createAiPet: each entry holds the animations index given to a pet, and petCount is
     * the next free slot in both arrays.
     */
    public int[] petSlots;
    /**
     * chkMapHelp clears every entry and sets index 8, so the array needs at least nine entries.
     */
    public boolean[] questComplete;
    public int stageIdx;
    public int floorLimit;
    public boolean autoPassDone;
    public Npc[] npcs;
    public String npcName;
    public String smogName;
    public Quest[] quests;
    public boolean flagEquip;
    public Bitmap bgImage;
    public int counter;
    public int stoneTimer;
    public boolean flagCombine;
    public int petCount;
    /**
     * Rebuilt by chkUnlockMission with unlock ids from Data.unlockTable; holdTimer counts how many
     * were added.
     */
    public ArrayList<Integer> missionIds;
    public int helpState;
    public int holdTimer;
    public int missionIndex;
    public int helpStageType;
    public boolean flagBonus;
    public int tutorialNo;
    public boolean isPlayingCutscene;
    public int questNoTemp;
    public boolean isMapTouch;
    public int blinkTimer;
    public boolean isTrying;
    public boolean flagContent;
    public int mapFlag;
    /**
     * Index 4 is set by chkLvupTutorial on reaching level 2 when auto mode is off.
     */
    public boolean[] flagsA = {false, false, false, false, false};
    public int[] valueTable = {2600, 700, 150, 700, 1400, 300, 1400, 1400, 700, 300};
    /**
     * chkRewards uses up at most one flag per call, checking them in the order 0, 3, 1, 2.
     */
    public boolean[] rewardFlags = {false, false, false, false};
    public MString messageBox;

    /**
     * Runs an ordered chain of level-specific prompts, then the generic follow-ups, then two extra
     * checks that run whichever branch matched.
     */
    private void chkLvupTutorial() {
        // While the menu is in state 27 the whole method is skipped, including the robot and stage
        // speech at the end.
        if (menu.curState == 27)
            return;

        // Becomes true when no level-specific prompt took this level-up, or a branch chose to let
        // the generic follow-ups run as well.
        boolean flagCts = false;

        if (MMain.heroLv == 2) {
            setFlock(false);
            setHeroTalk2(messageBox.getString(R.string.heroSpk0));
            if (!MMain.ON_AUTO) flagsA[4] = true;
        } else if (MMain.heroLv == 10) {
            setNpcTalk(8, messageBox.getString(R.string.npc11));
        } else if (MMain.heroLv == 15 && Data.tutorialStates[35] < 2) {
            setNpcTalk(12, messageBox.getString(R.string.npc10));
            // Index 35 is the same slot chkTutorialReward uses for tutorial 5, so setting it to 2
            // and saving at once stops this talk from repeating.
            Data.tutorialStates[35] = 2;
            MCanvas.saveGameData();
        } else if (Data.petProgress[0] < 3 && (MMain.heroLv == 16 || MMain.heroLv == 17 || MMain.heroLv == 18)) {
            spawnPet();
            flagCts = true;
        } else if (MMain.STAGE_NO == 9 && !MMain.GET_AIPASS && MMain.AUTO_TIME == -1) {
            messageBox.setPopup(118, R.string.pop118, (byte) 0);
        } else if (MMain.heroLv == 20) {
            if (Data.guideFlags[2] == 0) messageBox.setPopup(17, R.string.pop17, (byte) 0);
        } else if (MMain.heroLv == 26 && Data.eventOpen[3] && MMain.EVENT_STATE == 0) {
            menu.setState((byte) 30);
        } else if (MMain.heroLv == 29) {
            menu.setState((byte) 15);
            setNpcTalk(5, messageBox.getString(R.string.npc27));
        } else if (MMain.heroLv == 8) {
            menu.setState((byte) 1);
            menu.setPop(true, (byte) 1);
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv == 12) {
            menu.setState((byte) 1);
            menu.setPop(true, (byte) 2);
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv == 16) {
            menu.setState((byte) 1);
            menu.setPop(true, (byte) 3);
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv == 24) {
            menu.setState((byte) 1);
            menu.setPop(true, (byte) 4);
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv == 31) {
            menu.setState((byte) 1);
            menu.setPop(true, (byte) 5);
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv == 42) {
            menu.setState((byte) 1);
            menu.setPop(true, (byte) 6);
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv == 54) {
            menu.setState((byte) 1);
            menu.setPop(true, (byte) 7);
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv == 74) {
            menu.setState((byte) 1);
            menu.setPop(true, (byte) 8);
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv == 104) {
            menu.setState((byte) 1);
            menu.setPop(true, (byte) 9);
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv == 124) {
            menu.setState((byte) 1);
            menu.setPop(true, (byte) 10);
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv == 144) {
            menu.setState((byte) 1);
            menu.setPop(true, (byte) 11);
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv == 164) {
            menu.setState((byte) 1);
            menu.setPop(true, (byte) 12);
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv == 184) {
            menu.setState((byte) 1);
            menu.setPop(true, (byte) 13);
            menu.skillMenu.setFlagSwapSkill();
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv == 219) {
            menu.setState((byte) 1);
            menu.setPop(true, (byte) 14);
            menu.skillMenu.setFlagSwapSkill();
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv > 30 && MMain.heroLv % 10 == 5 && MMain.TOT_GOBLINITEM < goblinItemGoal - 3) {
            menu.setState((byte) 28);
            menu.setSubState((byte) 2);
        } else if (MMain.heroLv == 39 && Data.eventOpen[3] && MMain.EVENT_STATE == 1) {
            messageBox.setPopup(96, R.string.pop96, (byte) 0);
        } else if ((MMain.heroLv == 32 || MMain.heroLv == 46) && MMain.PET_NO == 1 && Data.keyStates[1] == 0) {
            flagCts = true;
            messageBox.setPopup(67, R.string.pop67, (byte) 2);
        } else if (MMain.heroLv == 49) {
            menu.setState((byte) 4);
            menu.setSubState((byte) 1);
        } else if (MMain.heroLv == 79) {
            messageBox.setPopup(75, R.string.pop75, (byte) 0);
        } else if (MMain.heroLv == 89) {
            messageBox.setPopup(34, R.string.pop34, (byte) 1);
        } else if (Data.eventOpen[3] && MMain.heroLv == 40) {
            messageBox.setPopup(96, R.string.pop96, (byte) 0);
            MMain.EVENT_STATE = 1;
        } else if (MMain.heroLv == 42 || MMain.heroLv == 62) {
            if (MMain.TOT_CRAFTRUNE < 1) {
                messageBox.setPopup(106, R.string.pop106, (byte) 2);
            } else {
                flagCts = true;
            }
        } else if (MMain.heroLv == 92) {
            messageBox.setPopup(100, R.string.pop100, (byte) 2);
        } else if (MMain.heroLv == 309) {
            setNpcTalk(14, messageBox.getString(R.string.npc29));
        } else if (quests[2].state == 3 && MMain.heroLv > quests[2].reqLevel
                || quests[3].state == 3 && MMain.heroLv > quests[3].reqLevel) {
            // The NPC talk needs stage 6 or 7, auto mode and a loaded npcs[2]; otherwise only the
            // follow-ups run.
            if ((stageIdx == 6 || stageIdx == 7) && MMain.ON_AUTO && npcs != null && npcs[2] != null) {
                runNpcTalk(2);
            } else {
                flagCts = true;
            }
        } else {
            flagCts = true;
        }


        if (flagCts) {


            // isPlayingCutscene is set here, so the retention talk plays once until that flag is
            // cleared.
            if (MMain.RETENTION_DAY > 0 && !isPlayingCutscene) {
                setNpcTalk(8, messageBox.getString(R.string.npc18));
                isPlayingCutscene = true;

            } else if (autoPassDone) {

                // autoPassDone is cleared right after the popup, so the popup appears once for
                // each time it is set.
                messageBox.setPopup(118, R.string.pop118, (byte) 0);
                autoPassDone = false;
            } else {
                menu.chkRuneCraft();
                if (MMain.RUNE_CRTSTATE == 3) {
                    messageBox.setPopup(85, R.string.pop85, (byte) 2);
                } else if (MMain.RUNE_CRTSTATE == 0 && MMain.TOT_CRAFTRUNE <= 10 && MMain.heroLv > 30) {
                    // Rune crafting is suggested only on every third level, for example 33, 36 and
                    // 39.
                    if (MMain.heroLv % 3 == 0) {
                        messageBox.setPopup(106, R.string.pop106, (byte) 2);
                    }
                } else {

                    if (!locked && MMain.heroLv > 22 && MMain.ON_AUTO && MMain.RETENTION_DAY == 0) {
                        // The battle stat is measured against this stage's power on a 1000 scale.
                        // Only values strictly between 950 and 1000 get heroTalk28; any other
                        // value falls to the skill-point line.
                        float percent = MMain.getPercentFloat(1000.0F, MMain.BATTLE_STAT, Data.stagePower[stageIdx]);
                        if (950.0F < percent && percent < 1000.0F) {
                            setHeroTalk2(28, messageBox.getString(R.string.heroTalk28));
                        } else if (MMain.heroLv > 21 && MMain.CUR_SKILLPOINT > 2 && MMain.heroLv % 2 == 0) {
                            setHeroTalk2(24, messageBox.getString(R.string.heroTalk24));
                        }
                    }
                }
            }
        }

        // Between levels 79 and 249, the first robot whose unlock level equals heroLv adds a
        // craft-learning notice.
        if (79 <= MMain.heroLv && MMain.heroLv < 250) {
            for (int i = 0; i < Data.robotData.length; i++) {
                if (MMain.heroLv == getRobotData(i, (byte) 1)) {
                    messageBox.setPopInsertInfo(R.string.learnCraft, MCanvas.strRobot[i]);
                    break;
                }
            }
        }
        // Stages below 100 with index 3, 7, 11 and so on add a hero line that alternates with
        // level parity, even when a prompt above was already shown.
        if (stageIdx < 100 && stageIdx % 4 == 3) {
            if (MMain.heroLv % 2 == 0) {
                setHeroTalk2(21, messageBox.getString(R.string.heroTalk21));
            } else {
                setHeroTalk2(22, messageBox.getString(R.string.heroTalk22));
            }
        }
    }

    /**
     * Offers map help only up to level 100 and only when the shown stage is at or beyond STAGE_NO;
     * stop records which help type to raise.
     */
    private void chkMapHelp() {
        if (MMain.heroLv > 100 || stageIdx < MMain.STAGE_NO) return;

        int stop = -1;

        float percent = MMain.getPercentFloat(1000.0F, MMain.BATTLE_STAT, Data.stagePower[stageIdx]);
        // Example: stageIdx 7 equals STAGE_NO and percent is 800, so 7 % 4 == 3 gives stop 2; at
        // stage 6 it would give stop 0.
        if (percent >= 1000.0F && MMain.heroLv < bonusMinLv) {
            stop = 1;
        } else if (percent >= 1000.0F && MMain.heroLv >= bonusMinLv) {
            // Strong enough and at or above bonusMinLv: no help is raised; the quest marks reset
            // with only index 8 set, and mapFlag becomes 1.
            for (int i = 0; i < questComplete.length; i++) questComplete[i] = false;
            questComplete[8] = true;
            mapFlag = 1;
        } else if (percent > 700.0F) {
            if (stageIdx == MMain.STAGE_NO) {
                if (stageIdx % 4 == 3) {
                    stop = 2;
                } else {
                    stop = 0;
                }
            }
        }

        // helpState 1 and the sound start only when one of the branches chose a help type.
        if (stop != -1) {
            helpState = 1;
            helpStageType = stop;
            MCanvas.sndPlayer.playSound(41, false);
        }
    }

    /**
     * Expects a JSON object with a "myitem" array. Any element equal to "1" shows popup 81;
     * otherwise popup 82 is shown. A parse failure is printed and no popup is shown.
     */
    private void chkMyAuction(String data) {
        try {
            JSONArray jArr = new JSONObject(data).getJSONArray("myitem");
            boolean flag = false;
            for (int i = 0; i < jArr.length(); i++) {
                if (jArr.getString(i).equals("1")) {
                    flag = true;
                    messageBox.setPopup(81, R.string.pop81, (byte) 0);
                    break;
                }
            }
            if (!flag) messageBox.setPopup(82, R.string.pop82, (byte) 0);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Each area spans four stages, for example stageIdx 21 gives area 5, and stop 1 within its
     * group of four areas.
     */
    private void chkNewArea() {
        int areaNum = stageIdx / 4;
        // remembers whether the area was unvisited before it gets marked below
        byte visited = Data.areaVisited[areaNum];
        if (visited == 0) {
            Data.areaVisited[areaNum] = 1;
            MCanvas.saveGameData();
        }
        int stop = areaNum % 4;
        // Every fourth area and area 12 go straight to moveStage(0, 4) and skip the area intro
        // below.
        if (stop == 0 || areaNum == 12) {
            moveStage(0, (byte) 4);
            return;
        }
        if (visited == 0) {
            Data.areaVisited[areaNum] = 1;
            MCanvas.saveGameData();
            if (areaNum > 0 && areaNum < 13 && stageIdx % 4 == 0) {
                if (stop == 0 || areaNum == 12) {
                    moveStage(0, (byte) 4);
                } else {
                    // A first visit to an area's first stage opens menu state 7 with auto-scroll
                    // at 180, adds flowers and resets which stages can be entered.
                    menu.setState((byte) 7);
                    menu.setScr((byte) 1, 180.0F);
                    menu.autoScroll = true;
                    createFlower();
                    resetEnterable(true);
                }
            }
        }
    }

    /**
     * Returns true when a reward menu was opened. Below level 19, or on stage 0, it returns false
     * without checking quests.
     */
    private boolean chkRewards() {
        if (MMain.heroLv < 19 || MMain.STAGE_NO == 0) {
            return false;
        } else {
            boolean flag = false;
            if (rewardFlags[0]) {
                menu.setState((byte) 25);
                rewardFlags[0] = false;
                flag = true;
            } else if (rewardFlags[3]) {
                menu.setState((byte) 24);
                rewardFlags[3] = false;
                flag = true;
            } else if (rewardFlags[1]) {
                menu.setState((byte) 18);
                rewardFlags[1] = false;
                flag = true;
                // On the first daily check, an NPC talk and a decorated box are added to the daily
                // reward menu.
                if (MMain.TOT_DAILYCHK == 0) {
                    setNpcTalk(0, messageBox.getString(R.string.npc5));
                    menu.setBoxDec(MMain.getBoxDec(13), 16, MCanvas.midX - 280.0F, 0.0F, true);
                }
            } else if (rewardFlags[2]) {
                menu.setState((byte) 6);
                rewardFlags[2] = false;
                flag = true;
            }
            if (flag) {
                MCanvas.blinkEffCnt2 = 1;
                MCanvas.sndPlayer.playSound(45, false);
            } else {
                // chkIngQuest runs only when no reward menu was opened.
                chkIngQuest();
            }
            return flag;
        }
    }

    /**
     * A num of -1 means the current tutorialNo, and nothing happens when that is also -1. Tutorial
     * states live at index num + 30: 1 sends the player to the matching menu, and 2 grants the
     * reward and moves the state to 3.
     */
    private void chkTutorialReward(int num) {
        if (num == -1) {
            num = tutorialNo;
            if (num == -1) return;
        }

        // Example: num 2 with index 32 at 2 saves 3, gives 10 gems and the item reset, then makes
        // tutorial 3 current and opens it at index 33 if it was still 0.
        if (Data.tutorialStates[num + 30] == 2) {
            Data.tutorialStates[num + 30] = 3;
            MCanvas.saveGameData();
            MCanvas.createGem(10, MCanvas.midX + 320.0F, MCanvas.midY - 180.0F, 0.5f);
            MCanvas.resetItem((byte) 1, 200, true, true);
            if (num == 2) {
                tutorialNo = 3;
                questNoTemp = 1;
                if (Data.tutorialStates[3 + 30] == 0) Data.tutorialStates[3 + 30] = 1;
                MCanvas.sndPlayer.playSound(50, false);
            } else if (num == 0) {
                setHeroTalk2(7, messageBox.getString(R.string.heroTalk7));
            } else {
                if (num == 5 && MMain.PET_NO == -1) {
                    menu.setState((byte) 4);
                }
                chkNewTutorial(true);
            }
        } else if (Data.tutorialStates[num + 30] == 1) {
            if (num == 0) {
                menu.setState((byte) 0);
            } else if (num == 2) {
                menu.setState((byte) 5);
            } else if (num == 3) {
                menu.setState((byte) 3);
            } else if (num == 4) {
                menu.setState((byte) 5);
                menu.setSubState((byte) 3);
            } else if (num == 5) {
                setNpcTalk(12, messageBox.getString(R.string.npc10));
                Data.tutorialStates[num + 30] = 2;
                MCanvas.saveGameData();
            } else if (num == 6) {
                // Tutorial 6 is done once BATTLE_STAT reaches stagePower[3]. Its state becomes 2,
                // so the next call grants the reward.
                if (MMain.BATTLE_STAT >= Data.stagePower[3]) {
                    messageBox.setPopup(130, R.string.pop130, (byte) 0);
                    Data.tutorialStates[36] = 2;
                    MCanvas.saveGameData();
                } else {
                    // If either of the first two upgrade levels is above 15, menu 3 opens;
                    // otherwise menu 0 opens.
                    if (Data.upgradeLevels[0] > 15 || Data.upgradeLevels[1] > 15) {
                        menu.setState((byte) 3);
                    } else {
                        menu.setState((byte) 0);
                    }
                }
            } else if (num == 8) {
                menu.setState((byte) 4);
                menu.setSubState((byte) 4);
                chkTutorialComplete(8);
            } else if (num == 9) {
                menu.setState((byte) 4);
            } else if (num == 10) {
                menu.setState((byte) 18);
            } else if (num == 13) {
                // Tutorial 13 opens menu 3 only when MCanvas.x is at least 500.
                if (MCanvas.x >= 500) menu.setState((byte) 3);
            } else {
                questNoTemp = 90;
            }
        }
    }

    /**
     * Finds the first pair whose level is above heroLv. npcRef takes that pair's id and smogRef
     * takes the next pair's id. An empty table leaves coolon at -1 and skips the loading below.
     */
    private void chkTutorialTitle() {
        int npcRef = 0;
        int smogRef = -1;

        int coolon = -1;

        // Data.unlockTable holds pairs of (level, string id)
        for (int i = 0; i < Data.unlockTable.length / 2; i++) {
            coolon = Data.unlockTable[i * 2];
            if (coolon != -1 && MMain.heroLv < coolon) {
                npcRef = Data.unlockTable[i * 2 + 1];
                smogRef = Data.unlockTable[(i + 1) * 2 + 1];
                break;
            }
        }

        // If the loop ends without a break, coolon keeps the last pair's level, so this block
        // still runs with npcRef 0 and smogRef -1.
        if (coolon != -1) {
            npcName = null;
            stoneTimer = 1;
            if (npcRef != -1) {
                npcName = messageBox.getString((byte) 4, npcRef);
            }

            if (smogRef != -1) {
                smogName = null;
                smogName = messageBox.getString((byte) 4, smogRef);
            }

            System.gc();
        }

    }

    /**
     * Nothing is done once floorLimit reaches 219, and the mission counters reset before the scan.
     */
    private void chkUnlockMission() {
        if (floorLimit >= 219)
            return;

        int t = -1;

        missionIndex = 0;
        holdTimer = 0;

        // t becomes one past the last pair whose level minus one is below floorLimit. Example:
        // levels 10 and 20 with floorLimit 15 give t = 1.
        for (int i = 0; i < Data.unlockTable.length / 2; i++) {
            if (Data.unlockTable[i * 2] != -1 && (Data.unlockTable[i * 2] - 1) < floorLimit)
                t = i + 1;
        }

        // If no pair matched, t stays -1, so missionIds and setUnlockMission are left untouched
        // while missionIndex and holdTimer stay zero.
        if (t >= 0) {
            missionIds = new ArrayList<>();
            for (int i = t; i < Data.unlockTable.length / 2; i++) {
                if (Data.unlockTable[i * 2] != -1 && (Data.unlockTable[i * 2] - 1) <= MMain.heroLv) {
                    missionIds.add(Data.unlockTable[i * 2 + 1]);
                    holdTimer++;
                }
            }
            setUnlockMission();
        }
    }

    /**
     * The pet number is level / 15 + 1, capped at 11. For example, level 40 gives pet 3 and level
     * 200 gives 14, which is capped to 11. Each call uses the next animations and petSlots entry,
     * so those arrays limit how many pets can be made.
     */
    private void createAiPet(Hero petOwner) {
        int no = (petOwner.level / 15 + 1);
        if (no >= 11) no = 11;
        int petAnimIndex = petCount;
        animations[petAnimIndex] = new Animation2(MMain.loadMonImages("pet/" + no, MCanvas.getPetData((byte) (no), (byte) 9)),
                MCanvas.getPetData((byte) (no), (byte) 0));
        petOwner.createPet(animations[petAnimIndex], (byte) (no), 0, messageBox.getInsertString(R.string.petName, petOwner.name));
        petSlots[petCount] = petAnimIndex;
        petCount++;
    }

    /**
     * Rider data uses index riderCode + 13. The shared effectAnim field is replaced on every call.
     */
    private void createAiRider(Hero rider, int riderCode) {
        byte mon = (byte) (riderCode + 13);
        effectAnim = new Animation2(
                MMain.loadRiderImages(rider.anim.getRiderBody((byte) riderCode),
                        MCanvas.getPetData(mon, (byte) 9), (byte) (riderCode)),
                MCanvas.getPetData(mon, (byte) 0));
        rider.createRider(effectAnim, mon, true);
        rider.riding = true;
        rider.setLive(false);
    }

    /**
     * Only random values below 10 make a flame, on a 100-pixel grid starting at midX - 500; t = 3,
     * for example, gives midX - 200.
     */
    private void createFlame() {

        int t = MMain.getRandomInt(14);
        if (t < 10) {
            int _x = (int) MCanvas.midX - 500 + t * 100;
            // blinkTimer % 7 picks a height from 100 to 400 in steps of 50.
            int _y = (blinkTimer % 7) * 50 + 100;

            createPowerEff(_x, _y, 5, 12, 0.5f, 0.2f);
            // Five snow effects spread 20 pixels apart, from x - 40 to x + 40.
            for (int i = 0; i < 5; i++) {
                createSnowEff(_x - 40 + i * 20, _y, blinkTimer % 4 + 7, (byte) 3);
            }

            // The quiet sound plays only for even t, so not every flame is heard.
            if (t % 2 == 0) {
                MCanvas.sndPlayer.playSound(0, 0.2f);
            }
        }
    }
}
