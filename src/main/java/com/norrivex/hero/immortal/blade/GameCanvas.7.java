/*
 * Runs the main game screen's progression logic: experience and level-ups, quest and event
 * triggers, monster respawns into a fixed slot array, hit checks, stage entry rules, equipment
 * changes and an equipment upgrade preview. addEXP is the hub. Each call either levels the hero
 * up, clearing per-level flags and spawning the next group of monsters through spawnMon, or uses
 * killCount modulo checks to pick a quest, a chat or a goblin event. Progress lives in the static
 * tables of Data and MMain, which these methods read and write directly. setUpgradeHero fills its
 * preview arrays when create is true and drops them when it is false.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class GameCanvas extends MCanvas {

    /**
     * Drives event timing in addEXP. Its remainder modulo 3, 5, 20, 40, 100 and 120 chooses the
     * beam index, quick saves, quests, chats and goblin events.
     */
    public int killCount;

    public int curQuestType;

    public int[] upgradeCosts = {2600, 700, 150, 700, 1400, 300, 1400, 1400, 700, 300};

    /**
     * Preview grade for each of the six equipment types. It is filled by setUpgradeHero and set to
     * null again when the preview is released.
     */
    public byte[] equipLevels;

    public Bitmap bgImage;
    public Bitmap helpImg;

    public int bufHeight;
    public int questLimitVal;

    public int chatLock;

    public Hero hero;
    public Mon[] monsters;
    public Menu menu;

    public Item2[] items2;
    public String[] equipInfos;

    public int[] equipBaseVals;
    public int[] equipNextVals;

    /**
     * Indexed by baseMonId % 4 in spawnMon and passed to getSpawnX and getSpawnY. The initial -1
     * entries reach those calls unchanged.
     */
    public byte[] equipIds = {-1, -1, -1, -1};

    public boolean autoPassDone;

    public int maxSlots = 5;

    public int mapFlag;
    public int monCount;
    public int monSlotCount;
    public int spawnTimer;

    public boolean fadeFlag;

    public boolean firstVisit;

    public float speedScale;
    public boolean locked;
    public boolean levelUpFlag;
    public boolean eventFlag;

    public int comboCount3;

    /**
     * Only element 4 is touched here; a level-up resets it to false.
     */
    public boolean[] flagsA = {false, false, false, false, false};
    public int nodeY;
    public int enterTimer;
    public byte gameState;
    public int stageIdx;

    public boolean craftDone;
    public boolean isSwordDone;
    public boolean noticeFlag;

    public int levelUpTimer;
    public int autoStageTimer;
    public int mapRows;
    public int goblinItemGoal;
    public int bonusLimit;
    public int bonusMinLv;

    public int wantedTimer;

    public int pageCount;

    public int beamIndex;

    public boolean autoSell;

    public boolean isBattleOver;
    public boolean isPlayingCutscene;

    public boolean halfLvDone;

    /**
     * Working copy of Data.equipCount, laid out as six types of 18 grades each (index type * 18 +
     * grade). setUpgradeHero changes it without touching the Data table.
     */
    public int[] equipPoints;

    public int heroFocusIndex;
    public int mapTimer;

    /**
     * Counts level-ups. On stages other than 1, every third level-up (menuIndex % 3 == 0) spawns
     * the next monster group.
     */
    public int menuIndex;

    public byte[] aiEquipData;

    public float spawnBaseX;
    public float spawnBaseY;

    public int pageIndex;
    public int questPage;

    public int altCooldown;

    public byte flockDirection;
    public boolean isShake;

    public boolean lvlFlag;
    public int enterFailReason;
    public boolean bonusQuest;

    public float cameraShake;

    public boolean bestEquipAlerted;

    public int keyIndex;
    public int[] keyIds;
    public boolean[] questDone;
    public int lastEventId;
    public int bossPopTimer;
    public MString messageBox;

    /**
     * With create true, builds a preview of gear after stageUpgrade[stageIndex][1] extra pieces
     * are added. The pieces go round-robin over the six types at grade enemyId * 3, then every
     * three of one grade merge upward. It returns false when the weapon's preview grade does not
     * rise above its current grade; in that case the arrays stay allocated. With create false, it
     * drops every preview array and returns true.
     */
    private boolean setUpgradeHero(int stageIndex, boolean create) {

        if (create) {
            equipLevels = new byte[6];
            System.arraycopy(Data.equipLv, 0, equipLevels, 0, Data.equipLv.length);

            equipPoints = new int[Data.equipCount.length];
            System.arraycopy(Data.equipCount, 0, equipPoints, 0, Data.equipCount.length);

            equipBaseVals = new int[6];
            equipNextVals = new int[6];

            equipInfos = new String[6];

            // Only skill ids 2, 6, 10, 14 and 17 raise the starting grade; enemyId 1 to 4 becomes
            // grade 3, 6, 9 or 12. Any other id adds the pieces at grade 0.
            int skillId = Data.stageUpgrade[stageIndex][0];
            int enemyId = 0;

            if (skillId == 2) {
                enemyId = 1;
            } else if (skillId == 6) {
                enemyId = 2;
            } else if (skillId == 10) {
                enemyId = 3;
            } else if (skillId == 14 || skillId == 17) {
                enemyId = 4;
            }

            int totalCount = Data.stageUpgrade[stageIndex][1];
            for (int addCount = 0; addCount < totalCount; addCount++) {
                // Round-robin over types. For example, totalCount 8 gives types 0 and 1 two pieces
                // each and types 2 to 5 one piece each.
                int distType = addCount % 6;

                int initVal = (byte) (distType * 18 + enemyId * 3);

                equipPoints[initVal]++;

            }

            for (int equipType = 0; equipType < 6; equipType++) {
                // Grades are walked upward, so pieces merged into itemSlot + 1 are counted again
                // on the next pass. This lets merges cascade: 9 pieces at grade 0 become 3 at
                // grade 1, then 1 at grade 2. Only grades 0 to 16 are read here.
                for (int itemSlot = 0; itemSlot < 17; itemSlot++) {
                    int count = equipPoints[equipType * 18 + itemSlot];
                    // every three pieces of one grade merge into one of the next grade
                    int gemRatio = count / 3;
                    if (gemRatio > 0) {
                        equipPoints[equipType * 18 + itemSlot] -= gemRatio * 3;
                        equipPoints[equipType * 18 + itemSlot + 1] += gemRatio;
                    }

                    // count is read before the merge, so any grade that held pieces counts toward
                    // the level, and the highest such grade wins.
                    if (count > 0) {
                        equipLevels[equipType] = (byte) itemSlot;
                    }
                }

                // The preview never drops below the grade currently equipped.
                if (equipLevels[equipType] < Data.equipLv[equipType]) {
                    equipLevels[equipType] = Data.equipLv[equipType];
                }
            }

            if (equipLevels[0] <= Data.equipLv[0]) {
                return false;
            }

            hero.anim.setUpgradeEquip(equipLevels);

            for (int index2 = 0; index2 < 6; index2++) {
                // statVal comes from the currently equipped grade and is used for both the before
                // and after values, so only the grade argument differs between them.
                byte statVal = Data.equipGrade[index2 * 18 + Data.equipLv[index2]];

                // Weapon stats fill slots 0 to 2, type 1 fills slots 4 and 5, and types 2 to 5 add
                // into slots 3 to 5. Slots 4 and 5 therefore sum type 1 with the other types. The
                // += is valid because the arrays were just created as zeros.
                if (index2 == 0) {

                    equipBaseVals[0] = getEquipData((byte) 0, Data.equipLv[index2], (byte) 0, statVal, false, false);
                    equipBaseVals[1] = getEquipData((byte) 0, Data.equipLv[index2], (byte) 1, statVal, false, false);
                    equipBaseVals[2] = getEquipData((byte) 0, Data.equipLv[index2], (byte) 2, statVal, false, false);

                    equipNextVals[0] = getEquipData((byte) 0, equipLevels[index2], (byte) 0, statVal, false, false);
                    equipNextVals[1] = getEquipData((byte) 0, equipLevels[index2], (byte) 1, statVal, false, false);
                    equipNextVals[2] = getEquipData((byte) 0, equipLevels[index2], (byte) 2, statVal, false, false);

                } else if (index2 == 1) {
                    equipBaseVals[4] = getEquipData((byte) 1, Data.equipLv[index2], (byte) 0, statVal, false, false);
                    equipBaseVals[5] = getEquipData((byte) 1, Data.equipLv[index2], (byte) 1, statVal, false, false);

                    equipNextVals[4] = getEquipData((byte) 1, equipLevels[index2], (byte) 0, statVal, false, false);
                    equipNextVals[5] = getEquipData((byte) 1, equipLevels[index2], (byte) 1, statVal, false, false);

                } else {
                    for (int index3 = 0; index3 < 3; index3++) {
                        equipBaseVals[index3 + 3] += getEquipData((byte) index2, Data.equipLv[index2], (byte) index3, statVal, false, false);
                        equipNextVals[index3 + 3] += getEquipData((byte) index2, equipLevels[index2], (byte) index3, statVal, false, false);
                    }
                }
            }

            // Each line reads "stat : current > preview". Slot 1 is shown as a value divided by
            // 100 with a percent sign, and slot 2 as a raw percent.
            equipInfos[0] = strStatInfo[1] + " : "
                    + MMain.getStrByInt(equipBaseVals[0]) + " > " + MMain.getStrByInt(equipNextVals[0]);

            equipInfos[1] = strStatInfo[10] + " : "
                    + MMain.getStrByFloat(equipBaseVals[1], 100) + "% > " + MMain.getStrByFloat(equipNextVals[1], 100) + "%";
            equipInfos[2] = strStatInfo[11] + " : "
                    + equipBaseVals[2] + "% > " + equipNextVals[2] + "%";

            equipInfos[3] = strStatInfo[0] + " : "
                    + MMain.getStrByInt(equipBaseVals[3]) + " > " + MMain.getStrByInt(equipNextVals[3]);

            equipInfos[4] = strStatInfo[8] + " : "
                    + MMain.getStrByInt(equipBaseVals[4]) + " > " + MMain.getStrByInt(equipNextVals[4]);
            equipInfos[5] = strStatInfo[12] + " : "
                    + MMain.getStrByInt(equipBaseVals[5]) + " > " + MMain.getStrByInt(equipNextVals[5]);

        } else {
            equipLevels = null;
            equipPoints = null;

            equipBaseVals = null;
            equipNextVals = null;
            equipInfos = null;

            System.gc();
        }

        return true;
    }

    /**
     * True starts the wanted display: the timer begins at 1, its image loads and a sound plays.
     * False stops it, frees the image and calls setItemGoblin(0).
     */
    private void setWanted(boolean showDispatch) {
        if (showDispatch) {
            wantedTimer = 1;
            helpImg = MMain.loadImage("etc2");
            sndPlayer.playSound(21, false);
            isSwordDone = true;
        } else {
            wantedTimer = 0;
            helpImg = null;
            System.gc();
            setItemGoblin(0);
        }
    }

    /**
     * Revives at most one dead monster whose monId matches keyIds[nodeIndex]. It searches only
     * slots below mapRows - 5, since the last five slots belong to spawnMon2. baseMonId is used
     * only to choose the equipIds entry that sets the spawn offset.
     */
    private void spawnMon(int baseMonId, int nodeIndex) {
        if (stageIdx >= 100) {
            return;
        }

        // nodeIndex past the end of keyIds would throw, so such calls do nothing.
        if (nodeIndex > keyIds.length - 1) {
            return;
        }

        int rndVar = MMain.getRandomInt(100);
        int monType = keyIds[nodeIndex];

        if (killCount % 3 == 0) {
            // rndVar is 0 to 99, so beamIndex becomes 0 to 4. It is rerolled only when killCount
            // is a multiple of 3.
            beamIndex = rndVar % 5;
        }

        int equipIndex = equipIds[baseMonId % equipIds.length];
        int spawnRangeX = getSpawnX(equipIndex);
        int spawnRangeY = getSpawnY(equipIndex);

        int i2 = 0;
        while (true) {
            if (i2 < mapRows - 5) {
                if (monsters[i2] != null && !monsters[i2].live && monsters[i2].monId == monType) {
                    monsters[i2].create(spawnBaseX + spawnRangeX, spawnBaseY + spawnRangeY);
                    // The += updates the offsets passed as map coordinates, shifting them by 1400
                    // and 700. The loop breaks right after, so the changed locals are not used
                    // again.
                    monsters[i2].setMapXY(spawnRangeX += 1400, spawnRangeY += 700);
                    monsters[i2].hitTimer = 1;
                    monCount++;
                    break;
                }
                i2++;
                continue;
            }
            break;
        }
    }

    /**
     * Revives every dead monster in the last five slots as a flock on one side of the spawn base.
     * A side with no dead monsters stays unchanged.
     */
    private void spawnMon2() {
        if (stageIdx >= 100) {
            return;
        }

        for (int index = mapRows - 5; index < mapRows; index++) {
            if (monsters[index] != null && !monsters[index].live) {
                int rndX = MMain.getRandomInt(5);
                int rndY = MMain.getRandomInt(5);

                // rndX 0 to 4 places the flock 400 to 600 units right when flockDirection is 0,
                // otherwise 400 to 600 units left. For example, rndX 2 gives 500 or -500.
                int spawnX = flockDirection == 0 ? 400 + rndX * 50 : -400 - rndX * 50;

                // rndY 0 to 4 gives a vertical offset of -180, -90, 0, 90 or 180.
                int spawnY = -180 + rndY * 90;

                monsters[index].create(spawnBaseX + spawnX, spawnBaseY + spawnY);
                monsters[index].setMapXY(spawnX + 1400, spawnY + 700);
                monsters[index].hitTimer = 1;
                this.monCount++;
            }
        }
    }

    /**
     * Adds experience and then handles either one level-up or, when no level was gained, the
     * kill-driven quest and event checks. It always syncs MMain.HERO_EXP afterwards. No experience
     * is added at the level cap, while locked, or at level 19 until the main quest or quest 36
     * lets the hero past.
     */
    public void addEXP(int val) {
        int heroLv = MMain.heroLv;

        if (heroLv >= MMain.MAX_LEVEL - 1) {
            return;
        }

        if (this.locked) {
            return;
        }

        if (heroLv == 19 && Data.mainQuest[2] == 0 && Data.questState[36] < 2) {
            return;
        }

        // Integer halving, so a gain of 5 adds 2.
        if (fadeFlag) {
            hero.exp += val / 2;
        } else {
            hero.exp += val;
        }

        // At most one level per call. Any excess above expNeeded is lost because exp is set to
        // zero below.
        if (hero.exp >= hero.expNeeded) {
            sndPlayer.playSound(39, false);
            menuIndex++;
            ++hero.level;
            MMain.heroLv = hero.level;

            // Grants a skill point when the new level is one below a multiple of ten (9, 19, 29
            // and so on). For example, level 39 gives a point and, being above 30, also shows
            // popup 126.
            if ((MMain.heroLv + 1) % 10 == 0) {
                MMain.TOT_SKILLPOINT++;
                MMain.CUR_SKILLPOINT++;

                if (MMain.heroLv > 30) {
                    messageBox.setPopup(126, R.string.pop126, (byte) 2);
                }
            }

            createHeroBuf(hero, 1, 60, 1);

            // hero.exp minus itself is zero, so both exp and its display restart at zero for the
            // new level.
            hero.expDisplay = hero.exp = hero.exp - hero.exp;

            hero.anim.setFilter(-3801855);
            levelUpTimer = 1;

            levelUpFlag = false;
            comboCount3 = 0;

            lvlFlag = false;

            flagsA[4] = false;

            isBattleOver = false;

            bestEquipAlerted = false;

            hero.expNeeded = getHeroLvupEXP(MMain.heroLv);

            // Levelling up while gameState is 6 also restores HP through addHP2(300).
            if (gameState == 6) {
                hero.addHP2(300);
            }

            Data.playCount[0]++;
            enterTimer = 0;

            chkTutorialTitle();
            chkLvupTutorial();

            resetEnterable(false);

            MyGame.startTask((byte) 9, null, null, null);

            isPlayingCutscene = false;

            noticeFlag = false;
            eventFlag = false;
            autoSell = false;
            pageCount = 0;

            // Above level 19 the goblin item goal is rebuilt. It sums column 4 of itemInfo over
            // unlocked items, scales it by getPercent(…, 50, 100) past stage 4, then adds twice
            // upgradeLv[26]. bonusLimit sits 6 above it.
            if (MMain.heroLv > 19) {
                goblinItemGoal = 0;

                for (int i = 0; i < Data.itemInfo.length; i++) {
                    if (items2[i].isUnlocked(true)) {
                        goblinItemGoal += Data.itemInfo[i][4];
                    }
                }

                if (MMain.STAGE_NO > 4) {
                    goblinItemGoal = MMain.getPercent(goblinItemGoal, 50, 100);
                }

                goblinItemGoal += Data.upgradeLv[26] * 2;

                bonusLimit = goblinItemGoal + 6;

                if (!MMain.GET_AIPASS && MMain.AUTO_TIME == -1 && MMain.STAGE_NO > 8 && !autoPassDone) {
                    autoPassDone = true;
                }
            }

            // first slot of the next group of monsters to spawn
            int posY = (mapRows - 5) - (mapTimer - 1) * maxSlots + (nodeY * maxSlots);

            // Stage 1 spawns a full group of maxSlots monsters on every level-up after level 1.
            // Other stages spawn 3 on every third level-up. Both stop once nodeY reaches mapTimer
            // - 1. posY uses nodeY from before the increment, while spawnMon receives the new
            // nodeY.
            if (stageIdx == 1) {
                if (MMain.heroLv > 1 && nodeY < mapTimer - 1) {
                    nodeY++;

                    for (int spawnSlot = posY; spawnSlot < maxSlots + posY; spawnSlot++) {
                        spawnMon(spawnSlot, nodeY);
                    }
                }
            } else if (menuIndex % 3 == 0 && nodeY < mapTimer - 1) {
                nodeY++;

                for (int spawnSlot = posY; spawnSlot < posY + 3; spawnSlot++) {
                    spawnMon(spawnSlot, nodeY);
                }

            }
        } else {
            // Quests, chats and goblins are only offered when no popup is open and firstVisit is
            // false.
            if (!messageBox.popupOpen && menu.popupId == -1 && !firstVisit) {
                if (killCount % 20 == 2 && !locked) {
                    // The level-19 main quest gate forces quest 8, matching the experience block
                    // at the top of this method.
                    if (MMain.heroLv == 19 && Data.mainQuest[2] == 0) {
                        curQuestType = 8;

                        questDone[curQuestType] = true;

                        mapFlag = 1;

                    } else if (MMain.heroLv > 19) {
                        // Above level 19, any earlier quest flag is cleared so at most one quest
                        // is active.
                        for (int index = 0; index < questDone.length; index++) {
                            questDone[index] = false;
                        }

                        bufHeight = resetQuest(false);
                        int qstNo = -1;

                        // The chain below is in priority order, and the first true condition picks
                        // the quest. The alternation tests on level parity and killCount % 40
                        // spread different quests over time.
                        if (MMain.heroLv > 28 || Data.questState[40] == 3 || lastEventId == -1) {
                            // Quest 8 fires on the last stage of a group when the next stage is
                            // open. For example, stageIdx 7 with canEnter(8) returning 0.
                            if (4 < stageIdx && stageIdx < 100 && stageIdx % 4 == 3 && canEnter(stageIdx + 1) == 0) {
                                qstNo = 8;
                            } else if (Data.itemCount[MMain.setPotionId + 5] < 2) {
                                qstNo = 13;
                            } else {
                                if (MMain.heroLv > 79 && MMain.ENGINEER_EXP == 0 && Data.questState[11] == 0
                                        && killCount % 40 < 10) {
                                    qstNo = 2;
                                } else if (MMain.heroLv > 50 && MMain.FAIRY_NO == -1) {
                                    qstNo = 1;
                                } else if (x >= 1000 && Data.npcState[2] != 2 && killCount % 40 > 20) {
                                    qstNo = 3;
                                } else if (Data.npcState[0] != 2 && getStatUpVal(1) > 9 && Data.statLv[1] < Data.statMaxLv[1] - 1 && MMain.heroLv % 2 == 0) {
                                    bossPopTimer = getStatUpVal(1);
                                    qstNo = 5;

                                } else if (Data.npcState[1] != 2 && x < 1000) {
                                    // bufHeight is the value from resetQuest(false) above. At 500
                                    // or more it picks quest 4; otherwise quest 14 is chosen if
                                    // any of the 15 skill quests has reached its cap.
                                    if (bufHeight >= 500) {
                                        qstNo = 4;
                                    } else {
                                        for (int index = 0; index < 15; index++) {
                                            if (getSkillQuestVal(index, 0) >= getSkillQuestVal(index, 1)) {
                                                qstNo = 14;
                                                break;
                                            }
                                        }
                                    }
                                } else if (MMain.STAGE_NO > 8 && questLimitVal < 40 && killCount % 40 < 10 && MMain.heroLv % 2 == 1) {
                                    qstNo = 12;
                                } else if ((-1 < MMain.PET_NO && MMain.best_pet > MMain.PET_NO && MMain.heroLv % 2 == 0) || MMain.PET_NO < 1 && Data.petInfo[0] > 2) {
                                    qstNo = 10;

                                } else if (Data.questState[9] == 0 && MMain.heroLv < 33 && MMain.heroLv % 2 == 1) {
                                    qstNo = 0;
                                } else if (MMain.heroLv >= 39 && MMain.TOT_MACHINECHIP >= MMain.MAX_MACHINECHIP && killCount % 40 < 20) {
                                    qstNo = 6;
                                } else if (menu.menuMode == 3 && killCount % 40 > 20) {
                                    qstNo = 7;
                                } else if (MMain.heroLv > 30 && MMain.CUR_SKILLPOINT > 4 && MMain.heroLv % 2 == 1) {
                                    qstNo = 9;
                                } else if (MMain.heroLv > 109 && MMain.SOLDIER_NO == 0) {
                                    qstNo = 11;
                                }
                            }
                        }

                        if (qstNo != -1) {
                            curQuestType = qstNo;
                            questDone[curQuestType] = true;

                            mapFlag = 1;

                            // Quest 13 is not counted. For other quests, bonusQuest is true on
                            // every third notice (counts 0, 3, 6 and so on) below level 100, and
                            // the count then advances.
                            if (curQuestType != 13) {
                                bonusQuest = MMain.heroLv < 100 && Data.questNoticeCount[curQuestType] % 3 == 0;
                                Data.questNoticeCount[curQuestType]++;
                            }

                            sndPlayer.playSound(41, false);
                        }
                    }

                    if (heroFocusIndex != -1 && autoStageTimer == 0) {
                        autoStageTimer = 1;
                    }
                } else if (killCount % 100 == 1 && !locked) {
                    // Offers a chat when the hero meets bonusMinLv and getPercentFloat of
                    // BATTLE_STAT against this stage's stageBattleStat comes out below 1000.
                    if (MMain.heroLv >= bonusMinLv && MMain.getPercentFloat(1000, MMain.BATTLE_STAT, Data.stageBattleStat[stageIdx]) < 1000) {
                        chatLock = 1;
                        questPage = 11;
                    }
                } else if (killCount % 120 == 119 && !locked) {
                    setItemGoblin(-1);
                }
            }

            // once per level, at half of the needed experience
            if (hero.exp >= hero.expNeeded / 2 && !halfLvDone) {
                // halfLvDone is set here and not cleared anywhere in this method.
                if (killCount % 20 == 2 && !locked) {
                    halfLvDone = true;

                    switch (heroLv) {
                        case 21:
                        case 23:
                        case 24:
                            if (Data.petInfo[0] < 3) {
                                spawnPet();
                            }
                            break;

                        default:
                            // Example: level 32 (ones digit 2) triggers a goblin and, if
                            // petInfo[0] is under 3, a pet. Level 48 asks for goblin 6 unless more
                            // than one potion is held.
                            if (heroLv > 20 && (heroLv % 10 == 2 || heroLv % 10 == 5)) {
                                setItemGoblin(-1);
                                if (Data.petInfo[0] < 3) {
                                    spawnPet();
                                }
                            } else if (heroLv > 40 && heroLv % 10 == 8) {
                                if (Data.itemCount[MMain.setPotionId + 5] > 1) {
                                    setItemGoblin(-1);
                                } else {
                                    setItemGoblin(6);
                                }
                            } else if (heroLv > 100 && heroLv % 10 == 6) {
                                setItemGoblin(-1);
                            } else if (heroLv > 140 && heroLv % 10 == 0) {
                                setItemGoblin(-1);
                            } else if (heroLv > 200 && (heroLv % 10 == 3 || heroLv % 10 == 7)) {
                                setItemGoblin(-1);
                            }
                            break;
                    }
                }
            }
        }

        MMain.HERO_EXP = hero.exp;

        // A killCount of 0 also counts as a multiple of 5 and saves.
        if (killCount % 5 == 0) {
            saveQuickData();
        }
    }

    /**
     * Non-positive amounts are ignored. Progress is stored at the even index index * 2 and capped
     * at getSkillQuestVal(index, 1).
     */
    public void addSkillQst(int index, int val) {
        if (val <= 0) {
            return;
        }

        int maxVal = getSkillQuestVal(index, 1);

        Data.skillQuest[index * 2] += val;

        if (Data.skillQuest[index * 2] > maxVal) {
            Data.skillQuest[index * 2] = (byte) maxVal;
        }
    }

    /**
     * Returns true as soon as one hittable monster's bodyRect overlaps the hitbox. A monster is
     * hittable when it is live, not in state 7, visible and npcId is not 2. Only the first
     * monSlotCount slots are checked.
     */
    public boolean atkCheck(Rect hitboxRect) {
        if (this.monsters == null) {
            return false;
        }

        boolean hitFound = false;

        for (int i = 0; i < monSlotCount; i++) {
            if (monsters[i] != null && monsters[i].live && monsters[i].state != 7
                    && !monsters[i].sprite.hidden && monsters[i].npcId != 2
                    && Rect.intersects(hitboxRect, monsters[i].bodyRect)) {
                hitFound = true;
                break;
            }
        }

        return hitFound;
    }

    /**
     * Returns 0 when the stage can be entered, otherwise a reason code. Codes 10 to 12 are also
     * stored in enterFailReason; 35 is not. For example, stageIndex 9 gives stageType 2 and checks
     * mainQuest[3].
     */
    public int canEnter(int stageIndex) {
        int stageType = stageIndex / 4;
        int qstNo = 2 + (stageIndex - 5) / 4;

        switch (stageIndex) {
            case 0:
            case 100:
                return 0;
        }

        if (MMain.STAGE_NO >= stageIndex) {
            return 0;
        }

        // The first stage of each group of four opens once its main quest entry is non-zero.
        if (stageIndex % 4 == 1 && Data.mainQuest[qstNo] > 0) {
            return 0;
        }

        // stageType 13 and above, meaning stageIndex 52 onward, is always refused with 35 unless
        // already reached.
        if (stageType >= 13) {
            return 35;
        }

        // The hero's battle stat must be strictly greater than the previous stage's requirement.
        // Then the level for this group and, past stage 4, the group's main quest are checked.
        if (Float.compare(MMain.BATTLE_STAT, Data.stageBattleStat[stageIndex - 1]) > 0) {
            if (MMain.heroLv < Data.stageReqLv[stageType]) {
                enterFailReason = 11;
                return 11;
            }

            if (stageIndex > 4) {
                if (Data.mainQuest[qstNo] == 0) {
                    enterFailReason = 12;
                    return 12;
                }
            }
        } else if (stageIndex >= 6 || MMain.heroLv < 19) {
            enterFailReason = 10;
            return 10;
        }

        return 0;
    }

    /**
     * Equips grade equipIdx for type infoIdx. The hero must own at least one of that grade, and
     * the change is refused with a warning while MMain.GET_ON is set.
     */
    public void changeEquip(byte infoIdx, byte equipIdx) {
        if (Data.equipCount[infoIdx * 18 + equipIdx] <= 0) {
            return;
        }

        if (MMain.GET_ON) {
            messageBox.setWarning(R.string.warn17);
            return;
        }

        craftDone = true;

        Data.equipLv[infoIdx] = equipIdx;

        menu.equipPanel.needRefresh = true;

        // Integer division, so a weapon grade of 7 gives a baseLevelStat of 2.
        hero.baseLevelStat = Data.equipLv[0] / 3;

        // Only a weapon change makes the hero speak, with a line chosen by weaponType 1 or 2.
        if (infoIdx == 0) {
            if (Data.weaponType[equipIdx] == 1) {
                setHeroTalk2(14, messageBox.getString(R.string.heroTalk14));
            } else if (Data.weaponType[equipIdx] == 2) {
                setHeroTalk2(15, messageBox.getString(R.string.heroTalk15));
            }
        }
    }
}
