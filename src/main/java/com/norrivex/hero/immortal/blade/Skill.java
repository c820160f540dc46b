/*
 * Models one hero skill: its level, its derived numbers, its cooldown and active timer, and its
 * on-screen slot. The constructor reads the stored level, and setData derives every value from
 * Data.skillTable for that level; setSkillDec builds the text from those values, so it must run
 * after setData. create or createByAI starts the skill and Run counts it down each tick. setLive
 * applies the hero stat changes when the skill turns on and removes them when it turns off. The
 * Data level and slot arrays are shared state that the constructor, chkUnlock and levelUP read and
 * write.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Canvas;

public class Skill {
    public int power;
    public int powerA, powerB, powerC, powerD;
    public int debuffValue, boostValue, extraValue;
    public byte id, state, own;
    public boolean active, unlocked, isSpecial;

    public int level, cooldownLeft, cooldownTime, activeTimeLeft, duration;
    public int rageCost, maxLevel;
    public  int castX, castY;    //for draw effect

    public String description;
    public GameCanvas gameCanvas;
    public byte loc;
    public Hero hero;

    /**
     * Marks the skill as special when it is the short skill or sits on one of the two skill bars
     * (skillSlot0, skillSlot1); isSpecial is only ever set true here, never cleared.
     */
    public void chkSetted() {
        // The skill selected as short skill counts as set
        if (id == MMain.SHORTSKILL_NO) {
            isSpecial = true;
        }

        // Check if this skill is on the first skill bar
        for (int i = 0; i < Data.skillSlot0.length; i++) {
            if (id == Data.skillSlot0[i]) {
                isSpecial = true;
                break;
            }
        }

        // If not found there, check the second skill bar
        if (!isSpecial) {
            for (int i = 0; i < Data.skillSlot1.length; i++) {
                if (id == Data.skillSlot1[i]) {
                    isSpecial = true;
                    break;
                }
            }
        }
    }

    public Skill(GameCanvas gc, Hero hero, byte sSkill) {
        gameCanvas = gc;
        id = sSkill;
        this.hero = hero;

        // Fetch the skill level
        // Skills above 11 keep their level in the second array.
        if (hero.type == 0) {
            // Ids 12 and up index skillLvEx from zero, so id 12 reads skillLvEx[0].
            if (id > 11) {
                level = Data.skillLvEx[id - 12];
            } else {
                level = Data.skillLv[id];
            }
        } else {
            // Heroes other than type 0 get one level per 20 hero levels, capped at 9. For example,
            // hero level 130 gives 6, and hero level 200 gives 10, which is cut to 9.
            level = hero.level / 20;
            if (level > 9) {
                level = 9;
            }
        }
        // Must run before the unlocked test below, because maxLevel is only filled in by setData.
        setData();

        // Create skill descriptions.
        setSkillDec();
        active = false;
        // maxLevel is the table value minus one, so a table value of 10 unlocks the skill from
        // hero level 9.
        unlocked = (hero.level >= maxLevel);
        chkSetted();
    }

    public void destroy() {
        description = null;
    }

    public void reset() {
        cooldownLeft = 0;
        // Also turns off any stat changes that setLive applied while the skill was active.
        setLive(false);
    }

    public boolean canCreate(Hero hero) {
        // Only checks readiness. Rage and cooldown stay unchanged here; create does the charging.
        return ((cooldownLeft <= 0) && (hero.rage >= rageCost));
    }

    /**
     * Returns true only on the call that performs the unlock. Later calls return false because
     * unlocked is already set.
     */
    public boolean chkUnlock(int heroLv) {
        boolean uLocked = false;
        if (!unlocked && heroLv >= maxLevel) {
            unlocked = true;
            uLocked = true;

            if (id > Data.skillLv.length - 1) {
                // A new unlock starts at stored level 0, whatever the Data arrays held before.
                Data.skillLvEx[id - 12] = 0;
            } else {
                Data.skillLv[id] = 0;
            }
            level = 0;
            setData();
            setSkillDec();

            // A skillLinks entry of -1 means the skill is not auto-placed on a skill bar.
            if (id < Data.skillLinks.length) {
                if (Data.skillLinks[id] == -1) {
                    return uLocked;
                }

                // Ids up to skillSlot0.length go to the first bar, higher ids to the second,
                // at the slot index given by skillLinks.
                if (id <= Data.skillSlot0.length) {
                    Data.skillSlot0[Data.skillLinks[id]] = id;
                } else {
                    Data.skillSlot1[Data.skillLinks[id]] = id;
                }
            }
        }
        return uLocked;
    }

    /**
     * Recomputes every derived value from the current level. The constructor, chkUnlock and
     * levelUP call it whenever the level changes.
     */
    public void setData() {
        power = getData((byte) 0);
        if (id == 1) {
            // Skill 1 takes its power from rune data at runeLevels[3] and ignores the table value
            // read above.
            power = MMain.getRuneData((byte) 3, (byte) 2, Data.runeLevels[3]);
        }

        powerA = getData((byte) 1);
        powerB = getData((byte) 2);
        powerC = getData((byte) 3);
        powerD = getData((byte) 4);

        int boost = getData((byte) 5);
        // A positive entry becomes boostValue and a negative one becomes debuffValue as its size,
        // so -15 stores 15. A zero entry leaves both fields unchanged.
        if (boost > 0) {
            boostValue = boost;
        } else if (boost < 0) {
            debuffValue = -boost;
        }

        duration = getData((byte) 6);
        cooldownTime = getData((byte) 8);
        // Reduction grows by 5 per level: at level 4, the arguments passed to getPercent are
        // cooldownTime, 20 and 100.
        cooldownTime = cooldownTime
                - MMain.getPercent(cooldownTime, (level * 5), 100);
        rageCost = getRage(false);

        extraValue = getData((byte) 9);
        if (id == 1) extraValue += MMain.getRuneData((byte) 1, (byte) 2, Data.runeLevels[3]);
        // The table stores the unlock level one higher than maxLevel. draw adds the one back for
        // the locked label.
        maxLevel = getData((byte) 10) - 1;
    }

    public int getData(byte iData) {
        int value = 0;
        // A negative level is treated as 0, so it never shrinks a value below its base.
        int lv = level;
        if (lv < 0) lv = 0;

        // Entries from 7 on are fixed, the others grow with the level
        if (iData >= 7) {
            // Fixed entries start at column 14: iData 7 reads column 14 and iData 10 reads column
            // 17.
            value = Data.skillTable[id][iData + 7];
        } else {
            // Columns come in pairs of base and per-level step. iData 0 at level 3 gives
            // skillTable[id][0] + 3 * skillTable[id][1].
            value = Data.skillTable[id][iData * 2]
                    + (lv * Data.skillTable[id][iData * 2 + 1]);
        }
        return value;
    }

    /**
     * Adds level times 30 percent to the base rage cost. Passing true uses level + 1, which gives
     * the cost at the next level before levelUP runs.
     */
    public int getRage(boolean isLevelUP) {
        int rage = getData((byte) 7);
        if (isLevelUP) rage += MMain.getPercent(rage, ((level + 1) * 30), 100);
        else rage += MMain.getPercent(rage, (level * 30), 100);
        return rage;
    }

    /**
     * Each id fills its own string resource. The Korean branches pass the same values in a
     * different order to match that language's placeholder order.
     */
    public void setSkillDec() {
        description = gameCanvas.messageBox
                .getInsertString(R.string.skill0, power + "%");
        if (id == 0) {
            description = gameCanvas.messageBox.getInsertString(R.string.skill0,
                    power + "%");
        } else if (id == 1) {
            description = gameCanvas.messageBox.getInsertString(R.string.skill1,
                    MMain.getStrBySec(powerA));
        } else if (id == 2) {
            description = gameCanvas.messageBox.getInsertString(R.string.skill4,
                    MMain.getStrBySec(duration), power + "%");
        } else if (id == 3) {
            description = gameCanvas.messageBox.getInsertString(R.string.skill3,
                    power + "%", MMain.getStrBySec(powerA));
        } else if (id == 4) {
            description = gameCanvas.messageBox.getInsertString(R.string.skill2, power + "%");
        } else if (id == 5) {
            if (MMain.LANGUAGE_KR) description = gameCanvas.messageBox.getInsertString(R.string.skill5, MMain.getStrBySec(duration), "" + powerD + "%", "50%");
            else description = gameCanvas.messageBox.getInsertString(R.string.skill5, "" + powerD + "%", "50%", MMain.getStrBySec(duration));
        } else if (id == 6) {
            if (MMain.LANGUAGE_KR) description = gameCanvas.messageBox.getInsertString(R.string.skill6, MMain.getStrBySec(duration), MCanvas.strSkillInfo[6], power + "%");
            else description = gameCanvas.messageBox.getInsertString(R.string.skill6, MCanvas.strSkillInfo[6], MMain.getStrBySec(duration), power + "%");
        } else if (id == 7) {
            description = gameCanvas.messageBox.getInsertString(R.string.skill7,
                    power + "%");
        } else if (id == 8) {
            description = gameCanvas.messageBox.getInsertString(R.string.skill8,
                    MMain.getStrBySec(duration), power + "%");
        } else if (id == 9) {
            if (MMain.LANGUAGE_KR) description = gameCanvas.messageBox.getInsertString(R.string.skill9, MMain.getStrBySec(duration), "" + boostValue, MMain.getStrByFloat(powerC, 10) + "%");
            else description = gameCanvas.messageBox.getInsertString(R.string.skill9, "" + boostValue, MMain.getStrByFloat(powerC, 10) + "%", MMain.getStrBySec(duration));
        } else if (id == 10) {
            description = gameCanvas.messageBox.getInsertString(R.string.skill10, power + "%");
        } else if (id == 11) {
            if (MMain.LANGUAGE_KR) description = gameCanvas.messageBox.getInsertString(R.string.skill11, MMain.getStrBySec(duration), powerD + "%", MMain.getStrByFloat(powerB, 10) + "%", "100%");
            else description = gameCanvas.messageBox.getInsertString(R.string.skill11, "" + powerD + "%", MMain.getStrByFloat(powerB, 10) + "%", "100%", MMain.getStrBySec(duration));
        } else if (id == 12) {
            if (MMain.LANGUAGE_KR) description = gameCanvas.messageBox.getInsertString(R.string.skill12, MMain.getStrBySec(duration), MCanvas.strSkillInfo[12], power + "%", powerA + "%");
            else description = gameCanvas.messageBox.getInsertString(R.string.skill12, MCanvas.strSkillInfo[12], MMain.getStrBySec(duration), power + "%", powerA + "%");
        } else if (id == 13) {
            if (MMain.LANGUAGE_KR) description = gameCanvas.messageBox.getInsertString(R.string.skill13, MMain.getStrBySec(duration), power + "%");
            else description = gameCanvas.messageBox.getInsertString(R.string.skill13, MMain.getStrBySec(duration), power + "%");
        } else if (id == 14) {
            description = gameCanvas.messageBox.getInsertString(R.string.skill14,
                    MMain.getStrBySec(duration));
        }
    }

    /**
     * Saves the new level to the shared Data arrays as a byte, then rebuilds the values and the
     * text for that level.
     */
    public void levelUP() {
        level += 1;
        if (id > 11) {
            Data.skillLvEx[id - 12] = (byte) level;
        } else {
            Data.skillLv[id] = (byte) level;
        }
        setData();
        setSkillDec();
    }

    //create by AI
    public boolean createByAI() {
        // Starts the skill with no rage cost, no cooldown reduction, no rune effect and no skill
        // name display, unlike create.
        if ((cooldownLeft <= 0) && unlocked) {
            cooldownLeft = cooldownTime;
            activeTimeLeft = duration;
            setLive(true);
            return true;
        }
        return false;
    }

    //create the skill
    public boolean create(Hero hero) {
        // State 3 blocks casting without any warning. State 19 shows warn2 below even when the
        // cooldown is ready.
        if (!unlocked) return false;
        if (hero.state == 3) return false;

        boolean usable = false;
        if (cooldownLeft <= 0) {
            // During the warning mode/cannot use
            if (hero.state == 19) {
                gameCanvas.messageBox.setWarning(R.string.warn2);
            } else if (hero.rage >= rageCost) {
                // Rage is paid first and the full cooldown is set, then the combined reduction is
                // taken off that full value.
                hero.rage -= rageCost;
                cooldownLeft = cooldownTime;
                // Reduction sources add up: for example, goblin item 25, plus 30 from buff 5, plus
                // a fairy skillValue of 10 gives 65, which is cut to 60.
                int val = MMain.getItem2Data(4, (byte) 2, Data.goblinItems[4]);
                if (Data.bufOn[5]) val += 30;
                if (hero.fairy != null && hero.fairy.type == 6 && hero.fairy.alive) {
                    val += hero.fairy.skillValue;
                }
                // Cooldown reduction is capped at 60%
                if (val > 60) val = 60;
                cooldownLeft -= MMain.getPercent(cooldownTime, val, 100);
                activeTimeLeft = duration;
                setLive(true);
                usable = true;
                // Keeps the cast position so that skill 10's repeating fire in Run stays where the
                // skill was cast.
                castX = (int) hero.posX;
                castY = (int) hero.posY;

                // Rune 9 sets the cooldown of all skills to 5
                if (hero.type == 0) {
                    if (gameCanvas.runes[9].getVal() != 0) {
                        // Runs after this skill's own cooldown is set, so it also drops this skill
                        // to 5. hero.skills needs at least 15 entries.
                        for (int i = 0; i < 15; i++) {
                            hero.skills[i].cooldownLeft = 5;
                        }
                        gameCanvas.setRuneInfo(9);
                        hero.setRuneEff(9);
                    }
                } else if (hero.type == 1) {
                    // Type 1 heroes read the rune from runeSlots, which may hold no rune at that
                    // index, so it is null-checked.
                    if (gameCanvas.runeSlots[9] != null && gameCanvas.runeSlots[9].getVal() != 0) {
                        for (int i = 0; i < 15; i++) {
                            hero.skills[i].cooldownLeft = 5;
                        }
                        gameCanvas.setRuneInfo2(9, hero);
                    }
                }
            } else {
                // Warnings only show for hero type 0 when auto mode is off, so other heroes and
                // auto play fail silently.
                if (hero.type == 0 && !MMain.ON_AUTO) {
                    gameCanvas.messageBox.setWarning(R.string.warn1);
                }
            }
        } else {
            if (hero.type == 0 && !MMain.ON_AUTO)
                gameCanvas.messageBox.setWarning(R.string.warn2);
        }
        // Shows the skill name only after a successful cast.
        if (usable) gameCanvas.setSkillName(id);
        return usable;
    }

    public void draw(Canvas canvas, float cenX, float cenY) {
        if (unlocked) {
            // Having enough rage gives a full-size icon. Without enough rage the icon is drawn
            // smaller through drawAlphaSatuImage.
            if (hero.rage >= rageCost) {
                // Highlight the skill suggested for the current hero level
                boolean isPopup = (MMain.heroLv < 17) && (((id == 1) && (MMain.heroLv < 4)) || ((id == 2) && (MMain.heroLv < 7)) || ((id == 3) && (MMain.heroLv < 13)) || ((id == 4) && (MMain.heroLv >= 13)));
                if (isPopup) {
                    // Cycle of 25 steps: for stateCount % 25 from 0 to 11 the value passed is rate
                    // * 20 (0 to 220), and from 12 to 24 it is 230 - (rate - 12) * 15 (230 to 50).
                    int rate = MCanvas.stateCount % 25;
                    if (rate < 12) {
                        MDraw.drawScaleImage(canvas, cenX, cenY, MCanvas.globalImg[36], 0.65f, rate * 20);
                    } else {
                        rate -= 12;
                        MDraw.drawScaleImage(canvas, cenX, cenY, MCanvas.globalImg[36], 0.65f, 230 - rate * 15);
                    }
                    MDraw.drawScaleImage(canvas, cenX, cenY, MCanvas.imgSkill[id], 0.55f + ((MCanvas.stateCount % 10) * 0.003f), 0, 0);
                } else {
                    MDraw.drawScaleImage(canvas, cenX, cenY, MCanvas.imgSkill[id], 0.55f, 0, 0);
                }
            } else {
                MDraw.drawAlphaSatuImage(canvas, cenX, cenY, MCanvas.imgSkill[id], 0.5f, 0, 0);
            }

            // Cooldown overlay
            if (cooldownTime > 0 && MMain.getPercent(90, cooldownLeft, cooldownTime) > 0) {
                int size = 75;
                if (hero.rage >= rageCost) size = 82;
                canvas.save();
                // The clip box is 82 wide when rage is enough and 75 otherwise, matching the icon
                // size. save and restore keep the clip off later drawing.
                MDraw.setClip(canvas, cenX - size / 2, cenY - size / 2, size, size);
                int angle = MMain.getPercent(360, cooldownLeft, cooldownTime);
                if (angle > 0) MDraw.drawArc(canvas, cenX, cenY, 110, (angle + 270) % 360, 360 - angle, 0xAF000000);
                canvas.restore();

                //if skill is pre-ready to use
                if (cooldownLeft < 10) {
                    // Last ten ticks: cooldownLeft 9 passes 20, and cooldownLeft 1 passes 180.
                    MDraw.fillRect(canvas, cenX - size / 2, cenY - size / 2, size, size, 0xFFFFFFFF, 200 - (cooldownLeft * 20));
                }

                // Remaining seconds
                int secs = cooldownLeft / 30 + 1;
                if (secs > 0) {
                    MDraw.drawShadowString(canvas, cenX, cenY + 10, secs + "s", 22, 0xFFFFFFFF, 2);
                }
            }
        }
        // Locked: show the unlock level
        else {
            MDraw.drawShadowString(canvas, cenX, cenY - 20, "Lv." + (maxLevel + 1), 16, 0xFF737373, 2);
            MDraw.drawScaleImage(canvas, cenX, cenY + 10, MCanvas.globalImg[31], 0.5f, 100, 0, 0);
        }
    }

    /**
     * Called once per tick. The active time only counts down while the cooldown is running, so a
     * duration longer than the cooldown ends early through the first branch, which calls
     * setLive(false) if the skill is still active.
     */
    public void Run() {
        if (cooldownLeft <= 0) {
            if (active) {
                activeTimeLeft = 0;
                setLive(false);
            }
            return;
        }
        // Reaching this line means the cooldown is running. It is clamped so it never goes below
        // zero.
        cooldownLeft--;
        if (cooldownLeft <= 0) cooldownLeft = 0;
        if (activeTimeLeft > 0) {
            activeTimeLeft--;
            if (activeTimeLeft <= 0) {
                activeTimeLeft = 0;
                setLive(false);
            } else {
                if (id == 10) {
                    // Skill 10 hits and spawns fire on every fifth remaining active tick, each hit
                    // at one fifteenth of the skill power, centred on the cast point.
                    if (activeTimeLeft % 5 == 0) {
                        gameCanvas.hitAllCheck(hero, hero.getSkillRect(10),
                                hero.getSkillPower(10) / 15f);
                        MCanvas.sndPlayer.playSound(20, false);
                        gameCanvas.createFire(castX, castY, (byte) 0, 15, 1.5f, 300, 2);
                    }
                } else if (id == 5 || id == 11) {
                    // Skills 5 and 11 spawn a blink effect at the hero on every active tick.
                    gameCanvas.createBlinkEff(hero.posX, hero.posY, 150, 5, 15f);
                }
            }
        }
    }

    /**
     * Each effect is applied with flag true and taken back with the same values and flag false.
     * This relies on the fields keeping the same values between the two calls.
     */
    private void setLive(boolean flag) {
        active = flag;
        if (id == 9) {
            hero.swapStat((byte) 2, boostValue, flag);
            hero.swapStat((byte) 4, powerC, flag);
        } else if (id == 11) {
            hero.swapStat((byte) 1, powerD, flag);
            hero.swapStat((byte) 5, powerB, flag);
            hero.resetSpeed(flag);
            if (flag) {
                hero.resetAtkSpeed(3);
                // The filter colour tints the hero while skill 11 is active. Writing the white
                // value back when it turns off undoes the tint.
                hero.anim.setFilter(0xFFB405BF);
            } else {
                hero.resetAtkSpeed(-3);
                hero.anim.setFilter(0xFFFFFFFF);
            }
        } else if (id == 5) {
            hero.swapStat((byte) 1, powerD, flag);
            if (flag) hero.resetAtkSpeed(2);
            else hero.resetAtkSpeed(-2);
        } else if (id == 14) {
            // Skill 14 passes its on or off state straight to the summon.
            gameCanvas.summonHero(flag);
        }
    }
}
