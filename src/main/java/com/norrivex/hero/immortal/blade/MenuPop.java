/*
 * Runs the modal popup that opens over the game menu for skills, equipment, pets, fairies, relics,
 * items, buffs, the shop, the monster book, gloves, riders and robots, the auction, passes and
 * daily packs. set() copies menu.state and menu.subState into popType and subType, calls the
 * matching setXxxPop method, then calls reset() to build the stat strings that draw() reads. Run()
 * is called once per frame and advances one animation counter at a time. At frame 15 of a merge
 * started by setUpgrade it moves copies in the Data tables, then resetTot reloads the counts. The
 * static upgradeCnt and makeRiderCnt are read by both Run and draw.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class MenuPop {

	/**
	 * Progress of rider making. Run advances it by one per frame while it is positive. After 99 it
	 * is cleared, the finish popup is shown and the popup hides. draw shows it as a percent bar in
	 * popType 14.
	 */
	public static int makeRiderCnt;
	public static int makeRobotCnt;
	/**
	 * Rectangle tables that the setXxxPop methods pick from RES.rects. They are static, so every
	 * instance sees the tables of the popup opened last.
	 */
	public static int[] iconRes, costRes, extraRes, relicRes;
	/**
	 * Frame counter of the merge animation. 0 means idle, and setUpgrade sets it to 1. Run applies
	 * the inventory change at 15, and after 20 it reloads the counts and sets it back to 0. draw
	 * uses the same value for the item flash, the ring and the white flash.
	 */
	public static int upgradeCnt;
	/**
	 * The setters write -width/2 into index 0 and the width into index 2, so the box is centred on
	 * x. Indices 1 and 3 keep -360 and 720, a span of 720 centred the same way vertically. The
	 * array is static and shared.
	 */
	public static int[] boxRect = {0, -360, 0, 720};
	/**
	 * Width per layout. Index 0 is used by the monster, glove and auction popups, 1 by equipment,
	 * contents, rider and daily, 2 by items, 3 by buffs, and 4 by skills, the skill help box and
	 * the shop.
	 */
	public static final int[] boxWidths = {460, 600, 360, 400, 500, 680};
	/**
	 * Stat ids that resetInfo passes to getInvenData and getStatStr. Row 0 is for fairies (kind 1)
	 * and row 1 for pets (kind 0). There are three stats per row, matching the three stat lines.
	 */
	public static final byte[][] gradeSkillTags = { { 9, 10, 11 }, { 13, 4, 5 } };
	/**
	 * Text built when a popup opens. bufDesc, infoText and statusText are set to null again in
	 * set(false, ..).
	 */
	public String title, nextTitle, helpText, bufDesc, infoText, statusText, skillDesc, skillText;
	/**
	 * itemImg is the cost icon of the level-up button. passImg and petSkillImg are loaded in set()
	 * and dropped when the popup hides.
	 */
	public Bitmap itemImg, passImg, petSkillImg;
	public int upCost;
	/**
	 * popType mirrors menu.state and chooses the draw branch. subType mirrors menu.subState; for
	 * contents it is also copied into kind.
	 */
	public byte popType, subType;
	public byte tab;
	public boolean equipped, skillPanelOpen, flashOn;
	/**
	 * slotCount is 18 for equipment and 12 otherwise, and it bounds the index of the next item.
	 * maxLevel is the level count, so the last level is maxLevel-1.
	 */
	public int slotCount, maxLevel, tabCount, relicPercent;
	public MCanvas mCanvas;
	/**
	 * swapIndex is the slot whose skill icon is animated after swapSkill. animCnt counts that
	 * animation from 1 to 8 in Run.
	 */
	public int swapIndex, animCnt;
	public boolean skillEquipped;
	/**
	 * The same information as skillEquipped, stored as 1 or 0.
	 */
	public int swapFlag;
	public boolean visible;
	public int riderCost, dailyIdx, monHelpIdx;
	/**
	 * Index of the next tier item. For fairies it is selIdx+1 up to 10, with -1 past 10. For pets
	 * it stays -1 until Run picks it at random during a merge.
	 */
	public byte nextIdx;
	public int monLevel;
	public byte kind;
	public int monIdx;
	/**
	 * Grade row of the selected item, selIdx/3. Three items share each grade, so item 7 is row 2.
	 */
	public byte gradeRow;
	public int pickIdx;
	/**
	 * nextRow and nextCol are the row and column of selIdx+1, or -1 when selIdx is the last slot.
	 * col is selIdx%3 and indexes Data.gradeStep.
	 */
	public byte nextRow, col, nextCol, level, selItem, argRarity;
	/**
	 * count is the number of owned copies and nextCount the copies of the next item. maxUpgrades
	 * is count/3, the merges possible. upgradeAmt is the number of copies the running merge
	 * consumes. frameCnt only drives bobbing pointers and smoke timing. animStep is a 1..20
	 * brightness pulse.
	 */
	public int count, nextCount, maxUpgrades, upgradeAmt, frameCnt, animStep;
	/**
	 * Holds stat values, not costs. Row 0 is the current value, row 1 the current value plus the
	 * next level's increment, and row 2 the next item's value at the same level. -1 from the data
	 * getters means the stat is absent, and no line is built for it.
	 */
	public int[][] costTable = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
	/**
	 * Only its length is read in this class. setFlagSwapSkill scans that many skill slots, which
	 * is six.
	 */
	public boolean[] tabEnabled = { true, true, true, true, true, true };
	public GameCanvas gameCanvas;
	public Menu menu;
	public Hero hero;
	public int centerX, centerY;
	public byte skillIdx, selIdx;
	/**
	 * helpLines holds the four monster help lines (index 4 is not filled). statLines,
	 * statBonusLines and statLines2 follow the rows of costTable. robotLines holds the robot
	 * requirement texts.
	 */
	public String[] helpLines, statLines, statBonusLines, statLines2, robotLines;
	/**
	 * Four (material item id, required count) pairs stored flat. A material id of 0 leaves that
	 * card empty.
	 */
	public int[] riderStats;

	public MenuPop(final GameCanvas gameCanvas, final Menu menu) {
		super();
		this.gameCanvas = gameCanvas;
		this.menu = menu;
		hero = gameCanvas.hero;
		// Every layout coordinate in draw is an offset from this screen centre, taken once when
		// the object is built.
		centerX = (int) MCanvas.midX;
		centerY = (int) MCanvas.midY;
		// -1 means no skill or item is selected yet.
		skillIdx = -1;
		selIdx = -1;
		helpLines = new String[5];
		statLines = new String[3];
		statBonusLines = new String[3];
		statLines2 = new String[3];
		robotLines = new String[3];
		riderStats = new int[8];
	}

	/**
	 * An else-if chain, so only one animation advances per frame, in the priority upgrade,
	 * animStep, rider making, skill swap. frameCnt always advances.
	 */
	public void Run() {
		frameCnt++;
		// Once upgradeCnt is 1, each frame adds one. Nothing happens to the data until it reaches
		// 15, so draw can show the flash first.
		if (upgradeCnt > 0) {
			upgradeCnt++;
			if (upgradeCnt == 15) {
				// Three copies make one copy of the next item. For example upgradeAmt 9 removes 9
				// copies and adds 3.
				final int n = upgradeAmt / 3;
				if (popType == 2) {
					// Equipment is stored 18 per kind. subType*18+selIdx is the current item and
					// the +1 entry is the next item of the same kind.
					Data.equipTot[subType * 18 + selIdx] -= upgradeAmt;
					MCanvas.setNewEquip(true, subType * 18 + selIdx + 1);
					Data.equipTot[subType * 18 + selIdx + 1] += n;
					// Counts merged equipment for a quest.
					Data.questProgress[10] += n;
				} else if (popType == 4) {
					if (subType == 1) {
						Data.fairyTot[selIdx] -= upgradeAmt;
						Data.fairyTot[selIdx + 1] += n;
					} else if (subType == 0) {
						Data.totPet[selIdx] -= upgradeAmt;
						// The pet result is random. A roll of getRandomInt(10) below 9 gives the
						// next pet, anything else skips one.
						if (MMain.getRandomInt(10) < 9) {
							nextIdx = (byte) (selIdx + 1);
						} else {
							nextIdx = (byte) (selIdx + 2);
						}
						// The clamp keeps the result inside the 12 pet entries. For example selIdx
						// 10 with a skip gives 12, which becomes 11.
						if (nextIdx >= 12) {
							nextIdx = 11;
						}
						Data.totPet[nextIdx] += n;
						// The loop runs upward and overwrites best_pet, so it ends as the highest
						// index with a positive count.
						for (int i = 0; i < Data.totPet.length; ++i) {
							if (Data.totPet[i] > 0) {
								MMain.best_pet = (byte) i;
							}
						}
					} else if (subType == 3) {
						// A relic merge takes 3 relics no matter what upgradeAmt is, and adds
						// nothing here.
						Data.totRelic[selIdx] -= 3;
					}
				}
			} else if (upgradeCnt > 20) {
				resetTot();
				upgradeCnt = 0;
			}
		} else if (animStep > 0) {
			// animStep runs to 20 and is then cleared. draw and drawContents turn it into a
			// brightness curve.
			if (++animStep > 20) {
				animStep = 0;
			}
		} else if (makeRiderCnt > 0) {
			++makeRiderCnt;
			if (makeRiderCnt > 99) {
				makeRiderCnt = 0;
				MCanvas.sndPlayer.playSound(50, false);
				gameCanvas.messageBox.setPopup(28, R.string.pop28, (byte)0);
				menu.popBusy = false;
				visible = false;
				MCanvas.blinkEffCnt = 1;
				// Quest 6 moves to its next state only if it is waiting in status 3.
				if (gameCanvas.quests[6].status == 3) {
					gameCanvas.quests[6].setNextState();
				}
			} else {
				if (makeRiderCnt == 80) {
					MCanvas.sndPlayer.playSound(7, false);
				}
				if (makeRiderCnt % 15 == 0) {
					MCanvas.sndPlayer.playSound(11, false);
				}
			}
		} else if (animCnt > 0) {
			if (++animCnt > 8) {
				animCnt = 0;
				skillPanelOpen = false;
				menu.popBusy = false;
				set(false, (byte) 0);
			}
		}
		// Piggy shop smoke. On every 7th frame a 50/50 roll spawns a smog of type 22 near the box.
		// x is centerX-160 plus a multiple of 40, and y is centerY+100 minus a multiple of 30. The
		// loop at the end of draw renders these smogs.
		if (popType == 3 && selIdx == 14 && frameCnt % 7 == 0 && MMain.getRandomInt(2) == 0) {
			final int x = centerX - 160 + MMain.getRandomInt(8) * 40;
			final int y = centerY + 100 - MMain.getRandomInt(5) * 30;
			gameCanvas.createSmogEff(x, y, 22);
		}
	}

	/**
	 * Draws nothing unless visible. After the per-type branch it draws the merge ring and flash
	 * overlay and the type 22 smogs, whatever the popType.
	 */
	public void draw(Canvas canvas) {
		if (!visible) {
			return;
		}
		// Dims the whole screen at alpha 150 before the box is drawn.
		MDraw.fillRect(canvas, 0, 0, MMain.scrWW, MMain.scrH, -16777216, 150);
		if (popType == 1) {
			// Skill set chooser. The active set, chosen by MMain.SKILL_TAG, is drawn bright and
			// larger. The other set is desaturated and smaller.
			if (skillPanelOpen) {
				MDraw.fillRect(canvas, 0, 0, MMain.scrWW, MMain.scrH, -16777216, 150);
				final int ty = centerY - 90;
				MDraw.drawPopUIBox(canvas, centerX, ty, 680, 370, -3821680);
				MDraw.drawRoundRect(canvas, centerX - 340 + 10, ty + 5, 660, 170, 10, -13032431, 200);
				if (MMain.SKILL_TAG == 0) {
					if (menu.popImg[4] != null) {
						MDraw.drawScaleImage(canvas, centerX - 120, ty, menu.popImg[4], 0.9f, 0, 2);
						MDraw.drawScaleSatuImage(canvas, centerX + 120, ty, menu.popImg[4], 0.8f, 0, 2);
					}
					MDraw.drawShadowString(canvas, centerX - 120, ty - 30, MCanvas.strMenuName[80] + " 1", 30, -2908291, 2);
					MDraw.drawShadowString(canvas, centerX + 120, ty - 20, MCanvas.strMenuName[80] + " 2", 27, -10464180, 2);
					if (skillEquipped) {
						MDraw.drawString(canvas, centerX, centerY - 55, MCanvas.strMenuPopInfo[37], 22, -7110553, 2);
					} else {
						MDraw.drawString(canvas, centerX, centerY - 55, MCanvas.strMenuPopInfo[22], 22, -7110553, 2);
					}
				} else if (MMain.SKILL_TAG == 1) {
					if (menu.popImg[4] != null) {
						MDraw.drawScaleSatuImage(canvas, centerX - 120, ty, menu.popImg[4], 0.8f, 0, 2);
						MDraw.drawScaleImage(canvas, centerX + 120, ty, menu.popImg[4], 0.9f, 0, 2);
					}
					MDraw.drawShadowString(canvas, centerX - 120, ty - 20, MCanvas.strMenuName[80] + " 1", 27, -10464180, 2);
					MDraw.drawShadowString(canvas, centerX + 120, ty - 20, MCanvas.strMenuName[80] + " 2", 30, -2908291, 2);
				}
				// Slots of the active set are spaced 110 px apart. Slot i is centred at
				// centerX-275+110*i, so slot 0 is at -275 and slot 5 at +275.
				final byte[] array = (MMain.SKILL_TAG == 0) ? Data.skillSlot0 : Data.skillSlot1;
				for (int i = 0; i < array.length; ++i) {
					final byte b = array[i];
					// Slot centre, used for both the frame and the icon.
					int x = centerX - 55 - 220 + i * 110;
					int y = centerY + 20;
					MDraw.drawRoundRect(canvas, x - 50, y - 50, 100, 100, 5, -16777216, 200);
					if (b != -1) {
						// A level of -1 means the skill is not learned, so only the empty frame is
						// drawn. The icon is desaturated when the skill being placed is already in
						// this set.
						final int n = (b < Data.skillLv.length) ? Data.skillLv[b] : Data.skillLvEx[b - Data.skillLv.length];
						if (n > -1) {
							if (skillEquipped) {
								MDraw.drawScaleSatuImage(canvas, x, y, MCanvas.imgSkill[b], 0.6f, 0, 0);
							} else {
								MDraw.drawScaleImage(canvas, x, y, MCanvas.imgSkill[b], 0.6f, 0, 0);
							}
						}
						// Swap animation. The icon shrinks from scale 1.4 at animCnt 1 to 0.7 at
						// animCnt 8.
						if (animCnt > 0 && i == swapIndex) {
							MDraw.drawScaleImage(canvas, x, y, MCanvas.imgSkill[b], 1.5f - animCnt * 0.1f, 0, 0);
						}
					}
				}
				// The skill being placed is drawn below the slot row.
				MDraw.drawScaleImage(canvas, centerX, centerY + 180, MCanvas.imgSkill[skillIdx], 1.0f, 0, 0);
			} else if (skillIdx != -1) {
				if (helpLines != null) {
					// Skill help box, 500 wide and 500 high, with its top at centerY-250.
					final int helpBoxWidth = boxWidths[4];
					MDraw.drawRoundRect(canvas, centerX - helpBoxWidth / 2, centerY - 250, helpBoxWidth, 500, 15, -1, 255);
					MDraw.drawRoundRect(canvas, centerX - helpBoxWidth / 2 + 2, centerY - 250 + 3, helpBoxWidth - 4, 500 - 4, 15, -3821680, 255);
					MDraw.drawRoundRect(canvas, centerX - helpBoxWidth / 2 + 10, centerY - 250 + 10, helpBoxWidth - 20, 190, 10, -3887733, 150);
					MDraw.drawRoundRect(canvas, centerX - helpBoxWidth / 2 + 10, centerY - 250 + 10, helpBoxWidth - 20, 185, 10, -16777216, 200);
					MDraw.drawScaleImage(canvas, centerX - helpBoxWidth / 2 + 20, centerY - 250 + 30, MCanvas.imgSkill[skillIdx], 1.0f, 1, 1);
					// Ids above 11 are extra skills read from skillLvEx. Both kinds use -1 for an
					// unlearned skill, so they compare against -1 the same way. The displayed rank
					// is a+1.
					final int a = (skillIdx > 11) ? Data.skillLvEx[skillIdx - 12] : Data.skillLv[skillIdx];
					// Shown as a 1-based rank in grade colour 1 when learned. Otherwise the name
					// is drawn in grade colour 0.
					if (a > -1) {
						MDraw.drawShadowString(canvas, centerX - 70, centerY - 250 + 80, MCanvas.strSkillInfo[skillIdx] + " [+" + (a + 1) + "]", 22, Data.gradeColor[1], 0);
					} else {
						MDraw.drawShadowString(canvas, centerX - 70, centerY - 250 + 80, MCanvas.strSkillInfo[skillIdx], 22, Data.gradeColor[0], 0);
					}
					// Rage cost and cooldown come from the hero's skill object. The cooldown line
					// is omitted when the cooldown is 0.
					final int rageCost = gameCanvas.hero.skills[skillIdx].rageCost;
					MDraw.drawString(canvas, centerX - 60, centerY - 250 + 140, MCanvas.strMenuPopInfo[58] + " : -" + rageCost, 20, -2302756, 0);
					final int cooldownTime = gameCanvas.hero.skills[skillIdx].cooldownTime;
					if (cooldownTime > 0) {
						MDraw.drawString(canvas, centerX - 60, centerY - 250 + 170, MCanvas.strMenuPopInfo[59] + " : " + MMain.getStrBySec(cooldownTime), 20, -2302756, 0);
					}
					MDraw.drawRoundRect(canvas, centerX - helpBoxWidth / 2 + 20, centerY - 30, helpBoxWidth - 40, 180, 10, -16777216, 100);
					MDraw.drawRoundRect(canvas, centerX - helpBoxWidth / 2 + 20, centerY - 30 + 5, helpBoxWidth - 40, 170, 10, -16777216, 80);
					MDraw.drawLineStringCenter(canvas, skillDesc, centerX, centerY + 50, 20, -2908291);
					// canLvup returns 0 when a level-up is possible, which draws the bright
					// button. 1 means the skill is at max and shows MAX. Any other value shows a
					// desaturated button with the level-up label.
					final byte canLvup = menu.canLvup(popType, skillIdx, false);
					final int lvupButtonX = centerX;
					// Only skills marked isSpecial by swapSkill in set 0 get the level-up button.
					// Others get a single button labelled strMenuPopInfo[21].
					if (hero.skills[skillIdx].isSpecial) {
						if (canLvup == 0) {
							MDraw.drawImage(canvas, lvupButtonX, centerY + 200, MCanvas.imgButton[3], 0, 0);
						} else {
							MDraw.drawSatuImage(canvas, lvupButtonX, centerY + 200, MCanvas.imgButton[3], 0, 0);
						}
						if (canLvup == 1) {
							MDraw.drawString(canvas, lvupButtonX, centerY + 210, "MAX", 30, -1, 2);
						} else {
							MDraw.drawShadowString(canvas, lvupButtonX, centerY + 205, MCanvas.strInfo[19], 25, -1, 2);
						}
						// Tutorial pointer, shown only at hero levels 2 and 5 when a level-up is
						// possible. It bobs 0 to 18 px as frameCnt%10*2.
						if (MMain.heroLv == 2 && canLvup == 0) {
							MDraw.drawScaleImage(canvas, lvupButtonX, centerY + 150 - frameCnt % 10 * 2, MCanvas.globalImg[18], 1.0f, 0, 2);
						} else if (MMain.heroLv == 5 && canLvup == 0) {
							MDraw.drawScaleImage(canvas, lvupButtonX, centerY + 150 - frameCnt % 10 * 2, MCanvas.globalImg[18], 1.0f, 0, 2);
						}
					} else {
						MDraw.drawImage(canvas, lvupButtonX, centerY + 200, MCanvas.imgButton[0], 0, 0);
						MDraw.drawShadowString(canvas, lvupButtonX, centerY + 205, MCanvas.strMenuPopInfo[21], 27, -1, 2);
					}
				}
				// Above hero level 43, an unlocked skill also shows the shortcut skill
				// MMain.SHORTSKILL_NO on the right. When it is a different skill, a speech bubble
				// is added.
				if (MMain.heroLv > 43 && hero.skills[skillIdx].unlocked) {
					if (skillIdx != MMain.SHORTSKILL_NO) {
						MDraw.drawScaleImage(canvas, centerX + 560, centerY + 20, MCanvas.imgSkill[MMain.SHORTSKILL_NO], 0.6f, 255);
						MDraw.drawScaleImage(canvas, centerX + 560, centerY + 20, gameCanvas.guiImages[4], 1.0f, 0, 0);
						MDraw.drawScaleImage(canvas, centerX + 450, centerY + 20, MCanvas.globalImg[12], 1.2f, 0, 0);
						MDraw.drawTalkdRect(canvas, centerX + 560, centerY - 100, 160, 60);
						MDraw.drawLineStringCenter(canvas, MCanvas.strMenuPopInfo[47], centerX + 560, centerY - 100, 18, -15463935);
					} else {
						MDraw.drawScaleSatuImage(canvas, centerX + 520, centerY + 20, MCanvas.imgSkill[MMain.SHORTSKILL_NO], 0.6f, 0, 0);
						MDraw.drawScaleImage(canvas, centerX + 520, centerY + 20, gameCanvas.guiImages[4], 1.0f, 0, 0);
					}
				}
				// Skill point counter at the top. blinkCnt%2*5 shifts it back and forth by 5 px.
				MDraw.drawScaleImage(canvas, centerX, 0, MCanvas.globalImg[40], 0.4f, 0, 1);
				MDraw.drawScaleImage(canvas, centerX + menu.blinkCnt % 2 * 5 - 40, 30, MCanvas.imgItem[28], 0.5f, 0, 0);
				MDraw.drawString(canvas, centerX + menu.blinkCnt % 2 * 5 + 10, 40, "x " + MMain.CUR_SKILLPOINT, 25, -2779839, 0);
			}
			// Close button, placed from Menu.closeOffset.
			MDraw.drawImage(canvas, centerX + Menu.closeOffset[0] + 80, centerY - 250, MCanvas.globalImg[9], 0, 0);
		} else if (popType == 2) {
			// Header with the count of Data.totItem[1] beside imgItem[2]. Throughout draw, item
			// image k pairs with total k-1.
			MDraw.drawScaleImage(canvas, centerX, 0.0f, MCanvas.globalImg[33], 0.8f, 200, 0, 1);
			MDraw.drawScaleImage(canvas, centerX - 80, 50, MCanvas.imgItem[2], 0.6f, 0, 0);
			MDraw.drawString(canvas, centerX - 30, 70, "x " + Data.totItem[1], 20, -3618616, 0);
			MDraw.drawShadowString(canvas, centerX, 40.0f, MCanvas.strMenuPopInfo[64], 24, -1, 2);
			final int popupUIBoxWidth = boxWidths[1];
			// Top of the 620-high box, centerY-270.
			final int equipBoxY = centerY - 310 + 40;
			MDraw.drawOutBox(canvas, centerX, equipBoxY, popupUIBoxWidth, 620, -8561086);
			MDraw.drawInBox(canvas, centerX - popupUIBoxWidth / 2 + 30, equipBoxY + 70, popupUIBoxWidth - 60, 280, 15, -12900587, true);
			if (tab == 0) {
				if (menu.popImg != null && menu.popImg[0] != null) {
					MDraw.drawScaleImage(canvas, centerX + popupUIBoxWidth / 2 - 60, equipBoxY + 40, menu.popImg[0], 0.9f, 0, 0);
				}
			} else {
				MDraw.drawScaleImage(canvas, centerX, centerY - 90, MCanvas.globalImg[12], 1.0f, 0, 0);
			}
			if (tab == 0) {
				MDraw.drawScaleImage(canvas, centerX, equipBoxY + 180, MCanvas.imgGradeBox[gradeRow], 1.2f, 255);
				// The final flag is true for items more than one index past menu.openEquip.
				MDraw.drawEquip(canvas, kind, selIdx, centerX, equipBoxY + 90 + 20, 1.0f, false, selIdx > menu.openEquip + 1);
				// animStep pulse. Steps 1 to 4 give alpha 50 to 200, steps 5 and 6 give 250, then
				// it falls by 17 per step to 29 at step 20.
				if (animStep > 0) {
					int brightAlpha = 0;
					if (animStep < 5) {
						brightAlpha = animStep * 50;
					} else if (animStep < 7) {
						brightAlpha = 250;
					} else {
						brightAlpha = 250 - (animStep - 7) * 17;
					}
					if (brightAlpha > 0) {
						MDraw.drawBrightEquip(canvas, kind, selIdx, centerX, equipBoxY + 90 + 20, 1.0f, brightAlpha);
					}
				}
				MDraw.drawScaleImage(canvas, centerX - 60, equipBoxY + 90 + 20, MCanvas.globalImg[44], 1.2f, 200, 0, 0);
				// level is 0-based, so 1 is added for display.
				MDraw.drawShadowString(canvas, centerX - 60, equipBoxY + 90 + 25, "" + (level + 1), 24, -2908291, 2);
				if (menu.popImg != null && menu.popImg[3] != null) {
					MDraw.drawScaleImage(canvas, centerX, equipBoxY + 30, menu.popImg[3], 1.0f, 0, 0);
				}
				MDraw.drawLineString(canvas, centerX, equipBoxY + 40, MCanvas.strEquip[kind * 18 + selIdx], 20, -2908291, "\n", 2);
			} else if (tab == 1) {
				// This local hides the static field. During merge frames 1 to 7 the current item
				// flashes with alpha 250-30*frame, which is 220 down to 40.
				int upgradeCnt = 0;
				if (MenuPop.upgradeCnt > 0 && MenuPop.upgradeCnt < 8) {
					upgradeCnt = 250 - MenuPop.upgradeCnt * 30;
				}
				MDraw.drawScaleImage(canvas, centerX - 160, equipBoxY + 180, MCanvas.imgGradeBox[gradeRow], 1.2f, 255);
				MDraw.drawEquip(canvas, kind, selIdx, centerX - 160, equipBoxY + 90 + 20, 1.0f, false, selIdx > menu.openEquip + 1);
				if (upgradeCnt > 0) {
					MDraw.drawBrightEquip(canvas, kind, selIdx, centerX - 160, equipBoxY + 90 + 20, 1.0f, upgradeCnt);
				}
				MDraw.drawShadowString(canvas, centerX - 160, equipBoxY + 260 - 140, MCanvas.strInfo[gradeRow] + " " + Data.gradeStep[col] + " " + MCanvas.strInfo[37], 18, Data.gradeColor[gradeRow], 2);
				MDraw.drawString(canvas, centerX - 160 + menu.blinkCnt % 2 * 5, equipBoxY + 250, "(" + count + "/3)", 26, (count > 2) ? -1 : -1769215, 2);
				if (menu.popImg != null && menu.popImg[3] != null) {
					MDraw.drawScaleImage(canvas, centerX - 160, equipBoxY + 30, menu.popImg[3], 1.0f, 0, 0);
				}
				MDraw.drawLineString(canvas, centerX - 160, equipBoxY + 40, MCanvas.strEquip[kind * 18 + selIdx], 20, -2908291, "\n", 2);
				// nextRow is -1 for the last slot, so the right side is left empty.
				if (nextRow != -1) {
					int upgradeCnt2 = upgradeCnt;
					// From merge frame 5 the next item flashes. Frame 5 gives 250, then alpha
					// falls by 19 per frame from frame 6.
					if (MenuPop.upgradeCnt > 4) {
						if (MenuPop.upgradeCnt < 6) {
							upgradeCnt2 = MenuPop.upgradeCnt * 50;
						} else {
							upgradeCnt2 = 250 - (MenuPop.upgradeCnt - 6) * 19;
						}
					}
					MDraw.drawScaleImage(canvas, centerX + 160, equipBoxY + 180, MCanvas.imgGradeBox[nextRow], 1.2f, 255);
					MDraw.drawEquip(canvas, kind, selIdx + 1, centerX + 160, equipBoxY + 90 + 20, 1.0f, false, selIdx > menu.openEquip + 1);
					if (upgradeCnt2 > 0) {
						MDraw.drawBrightEquip(canvas, kind, selIdx + 1, centerX + 160, equipBoxY + 90 + 20, 1.0f, upgradeCnt2);
					}
					MDraw.drawShadowString(canvas, centerX + 160, equipBoxY + 260 - 140, MCanvas.strInfo[nextRow] + " " + Data.gradeStep[nextCol] + " " + MCanvas.strInfo[37], 18, Data.gradeColor[nextRow], 2);
					MDraw.drawString(canvas, centerX + 160, equipBoxY + 250, "(" + nextCount + "/3)", 26, (nextCount > 2) ? -1 : -1769215, 2);
					if (menu.popImg != null && menu.popImg[3] != null) {
						MDraw.drawScaleImage(canvas, centerX + 160, equipBoxY + 30, menu.popImg[3], 1.0f, 0, 0);
					}
					MDraw.drawLineString(canvas, centerX + 160, equipBoxY + 40, MCanvas.strEquip[kind * 18 + selIdx + 1], 20, -2908291, "\n", 2);
				}
			}
			// Tabs are 180 px apart starting at centerX-180. The active tab gets a filled box and
			// a larger label.
			for (int j = 0; j < tabCount; ++j) {
				final int equipTabX = centerX - 180 + j * 180;
				if (j == tab) {
					MDraw.drawRoundRect(canvas, equipTabX - 90, equipBoxY + 290, 180, 60, 10, -8561086, 255);
					MDraw.drawShadowString(canvas, equipTabX, equipBoxY + 330, MCanvas.strMenuPopInfo[j], 30, -823805, 2);
				} else if (j == 0) {
					// The level-up tab label is only shown for items above index 2.
					if (selIdx > 2) {
						MDraw.drawString(canvas, equipTabX, equipBoxY + 330, MCanvas.strMenuPopInfo[j], 28, -3355444, 2);
					}
				} else {
					MDraw.drawString(canvas, equipTabX, equipBoxY + 330, MCanvas.strMenuPopInfo[j], 28, -3355444, 2);
				}
			}
			// Stat box. Each row shows the stat name and the current value, then an arrow and the
			// post-level value on tab 0, or the next item's value on tab 1.
			final int statBoxWidth = boxWidths[1];
			MDraw.drawRoundRect(canvas, centerX - statBoxWidth / 2 + 30, centerY + 90, statBoxWidth - 60, 170, 10, -16777216, 80);
			MDraw.drawRoundRect(canvas, centerX - statBoxWidth / 2 + 35, centerY + 95, statBoxWidth - 70, 40, 5, -16777216, 100);
			MDraw.drawString(canvas, centerX, centerY + 120, MCanvas.strMenuPopInfo[tab + 3], 20, Data.gradeColor[1], 2);
			for (int k = 0; k < 3; ++k) {
				if (statLines[k] != null) {
					final String string = MCanvas.strStatInfo[Data.statType[kind][k] + 6] + " : ";
					MDraw.drawString(canvas, centerX - statBoxWidth / 2 + 50, centerY + 170 + k * 40, string + " ", 20, -2908291, 0);
					float textWidth = MMain.getTextLen(string, 25);
					// The value starts after the measured width of the label. textWidth is then
					// extended so the arrow lands after the value.
					if (statLines[k] != null) {
						MDraw.drawString(canvas, centerX - statBoxWidth / 2 + 50 + 10 + textWidth, centerY + 170 + k * 40, statLines[k], 22, -1, 0);
						textWidth = MMain.getTextLen(string, 25) + MMain.getTextLen(statLines[k], 22);
					}
					if (tab == 0) {
						if (statBonusLines[k] != null) {
							MDraw.drawScaleImage(canvas, 30.0f + (centerX - statBoxWidth / 2 + 50 + textWidth), centerY + 170 + 5 + k * 40, MCanvas.globalImg[12], 0.4f, 0, 2);
							MDraw.drawString(canvas, 50.0f + (centerX - statBoxWidth / 2 + 50 + textWidth), centerY + 170 + k * 40, statBonusLines[k], 24, -1723909, 0);
						}
					} else if (tab == 1 && statLines2[k] != null) {
						MDraw.drawScaleImage(canvas, 30.0f + (centerX - statBoxWidth / 2 + 50 + textWidth), centerY + 170 + 5 + k * 40, MCanvas.globalImg[12], 0.4f, 0, 2);
						MDraw.drawString(canvas, 50.0f + (centerX - statBoxWidth / 2 + 50 + textWidth), centerY + 170 + k * 40, statLines2[k], 24, -1723909, 0);
					}
				}
			}
			// The level-up button is drawn only for items above index 2, matching the hidden
			// level-up tab label.
			final int buttonX = centerX;
			final int buttonY = centerY + 300;
			// The cost text colour depends on whether canLvup allows the level-up.
			if (tab == 0) {
				final byte canLvup2 = menu.canLvup(popType, selIdx, false);
				if (selIdx > 2) {
					if (canLvup2 == 0) {
						MDraw.drawImage(canvas, buttonX, buttonY, MCanvas.imgButton[3], 0, 0);
					} else {
						MDraw.drawSatuImage(canvas, buttonX, buttonY, MCanvas.imgButton[3], 0, 0);
					}
					if (canLvup2 == 1) {
						MDraw.drawShadowString(canvas, buttonX, buttonY, "MAX", 29, -1, 2);
					} else {
						MDraw.drawShadowString(canvas, buttonX - 40, buttonY, MCanvas.strMenuPopInfo[tab], 29, -1, 0);
						MDraw.drawString(canvas, buttonX, buttonY + 25, "" + upCost, 21, (canLvup2 == 0) ? -2636 : -118526, 2);
						MDraw.drawScaleImage(canvas, buttonX - 70, buttonY, MCanvas.imgItem[2], 0.5f, 0, 0);
					}
				}
			} else {
				// The merge button is bright with at least 3 copies. With maxUpgrades above 1, a
				// second button offers merging everything, labelled X maxUpgrades.
				if (count > 2) {
					MDraw.drawImage(canvas, buttonX, buttonY, MCanvas.imgButton[4], 0, 0);
					MDraw.drawShadowString(canvas, buttonX, buttonY + 10, MCanvas.strMenuPopInfo[2], 27, -1, 2);
					if (MMain.heroLv < 20) {
						if (maxUpgrades > 1) {
							MDraw.drawScaleImage(canvas, centerX - 180, centerY + 280 - frameCnt % 10 * 2, MCanvas.globalImg[18], 1.0f, 0, 2);
						} else {
							MDraw.drawScaleImage(canvas, centerX, centerY + 280 - frameCnt % 10 * 2, MCanvas.globalImg[18], 1.0f, 0, 2);
						}
					}
				} else {
					MDraw.drawSatuImage(canvas, buttonX, buttonY, MCanvas.imgButton[4], 0, 0);
					MDraw.drawShadowString(canvas, buttonX, buttonY + 10, MCanvas.strMenuPopInfo[2], 29, -1, 2);
				}
				// Multi-merge button on the left, shown only when more than one merge is possible.
				final int multiButtonX = centerX - 200;
				if (maxUpgrades > 1) {
					MDraw.drawScaleImage(canvas, multiButtonX, buttonY, MCanvas.imgButton[2], 1.0f, 0, 0);
					MDraw.drawString(canvas, multiButtonX, buttonY + 10, " X" + maxUpgrades, 27, Data.gradeColor[1], 2);
				}
			}
			// Equip button. When the item is already equipped it is desaturated with the equipped
			// label. Otherwise it is bright only if a copy is owned.
			final int equipButtonX = centerX + 200;
			if (equipped) {
				MDraw.drawScaleSatuImage(canvas, equipButtonX, buttonY, MCanvas.imgButton[2], 1.0f, 0, 0);
				MDraw.drawString(canvas, equipButtonX, buttonY + 5, MCanvas.strMenuPopInfo[7], 29, -1, 2);
			} else {
				if (count > 0) {
					MDraw.drawImage(canvas, equipButtonX, buttonY, MCanvas.imgButton[2], 0, 0);
				} else {
					MDraw.drawSatuImage(canvas, equipButtonX, buttonY, MCanvas.imgButton[2], 0, 0);
				}
				MDraw.drawShadowString(canvas, equipButtonX, buttonY + 5, MCanvas.strMenuPopInfo[6], 29, -1, 2);
				// Guide pointer for players below hero level 20 while Menu.subGuide is set for
				// this sub state.
				if (MMain.heroLv < 20 && count > 0 && Menu.subGuide[menu.subState]) {
					MDraw.drawScaleImage(canvas, equipButtonX, centerY + 280 - frameCnt % 10 * 2, MCanvas.globalImg[18], 1.0f, 0, 2);
				}
			}
			// The equipment set overlay is drawn on top when it is live.
			final EquipSet equipSet = gameCanvas.equipSet;
			if (equipSet != null && equipSet.live) {
				equipSet.draw(canvas);
			}
		} else if (popType == 4) {
			if (subType == 2) {
				final int popupUIBoxWidth = boxWidths[2];
				final int itemBoxY = centerY - 220 + 40;
				MDraw.drawOutBox(canvas, centerX, itemBoxY, popupUIBoxWidth, 440, -3821680);
				MDraw.drawInBox(canvas, centerX - popupUIBoxWidth / 2 + 40, itemBoxY + 20, popupUIBoxWidth - 80, 180, 10, -12900587, true);
				// Item image selIdx+2 pairs with total selIdx+1, following the image k to total
				// k-1 rule.
				MDraw.drawImage(canvas, centerX, centerY - 60, MCanvas.imgItem[selIdx + 2], 0, 0);
				MDraw.drawString(canvas, centerX, itemBoxY + 50, MCanvas.strItem[selIdx + 2], 24, -1, 2);
				final int itemCount = Data.totItem[selIdx + 1];
				if (itemCount > 0) {
					MDraw.drawString(canvas, centerX, centerY, "x " + itemCount, 22, -3618616, 2);
				}
				MDraw.drawInBox(canvas, centerX - popupUIBoxWidth / 2 + 30, itemBoxY + 210, popupUIBoxWidth - 60, 120, 10, -10144490, false);
				MDraw.drawLineStringCenter(canvas, MCanvas.strItemHelp[selIdx], centerX, centerY + 80, 20, -2908291);
				// Potions 4 to 7. The potion id is selIdx-4, the same id setItemState compares
				// with MMain.setPotionId.
				if (selIdx >= 4 && selIdx <= 7) {
					if (itemCount > 0) {
						// For the quick potion the button toggles MMain.ON_POTION. For any other
						// owned potion it selects that potion. With none owned it shows the coin
						// price.
						if (selIdx - 4 == MMain.setPotionId) {
							if (MMain.ON_POTION) {
								MDraw.drawSatuImage(canvas, centerX, centerY + 200, MCanvas.imgButton[0], 0, 0);
								MDraw.drawLineStringCenter(canvas, MCanvas.strMenuPopInfo[49], centerX, centerY + 200 - 10, 25, -1);
							} else {
								MDraw.drawImage(canvas, centerX, centerY + 200, MCanvas.imgButton[0], 0, 0);
								MDraw.drawLineStringCenter(canvas, MCanvas.strMenuPopInfo[48], centerX, centerY + 200 - 10, 25, -1);
							}
						} else {
							MDraw.drawImage(canvas, centerX, centerY + 200, MCanvas.imgButton[0], 0, 0);
							MDraw.drawLineStringCenter(canvas, MCanvas.strMenuPopInfo[47], centerX + 1, centerY + 200 - 10 + 1, 25, -16777216);
							MDraw.drawLineStringCenter(canvas, MCanvas.strMenuPopInfo[47], centerX, centerY + 200 - 10, 25, -1);
						}
					} else {
						MDraw.drawImage(canvas, centerX, centerY + 200, MCanvas.imgButton[0], 0, 0);
						MDraw.drawScaleImage(canvas, centerX - 45, centerY + 200, MCanvas.imgItem[1], 0.4f, 0, 0);
						MDraw.drawString(canvas, centerX + 60, centerY + 200 + 10, "" + Data.itemPrice[selIdx + 2], 30, -1, 1);
						MDraw.drawString(canvas, centerX + 140, centerY + 210, "+20 ", 25, -1, 2);
					}
				} else if (selIdx == 8) {
					final long remainTime = MMain.getRemainTime(MMain.EXP200PER_TIME, 900L);
					if (remainTime > 0L) {
						MDraw.drawInBox(canvas, centerX - 120, centerY + 160, 240, 80, 10, -8497099, false);
						MDraw.drawTimer2(canvas, centerX - 40, centerY + 200 - 10, remainTime, 20, MCanvas.strGlobal[28], -4079167, -1, 0.5f, "ms");
					} else if (Data.totItem[selIdx + 1] > 0) {
						MDraw.drawImage(canvas, centerX, centerY + 200, MCanvas.imgButton[2], 0, 0);
						MDraw.drawLineStringCenter(canvas, MCanvas.strMenuPopInfo[50], centerX + 1, centerY + 200 + 1, 25, -16777216);
						MDraw.drawLineStringCenter(canvas, MCanvas.strMenuPopInfo[50], centerX, centerY + 200, 25, -1);
					} else {
						MDraw.drawImage(canvas, centerX, centerY + 200, MCanvas.imgButton[1], 0, 0);
						MDraw.drawLineStringCenter(canvas, MCanvas.strMenuPopInfo[34], centerX + 20 + 1, centerY + 200 + 1, 22, -16777216);
						MDraw.drawLineStringCenter(canvas, MCanvas.strMenuPopInfo[34], centerX + 20, centerY + 200, 22, -1);
					}
				} else if (selIdx == 1) {
					MDraw.drawImage(canvas, centerX, centerY + 200, MCanvas.imgButton[0], 0, 0);
					MDraw.drawScaleImage(canvas, centerX - 45, centerY + 200, MCanvas.imgItem[1], 0.4f, 0, 0);
					MDraw.drawString(canvas, centerX + 60, centerY + 200 + 10, "200", 30, -1, 1);
				}
			} else if (subType == 4) {
				final int bufBoxWidth = boxWidths[3];
				final int bufBoxY = centerY - 180;
				MDraw.drawOutBox(canvas, centerX, bufBoxY, bufBoxWidth, 440, -3821680);
				MDraw.drawInBox(canvas, centerX - bufBoxWidth / 2 + 40, bufBoxY + 20, bufBoxWidth - 80, 180, 10, -12900587, true);
				MDraw.drawScaleImage(canvas, centerX, centerY - 80, MCanvas.imgGradeBox[Data.bufGrade[selIdx]], 0.9f, 200, 0, 0);
				MDraw.drawBuf(canvas, selIdx, centerX, centerY - 80 - 60, 1.0f, false);
				MDraw.drawInBox(canvas, centerX - bufBoxWidth / 2 + 30, bufBoxY + 210, bufBoxWidth - 60, 120, 10, -10144490, false);
				MDraw.drawLineStringCenter(canvas, bufDesc, centerX, centerY + 80, 20, -2908291);
				// With NO_ADS, the toggle image popImg[16] is drawn desaturated when the buff is
				// off. When it is on, it is drawn shifted inside a differently coloured frame.
				if (MMain.NO_ADS) {
					if (menu.popImg != null && menu.popImg[16] != null && !Data.bufOn[selIdx]) {
						MDraw.drawRoundRect(canvas, centerX - 50, centerY + 180, 100, 50, 20, -16777216, 200);
						MDraw.drawRoundRect(canvas, centerX - 50 + 2, centerY + 180 + 2, 96, 46, 20, -13032431, 255);
						MDraw.drawSatuImage(canvas, centerX - 50, centerY + 180 + 25, menu.popImg[16], 1, 0);
					} else if (menu.popImg != null && menu.popImg[16] != null && Data.bufOn[selIdx]) {
						MDraw.drawRoundRect(canvas, centerX - 50, centerY + 180, 100, 50, 20, -16777216, 200);
						MDraw.drawRoundRect(canvas, centerX - 50 + 4, centerY + 180 + 4, 92, 42, 20, -599952, 250);
						MDraw.drawImage(canvas, centerX - 50 + 50 * 2, centerY + 180 + 25, menu.popImg[16], 2, 0);
					}
				} else if (Data.bufOn[selIdx]) {
					MDraw.drawRoundRect(canvas, centerX - bufBoxWidth / 2 + 20, centerY + 160, bufBoxWidth - 40, 70, 10, -16777216, 100);
					MDraw.drawTimer2(canvas, centerX - 40, centerY + 200 - 10, MMain.getRemainTime(MMain.BUF_TIME[selIdx], Data.bufMinutes[selIdx] * 60L), 20, MCanvas.strGlobal[28], -4079167, -1, 0.5f, "ms");
				} else if (MMain.heroLv < Data.bufLv[selIdx] - 1) {
					MDraw.drawScaleImage(canvas, centerX, centerY + 200, MCanvas.globalImg[31], 1.0f, 0, 0);
					MDraw.drawShadowString(canvas, centerX, centerY, "Lv." + Data.bufLv[selIdx] + " " + MCanvas.strInfo[10], 22, -3881788, 2);
				} else if (MMain.BUF_TIME[selIdx] == -1L) {
					MDraw.drawRoundRect(canvas, centerX - 50, centerY + 180, 100, 50, 20, -16777216, 200);
					MDraw.drawRoundRect(canvas, centerX - 50 + 2, centerY + 180 + 2, 96, 46, 20, -13032431, 255);
					MDraw.drawSatuImage(canvas, centerX - 50, centerY + 180 + 25, menu.popImg[16], 1, 0);
				} else {
					MDraw.drawScaleImage(canvas, centerX, centerY + 200, MCanvas.imgButton[1], 1.0f, 0, 0);
					MDraw.drawLineStringCenter(canvas, MCanvas.strMenuPopInfo[34], centerX + 20 + 1, centerY + 200 + 1, 22, -16777216);
					MDraw.drawLineStringCenter(canvas, MCanvas.strMenuPopInfo[34], centerX + 20, centerY + 200, 22, -1);
				}
				// The ad panel appears only without NO_ADS while the buff is level locked. The ad
				// image and text are each skipped when null.
				if (!MMain.NO_ADS && MMain.heroLv < Data.bufLv[selIdx] - 1) {
					MDraw.drawScaleImage(canvas, centerX, centerY - 380, MCanvas.globalImg[40], 1.5f, 0, 1);
					if (menu.adImg != null) {
						MDraw.drawScaleImage(canvas, centerX - 350, centerY - 355, menu.adImg, 1.0f, 1, 1);
					}
					MDraw.drawScaleImage(canvas, centerX + 220, centerY - 300, MCanvas.imgButton[4], 1.0f, 0, 0);
					MDraw.drawShadowString(canvas, centerX + 220, centerY - 290, Data.texts[30], 26, -1, 2);
					if (menu.adText != null) {
						MDraw.drawLineString(canvas, menu.adText, centerX - 250, centerY - 230, 18, -1);
					}
				}
			} else {
				if (subType == 3) {
					MDraw.drawScaleImage(canvas, centerX - 80, 50, MCanvas.imgItem[5], 0.7f, 0, 0);
					MDraw.drawString(canvas, centerX - 30, 70, "" + Data.totItem[4], 28, -1, 0);
				} else {
					MDraw.drawScaleImage(canvas, centerX, 0.0f, MCanvas.globalImg[33], 0.8f, 200, 0, 1);
					for (int i = 0; i < 3; ++i) {
						if (selItem == i) {
							MDraw.drawScaleImage(canvas, centerX - 180 + i * 180, 50, MCanvas.imgItem[i + 11], 0.7f, 0, 0);
							MDraw.drawShadowString(canvas, centerX - 180 + i * 180, 60.0f, MCanvas.strItem[i + 11], 18, -1, 2);
							MDraw.drawShadowString(canvas, centerX - 180 + i * 180, 80.0f, "x " + Data.totItem[i + 10], 20, -3618616, 2);
						} else {
							MDraw.drawScaleSatuImage(canvas, centerX - 180 + i * 180, 50.0f, MCanvas.imgItem[i + 11], 0.6f, 0, 0);
						}
					}
					MDraw.drawShadowString(canvas, centerX, 30.0f, MCanvas.strMenuPopInfo[64], 24, -1, 2);
				}
				// The box has the same size and placement as the equipment popup.
				final int boxW = boxWidths[1];
				final int boxY = centerY - 310 + 40;
				MDraw.drawOutBox(canvas, centerX, boxY, boxW, 620, -8561086);
				MDraw.drawInBox(canvas, centerX - boxW / 2 + 30, boxY + 70, boxW - 60, 280, 15, -12900587, true);
				final int iconY = boxY + 100;
				final int countY = boxY + 250;
				// Relics have no tab bar. The relic is drawn centred between two side frames, and
				// flashOn adds a glow after a merge.
				if (subType == 3) {
					for (int i = 0; i < 2; ++i) {
						MDraw.drawScaleImage(canvas, i * 360 + (centerX - 180), iconY + 80, MCanvas.globalImg[22], 1.0f, 0, 0);
					}
					MDraw.drawScaleImage(canvas, centerX, iconY + 80, MCanvas.imgGradeBox[0], 1.2f, 255);
					if (flashOn) {
						drawBright(canvas, centerX, iconY + 80);
					}
					drawContents(canvas, selIdx, centerX, iconY);
				} else if (tab == 1) {
					MDraw.drawScaleImage(canvas, centerX, iconY + 80, MCanvas.globalImg[12], 1.0f, 0, 0);
				} else {
					for (int i = 0; i < 2; ++i) {
						MDraw.drawScaleImage(canvas, i * 360 + (centerX - 180), iconY + 80, MCanvas.globalImg[22], 1.0f, 0, 0);
					}
				}
				// In the merge tab the current item moves to centerX-160, and the next item is
				// drawn 320 px to its right.
				final int curX = (tab == 1) ? centerX - 160 : centerX;
				if (subType < 2) {
					if (menu.popImg != null && menu.popImg[3] != null) {
						MDraw.drawScaleImage(canvas, curX, boxY + 35, menu.popImg[3], 1.0f, 0, 0);
					}
					MDraw.drawShadowString(canvas, curX, boxY + 50, title, 26, -2908291, 2);
					// Pets and fairies use grade box gradeRow+1, one above the equipment index for
					// the same row.
					MDraw.drawScaleImage(canvas, curX, iconY + 80, MCanvas.imgGradeBox[gradeRow + 1], 1.2f, 255);
					drawContents(canvas, selIdx, curX, iconY);
				}
				// Merge tab. Relics show their count and level here. Pets and fairies show the
				// current and next item side by side.
				if (tab == 1) {
					if (subType == 3) {
						if (menu.popImg != null && menu.popImg[3] != null) {
							MDraw.drawScaleImage(canvas, centerX, boxY + 35, menu.popImg[3], 1.0f, 0, 0);
						}
						MDraw.drawLineString(canvas, centerX, boxY + 40, title, 20, -2908291, "\n", 2);
						MDraw.drawString(canvas, menu.blinkCnt % 2 * 5 + centerX, countY, "(" + count + "/3)", 26, (count >= 3) ? -1 : -182012, 2);
						final byte relicLv = Data.relicLv[selIdx];
						MDraw.drawScaleImage(canvas, centerX - 60, iconY + 20, MCanvas.globalImg[44], 1.0f, 200, 0, 0);
						MDraw.drawShadowString(canvas, centerX - 60, iconY + 25, "" + (relicLv + 1), 20, -2908291, 2);
						// maxLevel is 5 for relics, so MAX appears from relic level 4, displayed
						// as 5.
						if (relicLv >= maxLevel - 1) {
							MDraw.drawString(canvas, centerX + 50, iconY + 25, "MAX " + (relicLv + 1), 26, -64000, 1);
						}
					} else {
						// nextTitle is set only for fairies that have a next fairy.
						if (nextTitle != null) {
							if (menu.popImg != null && menu.popImg[3] != null) {
								MDraw.drawScaleImage(canvas, curX + 320, boxY + 35, menu.popImg[3], 1.0f, 0, 0);
							}
							MDraw.drawShadowString(canvas, curX + 320, boxY + 50, nextTitle, 26, -2908291, 2);
						}
						MDraw.drawShadowString(canvas, curX, countY - 130, MCanvas.strInfo[gradeRow + 1] + " " + Data.gradeStep[col] + " " + MCanvas.strInfo[37], 18, Data.gradeColor[gradeRow + 1], 2);
						MDraw.drawString(canvas, curX + menu.blinkCnt % 2 * 5, countY, "(" + count + "/3)", 26, (count > 2) ? -1 : -182012, 2);
						if (MenuPop.upgradeCnt > 0 && subType == 0) {
							// the resulting pet is not known until the upgrade finishes
							MDraw.drawScaleImage(canvas, curX + 320, iconY + 80, MCanvas.imgGradeBox[0], 1.2f, 255);
							MDraw.drawScaleImage(canvas, curX + 320, iconY + 100, MCanvas.globalImg[8], 1.5f, 0, 0);
						} else if (nextIdx != -1) {
							if (flashOn) {
								drawBright(canvas, curX + 320, iconY + 80);
							}
							final int nextGrade = nextIdx / 3 + 1;
							final int nextX = curX + 320;
							MDraw.drawScaleImage(canvas, nextX, iconY + 80, MCanvas.imgGradeBox[nextGrade], 1.2f, 255);
							drawContents(canvas, nextIdx, nextX, iconY);
							MDraw.drawShadowString(canvas, nextX, countY - 130, MCanvas.strInfo[nextGrade] + " " + Data.gradeStep[nextIdx % 3] + " " + MCanvas.strInfo[37], 18, Data.gradeColor[nextGrade], 2);
							MDraw.drawString(canvas, nextX, countY, "(" + nextCount + "/3)", 26, (nextCount > 2) ? -1 : -182012, 2);
						} else {
							MDraw.drawScaleImage(canvas, curX + 320, iconY + 80, MCanvas.imgGradeBox[0], 1.2f, 255);
							MDraw.drawScaleImage(canvas, curX + 320, iconY + 100, MCanvas.globalImg[8], 1.5f, 0, 0);
						}
					}
				} else {
					MDraw.drawScaleImage(canvas, centerX - 60, iconY + 20, MCanvas.globalImg[44], 1.2f, 200, 0, 0);
					MDraw.drawShadowString(canvas, centerX - 60, iconY + 25, "" + (level + 1), 24, -2908291, 2);
					if (level >= maxLevel - 1) {
						MDraw.drawString(canvas, centerX - 50, iconY + 25, "MAX " + (level + 1), 26, -64000, 1);
					}
				}
				// Relics have a single fixed tab. For the others, tab 0 is the level-up label, tab
				// 2 is strMenuName[1], and tab 1 is strMenuPopInfo[1] for fairies or [2] for pets.
				if (subType == 3) {
					MDraw.drawRoundRect(canvas, centerX - 90, boxY + 290, 180, 60, 10, -8561086, 255);
					MDraw.drawShadowString(canvas, centerX, boxY + 330, MCanvas.strMenuPopInfo[1], 34, -823805, 2);
				} else {
					for (int i = 0; i < tabCount; ++i) {
						final int tabX = centerX - 180 + i * 180;
						String label;
						if (i == 0) {
							label = MCanvas.strMenuPopInfo[0];
						} else if (i == 2) {
							label = MCanvas.strMenuName[1];
						} else if (subType == 1) {
							label = MCanvas.strMenuPopInfo[1];
						} else {
							label = MCanvas.strMenuPopInfo[2];
						}
						if (label != null) {
							if (i == tab) {
								MDraw.drawRoundRect(canvas, tabX - 90, boxY + 290, 180, 60, 10, -8561086, 255);
								MDraw.drawShadowString(canvas, tabX, boxY + 330, label, 26, -823805, 2);
							} else {
								MDraw.drawString(canvas, tabX, boxY + 330, label, 25, -7110553, 2);
							}
						}
					}
				}
				// Caption above the info box. For relics it is prefixed with 3, the copies a relic
				// merge needs.
				if (subType == 3) {
					MDraw.drawString(canvas, centerX, centerY + 120, "3" + MCanvas.strMenuPopInfo[8], 22, -2908291, 2);
				} else if (subType == 1) {
					if (tab < 2) {
						MDraw.drawString(canvas, centerX, centerY + 120, MCanvas.strMenuPopInfo[tab + 3], 22, -2908291, 2);
					}
				} else if (subType == 0) {
					if (tab == 0) {
						MDraw.drawString(canvas, centerX, centerY + 120, MCanvas.strMenuPopInfo[tab + 3], 22, -2908291, 2);
					} else if (tab == 1) {
						MDraw.drawString(canvas, centerX, centerY + 120, MCanvas.strMenuPopInfo[24], 22, -2908291, 2);
					}
				}
				// Info box. Its contents depend on subType and tab below.
				MDraw.drawInBox(canvas, centerX - boxW / 2 + 30, centerY + 130, boxW - 60, 130, 10, -12177117, false);
				if (subType == 3) {
					if (statusText != null) {
						MDraw.drawLineString(canvas, statusText, centerX - boxW / 2 + 50, centerY + 170, 22, Data.gradeColor[1]);
					}
					if (statLines[0] != null) {
						MDraw.drawString(canvas, centerX - boxW / 2 + 50, centerY + 170 + 70, statLines[0], 24, -1, 0);
						// The label width is estimated as 17 px per character rather than
						// measured.
						final int textW = statLines[0].length() * 17;
						MDraw.drawScaleImage(canvas, centerX - boxW / 2 + 70 + textW, centerY + 170 + 75, MCanvas.globalImg[12], 0.4f, 0, 2);
						MDraw.drawString(canvas, centerX - boxW / 2 + 70 + textW + 20, centerY + 170 + 70, statBonusLines[0], 24, -1723909, 0);
					}
					// relicPercent comes from Data.relicRate at the relic's level and is set in
					// resetInfo.
					MDraw.drawString(canvas, centerX + boxW / 2 - 50, centerY + 170 + 70, MCanvas.strMenuPopInfo[9] + " " + relicPercent + "%", 20, -1034742, 1);
					final int upX = centerX - 100;
					// The relic merge button is bright at 3 or more copies and shows a cost of x5,
					// the value getUpCost returns for relics. The sell button pays 100, matching
					// saleItem.
					if (count >= 3) {
						MDraw.drawImage(canvas, upX, centerY + 310, MCanvas.imgButton[3], 0, 0);
					} else {
						MDraw.drawSatuImage(canvas, upX, centerY + 310, MCanvas.imgButton[3], 0, 0);
					}
					MDraw.drawShadowString(canvas, upX, centerY + 300, MCanvas.strMenuPopInfo[2], 25, -1, 2);
					MDraw.drawScaleImage(canvas, upX - 20, centerY + 320, MCanvas.imgItem[5], 0.5f, 0, 0);
					MDraw.drawShadowString(canvas, upX + 10, centerY + 330, "x5", 25, -1, 0);
					final int saleX = centerX + 120;
					if (count > 0) {
						MDraw.drawImage(canvas, saleX, centerY + 310, MCanvas.imgButton[4], 0, 0);
					} else {
						MDraw.drawSatuImage(canvas, saleX, centerY + 310, MCanvas.imgButton[4], 0, 0);
					}
					MDraw.drawShadowString(canvas, saleX, centerY + 300, MCanvas.strMenuPopInfo[23], 25, -1, 2);
					MDraw.drawScaleImage(canvas, saleX - 30, centerY + 320, MCanvas.imgItem[1], 0.4f, 0, 0);
					MDraw.drawShadowString(canvas, saleX - 10, centerY + 330, "100", 25, -1, 0);
				} else {
					// Fairy tab 0 shows two stat rows named by strStatInfo[15] and [16], each with
					// the post-level value after an arrow.
					if (subType == 1) {
						if (tab == 0) {
							for (int i = 0; i < 2; ++i) {
								if (statLines[i] != null) {
									final String name = MCanvas.strStatInfo[i + 15];
									MDraw.drawString(canvas, centerX - boxW / 2 + 50, centerY + 180 + i * 35, name + " : ", 20, -2908291, 0);
									float textX = MMain.getTextLen(name, 22) + 30.0f;
									if (statLines[i] != null) {
										MDraw.drawString(canvas, centerX - boxW / 2 + 50 + textX, centerY + 180 + i * 35, statLines[i], 22, -1, 0);
										textX = MMain.getTextLen(name, 22) + 30.0f + MMain.getTextLen(statLines[i], 25);
									}
									if (tab == 0) {
										if (statBonusLines[i] != null) {
											MDraw.drawScaleImage(canvas, centerX - boxW / 2 + 80 + textX, centerY + 185 + i * 35, MCanvas.globalImg[12], 0.4f, 0, 2);
											MDraw.drawString(canvas, 20.0f + (centerX - boxW / 2 + 80 + textX), centerY + 180 + i * 35, statBonusLines[i], 24, -1723909, 0);
										}
									}
								}
							}
						} else if (tab == 2 && selIdx > 2) {
							if (skillText != null) {
								MDraw.drawLineString(canvas, skillText, centerX - boxW / 2 + 50, centerY + 170, 18, -2908291);
							}
						}
					} else if (subType == 0) {
						// Pet tab 0 shows one stat, then help lines chosen by pet data fields 4
						// and 17. Field 17 may be -1, and then its line is skipped.
						if (tab == 0) {
							final String name = MCanvas.strStatInfo[18];
							MDraw.drawString(canvas, centerX - boxW / 2 + 50, centerY + 170, name, 23, -7110553, 0);
							float textLen = MMain.getTextLen(name, 22);
							if (statLines[0] != null) {
								MDraw.drawString(canvas, centerX - boxW / 2 + 60 + textLen, centerY + 170, statLines[0], 22, -1, 0);
								textLen = MMain.getTextLen(name, 22) + MMain.getTextLen(statLines[0], 22);
							}
							if (statBonusLines[0] != null) {
								MDraw.drawScaleImage(canvas, centerX - boxW / 2 + 90 + textLen, centerY + 175, MCanvas.globalImg[12], 0.4f, 0, 2);
								MDraw.drawString(canvas, 20.0f + (centerX - boxW / 2 + 90 + textLen), centerY + 170, statBonusLines[0], 24, -1723909, 0);
							}
							final int petData = MCanvas.getPetData(selIdx, (byte) 4);
							MDraw.drawString(canvas, centerX - boxW / 2 + 50, centerY + 170 + 40, MCanvas.strMonHelp[petData], 20, Data.gradeColor[3], 0);
							final int petData1 = MCanvas.getPetData(selIdx, (byte) 17);
							if (petData1 != -1) {
								MDraw.drawString(canvas, centerX - boxW / 2 + 50, centerY + 170 + 80, MCanvas.strMonHelp[petData1 + 5], 20, -2908291, 0);
							}
							// Tutorial hints, shown only while pet 1 or pet 0 is the active pet at
							// level 0.
							if (selIdx == 1 && MMain.PET_NO == 1 && Data.petLv[1] == 0) {
								MDraw.drawScaleImage(canvas, centerX + 180, centerY + 40 - frameCnt % 20 * 2, MCanvas.globalImg[18], 1.0f, 0, 2);
							} else if (selIdx == 0 && MMain.PET_NO == 0 && Data.petLv[0] == 0) {
								MDraw.fillRect(canvas, 0, -MMain.scrH / 2, MMain.scrWW, MMain.scrH * 2, -16777216, 150);
								MDraw.drawTalkdRect(canvas, centerX, centerY + 200, 300, 100);
								MDraw.drawLineStringCenter(canvas, MCanvas.strTutorial[9], centerX, centerY + 200, 20, -15463935);
							}
						} else if (tab == 2) {
							if (petSkillImg != null) {
								final int clipX = centerX - 210 - 50;
								final int clipY = centerY + 145;
								canvas.save();
								MDraw.setClip(canvas, clipX, clipY, 100, 100);
								// the skill sheet holds 6 icons of 100 px per row
								MDraw.drawScaleImage(canvas, clipX - selIdx % 6 * 100, clipY - selIdx / 6 * 100, petSkillImg, 1.0f, 1, 1);
								canvas.restore();
							}
							// Required pet level is selIdx/4+1, shown 1-based. For example pet 9
							// needs level 3, shown as Lv.4 while petLv[9] is below 3.
							final int reqLv = selIdx / 4 + 1;
							if (Data.petLv[selIdx] < reqLv) {
								MDraw.drawString(canvas, centerX - 140, centerY + 165, MCanvas.strInfo[10] + " Lv." + (reqLv + 1), 22, -1, 0);
							}
							if (skillText != null) {
								MDraw.drawLineString(canvas, skillText, centerX - 140, centerY + 200, 18, -2908291);
							}
						}
					}
					// Button row. Tab 1 shows the merge buttons, and tabs 0 and 2 show the
					// level-up button with upCost and the itemImg cost icon.
					final int btnX = centerX;
					// Both checks are needed: tab 2 goes to the level-up branch, and tab 1 alone
					// draws the merge buttons.
					if (tab != 0 && tab != 2) {
						if (tab == 1) {
							if (maxUpgrades > 0) {
								MDraw.drawImage(canvas, btnX, centerY + 300, MCanvas.imgButton[0], 0, 0);
							} else {
								MDraw.drawSatuImage(canvas, btnX, centerY + 300, MCanvas.imgButton[0], 0, 0);
							}
							MDraw.drawShadowString(canvas, centerX, centerY + 310, MCanvas.strMenuPopInfo[2], 29, -1, 2);
							final int multiX = centerX - 180;
							if (maxUpgrades > 1) {
								MDraw.drawImage(canvas, multiX, centerY + 300, MCanvas.imgButton[2], 0, 0);
								MDraw.drawString(canvas, multiX, centerY + 310, " X" + maxUpgrades, 27, Data.gradeColor[1], 2);
							}
						}
					} else {
						// The same canLvup code rule as the skill popup: 0 bright, 1 MAX.
						final byte canLvup3 = menu.canLvup(popType, selIdx, false);
						if (canLvup3 == 0) {
							MDraw.drawImage(canvas, btnX, centerY + 300, MCanvas.imgButton[3], 0, 0);
						} else {
							MDraw.drawSatuImage(canvas, btnX, centerY + 300, MCanvas.imgButton[3], 0, 0);
						}
						if (canLvup3 == 1) {
							MDraw.drawShadowString(canvas, btnX, centerY + 310, "MAX", 29, -1, 2);
						} else {
							MDraw.drawShadowString(canvas, btnX, centerY + 290, MCanvas.strMenuPopInfo[0], 25, -1, 2);
							MDraw.drawShadowString(canvas, btnX - 10, centerY + 320, "x" + upCost, 21, (canLvup3 == 0) ? -2636 : -118526, 0);
							if (itemImg != null) {
								MDraw.drawScaleImage(canvas, btnX - 40, centerY + 310, itemImg, 0.4f, 0, 0);
							}
						}
					}
					// The use button is hidden on tab 2. It is bright when changeInven with false
					// returns true.
					if (tab != 2) {
						final int useX = centerX + 190;
						if (!gameCanvas.changeInven(subType, selIdx, false)) {
							MDraw.drawScaleSatuImage(canvas, useX, centerY + 300, MCanvas.imgButton[2], 1.0f, 0, 0);
						} else {
							MDraw.drawImage(canvas, useX, centerY + 300, MCanvas.imgButton[2], 0, 0);
						}
						// The active pet or fairy number decides whether the button reads in use
						// or use.
						final byte usedNo = (subType == 0) ? MMain.PET_NO : MMain.FAIRY_NO;
						if (usedNo == selIdx) {
							MDraw.drawLineStringCenter(canvas, MCanvas.strMenuPopInfo[11], useX + 1, centerY + 300 + 1, 25, -16777216);
							MDraw.drawLineStringCenter(canvas, MCanvas.strMenuPopInfo[11], useX, centerY + 300, 25, -1);
						} else {
							MDraw.drawShadowString(canvas, useX, centerY + 310, MCanvas.strMenuPopInfo[10], 25, -1, 2);
						}
						// The pointer bobs over the use button when nothing of this kind is active
						// (-1) and a copy is owned.
						if (usedNo == -1 && count > 0) {
							MDraw.drawScaleImage(canvas, useX, centerY + 280 - frameCnt % 10 * 2, MCanvas.globalImg[18], 1.0f, 0, 2);
						}
					}
				}
			}
		} else if (popType == 3) {
			final int popupUIBoxWidth = boxWidths[4];
			final int shopBoxY = centerY - 220 + 40;
			if (selIdx == 14) {
				MDraw.drawPiggyPop(canvas, popupUIBoxWidth, 600, 1);
			} else {
				MDraw.drawOutBox(canvas, centerX, shopBoxY, popupUIBoxWidth, 440, -3821680);
				MDraw.drawInBox(canvas, centerX - 120, shopBoxY + 20, 240, 200, 10, -12900587, true);
				// Data.buyItem maps the shop slot to an item id. The count shown is totItem[id-1].
				final byte buyItemId = Data.buyItem[selIdx];
				MDraw.drawImage(canvas, centerX, centerY - 20, MCanvas.imgItem[buyItemId], 0, 0);
				MDraw.drawShadowString(canvas, centerX, shopBoxY + 55, MCanvas.strItem[buyItemId], 26, -1, 2);
				MDraw.drawString(canvas, centerX, shopBoxY + 100, "X" + Data.totItem[buyItemId - 1], 26, -9211021, 2);
				// Slot setPotionId+1 is the quick potion and gets a mark. Owned slots above it get
				// a bouncing pointer instead.
				if (selIdx > 0) {
					MDraw.fillRect(canvas, centerX + 160, centerY - 140, 60, 60, -16777216, 140);
					if (selIdx == MMain.setPotionId + 1) {
						MDraw.drawImage(canvas, centerX + 190, centerY - 100, MCanvas.globalImg[16], 0, 2);
					} else if (Data.totItem[buyItemId - 1] > 0 && selIdx > MMain.setPotionId + 1) {
						MDraw.drawScaleImage(canvas, centerX + 190, centerY - 100 - frameCnt % 20, MCanvas.globalImg[18], 0.8f, 0, 2);
					}
					MDraw.drawTalkdRect(canvas, centerX + 190, centerY - 220, 150, 60);
					MDraw.drawLineStringCenter(canvas, MCanvas.strMenuPopInfo[47], centerX + 190 + 1, centerY - 220 + 1, 18, -16777216);
					MDraw.drawLineStringCenter(canvas, MCanvas.strMenuPopInfo[47], centerX + 190, centerY - 220, 18, -3618616);
				}
				// Three bulk offers of 20, 40 and 60.
				for (int l = 0; l < 3; ++l) {
					final int bulkAmount = l * 20 + 20;
					// The price is (l+1) times Data.itemPrice[selIdx+5]. A base of 100 gives 100,
					// 200 and 300. An offer is bright only when totItem[0] covers it.
					final int bulkPrice = Data.itemPrice[selIdx + 5] + Data.itemPrice[selIdx + 5] * l;
					if (Data.totItem[0] >= bulkPrice) {
						MDraw.drawScaleImage(canvas, centerX - 160 + l * 160, centerY + 200, MCanvas.imgButton[2], 1.0f, 0, 0);
					} else {
						MDraw.drawScaleSatuImage(canvas, centerX - 160 + l * 160, centerY + 200, MCanvas.imgButton[2], 1.0f, 0, 0);
					}
					MDraw.drawScaleImage(canvas, centerX - 160 + l * 160 - 45, centerY + 200, MCanvas.imgItem[1], 0.4f, 0, 0);
					MDraw.drawString(canvas, centerX - 160 + l * 160, centerY + 150, "+" + bulkAmount + MCanvas.strMenuPopInfo[35], 30, -12900587, 2);
					MDraw.drawString(canvas, centerX - 160 + l * 160 + 60, centerY + 200 + 10, "" + bulkPrice, 30, (Data.totItem[0] >= bulkPrice) ? -1 : -65536, 1);
				}
			}
		} else if (popType == 6) {
			if (menu.popImg != null && menu.passText[6] != null && menu.popImg[5] != null) {
				MDraw.drawGoldPassPop(canvas, 500, 600, menu.passText[6], menu.popImg[5]);
			}
		} else if (popType == 13) {
			if (selIdx != -1) {
				final int monBoxWidth = boxWidths[0];
				MDraw.drawOutBox(canvas, centerX, centerY - 250, monBoxWidth, 500, -8561086);
				MDraw.drawInBox(canvas, centerX - 115, centerY - 250 + 60, 220, 190, 10, -13622011, true);
				if (menu.monImg != null) {
					// For subType 2, indices from 13 are shifted by 7, so 13 draws monster image
					// 20. The monster is greyed while the hero is more than 10 levels below it.
					if (subType == 2) {
						int monDrawIdx = selIdx;
						if (monDrawIdx >= 13) {
							monDrawIdx = selIdx + 20 - 13;
						}
						MDraw.drawMon(canvas, monDrawIdx, centerX, centerY - 200, 0.95f, MMain.heroLv < monLevel - 10, menu.monImg);
					} else if (subType == 3) {
						MDraw.drawNpc(canvas, selIdx, centerX, centerY - 180, 1.1f, menu.monImg);
					} else {
						MDraw.drawMon(canvas, selIdx, centerX, centerY - 250 + 35, 1.0f, false, menu.monImg);
					}
				}
				MDraw.fillRect(canvas, centerX - monBoxWidth / 2 + 10, centerY - 250 + 10, monBoxWidth - 20, 50, -16777216, 70);
				MDraw.fillRect(canvas, centerX - 220, centerY + 10, 440, 220, -16777216, 120);
				if (subType != 3) {
					// Entry 0 always reads Lv.1. The level is coloured differently when the hero
					// is below it.
					if (selIdx == 0) {
						MDraw.drawString(canvas, centerX - 210, centerY - 250 + 40, "Lv.1 ", 26, (MMain.heroLv >= monLevel) ? -1 : -129022, 0);
					} else {
						MDraw.drawString(canvas, centerX - 210, centerY - 250 + 40, "Lv." + monLevel + " ", 26, (MMain.heroLv >= monLevel) ? -1 : -129022, 0);
					}
				}
				if (subType == 0) {
					// The name colour follows monLevel/50, clamped to the last grade colour. Level
					// 120 gives colour 2.
					int nameColorIdx = monLevel / 50;
					if (nameColorIdx > Data.gradeColor.length - 1) {
						nameColorIdx = Data.gradeColor.length - 1;
					}
					MDraw.drawAdtString(canvas, centerX - 100, centerY - 250 + 40, MCanvas.strMonName[selIdx], 26.0f, 300, Data.gradeColor[nameColorIdx], 0);
				} else if (subType == 1) {
					MDraw.drawAdtString(canvas, centerX - 100, centerY - 250 + 40, MCanvas.strMonName2[selIdx], 26.0f, 300, Data.gradeColor[3], 0);
				} else if (subType == 2) {
					MDraw.drawAdtString(canvas, centerX - 100, centerY - 250 + 40, MCanvas.strMonName3[selIdx], 26.0f, 300, Data.gradeColor[5], 0);
				} else if (subType == 3) {
					MDraw.drawLineStringCenter(canvas, MCanvas.strNpc[selIdx], centerX, centerY - 250 + 30, 22, -13750738);
					MDraw.drawLineStringCenter(canvas, MCanvas.strNpc[selIdx], centerX - 1, centerY - 250 + 30 - 1, 22, Data.gradeColor[1]);
				}
				if (subType == 3) {
					if (infoText != null) {
						MDraw.drawColorChar(canvas, infoText.toCharArray(), centerX - 200, centerY + 50, 18, -7110553, -2908291, 1000);
					}
				} else {
					if (helpText != null) {
						MDraw.drawShadowString(canvas, centerX, centerY + 40, helpText, 25, -97278, 2);
					} else if (monHelpIdx != -1) {
						MDraw.drawString(canvas, centerX, centerY + 40, MCanvas.strMonHelp[monHelpIdx], 22, -97278, 2);
					}
					MDraw.drawString(canvas, centerX - monBoxWidth / 2 + 100, centerY + 80 + 0, helpLines[0], 20, -7110553, 0);
					MDraw.drawString(canvas, centerX - monBoxWidth / 2 + 100, centerY + 80 + 30, helpLines[1], 20, -7110553, 0);
					MDraw.drawString(canvas, centerX - monBoxWidth / 2 + 100, centerY + 80 + 60, helpLines[2], 20, -7110553, 0);
					MDraw.drawString(canvas, centerX - monBoxWidth / 2 + 100, centerY + 80 + 90, helpLines[3], 20, -7110553, 0);
					// Drop lookup. Monster ids below 50 map directly, 100 to 129 map to drop
					// entries 50 to 79, and other ids show no drop line.
					byte dropItemId = -1;
					if (monIdx < 50) {
						dropItemId = Data.monDrop[monIdx];
					} else if (monIdx >= 100 && monIdx < 130) {
						dropItemId = Data.monDrop[monIdx + 50 - 100];
					}
					if (dropItemId != -1) {
						MDraw.drawString(canvas, centerX - monBoxWidth / 2 + 100, centerY + 80 + 120, MCanvas.strMenuPopInfo[32] + " " + MCanvas.strItem[dropItemId], 20, -7110553, 0);
					}
				}
			}
		} else if (popType == 9) {
			final int gloveBoxWidth = boxWidths[0];
			final int gloveBoxY = centerY - 250 + 20;
			MDraw.drawOutBox(canvas, centerX, gloveBoxY, gloveBoxWidth, 500, -8561086);
			MDraw.drawScaleImage(canvas, centerX, gloveBoxY + 150, MCanvas.imgGradeBox[selIdx], 1.2f, 255);
			MDraw.drawEquip(canvas, 6, selIdx, centerX, gloveBoxY - 10 + 80, 1.0f, false, false);
			// Kind 6 names start at 108, which is 6*18, in the equipment string table.
			MDraw.drawShadowString(canvas, centerX, gloveBoxY + 40, MCanvas.strEquip[selIdx + 108], 24, Data.gradeColor[selIdx], 2);
			if (count > 0) {
				MDraw.drawString(canvas, centerX + 90 - 30, gloveBoxY + 90 + 90, "X " + count, 28, -1, 1);
			}
			MDraw.drawRoundRect(canvas, centerX - gloveBoxWidth / 2 + 30, gloveBoxY + 250, gloveBoxWidth - 60, 130, 10, -16777216, 80);
			for (int statRow = 0; statRow < 3; ++statRow) {
				if (statLines[statRow] != null) {
					final String str = MCanvas.strStatInfo[Data.statType[6][statRow] + 6];
					MDraw.drawString(canvas, centerX - gloveBoxWidth / 2 + 50, gloveBoxY + 250 + 40 + statRow * 40, str + " ", 20, -2908291, 0);
					final float textLen = MMain.getTextLen(str, 24);
					if (statLines[statRow] != null) {
						MDraw.drawString(canvas, centerX - gloveBoxWidth / 2 + 50 + textLen, gloveBoxY + 250 + 40 + statRow * 40, "+" + statLines[statRow], 20, -1, 0);
					}
				}
			}
			final int sellButtonX = centerX - 100;
			final int gloveButtonY = centerY + 200;
			// Sell pays twice the glove price, the same amount saleItem credits.
			if (count > 0) {
				MDraw.drawImage(canvas, sellButtonX, gloveButtonY + 10, MCanvas.imgButton[4], 0, 0);
			} else {
				MDraw.drawSatuImage(canvas, sellButtonX, gloveButtonY + 10, MCanvas.imgButton[4], 0, 0);
			}
			MDraw.drawString(canvas, sellButtonX, gloveButtonY, MCanvas.strMenuPopInfo[23], 25, -1, 2);
			MDraw.drawScaleImage(canvas, sellButtonX - 50, gloveButtonY + 10 + 10, MCanvas.imgItem[1], 0.4f, 0, 0);
			MDraw.drawString(canvas, sellButtonX + 70, gloveButtonY + 10 + 20, "" + Data.glovePrice[selIdx] * 2, 25, -1, 1);
			final int gloveEquipX = centerX + 120;
			// MMain.GLOVE_NO marks the worn glove, which shows the equipped label on a desaturated
			// button.
			if (MMain.GLOVE_NO == selIdx) {
				MDraw.drawSatuImage(canvas, gloveEquipX, gloveButtonY + 10, MCanvas.imgButton[2], 0, 0);
				MDraw.drawString(canvas, gloveEquipX, gloveButtonY, MCanvas.strMenuPopInfo[7], 25, -1, 2);
			} else {
				if (count > 0) {
					MDraw.drawImage(canvas, gloveEquipX, gloveButtonY + 10, MCanvas.imgButton[2], 0, 0);
				} else {
					MDraw.drawSatuImage(canvas, gloveEquipX, gloveButtonY + 10, MCanvas.imgButton[2], 0, 0);
				}
				MDraw.drawString(canvas, gloveEquipX, gloveButtonY + 10 + 10, MCanvas.strMenuPopInfo[6], 25, -1, 2);
			}
		} else if (popType == 14) {
			final int riderBoxWidth = boxWidths[1];
			final int riderBoxX = centerX - riderBoxWidth / 2;
			int riderBoxY = centerY - 280;
			MDraw.drawOutBox(canvas, centerX, riderBoxY, riderBoxWidth, 600, -8561086);
			MDraw.drawRoundRect(canvas, riderBoxX + 20, riderBoxY + 70, riderBoxWidth - 40, 80, 10, -16777216, 100);
			MDraw.drawRoundRect(canvas, riderBoxX + 40, riderBoxY + 190, riderBoxWidth - 80, 280, 10, -16777216, 70);
			if (menu.popImg != null && menu.popImg[3] != null) {
				MDraw.drawScaleImage(canvas, centerX, riderBoxY + 30, menu.popImg[3], 1.0f, 0, 0);
			}
			// Stays 0 for riders, which keeps the sell button desaturated for them.
			byte robotStock = 0;
			if (subType == 1) {
				MDraw.drawString(canvas, centerX, riderBoxY + 50, MCanvas.strRider[selIdx], 26, -2908291, 2);
				final String string2 = MCanvas.strMenuPopInfo[25] + Data.riderData[selIdx][0] + " km / h";
				MDraw.drawString(canvas, riderBoxX + 30, riderBoxY + 100, string2, 20, -7110553, 0);
				String str2 = MCanvas.strMenuPopInfo[27];
				if (Data.riderData[selIdx][1] == 1) {
					str2 += MCanvas.strMenuPopInfo[28];
				}
				MDraw.drawString(canvas, centerX - 30, riderBoxY + 100, str2, 20, -7110553, 0);
			} else if (subType == 0 && menu.eng != null) {
				// Robot stock is read at menu.selIdx+5 in extraFlags. The sell button is enabled only when
				// stock is above zero.
				robotStock = Data.extraFlags[menu.selIdx + 5];
				if (robotStock > 0) {
					MDraw.drawString(canvas, centerX, riderBoxY + 50, MCanvas.strRobot[selIdx] + " (X" + robotStock + ")", 26, -2908291, 2);
				} else {
					MDraw.drawString(canvas, centerX, riderBoxY + 50, MCanvas.strRobot[selIdx], 26, -2908291, 2);
				}
				MDraw.drawString(canvas, riderBoxX + 30, riderBoxY + 100, robotLines[0], 20, -7110553, 0);
				MDraw.drawString(canvas, centerX + 10, riderBoxY + 100, robotLines[1], 20, -7110553, 0);
				if (robotLines[2] != null) {
					MDraw.drawString(canvas, riderBoxX + 30, riderBoxY + 100 + 30, robotLines[2], 20, -7110553, 0);
				}
				// This block runs only in the robot branch, so the robot price is used. The
				// discount is getPercentFloat of bonusRates[1] out of 100, applied when
				// bonusRates[1] is positive.
				float price;
				if (subType == 1) {
					price = Data.riderPrice[selIdx];
				} else {
					price = Data.robotPrice[selIdx];
				}
				final String priceStr = MMain.getStrByInt(Data.bonusRates[1] > 0 ? price - MMain.getPercentFloat(price, Data.bonusRates[1], 100.0f) : price);
				MDraw.drawScaleImage(canvas, centerX + 20, riderBoxY + 125, MCanvas.imgItem[0], 0.4f, 0, 0);
				MDraw.drawString(canvas, centerX + 40, riderBoxY + 130, priceStr, 22, Data.gradeColor[1], 0);
			}
			MDraw.drawString(canvas, centerX, riderBoxY + 180, "- " + MCanvas.strMenuPopInfo[30] + " -", 25, -12900587, 2);
			// A 2 by 2 grid. cardIdx%2 picks the column 260 px apart and cardIdx/2 the row 140 px
			// apart. Card 3 sits at centerX+10, riderBoxY+340.
			for (int cardIdx = 0; cardIdx < 4; ++cardIdx) {
				final int cardX = centerX - 10 - 240 + cardIdx % 2 * 260;
				final int cardY = riderBoxY + 200 + cardIdx / 2 * 140;
				MDraw.drawRoundRect(canvas, cardX, cardY, 240, 120, 10, -16777216, 70);
				MDraw.drawRoundRect(canvas, cardX, cardY, 240, 40, 10, -16777216, 50);
				final int materialId = riderStats[cardIdx * 2];
				if (materialId != 0) {
					MDraw.drawScaleImage(canvas, cardX + 70, cardY + 70, MCanvas.imgItem[materialId], 1.0f, 0, 0);
					// item ids from 22 on are materials kept in a separate table
					final int ownedCount = (materialId >= 22) ? Data.extraFlags[materialId - 22] : Data.totItem[materialId - 1];
					// The name and count turn warning coloured when fewer are owned than the card
					// requires.
					if (ownedCount < riderStats[cardIdx * 2 + 1]) {
						MDraw.drawString(canvas, cardX + 120, cardY + 30, MCanvas.strItem[materialId], 20, -1112061, 2);
						MDraw.drawString(canvas, cardX + 240 - 20, cardY + 120 - 20, "(" + ownedCount + " / " + riderStats[cardIdx * 2 + 1] + ")", 22, -1112061, 1);
					} else {
						MDraw.drawString(canvas, cardX + 120, cardY + 30, MCanvas.strItem[materialId], 20, -7110553, 2);
						MDraw.drawString(canvas, cardX + 240 - 20, cardY + 120 - 20, "(" + ownedCount + " / " + riderStats[cardIdx * 2 + 1] + ")", 22, Data.gradeColor[0], 1);
					}
				}
			}
			// While making, the buttons are replaced by a 300 px bar. getPercent(300, progress,
			// 100) gives the fill for a progress value out of 100.
			if (makeRiderCnt > 0) {
				final int riderBarFill = MMain.getPercent(300, makeRiderCnt, 100);
				MDraw.drawStat(canvas, centerX - 150, centerY + 220, 300, 28, riderBarFill, -6099637);
				MDraw.drawString(canvas, centerX + 120, centerY + 245, "" + makeRiderCnt + "%", 23, -1, 2);
			} else if (menu.eng.makeProgress > 0) {
				final int robotBarFill = MMain.getPercent(300, menu.eng.makeProgress, 100);
				MDraw.drawStat(canvas, centerX - 150, centerY + 220, 300, 28, robotBarFill, -6099637);
				MDraw.drawString(canvas, centerX + 120, centerY + 245, "" + menu.eng.makeProgress + "%", 23, -1, 2);
			} else {
				// Make button on the left. The sell button on the right shows riderCost, which is
				// the robot's rate in setRobotPop.
				MDraw.drawScaleImage(canvas, centerX - 120, centerY + 260, MCanvas.imgButton[2], 1.0f, 0, 0);
				MDraw.drawShadowString(canvas, centerX - 120, centerY + 270, MCanvas.strInfo[38], 25, -1, 2);
				if (robotStock > 0) {
					MDraw.drawScaleImage(canvas, centerX + 120, centerY + 260, MCanvas.imgButton[2], 1.0f, 0, 0);
				} else {
					MDraw.drawScaleSatuImage(canvas, centerX + 120, centerY + 260, MCanvas.imgButton[2], 1.0f, 0, 0);
				}
				MDraw.drawShadowString(canvas, centerX + 120, centerY + 250, MCanvas.strMenuPopInfo[23], 25, -1, 2);
				MDraw.drawScaleImage(canvas, centerX + 120 - 50, centerY + 270, MCanvas.imgItem[1], 0.4f, 0, 0);
				MDraw.drawString(canvas, centerX + 120 + 60, centerY + 280, "" + riderCost, 25, -1, 1);
			}
		} else if (popType == 20) {
			// Returning early also skips the merge overlay and the smog drawing at the end of
			// draw.
			if (menu.auctionText == null) {
				return;
			}
			final int auctionBoxWidth = boxWidths[0];
			final int auctionBoxX = centerX - auctionBoxWidth / 2;
			final int auctionBoxY = centerY - 280;
			MDraw.fillRect(canvas, auctionBoxX, auctionBoxY, auctionBoxWidth, 600, -16777216, 150);
			MDraw.drawOutBox(canvas, centerX, auctionBoxY, auctionBoxWidth, 600, -3821680);
			MDraw.drawRoundRect(canvas, auctionBoxX + 10, auctionBoxY + 10, auctionBoxWidth - 20, 60, 8, -16777216, 55);
			MDraw.drawInBox(canvas, centerX - auctionBoxWidth / 2 + 80, auctionBoxY + 80, auctionBoxWidth - 160, 220, 10, -12900587, true);
			if (menu.auction.mode == 0) {
				if (menu.auctionText[9] != null && menu.auctionText[6] != null) {
					MDraw.drawString(canvas, centerX, auctionBoxY + 50, "- " + menu.auctionText[9] + " " + menu.auctionText[6] + " -", 32, -12900587, 2);
				}
			} else if (menu.auctionText[9] != null && menu.auctionText[7] != null) {
				MDraw.drawString(canvas, centerX, auctionBoxY + 50, "- " + menu.auctionText[9] + " " + menu.auctionText[7] + " -", 32, -12900587, 2);
			}
			if (menu.auction.selectedName != null) {
				MDraw.drawString(canvas, centerX, auctionBoxY + 110, menu.auction.selectedName, 25, -7110553, 2);
			}
			final int itemX = centerX - 75;
			final int itemY = centerY - 150;
			menu.auction.drawItem(canvas, itemX + 5, itemY - 10, menu.auction.selectedRealId, menu.auction.tab, 180.0f);
			MDraw.drawShadowString(canvas, centerX, itemY + 150 - 10, "X " + menu.auction.saleAmount, 30, -1, 2);
			final int rowX = centerX - 200;
			final int rowY = centerY + 20;
			// Each row has a - control on the left and a + control on the right, 90 px apart
			// vertically.
			for (int rowIdx = 0; rowIdx < 2; ++rowIdx) {
				MDraw.drawInBox(canvas, rowX, rowY + 90 * rowIdx, 400, 80, 10, -10144490, false);
				MDraw.drawScaleImage(canvas, rowX + 40, rowY + 40 + 90 * rowIdx, MCanvas.globalImg[25], 1.3f, 0, 0);
				MDraw.drawString(canvas, rowX + 40, rowY + 40 + 20 + 90 * rowIdx, "-", 60, -1, 2);
				MDraw.drawScaleImage(canvas, rowX + 400 - 40, rowY + 40 + 90 * rowIdx, MCanvas.globalImg[25], 1.3f, 0, 0);
				MDraw.drawString(canvas, rowX + 400 - 40, rowY + 40 + 20 + 90 * rowIdx, "+", 60, -1, 2);
			}
			// r is the sale amount and p the owned count. The amount is warning coloured unless 0
			// < r <= p.
			final int r = menu.auction.saleAmount;
			final int p = menu.auction.selectedCount;
			final int amountColor = (r > 0 && r <= p) ? -1 : -65536;
			MDraw.drawStat2(canvas, centerX - 125, rowY + 10, 250, 60, MMain.getPercent(250, r, p), Data.gradeColor[0]);
			MDraw.drawShadowString(canvas, centerX, rowY + 40 + 17, r + " / " + p, 26, amountColor, 2);
			final int s = menu.auction.salePrice;
			final int t = menu.auction.minPrice;
			final int u = menu.auction.maxPrice;
			// The price is valid only strictly between minPrice and maxPrice with a positive
			// count. On auction tab 2 the count must also be at least 50. Any failure colours the
			// total and desaturates the confirm button.
			final int priceColor = (menu.auction.tab == 2 && p < 50 || p <= 0 || s <= t || s >= u) ? -65536 : -1;
			MDraw.drawStat2(canvas, centerX - 125, rowY + 80 + 20, 250, 60, MMain.getPercent(250, s, u), Data.gradeColor[0]);
			MDraw.drawScaleImage(canvas, centerX - 80, rowY + 40 + 17 + 80, MCanvas.imgItem[1], 0.5f, 0, 0);
			// The total shown is amount times unit price. For example 3 at 150 gives 450.
			MDraw.drawShadowString(canvas, centerX - 30, rowY + 40 + 17 + 80 + 10, MMain.getStrByInt(r * s), 26, priceColor, 0);
			if (priceColor == -1) {
				MDraw.drawScaleImage(canvas, centerX, centerY + 260, MCanvas.imgButton[0], 1.0f, 0, 0);
			} else {
				MDraw.drawScaleSatuImage(canvas, centerX, centerY + 260, MCanvas.imgButton[0], 1.0f, 0, 0);
			}
			if (menu.auctionText[21] != null) {
				MDraw.drawShadowString(canvas, centerX, centerY + 270, menu.auctionText[21], 30, priceColor, 2);
			}
		} else if (popType == 22) {
			MDraw.drawAutoPassPop(canvas, 540, 620, passImg);
			if (menu.popImg != null && menu.popImg[14] != null) {
				MDraw.drawScaleImage(canvas, centerX + 370, centerY - 10, MCanvas.globalImg[20], 1.2f, 0, 0);
				MDraw.drawScaleImage(canvas, centerX + 330, centerY, menu.popImg[14], 1.0f, 0, 0);
				MDraw.drawShadowString(canvas, centerX + 380, centerY + 10, "+ 20%", 30, Data.gradeColor[2], 0);
				MDraw.drawShadowString(canvas, centerX + 370, centerY - 40, "BONUS", 28, -1, 2);
			}
		} else if (popType == 18) {
			final int dailyBoxWidth = boxWidths[1];
			MDraw.drawOutBox(canvas, centerX + 5, centerY - 250 + 5, dailyBoxWidth - 10, 490, -8561086);
			MDraw.drawShadowString(canvas, centerX - 150, centerY - 250 + 50, MCanvas.strMenuPopInfo[60], 30, -1, 0);
			// dailyIdx 1 reads 3D, 2 reads 5D, and anything else 2D.
			final String daysLabel = (dailyIdx == 1) ? "3D" : ((dailyIdx == 2) ? "5D" : "2D");
			MDraw.drawShadowString(canvas, centerX - dailyBoxWidth / 2 + 15 + 50, centerY - 250 + 55, daysLabel, 40, -1, 2);
			// Pack ids in Data.dailyPack are offset by 3 from the chest and name indices.
			int packIdx = Data.dailyPack[dailyIdx][0] - 3;
			int packX = centerX - 140;
			int packY = centerY - 250 + 100;
			MDraw.drawOutBox(canvas, packX, packY, 240, 280, -13032431);
			MDraw.drawChest(canvas, packIdx, packX, centerY + 120, 1.3f, false);
			MDraw.drawShadowString(canvas, packX, centerY - 100, MCanvas.strPackName[packIdx], 26, -1, 2);
			packIdx = Data.dailyPack[dailyIdx][1] - 3;
			packX = centerX + 140;
			packY = centerY - 250 + 100;
			MDraw.drawOutBox(canvas, packX, packY, 240, 280, -13032431);
			MDraw.drawChest(canvas, packIdx, packX, centerY + 120, 1.3f, false);
			MDraw.drawShadowString(canvas, packX, centerY - 100, MCanvas.strPackName[packIdx], 26, -1, 2);
			// The buy button is bright only when menu.dailyReady is set.
			if (menu.dailyReady) {
				MDraw.drawImage(canvas, centerX, centerY + 200, MCanvas.imgButton[4], 0, 0);
			} else {
				MDraw.drawSatuImage(canvas, centerX, centerY + 200, MCanvas.imgButton[4], 0, 0);
			}
			MDraw.drawShadowString(canvas, centerX, centerY + 210, MCanvas.strMenuPopInfo[31], 32, -1, 2);
			menu.drawBoxDec(canvas);
		}
		// Merge overlay for frames 1 to 20, drawn over any popup type.
		if (MenuPop.upgradeCnt > 0 && MenuPop.upgradeCnt <= 20) {
			float rotate = 0.0f;
			int ringAlpha = 0;
			// Frames 1 to 4 grow the ring from scale 1.1 to 1.4 and alpha 50 to 200. Frames 5 to
			// 10 hold 1.5 and 250.
			if (MenuPop.upgradeCnt < 5) {
				rotate = 1.0f + MenuPop.upgradeCnt * 0.1f;
				ringAlpha = MenuPop.upgradeCnt * 50;
			} else if (MenuPop.upgradeCnt > 10) {
				// From frame 11 the ring grows by 1 per frame and fades by 40. Frame 11 gives
				// scale 2.5 and alpha 210.
				rotate = 1.5f + 1.0f * (MenuPop.upgradeCnt - 10);
				ringAlpha = 250 - (MenuPop.upgradeCnt - 10) * 40;
			} else {
				rotate = 1.5f;
				ringAlpha = 250;
			}
			MDraw.drawRotate(canvas, centerX, centerY, 2 * MCanvas.stateCount, rotate, ringAlpha, MCanvas.globalImg[10], false);
			// A white flash after frame 15 fades from 210 at frame 16 to 50 at frame 20. flashOn
			// stays set, so the result glows until set() clears it.
			if (MenuPop.upgradeCnt > 15) {
				MDraw.fillRect(canvas, 0, 0, MMain.scrWW, MMain.scrH, -1, 250 - (MenuPop.upgradeCnt - 15) * 40);
				flashOn = true;
			}
		}
		// Draws the first 20 smogs if they are of type 22, the type Run spawns for the piggy shop.
		if (gameCanvas.smogs != null) {
			for (int smogIdx = 0; smogIdx < 20; ++smogIdx) {
				if (gameCanvas.smogs[smogIdx].type == 22) {
					gameCanvas.smogs[smogIdx].draw(canvas);
				}
			}
		}
	}

	/**
	 * Two rotating glow layers on the global state clock. The first repeats every 30 frames: alpha
	 * rises 15 to 225, then falls 250 to 40. The second repeats every 40 frames, in reverse
	 * direction: 255 down to 27, then 15 up to 243.
	 */
	private void drawBright(Canvas canvas, int x, int y) {
		final int phase = MCanvas.stateCount % 30;
		final int glowAlpha = (phase < 15) ? phase * 15 + 15 : 250 - (phase - 15) * 15;
		MDraw.drawRotate(canvas, x, y, MCanvas.stateCount, 0.6f, glowAlpha, MCanvas.globalImg[11], false);
		final int phase2 = MCanvas.stateCount % 40;
		final int alpha = (phase2 < 20) ? 255 - phase2 * 12 : (phase2 - 20) * 12 + 15;
		MDraw.drawRotate(canvas, x, y, MCanvas.stateCount + 40, 0.8f, alpha, MCanvas.globalImg[11], true);
	}

	/**
	 * Draws a pet, fairy or relic by kind. Indices of 10 and above for relics, or 12 and above
	 * otherwise, draw nothing.
	 */
	private void drawContents(Canvas g, int index, int x, int y) {
		if (index < ((kind == 3) ? 10 : 12)) {
			int alpha = 0;
			// Uses the same animStep pulse as the equipment flash: 50 to 200, then 250, then
			// falling by 17.
			if (animStep > 0) {
				if (animStep < 5) {
					alpha = animStep * 50;
				} else if (animStep >= 7) {
					alpha = 250 - (animStep - 7) * 17;
				} else {
					alpha = 250;
				}
			}
			// Pets and fairies draw locked when more than one index past menu.openContents. Relics
			// never draw locked.
			if (kind == 1) {
				MDraw.drawFairy(g, index, x, y, 1.0f, false, index > menu.openContents + 1, alpha);
			} else if (kind == 0) {
				MDraw.drawPet(g, index, x, y, 1.0f, false, index > menu.openContents + 1, alpha);
			} else if (kind == 3) {
				MDraw.drawRelic(g, index, x, y, 1.0f, false, alpha);
			}
		}
	}

	/**
	 * Callers pass selIdx here, not a fairy count. n is the grade row.
	 */
	public int getUpCost(final int fairyCount) {
		final int n = fairyCount / 3;
		int cost = 0;
		if (popType == 2) {
			final int groupCost = Data.costBase[subType];
			final int bonusInterval = Data.costStep[subType];
			// Equipment cost per level step starts at 1 for row 0, and at 10+(n-1)*costBase for
			// higher rows.
			final int stepBase = (n == 0) ? 1 : (10 + (n - 1) * groupCost);
			int costSum = 0;
			// Sums stepBase+i for levels 0 to level, plus stepBase+1 whenever i is a multiple of
			// costStep. With selIdx 4, level 1 and costStep 5: stepBase is 10, i=0 adds 10+11, i=1
			// adds 11, for a total of 32.
			for (int i = 0; i < level + 1; ++i) {
				costSum += stepBase + i;
				if (i % bonusInterval == 0) {
					costSum += stepBase + 1;
				}
			}
			cost = costSum;
		} else if (popType == 4) {
			if (subType == 1 || subType == 0) {
				cost = Data.fairyData[fairyCount][1];
				for (int j = 0; j < level; ++j) {
					cost *= 2;
				}
			} else if (subType == 3) {
				cost = 5;
			}
		}
		return cost;
	}

	/**
	 * Rebuilds the display data for the current selection. The skill popup only reloads its
	 * description. Other types not listed build nothing.
	 */
	public void reset() {
		if (popType == 1) {
			skillDesc = null;
			System.gc();
			skillDesc = gameCanvas.hero.skills[skillIdx].description;
		} else if (popType == 2 || popType == 4 || popType == 9) {
			resetInfo();
		}
	}

	/**
	 * Fills gradeRow, col, nextRow and nextCol, costTable and the three stat line arrays, then
	 * upCost. Called from reset() after the setter has placed selIdx, kind, slotCount and
	 * maxLevel.
	 */
	private void resetInfo() {
		final byte selIdx = this.selIdx;
		nextRow = -1;
		nextCol = -1;
		// Clears everything first so no line from the previous item survives when a stat is
		// absent.
		for (int i = 0; i < 3; ++i) {
			costTable[0][i] = (costTable[1][i] = (costTable[2][i] = 0));
			statLines[i] = null;
			statBonusLines[i] = null;
			statLines2[i] = null;
		}
		// Three items share a grade. selIdx 7 gives row 2, column 1.
		gradeRow = (byte) (selIdx / 3);
		col = (byte) (selIdx % 3);
		// The next item exists only below the last slot. Otherwise nextRow and nextCol stay -1,
		// and draw skips the right side.
		if (selIdx < slotCount - 1) {
			nextRow = (byte) ((selIdx + 1) / 3);
			nextCol = (byte) ((selIdx + 1) % 3);
		}
		if (popType == 2) {
			// Equipment level is stored at kind*slotCount+selIdx, which is kind*18+selIdx.
			level = Data.equipLv[kind * slotCount + selIdx];
			for (int j = 0; j < 3; ++j) {
				costTable[0][j] = MCanvas.getEquipData(kind, selIdx, (byte) j, level, false, false);
				if (level < maxLevel - 1) {
					// The bonus column is left at 0 at max level, so the arrow value shows 0
					// rather than being hidden.
					costTable[1][j] = costTable[0][j] + MCanvas.getEquipData(kind, selIdx, (byte) j, (byte) (level + 1), true, false);
				}
				if (selIdx < slotCount - 1) {
					// The next item's value is read at the current item's level.
					costTable[2][j] = MCanvas.getEquipData(kind, (byte) (selIdx + 1), (byte) j, level, false, false);
				}
			}
			for (int j = 0; j < 3; ++j) {
				// Only -1 is treated as absent for equipment, so a value of 0 still produces a
				// line.
				if (costTable[0][j] != -1) {
					statLines[j] = MMain.getStatStr(Data.statType[kind][j], costTable[0][j]);
				}
				if (costTable[1][j] != -1) {
					statBonusLines[j] = MMain.getStatStr(Data.statType[kind][j], costTable[1][j]);
				}
				if (costTable[2][j] != -1) {
					statLines2[j] = MMain.getStatStr(Data.statType[kind][j], costTable[2][j]);
				}
			}
		} else if (popType == 4) {
			// Relics have one stat. Relics 6 and 7 use stat id 4, and the others use 8.
			if (kind == 3) {
				level = Data.relicLv[selIdx];
				costTable[0][0] = MCanvas.getInvenData(kind, selIdx, (byte) 0, level, false);
				if (level < maxLevel - 1) {
					costTable[1][0] = costTable[0][0] + MCanvas.getInvenData(kind, selIdx, (byte) 0, level, true);
				}
				int statIdx = 4;
				if (selIdx != 7 && selIdx != 6) {
					statIdx = 8;
				}
				if (costTable[0][0] != -1) {
					statLines[0] = MMain.getStatStr(statIdx, costTable[0][0]);
				}
				if (costTable[1][0] != -1) {
					statBonusLines[0] = MMain.getStatStr(statIdx, costTable[1][0]);
				}
				// Success rate shown in the relic popup, indexed by relic level.
				relicPercent = Data.relicRate[level];
			} else {
				if (kind == 1) {
					level = Data.fairyLv[selIdx];
				} else if (kind == 0) {
					level = Data.petLv[selIdx];
				}
				for (int j = 0; j < 3; ++j) {
					// Pet and fairy stat ids come from gradeSkillTags.
					final byte stat = (kind == 1) ? gradeSkillTags[0][j] : gradeSkillTags[1][j];
					costTable[0][j] = MCanvas.getInvenData(kind, selIdx, stat, level, false);
					if (level < maxLevel - 1) {
						costTable[1][j] = costTable[0][j] + MCanvas.getInvenData(kind, selIdx, stat, (byte) (level + 1), true);
					}
					if (selIdx < slotCount - 1) {
						costTable[2][j] = MCanvas.getInvenData(kind, (byte) (selIdx + 1), stat, level, false);
					}
					if (costTable[0][j] != -1) {
						statLines[j] = MMain.getStatStr(stat, costTable[0][j]);
					}
					// Bonus and next-item lines need a value above 0 here, while the current line
					// only needs it to differ from -1.
					if (costTable[1][j] > 0) {
						statBonusLines[j] = MMain.getStatStr(stat, costTable[1][j]);
					}
					if (costTable[2][j] > 0) {
						statLines2[j] = MMain.getStatStr(stat, costTable[2][j]);
					}
				}
				// Builds skill text for fairies above index 2 and for every pet.
				if (kind == 1 && selIdx > 2) {
					setStrFairySkill(selIdx);
				} else if (kind == 0) {
					setStrFairySkill(selIdx);
				}
			}
		} else if (popType == 9) {
			// Glove stats. Stat 0 reads item 6+2*selIdx and stats 1 and 2 read 3+2*selIdx. Glove 1
			// reads items 8, 5 and 5.
			for (int j = 0; j < 3; ++j) {
				final byte itemIdx = (byte) ((j == 0) ? (6 + selIdx * 2) : (3 + selIdx * 2));
				costTable[0][j] = MCanvas.getEquipData((byte) 6, itemIdx, (byte) j, level, false, false);
				statLines[j] = MMain.getStatStr(Data.statType[6][j], costTable[0][j]);
			}
		}
		// Computed last, because getUpCost reads the level set above.
		upCost = getUpCost(selIdx);
	}

	/**
	 * Fills skillText from string resources. Fairies 3 to 11 each insert one or two values of
	 * getFairySkill. Pets insert one shared percentage. Any other index leaves skillText null.
	 */
	private void setStrFairySkill(final int n) {
		skillText = null;
		// Fairy 9 inserts its value without a percent sign. All other fairy values get one.
		if (kind == 1 && n > 2) {
			if (n == 3) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.fskill3, MCanvas.getFairySkill(n, 0) + "%", MCanvas.getFairySkill(n, 1) + "%");
			} else if (n == 4) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.fskill4, MCanvas.getFairySkill(n, 0) + "%");
			} else if (n == 5) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.fskill5, MCanvas.getFairySkill(n, 0) + "%", MCanvas.getFairySkill(n, 1) + "%");
			} else if (n == 6) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.fskill6, MCanvas.getFairySkill(n, 1) + "%");
			} else if (n == 7) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.fskill7, MCanvas.getFairySkill(n, 1) + "%");
			} else if (n == 8) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.fskill8, MCanvas.getFairySkill(n, 0) + "%");
			} else if (n == 9) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.fskill9, MCanvas.getFairySkill(n, 1));
			} else if (n == 10) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.fskill10, MCanvas.getFairySkill(n, 0) + "%");
			} else if (n == 11) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.fskill11, MCanvas.getFairySkill(n, 1) + "%");
			}
		} else if (kind == 0) {
			// Pet skill percent is pet level plus 10 plus twice rune 24. Pet level 3 with rune
			// level 2 gives 17 %.
			final int petSkillPercent = Data.petLv[n] + 10 + Data.runeLevels[24] * 2;
			final String string = petSkillPercent + " %";
			if (n == 0) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.pskill0, string);
			} else if (n == 1) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.pskill1, string);
			} else if (n == 2) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.pskill2, string);
			} else if (n == 3) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.pskill3, string);
			} else if (n == 4) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.pskill4, string);
			} else if (n == 5) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.pskill5, string);
			} else if (n == 6) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.pskill6, string);
			} else if (n == 7) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.pskill7, string);
			} else if (n == 8) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.pskill8, string);
			} else if (n == 9) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.pskill9, string);
			} else if (n == 10) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.pskill10, string);
			} else if (n == 11) {
				skillText = gameCanvas.messageBox.getInsertString(R.string.pskill11, string);
			}
		}
	}

	/**
	 * Reloads count and nextCount from Data after a merge or a sale. maxUpgrades follows as
	 * count/3.
	 */
	public void resetTot() {
		if (popType == 2) {
			count = Data.equipTot[kind * 18 + selIdx];
			nextCount = Data.equipTot[kind * 18 + selIdx + 1];
		} else if (kind == 1) {
			count = Data.fairyTot[selIdx];
			nextCount = Data.fairyTot[selIdx + 1];
		} else if (kind == 0) {
			count = Data.totPet[selIdx];
			// Pets read the next count at nextIdx, which Run set during the merge.
			nextCount = Data.totPet[nextIdx];
		} else if (kind == 3) {
			count = Data.totRelic[selIdx];
		}
		// Whole merges only. 10 copies allow 3.
		maxUpgrades = count / 3;
	}

	/**
	 * Sells one relic for 100 coins or one glove for twice its listed price. It returns false when
	 * nothing is owned or the type
	 * cannot be sold.
	 */
	public boolean saleItem() {
		boolean b;
		if (popType == 4) {
			// After selling the last relic its stored value is reset to 0.
			if (kind == 3 && count > 0) {
				MCanvas.resetItem((byte) 1, 100, true, true);
				--Data.totRelic[selIdx];
				count = Data.totRelic[selIdx];
				menu.createItem((byte) 1, centerX, centerY + 20, 10);
				// count is reloaded from Data so the buttons in draw update at once.
				if (count <= 0) {
					Data.relicVal[selIdx] = 0.0f;
				}
				b = true;
			} else {
				b = false;
			}
		} else if (popType == 9) {
			// Gloves pay twice Data.glovePrice, then save the item data.
			if (count > 0) {
				MCanvas.resetItem((byte) 1, Data.glovePrice[selIdx] * 2, true, true);
				--Data.gloveTot[selIdx];
				count = Data.gloveTot[selIdx];
				menu.createItem((byte) 1, centerX, centerY + 20, 10);
				// Selling the last copy of the worn glove unequips it.
				if (count <= 0 && MMain.GLOVE_NO == selIdx) {
					MMain.GLOVE_NO = -1;
				}
				MCanvas.saveItemData();
				b = true;
			} else {
				b = false;
			}
		} else {
			b = false;
		}
		return b;
	}

	/**
	 * Opens or closes the popup. popType and subType are copied from menu.state and menu.subState,
	 * so the menu must be in the target state before this call. The skillIdx argument carries the
	 * selected index for every popup type.
	 */
	public void set(boolean visible, byte skillIdx) {
		this.visible = visible;
		popType = menu.state;
		subType = menu.subState;
		flashOn = false;
		tab = 0;
		// popType 7 only stores the index as argRarity. popType 13 fills the monster data and
		// skips the reset below.
		if (popType == 7) {
			argRarity = skillIdx;
			iconRes = RES.rects[7];
		} else if (popType == 13) {
			if (visible) {
				this.setMonPop(skillIdx);
			}
		} else {
			// Any running merge animation stops here. Its inventory change happens only at frame
			// 15 in Run.
			upgradeCnt = 0;
			if (visible) {
				// These defaults apply before the setter. popType 4 overrides maxLevel after its
				// setter, and setContentsPop itself does not use maxLevel.
				slotCount = ((popType == 2) ? 18 : 12);
				maxLevel = ((popType == 2) ? 30 : 10);
				if (popType == 2) {
					kind = subType;
					maxLevel = 30;
					this.setContentsPop(skillIdx);
					// Equipment opens on the merge tab with 3 or more copies, or for items 0 to 2,
					// which have no level-up.
					tab = (byte) ((count >= 3 || skillIdx <= 2) ? 1 : 0);
				} else if (popType == 1) {
					this.setSkillPop(skillIdx);
				} else if (popType == 4) {
					kind = subType;
					if (subType == 2) {
						this.setItemPop(skillIdx);
					} else if (subType == 4) {
						this.setBufPop(skillIdx);
					} else {
						if (subType == 0) {
							// The pet skill icon sheet is loaded only for pets and dropped on
							// hide.
							petSkillImg = MMain.loadImage("pet/skill");
						}
						this.setContentsPop(skillIdx);
					}
					// maxLevel is fixed before reset() runs, so resetInfo caps relics at 5 levels
					// and pets and fairies at 30.
					maxLevel = ((kind == 3) ? 5 : 30);
					// Relics always open on the merge tab, with a status text from message set 8.
					if (subType == 3) {
						tab = 1;
						statusText = gameCanvas.messageBox.getString((byte) 8, skillIdx);
					} else {
						// Pets and fairies open on the merge tab when a merge is possible.
						tab = (byte) ((count > 2) ? 1 : 0);
					}
				} else if (popType == 3) {
					this.setBuyPop(skillIdx);
				} else if (popType == 9) {
					this.setGlovePop(skillIdx);
					// The glove count is read here, after setGlovePop has stored selIdx.
					count = Data.gloveTot[selIdx];
				} else if (popType == 14) {
					if (subType == 1) {
						this.setRiderPop(skillIdx);
					} else if (subType == 0) {
						this.setRobotPop(skillIdx);
					}
					iconRes = RES.rects[53];
					costRes = RES.rects[54];
				} else if (popType == 20) {
					this.setAuctionSalePop(skillIdx);
				} else if (popType == 22) {
					passImg = MMain.loadImage("etc0");
				} else if (popType == 18) {
					this.setDailyPop(skillIdx);
				}
				// Every visible type except 7 and 13 reaches reset(). It does work only for
				// popTypes 1, 2, 4 and 9.
				this.reset();
			} else {
				// On hide, the texts and images built for this popup are released and a collection
				// is requested.
				if (bufDesc != null) {
					bufDesc = null;
				}
				if (infoText != null) {
					infoText = null;
				}
				if (statusText != null) {
					statusText = null;
				}
				if (passImg != null) {
					passImg = null;
				}
				if (petSkillImg != null) {
					petSkillImg = null;
				}
				System.gc();
			}
		}
	}

	/**
	 * Daily packs use width 1. dailyIdx selects the Data.dailyPack row.
	 */
	public void setDailyPop(int idx2) {
		dailyIdx = idx2;
		boxRect[0] = -boxWidths[1] / 2;
		boxRect[2] = boxWidths[1];
		iconRes = RES.rects[36];
		costRes = RES.rects[37];
	}

	/**
	 * Buff popup. The description comes from message set 6.
	 */
	public void setBufPop(byte type) {
		selIdx = type;
		bufDesc = gameCanvas.messageBox.getString((byte) 6, type);
		boxRect[0] = -boxWidths[3] / 2;
		boxRect[2] = boxWidths[3];
		iconRes = RES.rects[7];
	}

	/**
	 * Auction popup. selIdx and pickIdx are stored, while the sale data is read from menu.auction
	 * in draw.
	 */
	public void setAuctionSalePop(byte type) {
		selIdx = type;
		pickIdx = -1;
		boxRect[0] = -boxWidths[0] / 2;
		boxRect[2] = boxWidths[0];
		iconRes = RES.rects[36];
		costRes = RES.rects[37];
	}

	/**
	 * Rider data layout: [0] speed, [1] a flag that adds text, [2] cost, then four (material,
	 * count) pairs from index 3.
	 */
	public void setRiderPop(byte type) {
		selIdx = type;
		pickIdx = -1;
		boxRect[0] = -boxWidths[1] / 2;
		boxRect[2] = boxWidths[1];
		iconRes = RES.rects[36];
		costRes = RES.rects[37];
		for (int i = 0; i < riderStats.length; ++i) {
			riderStats[i] = 0;
		}
		// Entries 3 to 10 of the rider row fill the four material cards.
		for (int j = 0; j < 4; ++j) {
			riderStats[j * 2] = Data.riderData[selIdx][j * 2 + 3];
			riderStats[j * 2 + 1] = Data.riderData[selIdx][j * 2 + 3 + 1];
		}
		riderCost = Data.riderData[selIdx][2];
	}

	/**
	 * Robot popup. Every value comes from menu.eng, and without it the lines, materials and cost
	 * keep their old contents.
	 */
	public void setRobotPop(byte selIdx) {
		this.selIdx = selIdx;
		pickIdx = -1;
		boxRect[0] = -boxWidths[1] / 2;
		boxRect[2] = boxWidths[1];
		iconRes = RES.rects[36];
		costRes = RES.rects[37];
		for (int i = 0; i < robotLines.length; ++i) {
			robotLines[i] = null;
		}
		// Required levels are shown 1-based. The damage line is added only for positive damage.
		if (menu.eng != null) {
			robotLines[0] = MCanvas.strMenuPopInfo[40] + " " + (menu.eng.reqHeroLv + 1);
			robotLines[1] = MCanvas.strMenuPopInfo[41] + " (" + (menu.eng.reqEngLv + 1) + ")";
			if (menu.eng.damage > 0.0f) {
				robotLines[2] = MCanvas.strStatInfo[1] + " " + MMain.getStrByInt(menu.eng.damage);
			}
			for (int i = 0; i < riderStats.length; ++i) {
				riderStats[i] = 0;
			}
			for (int j = 0; j < 4; ++j) {
				riderStats[j * 2] = menu.eng.materialIds[j];
				riderStats[j * 2 + 1] = menu.eng.materialCounts[j];
			}
			riderCost = menu.eng.rate;
			// Below hero level 40, when the robot can be set, a finger hint points at the make
			// button.
			if (MMain.heroLv < 40 && menu.eng.settable) {
				gameCanvas.setFinger(centerX - 120, centerY + 250, (byte) 3);
			}
		}
	}

	/**
	 * Glove popup. count is read by set() after this call.
	 */
	public void setGlovePop(byte selIdx) {
		this.selIdx = selIdx;
		boxRect[0] = -boxWidths[0] / 2;
		boxRect[2] = boxWidths[0];
		iconRes = RES.rects[36];
		costRes = RES.rects[37];
	}

	public void setBuyPop(byte selIdx) {
		this.selIdx = selIdx;
		boxRect[0] = -boxWidths[4] / 2;
		boxRect[2] = boxWidths[4];
		iconRes = RES.rects[7];
	}

	public void setItemPop(byte selIdx) {
		this.selIdx = selIdx;
		boxRect[0] = -boxWidths[2] / 2;
		boxRect[2] = boxWidths[2];
		iconRes = RES.rects[7];
	}

	/**
	 * Skill popup. chkSetted runs on the hero's skill before setFlagSwapSkill reads the slot
	 * tables.
	 */
	public void setSkillPop(byte skillIdx) {
		this.skillIdx = skillIdx;
		boxRect[0] = -boxWidths[4] / 2;
		boxRect[2] = boxWidths[4];
		iconRes = RES.rects[36];
		costRes = RES.rects[37];
		gameCanvas.hero.skills[skillIdx].chkSetted();
		this.setFlagSwapSkill();
	}

	/**
	 * Prepares counts, titles and the equipped flag for equipment (popType 2) or for pets, fairies
	 * and relics. nextCount and equipped start at -1 and false for every case.
	 */
	public void setContentsPop(byte selIdx) {
		this.selIdx = selIdx;
		boxRect[0] = -boxWidths[1] / 2;
		boxRect[2] = boxWidths[1];
		iconRes = RES.rects[11];
		costRes = RES.rects[12];
		extraRes = RES.rects[13];
		relicRes = RES.rects[59];
		itemImg = null;
		nextCount = -1;
		equipped = false;
		// Equipment is equipped when Data.equipNo for its kind equals selIdx, even with no copies
		// owned.
		if (popType == 2) {
			kind = subType;
			count = Data.equipTot[subType * 18 + selIdx];
			maxUpgrades = count / 3;
			if (selIdx < slotCount - 1) {
				nextCount = Data.equipTot[subType * 18 + selIdx + 1];
			}
			if (Data.equipNo[kind] == selIdx) {
				equipped = true;
			}
			// Equipment has two tabs. Pets and fairies have three, relics one.
			tabCount = 2;
		} else {
			kind = subType;
			nextTitle = null;
			if (subType == 1) {
				count = Data.fairyTot[selIdx];
				maxUpgrades = count / 3;
				selItem = Data.fairyData[selIdx][0];
				itemImg = MCanvas.imgItem[11 + selItem];
				title = MCanvas.strFairyName[selIdx];
				// Only fairies 0 to 10 have a next fairy. Fairy 11 gets -1, and then no next title
				// or count is set.
				nextIdx = (byte) ((selIdx < 11) ? (selIdx + 1) : -1);
				if (nextIdx != -1) {
					nextTitle = MCanvas.strFairyName[nextIdx];
					nextCount = Data.fairyTot[nextIdx];
				}
				// Pets and fairies count as equipped only when a copy is owned and the active
				// number matches.
				if (count > 0 && MMain.FAIRY_NO == selIdx) {
					equipped = true;
				}
			} else if (subType == 0) {
				count = Data.totPet[selIdx];
				maxUpgrades = count / 3;
				selItem = (byte) MCanvas.getPetData(selIdx, (byte) 16);
				itemImg = MCanvas.imgItem[11 + selItem];
				title = MCanvas.strFairyName[12 + selIdx];
				// The next pet is unknown until a merge rolls it, so nothing is shown on the right
				// before then.
				nextIdx = -1;
				if (count > 0 && MMain.PET_NO == selIdx) {
					equipped = true;
				}
			} else if (subType == 3 && selIdx < 10) {
				count = Data.totRelic[selIdx];
				maxUpgrades = count / 3;
				itemImg = MCanvas.imgItem[5];
				title = MCanvas.strRelic[selIdx];
			}
			tabCount = ((kind != 3) ? 3 : 1);
		}
	}

	/**
	 * Fills the monster book entry. NPCs (subType 3) get a story text for numbers 0 to 6. Monsters
	 * map monNo to a monIdx in Data.monData and then read their level and help lines.
	 */
	public void setMonPop(byte monNo) {
		selIdx = monNo;
		monHelpIdx = -1;
		if (subType == 3) {
			infoText = null;
			System.gc();
			if (monNo == 0) {
				infoText = gameCanvas.messageBox.getString(R.string.npcStory0);
			} else if (monNo == 1) {
				infoText = gameCanvas.messageBox.getString(R.string.npcStory1);
			} else if (monNo == 2) {
				infoText = gameCanvas.messageBox.getString(R.string.npcStory2);
			} else if (monNo == 3) {
				infoText = gameCanvas.messageBox.getString(R.string.npcStory3);
			} else if (monNo == 4) {
				infoText = gameCanvas.messageBox.getString(R.string.npcStory4);
			} else if (monNo == 5) {
				infoText = gameCanvas.messageBox.getString(R.string.npcStory5);
			} else if (monNo == 6) {
				infoText = gameCanvas.messageBox.getString(R.string.npcStory6);
			}
		} else {
			// subType 1 adds 70. subType 2 maps 0 to 12 onto 100 to 112, and 13 and above onto 120
			// and up. monNo 15 gives 122.
			if (subType == 1) {
				monIdx = (byte) (monNo + 70);
			} else if (subType == 2) {
				if (monNo < 13) {
					monIdx = (byte) (monNo + 100);
				} else {
					monIdx = (byte) (monNo + 120 - 13);
				}
			} else {
				monIdx = monNo;
			}
			// An entry whose first field is -1 returns early and keeps the previous level and help
			// lines.
			if (Data.monData[monIdx][0] == -1) {
				return;
			}
			monLevel = MCanvas.getMonData(monIdx, (byte) 1);
			for (int i = 0; i < 4; ++i) {
				helpLines[i] = MCanvas.getMonHelp(monIdx, (byte) i);
			}
			helpText = null;
			// subType 2 entries 1 to 12 list their traits joined by commas. Entry 0 has no trait
			// text.
			if (subType == 2 && monNo < 13) {
				if (monNo != 0) {
					helpText = MCanvas.strMonHelp[8 + Data.monTrait[monNo][0]];
					for (int j = 1; j < Data.monTrait[monNo].length; ++j) {
						helpText = helpText + ", " + MCanvas.strMonHelp[8 + Data.monTrait[monNo][j]];
					}
				}
			} else {
				// Other monsters get one help line chosen from getMonData fields 4 and 5 and
				// Data.mslData column 12. If none applies, monHelpIdx stays -1.
				byte monData = (byte) MCanvas.getMonData(monIdx, (byte) 4);
				if (monData != 0 && monData != 3) {
					monData = (byte) MCanvas.getMonData(monIdx, (byte) 5);
					if (monData != -1) {
						monData = (byte) Data.mslData[monData][12];
						if (monData == 0) {
							monHelpIdx = 1;
						} else if (monData == 1) {
							monHelpIdx = 2;
						}
					}
				} else {
					monHelpIdx = 0;
				}
			}
		}
	}

	/**
	 * Puts the open skill into slot n of the active set. It returns false, changing nothing, when
	 * the skill is already in that set.
	 */
	public boolean swapSkill(final int n) {
		boolean b;
		if (skillEquipped) {
			b = false;
		} else {
			byte oldSkill;
			if (MMain.SKILL_TAG == 0) {
				oldSkill = Data.skillSlot0[n];
			} else {
				oldSkill = Data.skillSlot1[n];
			}
			// In set 0 the incoming skill is marked special and the displaced one is reset and
			// unmarked. An empty slot (-1) simply receives the skill in both sets.
			if (MMain.SKILL_TAG == 0) {
				gameCanvas.hero.skills[skillIdx].isSpecial = true;
				if (oldSkill != -1) {
					gameCanvas.hero.skills[oldSkill].reset();
					gameCanvas.hero.skills[oldSkill].isSpecial = false;
				}
				Data.skillSlot0[n] = skillIdx;
			} else {
				if (oldSkill != -1) {
					gameCanvas.hero.skills[oldSkill].reset();
				}
				Data.skillSlot1[n] = skillIdx;
			}
			// Starts the slot animation in Run, which closes the popup after 8 frames.
			animCnt = 1;
			swapIndex = n;
			this.setFlagSwapSkill();
			b = true;
		}
		return b;
	}

	/**
	 * Scans the first six slots of the active set for skillIdx and sets skillEquipped to match.
	 */
	public void setFlagSwapSkill() {
		final byte[] array = (MMain.SKILL_TAG == 0) ? Data.skillSlot0 : Data.skillSlot1;
		skillEquipped = false;
		for (int i = 0; i < tabEnabled.length; ++i) {
			if (skillIdx == array[i]) {
				skillEquipped = true;
				break;
			}
		}
		swapFlag = (skillEquipped ? 1 : 0);
	}

	/**
	 * Switches the tab directly.
	 */
	public void setMenu(byte menu) {
		tab = menu;
	}

	/**
	 * Starts a merge unless one is running. true merges all possible copies and false merges one.
	 * With count 10, maxUpgrades is 3, so true consumes 9.
	 */
	public void setUpgrade(final boolean b) {
		if (upgradeCnt > 0) {
			return;
		}
		upgradeAmt = (b ? (3 * maxUpgrades) : 3);
		upgradeCnt = 1;
		MCanvas.sndPlayer.playSound(7, false);
	}

	/**
	 * Handles the action button of the item popup. Potions are toggled, selected or bought. Item 8
	 * is used when its timer has run out. Item 1 is bought.
	 */
	public void setItemState() {
		final int n = selIdx;
		// Potion ids are selIdx-4, so items 4 to 7 map to potions 0 to 3.
		if (n >= 4 && n <= 7) {
			final int potionId = n - 4;
			if (Data.totItem[selIdx + 1] > 0) {
				if (potionId == MMain.setPotionId) {
					MMain.ON_POTION = !MMain.ON_POTION;
					// Below hero level 20, turning the quick potion on also calls
					// menu.setState(-1).
					if (MMain.heroLv < 20) {
						if (MMain.ON_POTION) {
							gameCanvas.menu.setState((byte) -1);
						}
					}
					if (MMain.ON_POTION) {
						MCanvas.setBlink5(centerX, centerY - 40);
					}
				} else {
					MMain.setPotionId = potionId;
					MCanvas.saveQuickData();
				}
			} else if (MCanvas.resetItem((byte) 1, Data.itemPrice[n + 2], false, true) == 0) {
				MCanvas.resetItem((byte) (n + 2), 1, true, true);
				MCanvas.sndPlayer.playSound(2, false);
			} else {
				gameCanvas.messageBox.setPopInfo(R.string.pinfo9);
			}
		} else if (selIdx == 8) {
			// While the timer is running, message pinfo20 is shown instead.
			if (MMain.getRemainTime(MMain.EXP200PER_TIME, 900L) > 0L) {
				gameCanvas.messageBox.setPopInfo(R.string.pinfo20);
			} else {
				gameCanvas.usePotion(selIdx - 4);
				MCanvas.setBlink5(centerX, centerY - 40);
			}
		} else if (selIdx == 1) {
			// Item 1 charges Data.itemPrice[5]/20 coins and grants item 3.
			if (MCanvas.resetItem((byte) 1, Data.itemPrice[5] / 20, false, true) == 0) {
				MCanvas.resetItem((byte) 3, 1, true, true);
				MCanvas.sndPlayer.playSound(2, false);
			} else {
				gameCanvas.messageBox.setPopInfo(R.string.pinfo9);
			}
		}
	}
}
