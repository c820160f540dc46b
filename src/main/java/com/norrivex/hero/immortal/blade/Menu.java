/*
 * Runs the game's menu screens. setState opens a menu and prepares its data, setSubState switches
 * its tab, and setPop or setReadyPop opens a popup over it through MenuPop. Each tick Run moves
 * the counters forward, scrolls the lists, handles four kinds of server reply and drives the slot
 * machine, roulette and dice, and draw paints the open menu from the same rectangles that the
 * touch code tests. The reward and level-up methods change the MMain and Data counters first and
 * then save through MCanvas. scrX, scrY, state and subState are shared by all of these methods.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-game menu controller. state is the open menu (CONST MENU_*, -1 when none) and subState its
 * tab. GameCanvas.onTouchEvent acts on it, Run() advances it every tick and draw(Canvas) shows it
 * at the rectangles the touch code tests.
 * Labels come from MCanvas.strMenuName: [state] is a menu's title, 100 and up are the tab and
 * button labels listed at TAB and the B_ constants.
 */
public class Menu {
	/** Back button, top right, as a RES.rects row. */
	public static int[] backBtn = {530, -360, 110, 100};
	/** First side tab; tab i sits i * 80 lower. */
	public static int[] tabBtn = {-630, -250, 120, 70};
	/** A popup's close mark sits this far right of its centre, plus 80. */
	public static int[] closeOffset = {170};
	/** Per sub-tab: the merge guide pointer shows until the first merge there. */
	public static boolean[] subGuide = {true, true, true, true, true, true};
	/** Per equipment kind: an item better than the worn one is owned (chkBestEquip). */
	public static boolean[] equipNewFlags = new boolean[6];

	/** First strMenuName index of each menu's tab labels (0: none). */
	private static final int[] TAB = {0, 0, 100, 106, 112, 118, 0, 0, 122, 125, 0, 127, 0, 133, 137, 0, 0, 139, 141, 0, 146, 0,
			143};
	// 130-132 ranking periods, 151-153 auction modes, 184-187 links, 188-193 options, 194-198 auto options
	private static final int B_CLAIM = 155, B_BUY = 156, B_USE = 157, B_APPLY = 158, B_SPIN = 159, B_ROLL = 160, B_HOME = 161,
			B_CRAFT = 162, B_RESET = 163, B_SORT = 164, B_SELL = 165, B_ACCEPT = 166, B_DECLINE = 167, B_START = 168, B_INFO = 169,
			B_MILEAGE = 170, B_COMBINE = 171, B_BACKUP = 172, B_RESTORE = 173, B_AD = 174, B_GOLDPASS = 175, B_NOADS = 176,
			B_PIGGY = 177, B_SHOP = 180, B_EQUIP = 181, B_ON = 182, B_OFF = 183, B_CLOSE = 199;
	/** Width of one world map page. */
	private static final int PAGE = 1280;
	/**
	 * Cell fills for cell(): OFF for an idle control, ON for a selected or available one, LOCK for
	 * one that cannot be used yet. EDGE is the outline drawn around every cell.
	 */
	private static final int OFF = 0xff3c2a1a, ON = 0xffa0661e, LOCK = 0xff444444, EDGE = 0xffcbc0b6;

	/**
	 * The game canvas. The constructor stores it first, because the popup, the auction and
	 * setSkillQstStr all read through it.
	 */
	public GameCanvas main;
	/**
	 * Created in the constructor, bound to this menu. setPop and Run pass their popup calls on to
	 * it.
	 */
	public MenuPop pop;
	/**
	 * The one box shown in a menu. setState removes it, and the store, sale, mail and daily menus
	 * create it again.
	 */
	public Box box;
	public Auction auction;
	public Engineering eng;
	public EquipPanel equipPanel = new EquipPanel();

	/**
	 * state -1 means no menu is open, and draw returns at once. setState puts subState back to 0
	 * each time a menu opens.
	 */
	public byte state = -1, subState;
	public boolean popOn, popBusy;
	/**
	 * selIdx is the entry selected in the craft grid. On the rider tab drawCraft reads it as
	 * selIdx % 6.
	 */
	public int selIdx, selectedIndex = -1;
	/** Ticks since the last setState; taps wait for 10. openCount and autoTimer: read, never set. */
	public int openCnt, openCount, blinkCnt, tutoBlink, bestBlink, shake, autoTimer, resultState;
	public int questClearCnt, questRewardCount, npcRewardCnt;
	/** Scroll offsets and the running scroll: direction 0 right, 1 left, 2 up, 3 down, -1 none. */
	public float scrX, scrY;
	/**
	 * scrW is how far the mission track can scroll to the left. runScroll clamps scrX to -scrW..0.
	 */
	public int scrDir = -1, scrDirX, scrSpeed, scrW;
	public boolean autoScroll, dragged, boxReady, infoOn, boxDecOn, clubShow, dailyReady, upgradeReady, missionDone;
	public boolean mapBusy, fromBoss, randDone, robotDone, runeSlotOn, mileageOn, mileageHold;
	public Bitmap[] popImg;
	public Bitmap monImg, adImg, transitionImg;
	public String adText;
	/** Per-menu label arrays: C and auctionText for the auction, popupTexts the arena, passText the pass. */
	public String[] C, auctionText, popupTexts, passText, mileageTexts;
	/**
	 * mileageScroll is a separate vertical offset for the mileage text list. runScroll sends
	 * vertical scrolls here while mileageOn is set. Run copies scrY into Z on every auction tick.
	 */
	public float mileageScroll, Z;
	/** Auction list: Z its scroll, V how far it scrolls. */
	public int V;
	/** HUD red dots per menu button; [0] is equipment. */
	public boolean[] newMarks = new boolean[25];
	public Post[] posts;
	public Post curPost;
	public int postCnt;
	public byte rewardTimeIdx, potionIdx, rankTab, robotState, runeCraftState, hairIdx, faceIdx;
	public int chestMode, infoCnt, costumeIdx, costumeLv, item2Sel, item2Info, item2InfoOn, lockPopTimer, mapLimit, mapPos;
	public int eventCnt, eventLock, eventNoticeCnt, noticeCnt, noticeIdx = -1, raidSel, robotTimer, selRune = -1, slotTimer;
	public int openEquip, openContents, summonLevel;
	public long raidTime;

	/**
	 * skillQstStr holds one prebuilt line per skill quest, 15 in all. The constructor fills it and
	 * drawQuest's fourth tab shows it.
	 */
	private String[] boxDecLines, rankRows, skillQstStr = new String[15];
	/**
	 * readyIdx is the popup waiting to open, or -1 for none. lockX, lockY and lockStage place the
	 * map's level-lock bubble while lockPopTimer runs.
	 */
	private int boxDecIdx, readyIdx = -1, lockX, lockY, lockStage;
	/**
	 * lastZ is the Z value written on the previous auction tick. A zero Z after a non-zero lastZ
	 * shows that Auction reset its list.
	 */
	private float boxDecX, boxDecY, lastZ;
	/**
	 * reel holds the three slot symbols, each 0..5. runePick holds the three rune indices offered
	 * by pickRunes, with -1 for an empty slot.
	 */
	private int[] reel = {0, 1, 2}, runePick = {-1, -1, -1};

	/** GameCanvas.changeEquip raises needRefresh; Run then rebuilds the open equipment popup. */
	public static class EquipPanel {
		/**
		 * Set outside this class and cleared by Run, which then reopens the equipment popup on the
		 * same entry.
		 */
		public boolean needRefresh;
	}

	public Menu(GameCanvas gameCanvas, Hero hero, Bitmap[] imgItem) {
		// main is assigned before anything else, because MenuPop, Auction and setSkillQstStr all
		// need it during construction.
		main = gameCanvas;
		pop = new MenuPop(gameCanvas, this);
		box = new Box(this);
		auction = new Auction(gameCanvas, this);
		// Loads the 17 popup images used by the menu popups.
		popImg = MMain.loadImages("menu/pop", 17);
		// Builds all 15 skill quest lines now, so drawQuest never has to format them while
		// drawing.
		for (int i = 0; i < 15; i++) {
			setSkillQstStr(i);
		}
	}

	/** Opens menu s (-1 closes): resets the tab, scroll, popup and box, then prepares that menu. */
	public void setState(byte s) {
		state = s;
		subState = 0;
		// A new menu always starts at the top-left of its list, and setScr(-1) stops any scroll
		// still running.
		scrX = scrY = 0;
		setScr((byte) -1, 0);
		openCnt = 0;
		// Run takes eventLock down by one each tick, so it reaches zero 10 ticks after the menu
		// opens.
		eventLock = 10;
		// Below hero level 20, opening a menu makes the back button blink. tutoBlink counts from 1
		// to 90 in Run, and draw lights the button ON during alternate 15-tick spans.
		tutoBlink = MMain.heroLv < 20 && s != -1 ? 1 : 0;
		readyIdx = -1;
		infoOn = mileageOn = false;
		mileageTexts = null;
		// Closes the old popup through setPop, so that pop.set(false) runs and the popup does not
		// stay open over the new menu.
		if (popOn) {
			setPop(false, (byte) 0);
		}
		// Removes the standing box. The cases below that need one create it again.
		box.setLive(false);
		// holdLvup is cleared when any menu opens or closes.
		main.holdLvup = false; // a held stat row ends with its menu
		switch (s) {
		case CONST.MENU_EQUIP:
		case CONST.MENU_INVEN:
			setSubState((byte) 0);
			break;
		case CONST.MENU_STORE:
			setSubState((byte) 0);
			// With the gold pass chestMode is 0, and drawShop labels the button B_INFO. Without it
			// the button offers B_GOLDPASS.
			chestMode = MMain.GET_GOLDPASS ? 0 : 1;
			// init true works out the summon level without the blink and sound that a rise would
			// otherwise give.
			chkBoxLv(true);
			break;
		case CONST.MENU_QUEST:
			chkQuestScrY();
			break;
		case CONST.MENU_MISSION:
			passText = texts(R.array.strPass);
			// Ten pass tiers 240 wide make 2400, less an 800-wide view, so scrX can go from 0 to
			// -1600.
			scrW = 10 * 240 - 800;
			// The reset button lights only once a mission window has started (start time not -1)
			// and no time is left of its 86400 seconds.
			missionDone = MMain.MISSIONSTART_TIME != -1 && MMain.getRemainTime(MMain.MISSIONSTART_TIME, 86400L) <= 0;
			break;
		case CONST.MENU_MAP:
			// mapLimit is the last chapter reached. For example, STAGE_NO 9 gives 2, and chapter
			// names after it are drawn grey.
			mapLimit = MMain.STAGE_NO / 4;
			// Shows the page that holds the current stage, four stages per page. Stage 5 gives (5
			// - 1) / 4 = 1, and stageIdx 0 gives -1 / 4, which is 0 because Java integer division
			// truncates toward zero.
			mapPos = Math.max(0, Math.min(CONST.TOT_CHAPTER - 1, (main.stageIdx - 1) / 4));
			// scrX is set straight to the page, so the map opens without the sliding animation
			// that runScroll plays.
			scrX = -mapPos * PAGE;
			autoScroll = false;
			break;
		case CONST.MENU_ARENA:
			popupTexts = texts(R.array.strArena);
			break;
		case CONST.MENU_RADE:
			// CUR_RADE is wrapped over the seven raid rows (raids.length - 1). Math.max keeps the
			// modulus above zero if the table ever had a single entry.
			raidSel = MMain.CUR_RADE % Math.max(1, Data.raids.length - 1);
			break;
		case CONST.MENU_RANKING:
			rankTab = 0;
			break;
		case CONST.MENU_MAIL:
			// The old list is cleared before request 12 goes out. runNetwork rebuilds posts when
			// the reply arrives, and until then drawMail draws nothing.
			postCnt = 0;
			posts = null;
			MyGame.startTask((byte) 12, "id=" + MMain.USER_ID, null, null);
			break;
		case CONST.MENU_BOOK:
			setSubState((byte) 0);
			break;
		case CONST.MENU_CRAFT:
			eng = main.engineerings[0];
			setSelect(0);
			break;
		case CONST.MENU_RUNE:
			chkRuneCraft();
			break;
		case CONST.MENU_NOTICE:
			noticeIdx = -1;
			// Each notice takes three strings, and drawNotice reads the title at [i*3] and the
			// body at [i*3+2]. (length + 2) / 3 rounds up, so 7 strings make 3 notices.
			noticeCnt = MCanvas.strNotice == null ? 0 : (MCanvas.strNotice.length + 2) / 3;
			eventNoticeCnt = eventCnt = MCanvas.strEvent == null ? 0 : (MCanvas.strEvent.length + 2) / 3;
			break;
		case CONST.MENU_COSTUME:
			// An id of -1 (nothing worn) highlights slot 0 instead.
			hairIdx = MMain.HAIR_ID == -1 ? 0 : MMain.HAIR_ID;
			faceIdx = MMain.FACE_ID == -1 ? 0 : MMain.FACE_ID;
			// Also sets costumeIdx and costumeLv for the hair cell, so the unlock button has
			// something to show right away.
			setCostume(hairIdx, true);
			break;
		case CONST.MENU_AUCTION:
			auctionText = C = texts(R.array.strAuction);
			break;
		case CONST.MENU_MACHINE:
			slotTimer = 0;
			break;
		case CONST.MENU_SALE:
			// A positive SALE_ID opens box type SALE_ID + 3, otherwise type 3. The box starts
			// below the screen at scrH + 120.
			createBox((byte) (MMain.SALE_ID > 0 ? MMain.SALE_ID + 3 : 3), MCanvas.midX, MMain.scrH + 120);
			break;
		case CONST.MENU_INSTANTRUNE:
			// runeSlotOn stays false when no learned rune can still rise.
			runeSlotOn = pickRunes();
			break;
		case CONST.MENU_RULET:
			robotState = 0;
			robotTimer = 0;
			robotDone = false;
			break;
		case CONST.MENU_ITEM:
			randDone = false;
			item2InfoOn = 0;
			setItem2();
			break;
		case CONST.MENU_RANDOMBOX:
			createBox((byte) 17, MCanvas.midX, MMain.scrH + 120);
			break;
		}
	}

	/** Switches the open menu's tab and prepares what that tab shows. */
	public void setSubState(byte s) {
		// Switching tabs scrolls back to the top and stops any running scroll, but keeps scrX.
		subState = s;
		scrY = 0;
		setScr((byte) -1, 0);
		if (state == CONST.MENU_EQUIP) {
			// openEquip ends up as the highest item index owned in this kind, or -1. For example,
			// owning items 0 and 4 gives 4, and drawEquip then dims only the items above 5.
			openEquip = -1;
			for (int i = 0; i < 18; i++) {
				if (Data.equipTot[s * 18 + i] > 0) {
					openEquip = i;
				}
			}
		} else if (state == CONST.MENU_INVEN && s < 2) {
			// Same scan for the pet tab (0) and the fairy tab (1), giving the highest owned index
			// in openContents.
			openContents = -1;
			for (int i = 0; i < 12; i++) {
				if ((s == 0 ? Data.totPet[i] : Data.fairyTot[i]) > 0) {
					openContents = i;
				}
			}
		} else if (state == CONST.MENU_STORE) {
			// Store tabs 0 to 2 each stand the summon box whose type is the tab number, left of
			// centre. Later tabs show no box.
			box.setLive(false);
			if (s <= 2) {
				createBox(s, MCanvas.midX - 160, MMain.scrH + 150);
			}
		} else if (state == CONST.MENU_BOOK) {
			// Entries per book tab: normal, dungeon, boss plus raid monsters, and 7 on the fourth
			// tab, which drawBook draws as NPCs.
			infoCnt = s == 0 ? CONST.TOT_NORMALMON : s == 1 ? CONST.TOT_DUNGEONMON : s == 2 ? CONST.TOT_BOSSMON + CONST.TOT_RADEDUNGEON : 7;
			// Each book tab loads its own sheet of pictures.
			monImg = MMain.loadImage("book/mon" + s);
		}
	}

	/** Opens (true) or closes the popup of the open menu for entry idx. */
	public void setPop(boolean on, byte idx) {
		// popOn is set before pop.set runs, so the per-menu values below are ready when the popup
		// reads them.
		popOn = on;
		if (on) {
			if (state == CONST.MENU_STORE) {
				potionIdx = idx;
			} else if (state == CONST.MENU_ARENA) {
				main.selectedItem = idx;
			} else if (state == CONST.MENU_DAILY) {
				// On the daily check, dailyReady takes a copy of whether the hero club is owned.
				dailyReady = MMain.GET_HEROCLUB;
			} else if (state == CONST.MENU_INVEN && subState == 4) {
				// The buff tab (subState 4) loads the no-ads picture and its label for the offer
				// shown with its popup.
				adImg = MMain.loadImage("menu/noads");
				adText = txt(B_NOADS);
			}
		}
		// Runs for closing as well as opening, so MenuPop always learns the new state.
		pop.set(on, idx);
	}

	/** Opens the popup for entry idx once the menu has finished opening (openCnt 10). */
	public void setReadyPop(int idx) {
		// Run opens this popup once openCnt passes 10, on the eleventh tick after setState, so
		// early taps cannot act on a menu that is still opening.
		readyIdx = idx;
		if (state == CONST.MENU_EQUIP) {
			// The equipment menu also selects the item at once, before its popup appears.
			main.selectedItem = (byte) idx;
		}
	}

	/**
	 * Hands the tab on to the popup, which switches its own section.
	 */
	public void setSubSelect(byte tab) {
		pop.setMenu(tab);
	}

	/**
	 * Only records the entry. drawCraft highlights it.
	 */
	public void setSelect(int i) {
		selIdx = i;
	}

	/**
	 * Starts a scroll of speed in direction dir (0 right, 1 left, 2 up, 3 down, -1 stop). On the
	 * world map it turns a page.
	 */
	public void setScr(byte dir, float speed) {
		scrDir = dir;
		// The speed is truncated to an int. Stopping (dir -1) always zeroes it.
		scrSpeed = dir == -1 ? 0 : (int) speed;
		if (state == CONST.MENU_MAP && dir >= 0) {
			// On the map a scroll only turns one page: direction 1 goes to the next page and any
			// other direction to the previous one, clamped to the chapters. runScroll then slides
			// scrX to that page.
			mapPos = Math.max(0, Math.min(CONST.TOT_CHAPTER - 1, mapPos + (dir == 1 ? 1 : -1)));
		}
	}

	/**
	 * Called once per game tick while a menu is open. Counters come first, then scrolling, then
	 * server replies, then the open menu's own animation.
	 */
	public void Run() {
		// openCnt counts ticks since setState or startRandItem zeroed it. The roulette, the goblin
		// reveal and the ready popup all time themselves by it.
		openCnt++;
		blinkCnt++;
		// The popup advances before the ready popup below may open or reopen it.
		pop.Run();
		if (readyIdx >= 0 && openCnt > 10) {
			setPop(true, (byte) readyIdx);
			readyIdx = -1;
		}
		// The flag is cleared even when no equipment popup is open, so a stale request cannot
		// reopen a later popup.
		if (equipPanel.needRefresh) {
			equipPanel.needRefresh = false;
			if (popOn && state == CONST.MENU_EQUIP) {
				// Reopens the same entry so the popup reads the changed equipment again.
				pop.set(true, pop.selIdx);
			}
		}
		// Once MenuPop.upgradeCnt is positive, the merge guide of this tab is turned off. subGuide
		// is static, so it stays off across menus.
		if (MenuPop.upgradeCnt > 0 && subState < subGuide.length) {
			subGuide[subState] = false;
		}
		// The blink counters share one pattern: 0 means off, and a positive value counts up each
		// tick until its limit (90 here, 60 and 10 below) sends it back to 0.
		if (tutoBlink > 0 && ++tutoBlink > 90) {
			tutoBlink = 0;
		}
		if (bestBlink > 0 && ++bestBlink > 60) {
			bestBlink = 0;
		}
		// While shake runs, draw moves some buttons 8 pixels left and right on alternate ticks,
		// for about ten ticks.
		if (shake > 0 && ++shake > 10) {
			shake = 0;
		}
		// Set to 60 by setLockPop. drawMap shows the level-lock bubble while it is above zero.
		if (lockPopTimer > 0) {
			lockPopTimer--;
		}
		if (eventLock > 0) {
			eventLock--;
		}
		if (item2InfoOn > 0 && ++item2InfoOn > 60) {
			item2InfoOn = 0;
		}
		runScroll();
		runNetwork();
		if (state == CONST.MENU_AUCTION) {
			// Auction.setState puts its list back to the top by zeroing Z.
			if (Z == 0 && lastZ != 0) {
				scrY = 0;
			}
			Z = lastZ = scrY;
		} else if (state == CONST.MENU_RUNE && openCnt % 30 == 0) {
			chkRuneCraft();
		} else if (state == CONST.MENU_MACHINE && slotTimer > 0) {
			runSlot();
		} else if (state == CONST.MENU_RULET) {
			runRoulette();
		} else if (state == CONST.MENU_ARENA && main.diceTimer > 0 && --main.diceTimer == 0) {
			// The dice has stopped: bufTick runs out on the next tick and asks for an opponent (request 1).
			main.bufTick = 1;
		}
	}

	private void runScroll() {
		// The world map slides scrX toward its page at max(scrSpeed, 20) pixels per tick and snaps
		// when within one step. From 0 to page 1 (-1280) at speed 0 this takes 64 ticks.
		if (state == CONST.MENU_MAP) {
			float target = -mapPos * PAGE;
			if (scrX != target) {
				float step = Math.max(scrSpeed, 20);
				scrX = Math.abs(target - scrX) <= step ? target : scrX + (target > scrX ? step : -step);
			} else {
				scrDir = -1;
				scrSpeed = 0;
				autoScroll = false;
			}
			mapBusy = autoScroll;
			// The map skips the friction and clamps below, because the page target already bounds
			// scrX.
			return;
		}
		// Directions 0 and 1 move scrX. Directions 2 (up) and 3 (down) move the mileage list while
		// mileageOn is set, and scrY otherwise.
		if (scrDir != -1) {
			if (scrDir == 0) {
				scrX += scrSpeed;
			} else if (scrDir == 1) {
				scrX -= scrSpeed;
			} else if (mileageOn) {
				mileageScroll += scrDir == 2 ? -scrSpeed : scrSpeed;
			} else {
				scrY += scrDir == 2 ? -scrSpeed : scrSpeed;
			}
			// Friction: the integer speed keeps three quarters of itself each tick. For example
			// 40, 30, 22, 16, 12, 9, 6, 4, 3, 2, 1, and it stops at 1.
			scrSpeed = scrSpeed * 3 / 4;
			if (scrSpeed <= 1) {
				// dragged is true only when a sideways scroll came to rest.
				dragged = scrDir < 2;
				setScr((byte) -1, 0);
			}
		}
		// Clamped on every tick, even with no scroll running, so a list that has become shorter
		// snaps back into range.
		int max = scrMax();
		scrY = Math.max(-max, Math.min(0, scrY));
		if (mileageTexts != null) {
			// 40 pixels per mileage line, matching drawLines' row pitch.
			mileageScroll = Math.max(-mileageTexts.length * 40, Math.min(0, mileageScroll));
		}
		if (state == CONST.MENU_MISSION) {
			scrX = Math.max(-scrW, Math.min(0, scrX));
		}
	}

	/** How far the open list scrolls up: its rows times their pitch, less the visible 450. */
	private int scrMax() {
		int rows;
		int pitch;
		switch (state) {
		case CONST.MENU_SKILL: rows = 5; pitch = 180; break;
		case CONST.MENU_EQUIP: rows = 3; pitch = 200; break;
		// Only the package tab (4) scrolls: four rows of 320.
		case CONST.MENU_STORE: rows = subState == 4 ? 4 : 0; pitch = 320; break;
		case CONST.MENU_QUEST: rows = subState == 0 ? 16 : subState == 1 ? 38 : subState == 2 ? 10 : 15; pitch = 120; break;
		case CONST.MENU_HELP: rows = helpLines() == null ? 0 : helpLines().length; pitch = 40; break;
		case CONST.MENU_ARENA: rows = 6; pitch = 110; break;
		case CONST.MENU_RADE: rows = Data.raids.length - 1; pitch = 110; break;
		case CONST.MENU_RANKING: rows = rankRows == null ? 0 : rankRows.length / 3; pitch = 50; break;
		case CONST.MENU_MAIL: rows = postCnt; pitch = 105; break;
		// The book shows four entries per row, rounded up.
		case CONST.MENU_BOOK: rows = (infoCnt + 3) / 4; pitch = 220; break;
		case CONST.MENU_CRAFT: rows = subState == 0 ? 5 : 0; pitch = 160; break;
		case CONST.MENU_NOTICE: rows = eventCnt; pitch = 150; break;
		// The auction list sets its own limit in V.
		case CONST.MENU_AUCTION: return Math.max(0, V);
		default: return 0;
		}
		return Math.max(0, rows * pitch - 450);
	}

	/** Arena opponent (1), mail (12 list, 13 claim) and last ranking (30) replies, which GameCanvas leaves unread. */
	private void runNetwork() {
		// The reply is read only when the connection is up and its request type is one of the four
		// handled here. Other replies are left for other code.
		Network net = MyGame.network;
		if (net == null || !net.connected || (net.requestType != 1 && net.requestType != 12 && net.requestType != 13 && net.requestType != 30)) {
			return;
		}
		byte type = net.requestType;
		// null means the reply has not arrived yet, and the next tick polls again.
		String result = net.getResult();
		if (result == null) {
			return;
		}
		// The connection is closed before parsing, so each reply is handled only once.
		net.disConnect();
		if (result.equals("fail")) {
			main.messageBox.setWarning(R.string.warn10);
			return;
		}
		try {
			if (type == 12) {
				// The mail list is one flat array of six ints per mail, passed to Post in order.
				// Any trailing values that do not fill a whole mail are dropped by the integer
				// division.
				JSONArray a = new JSONObject(result).getJSONArray("post");
				postCnt = a.length() / 6;
				posts = new Post[postCnt];
				for (int i = 0; i < postCnt; i++) {
					posts[i] = new Post(a.getInt(i * 6), a.getInt(i * 6 + 1), a.getInt(i * 6 + 2), a.getInt(i * 6 + 3),
							a.getInt(i * 6 + 4), a.getInt(i * 6 + 5));
				}
			} else if (type == 13) {
				// selected is set before the reward is granted, so a second claim reply for the
				// same mail grants nothing.
				if (curPost != null && !curPost.selected) {
					curPost.selected = true;
					getPost(curPost);
				}
			} else if (type == 1) {
				main.setPvpData(result);
			} else {
				// Request 30 returns a flat list of strings, three per rank row. drawRanking reads
				// them as name, level and value.
				JSONArray a = new JSONObject(result).getJSONArray("rank");
				rankRows = new String[a.length()];
				for (int i = 0; i < rankRows.length; i++) {
					rankRows[i] = a.getString(i);
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/** Grants a claimed mail's reward by its CONST POSTREWARD_ type. */
	private void getPost(Post p) {
		// A count of zero or less is treated as 1.
		int n = Math.max(1, p.mount);
		switch (p.reward) {
		case CONST.POSTREWARD_GEM:
			MCanvas.resetItem((byte) 1, n, true, true);
			// One flying gem sprite per 30 gems, so 300 gems show 10 and fewer than 30 show none.
			createItem((byte) 1, MCanvas.midX, MCanvas.midY, n / 30);
			break;
		case CONST.POSTREWARD_BOX:
			// The same box type offset (+3) that the sale menu uses.
			createBox((byte) (p.idx + 3), MCanvas.midX, MMain.scrH + 120);
			break;
		case CONST.POSTREWARD_EQUIP:
			MCanvas.setNewEquip(true, p.idx);
			// p.idx is the flat equipment code, kind * 18 + item.
			Data.equipTot[p.idx] += n;
			break;
		case CONST.POSTREWARD_RIDER:
			Data.totRider[p.idx]++;
			break;
		case CONST.POSTREWARD_WING:
			MMain.WING_ID = (byte) p.idx;
			break;
		case CONST.POSTREWARD_AUTOPASS:
			MMain.GET_AIPASS = true;
			break;
		case CONST.POSTREWARD_GOLDPASS:
			MMain.GET_GOLDPASS = true;
			break;
		case CONST.POSTREWARD_HEROCLUB:
			MMain.GET_HEROCLUB = true;
			break;
		case CONST.POSTREWARD_INSTRUCTOR:
			Data.bufOn[8] = true;
			break;
		case CONST.POSTREWARD_PET:
			Data.totPet[p.idx] += n;
			break;
		case CONST.POSTREWARD_SPRITES:
			Data.fairyTot[p.idx] += n;
			break;
		case CONST.POSTREWARD_RUNES:
			// Adds to the odd slot of pair p.idx, the second figure that drawRune shows for that
			// page.
			Data.runePoints[p.idx * 2 + 1] += n;
			break;
		case CONST.POSTREWARD_ROBOT:
			// Robot counts are kept in extraFlags from index 5 on.
			Data.extraFlags[p.idx + 5] += n;
			break;
		case CONST.POSTREWARD_NOADS:
			MMain.NO_ADS = true;
			break;
		case CONST.POSTREWARD_MILEAGE:
			MMain.TOT_MILEAGE += n;
			// The VIP level is worked out again after mileage rises.
			MMain.setVipLevel();
			break;
		}
		// Every reward type ends the same way: a blink, a sound, and saves of both the game record
		// and the item record.
		MCanvas.blinkEffCnt2 = 1;
		MCanvas.sndPlayer.playSound(2, false);
		MCanvas.saveGameData();
		MCanvas.saveItemData();
	}

	/**
	 * Checks, and with apply pays, a level-up of kind 0 stat, 1 skill, 2 equipment or 4 inventory
	 * item idx (2 and 4 read the open popup's level and cost). Returns CONST RESULT_OK after a
	 * level-up, RESULT_MAX at the top level, or what is missing.
	 */
	public byte canLvup(byte kind, int idx, boolean apply) {
		if (kind == 0) {
			// An index outside the stat table is reported as maxed, so it is never bought.
			if (idx < 0 || idx >= Data.statLv.length) {
				return CONST.RESULT_MAX;
			}
			// With statMaxLv 100, a stat can rise only while below 99, so the top level reached is
			// 99, shown as Lv.100.
			if (Data.statLv[idx] >= Data.statMaxLv[idx] - 1) {
				return CONST.RESULT_MAX;
			}
			float cost = MCanvas.getStatUpCost(idx, Data.statLv[idx]);
			if (MMain.TOT_GOLD < cost) {
				return CONST.RESULT_NOMONEY;
			}
			// With apply false nothing changes. drawStat uses this check to colour each row.
			if (apply) {
				MMain.TOT_GOLD -= cost;
				Data.statLv[idx]++;
			}
			return CONST.RESULT_OK;
		}
		if (kind == 1) {
			Skill skill = main.hero.skills[idx];
			if (!skill.unlocked) {
				return CONST.RESULT_LOWLV;
			}
			// Skills stop one short of SKILL_MAXLV, the same as stats.
			if (skill.level >= CONST.SKILL_MAXLV - 1) {
				return CONST.RESULT_MAX;
			}
			if (MMain.CUR_SKILLPOINT <= 0) {
				return CONST.RESULT_NOPOINT;
			}
			if (apply) {
				MMain.CUR_SKILLPOINT--;
				skill.levelUP();
				// The popup is refreshed so it shows the new level and its next cost.
				pop.reset();
			}
			return CONST.RESULT_OK;
		}
		// Equipment and inventory: the popup's item, its level and upgrade cost (MenuPop.reset).
		if (pop.level >= pop.maxLevel - 1) {
			return CONST.RESULT_MAX;
		}
		if (pop.count <= 0) {
			return CONST.RESULT_NOTENOUGH;
		}
		// The item type paid with: 2 for equipment, 5 for the relic tab (popup kind 3), and 11 +
		// selItem for the other inventory tabs.
		byte item = (byte) (kind == 2 ? 2 : pop.kind == 3 ? 5 : 11 + pop.selItem);
		// Spends upCost only when apply is set. A non-zero result is the shortage code, and it is
		// returned unchanged.
		byte r = MCanvas.resetItem(item, pop.upCost, false, apply);
		// A check-only call returns the payment check itself, which is 0 when the cost can be
		// paid. drawStat reads 0 as available.
		if (r != 0 || !apply) {
			return r;
		}
		// The level that rises matches the popup: the equipment row kind * 18 + selIdx, otherwise
		// relic, fairy (popup kind 1) or pet.
		if (kind == 2) {
			Data.equipLv[pop.kind * 18 + pop.selIdx]++;
		} else if (pop.kind == 3) {
			Data.relicLv[pop.selIdx]++;
		} else if (pop.kind == 1) {
			Data.fairyLv[pop.selIdx]++;
		} else {
			Data.petLv[pop.selIdx]++;
		}
		// The popup is refreshed after the level rises, so it shows the next cost.
		pop.reset();
		return CONST.RESULT_OK;
	}

	/** Whether the popup's item idx can merge three into one (all: every full set of three). */
	public byte canUpgrade(byte idx, boolean all) {
		// The last grade slot has nothing to merge into. On the inventory's relic tab nothing
		// merges.
		if (idx >= pop.slotCount - 1 || pop.kind == 3 && state == CONST.MENU_INVEN) {
			return CONST.RESULT_LASTGRADE;
		}
		// A single merge needs three copies, and all needs at least six, which is two merges.
		// Nothing is spent here.
		if (pop.count < (all ? 6 : 3)) {
			return CONST.RESULT_NOTENOUGH;
		}
		return CONST.RESULT_OK;
	}

	/** Builds mount sel from its four (item id, count) materials in Data.riderData. */
	public byte canMakeRider(int sel) {
		// A mount is built only once, so owning one reports it as maxed.
		if (Data.totRider[sel] > 0) {
			return CONST.RESULT_MAX;
		}
		int[] d = Data.riderData[sel];
		// Materials sit in columns 3 to 10 as pairs of a one-based item id (read at totItem[id -
		// 1]) and a count, and id 0 skips the pair. Rider 0 needs 10 each of items 15 to 18.
		for (int j = 0; j < 4; j++) {
			if (d[3 + j * 2] > 0 && Data.totItem[d[3 + j * 2] - 1] < d[4 + j * 2]) {
				return CONST.RESULT_NOELEMENT;
			}
		}
		// Every material is checked before any is spent, so a missing one spends nothing.
		for (int j = 0; j < 4; j++) {
			if (d[3 + j * 2] > 0) {
				Data.totItem[d[3 + j * 2] - 1] -= d[4 + j * 2];
			}
		}
		Data.totRider[sel]++;
		// The first mount built is put into use when none is in use yet.
		if (MMain.RIDER_NO == -1) {
			MMain.RIDER_NO = (byte) sel;
		}
		// Starts the build animation in the popup, and popBusy holds the popup while it plays.
		MenuPop.makeRiderCnt = 1;
		popBusy = true;
		MCanvas.sndPlayer.playSound(29, false);
		MCanvas.saveItemData();
		MCanvas.saveQuickData();
		return CONST.RESULT_OK;
	}

	/** True when some kind holds an item above the worn one; marks those kinds and the HUD dot. */
	public boolean chkBestEquip() {
		boolean any = false;
		// Scans each kind from item 17 down to just above the worn one. A worn index of -1 scans
		// all 18. For example, worn 5 and owned 9 raises the flag.
		for (int k = 0; k < 6; k++) {
			equipNewFlags[k] = false;
			for (int i = 17; i > Data.equipNo[k]; i--) {
				if (Data.equipTot[k * 18 + i] > 0) {
					equipNewFlags[k] = any = true;
					break;
				}
			}
		}
		// The HUD's equipment dot follows the result.
		newMarks[0] = any;
		return any;
	}

	/** The first kind with items owned but none worn, or -1. */
	public int chkTotEquip() {
		// Only kinds whose worn index is negative (nothing worn) are looked at.
		for (int k = 0; k < 6; k++) {
			if (Data.equipNo[k] < 0) {
				for (int i = 0; i < 18; i++) {
					if (Data.equipTot[k * 18 + i] > 0) {
						return k;
					}
				}
			}
		}
		return -1;
	}

	/** True when a fairy (kind 1) or pet (2) above the one in use is owned. */
	public boolean chkTotFairy(byte kind) {
		// Same scan as chkBestEquip for fairies or pets. A used index of -1 makes any owned one
		// count.
		int[] tot = kind == 1 ? Data.fairyTot : Data.totPet;
		int used = kind == 1 ? MMain.FAIRY_NO : MMain.PET_NO;
		for (int i = tot.length - 1; i > used; i--) {
			if (tot[i] > 0) {
				return true;
			}
		}
		return false;
	}

	/** Recomputes the summon level from TOT_SUMMONEQUIP (as EquipSet does); a rise blinks unless init. */
	public void chkBoxLv(boolean init) {
		int old = MMain.BOX_LV;
		// The level is the index of the first threshold above TOT_SUMMONEQUIP. For example 35 is
		// below 60 at index 2, giving level 2 (drawn Lv.3). The last threshold is
		// Integer.MAX_VALUE, so the loop always breaks by index 9.
		MMain.BOX_LV = Data.boxLevels.length - 1;
		for (int i = 0; i < Data.boxLevels.length; i++) {
			if (MMain.TOT_SUMMONEQUIP < Data.boxLevels[i]) {
				MMain.BOX_LV = i;
				break;
			}
		}
		// summonLevel takes a copy of the level for the box display.
		summonLevel = MMain.BOX_LV;
		// A rise blinks and plays a sound, except when init is set, as when the store opens.
		if (!init && MMain.BOX_LV > old) {
			MCanvas.blinkEffCnt2 = 1;
			MCanvas.sndPlayer.playSound(45, false);
		}
	}

	/**
	 * Replaces whatever box was standing with a new one of this type at (x, y).
	 */
	public void createBox(byte type, float x, float y) {
		box.create(type, x, y);
	}

	/** Opens the standing package box (shop, pass, mail, daily check). */
	public void openPackage() {
		// Only a box that is standing and waiting (state 1) can be opened.
		if (box.alive && box.state == 1) {
			box.initOpen();
		}
	}

	/** Opens chest size chest of the shop's standing summon box, paying its gems when pay. */
	public byte openChest(int chest, boolean pay) {
		// Only the shop's summon boxes (types 0 to 2) open by chest. Anything else returns -1.
		if (!box.alive || box.state != 1 || box.boxType > 2) {
			return -1;
		}
		if (pay) {
			// Spends chestCosts[0][chest] gems (100, 500 or 1000). If they cannot be paid, the
			// shortage code is returned and the box stays shut.
			byte r = MCanvas.resetItem((byte) 1, Data.chestCosts[0][chest], false, true);
			if (r != 0) {
				return r;
			}
		}
		// The box opens at the current summon level.
		summonLevel = MMain.BOX_LV;
		box.initOpen(chest);
		return CONST.RESULT_OK;
	}

	/** Shows count drops of item type at (x, y): gems fly, other items show their name. */
	public void createItem(byte type, float x, float y, int count) {
		if (type == 1) {
			MCanvas.createGem(count, x, y, 0.5f);
		} else {
			// Any item other than gems shows its name and count as floating text for 70.
			MCanvas.setSmogString(MCanvas.strItem[type] + " X " + count, x, y, 70);
		}
	}

	/**
	 * Passes the call on to the game canvas.
	 */
	public void createSmogEff(float x, float y, int type) {
		main.createSmogEff(x, y, type);
	}

	/** Claims pass tier level on the free or gold track; true when something was granted. */
	public boolean chkPass(int level, boolean gold, int x) {
		// The free track uses passClaimed 0 to 9, and the gold track uses 10 to 19.
		int slot = gold ? level + 10 : level;
		// One tier is reached per 500 kills, up to 10. For example 1700 kills reach tiers 0 to 2.
		// Gold tiers also need the gold pass, and a claimed tier is refused.
		if (level >= Math.min(MMain.CUR_KILLMON / 500, 10) || gold && !MMain.GET_GOLDPASS || Data.passClaimed[slot] != 0) {
			return false;
		}
		// The tier is marked before the grant. A reward type of 0 grants nothing, yet still marks
		// the tier and returns true.
		Data.passClaimed[slot] = 1;
		// Reward rows 0 and 1 give the free track's item type and amount, and rows 2 and 3 the
		// gold track's.
		int type = Data.passRewards[gold ? 2 : 0][level];
		int amount = Data.passRewards[gold ? 3 : 1][level];
		if (type > 0) {
			MCanvas.resetItem((byte) type, amount, true, true);
			createItem((byte) type, x, MCanvas.midY, type == 1 ? amount / 30 : amount);
		}
		MCanvas.saveGameData();
		return true;
	}

	/** True when every reached pass tier has been claimed. */
	public boolean isAllGetReward() {
		// Gold tiers count only with the gold pass. With no tier reached, the loop is empty and
		// the result is true.
		for (int n = 0; n < Math.min(MMain.CUR_KILLMON / 500, 10); n++) {
			if (Data.passClaimed[n] == 0 || MMain.GET_GOLDPASS && Data.passClaimed[n + 10] == 0) {
				return false;
			}
		}
		return true;
	}

	/** Starts a new 24-hour mission window with no kills and no claims. */
	public void resetMission() {
		// The new window starts now. drawPass counts its 86400 seconds down from here.
		MMain.MISSIONSTART_TIME = MMain.getCurTime();
		// The saved kill count and the canvas counter both go back to zero, which also takes every
		// pass tier back to unreached.
		MMain.CUR_KILLMON = main.killCount = 0;
		for (int i = 0; i < Data.passClaimed.length; i++) {
			Data.passClaimed[i] = 0;
		}
		missionDone = false;
		main.missionActive = true;
		MCanvas.saveEtcData(true);
		MCanvas.saveGameData();
	}

	/** Scrolls the achievement list to the first one ready to claim. */
	public void chkQuestScrY() {
		// Rows are 120 apart, as in drawQuest. If no achievement is ready, scrY stays as it was, 0
		// after setState.
		for (int i = 0; i < 16; i++) {
			if (Data.questProgress[i] >= Data.questGoals[i * 2]) {
				scrY = -i * 120;
				return;
			}
		}
	}

	/**
	 * Text 10 for the skill quest, with its value from the second byte of that quest's pair in
	 * quickFlags.
	 */
	public void setSkillQstStr(int idx) {
		skillQstStr[idx] = main.messageBox.getString((byte) 10, idx, main.getSkillQuestVal(idx, Data.quickFlags[idx * 2 + 1]));
	}

	/** A running rune craft (RUNECRAFT_ING) becomes RUNECRAFT_DONE once RUNECRT_TIME has passed. */
	public void chkRuneCraft() {
		// The craft is only promoted here. The rune itself is granted later by
		// setRuneCraft(RUNECRAFT_GET).
		if (MMain.RUNE_CRTSTATE == CONST.RUNECRAFT_ING && MMain.getRemainTime(MMain.RUNECRAFT_TIME, CONST.RUNECRT_TIME) <= 0) {
			MMain.RUNE_CRTSTATE = CONST.RUNECRAFT_DONE;
			MCanvas.saveGameData();
		}
		// The menu's copy is refreshed whether or not the state changed.
		runeCraftState = MMain.RUNE_CRTSTATE;
	}

	/** Moves the rune craft to s: ING stamps the start, GET grants a rune stone and starts over. */
	public void setRuneCraft(byte s) {
		if (s == CONST.RUNECRAFT_ING) {
			// The start time is stamped. chkRuneCraft and drawRune count the craft time down from
			// it.
			MMain.RUNECRAFT_TIME = MMain.getCurTime();
		} else if (s == CONST.RUNECRAFT_GET) {
			// The new stone goes into runePoints 1, 3 or 5 at random, the second figure of rune
			// page 0, 1 or 2.
			Data.runePoints[1 + MMain.getRandomInt(3) * 2]++;
			MMain.TOT_CRAFTRUNE++;
			MCanvas.blinkEffCnt2 = 1;
			// After the grant the state becomes NONE, never GET, so a new craft can start.
			s = CONST.RUNECRAFT_NONE;
		}
		runeCraftState = MMain.RUNE_CRTSTATE = s;
		MCanvas.saveEtcData(true);
		MCanvas.saveGameData();
	}

	/**
	 * -1 deselects. drawRune shows the info of the selected rune.
	 */
	public void setRune(byte r) {
		selRune = r;
	}

	/** Offers up to three learned runes below their top level for an instant level in this fight. */
	private boolean pickRunes() {
		int n = 0;
		// Takes the first three runes in index order that are learned (level above 0) and still
		// below their top level.
		for (int i = 0; i < main.runes.length && n < 3; i++) {
			if (main.runes[i] != null && main.runes[i].level > 0 && main.runes[i].level < main.runes[i].maxLevel) {
				runePick[n++] = i;
			}
		}
		// The slots left are emptied, so drawRuneSlot draws them locked.
		for (int i = n; i < 3; i++) {
			runePick[i] = -1;
		}
		return n > 0;
	}

	public void selectRuneSlot(int slot) {
		// An empty slot ignores the tap. A pick raises the rune and closes the menu.
		if (runePick[slot] != -1) {
			main.runes[runePick[slot]].instantLvUP();
			MCanvas.blinkEffCnt2 = 1;
			runeSlotOn = false;
			setState((byte) -1);
		}
	}

	/** Spins the slot machine; Run stops the reels and pays out. */
	public void setSlot() {
		// The reels spin for 60 ticks, and runSlot pays out when the timer reaches zero.
		slotTimer = 60;
		MCanvas.sndPlayer.playSound(22, false);
	}

	/**
	 * Reel i keeps rolling while slotTimer is above 20 + 15i, so reel 2 stops after 10 ticks, reel
	 * 1 after 25 and reel 0 after 40, and the payout comes 20 ticks after that.
	 */
	private void runSlot() {
		for (int i = 0; i < 3; i++) {
			if (slotTimer > 20 + i * 15) {
				reel[i] = MMain.getRandomInt(6);
			}
		}
		if (--slotTimer == 0) {
			// Three alike pay 1000 gems times the symbol, two alike 100, none 10.
			int gems = reel[0] == reel[1] && reel[1] == reel[2] ? 1000 * (reel[0] + 1)
					: reel[0] == reel[1] || reel[1] == reel[2] || reel[0] == reel[2] ? 100 : 10;
			// For example, reels 2, 2, 2 pay 3000 gems.
			MCanvas.resetItem((byte) 1, gems, true, true);
			createItem((byte) 1, MCanvas.midX, MCanvas.midY, gems / 30);
			// Only a triple (more than 100 gems) plays sound 45.
			MCanvas.sndPlayer.playSound(gems > 100 ? 45 : 2, false);
		}
	}

	private void runRoulette() {
		// The spin ends once openCnt, the ticks since the menu opened, passes 60. It then pays 100
		// to 1000 gems in steps of 100.
		if (robotState == CONST.RULETSTATE_RUN && openCnt > 60) {
			int gems = 100 * (1 + MMain.getRandomInt(10));
			MCanvas.resetItem((byte) 1, gems, true, true);
			createItem((byte) 1, MCanvas.midX, MCanvas.midY, gems / 30);
			robotDone = true;
			robotState = CONST.RULETSTATE_RESULT;
			robotTimer = 0;
		} else if (robotState == CONST.RULETSTATE_RESULT) {
			// robotTimer counts ticks spent on the result screen.
			robotTimer++;
		}
	}

	/** Launch reward id: below 200 equipment, 200 up a pet, 300 up a fairy. */
	public void setLaunchReward(int id) {
		// Codes below 200 are flat equipment codes. From 200 a pet and from 300 a fairy, both
		// capped at index 11.
		if (id < 200) {
			MCanvas.setNewEquip(true, id);
			Data.equipTot[id]++;
		} else if (id < 300) {
			Data.totPet[Math.min(id - 200, 11)]++;
		} else {
			Data.fairyTot[Math.min(id - 300, 11)]++;
		}
		MMain.ON_LAUNCHREWARD = false;
		// The launch reward counter goes round the seven entries of launchRewards.
		MMain.LAUNCHREWARD_CNT = (byte) ((MMain.LAUNCHREWARD_CNT + 1) % Data.launchRewards.length);
		MCanvas.blinkEffCnt2 = 1;
		MCanvas.sndPlayer.playSound(2, false);
		MCanvas.saveItemData();
		MCanvas.saveQuickData();
		// Tab 1 is the view where drawLaunch shows only the close button.
		setSubState((byte) 1);
	}

	/** Today's square of the daily check: the next unclaimed day, once a day has passed. */
	public boolean isDDay(int day) {
		// Today's square is TOT_DAILYCHK modulo TOT_DAILY. The club tab counts only with the hero
		// club. The check opens once at most 3600 of the 86400 seconds are left, an hour before
		// the full day.
		return day == MMain.TOT_DAILYCHK % CONST.TOT_DAILY && (subState == 0 || MMain.GET_HEROCLUB)
				&& MMain.getRemainTime(MMain.DAILYCHKED_TIME, 86400L) <= 3600L;
	}

	/**
	 * Grants daily reward idx of day (with the hero club also that day's club reward): below 30 an
	 * item type, 30 to 42 a summon chest, from 43 the package idx - 40; boxes stand in this menu.
	 */
	public void setDailyReward(byte idx, int day) {
		// Row 0 is always granted, and the club row (1) only with the hero club. A code of -1 is
		// skipped, and 0 grants nothing.
		for (int row = 0; row < 2; row++) {
			int r = row == 0 ? Data.dailyRewards[0][day] : MMain.GET_HEROCLUB ? Data.dailyRewards[1][day] : -1;
			if (r < 0) {
				continue;
			}
			if (r >= 30) {
				// Codes from 43 open package r - 40 (43 gives box type 3). Codes 30 to 42 open
				// summon box (r - 30) / 3 % 3, so 30 to 32 give type 0, 33 to 35 type 1, 36 to 38
				// type 2, and 39 starts again at 0.
				createBox((byte) (r >= 43 ? r - 40 : (r - 30) / 3 % 3), MCanvas.midX, MMain.scrH + 120);
			} else if (r > 0) {
				// The amount grows each week: days 0 to 6 give 1, days 7 to 13 give 2, and so on.
				// Gems give 100 times that, so day 10 gives 200 gems.
				int n = (day / 7 + 1) * (r == 1 ? 100 : 1);
				MCanvas.resetItem((byte) r, n, true, true);
				createItem((byte) r, MCanvas.midX, MCanvas.midY, r == 1 ? n / 30 : n);
			}
		}
		// The day advances and the claim time is stamped, which closes isDDay for about a day.
		MMain.TOT_DAILYCHK++;
		MMain.DAILYCHKED_TIME = MMain.getCurTime();
		MCanvas.saveEtcData(true);
		MCanvas.saveGameData();
	}

	/** Shows (on) or hides the hero club offer with its package contents. */
	public void setClubShow(boolean on) {
		clubShow = on;
		if (on) {
			// Describes package 13 with box picture 16, placed left of centre.
			setBoxDec(MMain.getBoxDec(13), 16, MCanvas.midX - 280, 0, true);
		} else {
			setBoxDec(null, -1, -1, -1, false);
		}
	}

	/**
	 * The description shows only when on is set and there are lines to show.
	 */
	public void setBoxDec(String[] lines, int idx, float x, float y, boolean on) {
		boxDecLines = lines;
		boxDecIdx = idx;
		boxDecX = x;
		boxDecY = y;
		boxDecOn = on && lines != null;
	}

	public void drawBoxDec(Canvas c) {
		if (boxDecOn) {
			MDraw.drawBoxDec(c, boxDecIdx, boxDecLines, boxDecX, boxDecY, false);
		}
	}

	/** Summon level and progress; full adds each grade's chance (the shop's info panel). */
	public void drawBoxInfo(Canvas c, boolean full) {
		int lv = MMain.BOX_LV;
		// The threshold of the next level. The Math.min keeps the index inside the table.
		int goal = Data.boxLevels[Math.min(lv, Data.boxLevels.length - 1)];
		// the top level's threshold is never reached: its bar is full and reads Max
		boolean top = lv == Data.boxLevels.length - 1;
		float x = MCanvas.midX - 560;
		float y = MMain.scrH - 90;
		MDraw.drawShadowString(c, x, y, "Lv." + (lv + 1), 26, -1, 0);
		// A 300-wide bar filled by the share of the goal reached. The goal is kept at 1 or more
		// for the division.
		MDraw.drawStat2(c, x + 90, y - 25, 300, 30, top ? 300 : MMain.getPercent(300, MMain.TOT_SUMMONEQUIP, Math.max(1, goal)), Data.gradeColor[1]);
		MDraw.drawString(c, x + 240, y, top ? MCanvas.strGlobal[10] : MMain.TOT_SUMMONEQUIP + " / " + goal, 20, -1, 2);
		if (full) {
			MDraw.drawOutBox(c, MCanvas.midX, MCanvas.midY - 250, 520, 480, 0xff3c2a1a);
			for (int g = 0; g < 6; g++) {
				float gy = MCanvas.midY - 170 + g * 60;
				MDraw.drawString(c, MCanvas.midX - 200, gy, MCanvas.strInfo[g], 26, Data.gradeColor[g], 0);
				// Each grade's rate for the current level is read from gradeRate[lv * 6 + g].
				MDraw.drawString(c, MCanvas.midX + 200, gy, MMain.getStrByFloat(Data.gradeRate[lv * 6 + g], 100) + "%", 26, -1, 1);
			}
		}
	}

	/** Fills GameCanvas.item2Choices with three different offerable item2 entries (-1: none). */
	public void setItem2() {
		// Each choice tries up to 40 random entries. An entry is accepted when it exists, differs
		// from the earlier choices and its create() returns true. Otherwise the choice stays -1.
		for (int k = 0; k < 3; k++) {
			main.item2Choices[k] = -1;
			for (int tries = 0; tries < 40; tries++) {
				int i = MMain.getRandomInt(CONST.TOT_ITEM2);
				// For k = 0 the comparison is with item2Choices[0], which was just set to -1, so
				// the first choice has no limit other than existing and create().
				if (main.items2[i] != null && i != main.item2Choices[0] && (k < 2 || i != main.item2Choices[1]) && main.items2[i].create()) {
					main.item2Choices[k] = i;
					break;
				}
			}
		}
	}

	/** Starts the random reveal: new choices, shown for 100 ticks before they can be taken. */
	public void startRandItem() {
		setItem2();
		randDone = true;
		// openCnt is zeroed, so drawItem2's second tab reveals the three choices one by one, the
		// third after 61 ticks.
		openCnt = 0;
		MCanvas.sndPlayer.playSound(22, false);
	}

	/**
	 * Hair uses costumeIdx 0 to 8 and faces use 9 to 17, which match the getCostume flags
	 * drawCostume reads.
	 */
	public void setCostume(int idx, boolean hair) {
		if (hair) {
			hairIdx = (byte) idx;
		} else {
			faceIdx = (byte) idx;
		}
		costumeIdx = hair ? idx : idx + 9;
		// Costumes unlock ten levels apart.
		costumeLv = idx % 9 * 10;
	}

	/** Opens the notices and events (menu 17). */
	public void setNotice(boolean on) {
		// false closes the menu altogether.
		setState(on ? CONST.MENU_NOTICE : -1);
	}

	/** Opens event i's text in the notice tab; -1 is the event on the banner. */
	public void setEventLink(int i) {
		// The banner shows one event per 500 pixels, so scrX -1000 names event 2. noticeIdx past
		// the notices points into the events.
		int e = i == -1 ? (int) (-scrX / 500) : i;
		if (e >= 0 && e < eventCnt) {
			setSubState((byte) 1);
			noticeIdx = noticeCnt + e;
		}
	}

	/** Snaps the banner to the next event (dir 1) or the one it was dragged back to (0). */
	public void scrEvent(int dir) {
		// For example, scrX -700 is page 1, and dir 1 moves it to 2. The result is clamped to the
		// events, and with no events it stays at 0.
		int page = (int) (-scrX / 500) + (dir == 1 ? 1 : 0);
		scrX = -Math.max(0, Math.min(eventCnt - 1, page)) * 500;
	}

	/** The map stage under (x, y) on the shown page, or -1. */
	public int getStageNo(float x, float y) {
		// Tests the unshifted cells, which are where the current page sits once runScroll has
		// settled scrX at -mapPos * PAGE. Stages are numbered from 1, four per page.
		for (int k = 0; k < 4; k++) {
			if (MMain.isTouch(stageCell(k), x, y)) {
				return mapPos * 4 + k + 1;
			}
		}
		return -1;
	}

	/**
	 * Four cells 290 apart, the odd ones 140 lower, given as (x, y, w, h) from the screen centre.
	 * drawMap shifts them by each page's offset.
	 */
	private static int[] stageCell(int k) {
		return new int[] {-560 + k * 290, -100 + k % 2 * 140, 240, 140};
	}

	/**
	 * Shows the required level near (x, y) for 60 ticks.
	 */
	public void setLockPop(int x, int y, int stage) {
		lockX = x;
		lockY = y;
		lockStage = stage;
		lockPopTimer = 60;
	}

	/**
	 * A string array from the message box's resources.
	 */
	private String[] texts(int id) {
		return main.messageBox.getStringArray(id);
	}

	/**
	 * Returns an empty string when the labels are not loaded or the index is past their end, so
	 * drawing a missing label writes nothing.
	 */
	private static String txt(int i) {
		String[] s = MCanvas.strMenuName;
		return s != null && i < s.length ? s[i] : "";
	}

	/**
	 * Saves the canvas before clipping, so every caller must restore it afterwards.
	 */
	private static void clip(Canvas c, int[] r) {
		c.save();
		MDraw.setClip(c, rx(r, 0), ry(r, 0), r[2], r[3]);
	}

	/**
	 * Adds touchAdtWidth, so drawn rectangles sit where the touch tests look. The vertical
	 * position has no such offset.
	 */
	private static float rx(int[] r, float dx) {
		return MCanvas.midX + MMain.touchAdtWidth + r[0] + dx;
	}

	private static float ry(int[] r, float dy) {
		return MCanvas.midY + r[1] + dy;
	}

	/** One control: rectangle r shifted by (dx, dy), as MMain.isTouch tests it, with a label. */
	private void cell(Canvas c, int[] r, float dx, float dy, int color, String label) {
		float x = rx(r, dx);
		float y = ry(r, dy);
		// A rounded fill at alpha 230 with a 2-pixel outline. The label is centred, its baseline 9
		// pixels below the middle.
		MDraw.drawRoundRect(c, x, y, r[2], r[3], 12, color, 230);
		MDraw.drawStrokeRect(c, x, y, r[2], r[3], 2, EDGE, 200);
		if (label != null) {
			MDraw.drawShadowString(c, x + r[2] / 2f, y + r[3] / 2f + 9, label, 22, -1, 2);
		}
	}

	/**
	 * Tab 0 and tab 1 show the two tutorials, and any other tab the tips. scrMax and draw read the
	 * same lines.
	 */
	private String[] helpLines() {
		return subState == 0 ? MCanvas.strTutorial : subState == 1 ? MCanvas.strTutorial2 : MCanvas.strTip;
	}

	/**
	 * Draws the open menu: dimmed screen, title, back button and tabs, then the menu's entries at
	 * the rectangles onTouchEvent tests, then the box, the popup and the box description.
	 */
	public void draw(Canvas c) {
		if (state == -1) {
			return;
		}
		// Alternates ±8 pixels while shake runs. It is passed on as sx to the shop, pass, costume
		// and setting buttons.
		float sx = shake > 0 ? (shake % 2 == 0 ? 8 : -8) : 0;
		float mx = MCanvas.midX;
		float my = MCanvas.midY;
		// Dims the whole screen at alpha 190 under the menu.
		MDraw.fillRect(c, 0, 0, MMain.scrWW, MMain.scrH, 0xff000000, 190);
		// strMenuName[26] to [32] name the hero club's mail reward and the equipment kinds, so the rune
		// pick, the goblin pick and box and the event menu take their titles from entries 33 to 36.
		MDraw.drawShadowString(c, mx, my - 310, txt(state == CONST.MENU_INSTANTRUNE ? 33
				: state >= CONST.MENU_ITEM && state <= CONST.MENU_EVENT ? state + 6 : state), 34, -1, 2);
		// The offline and launch rewards, the rune and item picks and the box close by their own
		// buttons: the touch handler takes no back button there.
		if (state != CONST.MENU_OFFREWARD && state != CONST.MENU_LAUNCHREWARD && state != CONST.MENU_INSTANTRUNE
				&& state != CONST.MENU_ITEM && state != CONST.MENU_RANDOMBOX) {
			cell(c, backBtn, 0, 0, tutoBlink > 0 && tutoBlink / 15 % 2 == 0 ? ON : OFF, "X");
		}
		// Tab counts by menu number: for example 6 for menus 3 and 4, and 2 for menu 9. Tab i of
		// menu s is labelled strMenuName[TAB[s] + i].
		int tabs = state == 3 || state == 4 ? 6 : state == 5 || state == 13 ? 4 : state == 8 || state == 11 || state == 22 ? 3
				: state == 9 || state == 14 || state == 17 || state == 18 ? 2 : 0;
		for (int i = 0; i < tabs; i++) {
			cell(c, tabBtn, 0, i * 80, subState == i ? ON : OFF, txt(TAB[state] + i));
		}
		// The canvas is saved and restored around the menu body, so a clip left set inside cannot
		// reach the box and popup drawn later.
		c.save();
		switch (state) {
		case CONST.MENU_STAT: drawStat(c); break;
		case CONST.MENU_SKILL: drawSkill(c); break;
		case CONST.MENU_EQUIP: drawEquip(c); break;
		case CONST.MENU_STORE: drawShop(c, sx); break;
		case CONST.MENU_INVEN: drawInven(c); break;
		case CONST.MENU_QUEST: drawQuest(c); break;
		case CONST.MENU_MISSION: drawPass(c, sx); break;
		case CONST.MENU_MAP: drawMap(c); break;
		case CONST.MENU_HELP: drawLines(c, helpLines(), RES.rects[20]); break;
		case CONST.MENU_ARENA: drawArena(c); break;
		case CONST.MENU_RADE: drawRaid(c); break;
		case CONST.MENU_RANKING: drawRanking(c); break;
		case CONST.MENU_MAIL: drawMail(c); break;
		case CONST.MENU_BOOK: drawBook(c); break;
		case CONST.MENU_CRAFT: drawCraft(c); break;
		case CONST.MENU_RUNE: drawRune(c); break;
		case CONST.MENU_INSTANTRUNE: drawRuneSlot(c); break;
		case CONST.MENU_NOTICE: drawNotice(c); break;
		case CONST.MENU_DAILY: drawDaily(c); break;
		case CONST.MENU_COSTUME: drawCostume(c, sx); break;
		case CONST.MENU_AUCTION: drawAuction(c); break;
		case CONST.MENU_MACHINE: drawSlot(c); break;
		case CONST.MENU_SETTING: drawSetting(c, sx); break;
		case CONST.MENU_SALE: cell(c, RES.rects[60], 0, 0, ON, txt(B_BUY)); break;
		case CONST.MENU_OFFREWARD: drawOffline(c); break;
		case CONST.MENU_LAUNCHREWARD: drawLaunch(c); break;
		case CONST.MENU_RULET: drawRoulette(c); break;
		case CONST.MENU_ITEM: drawItem2(c); break;
		case CONST.MENU_EVENT: drawEvent(c); break;
		}
		c.restore();
		// The summon info panel covers the body and has its own close button.
		if (infoOn) {
			drawBoxInfo(c, true);
			cell(c, RES.rects[81], 0, 0, OFF, txt(B_CLOSE));
		}
		// The box and popup are drawn over the menu, with the popup last.
		box.draw(c);
		pop.draw(c);
		if (popOn && state == CONST.MENU_STORE && main.piggyTimer > 0) {
			// The piggy bank button lights once the bank holds the goal of the current step.
			cell(c, RES.rects[47], 0, 0, MMain.TOT_BANK >= Data.piggyGoals[MMain.PIGGY_STEP * 2] ? ON : LOCK, txt(B_PIGGY));
		}
		if (state == CONST.MENU_DAILY || clubShow) {
			drawBoxDec(c);
		}
	}

	private void drawStat(Canvas c) {
		int[] r = RES.rects[6];
		// Only the first six entries of statIds get rows, 70 apart, each with its price.
		for (int row = 0; row < 6; row++) {
			int id = Data.statIds[row];
			float y = ry(r, row * 70) + 50;
			MDraw.drawString(c, rx(r, 0) - 380, y, MCanvas.strStatInfo[id], 24, -1, 0);
			MDraw.drawString(c, rx(r, 0) - 20, y, "Lv." + (Data.statLv[id] + 1), 24, -1, 1);
			// canLvup with apply false only checks, so drawing never spends gold.
			cell(c, r, 0, row * 70, canLvup((byte) 0, id, false) == 0 ? ON : LOCK,
					MMain.getStrByNum(MCanvas.getStatUpCost(id, Data.statLv[id])));
		}
		MDraw.drawString(c, MCanvas.midX, MMain.scrH - 30, MCanvas.strItem[0] + " " + MMain.getStrByNum(MMain.TOT_GOLD), 24, -1, 2);
	}

	private void drawSkill(Canvas c) {
		int[] r = RES.rects[8];
		// Three columns 240 apart and five rows 180 apart, scrolled by scrY. This matches scrMax's
		// 5 × 180.
		for (int i = 0; i < 15; i++) {
			float x = rx(r, i % 3 * 240);
			float y = ry(r, i / 3 * 180 + scrY);
			Skill s = main.hero.skills[i];
			cell(c, r, i % 3 * 240, i / 3 * 180 + scrY, s.unlocked ? OFF : LOCK, null);
			MDraw.drawScaleImage(c, x + r[2] / 2f, y + r[3] / 2f, MCanvas.imgSkill[i], 0.8f, 0, 0);
			MDraw.drawString(c, x + r[2] / 2f, y + r[3] - 8, s.unlocked ? "Lv." + (s.level + 1) : txt(B_INFO), 20, -1, 2);
		}
		MDraw.drawString(c, MCanvas.midX, MMain.scrH - 30, MCanvas.strItem[CONST.ITEM_SKILLPOINT] + " x " + MMain.CUR_SKILLPOINT, 24, -1, 2);
	}

	private void drawEquip(Canvas c) {
		for (int k = 0; k < 6; k++) {
			cell(c, RES.rects[16], k * 130, 0, subState == k ? ON : OFF, txt(TAB[2] + k));
			// A dot shows when a better item is owned or a new item has arrived in that kind.
			if (equipNewFlags[k] || MCanvas.newEquip[k] != -1) {
				MDraw.drawScaleImage(c, rx(RES.rects[16], k * 130 + 120), ry(RES.rects[16], 10), MCanvas.globalImg[2], 0.6f, 0, 0);
			}
		}
		clip(c, RES.rects[19]);
		int[] r = RES.rects[9];
		// A 6 × 3 grid at a 160 × 200 pitch inside clip area 19. Items more than one above
		// openEquip are drawn dimmed.
		for (int i = 0; i < 18; i++) {
			float dx = i % 6 * 160;
			float dy = i / 6 * 200 + scrY;
			int code = subState * 18 + i;
			cell(c, r, dx, dy, Data.equipNo[subState] == i ? ON : OFF, null);
			MDraw.drawEquip(c, subState, i, rx(r, dx) + 80, ry(r, dy) + 10, 0.9f, false, i > openEquip + 1);
			MDraw.drawString(c, rx(r, dx) + 150, ry(r, dy) + 170, "x" + Data.equipTot[code], 20, -1, 1);
		}
		c.restore();
		cell(c, RES.rects[154], 0, 0, OFF, txt(B_SHOP));
		cell(c, RES.rects[77], 0, 0, OFF, txt(B_COMBINE));
	}

	private void drawShop(Canvas c, float sx) {
		cell(c, RES.rects[154], 0, 0, OFF, txt(B_EQUIP));
		MDraw.drawString(c, MCanvas.midX - 500, MCanvas.midY + 330, MCanvas.strItem[1] + " " + MMain.getStrByNum(Data.totItem[0]), 24, -1, 0);
		// The mileage view replaces the whole shop body.
		if (mileageOn) {
			cell(c, backBtn, -200, 0, mileageHold ? ON : OFF, txt(B_MILEAGE));
			drawLines(c, mileageTexts, RES.rects[19]);
			return;
		}
		if (subState <= 2) {
			for (int k = 0; k < 3; k++) {
				// On tabs 1 and 2 the first chest is paid by watching an ad instead of with gems.
				boolean ad = k == 0 && subState > 0;
				String price = ad ? txt(B_AD) : MMain.getStrByNum(Data.chestCosts[0][k]);
				cell(c, RES.rects[17], 0, k * 100, Data.totItem[0] >= Data.chestCosts[0][k] || ad ? ON : LOCK, price);
			}
			// The info or gold pass button appears only from hero level 20.
			if (MMain.heroLv > 19) {
				cell(c, RES.rects[142], sx, 0, ON, txt(chestMode == 0 ? B_INFO : B_GOLDPASS));
			}
			if (subState == 0) {
				cell(c, RES.rects[46], 0, 0, OFF, "?");
			}
			drawBoxInfo(c, false);
		} else if (subState == 3) {
			for (int i = 0; i < 15; i++) {
				float dx = i % 5 * 190;
				float dy = i / 5 * 160;
				// The first cell gives adGems for an ad and is locked once ad 3 has been watched
				// adsLimit[3] times.
				cell(c, RES.rects[42], dx, dy, i == 0 && Data.adsWatched[3] >= Data.adsLimit[3] ? LOCK : OFF,
						i == 0 ? txt(B_AD) + " +" + Data.adGems : i < 5 ? MCanvas.strItem[1] : i < 10 ? MCanvas.strItem[i] : i < 13 ? MCanvas.strItem[29]
								: i == 14 ? txt(B_PIGGY) : "");
			}
		} else if (subState == 4) {
			cell(c, RES.rects[129], 0, 0, OFF, txt(B_MILEAGE));
			// The package grid hides while a package box is standing.
			if (!box.alive) {
				clip(c, RES.rects[19]);
				int[] r = RES.rects[22];
				// Twelve packages in three columns 320 apart, scrolled up to the 830 that scrMax
				// allows.
				for (int i = 0; i < 12; i++) {
					float dx = i % 3 * 320;
					float dy = i / 3 * 320 + scrY;
					cell(c, r, dx, dy, OFF, null);
					MDraw.drawChest(c, i, rx(r, dx) + r[2] / 2f, ry(r, dy) + 20, 0.8f, false);
					MDraw.drawString(c, rx(r, dx) + r[2] / 2f, ry(r, dy) + r[3] - 10, MCanvas.strPackName[i], 20, -1, 2);
				}
				c.restore();
			}
		} else {
			int[] labels = {B_SHOP, B_NOADS, B_GOLDPASS, B_PIGGY};
			for (int b = 0; b < 4; b++) {
				cell(c, RES.rects[151], b % 2 * 480, b / 2 * 250, OFF, txt(labels[b]));
			}
		}
	}

	private void drawInven(Canvas c) {
		// The relic tab has 10 slots, and the other tabs have 12.
		int slots = subState == 3 ? 10 : 12;
		int[] r = RES.rects[140];
		for (int i = 0; i < slots; i++) {
			float dx = i % 6 * 160;
			float dy = i / 6 * 220;
			float x = rx(r, dx) + r[2] / 2f;
			float y = ry(r, dy) + 20;
			int count = 0;
			cell(c, r, dx, dy, OFF, null);
			switch (subState) {
			case 0:
				count = Data.totPet[i];
				// Pets and fairies more than one above the best owned are drawn dimmed.
				MDraw.drawPet(c, i, x, y, 0.8f, MMain.PET_NO == i, i > openContents + 1, 0);
				break;
			case 1:
				count = Data.fairyTot[i];
				MDraw.drawFairy(c, i, x, y, 0.8f, MMain.FAIRY_NO == i, i > openContents + 1, 0);
				break;
			case 2:
				// Slot i holds item type i + 2 (MenuPop.setItemState).
				count = Data.totItem[i + 1];
				MDraw.drawScaleImage(c, x, y + 60, MCanvas.imgItem[i + 2], 0.8f, 0, 0);
				break;
			case 3:
				count = Data.totRelic[i];
				MDraw.drawRelic(c, i, x, y, 0.8f, false, 0);
				break;
			case 4:
				// A buff is dimmed while heroLv is at most bufLv - 20. For example, a bufLv of 25
				// stays dimmed up to level 5.
				MDraw.drawBuf(c, i, x, y, 0.8f, MMain.heroLv <= Data.bufLv[i] - 20);
				if (Data.bufOn[i]) {
					MDraw.drawString(c, x, y + 150, txt(B_ON), 20, 0xff68cc00, 2);
				}
				break;
			default:
				MDraw.drawString(c, x, y + 80, txt(B_INFO), 22, -1, 2);
			}
			// The buff tab shows no count.
			if (subState < 4) {
				MDraw.drawString(c, x + 60, y + 170, "x" + count, 20, -1, 1);
			}
		}
		if (popOn && subState == 4 && !MMain.NO_ADS) {
			cell(c, RES.rects[127], 0, 0, ON, txt(B_NOADS));
		}
	}

	private void drawQuest(Canvas c) {
		int[] r = RES.rects[21];
		int rows = subState == 0 ? 16 : subState == 1 ? 38 : subState == 2 ? 10 : 15;
		clip(c, RES.rects[20]);
		for (int i = 0; i < rows; i++) {
			float dy = i * 120 + scrY;
			float y = ry(r, dy);
			// Rows outside the visible band are skipped.
			if (y < MCanvas.midY - 250 || y > MCanvas.midY + 330) {
				continue;
			}
			String title;
			boolean ready;
			if (subState == 0) {
				title = MCanvas.strQuestTitle[i] + "  " + Data.questProgress[i] + " / " + Data.questGoals[i * 2];
				ready = Data.questProgress[i] >= Data.questGoals[i * 2];
			} else if (subState == 1) {
				Quest q = main.quests[i];
				title = q == null ? "" : q.getStrDec();
				// A story quest is ready at status 5.
				ready = q != null && q.status == 5;
				cell(c, RES.rects[72], 0, dy, OFF, "?");
			} else if (subState == 2) {
				title = MCanvas.strSubQuest[i];
				ready = Data.subQuestProgress[i] >= Data.subQuestGoals[i * 2];
			} else {
				title = skillQstStr[i];
				// Skill quest rows are always drawn ready.
				ready = true;
			}
			MDraw.fillRect(c, rx(RES.rects[20], 0), y, RES.rects[20][2], 110, 0xff000000, 120);
			if (title != null) {
				MDraw.drawString(c, rx(RES.rects[20], 20), y + 60, title, 22, -1, 0);
			}
			cell(c, r, 0, dy, ready ? ON : LOCK, txt(B_CLAIM));
		}
		c.restore();
	}

	private void drawPass(Canvas c, float sx) {
		int reached = Math.min(MMain.CUR_KILLMON / 500, 10);
		clip(c, RES.rects[26]);
		for (int n = 0; n < 10; n++) {
			// Both tracks scroll sideways together by scrX, one tier per 240 pixels.
			float dx = n * 240 + scrX;
			MDraw.drawString(c, rx(RES.rects[24], dx) + 120, ry(RES.rects[24], 0) - 10, "Lv." + (n + 1), 22, n < reached ? -1 : 0xff737373, 2);
			// A claimed tier shows OK. Otherwise the cell shows the reward amount and lights once
			// the tier is reached and unclaimed.
			cell(c, RES.rects[24], dx, 0, n < reached && Data.passClaimed[n] == 0 ? ON : LOCK,
					Data.passClaimed[n] != 0 ? "OK" : "x" + Data.passRewards[1][n]);
			cell(c, RES.rects[25], dx + sx, 0, n < reached && MMain.GET_GOLDPASS && Data.passClaimed[n + 10] == 0 ? ON : LOCK,
					Data.passClaimed[n + 10] != 0 ? "OK" : "x" + Data.passRewards[3][n]);
		}
		c.restore();
		if (!MMain.GET_GOLDPASS) {
			cell(c, RES.rects[70], 0, 0, ON, txt(B_GOLDPASS));
		}
		// Reset lights only after the mission window has run out.
		cell(c, RES.rects[88], sx, 0, missionDone ? ON : LOCK, txt(B_RESET));
		MDraw.drawTimer2(c, MCanvas.midX, MCanvas.midY - 250, MMain.getRemainTime(MMain.MISSIONSTART_TIME, 86400L), 20,
				"", -4079167, -1, 0.5f, "hms");
	}

	private void drawMap(Canvas c) {
		// Home is offered only away from stage 0 and after stage 8 has been passed.
		cell(c, RES.rects[153], 0, 0, main.stageIdx > 0 && MMain.STAGE_NO > 8 ? ON : LOCK, txt(B_HOME));
		// Draws the current page and its neighbours, so the page slide shows both pages.
		for (int p = Math.max(0, mapPos - 1); p <= Math.min(CONST.TOT_CHAPTER - 1, mapPos + 1); p++) {
			float dx = p * PAGE + scrX;
			MDraw.drawShadowString(c, MCanvas.midX + dx, MCanvas.midY - 200, MCanvas.strStageName[p * 4 + 1], 30, p <= mapLimit ? -1 : 0xff737373, 2);
			for (int k = 0; k < 4; k++) {
				int stage = p * 4 + k + 1;
				// The current stage is ON, stages where canEnter returns 0 are OFF, and the rest
				// are locked.
				cell(c, stageCell(k), dx, 0, stage == main.stageIdx ? ON : main.canEnter(stage) == 0 ? OFF : LOCK, "" + stage);
			}
		}
		if (lockPopTimer > 0) {
			MDraw.drawTalkdRect(c, lockX, lockY - 70, 260, 80);
			// The required level of the stage's group of four, with the index capped at 12.
			MDraw.drawString(c, lockX, lockY - 62, MCanvas.strInfo[10] + " Lv." + Data.stageReqLv[Math.min(lockStage / 4, 12)], 22, -15463935, 2);
		}
	}

	/** Lines of text down list area r, scrolled by scrY (mileage: mileageScroll). */
	private void drawLines(Canvas c, String[] lines, int[] r) {
		if (lines == null) {
			return;
		}
		// The mileage list scrolls by its own offset. Rows are 40 apart, as in runScroll and
		// scrMax.
		float off = mileageOn ? mileageScroll : scrY;
		clip(c, r);
		for (int i = 0; i < lines.length; i++) {
			MDraw.drawString(c, rx(r, 20), ry(r, 40 + i * 40 + off), lines[i], 22, -1, 0);
		}
		c.restore();
	}

	private void drawArena(Canvas c) {
		// Score, then wins - losses.
		MDraw.drawString(c, MCanvas.midX, MCanvas.midY - 220, MMain.ARENA_SCORE + " / " + MMain.ARENA_WIN + " - " + MMain.ARENA_LOSE, 26, -1, 2);
		if (subState == 0) {
			// While the dice rolls, the cell shows 1 + diceTimer % 6, which changes on every tick.
			cell(c, RES.rects[60], 0, 0, main.diceTimer == 0 ? ON : LOCK, main.diceTimer == 0 ? txt(B_ROLL) : "" + (1 + main.diceTimer % 6));
			return;
		}
		for (int i = 0; i < 6; i++) {
			float dy = i * 110 + scrY;
			MDraw.drawEquip(c, 6, i, rx(RES.rects[21], 0) - 300, ry(RES.rects[21], dy), 0.6f, false, Data.gloveTot[i] <= 0);
			// A glove price lights once ARENA_SCORE covers it.
			cell(c, RES.rects[21], 0, dy, MMain.ARENA_SCORE >= Data.arenaCost[i] ? ON : LOCK, "" + Data.arenaCost[i]);
		}
	}

	private void drawRaid(Canvas c) {
		MDraw.drawString(c, MCanvas.midX - 300, MCanvas.midY - 200, MCanvas.strItem[27] + " x " + MMain.TOT_RADEKEY, 24, -1, 0);
		// Seven raid rows, and only the selected raid lights. While waiting for a raid, its cell
		// shows "...".
		for (int i = 0; i < Data.raids.length - 1; i++) {
			float dy = i * 110 + scrY;
			MDraw.drawString(c, rx(RES.rects[98], 0) - 400, ry(RES.rects[98], dy) + 60, txt(CONST.MENU_RADE) + " " + (i + 1), 24, -1, 0);
			cell(c, RES.rects[98], 0, dy, i == raidSel ? ON : LOCK, i == raidSel && MMain.RADE_WAITING ? "..." : txt(B_START));
		}
	}

	private void drawRanking(Canvas c) {
		for (int t = 0; t < 3; t++) {
			cell(c, RES.rects[56], t * 210, 0, rankTab == t ? ON : OFF, txt(130 + t));
		}
		int[] r = RES.rects[57];
		MDraw.drawString(c, rx(r, 20), ry(r, -10), "# " + MMain.MY_RANK + "  " + (MMain.USER_NAME == null ? "" : MMain.USER_NAME), 24, 0xfffcd002, 0);
		// Rows are listed only on the second period tab, three strings each.
		if (rankTab == 1 && rankRows != null) {
			clip(c, r);
			for (int i = 0; i < rankRows.length / 3; i++) {
				float y = ry(r, 40 + i * 50 + scrY);
				MDraw.drawString(c, rx(r, 20), y, (i + 1) + ". " + rankRows[i * 3] + "  Lv." + rankRows[i * 3 + 1], 22, -1, 0);
				MDraw.drawString(c, rx(r, r[2] - 20), y, rankRows[i * 3 + 2], 22, -1, 1);
			}
			c.restore();
		}
	}

	private void drawMail(Canvas c) {
		int[] r = RES.rects[58];
		clip(c, RES.rects[20]);
		// Mails are 105 pixels apart, matching scrMax.
		for (int i = 0; i < postCnt; i++) {
			if (posts[i] != null) {
				posts[i].draw(c, rx(r, 0) - 400, ry(r, i * 105 + scrY) + 30);
			}
		}
		c.restore();
	}

	private void drawBook(Canvas c) {
		int[] r = RES.rects[35];
		clip(c, RES.rects[19]);
		for (int i = 0; i < infoCnt; i++) {
			float dx = i % 4 * 210;
			float dy = i / 4 * 220 + scrY;
			cell(c, r, dx, dy, OFF, null);
			if (monImg != null) {
				// The fourth book tab holds NPCs, and the other tabs hold monsters.
				if (subState == 3) {
					MDraw.drawNpc(c, i, rx(r, dx) + r[2] / 2f, ry(r, dy) + 20, 1.0f, monImg);
				} else {
					MDraw.drawMon(c, i, rx(r, dx) + r[2] / 2f, ry(r, dy) + 20, 0.9f, false, monImg);
				}
			}
		}
		c.restore();
	}

	private void drawCraft(Canvas c) {
		int[] r = RES.rects[50];
		// The robot tab shows 15 cells and scrolls, and the rider tab shows 6 and does not.
		int n = subState == 0 ? 15 : 6;
		clip(c, RES.rects[114]);
		for (int i = 0; i < n; i++) {
			float dx = i % 3 * 160;
			float dy = i / 3 * 160 + (subState == 0 ? scrY : 0);
			cell(c, r, dx, dy, selIdx == i ? ON : OFF, null);
			if (subState == 0) {
				MDraw.drawRobot(c, i, rx(r, dx) + r[2] / 2f, ry(r, dy) + 20, 0.6f, false);
			} else {
				MDraw.drawRider(c, i, rx(r, dx) + r[2] / 2f, ry(r, dy) + 20, 0.4f, MMain.RIDER_NO == i);
			}
		}
		c.restore();
		cell(c, RES.rects[48], 0, 0, OFF, txt(B_INFO));
		// On the rider tab the button offers to buy the selected rider until it is owned.
		boolean own = subState == 1 ? Data.totRider[selIdx % 6] > 0 : eng != null && eng.settable;
		cell(c, RES.rects[49], 0, 0, own ? ON : OFF, txt(subState == 1 && !own ? B_BUY : B_USE));
	}

	private void drawRune(Canvas c) {
		int[] r = RES.rects[105];
		for (int page = 0; page < 3; page++) {
			// Page p opens at hero level 29 + 10p, so the pages open at 29, 39 and 49.
			boolean open = MMain.heroLv >= page * 10 + 30 - 1;
			MDraw.drawString(c, rx(r, page * 400) + 150, ry(r, -30), Data.runePoints[page * 2] + " / " + Data.runePoints[page * 2 + 1], 22,
					open ? -1 : 0xff737373, 2);
			if (MMain.heroLv > 99) {
				cell(c, RES.rects[107], page * 400, 0, OFF, "+");
			}
			for (int slot = 0; slot < 12; slot++) {
				int id = Data.runeLayout[page * 12 + slot];
				float dx = page * 400 + slot % 3 * 110;
				float dy = slot / 3 * 110;
				// Slots with layout -1 stay empty. The selected rune lights, and the other slots
				// follow whether the page is open.
				cell(c, r, dx, dy, id != -1 && id == selRune ? ON : open ? OFF : LOCK, null);
				if (id != -1 && main.runes[id] != null) {
					MDraw.drawRune(c, id, rx(r, dx) + r[2] / 2f, ry(r, dy) + 5, 0.9f, false, !open || main.runes[id].level == 0, main.runes[id].glow);
					main.runes[id].drawTot(c, rx(r, dx) + r[2] / 2f - 25, ry(r, dy) + r[3] - 25);
				}
			}
		}
		if (selRune != -1 && main.runes[selRune] != null) {
			main.runes[selRune].drawInfo(c, main.messageBox.getString((byte) 7, selRune));
		}
		cell(c, RES.rects[108], 0, 0, OFF, txt(B_RESET));
		// While a craft runs, the button shows the time left. When it is done it shows claim, and
		// otherwise craft with its cost.
		cell(c, RES.rects[106], 0, 0, runeCraftState == CONST.RUNECRAFT_ING ? LOCK : ON,
				runeCraftState == CONST.RUNECRAFT_ING ? MMain.getRemainTime(MMain.RUNECRAFT_TIME, CONST.RUNECRT_TIME) + " " + MCanvas.strGlobal[15]
						: runeCraftState == CONST.RUNECRAFT_DONE ? txt(B_CLAIM) : txt(B_CRAFT) + " " + CONST.CRTRUNE_COST);
	}

	private void drawRuneSlot(Canvas c) {
		for (int k = 0; k < 3; k++) {
			int id = runePick[k];
			cell(c, RES.rects[76], k * 180, 0, id == -1 ? LOCK : OFF, id == -1 ? "" : MCanvas.strRuneName[id]);
			if (id != -1) {
				MDraw.drawRune(c, id, rx(RES.rects[76], k * 180) + 90, ry(RES.rects[76], 20), 1.0f, false, false, 0);
			}
		}
	}

	private void drawNotice(Canvas c) {
		// Tab 0 shows a banner 500 pixels per event moved by scrX, and a list 150 apart moved by
		// scrY.
		if (subState == 0) {
			clip(c, RES.rects[61]);
			for (int e = 0; e < eventCnt; e++) {
				MDraw.drawShadowString(c, rx(RES.rects[61], 250 + e * 500 + scrX), ry(RES.rects[61], 200), MCanvas.strEvent[e * 3], 28, -1, 2);
			}
			c.restore();
			cell(c, RES.rects[64], 0, 0, ON, txt(B_INFO));
			clip(c, RES.rects[62]);
			for (int e = 0; e < eventCnt; e++) {
				cell(c, RES.rects[63], 0, e * 150 + scrY, OFF, MCanvas.strEvent[e * 3]);
			}
			c.restore();
		} else if (noticeIdx == -1) {
			// With no text open, notices are listed first and then events, 90 apart, so the list
			// index matches noticeIdx.
			for (int n = 0; n < noticeCnt + eventNoticeCnt; n++) {
				cell(c, RES.rects[66], 0, n * 90, OFF, n < noticeCnt ? MCanvas.strNotice[n * 3] : MCanvas.strEvent[(n - noticeCnt) * 3]);
			}
		} else {
			String[] s = noticeIdx < noticeCnt ? MCanvas.strNotice : MCanvas.strEvent;
			int i = (noticeIdx < noticeCnt ? noticeIdx : noticeIdx - noticeCnt) * 3;
			MDraw.drawShadowString(c, MCanvas.midX, MCanvas.midY - 200, s[i], 28, -1, 2);
			// The body string is drawn only when the array has one for this entry.
			if (i + 2 < s.length) {
				MDraw.drawLineString(c, s[i + 2], MCanvas.midX - 380, MCanvas.midY - 140, 22, -2908291);
			}
		}
	}

	private void drawDaily(Canvas c) {
		// Without the hero club, the second tab's label is shown as a button.
		if (!MMain.GET_HEROCLUB) {
			cell(c, RES.rects[86], 0, 0, ON, txt(TAB[18] + 1));
		}
		for (int day = 0; day < 28; day++) {
			float dx = day % 7 * 142;
			float dy = day / 7 * 120;
			int r = Data.dailyRewards[subState][day];
			// Today's square lights, earlier days of the cycle are locked, and later days are OFF.
			cell(c, RES.rects[40], dx, dy, isDDay(day) ? ON : day < MMain.TOT_DAILYCHK % CONST.TOT_DAILY ? LOCK : OFF, null);
			float x = rx(RES.rects[40], dx) + 70;
			float y = ry(RES.rects[40], dy);
			// The icons follow setDailyReward's codes: a package chest from 43, the summon picture
			// from 30, otherwise the item picture.
			if (r >= 43) {
				MDraw.drawChest(c, r - 43, x, y + 10, 0.5f, false);
			} else if (r >= 30) {
				MDraw.drawScaleImage(c, x, y + 60, MCanvas.globalImg[8], 0.6f, 0, 0);
			} else if (r > 0) {
				MDraw.drawScaleImage(c, x, y + 60, MCanvas.imgItem[r], 0.6f, 0, 0);
			}
			MDraw.drawString(c, x, y + 112, "" + (day + 1), 18, -1, 2);
		}
	}

	private void drawCostume(Canvas c, float sx) {
		for (int i = 0; i < 9; i++) {
			float dx = i % 3 * 120;
			float dy = i / 3 * 120;
			// Hair cells read getCostume 0 to 8 and face cells read 9 to 17. A cell not owned is
			// drawn locked.
			cell(c, RES.rects[73], dx, dy, hairIdx == i ? ON : Data.getCostume[i] != 0 ? OFF : LOCK, null);
			MDraw.drawScaleImage(c, rx(RES.rects[73], dx) + 60, ry(RES.rects[73], dy) + 60, MCanvas.imgHair[i], 0.8f, 0, 0);
			cell(c, RES.rects[74], dx, dy, faceIdx == i ? ON : Data.getCostume[i + 9] != 0 ? OFF : LOCK, null);
			MDraw.drawScaleImage(c, rx(RES.rects[74], dx) + 60, ry(RES.rects[74], dy) + 60, MCanvas.imgFace[i], 0.8f, 0, 0);
		}
		cell(c, RES.rects[47], sx, 0, ON, txt(B_APPLY));
		// The unlock button appears only while the selected costume is not owned. It asks for an
		// ad once the level is reached, and shows the level otherwise.
		if (Data.getCostume[costumeIdx] == 0) {
			cell(c, RES.rects[142], 0, 0, costumeLv <= MMain.heroLv - 1 ? ON : LOCK, costumeLv <= MMain.heroLv - 1 ? txt(B_AD) : "Lv." + costumeLv);
		}
	}

	private void drawAuction(Canvas c) {
		for (int t = 0; t < 5; t++) {
			cell(c, RES.rects[117], t * 160, 0, auction.tab == t ? ON : OFF, txt(TAB[20] + t));
		}
		for (int m = 0; m < 3; m++) {
			cell(c, RES.rects[118], m * 110, 0, auction.mode == m ? ON : OFF, txt(151 + m));
		}
		cell(c, RES.rects[120], 0, 0, OFF, txt(auction.mode == 1 ? B_SELL : B_SORT));
		if (auction.mode == 1) {
			// In sell mode the sale inventory slots are laid out four per row.
			for (int s = 0; s < CONST.TOT_AUCTION_INVEN; s++) {
				cell(c, RES.rects[119], s % 4 * 100, s / 4 * 100, auction.selectedIndex == s ? ON : OFF, null);
			}
			if (auction.selectedName != null) {
				MDraw.drawString(c, rx(RES.rects[119], 200), ry(RES.rects[119], -20), auction.selectedName + " x" + auction.selectedCount, 22, -1, 2);
			}
		} else if (auction.items != null) {
			clip(c, RES.rects[124]);
			for (int i = 0; i < auction.itemCount; i++) {
				if (auction.items[i] != null) {
					auction.items[i].draw(c, i);
				}
			}
			c.restore();
		}
		if (auction.tipText != null) {
			MDraw.drawString(c, MCanvas.midX, MMain.scrH - 20, auction.tipText, 20, -4079167, 2);
		}
	}

	private void drawSlot(Canvas c) {
		for (int i = 0; i < 3; i++) {
			MDraw.drawOutBox(c, MCanvas.midX - 200 + i * 200, MCanvas.midY - 150, 180, 200, 0xff3c2a1a);
			// Symbol r shows item picture r + 1.
			MDraw.drawScaleImage(c, MCanvas.midX - 200 + i * 200, MCanvas.midY - 50, MCanvas.imgItem[reel[i] + 1], 1.0f, 0, 0);
		}
		MDraw.drawString(c, MCanvas.midX, MCanvas.midY + 120, MCanvas.strItem[21] + " x " + MMain.TOT_MACHINECHIP, 24, -1, 2);
		// Without machine chips the spin is offered for an ad.
		boolean ad = MMain.TOT_MACHINECHIP <= 0;
		cell(c, RES.rects[47], 0, 0, slotTimer > 0 ? LOCK : ON, txt(ad ? B_AD : B_SPIN));
	}

	private void drawSetting(Canvas c, float sx) {
		if (subState == 0) {
			for (int o = 0; o < 6; o++) {
				MDraw.drawString(c, rx(RES.rects[67], -400), ry(RES.rects[67], o * 80 + 50), txt(188 + o), 24, -1, 0);
				// Six on/off options, read straight from Data.options.
				cell(c, RES.rects[67], 0, o * 80, Data.options[o] != 0 ? ON : OFF, txt(Data.options[o] != 0 ? B_ON : B_OFF));
			}
		} else if (subState == 1) {
			cell(c, RES.rects[92], 0, 0, OFF, txt(B_BACKUP));
			cell(c, RES.rects[92], 220, 0, OFF, txt(B_RESTORE));
			for (int l = 0; l < 4; l++) {
				cell(c, RES.rects[79], l * 180, 0, OFF, txt(184 + l));
			}
			MDraw.drawString(c, MCanvas.midX, MCanvas.midY - 200, "ID: " + MMain.USER_ID, 22, -1, 2);
		} else {
			if (!MMain.GET_AIPASS && MMain.AUTO_TIME != -1L) {
				cell(c, RES.rects[80], 0, 0, Data.autoOpts[0] == 0 ? ON : LOCK, txt(B_AD));
				cell(c, RES.rects[139], 0, 0, ON, txt(B_GOLDPASS));
			}
			for (int o = 0; o < 5; o++) {
				MDraw.drawString(c, rx(RES.rects[78], -400), ry(RES.rects[78], o * 70 + 55), txt(194 + o), 22, -1, 0);
				// Auto options have three states: 2 ON, 1 OFF, anything else locked.
				cell(c, RES.rects[78], o == 0 ? sx : 0, o * 70, Data.autoOpts[o] == 2 ? ON : Data.autoOpts[o] == 1 ? OFF : LOCK,
						txt(Data.autoOpts[o] == 2 ? B_ON : B_OFF));
			}
		}
	}

	private void drawLaunch(Canvas c) {
		int id = subState == 0 ? main.launchRewardId : main.launchReward2;
		float x = MCanvas.midX;
		float y = MCanvas.midY - 180;
		if (id < 200) {
			// Equipment codes split into kind id / 18 and item id % 18.
			MDraw.drawEquip(c, id / 18, id % 18, x, y, 1.0f, false, false);
		} else if (id < 300) {
			MDraw.drawPet(c, Math.min(id - 200, 11), x, y, 1.0f, false, false, 0);
		} else {
			MDraw.drawFairy(c, Math.min(id - 300, 11), x, y, 1.0f, false, false, 0);
		}
		if (subState == 0) {
			cell(c, RES.rects[53], 0, 0, ON, txt(B_CLAIM));
			cell(c, RES.rects[54], 0, 0, OFF, txt(B_AD));
		} else {
			cell(c, RES.rects[47], 0, 0, OFF, txt(B_CLOSE));
		}
	}

	/** What chkOfflineReward worked out: the time away, exp and levels, gold, then each item and its count. */
	private void drawOffline(Canvas c) {
		GameCanvas g = main;
		float x = MCanvas.midX;
		float y = MCanvas.midY;
		long t = g.lastBufTime;
		String[] u = MCanvas.strGlobal;
		java.util.List<Integer> items = g.itemIdList;
		// lastBufTime is split into hours, minutes and seconds. For example, 3725 shows 1, 2 and
		// 5.
		MDraw.drawShadowString(c, x, y - 250, t / 3600 + u[13] + " " + t / 60 % 60 + u[14] + " " + t % 60 + u[15], 26, -1, 2);
		MDraw.drawShadowString(c, x, y - 205, "EXP +" + MMain.getStrByNum(g.fireLimit) + "  Lv +" + g.npcLimit, 26, -1, 2);
		MDraw.drawShadowString(c, x, y - 160, MCanvas.strItem[0] + " +" + MMain.getStrByNum(g.cameraShake), 26, -1, 2);
		// itemIdList holds (id, count) pairs, drawn eight per row. Ids below 50 are items, 50 to
		// 59 pets, 60 to 99 fairies (id - 60), and 100 and up equipment of kind 0.
		for (int i = 0; items != null && i < items.size() / 2; i++) {
			int id = items.get(i * 2);
			float ix = x - 420 + i % 8 * 120;
			float iy = y - 110 + i / 8 * 160;
			if (id < 50) {
				MDraw.drawScaleImage(c, ix, iy + 45, MCanvas.imgItem[id], 1.0f, 0, 0);
			} else if (id < 60) {
				MDraw.drawPet(c, id - 50, ix, iy, 0.6f, false, false, 0);
			} else if (id < 100) {
				MDraw.drawFairy(c, id - 60, ix, iy, 0.6f, false, false, 0);
			} else {
				MDraw.drawEquip(c, 0, id - 100, ix, iy, 0.6f, false, false);
			}
			MDraw.drawString(c, ix, iy + 110, id < 50 ? MCanvas.strItem[id] : "", 16, -1, 2);
			MDraw.drawShadowString(c, ix, iy + 135, "x " + items.get(i * 2 + 1), 22, -1, 2);
		}
		cell(c, RES.rects[110], 0, 0, ON, txt(B_CLAIM));
	}

	private void drawRoulette(Canvas c) {
		// While running, the wheel turns 25 degrees per tick since the menu opened.
		MDraw.drawRotate(c, MCanvas.midX, MCanvas.midY, robotState == CONST.RULETSTATE_RUN ? openCnt * 25 : 0, 1.5f, 255, MCanvas.globalImg[10], false);
		MDraw.drawShadowString(c, MCanvas.midX, MCanvas.midY + 250, txt(robotState == 0 ? B_START : B_CLOSE), 30, -1, 2);
	}

	private void drawItem2(Canvas c) {
		if (subState == 0 || subState == 2) {
			for (int k = 0; k < 3; k++) {
				int item = main.item2Choices[k];
				// On tab 2 choice k shows once openCnt passes 20 + 20k, so the three choices
				// appear at 21, 41 and 61 ticks.
				boolean shown = subState == 0 || openCnt > 20 + k * 20;
				cell(c, RES.rects[144], k * 280, 0, item == -1 ? LOCK : OFF, null);
				if (item != -1 && shown && main.items2[item] != null) {
					float x = rx(RES.rects[144], k * 280) + 120;
					MDraw.drawShadowString(c, x, ry(RES.rects[144], 60), main.items2[item].name, 24, -1, 2);
					MDraw.drawString(c, x, ry(RES.rects[144], 100), "Lv." + Data.goblinItems[item], 22, -1, 2);
					MDraw.drawLineStringCenter(c, main.items2[item].help, x, ry(RES.rects[144], 150), 18, -2908291);
				}
			}
			if (subState == 0) {
				cell(c, RES.rects[129], 0, 0, OFF, txt(B_INFO));
			} else if (!randDone) {
				MDraw.drawShadowString(c, MCanvas.midX, MCanvas.midY + 260, txt(B_START), 30, -1, 2);
			}
		} else if (subState == 1) {
			cell(c, RES.rects[71], 0, 0, OFF, txt(B_CLOSE));
			// The 28 goblin items in rows of seven, each labelled with its level.
			for (int i = 0; i < 28; i++) {
				cell(c, RES.rects[147], i % 7 * 116, i / 7 * 116, item2Sel == i ? ON : OFF, "" + Data.goblinItems[i]);
			}
			// The description bubble shows only while item2InfoOn runs and item2Info is within the
			// text array.
			if (item2InfoOn > 0 && item2Info >= 0 && item2Info < MCanvas.strItem2Dec.length) {
				MDraw.drawTalkdRect(c, (int) MCanvas.midX, (int) MCanvas.midY + 300, 700, 80);
				MDraw.drawString(c, MCanvas.midX, MCanvas.midY + 308, MCanvas.strItem2Dec[item2Info], 20, -15463935, 2);
			}
		} else {
			MDraw.drawLineStringCenter(c, main.messageBox.getString(R.string.pop42), MCanvas.midX, MCanvas.midY, 24, -1);
		}
	}

	private void drawEvent(Canvas c) {
		if (MMain.EVENT_STATE == 0) {
			cell(c, RES.rects[53], 0, 0, ON, txt(B_ACCEPT));
			cell(c, RES.rects[53], 300, 0, OFF, txt(B_DECLINE));
		} else if (MMain.EVENT_STATE == 1) {
			// In event state 1, Start lights above hero level 38.
			cell(c, RES.rects[47], 0, 0, MMain.heroLv > 38 ? ON : LOCK, txt(B_START));
		}
	}
}
