/*
 * Holds the game screen's state as a large set of public fields, and adds checks that run against
 * that state: firing a bomb from the item stock, bulk auto level-up or quest reset, one-at-a-time
 * helper popups, flagging the first in-progress quest for an announcement, and a twice-daily
 * launch reward. Each check reads shared static game data from MMain and Data, then writes its
 * outcome into fields here or into the menu, and shows messages through messageBox. Saves run
 * right after item counts or reward flags change, so stored data keeps up with them. The
 * constructor must finish first, because every popup path goes through messageBox.
 *
 * Picks the prompt, menu state, popup or speech line to show after a hero level-up, a stage
 * change, a tutorial step or a server reply, and builds AI pets, riders and flame effects. The
 * methods read and write static progress held in MMain and Data, and save changes through
 * MCanvas.saveGameData. All text goes through the messageBox field, so messageBox, menu, quests,
 * npcs and the arrays must be set before any check runs. Most checks run one ordered if-else
 * chain, so an earlier matching condition hides every later one.
 *
 * Sets up the town's non-player characters and draws the dungeon entry popup. Each character in
 * createNpc takes the next animation slot at petCount and gets an Animation2 and a Mon stored at a
 * fixed index. The Mon is placed with create, and an Npc is then built from the Mon's resulting
 * position, so an Npc's index always matches its Mon's index. Data.questState[26] and Data.questState[33]
 * choose between variants of two characters. drawDungeonPop only reads state: stageIdx, bufScale,
 * equipScale, relicCounts, frameCount2 and the shared screen centre midX/midY.
 *
 * Draws the game screen's overlays: a corner mini map with hero, monster, exit and NPC quest
 * markers, boss and level progress bars and tutorial bubbles, a sliding rank banner, an arena
 * result popup and the list of active quests. The four private draw methods only read the public
 * fields, which other code fills in. Only drawMyRank (eventStep) and drawQuest (hasReadyQuest)
 * write state back. Blinks and pulses come from modulo arithmetic on MCanvas.stateCount,
 * frameCount2 and eventStep. drawMap never advances these counters, so they must be stepped
 * elsewhere between frames for its animations to move.
 *
 * Adds screen popups, reward and quest payout math, NPC tap handling and AI hero setup to MCanvas.
 * The two draw methods lay out dimmed popups around midX/midY from shared fields such as
 * effectCount, raidIdx, itemIds, rateStars and rateSelected, plus the Data tables. The reward
 * helpers turn Data and MMain state into item ids and gem amounts, and resetQuest pays out
 * finished quests and saves. runNpcTalk turns a tapped NPC index into a talk, a popup or a menu
 * state, gated by level and timers. setAiHero flattens a JSON "ai" array into strings, then builds
 * heroes from 13-value records, falling back to setAiHero() on any error.
 *
 * Holds the battle-screen state for this canvas and the private setters that prepare it. Each
 * setter fills shared fields such as heroes, boss skill data, camera offsets, tip text, coupon
 * rewards and rank, and the drawing and update code reads them later. Many setters use guard flags
 * (bossLock, busy2, cooldownTimer, actionCooldown, menu.state) and return early when another
 * popup or action is running. Several of them drop an old bitmap or array, call System.gc(), and
 * then load the replacement, so only one copy is held at a time.
 *
 * Runs the main game screen's progression logic: experience and level-ups, quest and event
 * triggers, monster respawns into a fixed slot array, hit checks, stage entry rules, equipment
 * changes and an equipment upgrade preview. addEXP is the hub. Each call either levels the hero
 * up, clearing per-level flags and spawning the next group of monsters through spawnMon, or uses
 * killCount modulo checks to pick a quest, a chat or a goblin event. Progress lives in the static
 * tables of Data and MMain, which these methods read and write directly. setUpgradeHero fills its
 * preview arrays when create is true and drops them when it is false.
 *
 * Holds the play-session state for the main canvas and runs the checks made during play: equipping
 * a pet or fairy, deciding whether the hero may act, counting kills and scores, moving tutorial
 * steps along, paying offline rewards, recharging raid keys and deciding when popups or pet spawns
 * happen. Most methods read and write the static tables in Data and static fields in MMain rather
 * than local state, so their order matters. For example, chkTutorialComplete moves a step from
 * shown to done, and chkNewTutorial later pays or replays it. Changes are made persistent by
 * calling saveGameData, saveEtcData, saveQuickData or saveItemData right after the tables change.
 *
 * Holds the state of one game screen and the shared pools of items, blood, smog and effects, which
 * are filled by scanning each fixed-size array for its first inactive slot; a full pool silently
 * drops the request. Equipment uses one flat index, type * 18 + tier (6 types, 18 tiers), shared
 * by the random drop in dropEquip, the 3-to-1 merge in equipAllCombine and Data.equipTot. Robots
 * and the rider are attached to the hero through paired slots in animations and petSlots, with
 * petCount as the next free slot. Hit checks, spawn positions, the stage lock popup and the
 * rune/gem counters read the same fields.
 *
 * Sets up and runs the main play screen. init runs once and builds all play state: it loads
 * images, fills fixed-size effect pools that share one bitmap array per pool, computes item goals
 * and hero counts, creates the hero, runes, quests, stones and menu, works out reward and mission
 * flags, and then enters a stage. hitCheck is called with an attack rectangle. It damages
 * overlapping live monsters, spawns extra effects on strong hits, counts kills and sets death
 * direction, and always lets stones test the same rectangle. mKeyPressed handles hardware keys.
 * Back closes the topmost open layer before offering an exit popup. menu.state, cooldownTimer and
 * spareCount are shared gates read by both hitCheck and the back key.
 *
 * Advances the game by one tick, meaning one call of mRun, then always ends by asking for a
 * repaint. Most of its state is count-up timers that are 0 when idle and are started by setting
 * them to 1; each tick increments them, and crossing a threshold fires an action and resets them
 * to 0. Several conditions return early and freeze everything else for that tick: an exit request,
 * a reward screen, the wanted banner and an active boss phase. Otherwise the tick finishes network
 * replies, expires timed boosts, runs the logic of the current game state, and then updates the
 * hero, AI heroes, monsters, effects, menus and pickup pools in that order.
 *
 * Drives stage changes and camera scrolling for the game screen. moveByRider watches touches near
 * a gate from gatePositions and, after enough consecutive hits on an open gate, calls moveStage
 * with that gate's target stage. moveStage either raises a boss skill tip or resets per-stage
 * state, clears every effect pool, picks an intro mode from the stage index and puts gameState
 * into 2, which blocks further stage changes until the state changes. moveCam adds a scroll delta
 * to scrollX and scrollY2 and shifts every world object by the opposite delta so positions stay in
 * screen space.
 *
 * Routes every touch on the game screen to the action it triggers, and keeps the screen's shared
 * state in public fields that the rest of the game reads and writes. onTouchEvent converts the
 * coordinates once and then checks the layers in a fixed order: the sleep screen kept in exitFlag,
 * the loading screen, a modal message, rating or lock popup, timed overlays such as notices, raid
 * results and the piggy bank, the gift animation, and last the in-game HUD or whichever menu
 * menu.state names. Most layers return or mark the touch as used, so this order decides which
 * layer owns a touch. Gestures that span several events carry their state across calls in fields
 * such as touchCnt, startX and dropX: a press sets them, moves read them and a release clears
 * them. rectCheck and resetEnterable are helpers that read the monster pool and the current
 * stage's exit table.
 *
 * Rebuilds the playfield each time a map is entered, with camTimer choosing the kind of map: 0,
 * stage maps 1–99 grouped in fours, dungeon floors from 100, a single opposing hero at 200, and
 * four AI heroes plus a boss from 300. resetMap first clears flags and counters, deactivates
 * pooled effects, and destroys old monsters, NPCs and spare heroes. It then reallocates the
 * animations and monsters arrays, loads the background, and fills slots. animations, petSlots and
 * the companion pets share the petCount cursor, so every Animation2 added bumps petCount. Finally
 * it restores the player's companions, places other heroes and picks background music.
 *
 * Runs the main game screen's session state: combat targeting, the auto-play routine, boss-clear
 * rewards, hero respawn, rune resets and short pop-up messages. Most methods only set flags,
 * timers, texts and counters on this object and in the shared Data arrays, and these values drive
 * the rest of the game loop. runAutoAI is tick-driven. Each eligible call advances autoTick, and
 * each auto step opens a menu on one tick and acts or closes it on a later tick, so the steps
 * always run in the same order within a 2000-tick cycle. setGameState resets idleTicks, and
 * runAutoAI waits until that counter reaches 50 again.
 *
 * Holds the main play screen's state as public fields and provides the setters that change it for
 * talks, rewards, arena, raid, riders, potions and spawns. Most setters start a state by setting a
 * counter such as cooldownTimer, bossDelay, talkTimer2 or shakeTimer to 1. They also check
 * counters and flags such as locked, busy and bossLock before acting. Progress is kept in MMain
 * statics and Data arrays and is saved at once through the save methods. The heroIds and petSlots
 * index arrays are reordered by Y, and server JSON for arena and raid is read into floorNames,
 * labels and aiEquipData.
 *
 * Holds the battle scene's state and routes combat through it. The create methods fill fixed-size
 * effect pools by reusing the first slot whose live flag is false, and they drop the request when
 * every slot is busy. The hitCheck overloads test a Rect against monster body rects or a hero's
 * target rect, then apply damage through initHit or stun through initStern and spawn beam and smog
 * effects as feedback. Most checks aimed at monsters do nothing while a popup is open,
 * cooldownTimer is positive or an NPC is talking. searchMon, spawnMon and setAiHero all read the
 * shared monsters array, where some fixed indexes have special roles.
 */
package com.norrivex.hero.immortal.blade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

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
	public String subtitleText;
	public boolean isBossStage;
	public int bossHpMax;
	public boolean isBossDead;
	public String bossNameText;
	public int bossAlpha;
	public boolean isZoomIn;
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
     * Sum of column 4 of itemStats over unlocked items, optionally scaled, plus twice
     * itemLevels[26]; see init.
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
	public int runeIdx;
	public String runeName;
	public Bitmap imgRuneFrame;
	public Bitmap imgCursor;
	public Bitmap[][] imgHeroParts;
	public boolean isHeroLoaded;
	public int heroPartIdx;
	public float heroScale;
	public int achieveIdx;
	public Bitmap imgAchieve;
	public String achieveText;
	public int achieveCnt;
	public EffectSword effectSword;
	public boolean isSwordOn;
	public int swordFrame;
	public float swordAngle;
	public int questCnt;
	public byte questType;
	public int questTimer;
	public boolean isQuestNew;
	public boolean isShopOpen;
	public long lastTime;
	public float shopScrollX;
	public int shopIdx;
	public byte shopType;
	public float shopScrollY;
	public boolean isInvenOpen;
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
	public int beamType;
	public Buf[] bufs;
	public boolean isBufActive;
	public int bufLv;
	public int bufValue;
	public int bufMax;
	public int bufDelay;
	public int bufSlot;
	public boolean isEquipChanged;
	public float equipScale;
	public int equipIdx;
	public int equipCnt;
	public float equipY;
	public int equipLv;
	public int equipGrade;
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
	public boolean isSmogOn;
	public int smogTimer;
	public ArrayList<String> noticeTexts;
	/**
	 * chkIngQuest scans indices 0 to 37 and skips null entries, so this array needs at least 38
	 * slots.
     * drawQuest walks slots 0 to 37, so the array must hold at least 38 entries; null slots are
     * skipped.
     * Quest slots read by the quest menu. Slot 0 is rebuilt when popup button 37 is used above
     * level 23 while its status is 0. NPC quests use status 5 for a claimable reward and prereqId
     * for a missing earlier quest.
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
	public boolean isStoneOn;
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
	public boolean isRuneOn;
	public int runeLv;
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
     * Id passed to menu.setLaunchReward by the claim button in menu state 25.
	 */
	public int launchRewardId;
	public int menuType;
	public int[] rewardIds;
	public boolean isRewardOn;
	public int rewardTimer;
	public int rewardType;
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
     * Holds 35 once-only flags, one per talk id, for setHeroTalk2; setBossClear clears indices 14,
     * 15 and 18 to 22 so those talks can play again after a boss.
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
	/**
	 * Shared popup and string helper used by every check below.
     * Helper for the message popup. popupStyle picks the button layout, resetPop closes the popup,
     * and it also supplies strings for talks.
	 */
	public MString messageBox;
    public Animation2 effectAnim;
    /**
     * Filled by createAiPet: each entry holds the animations index given to a pet, and petCount is
     * the next free slot in both arrays.
     * createNpc sets each entry to its own index, so slot n always maps to animation n.
     * Indexed by pet slot alongside animations; each created pet stores its own slot number here.
     */
    public int[] petSlots;
    public boolean[] questComplete;
    public boolean autoPassDone;
    public String smogName;
    public boolean flagEquip;
    public int counter;
    public boolean flagCombine;
    public int petCount;
    /**
     * Rebuilt by chkUnlockMission with unlock ids from Data.unlockTable; holdTimer counts how many
     * were added.
     */
    public ArrayList<Integer> missionIds;
    public int holdTimer;
    public boolean flagBonus;
    public int tutorialNo;
    public boolean isPlayingCutscene;
    public int questNoTemp;
    public boolean isMapTouch;
    public boolean isTrying;
    public boolean flagContent;
    /**
     * Index 4 is set by chkLvupTutorial on reaching level 2 when auto mode is off.
     * Only element 4 is touched here; a level-up resets it to false.
   * Index 2 is set when an alarm of type 0 ends while the hero level is below 20.
     */
    public boolean[] flagsA = {false, false, false, false, false};
    public int[] valueTable = {2600, 700, 150, 700, 1400, 300, 1400, 1400, 700, 300};
    /**
     * chkRewards uses up at most one flag per call, checking them in the order 0, 3, 1, 2.
     * Index 0 holds the launch reward, 1 is set when the daily check is within an hour of its
     * 24-hour window, 2 is set when the mission window has expired, and 3 holds the offline
     * reward.
     */
    public boolean[] rewardFlags = {false, false, false, false};
    /**
     * Indexed by petCount, not by NPC index; createNpc fills one entry per character, so the array
     * needs room for petCount plus thirteen.
	 * Rebuilt with 200 entries on every reset; an index here is also what petSlots stores.
     */
    public Animation2[] animations;
    public float scrollX;
    public float scrollY2;
    /**
     * drawDungeonPop shows stageIdx minus 99 as the floor number, so stageIdx 100 is floor 1.
     * 0 makes drawMap show NPC quest markers instead of the boss panel, and 100 or more skips the
     * mini map entirely; also indexes Data.stagePower.
   * Current stage index; 0 gets its own NPC, idle-talk and smog handling, values of 100 or more
   * skip quest and proximity logic, and stageIdx % 4 selects the longer auto-advance timing.
     * Current stage. 0 is the home map, and 100 or above has no exits or NPC taps. (stageIdx / 4 +
     * 1) * 4 gives the next multiple of four, so stage 9 gives 12 and stage 4 gives 8.
     */
    public int stageIdx;
    /**
     * One count per relic type; drawDungeonPop lays the ten entries out as two rows of five.
   * Cleared when the state-2 transition ends with camTimer exactly 100.
     */
    public byte[] relicCounts = new byte[10];
    /**
     * Base point for NPCs placed relative to the spawn area; the other NPCs use fixed map points
     * shifted by scroll.
     */
    public float spawnBaseX;
    public float spawnBaseY;

    /**
     * Exit side 0 to 3 that blinks on the mini map; -1 turns off the blink and the NEW label.
     */
    public int heroFocusIndex;

    public boolean codeShown;

    /**
     * One byte per mini-map side holding a stage number; drawMap places side 0 on the right edge,
     * 1 on the left, 2 on the top and 3 on the bottom. 0 means no exit on that side, and 100 is
     * kept out of both the highlight colour and the next-exit test.
   * Per-point switch for the four proximity points; 0 turns a point off outside stage 0, while
   * stage 0 treats every point as on.
	 * Target stage per gate area as read by moveByRider: 0 keeps the gate closed and 100 is passed
	 * on as stage 0. Being bytes, entries top out at 127.
	 * Four map-link values read from Data.loadMap starting at camTimer*4, also handed to loadBg.
     */
    public byte[] cooldowns = {0, 0, 0, 0};
    
    /**
     * Earlier rank used by drawMyRank: when it is non-zero the change shown is fadeStep minus
     * currentRank, so 120 and 100 show "( + 20 )"; when it is 0, currentRank itself is shown as
     * the change.
    * In ranking type 3, setMyRank stores the rank held before the update here, so the old and new
    * ranks can be compared.
     */
    public int fadeStep;
    
    public int currentRank;

    /**
     * drawMap reads only the first monCount entries, so monCount must not exceed the array length.
     * Set to 38 in init; it is the upper bound of the hitCheck loop, so monsters must hold at
     * least this many slots when hits are checked.
     * Monster pool that rectCheck scans up to monCount. Null entries and entries whose live flag is
     * false are skipped.
	 * Reallocated with monCount entries on every reset; on stage maps the last three entries are
	 * reserved, from the end: pet, quest guard, fixed monster id 10.
     * Shared monster pool: hit checks scan the first monCount slots, while spawnMon and searchMon
     * scan the first mapRows slots. searchMon gives special priority to slots monCount-3 and
     * monCount-1, and setAiHero reads the positions of slots 0, 10 and 14.
     */
    public Mon[] monsters;

    /**
     * drawMap indexes slots 0 to 14 while stageIdx is 0, so the array needs at least 15 entries;
     * null slots and slots without a mon are skipped.
     * Fifteen NPC slots. An NPC in state 2 shows a quest dialog whose buttons are rects[145] and
     * the same area 160 units to its left. Other visible NPCs answer taps inside their bounds.
     */
    public Npc[] npcs;

    /**
     * When set, drawMap hides the next-exit hint, the arrows and the boss panel.
   * While true, auto stage advance and most popups are held back, and potions are turned off after
   * a stage is loaded.
     */
    public boolean locked;

    public Bitmap[] bitmaps;

    public Bitmap[] guiImages;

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
    
    /**
     * Animation counter for drawMyRank, which advances it every call and wraps it to 0 after 90.
    * Set to 1 in setMyRank when the ranking type is 3, after a new rank is stored.
     */
    public int eventStep;

    /**
     * 0 hides the tutorial bubble, 1 to 4 grow it, and above 4 draws it at full size with its
     * text.
     */
    public int helpState;

    public boolean stateFlag;
    
    /**
     * Drives the exit-hint cycle and the quest-marker pulses in drawMap.
     */
    public int frameCount2;

    /**
     * Only the first four entries are read, one per exit side; an unvisited side keeps the plain
     * exit colour and can never become the next exit.
   * Indexes 0 to 3 gate the four proximity points; index 4 is recomputed on each stage load as
   * hero level above 23.
	 * A gate also needs its flag set here before moveByRider counts touches on it.
	 * One entry per cooldowns entry, set when canEnter returns 0 for that map link.
     */
    public boolean[] areaVisited = {false, false, false, false, false};

    public boolean isActive;
	public float speedScale;
	public int npcTalkIdx;
	public String equipName2;
	public int gemIdx;
	public int lastHighScore;
	public boolean isSmogDone;
	public int bannerTimer;
	public boolean bannerOpen;
	public int bannerTimer3;
	public boolean flagSecond;
	public int altCooldown;
	public int effectCount;
	public int[] heroIds;
	/**
	 * One entry per raid popup column: -1 draws nothing, any other value is split by /18 and %18
	 * for drawEquip, matching the mto*18+grade ids built by getLaunchReward.
	 */
	public int[] itemIds = new int[]{0,0,0,0,0};
   public boolean bossPending;
   public boolean isSelecting;
   public String[] tipLines;
   public int bonusCounter;
   public int bossWaitTimer;
   public char[] talkChars;
   public byte[] bossSkillData;
   public int dungeonLevel;
   /**
    * Reset to 0 when a flock ends in setFlock.
    */
   public int beamTimer;
   public String bossHelpText1;
   public String bossHelpText2;
   public Bitmap bgBitmap2;
   public Bitmap cloudImg;
   public int bossSkillPhase;
   public boolean isQuestDone;
   public int bossSkillCount;
   public byte flockDirection;
   public Bitmap bannerImg;
   public Bitmap newbieGradeImage;
   public float mapWidth;
   public float mapHeight;
   /**
    * Loaded from the strBossTip array in setBossBattleTip; bossTipFlags decides which of these
    * entries apply.
    */
   public String[] bossTips;
   /**
    * These flags, together with bossTipFlags, are set by the boss setters and read by the tip and
    * boss display code.
    */
   public boolean bossWaitFlag;
   /**
    * Chooses one of seven fixed camera layouts (0 to 6) in setCam; any other value leaves the
    * camera unchanged.
    */
   public int bossSkillIndex;
   public int cloudOpacity;
   public int namingTimer;
   /**
    * Raw string fields from the server "ai" array, read by position: 0 name, 1 level, 3 to 8
    * equipment, 9 to 11 extras, 12 the last Hero argument.
    */
   public ArrayList<String> aiHeroData;
   public boolean namingSelected;
   public Bitmap flowerImg;
   public int aiHeroTimer;
   public int couponState;
   public int couponType;
   public int couponItemValue;
   /**
    * Together with couponType and couponItemValue, this is one triple read from Data.couponRewards
    * at index couponNo * 3.
    */
   public int couponAmount;
   public String missionText;
   public int eventTime;
   public boolean bossEventDone;
   /**
    * Reused by setTip as an index: a tip line, a help string, a banner tip or an item, depending
    * on stepCnt.
    */
   public int dragHold;
   /**
    * Tip mode chosen by setTip: 0 general help, 1 second help group, 2 level banner, 3 random tip
    * lines, 4 item description.
    */
   public int stepCnt;
   /**
    * Eight slots are kept, but setBossBattleTip only ever sets indices 0 to 6.
    */
   public boolean[] bossTipFlags = new boolean[]{false, false, false, false, false, false, false, false};

    /**
     * Drives event timing in addEXP. Its remainder modulo 3, 5, 20, 40, 100 and 120 chooses the
     * beam index, quick saves, quests, chats and goblin events.
     * Its remainders shift getSpawnX and getSpawnY, so spawn points vary with the kill count.
     */
    public int killCount;

    public int curQuestType;

    /**
     * Preview grade for each of the six equipment types. It is filled by setUpgradeHero and set to
     * null again when the preview is released.
     */
    public byte[] equipLevels;
    public Bitmap helpImg;

    public int bufHeight;
    public int questLimitVal;

    public Item2[] items2;
    public String[] equipInfos;

    public int[] equipBaseVals;
    public int[] equipNextVals;

    /**
     * Indexed by baseMonId % 4 in spawnMon and passed to getSpawnX and getSpawnY. The initial -1
     * entries reach those calls unchanged.
     */
    public byte[] equipIds = {-1, -1, -1, -1};
    public int monSlotCount;
    public int spawnTimer;

    public boolean firstVisit;
    public boolean levelUpFlag;

    public int comboCount3;
    public int nodeY;
    public int enterTimer;

    public boolean isSwordDone;
    public boolean noticeFlag;

    public int levelUpTimer;
    public int mapRows;
    public int bonusLimit;

    public int pageCount;

    public int beamIndex;

    public boolean halfLvDone;

    /**
     * Working copy of Data.equipTot, laid out as six types of 18 grades each (index type * 18 +
     * grade). setUpgradeHero changes it without touching the Data table.
     */
    public int[] equipPoints;
    public int mapTimer;

    /**
     * Counts level-ups. On stages other than 1, every third level-up (menuIndex % 3 == 0) spawns
     * the next monster group.
     */
    public int menuIndex;

    public int pageIndex;
    public boolean isShake;

    public boolean lvlFlag;
    public int enterFailReason;
    public boolean bonusQuest;

    public int keyIndex;
    public int[] keyIds;
    public int lastEventId;
    public int bossPopTimer;
	/**
	 * questDone is cleared by chkNewTutorial. achieved needs at least eight entries, because
	 * chkPoint writes indexes 0 to 7.
	 * Index 6 gates the free-gem popup in chkFreeGem.
	 */
	public boolean[] questDone,achieved;
	public boolean isHeroTurned;
	
	/**
	 * Filled by chkOfflineReward as flat pairs of display id then count, so its size divided by
	 * two gives the number of reward rows.
	 */
	public ArrayList<Integer> itemIdList;
	public int firstItemId;
	public String firstItemMessage;
	public float dragAngle;
	public int curtainY;
	public int questLimit2;
	public int petSlotIndex,chestLock,firstEventState;
	public int petSpawnTimer;
	public boolean bossLock,busy,busy2,missionActive;
	public long eventStartTime, lastBufTime;
	public boolean isPageBlocked;

	// 오프라인 보상 계산 결과
	public int floorLimit, fireLimit, beamLevel, bufLimit2, bonusKills, npcLimit, offlineTicks, offlineRewardCount;
	/**
	 * chkOfflineReward reuses this field to hold the kill-based amount it computes, and resets it
	 * to 0 at the start of each run.
	 */
	public float cameraShake;

	public boolean viewFlag;
	public int viewCount, stepCount, tickCount;

    //<<<<<<<<<<<<BITMAP<<<<<<<<<<<<<<<
    public Bitmap bgImage, equipImage;
    //<<<<<<<<<<<<VARIABLE<<<<<<<<<
    //<<<<BYTE<<<<
    public byte colorIndex;
    public byte equipType;
    //<<<<TIMER<<<<
    public int animFrame;
    public int shakeTimer;
    public int blinkTick;
    public int goblinTimer2;
    //<<<<HERO<<<<
    /**
     * Slot holding the rider animation, recorded the first time createRider appends one and reused
     * by later calls with b true.
     */
    public int animIndex;
    //<<<<ENVIRONMENT<<<<
    /**
     * Used by createRectEff as a step counter that picks which rectangle side to walk.
     */
    public int goldBonus;
    public int npcCount;
    public int npcIndex;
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
    //<<<<ARRAY<<<<
    public EffectFloor[] floorEffects;
    public EffectSword swordEffect;
    public EffectFire[] fireEffects;
    public EffectBeam[] beamEffects;
    public EffectBuf[] bufEffects;
    //<<<<LIST<<<<
    //<<<<INT<<<<
    /**
     * One entry per tier of equipment type 0; cleared on each equipAllCombine call and set to 1
     * for a tier produced by merging that type.
   * Each non-zero entry counts up and resets after passing 22.
     * Cleared to all zeros when the equipment menu is left with the back button.
     */
    public int[] combineFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Per equipment type, the highest tier with a nonzero count seen in the last equipAllCombine
     * scan.
     * Holds, for each of the six equipment parts, the highest grade below 17 that held any items
     * during the last auto merge; the equip step compares these against Data.equipNo.
     */
    public byte[] autoEquipIndex = {0, 0, 0, 0, 0, 0};
    /**
     * Its state is -1 when no menu page is open; both hitCheck and the back key depend on this.
     */
    public Menu menu;
    public boolean hasRaidEntry;
    public byte fireDir;
    public byte codeIdx;
    /**
     * Reset to 0 whenever a monster flagged isBoss dies in hitCheck.
     */
    public int bloodDamage;
    public boolean[] mapFlags;
    public boolean isNodeOpen;
    public boolean bossFlag;
    public float bgOffsetX;
    public Bitmap[] frameBitmaps;
    public float bgOffsetY;
    public int questValue;
    /**
     * While positive, hitCheck rejects hits from null attackers and from type 0 heroes.
   * Reward-screen timer; while it is positive and levelUpTimer is not, every other part of the
   * tick is skipped.
     */
    public int cooldownTimer;
    public Bitmap[] bufBitmaps;
    public int totalDamage;
    public boolean isMenuOpen;
    public boolean resumedStage;
    public boolean extraFlag;
    public float extraScale;
    public int extraSpawn;
    public int[] fireIds;
    public int bufWidth;
    public boolean popupFlag;
    public int killStreak;
    public Bitmap[] buttonImages;
    public int eventCount;
    /**
     * While positive, hitCheck refuses every hit; the back key clears it to 0 before it touches
     * the menu.
     */
    public int spareCount;
    /**
     * Three stones are created, but hitCheck only tests indices 1 and 2.
     * Each slot whose monster searchMon prefers is skipped while its lock is nonzero.
     */
    public Stone[] stones;
    public Bitmap adBanner;
    public Rune[] runeSlots;
    /**
     * Decremented once per kill in hitCheck.
     */
    public int activeMonCount;
    public String[] hintLines;
    public String[] questNames;
    public int questTimer3;
    public int riderNeedCount;
    public int[] counts;
    public int[] levelUpYs;
    public int selectedItemId;
  /**
   * Eased display value that climbs toward goldReward after tick 60 of the bossClearFlag
   * sequence.
   */
  public int bossRewardIndex;
  /**
   * Count-up timer that ends after 80 ticks and then shows the message chosen by alarmType; it
   * only advances while bossLock is false.
   */
  public int talkTimer;
  /**
   * Counts up only while stageIdx is 0 and is reset to 0 whenever the state-2 transition runs.
   */
  public int townTimer;
  public int alarmType;
  public int comboCount2;
  /**
   * When 4, the state-2 transition spawns a snow effect every second tick.
	 * Intro mode chosen by moveStage: 1 for a group's first stage beyond STAGE_NO, 5 for boss help
	 * text, 2 for index 100, 3 for 101 to 200, 4 for 300 and up, otherwise 0; endFrame holds the
	 * matching length (360, 90, 30, 30, 120, 90).
   */
  public int chargeState;
  /**
   * Any non-zero value blocks the one-time NPC talk that runs on a first visit.
   */
  public int eventLock;
  /**
   * Count-up timer that runs the flock sequence: a popup decision at 70, effects from 61 up to
   * dungeonLevel * 30, then setFlock(false).
   */
  public int actionCooldown;
  /**
   * Countdown to the next flock; at 0 it calls setFlock(true) and may spawn monsters.
   */
  public int flockTime;
  public int chatFlag;
  public float battleStatShown;
  /**
   * After 150 blocker-free ticks, switches heroes[0] to ai 1.
   */
  public int autoMoveTimer;
  public Bitmap bgBitmap;
  public int eventFlag;
  /**
   * Advances once every 30 ticks; after 61 steps, about 1830 ticks, heroes[0] is killed and
   * Data.stateFlags[24] is cleared.
   */
  public int aliveTimer;
  /**
   * Target chosen before the state-2 transition ends: 0 leads to state 0, 1 to 99 to state 1, 100
   * to 199 to state 6, exactly 200 to state 4 or 7, and 300 or more to state 5; its value then
   * becomes stageIdx.
   */
  public int camTimer;
  /**
   * Once started it is never reset here; after 300 ticks it calls setNewbiePack(false) on every
   * tick while auto mode is on.
   */
  public int endingTimer;
  /**
   * Advances only while the hero level is above 22; past 600 it ends the item goblin.
   */
  public int goblinTimer;
  /**
   * Past 90 ticks it retries setFreeChest each tick until that call succeeds.
   */
  public int bossReady;
  /**
   * Extra length of the reward screen: it closes when cooldownTimer passes listScrollMax + 90.
   */
  public int listScrollMax;
  /**
   * Slides between 0 and 500 in steps of 50, so a full slide takes 10 ticks.
   */
  public int autoBarOffset;
  public int goblinItemMax;
  /** Set to 1 after an equipment change: the tick applies it to the hero at its tick 10. */
  public int flashTimer;
  public Bitmap rewardImg;
  public boolean bossIntro;
  /**
   * Ends at 300 with setWanted(false); it only advances while there is no boss lock, no reward
   * screen and no open popup.
     * Timer of the wanted overlay. A HUD release while it is above 30 closes the overlay with
     * setWanted(false), and any nonzero value hides the auto-battle toolbar.
   */
  public int wantedTimer;
  public int cooldown;
  public byte infoType;
  public boolean stageLock;
  public boolean toggleFlag;
  public float fireRate;
  public int fireOffset;
  public boolean isOrbShown;
  public int bufTick;
  public float bossScore;
  public float scaleValue;
  public String labelText;
  public int indexValue;
  public int countValue;
  /**
   * Any non-zero value blocks auto stage advance, flock timers, the first-visit talk and the
   * queued help timers. While above 0, the menu whose step matches tutoStep takes only the
   * step's target: step 0 costume, 1 stats, 2 equipment, 3 skills, 4 quests, 8 inventory.
   */
  public int chatLock;
  public float rateValue;
  public byte[] byteTable;
  /**
   * Piggy-bank payout timer; 1 holds the state without advancing, and values above 1 run the gem
   * and bank-fill sequence.
     * State of the piggy-bank overlay. 0 or less leaves normal play, 1 or above 100 turns the next
     * press outside the bank into popup 128, and popup button 76 sets it to 2.
   */
  public int piggyTimer;
  /**
   * When 1, mRun only repaints and returns, so the whole game stays frozen.
     * Phase of the sleep screen: 0 awake, 1 shown and waiting for a press, 2 following a drag.
     * Popup button 44 and the auto-battle toolbar set it to 1.
   */
  public int exitFlag;
  /**
   * Selects the per-tick logic: 2 is a stage transition, 4 and 7 are two-sided fights, 5 and 6
   * have their own monster handling; states 4, 5 and 7 also skip auto stage advance.
	 * moveStage sets 2 and ignores calls while it is 2, and 6 is the only state in which it leaves
	 * sndPlayer playing.
     * Play mode. 2 is the loading screen, 0 and 1 allow the HUD menu buttons, 5 with radeState 2
     * shows the raid rewards, and 6 with dungeonClear set shows the dungeon result.
   */
  public byte gameState;
  public String menuText;
  public int waitCount;
  public Bitmap[] images;
  /**
   * Phase of a fight in state 4 or 7: 0 is a 50-tick lead-in, 1 is the timed fight, and 2 reports
   * the result.
   */
  public byte pvpPhase;
  public int fadeOutTimer;
  public boolean tipShown;
  /**
   * Phase for state 5: 0 waits 50 ticks and then spawns monsters[0], and 2 lets lastHighScore
   * climb toward MMain.HIGH_SCORE1.
   */
  public byte radeState;
  public int darkFadeTimer;
  public int guideStep;
  /**
   * Auto-advance timer; its length depends on the hero level and on stageIdx, and it only advances
   * while nothing else blocks play.
   */
  public int autoStageTimer;
  public int phaseTimer;
  public int bossDelay;
  public int guideTimer;
  public int idleCounter;
  public int bossTimer2;
  public int questItemId;
  public int clickCount;
  /**
   * Lifetimes of the five hint lines; each wraps at 80 ticks and clears its line and count.
   */
  public int[] hintTimers;
  public int phaseCounter;
  public boolean autoPrepared;
  public int effectValue;
  /**
   * Five short flash timers, each ending after 5 ticks.
   */
  public int[] flashTimers;
  public int idleTicks;
  /**
   * Used as a modulus for spawning heroes, so it must be non-zero whenever heroCount is above 2.
   */
  public int heroSpawnTimer;
  public int clearRank;
  public boolean checkFlag;
  public float bossCost;
  public float barX;
  public int delayTimer;
  public int goldRewardInt;
  /**
   * Only its length matters here: it bounds the hitTimers loop, so it must not be longer than
   * hitTimers.
   */
  public int[] runeIds = {0, 0, 0};
  public int[] hitTimers = {0, 0, 0};
  /**
   * Proximity counters for the four points: each rises to 26 while the hero stays within 360 units
   * and falls by 5 per tick after the hero leaves.
   */
  public int[] bloodSlots = {0, 0, 0, 0};
  /**
   * Read in pairs as world x and y for the four proximity points, so point i uses indexes 2i and
   * 2i+1; indexes 8 and 9 are not read here.
   */
  public int[] upgradeCosts = {2600, 700, 150, 700, 1400, 300, 1400, 1400, 700, 300};
  /**
   * Cleared before the hero is placed for a camTimer of 300 or more.
   */
  public float[] radeDamage = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
	public int dropCount;
	/**
	 * Counts consecutive moveByRider calls whose touch lands on an open gate; the full reset in
	 * moveStage clears it.
	 */
	public int comboCount;
	public int chapterTimer;
   /**
    * Filled by slot index, and heroIds uses the same slots; setAiHero2 writes slot heroCount - 1,
    * so heroCount must already count the new hero.
     * Index 1 is the summoned companion used by summonHero, and setAiHero fills indexes 2 to
     * heroCount-1. In gameState 5, indexes 16 to 19 share damage from enemy Missile3 hits.
    */
	public Hero[] heroes;	// other heros besides hero
	public boolean isItemShown;
	public String[] chapterLines;
	public int[] bloodIds;
	public Bitmap faceImage;
	public float bgX;
	public float bgY;
	public boolean stageFlag;
    /**
     * Starts at 2; only raised in rooms, from the date value plus a random bonus.
     */
	public int heroCount;	// number of hero
	public boolean canShowTutorial;
	public Bitmap extraImage;
	public int reserveCount;
	public int reserveTimer;
	public int itemCharges;
	public boolean blinkFlag;
	public boolean hintShown;
	// x, y pairs, one per area
	public int[] gatePositions = { 2600, 700, 150, 700, 1400, 300, 1400, 1400, 700, 300};
    public int autoDelay;
    /**
     * Last vertical step dragged in the equipment list. A release there counts as a tap on a
     * category or slot only while this value's magnitude is under 10 and touchCnt is under 10.
     * Every release in that list resets it to 0, so a fresh press starts from no velocity.
     */
    public float scrollVelocity;
    /**
     * Set when the second button of popup 92 clears MMain.PARTNER_ID, the opposite choice to
     * partnerAccept.
     */
    public boolean partnerCancel;
    /**
     * True once a stat row has been held for more than five down or move events, together with
     * curLvupId naming the stat to raise. Every release in the stat menu clears it, and leaving
     * the menu clears it too.
     */
    public boolean holdLvup;
    /**
     * Equipment category from 0 to 5, last picked with the category tabs. It is passed to
     * equipSet.create so that the set preview matches the open tab. After an equip, while
     * tutoFlags[10] is still 0, it steps to the next category and stops at 5.
     */
    public byte equipCategory;
    /**
     * When true, leaving the stat menu on a battle stage may warn with popup 8 that the hero
     * already outclasses the stage. When false, that exit checks for rune crafting state 3
     * instead.
     */
    public boolean chkStatWarning;
    /**
     * Reset to 0 each time the auto-battle HUD button toggles autoBattle.
     */
    public int autoModeCnt;
    /**
     * Index picked in the current menu. Its meaning depends on menu.state: an equipment slot from
     * 0 to 17 in the equipment menu, an arena reward from 0 to 5 before popup 25, or a glove index
     * when gloves are equipped from the arena popup.
     */
    public byte selectedItem;
    /**
     * Stage the result screen returns to. A value of 0 sends the hero to stage 0, entering from
     * side 6; any other value calls moveStage(returnStage, 4) and may show popup 115 once.
     */
    public int returnStage;
    /**
     * Inventory slot that the item popup shows. Buttons and tutorial prompts set it before
     * menu.setPop, so that the popup, canLvup, canUpgrade and changeInven all read the same slot.
     */
    public byte equipSlot;
    /**
     * Lets the stat menu's exit hint pinfo29 appear once below level 25. The first back press sets
     * it, and the next successful exit clears it again.
     */
    public boolean lvupHintShown;
    /**
     * Picks what closing the gift animation does: 6 sets rewardFlag, 7 opens menu state 3, 11
     * opens item slot 8 in state 4 sub 2, and 12 calls spawnPet. Any other value just closes the
     * animation.
     */
    public byte giftType;
    /**
     * Must be 0 before the tutorial hint button at rects[152] responds, both on press and on
     * release.
     */
    public int tutorialLock;
    /**
     * Last frame of the loading animation. A skip tap sets frameCount2 to endFrame - 21, which
     * leaves 21 frames to play, the set-up twenty ticks before the end among them.
     */
    public int endFrame;
    /**
     * Set to 1 when the chat icon rects[93] is pressed. On release the chat opens only while the
     * value is from 1 to 4, and the release resets it to 0.
     */
    public int chatTouchCnt;
    /**
     * Chat language, an index into Data.languages. Picking a different entry stores it and starts
     * task 21 with "code=<index>".
     */
    public byte langCode;
    public boolean hasChipReward;
    public int loadingState;
    public int partnerAccept;
    /**
     * Reward id read from Data.dailyRewards for the last tapped day. Ids above 40 show a
     * description box built from getBoxDec(id - 43). Opening a small box uses (id - 30) % 3 + 1 as
     * its open type.
     */
    public byte dailyRewardIdx;
    /**
     * Engineering entries by slot, 0 to 14. Selecting one assigns it to menu.eng and calls chkSet
     * before menu.setSelect, and popup button 90 does the same with entry 2.
     */
    public Engineering[] engineerings;
    /**
     * Set by popup button 98 just before the move to the robot area's stage.
     */
    public boolean robotEvent;
    /**
     * True while the hero club has been bought but not yet claimed. While it is set, the back
     * button cannot hide the club view, and the club button grants GET_HEROCLUB instead of
     * starting a purchase.
     */
    public boolean clubPending;
    /**
     * Visibility per NPC. On stage 0, NPCs other than 0 answer taps only while their flag is set,
     * both in the quest-dialog check and in the normal NPC tap check.
     */
    public boolean[] npcVisible;
    public int eventStarted;
    /**
     * Shop animation counter. A touch in the shop or settings while it is from 31 to 91 jumps it
     * to 92, which skips the rest of that span.
     */
    public int shopAnimCnt;
    /**
     * When true, blocks many actions: lock popups at exits, potions, mounting, raid starts, the
     * auto-pass prompt, opening chat, the piggy-bank popup, tutorial hints, the sleep button and
     * the next-area hint in resetEnterable.
     */
    public boolean specialMode;
    public int savedStage;
    /**
     * Newbie pack overlay timer. While above 0 the overlay takes every press, and its button at
     * rects[37] responds only once the timer passes 10.
     */
    public int newbiePackTimer;
    /**
     * When true, hides the auto-battle toolbar in the HUD.
     */
    public boolean popupBusy;
    /**
     * Counts how many times popup 128 was raised by a press outside the piggy bank. It stops being
     * raised after three.
     */
    public int bankPopCnt;
    /**
     * Gift animation frame. While above 0 it takes the touch ahead of the HUD and menus, and
     * rectCheck reports no hits.
     */
    public int giftAnimCnt;
    /**
     * Set to 1 whenever a tap starts a basic attack through hero.initAttack.
     */
    public int attackPressed;
    /**
     * Set to 1 on a revive whose count has TOT_DIE % 5 equal to 2, but only while STAGE_NO is
     * below 32.
     */
    public int reviveTip;
    public float dragStartX;
    public int giftAnimEnd;
    /**
     * Camera centre in world units. It is subtracted from portalPos to place the exits on screen,
     * and it is added to a tap to hit the world-space area rects[89].
     */
    public float cameraX;
    public float dragStartY;
    public boolean equipTutorial;
    public int robotArea;
    /**
     * Width of the view in world units. Half of it shifts taps into world coordinates for
     * rects[89].
     */
    public float viewWidth;
    public boolean[] shopFlags = new boolean[7];
    /**
     * Pending tutorial hint flags, indexed 0 to 14. The hint button acts on the first set flag in
     * a fixed order and clears it. Flag 12 is only handled on release, and flag 8 is also set by
     * stat and shop exits and by resetEnterable.
     */
    public boolean[] tutorialHints;
    public boolean eventShown;
    /**
     * Number of entries in monsters that rectCheck scans.
     */
    public int monCnt;
    /**
     * Makes warning 30 in the shop appear once. Opening a box result also sets it, so the warning
     * is skipped after the first box.
     */
    public boolean shopWarnShown;
    /**
     * While true, HUD presses go to the chat controls before anything else, and moves scroll the
     * chat instead of steering the hero.
     */
    public boolean chatOpen;
    /**
     * Texts of the result screen. They are released with System.gc() when the screen is left.
     */
    public String[] resultTexts;
    /**
     * While true, the language grid inside the chat takes presses. Choosing an entry closes it.
     */
    public boolean langListOpen;
    public boolean pendingFlag;
    /**
     * Set to 1 when the chat opens.
     */
    public int chatAnim;
    public boolean readyFlag;
    /**
     * Chat offset, reset to 0 each time the chat opens.
     */
    public float chatOffset;
    public boolean petPopFlag;
    /**
     * Chat scroll position. It falls when the finger moves up, rises when it moves down, and is
     * reset to 0 when the chat opens.
     */
    public float chatScroll;
    /**
     * Side the hero enters the next stage from, passed as moveStage's second argument. Exits set
     * it to the paired exit index, the world map and home button set 4, and the return popup
     * reuses it.
     */
    public int enterDir;
    /**
     * Stat id, from Data.statIds, that the hold-to-level gesture keeps raising while holdLvup is
     * set.
     */
    public int curLvupId;
    public EffectBeam[] allBeams;
    public boolean busyFlag;
    public int dungeonClear;
    /**
     * Dice countdown in the arena. A roll is allowed only while it is 0, and a roll sets it to
     * getRandomInt(50) + 30.
     */
    public int diceTimer;
    /**
     * Equipment set preview. Choosing a slot rebuilds it with create, and setLive shows or hides
     * it while the item popup is touched.
     */
    public EquipSet equipSet;
    /**
     * Set when popup 93 about machine chips is shown from the inventory or shop exits, so those
     * paths do not show it again.
     */
    public boolean chipPopShown;
    /**
     * Stage behind the exit that raised the lock popup. It is written together with lockDir
     * whenever MCanvas.onLockPop is turned on.
     */
    public int lockStage;
    /**
     * Mount cooldown. The rider button mounts only while it is 0 or less.
     */
    public int riderCooldown;
    /**
     * Exit index, 0 to 3, that raised the lock popup, stored next to lockStage.
     */
    public int lockDir;
    /**
     * Makes popup 45 about potions appear once when the shop is left from tab 0.
     */
    public boolean potionPopShown;
    /**
     * True once a star has been picked in the rating popup. Until then its two buttons do nothing.
     */
    public boolean rateSelected;
    /**
     * Number of stars picked, from 1 to 5. More than 3 opens the store page when the rating is
     * sent.
     */
    public int rateStars;
    public int step;
    public float scale;
    public byte[] flags;
    /**
     * Counts taps on the second area of costume 8. Leaving the costume menu with exactly 10 calls
     * changeToMySunHead, and leaving resets the count.
     */
    public int costumeTouches;
    /**
     * Flower overlay timer. Past 10, a press on rects[41] clears it and plays the flower effect.
     */
    public int flowerTimer;
    /**
     * Makes the best-equipment alert pinfo14 appear only once when the equipment menu is left.
     */
    public boolean bestEquipAlerted;
    /**
     * Item2 picks still owed. Each pick decrements it, and the item2 menu closes once it reaches 0
     * or less.
     */
    public int item2Picks;
    /**
     * Reset to 0 when a tap outside the engineering or mount popup closes it.
     */
    public int riderPopState;
    /**
     * Rune entries. Data.runeLayout maps grid cells to indexes here, and the first 29 entries are
     * reset after a dungeon clear.
     */
    public Rune[] runes;
    public boolean lockFlag;
    /**
     * Opacity of the sleep screen, from 0 to 255. It drops by the distance dragged, and the game
     * wakes only when it reaches 0.
     */
    public int sleepAlpha;
    /**
     * Shop tab last picked. Leaving the shop reads it to choose a reminder popup and then resets
     * it to 0.
     */
    public byte shopTab;
    /**
     * True while the result screen is up. It hides the auto-battle toolbar and routes presses to
     * the result buttons.
     */
    public boolean resultShown;
    /**
     * Unlock-mission banner timer. While above 0, presses go to the banner.
     */
    public int unlockMissionTimer;
    public boolean isWingShown;
    /**
     * True while the return popup is up. A press on rects[122] moves to savedStage, and every
     * other press is swallowed.
     */
    public boolean returnPopup;
    /**
     * Current tutorial step, matched against chatLock in each menu. The quest menu sets it
     * to -1 after the step-4 talk.
     */
    public int tutoStep;
    public int potionTimer;
    /**
     * With gameState 5, the value 2 shows the raid reward screen.
     */
    public byte popupMode;
    public int delay;
    /**
     * Set to 3 when the shop opens the pass menu, so that the pass menu's back button returns to
     * the shop. It is then reset to -1.
     */
    public byte backToShop;
    /**
     * Kind of goblin reward box opened in state 29. After the result it chooses the next screen: 0
     * equipment, 1 menu state 15, 2 state 1, 5 state 21, anything else closes the menu.
     */
    public int goblinType;
    /**
     * Cleared at the start of every touch. resetEnterable sets it to 1 when an exit to a higher
     * stage becomes enterable.
     */
    public int newAreaFlag;
    /**
     * Number of pointers in the event, capped at 2 because only pointers 0 and 1 are read.
     */
    public int pointerCnt;
    /**
     * Angle of the movement stick. It is set on every steering move and reset to 0 when movement
     * stops.
     */
    public float moveAngle;
    /**
     * Number of times the game was woken from sleep, capped at 5.
     */
    public int wakeCount;
    /**
     * When true, leaving the skill menu says talk 8 and clears the flag.
     */
    public boolean skillTalkPending;
    public int topY;
    /**
     * Exit index, 0 to 3, of the last exit resetEnterable found newly open toward a higher stage.
     */
    public int newMapDir;
    /**
     * Boss-clear overlay counter. While above 0 it takes presses, and past 90 a press closes the
     * overlay.
     */
    public int bossClearFlag;
    /**
     * Key passed to MCanvas.resetData by popup button 61 before the restart.
     */
    public String accountKey;
    public boolean touchMoved;
    /**
     * Column of the raid reward, used with raidIdx in Data.clearRewards and with chipRewards.
     */
    public int rewardIdx;
    /**
     * True while a message popup is shown. It gates the popup layer and hides the auto-battle
     * toolbar.
     */
    public boolean popupOn;
    /**
     * Counts move events in the current gesture. Most lists treat more than 5 as a drag and a
     * release with fewer than 10 as a tap, and releases reset it. Some presses also add one to it.
     */
    public int touchCnt;
    /**
     * Raid row started from the raid menu. It selects the reward row in Data.clearRewards.
     */
    public int raidIdx;
    /**
     * Id of the message popup on screen. It selects the action each popup button runs.
     */
    public int buttonId;
    public int[] table;
    /**
     * Latest point of the finger in the play area, read as the end of the movement stick.
     */
    public float touchDownX;
    public int baseX;
    public int rewardFlag;
    public float touchDownY;
    public int baseY;
    /**
     * NPC quest whose reward is being claimed. It is set before setNpcQuestRewards is called,
     * whether directly or through popup 70.
     */
    public int npcQuestIdx;
    /**
     * Anchor x for horizontal drags and for the movement stick. On the sleep screen it holds the
     * press x.
     */
    public float startX;
    public String message;
    /**
     * Makes the auto-battle toggle send task 11 only once.
     */
    public boolean autoTaskSent;
    /**
     * Set to 1 when tutorial hint 8 is raised from the stat or shop exit.
     */
    public int tutoStart;
    /**
     * Notice overlay timer. While above 0 the notice takes presses, and its close area rects[52]
     * sets it to 0.
     */
    public int noticeTimer;
    /**
     * Must be 0 before the tutorial hint button responds.
     */
    public int tutoCooldown;
    /**
     * Anchor y for vertical scrolls and for the movement stick, despite its name. Each scroll step
     * moves it to the current y so that the next step measures from there.
     */
    public float dropX;
    /**
     * Number of HUD menu buttons that are hit-tested: 5 for one row normally, 25 for five rows
     * while auto battle is on. Walking, leaving the world map and the sleep screen set it back to
     * 5.
     */
    public int menuBtnCnt = 5;
    /**
     * Flag 4 is set when manual steering turns auto play off below level 30.
     */
    public boolean[] hintFlags = {false, false, false, false, false};
    /**
     * Flag 5 lets the item2 pick talk appear only while it is unset.
     */
    public boolean[] talkShown = {false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false};
    /**
     * Indexes into items2 for the three item2 choices. -1 marks an empty choice that cannot be
     * picked.
     */
    public int[] item2Choices = {0, 0, 0};
    /**
     * Chip rewarded per raid reward column. -1 means that column gives no chip.
     */
    public int[] chipRewards = {0, 0, 0, 0, 0};
    // x, y of the four map exits
    public int[] portalPos = {2600, 700, 150, 700, 1400, 300, 1400, 1400, 700, 300};
    /**
     * Flag 2 is cleared when the pass menu is left.
     */
    public boolean[] missionFlags = {false, false, false, false};
    /**
     * Its length sets how many result-screen shortcut buttons are hit-tested: 8, in rows of four.
     */
    public boolean[] resultButtons = {false, false, false, false, false, false, false, false};

	public Bitmap[] monsterImages;
	public Bitmap[][] monImages; //스테이지용
	
	// 게임 객체
	public int maxSlots = 5;
	public Mon guardMonster;
	
	public boolean rewardsPending;
	
	public int bossPhase, bossId, bossTimer4;
	public byte chapterType, goldDir, heroMode;
	public boolean isBattleOver, areaFlag, eventFlag2, flagA, isDungeonClear, dungeonFlag, flagA1;
	public String duelName;
	public String[] aiNames;
	public int loadedMonId, dungeonTier;
	
	public int mapFlag, killCount2, dragAlpha;
	
	public boolean isSecondaryShown;
	public int actionCounter, chainCount, pendingAttacks, pendingRewards;

    /**
     * Four values 0–8, rerolled on every unlocked stage map.
     */
    public byte[] aiEquipData, spawnPoints={-1,-1,-1,-1};
    public int comboHits;
    public int beamCount, beamOffset;
    public String headerText;
    public int clearTimer;
    public int autoTick;
    public int chestOpenDelay;
    public Bitmap clearImage;
    public int darkMode;
    public int goodFlag;
    public int darkFlag;
    public int heroTalkFlag;
    public int darkStep;
    public int heroTalkId;
    public int blockTimer;
    public char[] heroTalkChars;
    public char[] chatChars;
    public Bitmap bossImage;
    public int maxTalkFlag;
    public char[] maxTalkChars;
    public boolean inDungeon;
    public boolean bossFight;
    public int cutsceneTimer;
    public boolean bestEquipChanged;
    public int autoMergeCount;
    public int monTotal;
    public float fingerX;
    public String alramText;
    public float fingerY;
    public byte fingerType;
    public float goodValue;
    public boolean touchFlag;
    public int chapterIdx;
    public int tickCount2;
    public boolean dragFlag;
    public int scrollOffset;
    public int selectIndex;
    public int selectIndex2;
    public int subBossDelay;
    public int fingerFlag;
    /** The tutorial's finger hint, one image per fingerType. */
    public Bitmap[] fingerImages;
    public boolean holdFlag;
    public boolean goblinDisabled;
    public boolean combatActive;
    public String[] getInfoTexts;
    public boolean pauseFlag;
    public int busyTimer;
    public int[] getInfoTimers;
    public int clearFlag;
    public int[] getInfoSteps;
    public int gameInfoId;
    public int rareRewardFlag;
    public int[] lvupTimers;
    public int alramVisible;
    public int bossRewardId;
    public int[] lvupValues;
    public boolean autoBlocked;
    public int listOffset;
    public boolean loadFlag;
    public int questIndex;
    public String infoItemName;
    public int goldReward;
    public float itemDropY;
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
    public int scrollY;
    public int bossHp;
    public float talkX;
    public boolean isDrawing;
    public float talkY;
    public Hero mainHero;
    public Hero lastRuneHero;
    public int bubbleTimer;
    public String bubbleText;
    public char[] rewardChars;
    public Bitmap npcImage;
    public String bannerText;
    public int bannerTimer2;
    public String alarmText;
    public int alarmShow;
    public int bufOffset;
    public ArrayList<String> floorNames;
    public int offlineItemNo;
    public boolean spareFlag;
    public Bitmap spareImage;
    public int spareValue;
    public Bitmap[] spareImages;
    public int orbIndex;
    public int screenFlash;
    public String talkText;
    public int talkTimer2;
    public int[] runeIds2 = {0, 0, 0};
    public int[] hitRuneIds = {0, 0, 0};
    /**
     * Upper bound for the hit-check scans, and the base for the special slots that searchMon reads
     * at monCount-3 and monCount-1.
     */
    public int monCount;
    public int spawnMode;
    public boolean isInited;
    /**
     * Any positive value makes the rect-based stun check and the Missile3 check return without
     * hitting anything.
     */
    public int bossTimer;
    public int upgradSkillNo;
    /**
     * Any positive value makes the damage check driven by a Hero and a Rect report zero kills and
     * do nothing.
     */
    public int guardTimer;
    public int lastMonLock;
    public boolean isMinSkillPopup;
    /**
     * spawnMon increments this for each reused monster, and kills counted in the Hero-rect and
     * Missile3 checks decrement it.
     */
    public byte gameMode;
    public int guardMonLock;
    /**
     * Used as an animation phase: createSnowEff and createBlinkEff derive their position offsets
     * from it, so effects created on different ticks land in different places.
     */
    public String[] labels;
    /** Read or set by Hero, Mon, Pet, Fairy, Item2, Engineering and MString; no other field holds these. */
    public boolean feverMode, eventMode, questAttack, bossAlert, bossBattle, bossPaused, weakMode, v7, z;
    public int expBonus, expBonusExtra, questStep, questItemCount, critEventTimer, startTimer, endTimer, invincibleTimer,
            eventTimer, raidLives, moveLock, pvpTimer, fairySkillValue, powerTime, Q6, P1, m3;
    public byte J2, survivalState;
    public float damagePercent;
    public Hero leaderHero, targetHero;
    public boolean[] talkFlags = new boolean[3];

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
				// extraFlags[7].
				if (Data.extraFlags[MMain.BOMB_NO + 5] > 0) {
					if (gameState == 0) {
						messageBox.setPopInfo(R.string.pinfo13);
					} else {
						// The count is lowered and saved before the missile is created, so the
						// used bomb is already stored.
						Data.extraFlags[MMain.BOMB_NO + 5]--;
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
			if (quests[tag].status == 3) {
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

    /**
     * Runs an ordered chain of level-specific prompts, then the generic follow-ups, then two extra
     * checks that run whichever branch matched.
     */
    private void chkLvupTutorial() {
        // While the menu is in state 27 the whole method is skipped, including the robot and stage
        // speech at the end.
        if (menu.state == 27)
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
        } else if (MMain.heroLv == 15 && Data.tutorialEnd[35] < 2) {
            setNpcTalk(12, messageBox.getString(R.string.npc10));
            // Index 35 is the same slot chkTutorialReward uses for tutorial 5, so setting it to 2
            // and saving at once stops this talk from repeating.
            Data.tutorialEnd[35] = 2;
            MCanvas.saveGameData();
        } else if (Data.totPet[0] < 3 && (MMain.heroLv == 16 || MMain.heroLv == 17 || MMain.heroLv == 18)) {
            spawnPet();
            flagCts = true;
        } else if (MMain.STAGE_NO == 9 && !MMain.GET_AIPASS && MMain.AUTO_TIME == -1) {
            messageBox.setPopup(118, R.string.pop118, (byte) 0);
        } else if (MMain.heroLv == 20) {
            if (Data.bossClear[2] == 0) messageBox.setPopup(17, R.string.pop17, (byte) 0);
        } else if (MMain.heroLv == 26 && Data.serverFlags[3] && MMain.EVENT_STATE == 0) {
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
            menu.pop.setFlagSwapSkill();
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv == 219) {
            menu.setState((byte) 1);
            menu.setPop(true, (byte) 14);
            menu.pop.setFlagSwapSkill();
            messageBox.setPopInfo(R.string.pinfo49);
        } else if (MMain.heroLv > 30 && MMain.heroLv % 10 == 5 && MMain.TOT_GOBLINITEM < goblinItemGoal - 3) {
            menu.setState((byte) 28);
            menu.setSubState((byte) 2);
        } else if (MMain.heroLv == 39 && Data.serverFlags[3] && MMain.EVENT_STATE == 1) {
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
        } else if (Data.serverFlags[3] && MMain.heroLv == 40) {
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
        } else if (quests[2].status == 3 && MMain.heroLv > quests[2].reqLevel
                || quests[3].status == 3 && MMain.heroLv > quests[3].reqLevel) {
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
            for (int i = 0; i < questDone.length; i++) questDone[i] = false;
            questDone[8] = true;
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
     * A num of -1 means the current step, lastEventId, and nothing happens when that is -1. Tutorial
     * states live at index num + 30: 1 sends the player to the matching menu, and 2 grants the
     * reward and moves the state to 3.
     */
    private void chkTutorialReward(int num) {
        if (num == -1) {
            num = lastEventId;
            if (num == -1) return;
        }

        // Example: num 2 with index 32 at 2 saves 3, gives 10 gems and the item reset, then makes
        // tutorial 3 current and opens it at index 33 if it was still 0.
        if (Data.tutorialEnd[num + 30] == 2) {
            Data.tutorialEnd[num + 30] = 3;
            MCanvas.saveGameData();
            MCanvas.createGem(10, MCanvas.midX + 320.0F, MCanvas.midY - 180.0F, 0.5f);
            MCanvas.resetItem((byte) 1, 200, true, true);
            if (num == 2) {
                lastEventId = 3;
                questNoTemp = 1;
                if (Data.tutorialEnd[3 + 30] == 0) Data.tutorialEnd[3 + 30] = 1;
                MCanvas.sndPlayer.playSound(50, false);
            } else if (num == 0) {
                setHeroTalk2(7, messageBox.getString(R.string.heroTalk7));
            } else {
                if (num == 5 && MMain.PET_NO == -1) {
                    menu.setState((byte) 4);
                }
                chkNewTutorial(true);
            }
        } else if (Data.tutorialEnd[num + 30] == 1) {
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
                Data.tutorialEnd[num + 30] = 2;
                MCanvas.saveGameData();
            } else if (num == 6) {
                // Tutorial 6 is done once BATTLE_STAT reaches stagePower[3]. Its state becomes 2,
                // so the next call grants the reward.
                if (MMain.BATTLE_STAT >= Data.stagePower[3]) {
                    messageBox.setPopup(130, R.string.pop130, (byte) 0);
                    Data.tutorialEnd[36] = 2;
                    MCanvas.saveGameData();
                } else {
                    // If either of the first two upgrade levels is above 15, menu 3 opens;
                    // otherwise menu 0 opens.
                    if (Data.goblinItems[0] > 15 || Data.goblinItems[1] > 15) {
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
                // Tutorial 13 opens menu 3 only when MCanvas.eventCnt is at least 500.
                if (MCanvas.eventCnt >= 500) menu.setState((byte) 3);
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
        if (Data.questState[26] != 0) {
            this.monsters[1].setLive(false);
        }
        this.activeMonCount++;
        if (Data.questState[26] == 0) {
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
        if (Data.questState[33] == 5) {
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
                    float bossHp = MMain.getPercentFloat(1000.0F, MMain.BATTLE_STAT, Data.stagePower[this.stageIdx]);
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
        // The frame thread rebuilds the quests on a stage change while the view draws them.
        Quest[] quests = this.quests;
        for (int n = 0; quests != null && n < 38; n++) {
            if (quests[n] != null) {
                byte status = quests[n].status;
                if (2<=status && status<=5) {
                    MDraw.drawScaleImage(canvas, 30.0F, MCanvas.midY - 173.0F + (rowCount * 22), MCanvas.globalImg[31], 0.5F, 0, 2);
                    String strDec = quests[n].getStrDec();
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

    /**
     * The tip setBossSkillTip raises before a boss stage: the boss's face, its two help lines and
     * the names of its skills, until a press moves on to the stage.
     */
    private void drawBossTip(Canvas canvas) {
        MDraw.fillRect(canvas, 0, 0, MMain.scrWW, MMain.scrH, -16777216, 150);
        MDraw.drawScaleImage(canvas, midX, midY - 90.0f, bgBitmap2, 0.6f, 0, 0);
        MDraw.drawString(canvas, midX, midY + 60.0f, bossHelpText1, 26, -1, 2);
        MDraw.drawString(canvas, midX, midY + 95.0f, bossHelpText2, 26, -1, 2);
        // setBossSkillTip raises bossPhaseActive before it fills bossSkillData, on another thread
        byte[] skills = bossSkillData;
        for (int i = 0, row = 0; skills != null && i < 3; i++) {
            if (skills[i] != 0) {
                MDraw.drawString(canvas, midX, midY + 140.0f + (row++ * 30), strMonHelp[skills[i]], 22, -134143, 2);
            }
        }
    }

    /**
     * The boss clear that setBossClear starts: the clear image, the gems counting up to
     * goldReward, the gold gain counting up to bossCost, the first clear's four equipment pieces
     * and the rare drop, until a press past tick 90 or the end of the sequence closes it.
     */
    private void drawBossClear(Canvas canvas) {
        MDraw.fillRect(canvas, 0, 0, MMain.scrWW, MMain.scrH, -16777216, 150);
        MDraw.drawImage(canvas, midX, midY - 190.0f, clearImage, 0, 0);
        MDraw.drawScaleImage(canvas, midX - 200.0f, midY - 60.0f, imgItem[1], 0.7f, 0, 0);
        MDraw.drawString(canvas, midX - 160.0f, midY - 60.0f, "+" + bossRewardIndex, 30, -1, 0);
        MDraw.drawScaleImage(canvas, midX + 60.0f, midY - 60.0f, imgItem[0], 0.7f, 0, 0);
        MDraw.drawString(canvas, midX + 100.0f, midY - 60.0f, "+" + MMain.getStrByNum(barX), 30, -134143, 0);
        for (int i = 0; i < 4; i++) {
            if (rewardItems[i] != -1) {
                MDraw.drawEquip(canvas, rewardItems[i] / 18, rewardItems[i] % 18, midX - 300.0f + (i * 140), midY + 10.0f, 0.7f, false, false);
            }
        }
        if (bossRewardId != -1) {
            MDraw.drawRelic(canvas, bossRewardId, midX + 280.0f, midY + 10.0f, 0.7f, false, 0);
        }
    }

    /**
     * Paints the game screen in the logical frame, bottom layer first: the stage map, the ground
     * layer, the figures in the Y order that sortMon and sortHero keep, shots, effects and pickups,
     * the stage-change fade, the HUD, an NPC dialogue, the open menu, the popups, the sleep screen,
     * the chat and the network sign.
     */
    @Override
    public void mPaint(Canvas g) {
        // mRun rebuilds these on its own thread at a stage change, so each is read once here
        Mon[] monsters = this.monsters;
        Animation2[] animations = this.animations;
        MDraw.fillRect(g, 0, 0, MMain.scrWW, MMain.scrH, -16777216);
        // The camera scrolls the map below stage 100, where bgX and bgY follow scrollX and
        // scrollY2; from 100 up the map stays put.
        if (stageIdx < 100) {
            MDraw.drawImage(g, bgX, bgY, bgImage);
        } else {
            MDraw.drawImage(g, 0, 0, bgImage);
        }
        // ground layer
        for (int i = 0; i < 3; i++) {
            stones[i].drawShadow(g);
            stones[i].draw(g);
        }
        for (int i = 0; i < 30; i++) {
            floorEffects[i].draw(g);
        }
        for (int i = -1; i < 20; i++) {
            Hero h = i < 0 ? hero : heroes[i];
            if (h != null && h.alive) {
                h.anim.drawShadow(g);
                for (int k = 0; h.Lei != null && k < h.Lei.length; k++) {
                    if (h.Lei[k] != null) h.Lei[k].drawGround(g);
                }
            }
        }
        for (int i = 0; monsters != null && i < monsters.length; i++) {
            Mon m = monsters[i];
            if (m == null) continue;
            for (int k = 0; m.missiles != null && k < m.missileSlots; k++) {
                if (m.missiles[k] != null) m.missiles[k].drawShadow(g);
            }
        }
        // NPCs, pets, riders, robots and monsters share animations, drawn in petSlots order
        if (animations != null) {
            for (int i = 0; i < petSlots.length; i++) {
                Animation2 a = petSlots[i] > -1 ? animations[petSlots[i]] : null;
                if (a != null) a.draw(g);
            }
        }
        for (int i = 0; i < 15; i++) {
            Npc n = npcs[i]; // read once: a stage change on the game thread can null the slot
            if (n != null) n.draw(g);
        }
        for (int i = 0; i < 20; i++) {
            Hero h = heroes[heroIds[i]];
            if (h != null) drawHero(g, h);
        }
        drawHero(g, hero);
        for (int i = 0; monsters != null && i < monsters.length; i++) {
            Mon m = monsters[i];
            if (m != null) m.draw(g);
        }
        // shots
        for (int i = -1; i < 20; i++) {
            Hero h = i < 0 ? hero : heroes[i];
            if (h != null) drawHeroShots(g, h);
        }
        for (int i = 0; monsters != null && i < monsters.length; i++) {
            Mon m = monsters[i];
            if (m == null) continue;
            for (int k = 0; m.missiles != null && k < m.missileSlots; k++) {
                if (m.missiles[k] != null) m.missiles[k].draw(g);
            }
            for (int k = 0; m.missiles2 != null && k < m.missile2Count; k++) {
                if (m.missiles2[k] != null) m.missiles2[k].draw(g);
            }
        }
        // effects
        for (int i = 0; i < 30; i++) {
            if (bloods[i].active) bloods[i].draw(g);
        }
        for (int i = 0; i < 20; i++) {
            smogs[i].draw(g);
        }
        for (int i = 0; i < 10; i++) {
            bufEffects[i].draw(g);
            bufs[i].draw(g);
            MCanvas.mFire[i].draw(g);
        }
        for (int i = 0; i < 30; i++) {
            fireEffects[i].draw(g);
        }
        for (int i = 0; i < 60; i++) {
            beamEffects[i].draw(g);
        }
        swordEffect.draw(g);
        for (int i = 0; i < 50; i++) {
            if (MCanvas.effSnow[i].active) MCanvas.effSnow[i].draw(g);
        }
        for (int i = 0; i < 150; i++) {
            if (MCanvas.effBlink[i].active) MCanvas.effBlink[i].draw(g);
        }
        // dropped items, then gold and gems flying to the counters
        for (int i = 0; i < 20; i++) {
            items[i].draw(g);
        }
        for (int i = 0; i < 100; i++) {
            if (i < 50) MCanvas.itemGold[i].draw(g);
            MCanvas.itemGem[i].draw(g);
        }
        // The hero's line in a bubble above the hero, popping in as its timer passes 20: a help
        // line (talkChars) while bossWaitTimer runs, else a talk line while heroTalkFlag runs, else
        // a cast skill's name while bubbleTimer runs (shown from its first tick).
        char[] line = bossWaitTimer > 0 ? talkChars : heroTalkChars;
        int talkStep = bossWaitTimer > 0 ? bossWaitTimer : heroTalkFlag;
        if (talkStep < 20 && bubbleTimer > 0 && bubbleText != null) {
            line = bubbleText.toCharArray();
            talkStep = bubbleTimer + 20;
        }
        if (talkStep >= 20 && line != null) {
            g.save();
            g.translate(hero.posX, hero.posY - 170.0F);
            MDraw.drawTalkRect(g, new String(line), 0, 0, 7, talkStep, -1);
            g.restore();
        }
        // Stage change: the screen darkens over the old map and shows the loading tip; the new
        // map fades in while fadeOutTimer runs.
        if (gameState == 2) {
            MDraw.fillRect(g, 0, 0, MMain.scrWW, MMain.scrH, -16777216, Math.min(255, darkFadeTimer * 15));
            MDraw.drawImage(g, midX, midY, bgBitmap, 0, 0);
            if (chargeState == 1 && chapterLines != null) {
                // a new area's intro: its face and the chapter's lines
                MDraw.drawImage(g, midX, midY - 120, faceImage, 0, 0);
                for (int i = 0; i < chapterLines.length; i++) {
                    MDraw.drawString(g, midX, midY + i * 50, chapterLines[i], i == 0 ? 40 : 26, -1, 2);
                }
            } else {
                MDraw.drawImage(g, midX, midY + 160, bannerImg, 0, 0);
                if (helpText != null) {
                    MDraw.drawLineStringCenter(g, helpText, midX, midY + 250, 22, -1);
                } else if (chargeState == 0 && stepCnt == 4) {
                    // setTip's mode 4 without text: the goblin item it picked, its name and help
                    MDraw.drawShadowString(g, midX, midY + 230, items2[dragHold].name, 30, -1, 2);
                    MDraw.drawLineStringCenter(g, items2[dragHold].help, midX, midY + 280, 22, -1);
                } else if (tipLines != null) {
                    for (int i = 0; i < tipLines.length; i++) {
                        MDraw.drawString(g, midX, midY + 230 + i * 30, tipLines[i], 22, -1, 2);
                    }
                }
            }
        } else {
            if (fadeOutTimer > 0 && fadeOutTimer < 25) {
                MDraw.fillRect(g, 0, 0, MMain.scrWW, MMain.scrH, -16777216, 250 - fadeOutTimer * 10);
            }
            if (menu.state == -1) {
                drawHud(g);
                // The notices the game sets, one line each while their timers run: a drop's or a
                // caught pet's info, a pet or goblin appearing, a boss's new skill, a quest step,
                // another hero arriving and the quest under way.
                String[] notices = {bannerTimer3 > 0 ? headerText : null, bannerTimer3 > 0 ? infoItemName : null,
                        guardTimer > 0 || bossTimer > 0 ? menuText : null, bannerTimer2 > 0 ? bannerText : null,
                        alarmShow > 0 ? alarmText : null, alramVisible > 0 ? alramText : null,
                        noticeTimer2 > 0 ? announceText2 : null};
                float noticeY = 250;
                for (String notice : notices) {
                    if (notice != null) noticeY = drawNotice(g, noticeY, notice);
                }
            }
        }
        // an NPC's full-screen dialogue; only one talks at a time
        for (int i = 0; i < 15; i++) {
            Npc n = npcs[i];
            if (n != null && n.drawTalk(g)) break;
        }
        menu.draw(g);
        if (equipSet.live) equipSet.draw(g);
        // an NPC's talk (setNpcTalk) while cooldownTimer runs: its face standing on a box at the bottom and its
        // line typing out, a character a tick
        if (cooldownTimer > 0 && rewardChars != null) {
            MDraw.drawPopUIBox(g, midX, midY + 150, 900, 170, -13027015);
            if (fireDir != -1) MDraw.drawImage(g, midX - 340, midY + 310, npcImage, 0, 2);
            MDraw.drawColorChar(g, rewardChars, midX - 220, midY + 240, 26, -1, -10496, cooldownTimer);
        }
        // popups, lowest first, in the reverse of the order onTouchEvent asks them
        if (eventStep > 0) drawMyRank(g);
        if (fireOffset > 0) drawPvpPop(g);
        if (piggyTimer > 0) MDraw.drawPiggyPop(g, 480, 600, piggyTimer);
        if (gameState == 6 && dungeonClear != 0) drawDungeonPop(g);
        if (gameState == 5 && radeState == 2) drawRadePop(g);
        if (MCanvas.onLockPop) drawLockPop(g);
        if (MCanvas.onRatePop) drawRatePopup(g);
        if (bossPhaseActive) drawBossTip(g);
        if (chestLock != 0) MDraw.drawFirstItemPop(g, firstItemId, firstItemMessage);
        if (bossClearFlag > 0) drawBossClear(g);
        messageBox.drawPopup(g);
        messageBox.mPaint(g);
        // the tutorial's finger hint, its tip on the point setFinger gave
        if (fingerFlag > 0 && fingerImages != null) {
            MDraw.drawImage(g, fingerX, fingerY, fingerImages[fingerType], 0, 2);
        }
        // sleep screen: black until a drag fades it out
        if (exitFlag > 0) {
            MDraw.fillRect(g, 0, 0, MMain.scrWW, MMain.scrH, -16777216, exitFlag == 1 ? 255 : sleepAlpha);
        }
        // Chat: the open panel lists RealChat's messages, newest at the bottom, moved by
        // chatScroll; while closed, the newest line sits beside the chat button.
        RealChat chat = MyGame.realChat;
        float chatX = midX + MMain.touchAdtWidth - 600;
        if (chatOpen) {
            MDraw.fillRect(g, chatX, midY - 220, 510, 600, -16777216, 200);
            drawHudBtn(g, RES.rects[96], 0, 0, false, "X");
            drawHudBtn(g, RES.rects[94], 0, 0, false, null);
            if (chat != null) {
                g.save();
                MDraw.setClip(g, chatX, midY - 40, 500, 300);
                for (int i = chat.messages.size() - 1; i >= 0; i--) {
                    MDraw.drawString(g, chatX + 10, midY + 240 - (chat.messages.size() - 1 - i) * 30 + chatScroll, chat.messages.get(i), 20, -1, 0);
                }
                g.restore();
            }
        } else if (chat != null && menu.state == -1 && gameState <= 1) {
            MDraw.drawShadowString(g, chatX + 210, midY + 305, chat.lastMessage, 18, -1, 0);
        }
        if (MyGame.network.connected) {
            MDraw.drawNetworkConnect(g);
        }
    }

    /** One notice line at the top centre below the HUD bars, on a dim band; returns the next line's y. */
    private float drawNotice(Canvas g, float y, String text) {
        MDraw.fillRect(g, midX - 320, y - 22, 640, 44, -16777216, 150);
        MDraw.drawShadowString(g, midX, y, text, 24, -1, 2);
        return y + 48;
    }

    /** One hero's figure, then its fairy and the labels of its pets and rider. */
    private void drawHero(Canvas g, Hero h) {
        h.anim.draw(g);
        if (h.fairy != null) h.fairy.draw(g);
        for (int k = 0; h.pets != null && k < h.pets.length; k++) {
            if (h.pets[k] != null) h.pets[k].draw(g);
        }
        if (h.rider != null) h.rider.draw(g);
    }

    /** Everything a hero, its pets and its robots have fired. */
    private void drawHeroShots(Canvas g, Hero h) {
        for (int k = 0; h.Lei != null && k < h.Lei.length; k++) {
            if (h.Lei[k] != null) h.Lei[k].draw(g);
        }
        for (int k = 0; h.Lei2 != null && k < h.Lei2.length; k++) {
            if (h.Lei2[k] != null) h.Lei2[k].draw(g);
        }
        for (int k = 0; h.pets != null && k < h.pets.length; k++) {
            Pet p = h.pets[k];
            for (int j = 0; p != null && p.mslPool != null && j < p.mslPool.length; j++) {
                if (p.mslPool[j] != null) p.mslPool[j].draw(g);
            }
            for (int j = 0; p != null && p.mslPool2 != null && j < p.mslPool2.length; j++) {
                if (p.mslPool2[j] != null) p.mslPool2[j].draw(g);
            }
        }
        Engineering[] robots = {h.rb, h.rb2, h.rb3};
        for (int k = 0; k < 3; k++) {
            Engineering r = robots[k];
            for (int j = 0; r != null && r.live && r.missiles != null && j < r.missiles.length; j++) {
                if (r.missiles[j] != null) r.missiles[j].draw(g);
            }
        }
    }

    /**
     * The HUD over play, with each button at the rectangle onTouchEvent tests for it: hero health
     * and rage, gold and gems, the menu buttons, mini map, quest list, rider, auto, event and chat
     * buttons in states 0 and 1, then the auto-battle toolbar or the potion, skill, attack, bomb
     * and shortcut buttons.
     */
    private void drawHud(Canvas g) {
        // Health and rage follow _displayHp and displayRage, which Hero eases toward the real values.
        MDraw.drawStat2(g, 20, 20, 250, 24, MMain.getPercent(250, (int) hero._displayHp, (int) hero.maxHp), -65536);
        MDraw.drawStat2(g, 20, 56, 250, 14, MMain.getPercent(250, hero.displayRage, hero.rageMax), -16744193);
        MDraw.drawShadowString(g, 30, 32, "Lv." + MMain.heroLv, 18, -1, 0);
        drawGem(g, true, true);
        if (gameState <= 1) {
            // five per row, 100 apart with 90 between rows; menu type 4 is the auto-battle switch
            for (int i = 0; i < menuBtnCnt; i++) {
                drawHudBtn(g, RES.rects[14], i % 5 * 100, i / 5 * 90, Data.menuOrder[i] == 4 && autoBattle, null);
            }
            // the auto-battle rows cover the mini map, which rects[71] opens only without them
            if (!autoBattle) drawMap(g);
            drawQuest(g);
            if (MMain.RIDER_NO != -1) drawHudBtn(g, RES.rects[51], 0, 0, MMain.GET_ON, null);
            drawHudBtn(g, RES.rects[30], 0, 0, MMain.ON_AUTO, "AUTO");
            if (Data.serverFlags[3] && MMain.EVENT_STATE == 1) drawHudBtn(g, RES.rects[150], 0, 0, true, null);
            drawHudBtn(g, RES.rects[93], 0, 0, chatOpen, null);
        }
        if (autoBattle) {
            // four toolbar buttons 120 apart, sliding up as autoBarOffset reaches 500
            for (int i = 0; i < 4; i++) {
                drawHudBtn(g, RES.rects[138], i * 120, 500 - autoBarOffset, false, null);
            }
            return;
        }
        if (gameState <= 1) {
            drawHudBtn(g, RES.rects[29], 0, 0, MMain.ON_POTION, "" + Data.totItem[MMain.setPotionId + 5]);
        }
        // skill bar tabs: rects[100] picks bar 0 and the area 80 to its right bar 1
        for (int k = 0; k < 2; k++) {
            drawHudBtn(g, RES.rects[100], k * 80, 0, MMain.SKILL_TAG == k, "" + (k + 1));
        }
        drawHudBtn(g, RES.rects[1], 0, 0, false, "ATK");
        if (!MMain.GET_ON) {
            // six skill slots 90 apart, read from the bar SKILL_TAG picks
            for (int slot = 0; slot < 6; slot++) {
                drawHudBtn(g, RES.rects[4], slot * 90, 0, false, null);
                byte type = MMain.SKILL_TAG == 0 ? Data.skillSlot0[slot] : Data.skillSlot1[slot];
                if (type > -1) {
                    hero.skills[type].draw(g, midX + MMain.touchAdtWidth - 105 + slot * 90, midY + 305);
                }
            }
            if (MMain.BOMB_NO != -1) drawHudBtn(g, RES.rects[115], 0, 0, false, "" + Data.extraFlags[MMain.BOMB_NO + 5]);
        }
        if (MMain.SHORTSKILL_NO >= 0 && MMain.SHORTSKILL_NO < 15) {
            drawHudBtn(g, RES.rects[133], 0, 0, false, null);
            hero.skills[MMain.SHORTSKILL_NO].draw(g, midX + MMain.touchAdtWidth + 560, midY + 20);
        }
    }

    /** A HUD button drawn plainly over its touch rectangle r, moved by dx and dy, with a label. */
    private void drawHudBtn(Canvas g, int[] r, float dx, float dy, boolean on, String label) {
        float x = midX + MMain.touchAdtWidth + r[0] + dx;
        float y = midY + r[1] + dy;
        MDraw.drawRoundRect(g, x, y, r[2], r[3], 15, on ? -11273727 : -16777216, 120);
        MDraw.drawStrokeRect(g, x, y, r[2], r[3], 2, -1, 80);
        MDraw.drawShadowString(g, x + r[2] / 2, y + r[3] / 2, label, 22, -1, 2);
    }
	
  /**
   * Draws the raid summary over a dimmed screen: a header with a rotating image and label,
   * lastHighScore, five columns and a confirm button. Each column shows its gem amount from
   * Data.raidGemTable[raidIdx], so that row needs at least five entries.
   */
  private void drawRadePop(Canvas g)
  {
    MDraw.fillRect(g, 0, 0, MMain.scrWW, MMain.scrH, -16777216, 150);
    float p_y = midY - 240.0F;
    MDraw.drawOutBox(g, midX, p_y, 860, 520, -3821680);
    MDraw.drawInBox(g, midX - 430 + 20.0F, midY - 120.0F, 820, 300, 15, -12900587, true);

    float p_x = midX - 250.0F - 40.0F;
    float py = p_y + 60.0F;

    MDraw.drawRoundRect(g, p_x, py - 40.0F, 80, 80, 10, -16777216, 150);
    MDraw.drawRotate(g, midX - 250.0F, py, stateCount * 8, 2.0F, 200, globalImg[11], false);

    // effectCount is zero-based here, so a value of 0 is shown as 1.
    MDraw.drawString(g, midX - 250.0F, p_y + 70.0F, effectCount + 1 + strInfo[45], 35, Data.textColors[1], 2);

    MDraw.drawRoundRect(g, midX + 20.0F, p_y + 40.0F, 240, 50, 10, -16777216, 150);

    MDraw.drawString(g, midX + 100.0F, p_y + 70.0F, strInfo[23], 26, -77567, 1);
    MDraw.drawString(g, midX + 105.0F, p_y + 70.0F, lastHighScore + "", 24, -1, 0);

    // Columns are centred at midX-320, -160, 0, +160 and +320. The divider is offset by -80 so it
    // falls between two columns, and none is drawn before the first.
    for (int i = 0; i < 5; i++) {
      if (i > 0)
      {
        MDraw.drawRoundRect(g, midX - 320 - 80 + i * 160, midY - 100.0F, 2, 260, 1, -1, 50);
      }

      MDraw.drawScaleImage(g, midX - 320 + i * 160, p_y + 190.0F, imgItem[1], 0.8F, 0, 0);
      MDraw.drawString(g, midX - 320 + i * 160, p_y + 240.0F, Data.raidGemTable[raidIdx][i] + "", 26, -1, 2);

      int ii = i + 1;
      String sn = ii + strInfo[45];

      // Only the column whose index equals effectCount gets the brighter text colour, marking the
      // current step.
      if (i == effectCount)
      {
        MDraw.drawString(g, midX - 320 + i * 160, p_y + 150.0F, sn, 26, -1, 2);
      }
      else
      {
        MDraw.drawString(g, midX - 320 + i * 160, p_y + 150.0F, sn, 26, -4473925, 2);
      }

      int lo = itemIds[i];

      // For example, lo = 40 draws group 2, offset 4. The flag passed to drawEquip is true
      // whenever this is not a boss stage.
      if (lo != -1)
      {
        MDraw.drawScaleImage(g, midX - 320 + i * 160, p_y + 330.0F, imgGradeBox[0], 0.9F, 0, 0);
        MDraw.drawEquip(g, lo / 18, lo % 18, midX - 320 + i * 160, p_y + 270.0F, 0.7F, !isBossStage, false);
      }
    }
    
    MDraw.drawScaleImage(g, midX, p_y + 520 - 60.0F, imgButton[2], 1.0F, 0, 0);
    MDraw.drawString(g, midX, p_y + 520 - 40.0F, strGlobal[0], 30, -1, 2);
  }

  /**
   * Every call also advances ratePopCnt, so the popup closes itself after a fixed number of frames
   * even without input.
   */
  private void drawRatePopup(Canvas g)
  {
    ratePopCnt += 1;

    // Starting from 0, the 301st draw pushes the counter past 300, resets it and clears onRatePop.
    if (ratePopCnt > 300) {
      ratePopCnt = 0;
      onRatePop = false;
    }
    MDraw.fillRect(g, 0, 0, MMain.scrWW, MMain.scrH, -16777216, 50);

    // The 560x400 panel has its top-left corner at (midX-280, midY-250). Its border is four
    // 5-pixel strips drawn as separate rectangles.
    float tx = midX - 280;
    float ty = midY - 50.0F - 200;

    MDraw.fillRect(g, tx, ty, 560, 400, -16777216, 180);
    MDraw.fillRect(g, tx, ty, 560, 5, -1, 150);
    MDraw.fillRect(g, tx, ty + 400 - 5.0F, 560, 5, -1, 150);
    MDraw.fillRect(g, tx, ty + 5.0F, 5, 390, -1, 150);
    MDraw.fillRect(g, tx + 560 - 5.0F, ty + 5.0F, 5, 390, -1, 150);

    MDraw.drawString(g, midX, ty + 60.0F, strGlobal[20], 30, -1, 2);

    for (int i = 0; i < 5; i++) {
      float pos_x = midX - 200.0F + i * 100;
      float pos_y = midY - 100.0F;

      // Icons with an index below rateStars are full size and opaque. With rateStars = 3, the
      // first three are drawn that way and the last two at 0.9 scale with alpha 50.
      if (i < rateStars) {
        MDraw.drawScaleImage(g, pos_x, pos_y, globalImg[43], 1.0F, 255);
      }
      else
      {
        MDraw.drawScaleImage(g, pos_x, pos_y, globalImg[43], 0.9F, 50);
      }

    }

    // The two buttons appear only once rateSelected is set; until then the popup shows only the
    // title and icons.
    if (rateSelected)
    {
      float yys = midY + 100.0F;
      MDraw.drawSatuImage(g, midX - 150, yys, imgButton[2], 0, 2);
      MDraw.drawString(g, midX - 150, yys - 30.0F, strGlobal[21], 32, -1, 2);

      MDraw.drawImage(g, midX + 150, yys, imgButton[2], 0, 2);
      MDraw.drawString(g, midX + 150, yys - 30.0F, strGlobal[22], 34, -1, 2);
    }
  }
 
  /**
   * Builds six equipment grades for an AI opponent around the player's Data.equipNo[0]. That
   * base is first clamped, so 20 becomes 15 and 0 becomes 1. Each slot is the base minus one plus
   * MMain.getRandomInt(3). For stage 3, slot 0 is pinned to the base itself.
   */
  private byte[] getAiEquip(byte stage)
  {
    byte maxY = 15;
    byte[] ai = new byte[6];
    byte effectY = Data.equipNo[0];

    if (effectY > maxY)
    {
      effectY = maxY;
    }
    else if (effectY == 0)
    {
      effectY = 1;
    }

    if (stage == 3)
    {
      for (int i = 0; i < 6; i++)
      {
        if (i == 0)
        {
          ai[i] = effectY;
        }
        else
        {
          ai[i] = (byte)(effectY - 1 + MMain.getRandomInt(3));
        }

      }

    }
    else
    {
      for (int i = 0; i < 6; i++)
      {
        ai[i] = (byte)(effectY - 1 + MMain.getRandomInt(3));
      }
    }

    return ai;
  }
  
  private float getEvencenterXY(float xy) {
    return xy * MMain.scrH / MMain.scrH2;
  }

  /**
   * Returns a reward id. mto 6 gives a 200-range id from PET_NO, mto 7 a 300-range id from
   * FAIRY_NO, and any other value mto*18 plus a grade.
   */
  private int getLaunchReward(byte mto)
  {
    int r = 0;

    if (mto == 6)
    {
      // With no pet (-1) the id is 201. Below 8 the number is shifted by one, so PET_NO 3 gives
      // 204, while PET_NO 9 gives 209.
      if (MMain.PET_NO == -1) {
        r = 201;
      }
      else if (MMain.PET_NO < 8)
      {
        r = 200 + MMain.PET_NO + 1;
      }
      else
      {
        r = MMain.PET_NO + 200;
      }

    }
    else if (mto == 7)
    {
      if (MMain.FAIRY_NO == -1) {
        r = 301;
      }
      else if (MMain.FAIRY_NO < 8)
      {
        r = 300 + MMain.FAIRY_NO + 1;
      }
      else
      {
        r = MMain.FAIRY_NO + 300;
      }

    }
    else
    {
      // mto is used as an index into Data.equipNo, so it must be valid there. A grade of -1
      // yields the group's base id, mto*18.
      byte et = Data.equipNo[mto];

      if (et == -1) {
        r = mto * 18;
      }
      else
      {
        // A grade of 10 or more always keeps the current grade, capped at 11, so mto 2 with grade
        // 12 gives 47. Below 10 a random roll decides between the current grade and one higher, so
        // grade 4 in group 2 gives 40 or 41.
        if ((et >= 10) || (MMain.getRandomInt(5) >= 3)) {
          if (et > 11) {
            et = 11;
          }

          r = mto * 18 + et;
        }
        else
        {
          r = mto * 18 + et + 1;
        }

      }

    }

    return r;
  }

  /**
   * Above level 19 the reward is 30 per STAGE_NO, capped at 400: stage 10 gives 300 and stage 20
   * gives 400. Lower levels always get 70.
   */
  private int getLvupGem(int lv)
  {
    int rgem = 0;

    if (lv > 19)
    {
      rgem = 30 * MMain.STAGE_NO;
      if (rgem > 400)
        rgem = 400;
    }
    else
    {
      rgem = (byte)(7 * 10);
    }

    return rgem;
  }

  /**
   * Counts how many levels of stat idx MMain.TOT_GOLD would buy. It subtracts the cost of each
   * next level, fetching the cost at the new level after every step. With gold 200 and two costs
   * of 100, the gold goes 200, 100, 0 and the method returns 2. Zero gold returns 0.
   */
  private int getStatUpVal(int idx)
  {
    int rval = Data.statLv[idx];
    float sc = MMain.TOT_GOLD;
    float cost = MCanvas.getStatUpCost(idx, Data.statLv[idx]);

    while (sc > 0.0F)
    {
      sc -= cost;
      rval++;
      cost = MCanvas.getStatUpCost(idx, rval);
    }

    return rval - Data.statLv[idx];
  }

  /**
   * Pays out quest idx if its progress meets the goal. Type 0 reads questProgress/questGoals, type
   * 2 the sub-quest tables and type 3 getSkillQuestVal. Returns 0 after a payout and 4 when the
   * goal isn't reached; the goal z must be nonzero.
   */
  private byte resetQuest(int type, int idx)
  {
    int y = Data.questProgress[idx];
    int z = Data.questGoals[(idx * 2)];
    int gp = Data.questGoals[(idx * 2 + 1)];
    byte r = 0;

    if (type == 2)
    {
      // Progress and goal are both scaled by 3 and progress is capped at the goal, so a type 2
      // quest completes at most once (s = 1).
      y = Data.subQuestProgress[idx] * 3;
      z = Data.subQuestGoals[(idx * 2)] * 3;

      if (y > z) {
        y = z;
      }

      gp = Data.subQuestGoals[(idx * 2 + 1)];
    }
    else if (type == 3)
    {
      y = getSkillQuestVal(idx, 0);
      z = getSkillQuestVal(idx, 1);
      gp = Data.skillQuestGoals[(idx * 2 + 1)];
    }

    if (y >= z)
    {
      // s counts whole completions. For type 0 with progress 25 and goal 10, s = 2, progress drops
      // to 5 and the payout is gp*2.
      int s = y / z;

      if (type == 0)
      {
        Data.questProgress[idx] -= z * s;
      }
      else if (type == 2)
      {
        // Setting progress to -1 marks the sub-quest as claimed.
        Data.subQuestProgress[idx] = -1;
      }
      else if (type == 3)
      {
        Data.quickFlags[(idx * 2)] = 0;

        // The skill quest's level is capped at 15; its progress state is reset to 0 either way,
        // and the data is saved before the menu text refreshes.
        if (Data.quickFlags[(idx * 2 + 1)] < 15) {
          Data.quickFlags[(idx * 2 + 1)]++;
        }
        MCanvas.saveQuickData();

        menu.setSkillQstStr(idx);
        chkTutorialComplete(4);
      }

      // Both bonuses are computed from baseGem, not from the running total, so they add up instead
      // of compounding. Only the Data.bonusRates[4] bonus is announced in a popup.
      int baseGem = gp * s;
      int mto = baseGem;

      if (Data.bonusRates[4] > 0)
      {
        int g2 = MMain.getPercent(baseGem, Data.bonusRates[4], 100);
        messageBox.setPopInfo2(strInfo[8] + " +" + g2);
        mto += g2;
      }

      int itemBonus = MMain.getItem2Data(5, (byte) 2, Data.goblinItems[5]);

      if (itemBonus > 0)
      {
        mto += MMain.getPercent(baseGem, itemBonus, 100);
      }

      MCanvas.resetItem((byte) 1, mto, true, true);

      // One gem visual per 10 granted, capped at 20: 45 gives 4 and 350 gives 20.
      int gemCnt = mto / 10;

      if (gemCnt > 20) gemCnt = 20;

      MCanvas.createGem(gemCnt, midX, midY, 0.5F);

      MCanvas.saveGameData();

      if (type == 0)
      {
        menu.questClearCnt += s;

        // The quest list scroll is rechecked only when the quest has no further completion
        // pending.
        if (Data.questProgress[idx] < z) {
          menu.chkQuestScrY();
        }
      }

    }
    else
    {
      r = 4;
    }

    return r;
  }
 
  /**
   * Ignored during a duel battle or when the NPC slot is empty. It also acts only when bannerTimer
   * and cooldownTimer have run out and no boss phase is active. Most branches try
   * npcs[idx].setTalk() first and fall back to their own action only when it returns false.
   */
  private void runNpcTalk(int idx)
  {
    if (MMain.IS_DUELBATTLE) return;

    if (npcs[idx] == null) return;

    if ((bannerTimer <= 0) && (!bossPhaseActive) && (cooldownTimer <= 0))
    {
      npcTalkIdx = idx;

      if ((idx == 0) || (idx == 9) || (idx == 5))
      {
        npcs[idx].setTalk();
      }
      else if (idx == 3)
      {
        if (!npcs[idx].setTalk())
        {
          // Data.talkFlags[0] makes this talk show once; saving the flag keeps it from repeating
          // after a restart.
          if (Data.talkFlags[0] == 0)
          {
            setNpcTalk(5, messageBox.getString(R.string.npc9));
            Data.talkFlags[0] = 1;
            MCanvas.saveGameData();
          }
          else if (MMain.heroLv > 10)
          {
            MCanvas.sndPlayer.playSound(Data.soundIds[4], 1.3F);
            menu.setState((byte) 7);
          }
        }

      }
      else if (idx == 14)
      {
        if (!npcs[idx].setTalk())
        {
          menu.setState((byte) 3);
        }

      }
      else if (idx == 11)
      {
        messageBox.setPopup(24, R.string.pop24, (byte) 1, 2500);

      }
      else if (idx == 10)
      {
        if (!npcs[idx].setTalk())
        {
          if (MMain.heroLv < 149) {
            messageBox.setPopInsertInfo(R.string.unlock, "Lv.150");
          }
          else
          {
            messageBox.setPopup(11, R.string.pop11, (byte) 1);
          }

          if (MMain.LANGUAGE_KR == false) {
            MCanvas.sndPlayer.playSound(31, 1.5F);
          }
        }

      }
      else if (idx == 6)
      {
        if (!npcs[idx].setTalk())
        {
          if (MMain.heroLv < 199) {
            messageBox.setPopInsertInfo(R.string.unlock, "Lv.200");
          }
          else
          {
            MCanvas.sndPlayer.playSound(67, false);
            menu.setState((byte) 10);
          }

        }

      }
      else if (idx == 7)
      {
        if (!npcs[idx].setTalk())
        {
          if (MMain.heroLv < 129) {
            messageBox.setPopInsertInfo(R.string.unlock, "Lv.130");
          }
          else if (quests[5].status < 5) {
            messageBox.setPopup(51, R.string.pop51, (byte) 0);
          }
          else
          {
            MCanvas.sndPlayer.playSound(Data.soundIds[8], 1.3F);
            menu.setState((byte) 9);
          }
        }

      }
      else if (idx == 8)
      {
        if (!npcs[idx].setTalk())
        {
          if (MMain.heroLv < 79) {
            messageBox.setPopInsertInfo(R.string.unlock, "Lv.80");
          }
          else
          {
            MCanvas.sndPlayer.playSound(Data.soundIds[9], 1.3F);
            menu.setState((byte) 14);
          }
        }

      }
      else if ((idx == 1) || (idx == 4))
      {
        npcs[idx].setTalk();

      }
      else if (idx == 2)
      {
        if (npcs[idx].quest != null)
        {
          npcs[idx].setTalk();
        }
      }
      else if ((idx == 13) && (!npcs[idx].setTalk())) {
        if (MMain.heroLv < 89) {
          messageBox.setPopInsertInfo(R.string.unlock, "Lv.90");
        }
        else if (MMain.USER_NAME == null) {
          messageBox.setPopup(83, R.string.pop83, (byte) 1);
        }
        else
        {
          menu.setState((byte) 20);
          menu.auction.start((byte) 0);
        }

      }

      // autoCnt is reset on every tap that passes the timer gate, whatever branch ran, even for an
      // index with no branch.
      autoCnt = 0;
    }
  }

 
  /**
   * aiHeroData is rebuilt from scratch on each call. If the first parse fails, the list stays
   * empty or partial, and the first missing index in the second block throws into the fallback.
   */
  private void setAiHero(String jsondata)
  {
    byte[] equpip = new byte[6];
    aiHeroData = null;
    aiHeroData = new ArrayList();

    try
    {
      JSONObject jsonObject = new JSONObject(jsondata);
      JSONArray jsonArray = jsonObject.getJSONArray("ai");

      for (int i = 0; i < jsonArray.length(); i++) {
        aiHeroData.add(jsonArray.getString(i));
      }
    }
    catch (Exception e)
    {
      System.out.println(e);
    }

    try
    {
      int spawnCount = 0;
      int initPet = 0;
      int initFairy = 0;
      int x3 = 0;
      int x4 = 0;

      // Slots 0, 1 and the last slot are left untouched. Slot i reads record i-1, so slot 2 uses
      // base 13: name at 13, level at 14, st at 15, equipment at 16-21, three stats at 22-24 and
      // ft at 25.
      for (int i = 2; i < heroCount - 1; i++)
      {
        int r = MMain.getRandomInt(10);
        // each AI hero entry spans 13 values
        int base = (i - 1) * 13;
        String mon = (String)aiHeroData.get(base);
        int lv = Integer.parseInt((String)aiHeroData.get(base + 1));
        int st = Integer.parseInt((String)aiHeroData.get(base + 2));
        int ft = Integer.parseInt((String)aiHeroData.get(base + 12));
        byte statP = 0; byte statL = 0; byte statC = 0;

        for (int t = 0; t < 6; t++) {
          equpip[t] = (byte)Integer.parseInt((String)aiHeroData.get(base + 3 + t));
        }

        for (int t = 0; t < 3; t++)
        {
          String sstr = (String)aiHeroData.get(base + 9 + t);

          if (sstr != null)
          {
            if (t == 0) {
              statP = (byte)Integer.parseInt(sstr);
            } else if (t == 1) {
              statL = (byte)Integer.parseInt(sstr);
            } else if (t == 2) {
              statC = (byte)Integer.parseInt(sstr);
            }
          }
        }

        // In room 0, p3 is 0, so every slot takes the else branch. Otherwise slots 2 to 6 use the
        // first branch.
        int p3 = MMain.ROOM_NO == 0 ? 0 : 7;

        if (i < p3)
        {
          for (int u = 0; u < 4 && Data.unlockStates[(u + 2)] != 0; u++) {}

          // On retention day 0, only the first hero in each level band gets a fixed st (7, 9, 10
          // or 11); any other hero gets 0. So a second level-60 hero gets 0.
          if (MMain.RETENTION_DAY == 0) {
            if ((50 < lv) && (lv < 70) && (initPet == 0)) {
              initPet++;
              st = 7;
            }
            else if ((69 < lv) && (lv < 90) && (initFairy == 0))
            {
              initFairy++;
              st = 9;
            }
            else if ((89 < lv) && (lv < 100) && (x3 == 0)) {
              x3++;
              st = 10;
            }
            else if ((99 < lv) && (lv < 120) && (x4 == 0)) {
              st = 11;
              x4++;
            }
            else
            {
              st = 0;
            }
          }
          else {
            // On other days, a multiple of 4 is raised by one and the result is capped at 51, so
            // 48 becomes 49 and 52 becomes 51.
            if (st % 4 == 0)
              st++;
            if (st >= 52) {
              st = 51;
            }
          }
          heroes[i] = new Hero(this, i + 1, midX, midY, lv, st, mon, equpip, (byte)(MMain.getRandomInt(2) == 0 ? 1 : 0), false, statP, statL, statC, ft);

          // stateTimer is 0 for a hero with st 0 and 1 for any other.
          if (st == 0) {
            heroes[i].stateTimer = 0;
          } else {
            heroes[i].stateTimer = 1;
          }
        } else {
          int hp = st;

          // hp is moved off multiples of 4 by lowering it, so 8 becomes 7.
          if (hp % 4 == 0) {
            hp--;
          }
          // When riderIn is set, the rider goes only to slot p3, created through createAiRider.
          int riderIn = (MMain.STAGE_NO == 0) || (r < 5) ? 1 : 0;

          if ((i == p3) && (riderIn != 0)) {
            heroes[i] = new Hero(this, i + 1, midX - 100.0F + r * 50, midY + r % 2 * 50, lv, 0, mon, equpip, (byte)-1, true, statP, statL, statC, ft);

            createAiRider(heroes[i], 5);

          }
          else if ((MMain.STAGE_NO - 1 <= hp) && (hp <= MMain.STAGE_NO + hp / 4) && (spawnCount < 1) && (MMain.STAGE_NO % 4 != 0))
          {
            // At most one hero per call is spawned with STAGE_NO and stateTimer 2. With STAGE_NO 6
            // and hp 7, the checks give 5 ≤ 7, 7 ≤ 6 + 1 and 6 % 4 ≠ 0, so it spawns.
            heroes[i] = new Hero(this, i + 1, midX - 100.0F + r * 50, midY + r % 2 * 50, lv, MMain.STAGE_NO, mon, equpip, (byte)(spawnCount == 0 ? 1 : 4), false, statP, statL, statC, ft);
            heroes[i].stateTimer = 2;
            spawnCount++;
          }
          else
          {
            // The roll r places the hero: r < 2 near the centre, 2 to 6 on a grid of 300 by 100
            // steps, and 7 or above at a fixed spot near the top left.
            if (r < 2)
            {
              heroes[i] = new Hero(this, i + 1, midX - 100.0F + r * 50, midY + r % 2 * 50, lv, hp, mon, equpip, (byte)-1, true, statP, statL, statC, ft);

            }
            else if (r < 7)
            {
              int rxIdx = MMain.getRandomInt(6);
              // The grid starts at midX-600 and midY-200, so rxIdx 2 gives a column at midX.
              float rx = midX - 600.0F + rxIdx * 300;
              int ryIdx = MMain.getRandomInt(6);
              float ry = midY - 200.0F + ryIdx * 100;
              heroes[i] = new Hero(this, i + 1, rx - 100.0F + r * 50, ry + r % 2 * 50, lv, hp, mon, equpip, (byte)-1, true, statP, statL, statC, ft);

            }
            else
            {
              heroes[i] = new Hero(this, i + 1, r * 50 - 100, 200 + r % 2 * 50, lv, hp, mon, equpip, (byte)4, false, statP, statL, statC, ft);
            }

            heroes[i].stateTimer = 0;
          }
        }

        // heroIds[i] is set to i for each slot this loop fills.
        heroIds[i] = i;
      }

    }
    catch (Exception e)
    {
      System.out.println(e);

      // Any failure, such as a non-numeric value or a missing index, logs the exception and falls
      // back to the no-argument setAiHero().
      setAiHero();

      MMain.LOG("AI HERO FAIL====================");
    }
  }

   /**
    * Rebuilds aiHeroData from the JSON "ai" array, then builds a Hero from it in the last hero
    * slot. The two try blocks are separate, so a parse failure leaves a short list; the get calls
    * in the second block then throw and are caught and logged, and no hero is built.
    */
   private void setAiHero2(String json) {
      byte[] equips = new byte[6];
      this.aiHeroData = null;
      this.aiHeroData = new ArrayList<>();

      try {
         JSONArray array = (new JSONObject(json)).getJSONArray("ai");

         for(int i = 0; i < array.length(); ++i) {
            this.aiHeroData.add(array.getString(i));
         }
      } catch (Exception e) {
         System.out.println(e);
      }

      try {
         String name = this.aiHeroData.get(0);
         int level = Integer.parseInt(this.aiHeroData.get(1));
         // Index 12 is read before the equipment loop, so a list with fewer than 13 entries fails
         // here, before any Hero is created.
         int lastValue = Integer.parseInt(this.aiHeroData.get(12));

         for(int i = 0; i < 6; ++i) {
            equips[i] = (byte)Integer.parseInt(this.aiHeroData.get(i + 3));
         }

         byte extra0 = 0;
         byte extra1 = 0;
         byte extra2 = 0;

         // Checking each value for null lets a JSON null leave that extra at 0 instead of failing
         // parseInt.
         for(int i = 0; i < 3; ++i) {
            String value = this.aiHeroData.get(i + 9);
            if (value != null) {
               switch(i) {
               case 0:
                  extra0 = (byte)Integer.parseInt(value);
                  break;
               case 1:
                  extra1 = (byte)Integer.parseInt(value);
                  break;
               case 2:
                  extra2 = (byte)Integer.parseInt(value);
               }
            }
         }

         int stage;
         // Stage numbers that are multiples of 4 are moved up by one, for example STAGE_NO 8 gives
         // stage 9, while 7 stays 7.
         if (MMain.STAGE_NO % 4 == 0) {
            stage = MMain.STAGE_NO + 1;
         } else {
            stage = MMain.STAGE_NO;
         }

         Hero[] heroList = this.heroes;
         int slot = this.heroCount - 1;
         int heroNo = this.heroCount;
         float baseX = MCanvas.midX - 300.0F;
         // The position is picked on a grid: with random factor k the x is midX - 300 + 150k, so k
         // = 2 puts the hero at midX, and the y steps by 50 from midY - 100.
         float posX = (float)(MMain.getRandomInt(5) * 150) + baseX;
         float posY = MCanvas.midY - 100.0F + (float)(MMain.getRandomInt(5) * 50);
         int direction;
         if (MMain.getRandomInt(2) == 0) {
            direction = 1;
         } else {
            direction = 0;
         }

         heroList[slot] = new Hero(this, heroNo, posX, posY, level, stage, name, equips, (byte)direction, false, extra0, extra1, extra2, lastValue);
         if (MMain.getRandomInt(2) == 0) {
            this.heroes[this.heroCount - 1].closeEyes = 1;
         } else {
            this.heroes[this.heroCount - 1].closeEyes = 2;
         }

         // Keeps heroIds in step with heroes, so the new slot maps to itself.
         this.heroIds[this.heroCount - 1] = this.heroCount - 1;
      } catch (Exception e) {
         System.out.println(e);
         MMain.LOG("AI HERO 2 FAIL====================");
      }
   }

   /**
    * Works out which boss-fight tips apply to the player. Nothing happens below hero level 20. All
    * flags are cleared first, so flags left from an earlier boss do not carry over.
    */
   private void setBossBattleTip() {
      if (MMain.heroLv < 20) {
         return;
      }

      this.messageBox.resetPop();
      this.bossTipPending = true;
      this.isQuestDone = true;
      this.bossTips = this.getResources().getStringArray(R.array.strBossTip);

      for(int i = 0; i < this.bossTipFlags.length; ++i) {
         this.bossTipFlags[i] = false;
      }

      // Flag 0 is set when menu.canLvup returns 0 for type 0. The other flags depend on item
      // counts, missing unlocks, skill 9, and level thresholds of 30 and 80 combined with an unset
      // bomb or robot slot.
      if (this.menu.canLvup((byte)0, 0, false) == 0) {
         this.bossTipFlags[0] = true;
      }

      if (Data.totItem[2] > 0) {
         this.bossTipFlags[1] = true;
      }

      if (!Data.bufOn[2] || !Data.bufOn[3]) {
         this.bossTipFlags[2] = true;
      }

      if (this.hero.skills[9].unlocked) {
         this.bossTipFlags[3] = true;
      }

      if (MMain.heroLv > 30) {
         this.bossTipFlags[4] = true;
      }

      if (MMain.heroLv > 80 && MMain.BOMB_NO == -1) {
         this.bossTipFlags[5] = true;
      }

      if (MMain.heroLv > 80 && MMain.ROBOT_NO == -1) {
         this.bossTipFlags[6] = true;
      }
   }

   /**
    * Prepares a boss encounter for monster id monId. bossId is monId - 100, so 101 gives boss 1,
    * and it indexes both Data.bossSkill and the "boss/f" background.
    */
   private void setBossSkillTip(int monId) {
      // For boss 101 on stage index 0, an NPC line plays once, when quest 2 or 3 has status 3;
      // bossEventDone stops it from repeating.
      if (monId == 101 && this.stageIdx == 0) {
         Quest[] questList = this.quests;
         if ((questList[2].status == 3 || questList[3].status == 3) && !this.bossEventDone) {
            this.setNpcTalk(8, this.messageBox.getString(R.string.npcEye0));
            this.bossEventDone = true;
         }
      }

      this.bossPending = true;
      this.bossPhaseActive = true;
      this.bossSkillPhase = 1;
      this.bossId = monId - 100;
      this.bossSkillData = new byte[3];
      this.bossHelpText1 = MCanvas.getMonHelp(monId, (byte)0);
      this.bossHelpText2 = MCanvas.getMonHelp(monId, (byte)1);
      // The new byte[3] above is replaced here by the row from Data.bossSkill, so this field
      // refers to that shared row. Each row needs at least three entries for the count below.
      this.bossSkillData = Data.bossSkill[this.bossId];
      this.bossSkillCount = 0;

      // Counts the non-zero skill ids among the first three, for example {4,0,7} gives
      // bossSkillCount 2.
      for(int i = 0; i < 3; ++i) {
         if (this.bossSkillData[i] != 0) {
            ++this.bossSkillCount;
         }
      }

      this.bgBitmap2 = MMain.loadImage("boss/f" + this.bossId);
      MCanvas.sndPlayer.playSound(21, false);
   }

   /**
    * Places the camera scroll, the spawn base and the hero for the current boss layout. Once
    * camTimer reaches 100, only the hero and spawn base are re-centred and the scroll is left as
    * it is. Otherwise bossSkillIndex picks a corner or edge: 5 scrolls to the top-left and moves
    * the spawn base half a map width to the right, and 6 does the mirror image on the right.
    */
   private void setCam() {
      if (this.camTimer >= 100) {
         this.hero.secenterXY(MCanvas.midX, MCanvas.midY + 300.0F);
         this.spawnBaseX = MCanvas.midX;
         this.spawnBaseY = MCanvas.midY + 50.0F;
      } else if (this.bossSkillIndex == 4) {
         this.scrollX = this.mapWidth / 2.0F;
         this.scrollY2 = 300.0F;
         this.spawnBaseX = MCanvas.midX;
         this.spawnBaseY = MCanvas.midY + 100.0F;
         this.hero.secenterXY(MCanvas.midX, MCanvas.midY + 100.0F);
         this.hero.mapX = 1400.0F;
         this.hero.mapY = MCanvas.midY + this.scrollY2;
      } else if (this.bossSkillIndex == 5) {
         this.scrollX = 0.0F;
         this.scrollY2 = 0.0F;
         this.spawnBaseX = MCanvas.midX + this.mapWidth / 2.0F;
         this.spawnBaseY = MCanvas.midY + 100.0F + 300.0F;
         this.hero.secenterXY(300.0F, 300.0F);
         this.hero.mapX = 300.0F;
         this.hero.mapY = 300.0F;
      } else if (this.bossSkillIndex == 6) {
         this.scrollX = this.mapWidth;
         this.scrollY2 = 0.0F;
         this.spawnBaseX = MCanvas.midX - this.mapWidth / 2.0F;
         this.spawnBaseY = MCanvas.midY + 100.0F + 300.0F;
         this.hero.secenterXY((float)(MMain.scrW - 300 - 300), 300.0F);
         this.hero.mapX = 2000.0F;
         this.hero.mapY = 300.0F;
      } else if (this.bossSkillIndex == 1) {
         this.scrollX = 0.0F;
         this.scrollY2 = 300.0F;
         this.spawnBaseX = MCanvas.midX + this.mapWidth / 2.0F;
         this.spawnBaseY = MCanvas.midY + 100.0F;
         this.hero.secenterXY(500.0F, MCanvas.midY);
         this.hero.mapX = 500.0F;
         this.hero.mapY = MCanvas.midY + this.scrollY2;
      } else if (this.bossSkillIndex == 0) {
         this.scrollX = this.mapWidth;
         this.scrollY2 = 300.0F;
         this.spawnBaseX = MCanvas.midX - this.mapWidth / 2.0F;
         this.spawnBaseY = MCanvas.midY + 100.0F;
         this.hero.secenterXY((float)(MMain.scrW - 300 - 200), MCanvas.midY);
         this.hero.mapX = 2060.0F;
         this.hero.mapY = MCanvas.midY + this.scrollY2;
      } else if (this.bossSkillIndex == 2) {
         this.scrollX = this.mapWidth / 2.0F;
         this.scrollY2 = 0.0F;
         this.spawnBaseX = MCanvas.midX;
         this.spawnBaseY = MCanvas.midY + 100.0F + 300.0F;
         this.hero.secenterXY(MCanvas.midX, 400.0F);
         this.hero.mapX = 1400.0F;
         this.hero.mapY = 400.0F;
      } else if (this.bossSkillIndex == 3) {
         this.scrollX = this.mapWidth / 2.0F;
         this.scrollY2 = this.mapHeight;
         this.spawnBaseX = MCanvas.midX;
         this.spawnBaseY = MCanvas.midY + 100.0F - 300.0F;
         this.hero.secenterXY(MCanvas.midX, (float)(MMain.scrH - 300));
         this.hero.mapX = 1400.0F;
         this.hero.mapY = 1100.0F;
      }

   }

   /**
    * Applies a coupon whose number arrives as a decimal string, so parseInt throws if the text is
    * not a number. An already used coupon only shows a warning. Otherwise the reward triple at
    * couponNo * 3 is read, for example coupon 2 reads entries 6, 7 and 8.
    */
   private void setCouponResult(String result) {
      int couponNo = Integer.parseInt(result);
      if (Data.couponUsed[couponNo] == 1) {
         this.messageBox.setWarning(R.string.warn20);
      } else {
         this.couponState = 1;
         int[] rewards = Data.couponRewards;
         int base = couponNo * 3;
         this.couponType = rewards[base];
         this.couponItemValue = rewards[base + 1];
         this.couponAmount = rewards[base + 2];
         if (this.couponType == 0) {
            MCanvas.resetItem((byte)1, this.couponAmount, true, true);
         } else if (this.couponType == 3) {
            Data.totRider[this.couponItemValue]++;
            if (MMain.RIDER_NO == -1) {
               MMain.RIDER_NO = (byte)this.couponItemValue;
            }

            this.hero.setRiderBody();
            this.createRider(false);
            MCanvas.saveItemData();
         }

         // The coupon is marked used and saved for every reward type, not only types 0 and 3.
         Data.couponUsed[couponNo] = 1;
         MCanvas.saveGameData();
      }
   }

   /**
    * Starts (true) or ends (false) a flock phase. feverMode takes the argument before any guard
    * runs. A start only proceeds when gameState is 1 and no cooldown, NPC talk, popup, lock or
    * boss lock is active.
    */
   private void setFlock(boolean start) {
      this.feverMode = start;
      if (start) {
         if (this.actionCooldown > 0) {
            return;
         }

         if (this.gameState != 1) {
            return;
         }

         if (this.cooldownTimer > 0 || MMain.isNpcTalking || this.busy2 || this.bossLock || this.menu.state != -1 || this.locked) {
            return;
         }

         MCanvas.blinkEffCnt2 = 1;
         this.actionCooldown = 1;
         this.flockTime = 0;
         this.feverMode = true;
         this.messageBox.setScrString(R.string.warn33, 0, -1, -65536);
         MCanvas.sndPlayer.playSound(52, false);
         // The flock direction depends on which side of the spawn base the hero stands: left gives
         // 0, right or equal gives 1.
         if (this.hero.mapX < this.spawnBaseX) {
            this.flockDirection = 0;
         } else {
            this.flockDirection = 1;
         }
      } else {
         this.bonusCounter = 0;
         this.feverMode = false;
         this.actionCooldown = 0;
         this.beamTimer = 0;
         float percent;
         if (MMain.heroLv < 20) {
            this.flockTime = 750;
            this.dungeonLevel = 15;
         } else {
            // When the flock ends, the next flockTime comes from the battle-stat ratio, capped at
            // 1000, minus 200, times 3, with a floor of 1200. For example, 1000 gives 2400, while
            // 500 gives 900 and is raised to 1200. Any ratio below 600 therefore ends at 1200.
            percent = MMain.getPercentFloat(1000.0F, MMain.BATTLE_STAT, Data.stagePower[this.stageIdx]);
            if (percent > 1000.0F) {
               percent = 1000.0F;
            }

            percent -= 200.0F;
            // The cast happens before the multiply, so the fraction is dropped first.
            this.flockTime = (int)percent * 3;
            if (this.flockTime < 1200) {
               this.flockTime = 1200;
            }

            this.dungeonLevel = 30;
         }
      }

   }

   /**
    * Opens a free chest of the given type and returns true when it opens. It returns false during
    * a boss lock or while any popup, busy state or cooldown is active. The chest is created just
    * below the screen at scrH + 120, and isQuestDone is cleared.
    */
   private boolean setFreeChest(byte boxType) {
      if (this.bossLock) {
         return false;
      } else if (this.menu.state == -1 && !this.busy2 && this.cooldownTimer <= 0 && this.actionCooldown <= 0) {
         this.menu.setState((byte)3);
         this.menu.setSubState((byte)4);
         this.menu.createBox(boxType, MCanvas.midX, (float)(MMain.scrH + 120));
         this.menu.boxReady = false;
         MCanvas.blinkEffCnt2 = 1;
         this.setGood(MCanvas.midY);
         this.createFlower();
         this.isQuestDone = false;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Starts a hero speech bubble. It is skipped during active state, boss waiting, auto movement,
    * or before the language data is ready. talkTimer = 1 starts the bubble timer, and the text is
    * stored as a char array.
    */
   private void setHeroTalk(String talk) {
      if (this.isActive) {
         return;
      }

      if (this.bossWaitTimer > 0) {
         return;
      }

      if (this.autoMoveTimer > 0) {
         return;
      }

      if (!MMain.READY_LANGUAGE) {
         return;
      }

      this.talkTimer = 1;
      this.talkChars = null;
      System.gc();
      this.talkChars = talk.toCharArray();
   }

   /**
    * Maps an unlock index to its info popup string. Only 0, 1, 3 to 9, 11, 12, 26, 33, 34, 36, 38
    * and 39 have a popup; any other index shows nothing.
    */
   private void setLvupPop(int index) {
      if (index != 0) {
         if (index != 1) {
            if (index != 11) {
               if (index != 12) {
                  if (index != 26) {
                     if (index != 36) {
                        if (index != 33) {
                           if (index != 34) {
                              if (index != 38) {
                                 if (index != 39) {
                                    switch(index) {
                                    case 3:
                                       this.messageBox.setPopInfo(R.string.pinfo3);
                                       break;
                                    case 4:
                                       this.messageBox.setPopInfo(R.string.pinfo4);
                                       break;
                                    case 5:
                                       this.messageBox.setPopInfo(R.string.pinfo5);
                                       break;
                                    case 6:
                                       this.messageBox.setPopInfo(R.string.pinfo6);
                                       break;
                                    case 7:
                                       this.messageBox.setPopInfo(R.string.pinfo7);
                                       break;
                                    case 8:
                                       this.messageBox.setPopInfo(R.string.pinfo8);
                                       break;
                                    case 9:
                                       this.messageBox.setPopInfo(R.string.pinfo9);
                                    }
                                 } else {
                                    this.messageBox.setPopInfo(R.string.pinfo39);
                                 }
                              } else {
                                 this.messageBox.setPopInfo(R.string.pinfo38);
                              }
                           } else {
                              this.messageBox.setPopInfo(R.string.pinfo34);
                           }
                        } else {
                           this.messageBox.setPopInfo(R.string.pinfo33);
                        }
                     } else {
                        this.messageBox.setPopInfo(R.string.pinfo36);
                     }
                  } else {
                     this.messageBox.setPopInfo(R.string.pinfo26);
                  }
               } else {
                  this.messageBox.setPopInfo(R.string.pinfo12);
               }
            } else {
               this.messageBox.setPopInfo(R.string.pinfo11);
            }
         } else {
            this.messageBox.setPopInfo(R.string.pinfo1);
         }
      } else {
         this.messageBox.setPopInfo(R.string.pinfo0);
      }

   }

   /**
    * Loads one frame set per monster id, with rows in the same order as monIds. Ids of 300 and
    * above use "mon/" with the id as is. Ids below 100 use "mon/", except on stage indices of 100
    * and above, where ids from 70 map to "mon2/" minus 70, so 75 becomes mon2/5. Ids from 100 up
    * to 299 use "boss/m" minus 100, so 103 becomes boss/m3.
    */
   private void setMonImgBuffer(int[] monIds) {
      int count = monIds.length;
      this.monImages = null;
      System.gc();
      this.monImages = new Bitmap[count][];

      for(int i = 0; i < count; ++i) {
         String path = "mon/";
         int imageNo;
         if (monIds[i] >= 300) {
            imageNo = monIds[i];
         } else if (monIds[i] < 100) {
            if (this.camTimer >= 100 && monIds[i] >= 70) {
               imageNo = monIds[i] - 70;
               path = "mon2/";
            } else {
               imageNo = monIds[i];
            }
         } else {
            imageNo = (byte)(monIds[i] - 100);
            path = "boss/m";
         }

         // Field 9 of the monster data gives the number of frames to load for that id.
         int frameCount = MCanvas.getMonData(monIds[i], (byte)9);
         this.monImages[i] = MMain.loadMonImages(path + imageNo, frameCount);
      }

   }

   /**
    * Records a new ranking position. Only for ranking type 3 are the old rank kept in fadeStep,
    * the new one saved, and a nonzero rank of 1 to 3 reported through task 22 with the user id.
    */
   private void setMyRank(int rank) {
      if (MMain.RANKING_TYPE == 3) {
         this.eventStep = 1;
         this.fadeStep = MMain.MY_RANK;
         this.currentRank = rank;
         MMain.MY_RANK = rank;
         MCanvas.saveQuickData();
         if (rank != 0 && rank < 4) {
            MyGame.startTask((byte)22, "id=" + MMain.USER_ID, "rank=" + rank, null);
         }
      } else {
         this.currentRank = rank;
      }

   }

   /**
    * Shows (true) or hides (false) the newbie pack offer and returns whether it is now visible. It
    * is shown only from stage 9, when pack 0 has not been bought and playCounts[0] is at most 10.
    * Hiding drops both images, and the method always returns false in that case.
    */
   private boolean setNewbiePack(boolean show) {
      if (show) {
         if (MMain.STAGE_NO < 9) {
            return false;
         }

         if (Data.packageSale[0] == 1) {
            return false;
         }

         if (Data.questProgress[0] > 10) {
            return false;
         }

         this.endingTimer = 1;
         this.newbieGradeImage = MMain.loadImage("grade2");
         this.cloudImg = MMain.loadImage("etc1");
         MCanvas.sndPlayer.playSound(50, false);
         MCanvas.blinkEffCnt = 1;
         show = true;
      } else {
         this.endingTimer = 0;
         this.newbieGradeImage = null;
         this.cloudImg = null;
         System.gc();
         show = false;
      }

      return show;
   }

   /**
    * Chooses what the loading tip shows and fills stepCnt, dragHold, and helpText or tipLines.
    * bannerImg is cleared first, so only mode 2 leaves a banner loaded.
    */
   private void setTip() {
      this.bannerImg = null;
      int value = this.stageIdx;
      // Stage indices 1, 2, 5, 6 and 9 always show their own item description (mode 4), and so
      // does any stage while STAGE_NO is below 7.
      if (value != 1 && value != 2 && value != 5 && value != 6 && value != 9) {
         if (MMain.STAGE_NO < 7) {
            this.stepCnt = 4;
         } else if (value % 4 == 2) {
            value = MMain.heroLv;
            if (value < 140) {
               this.stepCnt = 2;
            } else {
               this.stepCnt = 3;
               // The tip pool grows with level: for example, with 20 tips, level 150 gives 30 % 20
               // + 1 = 11 candidates.
               this.dragHold = MMain.getRandomInt(value / 5 % MCanvas.strTip.length + 1);
               this.tipLines = MCanvas.strTip[this.dragHold].split("\n");
            }
         } else {
            // A roll of 0 to 2 gives random tip lines, and 3 to 5 gives an item. A roll of 6 to 9
            // gives roll % 3 below level 140 (6 gives 0, 8 gives 2), or roll % 2 from level 140
            // on, which never gives the banner mode.
            value = MMain.getRandomInt(10);
            if (value < 3) {
               this.stepCnt = 3;
               this.dragHold = MMain.getRandomInt(MMain.heroLv / 5 % MCanvas.strTip.length + 1);
               this.tipLines = MCanvas.strTip[this.dragHold].split("\n");
            } else if (value < 6) {
               this.stepCnt = 4;
            } else if (MMain.heroLv < 140) {
               this.stepCnt = value % 3;
            } else {
               this.stepCnt = value % 2;
            }
         }
      } else {
         this.stepCnt = 4;
      }

      // Mode 3 has no case below because its tipLines were already set above.
      value = this.stepCnt;
      if (value == 0) {
         this.dragHold = MMain.getRandomInt(15);
         this.helpText = this.messageBox.getString((byte)2, this.dragHold + 6);
      } else if (value == 1) {
         this.dragHold = MMain.getRandomInt(29);
         this.helpText = this.messageBox.getString((byte)7, this.dragHold);
      } else if (value == 2) {
         // Level thresholds 30, 80, 110 and 130 pick banners tt0 to tt4, each paired with a fixed
         // tip index.
         value = MMain.heroLv;
         if (value < 30) {
            this.dragHold = 20;
            this.bannerImg = MMain.loadImage("tt0");
         } else if (value < 80) {
            this.dragHold = 21;
            this.bannerImg = MMain.loadImage("tt1");
         } else if (value < 110) {
            this.dragHold = 23;
            this.bannerImg = MMain.loadImage("tt2");
         } else if (value < 130) {
            this.dragHold = 24;
            this.bannerImg = MMain.loadImage("tt3");
         } else {
            this.dragHold = 27;
            this.bannerImg = MMain.loadImage("tt4");
         }

         this.tipLines = MCanvas.strTip[this.dragHold].split("\n");
      } else if (value == 4) {
         value = this.stageIdx;
         if (value == 1) {
            this.dragHold = 25;
            this.helpText = MCanvas.strItem2Dec[0];
         } else if (value == 2) {
            this.dragHold = 8;
            this.helpText = MCanvas.strItem2Dec[1];
         } else if (value == 5) {
            this.dragHold = 24;
            this.helpText = MCanvas.strItem2Dec[2];
         } else if (value == 6) {
            this.dragHold = 9;
            this.helpText = MCanvas.strItem2Dec[3];
         } else if (value == 9) {
            this.dragHold = 17;
            this.helpText = MCanvas.strItem2Dec[4];
         } else {
            // On other stages a random item index is chosen and helpText is cleared, so the item
            // itself is shown without text.
            this.dragHold = MMain.getRandomInt(Data.goblinItems.length);
            this.helpText = null;
         }
      }

   }

   /**
    * Shows the next unlocked mission text from missionIds and advances missionIndex. It does
    * nothing once the index passes the last entry. holdTimer is decremented on every call, and the
    * blink effect and sound only play while it is still positive afterwards, for example from 3 to
    * 2 but not from 1 to 0.
    */
   private void setUnlockMission() {
      if (this.missionIndex > this.missionIds.size() - 1) {
         return;
      }

      this.missionText = null;
      System.gc();
      int missionId = this.missionIds.get(this.missionIndex).intValue();
      this.missionText = this.messageBox.getString((byte)4, missionId);
      --this.holdTimer;
      ++this.missionIndex;
      if (this.holdTimer > 0) {
         MCanvas.blinkEffCnt4 = 1;
         this.createBlinkEff(MCanvas.midX, MCanvas.midY + 100.0F, 300, 1, 10.0F, 20);
         MCanvas.sndPlayer.playSound(45, false);
      }

      this.isSelecting = true;
   }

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
            System.arraycopy(Data.equipNo, 0, equipLevels, 0, Data.equipNo.length);

            equipPoints = new int[Data.equipTot.length];
            System.arraycopy(Data.equipTot, 0, equipPoints, 0, Data.equipTot.length);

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
                if (equipLevels[equipType] < Data.equipNo[equipType]) {
                    equipLevels[equipType] = Data.equipNo[equipType];
                }
            }

            if (equipLevels[0] <= Data.equipNo[0]) {
                return false;
            }

            hero.anim.setUpgradeEquip(equipLevels);

            for (int index2 = 0; index2 < 6; index2++) {
                // statVal comes from the currently equipped grade and is used for both the before
                // and after values, so only the grade argument differs between them.
                byte statVal = Data.equipLv[index2 * 18 + Data.equipNo[index2]];

                // Weapon stats fill slots 0 to 2, type 1 fills slots 4 and 5, and types 2 to 5 add
                // into slots 3 to 5. Slots 4 and 5 therefore sum type 1 with the other types. The
                // += is valid because the arrays were just created as zeros.
                if (index2 == 0) {

                    equipBaseVals[0] = getEquipData((byte) 0, Data.equipNo[index2], (byte) 0, statVal, false, false);
                    equipBaseVals[1] = getEquipData((byte) 0, Data.equipNo[index2], (byte) 1, statVal, false, false);
                    equipBaseVals[2] = getEquipData((byte) 0, Data.equipNo[index2], (byte) 2, statVal, false, false);

                    equipNextVals[0] = getEquipData((byte) 0, equipLevels[index2], (byte) 0, statVal, false, false);
                    equipNextVals[1] = getEquipData((byte) 0, equipLevels[index2], (byte) 1, statVal, false, false);
                    equipNextVals[2] = getEquipData((byte) 0, equipLevels[index2], (byte) 2, statVal, false, false);

                } else if (index2 == 1) {
                    equipBaseVals[4] = getEquipData((byte) 1, Data.equipNo[index2], (byte) 0, statVal, false, false);
                    equipBaseVals[5] = getEquipData((byte) 1, Data.equipNo[index2], (byte) 1, statVal, false, false);

                    equipNextVals[4] = getEquipData((byte) 1, equipLevels[index2], (byte) 0, statVal, false, false);
                    equipNextVals[5] = getEquipData((byte) 1, equipLevels[index2], (byte) 1, statVal, false, false);

                } else {
                    for (int index3 = 0; index3 < 3; index3++) {
                        equipBaseVals[index3 + 3] += getEquipData((byte) index2, Data.equipNo[index2], (byte) index3, statVal, false, false);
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

        int monSlot = 0;
        while (true) {
            if (monSlot < mapRows - 5) {
                if (monsters[monSlot] != null && !monsters[monSlot].live && monsters[monSlot].monId == monType) {
                    monsters[monSlot].create(spawnBaseX + spawnRangeX, spawnBaseY + spawnRangeY);
                    // The += updates the offsets passed as map coordinates, shifting them by 1400
                    // and 700. The loop breaks right after, so the changed locals are not used
                    // again.
                    monsters[monSlot].setMapXY(spawnRangeX += 1400, spawnRangeY += 700);
                    monsters[monSlot].hitTimer = 1;
                    spawnCnt++;
                    break;
                }
                monSlot++;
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
                this.spawnCnt++;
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

        if (heroLv == 19 && Data.bossClear[2] == 0 && Data.tutorialEnd[36] < 2) {
            return;
        }

        // Integer halving, so a gain of 5 adds 2.
        if (feverMode) {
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

            Data.questProgress[0]++;
            enterTimer = 0;

            chkTutorialTitle();
            chkLvupTutorial();

            resetEnterable(false);

            MyGame.startTask((byte) 9, null, null, null);

            isPlayingCutscene = false;

            noticeFlag = false;
            eventFlag = 0;
            autoSell = false;
            pageCount = 0;

            // Above level 19 the goblin item goal is rebuilt. It sums column 4 of itemInfo over
            // unlocked items, scales it by getPercent(…, 50, 100) past stage 4, then adds twice
            // upgradeLv[26]. goblinItemMax sits 6 above it.
            if (MMain.heroLv > 19) {
                goblinItemGoal = 0;

                for (int i = 0; i < Data.itemStats.length; i++) {
                    if (items2[i].isUnlocked(true)) {
                        goblinItemGoal += Data.itemStats[i][4];
                    }
                }

                if (MMain.STAGE_NO > 4) {
                    goblinItemGoal = MMain.getPercent(goblinItemGoal, 50, 100);
                }

                goblinItemGoal += Data.goblinItems[26] * 2;

                goblinItemMax = goblinItemGoal + 6;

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
            if (!messageBox.popupVisible && menu.state == -1 && !firstVisit) {
                if (killCount % 20 == 2 && !locked) {
                    // The level-19 main quest gate forces quest 8, matching the experience block
                    // at the top of this method.
                    if (MMain.heroLv == 19 && Data.bossClear[2] == 0) {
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
                        if (MMain.heroLv > 28 || Data.tutorialEnd[40] == 3 || lastEventId == -1) {
                            // Quest 8 fires on the last stage of a group when the next stage is
                            // open. For example, stageIdx 7 with canEnter(8) returning 0.
                            if (4 < stageIdx && stageIdx < 100 && stageIdx % 4 == 3 && canEnter(stageIdx + 1) == 0) {
                                qstNo = 8;
                            } else if (Data.totItem[MMain.setPotionId + 5] < 2) {
                                qstNo = 13;
                            } else {
                                if (MMain.heroLv > 79 && MMain.ENGINEER_EXP == 0 && Data.tutorialEnd[11] == 0
                                        && killCount % 40 < 10) {
                                    qstNo = 2;
                                } else if (MMain.heroLv > 50 && MMain.FAIRY_NO == -1) {
                                    qstNo = 1;
                                } else if (eventCnt >= 1000 && Data.npcState[2] != 2 && killCount % 40 > 20) {
                                    qstNo = 3;
                                } else if (Data.npcState[0] != 2 && getStatUpVal(1) > 9 && Data.statLv[1] < Data.statMaxLv[1] - 1 && MMain.heroLv % 2 == 0) {
                                    bossPopTimer = getStatUpVal(1);
                                    qstNo = 5;

                                } else if (Data.npcState[1] != 2 && eventCnt < 1000) {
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
                                } else if ((-1 < MMain.PET_NO && MMain.best_pet > MMain.PET_NO && MMain.heroLv % 2 == 0) || MMain.PET_NO < 1 && Data.totPet[0] > 2) {
                                    qstNo = 10;

                                } else if (Data.tutorialEnd[9] == 0 && MMain.heroLv < 33 && MMain.heroLv % 2 == 1) {
                                    qstNo = 0;
                                } else if (MMain.heroLv >= 39 && MMain.TOT_MACHINECHIP >= MMain.MAX_MACHINECHIP && killCount % 40 < 20) {
                                    qstNo = 6;
                                } else if (menu.runeCraftState == 3 && killCount % 40 > 20) {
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
                    // BATTLE_STAT against this stage's stagePower comes out below 1000.
                    if (MMain.heroLv >= bonusMinLv && MMain.getPercentFloat(1000, MMain.BATTLE_STAT, Data.stagePower[stageIdx]) < 1000) {
                        chatLock = 1;
                        tutoStep = 11;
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
                            if (Data.totPet[0] < 3) {
                                spawnPet();
                            }
                            break;

                        default:
                            // Example: level 32 (ones digit 2) triggers a goblin and, if
                            // petInfo[0] is under 3, a pet. Level 48 asks for goblin 6 unless more
                            // than one potion is held.
                            if (heroLv > 20 && (heroLv % 10 == 2 || heroLv % 10 == 5)) {
                                setItemGoblin(-1);
                                if (Data.totPet[0] < 3) {
                                    spawnPet();
                                }
                            } else if (heroLv > 40 && heroLv % 10 == 8) {
                                if (Data.totItem[MMain.setPotionId + 5] > 1) {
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

        Data.quickFlags[index * 2] += val;

        if (Data.quickFlags[index * 2] > maxVal) {
            Data.quickFlags[index * 2] = (byte) maxVal;
        }
    }

    /**
     * Returns true as soon as one hittable monster's bodyRect overlaps the hitbox. A monster is
     * hittable when it is live, not in state 7, visible and npcId is not 2. Only the first
     * monCount slots are checked.
     */
    public boolean atkCheck(Rect hitboxRect) {
        if (this.monsters == null) {
            return false;
        }

        boolean hitFound = false;

        for (int i = 0; i < monCount; i++) {
            if (monsters[i] != null && monsters[i].live && monsters[i].state != 7
                    && !monsters[i].anim.hidden && monsters[i].npcId != 2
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
        if (stageIndex % 4 == 1 && Data.bossClear[qstNo] > 0) {
            return 0;
        }

        // stageType 13 and above, meaning stageIndex 52 onward, is always refused with 35 unless
        // already reached.
        if (stageType >= 13) {
            return 35;
        }

        // The hero's battle stat must be strictly greater than the previous stage's requirement.
        // Then the level for this group and, past stage 4, the group's main quest are checked.
        if (Float.compare(MMain.BATTLE_STAT, Data.stagePower[stageIndex - 1]) > 0) {
            if (MMain.heroLv < Data.stageReqLv[stageType]) {
                enterFailReason = 11;
                return 11;
            }

            if (stageIndex > 4) {
                if (Data.bossClear[qstNo] == 0) {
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
        if (Data.equipTot[infoIdx * 18 + equipIdx] <= 0) {
            return;
        }

        if (MMain.GET_ON) {
            messageBox.setWarning(R.string.warn17);
            return;
        }

        equipTutorial = true;

        Data.equipNo[infoIdx] = equipIdx;

        menu.equipPanel.needRefresh = true;

        // Integer division, so a weapon grade of 7 gives a weaponType of 2.
        hero.weaponType = Data.equipNo[0] / 3;

        // Only a weapon change makes the hero speak, with a line chosen by weaponType 1 or 2.
        if (infoIdx == 0) {
            if (Data.weaponClass[equipIdx] == 1) {
                setHeroTalk2(14, messageBox.getString(R.string.heroTalk14));
            } else if (Data.weaponClass[equipIdx] == 2) {
                setHeroTalk2(15, messageBox.getString(R.string.heroTalk15));
            }
        }
    }
	 
	/**
	 * Slot 1 handles the fairy (MMain.FAIRY_NO) and slot 0 the pet (MMain.PET_NO); any other slot
	 * returns true with no change. When up is false this only checks whether the swap is allowed,
	 * so callers can ask first and apply later.
	 */
	public boolean changeInven(byte slot, byte pos, boolean up) {
		if (MMain.GET_ON) {
			messageBox.setWarning(R.string.warn17);
			return false;
		}
		
		if (slot == (byte) 1) {
			// Choosing the fairy that is already equipped is refused only while it is busy;
			// otherwise it is built again.
			if (MMain.FAIRY_NO == pos) {
				if (hero.fairy.active)
					return false;
			} else {
				if (Data.fairyTot[pos] <= 0)
					return false;
				if(stageIdx>=100)return false;
			}
			if (up) {
				hero.fairy = null;
				MMain.FAIRY_NO = pos;
				hero.createFairy(pos);
			}
		} else if (slot == 0) {
			if (MMain.PET_NO == pos)
				return false;
			if (Data.totPet[pos] <= 0)
				return false;

			// The unlock level is taken as one below the table value, e.g. petInfo level 30 lets a
			// level 29 hero through, while a level 28 hero is refused and, when up, shown the
			// "Lv.30" popup.
			if (MMain.heroLv < Data.petData[pos][1] - 1 && !MMain.DEBUG_VER) {
				if (up)
					messageBox.setPopInsertInfo(R.string.unlock, "Lv." + Data.petData[pos][1]);
				return false;
			}
			if (up) {
				// In stage 0 only PET_NO is recorded and no pet object is built.
				if(stageIdx!=0) {
					// With no pet equipped yet, a new animation takes the next free slot at
					// petCount and petSlotIndex remembers it, so a later swap replaces that slot
					// instead of adding another.
					if (MMain.PET_NO == -1) {
						animations[petCount] = new Animation2(MMain.loadMonImages("pet/" + pos, getPetData(pos, (byte) 9)),
								getPetData(pos, (byte) 0));
						petSlots[petCount]=petCount;

						hero.createPet(animations[petCount], pos, 0);
						petSlotIndex = petCount;
						petCount++;
						setHeroTalk2(11,messageBox.getString(R.string.heroTalk11));
					} else {
						animations[petSlotIndex] = new Animation2(MMain.loadMonImages("pet/" + pos, getPetData(pos, (byte) 9)),
								getPetData(pos, (byte) 0));
						hero.createPet(animations[petSlotIndex], pos, 0);
						chkTutorialComplete(9);
					}
				}
				MMain.PET_NO = pos;
			}
		}
		return true;
	}
	public void chkFirstEventShow(int y) {
		// This needs eventStartTime to be set and is skipped once the first purchase exists;
		// FIRSTEVENT_TIME uses -1 to mean "not started", so the start time is stamped and saved
		// only the first time.
		if(!MMain.FIRST_PURCHASE&&MMain.heroLv>=30&&eventStartTime!=0) {
			firstEventState=1;
			curtainY=y;
			sndPlayer.playSound(50,false);
			if(MMain.FIRSTEVENT_TIME==-1) {
	    		MMain.FIRSTEVENT_TIME=MMain.getCurTime();

	    		saveEtcData(true);

			}
		}
	}
	public boolean chkFirstGetItem(int index) {

		// This is one-shot per index: the flag is set and saved below, so later calls return
		// false. Indexes other than 0 to 2 keep the previous firstItemMessage.
		if (Data.firstGetFlags[index] != 0)
			return false;
		chestLock=1;
		firstItemId=index;
		if (index == 0)
			firstItemMessage = messageBox.getString(R.string.first0);
		else if (index == 1)
			firstItemMessage = messageBox.getString(R.string.first1);
		else if (index == 2)
			firstItemMessage = messageBox.getString(R.string.first2);
		
		Data.firstGetFlags[index] = 1;
		saveGameData();
		return true;
	}

	public void chkGetItem(int monNo) {
		// Assumes quests has at least 38 entries.
		for (int i = 0; i < 38; i++)quests[i].chkGetItem(monNo);
	}
	
	/**
	 * Hero state 19 blocks every action. For attackNo 1 and 2, the sign of the x offset from
	 * moveAngle is compared with facingDir and stored in isHeroTurned as a side effect: for
	 * example, facingDir 1 with x = 5 gives true. A turned hero is allowed fewer states.
	 */
	public boolean chkHeroState(byte attackNo) {
		byte state = hero.state;
		if (state == 19) {
			return false;
        } else if (attackNo == 0) {
            if (state != 1)return false;
        } else if (attackNo == 1) {
	        	int x = (int) MMain.gecenterXYbyAngle(moveAngle, 14,0);
	            if (hero.facingDir == 1)
	                isHeroTurned = x > 0;
	            else
	            	isHeroTurned = x <= 0;
	            if (isHeroTurned) {
	                if (state != 0 && state != 2)
						return false;
	            } else {
	                if (state != 0)
						return false;
	            }
        } else if(attackNo == 2) {
        	// Only attackNo 2 also checks MMain.GET_ON, the cooldown timer and busy.
        	if ((MMain.GET_ON))return false;
       	  if ((cooldownTimer > 0) || busy)return false;
      	    int x = (int) MMain.gecenterXYbyAngle(moveAngle, 14,0);
             if (hero.facingDir == 1)
            	 isHeroTurned = x > 0;
             else
            	 isHeroTurned = x <= 0;
             if (isHeroTurned) {
 				 return state == 0 || state == 2;
             }
             return state == 0 || state == 1 || state == 2;
        }
         else {
            if (state != 0 && state != 1 && state != 2)return false;
        }
		return true;
	}


	public void chkMonKill(Mon mon) {
		int bossValue;

		// Both counters go up even when mon is null; only the score parts below need a monster.
		killCount++;

		pageCount++;
		if (missionActive) {
			MMain.CUR_KILLMON = killCount;
			if (MMain.MISSIONSTART_TIME != -1) {
				// The mission window is 86400 seconds from MISSIONSTART_TIME. The kill that finds
				// it expired is still copied to CUR_KILLMON.
				long remainSec = MMain.getRemainTime(MMain.MISSIONSTART_TIME, 86400);
				if (remainSec <= 0) {
					missionActive = false;
				}
			}
		}
		if (mon != null) {
			// Each level adds 1 per 30 levels, e.g. a level 95 monster gives 5 + 3 = 8 mission
			// points.
			int value = 5 + mon.lv / 30;
			MMain.MISSION_SCORE += value;
		}
		if(stageIdx>=100&&gameState==6){
			if (mon != null && mon.isMidBoss) {
				// For example, at DUNGEON_STAGE 2 a mid-boss adds 2000 to HIGH_SCORE2 and any
				// other monster adds 400.
				bossValue = 1000 + MMain.DUNGEON_STAGE * 500;
			} else {
				bossValue = 200 + MMain.DUNGEON_STAGE * 100;
			}
			MMain.HIGH_SCORE2 += bossValue;
		}
	}

	/**
	 * Step i's state is kept at tutorialEnd[i + 30], moving from 0 to 1 when shown and from 1
	 * to 2 in chkTutorialComplete. lastEventId is picked in three passes, and each pass runs only
	 * if the one before found nothing.
	 */
	public void chkNewTutorial(boolean isChkLv) {
		lastEventId = -1;
		if(MMain.STAGE_NO>5)return;
		if(Data.tutorialEnd[40]==3)return;
		
		for(int i=0;i<questDone.length;i++)questDone[i]=false;
		
		for (int i = 0; i < Data.tutorialLevels.length; i++) {
			int maxStatus=1;
			if(isChkLv)maxStatus=2;
			// First pass: the first step whose level is reached and whose state is still 0 is
			// chosen and marked shown. A negative level means the step never opens by level.
			if (Data.tutorialLevels[i] >= 0 && Data.tutorialLevels[i] <= MMain.heroLv) {
				if (Data.tutorialEnd[i + 30] < maxStatus && Data.tutorialEnd[i + 30] ==0) {
					if (i == 14 && quests[0].status == 3) 
					{
							lastEventId =  i;
							break;
					} else {
						lastEventId = i;
						break;
					}
				}
			}
		}
		if (lastEventId != -1) {
			questLimit2 = 1;
			Data.tutorialEnd[lastEventId + 30] = 1;
			sndPlayer.playSound(50,false);
		}

		if (lastEventId == -1)
			for (int i = 0; i < Data.tutorialLevels.length; i++) {
				if (Data.tutorialEnd[i + 30] == 2) {
					// Second pass: the first finished step pays its reward once the hero is 3
					// levels past it (e.g. step level 10, hero level 13) and leaves lastEventId at
					// -1. Before that level it is shown again.
					if (Data.tutorialLevels[i] + 3 <= MMain.heroLv) {
						chkTutorialReward(Data.tutorialRewards[i]);
						break;
					} else {
						lastEventId = i;
						break;
					}
				}
			}
		if (lastEventId == -1)
			for (int i = 0; i < Data.tutorialLevels.length; i++) {
				// Third pass: falls back to the first step still shown, skipping steps 4 and 9.
				if (Data.tutorialEnd[i + 30] == 1&&i!=4&&i!=9) {
					if(i==10&&Data.shopCounts[0]==0) {
						lastEventId = i;
						break;
					}else {
						lastEventId = i;
						break;
					}
				}
			}
		if (lastEventId != -1) {
			saveGameData();
		}
	};

	/**
	 * The list is rebuilt before the menu check, so a refusal in menu state 24 leaves it empty.
	 */
	public boolean chkOfflineReward(boolean ad) {

		if (MMain.heroLv < 20)
			return false;
		itemIdList = new ArrayList<Integer>();
		lastBufTime = MMain.getPassedTime(MMain.OFFLINE_TIME);
		if (menu.state == 24)
			return false;
		int factor = 1;
		isNodeOpen = true;
		cameraShake=0;
		fireLimit = 0;
		long muliplier = 5;
		if (ad)
			muliplier = 1;
		// The offline time is capped at 5 hours (18000 s), or at 1 hour when ad is true. In the ad
		// case bufLimit2 is multiplied by 4 at the end, after all items have been paid from the
		// unscaled value.
		long maxTime = muliplier * 60 * 60;
		if (lastBufTime >= maxTime) {
			lastBufTime = maxTime;
		}
		int level = MMain.heroLv;

		floorLimit = MMain.heroLv;
		// One tick per 6 seconds, e.g. 3 hours (10800 s) gives 1800 ticks.
		offlineTicks = (int) (lastBufTime / (6 * factor));
		// 경험치 계산 (최대 15레벨 상승)
		int ticks = offlineTicks;
		int levelUpExp = getHeroLvupEXP(level);
		int exp =MMain.HERO_EXP;
		bufLimit2 = 0;
		if (ticks > 0) {
			// Each tick gives level * 15 exp, e.g. 300 at level 20. fireLimit totals it. On a
			// level-up, the overflow above levelUpExp is dropped. Gains stop at 15 levels above
			// the starting level.
			while (ticks >= 0 && level < floorLimit + 15) {
				ticks--;
				fireLimit += level * 15;
				if ((exp += level * 15) >= levelUpExp) {
					level++;
					levelUpExp = getHeroLvupEXP(level);
					exp = 0;
				}
			}
		}

		// beamLevel keeps the leftover exp and npcLimit the number of levels gained.
		beamLevel = exp;
		npcLimit = level - MMain.heroLv;

		int killTicks = offlineTicks;
		if (killTicks > 10)
			killTicks = killTicks - 5 + MMain.getRandomInt(10);

		// Uses a float divisor so odd kill requirements are not truncated.
		cameraShake = killTicks * (getStatUpCost(0, MMain.heroLv) / (getHeroLvupKill(MMain.heroLv)/2f));

		if (killTicks > 0) {
			if (Data.bonusRates[3] > 0) {
				// bonusKills is only written when the bonus percent is positive.
				bonusKills = MMain.getPercent(killTicks, Data.bonusRates[3], 100);
			}
			bufLimit2 += killTicks + bonusKills;
		}

		int gold = 1 + MMain.getRandomInt(2) + MMain.getPercent(bufLimit2, 20, 100);
		// Each reward adds a display pair to itemIdList and the same count to totItem at index
		// id - 1.
		itemIdList.add(2);
		itemIdList.add(gold);
		Data.totItem[2 - 1] += gold;

		int jewel = MMain.getPercent(bufLimit2, 1, 500);
		// A large jewel amount is cut back to 10 plus a small random extra.
		if (jewel > 10)
			jewel = 10 + MMain.getRandomInt(3);
		if (jewel > 0) {
			itemIdList.add(3);
			itemIdList.add(jewel);
			Data.totItem[3 - 1] += jewel;
		}

		int sEssence = MMain.getRandomInt(2) + (bufLimit2 / 500);
		if (sEssence > 0) {
			itemIdList.add(9);
			itemIdList.add(sEssence);
			Data.totItem[9 - 1] += sEssence;
		}
		int rareEssence = MMain.getRandomInt(3) + MMain.getPercent(bufLimit2, 26, 1000);
		if (rareEssence > 0) {
			itemIdList.add(11);
			itemIdList.add(rareEssence);
			Data.totItem[11 - 1] += rareEssence;
		}
		int eliteEssence = MMain.getRandomInt(5) + MMain.getPercent(bufLimit2, 24, 1000);
		if (eliteEssence > 0) {
			itemIdList.add(12);
			itemIdList.add(eliteEssence);
			Data.totItem[12 - 1] += eliteEssence;
		}

		int epicEssence = MMain.getRandomInt(2) + MMain.getPercent(bufLimit2, 28, 1000);
		if (epicEssence > 0) {
			itemIdList.add(13);
			itemIdList.add(epicEssence);
			Data.totItem[13 - 1] += epicEssence;
		}
		int maxItemCount = MMain.getPercent(bufLimit2, 1, 100);

		if (maxItemCount > 0) {
			itemIdList.add(16);
			itemIdList.add(maxItemCount);
			Data.totItem[16 - 1] += maxItemCount;

			if (MMain.heroLv > 70) {
				itemIdList.add(15);
				itemIdList.add(maxItemCount + MMain.getRandomInt(2));
				Data.totItem[15 - 1] += maxItemCount;
				itemIdList.add(17);
				itemIdList.add(maxItemCount + MMain.getRandomInt(3));
				Data.totItem[17 - 1] += maxItemCount;
			}
			if (MMain.heroLv > 120) {
				itemIdList.add(18);
				itemIdList.add(maxItemCount + MMain.getRandomInt(5));
				Data.totItem[18 - 1] += maxItemCount;
			}
			if (MMain.heroLv > 150) {
				itemIdList.add(19);
				itemIdList.add(maxItemCount + MMain.getRandomInt(5));
				Data.totItem[19 - 1] += maxItemCount;
			}
			if (MMain.heroLv > 200) {
				itemIdList.add(20);
				itemIdList.add(maxItemCount + MMain.getRandomInt(5));
				Data.totItem[20 - 1] += maxItemCount;
			}
		}
		// 펫 지급
		int petGot = bufLimit2/3000;
		if(petGot>0) {
			int petNo=MMain.heroLv/30;
			if(petNo>7)petNo=7;
			itemIdList.add(50+petNo);
			itemIdList.add(petGot);
			Data.totPet[petNo] += petGot;
			
			itemIdList.add(60+petNo);
			itemIdList.add(petGot);
			Data.fairyTot[petNo] += petGot;
			// best_pet ends as the highest pet index with any count.
			for(int i=0;i<Data.totPet.length;i++) {
				if(Data.totPet[i]>0) {
					MMain.best_pet=(byte) i;
				}
			}
		}
		// 일반 장비 지급
		int eqSubPage = 10;
		// STAGE_NO picks the gear tier from 2 to 10, and each tier above 2 lowers the drop percent
		// by 11, e.g. stage 12 gives tier 5 and 67 percent of the 10-minute blocks offline.
		byte curStage=MMain.STAGE_NO;
		if(curStage<8)eqSubPage=2;
		else if(curStage<10)eqSubPage=3;
		else if(curStage<12)eqSubPage=4;
		else if(curStage<16)eqSubPage=5;
		else if(curStage<20)eqSubPage=6;
		else if(curStage<26)eqSubPage=7;
		else if(curStage<32)eqSubPage=8; 
		else if(curStage<38)eqSubPage=9; 
		int easyCount =100-(eqSubPage-2)*11;
		int equipmentBonus = MMain.getPercent((int) (lastBufTime / 600), easyCount, 100);
		if (equipmentBonus > 0) {
			
				itemIdList.add(100+eqSubPage);
				itemIdList.add(equipmentBonus);
				for(int i=0;i<equipmentBonus;i++) {
					// Drops cycle through six gear ids spaced 18 apart, e.g. tier 5 gives 5, 23,
					// 41, 59, 77, 95 and then repeats.
					int eqNo=i%6;
					int equipId = (eqSubPage ) + eqNo * 18; 
					setNewEquip(true, equipId);
					Data.equipTot[equipId]++;
				}
		}

		if (ad)
			bufLimit2 *= 4;
		
		offlineRewardCount=itemIdList.size()/2;
		MMain.curEventId=-1;
		MMain.CUR_EVENTPOST=-1;
		saveQuickData();
		saveItemData();
		return true;
	}

	public boolean chkPiggyPop() {
		if (locked)return false;
		// piggyGoals holds two entries per step, and the first of each pair is the bank threshold.
		if (MMain.TOT_BANK >= Data.piggyGoals[MMain.PIGGY_STEP*2]) {
			piggyTimer=1;
			return true;
		}
		return false;
	}

	/**
	 * Recomputes the eight hint flags from scratch; flag 7 is also raised with flags 3, 5 and 6.
	 */
	public void chkPoint() {
		if(achieved==null)return;
		for(int i=0;i<8;i++)achieved[i]=false;
		for(int i=0;i<Data.upgradeList.length;i++) {
			if(menu.canLvup((byte) 0, i, false)==0) {
				achieved[0] = true;
				break;
			}
		}
		for(int i=0;i<Data.skillList.length;i++) {
			if(menu.canLvup((byte) 1, i, false)==0) {
				achieved[1] = true;
				break;
			}
		}
		for(int i=0;i<Data.equipTot.length;i++) {
			if(Data.equipTot[i]>=3) {
				achieved[2] = true;
				break;
 			}
		}
		for(int i=0;i<Data.totPet.length;i++) {
			if(Data.totPet[i]>=3||Data.fairyTot[i]>=3) {
				achieved[4] = true;
				break;
 			}
		}
		if(Data.totItem[0]>=600) {
			achieved[3] = true;
			achieved[7] = true;
		}
		int count=0;
		for(int i=0;i<16;i++) {
			// Achievement goals sit at even indexes, and flag 5 needs more than two of the first
			// 16 achievements reached.
			if(Data.questProgress[i]>=Data.questGoals[i*2]) {
				count++;
				if(count>2) {
					achieved[5] = true;
					achieved[7] = true;
					break;
				}
			}
		}
		if(MMain.CUR_KILLMON>=500&&!menu.isAllGetReward()) {
			achieved[6] = true;
			achieved[7] = true;
		}
	}
	

	
	public void chkRadely() {
		
		// Every 30th frame there is a random chance to add one to CUR_RADE. At 5 it resets and, if
		// a raid is waiting, task 34 is started once with the user id, level and first equip slot.
		if(frameCount2%30==0) {
			if(MMain.getRandomInt(10)<2) {
				MMain.CUR_RADE++;
			}
		}
		
		if(MMain.CUR_RADE==5) {
			MMain.CUR_RADE=0;
			if(MMain.RADE_WAITING) {
				MyGame.startTask((byte) 34, "id=" + MMain.USER_ID,"lv="+MMain.heroLv,"equip="+(int) Data.equipNo[0]);
				MMain.RADE_WAITING=false;
			}
		}
		if (MMain.TOT_RADEKEY < 3) {
			// A negative key count is treated as a reset to the full 3 keys.
			if (MMain.TOT_RADEKEY < 0) {
				MMain.TOT_RADEKEY = 3;
				MMain.RADEKEY_RESETTIME = MMain.getCurTime();
				saveGameData();
				saveEtcData(true);
			} else {
				// 30분마다 열쇠 1개 충전 (최대 3개)
				long passedTime = MMain.getPassedTime(MMain.RADEKEY_RESETTIME);
				if (passedTime >= 1800) {
					int creKeyNum = (int) (passedTime / 1800);
					MMain.TOT_RADEKEY += creKeyNum;
					if (MMain.TOT_RADEKEY > 3)
						MMain.TOT_RADEKEY = 3;
					// The reset time moves to now, so a partial interval is lost, e.g. after 2700
					// s one key is added and 900 s are dropped.
					MMain.RADEKEY_RESETTIME = MMain.getCurTime();
					saveGameData();
					saveEtcData(true);
				}
			}
		}
	}
	public int chkRiderPop() {
		int get;
		if (isPageBlocked)return -1;
		for(int i=0;i<6;i++) {
			get=0;
			for(int j=0;j<4;j++) {
				// Each of the 6 riders has four requirement pairs, with the item id at 3 + 2j and
				// the count at 4 + 2j. A rider pops only when exactly three are met, leaving the
				// unmet id and count in questTimer3 and riderNeedCount.
				if(Data.totItem[Data.riderData[i][3+j*2]-1]>=Data.riderData[i][4+j*2]) {
					get++;
				}else {
					questTimer3=Data.riderData[i][3+j*2];
					riderNeedCount=Data.riderData[i][4+j*2];
				}
			}
			if(get==3) {
				 menu.setSelect(i);
				 return i;
			}else {
				questTimer3=-1;
			}
			
		}
		return -1;
	}

	public void chkSpawnPet() {
		if (MMain.heroLv < 20)
			return;
		if (menu.state!=-1||locked||bossLock||bossTimer>0||cooldownTimer>0||MMain.isNpcTalking||busy2||bossWaitTimer>0||
				autoMoveTimer>0||actionCooldown>0)return;
		int value = 1;
		if (Data.bufOn[9])
			value = 2;

		// The counter only advances while none of the blockers above are set. Every 900 counted
		// frames one roll of 6 spawns a pet with 1 chance, or 2 chances when buyFlags[9] is
		// bought.
		petSpawnTimer++;
		if (petSpawnTimer % 900 == 0) {
			int rand = MMain.getRandomInt(6);
			if (rand < value) {
				spawnPet();
			}
		}
	}

	public boolean chkTutorial(int index) {
		// Menu tutorials use tutorialEnd below index 30 as one-shot flags. Indexes 6 and above
		// 11 are still marked and saved but open no menu.
		if (Data.tutorialEnd[index] == 1)
			return false;
		if (gameState != 1)
			return false;
		if ((chatLock > 0) || (cooldownTimer > 0)||MMain.isNpcTalking||busy2)
			return false;
		
		// chatLock is set to 1 here and blocks further tutorial popups until the tick clears it.
		chatLock = 1;
		tutoStep=index;
		
		Data.tutorialEnd[index] = 1;
		messageBox.resetPop();
		bossLock = false;
		saveGameData();
		// The steps that wait on a target in their menu point the finger at it.
		if (index == 0) {
        	menu.setState((byte) 19);
        	setFinger(RES.rects[73], 0);
		} else if (index == 1) {
        	menu.setState((byte) 0);
        	setFinger(RES.rects[6], 0);
		} else if (index == 2) {
        	menu.setState((byte) 2);
        	setFinger(RES.rects[9], 160);
		} else if (index == 3) {
        	menu.setState((byte) 1);
        	setFinger(RES.rects[8], 240);
		} else if (index == 4) {
        	menu.setState((byte) 5);
        	setFinger(RES.rects[21], 0);
		} else if (index == 5) {
        	menu.setState((byte) 3);
		} else if (index == 7) {
        	menu.setState((byte) 28);
		} else if (index == 8) {
        	menu.setState((byte) 4);
        	setFinger(RES.rects[140], 0);
		} else if (index == 9) {
        	menu.setState((byte) 8);
        	menu.subState=0;
		} else if (index == 10) {
        	menu.setState((byte) 4);
        	menu.setSubState((byte) 1);
		} else if (index == 11) {
        	menu.setState((byte) 14);
        	menu.setSubState((byte) 0);
		}
		sndPlayer.playSound(41,false);
		return true;
	}
	public void chkTutorialComplete(int index) {
		// Only a step in state 1 moves to 2; chkNewTutorial then pays it three levels later.
		if (Data.tutorialEnd[index + 30] == 1) {
			lastEventId = index;
			Data.tutorialEnd[index + 30] = 2;
			saveGameData();
			sndPlayer.playSound(50,false);
		}
	}

    //<<<<GAME<<<<
    public void createItem(int itemType, int itemX, int itemY) {
        for (int poolIndex = 0; poolIndex < 20; poolIndex++) {
            if (!items[poolIndex].live) {
                items[poolIndex].create(itemType, itemX, itemY);
                return;
            }
        }
    }

    /**
     * Places up to dropTotal blood drops spread across width spreadWidth about (bloodX, bloodY); spacing dropSpacing = spreadWidth / 2 / (dropTotal -
     * 1), with dropTotal == 1 avoiding a division by zero. Offsets use the pool index poolIndex, so positions
     * depend on which slots are free: spreadWidth = 200, dropTotal = 3 gives dropSpacing = 50 and x = bloodX - 150 + 100 * poolIndex,
     * each slot 10 px higher.
     */
    public void createBlock(float bloodX, float bloodY, byte bloodImage, float bloodSpin, int spreadWidth, int bloodSpeedY, int dropTotal) {
        int placedCount = 0;
        int dropSpacing = dropTotal == 1 ? 0 : spreadWidth / 2 / (dropTotal - 1);
        for (byte poolIndex = 0; poolIndex < 30; poolIndex++) {
            if (!bloods[poolIndex].active) {
                bloods[poolIndex].create((int) bloodX - dropSpacing * dropTotal + dropSpacing * poolIndex * 2, (int) bloodY - poolIndex * 10, bloodImage, bloodSpin, bloodSpeedY);
                placedCount++;
                if (placedCount >= dropTotal) {
                    return;
                }
            }
        }
    }

    /**
     * The y position steps with blinkTick: effY - 50 + (blinkTick % 10) * 10, so blinkTick 13 gives
     * effY - 20.
     */
    public void createBlinkMenuEff(float effX, float effY, int effWidth, int effKind, float effRise) {
        for (int poolIndex = 0; poolIndex < 150; poolIndex++) {
            if (!MCanvas.effBlink[poolIndex].active) {
                MCanvas.effBlink[poolIndex].create(effX, effY - 50 + blinkTick % 10 * 10, effKind, effRise);
                return;
            }
        }
    }

    /**
     * Nothing is shown while a menu popup is open. x moves right by effWidth / 10 per blinkTick from effX -
     * effWidth / 2 (effWidth = 100, blinkTick 3 gives effX - 20); y cycles through four rows 15 px apart.
     */
    public void createBlinkEff(float effX, float effY, int effWidth, int effKind, float effRise) {
        if (menu.state != -1) return;
        for (int poolIndex = 0; poolIndex < 150; poolIndex++) {
            if (!MCanvas.effBlink[poolIndex].active) {
                MCanvas.effBlink[poolIndex].create(effX - effWidth / 2 + effWidth / 10 * blinkTick, effY - 20 + (blinkTick % 4) * 15, effKind, effRise);
                return;
            }
        }
    }

    public void createSmogEff(float smogPosX, float smogPosY, int smogType) {
        for (int poolIndex = 0; poolIndex < 20; poolIndex++) {
            if (!smogs[poolIndex].active) {
                smogs[poolIndex].create(smogPosX, smogPosY, smogType);
                return;
            }
        }
    }

    /**
     * One shared sword effect; each call restarts it instead of adding another.
     */
    public void createSwordEff(float swordX, float swordY, int swordKind, int swordType, byte swordMirrored, int swordAngleDeg, float swordFactor, float swordPivotX) {
        swordEffect.create(swordX, swordY, swordKind, swordType, swordMirrored, swordAngleDeg, swordFactor, swordPivotX);
    }

    /**
     * Pool of 30 fire effects.
     */
    public void createFireEff(float firePosX, float firePosY, int fireKind, byte fireRotation) {
        for (int poolIndex = 0; poolIndex < 30; poolIndex++) {
            if (!fireEffects[poolIndex].active) {
                fireEffects[poolIndex].create(firePosX, firePosY, fireKind, fireRotation);
                return;
            }
        }
    }

    /**
     * Pool of 10 buff effects.
     */
    public void createPowerEff(float powerX, float powerY, int powerKind, int powerLife, float powerStartSize, float powerScaleStep) {
        for (int poolIndex = 0; poolIndex < 10; poolIndex++) {
            if (!bufEffects[poolIndex].active) {
                bufEffects[poolIndex].create(powerX, powerY, powerKind, powerLife, powerStartSize, powerScaleStep);
                return;
            }
        }
    }

    /**
     * Pool of 60 beam effects.
     */
    public void createBeamEff(float beamPosX, float beamPosY, int beamImage, int beamRange, int beamAngle, float beamSpeed) {
        for (int poolIndex = 0; poolIndex < 60; poolIndex++) {
            if (!beamEffects[poolIndex].active) {
                beamEffects[poolIndex].create(beamPosX, beamPosY, beamImage, beamRange, beamAngle, beamSpeed);
                return;
            }
        }
    }

    /**
     * Pool of 30 floor effects.
     */
    public void createFloorEff(float floorPosX, float floorPosY, int floorKind, float floorSize) {
        for (int poolIndex = 0; poolIndex < 30; poolIndex++) {
            if (!floorEffects[poolIndex].alive) {
                floorEffects[poolIndex].create(floorPosX, floorPosY, floorKind, floorSize);
                return;
            }
        }
    }

    /**
     * Shared static snow pool of 50 in MCanvas.
     */
    public void createSnowEff(int snowX, int snowY, int snowImage, byte snowKind) {
        for (int poolIndex = 0; poolIndex < 50; poolIndex++) {
            if (!MCanvas.effSnow[poolIndex].active) {
                MCanvas.effSnow[poolIndex].create(snowX, snowY, snowImage, snowKind);
                return;
            }
        }
    }

    /**
     * With fireCount <= 1 one fire is made at (firePosX, firePosY). Otherwise fireCount fires spread over width fireSpread with step
     * fireSpread / (fireCount - 1); only placed fires advance firesPlaced. For fireSpread = 200, fireCount = 3 the x positions are firePosX -
     * 100, firePosX, firePosX + 100. Each takes a random row r from 0 to 4, raising y by 20 and fireDuration by 5 per row.
     * A full 10-slot pool yields fewer fires.
     */
    public void createFire(float firePosX, float firePosY, byte fireLoopMode, int fireDuration, float fireSize, int fireSpread, int fireCount) {
        int firesPlaced = 0;
        int fireStep = fireCount <= 1 ? fireSpread : fireSpread / (fireCount - 1);
        for (byte poolIndex = 0; poolIndex < 10; poolIndex++) {
            if (!MCanvas.mFire[poolIndex].active) {
                if (fireCount <= 1) MCanvas.mFire[poolIndex].create(firePosX, firePosY, fireLoopMode, fireDuration, fireSize);
                else {
                    int r = MMain.getRandomInt(5);
                    MCanvas.mFire[poolIndex].create(firePosX - fireSpread / 2 + fireStep * firesPlaced, firePosY - 40 + r * 20, fireLoopMode, fireDuration + r * 5, fireSize);
                    firesPlaced++;
                    if (firesPlaced >= fireCount) {
                        return;
                    }
                    continue;
                }
                return;
            }
        }
    }

    /**
     * Each buff type owns slot bufIndex; an active buff is left untouched and false is returned.
     */
    public boolean createHeroBuf(Hero bufOwner, int bufIndex, int bufLifeFrames, float bufSize) {
        if (bufs[bufIndex].active) {
            return false;
        }
        bufs[bufIndex].create(bufOwner, bufIndex, bufLifeFrames, bufSize);
        return true;
    }

    /**
     * RIDER_NO of -1 means no rider. With b true the animation in slot animIndex is replaced;
     * otherwise it goes into the next free slot, which becomes animIndex.
     */
    public void createRider(boolean b) {
        if (MMain.RIDER_NO == -1) return;
        int i = b ? animIndex : petCount;
        byte riderPetNo = (byte) (MMain.RIDER_NO + 13);
        animations[i] = new Animation2(MMain.loadRiderImages(hero.riderBody, getPetData(riderPetNo, (byte) 9), MMain.RIDER_NO), getPetData(riderPetNo, (byte) 0));
        hero.createRider(animations[i], riderPetNo, true);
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
    public void createRobot(Hero robotOwner, int i) {
        Bitmap[] bitmap = MMain.loadMonImages("robot/" + i, Data.robotData[i][7]);
        int animSlot = robotOwner.robotSlot1 == -1 ? petCount : robotOwner.robotSlot1;
        animations[animSlot] = new Animation2(bitmap, Data.robotData[i][0]);
        petSlots[animSlot] = animSlot;
        if (robotOwner.type == 0) {
            robotOwner.createRobot(engineerings[i], animations[animSlot], animSlot, null);
        } else {
            robotOwner.createRobot(new Engineering(this, i), animations[animSlot], animSlot, messageBox.getInsertString(R.string.robotName, robotOwner.name));
        }
        petCount++;
    }

    /**
     * Same slot scheme as createRobot using robotSlot2, then checks tutorial step 1.
     */
    public void createRobot2(int i) {
        if (hero == null) return;
        Bitmap[] bitmap = MMain.loadMonImages("robot/" + i, Data.robotData[i][7]);
        int animSlot = hero.robotSlot2 == -1 ? petCount : hero.robotSlot2;
        animations[animSlot] = new Animation2(bitmap, Data.robotData[i][0]);
        petSlots[animSlot] = animSlot;
        hero.createRobot2(engineerings[i], animations[animSlot], animSlot);
        petCount++;
        chkTutorialComplete(1);
    }

    /**
     * Images always load from "robot/12"; only the frame data come from robotData[i].
     */
    public void createRobot3(int i) {
        if (hero == null) return;
        Bitmap[] bitmap = MMain.loadMonImages("robot/12", Data.robotData[i][7]);
        int animSlot = hero.robotSlot3 == -1 ? petCount : hero.robotSlot3;
        animations[animSlot] = new Animation2(bitmap, Data.robotData[i][0]);
        petSlots[animSlot] = animSlot;
        hero.createRobot3(engineerings[i], animations[animSlot], animSlot);
        petCount++;
    }

    // walks the smog point along the four sides of the rectangle, one side per five calls
    public void createRectEff() {
        // Side = (goldBonus / 5) % 4: calls 0-4 move down, 5-9 right, 10-14 up, 15-19 left, each
        // step a fifth of the side, so 20 calls close the loop.
        int i = goldBonus / 5 % 4;
        float stepX = explodeRadius / 5.0F;
        float stepY = fadeScale / 5.0F;
        if (i == 0) rectY += stepY;
        else if (i == 1) rectX += stepX;
        else if (i == 2) rectY -= stepY;
        else if (i == 3) rectX -= stepX;
        createSmogEff(rectX, rectY, 13);
        goldBonus++;
    }

    /**
     * Removes a percentage of expNeeded through MMain.getPercent; if that exceeds current exp
     * nothing changes, with no clamping to zero. expDisplay is updated together with exp.
     */
    public void decExp(int i) {
        int expLoss = MMain.getPercent(hero.expNeeded, i, 100);
        if (hero.exp - expLoss >= 0) hero.expDisplay = hero.exp -= expLoss;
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
    public int dropEquip(float dropPosX, float dropPosY) {
        if (MMain.heroLv < 10) {
            return -1;
        }
        if (!bossLock && menu.state == -1 && !busy2 && cooldownTimer <= 0 && actionCooldown <= 0
                && piggyTimer <= 0 && dropActive <= 0) {
            int r = MMain.getRandomInt(300);
            int i = r < 6 ? (byte) MMain.getRareEquip(r % 6) : -1;
            int equipTier;
            if (i != -1) {
                equipTier = i % 18;
                equipType = (byte) (i / 18);
                int colorBand = equipTier / 3;
                int bandChance = Data.boxChance[MMain.BOX_LV * 6 + 5 - colorBand];
                // Chance for the tier, stored in hundredths of a percent, interpolated in thirds
                // between the entries for color bands colorBand and colorBand + 1: 900 and 600 with tier % 3 ==
                // 2 give 900 - 100 * 2 = 700.
                int tierChance = bandChance - (bandChance - Data.boxChance[MMain.BOX_LV * 6 + 4 - colorBand]) / 3 * (equipTier % 3);
                // chances are stored in hundredths of a percent; announce drops below 3%
                if (tierChance < 300) {
                    goblinTimer2 = 1;
                    String chanceText = MMain.getStrByFloat(tierChance, 100) + "%";
                    luckyText = messageBox.getInsertString(R.string.lucky, chanceText, "");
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
                    equipTier = i;
                } else {
                    equipTier = i + (MMain.getRandomInt(5) == 0 ? 1 : 0);
                    equipType = (byte) (r % 6);
                    i = equipType * 18 + equipTier;
                }
            } else equipTier = 0;

            // Stores the drop position, blocks further drops, takes the color from tier / 3 and
            // saves the new count.
            if (i != -1) {
                bufRate = dropPosX;
                dropY = dropPosY;
                dropActive = 1;
                colorIndex = (byte) (equipTier / 3);
                equipImage = MMain.loadImage("equip/" + Data.equipPrefix[equipType] + equipTier);
                equipName = MCanvas.strEquip[i];
                Data.equipTot[i]++;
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
        for (int flowerIndex = 0; flowerIndex < 10; flowerIndex++) {
            createSnowEff((int) midX - 300 + flowerIndex * 60, 0, (flowerIndex % 4) + 7, (byte) 3);
        }
    }

    /**
     * Damages every live monster whose body overlaps rect; initHit returning true is treated as a
     * kill and lowers activeMonCount. Returns true only for a kill with a non-null attacker. Stones 1
     * and 2 also test the rect.
     */
    public boolean hitAllCheck(Hero attacker, Rect rect, float damage) {
        boolean b = false;
        for (int i = 0; i < monCount; i++) {
            if (monsters[i] != null && monsters[i].bodyRect != null && monsters[i].live && Rect.intersects(rect, monsters[i].bodyRect)) {
                if (monsters[i].initHit(damage)) {
                    activeMonCount--;
                    if (attacker != null) {
                        // Death direction 0 only when the hero is left of the monster and facing
                        // direction 0, otherwise 1.
                        monsters[i].setDieType(true, ((attacker.posX < monsters[i].posX) && (attacker.facingDir == 0)) ? (byte) 0 : (byte) 1);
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
        for (int stoneIndex = 1; stoneIndex < 3; stoneIndex++) {
            stones[stoneIndex].chkRect(1, rect);
        }
        return b;
    }

    public void drawLockPop(Canvas canvas) {
        float popX = MCanvas.midX;
        float popY = MCanvas.midY;
        // lockDir 0-3 shifts the popup right, left, up or down by the shown offsets; other values
        // leave it centered.
        if (lockDir == 0) popX = MCanvas.midX + 400;
        else if (lockDir == 1) popX = MCanvas.midX - 400;
        else if (lockDir == 2) popY = MCanvas.midY - 150;
        else if (lockDir == 3) popY = MCanvas.midY + 150;
        MDraw.drawScaleImage(canvas, popX, popY, globalImg[39], 1.3f, 0, 0);

        // lockStage is a 1-based stage number grouped in fours: lockStage 6 gives stage 2 with
        // sub-label strGlobal[7]. Every fourth shows the bare name in another color.
        int stage = (lockStage - 1) / 4 + 1;
        if ((lockStage % 4) == 0)
            MDraw.drawString(canvas, popX, popY - 40, strStageName[stage], 24, Data.colors[5], 2);
        else
            MDraw.drawString(canvas, popX, popY - 40, strStageName[stage] + " -" + strGlobal[6 + (lockStage - 1) % 4], 24, Data.colors[1], 2);

        // Shows the required level plus one, and the shortfall in red when the hero is below it.
        int needHeroLvForStage = Data.stageReqLv[lockStage / 4];
        MDraw.drawString(canvas, popX - 180, popY, strMenuPopInfo[40] + " : " + (needHeroLvForStage + 1), 20, -2908291, 0);
        if (MMain.heroLv < needHeroLvForStage)
            MDraw.drawString(canvas, popX + 180, popY, " (-" + (needHeroLvForStage - MMain.heroLv) + ")", 20, -65536, 1);
        // Power requirement minus hero battleStat; the gap is shown only when positive.
        float lackPower = Data.stagePower[lockStage - 1] - hero.battleStat;
        popY += 40;
        MDraw.drawString(canvas, popX - 180, popY, strMenuPopInfo[12] + "  " + MMain.getStrByInt(Data.stagePower[lockStage - 1]), 20, -2908291, 0);
        if (lackPower > 0)
            MDraw.drawString(canvas, popX + 180, popY, " (-" + MMain.getStrByInt(lackPower) + ")", 20, -65536, 1);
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
                int cnt2Item = Data.equipTot[i * 18 + j];
                // 7 items give crftCount 2, leaving 1 and adding 2 to the next tier. Tiers rise
                // with j, so new items merge again in the same pass: 9 of tier 0 end as 1 of tier
                // 2.
                int crftCount = cnt2Item / 3;
                if (crftCount > 0) {
                    if (b) {
                        Data.equipTot[i * 18 + j] -= crftCount * 3;
                        MCanvas.setNewEquip(true, (i * 18 + j) + 1);
                        Data.equipTot[(i * 18 + j) + 1] += crftCount;
                        Data.questProgress[10] += crftCount;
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
                if (Data.equipNo[i] < autoEquipIndex[i]) {
                    Data.equipNo[i] = (autoEquipIndex[i]);
                    has = true;
                    cnt++;
                    if (i == 0) {
                        if (Data.weaponClass[Data.equipNo[i]] == 1) {
                            setHeroTalk2(14, messageBox.getString(R.string.heroTalk14));
                        } else if (Data.weaponClass[Data.equipNo[i]] == 2) {
                            setHeroTalk2(15, messageBox.getString(R.string.heroTalk15));
                        }
                    }
                }
                Menu.equipNewFlags[i] = false;
                menu.selectedIndex = -1;
            }
            if (has) {
                equipTutorial = true;
                achieved[2] = false;
                menu.newMarks[0] = false;
                messageBox.setPopInsertInfo(R.string.craftEquip, "(X" + cnt + ")");
                chkTutorialComplete(13);
            }
            // One in three chance of a free gem when runes are below 500 and STAGE_NO is 5-11.
            if (eventCnt < 500 && 4 < MMain.STAGE_NO && MMain.STAGE_NO < 12) {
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
            MDraw.drawString(canvas, midX - 240 + offsetX, 35 + offsetY, MMain.getStrByNum(eventCnt), 22, -1, 0);
        }
        if (drawGem) {
            MDraw.drawScaleImage(canvas, midX - 100 + offsetX, 25 + offsetY, imgItem[0], 0.5f, 0, 0);
            MDraw.drawString(canvas, midX - 80 + offsetX, 35 + offsetY, MMain.getStrByNum(gemNum), 22, -1, 0);
        }
    }

    public int getRobotData(int i, byte b) {
        int robotValue;
        // For b == 9 the value comes from column 3: halved under 100, else a fifth (80 gives 40,
        // 300 gives 60). Other b read that column directly.
        if (b == 9) {
            int rawStat = Data.robotStats[i][3];
            robotValue = rawStat < 100 ? rawStat / 2 : rawStat / 5;
        } else {
            robotValue = Data.robotStats[i][b];
        }
        return robotValue;
    }

    public int getSkillQuestVal(int id, int tier) {
        // Tier 0 returns the first goal; higher tiers return base plus factor * (base / 5): base
        // 50 and factor 3 give 50 + 3 * 10 = 80.
        if (tier == 0) {
            return Data.quickFlags[id * 2];
        }
        return Data.skillQuestGoals[id * 2] + Data.quickFlags[id * 2 + 1] * (Data.skillQuestGoals[id * 2] / 5);
    }
    
    /**
     * Returns true if rect overlapped at least one live monster with a body rectangle, whether or
     * not the hit killed it. With multiHit every overlapping monster is hit; otherwise the loop
     * stops at the first one, and strongHit picks a heavy or normal single hit.
     */
    public boolean hitCheck(final Hero attacker, final Rect rect, final float damage, final boolean multiHit, final boolean strongHit) {
        // This gate applies to every attacker, including null.
        if (this.spareCount > 0) {
            return false;
        }
        if (attacker != null) {
            // Only type 0 heroes are blocked by an open menu or the cooldown; other hero types hit
            // regardless.
            if (attacker.type == 0 && (this.menu.state != -1 || this.cooldownTimer > 0)) {
                return false;
            }
        }
        else if (this.menu.state != -1 || this.cooldownTimer > 0 || MMain.isNpcTalking) {
            return false;
        }
        boolean hit = false;
        for (int i = 0; i < this.monCount; i++) {
            Mon mon = this.monsters[i];
            if (mon != null && mon.bodyRect != null && mon.live && Rect.intersects(rect, mon.bodyRect)) {
                // hitType stays 1 for multi-hits, becomes 2 for a strong single hit and 0 for a
                // normal single hit.
                int hitType = 1;
                if (!multiHit) {
                    if (strongHit) {
                        int monX = (int) mon.posX;
                        int monY = (int) mon.posY;
                        // The two beam calls differ only in the pair after 240 (-20/20 versus
                        // 160/200), chosen by the monster's dirH.
                        if (mon.dirH == 1) {
                            this.createBeamEff(monX, monY - 50, 2, 20, 240, -20, 20, 0.7F, 5, 15.0F);
                        }
                        else {
                            this.createBeamEff(monX, monY - 50, 2, 20, 240, 160, 200, 0.7F, 5, 15.0F);
                        }
                        this.createSmogEff(monX, monY - 100, 30, 1.0F, 0.2F);
                        this.createSmogEff(monX, monY - 150, 31, 4.0F, 1.0F, 0);
                        MCanvas.sndPlayer.playSound(55, false);
                        hitType = 2;
                    }
                    else {
                        hitType = 0;
                    }
                }
                // initHit returns true when this hit killed the monster, so kill bookkeeping runs
                // once per death.
                if (mon.initHit(attacker, damage, hitType)) {
                    this.activeMonCount--;
                    if (attacker != null) {
                        Hero source = attacker;
                        if (!multiHit) {
                            if (!strongHit) {
                                // dieDir is 0 only when the attacker stands left of the monster
                                // and faces 0. Example: attacker posX 100 and monster posX 300
                                // with facingDir 0 gives 0; with facingDir 1 it gives 1.
                                byte dieDir = 1;
                                if (source.posX < mon.posX && source.facingDir == 0) {
                                    dieDir = 0;
                                }
                                mon.setDieType(false, dieDir);
                            }
                            else {
                                // Strong single hits get the heavy death (true), the same as
                                // multi-hits; only normal single hits pass false.
                                byte dieDir = 1;
                                if (source.posX < mon.posX && source.facingDir == 0) {
                                    dieDir = 0;
                                }
                                mon.setDieType(true, dieDir);
                            }
                        }
                        else {
                            byte dieDir = 1;
                            if (source.posX < mon.posX && source.facingDir == 0) {
                                dieDir = 0;
                            }
                            mon.setDieType(true, dieDir);
                        }
                    }
                    // isBoss is tested first, so the raid-ending isBigBoss branch runs only for
                    // monsters that are not also isBoss. A big-boss death ends the raid, stops
                    // current sound and plays sound 45.
                    if (mon.isBoss) {
                        this.bloodDamage = 0;
                    }
                    else if (mon.isBigBoss) {
                        this.setRadeEnd(true);
                        MCanvas.sndPlayer.stop();
                        MCanvas.sndPlayer.playSound(45, false);
                    }
                }
                hit = true;
                if (!multiHit) {
                    break;
                }
            }
        }
        // Index 0 is skipped. This runs even when no monster was hit and after the single-hit
        // break.
        for (int i = 1; i < 3; i++) {
            this.stones[i].chkRect(1, rect);
        }
        return hit;
    }
    
    @Override
    public void init(final int width, final int height) {
        this.petCount = 0;
        MCanvas.eventCnt = Data.totItem[0];
        // Gems start from the saved gold total.
        this.gemNum = MMain.TOT_GOLD;
        MMain.USER_NAME = MCanvas.game.loadString("username");
        this.codeIdx = MMain.LANGUAGE_CODE;
        this.guiImages = MMain.loadImages("ui/gui", 32);
        this.adBanner = MMain.loadImage("ui/ad0");
        this.setGameState((byte)0);
        // animIndex and extraSpawn take the slots just past the monster range: 41 and 42.
        this.monCount = 38;
        this.animIndex = 38 + 3;
        this.extraSpawn = 38 + 4;
        this.frameCount2 = 0;
        this.levelUpTimer = 0;
        this.bannerTimer3 = 0;
        this.fireDir = -1;
        this.cooldownTimer = 0;
        this.killStreak = 0;
        this.heroFocusIndex = -1;
        MCanvas.nextPupId = -1;
        this.questValue = -1;
        this.selectedItemId = -1;
        this.questTimer3 = -1;
        this.riderNeedCount = 0;
        this.actionCounter = 0;
        MMain.ROBOT_NO2 = -1;
        MMain.ROBOT_NO3 = -1;
        this.activeMonCount = 0;
        this.killCount = MMain.CUR_KILLMON;
        this.pageIndex = 0;
        this.autoBattle = false;
        this.bossFlag = false;
        MMain.RADE_WAITING = false;
        this.bloodDamage = 0;
        this.bufWidth = -1;
        // A random step of 30 on top of 100; for example, a random value of 3 gives 190.
        this.heroSpawnTimer = MMain.getRandomInt(10) * 30 + 100;
        this.achieved = new boolean[8];
        this.questDone = new boolean[15];
        this.isNodeOpen = false;
        this.isMenuOpen = false;
        this.bitmaps = MMain.loadImages("ui", 26);
        this.buttonImages = MMain.loadImages("btn", 5);
        this.fingerImages = MMain.loadImages("finger", 4);
        MCanvas.imgSkill = MMain.loadImages("skill", 15);
        this.frameBitmaps = MMain.loadImages("effect/msle", 4);
        // The background is anchored relative to the screen center.
        this.bgOffsetX = MCanvas.midX - 550.0F;
        this.bgOffsetY = MCanvas.midY + 160.0F;
        this.swordEffect = new EffectSword(MMain.loadImages("effect/se", 36));
        final Bitmap[] loadedBitmaps = MMain.loadImages("effect/pe", 11);
        // Pools are fixed-size and every element shares one loaded bitmap array, so growing a pool
        // loads no extra images.
        this.bufEffects = new EffectBuf[10];
        for (int i = 0; i < 10; ++i) {
            this.bufEffects[i] = new EffectBuf(loadedBitmaps);
        }
        this.bufs = new Buf[10];
        final Bitmap[] loadedBitmaps2 = MMain.loadImages("effect/bfe", 8);
        for (int i = 0; i < 10; ++i) {
            this.bufs[i] = new Buf(loadedBitmaps2);
        }
        this.bufBitmaps = MMain.loadImages("effect/bf", 5);
        this.floorEffects = new EffectFloor[30];
        final Bitmap[] loadedBitmaps3 = MMain.loadImages("effect/fe", 22);
        for (int i = 0; i < 30; ++i) {
            this.floorEffects[i] = new EffectFloor(this, loadedBitmaps3);
        }
        this.fireEffects = new EffectFire[30];
        final Bitmap[] loadedBitmaps4 = MMain.loadImages("effect/fef", 28);
        for (int i = 0; i < 30; ++i) {
            this.fireEffects[i] = new EffectFire(loadedBitmaps4);
        }
        this.beamEffects = new EffectBeam[60];
        final Bitmap[] loadedBitmaps5 = MMain.loadImages("effect/efb", 11);
        for (int i = 0; i < 60; ++i) {
            this.beamEffects[i] = new EffectBeam(loadedBitmaps5);
        }
        this.smogs = new Smog[20];
        final Bitmap[] loadedBitmaps6 = MMain.loadImages("effect/ef", 41);
        for (int i = 0; i < 20; ++i) {
            this.smogs[i] = new Smog(loadedBitmaps6);
        }
        final Bitmap[] bloodBitmaps = MMain.loadImages("cp", 4);
        this.bloods = new Blood[30];
        for (int i = 0; i < 30; ++i) {
            this.bloods[i] = new Blood(bloodBitmaps, this);
        }
        this.items2 = new Item2[28];
        for (int i = 0; i < 28; ++i) {
            this.items2[i] = new Item2(this, i);
        }
        this.goblinItemGoal = 0;
        // The loop runs to itemStats.length but indexes items2, which has 28 entries, so itemStats
        // must not have more rows than that.
        for (int i = 0; i < Data.itemStats.length; ++i) {
            if (this.items2[i].isUnlocked(true)) {
                this.goblinItemGoal += Data.itemStats[i][4];
            }
        }
        // Past stage 4 the goal is scaled with getPercent(goal, 70, 100) before the itemLevels[26]
        // bonus is added. Example at stage 3: goal 50 and itemLevels[26] 5 give 60, and
        // goblinItemMax 66.
        if (MMain.STAGE_NO > 4) {
            this.goblinItemGoal = MMain.getPercent(this.goblinItemGoal, 70, 100);
        }
        this.goblinItemGoal += Data.goblinItems[26] * 2;
        this.goblinItemMax = this.goblinItemGoal + 6;
        this.equipSet = new EquipSet(this);
        this.hero = new Hero(this, MCanvas.midX, MCanvas.midY + 100.0F, MMain.heroLv, MMain.USER_NAME);
        this.heroes = new Hero[20];
        this.heroIds = new int[20];
        this.fireIds = new int[20];
        this.petSlots = new int[200];
        this.heroCount = 2;
        // Inside a room, date values below 2 give 15, 2 to 6 keep 2, 7 to 12 give 14, 13 to 18
        // give 15, and 19 or more give 19. A getRandomInt(2) bonus is then added; for example,
        // date 10 gives 14 plus that bonus.
        if (MMain.ROOM_NO > 0) {
            final int date = MMain.getDate((byte)0);
            if (date < 2) {
                this.heroCount = 15;
            }
            else if (date > 6) {
                if (date < 13) {
                    this.heroCount = 14;
                }
                else if (date < 19) {
                    this.heroCount = 15;
                }
                else {
                    this.heroCount = 19;
                }
            }
            this.heroCount += MMain.getRandomInt(2);
        }
        this.monsters = null;
        this.animations = null;
        this.stageIdx = 0;
        this.bossSkillIndex = 4;
        // Scroll limits are a 2800 by 1400 map minus the screen size.
        this.mapWidth = 2800 - MMain.scrW;
        this.mapHeight = 1400 - MMain.scrH;
        this.npcs = new Npc[15];
        this.mapFlags = new boolean[15];
        if (MMain.ROOM_NO > 0) {
            int reportLv;
            // The level reported with task 10 is 29 on retention day 0. Otherwise it is heroLv
            // minus a random multiple of 5, capped at 99.
            if (MMain.RETENTION_DAY == 0) {
                reportLv = 29;
            }
            else {
                reportLv = MMain.heroLv - MMain.getRandomInt(5) * 5;
                if (reportLv > 99) {
                    reportLv = 99;
                }
            }
            MyGame.startTask((byte)10, "id=" + MMain.USER_ID, "tot=" + this.heroCount, "lv=" + reportLv);
        }
        this.runes = new Rune[29];
        // Runes are stored by their id, not their position; -1 entries are skipped and unused ids
        // stay null.
        for (int i = 0; i < Data.runeIds.length; ++i) {
            final byte runeId = Data.runeIds[i];
            if (runeId != -1) {
                this.runes[runeId] = new Rune(this, this.hero, runeId, Data.savedSlots[runeId]);
            }
        }
        this.runeSlots = new Rune[29];
        // All robot numbers are cleared, then 15 and 16 are assigned only when robot unlocks 7 and
        // 20 are positive.
        MMain.ROBOT_NO = -1;
        MMain.ROBOT_NO2 = -1;
        MMain.ROBOT_NO3 = -1;
        if (Data.goblinItems[7] > 0) {
            MMain.ROBOT_NO2 = 15;
        }
        if (Data.goblinItems[20] > 0) {
            MMain.ROBOT_NO3 = 16;
        }
        this.engineerings = new Engineering[17];
        for (int i = 0; i < 17; ++i) {
            this.engineerings[i] = new Engineering(this, i);
        }
        this.quests = new Quest[38];
        for (int i = 0; i < 38; ++i) {
            this.quests[i] = new Quest(this, i);
        }
        // Of the 38 quests created, only 1, 3 and 4 are activated here.
        this.setQuest((byte)1);
        this.setQuest((byte)3);
        this.setQuest((byte)4);
        this.items = new Item[20];
        for (int i = 0; i < 20; ++i) {
            this.items[i] = new Item(MCanvas.imgItem);
        }
        this.stones = new Stone[3];
        for (int i = 0; i < 3; ++i) {
            this.stones[i] = new Stone(this);
        }
        this.hintLines = new String[5];
        this.hintTimers = new int[5];
        this.counts = new int[5];
        this.questNames = new String[5];
        this.flashTimers = new int[5];
        this.levelUpYs = new int[5];
        this.menu = new Menu(this, this.hero, MCanvas.imgItem);
        // Reward flags are only computed from hero level 19. Flag 1 is true when 3600 seconds or
        // less remain of the 86400-second window since DAILYCHKED_TIME.
        if (MMain.heroLv >= 19) {
            this.rewardFlags[0] = this.chkLaunchReward();
            this.rewardFlags[1] = (MMain.getRemainTime(MMain.DAILYCHKED_TIME, 86400L) <= 3600L);
            this.rewardFlags[3] = this.chkOfflineReward(false);
            // the first stage after the start opens the waiting reward menu
            this.rewardsPending = this.rewardFlags[0] || this.rewardFlags[1] || this.rewardFlags[3];
            // autoPassDone is set when no AI pass is owned, AUTO_TIME is unset (-1) and the stage
            // is past 8.
            if (!MMain.GET_AIPASS && MMain.AUTO_TIME == -1L && MMain.STAGE_NO > 8) {
                this.autoPassDone = true;
            }
        }
        // A start time of -1 means no mission has run yet, so missions are reset and marked
        // active. An elapsed 24-hour window marks them inactive and raises reward flag 2.
        if (MMain.MISSIONSTART_TIME == -1L) {
            this.missionActive = true;
            this.menu.resetMission();
        }
        else if (MMain.getRemainTime(MMain.MISSIONSTART_TIME, 86400L) <= 0L) {
            this.missionActive = false;
            this.rewardFlags[2] = true;
            this.rewardsPending = true;
        }
        else {
            this.missionActive = true;
        }
        MMain.setRelicVal();
        this.chkRiderPop();
        // Raid entry is granted on stage 0 or below hero level 20; otherwise the field is left as
        // it was.
        if (MMain.STAGE_NO == 0) {
            this.hasRaidEntry = true;
        }
        else if (MMain.heroLv < 20) {
            this.hasRaidEntry = true;
        }
        for (int i = 0; i < MMain.BUF_TIME.length; ++i) {
            // A buff counts as active while any of its bufMinutes * 60 seconds remain since its
            // start time.
            Data.bufOn[i] = (MMain.getRemainTime(MMain.BUF_TIME[i], Data.bufMinutes[i] * 60L) > 0L);
        }
        // The chip cap is upgrade level 2 plus 3.
        MMain.MAX_MACHINECHIP = (byte)(Data.bonusRates[2] + 3);
        MyGame.realChat.create(MMain.LANGUAGE_CODE);
        // Stage 0 enters stage 1, and anything above 16 enters stage 0. Stage 16 goes to 0 once
        // area 5 is cleared. Other multiples of 4 move forward if area STAGE_NO/4+1 is cleared and
        // back otherwise; for example, stage 8 checks areaCleared[3] and goes to 9 or 7. Any other
        // stage is re-entered as is.
        if (MMain.STAGE_NO == 0) {
            this.moveStage(1, (byte)4);
        }
        else {
            if (MMain.STAGE_NO <= 16) {
                if (MMain.STAGE_NO == 16 && Data.bossClear[5] == 1) {
                    this.moveStage(0, (byte)4);
                }
                else if (MMain.STAGE_NO % 4 == 0) {
                    if (Data.bossClear[(int)MMain.STAGE_NO / 4 + 1] == 1) {
                        this.moveStage(MMain.STAGE_NO + 1, (byte)4);
                    }
                    else {
                        this.moveStage(MMain.STAGE_NO - 1, (byte)4);
                    }
                }
                else {
                    this.moveStage(MMain.STAGE_NO, (byte)4);
                }
            }
            else {
                this.moveStage(0, (byte)4);
            }
            // Any nonzero saved stage counts as a resumed stage.
            this.resumedStage = true;
        }
        MMain.ON_AUTO = true;
        this.lastEventId = -1;
        // The tutorial check runs only below level 30, when tutorial step 4 is unfinished or the
        // language is not ready.
        if ((!Data.serverFlags[4] || !MMain.READY_LANGUAGE) && MMain.heroLv < 30) {
            this.chkNewTutorial(true);
        }
    }
    
    @Override
    public void mKeyPressed(final int keyCode) {
        // 24/25: volume up/down on the music stream, 4: back
        if (keyCode == 24) {
            // Volume is clamped at the stream maximum; flag 1 asks the system to show its volume
            // UI.
            int n = SndPlayer.getAudioManager().getStreamVolume(3);
            if (n < SndPlayer.getAudioManager().getStreamMaxVolume(3)) {
                ++n;
            }
            SndPlayer.getAudioManager().setStreamVolume(3, n, 1);
        }
        else if (keyCode == 25) {
            int n = SndPlayer.getAudioManager().getStreamVolume(3);
            if (n > 0) {
                --n;
            }
            SndPlayer.getAudioManager().setStreamVolume(3, n, 1);
        }
        else if (keyCode == 4) {
            // Back closes the first open layer in this order: chat, message popup, spareCount,
            // menu popup, menu page. Only when none is open does it raise a gameState-specific
            // exit popup.
            if (this.chatOpen) {
                MCanvas.game.resetTextView();
            }
            else if (this.messageBox.popupVisible) {
                this.messageBox.resetPop();
            }
            else if (this.spareCount > 0) {
                this.spareCount = 0;
            }
            else if (this.menu.popOn) {
                this.menu.setPop(false, (byte)0);
            }
            else if (this.menu.state != -1) {
                this.menu.setState((byte)-1);
            }
            else if (this.gameState == 6) {
                this.messageBox.setPopup(23, R.string.pop23, (byte)1);
            }
            else if (this.gameState == 0) {
                this.messageBox.setPopup(22, R.string.pop22, (byte)1);
            }
            else if (this.gameState == 1) {
                // In state 1 the locked flag switches between the same popup used in state 0 and
                // popup 44.
                if (this.locked) {
                    this.messageBox.setPopup(22, R.string.pop22, (byte)1);
                }
                else {
                    this.messageBox.setPopup(44, R.string.pop44, (byte)1);
                }
            }
            else if (this.gameState == 5 && this.radeState == 1) {
                this.messageBox.setPopup(49, R.string.pop49, (byte)1);
            }
        }
    }

  @Override
  public void mRun() {

    // An exit request skips all logic but still repaints, so the screen stays visible while the
    // game stops.
    if (this.exitFlag == 1) {
      setRepaint(this);
      return;
    }

    // Reward screen: a sound plays on tick 3, and when the timer passes listScrollMax + 90 (for
    // example 121 when listScrollMax is 30), fireDir picks the next step: 11 opens a menu popup, 7
    // sets menu state 3, and 12 spawns a pet.
    if (this.cooldownTimer > 0 && this.levelUpTimer <= 0) {
      this.cooldownTimer++;
      if (this.cooldownTimer == 3) {
        MCanvas.sndPlayer.playSound(40, false);
      }
      if (this.cooldownTimer > this.listScrollMax + 90) {
        if (this.fireDir == 11) {
          this.menu.setState((byte) 4);
          this.menu.setSubState((byte) 2);
          this.equipSlot = 8;
          this.menu.setPop(true, (byte) 8);
        } else if (this.fireDir == 7) {
          this.menu.setState((byte) 3);
        } else if (this.fireDir == 12) {
          spawnPet();
        }
        this.cooldownTimer = 0;
        // Dropping the reward bitmap before System.gc lets its memory be reclaimed once the screen
        // closes.
        this.rewardImg = null;
        System.gc();
        MCanvas.sndPlayer.playSound(41, false);
      }
      setRepaint(this);
      return;
    }
    if (this.wantedTimer > 0) {
      // The wanted timer pauses while a popup, a boss lock or the reward screen is active, so its
      // 300 ticks only count unobstructed time.
      if (!this.bossLock && this.cooldownTimer == 0 && this.menu.state == -1) {
        this.wantedTimer++;
      }
      if (this.wantedTimer > 300) {
        setWanted(false);
      }
      setRepaint(this);
      return;
    }

    if (this.bossPhaseActive) {
      setRepaint(this);
      return;
    }

    // Clears each flag in Data.bufOn once its window of Data.bufMinutes[i] * 60 has run out; this
    // check is skipped entirely when MMain.NO_ADS is set.
    if (!MMain.NO_ADS) {
      for (int i = 0; i < MMain.BUF_TIME.length; i++) {
        if (Data.bufOn[i]
            && MMain.getRemainTime(MMain.BUF_TIME[i], Data.bufMinutes[i] * 60L) <= 0L) {
          Data.bufOn[i] = false;
        }
      }
    }

    if (this.messageBox != null) {
      // Mirrors the popup's visibility and id into bossLock and buttonId, which many conditions
      // below read, so this copy has to come before them.
      this.bossLock = this.messageBox.popupVisible;
      this.buttonId = this.messageBox.popupId;
    }

    // A fresh random value each tick, used below as jitter for the positions of snow, smog and
    // beam effects.
    this.blinkTick = MMain.getRandomInt(10);

    if (MyGame.network.connected) {
      byte type = MyGame.network.requestType;
      // Only these request types are finished here; replies of other types stay unread by this
      // loop.
      if (type == 10 || type == 32 || type == 11 || type == 7 || type == 8 || type == 9
          || type == 14 || type == 16 || type == 17 || type == 19 || type == 21 || type == 20
          || type == 22 || type == 23 || type == 25 || type == 24 || type == 26 || type == 27
          || type == 28 || type == 0 || type == 33 || type == 34) {
        String result = MyGame.network.getResult();
        // A null result means the request is still pending, so the check runs again next tick.
        if (result != null) {
          if (result.equals("fail")) {
            // Disconnecting before handling the reply means a chained request started below opens
            // a new connection.
            MyGame.network.disConnect();
            if (type == 14) {
              this.messageBox.setWarning(R.string.warn18);
            } else if (type == 17) {
              this.messageBox.setPopup(62, R.string.pop62, (byte) 0);
            } else if (type == 23) {
              this.messageBox.setPopInfo(R.string.pinfo40);
              this.menu.auction.initAuctionItem();
            } else if (type == 27) {
              this.messageBox.setPopInfo(R.string.pinfo42);
            } else if (type != 9 && type != 10 && type != 19 && type != 0 && type != 33) {
              this.messageBox.setWarning(R.string.warn10);
            }
          } else {
            MyGame.network.disConnect();
            if (type == 10) {
              // A type 10 reply chains straight into type 32, and a type 32 reply chains into the
              // ranking request 19 when MMain.STAGE_NO is above 0.
              setAiHero(result);

              MyGame.startTask((byte) 32,
                  "id=" + MMain.USER_ID, "lv=" + MMain.heroLv, null);
            } else if (type == 32) {

              setAiHero2(result);

              if (MMain.STAGE_NO > 0) {

                MMain.RANKING_TYPE = 3;
                MyGame.startTask((byte) 19,
                    "id=" + MMain.USER_ID, "score=score3", null);
              }
            } else if (type == 11) {
              if (result.equals("ok")) {
                this.messageBox.setPopup(31, R.string.pop31, (byte) 1);
                this.menu.resultState = 1;
              }
            } else if (type == 7) {
              if (result.equals("ok")) {
                // When the name is accepted, it is stored in memory and in saved settings, shown
                // on the hero, then sent quoted with request 8.
                MMain.USER_NAME = MMain.INPUT_ID;
                MCanvas.game.saveString("username", MMain.INPUT_ID);
                this.hero.name = MMain.INPUT_ID;
                String s = "\"" + MMain.USER_NAME + "\"";
                MyGame.startTask((byte) 8,
                    "id=" + MMain.USER_ID, "name=" + s, null);
              } else if (result.equals("retry")) {
                this.messageBox.setPopup(33, R.string.pop33, (byte) 0);
              }
            } else if (type == 14) {
              if (result.equals("expire")) {
                this.messageBox.setWarning(R.string.warn19);
              } else {
                setCouponResult(result);
              }
            } else if (type == 16) {
              this.messageBox.setPopup(59, R.string.pop59, (byte) 0);
            } else if (type == 17) {

              this.messageBox.setPopup(61, R.string.pop61, (byte) 0);
              this.accountKey = result;
            } else if (type == 19) {
              // A reply that is not a number keeps the default 10000; ranks below 4 are passed
              // unchanged, and others are multiplied by 5, so a reply of 7 becomes 35.
              int rank = 10000;
              try {
                rank = Integer.parseInt(result);
              } catch (NumberFormatException numberFormatException) {
              }

              if (rank < 4) {
                setMyRank(rank);
              } else {
                setMyRank(rank * 5);
              }
            } else if (type == 24) {
              this.messageBox.setPopInfo(R.string.pinfo0);
              Auction auction = this.menu.auction;
              // Removes the sold quantity locally by adding a negative count, then reloads the
              // auction list with request 23.
              auction.addItem(auction.tab, auction.selectedRealId, -auction.saleAmount);
              MyGame.startTask((byte) 23,
                  "id=" + MMain.USER_NAME, "type=1", null);

              this.messageBox.setPopup(94, R.string.pop94, (byte) 0);
            } else if (type == 25) {

              this.messageBox.setPopInfo(R.string.pinfo0);
              this.menu.auction.setBidResult();
            } else if (type == 23) {
              this.menu.auction.setAuctionItem(result);
            } else if (type == 27) {
              this.menu.auction.setLogItem(result);
            } else if (type == 26) {
              // After request 26 succeeds, the list of the current mode is fetched again.
              MyGame.startTask((byte) 23,
                  "id=" + MMain.USER_NAME, "type=" + (int) this.menu.auction.mode, null);
            } else if (type == 28) {
              chkMyAuction(result);
            } else if (type == 0) {
              MMain.setVipLevel();

              this.messageBox.setPopup(91, R.string.pop91, (byte) 1);
            } else if (type == 33) {
              // Finishes the request started by the eventFlag timer below, and clears
              // MMain.CUR_EVENTPOST before saving.
              this.messageBox.setPopup(102, R.string.pop102, (byte) 0);
              MMain.CUR_EVENTPOST = -1;
              MCanvas.saveGameData();
              createFlower();
            } else if (type == 34) {
              startRaid(result);
            }
          }
        }
      }
      // Repaints on every tick while a connection is open, even when no reply arrived.
      setRepaint(this);
    }

    // In states 4, 5 and 7 this block is skipped; there, an open popup with id 55 returns before
    // frameCount2 advances and without a repaint, which freezes the tick.
    if (this.gameState != 5 && this.gameState != 4 && this.gameState != 7) {
      if (this.frameCount2 % 3 == 0) {
        this.chainCount++;
      }
      // Auto-advance runs only in state 1 with no popup, timer or lock active, so any blocker
      // pauses the count without resetting it.
      if (this.autoStageTimer > 0 && this.gameState == 1
          && this.menu.state == -1 && this.piggyTimer == 0
          && this.delayTimer == 0 && this.effectValue == 0
          && this.bossDelay == 0 && this.chatLock == 0
          && !this.busy2 && this.cooldownTimer == 0
          && this.endingTimer == 0
          && !this.locked
          && !this.stageLock
          && this.waitCount == 0) {
        this.autoStageTimer++;
        // For stages up to 4, or whose index % 4 is not 3: with a hero level of 25, addSec is 5,
        // so the popup shows at tick 150 and the stage moves on after tick 450; at level 10 the
        // ticks are 90 and 390.
        if (this.stageIdx <= 4 || this.stageIdx % 4 != 3) {
          int addSec;
          if (MMain.heroLv < 20) {
            addSec = 3;
          } else {
            addSec = 5;
          }
          if (this.autoStageTimer == 30 * addSec) {
            // The popup is suppressed once questDone[8] is set, but the move to the next stage
            // still happens.
            if (!this.questDone[8]) {
              this.messageBox.setPopup(128, R.string.pop128, (byte) 2);
            }
          } else if (this.autoStageTimer > 30 * (addSec + 10)) {
            this.messageBox.resetPop();
            moveStage(this.stageIdx + 1, (byte) 4);
            this.autoStageTimer = 0;
          }

        } else if (this.autoStageTimer == 1800) {

          this.messageBox.setPopup(130, R.string.pop130, (byte) 2);
        } else if (this.autoStageTimer > 2100) {
          this.messageBox.resetPop();
          moveStage(this.stageIdx + 1, (byte) 4);
          this.autoStageTimer = 0;
        }
      }
    } else if (this.messageBox != null && this.bossLock) {
      if (this.buttonId == 55) {
        return;
      }
    }


    this.frameCount2++;

    if (this.fadeOutTimer > 0) {
      this.fadeOutTimer++;
      if (this.fadeOutTimer > 90) {
        this.fadeOutTimer = 0;
      }
    }

    // Once every 30 ticks, while Data.stateFlags[24] is set in state 1, the counter steps once;
    // the 61st step kills heroes[0] and saves, about 1830 ticks in all.
    if (this.frameCount2 % 30 == 0
        && Data.stateFlags[24] > 0
        && this.gameState == 1
        && MMain.SOLDIER_NO != 1) {
      this.aliveTimer++;
      if (this.aliveTimer > 60) {
        this.aliveTimer = 0;
        if (this.heroes != null && this.heroes[0] != null) {
          this.heroes[0].setLive(false);
          Data.stateFlags[24] = 0;
          MCanvas.saveGameData();
        }
      }
    }


    // Every 1000 ticks the offline time is saved, and a launch reward opens menu state 25 when no
    // popup is open.
    if (this.frameCount2 % 1000 == 0) {
      MMain.OFFLINE_TIME = MMain.getCurTime();
      MCanvas.saveEtcData(true);

      if (this.menu.state == -1 && chkLaunchReward()) {
        this.menu.setState((byte) 25);
        createFlower();
      }
    }
    // One machine chip is restored every 1200 seconds.
    if (MMain.TOT_MACHINECHIP < 3) {
      // A negative count is treated as corrupt: it is set to 1 and the restore clock restarts.
      if (MMain.TOT_MACHINECHIP < 0) {
        MMain.TOT_MACHINECHIP = 1;
        MMain.RESET_MACHINETIME = MMain.getCurTime();
        MCanvas.saveGameData();
        MCanvas.saveEtcData(true);
      } else {
        long diff =
            MMain.getPassedTime(MMain.RESET_MACHINETIME);
        if (diff >= 1200L) {
          // Grants one chip per full 1200 passed, capped at MMain.MAX_MACHINECHIP; with 2500
          // passed, 2 chips are added and the clock restarts from now, so the 100 left over are
          // not carried forward.
          MMain.TOT_MACHINECHIP += (int) (diff / 1200L);
          if (MMain.TOT_MACHINECHIP > MMain.MAX_MACHINECHIP) {
            MMain.TOT_MACHINECHIP = MMain.MAX_MACHINECHIP;
          }
          MMain.RESET_MACHINETIME =
              MMain.getCurTime();
          MCanvas.saveGameData();
          MCanvas.saveEtcData(true);
        }
      }
    }

    chkRadely();
    runAutoAI();


    if (this.frameCount2 % 100 == 0) {
      chkPoint();
    }

    // The doubled-experience boost ends once its 1800 window has run out; clearing the time to 0
    // marks it inactive, which the goblin logic below checks.
    if (MMain.getRemainTime(MMain.EXP200PER_TIME, 1800L) <= 0L) {
      MMain.EXP200PER_TIME = 0L;
      MCanvas.saveEtcData(true);
    }

    if (MMain.WING_ID != -1 && this.hero != null) {
      // An equipped wing is removed after its 259200 window, and both item and extra data are
      // saved so it stays removed after a restart.
      if (MMain.getRemainTime(MMain.WINGSETTED_TIME, 259200L) <= 0L) {
        MMain.WINGSETTED_TIME = 0L;
        MMain.WING_ID = -1;
        this.hero.setWing(-1);
        MCanvas.saveItemData();
        MCanvas.saveEtcData(true);
      }
    }


    if (this.chatOpen) {
      // bufTimer is capped at 5 while chatOpen is true and is never decreased here.
      if (this.bufTimer < 5) {
        this.bufTimer++;
      }

      if (this.fireRate > 0.0F) {
        this.speedScale += this.fireRate;
        this.fireRate /= this.fireRate;
        if (this.fireRate < 1.0F) {
          this.fireRate = 0.0F;
        }
      } else if (this.fireRate < 0.0F) {
        this.speedScale += this.fireRate;
        this.fireRate /= this.fireRate;
        if (this.fireRate > -1.0F) {
          this.fireRate = 0.0F;
        }
      }

      // A negative scroll is passed through MMain.getScrollY, which keeps scrolling from going
      // past the top.
      if (this.speedScale < 0.0F) {
        this.speedScale = MMain.getScrollY(true, this.speedScale);
      }
    }


    if (this.bannerTimer > 0) {
      this.bannerTimer++;
      // When the banner ends, a mounted hero dismounts if the game is locked or the state is 4 or
      // higher.
      if (this.bannerTimer > 118) {
        this.bannerTimer = 0;
        if (MMain.GET_ON && (this.locked || this.gameState >= 4)) {
          setRider(false);
        }
      }
    }

    if (this.eventFlag > 0) {
      this.eventFlag++;
      // Thirty ticks after it starts, sends request 33, whose reply is handled in the network
      // block above.
      if (this.eventFlag > 30) {
        this.eventFlag = 0;

        MyGame.startTask((byte) 33, null, null, null);
      }
    }

    // Auto mode ends when its 1800 window runs out, or when the AI window reports more than 3600
    // remaining; this only applies when MMain.GET_AIPASS is not set, and then all five auto
    // settings are reset and saved.
    if (!MMain.GET_AIPASS && MMain.AUTO_TIME > 0L
        && (MMain.getRemainTime(MMain.AUTO_TIME, 1800L) <= 0L
        || MMain.getRemainTime(MMain.AI_TIME[0], 3600L) > 3600L)) {
      MMain.AUTO_TIME = 0L;
      for (int i = 0; i < 5; i++) {
        Data.autoOpts[i] = 0;
      }
      MCanvas.saveGameData();
      MCanvas.saveEtcData(true);
    }

    if (MMain.FIRSTEVENT_TIME > 0L) {
      // eventStartTime holds the remaining time of the 600 window for display; reaching 0 clears
      // the start time and saves.
      this.eventStartTime = MMain.getRemainTime(MMain.FIRSTEVENT_TIME, 600L);
      if (this.eventStartTime <= 0L) {
        this.eventStartTime = 0L;
        MMain.FIRSTEVENT_TIME = 0L;
        MCanvas.saveEtcData(true);
      }
    }

    // The shown currency eases up toward Data.totItem[0] by MCanvas.increaseVal steps, but
    // drops instantly when the real value is lower.
    if (MCanvas.eventCnt != Data.totItem[0]) {
      if (Data.totItem[0] > MCanvas.eventCnt) {
        MCanvas.eventCnt += MCanvas.increaseVal(MCanvas.eventCnt, Data.totItem[0]);
      } else {
        MCanvas.eventCnt = Data.totItem[0];
      }
    }

    // gemNum follows MMain.TOT_GOLD the same way: it rises gradually and drops at once.
    if (this.gemNum != MMain.TOT_GOLD) {
      if (MMain.TOT_GOLD > this.gemNum) {
        this.gemNum += MCanvas.increaseVal(this.gemNum, MMain.TOT_GOLD);
      } else {
        this.gemNum = MMain.TOT_GOLD;
      }
    }

    if (this.blinkTimer > 0) {
      this.blinkTimer++;
      if (this.blinkTimer >= 30) {
        this.blinkTimer = 0;
      }
    }

    // The finger stays while a tutorial step's lock holds its menu open.
    if (this.fingerFlag > 0 && (this.chatLock == 0 || this.menu.state == -1)) {
      this.fingerFlag++;
      if (this.fingerFlag >= 30) {
        this.fingerFlag = 0;
      }
    }

    // bufTick, fireOffset, piggyTimer and the game-state logic form one else-if chain, so the
    // state logic below runs only on ticks when none of the three timers is active.
    if (this.bufTick > 0) {
      this.bufTick--;
      if (this.bufTick <= 0) {
        // When the countdown reaches 0, request 1 is sent with the user id, the first equip id and
        // the hero level.
        String idParam = "id=" + MMain.USER_ID;
        String equipParam = "equip=" + (int) Data.equipNo[0];
        String lvParam = "lv=" + MMain.heroLv;
        MyGame.startTask((byte) 1, idParam, equipParam, lvParam);
      }
    } else if (this.fireOffset > 0) {
      this.fireOffset++;
      // After 96 ticks the game moves to stage 0 with mode 5 and frees the transition image; from
      // tick 9 on, arenaBaseScore moves one step toward 0 each tick.
      if (this.fireOffset > 96) {
        this.fireOffset = 0;
        moveStage(0, (byte) 5);
        this.fireOffset = 0;
        this.menu.transitionImg = null;
        System.gc();
      } else if (this.fireOffset > 8) {
        if (this.arenaBaseScore < 0) {
          this.arenaBaseScore++;
        } else if (this.arenaBaseScore > 0) {
          this.arenaBaseScore--;
        }
      }
    } else if (this.piggyTimer > 0) {
      if (this.piggyTimer > 1) {
        this.piggyTimer++;
        // From tick 2 to 99, a gem is launched every 5th tick into the first free slot of the
        // 100-slot pool, and on ticks with remainder 4, 250 goes into the bank.
        if (this.piggyTimer < 100) {


          if (this.piggyTimer % 5 == 0) {
            for (int i = 0; i < 100; i++) {
              if (!MCanvas.itemGem[i].live) {
                MCanvas.itemGem[i].createGemTop();
                break;
              }
            }
          }

          if (this.piggyTimer % 5 == 4) {
            // The bank cap is Data.piggyGoals[MMain.PIGGY_STEP * 2]; ticks 4, 9, …, 99 make 20
            // additions, so at most 5000 is added before the cap.
            int n = Data.piggyGoals[MMain.PIGGY_STEP * 2];

            MMain.TOT_BANK += 250;
            if (MMain.TOT_BANK > n) {
              MMain.TOT_BANK = n;
            }
          }

        } else {

          int piggyLimit = 150;
          // After tick 100 the timer ends at 150, or at 500 if the bank has reached its cap, and
          // then shows popup 128.
          if (MMain.TOT_BANK >= Data.piggyGoals[MMain.PIGGY_STEP * 2]) {
            piggyLimit = 500;
          }
          if (this.piggyTimer > piggyLimit) {
            this.piggyTimer = 0;
            this.messageBox.setPopup(128, R.string.pop128, (byte) 2);
          }
        }

        if (this.piggyTimer % 30 == 0) {

          createFlower();
        }
      }

      // The break animation runs alongside the payout: on tick 40 it flashes and scatters 50 gems
      // from the screen centre, and it ends after tick 50.
      if (MCanvas.piggyBreakCnt > 0) {
        MCanvas.piggyBreakCnt++;
        if (MCanvas.piggyBreakCnt == 40) {

          MCanvas.blinkEffCnt = 1;


          MCanvas.createGem(50, MCanvas.midX, MCanvas.midY, 0.5F);
        } else if (MCanvas.piggyBreakCnt > 50) {
          MCanvas.piggyBreakCnt = 0;
        }
      }

    } else {
      // State 2 is a stage transition: it holds until frameCount2 reaches endFrame, then loads the
      // stage chosen by camTimer.
      if (this.gameState == 2) {
        this.townTimer = 0;
        this.darkFadeTimer++;

        if (this.camTimer >= 100 && MMain.GET_ON) {
          setRider(false);
        }
        if (this.chargeState == 4 && this.frameCount2 % 2 == 0) {
          // blinkTick spreads the snow across the screen in 60-unit steps starting 600 left of
          // centre.
          createSnowEff((int) MCanvas.midX - 600 + this.blinkTick * 60, MMain.scrH - 100, 1, (byte) 0);
        }

        if (this.frameCount2 < this.endFrame) {
          // Twenty ticks before the end, the hero is set up for the destination: healed for
          // camTimer 0, placed at x 200 for 200, placed on a random column of five, 150 apart, for
          // 300 or more, and healed, buffed and centred for 100 to 299.
          if (this.frameCount2 == this.endFrame - 20) {
            if (!MMain.GET_ON && this.hero != null) {
              this.hero.setLive(true);
            }
            if (this.camTimer == 0) {
              if (this.hero != null) {
                this.hero.addHP2(1000);
              }
            } else if (this.camTimer == 200) {

              if (this.hero != null) {
                this.hero.secenterXY(200.0F, MCanvas.midY);
              }

            } else if (this.camTimer >= 300) {
              for (int damageIndex = 0; damageIndex < this.radeDamage.length; damageIndex++) {
                this.radeDamage[damageIndex] = 0.0F;
              }
              if (this.hero != null) {
                this.hero.secenterXY(MCanvas.midX - 300.0F + MMain.getRandomInt(5) * 150, MCanvas.midY + 200.0F);
              }
            } else if (this.camTimer >= 100) {
              if (this.hero != null) {
                this.hero.addHP2(100);
              }
              createHeroBuf(this.hero, 2, 30, 1.0F);

              if (this.hero != null) {
                this.hero.secenterXY(MCanvas.midX, MMain.scrH - 50);
              }
            } else {
              this.bannerTimer = 1;
            }
          }
          // The early return means nothing below this point runs during the hold, including hero
          // updates and effects.
          setRepaint(this);
          return;
        }

        // The old map and its background bitmaps are dropped before the new state is set, so
        // System.gc can reclaim them.
        resetMap();

        this.fadeOutTimer = 1;
        this.darkFadeTimer = 0;
        this.phaseTimer = 0;
        this.pvpPhase = -1;
        if (this.helpText != null) {
          this.helpText = null;
        }
        if (this.bgBitmap2 != null) {
          this.bgBitmap2 = null;
        }
        if (this.bgBitmap != null) {
          this.bgBitmap = null;
        }
        System.gc();

        // camTimer 200 starts a fight in state 4 when chapterType is 0 and in state 7 otherwise,
        // with pvpPhase 0 beginning the 50-tick lead-in.
        if (this.camTimer == 200) {
          if (this.chapterType == 0) {
            setGameState((byte) 4);
          } else {
            setGameState((byte) 7);
          }
          if (this.hero != null) {
            this.hero.addRage2(300);
          }

          this.phaseTimer = 1;
          this.pvpPhase = 0;
        } else if (this.camTimer >= 300) {
          setGameState((byte) 5);
          if (this.hero != null) {
            this.hero.addRage2(300);
          }

          // For state 5, setting phaseCounter to 1 with radeState 0 starts the 50-tick wait before
          // monsters[0] spawns.
          this.phaseCounter = 1;
          this.radeState = 0;
          // the raid's fighters: the hero and its four allies, heroes[16] to heroes[19]
          this.raidLives = 5;
          ++Data.questProgress[15];
        } else if (this.camTimer >= 100) {
          setGameState((byte) 6);
          this.bossIntro = false;

          if (this.camTimer == 100) {
            this.dungeonClear = 0;
            this.bufScale = 0.0F;
            this.equipScale = 0.0F;
            for (int relicIndex = 0; relicIndex < 10; relicIndex++) {
              this.relicCounts[relicIndex] = 0;
            }
          }
        } else {
          setGameState((byte) (this.camTimer == 0 ? 0 : 1));

          // A positive camTimer that is a multiple of 4 (4, 8, 12, …) also refills the hero's
          // health and rage on arrival.
          if (this.camTimer > 0 && this.camTimer % 4 == 0) {
            if (this.hero != null) {
              this.hero.addHP2(1000);
              this.hero.addRage2(1000);
            }
          }
        }
        // stageIdx takes the camTimer value, and later checks on stageIdx % 4 and stageIdx < 100
        // depend on this numbering.
        this.stageIdx = this.camTimer;
        resetEnterable(true);
        this.areaVisited[4] = (MMain.heroLv > 23);

        // Below stage 100, all 38 quests are destroyed and rebuilt so every stage starts with
        // fresh quest state, then quests 1, 3 and 4 are set.
        if (this.stageIdx < 100) {


          for (int questNo = 0; questNo < 38; questNo++) {
            if (this.quests[questNo] != null) {
              this.quests[questNo].destroy();
            }
          }

          this.quests = null;
          System.gc();


          this.quests = new Quest[38];
          for (int questNo = 0; questNo < 38; questNo++) {
            this.quests[questNo] = new Quest(this, questNo);
          }

          setQuest((byte) 1);
          setQuest((byte) 3);
          setQuest((byte) 4);

          if (MMain.heroLv == 0) {
            setHeroTalk2(1, this.messageBox.getString(R.string.heroSpk1));
          }


          // Potions are turned off while the game is locked and turned back on otherwise.
          if (this.locked) {
            MMain.ON_POTION = false;
          } else {
            MMain.ON_POTION = true;
          }
        }

        // The stage-entry line is chosen only when firstVisit is false and the stage has not
        // already been passed, meaning MMain.STAGE_NO is no higher than stageIdx.
        if (!this.firstVisit) {
          if (this.stageIdx == 4 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk2));
          } else if (this.stageIdx == 5 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(3, this.messageBox.getString(R.string.heroSpk3));
          } else if (this.stageIdx == 12 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk8));
          } else if (this.stageIdx == 13 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk9));
          } else if (this.stageIdx == 16 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk7));
          } else if (this.stageIdx == 17 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk10));
          } else if (this.stageIdx == 20 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk11));
          } else if (this.stageIdx == 21 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk13));
          } else if (this.stageIdx == 26 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk14));
          } else if (this.stageIdx == 28 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk15));
          } else if (this.stageIdx == 32 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk16));
          } else if (this.stageIdx == 36 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk18));
          } else if (this.stageIdx == 40 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk20));
          } else if (this.stageIdx == 48 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk22));
          }
        }
      } else if (this.gameState == 4) {
        // In a state-4 fight, the timed phase lasts 1800 ticks; at the halfway mark of 900, both
        // fighters gain 1000 rage, and at 0 the music stops and the result is reported as -1.
        if (this.pvpPhase == 0) {
          this.phaseTimer++;
          if (this.phaseTimer > 50) {

            this.pvpPhase = 1;
            this.phaseTimer = 0;
            this.bossTimer2 = 1800;
          }
        } else if (this.pvpPhase == 1) {
          this.bossTimer2--;
          if (this.bossTimer2 == 900) {
            if (this.hero != null) {
              this.hero.addRage2(1000);
            }

            if (this.heroes[0] != null) {
              this.heroes[0].addRage2(1000);
            }
          }
          if (this.bossTimer2 <= 0) {
            this.pvpPhase = 2;
            MCanvas.sndPlayer.stop();
            MCanvas.sndPlayer.playSound(46, false);
            setPvpPop(-1);
          }
        } else if (this.pvpPhase == 2) {

          // After a fight, 1 means only the opponent is down, 0 means only the hero is down, and
          // -1 covers both alive or both down.
          if (this.hero.mHp > 0.0F && this.heroes[0].mHp <= 0.0F) {
            setPvpPop(1);
          } else if (this.hero.mHp <= 0.0F && this.heroes[0].mHp > 0.0F) {

            setPvpPop(0);
          } else {
            setPvpPop(-1);
          }
        }
      } else if (this.gameState == 7) {
        if (this.pvpPhase == 0) {
          this.phaseTimer++;
          if (this.phaseTimer > 50) {

            this.pvpPhase = 1;
            this.phaseTimer = 0;
          }
        }
      } else if (this.gameState == 5) {
        if (this.radeState == 0) {
          this.phaseCounter++;
          if (this.phaseCounter > 50) {

            int spawnCell = MMain.getRandomInt(15);
            // spawnCell % 5 picks one of five columns 200 apart, and spawnCell % 4 picks one of four rows 60
            // apart, around the screen centre.
            this.monsters[0].create(MCanvas.midX - 400.0F + spawnCell % 5 * 200, MCanvas.midY - 50.0F + spawnCell % 4 * 60);
            this.monsters[0].hitTimer = 1;
            this.radeState = 1;
            this.phaseCounter = 0;
            MCanvas.sndPlayer.playBgSound(7, true, 0.5F);
          }
        } else if (this.radeState == 2) {
          this.phaseCounter++;
          // The shown high score climbs by 10 per tick and stops within 10 of MMain.HIGH_SCORE1.
          if (this.lastHighScore < MMain.HIGH_SCORE1 - 10) {
            this.lastHighScore += 10;
          }
        }
      } else if (this.gameState == 6
          && this.beamOffset < 0) {
        this.beamOffset++;
      }

    }

    if (this.autoBattle) {
      if (this.autoBarOffset < 500) {
        this.autoBarOffset += 50;
      }
    } else if (this.autoBarOffset > 0) {
      this.autoBarOffset -= 50;
    }

    // Stage 0 runs its NPCs and ambient effects; other stages run the first-visit NPC talk
    // instead.
    if (this.stageIdx == 0) {
      if (this.npcs != null) {
        for (int i = 0; i < 15; i++) {
          if (this.npcs[i] != null) {
            this.npcs[i].Run();
            this.mapFlags[i] = this.npcs[i].mon != null && this.npcs[i].mon.live;

            if (this.npcs[i].kind == 9
                && this.frameCount2 % 5 == 0) {
              createBlinkEff(this.npcs[i].X,
                  this.npcs[i].Y + 100,
                  50,
                  2,
                  -1.0F);
            }
          }
        }
      }


      if (this.menu != null
          && this.menu.state == -1
          && this.cooldownTimer == 0
          && this.gameState != 2) {
        this.autoCnt++;
        int idlePeriod = 3000;
        // Inside this branch stageIdx is always 0, so the idle check fires every 500 ticks.
        if (this.stageIdx == 0) {
          idlePeriod = 500;
        }
        if (this.autoCnt % idlePeriod == 0) {

          // A random talk is tried only when no idle popup was chosen, which chkIdlePop reports as
          // -1.
          if (chkIdlePop() == -1) {
            chkRandTalk(-1);
          }
        }

        if (this.beamCount == 7) {
          // With beamCount 7 and stageIdx 0, the period is 80 - (0 - 29) * 15 = 515 ticks.
          if (this.frameCount2
              % (80 - (this.stageIdx - this.beamCount * 4 - 1) * 15) == 0) {
            for (int i = 0; i < 10; i++) {
              createSnowEff(
                  (int) MCanvas.midX - 500 + i * 150,
                  -i * 30,
                  5,
                  (byte) 4);
            }
          }
        } else if (this.beamCount == 3
            && this.frameCount2 % 80 == 0) {
          for (int i = 0; i < 5; i++) {
            createSnowEff((int) MCanvas.midX + i * 150, -i * 150, 12, (byte) 5);
          }
        }
      }

      if (this.frameCount2 % 20 == 0) {
        int smogRoll = MMain.getRandomInt(5);
        if (smogRoll < 3) {
          // The fixed world point (140, 900) is shifted by scrollX and scrollY2 into screen
          // coordinates, and smogRoll spreads the smog 20 units apart on 3 of the 5 random outcomes.
          createSmogEff(140.0F - this.scrollX - 20.0F + smogRoll * 20,
              900.0F - this.scrollY2, 19);
        }
      }

      if (this.townTimer > 0) {
        this.townTimer++;
      }
    } else {
      if (this.npcs != null) {
        // The NPC talk runs once, only when nothing else is on screen, and clearing firstVisit
        // afterwards prevents it from repeating.
        if (this.firstVisit
            && this.menu.state == -1
            && !this.locked
            && !this.messageBox.popupVisible
            && this.piggyTimer == 0
            && this.delayTimer == 0
            && this.effectValue == 0
            && this.bossDelay == 0
            && this.eventLock == 0
            && this.chatLock == 0) {
          if (this.npcTalkIdx != -1
              && this.npcs[this.npcTalkIdx] != null) {
            runNpcTalk(this.npcTalkIdx);
          }
          this.firstVisit = false;
        }
        for (int i = 0; i < 15; i++) {
          if (this.npcs[i] != null) {
            this.npcs[i].Run();
            // busy2 is rewritten for each NPC in turn and then blocks auto-advance and the flock
            // timers.
            this.busy2 = (this.npcs[i].talkTimer > 0);
          }
        }
      }
      this.idleTicks++;
    }

    if (this.equipIndex > 0) {
      this.equipIndex++;
      // equipIndex cycles from 1 up to 148 and then returns to idle.
      if (this.equipIndex >= 149) {
        this.equipIndex = 0;
      }
    }

    if (this.holdTimer > 0) {
      this.holdTimer--;
    }

    if (this.comboCount2 > 0) {
      this.comboCount2++;
      if (this.bonusCounter == 2 && this.comboCount2 > 13) {
        this.bonusCounter = 0;
      }
    }

    if (this.hero != null) {
      // The hero updates before its skills, runes and projectiles, so those see the hero's
      // position for this tick.
      this.hero.Run();
      if (this.hero.skills != null) {
        for (int i = 0; i < 15; i++) {
          this.hero.skills[i].Run();
        }
      }

      for (int i = 0; i < 29; i++) {
        this.runes[i].Run();
        if (this.gameState == 4) {
          // runeSlots only update during state 4.
          this.runeSlots[i].Run();
        }
      }

      if (this.hero.Lei != null) {
        for (int i = 0; i < 10; i++) {
          if (this.hero.Lei[i] != null) {
            this.hero.Lei[i].Run(0);
          }
        }
      }
      if (this.hero.Lei2 != null) {
        for (int i = 0; i < 6; i++) {
          if (this.hero.Lei2[i] != null) {
            this.hero.Lei2[i].Run(0);
          }
        }
      }
      if (this.hero.pets != null) {
        for (int i = 0; i < 2; i++) {
          if (this.hero.pets[i] != null) {
            this.hero.pets[i].Run();

            if (this.hero.pets[i].mslPool != null) {
              for (int j = 0; j < 5; j++) {
                if (this.hero.pets[i].mslPool[j] != null) {
                  this.hero.pets[i].mslPool[j].Run();
                }
              }
            }

            if (this.hero.pets[i].mslPool2 != null) {
              for (int j = 0; j < 5; j++) {
                if (this.hero.pets[i].mslPool2[j] != null) {
                  this.hero.pets[i].mslPool2[j].Run();
                }
              }
            }

          }
        }
      }

      if (this.hero.rider != null) {
        this.hero.rider.Run();
      }
      if (this.engineerings != null) {
        for (int i = 0; i < 17; i++) {
          if (this.engineerings[i] != null) {
            this.engineerings[i].RunMenu();
          }
        }
      }

      // A robot's missiles only update after its ticks pass 10.
      if (this.hero.rb != null
          && this.hero.rb.live
          && this.hero.rb.ticks > 10) {

        if (this.hero.rb.missiles != null) {
          for (int i = 0; i < 6; i++) {
            if (this.hero.rb.missiles[i] != null) {
              this.hero.rb.missiles[i].Run();
            }
          }
        }
      }
      if (this.hero.rb2 != null
          && this.hero.rb2.live
          && this.hero.rb2.ticks > 10) {

        if (this.hero.rb2.missiles != null) {
          for (int i = 0; i < 6; i++) {
            if (this.hero.rb2.missiles[i] != null) {
              this.hero.rb2.missiles[i].Run();
            }
          }
        }
      }
      if (this.hero.rb3 != null
          && this.hero.rb3.live
          && this.hero.rb3.ticks > 10) {

        if (this.hero.rb3.missiles != null) {
          for (int i = 0; i < 6; i++) {
            if (this.hero.rb3.missiles[i] != null) {
              this.hero.rb3.missiles[i].Run();
            }
          }
        }
      }

      if (this.stageIdx < 100) {
        if (!MMain.ON_AUTO && this.hero != null) {
          for (int i = 0; i < 4; i++) {

            int cd;
            // In stage 0 every point counts as enabled; elsewhere cooldowns[i] switches it.
            if (this.stageIdx == 0) {
              cd = 1;
            } else {
              cd = this.cooldowns[i];
            }
            if (cd == 0 || !this.areaVisited[i]) {
              this.bloodSlots[i] = 0;
            } else {
              // Converts the stored world point into screen coordinates by subtracting the scroll,
              // in the same way as the smog placement.
              float pointScreenX = -this.scrollX + this.upgradeCosts[i * 2];
              float pointScreenY = this.upgradeCosts[i * 2 + 1] - this.scrollY2;
              if (Math.abs(MMain.getDistance2Dot(pointScreenX, this.hero.posX, pointScreenY, this.hero.posY)) < 360.0F) {
                // A point only starts counting when the hero faces the right way: point 0 needs
                // facingDir 0 and point 1 needs facingDir 1, while points 2 and 3 accept any
                // direction.
                if (this.bloodSlots[i] == 0) {
                  if (i == 0) {
                    if (this.hero.facingDir == 0) {
                      this.bloodSlots[i] = 1;
                    }
                  } else if (i == 1) {
                    if (this.hero.facingDir == 1) {
                      this.bloodSlots[i] = 1;
                    }
                  } else {
                    this.bloodSlots[i] = 1;
                  }
                }
                if (this.bloodSlots[i] > 0 && this.bloodSlots[i] < 26) {
                  this.bloodSlots[i]++;
                }
              } else if (this.bloodSlots[i] >= 5) {
                this.bloodSlots[i] -= 5;
                if (this.bloodSlots[i] <= 0) {
                  this.bloodSlots[i] = 0;
                }
              } else {
                this.bloodSlots[i] = 0;
              }
            }
          }
        }

        if (this.stageIdx != 0) {
          chkSpawnPet();
          if (this.frameCount2 % 1800 == 0) {
            chkRandTalk(-1);
          }


          // The flock sequence only advances when no popup, lock, talk or boss wait is active, so
          // pauses stretch it rather than skip steps.
          if (this.actionCooldown > 0
              && this.menu.state == -1 && !this.locked
              && this.piggyTimer == 0
              && this.cooldownTimer == 0
              && this.chatLock == 0
              && this.bossWaitTimer == 0
              && !MMain.isNpcTalking
              && !this.busy2
              && !this.bossLock) {
            this.actionCooldown++;
            // At tick 70, a shown orb opens menu 28 when beamCount is 1 to 6; otherwise the goblin
            // popup 43 may show, or menu 28 opens while goblin items are below the goal.
            if (this.actionCooldown == 70) {
              if (this.isOrbShown) {
                if (this.beamCount > 0 && this.beamCount < 7) {
                  this.menu.setState((byte) 28);
                  this.menu.setSubState((byte) 3);
                } else {
                  this.messageBox.setPopup(42, R.string.pop42, (byte) 0);
                }
                this.isOrbShown = false;
              } else if (MMain.STAGE_NO > 8 && MMain.TOT_GOBLINITEM + 3 <= this.goblinItemMax && MMain.TOT_DIE % 2 == 1) {
                this.messageBox.setPopup(43, R.string.pop43, (byte) 1);
              } else if (MMain.TOT_GOBLINITEM < this.goblinItemGoal) {
                this.menu.setState((byte) 28);
              }
            }

            if (this.actionCooldown > 60) {
              // With dungeonLevel 5 the effects run from tick 61 to 150 and flocking ends at 151;
              // a dungeonLevel of 2 or less ends it on the first tick past 60.
              if (this.actionCooldown > this.dungeonLevel * 30) {
                setFlock(false);
              } else {
                if (this.actionCooldown % 2 == 0) {
                  int beamAngleRoll = MMain.getRandomInt(30);
                  createBeamEff(MCanvas.midX, MCanvas.midY, 4, 1200, beamAngleRoll * 11, 2.0F);
                }
                if (this.beamTimer > 0) {
                  this.beamTimer--;
                }
                // This tutorial line can only appear when dungeonLevel * 30 is at least 150,
                // because the sequence has to reach tick 150.
                if (this.actionCooldown == 150) {
                  if (MMain.STAGE_NO == 2 && Data.tutorialEnd[35] == 0) {
                    setHeroTalk2(6, this.messageBox.getString(R.string.heroTalk6));
                  }
                }
              }
            }
          } else if (this.flockTime > 0
              && this.menu.state == -1 && !this.locked
              && this.piggyTimer == 0
              && this.cooldownTimer == 0
              && this.chatLock == 0
              && this.bossWaitTimer == 0
              && !MMain.isNpcTalking
              && !this.busy2
              && !this.bossLock) {
            // The countdown only moves once the hero reaches Data.unlockLevels[1], so flocks never
            // start below that level.
            if (MMain.heroLv >= Data.unlockLevels[1]) {
              this.flockTime--;
            }
            if (this.flockTime <= 0) {
              this.flockTime = 0;
              setFlock(true);

              // When flocking starts, extra monsters spawn unless stageIdx % 4 is 1.
              if (this.stageIdx % 4 != 1) {
                spawnMon2();
              }
            }
          }

          if (this.comboCount3 > 0) {
            this.comboCount3--;
            if (this.comboCount3 <= 0) {
              // A failed goblin spawn retries after 5 more ticks until spawnGoblin succeeds.
              if (spawnGoblin()) {
                this.comboCount3 = 0;
              } else {
                this.comboCount3 = 5;
              }
            }
          }
          // The gem stones' wait runs down while the hero hunts; the first stage load from map 5
          // after it runs out places a new stone.
          if (this.stoneTimer > 0) {
            this.stoneTimer--;
          }
          // Because of short-circuiting, goblinTimer is only incremented while the hero level is
          // above 22.
          if (this.goblinTimer > 0
              && MMain.heroLv > 22 && ++this.goblinTimer > 600) {

            setItemGoblin(-1);
            this.goblinTimer = 0;


            if (MMain.EXP200PER_TIME == 0L) {
              setNpcTalk(11, this.messageBox.getString(R.string.npc22));
            }
          }

          if (this.bossReady > 0
              && ++this.bossReady > 90) {
            // Each tick past 90 tries to place a chest, type 15 up to stage 16 and type 16 after
            // that, and stops once setFreeChest succeeds.
            if (setFreeChest(MMain.STAGE_NO <= 16 ? (byte) 15 : (byte) 16)) {
              this.bossReady = 0;
            }
          }



          if (MMain.heroLv > 20 && this.gameState == 1
              && !this.locked
              && Data.autoOpts[0] != 2
              && MMain.ON_AUTO
              && this.menu != null
              && this.menu.state == -1) {


            this.idleCounter++;
            // With wakeCount 0 the limit is 3600 ticks and with 1 it is 5400; passing it while
            // auto-battling sets exitFlag, which freezes the game at the top of the next tick.
            if (this.idleCounter > (120 + this.wakeCount * 60) * 30
                && !this.busy
                && this.cooldownTimer == 0) {

              this.exitFlag = 1;
              this.messageBox.resetPop();
              MCanvas.sndPlayer.stop();
              this.autoBattle = false;
            }
          }
        }
      }

      // Level-up sequence: tick 2 submits a rank above level 200, ticks 3 to 14 flash, tick 30
      // checks tutorials below level 50, and past 60 quests are refreshed and at most one skill is
      // unlocked.
      if (this.levelUpTimer > 0) {
        this.levelUpTimer++;

        int lv = this.hero.level;

        if (this.levelUpTimer == 2) {
          if (lv > 200) {
            MMain.RANKING_TYPE = 3;
            MyGame.startTask((byte) 19,
                "id=" + MMain.USER_ID, "score=score3", null);
          }

        } else if (this.levelUpTimer < 15) {
          createBlinkEff(this.hero.posX, this.hero.posY, 160, 1, 15.0F);
        } else if (this.levelUpTimer > 60) {
          this.levelUpTimer = 0;


          if (this.actionCooldown <= 0) {
            setQuest((byte) 1);

            setQuest((byte) 3);

            setQuest((byte) 2);

            setQuest((byte) 4);

          }

          this.hero.anim.setFilter(-1);

          // The loop breaks on the first skill from index 1 to 14 that unlocks at this level, so
          // each level-up unlocks at most one skill.
          for (int i = 1; i < 15; i++) {
            if (this.hero.skills[i].chkUnlock(lv)) {
              this.hero.skillCount++;
              if (MMain.heroLv == 8) {
                this.flagSecond = true;
              }
              break;
            }
          }
        } else if (this.levelUpTimer == 30) {

          if (lv < 50) {
            chkNewTutorial(false);
            if (lv == 13) {
              setWanted(true);
            }
          }
        }
      }
      if (this.noticeTimer > 0) {
        this.noticeTimer++;
        if (this.noticeTimer > 200) {
          this.noticeTimer = 0;
        }
      }

      if (this.helpState > 0) {
        this.helpState++;
        if (this.helpState > 150) {
          this.helpState = 0;
        }
      }

      // Guard and boss banners both play a sound at tick 30 and release menuText after tick 150.
      if (this.guardTimer > 0) {
        this.guardTimer++;
        if (this.guardTimer > 150) {
          this.guardTimer = 0;
          this.menuText = null;
          System.gc();
        } else if (this.guardTimer == 30) {
          MCanvas.sndPlayer.playSound(22, false);
        }
      }

      if (this.bossTimer > 0) {
        this.bossTimer++;
        if (this.bossTimer > 150) {
          this.bossTimer = 0;

          this.menuText = null;
          System.gc();
        } else if (this.bossTimer == 30) {
          MCanvas.sndPlayer.playSound(22, false);
        }
      }

      // A shown drop ends with its info's span (also when option 2 hides the info), so the
      // next roll can drop again.
      if (this.dropActive > 0 && ++this.dropActive > 80) {
        this.dropActive = 0;
      }
      if (this.bannerTimer3 > 0) {
        this.bannerTimer3++;
        if (this.bannerTimer3 > 80) {
          this.bannerTimer3 = 0;
        } else if (this.bannerTimer3 == 40) {
          // At tick 40 a tutorial is checked: number 2 for infoType 0 with no first equipment
          // below level 5, or number 8 for infoType 1.
          if (this.infoType == 0
              && Data.equipNo[0] == 0
              && MMain.heroLv < 5) {

            chkTutorial(2);
          } else if (this.infoType == 1) {
            chkTutorial(8);
          }
        }
      }
      // A hero talk line (setHeroTalk2(int, String)) shows while heroTalkFlag counts to 150; like
      // the help line's timer it waits while a menu covers the hero.
      if (this.heroTalkFlag > 0 && this.menu.state == -1 && ++this.heroTalkFlag > 150) {
        this.heroTalkFlag = 0;
      }
      // So do the notices: a boss's new skill, a quest step, another hero arriving, the quest under
      // way and a cast skill's name.
      if (this.bannerTimer2 > 0 && this.menu.state == -1 && ++this.bannerTimer2 > 150) {
        this.bannerTimer2 = 0;
      }
      if (this.alarmShow > 0 && this.menu.state == -1 && ++this.alarmShow > 150) {
        this.alarmShow = 0;
      }
      if (this.alramVisible > 0 && this.menu.state == -1 && ++this.alramVisible > 150) {
        this.alramVisible = 0;
      }
      if (this.noticeTimer2 > 0 && this.menu.state == -1 && ++this.noticeTimer2 > 150) {
        this.noticeTimer2 = 0;
      }
      if (this.bubbleTimer > 0 && this.menu.state == -1 && ++this.bubbleTimer > 60) {
        this.bubbleTimer = 0;
      }
      // chatLock (a tutorial's or the offer's pause) runs out the same way, 150 ticks with no menu open.
      if (this.chatLock > 0 && this.menu.state == -1 && ++this.chatLock > 150) {
        this.chatLock = 0;
      }
      // These timers form one else-if chain, so bossWaitTimer, chatFlag and autoMoveTimer only
      // advance while every timer before them in the chain is idle.
      if (this.talkTimer > 0 && !this.bossLock) {
        this.talkTimer++;
        if (this.talkTimer > 80) {
          this.talkTimer = 0;
          if (this.alarmType == 0 && !this.locked) {
            if (MMain.heroLv < 20) {

              this.flagsA[2] = true;
            }
          } else {
            if (this.alarmType == 1) {
              String talkMsg = this.messageBox.getInsertString(R.string.menuAlram0, getStatUpVal(0));

              setTalking(talkMsg, MCanvas.midX + 200.0F - 10.0F, 70.0F, 2);
            } else if (this.alarmType == 2) {
              String strByNum = MMain.getStrByNum(MCanvas.eventCnt / 30);
              String talkMsg = this.messageBox.getInsertString(R.string.menuAlram1, strByNum);

              setTalking(talkMsg, MCanvas.midX + 200.0F + 300.0F - 10.0F, 70.0F, 2);
            } else if (this.alarmType == 4) {
              int claimableReward = 0;
              // Claimable rewards are summed over 16 achievements as completed multiples times the
              // reward; a count of 25 with a step of 10 and a reward of 5 gives 25 / 10 * 5 = 10.
              for (int achieveIndex = 0; achieveIndex < 16; achieveIndex++) {
                if (Data.questProgress[achieveIndex] >= Data.questGoals[achieveIndex * 2]) {
                  claimableReward += Data.questProgress[achieveIndex] / Data.questGoals[achieveIndex * 2] * Data.questGoals[achieveIndex * 2 + 1];
                }
              }

              String talkMsg = this.messageBox.getInsertString(R.string.menuAlram2, MMain.getStrByNum(claimableReward));
              setTalking(talkMsg, MCanvas.midX + 280.0F, 130.0F, 4);
            } else if (this.alarmType == 5) {
              // One pass tier unlocks per 500 kills, up to 10; 2300 kills checks tiers 0 to 3, and
              // the gold track uses claim slots 10 and up.
              int min = MMain.CUR_KILLMON / 500;
              if (min > 10) {
                min = 10;
              }
              int passReward = 0;
              for (int passIndex = 0; passIndex < min; passIndex++) {
                if (Data.passClaimed[passIndex] == 0 && Data.passRewards[0][passIndex] == 1) {
                  passReward += Data.passRewards[1][passIndex];
                }
                if (MMain.GET_GOLDPASS && Data.passClaimed[passIndex + 10] == 0 && Data.passRewards[2][passIndex] == 1) {
                  passReward += Data.passRewards[3][passIndex];
                }
              }
              if (passReward > 0) {
                String talkMsg = this.messageBox.getInsertString(R.string.menuAlram3, MMain.getStrByNum(passReward));
                setTalking(talkMsg, MCanvas.midX + 380.0F, 130.0F, 4);
              }
            } else if (this.alarmType == 6) {
              this.messageBox.setPopup(65, R.string.pop65, (byte) 2);
            }
          }
        }
      } else if (this.bossWaitTimer > 0) {
        if (this.chatLock == 0
            && this.flashTimer == 0
            && this.piggyTimer == 0
            && this.levelUpTimer == 0
            && this.bannerTimer == 0
            && this.menu.state == -1
            && !this.busy
            && this.cooldownTimer == 0
            && this.endingTimer == 0) {
          // The help timer only advances when no popup, level-up, flash, banner or ending is
          // active, so help never appears over them.
          this.bossWaitTimer++;
          if (this.bossWaitTimer > 150) {
            this.bossWaitTimer = 0;
            if (!this.locked) {
              if (this.helpType == 6) {

                Data.tutorialEnd[35] = 1;
                this.guideStep = 5;
                this.guideTimer = 1;
                MCanvas.sndPlayer.playSound(50, false);
                MCanvas.saveGameData();
              } else if (this.helpType == 7) {
                chkNewTutorial(true);
              } else if (this.helpType == 23 && !this.tipShown) {
                this.messageBox.setPopup(125, R.string.pop125, (byte) 2);
                this.tipShown = true;
              } else {
                if (this.helpType == 24) {
                  this.messageBox.setPopup(126, R.string.pop126, (byte) 2);
                } else if (this.helpType == 18 || this.helpType == 27) {

                  if (MMain.STAGE_NO > 8 &&
                      MMain.TOT_GOBLINITEM + 3 <= this.goblinItemGoal) {

                    this.messageBox.setPopup(43, R.string.pop43, (byte) 1);
                  }
                }
              }
            }
          }
        }
      } else if (this.chatFlag > 0) {
        this.chatFlag++;
        if (this.chatFlag > 150) {
          this.chatFlag = 0;
        }
      } else if (this.autoMoveTimer > 0
          && this.chatLock == 0
          && this.flashTimer == 0
          && this.piggyTimer == 0
          && this.levelUpTimer == 0
          && this.bannerTimer == 0
          && this.menu.state == -1
          && !this.busy
          && this.cooldownTimer == 0
          && this.bossWaitTimer == 0
          && this.endingTimer == 0) {
        if (this.heroes != null && this.heroes[0] != null) {
          this.autoMoveTimer++;
          if (this.autoMoveTimer > 150) {
            this.autoMoveTimer = 0;
            this.heroes[0].ai = 1;
          }
        }
      }

      if (this.flashTimer > 0) {
        this.flashTimer++;
        // At tick 10 the new equipment is applied, set bonuses and stats are recalculated, and the
        // rider is rebuilt; at tick 2 a sound plays if the battle stat rose.
        if (this.flashTimer == 10) {

          this.hero.anim.setEquip(Data.equipNo);
          MMain.imgHeroFace = this.hero.anim.heroFaceImg;
          this.equipSet.resetData();

          if (MMain.heroLv > 59
              && this.equipSet.getTotSet() > 2
              && !this.areaFlag
              && Data.autoOpts[0] != 2) {
            this.messageBox.setPopup(127, R.string.pop127, (byte) 1);
            this.areaFlag = true;
          }

          this.hero.setStat(false);
          this.hero.setRiderBody();

          createRider(true);
          MCanvas.blinkEffCnt3 = 1;
          MCanvas.sndPlayer.playSound(39, false);
        } else if (this.flashTimer == 2) {
          if (MMain.BATTLE_STAT > this.battleStatShown) {
            MCanvas.sndPlayer.playSound(20, false);
          }
        } else if (this.flashTimer > 49) {
          // From tick 50 the shown battle stat eases up toward MMain.BATTLE_STAT, with effects on
          // the first tick; it finishes after tick 110 once no popup is open.
          if (this.battleStatShown != MMain.BATTLE_STAT) {
            if (MMain.BATTLE_STAT > this.battleStatShown) {

              this.battleStatShown += MCanvas.increaseVal(this.battleStatShown, MMain.BATTLE_STAT);

              if (this.flashTimer == 50) {
                createSmogEff(MCanvas.midX, 100.0F, 25, 1.0F, 0.3F);
                createBeamEff(MCanvas.midX, 100.0F, 5, 0,
                    180, 0, 360, 1.0F, 7, 20.0F);
              }
            } else {
              this.battleStatShown = MMain.BATTLE_STAT;
            }
          }

          if (this.flashTimer > 110 && this.menu.state == -1) {
            this.flashTimer = 0;
            resetEnterable(false);
            chkMapHelp();
          }
        }
      }
      if (this.cooldown > 0) {
        this.cooldown++;
        if (this.cooldown > 110) {
          this.cooldown = 0;
        }
      }
    }

    // Every 30 ticks, auto mode arms auto-advance when the next stage can be entered; stages with
    // index % 4 == 3 always arm it, and others only once per autoPrepared.
    if (MMain.ON_AUTO
        && !this.locked
        && this.frameCount2 % 30 == 0
        && MMain.heroLv > 20
        && canEnter(this.stageIdx + 1) == 0
        && this.autoStageTimer == 0) {
      if (this.stageIdx % 4 == 3) {
        this.autoStageTimer = 1;
      } else if (!this.autoPrepared) {
        this.autoStageTimer = 1;
        this.autoPrepared = true;
      }
    }

    // Up to 20 AI heroes run with their skills, projectiles, pets, rider and robot, then are
    // sorted; in stage 0, and in stages below 100 whose index % 4 is not 0, a new hero spawns
    // every heroSpawnTimer ticks when heroCount is above 2.
    if (this.heroes != null && this.gameState != 2) {
      for (int i = 0; i < 20; i++) {
        Hero h = this.heroes[i];
        if (h != null) {
          h.RunAI();
          for (int k = 0; k < 15; k++) {
            if (h.skills[k] != null) {
              h.skills[k].Run();
            }
          }
          if (h.Lei != null) {
            for (int k = 0; k < 10; k++) {
              h.Lei[k].Run(i + 1);
            }
          }
          if (h.pets != null) {
            for (int k = 0; k < 2; k++) {
              Pet pp = h.pets[k];
              if (pp != null) {
                pp.Run();
                if (pp.mslPool != null) {
                  for (int k2 = 0; k2 < 5; k2++) {
                    if (pp.mslPool[k2] != null) {
                      pp.mslPool[k2].Run();
                    }
                  }
                }
                if (pp.mslPool2 != null) {
                  for (int k2 = 0; k2 < 5; k2++) {
                    if (pp.mslPool2[k2] != null) {
                      pp.mslPool2[k2].Run();
                    }
                  }
                }
              }
            }
          }
          if (h.rider != null) {
            h.rider.Run();
          }
          if (h.rb != null && h.rb.live) {
            h.rb.RunRobot();
            h.rb.RunSummon();
            if (h.rb.ticks > 10 && h.rb.missiles != null) {
              for (int k = 0; k < 6; k++) {
                if (h.rb.missiles[k] != null) {
                  h.rb.missiles[k].Run();
                }
              }
            }
          }
        }
      }
      sortHero();
      if (this.heroCount > 2) {
        if (this.stageIdx == 0) {
          if (this.frameCount2 % this.heroSpawnTimer == 0) {
            spawnHero();
          }
        } else if (this.stageIdx < 100 && this.stageIdx % 4 != 0
            && this.frameCount2 % this.heroSpawnTimer == 0) {
          spawnHero();
        }
      }
    }

    if (this.swordEffect != null) {
      this.swordEffect.Run();
    }

    // The fixed loop bounds (10, 30, 30, 60, 10) must match the pool sizes these arrays are
    // created with.
    if (this.bufEffects != null) {
      for (int i = 0; i < 10; i++) {
        if (this.bufEffects[i] != null) {
          this.bufEffects[i].Run();
        }
      }
    }

    if (this.floorEffects != null) {
      for (int i = 0; i < 30; i++) {
        if (this.floorEffects[i].alive) {
          this.floorEffects[i].Run();
        }
      }
    }

    if (this.fireEffects != null) {
      for (int i = 0; i < 30; i++) {
        if (this.fireEffects[i].active) {
          this.fireEffects[i].Run();
        }
      }
    }

    if (this.beamEffects != null) {
      for (int i = 0; i < 60; i++) {
        if (this.beamEffects[i] != null && this.beamEffects[i].active) {
          this.beamEffects[i].Run();
        }
      }
    }

    if (MCanvas.mFire != null) {
      for (int i = 0; i < 10; i++) {
        if (MCanvas.mFire[i] != null && MCanvas.mFire[i].active) {
          MCanvas.mFire[i].Run();
        }
      }
    }

    // Each active slot leaves a trail; the slot index picks the smog style, and blinkTick % 5
    // spreads it across five positions.
    if (this.bufs != null) {
      for (int i = 0; i < 10; i++) {
        if (this.bufs[i] != null && this.bufs[i].active) {
          this.bufs[i].Run();

          float bufX = this.bufs[i].posX;
          float bufY = this.bufs[i].posY;
          int blinkStep = this.blinkTick % 5;
          if (i == 4) {
            createSmogEff(
                bufX - 50.0F + blinkStep * 25,
                bufY - MMain.getRandomInt(5) * 20,
                1);
          }
          if (i == 3 || i == 6 || i == 7) {
            createSmogEff(
                bufX - 50.0F + blinkStep * 25,
                bufY - MMain.getRandomInt(5) * 20,
                2);
          }
          if (i == 1) {
            createSmogEff(
                bufX - 80.0F + blinkStep * 40,
                bufY - MMain.getRandomInt(5) * 20,
                3);
            createBlinkEff(bufX,
                bufY,
                100,
                2,
                5.0F + blinkStep * 1.0F);
          }
          if (i == 0) {
            createSmogEff(
                bufX - 50.0F + blinkStep * 25,
                bufY - MMain.getRandomInt(5) * 20,
                12);
          }
          if (i == 2) {
            createSmogEff(
                bufX - 50.0F + blinkStep * 25,
                bufY - 80.0F - MMain.getRandomInt(5) * 20,
                15);
          }
        }
      }
    }

    if (this.smogs != null) {
      for (int i = 0; i < 20; i++) {
        if (this.smogs[i] != null) {
          this.smogs[i].Run();
        }
      }
    }

    if (this.items != null) {
      for (int i = 0; i < 20; i++) {
        if (this.items[i] != null) {
          this.items[i].Run();
        }
      }
    }

    if (this.gameState != 2
        && this.menu.state == -1
        && this.monsters != null) {
      // b stays true only if no monster is alive, including when monCount is 0; in state 6 that
      // opens the floor's exit (isDungeonClear) and menu state 26 once, guarded by bossIntro.
      boolean b = true;
      for (int i = 0; i < this.monCount; i++) {
        if (this.monsters[i] != null) {
          Mon monster = this.monsters[i];

          if (monster != null) {
            monster.Run();

            if (monster.live) {
              b = false;
            }
            if (monster.missiles != null) {
              for (int k = 0; k < monster.missileSlots; k++) {
                if (monster.missiles[k] != null) {
                  monster.missiles[k].Run();
                }
              }
            }

            if (monster.missiles2 != null) {
              for (int k = 0; k < monster.missile2Count; k++) {
                if (monster.missiles2[k] != null) {
                  monster.missiles2[k].Run();
                }
              }
            }

          }
        }
      }


      sortMon();

      if (this.gameState == 6 && b && !this.bossIntro) {
        this.bossIntro = true;
        this.isDungeonClear = true;

        this.menu.setState((byte) 26);
      }
    }

    if (this.bloods != null) {
      for (int i = 0; i < 30; i++) {
        if (this.bloods[i] != null && this.bloods[i].active) {
          this.bloods[i].Run();
        }
      }
    }

    // Hit flashes in states 4 and 5 reset after 25 ticks.
    if (this.gameState == 4 || this.gameState == 5) {
      for (int i = 0; i < this.runeIds.length; i++) {
        if (this.hitTimers[i] > 0) {
          this.hitTimers[i]++;
          if (this.hitTimers[i] > 25) {
            this.hitTimers[i] = 0;
          }
        }
      }
    }

    if (this.counts != null) {
      for (int i = 0; i < 5; i++) {
        // A hint line normally lives 80 ticks; once its count is above 3, its timer jumps to 60,
        // so it clears 20 ticks later.
        if (this.counts[i] > 3
            && this.hintTimers[i] < 60) {
          this.hintTimers[i] = 60;
        }
        this.hintTimers[i]++;
        if (this.hintTimers[i] >= 80) {
          this.hintTimers[i] = 0;
          this.counts[i] = 0;

          this.hintLines[i] = null;
        }
      }
    }


    if (this.menu != null) {
      // Every second tick while a stat row is held, its stat is raised as a tap does when it
      // can be, and marked at midY - 100 + curLvupId * 70, with effects every 10 ticks whose beam
      // angle comes from Data.lvupTypes[curLvupId] % 10.
      if (this.holdLvup && this.frameCount2 % 2 == 0) {
        int lv = this.menu.canLvup((byte) 0, this.curLvupId, true);
        if (lv == 0) {
          float lvupRowY = MCanvas.midY - 100.0F + this.curLvupId * 70;
          setLvupInfo((int) lvupRowY);
          if (this.frameCount2 % 10 == 0) {
            createSmogEff(MCanvas.midX - 120.0F, lvupRowY, 25);
            createBeamEff(MCanvas.midX - 120.0F, lvupRowY, 5, 0, 120, Data.lvupTypes[this.curLvupId] % 10 * 35, Data.lvupTypes[this.curLvupId] % 10 * 35 + 240, 1.0F, 3, 15.0F);
          }
        }
      }

      this.menu.Run();

      if (this.menu.box != null) {
        this.menu.box.Run();
      }
    }


    for (int i = 0; i < this.combineFlags.length; i++) {
      if (this.combineFlags[i] > 0) {
        this.combineFlags[i]++;
        if (this.combineFlags[i] > 22) {
          this.combineFlags[i] = 0;
        }
      }
    }

    if (this.flashTimers != null) {
      for (int i = 0; i < 5; i++) {
        if (this.flashTimers[i] > 0) {
          this.flashTimers[i]++;
          if (this.flashTimers[i] > 5) {
            this.flashTimers[i] = 0;
          }
        }
      }
    }


    // Pickup and effect pools are scanned in full, and only live or active entries update.
    if (MCanvas.itemGold != null) {
      for (int i = 0; i < 50; i++) {
        if (MCanvas.itemGold[i].live) {
          MCanvas.itemGold[i].Run();
        }
      }
    }

    if (MCanvas.itemGem != null) {
      for (int i = 0; i < 100; i++) {
        if (MCanvas.itemGem[i].live) {
          MCanvas.itemGem[i].Run();
        }
      }
    }

    if (MCanvas.effSnow != null) {
      for (int i = 0; i < 50; i++) {
        if (MCanvas.effSnow[i].active) {
          MCanvas.effSnow[i].Run();
        }
      }
    }

    if (MCanvas.effBlink != null) {
      for (int i = 0; i < 150; i++) {
        if (MCanvas.effBlink[i].active) {
          MCanvas.effBlink[i].Run();
        }
      }
    }

    if (this.messageBox != null) {
      this.messageBox.mRun();
    }

    // The shake lasts until animFrame counts down to 0; shakeTimer is not advanced by itself if
    // animFrame is already 0.
    if (this.shakeTimer > 0) {
      this.shakeTimer++;
      if (this.animFrame > 0) {
        this.animFrame--;
        if (this.animFrame <= 0) {
          this.animFrame = 0;
          this.shakeTimer = 0;
        }
      }
    }

    if (this.effectValue > 0) {
      this.effectValue++;
      if (this.effectValue > 60) {
        this.effectValue = 0;
      }
    }

    if (this.endingTimer > 0) {
      this.endingTimer++;
      if (MMain.ON_AUTO
          && this.endingTimer > 300) {
        setNewbiePack(false);
      }
    }

    // After 70 ticks, quest 4 is set again when questItemId is 0 or 1.
    if (this.bossDelay > 0) {
      this.bossDelay++;
      if (this.bossDelay > 70) {
        this.bossDelay = 0;

        if (this.questItemId == 0
            || this.questItemId == 1) {
          setQuest((byte) 4);
        }
      }
    }

    // Boss clear sequence: tick 60 pays goldReward into Data.totItem[0], tick 80 adds
    // bossCost to the gold total, both shown totals ease toward their targets, and after tick 180
    // the screen undarkens and new areas are checked.
    if (this.bossClearFlag > 0) {
      this.bossClearFlag++;
      if (this.bossClearFlag > 59) {

        if (this.bossClearFlag == 60) {
          Data.totItem[0] += this.goldReward;
          MCanvas.saveQuickData();

          MCanvas.sndPlayer.playSound(13, false);
        }

        if (this.goldReward > this.bossRewardIndex) {
          this.bossRewardIndex += MCanvas.increaseVal(this.bossRewardIndex, this.goldReward);
        } else {
          this.bossRewardIndex = this.goldReward;
        }

        if (this.bossClearFlag > 79) {
          if (this.bossClearFlag == 80) {
            MMain.TOT_GOLD += this.bossCost;

            MCanvas.sndPlayer.playSound(13, false);
          } else if (this.bossClearFlag > 180) {
            this.bossClearFlag = 0;
            setDark(false, 30);

            chkNewArea();
          }

          if (this.bossCost > this.barX) {
            this.barX += MCanvas.increaseVal(this.barX, this.bossCost);
          } else {
            this.barX = this.bossCost;
          }
        }
      }

      // One flower always appears at tick 20, a second at 35 when clearRank is above 1, and a
      // third at 50 when it is above 2.
      if (this.bossClearFlag == 20) {

        createFlower((int) MCanvas.midX - 120, (int) MCanvas.midY - 140);
      } else if (this.bossClearFlag == 35) {

        if (this.clearRank > 1) {
          createFlower((int) MCanvas.midX, (int) MCanvas.midY - 140);
        }
      } else if (this.bossClearFlag == 50) {

        if (this.clearRank > 2) {
          createFlower((int) MCanvas.midX + 120, (int) MCanvas.midY - 140);
        }
      }

      // A flame effect is added every 15 ticks for as long as the sequence runs.
      if (this.bossClearFlag % 15 == 0) {
        createFlame();
      }
    }
    setRepaint(this);
  }

	/**
	 * index picks the stage to enter; superBubble is stored in bossSkillIndex on both paths.
	 */
	public void moveStage(int index, byte superBubble)
	{		
		// 2 is the state this method sets at its end, so a second request during a transition is
		// dropped.
		if(gameState == 2)
		{
			return;
		}

		// Stages 4, 8 up to 96 only raise a boss skill tip unless bossPending is set; index 8
		// passes tip id 8/4+99 = 101. No reset or state change happens on this path, so comboCount
		// is not cleared.
		if (index > 0 && index < 100 && index % 4 == 0 && !this.bossPending)
		{
			this.bossSkillIndex = superBubble;
			this.setBossSkillTip(index / 4 + 99);
			// dropCount keeps the stage being left and camTimer the one requested.
			this.dropCount = this.stageIdx;
			this.camTimer = index;
		}
		else
		{
			this.dropCount = this.stageIdx;
			this.camTimer = index;
			this.stageFlag = false;
			this.autoPrepared = false;
			this.comboCount = 0;
			this.frameCount2 = 0;
			this.darkFadeTimer = 1;
			this.autoStageTimer = 0;
			this.cooldownTimer = 0;
			if (index > 0 && index < 100)
			{
				this.bannerTimer = 1;
			}

			this.bossSkillIndex = superBubble;
			// bannerTick is the position within a group of four and beamCount the group. Index 6
			// gives 1 and 1, so mapRows is 2+20+2 = 24; index 100 gives 3 and 24, so 74 is capped
			// to 35. Index 0 gives -1 and 0 because Java keeps the sign on % and rounds / toward
			// zero, so mapRows is 18.
			if (index < 200)
			{
				this.bannerTick = (index - 1) % 4;
				this.beamCount = (index - 1) / 4;
				this.mapRows = (this.bannerTick % 4) * 2 + 20 + this.beamCount * 2;
				if (this.mapRows > 35)
				{
					this.mapRows = 35;
				}
			}
			
			// Every pooled effect is deactivated so nothing from the old stage carries over. The
			// fixed loop bounds assume each pool has at least that many slots, and entries of
			// effBlink, floorEffects and fireEffects must be non-null.
			if (this.bufs != null)
			{
				for (int i = 0; i < 10; i++)
				{
					if (this.bufs[i] != null)
					{
						this.bufs[i].active = false;
					}
				}
			}

			for(int i = 0; i < 20; ++i)
			{
				if (this.smogs[i] != null)
				{
					this.smogs[i].active = false;
				}
			}

			if (this.beamEffects != null)
			{
				for(int i = 0; i < 60; ++i)
				{
					if (this.beamEffects[i] != null)
					{
						this.beamEffects[i].active = false;
					}
				}
			}

			if (effBlink != null)
			{
				for(int i = 0; i < 150; ++i)
				{
					if (effBlink[i].active)
					{
						effBlink[i].active = false;
					}
				}
			}

			if (this.floorEffects != null)
			{
				for(int i = 0; i < 30; ++i)
				{
					if (this.floorEffects[i].alive)
					{
						this.floorEffects[i].alive = false;
					}
				}
			}

			if (this.fireEffects != null)
			{
				for(int i = 0; i < 30; ++i)
				{
					if (this.fireEffects[i].active)
					{
						this.fireEffects[i].active = false;
					}
				}
			}

			if (this.bufEffects != null)
			{
				for (int i = 0; i < 10; i++)
				{
					if (this.bufEffects[i] != null)
					{
						this.bufEffects[i].active = false;
					}
				}
			}

			if (effSnow != null)
			{
				for (int i = 0; i < 50; ++i)
				{
					if (effSnow[i] != null && effSnow[i].active)
					{
						effSnow[i].active = false;
					}
				}
			}

			if (index < 100)
			{
				// b is the position in the group of four: 1 is the group's first stage, 0 its
				// last.
				int b = index % 4;
				if (b == 1)
				{
					// The long intro runs only when a stage beyond the saved STAGE_NO is entered,
					// and isItemShown keeps it from starting again until resetMap ends its hold.
					if(MMain.STAGE_NO < index && !this.isItemShown)
					{
						this.chargeState = 1;
						this.endFrame = 360;
						this.isItemShown = true;
						if(index==9 && MMain.HAIR_ID == -1 && MMain.FACE_ID == -1)
						{
							this.bannerOpen = true;
						}
						// Takes three distinct ids, one from each Data.v1 row index, index+1 and
						// index+2: the first entry of the first row, then the first entry of each
						// later row that differs from those already taken. A row with no such
						// entry leaves its slot at 0. Rows index+1 and index+2 must exist.
						this.bloodIds = new int[3];
						for(int i = 0; i < 3; ++i)
						{
							for(int j = 0; j < Data.v1[index + i].length; ++j)
							{
								int a = Data.v1[index + i][j];
								if(i == 0)
								{
									this.bloodIds[i] = a;
									break;
								}

								if(i == 1)
								{
									if (this.bloodIds[0] != a)
									{
										this.bloodIds[i] = a;
										break;
									}
								}
								else if (this.bloodIds[0] != a && this.bloodIds[1] != a)
								{
									this.bloodIds[i] = a;
									break;
								}
							}
						}

						this.chapterLines = this.messageBox.getString((byte)1, this.beamCount).split("#");
						this.faceImage = MMain.loadImage("mon/face");
						// For every group after the first, per-run progress is cleared and then
						// saved, so the saved data already reflects the reset before charges are
						// computed.
						if(index > 4)
						{
							for(int i = 0; i < Data.goblinItems.length; ++i)
							{
								Data.goblinItems[i] = 0;
							}

							MMain.TOT_OBJMSL = 0;
							hero.setStat(false);
							MMain.ROBOT_NO2 = -1;
							if (hero.rb2 != null)
							{
								hero.rb2 = null;
								System.gc();
							}

							MMain.ROBOT_NO3 = -1;
							if (hero.rb3 != null)
							{
								hero.rb3 = null;
								System.gc();
							}

							this.engineerings[11].setLive(false);
							MMain.TOT_GOBLINITEM = 0;
							MCanvas.saveGameData();
							this.canShowTutorial = true;
							// Charges start at group number plus four and gain goblinItemGoal/10
							// for each of the next three stages where canEnter returns 0, capped
							// at 10. For index 9: 2+4 = 6, and with goblinItemGoal 20 and all
							// three open, 6+2+2+2 = 12 becomes 10.
							this.itemCharges = this.beamCount + 4;

							for(int i = 0; i < 3; ++i)
							{
								if(this.canEnter(index + 1 + i) == 0)
								{
									this.itemCharges += this.goblinItemGoal / 10;
								}
							}

							if(this.itemCharges > 10)
							{
								this.itemCharges = 10;
							}
						}
					}
					else
					{
						this.chargeState = 0;
						this.endFrame = 90;
						this.setTip();
						if(MMain.TOT_GOBLINITEM == 0 && index > 4)
						{
							this.canShowTutorial = true;
						}
					}
				}
				else if(b == 0)
				{
					// Indices 4 to 96 reach here only when bossPending was set, since otherwise
					// the early branch took them; index 0 also lands here and gets a plain tip.
					if(index > 0)
					{
						// Picks a random tip id from the boss's row in Data.r1 and shows it from
						// message group 11.
						byte tipId = Data.r1[this.bossId][MMain.getRandomInt(Data.r1[this.bossId].length)];
						this.helpText = this.messageBox.getString((byte)11, tipId);
						this.chargeState = 5;
						this.endFrame = 90;
					}
					else
					{
						this.chargeState = 0;
						this.endFrame = 90;
						this.setTip();
					}
				}
				else
				{
					this.chargeState = 0;
					this.endFrame = 90;
					this.setTip();
				}
			}
			else if (index == 100)
			{
				this.chargeState = 2;
				this.endFrame = 30;
			}
			else if(index <= 200)
			{
				this.chargeState = 3;
				this.endFrame = 30;
			}
			else if (index >= 300)
			{
				this.bgBitmap = MMain.loadImage("gate");

				this.chargeState = 4;
				this.endFrame = 120;
			}

			if (gameState != 6)
			{
				sndPlayer.stop();
			}

			// Entering state 2 makes further moveStage calls return early until the state changes.
			this.setGameState((byte)2);
		}
	}

	/**
	 * area selects a gate pair in gatePositions. A gate fires on the 16th consecutive in-range
	 * call, and a touch outside the band resets the count.
	 */
	public void moveByRider(int area, float touchX, float touchY)
	{
		boolean inRange = false;
		// Gate position in screen space. Area 2 at (1400, 300) with scrollX 1000 gives _x 400, so
		// touches with 250 < touchX < 550 count.
		float _x = -this.scrollX + this.gatePositions[area*2];
		float _y = this.gatePositions[area*2 + 1] - this.scrollY2;
		// Areas 0 and 1 test only a 400-high band centred on the gate's y; the others test only a
		// 300-wide band centred on its x.
		if (area < 2) 
		{
			if (_y - 200.0F < touchY && touchY < _y - 200.0F + 400.0F)
			{
				inRange = true;
			}
		}
		else if (_x - 150.0F < touchX && touchX < _x - 150.0F + 300.0F)
		{
			inRange = true;
		}

		if(inRange)
		{
			// A touch in range on a closed or unvisited gate, or during a transition, leaves
			// comboCount unchanged rather than resetting it.
			if (this.cooldowns[area] != 0 && gameState != 2 && this.areaVisited[area])
			{
				this.comboCount++;
				if (this.comboCount > 15)
				{
					// Area 0 gives skill 1, area 1 gives 0, area 2 gives 3 and area 3 gives 2; any
					// other area keeps the current value.
					if (area == 1)
					{
						this.bossSkillIndex = 0;
					}
					else if (area == 0)
					{
						this.bossSkillIndex = 1;
					}
					else if (area == 2)
					{
						this.bossSkillIndex = 3;
					}
					else if (area == 3)
					{	
						this.bossSkillIndex = 2;
					}
					// 100 stands for stage 0 because a 0 entry marks the gate closed. If moveStage
					// returns early or takes its boss tip path, comboCount stays above 15 and each
					// further in-range call requests the move again.
					this.moveStage(this.cooldowns[area] == 100 ? 0 : this.cooldowns[area], (byte)this.bossSkillIndex);
				}
			}
		}
		else
		{
			this.comboCount = 0;
		}

	}

	/**
	 * X and Y are the scroll delta: the background follows the negated scroll and every world
	 * object is moved by -X, -Y.
	 */
	public void moveCam(int X, int Y)
	{
		// Stages from 100 up keep the camera fixed.
		if (this.stageIdx >= 100)
		{
			return;
		}
		
		this.scrollX = this.scrollX + X;
		this.scrollY2 = this.scrollY2 + Y;
		this.bgX = -this.scrollX;
		this.bgY = -this.scrollY2;
		this.spawnBaseX = this.spawnBaseX - X;
		this.spawnBaseY = this.spawnBaseY - Y;

		// A monster's missiles are shifted even when the monster is not live, so shots already
		// fired stay put in the world; kind 5 also carries a shadowY that moves with it.
		for(int i = 0; i < monCount; ++i)
		{
			Mon mon = this.monsters[i];
			if (mon != null)
			{
				if (mon.live)
				{
					mon.moveByCam(-X, -Y);
				}

				if (mon.missiles != null)
				{
					for(int j = 0; j < mon.missileSlots; ++j)
					{
						Missile3 curMissile = mon.missiles[j];
						if (curMissile != null && curMissile.alive)
						{
							curMissile.posX = curMissile.posX - X;
							curMissile.posY = curMissile.posY - Y;
							if (curMissile.kind == 5)
							{
								curMissile.shadowY = curMissile.shadowY - Y;
							}
						}
					}
				}

				if (mon.missiles2 != null)
				{
					for(int j = 0; j < mon.missile2Count; ++j)
					{
						Missile3 missile = mon.missiles2[j];
						if (missile != null && missile.alive)
						{
							missile.posX = missile.posX - X;
							missile.posY = missile.posY - Y;
							if (missile.kind == 5)
							{
								missile.shadowY = missile.shadowY - Y;
							}
						}
					}
				}
			}
		}
		
		Fairy fairy = this.hero.fairy;
		if (fairy != null)
		{
			fairy.move(-X, -Y);
			
		}

		// effBlink and itemGold need at least 150 and 50 allocated entries.
		for(int i = 0; i < 150; ++i)
		{
			if (effBlink[i].active)
			{
				effBlink[i].move(-X, -Y);
			}

		}

		for(int i = 0; i < 50; ++i)
		{
			if (itemGold[i].live)
			{
				itemGold[i].moveXY(-X, -Y);
			}

		}

		if (this.hero != null)
		{
			if (this.hero.pets != null)
			{
				for(int i = 0; i < 2; ++i)
				{
					Pet pet = this.hero.pets[i];
					if (pet != null)
					{
						pet.move(-X, -Y);
					}
				}
			}

			if (this.hero.Lei != null)
			{
				for(int i = 0; i < 10; ++i)
				{
					if (this.hero.Lei[i] != null && this.hero.Lei[i].active)
					{
						this.hero.Lei[i].move(-X, -Y);
					}
				}
			}

			if (this.hero.Lei2 != null)
			{
				for(int i = 0; i < 6; ++i)
				{
					if (this.hero.Lei2[i] != null && this.hero.Lei2[i].active)
					{
						this.hero.Lei2[i].move(-X, -Y);
					}
				}
			}

			// Robot missiles are shifted whether or not they are active, unlike the hero's own
			// missiles.
			Engineering engineering = this.hero.rb;
			if (engineering != null)
			{
				engineering.move(-X, -Y);
				if (this.hero.rb.missiles != null)
				{
					for(int i = 0; i < 6; ++i)
					{
						Missile3 missile = this.hero.rb.missiles[i];
						if (missile != null)
						{
							missile.move(-X, -Y);
						}
					}
				}
			}

			engineering = this.hero.rb2;
			if (engineering != null)
			{
				engineering.move(-X, -Y);
				if (this.hero.rb2.missiles != null)
				{
					for(int index = 0; index < 6; ++index)
					{
						Missile3 missile = this.hero.rb2.missiles[index];
						if (missile != null)
						{
							missile.move(-X, -Y);
						}
					}
				}
			}

			engineering = this.hero.rb3;
			if (engineering != null)
			{
				engineering.move(-X, -Y);
				if (this.hero.rb3.missiles != null)
				{
					for(int index = 0; index < 6; ++index)
					{
						Missile3 missile = this.hero.rb3.missiles[index];
						if (missile != null)
						{
							missile.move(-X, -Y);
						}
					}
				}
			}

			if (this.hero.pets != null && this.hero.pets[0] != null)
			{
				if (this.hero.pets[0].mslPool != null)
				{
					for(int index = 0; index < 5; ++index)
					{
						if (this.hero.pets[0].mslPool[index] != null)
						{
							this.hero.pets[0].mslPool[index].move(-X, -Y);
						}
					}
				}

				if (this.hero.pets[0].mslPool2 != null)
				{
					for(int index = 0; index < 5; ++index)
					{
						if (this.hero.pets[0].mslPool2[index] != null)
						{
							this.hero.pets[0].mslPool2[index].move(-X, -Y);
						}
					}
				}
			}
		}

		if (this.heroes != null)
		{
			// two slots are scanned when no count is set
			int count = this.heroCount;
			if (count <= 0)
			{
				count = 2;
			}
			// A living hero moves with move4 along with its pets, fairy, missiles and robot; for a
			// hero that is not alive only its rider is shifted.
			for(int i = 0; i < count; ++i)
			{
				if (this.heroes[i] != null)
				{
					if (this.heroes[i].alive)
					{
						this.heroes[i].move4(-X, -Y);
						if (this.heroes[i].pets != null)
						{
							if (this.heroes[i].pets[0] != null)
							{
								this.heroes[i].pets[0].move(-X, -Y);
								if (this.heroes[i].pets[0].mslPool != null)
								{
									for(int j = 0; j < 5; ++j)
									{
										if (this.heroes[i].pets[0].mslPool[j] != null)
										{
											this.heroes[i].pets[0].mslPool[j].move(-X, -Y);
										}
									}
								}

								if (this.heroes[i].pets[0].mslPool2 != null)
								{
									for(int j = 0; j < 5; ++j)
									{
										if (this.heroes[i].pets[0].mslPool2[j] != null)
										{
											this.heroes[i].pets[0].mslPool2[j].move(-X, -Y);
										}
									}
								}
							}

							if (this.heroes[i].pets[1] != null)
							{
								this.heroes[i].pets[1].move(-X, -Y);
							}
						}

						if (this.heroes[i].fairy != null)
						{
							this.heroes[i].fairy.move(-X, -Y);
						}

						if (this.heroes[i].Lei != null)
						{
							for(int j = 0; j < 10; ++j)
							{
								if (this.heroes[i].Lei[j] != null && this.heroes[i].Lei[j].active)
								{
									this.heroes[i].Lei[j].move(-X, -Y);
								}
							}
						}
						Engineering heroRobot = this.heroes[i].rb;
						if (heroRobot != null)
						{
							heroRobot.move(-X, -Y);
							if (this.heroes[i].rb.missiles != null)
							{
								for(int j = 0; j < 6; ++j)
								{
									Missile3 missile = this.heroes[i].rb.missiles[j];
									if (missile != null)
									{
										missile.move(-X, -Y);
									}
								}
							}
						}
					}
					else if (this.heroes[i].rider != null)
					{
						this.heroes[i].rider.move(-X, -Y);
					}
				}
			}
		}

		for(int i = 0; i < 20; ++i)
		{
			if (this.smogs[i].active)
			{
				this.smogs[i].move(-X, -Y);
			}
		}

		if (this.floorEffects != null)
		{
			for(int i = 0; i < 30; ++i)
			{
				if (this.floorEffects[i].alive)
				{
					this.floorEffects[i].move(-X, -Y);
				}
			}
		}

		if (this.fireEffects != null)
		{
			for(int i = 0; i < 30; ++i)
			{
				if (this.fireEffects[i].active)
				{
					this.fireEffects[i].move(-X, -Y);
				}
			}
		}

		if (mFire != null)
		{
			for(int i = 0; i < 10; ++i)
			{
				if (mFire[i].active)
				{
					mFire[i].move(-X, -Y);
				}
			}
		}

		// All 20 items are shifted whether live or not, and only stones 1 and 2 follow the camera.
		if (this.items != null)
		{
			for(int i = 0; i < 20; ++i)
			{
				this.items[i].moveXY(-X, -Y);
			}
		}

		if (this.stones != null)
		{
			this.stones[1].moveXY(-X, -Y);
			this.stones[2].moveXY(-X, -Y);
		}

		// bufRate and dropY are treated as screen coordinates here and shifted like the objects.
		this.bufRate = this.bufRate - X;
		this.dropY -= Y;
	}

    /**
     * Handles one MotionEvent. Most paths return true; some popup buttons return false after
     * closing their popup. The layers are tried in a fixed order, and each one either returns or
     * leaves popupTouched telling the gift and menu layers whether they may still act.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first frame is drawn, or before menu exists, touches are consumed with no
        // effect. Without this guard the hit tests below would read menu while it is still null.
        if (notPainted) {
            return true;
        }
        if (menu == null) {
            return true;
        }
        // Row index scanned by the hold-to-level loop in the stat menu. It is declared here so
        // that the loop starts from 0 on every event.
        int row = 0;
        // Every event restarts the idle count, and these per-touch flags start cleared, including
        // newAreaFlag, which resetEnterable may set again during this touch.
        idleCounter = 0;
        newAreaFlag = 0;
        touchMoved = false;
        // Both axes are passed through getEvencenterXY before any hit test. The second pointer is
        // scaled differently further down.
        float xPos = getEvencenterXY(event.getX());
        float yPos = getEvencenterXY(event.getY());
        // The assignment inside the condition both stores the count and caps it at 2.
        if ((pointerCnt = event.getPointerCount()) > 2) {
            pointerCnt = 2;
        }
        // Masking with 0xff gives the MotionEvent action code: 0 press, 1 release, 2 move, 5
        // second pointer down, 6 second pointer up.
        int touchType = event.getAction() & 0xff;
        // sleep screen: a drag fades it out, releasing fully faded wakes the game
        if (exitFlag == 1) {
            // A press only records the anchor of the drag: startX takes x and dropX takes y.
            // exitFlag moves to 2, and menuBtnCnt goes back to the single-row HUD. Any other
            // action in phase 1 is swallowed.
            if (touchType == 0) {
                startX = xPos;
                dropX = yPos;
                exitFlag = 2;
                menuBtnCnt = 5;
            }
            return true;
        }
        if (exitFlag == 2) {
            if (touchType == 2) {
                // Opacity falls by the straight-line distance between the anchor and the finger. A
                // 100-unit drag gives 155, and anything past 255 clamps to 0.
                if ((sleepAlpha = 255 - (int) MMain.getDistance2Dot(startX, xPos, dropX, yPos)) < 0) {
                    sleepAlpha = 0;
                }
            } else if (touchType == 1) {
                // A release with the screen fully faded wakes the game. wakeCount rises to at most
                // 5, chkOfflineReward(true) may open menu state 24, and auto play resumes. A
                // partial drag returns to phase 1, so the next press starts a new drag from zero.
                if (sleepAlpha <= 0) {
                    sleepAlpha = 0;
                    exitFlag = 0;
                    if (wakeCount < 5) {
                        wakeCount++;
                    }
                    if (chkOfflineReward(true)) {
                        menu.setState((byte) 24);
                    }
                    MMain.ON_AUTO = true;
                } else {
                    exitFlag = 1;
                }
            }
            // Every sleep-screen event repaints and returns, so nothing underneath it sees the
            // touch.
            setRepaint(this);
            return true;
        }
        // Fallback potion index for popup button 9. It is overwritten only when a potion with
        // stock is found.
        byte defaultPotion = 3;
        if (gameState == 2) {
            // During a new area's intro the only action is a skip tap on rects[1] after tick 120.
            // It jumps frameCount2 to 21 ticks before endFrame, so the next tick still runs the
            // set-up at endFrame - 20, unless the hold is already past that point, so repeated
            // taps do not rewind it.
            if (chargeState == 1 && 120 < frameCount2 && MMain.isTouch(RES.rects[1], xPos, yPos)) {
                if (frameCount2 < endFrame - 21) {
                    frameCount2 = endFrame - 21;
                    MCanvas.sndPlayer.playSound(3, false);
                }
            }
            return true;
        }
        // The first-item panel (chkFirstGetItem) takes a tap pressed while it shows (chestLock 2 from the press), and
        // its release closes it; a touch pressed before it opened goes on to the stick.
        if (chestLock == 1 && touchType == 0) chestLock = 2;
        if (chestLock == 2) {
            if (touchType == 1) chestLock = 0;
            return true;
        }
        // A press closes the boss tip and goes on to the stage it held back (bossPending is set); a touch pressed
        // before it opened goes on to the stick.
        if (bossPhaseActive && touchType == 0) {
            bossPhaseActive = false;
            moveStage(camTimer, (byte) bossSkillIndex);
            return true;
        }
        // Set inside popupCheck. 0 lets the gift and menu layers run afterwards, and 1 means the
        // touch is used up.
        int popupTouched;
        popupCheck: {
            // Only presses reach the popup and overlay checks. Moves, releases and pointer events
            // skip straight to the else branch with popupTouched 0.
            if (touchType == 0) {
                MMain.isTouch(RES.rects[27], xPos, yPos);
                // A visible message popup takes the press first. popupStyle picks the layout:
                // style 2 has one button at rects[143], style 1 has a left button at rects[5] and
                // a right one 320 units further, and any other style has one button 160 units
                // right of rects[5].
                if (messageBox != null && popupOn) {
                    byte style = messageBox.popupStyle;
                    if (style == 2) {
                        if (MMain.isTouch(RES.rects[143], xPos, yPos)) {
                            // Buttons 65, 128 and 130 just close the popup in this style. Every
                            // other id opens the screen or action tied to it.
                            if (buttonId != 65 && buttonId != 128 && buttonId != 130) {
                                if (buttonId == 36) {
                                    menu.setState((byte) 7);
                                } else if (buttonId == 37) {
                                    menu.setState((byte) 5);
                                    menu.setSubState((byte) 1);
                                    // Above level 23, quest slot 0 is replaced by a fresh Quest
                                    // while its status is 0. Quest type 3 is then set and the game
                                    // saved, so the quest menu opens on the new quest.
                                    if (MMain.heroLv > 23) {
                                        if (quests[0].status == 0) {
                                            quests[0] = null;
                                            System.gc();
                                            quests[0] = new Quest(this, 0);
                                            setQuest((byte) 3);
                                            MCanvas.saveGameData();
                                        }
                                    }
                                } else if (buttonId == 38) {
                                    menu.setState((byte) 6);
                                } else if (buttonId == 67) {
                                    menu.setState((byte) 4);
                                    menu.setSubState((byte) 0);
                                    equipSlot = MMain.PET_NO;
                                    menu.setPop(true, equipSlot);
                                } else if (buttonId == 73) {
                                    menu.setState((byte) 4);
                                    menu.setSubState((byte) 4);
                                    // Opens the inventory's buff tab and points a finger hint 80
                                    // right and 180 below the screen centre.
                                    setFinger(MCanvas.midX + 80.0F, MCanvas.midY + 180.0F, (byte) 3);
                                } else if (buttonId == 85 || buttonId == 106) {
                                    menu.setState((byte) 15);
                                } else if (buttonId == 93) {
                                    menu.setState((byte) 21);
                                } else if (buttonId == 100) {
                                    menu.setState((byte) 11);
                                } else if (buttonId == 125) {
                                    menu.setState((byte) 2);
                                    menu.setSubState((byte) 0);
                                    // Opens the equipment menu on its first category with the
                                    // popup for the item at Data.equipNo[0].
                                    menu.setReadyPop(Data.equipNo[0]);
                                } else if (buttonId == 126) {
                                    menu.setState((byte) 1);
                                    // Points the skill menu at the first of skills 2 and 4 that is
                                    // still below level 3. When both are at 3 or higher, no popup
                                    // is opened.
                                    if (Data.skillLv[2] < 3) {
                                        menu.setReadyPop(2);
                                    } else if (Data.skillLv[4] < 3) {
                                        menu.setReadyPop(4);
                                    }
                                } else if (buttonId == 117) {
                                    // With stock in itemCnt[9], this opens item slot 8. Otherwise
                                    // a box type is picked from progress and upgrade level: 3
                                    // while progress[3] is 0, then 6 below upgrade 7, 9 below
                                    // upgrade 10, and no box at 10 or above.
                                    if (Data.totItem[9] > 0) {
                                        menu.setState((byte) 4);
                                        menu.setSubState((byte) 2);
                                        equipSlot = 8;
                                        menu.setPop(true, (byte) 8);
                                    } else {
                                        int boxType;
                                        if (Data.progress[3] == 0) {
                                            boxType = 3;
                                        } else if (Data.equipNo[1] < 7) {
                                            boxType = 6;
                                        } else if (Data.equipNo[1] < 10) {
                                            boxType = 9;
                                        } else {
                                            boxType = -1;
                                        }
                                        if (boxType != -1) {
                                            menu.setState((byte) 3);
                                            menu.setSubState((byte) 4);
                                            menu.createBox((byte) boxType, MCanvas.midX, MMain.scrH + 120);
                                        }
                                    }
                                }
                            } else {
                                newAreaFlag = 0;
                                messageBox.resetPop();
                            }
                        }
                        // A press that missed the button still closes every style-2 popup except
                        // 128 and 130, which stay up. The press then continues below with
                        // popupTouched 0.
                        if (buttonId != 128 && buttonId != 130) {
                            messageBox.resetPop();
                        }
                    } else if (style == 1) {
                        // Left button of the two-button layout. It runs the action for buttonId,
                        // then closes the popup and returns false.
                        if (MMain.isTouch(RES.rects[5], xPos, yPos)) {
                            if (buttonId == 2) {
                                menu.setState((byte) 2);
                            } else if (buttonId == 3) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 0);
                            } else if (buttonId == 4) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 1);
                            } else if (buttonId == 5) {
                                menu.setState((byte) 2);
                            } else if (buttonId == 6) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 0);
                            } else if (buttonId == 7) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 1);
                            } else if (buttonId == 9) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 2);
                                byte potion;
                                // Potion choice: MMain.setPotionId while itemCnt[id + 5] still has
                                // stock, otherwise the highest index from 3 down to 0 with stock.
                                // With no stock at all, defaultPotion stays 3. The popup gets
                                // index + 4, so potion 2 opens popup 6.
                                if (MMain.setPotionId != -1) {
                                    int setPotionId = MMain.setPotionId;
                                    if (Data.totItem[setPotionId + 5] > 0) {
                                        potion = (byte) setPotionId;
                                    } else {
                                        potion = -1;
                                    }
                                } else {
                                    potion = -1;
                                }
                                if (potion == -1) {
                                    for (int slot = 3; slot >= 0; slot--) {
                                        if (Data.totItem[slot + 5] > 0) {
                                            potion = (byte) slot;
                                            break;
                                        }
                                    }
                                }
                                if (potion != -1) {
                                    defaultPotion = potion;
                                }
                                if (defaultPotion != -1) {
                                    equipSlot = defaultPotion;
                                    menu.setPop(true, (byte) (defaultPotion + 4));
                                }
                            } else if (buttonId == 10) {
                                if (stageIdx != 0) {
                                    moveStage(0, (byte) 4);
                                }
                            } else if (buttonId == 11) {
                                // If riders 3, 4 and 5 are all unowned, resetItem(4, 1, ...) must
                                // return 0 before the move to stage 100, and otherwise warning 12
                                // shows. Owning any of those riders moves there directly.
                                byte[] riders = Data.totRider;
                                if (riders[5] <= 0 && riders[4] <= 0 && riders[3] <= 0) {
                                    if (MCanvas.resetItem((byte) 4, 1, false, true) == 0) {
                                        moveStage(100, (byte) 4);
                                    } else {
                                        messageBox.setWarning(R.string.warn12);
                                    }
                                } else {
                                    moveStage(100, (byte) 4);
                                }
                            } else if (buttonId == 14) {
                                MCanvas.game.showAds(21);
                            } else if (buttonId == 20) {
                                menu.setState((byte) 7);
                            } else if (buttonId == 22 || buttonId == 49) {
                                // Stops the canvas, finishes the activity and exits the process:
                                // popup 22's Quit and popup 49's, raised by the back key in a raid.
                                // Buttons 35 and 44 (right side) do the same.
                                stop();
                                ((Activity) MMain.appContext).finish();
                                System.exit(0);
                            } else if (buttonId == 65) {
                                menu.setState((byte) 0);
                            } else if (buttonId == 23) {
                                moveStage(0, (byte) 5);
                            } else if (buttonId == 24) {
                                // The skill reset costs 2500 through resetItem(1, ...), which
                                // returns 0 when paid. Points come back from TOT_SKILLPOINT,
                                // unlocked skills are set back to level 0, and every existing slot
                                // gets a fresh Skill. Indexes below 12 live in skillLv and 12 to
                                // 14 in skillLvEx, so skill 13 uses skillLvEx[1].
                                if (MMain.TOT_SKILLPOINT > 0) {
                                    if (MCanvas.resetItem((byte) 1, 2500, false, true) == 0) {
                                        MMain.CUR_SKILLPOINT = MMain.TOT_SKILLPOINT;
                                        if (hero != null) {
                                            for (int skillIdx = 0; skillIdx < 15; skillIdx++) {
                                                Skill[] skills = hero.skills;
                                                if (skills[skillIdx] != null) {
                                                    if (skills[skillIdx].unlocked) {
                                                        if (skillIdx < 12) {
                                                            Data.skillLv[skillIdx] = 0;
                                                        } else {
                                                            Data.skillLvEx[skillIdx - 12] = 0;
                                                        }
                                                    }
                                                    hero.skills[skillIdx] = new Skill(this, hero, (byte) skillIdx);
                                                }
                                            }
                                        }
                                        // Rebuilds the hero buffs after the reset and saves. A
                                        // failed payment shows pinfo9 and changes nothing.
                                        createHeroBuf(hero, 1, 30, 1.0F);
                                        MCanvas.saveGameData();
                                    } else {
                                        messageBox.setPopInfo(R.string.pinfo9);
                                    }
                                }
                            } else if (buttonId == 25) {
                                // Buys the arena reward chosen in the arena menu while ARENA_SCORE
                                // covers Data.arenaCost. The score drops by the cost, one glove of
                                // that index is added, and both item and game data are saved.
                                byte reward = selectedItem;
                                if (MMain.ARENA_SCORE >= Data.arenaCost[reward]) {
                                    MMain.ARENA_SCORE -= Data.arenaCost[reward];
                                    Data.gloveTot[reward]++;
                                    MCanvas.saveItemData();
                                    MCanvas.saveGameData();
                                }
                            } else if (buttonId == 27) {
                                // The auction needs a USER_NAME, and without one popup 83 asks for
                                // it. With a name, the auction opens in mode 1 on sub-tab 4 when
                                // the menu was on sub 1, and on sub 0 otherwise.
                                if (MMain.USER_NAME == null) {
                                    messageBox.setPopup(83, R.string.pop83, (byte) 1);
                                } else {
                                    menu.setState((byte) 20);
                                    menu.auction.start((byte) 1);
                                    if (menu.subState == 1) {
                                        menu.setSubState((byte) 4);
                                    } else {
                                        menu.setSubState((byte) 0);
                                    }
                                }
                            } else if (buttonId == 31) {
                                menu.setState((byte) 12);
                            } else if (buttonId == 39) {
                                MCanvas.game.mBillingManager.purchase("autopass");
                            } else if (buttonId == 40) {
                                moveStage(0, (byte) 4);
                            } else if (buttonId == 43) {
                                MCanvas.game.showAds(25);
                            } else if (buttonId == 44) {
                                exitFlag = 1;
                                MCanvas.sndPlayer.stop();
                                autoBattle = false;
                            } else if (buttonId == 45) {
                                menu.setState((byte) 6);
                            } else if (buttonId == 46) {
                                menu.setState((byte) 5);
                                menu.setSubState((byte) 2);
                            } else if (buttonId == 47) {
                                if (MCanvas.eventCnt >= 1000) {
                                    menu.setState((byte) 3);
                                } else {
                                    menu.setState((byte) 0);
                                }
                            } else if (buttonId == 68 || buttonId == 86) {
                                menu.setState((byte) 3);
                                if (buttonId == 68) {
                                    menu.setSubState((byte) 3);
                                }
                            } else if (buttonId == 52) {
                                // Combines all equipment and plays the equip glow and beam on the
                                // hero. The menu closes, then the map help check runs.
                                equipAllCombine(true);
                                MCanvas.blinkEffCnt2 = 1;
                                flashTimer = 1;
                                cooldown = 1;
                                hero.setState((byte) 9);
                                createBeamEff(hero.posX, hero.posY - 50.0F, 0, 1200, 360, 1.0F, 12);
                                menu.setState((byte) -1);
                                chkMapHelp();
                            } else if (buttonId == 54) {
                                MCanvas.game.mBillingManager.purchase("goldpass");
                            } else if (buttonId == 56) {
                                menu.setState((byte) 14);
                                // Opens menu state 14 with the popup for the entry already
                                // selected in menu.selIdx.
                                menu.setPop(true, (byte) menu.selIdx);
                            } else if (buttonId == 58) {
                                MyGame.startTask((byte) 16, null, null, null);
                            } else if (buttonId == 60) {
                                MCanvas.game.setTextInputPop(MCanvas.strGameHelp[5], (byte) 3);
                            } else if (buttonId == 66) {
                                if (menu.state != 18) {
                                    menu.setState((byte) 18);
                                    menu.setClubShow(true);
                                }
                            } else if (buttonId == 69) {
                                // The rune reset costs 3000 through resetItem, where 0 means paid.
                                // Failure shows pinfo9.
                                if (MCanvas.resetItem((byte) 1, 3000, false, true) == 0) {
                                    resetRune();
                                    MCanvas.blinkEffCnt = 1;
                                    MCanvas.saveGameData();
                                } else {
                                    messageBox.setPopInfo(R.string.pinfo9);
                                }
                            } else if (buttonId == 70) {
                                MCanvas.game.showAds(6);
                            } else if (buttonId == 71) {
                                // Opens menu state 6 scrolled to scrX -1500 and scrolling on, with
                                // a finger hint 260 right and 260 below the centre.
                                menu.setState((byte) 6);
                                menu.scrX = -1500.0F;
                                menu.setScr((byte) 1, 100.0F);
                                setFinger(MCanvas.midX + 260.0F, MCanvas.midY + 260.0F, (byte) 3);
                            } else if (buttonId == 75) {
                                menu.setState((byte) 14);
                            } else if (buttonId == 77) {
                                menu.auction.startResetItem(0);
                            } else if (buttonId == 78) {
                                menu.auction.startResetItem(1);
                            } else if (buttonId == 83) {
                                menu.setState((byte) 22);
                                menu.setSubState((byte) 1);
                            } else if (buttonId == 84) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 4);
                                equipSlot = 4;
                                menu.setPop(true, (byte) 4);
                            } else if (buttonId == 87) {
                                if (MMain.USER_NAME == null) {
                                    messageBox.setPopup(83, R.string.pop83, (byte) 1);
                                } else {
                                    menu.setState((byte) 20);
                                    menu.auction.start((byte) 0);
                                    menu.setSubState((byte) 2);
                                }
                            } else if (buttonId == 88) {
                                menu.setState((byte) 5);
                            } else if (buttonId == 89) {
                                menu.setState((byte) 21);
                            } else if (buttonId == 90) {
                                menu.setState((byte) 14);
                                menu.setSubState((byte) 0);
                                (menu.eng = engineerings[2]).chkSet();
                                menu.setSelect(2);
                            } else if (buttonId == 91) {
                                // Opens the shop's tab 4 with the mileage panel and loads its
                                // texts from the strMileage array.
                                menu.setState((byte) 3);
                                menu.setSubState((byte) 4);
                                menu.mileageOn = true;
                                menu.mileageTexts = messageBox.getStringArray(R.array.strMileage);
                            } else if (buttonId == 92) {
                                partnerAccept = 1;
                            } else if (buttonId == 98) {
                                // Sets ROBOT_NO2 to 12, idles the hero and moves to the robot
                                // area's stage robotArea * 4 + 4, so area 2 leads to stage 12.
                                MMain.ROBOT_NO2 = 12;
                                hero.setState((byte) 0);
                                robotEvent = true;
                                moveStage(robotArea * 4 + 4, (byte) 4);
                            } else if (buttonId == 34 || buttonId == 99) {
                                menu.setState((byte) 20);
                                menu.auction.start((byte) 0);
                            } else if (buttonId == 104) {
                                MMain.SHORTSKILL_NO = 1;
                                MCanvas.saveGameData();
                            } else if (buttonId == 115) {
                                // Same kind of chooser as button 117, with more tiers: 3 while
                                // progress[3] is 0, then 7, 10 and 12 below upgrades 7, 10 and 13,
                                // and 13 from there on. setUpgradeHero(boxType - 3, true) arms
                                // upgradeReady, so type 10 passes 7.
                                menu.setState((byte) 3);
                                menu.setSubState((byte) 4);
                                int boxType;
                                if (Data.progress[3] == 0) {
                                    boxType = 3;
                                } else if (Data.equipNo[1] < 7) {
                                    boxType = 7;
                                } else if (Data.equipNo[1] < 10) {
                                    boxType = 10;
                                } else if (Data.equipNo[1] < 13) {
                                    boxType = 12;
                                } else {
                                    boxType = 13;
                                }
                                if (boxType != -1) {
                                    menu.createBox((byte) boxType, MCanvas.midX, MMain.scrH + 120);
                                    if (setUpgradeHero(boxType - 3, true)) {
                                        menu.upgradeReady = true;
                                    }
                                }
                            } else if (buttonId == 120) {
                                MCanvas.game.showAds(22);
                            } else if (buttonId == 121) {
                                // Three-tier box: type 3 while progress[3] is 0, type 6 below
                                // upgrade 7, and type 9 otherwise.
                                int boxType;
                                if (Data.progress[3] == 0) {
                                    boxType = 3;
                                } else if (Data.equipNo[1] < 7) {
                                    boxType = 6;
                                } else {
                                    boxType = 9;
                                }
                                if (boxType != -1) {
                                    menu.setState((byte) 3);
                                    menu.setSubState((byte) 4);
                                    menu.createBox((byte) boxType, MCanvas.midX, MMain.scrH + 120);
                                }
                            } else if (buttonId == 122) {
                                // Sets ROOM_NO to 1 and recreates the activity. Button 123 does
                                // the same with ROOM_NO 0.
                                MMain.ROOM_NO = 1;
                                MCanvas.game.recreate();
                            } else if (buttonId == 123) {
                                MMain.ROOM_NO = 0;
                                MCanvas.game.recreate();
                            } else if (buttonId == 124) {
                                MCanvas.game.mBillingManager.purchase("runes");
                            } else if (buttonId == 127) {
                                // Opens the equipment menu on the best set. bestSet / 18 gives its
                                // category, so set 40 falls in category 2, and the set preview is
                                // shown.
                                menu.setState((byte) 2);
                                byte set = (byte) equipSet.bestSet;
                                menu.setPop(true, set);
                                equipSet.create(set, (byte) (set / 18));
                                equipSet.setLive(true);
                            }
                            // Every left-button action ends by closing the popup and returning
                            // false.
                            messageBox.resetPop();
                            return false;
                        }
                        // Right button, 320 units right of rects[5] in the two-button layout. A
                        // press on neither button falls through to popupTouched 1 below.
                        if (MMain.isTouch(RES.rects[5], xPos - 320.0F, yPos)) {
                            if (buttonId == 44) {
                                stop();
                                ((Activity) MMain.appContext).finish();
                                System.exit(0);
                            } else if (buttonId == 70) {
                                // For popup 70, the right button claims the NPC quest reward held
                                // in npcQuestIdx.
                                setNpcQuestRewards(false);
                            } else if (buttonId == 92) {
                                MMain.PARTNER_ID = -1;
                                partnerCancel = true;
                            } else if (buttonId == 120) {
                                menu.setRuneCraft((byte) 1);
                            }
                            messageBox.resetPop();
                            return false;
                        }
                    } else if (MMain.isTouch(RES.rects[5], xPos - 160.0F, yPos)) {
                        if (buttonId == 17) {
                            hero.setState((byte) 0);
                            // Idles the hero and moves to stage 4, entering from side 4.
                            moveStage(4, (byte) 4);
                        } else if (buttonId == 8) {
                            setFinger(MCanvas.midX + 560.0F, MCanvas.midY, (byte) 0);
                        } else if (buttonId == 28) {
                            MCanvas.setNoticeMark(MCanvas.midX - 40.0F, MCanvas.midY + 310.0F);
                        } else if (buttonId == 50) {
                            MCanvas.setNoticeMark(MCanvas.midX - 480.0F, MCanvas.midY - 180.0F);
                        } else if (buttonId == 42) {
                            menu.setState((byte) 28);
                            menu.setSubState((byte) 0);
                        } else if (buttonId == 1) {
                            menu.setState((byte) 2);
                            selectedItem = 1;
                            menu.setPop(true, (byte) 1);
                        } else if (buttonId == 2) {
                            menu.setState((byte) 2);
                        } else if (buttonId == 3) {
                            menu.setState((byte) 4);
                            menu.setSubState((byte) 0);
                        } else if (buttonId == 4) {
                            menu.setState((byte) 4);
                            menu.setSubState((byte) 1);
                        } else if (buttonId == 15) {
                            moveStage(0, (byte) 4);
                            // Buttons 15 and 16 return to stage 0, from sides 4 and 6
                            // respectively, and add 1000 through hero.addHP2.
                            hero.addHP2(1000);
                        } else if (buttonId == 16) {
                            moveStage(0, (byte) 6);
                            hero.addHP2(1000);
                        } else if (buttonId == 18) {
                            menu.setState((byte) 4);
                            menu.setSubState((byte) 3);
                        } else if (buttonId == 19) {
                            menu.setState((byte) 3);
                        } else if (buttonId == 21) {
                            // Opens equipment when menu.newMarks[0] is set. Otherwise it opens the
                            // shop when prices[0] is 1000 or more, and menu state 0 when it is
                            // less.
                            if (menu.newMarks[0]) {
                                menu.setState((byte) 2);
                            } else if (Data.itemPrice[0] >= 1000) {
                                menu.setState((byte) 3);
                            } else {
                                menu.setState((byte) 0);
                            }
                        } else if (buttonId == 20) {
                            menu.setState((byte) 7);
                        } else {
                            if (buttonId == 13) {
                                // revive after death, with a tip that rotates with the death count
                                if (++MMain.TOT_DIE > 5) {
                                    MMain.TOT_DIE = 0;
                                }
                                MCanvas.saveGameData();
                                byte deaths = MMain.TOT_DIE;
                                if (deaths % 5 == 2) {
                                    if (MMain.STAGE_NO < 32) {
                                        reviveTip = 1;
                                    }
                                } else if (deaths % 5 == 3) {
                                    setNewbiePack(true);
                                } else {
                                    // randomIdx 0 and 1 pick two fixed talks. 2 to 4 pick talk 2
                                    // when gold is at least 1000 and talk 1 when it is lower.
                                    // Stages 12 and 16 use their own pair: talk 20 for 0 to 2 and
                                    // talk 18 otherwise.
                                    int randomIdx = MMain.getRandomInt(5);
                                    if (stageIdx != 12 && stageIdx != 16) {
                                        if (randomIdx == 0) {
                                            setHeroTalk2(18, messageBox.getString(R.string.heroTalk18));
                                        } else if (randomIdx == 1) {
                                            setHeroTalk2(27, messageBox.getString(R.string.heroTalk27));
                                        } else if (MCanvas.eventCnt >= 1000) {
                                            setHeroTalk2(2, messageBox.getString(R.string.heroTalk2));
                                        } else {
                                            setHeroTalk2(1, messageBox.getString(R.string.heroTalk1));
                                        }
                                    } else if (randomIdx < 3) {
                                        setHeroTalk2(20, messageBox.getString(R.string.heroTalk20));
                                    } else {
                                        setHeroTalk2(18, messageBox.getString(R.string.heroTalk18));
                                    }
                                }
                                // The hero revives, the popup closes and the free-gem check runs
                                // before returning false.
                                reviveHero();
                                messageBox.resetPop();
                                chkFreeGem();
                                return false;
                            }
                            if (buttonId == 48) {
                                // Revives, then opens the shop on sub-tab 3.
                                reviveHero();
                                menu.setState((byte) 3);
                                menu.setSubState((byte) 3);
                            } else if (buttonId == 97) {
                                // Paid revive. If resetItem(3, 1) returns 0 the hero revives and
                                // the method returns. Otherwise pinfo10 shows and the popup stays
                                // open, because the closing step below skips button 97.
                                if (MCanvas.resetItem((byte) 3, 1, false, true) == 0) {
                                    reviveHero();
                                    messageBox.resetPop();
                                    return false;
                                }
                                messageBox.setPopInfo(R.string.pinfo10);
                            } else if (buttonId == 35) {
                                stop();
                                ((Activity) MMain.appContext).finish();
                                System.exit(0);
                            } else if (buttonId == 53) {
                                dungeonClear = 1;
                            } else if (buttonId == 55) {
                                moveStage(0, (byte) 5);
                            } else if (buttonId == 57) {
                                menu.setState((byte) 14);
                            } else if (buttonId == 61) {
                                // Resets the saved data with accountKey and restarts the app only
                                // when resetData reports success.
                                if (MCanvas.resetData(accountKey)) {
                                    MCanvas.game.restart();
                                }
                            } else if (buttonId == 65) {
                                menu.setState((byte) 0);
                            } else if (buttonId == 75) {
                                menu.setState((byte) 14);
                            } else if (buttonId == 76) {
                                // Sets piggyTimer to 2, then raises PIGGY_STEP by one when
                                // TOT_BANK reaches piggyGoals[step * 2] and the step is below 4, so
                                // the step stops at 4. At step 1 the threshold is piggyGoals[2].
                                piggyTimer = 2;
                                int bank = MMain.TOT_BANK;
                                byte piggyStep = MMain.PIGGY_STEP;
                                if (bank >= Data.piggyGoals[piggyStep * 2] && piggyStep < 4) {
                                    MMain.PIGGY_STEP = (byte) (piggyStep + 1);
                                    MCanvas.saveGameData();
                                }
                            } else if (buttonId == 81 || buttonId == 82) {
                                if (MMain.USER_NAME == null) {
                                    messageBox.setPopup(83, R.string.pop83, (byte) 1);
                                } else {
                                    menu.setState((byte) 20);
                                    menu.auction.start((byte) 1);
                                }
                            } else if (buttonId == 106) {
                                menu.setState((byte) 15);
                            } else if (buttonId == 96) {
                                menu.setState((byte) 30);
                            } else if (buttonId == 102) {
                                menu.setState((byte) 12);
                            } else if (buttonId == 95 || buttonId == 101) {
                                // Buttons 95 and 101 only play sound 22 before the popup closes.
                                MCanvas.sndPlayer.playSound(22, false);
                            } else if (buttonId == 105) {
                                menu.setState((byte) 1);
                                menu.setPop(true, (byte) 1);
                            } else if (buttonId == 107) {
                                // Moves to stage 1 entering from side 1.
                                moveStage(1, (byte) 1);
                            } else if (buttonId == 108) {
                                // Buttons 108 to 112 each grant one rune stone of index 3 or 1,
                                // save, and open the rune menu on a fixed rune.
                                Data.runePoints[3]++;
                                MCanvas.saveGameData();
                                menu.setState((byte) 15);
                                menu.setRune((byte) 13);
                            } else if (buttonId == 109) {
                                Data.runePoints[1]++;
                                MCanvas.saveGameData();
                                menu.setState((byte) 15);
                                menu.setRune((byte) 0);
                            } else if (buttonId == 110) {
                                Data.runePoints[1]++;
                                MCanvas.saveGameData();
                                menu.setState((byte) 15);
                                menu.setRune((byte) 3);
                            } else if (buttonId == 111) {
                                Data.runePoints[3]++;
                                MCanvas.saveGameData();
                                menu.setState((byte) 15);
                                menu.setRune((byte) 12);
                            } else if (buttonId == 112) {
                                Data.runePoints[3]++;
                                MCanvas.saveGameData();
                                menu.setState((byte) 15);
                                menu.setRune((byte) 15);
                            } else if (buttonId == 113) {
                                // Engineering slot 8 is reset and made live, with a blink and
                                // sound. The array and entry are checked first.
                                if (engineerings != null && engineerings[8] != null) {
                                    engineerings[8].resetState();
                                    engineerings[8].setLive(true);
                                    MCanvas.blinkEffCnt2 = 1;
                                    MCanvas.sndPlayer.playSound(22, false);
                                }
                            } else if (buttonId == 114) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 4);
                                equipSlot = 5;
                                menu.setPop(true, (byte) 5);
                            } else if (buttonId == 118) {
                                menu.setState((byte) 22);
                                menu.setSubState((byte) 2);
                            } else if (buttonId == 119) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 4);
                                equipSlot = 3;
                                menu.setPop(true, (byte) 3);
                            } else if (buttonId == 130) {
                                // Moves to the next stage divisible by four, (stageIdx / 4 + 1) *
                                // 4, so stage 9 leads to 12.
                                moveStage((stageIdx / 4 + 1) * 4, (byte) 4);
                            }
                        }
                        // Buttons 13 and 97 have already returned unless the paid revive failed.
                        // Every other single-button action closes the popup and returns false.
                        if (buttonId != 13 && buttonId != 97) {
                            messageBox.resetPop();
                            return false;
                        }
                    }
                    // Reached only when no popup button was hit. Style 2 lets the press go on to
                    // the layers below, while the other styles swallow it.
                    if (style == 2) {
                        popupTouched = 0;
                    } else {
                        popupTouched = 1;
                    }
                } else if (!MCanvas.onLockPop) {
                    if (MCanvas.onRatePop) {
                        // Once stars are picked, the left button ends review prompting. The right
                        // button does the same and, for 4 or 5 stars, opens the store page through
                        // a VIEW intent before showing popup 64.
                        if (rateSelected) {
                            if (MMain.isTouch(RES.rects[5], xPos, yPos)) {
                                MMain.endReview = true;
                                MCanvas.saveOptData();
                                MCanvas.onRatePop = false;
                            } else if (MMain.isTouch(RES.rects[5], xPos - 320.0F, yPos)) {
                                MMain.endReview = true;
                                MCanvas.saveOptData();
                                MCanvas.onRatePop = false;
                                if (rateStars > 3) {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.norrivex.hero.immortal.blade"));
                                    ((Activity) MMain.appContext).startActivity(intent);
                                }
                                messageBox.setPopup(64, R.string.pop64, (byte) 0);
                            }
                        }
                        // Five stars 100 units apart. Tapping star n sets rateStars to n + 1, so
                        // the third star gives 3. Re-tapping a star at or below the current rating
                        // plays sound 3, and a higher star plays sound 13.
                        for (int star = 0; star < 5; star++) {
                            if (MMain.isTouch(RES.rects[97], xPos - star * 100, yPos)) {
                                if (star <= rateStars - 1) {
                                    MCanvas.sndPlayer.playSound(3, false);
                                } else {
                                    MCanvas.sndPlayer.playSound(13, false);
                                }
                                rateStars = star + 1;
                                rateSelected = true;
                                break;
                            }
                        }
                    }
                    // Without a message or lock popup, popupTouched starts at 0. The overlay
                    // checks below can still change it to 1.
                    popupTouched = 0;
                } else {
                    // An open lock popup closes on any press, and that press is used up.
                    MCanvas.onLockPop = false;
                    popupTouched = 1;
                }
                // Timed overlays, checked in order. Breaking out of popupCheck keeps the
                // popupTouched value set above, while finishing or breaking overlayCheck marks the
                // touch as used.
                overlayCheck: {
                    // The unlock-mission banner runs setUnlockMission and returns false on a hit.
                    // A press elsewhere is swallowed.
                    if (unlockMissionTimer > 0) {
                        if (MMain.isTouch(RES.rects[41], xPos, yPos)) {
                            setUnlockMission();
                            return false;
                        }
                    } else {
                        // A notice takes the press and passes it on with popupTouched unchanged.
                        // Its close area clears noticeTimer.
                        if (noticeTimer > 0) {
                            if (MMain.isTouch(RES.rects[52], xPos, yPos)) {
                                noticeTimer = 0;
                            }
                            break popupCheck;
                        }
                        // Past 10 frames, a press on the flower at rects[41] clears the timer,
                        // blinks, creates the flower effect and returns false. At 10 or less, the
                        // check moves on to the boss-clear overlay.
                        if (flowerTimer > 10) {
                            if (MMain.isTouch(RES.rects[41], xPos, yPos)) {
                                flowerTimer = 0;
                                MCanvas.blinkEffCnt2 = 1;
                                createFlower();
                                MCanvas.sndPlayer.playSound(50, false);
                                return false;
                            }
                        } else {
                            // The boss-clear overlay holds presses. Past 90 frames a press clears
                            // it, lifts the dark screen over 30 frames and checks for a newly
                            // opened area.
                            if (bossClearFlag > 0) {
                                if (bossClearFlag > 90) {
                                    bossClearFlag = 0;
                                    setDark(false, 30);
                                    chkNewArea();
                                }
                                break popupCheck;
                            }
                            // Raid reward claim. clearRewards[raidIdx][effectCount] is granted
                            // through resetItem(1, ...) with reward / 100 gems shown, so 2500
                            // shows 25. A chip comes from itemIds unless it is -1. The game
                            // then returns to stage 0.
                            if (gameState == 5 && radeState == 2) {
                                if (MMain.isTouch(RES.rects[25], xPos, yPos)) {
                                    int reward = Data.clearRewards[raidIdx][effectCount];
                                    MCanvas.createGem(reward / 100, MCanvas.midX, MCanvas.midY, 0.5F);
                                    MCanvas.resetItem((byte) 1, reward, true, true);
                                    if (hasChipReward) {
                                        int chip = itemIds[effectCount];
                                        if (chip != -1) {
                                            MCanvas.setNewEquip(true, chip);
                                            Data.equipTot[chip]++;
                                            MCanvas.saveItemData();
                                        }
                                    }
                                    MCanvas.saveGameData();
                                    MCanvas.blinkEffCnt = 1;
                                    moveStage(0, (byte) 5);
                                }
                                break popupCheck;
                            }
                            // Dungeon clear. The record TOT_DUNGEONCLEAR rises to DUNGEON_STAGE if
                            // it is lower, and the first 29 runes are reset before the return to
                            // stage 0.
                            if (gameState == 6 && dungeonClear != 0) {
                                if (MMain.isTouch(RES.rects[47], xPos, yPos)) {
                                    if (MMain.TOT_DUNGEONCLEAR < MMain.DUNGEON_STAGE) {
                                        MMain.TOT_DUNGEONCLEAR = MMain.DUNGEON_STAGE;
                                        MCanvas.saveGameData();
                                    }
                                    for (int rune = 0; rune < 29; rune++) {
                                        runes[rune].reset();
                                    }
                                    dungeonClear = 0;
                                    moveStage(0, (byte) 5);
                                }
                                break popupCheck;
                            }
                            // On the result screen with no menu open, rects[128] leaves it. The
                            // hero is made live and idle, the texts are released, auto play
                            // resumes, and the first return to a stage other than 0 also shows
                            // popup 115.
                            if (resultShown && menu.state == -1) {
                                if (MMain.isTouch(RES.rects[128], xPos, yPos)) {
                                    if (returnStage == 0) {
                                        moveStage(0, (byte) 6);
                                    } else {
                                        moveStage(returnStage, (byte) 4);
                                        if (!isWingShown) {
                                            isWingShown = true;
                                            messageBox.setPopup(115, R.string.pop115, (byte) 1);
                                        }
                                    }
                                    hero.setLive(true);
                                    hero.setState((byte) 0);
                                    resultShown = false;
                                    resultTexts = null;
                                    System.gc();
                                    MMain.ON_AUTO = true;
                                    break popupCheck;
                                }
                                // Eight shortcut buttons, four per row, 290 apart with 270 between
                                // rows, so btn 5 is column 1 of row 1. They open menus while the
                                // result screen stays behind them.
                                for (int btn = 0; btn < resultButtons.length; btn++) {
                                    if (MMain.isTouch(RES.rects[130], xPos - btn % 4 * 290, yPos - btn / 4 * 270)) {
                                        if (btn == 0) {
                                            menu.setState((byte) 0);
                                        } else if (btn == 1) {
                                            menu.setState((byte) 2);
                                        } else if (btn == 2) {
                                            menu.setState((byte) 4);
                                            menu.setSubState((byte) 4);
                                        } else if (btn == 3) {
                                            menu.setState((byte) 1);
                                        } else if (btn == 4) {
                                            menu.setState((byte) 15);
                                        } else if (btn == 5 || btn == 6) {
                                            menu.setState((byte) 14);
                                            menu.setSubState((byte) 0);
                                        }
                                        break;
                                    }
                                }
                                break popupCheck;
                            }
                            // The return popup takes presses. A hit on rects[122] moves to
                            // savedStage entering from enterDir and returns at once.
                            if (returnPopup) {
                                if (touchType == 0 && MMain.isTouch(RES.rects[122], xPos, yPos)) {
                                    returnPopup = false;
                                    moveStage(savedStage, (byte) enterDir);
                                    MCanvas.sndPlayer.playSound(3, false);
                                    return true;
                                }
                                break popupCheck;
                            }
                            // An info panel takes presses. Its close area rects[81] clears infoOn,
                            // and the touch then counts as used.
                            if (menu.infoOn) {
                                if (!MMain.isTouch(RES.rects[81], xPos, yPos)) {
                                    break popupCheck;
                                }
                                menu.infoOn = false;
                            } else {
                                // While the newbie pack is up it swallows presses. After 10 frames
                                // its button closes the pack and opens the shop box of type 3.
                                if (endingTimer > 0) {
                                    if (MMain.isTouch(RES.rects[37], xPos, yPos) && endingTimer > 10) {
                                        setNewbiePack(false);
                                        menu.setState((byte) 3);
                                        menu.setSubState((byte) 4);
                                        menu.createBox((byte) 3, MCanvas.midX, MMain.scrH + 120);
                                    }
                                    break popupCheck;
                                }
                                // With no piggy overlay, the NPC quest dialogs are checked, and
                                // then the press goes on with popupTouched unchanged, so normal
                                // play reaches the HUD.
                                if (piggyTimer <= 0) {
                                    if (menu.state == -1 && npcs != null && hero != null) {
                                        for (int npc = 0; npc < 15; npc++) {
                                            // On stage 0, only NPC 0 and NPCs flagged in
                                            // mapFlags take part.
                                            int visible = stageIdx == 0 && npc != 0 && !mapFlags[npc] ? 0 : 1;
                                            if (npcs[npc] != null && visible != 0) {
                                                if (npcs[npc].state == 2) {
                                                    // For an NPC in state 2, the dialog's two buttons
                                                    // decide: rects[145] runs its talk, and the same
                                                    // area 160 units to the left ends the quest. Either
                                                    // one uses up the touch.
                                                    if (MMain.isTouch(RES.rects[145], xPos, yPos)) {
                                                        runNpcTalk(npc);
                                                        break overlayCheck;
                                                    }
                                                    if (MMain.isTouch(RES.rects[145], 160.0F + xPos, yPos)) {
                                                        npcs[npc].endQuest();
                                                        break overlayCheck;
                                                    }
                                                } else if (npc == 2) {
                                                    // NPC 2 also answers a tap inside its bounds when
                                                    // the tap misses rects[125] and rects[135]. This
                                                    // break only leaves the loop, so the press still
                                                    // reaches the HUD.
                                                    Rect bounds = npcs[npc].bounds;
                                                    if (!MMain.isTouch(RES.rects[125], xPos, yPos)
                                                            && !MMain.isTouch(RES.rects[135], xPos, yPos)
                                                            && bounds.contains((int) xPos, (int) yPos)) {
                                                        runNpcTalk(npc);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break popupCheck;
                                }
                                // While the piggy bank is open, its buy button inside rects[116]
                                // starts purchase "bank<step>" once TOT_BANK reaches
                                // piggyGoals[step * 2]. A press outside the bank with piggyTimer 1
                                // or above 100 closes it and may raise popup 128, at most three
                                // times.
                                if (MMain.isTouch(RES.rects[116], xPos, yPos)) {
                                    if (MMain.isTouch(RES.rects[47], xPos, yPos)) {
                                        int savings = Data.piggyGoals[MMain.PIGGY_STEP * 2];
                                        if (MMain.TOT_BANK >= savings) {
                                            MCanvas.game.mBillingManager.purchase("bank" + (int) MMain.PIGGY_STEP);
                                        }
                                    }
                                } else if (piggyTimer > 100 || piggyTimer == 1) {
                                    if (menu.state == -1 && bankPopCnt < 3 && !specialMode) {
                                        messageBox.setPopup(128, R.string.pop128, (byte) 2);
                                        bankPopCnt++;
                                    }
                                    piggyTimer = 0;
                                }
                                // The game is saved after any press while the piggy bank is open.
                                MCanvas.saveGameData();
                            }
                        }
                    }
                }
                popupTouched = 1;
            } else {
                popupTouched = 0;
            }
        }
        // The gift and menu layers run only for touches that no popup used up, and while no lock
        // popup is open, including one opened earlier in this touch.
        if (popupTouched == 0 && !MCanvas.onLockPop) {
            int giftCnt = giftAnimCnt;
            // Gift animation: each release on rects[145] moves it on. The first jumps to 15 frames
            // before giftAnimEnd, the second to the end, and the third closes it and runs the
            // giftType action with sound 41.
            if (giftCnt > 0) {
                if (touchType == 1 && MMain.isTouch(RES.rects[145], xPos, yPos)) {
                    if (giftAnimCnt < giftAnimEnd - 15) {
                        giftAnimCnt = giftAnimEnd - 15;
                    } else if (giftAnimCnt < giftAnimEnd) {
                        giftAnimCnt = giftAnimEnd;
                    } else {
                        giftAnimCnt = 0;
                        if (giftType == 6) {
                            rewardFlag = 1;
                        } else if (giftType == 7) {
                            menu.setState((byte) 3);
                        } else if (giftType == 11) {
                            menu.setState((byte) 4);
                            menu.setSubState((byte) 2);
                            equipSlot = 8;
                            menu.setPop(true, (byte) 8);
                        } else if (giftType == 12) {
                            spawnPet();
                        }
                        MCanvas.sndPlayer.playSound(41, false);
                    }
                }
            } else {
                byte menuState = menu.state;
                // menu.state -1 means no menu is open, so the touch drives play through the HUD.
                if (menuState == -1) {
                    // in-game HUD
                    if (touchType == 0) {
                        int menuTouched;
                        // HUD menu buttons exist only in gameState 0 and 1. They are laid out five
                        // per row, 100 apart with 90 between rows, so btn 7 is column 2 of row 1.
                        if (gameState <= 1) {
                            menuTouched = 0;
                            for (int btn = 0; btn < menuBtnCnt; btn++) {
                                float btnX = xPos - btn % 5 * 100;
                                int btnRow = btn / 5;
                                if (MMain.isTouch(RES.rects[14], btnX, yPos - btnRow * 90)) {
                                    // Row 4, buttons 20 to 24, needs heroLv 79. Below level 20,
                                    // buttons 0 to 3 also stay locked until their tutorial flag
                                    // reaches 2.
                                    int locked = btnRow == 4 && MMain.heroLv < 79 ? 1 : 0;
                                    if (MMain.heroLv < 20 && (btn == 0 && Data.tutorialEnd[30] < 2 || btn == 1 && Data.tutorialEnd[41] < 2
                                            || btn == 2 && Data.tutorialEnd[33] < 2 || btn == 3 && Data.tutorialEnd[43] < 2)) {
                                        locked = 1;
                                    }
                                    if (locked == 0) {
                                        // Data.menuOrder maps a button position to the menu type
                                        // handled below.
                                        byte menuType = Data.menuOrder[btn];
                                        if (menuType == 0) {
                                            menu.setState((byte) 0);
                                        } else if (menuType == 1) {
                                            menu.setState((byte) 1);
                                        } else if (menuType == 2) {
                                            menu.setState((byte) 2);
                                        } else if (menuType == 3) {
                                            menu.setState((byte) 3);
                                            MMain.strDebugLog = null;
                                        } else if (menuType == 4 && MMain.heroLv > 16) {
                                            autoBattle ^= true;
                                            MCanvas.sndPlayer.playSound(3, false);
                                            autoModeCnt = 0;
                                            if (autoBattle) {
                                                if (!autoTaskSent) {
                                                    MyGame.startTask((byte) 11, "id=" + MMain.USER_ID, null, null);
                                                    autoTaskSent = true;
                                                }
                                                menu.chkRuneCraft();
                                                menuBtnCnt = 25;
                                            } else {
                                                menuBtnCnt = 5;
                                            }
                                            MyGame.pendingAdType = -1;
                                        } else if (menuType == 5) {
                                            menu.setState((byte) 4);
                                        } else if (menuType == 6) {
                                            menu.setState((byte) 5);
                                        } else if (menuType == 7) {
                                            menu.setState((byte) 6);
                                        } else if (menuType == 8) {
                                            menu.setState((byte) 7);
                                        } else if (menuType == 9) {
                                            menu.setState((byte) 8);
                                        } else if (menuType == 10) {
                                            menu.setState((byte) 9);
                                        } else if (menuType == 11) {
                                            menu.setState((byte) 10);
                                        } else if (menuType == 12) {
                                            menu.setState((byte) 11);
                                        } else if (menuType == 13) {
                                            menu.setState((byte) 12);
                                        } else if (menuType == 14) {
                                            menu.setState((byte) 13);
                                        } else if (menuType == 15) {
                                            menu.setState((byte) 14);
                                        } else if (menuType == 16) {
                                            // Lock messages name one level above the heroLv
                                            // compared: heroLv 29 opens this menu, and below that
                                            // the message says Lv.30.
                                            if (MMain.heroLv < 29) {
                                                messageBox.setPopInsertInfo(R.string.unlock, "Lv.30");
                                            } else {
                                                menu.setState((byte) 15);
                                            }
                                        } else if (menuType == 17) {
                                            Intent intent = new Intent("android.intent.action.VIEW");
                                            intent.setData(Uri.parse(Data.links[3]));
                                            ((Activity) MMain.appContext).startActivity(intent);
                                        } else if (menuType == 18) {
                                            // Notices open only when both the notice and event
                                            // texts have loaded. Otherwise popup 29 shows.
                                            if (MCanvas.strNotice != null && MCanvas.strEvent != null) {
                                                menu.setNotice(true);
                                            } else {
                                                messageBox.setPopup(29, R.string.pop29, (byte) 0);
                                            }
                                        } else if (menuType == 19) {
                                            menu.setState((byte) 18);
                                            // The daily check menu opens with an NPC talk: npc5
                                            // when TOT_DAILYCHK is 0, and npc0 when it is 2
                                            // without the hero club.
                                            byte dailyChk = MMain.TOT_DAILYCHK;
                                            if (dailyChk == 0) {
                                                setNpcTalk(0, messageBox.getString(R.string.npc5));
                                            } else if (dailyChk == 2 && !MMain.GET_HEROCLUB) {
                                                setNpcTalk(1, messageBox.getString(R.string.npc0));
                                            }
                                        } else if (menuType == 20) {
                                            menu.setState((byte) 19);
                                        } else if (menuType == 21) {
                                            if (MMain.USER_NAME == null) {
                                                messageBox.setPopup(83, R.string.pop83, (byte) 1);
                                            } else {
                                                menu.setState((byte) 20);
                                                // The auction menu opens for anyone with a name, and
                                                // from heroLv 89 it also starts in mode 0.
                                                if (MMain.heroLv >= 89) {
                                                    menu.auction.start((byte) 0);
                                                }
                                            }
                                        } else if (menuType == 22) {
                                            if (MMain.heroLv < 39) {
                                                messageBox.setPopInsertInfo(R.string.unlock, "Lv.40");
                                            } else {
                                                menu.setState((byte) 21);
                                            }
                                        } else if (menuType == 23) {
                                            menu.setState((byte) 22);
                                        } else if (menuType == 24) {
                                            if (MMain.ROOM_NO != 0) {
                                                messageBox.setPopup(123, R.string.pop123, (byte) 1);
                                            } else {
                                                messageBox.setPopup(122, R.string.pop122, (byte) 1);
                                            }
                                        }
                                    }
                                    // Any hit on a HUD button shows the touch effect and marks
                                    // menuTouched, even when the button is locked, so that the map
                                    // and NPC checks below skip the press.
                                    createTouchEff(xPos, yPos);
                                    menuTouched = 1;
                                }
                            }
                            if (menuTouched == 0) {
                                // Auto-battle toolbar: four buttons 120 apart, shown only when no
                                // result, return popup, message, gift or wanted overlay is up.
                                // Button 1 claims quests through resetQuest(true) and blinks when
                                // it returns more than 0. Button 3 opens the sleep screen in
                                // gameState 1 from level 20.
                                if (autoBattle && !resultShown && !returnPopup && !popupOn && !popupBusy && giftAnimCnt == 0
                                        && wantedTimer == 0) {
                                    for (int btn = 0; btn < 4; btn++) {
                                        if (MMain.isTouch(RES.rects[138], xPos - btn * 120, yPos)) {
                                            if (btn == 0) {
                                                menu.setState((byte) 3);
                                                menu.setSubState((byte) 4);
                                                break;
                                            }
                                            if (btn == 1) {
                                                if (resetQuest(true) > 0) {
                                                    MCanvas.setBlink5(MCanvas.midX + 320.0F, MCanvas.midY + 280.0F);
                                                    MCanvas.sndPlayer.playSound(13, false);
                                                    setHeroTalk2(13, messageBox.getString(R.string.heroTalk13));
                                                }
                                                break;
                                            }
                                            if (btn == 2) {
                                                menu.setState((byte) 4);
                                                menu.setSubState((byte) 4);
                                                break;
                                            }
                                            if (btn == 3 && gameState == 1 && !specialMode && MMain.heroLv >= 20) {
                                                exitFlag = 1;
                                                MCanvas.sndPlayer.stop();
                                                autoBattle = false;
                                            }
                                            break;
                                        }
                                    }
                                } else if (MMain.isTouch(RES.rects[71], xPos, yPos)) {
                                    // The world map opens from rects[71] except in gameState 4, 5
                                    // or 7 or during auto battle.
                                    if (gameState != 5 && gameState != 4 && gameState != 7 && !autoBattle) {
                                        menu.setState((byte) 7);
                                    }
                                } else if (MMain.isTouch(RES.rects[89], scrollX - viewWidth / 2.0F + xPos, scrollY2 + yPos)) {
                                    if (stageIdx == 0) {
                                        if (menu.state == -1 && !popupOn) {
                                            if (MMain.heroLv < 79) {
                                                messageBox.setPopInsertInfo(R.string.unlock, "Lv.80");
                                            } else {
                                                menu.setState((byte) 21);
                                            }
                                        }
                                    }
                                } else if (MMain.isTouch(RES.rects[152], xPos, yPos) && tutorialLock == 0 && tutoCooldown == 0
                                        && !specialMode) {
                                    // Tutorial hint button. The current tutorial step wins, then hint
                                    // 8, which moves to the next stage divisible by four, then
                                    // hints 0 to 14 in index order, skipping 12, which is handled
                                    // on release. Each use clears only the flag it acted on.
                                    if (lastEventId != -1) {
                                        chkTutorialReward(-1);
                                    } else if (questDone[8]) {
                                        moveStage((stageIdx / 4 + 1) * 4, (byte) 4);
                                        questDone[8] = false;
                                    } else if (questDone[0]) {
                                        chkTutorial(9);
                                        questDone[0] = false;
                                    } else if (questDone[1]) {
                                        chkTutorial(10);
                                        questDone[1] = false;
                                    } else if (questDone[2]) {
                                        chkTutorial(11);
                                        questDone[2] = false;
                                    } else if (questDone[3]) {
                                        menu.setState((byte) 3);
                                        questDone[3] = false;
                                    } else if (questDone[4]) {
                                        menu.setState((byte) 5);
                                        menu.setSubState((byte) 0);
                                        questDone[4] = false;
                                    } else if (questDone[5]) {
                                        menu.setState((byte) 0);
                                        questDone[5] = false;
                                    } else if (questDone[6]) {
                                        menu.setState((byte) 21);
                                        questDone[6] = false;
                                    } else if (questDone[7]) {
                                        menu.setState((byte) 15);
                                        questDone[7] = false;
                                    } else if (questDone[9]) {
                                        menu.setState((byte) 1);
                                        questDone[9] = false;
                                    } else if (questDone[10]) {
                                        menu.setState((byte) 4);
                                        questDone[10] = false;
                                    } else if (questDone[11]) {
                                        messageBox.setPopup(10, R.string.pop10, (byte) 1);
                                        questDone[11] = false;
                                    } else if (questDone[13]) {
                                        menu.setState((byte) 3);
                                        menu.setSubState((byte) 3);
                                        questDone[13] = false;
                                    } else if (questDone[14]) {
                                        menu.setState((byte) 5);
                                        menu.setSubState((byte) 3);
                                        questDone[14] = false;
                                    }
                                }
                            }
                        } else {
                            menuTouched = 0;
                        }
                        // With chat open, presses go to the chat: close, text entry, scroll
                        // anchor, or the language grid of five per row, 98 apart with 50 between
                        // rows. Picking a different language stores it and sends task 21.
                        if (chatOpen) {
                            if (MMain.isTouch(RES.rects[96], xPos, yPos)) {
                                chatOpen = false;
                            } else if (MMain.isTouch(RES.rects[94], xPos, yPos)) {
                                MCanvas.game.setTextView((byte) 4);
                            } else if (MMain.isTouch(RES.rects[95], xPos, yPos)) {
                                dropX = yPos;
                            } else if (langListOpen) {
                                for (int lang = 0; lang < Data.languages.length; lang++) {
                                    if (MMain.isTouch(RES.rects[96], xPos - lang % 5 * 98, yPos - lang / 5 * 50)) {
                                        langListOpen = false;
                                        if (langCode != lang) {
                                            langCode = (byte) lang;
                                            MyGame.startTask((byte) 21, "code=" + (int) langCode, null, null);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (MMain.isTouch(RES.rects[93], xPos, yPos)) {
                            // Pressing the chat icon starts the count that the release checks
                            // before it opens the chat.
                            chatTouchCnt = 1;
                        } else if (MMain.isTouch(RES.rects[2], xPos, yPos) && !chatOpen) {
                            // A press in the play area anchors the movement stick. startX and
                            // dropX become the origin that later moves measure the angle from.
                            startX = xPos;
                            dropX = yPos;
                            dragStartX = xPos;
                            dragStartY = yPos;
                        }
                        // rects[104] opens the shop on sub-tab 3 in gameState 0, 1 or 6 when no
                        // menu is open.
                        if ((gameState <= 1 || gameState == 6) && MMain.isTouch(RES.rects[104], xPos, yPos)) {
                            if (menu.state == -1) {
                                menu.setState((byte) 3);
                                menu.setSubState((byte) 3);
                            }
                        }
                        // Exits and NPCs react only below stage 100, when no HUD button took the
                        // press, no menu is open, no duel is running and the hero is in state 0 or
                        // 1.
                        if (stageIdx < 100 && menuTouched == 0 && menu.state == -1 && !MMain.IS_DUELBATTLE) {
                            byte heroState = hero.state;
                            if (heroState == 0 || heroState == 1) {
                                // map exits
                                for (int portal = 0; portal < 4; portal++) {
                                    // Each exit's screen box: its world position minus the camera,
                                    // then 150 left and 200 up, and shifted by the screen
                                    // midpoint, sized 300 by 200. Exit 0 with scrollX 2000 gives
                                    // portalX 600 and box x 450 - midX. Taps that are also over
                                    // rects[135] are ignored.
                                    int portalX = (int) (-scrollX + portalPos[portal * 2]);
                                    int portalY = (int) (portalPos[portal * 2 + 1] - scrollY2);
                                    if (MMain.isTouch(new int[]{portalX - 150 - (int) MCanvas.midX,
                                            portalY - 200 - (int) MCanvas.midY, 300, 200}, xPos, yPos)
                                            && !MMain.isTouch(RES.rects[135], xPos, yPos)) {
                                        byte target = cooldowns[portal];
                                        // An exit with a target, outside loading: if it is
                                        // enterable and open the hero moves. If it is only open,
                                        // past level 9 away from the home map popup 21 shows;
                                        // otherwise the lock popup opens. If it is neither, the
                                        // lock popup opens.
                                        if (target != 0 && gameState != 2) {
                                            if (areaVisited[portal]) {
                                                if (bloodSlots[portal] > 0) {
                                                    // The first exit used from the home map after level
                                                    // 18 shows popup 20 instead of moving, and it sets
                                                    // tutoFlags[39] so that this happens once.
                                                    if (Data.tutorialEnd[39] == 0 && MMain.heroLv > 18 && stageIdx == 0) {
                                                        messageBox.setPopup(20, R.string.pop20, (byte) 0);
                                                        Data.tutorialEnd[39] = 1;
                                                        MCanvas.saveGameData();
                                                        break;
                                                    }
                                                    // enterDir is the paired exit index: exit 0 gives 1,
                                                    // 1 gives 0, 2 gives 3, and 3 gives 2.
                                                    if (portal == 1) {
                                                        enterDir = 0;
                                                    } else if (portal == 0) {
                                                        enterDir = 1;
                                                    } else if (portal == 2) {
                                                        enterDir = 3;
                                                    } else if (portal == 3) {
                                                        enterDir = 2;
                                                    }
                                                    // A target of 100 is sent as stage 0.
                                                    moveStage(target == 100 ? 0 : (int) target, (byte) enterDir);
                                                    break;
                                                }
                                            } else if (bloodSlots[portal] > 0) {
                                                if (MMain.heroLv > 9 && stageIdx > 0) {
                                                    messageBox.setPopup(21, R.string.pop21, (byte) 0);
                                                } else if (!specialMode) {
                                                    // The lock popup remembers the exit and stage in
                                                    // lockDir and lockStage, and the next press closes
                                                    // it.
                                                    MCanvas.onLockPop = true;
                                                    lockDir = portal;
                                                    lockStage = target;
                                                }
                                            } else if (!specialMode) {
                                                MCanvas.onLockPop = true;
                                                lockDir = portal;
                                                lockStage = target;
                                            }
                                        }
                                    }
                                }
                                // Other visible NPCs that are not in their quest state start
                                // talking when tapped inside their bounds, unless rects[135] also
                                // covers the tap. Only the first match talks.
                                if (npcs != null) {
                                    for (int npc = 0; npc < 15; npc++) {
                                        if (npcs[npc] != null && mapFlags[npc] && npcs[npc].state != 2
                                                && npcs[npc].bounds.contains((int) xPos, (int) yPos)
                                                && !MMain.isTouch(RES.rects[135], xPos, yPos)) {
                                            runNpcTalk(npc);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (touchType == 2) {
                        // Each move inside the play area counts toward touchCnt and records the
                        // current point as the end of the stick.
                        if (MMain.isTouch(RES.rects[2], xPos, yPos)) {
                            touchCnt++;
                            touchDownX = xPos;
                            touchDownY = yPos;
                            if (chatOpen) {
                                // Chat scrolling after more than 5 moves: each step over 20 units
                                // shifts chatScroll by the full distance, down for an upward
                                // finger and up for a downward one, and then re-anchors dropX.
                                // Shorter steps keep adding up against the old anchor until they
                                // pass 20.
                                if (MMain.isTouch(RES.rects[95], xPos, yPos) && ++touchCnt > 5) {
                                    if (dropX != yPos) {
                                        float gap = dropX - yPos;
                                        float abs = Math.abs(gap);
                                        if (abs > 20.0F) {
                                            if (0.0F < gap) {
                                                chatScroll -= abs;
                                                dropX = yPos;
                                            } else {
                                                chatScroll += abs;
                                                dropX = yPos;
                                            }
                                        }
                                    }
                                }
                            } else if (!MMain.isTouch(RES.rects[93], xPos, yPos)
                                    && !MMain.isTouch(RES.rects[30], xPos, yPos)) {
                                // Steering needs no menu and a settled menu (openCnt above 10).
                                // The angle from (startX, dropX) to the current point sets
                                // hero.curAngle. If state 1 is allowed the hero walks, auto battle
                                // stops, and auto play turns off with warning 21, setting
                                // hintFlags[4] below level 30.
                                if (menu.state == -1 && menu.openCnt > 10) {
                                    float angle = moveAngle = MMain.getAngle(startX, dropX, touchDownX, touchDownY);
                                    hero.curAngle = angle;
                                    if (chkHeroState((byte) 1)) {
                                        hero.setState((byte) 1);
                                        autoBattle = false;
                                        menuBtnCnt = 5;
                                        if (MMain.ON_AUTO) {
                                            MMain.ON_AUTO = false;
                                            messageBox.setWarning(R.string.warn21);
                                            if (!hintFlags[4] && MMain.heroLv < 30) {
                                                hintFlags[4] = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (touchType == 1) {
                        hudCheck: {
                            // HUD actions on release in gameState 0 and 1. A wanted overlay past
                            // 30 frames closes first; otherwise, with no gift animation, the
                            // potion, auto, rider, event and hint buttons are checked.
                            if (gameState <= 1) {
                                if (wantedTimer > 30) {
                                    setWanted(false);
                                } else if (giftCnt == 0) {
                                    if (MMain.isTouch(RES.rects[29], xPos, yPos)) {
                                        // The potion button responds when potionTimer is 0 or past
                                        // 30. Without stock it opens shop sub-tab 3, with
                                        // ON_POTION set it turns that off, and otherwise it drinks
                                        // the potion and shows popup 9 when usePotion returns
                                        // true.
                                        if (potionTimer > 30 || potionTimer == 0) {
                                            if (Data.totItem[MMain.setPotionId + 5] <= 0) {
                                                menu.setState((byte) 3);
                                                menu.setSubState((byte) 3);
                                            } else if (MMain.ON_POTION) {
                                                MMain.ON_POTION = false;
                                            } else if (!specialMode && usePotion(MMain.setPotionId)) {
                                                messageBox.setPopup(9, R.string.pop9, (byte) 1);
                                            }
                                        }
                                    } else if (MMain.isTouch(RES.rects[30], xPos, yPos)) {
                                        // The auto button on a battle stage: with auto on and the
                                        // menu idle, it stops auto and idles the hero. Otherwise
                                        // riding blocks it with warning 17, or auto turns on and,
                                        // for timed auto without the pass, opens the auto settings
                                        // popup.
                                        if (stageIdx != 0 && stageIdx < 100) {
                                            if (MMain.ON_AUTO) {
                                                if (menu.autoTimer <= 0 && menu.openCnt > 10) {
                                                    MMain.ON_AUTO = false;
                                                    hero.setState((byte) 0);
                                                    break hudCheck;
                                                }
                                            }
                                            if (MMain.GET_ON) {
                                                messageBox.setWarning(R.string.warn17);
                                            } else {
                                                MMain.ON_AUTO = true;
                                                if (MMain.AUTO_TIME != -1L && !MMain.GET_AIPASS && Data.autoOpts[0] != 2
                                                        && !specialMode) {
                                                    menu.setState((byte) 22);
                                                    menu.setSubState((byte) 2);
                                                    menu.setPop(true, (byte) 0);
                                                }
                                            }
                                        } else if (!MMain.ON_AUTO) {
                                            // On the home map or a stage from 100 up, pressing
                                            // auto while it is off shows pinfo13.
                                            messageBox.setPopInfo(R.string.pinfo13);
                                        }
                                    } else if (MMain.isTouch(RES.rects[51], xPos, yPos)) {
                                        // The rider button works only when a mount is chosen.
                                        // Below stage 100 it dismounts when riding, refuses in
                                        // special mode, or mounts once the cooldown is over and
                                        // turns auto off. From stage 100 it shows warning 16.
                                        if (MMain.RIDER_NO != -1) {
                                            if (stageIdx < 100) {
                                                if (MMain.GET_ON) {
                                                    setRider(false);
                                                } else if (specialMode) {
                                                    messageBox.setWarning(R.string.warn16);
                                                } else if (equipIndex <= 0) {
                                                    setRider(true);
                                                    MMain.ON_AUTO = false;
                                                }
                                            } else {
                                                messageBox.setWarning(R.string.warn16);
                                            }
                                        }
                                    } else if (MMain.isTouch(RES.rects[150], xPos, yPos)) {
                                        // The event button opens menu state 30 when event 3 is
                                        // active and EVENT_STATE is 1.
                                        if (Data.serverFlags[3] && MMain.EVENT_STATE == 1) {
                                            menu.setState((byte) 30);
                                        }
                                    } else if (MMain.isTouch(RES.rects[152], xPos, yPos) && questDone[12]
                                            && lastEventId == -1 && tutorialLock == 0 && tutoCooldown == 0 && !specialMode
                                            && !autoBattle) {
                                        // Hint 12: with no EXP200PER_TIME stamp it opens item slot
                                        // 8. Otherwise it opens buff 4 once heroLv reaches
                                        // bufLv[4] - 1 and that buff is off. The hint clears
                                        // either way.
                                        if (MMain.EXP200PER_TIME == 0L) {
                                            menu.setState((byte) 4);
                                            menu.setSubState((byte) 2);
                                            equipSlot = 8;
                                            menu.setPop(true, (byte) 8);
                                        } else if (MMain.heroLv >= Data.bufLv[4] - 1 && !Data.bufOn[4]) {
                                            menu.setState((byte) 4);
                                            menu.setSubState((byte) 4);
                                            equipSlot = 4;
                                            menu.setPop(true, (byte) 4);
                                        }
                                        questDone[12] = false;
                                    }
                                }
                            }
                        }
                        // Combat input on release, skipped while auto battle runs.
                        if (!autoBattle) {
                            // SKILL_TAG picks which of two skill bars the slots read. rects[100]
                            // picks bar 0, and the same area 80 units to its right picks bar 1.
                            if (MMain.isTouch(RES.rects[100], xPos, yPos)) {
                                if (MMain.SKILL_TAG == 1) {
                                    MMain.SKILL_TAG = 0;
                                }
                            } else if (MMain.isTouch(RES.rects[100], xPos - 80.0F, yPos) && MMain.SKILL_TAG == 0) {
                                MMain.SKILL_TAG = 1;
                            }
                            byte skillType;
                            int skillTouched;
                            // skillPick finds the slot under the finger: six slots 90 apart, read
                            // from skillSlot0 or skillSlot1 by SKILL_TAG. An empty slot (-1), no
                            // hit, or riding leaves skillTouched 0 and skillType 0.
                            skillPick: {
                                if (!MMain.GET_ON) {
                                    for (int slot = 0; slot < 6; slot++) {
                                        if (MMain.isTouch(RES.rects[4], xPos - slot * 90, yPos)) {
                                            if (MMain.SKILL_TAG == 0) {
                                                skillType = Data.skillSlot0[slot];
                                            } else {
                                                skillType = Data.skillSlot1[slot];
                                            }
                                            if (skillType > -1) {
                                                skillTouched = 1;
                                                break skillPick;
                                            }
                                            skillTouched = 0;
                                            break skillPick;
                                        }
                                    }
                                }
                                skillType = 0;
                                skillTouched = 0;
                            }
                            if (skillTouched != 0) {
                                // A skill's hero state is its type plus 4, so type 3 gives state
                                // 7. It starts only when chkHeroState allows it and Skill.create
                                // succeeds. Type 3 completes tutorial 12, types 5, 9, 10, 11, 13
                                // and 14 add quest progress, and 9, 5 and 11 set the hero effect.
                                byte heroState = (byte) (skillType + 4);
                                if (chkHeroState(heroState)) {
                                    if (hero.skills[skillType].create(hero)) {
                                        hero.setState(heroState);
                                        setHeroTalk2(9, messageBox.getString(R.string.heroTalk9));
                                        if (skillType == 3) {
                                            chkTutorialComplete(12);
                                        } else if (skillType == 5 || skillType == 9 || skillType == 10 || skillType == 11
                                                || skillType == 13 || skillType == 14) {
                                            addSkillQst(skillType, 1);
                                            if (skillType == 9) {
                                                hero.effectType = 4;
                                            } else if (skillType == 5 || skillType == 11) {
                                                hero.effectType = 3;
                                            }
                                        }
                                    }
                                }
                            }
                            if (MMain.isTouch(RES.rects[133], xPos, yPos)) {
                                if (hero != null) {
                                    byte shortSkill = MMain.SHORTSKILL_NO;
                                    // The shortcut skill casts MMain.SHORTSKILL_NO when it is from
                                    // 0 to 14, which keeps the hero.skills index within the
                                    // fifteen slots.
                                    if (shortSkill >= 0 && shortSkill < 15 && hero.skills[shortSkill].create(hero)) {
                                        hero.setState((byte) (MMain.SHORTSKILL_NO + 4));
                                    }
                                }
                                skillTouched = 1;
                            } else if (!MMain.isTouch(RES.rects[1], xPos, yPos)) {
                                if (MMain.isTouch(RES.rects[3], xPos, yPos)) {
                                    if (chatTouchCnt > 0 && chatTouchCnt < 5 && MMain.isTouch(RES.rects[93], xPos, yPos)) {
                                        if ((gameState == 0 || gameState == 1) && !specialMode) {
                                            chatOpen = true;
                                            chatAnim = 1;
                                            langListOpen = false;
                                            chatOffset = 0.0F;
                                            chatScroll = 0.0F;
                                        }
                                    }
                                    chatTouchCnt = 0;
                                    touchDownX = xPos;
                                    touchDownY = yPos;
                                    if (chkHeroState((byte) 0)) {
                                        hero.setState((byte) 0);
                                        moveAngle = 0.0F;
                                        createTouchEff(xPos, yPos);
                                    }
                                }
                            } else {
                                // On release of the attack button, the hero starts an attack if
                                // state 2 is allowed, and the press is marked as handled.
                                if (chkHeroState((byte) 2)) {
                                    attackPressed = 1;
                                    hero.initAttack();
                                }
                                skillTouched = 1;
                            }
                            // When nothing above was hit and the hero is not riding, the attack,
                            // bomb and shortcut buttons are tried again. A hit runs the skill path
                            // with the skillType left by skillPick, and sets hero.effectType to 4
                            // for types 5 and 9 and to 3 for 2, 6 and 11.
                            if (skillTouched == 0) {
                                if (!MMain.GET_ON) {
                                    if (MMain.isTouch(RES.rects[1], xPos, yPos)) {
                                        if (chkHeroState((byte) 2)) {
                                            hero.initAttack();
                                            attackPressed = 1;
                                        }
                                        skillTouched = 1;
                                    } else if (MMain.isTouch(RES.rects[115], xPos, yPos)) {
                                        FireBomb();
                                    } else if (MMain.isTouch(RES.rects[133], xPos, yPos)) {
                                        if (hero != null) {
                                            byte shortSkill = MMain.SHORTSKILL_NO;
                                            if (shortSkill >= 0 && shortSkill < 15 && hero.skills[shortSkill].create(hero)) {
                                                hero.setState((byte) (MMain.SHORTSKILL_NO + 4));
                                            }
                                        }
                                        skillTouched = 1;
                                    }
                                }
                                if (skillTouched != 0) {
                                    byte heroState = (byte) (skillType + 4);
                                    if (chkHeroState(heroState)) {
                                        if (hero.skills[skillType].create(hero)) {
                                            hero.setState(heroState);
                                            if (skillType == 3) {
                                                chkTutorialComplete(12);
                                            } else if (skillType == 5 || skillType == 9 || skillType == 10 || skillType == 11
                                                    || skillType == 13 || skillType == 14) {
                                                addSkillQst(skillType, 1);
                                                if (skillType == 9) {
                                                    hero.effectType = 4;
                                                } else if (skillType == 5 || skillType == 11) {
                                                    hero.effectType = 3;
                                                }
                                            }
                                        }
                                    }
                                    if (skillType != 5 && skillType != 9) {
                                        if (skillType == 2 || skillType == 6 || skillType == 11) {
                                            hero.effectType = 3;
                                        }
                                    } else {
                                        hero.effectType = 4;
                                    }
                                }
                            }
                        }
                        // The release ends the gesture, so the move count starts over on the next
                        // press.
                        touchCnt = 0;
                    } else if (touchType == 5) {
                        // second finger down
                        float xPos2 = event.getX(1) * MMain.scrH / MMain.scrH2;
                        float yPos2 = event.getY(1) * MMain.scrH / MMain.scrH2;
                        // The second finger gets the same six skill slots. If no slot holds a
                        // skill, it can attack or cast the shortcut skill and shows the touch
                        // effect.
                        byte skillType;
                        int skillTouched;
                        skillPick2: {
                            if (!MMain.GET_ON) {
                                for (int slot = 0; slot < 6; slot++) {
                                    if (MMain.isTouch(RES.rects[4], xPos2 - slot * 90, yPos2)) {
                                        if (MMain.SKILL_TAG == 0) {
                                            skillType = Data.skillSlot0[slot];
                                        } else {
                                            skillType = Data.skillSlot1[slot];
                                        }
                                        skillTouched = skillType > -1 ? 1 : 0;
                                        break skillPick2;
                                    }
                                }
                            }
                            skillType = 0;
                            skillTouched = 0;
                        }
                        if (skillTouched != 0) {
                            byte heroState = (byte) (skillType + 4);
                            if (chkHeroState(heroState)) {
                                if (hero.skills[skillType].create(hero)) {
                                    hero.setState(heroState);
                                    if (skillType == 3) {
                                        chkTutorialComplete(12);
                                    } else if (skillType == 5 || skillType == 9 || skillType == 10 || skillType == 11
                                            || skillType == 13 || skillType == 14) {
                                        addSkillQst(skillType, 1);
                                        if (skillType == 9) {
                                            hero.effectType = 4;
                                        } else if (skillType == 5 || skillType == 11) {
                                            hero.effectType = 3;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (MMain.isTouch(RES.rects[1], xPos2, yPos2)) {
                                if (!MMain.GET_ON && chkHeroState((byte) 2)) {
                                    hero.initAttack();
                                    attackPressed = 1;
                                }
                            } else if (MMain.isTouch(RES.rects[133], xPos2, yPos2)) {
                                if (hero != null) {
                                    byte shortSkill = MMain.SHORTSKILL_NO;
                                    if (shortSkill >= 0 && shortSkill < 15 && hero.skills[shortSkill].create(hero)) {
                                        hero.setState((byte) (MMain.SHORTSKILL_NO + 4));
                                    }
                                }
                            }
                            createTouchEff(xPos2, yPos2);
                        }
                    }
                    if (touchType == 6) {
                        // second finger up
                        float xPos2 = event.getX(1) * MMain.scrH / MMain.scrH2;
                        float yPos2 = event.getY(1) * MMain.scrH / MMain.scrH2;
                        // Lifting the second finger inside rects[3] idles the hero and clears the
                        // stick angle when state 0 is allowed.
                        if (MMain.isTouch(RES.rects[3], xPos2, yPos2) && chkHeroState((byte) 0)) {
                            hero.setState((byte) 0);
                            moveAngle = 0.0F;
                        }
                    }
                } else if (menuState == 0) {
                    // Any touch while the tutorial blink is active sets menu.tutoBlink to 1. Most
                    // menus below repeat this.
                    if (menu.tutoBlink > 0) {
                        menu.tutoBlink = 1;
                    }
                    // Stat menu (state 0). While tutorial step 1 waits, only a release on the
                    // first stat row acts, and it ends the step.
                    if (chatLock > 0 && tutoStep == 1) {
                        if (touchType == 1 && MMain.isTouch(RES.rects[6], xPos, yPos)) {
                            chatLock = fingerFlag = 0;
                        }
                    } else if (touchType == 1) {
                        // A release ends a hold wherever it lifts. A release off the back button
                        // checks six stat rows 70 apart. canLvup(0, statId, true) returns 0 when
                        // the level-up happened and a result code otherwise, which setLvupPop
                        // shows. Success plays effects at the row, so row 2 sits at midY - 100 + 140.
                        holdLvup = false;
                        if (!MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                            touchCnt = 0;
                            for (int stat = 0; stat < 6; stat++) {
                                float offsetY = stat * 70;
                                if (MMain.isTouch(RES.rects[6], xPos, yPos - offsetY)) {
                                    lvupHintShown = true;
                                    byte lvupResult = menu.canLvup((byte) 0, Data.statIds[stat], true);
                                    if (lvupResult == 0) {
                                        setLvupInfo(MCanvas.midY - 100.0F + offsetY);
                                        createSmogEff(MCanvas.midX - 420.0F, MCanvas.midY - 100.0F + offsetY, 25);
                                        float beamX = MCanvas.midX - 420.0F;
                                        float beamY = offsetY + (MCanvas.midY - 100.0F);
                                        int frame = frameCount;
                                        createBeamEff(beamX, beamY, 5, 0, 120, frame % 10 * 35, frame % 10 * 35 + 240, 0.5F, 3,
                                                15.0F);
                                        return true;
                                    }
                                    setLvupPop(lvupResult);
                                    return true;
                                }
                            }
                            return true;
                        }
                        // Back button: the first time tutoFlags[36] is 1, progress[2] is 0 and
                        // BATTLE_STAT meets stagePower[3], the menu closes with tutorial hint 8,
                        // and the flag moves to 2 so this does not repeat.
                        if (Data.progress[2] == 0 && Data.tutorialEnd[36] == 1 && MMain.BATTLE_STAT >= Data.stagePower[3]
                                && !questDone[8]) {
                            questDone[8] = true;
                            tutoStart = 1;
                            lastEventId = -1;
                            menu.setState((byte) -1);
                            touchCnt = 0;
                            hero.setStat(false);
                            Data.tutorialEnd[36] = 2;
                            MCanvas.saveGameData();
                        } else if (MMain.heroLv < 25 && !lvupHintShown) {
                            messageBox.setPopInfo(R.string.pinfo29);
                            lvupHintShown = true;
                        } else {
                            lvupHintShown = false;
                            menu.setState((byte) -1);
                            touchCnt = 0;
                            hero.setStat(false);
                            resetEnterable(false);
                            // From level 6 to 17 on a battle stage, popup 8 shows when battleStat
                            // exceeds four thirds of the stage power: a stage power of 300 gives a
                            // threshold of 400.
                            if (chkStatWarning) {
                                if (stageIdx > 0 && stageIdx < 100) {
                                    int heroLv = MMain.heroLv;
                                    if (5 < heroLv && heroLv < 18) {
                                        float[] stagePower = Data.stagePower;
                                        if (Float.compare(hero.battleStat, stagePower[stageIdx] + stagePower[stageIdx] / 3.0F) > 0) {
                                            messageBox.setPopup(8, R.string.pop8, (byte) 0);
                                        }
                                    }
                                }
                            } else if (MMain.RUNE_CRTSTATE == 3) {
                                messageBox.setPopup(85, R.string.pop85, (byte) 2);
                            }
                            chkTutorialComplete(0);
                            MCanvas.saveGameData();
                            MCanvas.saveQuickData();
                        }
                        chkMapHelp();
                    } else if (touchType == 0 || touchType == 2) {
                        // Hold to level: a row held through more than 5 down or move events sets
                        // holdLvup with that row's stat. Every press or move in this menu is used
                        // up here.
                        for (; row < 6; row++) {
                            if (MMain.isTouch(RES.rects[6], xPos, yPos - row * 70)) {
                                if (++touchCnt > 5) {
                                    holdLvup = true;
                                    curLvupId = Data.statIds[row];
                                }
                                return true;
                            }
                        }
                        return true;
                    }
                } else if (menuState == 1) {
                    if (menu.tutoBlink > 0) {
                        menu.tutoBlink = 1;
                    }
                    // Skill menu (state 1). At tutorial step 3, a release on the second skill cell
                    // opens skill 1's popup and ends the step.
                    if (chatLock > 0 && tutoStep == 3) {
                        if (touchType == 1 && MMain.isTouch(RES.rects[8], xPos - 240.0F, yPos - 0.0F)) {
                            menu.setPop(true, (byte) 1);
                            chatLock = fingerFlag = 0;
                        }
                    } else if (touchType == 0) {
                        // Back press: closes the menu, may show popup 85 when rune crafting is in
                        // state 3, says a pending skill talk, recomputes stats and saves.
                        if (!menu.popOn) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                                if (MMain.RUNE_CRTSTATE == 3) {
                                    messageBox.setPopup(85, R.string.pop85, (byte) 2);
                                }
                                if (skillTalkPending) {
                                    setHeroTalk2(8, messageBox.getString(R.string.heroTalk8));
                                    skillTalkPending = false;
                                }
                                hero.setStat(false);
                                cooldown = 1;
                                MCanvas.saveGameData();
                            } else if (MMain.isTouch(RES.rects[20], xPos, yPos)) {
                                touchCnt++;
                                dropX = yPos;
                            }
                        }
                    } else if (touchType == 2) {
                        // Scrolling after 5 moves: steps over 20 units scroll by twice their size,
                        // so a 30-unit step scrolls 60, in direction 2 when the finger moved up
                        // and 3 when it moved down. It is disabled while the popup or swap mode is
                        // open.
                        if (MMain.isTouch(RES.rects[19], xPos, yPos)) {
                            if (!menu.popOn && !menu.pop.skillPanelOpen && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (0.0F < gap) {
                                            menu.setScr((byte) 2, abs * 2.0F);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs * 2.0F);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (touchType == 1) {
                        // Releases act only once scrolling has stopped, with scrDir at -1.
                        if (menu.scrDir == -1) {
                            if (!menu.popOn && menu.openCnt > 10) {
                                for (int skillIdx = 0; skillIdx < 15; skillIdx++) {
                                    // Skills sit three per row, 240 apart with 180 between rows,
                                    // offset by menu.scrY, so skill 7 is column 1 of row 2.
                                    if (MMain.isTouch(RES.rects[8], xPos - skillIdx % 3 * 240,
                                            yPos - skillIdx / 3 * 180 - menu.scrY)) {
                                        menu.setPop(true, (byte) skillIdx);
                                        break;
                                    }
                                }
                            } else if (menu.pop.skillPanelOpen) {
                                // Swap mode: back leaves it and selects bar 1 if any second-bar
                                // slot holds a skill. rects[99] and the area 240 units to its
                                // right switch bars, and six slots 110 apart receive the swapped
                                // skill.
                                if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                    menu.pop.skillPanelOpen = false;
                                    for (int slot = 0; slot < Data.skillSlot0.length; slot++) {
                                        if (Data.skillSlot1[slot] > -1) {
                                            MMain.SKILL_TAG = 1;
                                            break;
                                        }
                                    }
                                } else if (MMain.isTouch(RES.rects[99], xPos, yPos)) {
                                    if (MMain.SKILL_TAG == 1) {
                                        MMain.SKILL_TAG = 0;
                                        menu.pop.setFlagSwapSkill();
                                    }
                                } else if (!MMain.isTouch(RES.rects[99], xPos - 240.0F, yPos)) {
                                    for (int slot = 0; slot < 6; slot++) {
                                        if (MMain.isTouch(RES.rects[38], xPos - slot * 110, yPos)) {
                                            if (menu.pop.swapSkill(slot)) {
                                                MCanvas.blinkEffCnt2 = 1;
                                            }
                                            break;
                                        }
                                    }
                                } else if (MMain.SKILL_TAG == 0) {
                                    MMain.SKILL_TAG = 1;
                                    menu.pop.setFlagSwapSkill();
                                }
                            } else if (MMain.isTouch(MenuPop.boxRect, xPos, yPos)) {
                                // Main button of the skill popup: learned skills level up.
                                // Unlearned ones below level 20 on bar 0 close the popup with an
                                // effect at their grid cell, unlocked ones enter swap mode, and
                                // the rest show the unlock level maxLevel + 1.
                                if (MMain.isTouch(RES.rects[7], xPos, yPos)) {
                                    byte sIdx = menu.pop.skillIdx;
                                    if (sIdx > -1) {
                                        if (hero.skills[sIdx].isSpecial) {
                                            byte lvupResult = menu.canLvup((byte) 1, sIdx, true);
                                            if (lvupResult == 0) {
                                                setLvupInfo(MCanvas.midY - 100.0F);
                                                createSmogEff(MCanvas.midX - 150.0F, MCanvas.midY - 130.0F, 26);
                                                int frame = frameCount;
                                                createBeamEff(MCanvas.midX - 150.0F, MCanvas.midY - 130.0F, 6, 0, 180,
                                                        frame % 10 * 35, frame % 10 * 35 + 300, 1.0F, 6, 15.0F);
                                                int heroLv = MMain.heroLv;
                                                if (20 < heroLv && heroLv < 30) {
                                                    setHeroTalk2(26, messageBox.getString(R.string.heroTalk26));
                                                }
                                            } else {
                                                setLvupPop(lvupResult);
                                            }
                                        } else if (MMain.SKILL_TAG == 0 && MMain.heroLv < 20) {
                                            menu.setPop(false, (byte) 0);
                                            float offsetX = sIdx % 3 * 240;
                                            float offsetY = sIdx / 3 * 180;
                                            createSmogEff(MCanvas.midX - 240.0F + offsetX, MCanvas.midY + offsetY, 26, 2.0F, 0.1F);
                                            createBeamEff(MCanvas.midX - 240.0F + offsetX, MCanvas.midY + offsetY, 6, 20, 120, 0,
                                                    360, 1.0F, 9, 20.0F);
                                        } else if (hero.skills[sIdx].unlocked) {
                                            menu.pop.skillPanelOpen = true;
                                        } else {
                                            messageBox.setPopInsertInfo(R.string.unlock, "Lv." + (hero.skills[sIdx].maxLevel + 1));
                                        }
                                    }
                                }
                            } else if (MMain.isTouch(RES.rects[133], xPos, yPos)) {
                                // rects[133] makes the popup's skill the shortcut skill when it is
                                // unlocked and differs from the current shortcut.
                                byte sIdx = menu.pop.skillIdx;
                                if (sIdx > -1 && hero.skills[sIdx].unlocked && sIdx != MMain.SHORTSKILL_NO) {
                                    MMain.SHORTSKILL_NO = sIdx;
                                    MCanvas.saveGameData();
                                }
                            } else {
                                // A tap outside the popup closes it and shows a finger hint.
                                menu.setPop(false, (byte) 0);
                                setFinger(MCanvas.midX + 360.0F, MCanvas.midY - 210.0F, (byte) 0);
                            }
                        }
                        touchCnt = 0;
                    }
                } else if (menuState == 2) {
                    // equipment
                    if (menu.tutoBlink > 0) {
                        menu.tutoBlink = 1;
                    }
                    if (chatLock > 0 && tutoStep == 2) {
                        // Equipment tutorial step 2: a release on the second slot, 160 units right
                        // of the first, opens item 1 with its set preview and clears its new-equip
                        // mark.
                        if (touchType == 1 && MMain.isTouch(RES.rects[9], xPos - 160.0F, yPos - 0.0F)) {
                            selectedItem = 1;
                            MCanvas.setNewEquip(false, menu.subState * 18 + 1);
                            menu.setPop(true, selectedItem);
                            equipSet.create(selectedItem, equipCategory);
                            chatLock = fingerFlag = 0;
                        }
                    } else if (menu.popOn) {
                        if (touchType == 1) {
                            if (MMain.isTouch(MenuPop.boxRect, xPos, yPos)) {
                                byte popMode = menu.pop.tab;
                                // Popup mode 0: main levels up items above index 2 through
                                // canLvup(2, ...), with ten blink effects 10 apart. Sub equips and
                                // rechecks the best set. At heroLv 3 with upgradeLv[0] at 1 the
                                // menu closes with the equip glow; while tutoFlags[10] is 0 the
                                // tab steps to the next category, up to 5.
                                if (popMode == 0) {
                                    if (MMain.isTouch(MenuPop.iconRes, xPos, yPos)) {
                                        byte item = selectedItem;
                                        if (item > 2) {
                                            byte lvupResult = menu.canLvup((byte) 2, item, true);
                                            if (lvupResult == 0) {
                                                setLvupInfo((int) MCanvas.midY - 100);
                                                for (int i = 0; i < 10; i++) {
                                                    createBlinkMenuEff(i * 10 + (MCanvas.midX - 45.0F),
                                                            MCanvas.midY - 70.0F, 100, 5, i % 5 + 3);
                                                }
                                                createSmogEff(MCanvas.midX, MCanvas.midY - 90.0F, 27);
                                                int frame = frameCount;
                                                createBeamEff(MCanvas.midX, MCanvas.midY - 90.0F, 7, 0, 180, frame % 10 * 35,
                                                        frame % 10 * 35 + 300, 1.0F, 6, 25.0F);
                                                int heroLv = MMain.heroLv;
                                                if (20 < heroLv && heroLv < 30) {
                                                    setHeroTalk2(25, messageBox.getString(R.string.heroTalk25));
                                                }
                                            } else {
                                                setLvupPop(lvupResult);
                                            }
                                        }
                                    } else if (MMain.isTouch(MenuPop.costRes, xPos, yPos)) {
                                        changeEquip(menu.subState, selectedItem);
                                        menu.chkBestEquip();
                                        if (MMain.heroLv == 3 && Data.equipNo[0] == 1) {
                                            menu.setState((byte) -1);
                                            flashTimer = 1;
                                            hero.setState((byte) 9);
                                            createBeamEff(hero.posX, hero.posY - 50.0F, 0, 1200, 360, 1.0F, 12);
                                        } else if (Data.tutorialEnd[10] == 0) {
                                            if (equipCategory < 5) {
                                                byte next = equipCategory = (byte) (equipCategory + 1);
                                                menu.setSubState(next);
                                            }
                                        }
                                    }
                                } else if (popMode == 1 && MenuPop.upgradeCnt <= 0) {
                                    if (MMain.isTouch(MenuPop.iconRes, xPos, yPos)) {
                                        byte state = menu.canUpgrade(selectedItem, false);
                                        if (state == 0) {
                                            menu.pop.setUpgrade(false);
                                        } else {
                                            setLvupPop(state);
                                        }
                                    } else if (MMain.isTouch(MenuPop.extraRes, xPos, yPos)) {
                                        if (menu.canUpgrade(selectedItem, true) == 0) {
                                            menu.pop.setUpgrade(true);
                                        }
                                    } else if (MMain.isTouch(MenuPop.costRes, xPos, yPos)) {
                                        changeEquip(menu.subState, selectedItem);
                                        menu.chkBestEquip();
                                    }
                                }
                                // Popup tabs sit 180 apart. Tab 0 needs selectedItem above 2,
                                // while tab 1 is always selectable.
                                for (int tab = 0; tab < 2; tab++) {
                                    if (MMain.isTouch(RES.rects[10], xPos - tab * 180, yPos)) {
                                        if (tab != 0) {
                                            menu.setSubSelect((byte) tab);
                                            break;
                                        }
                                        if (selectedItem > 2) {
                                            menu.setSubSelect((byte) tab);
                                            break;
                                        }
                                    }
                                }
                                // Any release inside the popup hides the set preview and is used
                                // up.
                                equipSet.setLive(false);
                                return true;
                            }
                            // A release outside the popup closes it. At level 2 a finger hint then
                            // points 550 right and 200 above the centre.
                            menu.setPop(false, (byte) 0);
                            if (MMain.heroLv == 2) {
                                setFinger(MCanvas.midX + 550.0F, MCanvas.midY - 200.0F, (byte) 0);
                            }
                        } else if (touchType == 0 && MMain.isTouch(RES.rects[45], xPos, yPos)) {
                            // Pressing rects[45] while the popup is open shows the set preview
                            // until the next release.
                            equipSet.setLive(true);
                        }
                    } else if (touchType == 0) {
                        // Back press: clears combineFlags. Below level 20, an unequipped category
                        // (chkTotEquip not -1) is shown with pinfo15 instead of leaving. The first
                        // better set found shows pinfo14 and blinks; otherwise the menu closes,
                        // stats are refreshed and the data is saved.
                        if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                            chkTutorialComplete(13);
                            for (int i = 0; i < combineFlags.length; i++) {
                                combineFlags[i] = 0;
                            }
                            int totEquip = menu.chkTotEquip();
                            if (totEquip != -1 && MMain.heroLv < 20) {
                                menu.setSubState((byte) totEquip);
                                messageBox.setPopInfo(R.string.pinfo15);
                                return true;
                            }
                            if (menu.chkBestEquip() && !bestEquipAlerted) {
                                messageBox.setPopInfo(R.string.pinfo14);
                                bestEquipAlerted = true;
                                menu.bestBlink = 1;
                                return true;
                            }
                            menu.setState((byte) -1);
                            if (MMain.heroLv < 20) {
                                setHeroTalk2(10, messageBox.getString(R.string.heroTalk10));
                            }
                            hero.setStat(false);
                            // After an equip or a combine, leaving plays the equip glow. With under 500
                            // gold on stages 5 to 11, the free-gem check runs when getRandomInt(3)
                            // returns 0.
                            if (equipTutorial) {
                                flashTimer = 1;
                                cooldown = 1;
                                hero.setState((byte) 9);
                                createBeamEff(hero.posX, hero.posY - 50.0F, 0, 1200, 360, 1.0F, 12);
                                if (MCanvas.eventCnt < 500) {
                                    byte stageNo = MMain.STAGE_NO;
                                    if (4 < stageNo && stageNo < 12 && MMain.getRandomInt(3) == 0) {
                                        chkFreeGem();
                                    }
                                }
                            }
                            MCanvas.saveItemData();
                            MCanvas.saveQuickData();
                            return true;
                        }
                        if (MMain.isTouch(RES.rects[154], xPos, yPos)) {
                            menu.setState((byte) 3);
                            MCanvas.saveItemData();
                            MCanvas.saveQuickData();
                        } else if (MMain.isTouch(RES.rects[19], xPos, yPos)) {
                            touchCnt++;
                            dropX = yPos;
                        } else if (MMain.isTouch(RES.rects[77], xPos, yPos) && equipAllCombine(false)) {
                            if (MMain.heroLv < 20) {
                                messageBox.setPopup(52, R.string.pop52, (byte) 1);
                            } else {
                                equipAllCombine(true);
                                equipTutorial = true;
                                flashTimer = 1;
                                cooldown = 1;
                                hero.setState((byte) 9);
                                createBeamEff(hero.posX, hero.posY - 50.0F, 0, 1200, 360, 1.0F, 12);
                                menu.chkBestEquip();
                                menu.setState((byte) -1);
                                chkMapHelp();
                            }
                        }
                    } else if (touchType == 2) {
                        // The equipment list scroll moves scrY directly by the step plus 2 in the
                        // same direction, so a 10-unit upward step lowers scrY by 12.
                        // scrollVelocity keeps the step for the tap check on release.
                        if (MMain.isTouch(RES.rects[19], xPos, yPos) && ++touchCnt > 5) {
                            if (dropX != yPos) {
                                float gap = dropX - yPos;
                                scrollVelocity = gap;
                                if (0.0F < gap) {
                                    menu.scrY -= gap + 2;
                                    dropX = yPos;
                                } else {
                                    menu.scrY -= gap - 2;
                                    dropX = yPos;
                                }
                            }
                        }
                    } else if (touchType == 1) {
                        // A release counts as a tap only with fewer than 10 moves and a last step
                        // under 10. There are six category tabs 130 apart, and 18 slots six per
                        // row, 160 apart with 200 between rows, offset by scrY. The new-equip mark
                        // cleared is category * 18 + slot, so category 2 slot 5 gives 41.
                        if (touchCnt < 10 && Math.abs(scrollVelocity) < 10.0F) {
                            for (int cat = 0; cat < 6; cat++) {
                                if (MMain.isTouch(RES.rects[16], xPos - cat * 130, yPos)) {
                                    byte category = (byte) cat;
                                    if (menu.subState != category) {
                                        equipCategory = category;
                                        menu.setSubState(category);
                                        break;
                                    }
                                }
                            }
                            for (int slot = 0; slot < 18; slot++) {
                                if (MMain.isTouch(RES.rects[9], xPos - slot % 6 * 160, yPos - slot / 6 * 200 - menu.scrY)) {
                                    if (menu.openCnt > 10) {
                                        byte item = selectedItem = (byte) slot;
                                        MCanvas.setNewEquip(false, menu.subState * 18 + item);
                                        menu.setPop(true, selectedItem);
                                        equipSet.create(selectedItem, equipCategory);
                                        break;
                                    }
                                }
                            }
                        }
                        touchCnt = 0;
                        scrollVelocity = 0.0F;
                    }
                } else {
                    // Inventory grid size: 10 slots in sub-tab 3 and 12 in every other sub-tab.
                    int slotCnt = 10;
                    if (menuState == 4) {
                        // inventory: pets, potions, buffs
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        if (chatLock > 0 && tutoStep == 8) {
                            // Inventory tutorial step 8: a release on the first slot opens its
                            // popup and ends the step.
                            if (touchType == 1 && MMain.isTouch(RES.rects[140], xPos, yPos)) {
                                equipSlot = 0;
                                menu.setPop(true, (byte) 0);
                                chatLock = fingerFlag = 0;
                            }
                        } else if (touchType == 1) {
                            if (!menu.popOn) {
                                // Back button: closes the menu and refreshes stats. Once STAGE_NO
                                // is above 8 and chips reach machineChip[2] + 3, popup 93 shows
                                // the first time, and then everything is saved.
                                if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                    menu.setState((byte) -1);
                                    hero.setStat(false);
                                    cooldown = 1;
                                    if (MMain.STAGE_NO > 8 && MMain.TOT_MACHINECHIP >= Data.bonusRates[2] + 3 && !chipPopShown) {
                                        chipPopShown = true;
                                        messageBox.setPopup(93, R.string.pop93, (byte) 2);
                                    }
                                    MCanvas.saveGameData();
                                    MCanvas.saveItemData();
                                    MCanvas.saveQuickData();
                                } else {
                                    // With eventLock 0 there are six tabs 80 apart and the item
                                    // grid, six per row, 160 apart with 220 between rows. Tab 5
                                    // shows info only, pinfo31 for the first row and pinfo32 for
                                    // the second. Tab 4 opens a buff once heroLv exceeds
                                    // bufLv[slot] - 20, so a bufLv of 30 needs level 11.
                                    if (menu.eventLock == 0) {
                                        for (int tab = 0; tab < 6; tab++) {
                                            if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                                byte sub = (byte) tab;
                                                if (menu.subState != sub) {
                                                    menu.setSubState(sub);
                                                    break;
                                                }
                                            }
                                        }
                                        if (menu.subState != 3) {
                                            slotCnt = 12;
                                        }
                                        for (int slot = 0; slot < slotCnt; slot++) {
                                            if (MMain.isTouch(RES.rects[140], xPos - slot % 6 * 160, yPos - slot / 6 * 220)) {
                                                byte sub = menu.subState;
                                                if (sub == 5) {
                                                    if (slot < 6) {
                                                        messageBox.setPopInfo(R.string.pinfo31);
                                                        break;
                                                    }
                                                    messageBox.setPopInfo(R.string.pinfo32);
                                                    break;
                                                }
                                                if (sub == 4) {
                                                    if (MMain.heroLv > Data.bufLv[slot] - 20) {
                                                        menu.setPop(true, equipSlot = (byte) slot);
                                                    }
                                                    break;
                                                }
                                                menu.setPop(true, equipSlot = (byte) slot);
                                                break;
                                            }
                                        }
                                    }
                                    petPopFlag = false;
                                }
                            } else if (MenuPop.upgradeCnt == 0) {
                                // Popup buttons act only when no upgrade animation runs
                                // (upgradeCnt 0).
                                if (MMain.isTouch(MenuPop.boxRect, xPos, yPos)) {
                                    byte sub = menu.subState;
                                    if (sub == 2) {
                                        if (MMain.isTouch(MenuPop.iconRes, xPos, yPos)) {
                                            menu.pop.setItemState();
                                        }
                                    } else if (sub == 4) {
                                        // Buff popup: with NO_ADS the buff simply toggles.
                                        // Otherwise an off buff within one level of bufLv starts
                                        // free the first time, when BUF_TIME is -1, stamping the
                                        // time and saving. Later uses show ad buf + 9, so buff 2
                                        // shows ad 11, and close the popup.
                                        if (MMain.isTouch(MenuPop.iconRes, xPos, yPos)) {
                                            byte buf = menu.pop.selIdx;
                                            if (MMain.NO_ADS) {
                                                Data.bufOn[buf] ^= true;
                                            } else {
                                                int unlockLv = Data.bufLv[buf];
                                                if (MMain.heroLv >= unlockLv - 1 && !Data.bufOn[buf]) {
                                                    long[] bufTime = MMain.BUF_TIME;
                                                    if (bufTime[buf] == -1L) {
                                                        bufTime[buf] = MMain.getCurTime();
                                                        MCanvas.saveEtcData(true);
                                                        Data.bufOn[buf] = true;
                                                        MCanvas.setBlink5(MCanvas.midX, MCanvas.midY - 80.0F);
                                                        for (int i = 0; i < 10; i++) {
                                                            createBlinkMenuEff(i * 10 + (MCanvas.midX - 45.0F),
                                                                    MCanvas.midY - 70.0F, 100, 2, i % 3 + 5);
                                                        }
                                                    } else {
                                                        MCanvas.game.showAds(buf + 9);
                                                        menu.setPop(false, (byte) 0);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        byte popMode = menu.pop.tab;
                                        // tab 1 in sub-tab 3 offers level up and sell; in
                                        // other sub-tabs it offers upgrade, the alternate upgrade
                                        // and equip. Modes 0 and 2 offer a level up with effects,
                                        // or equip, which also completes tutorial 5.
                                        if (popMode != 0 && popMode != 2) {
                                            if (popMode == 1) {
                                                if (sub == 3) {
                                                    if (MMain.isTouch(MenuPop.relicRes, xPos, yPos)) {
                                                        byte lvupResult = menu.canLvup((byte) 4, equipSlot, true);
                                                        if (lvupResult == 0) {
                                                            setLvupInfo(MCanvas.midY - 100.0F);
                                                            MCanvas.setBlink5(MCanvas.midX, MCanvas.midY - 90.0F);
                                                            for (int i = 0; i < 10; i++) {
                                                                createBlinkMenuEff(i * 10 + (MCanvas.midX - 45.0F),
                                                                        MCanvas.midY - 70.0F, 100, 2, i % 3 + 5);
                                                            }
                                                        } else {
                                                            setLvupPop(lvupResult);
                                                        }
                                                    } else if (MMain.isTouch(MenuPop.costRes, xPos, yPos)
                                                            && menu.pop.saleItem()) {
                                                        MCanvas.blinkEffCnt2 = 1;
                                                    }
                                                } else if (MMain.isTouch(MenuPop.iconRes, xPos, yPos)) {
                                                    byte state = menu.canUpgrade(equipSlot, false);
                                                    if (state == 0) {
                                                        menu.pop.setUpgrade(false);
                                                    } else {
                                                        setLvupPop(state);
                                                    }
                                                } else if (MMain.isTouch(MenuPop.extraRes, xPos, yPos)) {
                                                    if (menu.canUpgrade(equipSlot, true) == 0) {
                                                        menu.pop.setUpgrade(true);
                                                    }
                                                } else if (MMain.isTouch(MenuPop.costRes, xPos, yPos)) {
                                                    changeInven(menu.subState, equipSlot, true);
                                                }
                                            }
                                        } else if (MMain.isTouch(MenuPop.iconRes, xPos, yPos)) {
                                            byte lvupResult = menu.canLvup((byte) 4, equipSlot, true);
                                            if (lvupResult == 0) {
                                                setLvupInfo(MCanvas.midY - 100.0F);
                                                for (int i = 0; i < 10; i++) {
                                                    createBlinkMenuEff(i * 10 + (MCanvas.midX - 45.0F), MCanvas.midY,
                                                            100, 5, i % 3 + 5);
                                                }
                                                createSmogEff(MCanvas.midX, MCanvas.midY - 90.0F, 27);
                                                int frame = frameCount;
                                                createBeamEff(MCanvas.midX, MCanvas.midY - 90.0F, 7, 0, 180, frame % 10 * 35,
                                                        frame % 10 * 35 + 300, 1.0F, 6, 25.0F);
                                            } else {
                                                setLvupPop(lvupResult);
                                            }
                                        } else if (MMain.isTouch(MenuPop.costRes, xPos, yPos)) {
                                            chkTutorialComplete(5);
                                            changeInven(menu.subState, equipSlot, true);
                                        }
                                        // Outside sub-tab 3 the popup has three tabs 180 apart,
                                        // and the release is used up here whether or not a tab was
                                        // hit.
                                        if (menu.subState != 3) {
                                            for (int tab = 0; tab < 3; tab++) {
                                                if (MMain.isTouch(RES.rects[10], xPos - tab * 180, yPos)) {
                                                    menu.setSubSelect((byte) tab);
                                                    return true;
                                                }
                                            }
                                            return true;
                                        }
                                    }
                                } else {
                                    // A tap outside the popup in the buff tab buys no-ads through
                                    // rects[127] unless it is already owned. Any other tap outside
                                    // closes the popup.
                                    if (menu.subState == 4) {
                                        if (MMain.isTouch(RES.rects[127], xPos, yPos)) {
                                            if (!MMain.NO_ADS) {
                                                MCanvas.game.mBillingManager.purchase("noads");
                                            }
                                        } else {
                                            menu.setPop(false, (byte) 0);
                                        }
                                    } else {
                                        menu.setPop(false, (byte) 0);
                                    }
                                }
                            }
                        }
                    } else if (menuState == 3) {
                        // shop
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        // Mileage panel: the area 200 units left of the back button holds
                        // mileageHold while pressed and releases it on touch-up. Back closes the
                        // panel and resets its scroll. In tab 4, drags over 20 units after 5 moves
                        // scroll by their own size.
                        if (menu.mileageOn) {
                            if (touchType == 0) {
                                if (MMain.isTouch(Menu.backBtn, 200.0F + xPos, yPos)) {
                                    menu.mileageHold = true;
                                } else if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                    menu.mileageOn = false;
                                    menu.mileageTexts = null;
                                    System.gc();
                                    menu.mileageScroll = 0.0F;
                                }
                                dropX = yPos;
                            } else if (touchType == 1) {
                                touchCnt = 0;
                                if (MMain.isTouch(Menu.backBtn, xPos + 200.0F, yPos)) {
                                    menu.mileageHold = false;
                                }
                            } else if (touchType == 2 && menu.subState == 4 && MMain.isTouch(RES.rects[19], xPos, yPos)
                                    && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (gap > 0.0F) {
                                            menu.setScr((byte) 2, abs);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Any shop touch while the shop animation is between frames 31 and 91
                            // jumps it to 92.
                            if (shopAnimCnt > 0 && 30 < shopAnimCnt && shopAnimCnt < 92) {
                                shopAnimCnt = 92;
                            }
                            if (!popupOn) {
                                if (touchType == 0) {
                                    if (!menu.popOn) {
                                        if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                            // Same one-time tutorial exit as the stat menu: it
                                            // closes the shop and raises hint 8 when the battle
                                            // stat meets stagePower[3].
                                            if (Data.progress[2] == 0 && Data.tutorialEnd[36] == 1
                                                    && MMain.BATTLE_STAT >= Data.stagePower[3]) {
                                                if (!questDone[8]) {
                                                    questDone[8] = true;
                                                    tutoStart = 1;
                                                    lastEventId = -1;
                                                    menu.setState((byte) -1);
                                                    touchCnt = 0;
                                                    hero.setStat(false);
                                                    Data.tutorialEnd[36] = 2;
                                                    MCanvas.saveGameData();
                                                    return true;
                                                }
                                            }
                                            // In tab 4, back first closes an open box. With no box
                                            // it leaves, reminding through popup 5 below level 30
                                            // when equipment is unequipped, and saves.
                                            if (menu.subState == 4) {
                                                Box box = menu.box;
                                                if (box.alive) {
                                                    box.setLive(false);
                                                } else {
                                                    menu.setState((byte) -1);
                                                    if (MMain.heroLv < 30 && menu.chkTotEquip() != -1) {
                                                        messageBox.setPopup(5, R.string.pop5, (byte) 1);
                                                    }
                                                    MCanvas.saveItemData();
                                                    MCanvas.saveQuickData();
                                                }
                                            } else if (MMain.heroLv < 10 && MCanvas.eventCnt >= Data.chestCosts[0][0] && !shopWarnShown) {
                                                messageBox.setWarning(R.string.warn30);
                                                shopWarnShown = true;
                                            } else if (MMain.heroLv >= 40 && MMain.TOT_MACHINECHIP >= Data.bonusRates[2] + 3
                                                    && !chipPopShown) {
                                                menu.setState((byte) -1);
                                                chipPopShown = true;
                                                messageBox.setPopup(93, R.string.pop93, (byte) 2);
                                            } else {
                                                menu.setState((byte) -1);
                                                byte tab = shopTab;
                                                if (tab == 0) {
                                                    // showEquipPop gates the equipment reminder for tab
                                                    // 0. From level 30 with under 500 of itemCnt[0],
                                                    // popups 45, 89 or 46 can take precedence and block
                                                    // popup 5. shown ^ 1 turns "popup 46 was shown" into
                                                    // "do not show 5".
                                                    int showEquipPop;
                                                    if (MMain.heroLv >= 30) {
                                                        if (Data.totItem[0] < 500) {
                                                            if (shopFlags[6] && !potionPopShown) {
                                                                messageBox.setPopup(45, R.string.pop45, (byte) 1);
                                                                potionPopShown = true;
                                                                showEquipPop = 0;
                                                            } else if (MMain.TOT_MACHINECHIP > 0) {
                                                                messageBox.setPopup(89, R.string.pop89, (byte) 1);
                                                                showEquipPop = 0;
                                                            } else if (MMain.heroLv >= 49) {
                                                                int shown = 0;
                                                                for (int i = 0; i < 10; i++) {
                                                                    if (Data.equipLv[i] >= 80) {
                                                                        messageBox.setPopup(46, R.string.pop46, (byte) 1);
                                                                        shown = 1;
                                                                        break;
                                                                    }
                                                                }
                                                                showEquipPop = shown ^ 1;
                                                            } else {
                                                                showEquipPop = 1;
                                                            }
                                                        } else {
                                                            showEquipPop = 1;
                                                        }
                                                    } else if (menu.chkTotEquip() != -1) {
                                                        showEquipPop = 1;
                                                    } else {
                                                        showEquipPop = 0;
                                                    }
                                                    if (showEquipPop != 0 && menu.chkTotEquip() != -1) {
                                                        messageBox.setPopup(5, R.string.pop5, (byte) 1);
                                                    }
                                                } else if (tab == 1) {
                                                    // Tabs 1 and 2 remind about fairies when chkTotFairy
                                                    // finds some. The popup depends on whether
                                                    // tutoFlags[14] or tutoFlags[24] is still 0.
                                                    if (menu.chkTotFairy((byte) 1)) {
                                                        if (Data.tutorialEnd[14] == 0) {
                                                            messageBox.setPopup(3, R.string.pop3, (byte) 0);
                                                        } else {
                                                            messageBox.setPopup(6, R.string.pop6, (byte) 1);
                                                        }
                                                    }
                                                } else if (tab == 2 && menu.chkTotFairy((byte) 2)) {
                                                    if (Data.tutorialEnd[24] == 0) {
                                                        messageBox.setPopup(4, R.string.pop4, (byte) 0);
                                                    } else {
                                                        messageBox.setPopup(7, R.string.pop7, (byte) 1);
                                                    }
                                                }
                                                // The tab is forgotten on exit. With under 500 gold
                                                // past stage 4, the free-gem check runs when
                                                // getRandomInt(3) returns 0.
                                                shopTab = 0;
                                                if (MMain.STAGE_NO > 4 && MCanvas.eventCnt < 500 && MMain.getRandomInt(3) == 0) {
                                                    chkFreeGem();
                                                }
                                            }
                                        } else {
                                            // rects[129] opens the mileage panel from tab 4, and
                                            // rects[154] switches to equipment from tab 0.
                                            if (MMain.isTouch(RES.rects[129], xPos, yPos)) {
                                                if (menu.subState == 4) {
                                                    menu.mileageOn = true;
                                                    menu.mileageTexts = messageBox.getStringArray(R.array.strMileage);
                                                    return true;
                                                }
                                            }
                                            if (MMain.isTouch(RES.rects[154], xPos, yPos)) {
                                                if (menu.subState == 0) {
                                                    menu.setState((byte) 2);
                                                    return true;
                                                }
                                            }
                                            byte boxState = menu.box.state;
                                            // Tabs respond only while the box is idle, state 0
                                            // or 1. Tabs 1, 2 and 4 unlock at heroLv 4, 49 and 39,
                                            // shown as Lv.5, Lv.50 and Lv.40. Tab 4 records a
                                            // scroll anchor, and tab 0's rects[46] opens the info
                                            // panel.
                                            if (boxState == 1 || boxState == 0) {
                                                for (int tab = 0; tab < 6; tab++) {
                                                    if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                                        if (tab == 1 && MMain.heroLv < 4) {
                                                            messageBox.setPopInsertInfo(R.string.unlock, "Lv.5");
                                                            break;
                                                        }
                                                        if (tab == 2 && MMain.heroLv < 49) {
                                                            messageBox.setPopInsertInfo(R.string.unlock, "Lv.50");
                                                            break;
                                                        }
                                                        if (tab == 4 && MMain.heroLv < 39) {
                                                            messageBox.setPopInsertInfo(R.string.unlock, "Lv.40");
                                                            break;
                                                        }
                                                        byte sub = (byte) tab;
                                                        if (menu.subState != sub) {
                                                            shopTab = sub;
                                                            menu.setSubState(sub);
                                                            break;
                                                        }
                                                    }
                                                }
                                                byte sub = menu.subState;
                                                if (sub == 4) {
                                                    if (MMain.isTouch(RES.rects[19], xPos, yPos)) {
                                                        touchCnt++;
                                                        dropX = yPos;
                                                    }
                                                    return true;
                                                }
                                                if (sub == 0 && MMain.isTouch(RES.rects[46], xPos, yPos)) {
                                                    if (!menu.infoOn) {
                                                        menu.infoOn = true;
                                                        return true;
                                                    }
                                                }
                                                return true;
                                            }
                                        }
                                    }
                                } else if (touchType == 2) {
                                    // In tab 4 with no popup, steps over 20 units after 5 moves
                                    // scroll by twice their size, re-anchoring dropX each time.
                                    if (!menu.popOn && MMain.isTouch(RES.rects[19], xPos, yPos) && menu.subState == 4
                                            && ++touchCnt > 5) {
                                        if (dropX != yPos) {
                                            float gap = dropX - yPos;
                                            float abs = Math.abs(gap);
                                            if (abs > 20.0F) {
                                                if (0.0F < gap) {
                                                    menu.setScr((byte) 2, abs * 2.0F);
                                                    dropX = yPos;
                                                } else {
                                                    menu.setScr((byte) 3, abs * 2.0F);
                                                    dropX = yPos;
                                                }
                                            }
                                        }
                                    }
                                } else if (touchType == 1) {
                                    // Shop releases count as taps only with fewer than 10 moves.
                                    if (touchCnt < 10) {
                                        byte sub = menu.subState;
                                        if (sub == 3) {
                                            if (!menu.popOn) {
                                                if (!MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                                    // Gem shop: 15 buttons five per row, 190 apart with
                                                    // 160 between rows. Slot 0 shows ad 3 while under
                                                    // its limit, 1 to 4 buy "gem0" to "gem3", 5 to 9
                                                    // open popups 0 to 4, 10 to 12 buy runes, and 14
                                                    // closes the shop and opens the piggy bank.
                                                    for (int slot = 0; slot < 15; slot++) {
                                                        if (MMain.isTouch(RES.rects[42], xPos - slot % 5 * 190, yPos - slot / 5 * 160)) {
                                                            if (slot == 0) {
                                                                if (Data.adsWatched[3] < Data.adsLimit[3]) {
                                                                    MCanvas.game.showAds(3);
                                                                }
                                                                break;
                                                            }
                                                            if (slot < 5) {
                                                                MCanvas.game.mBillingManager.purchase("gem" + (slot - 1));
                                                                break;
                                                            }
                                                            if (slot < 10) {
                                                                menu.setPop(true, (byte) (slot - 5));
                                                                break;
                                                            }
                                                            if (slot < 13) {
                                                                MCanvas.game.mBillingManager.purchase("runes");
                                                                break;
                                                            }
                                                            if (slot == 14) {
                                                                menu.setState((byte) -1);
                                                                piggyTimer = 1;
                                                            }
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    menu.setState((byte) -1);
                                                }
                                            } else if (MMain.isTouch(MenuPop.boxRect, xPos, yPos)) {
                                                // With the piggy bank open inside this popup, its
                                                // buy button buys the current step once TOT_BANK
                                                // reaches piggyGoals[step * 2].
                                                if (piggyTimer > 0) {
                                                    if (MMain.isTouch(RES.rects[47], xPos, yPos)) {
                                                        int savings = Data.piggyGoals[MMain.PIGGY_STEP * 2];
                                                        if (MMain.TOT_BANK >= savings) {
                                                            MCanvas.game.mBillingManager.purchase("bank" + (int) MMain.PIGGY_STEP);
                                                        }
                                                    }
                                                } else {
                                                    // Potion buttons 180 apart buy 1, 2 or 3 lots. The
                                                    // cost is prices[potion + 5] times (amount + 1), and
                                                    // each lot gives 20 potions, so amount 2 costs three
                                                    // times the price for 60. After a purchase with
                                                    // potionIdx above 0, setPotionId becomes potionIdx -
                                                    // 1.
                                                    for (int amount = 0; amount < 3; amount++) {
                                                        if (MMain.isTouch(RES.rects[43], xPos - amount * 180, yPos)) {
                                                            int potion = menu.potionIdx;
                                                            byte[] potionTypes = Data.potionTypes;
                                                            if (potion < potionTypes.length) {
                                                                byte potionType = potionTypes[potion];
                                                                int[] prices = Data.itemPrice;
                                                                int priceIdx = potion + 5;
                                                                byte result = MCanvas.resetItem((byte) 1,
                                                                        prices[priceIdx] + prices[priceIdx] * amount, false, true);
                                                                if (result == 0) {
                                                                    MCanvas.resetItem(potionType, amount * 20 + 20, true, true);
                                                                    MCanvas.sndPlayer.playSound(2, false);
                                                                    if (potion > 0) {
                                                                        potion--;
                                                                        MMain.setPotionId = potion;
                                                                    }
                                                                } else {
                                                                    setLvupPop(result);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    byte selPotion = menu.potionIdx;
                                                    // rects[134] selects the shown potion for quick use,
                                                    // storing potionIdx - 1, when potionIdx is above 0.
                                                    if (MMain.isTouch(RES.rects[134], xPos, yPos) && selPotion > 0) {
                                                        MMain.setPotionId = selPotion - 1;
                                                        MCanvas.saveQuickData();
                                                    }
                                                }
                                            } else {
                                                menu.setPop(false, (byte) 0);
                                            }
                                        } else if (sub == 5) {
                                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                                menu.setState((byte) -1);
                                            } else {
                                                // Sub-tab 5 has four buttons in a 2 by 2 grid, 480
                                                // apart with 250 between rows: open box tab 4, buy
                                                // no-ads, buy the gold pass, or open the piggy bank.
                                                for (int btn = 0; btn < 4; btn++) {
                                                    if (MMain.isTouch(RES.rects[151], xPos - btn % 2 * 480, yPos - btn / 2 * 250)) {
                                                        if (btn == 0) {
                                                            menu.setSubState((byte) 4);
                                                        } else if (btn == 1) {
                                                            MCanvas.game.mBillingManager.purchase("noads");
                                                        } else if (btn == 2) {
                                                            MCanvas.game.mBillingManager.purchase("goldpass");
                                                        } else if (btn == 3) {
                                                            piggyTimer = 1;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            Box box = menu.box;
                                            byte boxState = box.state;
                                            if (boxState == 1) {
                                                if (sub <= 2) {
                                                    int chest = 0;
                                                    // Three chests 100 apart. In tabs 1 and 2, chest 0
                                                    // shows that tab's ad while under its limit instead
                                                    // of opening. openChest returns 0 on success, which
                                                    // completes tutorial 3, -1 for no message, and any
                                                    // other code for setLvupPop.
                                                    while (chest < 3) {
                                                        if (!MMain.isTouch(RES.rects[17], xPos, yPos - chest * 100)) {
                                                            chest++;
                                                            continue;
                                                        }
                                                        if (chest == 0) {
                                                            byte chestTab = menu.subState;
                                                            if (chestTab > 0) {
                                                                if (Data.adsWatched[chestTab] < Data.adsLimit[chestTab]) {
                                                                    MCanvas.game.showAds(chestTab);
                                                                }
                                                                break;
                                                            }
                                                        }
                                                        byte openResult = menu.openChest(chest, true);
                                                        if (openResult == 0) {
                                                            chkTutorialComplete(3);
                                                        } else if (openResult != -1) {
                                                            setLvupPop(openResult);
                                                        }
                                                        break;
                                                    }
                                                    // From level 20, rects[142] opens sub-tab 5 when
                                                    // chestMode is 0, or the pass popup when it is 1,
                                                    // remembering to come back to the shop.
                                                    if (MMain.isTouch(RES.rects[142], xPos, yPos) && MMain.heroLv > 19) {
                                                        int chestMode = menu.chestMode;
                                                        if (chestMode == 0) {
                                                            menu.setSubState((byte) 5);
                                                        } else if (chestMode == 1) {
                                                            menu.setState((byte) 6);
                                                            menu.setPop(true, (byte) 0);
                                                            backToShop = 3;
                                                        }
                                                    }
                                                } else if (sub == 4) {
                                                    // An open box in tab 4: for types other than 15 and
                                                    // 16, rects[60] buys "pack<boxType - 4>", so boxType 6
                                                    // buys pack2; elsewhere the tap closes the box. Both
                                                    // clear upgradeReady. Types 15 and 16 show ad 7
                                                    // instead.
                                                    if (box.alive) {
                                                        byte boxType = box.boxType;
                                                        if (boxType != 15 && boxType != 16) {
                                                            if (MMain.isTouch(RES.rects[60], xPos, yPos)) {
                                                                MCanvas.game.mBillingManager.purchase("pack" + (menu.box.boxType - 4));
                                                            } else {
                                                                menu.box.setLive(false);
                                                            }
                                                            menu.upgradeReady = false;
                                                            setUpgradeHero(0, false);
                                                        } else if (MMain.isTouch(RES.rects[60], xPos, yPos)) {
                                                            MCanvas.game.showAds(7);
                                                        } else {
                                                            menu.box.setLive(false);
                                                        }
                                                    } else if (menu.scrSpeed == 0.0F) {
                                                        if (menu.scrDir != -1) {
                                                            menu.setScr((byte) -1, 0.0F);
                                                        }
                                                        if (MMain.isTouch(RES.rects[19], xPos, yPos)) {
                                                            for (int boxIdx = 0; boxIdx < 12; boxIdx++) {
                                                                if (MMain.isTouch(RES.rects[22], xPos - boxIdx % 3 * 320,
                                                                        yPos - boxIdx / 3 * 320 - menu.scrY)) {
                                                                    if (boxIdx == 0) {
                                                                        if (Data.boxOpened[0] == 0) {
                                                                            menu.createBox((byte) (boxIdx + 3), MCanvas.midX,
                                                                                    MMain.scrH + 120);
                                                                            break;
                                                                        }
                                                                        messageBox.setWarning(R.string.warn24);
                                                                        break;
                                                                    }
                                                                    menu.createBox((byte) (boxIdx + 3), MCanvas.midX, MMain.scrH + 120);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (boxState == 2) {
                                                // Box result: the first tap clears the lucky text.
                                                // Then rects[60] after 30 frames shows the result,
                                                // marks the shop warning as seen and, below level
                                                // 20, shows the tab's popup. At exactly level 36 in
                                                // tab 4, with box 0 unopened, that box appears next.
                                                if (box.luckyText != null) {
                                                    box.luckyText = null;
                                                    System.gc();
                                                } else if (MMain.isTouch(RES.rects[60], xPos, yPos)) {
                                                    Box openedBox = menu.box;
                                                    if (openedBox.animTimer > 30) {
                                                        openedBox.initResult();
                                                        shopWarnShown = true;
                                                        if (MMain.heroLv < 20) {
                                                            byte chestTab = menu.subState;
                                                            if (chestTab == 0) {
                                                                messageBox.setPopup(2, R.string.pop2, (byte) 0);
                                                            } else if (chestTab == 1) {
                                                                messageBox.setPopup(3, R.string.pop3, (byte) 0);
                                                            } else if (chestTab == 2) {
                                                                messageBox.setPopup(4, R.string.pop4, (byte) 0);
                                                            }
                                                        } else {
                                                            if (menu.subState == 4 && Data.boxOpened[0] == 0 && MMain.heroLv == 36) {
                                                                menu.createBox((byte) 3, MCanvas.midX, MMain.scrH + 120);
                                                            }
                                                        }
                                                        menu.chkBoxLv(false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    touchCnt = 0;
                                }
                            }
                        }
                    } else if (menuState == 5) {
                        // quests
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        if (chatLock > 0 && tutoStep == 4) {
                            // Quest tutorial step 4: a release on the first row claims quest 0 of
                            // type 0 with sound and blink, and ends the step.
                            if (touchType == 1 && MMain.isTouch(RES.rects[21], xPos, yPos)) {
                                if (resetQuest(0, 0) == 0) {
                                    MCanvas.sndPlayer.playSound(2, false);
                                    MCanvas.blinkEffCnt2 = 1;
                                }
                                chatLock = fingerFlag = 0;
                            }
                        } else if (touchType == 0) {
                            // Back closes the quests and resets the scroll. Below level 19 at step
                            // 4 it says talk 12 and ends the step; from 19 on it calls
                            // setQuest(1). Both paths save.
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                                menu.scrY = 0.0F;
                                if (MMain.heroLv < 19) {
                                    if (tutoStep == 4) {
                                        setHeroTalk2(12, messageBox.getString(R.string.heroTalk12));
                                        tutoStep = -1;
                                    }
                                } else {
                                    setQuest((byte) 1);
                                }
                                MCanvas.saveGameData();
                                MCanvas.saveQuickData();
                            }
                            // A press in the list area records the scroll anchor. Otherwise the
                            // four tabs 80 apart switch the sub-tab.
                            if (MMain.isTouch(RES.rects[20], xPos, yPos)) {
                                touchCnt++;
                                dropX = yPos;
                            } else {
                                for (int tab = 0; tab < 4; tab++) {
                                    if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                        byte sub = (byte) tab;
                                        if (menu.subState != sub) {
                                            menu.setSubState(sub);
                                            return true;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 2) {
                            // Quest scroll: steps over 20 units after 5 moves scroll by one and a
                            // half times their size, so 40 becomes 60.
                            if (MMain.isTouch(RES.rects[20], xPos, yPos) && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (0.0F < gap) {
                                            menu.setScr((byte) 2, abs + abs / 2.0F);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs + abs / 2.0F);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 1) {
                            byte sub = menu.subState;
                            // Quest rows are 120 apart and offset by scrY. Sub-tabs 0, 2 and 3
                            // list 16, 10 and 15 rows and claim through resetQuest(type, row),
                            // where 0 means success. Sub-tab 0 also completes tutorial 2.
                            if (sub == 0) {
                                if (menu.scrSpeed == 0.0F) {
                                    for (int quest = 0; quest < 16; quest++) {
                                        if (MMain.isTouch(RES.rects[21], xPos, yPos - quest * 120 - menu.scrY)) {
                                            if (resetQuest(0, quest) == 0) {
                                                MCanvas.sndPlayer.playSound(2, false);
                                                MCanvas.blinkEffCnt2 = 1;
                                                chkTutorialComplete(2);
                                            }
                                            break;
                                        }
                                    }
                                }
                            } else if (sub == 1) {
                                // NPC quests: 38 rows, where status 5 is claimable. The reward
                                // adds getPercent(reward, bonus, 100) when the item2 bonus is
                                // positive. At 1000 or more popup 70 asks first, and its right
                                // button claims; smaller amounts are claimed at once. npcQuestIdx
                                // tells setNpcQuestRewards which quest.
                                for (int quest = 0; quest < 38; quest++) {
                                    if (MMain.isTouch(RES.rects[21], xPos, yPos - quest * 120 - menu.scrY)) {
                                        if (quests[quest].status == 5) {
                                            npcQuestIdx = quest;
                                            int reward = getNpcQuestReward(quest);
                                            if (reward >= 1000) {
                                                messageBox.setPopup(70, R.string.pop70, "\n\n" + reward + " + " + reward, (byte) 1);
                                            } else {
                                                setNpcQuestRewards(false);
                                            }
                                            menu.npcRewardCnt++;
                                            break;
                                        }
                                    }
                                }
                                // Help bubbles: rects[72] toggles a row's help when its status is
                                // not 0. Rows that were not hit close theirs, and a locked row's
                                // rects[85] names the earlier quest as prereqId + 1.
                                for (int quest = 0; quest < 38; quest++) {
                                    float questY = yPos - quest * 120;
                                    if (MMain.isTouch(RES.rects[72], xPos, questY - menu.scrY)) {
                                        if (quests[quest].status != 0) {
                                            quests[quest].setHelp(!quests[quest].help_on);
                                            break;
                                        }
                                    } else {
                                        if (quests[quest].help_on) {
                                            quests[quest].setHelp(false);
                                        }
                                        if (MMain.isTouch(RES.rects[85], xPos, questY - menu.scrY)) {
                                            if (quests[quest].status == 0 && quests[quest].prereqId != -1) {
                                                messageBox.setPopInsertInfo(R.string.prvQuest, quests[quest].prereqId + 1);
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else if (sub == 2) {
                                if (menu.scrSpeed == 0.0F) {
                                    for (int quest = 0; quest < 10; quest++) {
                                        if (MMain.isTouch(RES.rects[21], xPos, yPos - quest * 120 - menu.scrY)) {
                                            if (resetQuest(2, quest) == 0) {
                                                MCanvas.sndPlayer.playSound(2, false);
                                                MCanvas.blinkEffCnt2 = 1;
                                            }
                                            break;
                                        }
                                    }
                                }
                            } else if (sub == 3 && menu.scrSpeed == 0.0F) {
                                for (int quest = 0; quest < 15; quest++) {
                                    if (MMain.isTouch(RES.rects[21], xPos, yPos - quest * 120 - menu.scrY)) {
                                        if (resetQuest(3, quest) == 0) {
                                            MCanvas.sndPlayer.playSound(2, false);
                                            MCanvas.blinkEffCnt2 = 1;
                                        }
                                        break;
                                    }
                                }
                            }
                            touchCnt = 0;
                        }
                    } else if (menuState == 6) {
                        // pass
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        // Pass popup (state 6). Inside rects[116] the buy button buys the gold
                        // pass.
                        if (menu.popOn) {
                            if (touchType == 0) {
                                if (MMain.isTouch(RES.rects[116], xPos, yPos)) {
                                    if (MMain.isTouch(RES.rects[47], xPos, yPos)) {
                                        MCanvas.game.mBillingManager.purchase("goldpass");
                                    }
                                } else {
                                    // A press outside the popup closes it, scrolls to the far end
                                    // with scrX = -scrW + 200, and checks pass level 9.
                                    menu.setPop(false, (byte) 0);
                                    menu.scrX = -menu.scrW + 200.0F;
                                    menu.setScr((byte) 1, 100.0F);
                                    menu.chkPass(9, true, (int) (MCanvas.midX + 280.0F));
                                }
                            }
                        } else {
                            // While a box is shown, only rects[60] presses act: state 1 opens the
                            // package, and state 2 after 5 frames shows the result.
                            boolean boxAlive = menu.box.alive;
                            if (boxAlive) {
                                if (touchType == 0 && MMain.isTouch(RES.rects[60], xPos, yPos)) {
                                    Box box = menu.box;
                                    byte boxState = box.state;
                                    if (boxState == 1) {
                                        menu.openPackage();
                                    } else if (boxState == 2 && box.animTimer > 5) {
                                        box.initResult();
                                    }
                                }
                            } else if (touchType == 0) {
                                if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                    // Back returns to the shop when the pass menu was opened from
                                    // there. Otherwise it saves everything and clears
                                    // missionFlags[2].
                                    if (backToShop == 3) {
                                        menu.setState((byte) 3);
                                        backToShop = -1;
                                    } else {
                                        MCanvas.saveGameData();
                                        MCanvas.saveItemData();
                                        MCanvas.saveQuickData();
                                        missionFlags[2] = false;
                                        // chkRewards returning true keeps the menu open. Otherwise
                                        // it closes, and on the home map quest 0 in status 4
                                        // triggers NPC talk npc3; after level 20 with a name, task
                                        // 28 runs instead.
                                        if (!chkRewards()) {
                                            menu.setState((byte) -1);
                                            if (stageIdx == 0) {
                                                if (quests[0].status == 4) {
                                                    setNpcTalk(1, messageBox.getString(R.string.npc3));
                                                } else if (MMain.heroLv > 20 && MMain.USER_NAME != null) {
                                                    MyGame.startTask((byte) 28, "id=" + MMain.USER_NAME, null, null);
                                                }
                                            }
                                        }
                                    }
                                } else if (MMain.isTouch(RES.rects[70], xPos, yPos)) {
                                    // rects[70] opens the gold pass popup unless the pass is
                                    // owned, and rects[88] resets a finished mission or shakes the
                                    // panel.
                                    if (!MMain.GET_GOLDPASS) {
                                        menu.setPop(true, (byte) 0);
                                    }
                                } else if (MMain.isTouch(RES.rects[88], xPos, yPos)) {
                                    if (menu.missionDone) {
                                        menu.resetMission();
                                    } else {
                                        menu.shake = 1;
                                    }
                                } else if (MMain.isTouch(RES.rects[26], xPos, yPos)) {
                                    // A press in the pass track records a horizontal anchor in
                                    // startX.
                                    touchCnt++;
                                    startX = xPos;
                                }
                            } else if (touchType == 2) {
                                // Horizontal scroll after 5 moves: steps over 20 units scroll by
                                // twice their size, direction 1 when the finger moved left and 0
                                // when right. A scroll clears menu.dragged.
                                if (MMain.isTouch(RES.rects[26], xPos, yPos) && ++touchCnt > 5) {
                                    if (startX != xPos) {
                                        float gap = startX - xPos;
                                        float abs = Math.abs(gap);
                                        if (abs > 20.0F) {
                                            if (0.0F < gap) {
                                                menu.setScr((byte) 1, abs * 2.0F);
                                                startX = xPos;
                                            } else {
                                                menu.setScr((byte) 0, abs * 2.0F);
                                                startX = xPos;
                                            }
                                            menu.dragged = false;
                                        }
                                    }
                                }
                            } else if (touchType == 1) {
                                // Releases act once scrolling stops. A release just after a drag
                                // only clears menu.dragged. Pass levels sit 240 apart offset by
                                // scrX: rects[24] claims the free reward and rects[25] the gold
                                // one.
                                if (menu.scrDir == -1) {
                                    if (boxAlive) {
                                        if (MMain.isTouch(RES.rects[60], xPos, yPos)) {
                                            menu.openPackage();
                                        }
                                    } else if (menu.dragged) {
                                        menu.dragged = false;
                                    } else if (MMain.isTouch(RES.rects[26], xPos, yPos)) {
                                        for (int level = 0; level < 10; level++) {
                                            float levelX = xPos - level * 240;
                                            if (MMain.isTouch(RES.rects[24], levelX - menu.scrX, yPos)) {
                                                if (menu.chkPass(level, false, (int) xPos)) {
                                                    MCanvas.blinkEffCnt2 = 1;
                                                    MCanvas.sndPlayer.playSound(50, false);
                                                    // Claiming free level 3 without the gold pass also
                                                    // opens the pass popup. A failed gold claim without
                                                    // the pass shakes the panel.
                                                    if (!MMain.GET_GOLDPASS && level == 3) {
                                                        menu.setPop(true, (byte) 0);
                                                    }
                                                }
                                                break;
                                            }
                                            if (MMain.isTouch(RES.rects[25], levelX - menu.scrX, yPos)) {
                                                if (menu.chkPass(level, true, (int) xPos)) {
                                                    MCanvas.blinkEffCnt2 = 1;
                                                    MCanvas.sndPlayer.playSound(50, false);
                                                    break;
                                                }
                                                if (!MMain.GET_GOLDPASS) {
                                                    menu.shake = 1;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                touchCnt = 0;
                            }
                        }
                    } else if (menuState == 7) {
                        // world map
                        if (menu.lockPopTimer > 0) {
                            // World map (state 7). Any event while the lock popup timer runs only
                            // closes that popup.
                            menu.lockPopTimer = 0;
                        } else if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                // Back leaves unless menu.mapBusy is set.
                                if (!menu.mapBusy) {
                                    menu.setState((byte) -1);
                                }
                            } else if (MMain.isTouch(RES.rects[153], xPos, yPos)) {
                                // rects[153] is the home button: from a battle stage once STAGE_NO
                                // is above 8, it closes the map, stops auto battle, dismounts, and
                                // moves to stage 0 entering from side 4.
                                if (stageIdx > 0 && MMain.STAGE_NO > 8) {
                                    menu.setState((byte) -1);
                                    enterDir = 4;
                                    autoBattle = false;
                                    menuBtnCnt = 5;
                                    if (MMain.RIDER_NO != -1 && MMain.GET_ON) {
                                        setRider(false);
                                    }
                                    moveStage(0, (byte) 4);
                                }
                            } else {
                                // Any other press resets the move count and anchors a horizontal
                                // swipe.
                                touchCnt = 0;
                                startX = xPos;
                            }
                        } else if (touchType == 2) {
                            touchCnt++;
                        } else if (touchType == 1) {
                            // Swipe: more than 5 moves and over 20 units pages the map by 180
                            // while no scroll is running. A leftward finger (gap above 0) uses
                            // direction 1.
                            if (touchCnt > 5) {
                                if (startX != xPos) {
                                    float gap = startX - xPos;
                                    if (Math.abs(gap) > 20.0F) {
                                        if (menu.scrDir == -1) {
                                            if (0.0F < gap) {
                                                menu.setScr((byte) 1, 180.0F);
                                                startX = xPos;
                                            } else {
                                                menu.setScr((byte) 0, 180.0F);
                                                startX = xPos;
                                            }
                                        }
                                    }
                                }
                            } else if (MMain.DEBUG_VER) {
                                // With DEBUG_VER, a tapped stage is entered without the canEnter
                                // check.
                                int stageNo = menu.getStageNo(xPos, yPos);
                                if (stageNo != -1) {
                                    menu.setPop(false, (byte) 0);
                                    menu.setState((byte) -1);
                                    enterDir = 4;
                                    autoBattle = false;
                                    menuBtnCnt = 5;
                                    if (MMain.RIDER_NO != -1 && MMain.GET_ON) {
                                        setRider(false);
                                    }
                                    moveStage(stageNo, (byte) 4);
                                }
                            } else if (menu.mapPos <= menu.mapLimit) {
                                int stageNo = menu.getStageNo(xPos, yPos);
                                if (stageNo != -1) {
                                    int enterResult = canEnter(stageNo);
                                    if (enterResult == 0) {
                                        menu.setState((byte) -1);
                                        enterDir = 4;
                                        autoBattle = false;
                                        menuBtnCnt = 5;
                                        if (MMain.RIDER_NO != -1 && MMain.GET_ON) {
                                            setRider(false);
                                        }
                                        moveStage(stageNo, (byte) 4);
                                    } else {
                                        menu.setLockPop((int) xPos, (int) yPos, stageNo);
                                        if (enterResult == 10) {
                                            messageBox.setPopInfo(R.string.pinfo11);
                                        }
                                    }
                                }
                            } else {
                                messageBox.setWarning(R.string.warn31);
                            }
                        }
                    } else if (menuState == 18) {
                        // daily check and hero club
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        // Daily check and club screen: while the gift animation runs, presses only
                        // skip it.
                        if (giftAnimCnt == 0) {
                            if (touchType == 0) {
                                Box box = menu.box;
                                if (!box.alive) {
                                    // Two tabs 80 apart switch between the reward sheets when no
                                    // box is open.
                                    for (int tab = 0; tab < 2; tab++) {
                                        if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                            byte sub = (byte) tab;
                                            if (menu.subState != sub) {
                                                menu.setSubState(sub);
                                                break;
                                            }
                                        }
                                    }
                                    if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                        // Back hides the club view unless a club purchase is
                                        // pending. Otherwise, unless chkRewards holds the menu, it
                                        // opens the event invitation when event 3 is active with
                                        // EVENT_STATE 0, or closes. It always saves, clears the
                                        // description box and returns.
                                        if (menu.clubShow) {
                                            if (!clubPending) {
                                                menu.setClubShow(false);
                                            }
                                        } else {
                                            if (!chkRewards()) {
                                                if (Data.serverFlags[3] && MMain.EVENT_STATE == 0) {
                                                    menu.setState((byte) 30);
                                                    createFlower();
                                                } else {
                                                    menu.setState((byte) -1);
                                                }
                                            }
                                            MCanvas.saveGameData();
                                            MCanvas.saveItemData();
                                            MCanvas.saveQuickData();
                                        }
                                        menu.setBoxDec(null, -1, -1.0F, -1.0F, false);
                                        return true;
                                    }
                                    if (MMain.isTouch(RES.rects[86], xPos, yPos)) {
                                        // Club button without the club: with the club view up, a
                                        // pending purchase grants GET_HEROCLUB, hides the view and
                                        // opens its popup; otherwise it starts purchase
                                        // "heroclub".
                                        if (!MMain.GET_HEROCLUB) {
                                            if (menu.clubShow) {
                                                menu.setBoxDec(null, -1, -1.0F, -1.0F, false);
                                                if (clubPending) {
                                                    MMain.GET_HEROCLUB = true;
                                                    MCanvas.saveItemData();
                                                    MCanvas.sndPlayer.playSound(47, false);
                                                    createFlower();
                                                    menu.setClubShow(false);
                                                    clubPending = false;
                                                    menu.setPop(true, (byte) 0);
                                                    return true;
                                                }
                                                MCanvas.game.mBillingManager.purchase("heroclub");
                                                return true;
                                            }
                                        }
                                        return true;
                                    }
                                    // Days sit in four rows of seven, 142 apart with 120 between
                                    // rows, so day 9 is column 2 of row 1. The current day
                                    // (isDDay) claims. Other days toggle a description box for ids
                                    // above 40, at an x clamped to midX + 360 and 250 above the
                                    // tap.
                                    int rewarded = 0;
                                    for (int day = 0; day < 28; day++) {
                                        if (MMain.isTouch(RES.rects[40], xPos - day % 7 * 142, yPos - day / 7 * 120)) {
                                            dailyRewardIdx = Data.dailyRewards[menu.subState][day];
                                            if (menu.isDDay(day)) {
                                                menu.setDailyReward(dailyRewardIdx, day);
                                                MCanvas.blinkEffCnt = 1;
                                                chkTutorialComplete(10);
                                                rewarded = 1;
                                            }
                                            if (rewarded == 0) {
                                                if (menu.boxDecOn) {
                                                    menu.setBoxDec(null, -1, -1.0F, -1.0F, false);
                                                    MCanvas.sndPlayer.playSound(41, false);
                                                } else if (dailyRewardIdx > 40) {
                                                    int decX = (int) xPos;
                                                    float midX = MCanvas.midX;
                                                    if (decX > 360.0F + midX) {
                                                        decX = (int) midX + 360;
                                                    }
                                                    menu.setBoxDec(MMain.getBoxDec(dailyRewardIdx - 43), dailyRewardIdx - 40, decX,
                                                            (int) yPos - 250, true);
                                                    MCanvas.sndPlayer.playSound(40, false);
                                                } else {
                                                    menu.setBoxDec(null, -1, -1.0F, -1.0F, false);
                                                }
                                            }
                                        }
                                    }
                                    return true;
                                }
                                byte boxState = box.state;
                                // Box open: types below 3 open with (dailyRewardIdx - 30) % 3 + 1,
                                // so 34 gives 2. Other types open as packages, and in state 2
                                // after 5 frames a press shows the result.
                                if (boxState == 1) {
                                    if (box.boxType < 3) {
                                        box.initOpen((byte) ((dailyRewardIdx - 30) % 3 + 1), 1);
                                    } else {
                                        menu.openPackage();
                                    }
                                } else if (boxState == 2 && box.animTimer > 5) {
                                    box.initResult();
                                }
                            }
                        } else if (touchType == 0 && MMain.isTouch(RES.rects[145], xPos, yPos)) {
                            // A press on rects[145] advances the gift animation in the same three
                            // steps as the play screen, without any reward action.
                            if (giftAnimCnt < giftAnimEnd - 15) {
                                giftAnimCnt = giftAnimEnd - 15;
                            } else if (giftAnimCnt < giftAnimEnd) {
                                giftAnimCnt = giftAnimEnd;
                            } else {
                                giftAnimCnt = 0;
                            }
                        }
                    } else if (menuState == 13) {
                        boolean popOn = menu.popOn;
                        // Info menu (state 13): while its popup is open, any release closes it.
                        if (popOn) {
                            if (touchType == 1) {
                                menu.setPop(false, (byte) 0);
                            }
                        } else if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                            } else if (MMain.isTouch(RES.rects[19], xPos, yPos)) {
                                touchCnt++;
                                dropX = yPos;
                            }
                        } else if (touchType == 2) {
                            // The list scrolls in every sub-tab except 3, with steps over 20 units
                            // after 5 moves scrolling by twice their size.
                            if (menu.subState != 3 && MMain.isTouch(RES.rects[19], xPos, yPos) && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (0.0F < gap) {
                                            menu.setScr((byte) 2, abs * 2.0F);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs * 2.0F);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 1) {
                            infoPick: {
                                // Releases act once scrolling stops. There are four tabs 80 apart,
                                // and entries four per row, 210 apart with 220 between rows,
                                // offset by scrY. A hit opens that entry's popup.
                                if (menu.scrDir == -1) {
                                    if (!popOn) {
                                        for (int tab = 0; tab < 4; tab++) {
                                            if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                                byte sub = (byte) tab;
                                                if (menu.subState != sub) {
                                                    menu.setSubState(sub);
                                                    break;
                                                }
                                            }
                                        }
                                        for (int info = 0; info < menu.infoCnt; info++) {
                                            if (MMain.isTouch(RES.rects[35], xPos - info % 4 * 210, yPos - info / 4 * 220 - menu.scrY)) {
                                                menu.setPop(true, (byte) info);
                                                break infoPick;
                                            }
                                        }
                                        break infoPick;
                                    }
                                    if (!MMain.isTouch(MenuPop.boxRect, xPos, yPos)) {
                                        menu.setPop(false, menu.subState);
                                    }
                                }
                            }
                            touchCnt = 0;
                        }
                    } else if (menuState == 8) {
                        if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                // Back returns to menu state 28 when this menu was opened from
                                // there, and clears that mark.
                                if (menu.fromBoss) {
                                    menu.setState((byte) 28);
                                    menu.fromBoss = false;
                                } else {
                                    menu.setState((byte) -1);
                                }
                            } else if (MMain.isTouch(RES.rects[20], xPos, yPos)) {
                                dropX = yPos;
                            } else {
                                // Three tabs 80 apart switch sub-tabs, and switching returns at
                                // once.
                                for (int tab = 0; tab < 3; tab++) {
                                    if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                        byte sub = (byte) tab;
                                        if (menu.subState != sub) {
                                            menu.setSubState(sub);
                                            return true;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 2 && MMain.isTouch(RES.rects[19], xPos, yPos) && ++touchCnt > 5) {
                            if (dropX != yPos) {
                                float gap = dropX - yPos;
                                float abs = Math.abs(gap);
                                if (abs > 20.0F) {
                                    if (0.0F < gap) {
                                        menu.setScr((byte) 2, abs * 2.0F);
                                        dropX = yPos;
                                    } else {
                                        menu.setScr((byte) 3, abs * 2.0F);
                                        dropX = yPos;
                                    }
                                }
                            }
                        }
                    } else if (menuState == 11) {
                        // rankings
                        if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                                menu.scrY = 0.0F;
                            } else {
                                // Rankings: outside the list, three rank tabs 210 apart change
                                // menu.rankTab, and picking tab 1 starts task 30. Three side tabs
                                // 80 apart change the sub-tab. A press inside the list records the
                                // scroll anchor.
                                if (!MMain.isTouch(RES.rects[57], xPos, yPos)) {
                                    for (int tab = 0; tab < 3; tab++) {
                                        if (MMain.isTouch(RES.rects[56], xPos - tab * 210, yPos)) {
                                            byte rankTab = (byte) tab;
                                            if (menu.rankTab != rankTab) {
                                                menu.rankTab = rankTab;
                                                if (tab == 1) {
                                                    MyGame.startTask((byte) 30, null, null, null);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    for (int tab = 0; tab < 3; tab++) {
                                        if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                            byte sub = (byte) tab;
                                            if (menu.subState != sub) {
                                                menu.setSubState(sub);
                                                return true;
                                            }
                                        }
                                    }
                                    return true;
                                }
                                touchCnt++;
                                dropX = yPos;
                            }
                        } else if (touchType == 2) {
                            // Rankings scroll by twice the step size after 5 moves when a step
                            // passes 20 units.
                            if (MMain.isTouch(RES.rects[57], xPos, yPos) && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (0.0F < gap) {
                                            menu.setScr((byte) 2, abs * 2.0F);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs * 2.0F);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 1) {
                            touchCnt = 0;
                        }
                    } else if (menuState == 9) {
                        // arena
                        if (menu.popOn) {
                            // Arena (state 9): with its popup open, any touch action counts.
                            // Inside, main sells and sub equips glove selectedItem when it is in
                            // range and owned. Outside, the popup closes.
                            if (MMain.isTouch(MenuPop.boxRect, xPos, yPos)) {
                                if (MMain.isTouch(MenuPop.iconRes, xPos, yPos)) {
                                    if (menu.pop.saleItem()) {
                                        MCanvas.blinkEffCnt2 = 1;
                                    }
                                } else if (MMain.isTouch(MenuPop.costRes, xPos, yPos)) {
                                    byte glove = selectedItem;
                                    if (-1 < glove) {
                                        byte[] gloves = Data.gloveTot;
                                        if (glove < gloves.length && gloves[glove] > 0) {
                                            MMain.GLOVE_NO = glove;
                                        }
                                    }
                                }
                            } else {
                                menu.setPop(false, (byte) 0);
                            }
                        } else if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                            } else if (MMain.isTouch(RES.rects[20], xPos, yPos)) {
                                touchCnt++;
                                dropX = yPos;
                            } else {
                                for (int tab = 0; tab < 2; tab++) {
                                    if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                        byte sub = (byte) tab;
                                        if (menu.subState != sub) {
                                            menu.setSubState(sub);
                                            return true;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 2) {
                            // In sub-tab 1 every move inside the list shifts scrY directly by the
                            // step plus 2 in the same direction, with no drag threshold.
                            if (MMain.isTouch(RES.rects[20], xPos, yPos)) {
                                if (menu.subState == 1) {
                                    touchCnt++;
                                    if (dropX != yPos) {
                                        float gap = dropX - yPos;
                                        if (0.0F < gap) {
                                            menu.scrY -= gap + 2;
                                            dropX = yPos;
                                        } else {
                                            menu.scrY -= gap - 2;
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 1) {
                            if (touchCnt < 10) {
                                byte sub = menu.subState;
                                if (sub == 0) {
                                    // Rolling the dice needs diceTimer at 0. The roll sets it to
                                    // getRandomInt(50) + 30, so a draw of 10 gives 40.
                                    if (MMain.isTouch(RES.rects[60], xPos, yPos) && diceTimer == 0) {
                                        diceTimer = MMain.getRandomInt(50) + 30;
                                        MCanvas.sndPlayer.playSound(50, false);
                                    }
                                } else if (sub == 1) {
                                    // Six reward rows 110 apart, offset by scrY. An affordable
                                    // reward is stored in selectedItem and asked about through
                                    // popup 25; an unaffordable one opens its info popup.
                                    for (int reward = 0; reward < 6; reward++) {
                                        if (MMain.isTouch(RES.rects[21], xPos, yPos - reward * 110 - menu.scrY)) {
                                            if (MMain.ARENA_SCORE >= Data.arenaCost[reward]) {
                                                selectedItem = (byte) reward;
                                                messageBox.setPopup(25, R.string.pop25, (byte) 1);
                                                break;
                                            }
                                            menu.setPop(true, (byte) reward);
                                            break;
                                        }
                                    }
                                }
                            }
                            touchCnt = 0;
                        }
                    } else if (menuState == 10) {
                        // raids
                        if (touchType == 0) {
                            // Leaving the raid menu stops the sound and cancels any raid wait.
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                                MCanvas.sndPlayer.stop();
                                MMain.RADE_WAITING = false;
                            } else if (MMain.isTouch(RES.rects[20], xPos, yPos)) {
                                touchCnt++;
                                dropX = yPos;
                            }
                        } else if (touchType == 2) {
                            // Raid list scroll by twice the step size after 5 moves once a step
                            // passes 20 units.
                            if (MMain.isTouch(RES.rects[20], xPos, yPos) && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (0.0F < gap) {
                                            menu.setScr((byte) 2, abs * 2.0F);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs * 2.0F);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 1) {
                            if (touchCnt < 10) {
                                // Raid rows sit 110 apart, offset by scrY, and the last entry of
                                // Data.raids is not listed.
                                for (int raid = 0; raid < Data.raids.length - 1; raid++) {
                                    if (MMain.isTouch(RES.rects[98], xPos, yPos - raid * 110 - menu.scrY)) {
                                        // A tap acts only on the row already selected in
                                        // menu.raidSel. With a key and outside special mode, it
                                        // starts waiting once, counting CUR_RADE and stamping
                                        // raidTime. Without keys it shows warning 15.
                                        if (raid == menu.raidSel) {
                                            if (MMain.TOT_RADEKEY > 0) {
                                                if (specialMode) {
                                                    messageBox.setWarning(R.string.warn13);
                                                    break;
                                                }
                                                if (!MMain.RADE_WAITING) {
                                                    MMain.RADE_WAITING = true;
                                                    MMain.CUR_RADE++;
                                                    raidIdx = raid;
                                                    menu.raidTime = MMain.getCurTime();
                                                    MCanvas.sndPlayer.playSound(50, false);
                                                }
                                                break;
                                            }
                                            messageBox.setWarning(R.string.warn15);
                                        }
                                        break;
                                    }
                                }
                            }
                            touchCnt = 0;
                        }
                    } else if (menuState == 12) {
                        // mail
                        if (touchType == 0) {
                            // Mail (state 12): while no box is open, back closes the menu and a
                            // press in the list records the scroll anchor.
                            if (!menu.box.alive) {
                                if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                    menu.setState((byte) -1);
                                } else if (MMain.isTouch(RES.rects[20], xPos, yPos)) {
                                    touchCnt++;
                                    dropX = yPos;
                                }
                            }
                        } else if (touchType == 2) {
                            // Mail scrolls only with more than 4 posts, by one and a half times
                            // the step once it passes 20 units.
                            if (menu.postCnt > 4 && MMain.isTouch(RES.rects[20], xPos, yPos) && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (0.0F < gap) {
                                            menu.setScr((byte) 2, abs + abs / 2.0F);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs + abs / 2.0F);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 1) {
                            // A release with a mail box open: state 1 opens the package, and state
                            // 2 after 5 frames shows the result, then opens menu state 4 for box
                            // type 5 and the equipment menu for other types.
                            Box box = menu.box;
                            if (box.alive) {
                                byte boxState = box.state;
                                if (boxState == 1) {
                                    menu.openPackage();
                                } else if (boxState == 2 && box.animTimer > 5) {
                                    box.initResult();
                                    if (menu.box.boxType == 5) {
                                        menu.setState((byte) 4);
                                    } else {
                                        menu.setState((byte) 2);
                                    }
                                }
                            } else {
                                // Mail rows sit 105 apart, offset by scrY, once scrolling stops.
                                // An unreceived post is stored in curPost and starts task 13 with
                                // the user id and post number, but only while the network is not
                                // busy.
                                if (menu.scrSpeed == 0.0F) {
                                    for (int post = 0; post < menu.postCnt; post++) {
                                        if (MMain.isTouch(RES.rects[58], xPos, yPos - post * 105 - menu.scrY)) {
                                            Post[] posts = menu.posts;
                                            if (posts != null && posts[post] != null && !posts[post].selected
                                                    && !MyGame.network.connected) {
                                                menu.curPost = posts[post];
                                                MyGame.startTask((byte) 13, "id=" + MMain.USER_ID, "num=" + menu.posts[post].num,
                                                        null);
                                                break;
                                            }
                                        }
                                    }
                                }
                                touchCnt = 0;
                            }
                        }
                    } else if (menuState == 22) {
                        // settings
                        if (touchType == 0) {
                            // Settings (state 22) react to presses only.
                            if (menu.tutoBlink > 0) {
                                menu.tutoBlink = 1;
                            }
                            if (shopAnimCnt > 0 && 30 < shopAnimCnt && shopAnimCnt < 92) {
                                shopAnimCnt = 92;
                            }
                            // The auto-pass popup buys "autopass" from its button inside
                            // rects[116]. A press elsewhere closes it.
                            if (menu.popOn) {
                                if (MMain.isTouch(RES.rects[116], xPos, yPos)) {
                                    if (MMain.isTouch(RES.rects[47], xPos, yPos)) {
                                        MCanvas.game.mBillingManager.purchase("autopass");
                                    }
                                } else {
                                    menu.setPop(false, (byte) 0);
                                }
                            } else {
                                if (!MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                    // Three tabs 80 apart switch the sub-tab before that sub-tab's
                                    // own buttons are checked.
                                    for (int tab = 0; tab < 3; tab++) {
                                        if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                            byte sub = (byte) tab;
                                            if (menu.subState != sub) {
                                                menu.setSubState(sub);
                                                break;
                                            }
                                        }
                                    }
                                    byte sub = menu.subState;
                                    if (sub == 0) {
                                        // Six toggles 80 apart flip between 0 and 1 and are saved.
                                        // Turning option 3 on vibrates; turning option 4 off stops
                                        // the sound; turning option 5 off on stage 0 plays sound
                                        // 50.
                                        for (int option = 0; option < 6; option++) {
                                            if (MMain.isTouch(RES.rects[67], xPos, yPos - option * 80)) {
                                                byte[] options = Data.options;
                                                if (options[option] == 0) {
                                                    options[option] = 1;
                                                    if (option == 3) {
                                                        setVib(12);
                                                    }
                                                } else {
                                                    options[option] = 0;
                                                    if (option == 4) {
                                                        MCanvas.sndPlayer.stop();
                                                    } else if (option == 5 && stageIdx == 0) {
                                                        MCanvas.sndPlayer.playSound(50, false);
                                                    }
                                                }
                                                MCanvas.saveOptData();
                                            }
                                        }
                                        return true;
                                    }
                                    if (sub == 1) {
                                        // Sub-tab 1 has two buttons 220 apart, for popups 58 and
                                        // 60, and four link buttons 180 apart that open Data.links
                                        // through VIEW intents.
                                        for (int btn = 0; btn < 2; btn++) {
                                            if (MMain.isTouch(RES.rects[92], xPos - btn * 220, yPos)) {
                                                if (btn == 0) {
                                                    messageBox.setPopup(58, R.string.pop58, (byte) 1);
                                                } else {
                                                    messageBox.setPopup(60, R.string.pop60, (byte) 1);
                                                }
                                            }
                                        }
                                        for (int link = 0; link < 4; link++) {
                                            if (MMain.isTouch(RES.rects[79], xPos - link * 180, yPos)) {
                                                Intent intent = new Intent("android.intent.action.VIEW");
                                                intent.setData(Uri.parse(Data.links[link]));
                                                ((Activity) MMain.appContext).startActivity(intent);
                                            }
                                        }
                                        return true;
                                    }
                                    if (sub == 2) {
                                        // On timed auto without the pass, rects[80] shows ad 5
                                        // while autoOpts[0] is 0, and rects[139] opens the pass
                                        // popup.
                                        if (!MMain.GET_AIPASS && MMain.AUTO_TIME != -1L) {
                                            if (MMain.isTouch(RES.rects[80], xPos, yPos)) {
                                                if (Data.autoOpts[0] == 0) {
                                                    MCanvas.game.showAds(5);
                                                }
                                            } else if (MMain.isTouch(RES.rects[139], xPos, yPos)) {
                                                menu.setPop(true, (byte) 0);
                                            }
                                        }
                                        // Five auto options 70 apart, from heroLv 19. With
                                        // AUTO_TIME 0, no pass and the option at 0, the panel
                                        // shakes. Otherwise option values cycle: 1 becomes 2, 2
                                        // becomes 1, and 0 becomes 2.
                                        for (int option = 0; option < 5; option++) {
                                            if (MMain.isTouch(RES.rects[78], xPos, yPos - option * 70)) {
                                                if (MMain.heroLv < 19) {
                                                    messageBox.setPopInsertInfo(R.string.unlock, "Lv.20");
                                                } else if (MMain.AUTO_TIME == 0L && Data.autoOpts[option] == 0
                                                        && !MMain.GET_AIPASS) {
                                                    if (MMain.AUTO_TIME == -1L) {
                                                        Data.autoOpts[option] = 2;
                                                        MMain.ON_AUTO = true;
                                                    } else {
                                                        menu.shake = 1;
                                                    }
                                                } else {
                                                    byte[] autoOpts = Data.autoOpts;
                                                    if (autoOpts[option] == 1) {
                                                        autoOpts[option] = 2;
                                                    } else if (autoOpts[option] == 2) {
                                                        autoOpts[option] = 1;
                                                    } else {
                                                        autoOpts[option] = 2;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    return true;
                                }
                                // The back button ends here. The first exit stamps AUTO_TIME while
                                // it is still -1 and saves, then the menu closes and the options
                                // are saved.
                                if (MMain.AUTO_TIME == -1L) {
                                    MMain.AUTO_TIME = MMain.getCurTime();
                                    MCanvas.saveGameData();
                                    MCanvas.saveEtcData(true);
                                    autoDelay = 300;
                                }
                                menu.setState((byte) -1);
                                MCanvas.saveOptData(true);
                                autoDelay = 20;
                            }
                        }
                    } else if (menuState == 14) {
                        // engineering and mounts
                        if (MenuPop.makeRiderCnt <= 0) {
                            if (touchType == 0) {
                                if (!menu.popOn) {
                                    // A press with no popup counts toward the move count and
                                    // anchors a scroll. Two tabs 80 apart reset the selection to 0
                                    // when they change the sub-tab.
                                    touchCnt++;
                                    dropX = yPos;
                                    for (int tab = 0; tab < 2; tab++) {
                                        if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                            if (menu.subState != tab) {
                                                menu.setSubState((byte) tab);
                                                menu.setSelect(0);
                                            }
                                        }
                                    }
                                    if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                        menu.setState((byte) -1);
                                    }
                                }
                            } else if (touchType == 2) {
                                // Scroll inside rects[114] after 5 moves, by the step size once a
                                // step passes 20 units.
                                if (MMain.isTouch(RES.rects[114], xPos, yPos) && ++touchCnt > 5) {
                                    if (dropX != yPos) {
                                        float gap = dropX - yPos;
                                        float abs = Math.abs(gap);
                                        if (abs > 20.0F) {
                                            if (0.0F < gap) {
                                                menu.setScr((byte) 2, abs);
                                                dropX = yPos;
                                            } else {
                                                menu.setScr((byte) 3, abs);
                                                dropX = yPos;
                                            }
                                        }
                                    }
                                }
                            } else if (touchType == 1) {
                                if (menu.popOn) {
                                    if (MMain.isTouch(MenuPop.boxRect, xPos, yPos)) {
                                        // Popup main button: sub-tab 1 checks canMakeRider(selIdx)
                                        // and sub-tab 0 checks eng.chkMake(). A nonzero result
                                        // shows popup 87 for code 6 and setLvupPop for the others.
                                        if (MMain.isTouch(MenuPop.iconRes, xPos, yPos)) {
                                            byte sub = menu.subState;
                                            byte makeResult;
                                            if (sub == 1) {
                                                makeResult = menu.canMakeRider(menu.selIdx);
                                            } else if (sub == 0) {
                                                makeResult = menu.eng.chkMake();
                                            } else {
                                                makeResult = 0;
                                            }
                                            if (makeResult != 0) {
                                                if (makeResult == 6) {
                                                    messageBox.setPopup(87, R.string.pop87, (byte) 1);
                                                } else {
                                                    setLvupPop(makeResult);
                                                }
                                            }
                                        } else if (MMain.isTouch(MenuPop.costRes, xPos, yPos)) {
                                            // Popup sub button: riding blocks it with warning 17.
                                            // Below level 40 an owned item asks through popup 27.
                                            // Without a name popup 83 shows. Otherwise the auction
                                            // opens in mode 1, on sub-tab 4 for mounts and 0 for
                                            // engineering.
                                            if (MMain.GET_ON) {
                                                messageBox.setWarning(R.string.warn17);
                                            } else if (MMain.heroLv < 40) {
                                                byte sub = menu.subState;
                                                if (sub == 1) {
                                                    if (Data.totRider[menu.selIdx] > 0) {
                                                        messageBox.setPopup(27, R.string.pop27, (byte) 1);
                                                    }
                                                } else if (sub == 0 && Data.extraFlags[menu.selIdx + 5] > 0) {
                                                    messageBox.setPopup(27, R.string.pop27, (byte) 1);
                                                }
                                            } else if (MMain.USER_NAME == null) {
                                                messageBox.setPopup(83, R.string.pop83, (byte) 1);
                                            } else {
                                                menu.setState((byte) 20);
                                                menu.auction.start((byte) 1);
                                                if (menu.subState == 1) {
                                                    menu.setSubState((byte) 4);
                                                } else {
                                                    menu.setSubState((byte) 0);
                                                }
                                            }
                                        }
                                    } else {
                                        riderPopState = 0;
                                        menu.setPop(false, (byte) 0);
                                        popupOn = false;
                                    }
                                } else {
                                    // rects[48] opens the popup for the selected entry. Mounts
                                    // need heroLv 119, shown as Lv.120.
                                    if (MMain.isTouch(RES.rects[48], xPos, yPos)) {
                                        if (menu.subState == 1) {
                                            if (MMain.heroLv < 119) {
                                                messageBox.setPopInsertInfo(R.string.unlock, "Lv.120");
                                            } else {
                                                menu.setPop(true, (byte) menu.selIdx);
                                            }
                                        } else {
                                            menu.setPop(true, (byte) menu.selIdx);
                                        }
                                    }
                                    if (touchCnt < 10) {
                                        if (menu.openCnt > 10) {
                                            byte sub = menu.subState;
                                            // Mounts: six slots three per row, 160 apart.
                                            // rects[49] rides an owned mount, refusing while
                                            // riding, and saves; for an unowned mount it buys
                                            // "mount<selIdx>".
                                            if (sub == 1) {
                                                if (!MMain.isTouch(RES.rects[49], xPos, yPos)) {
                                                    for (int slot = 0; slot < 6; slot++) {
                                                        if (MMain.isTouch(RES.rects[50], xPos - slot % 3 * 160, yPos - slot / 3 * 160)) {
                                                            menu.setSelect(slot);
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    int rider = menu.selIdx;
                                                    if (Data.totRider[rider] > 0) {
                                                        if (MMain.GET_ON) {
                                                            messageBox.setWarning(R.string.warn17);
                                                        } else {
                                                            MMain.RIDER_NO = (byte) rider;
                                                            hero.setRiderBody();
                                                            createRider(false);
                                                            MCanvas.saveGameData();
                                                        }
                                                    } else {
                                                        MCanvas.game.mBillingManager.purchase("mount" + menu.selIdx);
                                                    }
                                                }
                                            } else if (sub == 0) {
                                                // Engineering: 15 slots three per row, 160 apart,
                                                // offset by scrY. rects[49] applies the entry
                                                // through set(); entries of kind 1 also create a
                                                // robot. When set() fails and the level is reached,
                                                // ad 24 shows.
                                                if (!MMain.isTouch(RES.rects[49], xPos, yPos)) {
                                                    for (int slot = 0; slot < 15; slot++) {
                                                        if (MMain.isTouch(RES.rects[50], xPos - slot % 3 * 160,
                                                                yPos - slot / 3 * 160 - menu.scrY)) {
                                                            (menu.eng = engineerings[slot]).chkSet();
                                                            menu.setSelect(slot);
                                                            break;
                                                        }
                                                    }
                                                } else if (menu.eng.set()) {
                                                    if (menu.eng.kind == 1) {
                                                        createRobot(hero, menu.selIdx);
                                                    }
                                                } else if (MMain.heroLv >= menu.eng.reqHeroLv) {
                                                    MCanvas.game.showAds(24);
                                                }
                                            }
                                        }
                                    }
                                }
                                touchCnt = 0;
                            }
                        }
                    } else if (menuState == 17) {
                        // events and notices
                        if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                // Back from events: on STAGE_NO 0 it closes. From the list it
                                // closes and clears eventShown, and from an open notice it returns
                                // to the list.
                                if (MMain.STAGE_NO == 0) {
                                    menu.setState((byte) -1);
                                } else if (menu.noticeIdx == -1) {
                                    menu.setState((byte) -1);
                                    eventShown = false;
                                } else {
                                    menu.noticeIdx = -1;
                                }
                            } else if (MMain.isTouch(RES.rects[61], xPos, yPos)) {
                                // rects[61] anchors a horizontal drag of the event banner and
                                // rects[62] a vertical list scroll. Two tabs 80 apart switch
                                // sub-tabs.
                                touchCnt++;
                                startX = xPos;
                            } else if (MMain.isTouch(RES.rects[62], xPos, yPos)) {
                                touchCnt++;
                                dropX = yPos;
                            } else {
                                for (int tab = 0; tab < 2; tab++) {
                                    if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                        if (menu.subState != tab) {
                                            menu.setSubState((byte) tab);
                                            return true;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 2) {
                            if (MMain.isTouch(RES.rects[61], xPos, yPos)) {
                                // The banner drag moves scrX by the step plus 2 in the same
                                // direction after 5 moves, and remembers the direction in scrDirX.
                                if (++touchCnt > 5) {
                                    if (startX != xPos) {
                                        float gap = startX - xPos;
                                        if (0.0F < gap) {
                                            menu.scrX -= gap + 2;
                                            startX = xPos;
                                            menu.scrDirX = 1;
                                        } else {
                                            menu.scrX -= gap - 2;
                                            startX = xPos;
                                            menu.scrDirX = 0;
                                        }
                                    }
                                }
                            } else if (MMain.isTouch(RES.rects[62], xPos, yPos) && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (0.0F < gap) {
                                            menu.setScr((byte) 2, abs + abs / 2.0F);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs + abs / 2.0F);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 1) {
                            // With eventLock 0, sub-tab 0 taps open the banner link (-1) or an
                            // event row, rows 150 apart offset by scrY once scrolling stops. A
                            // longer drag on the banner calls scrEvent with scrDirX. Sub-tab 1
                            // opens a notice, rows 90 apart.
                            if (menu.eventLock == 0) {
                                if (menu.subState == 0) {
                                    if (touchCnt < 10) {
                                        if (MMain.isTouch(RES.rects[64], xPos, yPos)) {
                                            menu.setEventLink(-1);
                                        } else if (menu.scrSpeed == 0.0F) {
                                            for (int event2 = 0; event2 < menu.eventCnt; event2++) {
                                                if (MMain.isTouch(RES.rects[63], xPos, yPos - event2 * 150 - menu.scrY)) {
                                                    menu.setEventLink(event2);
                                                    break;
                                                }
                                            }
                                        }
                                    } else if (MMain.isTouch(RES.rects[61], xPos, yPos)) {
                                        menu.scrEvent(menu.scrDirX);
                                    }
                                } else if (menu.noticeIdx == -1) {
                                    for (int notice = 0; notice < menu.noticeCnt + menu.eventNoticeCnt; notice++) {
                                        if (MMain.isTouch(RES.rects[66], xPos, yPos - notice * 90)) {
                                            menu.noticeIdx = notice;
                                            break;
                                        }
                                    }
                                }
                            }
                            touchCnt = 0;
                        }
                    } else if (menuState == 19) {
                        // costume
                        if (chatLock > 0 && tutoStep == 0) {
                            if (MMain.isTouch(RES.rects[73], xPos, yPos)) {
                                menu.setCostume(0, true);
                                chatLock = fingerFlag = 0;
                            }
                        } else if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                                // Leaving resets costumeTouches, and exactly 10 taps on costume
                                // 8's second area first call changeToMySunHead.
                                if (costumeTouches == 10) {
                                    hero.anim.changeToMySunHead();
                                }
                                costumeTouches = 0;
                            } else if (MMain.isTouch(RES.rects[142], xPos, yPos)) {
                                // rects[142] shows ad 23 for an unowned costume whose costumeLv
                                // has been reached.
                                if (Data.getCostume[menu.costumeIdx] == 0 && menu.costumeLv <= MMain.heroLv - 1) {
                                    MCanvas.game.showAds(23);
                                }
                            } else {
                                if (!MMain.isTouch(RES.rects[47], xPos, yPos)) {
                                    // Nine costumes three per row, 120 apart. rects[73] calls
                                    // setCostume(i, true), rects[74] calls setCostume(i, false),
                                    // and taps outside both do nothing.
                                    for (int costume = 0; costume < 9; costume++) {
                                        float costumeX = xPos - costume % 3 * 120;
                                        float costumeY = yPos - costume / 3 * 120;
                                        if (MMain.isTouch(RES.rects[73], costumeX, costumeY)) {
                                            menu.setCostume(costume, true);
                                            MCanvas.sndPlayer.playSound(41, false);
                                            return true;
                                        }
                                        if (MMain.isTouch(RES.rects[74], costumeX, costumeY)) {
                                            menu.setCostume(costume, false);
                                            MCanvas.sndPlayer.playSound(41, false);
                                            if (costume == 8) {
                                                costumeTouches++;
                                            }
                                            return true;
                                        }
                                    }
                                    return true;
                                }
                                // Applying needs both the hair hairIdx and the face at faceIdx + 9
                                // to be owned. Costume stats are cleared, then hair adds
                                // costumeBase[hair] to stat hair % 3 and face adds
                                // costumeBase[face + 9] to stat face % 3 + 3, so hair 4 fills stat
                                // 1 and face 5 fills stat 5. Otherwise warning 22 shows and the
                                // panel shakes.
                                byte hair = menu.hairIdx;
                                if (Data.getCostume[hair] != 0) {
                                    byte face = menu.faceIdx;
                                    if (Data.getCostume[face + 9] != 0) {
                                        MMain.HAIR_ID = hair;
                                        MMain.FACE_ID = face;
                                        Data.getCostume[hair] = 1;
                                        Data.getCostume[face + 9] = 1;
                                        hero.anim.changeHead();
                                        MCanvas.blinkEffCnt2 = 1;
                                        MCanvas.sndPlayer.playSound(2, false);
                                        MCanvas.saveItemData();
                                        menu.setState((byte) -1);
                                        for (int stat = 0; stat < 6; stat++) {
                                            Data.costumeStat[stat] = 0;
                                        }
                                        Data.costumeStat[MMain.HAIR_ID % 3] = Data.costumeBase[MMain.HAIR_ID];
                                        Data.costumeStat[MMain.FACE_ID % 3 + 3] = Data.costumeBase[MMain.FACE_ID + 9];
                                        hero.setStat(false);
                                        return true;
                                    }
                                }
                                messageBox.setWarning(R.string.warn22);
                                menu.shake = 1;
                            }
                        }
                    } else if (menuState == 23) {
                        if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                            } else if (MMain.isTouch(RES.rects[60], xPos, yPos)) {
                                MCanvas.game.mBillingManager.purchase("pack" + (menu.box.boxType - 4));
                            }
                        }
                    } else if (menuState == 24) {
                        // offline reward
                        if (touchType == 0 && MMain.isTouch(RES.rects[110], xPos, yPos)) {
                            // The offline reward is claimed with a blink at the tap height.
                            setOfflineReward();
                            MCanvas.setBlink5(MCanvas.midX, yPos);
                        }
                    } else if (menuState == 25) {
                        if (touchType == 0) {
                            // Launch reward: sub-tab 0 claims through rects[53] or shows ad 26
                            // through rects[54]. Other sub-tabs close through rects[47] unless
                            // chkRewards holds the menu.
                            if (menu.subState == 0) {
                                if (MMain.isTouch(RES.rects[53], xPos, yPos)) {
                                    menu.setLaunchReward(launchRewardId);
                                } else if (MMain.isTouch(RES.rects[54], xPos, yPos)) {
                                    MCanvas.game.showAds(26);
                                }
                            } else if (MMain.isTouch(RES.rects[47], xPos, yPos) && !chkRewards()) {
                                menu.setState((byte) -1);
                            }
                        }
                    } else if (menuState == 21) {
                        // slot machine
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                // Slot machine: back and spin are blocked while slotTimer runs. A
                                // spin spends one chip and stamps RESET_MACHINETIME; with no chips
                                // it shows ad 4 while under the limit.
                                if (menu.slotTimer <= 0) {
                                    menu.setState((byte) -1);
                                }
                            } else if (MMain.isTouch(RES.rects[47], xPos, yPos)) {
                                if (menu.slotTimer <= 0) {
                                    if (MMain.TOT_MACHINECHIP > 0) {
                                        menu.setSlot();
                                        MMain.TOT_MACHINECHIP--;
                                        MMain.RESET_MACHINETIME = MMain.getCurTime();
                                        MCanvas.saveGameData();
                                        MCanvas.saveEtcData(true);
                                    } else if (Data.adsWatched[4] < Data.adsLimit[4]) {
                                        MCanvas.game.showAds(4);
                                    }
                                }
                            }
                        }
                    } else if (menuState == 15) {
                        // runes
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        if (touchType == 0) {
                            // Leaving the runes refreshes the hero stats.
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                                hero.setStat(false);
                                cooldown = 1;
                            } else {
                                if (!MMain.isTouch(RES.rects[106], xPos, yPos)) {
                                    // rects[108] offers popup 69 with 3000 when any of the three
                                    // pages holds both stones of its pair, indexes 2p and 2p + 1.
                                    if (MMain.isTouch(RES.rects[108], xPos, yPos)) {
                                        for (int page = 0; page < 3; page++) {
                                            int stoneIdx = page * 2;
                                            if (Data.runePoints[stoneIdx + 1] > 0 && Data.runePoints[stoneIdx] > 0) {
                                                messageBox.setPopup(69, R.string.pop69, (byte) 1, 3000);
                                                return true;
                                            }
                                        }
                                        return true;
                                    }
                                    // Pages sit 400 apart. Above level 99, rects[107] buys a page.
                                    // Page p opens at heroLv 29 + 10p. Its runes sit three per
                                    // row, 110 apart, and the y offset runeIdx / 3 * 110 - page *
                                    // 440 starts every page at the same height: page 1 slot 0 is
                                    // index 12, row 4, and 440 - 440 gives 0.
                                    for (int page = 0; page < 3; page++) {
                                        if (MMain.heroLv > 99 && MMain.isTouch(RES.rects[107], xPos - page * 400, yPos)) {
                                            MMain.RUNE_PURCHASEIDX = (byte) page;
                                            messageBox.setPopup(124, R.string.pop124, Data.texts[31], (byte) 1);
                                            return true;
                                        }
                                        if (MMain.heroLv >= page * 10 + 30 - 1) {
                                            for (int slot = 0; slot < 12; slot++) {
                                                int runeIdx = page * 12 + slot;
                                                if (MMain.isTouch(RES.rects[105], xPos - page * 400 - runeIdx % 3 * 110,
                                                        yPos - runeIdx / 3 * 110 + page * 440)) {
                                                    // runeLayout -1 marks an empty cell. The first tap
                                                    // selects a rune, and a second tap on the selected
                                                    // rune levels it, with talk 17 and effects on
                                                    // success.
                                                    byte rune = Data.runeLayout[runeIdx];
                                                    if (rune != -1) {
                                                        if (menu.selRune != rune) {
                                                            menu.setRune(rune);
                                                        } else if (runes[rune].lvUP()) {
                                                            setHeroTalk2(17, messageBox.getString(R.string.heroTalk17));
                                                            createSmogEff(xPos, yPos, 25);
                                                            int frame = frameCount;
                                                            createBeamEff(xPos, yPos, 5, 0, 180, frame % 10 * 35,
                                                                    frame % 10 * 35 + 300, 1.0F, 6, 25.0F);
                                                        }
                                                        MCanvas.sndPlayer.playSound(3, false);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    return true;
                                }
                                // Crafting state 0 pays CRTRUNE_COST and starts the craft with popup
                                // 120. Below level 50 it always adds a goblin, and from 50 only
                                // when getRandomInt(3) returns 0. State 3 moves to 4, and state 1
                                // shows ad 22.
                                byte craftState = menu.runeCraftState;
                                if (craftState == 0) {
                                    if (MCanvas.resetItem((byte) 1, CONST.CRTRUNE_COST, false, true) == 0) {
                                        menu.setRuneCraft((byte) 1);
                                        messageBox.setPopup(120, R.string.pop120, (byte) 1);
                                        if (MMain.heroLv < 50) {
                                            setItemGoblin(1);
                                        } else if (MMain.getRandomInt(3) == 0) {
                                            setItemGoblin(1);
                                        }
                                    } else {
                                        messageBox.setPopInfo(R.string.pinfo9);
                                    }
                                } else if (craftState == 3) {
                                    menu.setRuneCraft((byte) 4);
                                } else if (craftState == 1) {
                                    MCanvas.game.showAds(22);
                                }
                            }
                        }
                    } else if (menuState == 26) {
                        // While rune slots are shown, three buttons 180 apart select a slot, and
                        // every press is used up.
                        if (touchType == 0 && menu.runeSlotOn) {
                            for (int slot = 0; slot < 3; slot++) {
                                if (MMain.isTouch(RES.rects[76], xPos - slot * 180, yPos)) {
                                    menu.selectRuneSlot(slot);
                                    return true;
                                }
                            }
                            return true;
                        }
                    } else if (menuState == 20) {
                        // auction
                        Auction auction = menu.auction;
                        // Auction popup: four buttons in a 2 by 2 grid, 300 apart with 90 between
                        // rows. 0 and 1 change the count, while 2 and 3 change the price, with
                        // addSalePrice(true) for 3. Codes other than 0 and -1 go to setLvupPop.
                        if (menu.popOn) {
                            if (touchType == 0) {
                                if (MMain.isTouch(MenuPop.boxRect, xPos, yPos)) {
                                    for (int btn = 0; btn < 4; btn++) {
                                        if (MMain.isTouch(RES.rects[121], xPos - btn % 2 * 300, yPos - btn / 2 * 90)) {
                                            if (btn == 0) {
                                                auction.addSaleMount(false);
                                            } else if (btn == 1) {
                                                auction.addSaleMount(true);
                                            } else {
                                                byte result = auction.addSalePrice(btn != 2);
                                                if (result != 0 && result != -1) {
                                                    setLvupPop(result);
                                                }
                                            }
                                        }
                                    }
                                    // Confirming stores the sale with total price salePrice times
                                    // saleAmount, so 5 at 200 gives 1000, starts task 24 and closes
                                    // the popup.
                                    if (MMain.isTouch(RES.rects[122], xPos, yPos)) {
                                        Data.saleItem = auction.selectedSlot;
                                        int amount = Data.saleAmount = auction.saleAmount;
                                        Data.salePrice = auction.salePrice * amount;
                                        MyGame.startTask((byte) 24, null, null, null);
                                        menu.setPop(false, (byte) 0);
                                    }
                                } else {
                                    menu.setPop(false, (byte) 0);
                                }
                            }
                        } else if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                            } else if (MMain.isTouch(RES.rects[120], xPos, yPos)) {
                                // rects[120] opens the sale popup in mode 1 when an item can be
                                // sold and a name exists, and sorts the list in mode 0.
                                byte mode = auction.mode;
                                if (mode == 1) {
                                    if (auction.chkSaleable()) {
                                        if (MMain.USER_NAME == null) {
                                            messageBox.setPopup(83, R.string.pop83, (byte) 1);
                                        } else {
                                            menu.setPop(true, (byte) 0);
                                        }
                                    }
                                } else if (mode == 0) {
                                    auction.sortItems();
                                }
                            } else {
                                if (!MMain.isTouch(RES.rects[123], xPos, yPos)) {
                                    // Five tabs 160 apart. In mode 2 a tab returns to mode 1. Tab
                                    // 3 needs heroLv 299 and tab 4 needs 199; a new tab resets the
                                    // inventory selection to 0.
                                    for (int tab = 0; tab < 5; tab++) {
                                        if (MMain.isTouch(RES.rects[117], xPos - tab * 160, yPos)) {
                                            if (auction.mode == 2) {
                                                auction.setState((byte) 1);
                                            } else {
                                                int unlocked;
                                                if (tab == 3 && MMain.heroLv < 299) {
                                                    messageBox.setPopInsertInfo(R.string.unlock, "Lv.300");
                                                    unlocked = 0;
                                                } else if (tab != 4 || MMain.heroLv >= 199) {
                                                    unlocked = 1;
                                                } else {
                                                    messageBox.setPopInsertInfo(R.string.unlock, "Lv.200");
                                                    unlocked = 0;
                                                }
                                                if (unlocked != 0 && auction.tab != tab) {
                                                    byte sub = (byte) tab;
                                                    menu.setSubState(sub);
                                                    auction.tab = sub;
                                                    auction.selInven(0);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    int state = 0;
                                    // Three mode buttons 110 apart set the auction state, and
                                    // coming from mode 2 also resets the sub-tab to 0.
                                    while (state < 3) {
                                        if (!MMain.isTouch(RES.rects[118], xPos - state * 110, yPos)) {
                                            state++;
                                            continue;
                                        }
                                        if (auction.mode == 2) {
                                            menu.setSubState((byte) 0);
                                        }
                                        auction.setState((byte) state);
                                        break;
                                    }
                                    // Fourteen inventory slots four per row, 100 apart, and a
                                    // press in rects[124] anchors the list scroll.
                                    for (int slot = 0; slot < 14; slot++) {
                                        if (MMain.isTouch(RES.rects[119], xPos - slot % 4 * 100, yPos - slot / 4 * 100)) {
                                            auction.selInven(slot);
                                            break;
                                        }
                                    }
                                    if (MMain.isTouch(RES.rects[124], xPos, yPos)) {
                                        dropX = yPos;
                                    }
                                    return true;
                                }
                                // A press inside rects[123] bids on a row worked out from y: (yPos
                                // - midY + 100 - scrY) / 80, so 60 below the centre with scrY 0
                                // gives 2.0. A name is required.
                                if (MMain.USER_NAME == null) {
                                    messageBox.setPopup(83, R.string.pop83, (byte) 1);
                                } else {
                                    auction.createBidItem((yPos - MCanvas.midY + 100.0F - menu.scrY) / 80.0F);
                                }
                            }
                        } else if (touchType == 2 && auction.mode != 1 && MMain.isTouch(RES.rects[124], xPos, yPos)) {
                            if (dropX != yPos) {
                                float gap = dropX - yPos;
                                if (0.0F < gap) {
                                    menu.scrY -= gap + 2;
                                    dropX = yPos;
                                } else {
                                    menu.scrY -= gap - 2;
                                    dropX = yPos;
                                }
                            }
                        }
                    } else if (menuState == 27) {
                        if (touchType == 0) {
                            // Robot screen: the first press starts it and resets openCnt. At state
                            // 2 after 10 frames, back closes it, and a finished robot shows popup
                            // 102.
                            byte robotState = menu.robotState;
                            if (robotState == 0) {
                                menu.robotState = 1;
                                menu.openCnt = 0;
                                MCanvas.sndPlayer.playSound(22, false);
                            } else if (robotState == 2 && menu.robotTimer > 10) {
                                if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                    menu.setState((byte) -1);
                                }
                                if (menu.robotDone) {
                                    messageBox.setPopup(102, R.string.pop102, (byte) 0);
                                }
                            }
                        }
                    } else if (menuState == 28) {
                        // item2 pick
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        if (touchType == 0) {
                            byte sub = menu.subState;
                            // Item2 choices: three cards 280 apart, after openCnt 10. A valid
                            // choice levels its item, saves, and either closes when no picks
                            // remain or uses a pick and offers a new set. rects[129] opens menu
                            // state 8 and marks the return.
                            if (sub == 0) {
                                if (MMain.isTouch(RES.rects[129], xPos, yPos)) {
                                    menu.setState((byte) 8);
                                    menu.fromBoss = true;
                                } else {
                                    for (int choice = 0; choice < 3; choice++) {
                                        if (MMain.isTouch(RES.rects[144], xPos - choice * 280, yPos) && menu.openCnt > 10) {
                                            int item = item2Choices[choice];
                                            if (item != -1) {
                                                if (MMain.heroLv < 10 && !talkShown[5]) {
                                                    setHeroTalk2(5, messageBox.getString(R.string.heroSpk5));
                                                }
                                                if (items2[item] != null) {
                                                    items2[item].lvUp();
                                                }
                                                MCanvas.saveGameData();
                                                if (item2Picks <= 0) {
                                                    menu.setState((byte) -1);
                                                } else {
                                                    item2Picks = item2Picks - 1;
                                                    menu.setItem2();
                                                }
                                                MCanvas.blinkEffCnt = 1;
                                                return true;
                                            }
                                        }
                                    }
                                }
                            } else if (sub == 1) {
                                if (MMain.isTouch(RES.rects[71], xPos, yPos)) {
                                    menu.setState((byte) -1);
                                } else {
                                    // Item2 grid: 28 items seven per row, 116 apart. When create
                                    // succeeds for a type other than 9, the item levels, a pick is
                                    // used and the menu closes at 0. Otherwise the item's info
                                    // shows when it is not -1.
                                    for (int item = 0; item < 28; item++) {
                                        if (MMain.isTouch(RES.rects[147], xPos - item % 7 * 116, yPos - item / 7 * 116)) {
                                            if (items2[item].create()) {
                                                if (items2[item].itemIndex != 9) {
                                                    items2[item].lvUp();
                                                    MCanvas.setSmogString(MCanvas.strItem2[items2[item].itemIndex], MCanvas.midX,
                                                            MCanvas.midY, 30);
                                                    MCanvas.sndPlayer.playSound(32, false);
                                                    menu.item2Sel = item;
                                                    item2Picks--;
                                                    int frame = frameCount;
                                                    createBeamEff(xPos, yPos, 5, 0, 180, frame % 10 * 35,
                                                            frame % 10 * 35 + 300, 0.7F, 6, 25.0F);
                                                    if (item2Picks <= 0) {
                                                        menu.setState((byte) -1);
                                                    }
                                                    return true;
                                                }
                                            }
                                            if ((menu.item2Info = items2[item].itemIndex) != -1) {
                                                menu.item2InfoOn = 1;
                                            }
                                        }
                                    }
                                }
                            } else if (sub == 2) {
                                // Random reveal: after openCnt 20 the first press starts it. Once
                                // it is done and openCnt passes 100, all three choices level up
                                // and the menu closes.
                                int openCnt = menu.openCnt;
                                if (openCnt > 20) {
                                    if (!menu.randDone) {
                                        menu.startRandItem();
                                    } else if (openCnt > 100) {
                                        for (int choice = 0; choice < 3; choice++) {
                                            int item = item2Choices[choice];
                                            if (item != -1) {
                                                if (items2[item] != null) {
                                                    items2[item].lvUp();
                                                }
                                            }
                                        }
                                        MCanvas.saveGameData();
                                        menu.setState((byte) -1);
                                    }
                                }
                            } else if (sub == 3 && menu.openCnt > 20) {
                                menu.setState((byte) -1);
                                messageBox.setPopup(42, R.string.pop42, (byte) 0);
                            }
                        }
                    } else if (menuState == 29) {
                        // goblin reward box
                        if (touchType == 0 && menu.box.alive && MMain.isTouch(RES.rects[60], xPos, yPos)) {
                            Box box = menu.box;
                            byte boxState = box.state;
                            if (boxState == 1) {
                                box.initOpen2(goblinType);
                            } else if (boxState == 2) {
                                if (box.animTimer > 5) {
                                    box.initResult();
                                }
                                // Type 0 from level 20 with no lucky text just closes. Otherwise
                                // it opens the equipment tab rewardIndex / 18, so reward 40 opens
                                // category 2.
                                if (goblinType == 0) {
                                    if (MMain.heroLv >= 20) {
                                        if (menu.box.luckyText == null) {
                                            menu.setState((byte) -1);
                                            return true;
                                        }
                                    }
                                    menu.setState((byte) 2);
                                    menu.setSubState((byte) (menu.box.rewardIndex / 18));
                                } else if (goblinType == 1) {
                                    menu.setState((byte) 15);
                                } else if (goblinType == 2) {
                                    menu.setState((byte) 1);
                                } else if (goblinType == 5) {
                                    menu.setState((byte) 21);
                                } else {
                                    menu.setState((byte) -1);
                                }
                            }
                        }
                    } else if (menuState == 30 && touchType == 0) {
                        // event invitation
                        byte eventState = MMain.EVENT_STATE;
                        // Event invitation with EVENT_STATE 0: two buttons 300 apart accept (state
                        // 1) or decline (state 2), save and close. Other presses are used up.
                        if (eventState == 0) {
                            for (int btn = 0; btn < 2; btn++) {
                                if (MMain.isTouch(RES.rects[53], xPos - btn * 300, yPos)) {
                                    if (btn == 0) {
                                        MMain.EVENT_STATE = 1;
                                        MCanvas.saveGameData();
                                    } else {
                                        MMain.EVENT_STATE = 2;
                                        MCanvas.saveGameData();
                                    }
                                    menu.setState((byte) -1);
                                    return true;
                                }
                            }
                            return true;
                        }
                        // With EVENT_STATE 1, rects[47] starts the event above level 38:
                        // curEventId 0 with the AI pass and 1 without, then state 2. The menu
                        // closes whether or not it started.
                        if (eventState == 1 && MMain.isTouch(RES.rects[47], xPos, yPos)) {
                            if (MMain.heroLv > 38) {
                                if (MMain.GET_AIPASS) {
                                    MMain.curEventId = 0;
                                } else {
                                    MMain.curEventId = 1;
                                }
                                eventFlag = 1;
                                MMain.EVENT_STATE = 2;
                                MCanvas.saveGameData();
                            }
                            menu.setState((byte) -1);
                        }
                    }
                }
            }
        }
        // Every path that falls through all layers reports the touch as handled.
        return true;
    }

    // true when the rectangle hits a live monster during play
    public boolean rectCheck(Rect rect) {
        // No hits while any menu or the gift animation is open, so effects cast behind a menu
        // cannot damage monsters.
        if (menu.state != -1 || giftAnimCnt > 0) {
            return false;
        }
        // Scans monsters from 0 up to monCount and returns on the first live one whose bodyRect
        // overlaps the given rectangle.
        for (int i = 0; i < monCount; i++) {
            if (monsters[i] != null && monsters[i].live) {
                if (Rect.intersects(rect, monsters[i].bodyRect)) {
                    return true;
                }
            }
        }
        return false;
    }

    // refreshes which map exits can be entered; true when a new one opened
    public boolean resetEnterable(boolean flag) {
        // found reports whether an exit toward a higher stage became enterable during this call.
        boolean found = false;
        int i;
        // flag true clears every exit first, which also silences the new-area announcements below,
        // because each exit then counts as already handled.
        if (flag) {
            for (i = 0; i < 4; i++) {
                areaVisited[i] = false;
            }
        }
        // Stages from 100 up have no exit table; their old cooldowns and areaVisited values are
        // left as they are.
        if (stageIdx >= 100) {
            return false;
        }
        for (i = 0; i < 4; i++) {
            // loadMap holds four targets per stage, so stage 3 exit 2 reads index 14.
            cooldowns[i] = Data.loadMap[(stageIdx * 4) + i];
            // An exit counts when it has a target and canEnter returns 0 for it.
            if (!(cooldowns[i] == 0 || canEnter(cooldowns[i]) != 0)) {
                // Only exits that just became enterable on a normal refresh, and that lead to a
                // higher stage, are announced. Past stage 8 on a visit that is not the first this
                // is popup 76; on stages 1 and 2 above level 5 it is talk 16.
                if (!(flag || areaVisited[i])) {
                    if (cooldowns[i] > stageIdx) {
                        if (!firstVisit && stageIdx > 8) {
                            messageBox.setPopup(76, R.string.pop76, (byte) 0);
                        } else if (MMain.heroLv > 5 && (stageIdx == 1 || stageIdx == 2)) {
                            setHeroTalk2(16, messageBox.getString(R.string.heroTalk16));
                        }
                        newAreaFlag = 1;
                        newMapDir = i;
                        // Targets above 4 that are multiples of four, such as 8 or 12, also raise
                        // tutorial hint 8 outside special mode.
                        if (cooldowns[i] > 4) {
                            if (cooldowns[i] % 4 == 0 && !specialMode) {
                                questDone[8] = true;
                            }
                        }
                        found = true;
                    }
                }
                // The exit is marked enterable even on a forced refresh, so the next normal
                // refresh does not announce it again.
                areaVisited[i] = true;
            }
        }
        return found;
    }

	/**
	 * npcs (at least 15 entries), petSlots, questDone, messageBox and hero are dereferenced
	 * without checks, and monCount and mapRows size the new arrays and slot layout, so all must be
	 * set before calling.
	 */
	public void resetMap() {

		fadeOutTimer=1;
		onRatePop=false;
		bossLock=false;
		busy=false;
		MMain.isNpcTalking=false;
		MMain.IS_DUELBATTLE=false;
		MMain.PARTNER_ID=-1;
		bossPhaseActive=false;
		bossPending=false;
		bossId=-1;
		isBattleOver=false;
		eventFlag2=false;
		flagA=false;
		// Cleared only on maps 1, 5, 9…, the first map of each group of four.
		if(camTimer%4==1) { isOrbShown=false; }
		chainCount=0;
		unlockedFlags[19]=false;
		unlockedFlags[23]=false;
		bonusCounter=0;
		comboCount2=0;
		killCount2=0;
		comboHits=0;
		nodeY=0;
		isItemShown=false;
		comboCount3=0;
		goblinTimer=0;
		mapFlag=0;
		menuIndex=0;
		for(int i=0;i<questDone.length; i++) {
			questDone[i]=false;
		}
		if(1<camTimer&&camTimer<100) setFlock(false);
		if(!MMain.endReview && camTimer==14) {
			onRatePop=true;
			ratePopCnt=0;
		}
		// Pending rewards take priority; otherwise an open banner reopens menu state 19, else the
		// menu is set to -1.
		if(menu!=null) {
			if(rewardsPending) {
				chkRewards();
				rewardsPending=false;
			}else {
				if(bannerOpen) {
					menu.setState((byte)19);
					bannerOpen=false;
				}else {
					menu.setState((byte)-1);
				}
			}
		}


		for(int i=0; i<10; i++) {
			if(mFire[i]!=null) mFire[i].active=false;
		}

		if(effSnow!=null) {
		for(int i=0; i<50; i++) {
			if(effSnow[i]!=null) effSnow[i].active=false;
		}
		}

		petCount=0;
		idleTicks=0;  
		shakeTimer=0;
		heroFocusIndex=-1;
		isHeroTurned=false;

		pendingAttacks=0;
		pendingRewards=0;
		// Nulls a fixed 200 entries, matching the allocation below.
		if (animations != null){
			for(int i=0;i<200; i++) animations[i]=null;
			animations = null;		
		}
		// Each monster is destroyed before its reference is dropped; the array is reallocated
		// below with the current monCount.
		if (monsters != null){
			for(int i=0; i<monCount; i++){
				if(monsters[i] != null){
					monsters[i].destroy();
					monsters[i]=null;
				}
			}
			monsters=null;
		}
		System.gc();

		// petCount restarts at 0 here, so the first slot filled below is index 0.
		animations = new Animation2[200];
		monsters = new Mon[monCount];
		activeMonCount=0;
		petCount=0;
		if(stones!=null) {
		for(int i=0; i<3; i++) {
			if(stones[i]!=null) {
				stones[i].active=false;
			}
		}
		}
		// -1 marks a petSlots entry as empty.
		for(int i=0;i<petSlots.length; i++) petSlots[i]=-1;
		locked=false;
		bossFlag=false;
		for(int i=0; i<15; i++) {
			if(npcs[i]!=null) {
				npcs[i].destroy();
			npcs[i]=null;
			}
		}
		if(hero!=null) hero.robotSlot1=-1;
		
		// The background is kept for maps 101–199 because only map 100 loads bg20 below; later
		// floors reuse it.
		if(!(100<camTimer&&camTimer<200)) {
			bgImage = null;
			System.gc();
		}
		
		if(heroes!=null) {
			if(heroes[1]!=null) {
				heroes[1].destroy();
				heroes[1]=null;
				System.gc();
			}
		}
		if(camTimer==0) {
			bgImage = MMain.loadBg(0, cooldowns);
			MMain.ON_AUTO=false;
			setCam();
			bgX=-scrollX;
			bgY=-scrollY2;
			createNpc();
		// The hero is revived only when MMain.GET_ON is false.
		if(!MMain.GET_ON) {
			hero.setLive(true);
			hero.setStat(true);
			hero.setState((byte)0);
			createHeroBuf(hero, 0, 30, 1.0f);
		}

			// isBattleOver is raised when Data.totItem at setPotionId+5 is zero or less.
			if(Data.totItem[MMain.setPotionId+5]<=0) this.isBattleOver=true;
			
			if(heroes!=null) {
				if(heroes[0]!=null) {
					heroes[0].destroy();
					heroes[0]=null;
					System.gc();
				}
			}
		}else if(camTimer==200) {
			bgImage =MMain.loadImage("bg/bg21");
			hero.setDir((byte)0);
			isHeroTurned=true;
			if(heroes!=null) {
				if(heroes[0]!=null) {
					heroes[0].destroy();
					heroes[0]=null;
					System.gc();
				}
				
			if(chapterType==0) {
				heroes[0]=new Hero(this, 1, midX+440, midY, bufOffset, 200, duelName, Data.pvpStats, (byte)2, true,
						Data.pvpStats[6], Data.pvpStats[7], Data.pvpStats[8], 0);
				heroes[0].setLive(true);
				heroes[0].addRage2(300);
				heroes[0].setBuf();
				for(int i=0; i<Data.runeIds.length; i++) {
					if(Data.runeIds[i]==-1) continue;
					if(MMain.getRandomInt(2)==0) {
						runeSlots[Data.runeIds[i]]=new Rune(this, heroes[0], Data.runeIds[i], (byte)(Data.runeLevels[Data.runeIds[i]]+1));
					}else {
						runeSlots[Data.runeIds[i]]=new Rune(this, heroes[0], Data.runeIds[i], Data.runeLevels[Data.runeIds[i]]);
					}
			}
			}else {
				heroes[0]=new Hero(this, midX+440, midY, (byte)2);
			}
			}
		}else if(camTimer>=300) {
			bgImage=MMain.loadImage("bg/bg22");
			if(heroes!=null) {
				
			// Each AI hero takes a 6-byte slice of aiEquipData at (i-16)*6, so 24 bytes are read.
			// The x offsets from midX are -400, -200, 0 and +200. The shared roll randVal3 is 0–4,
			// so %9 leaves it unchanged and %3 gives 0–2.
			for(int i=16; i<20; i++) {
				if(heroes[i]!=null) {
					heroes[i].destroy();
					heroes[i]=null;
				}
			}
			System.gc();
			int randVal3=MMain.getRandomInt(5);
				byte[] array=new byte[6];
				for(int i=16; i<20; i++) {
					System.arraycopy(aiEquipData, (i-16)*6, array, 0, 6);
				heroes[i]=new Hero(this, i+1, midX-400+(i-16)*200, midY+MMain.getRandomInt(5)*50, MMain.heroLv, camTimer, labels[i-16], array, (byte)3
						, true, (byte)(randVal3%9), (byte)(randVal3%9), (byte)(randVal3%3), 0);
				heroes[i].setLive(true);
				heroes[i].addRage2(300);
				heroes[i].setBuf();		
			}
	}
			// The boss id is camTimer-180 and its image index camTimer-280: camTimer 300 gives id
			// 120, boss/m20, bossOffsets[20] and strMonName3[13]. Id 125 (camTimer 305) also gets
			// wings. This runs even when heroes is null.
			animations[petCount] = new Animation2(MMain.loadMonImages("boss/m"+(camTimer-180-100), getMonData(camTimer-180,(byte)9)), getMonData(camTimer-180, (byte)0), Data.bossOffsets[camTimer-180-100]);
			if(camTimer-180==125) animations[petCount].loadWing(camTimer-180);
			petSlots[petCount]=petCount;
			int randVal=getMonData(camTimer-180, (byte)1);	
			monsters[0]=new Mon(this, animations[petCount], camTimer-180, randVal, 0);
			monsters[0].name=strMonName3[camTimer-180-100+13-20];

			petCount++;
			activeMonCount++;

		isHeroTurned=true;
		}else {
		if(camTimer>=100) {
			// DUNGEON_STAGE counts from 1, so map 100 is stage 1.
			MMain.DUNGEON_STAGE=camTimer-99;
			isHeroTurned=true;
			isDungeonClear=false;
			dungeonFlag=false;
			beamOffset=0;
			bgX=0;
			bgY=0;

		if(camTimer==100) bgImage = MMain.loadImage("bg/bg20");
		int dungeonIdx=camTimer-100;
		// Clamping makes floors past the end of Data.dungeonMons reuse its last entry.
		if(dungeonIdx>Data.dungeonMons.length-1) dungeonIdx=Data.dungeonMons.length-1;
		else if(dungeonIdx<0) dungeonIdx=0;
		keyIds=Data.dungeonMons[dungeonIdx];
		// Floors where camTimer+1 is divisible by 5 (104, 109, 114…) are locked with a boss and
		// get no stone.
		if((camTimer+1)%5==0) {
			locked=true;
		}
		// rand5 0–13 picks a cell in a 7×2 grid: column rand5%7 gives x offsets from -420 to +300
		// in steps of 120, and row rand5/7 gives midY or midY+160. For example, 10 gives (midX-60,
		// midY+160).
		int rand5=MMain.getRandomInt(14);
		float xin = midX - 420 + (float)(rand5 % 7) * 120;
		float yin = midY + (rand5 / 7) * 160;
		if(xin==midX&&yin==midY+160) {
			xin=midX+240;
		}
		
		if(locked) {
			stones[0].active=false;
		}else {
		stones[0].create(0, xin, yin);
		}

		// Two fires are placed at x midX-180 and midX+220, y 90.
		createFire(midX-200+20, 90, (byte)0, -1, 1.5f, 0, 1);
		createFire(midX+200+20, 90, (byte)0, -1, 1.5f, 0, 1);
		
		}else{ //100보다 작을 경우
			// Four maps share a background: maps 1–4 give prev 1 and maps 5–8 give prev 2.
			int prev = (camTimer-1)/4+1;
			int etc2=camTimer*4;
			for(int i=0; i<4; i++) {
				cooldowns[i]=Data.loadMap[etc2+i];
			}
			bgImage = MMain.loadBg(prev, cooldowns);
			// An area in state 1 moves to state 2 on entry and is saved at once.
			if(Data.areaStates[prev]==1) {
				Data.areaStates[prev]=2;
				saveGameData();
			}
			setCam();
			bgX=-scrollX;
			bgY=-scrollY2;
			// Every fourth map (4, 8…) is a locked boss map.
			if(camTimer%4==0) {
				locked=true;
				bossFlag=true;
				isHeroTurned=true;
				actionCounter=0;
			} 
			keyIds=Data.stageMons[camTimer];
			// A new furthest stage is saved; past stage 5 goblinTimer starts, and a new locked map
			// starts task 9.
			if(camTimer>MMain.STAGE_NO) {
				MMain.STAGE_NO=(byte)camTimer;
				if(MMain.STAGE_NO>5) goblinTimer=1;
				saveQuickData();
				if(locked) MyGame.startTask((byte)9, null, null, null);
			}

			// Stones appear from map 5. When stoneTimer has run out, stones[1] is placed and
			// stones[2] has a one-in-two chance, and the timer is reset to 5000; otherwise only
			// stones still active are moved.
			if(camTimer>4) {
				int roll=MMain.getRandomInt(10);
				if(stoneTimer<=0) {
				stones[1].create(1, bgX+300+roll*80, bgY+300);
				roll=MMain.getRandomInt(10);
				if(roll<5) {
				stones[2].create(1, bgX+1600+roll*80, bgY+310);
				}
				stoneTimer=5000;
				}else {
					if(stones[1].active) {
					stones[1].create(1, bgX+500+roll*180, bgY+300);
					}
					roll=MMain.getRandomInt(10);
					if(stones[2].active) {
				stones[2].create(1, bgX+500+roll*140, bgY+310);
					}
				}
			}
			
		if(heroes!=null) {
			if(heroes[0]!=null) {
				heroes[0].destroy();
				heroes[0]=null;
				System.gc();
			}
			// heroes[0] is live only on unlocked maps when SOLDIER_NO is 1; heroes[1] is a
			// placeholder that stays not live.
			heroes[0]=new Hero(this, midX, midY, (byte)1);
			if(!locked&&MMain.SOLDIER_NO==1) {
				heroes[0].setLive(true);
				heroIds[0]=0;
			}else {
				heroes[0].setLive(false);
				heroIds[0]=0;
			}
			
			heroes[1]=new Hero(this);
			heroes[1].setLive(false);
			heroIds[1]=1;
		}
	}
		
		// mapTimer counts the regular monster kinds. On locked maps keyIds[0] is the boss, so it
		// is excluded and etc starts at 1. monImages[k] is used with keyIds[k].
		if(locked) mapTimer=keyIds.length-1; else mapTimer=keyIds.length;
		// 현재 사용할 몬스터 종류 인덱스
		int etc=0;
		
		setMonImgBuffer(keyIds);

		if(locked) {
			etc=1;
			int randVal=keyIds[0];
			if(camTimer<100) {
				// Stage bosses use Data.bossOffsets[id-100]; dungeon id 94 gets its own offset
				// set.
				animations[0]=new Animation2(monImages[0], getMonData(randVal, (byte)0), Data.bossOffsets[randVal-100]);
			}else {
				if(randVal==94) {
					animations[0]=new Animation2(monImages[0], getMonData(randVal, (byte)0), new int[] {0,60,60,0,0,-50,-50});
				}else{
					animations[0]=new Animation2(monImages[0], getMonData(randVal, (byte)0));
				}
			}
			petSlots[petCount]=petCount;
			petCount++;
			if(randVal==109||randVal==111||randVal==115) {//날개
				animations[0].loadWing(randVal);
			}
			int randVal2=getMonData(randVal, (byte)1);
			// On stage maps bannerTick*5 is added to the second getMonData value.
			if(camTimer<100) randVal2+=bannerTick*5;
			monsters[0]=new Mon(this, animations[0], randVal, randVal2, 0);
			// A stage boss is reset in place and named from strMonName3[id-100]; a dungeon boss is
			// created at midX, midY-100 and named from strMonName2[id-70].
			if(camTimer<100) {
				monsters[0].reset();
				monsters[0].name=strMonName3[randVal-100];
			}else {
				monsters[0].create(midX, midY-100);
				monsters[0].name=strMonName2[randVal-70];
			}
			activeMonCount++;
		}
		// slot starts at 1 after a boss, otherwise at 0.
		int slot=petCount;
		if(mapTimer > 0){ 
			if(camTimer<100) {
				// Regular monsters fill slots up to mapRows-maxSlots, switching kind at each
				// group's last slot. With mapRows 20, maxSlots 5, mapTimer 3 and no boss, groupEnd
				// = 20-5-10-1 = 4: kind 0 fills slots 0–4, kind 1 fills 5–9 and kind 2 fills
				// 10–14, leaving 15–19.
				for(; slot<mapRows-maxSlots; slot++) {

					MMain.getRandomInt(mapTimer);
					int randVal=keyIds[etc];
					animations[slot]=new Animation2(monImages[etc], getMonData(randVal, (byte)0));
					petSlots[petCount]=petCount;
					petCount++;
					monsters[slot]=new Mon(this, animations[slot], randVal, getMonData(randVal, (byte)1)+bannerTick*5, slot);
					if(mapTimer > 1) {
						// 각 종류의 마지막 칸에서 다음 종류로 넘어감
						int groupEnd=mapRows-maxSlots-(mapTimer-1)*maxSlots-1;
						if(slot == groupEnd) {
							etc++;
						}
						if(mapTimer > 2) {
							if(slot == maxSlots+groupEnd) {
								etc++;
							}
							if(mapTimer > 3 && slot == groupEnd+maxSlots*2) {
								etc++;
							}
						}
						// Clamping keeps etc inside keyIds.
						if(etc>keyIds.length-1) etc=keyIds.length-1;
					}
				}
				if(!locked) {

				// Each group of four maps has one extra monster id in Data.extraMons, where -1
				// means none. Images are reloaded only when the id differs from loadedMonId, so
				// maps in the same group reuse them.
				if(camTimer/4<Data.extraMons.length) {
						int randVal=Data.extraMons[camTimer/4];
						if(randVal != -1 && loadedMonId!=randVal) {
							monsterImages=null;
							System.gc();
							loadedMonId=randVal;
							monsterImages = MMain.loadMonImages("mon/"+randVal, getMonData(randVal, (byte)9));
						}
						if(randVal!=-1 && monsterImages != null) {
							int randVal2=getMonData(randVal, (byte)0);
				// Fills the trailing maxSlots slots; afterwards slot equals mapRows.
				for(slot=mapRows-maxSlots; slot<mapRows;slot++) {
					animations[slot]=new Animation2(monsterImages, randVal2);
					petSlots[petCount]=petCount;
					petCount++;
					monsters[slot]=new Mon(this, animations[slot], randVal, getMonData(randVal, (byte)1)+bannerTick*5, slot);
				}
						}
					}
			}
			// Pet grade is camTimer/8 plus upgradeLevels[14], capped at 11: map 20 with level 3
			// gives 5. Its animation goes at slot, its Mon at monsters[monCount-1].
			goldDir=(byte) (camTimer/8 + Data.goblinItems[14]);
			if(goldDir>11) goldDir=11;
			animations[slot] = new Animation2(MMain.loadMonImages("pet/"+(int)goldDir, getPetData(goldDir, (byte)9)), getPetData(goldDir, (byte)0));
				petSlots[petCount]=petCount;
				petCount++;
				monsters[monCount-1]=new Mon(this, animations[slot], goldDir, MMain.heroLv, (byte)26);
				
				boolean skipF=false;
				// On maps 6 and 7, while quest step 2 or 3 is below 5, a guard NPC fills
				// monsters[monCount-2] and npcs[2]. It stands at midX-800 only when quest 2 or 3
				// has status 3; otherwise it is parked far off-screen.
				if(camTimer==6||camTimer==7) {
					if(Data.questState[2]<5||Data.questState[3]<5) skipF=true;
				}
				if(skipF) {
				animations[petCount]=new Animation2(MMain.loadNpcImages("npc/11"), 17);
				petSlots[petCount]=petCount;
				animations[petCount].dirH=1;
				animations[petCount].shadowImage=imgShadow[5];
				guardMonster = monsters[monCount-2]=new Mon(this, animations[petCount], 200, (byte)17, (byte)2);
				petCount++;
				activeMonCount++;
				npcs[2]=new Npc(monsters[monCount-2], 2, null, midX, midY);
				
				if(quests[2].status==3) {
					quests[2].setTalk(quests[2].npcTalkId, quests[2].subjectId);
					monsters[monCount-2].create(midX-800, midY);
				}else if(quests[3].status==3) {
					quests[3].setTalk(quests[3].npcTalkId, quests[3].subjectId);
					monsters[monCount-2].create(midX-800, midY);
				}else {
					monsters[monCount-2].create(-100000, -100000);	
				}
				}
				
				// A fixed monster id 10 with mon/69 images fills monsters[monCount-3] on every
				// stage map.
				animations[petCount]=new Animation2(MMain.loadMonImages("mon/"+69, 5), 7);
				petSlots[petCount]=petCount;
				monsters[monCount-3]=new Mon(this, animations[petCount], 10, (byte)7, (byte)15);
				petCount++;
				activeMonCount++;
				if(!locked) {
					int length=spawnPoints.length;
					for(int i=0; i<length; i++) {
						spawnPoints[i]=-1;
					}
					// 0~8 사이 난수로 채움, 앞 칸이 모두 같은 값이면 다시 뽑음
					int i=0;
					// A roll is rejected only when every earlier entry equals it: after [3], a 3
					// is rerolled, but after [3,5] any roll is accepted.
					while(i<length) {
						int randVal=MMain.getRandomInt(9);
						if(i!=0) {
							boolean placed=false;
							for(int j=0; j<i; j++) {
								if(spawnPoints[j]!=randVal) {
									spawnPoints[i]=(byte)randVal;
									placed=true;
									break;
								}
							}
							if(!placed) continue;
						}else {
							spawnPoints[i]=(byte)randVal;
						}
						i++;
					}
					// The loop bound equals groupEnd+1, so only the first group spawns at once (5
					// in the example above).
					for(int j=0; j<mapRows-maxSlots-(mapTimer-1)*maxSlots; j++) {
						spawnMon(j, 0);
					}
				}
			}else {
				if(!locked) {
					// Unlocked floors get (camTimer-100)/25+5 monsters: 5 at 100, 6 at 125, 8 at
					// 199. Each picks a random kind from the mapTimer kinds.
					int count=(camTimer-100)/25+5;
					activeMonCount=0;
					for(int i=0; i<count; i++) {
						int randVal1=MMain.getRandomInt(mapTimer);
						int randVal=keyIds[randVal1+etc];
						animations[i]=new Animation2(monImages[randVal1+etc], getMonData(randVal, (byte)0));
						petSlots[petCount]=petCount;
						petCount++;
						dungeonTier=MMain.STAGE_NO-16;
						if(dungeonTier<0) dungeonTier=0;
						// The value is 100, plus 5 per stage past 16, plus j+2 for each floor past
						// 100. Map 103 with STAGE_NO 18 gives 100+10+2+3+4 = 119.
						int randVal2 = 100+dungeonTier*5;
						int etc2=camTimer-100;
							for(int j=0; j<etc2; j++) {
								randVal2+=j+2;
							}
						monsters[i]=new Mon(this, animations[i], randVal, randVal2, i);
						int randVal3=MMain.getRandomInt(10);
						int rand5=MMain.getRandomInt(5);
						// x runs from midX-500 to midX+400 in steps of 100. y grows with i/3 as
						// float division, about 33 per index, plus 0–120 of jitter.
						float xin = midX - 500 + (float)(randVal3) * 100;
						float yin = midY - 150 + (float)i/3 * 100 +rand5*30; 
						monsters[i].create(xin, yin);
						activeMonCount++;
					}
				}
			}
		}
		}
// The hero's two missile pools (10 and 6 entries) are deactivated so shots do not carry into the
// new map.
if(hero.Lei!=null)
		for(int i=0;i<10; i++) {
	if(hero.Lei[i]!=null) {
		if(hero.Lei[i].active) hero.Lei[i].active=false;
	}
	}
if(hero.Lei2!=null) {
	for(int i=0; i<6; i++) {
		if(hero.Lei2[i]!=null) {
			if(hero.Lei2[i].active) hero.Lei2[i].active=false;
		}
	}
}
		if(camTimer<100) {
			sndPlayer.stop();
			// Companions are restored on every stage map except map 0.
			if(camTimer!=0) {
			if(MMain.PET_NO!=-1) {
		animations[petCount] = new Animation2(MMain.loadMonImages("pet/"+(int)(MMain.PET_NO), getPetData(MMain.PET_NO, (byte)9)), getPetData(MMain.PET_NO, (byte)0));
		hero.createPet(animations[petCount], MMain.PET_NO, 0);
		petSlotIndex=petCount;
				petSlots[petCount]=petCount;
				petCount++;
			}
		if(MMain.ROBOT_NO!=-1) createRobot(hero, MMain.ROBOT_NO);
		if(MMain.ROBOT_NO2!=-1) createRobot2(MMain.ROBOT_NO2);
		if(MMain.ROBOT_NO3!=-1) createRobot3(MMain.ROBOT_NO3);
		// Each level of upgradeLevels[13] adds a kind-11 missile. Each level of upgradeLevels[18]
		// adds kind 12 (getPercentFloat with 4 and 10), or kind 14 (with 7 and 10) once
		// upgradeLevels[27] is above 0.
		for(int i=0; i<Data.goblinItems[13]; i++) {
		hero.createHeroMsl2(11,1, hero.baseAttack,0);
		}
		for(int i=0; i<Data.goblinItems[18]; i++) {
			if(Data.goblinItems[27]>0) {
			hero.createHeroMsl2(14,1, MMain.getPercentFloat(hero.baseAttack, 7.0f,10.0f),0);
			}else {
			hero.createHeroMsl2(12,1, MMain.getPercentFloat(hero.baseAttack, 4.0f,10.0f),0);
			}
		}
			}
		if(MMain.RIDER_NO!=-1) {
			createRider(true);
			if(MMain.GET_ON) hero.rider.setLive(true);
		}
		// cooldowns is reloaded here for every stage map, including 0. A non-zero link that
		// canEnter accepts marks the area visited. On the map before a boss (camTimer%4==3), a
		// link to a boss map shows pinfo37.
		for(int i=0; i<4; i++) {
			cooldowns[i]=Data.loadMap[camTimer*4+i];
			if(cooldowns[i]!=0) {
				if(canEnter(cooldowns[i])==0) {
					areaVisited[i]=true;
					if(camTimer%4==3&&cooldowns[i]%4==0) messageBox.setPopInfo(R.string.pinfo37);
				}
			}
		}
		if(heroes != null) {
			// Heroes from index 2 are hidden first. On map 0, those with stateTimer 0 and ai
			// other than 4 are scattered randomly with ai 0 or 1.
			for(int i=2; i<heroCount; i++) {
				if(heroes[i]==null) continue;
				heroes[i].setLive(false);
				if(heroes[i].riding)heroes[i].rider.setLive(false);
				if(camTimer==0) {
					if(heroes[i].stateTimer==0&&heroes[i].ai!=4) {
						heroes[i].setLive(true);
						heroes[i].secenterXY(midX-600+MMain.getRandomInt(5)*300-i*50, midY-300+MMain.getRandomInt(5)*150+i*50);
						if(MMain.getRandomInt(2)==0) heroes[i].ai=1;
						else heroes[i].ai=0;
					} else {
						heroes[i].setOffline(false);
					}
				}else {
					// Elsewhere, with ROOM_NO above 0, a hero becomes the partner only with
					// stateTimer 1, ai -1, 0, 1 or 4, and petSlotIndex equal to camTimer;
					// PARTNER_ID records its index.
					if(MMain.ROOM_NO>0){
						if(heroes[i].stateTimer>=1) {
					boolean flag=false;
					if(heroes[i].stateTimer==1){
						if(heroes[i].ai==-1||heroes[i].ai==0||heroes[i].ai==1||heroes[i].ai==4){
							if(camTimer==heroes[i].petSlotIndex) flag=true;
						}
					}
						if(flag) {
							heroes[i].setLive(true);
							heroes[i].ai=1;
							int randVal3 = MMain.getRandomInt(9);
							int xin2=getSpawnX(randVal3), yin2=getSpawnY(randVal3);
							heroes[i].secenterXY(spawnBaseX+xin2, spawnBaseY+yin2);
							createAiPet(heroes[i]);
							int etc=petCount;
							// Heroes above level 130 also get an npc/0 companion.
							if(heroes[i].level>130) {
								animations[etc]=new Animation2(MMain.loadNpcImages("npc/0"), 17);
									heroes[i].createPet(animations[etc], (byte)12, 1, messageBox.getInsertString(R.string.instructorName, heroes[i].name));
									petSlots[petCount]=etc;
									petCount++;
							}
							
							// Heroes above level 79 may get a robot, with thresholds tested from
							// the top. At level 170, roll 3 gives kind 9, roll 5 gives kind 5 and
							// roll 8 or 9 gives none.
							if(heroes[i].level>79) {
								int kind=-1;
								int randVal=MMain.getRandomInt(10);
								if(heroes[i].level>250&&randVal<2) {
									kind=14;
								}else if(heroes[i].level>204&&randVal<3) {
									kind=12;
								}else if(heroes[i].level>164&&randVal<4) {
									kind=9;
								}else if(heroes[i].level>120&&randVal<6) {
									kind=5;
								}else if(randVal<8) {
									kind=2;
								}
								if(kind!=-1) {
									createRobot(heroes[i], kind);	
								}
							}
							MMain.PARTNER_ID=i;
						}
						else {
							heroes[i].setOffline(false);
						}
						}else {
							heroes[i].setLive(false);
							if(heroes[i].riding) heroes[i].rider.setLive(false);
						}
}
				}
			}
			
			// AI heroes 16–19 are hidden on stage maps.
			for(int i=16; i<20; i++) {
				if(heroes[i]==null) continue;
				heroes[i].setLive(false);
			}
		}
		
		if(camTimer==0) {
			// Map 0 plays music only after the first stage has been reached, and locked maps use
			// track 6.
			if(MMain.STAGE_NO>0) sndPlayer.playBgSound(5, true, 0.5f);
		}else if(locked) {
			sndPlayer.playBgSound(6, true, 1.0f);
		}else {
			// beamCount selects the stage music, where -1 means none, and
			// Data.stageReqLv[beamCount+1] gives bonusMinLv.
			int randVal=Data.stageBgm[beamCount]; 
			if(randVal!=-1) {
				sndPlayer.playBgSound(randVal, true, 0.5f);
			}
			bonusMinLv=Data.stageReqLv[beamCount+1];
		}
		}else if(camTimer<200) {
			// In the dungeon the hero is moved to midX, midY+200, and the pet returns only if its
			// level is above 0.
			this.hero.secenterXY2(midX, midY+200);
	if(MMain.PET_NO!=-1) {
		if(Data.petLv[MMain.PET_NO]>0) {
		animations[petCount] = new Animation2(MMain.loadMonImages("pet/"+(int)(MMain.PET_NO), getPetData(MMain.PET_NO, (byte)9)), getPetData(MMain.PET_NO, (byte)0));
		hero.createPet(animations[petCount], MMain.PET_NO, 0);
			petSlots[petCount]=petCount;
			petSlotIndex=petCount;
			petCount++;
			hero.pets[0].setLive(true);
		}
	}
			if(MMain.ROBOT_NO!=-1) createRobot(hero, MMain.ROBOT_NO);
			if(heroes != null) {
			for(int i=0; i<heroCount; i++) {
				if(heroes[i]==null) continue;
				heroes[i].setLive(false);
				if(heroes[i].riding) heroes[i].rider.setLive(false);
			}
			}
			// Music restarts only on floors 100, 105, 110…
			if((camTimer-100)%5==0) sndPlayer.playBgSound(2, true, 0.5f);
		}else {
			// At 200 every hero from index 2 is hidden and track 6 plays.
			if(camTimer==200){
				sndPlayer.stop();
				if(heroes != null) {
				for(int i=2; i<heroCount; i++) {
					if(heroes[i]==null) continue;
					heroes[i].setLive(false);
					if(heroes[i].riding)heroes[i].rider.setLive(false);
				}
				}
		sndPlayer.playBgSound(6, true, 0.5f);
			}else if(camTimer>=300){
				sndPlayer.stop();
				if(heroes != null) {
					for(int i=0; i<heroCount; i++) {
						if(heroes[i]==null) continue;
						heroes[i].setLive(false);
						if(heroes[i].riding)heroes[i].rider.setLive(false);
					}
					for(int i=16; i<20; i++) {
						if(heroes[i]==null) continue;
						heroes[i].setLive(true);
						heroIds[i]=i;
					}
					}
						bossPhase=5;
						isBossStage=false;
						sndPlayer.playSound(52, false);
			}
		}
		// Every hero receives the map number through setEtc.
		hero.setEtc(camTimer);
		if(heroes != null) {
		for(int i=0; i<heroes.length; i++) {
			if(heroes[i]==null)continue;
			heroes[i].setEtc(camTimer);
		}
		}
		// Map 0 and every map from 100 turn auto mode off and show warn21.
		if(camTimer == 0 || camTimer>=100) {
			MMain.ON_AUTO=false;
			messageBox.setWarning(R.string.warn21);
		}

	}

    /**
     * Clears every rune's level and state, then rebuilds a Rune for each equipped id. Because the
     * levels were just zeroed, every rebuilt rune starts at level 0.
     */
    public void resetRune() {
        int i = 0;
        for (int slot = 0; slot < Data.savedSlots.length; slot++) {
            byte[] runeState = Data.runeLevels;
            Data.savedSlots[slot] = 0;
            runeState[slot] = 0;
        }
        // Only the even entries 0, 2 and 4 of runePoints are cleared; the odd entries are left
        // as they are.
        for (int slot = 0; slot < 3; slot++) {
            Data.runePoints[slot * 2] = 0;
        }
        // Walks runeIds until its end, where the method returns. A value of -1 marks an
        // empty slot, so runes must be long enough to take every real rune id as an index.
        while (true) {
            byte[] equipped = Data.runeIds;
            if (i >= equipped.length) {
                return;
            }
            byte runeId = equipped[i];
            if (runeId != -1) {
                runes[runeId] = new Rune(this, hero, runeId, Data.savedSlots[runeId]);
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
            int bgm = Data.stageBgm[beamCount];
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
        if (idleTicks >= 50 && busyTimer <= 0 && cutsceneTimer <= 0 && MMain.ON_AUTO && !MMain.isNpcTalking && !autoBlocked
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
                    if (box.popupVisible) {
                        return;
                    }
                } else if (MMain.heroLv < 19 || Data.autoOpts[0] != 2) {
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
                    if (Data.autoOpts[0] == 2) {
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
                    if (Data.autoOpts[1] == 2) {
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
                    if (Data.autoOpts[2] == 2) {
                        Menu stepMenu;
                        if (tick == 270 && (stepMenu = menu).state == -1) {
                            byte[] states = this.autoStageStates;
                            states[2] = -1;
                            if (MCanvas.eventCnt >= 500) {
                                states[2] = 0;
                                stepMenu.setState((byte) 3);
                                menu.setSubState((byte) 0);
                                chestOpenDelay = 0;
                                if (MCanvas.eventCnt >= Data.chestCosts[0][2]) {
                                    chestOpenDelay = 30;
                                } else if (MCanvas.eventCnt >= Data.chestCosts[0][1]) {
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
                                    // Picks the highest chest level whose cost totItem[0]
                                    // covers. If none is covered it defaults to level 1, and if
                                    // only level 0 is covered it picks 0.
                                    int chestLevel = 1;
                                    for (int level = 0; level < 3; level++) {
                                        if (Data.totItem[0] >= Data.chestCosts[0][level]) {
                                            chestLevel = level;
                                        }
                                    }
                                    menu.openChest(chestLevel, true);
                                } else if (tick == 380 + chestOpenDelay) {
                                    chestMenu.box.initResult();
                                    menu.setState((byte) -1);
                                }
                            }
                        }
                    }
                    // Fourth step: opens equipment menu 2 at tick 420 and merges equipment. At
                    // tick 440 it raises each part's best equipment to the highest grade found.
                    if (Data.autoOpts[3] == 2) {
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
                                    int[] equips = Data.equipTot;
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
                                        Data.questProgress[10] += merged;
                                        this.autoStageStates[3] = 0;
                                        // autoResult keeps only the last merge per part: the
                                        // number merged at part + 12 and the source grade at part
                                        // + 18.
                                        int[] result = Data.combineLog;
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
                                byte[] best = Data.equipNo;
                                byte current = best[i];
                                byte[] found = this.autoEquipIndex;
                                if (current < found[i]) {
                                    best[i] = found[i];
                                    bestEquipChanged = true;
                                }
                            }
                            if (bestEquipChanged) {
                                flashTimer = 1;
                                cooldown = 1;
                                hero.setState((byte) 9);
                                createBeamEff(hero.posX, hero.posY - 50.0F, 0, 1200, 360, 1.0F, 12);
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
     * Picks a target. The monster in slot monCount - 3 wins if it is alive and bossDelay is 0;
     * next comes the one in slot monCount - 1, alive with subBossDelay 0. Otherwise it takes the
     * nearest live monster with allyType 0 or 19 among the first monCount slots.
     */
    public Mon searchMon(Rect rect, float x, float y) {
        Mon boss = monsters[monCount - 3];
        if (boss != null && boss.live && bossDelay == 0) {
            return boss;
        }
        Mon target = monsters[monCount - 1];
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
                    Rect bodyRect = mon.bodyRect;
                    float distance2Dot;
                    // With no rect, every candidate is judged by distance alone. With a rect, a
                    // candidate must first have a body box that overlaps the rect.
                    if (rect == null) {
                        distance2Dot = MMain.getDistance2Dot(x, mon.posX, y, mon.posY);
                        if (!(distance2Dot < nearest)) {
                            continue;
                        }
                    } else {
                        if (!Rect.intersects(bodyRect, rect)) {
                            continue;
                        }
                        distance2Dot = MMain.getDistance2Dot(x, mon.posX, y, mon.posY);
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
                    float distance2Dot = MMain.getDistance2Dot(x, mon.posX, y, mon.posY);
                    if (distance2Dot < nearest) {
                        float monX = mon.posX;
                        if (0.0F < monX && monX < MMain.scrW) {
                            float monY = mon.posY;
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
        Pet pet = hero.rider;
        if (pet == null) {
            return;
        }
        if (ride) {
            pet.setLive(true);
            hero.setLive(false);
            hero.rider.secenterXY(hero.posX, hero.posY);
        } else {
            pet.setLive(false);
            hero.setLive(true);
            Pet mount = hero.rider;
            hero.secenterXY(mount.posX, mount.posY);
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
        bossClearFlag = 1;
        int randomInt = MMain.getRandomInt(10);
        float hp = hero.mHp;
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
        bossRewardIndex = 0;
        barX = 0.0F;
        clearTimer = 0;
        MMain.TOT_DIE = 0;
        for (int i = 0; i < 4; i++) {
            rewardItems[i] = -1;
        }
        // Sets the cost value to ten times the level-0 stat-up cost at the monster's data field 1.
        bossCost = MCanvas.getStatUpCost(0, MCanvas.getMonData(bossId, (byte) 1)) * 10.0F;
        int chapter = this.beamCount;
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
            byte[] cleared = Data.bossClear;
            if (cleared[bossSlot] == 0) {
                // first clear of this boss: hand out four random equipment pieces
                cleared[bossSlot] = 1;
                // The cleared mark is saved before the items are rolled, so a repeat of this call
                // can never give the first-clear items twice.
                MCanvas.saveGameData();
                for (int i = 0; i < 4; i++) {
                    rewardItems[i] = MMain.getRandEquip();
                    Data.equipTot[rewardItems[i]]++;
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
        if (bossId == 103 && Data.totRelic[0] <= 0) {
            bossRewardId = 0;
            rareDropped = 1;
        } else {
            int[] dropTable = Data.bossDropTable;
            int entry = (bossId - 100) * 2;
            int chance = dropTable[entry + 1];
            if (MMain.getRandomInt(100) < chance) {
                int rareId = Data.bossDropTable[entry];
                if (Data.totRelic[rareId] < 2) {
                    bossRewardId = rareId;
                    rareDropped = 1;
                }
            }
        }
        if (rareDropped != 0) {
            rareRewardFlag = 1;
            Data.totRelic[bossRewardId]++;
            MCanvas.saveQuickData();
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
        chapterType = 1;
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

    /** Points the finger at the centre of rect r moved dx to the right, as a tutorial step's target. */
    private void setFinger(int[] r, float dx) {
        setFinger(MCanvas.midX + r[0] + r[2] / 2f + dx, MCanvas.midY + r[1] + r[3] / 2f, (byte) 0);
    }

    /**
     * Shows an info line for bannerTimer3's span unless a cutscene is playing or option 2 is off.
     * Type 0 names an equipment item by id; any other type names a pet at id + 12 in strFairyName.
     */
    public void setGameInfo(int gameInfoId, byte type) {
        if (isPlayingCutscene) {
            return;
        }
        if (Data.options[2] == 0) {
            return;
        }
        bannerTimer3 = 1;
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
     * Resetting idleTicks restarts the 50-frame wait that runAutoAI needs. Entering state 3 also
     * resets every hero skill and clears combatActive.
     */
    public void setGameState(byte state) {
        idleTicks = 0;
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
            String[] texts = this.hintLines;
            if (texts[slot] != null) {
                slot++;
                continue;
            }
            if (type == 0) {
                texts[slot] = messageBox.getInsertString(com.norrivex.hero.immortal.blade.R.string.get2, MMain.getStrByInt(value), "");
            } else {
                texts[slot] = messageBox.getInsertString(com.norrivex.hero.immortal.blade.R.string.get3, MCanvas.strItem[type], "");
            }
            hintTimers[slot] = 0;
            break;
        }
        // Advances the step of every occupied slot, including the one just filled, up to a maximum
        // of 6.
        for (; i < 5; i++) {
            if (this.hintLines[i] != null) {
                int[] steps = this.counts;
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
     * Chooses the type of item goblin and starts the tick's countdown to its spawn, but only when
     * no goblin is already on its way, goblins are enabled and the hero is at level 13 or higher.
     * With less than 300 gold the type is always 3.
     */
    public void setItemGoblin(int type) {
        if (comboCount3 <= 0 && !goblinDisabled && MMain.heroLv >= 13) {
            chooseType: {
                if (MCanvas.eventCnt < 300) {
                    this.goblinType = 3;
                } else {
                    int randomInt = MMain.getRandomInt(7);
                    // With type -1 the type is chosen by need, in this order. Low potion stock (3
                    // or fewer) gives 6, and fewer than 2 machine chips gives 5. Gold under 1000
                    // gives 3 or 0 depending on the roll. Past stage 8 with totItem[1] at 200
                    // or less gives 4, and no skill points gives 2. Otherwise the roll itself is
                    // the type.
                    if (type == -1) {
                        if (Data.totItem[MMain.setPotionId + 5] <= 3) {
                            this.goblinType = 6;
                        } else if (MMain.TOT_MACHINECHIP < 2) {
                            this.goblinType = 5;
                        } else if (MCanvas.eventCnt < 1000) {
                            if (randomInt < 3) {
                                this.goblinType = 3;
                            } else {
                                this.goblinType = 0;
                            }
                        } else if (MMain.STAGE_NO > 8 && Data.totItem[1] <= 200) {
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
            // The goblin comes after (roll + 2) * 30 ticks; for example, a roll of 0 gives 60 and a
            // roll of 4 gives 180.
            comboCount3 = (MMain.getRandomInt(5) + 2) * 30;
        }
    }

    /**
     * Stores the value, truncated to an int, in the first free slot of five whose timer is 0 or
     * less, and starts that timer at 1. When all five are busy the value is dropped.
     */
    public void setLvupInfo(float f) {
        for (int i = 0; i < 5; i++) {
            int[] timers = this.flashTimers;
            if (timers[i] <= 0) {
                timers[i] = 1;
                levelUpYs[i] = (int) f;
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
        if (!heros[0].alive) {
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
        talkers[0].ai = -1;
        talkers[0].setState((byte) 0);
        float heroX = hero.posX;
        Hero[] others = heroes;
        if (heroX > others[0].posX) {
            others[0].setDir((byte) 0);
        } else {
            others[0].setDir((byte) 1);
        }
        MCanvas.sndPlayer.playSound(40, false);
    }

    /**
     * An NPC quest's reward as its claim shows and pays it: rewardId plus getPercent(reward,
     * bonus, 100) when the item2 bonus is positive.
     */
    public int getNpcQuestReward(int quest) {
        int reward = quests[quest].rewardId;
        int bonus = MMain.getItem2Data(5, (byte) 2, Data.goblinItems[5]);
        if (bonus > 0) {
            reward += MMain.getPercent(reward, bonus, 100);
        }
        return reward;
    }

    /**
     * Pays the current quest's reward (getNpcQuestReward), doubled when asked. The number of
     * visible drops is the reward divided by 30; for example, 900 gives 30 drops, or 60 when
     * doubled. The full amount is credited through resetItem, and then the quest moves on to its
     * next state.
     */
    public void setNpcQuestRewards(boolean doubled) {
        int reward = getNpcQuestReward(npcQuestIdx);
        if (doubled) {
            reward += reward;
        }
        menu.createItem((byte) 1, MCanvas.midX, (int) itemDropY, reward / 30);
        MCanvas.resetItem((byte) 1, reward, true, true);
        quests[npcQuestIdx].setNextState();
        MCanvas.sndPlayer.playSound(2, false);
        MCanvas.blinkEffCnt2 = 1;
    }

    /**
     * Nothing happens while cooldownTimer is positive or busy or locked is set, and while feverMode
     * is set only tipType 12 gets through. A tipType of -1 means no face image is loaded. Any
     * other value indexes Data.npcFaceIds, so it must be within that array.
     */
    public void setNpcTalk(int tipType, String npcTalkStr) {
        if (cooldownTimer <= 0 && !busy && !locked) {
            if (feverMode && tipType != 12)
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
            MMain.heroLv = hero.level = floorLimit + npcLimit;
            // Index 0 is skipped, and each of skills 1 to 14 that chkUnlock accepts at the new
            // level adds one to skillCount.
            for (int i = 1; i < 15; i++) {
                if (hero.skills[i].chkUnlock(MMain.heroLv)) {
                    hero.skillCount++;
                }
            }
            createHeroBuf(hero, 1, 120, 1.0f);
            levelUpTimer = 1;
            saveQuickData();
            hero.expNeeded = getHeroLvupEXP(MMain.heroLv);
        }

        // Exp is set, not added, and this happens even when npcLimit is 0.
        hero.exp = hero.expDisplay = MMain.HERO_EXP = beamLevel;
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
     * one value per Data.pvpStats entry from index 2, each cast to byte, and the arena fight
     * starts (chapterType 0, stage 200). Any missing or non-numeric element throws and the error
     * is printed. In that case the score cost, the save and the fight are skipped, but floorNames
     * keeps whatever was already read.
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
            chapterType = 0;
            menu.setState((byte) -1);
            // as a stage chosen on the map: the auto-battle rows close and a riding hero dismounts
            autoBattle = false;
            menuBtnCnt = 5;
            if (MMain.RIDER_NO != -1 && MMain.GET_ON) {
                setRider(false);
            }
            moveStage(200, (byte) 4);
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
        Data.questProgress[14]++;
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
        hasChipReward = result;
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

        // Reward ids come from a random multiple of 18 plus 10 plus raidIdx, with slots 1 and 2 one
        // lower and slots 3 and 4 set to -1. For example, raidIdx 2 and a random result of 3 give
        // 66 for slot 0 and 65 for slots 1 and 2.
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                itemIds[i] = MMain.getRandomInt(6) * 18 + 10 + raidIdx;
            } else if (i < 3) {
                itemIds[i] = MMain.getRandomInt(6) * 18 + 10 + raidIdx - 1;
            } else {
                itemIds[i] = -1;
            }
        }

        // A win gives raidIdx * 150 + 200 and a loss gives raidIdx * 100 + 100, each plus 50 per
        // entry beaten. With raidIdx 2 and effectCount 1, a win adds 300 + 200 + 150 = 650.
        // lastHighScore keeps the value from before this addition.
        if (isBossStage) {
            MMain.HIGH_SCORE1 += raidIdx * 150 + 200 + (4 - effectCount) * 50;
        } else {
            int addScore = raidIdx * 100 + 100;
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
                hero.rider.setLive(true);
                hero.setLive(false);
                hero.rider.secenterXY(hero.posX, hero.posY);
            }
        } else {
            MMain.GET_ON = false;
            equipIndex = 1;
            hero.rider.setLive(false);
            hero.setLive(true);
            hero.secenterXY(hero.rider.posX, hero.rider.posY);
        }
    }

    /**
     * menu.selIdx is used as the rider index. RIDER_NO is set only when it is still -1, so the
     * first rider bought stays selected. Quest 8 moves to status 5 unless it already has status 6.
     */
    public void setRiderPurchase() {
        menu.setPop(true, (byte) menu.selIdx);
        MenuPop.makeRiderCnt = 1;
        sndPlayer.playSound(29, false);
        if (MMain.RIDER_NO == -1) {
            MMain.RIDER_NO = (byte) menu.selIdx;
        }
        Data.totRider[menu.selIdx]++;
        saveItemData();

        hero.setRiderBody();
        createRider(false);

        if (quests[8].status != 6) {
            Data.questState[8] = 5;
            quests[8].status = 5;
            saveGameData();
        }
    }

    /**
     * Does nothing when Data.options[3] (the vibration option) is 0. Fills the first of three free slots with pos * 10 +
     * 1, which gives 1, 11 or 21. When all three slots are in use, the rune is dropped.
     */
    public void setRuneInfo(int type) {
        if (Data.options[3] == 0) {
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
     * Does nothing when Data.options[3] (the vibration option) is 0. Otherwise, for v = 5, animFrame becomes 10 and
     * bossHp becomes 5.
     */
    public void setVib(int v) {
        if (Data.options[3] == 0) {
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
                    if (h0.posY > h1.posY) {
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
        if (menu.state == -1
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
        // first ally with ai 4, stageIdx 0 and both timers idle is announced and spawned, at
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
            if (ally != null && ally.ai == 4 && stageIdx == 0 && ally.offlineTimer <= 0 && ally.stateTimer == 0) {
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
            // The key is used only when one is left. The stage number is raidIdx + 300, moved to
            // with mode 4. A parse error skips all of this, leaving labels partly filled.
            if (MMain.TOT_RADEKEY > 0) {
                MMain.TOT_RADEKEY--;
            }
            moveStage(raidIdx + 300, (byte) 4);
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
        // Counts live at Data.totItem[5 + type]. Type 4 with no stock calls showAds(8), and
        // type 4 with stock stamps EXP200PER_TIME.
        if (Data.totItem[5 + type] <= 0) {
            if (type == 4) {
                game.showAds(8);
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
            createHeroBuf(hero, 2, 30, 1.0f);
        }
        Data.totItem[5 + type]--;
        saveQuickData();

        // Types 0 to 3 heal 200 or 1000 through addHP and 600 or 1000 through addHP2. When fewer
        // than 4 of that potion remain, every questDone flag is cleared except index 13, and
        // mapFlag is set.
        if (type >= 0 && type <= 3) {
            if (type == 0) {
                hero.addHP(200);
            } else if (type == 1) {
                hero.addHP(1000);
            } else if (type == 2) {
                hero.addHP2(600);
            } else if (type == 3) {
                hero.addHP2(1000);
            }
            if (Data.totItem[5 + type] < 4) {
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

    /**
     * Uses a pool of 10 slots; when none is free, the effect is not created.
     */
    public void createPowerEff(int x, int y, Hero hero, float scale) {
        for (int i = 0; i < 10; ++i) {
            if (!bufEffects[i].active) {
                bufEffects[i].create(x, y, hero, scale);
                return;
            }
        }
    }

    public void createFireEff(float x, float y, int type, float speedX, float speedY) {
        for (int i = 0; i < 30; ++i) {
            if (!fireEffects[i].active) {
                fireEffects[i].create(x, y, type, speedX, speedY);
                return;
            }
        }
    }

    public void createFireEff(float x, float y, int type, int angle) {
        for (int i = 0; i < 30; ++i) {
            if (!fireEffects[i].active) {
                // Fans successive effects over angles from angle-15 to angle+10 in steps of 5,
                // picked by pool slot index i mod 6. For example, slot 7 with angle 90 gives
                // 90-15+1*5 = 80.
                fireEffects[i].create(x, y, type, angle - 15 + i % 6 * 5);
                return;
            }
        }
    }

    public void createFloorEff(float x, float y, int type, float scale, int loop, int duration) {
        for (int i = 0; i < 30; ++i) {
            if (!floorEffects[i].alive) {
                floorEffects[i].create(x, y, type, scale, loop, duration, 1);
                return;
            }
        }
    }

    public void createSmogEff(float x, float y, int type, float speed, float scale) {
        for (int i = 0; i < 20; ++i) {
            if (!smogs[i].active) {
                smogs[i].create(x, y, type, speed, scale);
                return;
            }
        }
    }

    // Spreads count beams evenly between startAngle and endAngle
    public void createBeamEff(float x, float y, int type, int width, int length, int startAngle, int endAngle, float scale, int count, float speed) {
        // With start -20, end 20 and count 5, spacing is 40/4 = 10. With a single beam, spacing is
        // half the range, so a beam in slot 0 points at startAngle.
        int spacing = (count == 1) ? ((endAngle - startAngle) / 2) : ((endAngle - startAngle) / (count - 1));
        int created = 0;
        for (int i = 0; i < 60; ++i) {
            if (!beamEffects[i].active) {
                // The angle is startAngle plus spacing times the pool slot index, so the angle a
                // beam gets depends on which slots happen to be free.
                beamEffects[i].create(x, y, type, width, length, startAngle + spacing * i, scale, speed);
                // Keeps scanning until count beams have been placed or all 60 slots have been
                // checked.
                if (++created < count) {
                    continue;
                }
                break;
            }
        }
    }

    public void createSmogEff(float x, float y, int type, float speed, int size) {
        for (int i = 0; i < 20; ++i) {
            if (!smogs[i].active) {
                smogs[i].create(x, y, type, speed, size);
                return;
            }
        }
    }

    public void createSmogEff(float x, float y, int type, float speed, float scale, int spread) {
        for (int i = 0; i < 20; ++i) {
            if (!smogs[i].active) {
                smogs[i].create(x, y, type, speed, scale, spread);
                return;
            }
        }
    }

    public void createSmogEff(float x, float y, int type, int width, int count) {
        int created = 0;
        for (int i = 0; i < 20; ++i) {
            if (!smogs[i].active) {
                // Spreads puffs across width, centred on x, stepping width/(count-1) per pool slot
                // index. With width 200 and count 5, slot 0 starts at x-100 and each later slot
                // moves 50 to the right.
                smogs[i].create(x - width / 2 + width / (count - 1) * i, y, type);
                if (++created >= count) {
                    return;
                }
            }
        }
    }

    public void createSnowEff(int x, int y, int size, int count, int type) {
        int created = 0;
        for (int i = 0; i < 50; ++i) {
            if (!effSnow[i].active) {
                // blinkTick mod 6 shifts the group 20 right and 10 up per step, and i mod 5
                // spreads effects over five columns spaced size/4 apart. For example, with size
                // 80, slot 3 and offset 2: x-40+60-50+40 = x+10, at y-20.
                int offset = blinkTick % 6;
                int spacing = size / 4;
                effSnow[i].create(x - spacing * 2 + i % 5 * spacing - 50 + offset * 20, y - offset * 10, type, (byte) 0);
                // The check comes after the increment and uses a strict greater-than, so placement
                // stops only once created passes count.
                if (++created > count) {
                    return;
                }
            }
        }
    }

    /**
     * A target that is dead, or whose state is 3 or -1, can never be hit. Otherwise the result
     * depends only on the attacker's atkRect overlapping the target's targetRect.
     */
    public boolean atkCheck(Hero attacker, Hero target) {
        if (!target.alive || target.state == 3 || target.state == -1) {
            return false;
        }
        if (Rect.intersects(attacker.attackRect, target.targetRect)) {
            return true;
        }
        return false;
    }

    public void createBlinkEff(float x, float y, int width, int type, float scale, int count) {
        // No blink effects are made while a popup is open.
        if (menu.state != -1) {
            return;
        }
        int created = 0;
        for (int i = 0; i < 150; ++i) {
            if (!effBlink[i].active) {
                // x steps by width/10 for each blinkTick, starting at x - width/2, and y cycles
                // through four rows 15 apart, starting 20 above y.
                effBlink[i].create(x - width / 2 + width / 10 * blinkTick, y - 20.0F + blinkTick % 4 * 15, type, scale);
                if (++created >= count) {
                    return;
                }
            }
        }
    }

    private void spawnHero(Hero hero, byte state) {
        if (hero == null) {
            return;
        }
        // In spawnMode 0, a value r from getRandomInt(5) sets x = spawnBaseX - 200 + 100r and y =
        // spawnBaseY + 20r, so r = 2 gives spawnBaseX, spawnBaseY+40. Other modes place the hero
        // exactly at the base point.
        hero.secenterXY((spawnMode == 0) ? (this.spawnBaseX - 200.0f + MMain.getRandomInt(5) * 100) : this.spawnBaseX, (spawnMode == 0) ? (this.spawnBaseY + MMain.getRandomInt(5) * 20) : this.spawnBaseY);
        hero.stateTimer = state;
        hero.ai = -1;
        hero.setState((byte) 0);
        createHeroBuf(hero, 0, 30, 1.0f);
        // Points every monster in the first monCount slots at the newly spawned hero and marks
        // that hero alive through the target reference.
        if (monsters != null) {
            for (int i = 0; i < this.monCount; ++i) {
                if (monsters[i] != null) {
                    monsters[i].target = hero;
                    monsters[i].target.alive = true;
                }
            }
        }
        hero.setLive(true);
    }

    public void setHeroTalk2(final String text) {
        if (this.isActive) {
            return;
        }
        // Speech is skipped while isActive is set, when option 2 is zero, in gameState 6, or when
        // the text is "!".
        if (Data.options[2] == 0) {
            return;
        }
        if (this.gameState == 6) {
            return;
        }
        if ("!".equals(text)) {
            return;
        }
        helpType = -1;
        // bossWaitTimer restarts at 1 and helpType is cleared before the new characters replace
        // talkChars, and then sound 40 plays.
        bossWaitTimer = 1;
        talkChars = null;
        System.gc();
        talkChars = text.toCharArray();
        MCanvas.sndPlayer.playSound(40, false);
    }

    public void summonHero(boolean active) {
        final Hero targetHero = heroes[1];
        if (targetHero == null) {
            return;
        }
        if (active) {
            // No companion is summoned in game modes 4, 5, 6 or 7; dismissal further down is not
            // blocked by mode.
            if (this.gameState == 7 || this.gameState == 4 || this.gameState == 5 || this.gameState == 6) {
                return;
            }
            targetHero.setLive(true);
            targetHero.ai = 6;
            targetHero.setState((byte) 9);
            final int random = MMain.getRandomInt(5);
            // Parity of r sets the side, 300 left or right of midX, and r sets the row from
            // midY-100 in steps of 50. For example, r = 3 gives midX+300, midY+50.
            targetHero.secenterXY(MCanvas.midX - 300.0f + random % 2 * 600, MCanvas.midY - 100.0f + random * 50);
            // The buff lasts as long as the main hero's skill 14.
            this.createHeroBuf(targetHero, 0, this.hero.skills[14].duration, 1.0f);
            MCanvas.blinkEffCnt4 = 1;
            MCanvas.sndPlayer.playSound(Data.heroSounds[1], 1.5f);
        } else {
            targetHero.setLive(false);
            MCanvas.blinkEffCnt4 = 1;
        }
    }

    public void spawnMon(final int monsterId, final int x, final int y) {
        for (int i = 0; i < this.mapRows; ++i) {
            // Reuses the first dead pooled monster with the requested monId. When none exists in
            // the first mapRows slots, nothing spawns and activeMonCount is unchanged.
            if (this.monsters[i] != null && !this.monsters[i].live && this.monsters[i].monId == monsterId) {
                this.monsters[i].create(x, y);
                this.monsters[i].hitTimer = 1;
                ++this.activeMonCount;
                return;
            }
        }
    }

    // The two special slots at the end of the list take priority while unlocked; otherwise the nearest enemy
    public Mon searchMon(final Rect rect, final float x, final float y, final Mon mon) {
        final Mon guardMon = this.monsters[this.monCount - 3];
        if (guardMon != null && guardMon.live && this.guardMonLock == 0) {
            return guardMon;
        }
        // nearest starts at the last slot, so if no candidate qualifies, that slot is returned
        // even when it is null, dead or locked, and callers must check the result.
        Mon nearest = this.monsters[this.monCount - 1];
        if (nearest != null && nearest.live && this.lastMonLock == 0) {
            return nearest;
        }
        // Candidates 10000 or more away are never chosen.
        float minDistance = 10000.0f;
        for (int i = 0; i < this.mapRows; ++i) {
            final Mon candidate = this.monsters[i];
            // Only monsters whose allyType is 0 or 19 are considered as enemies.
            if (candidate != null && candidate.live && (candidate.allyType == 0 || candidate.allyType == 19)) {
                final Rect bodyRect = candidate.bodyRect;
                // Without a rect, the nearest qualifying monster anywhere wins. With a rect, only
                // monsters overlapping it count, and the excluded mon is skipped.
                if (rect == null) {
                    final float distance = MMain.getDistance2Dot(x, candidate.posX, y, candidate.posY);
                    if (distance < minDistance) {
                        nearest = candidate;
                        minDistance = distance;
                    }
                } else if (Rect.intersects(bodyRect, rect)) {
                    final float distance = MMain.getDistance2Dot(x, candidate.posX, y, candidate.posY);
                    if (distance < minDistance && candidate != mon) {
                        nearest = candidate;
                        minDistance = distance;
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Returns the number of monsters this strike killed. Stones 1 and 2 are tested against the
     * same rect whether or not any monster was hit.
     */
    public int hitCheck(final Hero hero, final Rect rect, final float atk, final boolean isCritical) {
        if (spareCount > 0) {
            return 0;
        }
        // A null hero blocks on popup, cooldown or NPC talk. A non-null hero is blocked by popup
        // or cooldown only when its type is 0.
        if (hero == null) {
            if (menu.state != -1 || this.cooldownTimer > 0 || MMain.isNpcTalking) {
                return 0;
            }
        } else if (hero.type == 0 && (menu.state != -1 || this.cooldownTimer > 0)) {
            return 0;
        }
        int i = 0;
        int killed = 0;
        while (i < this.monCount) {
            final Mon mon = this.monsters[i];
            if (mon != null) {
                final Rect bodyRect = mon.bodyRect;
                if (bodyRect != null && mon.live && Rect.intersects(rect, bodyRect)) {
                    int hitType = 1;
                    // A critical hit adds a five-beam fan facing away from the monster's dirH,
                    // either -20 to 20 or 160 to 200, plus two smog puffs and sound 55, and passes
                    // hitType 2 to initHit.
                    if (isCritical) {
                        final int monX = (int) mon.posX;
                        final int monY = (int) mon.posY;
                        if (mon.dirH == 1) {
                            this.createBeamEff(monX, monY - 50, 2, 20, 240, -20, 20, 0.7f, 5, 15.0f);
                        } else {
                            this.createBeamEff(monX, monY - 50, 2, 20, 240, 160, 200, 0.7f, 5, 15.0f);
                        }
                        this.createSmogEff(monX, monY - 100, 30, 1.0f, 0.2f);
                        this.createSmogEff(monX, monY - 150, 31, 4.0f, 1.0f, 0);
                        MCanvas.sndPlayer.playSound(55, false);
                        hitType = 2;
                    }
                    if (mon.initHit(hero, atk, hitType)) {
                        --this.activeMonCount;
                        if (hero != null) {
                            // The death direction is 0 only when the hero is left of the monster
                            // and its dir is 0; every other case gives 1. It is set only when a
                            // hero is known.
                            mon.setDieType(true, (hero.posX < mon.posX && hero.facingDir == 0) ? (byte) 0 : (byte) 1);
                        }
                        // A boss kill clears bloodDamage. A big boss kill ends the raid through
                        // setRadeEnd, stops current sound and plays sound 45.
                        if (mon.isBoss) {
                            this.bloodDamage = 0;
                        } else if (mon.isBigBoss) {
                            this.setRadeEnd(true);
                            MCanvas.sndPlayer.stop();
                            MCanvas.sndPlayer.playSound(45, false);
                        }
                        ++killed;
                    }
                }
            }
            ++i;
        }
        for (int j = 1; j < 3; ++j) {
            this.stones[j].chkRect(1, rect);
        }
        return killed;
    }

    public void chkRandTalk(final int talkId) {
    }

    public boolean hitCheck(final Hero hero, final Missile2 missile2, final int sternTime) {
        if (hero != null && hero.targetRect != null && hero.alive && Rect.intersects(missile2.hitRect, hero.targetRect)) {
            // Damage is applied to the hero with flag true, and a stun follows only when sternTime
            // is positive.
            hero.initHit(missile2.damage, true);
            if (sternTime > 0) {
                hero.initStern(sternTime, (byte) 0);
            }
            return true;
        }
        return false;
    }

    public boolean hitCheck(final Hero hero, final Rect rect, final int sternTime, final byte stern) {
        if (hero != null && hero.targetRect != null && rect != null && hero.alive && Rect.intersects(rect, hero.targetRect)) {
            // The hero is stunned for half of sternTime using integer division, so 45 gives 22.
            hero.initStern(sternTime / 2, stern);
            return true;
        }
        return false;
    }

    public boolean hitCheck(final Hero hero, final Rect rect, final float damage) {
        if (hero == null) {
            return false;
        }
        final Rect targetRect = hero.targetRect;
        if (targetRect == null) {
            return false;
        }
        if (rect == null) {
            return false;
        }
        boolean hit = false;
        if (Rect.intersects(rect, targetRect)) {
            hero.initHit(damage, false);
            hit = true;
        }
        return hit;
    }

    /**
     * Returns 0 for no hit, 1 for a hit without a kill, and 2 when at least one monster died; a
     * kill always outranks a plain hit.
     */
    public int hitCheck(final Rect rect, final Missile2 missile2, final int sternTime) {
        if (menu.state != -1 || this.cooldownTimer > 0 || MMain.isNpcTalking) {
            return 0;
        }
        int result = 0;
        for (int i = 0; i < this.monCount; ++i) {
            final Mon mon = this.monsters[i];
            if (mon != null && mon.live && Rect.intersects(rect, mon.bodyRect)) {
                if (mon.initHit(missile2.damage, false)) {
                    mon.setDieType(true, (missile2.posX < mon.posX) ? (byte) 0 : (byte) 1);
                    result = 2;
                } else if (result == 0) {
                    result = 1;
                }
                // Every monster hit is stunned for sternTime, and one facing the same way as the
                // missile is marked turnedBack.
                mon.initStern(sternTime, (byte) 0);
                if (mon.dirH == missile2.direction) {
                    mon.turnedBack = true;
                }
            }
        }
        return result;
    }

    public int hitCheck(final Rect rect, final int sternTime, final byte stern) {
        if (menu.state != -1 || this.cooldownTimer > 0 || this.bossDelay > 0) {
            return 0;
        }
        int hitCount = 0;
        for (int i = 0; i < this.monCount; ++i) {
            final Mon mon = this.monsters[i];
            // Monsters still in dizzyTimer are skipped, so repeated calls cannot re-stun them
            // until it runs out.
            if (mon != null && mon.live && mon.dizzyTimer <= 0 && Rect.intersects(rect, mon.bodyRect)) {
                mon.initStern(sternTime, stern);
                // When the rect ends left of the monster's right edge, the single beam uses the
                // -30 to 60 range; otherwise it uses 150 to 210. The beam width is a fifth of the
                // monster's image height.
                if (rect.right < mon.bodyRect.right) {
                    this.createBeamEff(mon.posX, mon.posY - mon.imgH / 2, 9, mon.imgH / 5, 150, -30, 60, 1.5f, 1, 50.0f);
                } else {
                    this.createBeamEff(mon.posX, mon.posY - mon.imgH / 2, 9, mon.imgH / 5, 150, 150, 210, 1.5f, 1, 50.0f);
                }
                ++hitCount;
            }
        }
        return hitCount;
    }

    public boolean hitCheck(final Rect rect) {
        // Only stone 0 is tested, with mode 0.
        return this.stones[0].chkRect(0, rect);
    }

    public boolean hitCheck(final Rect rect, final Missile2 missile2, final byte stern) {
        if (menu.state != -1 || this.cooldownTimer > 0 || MMain.isNpcTalking) {
            return false;
        }
        boolean hit = false;
        for (int i = 0; i < this.monCount; ++i) {
            final Mon mon = this.monsters[i];
            if (mon != null && mon.live && Rect.intersects(rect, mon.bodyRect)) {
                if (mon.initHit(missile2.damage, false)) {
                    mon.setDieType(true, (missile2.posX < mon.posX) ? (byte) 0 : (byte) 1);
                }
                // A stun of 45 happens when getRandomInt(20) returns 0, or getRandomInt(40) for
                // bosses. Passing stern -1 disables the stun entirely.
                int sternChance = 20;
                if (mon.isBoss) {
                    sternChance = 40;
                }
                if (stern != -1 && MMain.getRandomInt(sternChance) == 0) {
                    mon.initStern(45, stern);
                }
                if (mon.dirH == missile2.direction) {
                    mon.turnedBack = true;
                }
                hit = true;
            }
        }
        return hit;
    }

    public boolean hitCheck(final Rect rect, final Missile3 missile3) {
        // A type 4 missile cannot hit anything while its delay is positive.
        if (menu.state != -1 || this.cooldownTimer > 0 || MMain.isNpcTalking || this.bossDelay > 0 || (missile3.kind == 4 && missile3.waitFrames > 0)) {
            return false;
        }
        final byte side = missile3.mode;
        final boolean piercing = missile3.special;
        final byte hitEff = missile3.hitEff;
        // Missiles on any side other than 1 hit monsters, and side-1 missiles hit only the player
        // hero and, in mode 5, the extra heroes.
        if (side != 1) {
            boolean hit = false;
            for (int i = 0; i < this.monCount; ++i) {
                final Mon mon = this.monsters[i];
                if (mon != null && mon.live && Rect.intersects(rect, mon.bodyRect)) {
                    if (hitEff != -1) {
                        mon.initStern(30, hitEff);
                    }
                    if (mon.initHit(missile3.power, false)) {
                        --this.activeMonCount;
                        if (missile3.kind == 8) {
                            mon.setDieType(true, (missile3.posX < mon.posX && missile3.dir == 0) ? (byte) 0 : (byte) 1);
                        }
                    }
                    hit = true;
                    // A non-piercing missile dies on its first monster and stops the scan. A
                    // piercing one sets the monster's cooldown to 1 and keeps going.
                    if (!piercing) {
                        missile3.setLive(false);
                        break;
                    }
                    mon.cooldown = 1;
                }
            }
            return hit;
        }
        if (Rect.intersects(rect, this.hero.targetRect)) {
            if (hitEff != -1) {
                this.hero.setHitEff(hitEff);
            }
            // hitEff 1 applies only its effect without damage to the main hero, while every other
            // value deals missile damage.
            if (hitEff != 1) {
                this.hero.initHit(missile3.power, true);
            }
            if (this.gameState == 5) {
                for (int j = 16; j < 20; ++j) {
                    if (this.heroes[j] != null) {
                        this.heroes[j].initHit(missile3.power, true);
                        if (hitEff != -1) {
                            this.heroes[j].setHitEff(hitEff);
                        }
                    }
                }
            }
            if (!piercing) {
                missile3.setLive(false);
            }
            return true;
        }
        return false;
    }

    public void setAiHero() {
        for (int i = 2; i < this.heroCount; ++i) {
            // A roll r from getRandomInt(10) sets level = 20r and style = r mod 9. Rolls 0 to 3
            // place a hero near screen centre with side -1, 4 to 7 near monster 10 or 14 with side
            // 0, and 8 or 9 near monster 0 with side 1.
            final int random = MMain.getRandomInt(10);
            final int level = random * 20;
            if (random < 4) {
                final float posX = random * 50 + (MCanvas.midX - 100.0f);
                final float posY = random % 2 * 50 + MCanvas.midY;
                final byte[] aiEquip = this.getAiEquip((byte) 4);
                final byte style = (byte) (random % 9);
                this.heroes[i] = new Hero(this, i + 1, posX, posY, level, 0, null, aiEquip, (byte) -1, true, style, style, (byte) 0, 0);
            } else if (random < 8) {
                final int side = random % 2;
                // Even rolls anchor on monster 10 and odd rolls on monster 14. For example, r = 5
                // uses monster 14 and lands at its X-100+250, Y+50.
                int posX = (int) (side == 0 ? this.monsters[10] : this.monsters[14]).posX;
                final int posY = (int) (side == 0 ? this.monsters[10] : this.monsters[14]).posY;
                posX -= 100;
                final byte[] aiEquip = this.getAiEquip((byte) 4);
                final byte style = (byte) (random % 9);
                this.heroes[i] = new Hero(this, i + 1, posX + random * 50, posY + side * 50, level, 0, null, aiEquip, (byte) 0, true, style, style, (byte) 0, 0);
            } else {
                final float posX = (int) this.monsters[0].posX - 100 + random * 50;
                final float posY = (int) this.monsters[0].posY + random % 2 * 50;
                final byte[] aiEquip = this.getAiEquip((byte) 4);
                final byte style = (byte) (random % 9);
                this.heroes[i] = new Hero(this, i + 1, posX, posY, level, 0, null, aiEquip, (byte) 1, true, style, style, (byte) 0, 0);
            }
            this.heroIds[i] = i;
        }
    }

    private int resetQuest(final boolean claim) {
        int count = 0;
        int goal = 0;
        int rewardPerGoal = 0;
        int times = 0;
        int i = 0;
        int reward = 0;
        while (i < Data.questProgress.length) {
            count = Data.questProgress[i];
            goal = Data.questGoals[i * 2];
            rewardPerGoal = Data.questGoals[i * 2 + 1];
            // Only the first quest whose count has reached a positive goal is handled per call,
            // and the loop ends there; the reward is 0 when no quest qualifies.
            if (count >= goal && goal > 0) {
                if (claim) {
                    // For count 25, goal 10 and 30 per goal: times is 2, the count drops to 5 and
                    // the reward is 60 before any bonus from bonusRates[4]. The gem count is
                    // reward/10.
                    times = count / goal;
                    Data.questProgress[i] -= goal * times;
                    reward = rewardPerGoal * times;
                    if (Data.bonusRates[4] > 0) {
                        reward += MMain.getPercent(reward, Data.bonusRates[4], 100);
                    }
                    MCanvas.resetItem((byte) 1, reward, true, true);
                    MCanvas.createGem(reward / 10, MCanvas.midX + 320.0f, MCanvas.midY + 100.0f, 0.5f);
                    MCanvas.saveGameData();
                    break;
                }
                // Without claim, the pending reward is computed the same way but nothing is
                // granted or changed.
                reward = count / goal * rewardPerGoal;
                break;
            } else {
                ++i;
            }
        }
        return reward;
    }
}
