/*
 * Holds the game screen's state as a large set of public fields, and adds checks that run against
 * that state: firing a bomb from the item stock, bulk auto level-up or quest reset, one-at-a-time
 * helper popups, flagging the first in-progress quest for an announcement, and a twice-daily
 * launch reward. Each check reads shared static game data from MMain and Data, then writes its
 * outcome into fields here or into the menu, and shows messages through messageBox. Saves run
 * right after item counts or reward flags change, so stored data keeps up with them. The
 * constructor must finish first, because every popup path goes through messageBox.
 */
package com.norrivex.hero.immortal.blade;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Calendar;

public class GameCanvas extends MCanvas {
	public static final int SLOT_LIMIT = 5;
	public static final int BUY_LIMIT = 3;
	public boolean isSoundReady;
	public String titleText;
	public boolean isRewardShown;
	public int rewardCnt;
	public int comboCnt;
	public int shakeCnt;
	public int shakeTime;
	public int fadeAlpha;
	public int fadeCnt;
	public float zoomScale;
	public Menu menu;
	public String subtitleText;
	public boolean isBossStage;
	public int bossHpMax;
	public boolean isBossDead;
	public String bossNameText;
	public int bossTimer;
	public int bossPhase;
	public int bossAlpha;
	public boolean isZoomIn;
	public Animation2[] animations;
	public boolean isStageClear;
	public byte stageType;
	public boolean isGoldBoost;
	public float goldBoostRate;
	public int autoCnt;
	public float zoomX;
	public Animation2 curAnimation;
	public boolean isMapOpen;
	public byte mapType;
	public int mapScrollX;
	public Bitmap imgBackground;
	public float bgScrollX;
	public int bgFrame;
	public Mon[] mons;
	public byte monType;
	public boolean isMonSpawn;
	public byte spawnType;
	public int spawnCnt;
	public int spawnDelay;
	public String[] monNames;
	public float zoomY;
	public Mon targetMon;
	public int targetIdx;
	public boolean isTargetLocked;
	public byte targetType;
	public int killCnt;
	public int killGoal;
	public int dropCnt;
	public int dropGold;
	public float cameraX;
	public Hero hero;
	public int heroX;
	public boolean isHeroDead;
	public byte heroDir;
	public int heroFrame;
	public int heroAlpha;
	public int heroReviveCnt;
	public int heroHpMax;
	public int heroMpMax;
	public Hero duelHero;
	public int heroY;
	public byte duelState;
	public boolean isDuelWin;
	public int duelTimer;
	public byte[] duelRecords;
	public int duelScore;
	public int duelRank;
	public Hero[] partyHeroes;
	public int partyCnt;
	public byte partyLeader;
	public int partyGold;
	public int[] partyExp;
	public int partyLv;
	public boolean isPartyFull;
	public Engineering[] engineerings;
	public int engineerCnt;
	public byte engineerSel;
	public int[] engineerLvs;
	public char[] numChars;
	public String[] hintTexts;
	public Item2[] dropItems;
	public int dropItemCnt;
	public boolean isItemFull;
	public int[] itemSlots;
	public float itemScrollY;
	public int[] itemIds;
	public int itemSelIdx;
	public byte[] itemGrades;
	public Blood[] bloods;
	public int bloodCnt;
	public boolean isBloodOn;
	public int bloodFrame;
	public float damageScale;
	public float damageY;
	public char[] damageChars;
	public int[] damageValues;
	public Bitmap imgHud;
	public int hudAlpha;
	public float hudY;
	public int hudFrame;
	public boolean[] hudVisible;
	public int hudIdx;
	public float hudScale;
	public int hudTimer;
	public String hudText;
	public Bitmap imgGauge;
	public int gaugeValue;
	public int gaugeMax;
	public int gaugeFrame;
	public boolean isGaugeFull;
	public int gaugeAlpha;
	public String[] gaugeLabels;
	public char[] timeChars;
	public String timeText;
	public Bitmap imgShadow;
	public int shadowX;
	public int shadowY;
	public boolean isShadowOn;
	public boolean isNightMode;
	public int nightAlpha;
	public Hero rivalHero;
	public int rivalIdx;
	public int rivalScore;
	public Bitmap imgEffect;
	public int effectX;
	public int effectY;
	public boolean isEffectOn;
	public boolean isEffectLoop;
	public float effectScale;
	public int effectFrame;
	public String effectName;
	public int effectTimer;
	public Bitmap[] imgIcons;
	public int iconX;
	public int iconY;
	public boolean isIconBlink;
	public boolean isIconNew;
	public float iconScale;
	public int iconIdx;
	public int iconFrame;
	public int iconCnt;
	public Bitmap[] imgButtons;
	public int buttonX;
	public int buttonY;
	public int buttonIdx;
	public float buttonScale;
	public boolean isButtonDown;
	public int buttonFrame;
	public Bitmap imgPopup;
	public Bitmap[] imgSkills;
	public byte skillType;
	/**
	 * Upper bound that chkFreeGem compares against TOT_GOBLINITEM plus 3 before opening the goblin
	 * menu.
	 */
	public int goblinItemGoal;
	public float skillCoolRate;
	public int skillIdx;
	public float skillScale;
	public boolean isSkillReady;
	public int skillFrame;
	public Bitmap imgPopupBg;
	public Bitmap[] imgNumbers;
	public int numberX;
	public int numberY;
	public float numberScale;
	public int[] numberValues;
	public boolean isNumberShown;
	public String numberText;
	public char[] goldChars;
	public Bitmap imgArrow;
	public Bitmap[] imgRunes;
	public boolean autoBattle;
	public int runeX;
	public float runeScale;
	public int[] runeIds;
	public int runeIdx;
	public String runeName;
	public Bitmap imgRuneFrame;
	public Bitmap imgCursor;
	public Bitmap[][] imgHeroParts;
	public boolean isHeroLoaded;
	public int heroPartIdx;
	public float heroScale;
	/**
	 * Index 6 gates the free-gem popup in chkFreeGem.
	 */
	public boolean[] achieved;
	public int achieveIdx;
	public Bitmap imgAchieve;
	public String achieveText;
	public int achieveCnt;
	public EffectSword effectSword;
	public boolean isSwordOn;
	public int swordFrame;
	public float swordAngle;
	public boolean[] questDone;
	public int questCnt;
	public byte questType;
	public int questTimer;
	public boolean isQuestNew;
	public boolean isShopOpen;
	public long lastTime;
	public float shopScrollX;
	public int shopIdx;
	public byte shopTab;
	public byte shopType;
	public float shopScrollY;
	public boolean isInvenOpen;
	public boolean chatOpen;
	public float invenScrollY;
	public int invenIdx;
	public String invenTitle;
	public int invenCnt;
	public float invenScale;
	public String[] chatTexts;
	public boolean isTutorial;
	public boolean isTutorialDone;
	public float tutorialY;
	public int tutorialIdx;
	public String tutorialText;
	public int tutorialStep;
	public byte tutorialType;
	public String chatText;
	public EffectBuf[] effectBufs;
	public boolean isBufOn;
	public int bufCnt;
	public int bufIdx;
	public int bufTimer;
	public int bufFrame;
	public float bufScale;
	public long bufStartTime;
	public int bufType;
	public EffectFloor[] effectFloors;
	public boolean isFloorOn;
	public float floorY;
	public int floorIdx;
	public int floorFrame;
	public float floorScale;
	public int floorCnt;
	public ArrayList<String> logTexts;
	public EffectFire[] effectFires;
	public boolean isFireOn;
	public float fireScale;
	public int fireIdx;
	public int[] fireFrames;
	public boolean isFireLoop;
	public float fireAngle;
	public int fireCnt;
	public int fireTimer;
	public int curLvupId;
	public EffectBeam[] effectBeams;
	public boolean isBeamOn;
	public int beamIdx;
	public int beamFrame;
	public int beamCnt;
	public boolean isBeamLoop;
	/**
	 * FireBomb sets this to 1 on each launch.
	 */
	public int blinkTimer;
	public int beamTimer;
	public int beamType;
	public Buf[] bufs;
	public boolean isBufActive;
	public int bufLv;
	public int bufValue;
	public int bufMax;
	public float bufRate;
	public int bufDelay;
	public int bufSlot;
	public EquipSet equipSet;
	public boolean isEquipChanged;
	public float equipScale;
	public int equipIdx;
	public int equipCnt;
	public float equipY;
	public String equipName;
	public int equipLv;
	public int equipGrade;
	public Npc[] npcs;
	public boolean isNpcTalk;
	public int npcIdx;
	public int npcFrame;
	public int npcCnt;
	public String npcName;
	public int npcTimer;
	public int npcType;
	public Smog[] smogs;
	/**
	 * Set once the free-gem popup has been raised, so chkFreeGem shows it at most once while this
	 * stays true.
	 */
	public boolean freeGemPopupShown;
	public Bitmap[] imgSmogs;
	public int smogIdx;
	public int smogCnt;
	public boolean isSmogOn;
	public String smogText;
	public int smogTimer;
	public ArrayList<String> noticeTexts;
	/**
	 * chkIngQuest scans indices 0 to 37 and skips null entries, so this array needs at least 38
	 * slots.
	 */
	public Quest[] quests;
	/**
	 * chkFreeGem sets this true right after the pop89 popup, so that popup is not raised again
	 * while it stays true.
	 */
	public boolean autoSell;
	public Bitmap imgQuest;
	public int questIdx;
	public int questGoal;
	public int questReward;
	public float questScale;
	public byte[] questStates;
	public Stone[] stones;
	public boolean isStoneOn;
	public Bitmap imgStone;
	public int stoneIdx;
	public int stoneLv;
	public int stoneCnt;
	public int stoneTimer;
	public int stoneType;
	public Item[] items;
	public boolean isItemNew;
	public int itemCnt;
	public int itemIdx;
	public int itemLv;
	public int itemGrade;
	public int itemPrice;
	public ArrayList<Integer> itemList;
	public int itemTimer;
	public Rune[] runes;
	public boolean isRuneOn;
	public int runeLv;
	public byte gameState;
	public int runeCnt;
	public boolean isRuneFull;
	public int runeTimer;
	public ArrayList<Integer> runeList;
	public int runeType;
	public Rune[] equipRunes;
	public boolean isRuneEquip;
	public int runeSlot;
	public byte prevState;
	/**
	 * While true, chkIdlePop shows no popup.
	 */
	public boolean bossTipPending;
	public String stateText;
	public int stateTimer;
	public int missionIndex;
	public int missionCnt;
	public Bitmap[] imgMissions;
	public boolean isMissionOn;
	public int missionType;
	public byte nextState;
	public boolean bossPhaseActive;
	public int missionGoal;
	public int missionReward;
	public int missionTimer;
	public int missionLv;
	public int stageNo;
	public boolean isStageStart;
	public int stageCnt;
	public byte stageState;
	public int stageTimer;
	public int stageGoal;
	public int stageLv;
	public int stageMax;
	public String[] stageNames;
	public boolean isStageLock;
	public int waveIdx;
	public byte waveState;
	public boolean isWaveBoss;
	public int waveCnt;
	public int waveMax;
	public int waveTimer;
	public int waveType;
	public int pointerCnt;
	public String[] helpTexts;
	public boolean isHelpOn;
	public float helpY;
	public int helpIdx;
	public int helpCnt;
	public int helpTimer;
	public int helpType;
	public String helpText;
	public int helpPage;
	public String[] menuTexts;
	public boolean isMenuOn;
	public int menuIdx;
	public int menuCnt;
	public int menuX;
	public int menuY;
	public int menuTimer;
	/**
	 * Set by chkLaunchReward from the current entry of Data.launchRewards.
	 */
	public int launchRewardId;
	public int menuType;
	public int[] rewardIds;
	public boolean isRewardOn;
	public int rewardIdx;
	public int rewardTimer;
	public int rewardType;
	public int bossClearFlag;
	public int rewardValue;
	/**
	 * Holds the reward from the entry after the current one, wrapping to the first entry.
	 */
	public int launchReward2;
	public String rewardText;
	public int[] rewardValues;
	public boolean isRewardNew;
	public int rewardX;
	public int rewardY;
	public int rewardFrame;
	public int rewardCntMax;
	public int rewardAlpha;
	public int rewardDelay;
	public boolean isRewardTaken;
	public int touchCnt;
	public int[] touchXs;
	public boolean isTouchDown;
	public int touchX;
	public int touchY;
	/**
	 * Once true, chkIngQuest returns at once, so only one quest is announced until this is
	 * cleared.
	 */
	public boolean isQuestActive;
	public int touchIdx;
	public int touchTimer;
	public int touchType;
	public int[] touchYs;
	public boolean isDragging;
	public int dragX;
	public int dragY;
	public int noticeTimer2;
	public int dragIdx;
	public int dragCnt;
	public boolean isDragEnd;
	public int dragType;
	public int screenX;
	public boolean isScreenShake;
	public int screenY;
	public int screenW;
	public int enemyNo;
	public int screenH;
	public int screenAlpha;
	public boolean isScreenFade;
	public float screenScale;
	public int cameraLeft;
	public boolean isCameraMove;
	public int cameraTop;
	public int cameraTargetX;
	public String announceText2;
	public float cameraSpeed;
	public int cameraTargetY;
	public int cameraTimer;
	public float cameraZoom;
	public int cameraRight;
	public boolean isCameraLock;
	public int cameraBottom;
	public int cameraIdx;
	public int cameraCnt;
	public float cameraY;
	public String announceText;
	public float cameraShake;
	public boolean isLoaded;
	public String loadText;
	public boolean isLoading;
	public int loadCnt;
	public int loadIdx;
	public int loadMax;
	public int loadTimer;
	public int loadStep;
	public float loadRate;
	/**
	 * Starts at five, matching the five entries in slotFlags.
	 */
	public int slotCnt = 5;
	public int slotMax = 5;
	public boolean[] slotFlags = { false, false, false, false, false };
	/**
	 * One flag per entry, 35 in all, each starting false.
	 */
	public boolean[] unlockedFlags = { false, false, false, false, false, false, false, false, false, false, false,
			false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
			false, false, false, false, false, false, false, false, false };
	public int[] comboValues = { 0, 0, 0 };
	public byte[] tabStates = { 0, 0, 0, 0 };
	public int[] heroStats = { 0, 0, 0 };
	public int[] heroBonus = { 0, 0, 0 };
	public int[] heroBaseStats = { 0, 0, 0 };
	public int[] heroExtraStats = { 0, 0, 0 };
	public int[] skillLvs = { 0, 0, 0, 0, 0 };
	// column/row pairs of a 3x3 grid
	public byte[] gridCoords = { 0, 0, 1, 0, 2, 0, 0, 1, 1, 1, 2, 1, 0, 2, 1, 2, 2, 2 };
	public byte[] selSlots = { -1, -1, -1, -1 };
	public boolean[] skillFlags = { false, false, false, false, false };
	public int[] skillTimers = { 0, 0, 0, 0 };
	public int[] skillDelays = { 2600, 700, 150, 700, 1400, 300, 1400, 1400, 700, 300 };
	public boolean[] effectFlags = { false, false, false, false };
	public int effectDelay = 150;
	public boolean isEffectPaused = false;
	public byte[] effectTypes = new byte[10];
	public float[] effectScales = { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F };
	public int[] effectCnts = { 0, 0, 0, 0 };
	/**
	 * Maps MMain.BOMB_NO to the missile id that FireBomb passes to createHeroMsl; for example,
	 * BOMB_NO 1 gives missile 2 and BOMB_NO 3 gives missile 3.
	 */
	public byte[] slotMonIds = { 1, 2, -1, 3, 4, -1, 5, -1, -1, -1, 6, -1, -1 };
	public int[] sortOrder = { 0, 1, 2, 3, 4, 5, 6 };
	public int[] gridValues = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public byte[] pickedSlots = { -1, -1, -1, -1, -1 };
	public byte[] tabIdxs = { 0, 0, 0, 0, 0, 0 };
	public boolean[] bossTipFlags = { false, false, false, false, false, false, false, false };
	/**
	 * Shared popup and string helper used by every check below.
	 */
	public MString messageBox;

	/**
	 * Builds the message helper with the same context and this canvas, so popups can be raised
	 * from any check once construction is done.
	 */
	public GameCanvas(Context p) {
		super(p);
		messageBox = new MString(p, this);
	}

	/**
	 * Uses one bomb of the selected type and launches it as a hero missile. Only states 0, 1 and 6
	 * reach the stock check, and every other state shows the pinfo13 notice. State 0 with stock
	 * also shows that notice and uses nothing. With no bomb selected (BOMB_NO -1) nothing happens,
	 * and with an empty stock the menu opens state 14.
	 */
	private void FireBomb() {
		if (gameState == 1 || gameState == 6 || gameState == 0) {
			if (MMain.BOMB_NO != -1) {
				// Bomb counts sit five places after the bomb number, so BOMB_NO 2 reads
				// itemCounts[7].
				if (Data.itemCounts[MMain.BOMB_NO + 5] > 0) {
					if (gameState == 0) {
						messageBox.setPopInfo(R.string.pinfo13);
					} else {
						// The count is lowered and saved before the missile is created, so the
						// used bomb is already stored.
						Data.itemCounts[MMain.BOMB_NO + 5]--;
						saveItemData();
						byte idx = slotMonIds[MMain.BOMB_NO];
						float pw;
						if (MMain.BOMB_NO == -1) {
							pw = hero.baseSkillPower;
						} else {
							// Damage comes from the engineering entry with the same index as the
							// bomb.
							pw = engineerings[MMain.BOMB_NO].damage;
						}
						hero.createHeroMsl(idx, 1, pw, 0);
						blinkTimer = 1;
					}
				} else {
					menu.setState((byte) 14);
				}
			}
		} else {
			messageBox.setPopInfo(R.string.pinfo13);
		}
	}

	/**
	 * Runs a bulk action picked by mode: 0 levels up entries 0 to 5 of menu group 0 as far as each
	 * will go, and 1 resets quests 0 to 15. Any other mode does nothing. Both modes close the menu
	 * after the last entry.
	 */
	private void chkAutoAI(int mode) {
		if (mode == 0) {
			for (int i = 0; i < 6; i++) {
				// level up as long as it succeeds
				while (menu.canLvup((byte) 0, i, true) == 0) ;
				// Stats, enterable state and both saves run once, after entry 5, so the hero and
				// the saved data take in all level-ups together.
				if (i == 5) {
					menu.setState((byte) -1);
					hero.setStat(false);
					resetEnterable(false);
					saveGameData();
					saveQuickData();
				}
			}
		} else if (mode == 1) {
			for (int i = 0; i < (byte) 16; i++) {
				// A result of 0 plays sound 2 and starts the blink effect unless it is already
				// running, and any other result moves on to the next quest.
				if (resetQuest(0, i) != 0) ;
				else {
					sndPlayer.playSound(2, false);
					if (blinkEffCnt2 == 0) {
						blinkEffCnt2 = 1;
					}
				}
				if (i == 15) {
					menu.setState((byte) -1);
				}
			}
		}
	}

	/**
	 * Shows at most one prompt per call, checked in order: the free-gem popup once achievement 6
	 * is reached, then the pop89 popup once any machine chips exist, then goblin item events for
	 * hero levels 25 to 99.
	 */
	private void chkFreeGem() {
		if (achieved[6] && !freeGemPopupShown) {
			messageBox.setPopup(45, R.string.pop45, (byte) 1);
			freeGemPopupShown = true;
		} else if (MMain.TOT_MACHINECHIP > 0 && !autoSell) {
			// 기계고철
			messageBox.setPopup(89, R.string.pop89, (byte) 1);
			autoSell = true;
		} else if (24 < MMain.heroLv && MMain.heroLv < 100) {
			// Below 500 events the goblin always gets argument 3. From 500 on, a random pick of 0
			// calls setItemGoblin(-1), a pick of 1 opens menu state 28 at sub-state 2 only when
			// TOT_GOBLINITEM plus 3 is within goblinItemGoal (7 items with goal 10 opens it, with
			// goal 9 it does not), and any other pick does nothing.
			if (MCanvas.eventCnt < 500) {
				setItemGoblin(3);
			} else {
				int aa = MMain.getRandomInt(3);
				if (aa == 0) {
					setItemGoblin(-1);
				} else if (aa == 1) {
					if (MMain.TOT_GOBLINITEM + 3 <= goblinItemGoal) {
						menu.setState((byte) 28);
						menu.setSubState((byte) 2);
					}
				}
			}
		}
	}

	/**
	 * Picks one idle hint popup and returns its id, or -1 when none applies. It runs only when
	 * unlock 2 is set and there is no pending boss tip, duel, open chat or auto battle. When that
	 * check fails, nothing changes.
	 */
	private int chkIdlePop() {
		int result = -1;
		if (Data.unlockStates[2] != 0 && !bossTipPending && !MMain.IS_DUELBATTLE && !chatOpen && !autoBattle) {
			// Stones 2 to 12 are checked, and the first one in state 1 raises popup 36.
			for (int j = 2; j < 13; j++) {
				if (Data.stoneStates[j] == 1) {
					result = 36;
					messageBox.setPopup(result, R.string.pop36, (byte) 2);
					break;
				}
			}
			// Fires in the last 99 kills of each 500: 1450 kills leaves 450 and shows popup 38,
			// while 1300 leaves 300 and does not.
			if (result == -1 && MMain.CUR_KILLMON % 500 > 400) {
				result = 38;
				messageBox.setPopup(result, R.string.pop38, (byte) 2);
			}
			if (result == -1) {
				for (int i = 0; i < Data.blessStates.length; i++) {
					// Any bless state other than 0 or 6 raises popup 37.
					if (Data.blessStates[i] != 0 && Data.blessStates[i] != 6) {
						result = 37;
						messageBox.setPopup(result, R.string.pop37, (byte) 2);
						break;
					}
				}
			}

			// The idle counter resets whenever the entry check passes, even when no popup was
			// shown.
			autoCnt = 0;
		}
		return result;
	}

	/**
	 * Finds the first quest in state 3 and sets it up for an announcement. Its index goes to
	 * enemyNo, its text from string group 9 goes to announceText2, and noticeTimer2 starts at 1.
	 */
	private void chkIngQuest() {
		if (isQuestActive) {
			return;
		}
		for (int tag = 0; tag < 38; tag++) {
			if (quests[tag] == null) continue;
			if (quests[tag].state == 3) {
				enemyNo = tag;
				announceText2 = messageBox.getString((byte) 9, tag);
				noticeTimer2 = 1;
				isQuestActive = true;
				break;
			}
		}
	}

	/**
	 * Returns true when the twice-daily launch reward should be shown now. It works in two steps
	 * on the device's local hour: during hour 11 or 17 it only arms MMain.ON_LAUNCHREWARD and
	 * saves it, and once armed, hour 12 or 18 fills in the reward. Nothing happens while menu
	 * state 25 is up, below hero level 19, or during a mission or boss phase.
	 */
	private boolean chkLaunchReward() {
		if (menu.state == 25) {
			return false;
		}
		if (MMain.heroLv < 19 || missionIndex > 0 || bossClearFlag > 0 || bossPhaseActive) {
			return false;
		}
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// arm the reward in the hour before it is given
		if (!MMain.ON_LAUNCHREWARD) {
			if (hour == 11 || hour == 17) {
				MMain.ON_LAUNCHREWARD = true;
				saveQuickData();
			}
			// Unarmed calls always return false, even in hours 12 and 18, so an unarmed call at
			// noon gives no reward.
			return false;
		}
		if (hour == 12 || hour == 18) {
			// Hour 12 maps to index 0 and hour 18 maps to index 1.
			menu.rewardTimeIdx = hour == 12 ? (byte) 0 : (byte) 1;
			launchRewardId = getLaunchReward(Data.launchRewards[MMain.LAUNCHREWARD_CNT]);
			rewardDelay = 2000;
			// The next index wraps to 0 after the last entry: with 7 rewards, a count of 6
			// previews entry 0 and a count of 2 previews entry 3.
			int nxtCnt = MMain.LAUNCHREWARD_CNT < Data.launchRewards.length - 1 ? MMain.LAUNCHREWARD_CNT + 1 : 0;
			launchReward2 = getLaunchReward(Data.launchRewards[nxtCnt]);
			blinkEffCnt2 = 1;
			createFlower();
			sndPlayer.playSound(50, false);
			// This method leaves ON_LAUNCHREWARD and LAUNCHREWARD_CNT unchanged, so another call
			// in the same hour with the same state returns true again.
			return true;
		}
		return false;
	}
}
