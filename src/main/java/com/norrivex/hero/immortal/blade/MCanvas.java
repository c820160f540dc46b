package com.norrivex.hero.immortal.blade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields are static, so every instance and every subclass share one set of images, strings,
 * effect pools and one key queue. The instance fields hold only the timer, paint, frame counters
 * and dirty-rectangle repaint state.
 */
public class MCanvas extends View{

	/**
	 * Must be set before getMonStat (boss ids 100 and 101) or resetData run, since both reach the
	 * hero through game.gameCanvas.
	 */
	public static MyGame game;
	/**
	 * Created by the first constructor only and shared by later instances; stop(), getVol() and
	 * the sound helpers all go through this one player.
	 */
	public static SndPlayer sndPlayer;
	public static String sndName;
	public static int maxVolume = 5;
	public static int curVolume = 2;
	public static boolean curLoop;
	public static Thread myThread;
	/**
	 * Replaced on every start() and cancelled in stop(); run2 runs on this timer's thread, not on
	 * the UI thread.
	 */
	public Timer timer;
	public TimerTask timerTask;
	public int timerPeriod;
	/**
	 * Target length in milliseconds of the pause at the end of run2, measured from just before key
	 * processing.
	 */
	public long timerDelay = 5;
	public static final boolean JAVA_STD_REPAINT = true;
	public static final boolean KEY_SYNCH = true;
	/**
	 * Size of the key ring buffer. Read and write positions wrap modulo this size, and equal
	 * positions mean empty, so only three unread events can be told apart; a fourth makes the
	 * positions equal again.
	 */
	public static final int MAX_KEY_BUFFER = 4;
	public static final int KEY_PRESSED	= 0;
	public static final int KEY_RELEASED	= 1;
	/**
	 * Holds raw key codes for presses and code + 1000 for releases, written by onKeyDown/onKeyUp
	 * on the UI thread and drained by keyProcess on the timer thread.
	 */
	public static int[] keyQueue = new int[MAX_KEY_BUFFER];
	public static int keyWritePos, keyReadPos;
	public int versionCode;
	/**
	 * Counts timer ticks; start() advances stateCount on every second tick, so stateCount runs at
	 * half the frame rate.
	 */
	public int frameCount;
	/**
	 * Gives timerPeriod = 1000 / 30 = 33 ms after integer division, so the loop runs slightly
	 * above 30 ticks per second.
	 */
	public static final int FRAME_PER_SEC = 30;
	public static int nextPupId;
	/**
	 * dispW and dispH are the scale factors onDraw applies to the canvas before painting, so
	 * painting code works in unscaled coordinates.
	 */
	public static float midX, midY, dispW, dispH;

	/**
	 * curState and stateCount are set by setState; stateCount restarts at 0 on every state change.
	 */
	public static int ADT_W, ADT_H, curState, stateCount;
	public Paint paint = new Paint();

	/**
	 * Cleared by stop() so the repaint wait in run2 ends even if onDraw never runs again.
	 */
	public volatile boolean running = true;
	public boolean inited = false;
	/**
	 * While true, onKeyDown and onKeyUp drop keys; run2 clears it only after the first paint.
	 */
	public boolean disabled = true;
	/**
	 * Cleared by realPaint after mPaint runs; run2 sleeps while it is true.
	 */
	public boolean notPainted = true;
	/**
	 * Set false by flushDirty before the invalidate is posted and true at the end of onDraw; run2
	 * spins on it.
	 */
	public volatile boolean repaintComplete = true;

	public static Item[] itemGem, itemGold;
	public static Effect[] effSnow;
	public static EffectBlink[] effBlink;
	public static Bitmap[] imgEvent, imgNum, globalImg, imgButton, imgTalkBox, imgBar, imgItem, imgItem2, imgShadow, imgStone, imgRune, imgHeroMsl, imgWifi, imgGradeBox, imgEquip, imgSkill, imgHair, imgFace, imgEdge;
	public static Bitmap faceFairy, facePet, facePack, faceRelic, faceBuf, faceRider, faceRobot, faceItem, logoImg, imgBox, imgRuneUi, hitEff, hitEff2, imgGoblin;
	public static String[] strGlobal, strInfo, strGameHelp, strMonHelp, strMenuName, strMonName, strStageName, strEquip, strTip, strEventTitle, strFairyName, strBufName, strMonName2, strSubQuest,
			strItem, strItemHelp, strItem2, strItem2Help, strItem2Dec, strRelic, strLvupQuest, strSkillInfo, strStatInfo, strMenuPopInfo, strPack, strPackName, 
			strNpc, strNpcTalk0, strNpcTalk1, strNpcTalk2, strNpcTalk3, strNpcTalk4, strRider, strRobot, strTutorial, strTutorial2, strRune, strRuneName, strMonName3, strQuestTitle, strNotice, strEvent;
	/**
	 * One entry per equipment kind, holding the index of a newly obtained item or -1 for none;
	 * maintained by setNewEquip.
	 */
	public static int[] newEquip = {-1,-1,-1,-1,-1,-1};
	public static boolean onHelp, onRatePop, onLockPop;
	public static int smogCnt, smogTime, ratePopCnt, onHelpCnt, eventCnt, piggyBreakCnt;
	public static float smogX, smogY, noticeX, noticeY;
	public static int noticeOn, smogActive, blinkEffCnt, blinkEffCnt2, blinkEffCnt3, blinkEffCnt4, blinkEffCnt5;
	public static float blink5X, blink5Y;
	/**
	 * Indexed by stat index g: lists the equipment kinds k whose stat g is summed by getEquipStat,
	 * so stat 1 is fed only by kinds 0, 3 and 6.
	 */
	public static final byte[][] equipSlots = {{2, 3, 4, 5}, {0}, {1, 2, 3, 4, 5},  {1}, {0}, {0}, {1, 2, 3, 4, 5}};
	public static char[] charHelp;
	public static String smogText;
	public static Fire[] mFire;
	
	/** 기본생성자 초기화 **/
	public MCanvas(Context c) {
		super(c);
		// The sound player and its resources are loaded only once, even when the view is rebuilt.
		if(MCanvas.sndPlayer == null){
			sndPlayer = new SndPlayer( c );
			sndPlayer.loadResource();
		}
		MMain.VERSION = MyGame.getCurVersion(c);
		versionCode =  MyGame.getVersionCode(c);
		// Tick period for start(); 1000 / 30 gives 33 ms.
		timerPeriod = 1000 / FRAME_PER_SEC;
	} //end of constructor

	public static void LOG(String msg) { System.out.println(msg); }

	public static void StopSound() { if(sndPlayer != null) sndPlayer.pause(); }

	/**
	 * Joins four big-endian bytes from b[index] into an int bit pattern and reinterprets it as a
	 * float; it reads what float2byte writes.
	 */
	public static float byte2float(byte[] b, int index) {
		int l;
		l = b[index + 3];
		l &= 0xff;
		l |= ((long) b[index + 2] << 8);
		l &= 0xffff;
		l |= ((long) b[index + 1] << 16);
		l &= 0xffffff;
		l |= ((long) b[index + 0] << 24);
		l &= 0xffffffff;
		return Float.intBitsToFloat(l);
	} //e.o byte2float
	
	/**
	 * Big-endian read of four bytes: each byte is masked with 0xFF so a negative byte does not
	 * sign-extend, e.g. {0x00, 0x00, 0x01, 0x02} gives 258. Inverse of int2byte.
	 */
	public static int byte2int(byte[] b, int index) {
		return (b[index + 3] & 0xFF) + ((b[index + 2] & 0xFF) << 8) + ((b[index + 1] & 0xFF) << 16) + ((b[index + 0] & 0xFF) << 24);
	} //e.o byte2int
	
	public static long byte2long(byte bytes[], int off) {
		// ByteBuffer.wrap throws when fewer than eight bytes remain after off, so a record shorter
		// than expected sends the load methods into their catch blocks.
		return ByteBuffer.wrap(bytes, off, 8).order(ByteOrder.BIG_ENDIAN).getLong();
	} //e.o byte2long

	/**
	 * Starts the first inactive effect among the 150 pooled by setResource; when all are active,
	 * the call does nothing.
	 */
	public static void createBlinkEff(float x, float y, int kind, float gap) {
		for(int i = 0; i < 150 ; i++) {
			if(effBlink[i].active) continue;
			effBlink[i].create(x, y, kind, gap);
			break;
		}
	}

	/**
	 * Fills only slots below tot (capped at 100) that are not live, placing slot i in a grid of
	 * five columns 50 px apart starting at x - 100 and rows 20 px apart. For example, i = 7 is
	 * column 2, row 1, at (x, y + 20). Live slots are skipped, not replaced, so fewer gems can
	 * appear than asked.
	 */
	public static void createGem(int tot, float x, float y, float gap) {
		if(tot > 100) tot = 100;
		// The while loop body always returns on its first pass, so it runs once.
		while (true) {
			for(int i = 0; i < tot; i++) {
				if(itemGem[i].live) continue;
				itemGem[i].createGem(x - 100 + (i % 5) * 50, y + (i / 5) * 20, gap, i);
			}
			return;
		}
	}

	/**
	 * Walks the 50 pooled gold items and starts free ones until tot have been created. Slot i sits
	 * at x - 20 + (i % 5) * 10 and y + (i / 5) * 20. The count is checked after each creation, so
	 * a tot of 0 or less still creates one coin when a slot is free.
	 */
	public static void createGold(int tot, int x, int y) {
		int cnt = 0;
		while (true) {
			for(int i = 0; i < 50; i++) {
				if(itemGold[i].live) continue;
				itemGold[i].createGold(x - 20 + (i % 5) * 10, y + (i / 5) * 20);
				if(++cnt >= tot) return;
			}
			return;
		}
	}

	public static void float2byte(byte[] targets, int offset, float l) {
		int l2 = Float.floatToIntBits(l);
		int2byte(targets, offset, l2);
	} //e.o float2byte

	/**
	 * Growth step for stats 0 and 1 depends on the current value p: stat 0 gains p / 30 + 2 (p =
	 * 90 gives 5) and stat 1 gains p / 30 + 1. Other stats use the fixed Data.statGap entry.
	 */
	public static int getAddVal(int s, int p) {
		int add = Data.statGap[s];
		if(s == 0) add = (p / 30) + 2;
		else if(s == 1) add = (p / 30) + 1;
		return add;
	}

	/**
	 * Stats 0 and 1 compound: each of t steps adds getAddVal of the running value. For example,
	 * with a base of 60 for stat 0 and t = 2, 60 becomes 64 and then 68. Other stats grow linearly
	 * by statGap per step.
	 */
	public static int getAiStat(byte s, int t) {
		int m = Data.statBase[s];
		int aL = Data.statGap[s];
		if(s == 0 || s == 1) {for(int i = 0; i < t; i++) m += getAddVal(s, m);}
		else m += (t * aL);
		return m;
	}

	/**
	 * n is the equipment kind, l the item index within the kind, k the stat and pA the upgrade
	 * level. The method builds the stat's base p for item l, then a per-level step deb, which is a
	 * getPercent share of p divided by 30 (or 50), at least 1. With ui it returns the step alone;
	 * otherwise p + deb * pA. Kind/stat pairs without a branch return -1.
	 */
	public static int getEquipData(byte n, byte l, byte k, int pA, boolean ui, boolean rawIndex) {
		int deb = -1;
		// Stats guarded by spd exist only from item index 3 upward (3 / 3 = 1).
		int spd = l / 3;
		// Unless rawIndex is set, k is a position in the kind's own stat list and is mapped to the
		// global stat index first.
		if(!rawIndex) k = Data.equipStatIndex[n][k];
		int p = Data.equipBaseStat[n][k];
		if(n == 0) {
			// Weapon class scales the base before the per-item growth: class 2 takes the 120 share
			// and class 1 the 80 share from getPercent.
			byte o = Data.weaponClass[l];
			if(o == 2) p = MMain.getPercent(p, 120, 100);
			else if(o == 1) p = MMain.getPercent(p, 80, 100);
			if(k == 1) {
				// Compounds by 1.9 once per item index, truncating to int after each step, so
				// later items grow steeply.
				for(int m = 0; m < l; m++) p = (int) (p * 1.9f);
				deb = MMain.getPercent(p, 80, 100) / 30;
			}else if(k == 4) {
				if(spd <= 0) return -1;
				// Runs l - 3 times, since this stat begins at index 3; each step adds more from
				// every third index, because (m + 1) / 3 rises by one every three iterations.
				for(int m = 0; m < l - 3; m++) {
					if(o == 0) p += ((((m+1)/3)*15)+25);
					else if(o == 1) p += ((((m+1)/3)*18)+27);
					else p += ((((m+1)/3)*12)+23);
				}
				deb = MMain.getPercent(p, 50, 100) / 30;
			}else if(k == 5) {
				for(int m = 0; m < l; m++) {
					if(o == 0) p += ((((m+1)/3)*5)+10);
					else if(o == 1) p += ((((m+1)/3)*4)+8);
					else p += ((((m+1)/3)*6)+12);
				}
				deb = MMain.getPercent(p, 30, 100) / 30;
			}
		}else if(n == 1) {
			if(k == 2) {
				// Example for l = 3: the steps for m = 0, 1, 2 add 30, 30 and 50, so p grows by
				// 110.
				for(int m = 0; m < l; m++) p += ((m+1)/3*20)+30;
				deb =  MMain.getPercent(p, 30, 100) / 30;
			}else if(k == 3) {
				if(spd <= 0) return -1;
				for(int m = 0; m < l - 3; m++) p += ((m+1)/3*15)+50;
				deb =  MMain.getPercent(p, 50, 100) / 30;
			}else if(k == 6) {
				for(int m = 0; m < l; m++) p += ((m+1)/3*26)+39;
				deb =  MMain.getPercent(p, 30, 100) / 30;
			}
		}else if(n == 2) {
			if(k == 2) {
				for(int m = 0; m < l; m++) p += ((m+1)/3*16)+24;
				deb =  MMain.getPercent(p, 30, 100) / 30;
			}else if(k == 0) {
				// Doubles the base once per item index, so item index 4 has 16 times the base.
				for(int m = 0; m < l; m++) p *= 2;
				deb =  MMain.getPercent(p, 80, 100) / 30;
			}else if(k == 6) {
				for(int m = 0; m < l; m++) p += ((m+1)/3*14)+21;
				deb =  MMain.getPercent(p, 30, 100) / 30;
			}
		}else if(n == 3 || n == 4 || n == 5) {
			if(k == 2) {
				for(int m = 0; m < l; m++) p += ((m+1)/3*14)+21;
				deb =  MMain.getPercent(p, 30, 100) / 30;
			}else if(k == 0) {
				for(int m = 0; m < l; m++) p *= 2;
				// This branch divides by 50 instead of 30, giving a smaller per-level step for
				// these kinds.
				deb =  MMain.getPercent(p, 80, 100) / 50;
			}else if(k == 6) {
				for(int m = 0; m < l; m++) p += ((m+1)/3*12)+18;
				deb =  MMain.getPercent(p, 30, 100) / 30;
			}
		}else if(n == 6) {
			if(k == 6) {
				for(int m = 0; m < l; m++) p += ((m+1)/3*12)+18;
				deb =  MMain.getPercent(p, 30, 100) / 30;
			}else if(k == 4) {
				if(spd <= 0) return -1;
				for(int m = 0; m < l-3; m++) p += ((m+1)/3*30)+50;
				deb =  MMain.getPercent(p, 50, 100) / 30;
			}else if(k == 5) {
				for(int m = 0; m < l; m++) p += ((m+1)/3*15)+20;
				deb =  MMain.getPercent(p, 30, 100) / 30;
			}
		}
		// A found stat's step is floored at 1, so even a small base gains something per upgrade
		// level; -1 passes through unchanged.
		if(deb != -1) {
			if(deb < 1) deb = 1;
			if(!ui) deb = p + (deb * pA);
		}
		return deb;
	} //e.o getEquipData
	/**
	 * Sums stat g over every kind listed in equipSlots[g], using that kind's current item index
	 * from equipNo and its level from equipLv, which stores 18 levels per kind at (k * 18) + l.
	 */
	public static int getEquipStat(byte g) {
		int a = 0;
		byte[] t = equipSlots[g];
		for(int i = 0; i < t.length; i++) {
			byte k = t[i];
			byte l = Data.equipNo[k];
			a += getEquipData(k, l, g, Data.equipLv[(k * 18) + l], false, true);
		}
		return a;
	} //e.o getEquipStat

	/**
	 * Indexes below 3 have no skill and give 0. op 0 reads columns 0 and 1 (returning -1 when
	 * column 0 is -1), op 1 reads columns 2 and 3, and any other op gives -1; in each case the
	 * value is base + perLevel * fairyLv[i].
	 */
	public static int getFairySkill(int i, int op) {
		if(i < 3) return 0;
		int dm = -1;
		if(op == 0) {
			if(Data.fairySkillTable[i][0] != -1) {
				dm = Data.fairySkillTable[i][0] + (Data.fairySkillTable[i][1] * Data.fairyLv[i]);
			}
		}else if(op == 1) {
			dm = Data.fairySkillTable[i][2] + (Data.fairySkillTable[i][3] * Data.fairyLv[i]);
		}
		return dm;
	} //e.o getFairySkill

	/**
	 * Total experience for level l is the per-kill experience times the kill count from
	 * getHeroLvupKill. For l = 5: kills = 5 / 3 + 10 = 11 and per kill = 15 * 5 + 80 = 155, so
	 * 1705.
	 */
	public static int getHeroLvupEXP(int l) {
		int kill = getHeroLvupKill(l);
		int exp= 0;
		if(l < 8) exp = (15 * l) + 80;
		else if(l < 19) {
			// For levels 8 to 18 the per-kill amount follows the current battle stat, and server
			// flag 2 changes the divisor from 7 to 8.
			if(!Data.serverFlags[2]) exp = (int) (MMain.BATTLE_STAT / 7f);
			else exp = (int) (MMain.BATTLE_STAT / 8f);
		}else exp = 25 * l;
		int re = 0;
		// Repeated addition, equal to exp * kill.
		for(int i = 0; i < kill; i++) re += exp;
		return re;
	} //e.o

	/**
	 * Piecewise kill count by level: t = 100 gives 140, t = 150 gives 300, t = 245 gives 1025.
	 */
	public static int getHeroLvupKill(int t) {
		int re;
		if(t < 19) re =t/3+10;
		else if(t < 99) re =t;
		else if(t < 150) re = (t * 2) - 60;
		else if(t < 200) re = t * 2;
		else if(t < 245) re = t * 3;
		else re = (t * 5) - 200;
		return re;
	} //e.o getHeroLvupKill

	/**
	 * Same curve as getAiStat, but uses the player's own stored level for stat sn.
	 */
	public static int getHeroPassiveStat(byte sn) {
		int total = 0;
		int basic = Data.statBase[sn];
		int lv = Data.statLv[sn];
		int gap = Data.statGap[sn];
		if(sn == 0 || sn == 1) {
			total = basic;
			for(int i = 0; i < lv; i++) total += getAddVal(sn, total);
		}else total = basic + (lv * gap);
		return total;
	} //e.o getHeroPassiveStat

	/**
	 * Builds a five-character stamp: the last digit of the two-digit year, then the two-digit
	 * month, then the two-digit day, in the device's default locale.
	 */
	public static String getInstallDate() {
		final Date today = Calendar.getInstance().getTime();
		final SimpleDateFormat formatter1 = new SimpleDateFormat("yy", Locale.getDefault());
		final SimpleDateFormat formatter2 = new SimpleDateFormat("dd", Locale.getDefault());
		final SimpleDateFormat formatter3 = new SimpleDateFormat("MM", Locale.getDefault());
		final String strYear = formatter1.format(today);
		final String strDay = formatter2.format(today);
		final String strMon = formatter3.format(today);
		// substring(1) drops the first digit of the year.
		return "" + strYear.substring(1) + strMon + strDay;
	} //e.o getInstallDate

	/**
	 * n chooses the category: 1 (types 9 and 10 by formula), 3 (table lookup) and 0 (pet values);
	 * any other n returns 0. For n = 1 with ui the per-level step is returned, otherwise step * pA
	 * + base.
	 */
	public static int getInvenData(byte n, byte l, byte type, int pA, boolean ui) {
		int deb = -1;
		int spd = l / 3;
		if(n == 1) {
			int base = 0;
			if(type == 9) {
				// Example l = 4: base = 60, step = 6, so level 3 gives 6 * 3 + 60 = 78.
				base = l*10+20;
				deb = base/10;
			}else if(type == 10 && spd > 1) {
				base = (l-6)*100+500;
				deb = base/20;
			}
			if(deb != -1) {
				if(ui) return deb;
				else return deb * pA + base;
			}
			return deb;
		}else if(n == 3) {
			// Levels above 4 are clamped to column 4 of the row. The ui value is the gain to the
			// next column, or -1 when already at column 4.
			if(pA > 4) deb = (int) Data.invenTable[l][4];
			else deb = (int) Data.invenTable[l][pA];
			if(ui) {
				if(pA < 4) deb = (int) Data.invenTable[l][pA + 1] - deb;
				else deb = -1;
			}
			return deb;
		}else if(n == 0) { // 펫
			int da = 0;
			if(type == 13) {
				int ba = getPetData(l, (byte) 2);
				int cu = getPetData(l, (byte) 11);
				// Every five levels the per-level gain rises by half of cu. Example cu = 10, pA =
				// 7: levels 0 to 4 add 10 each and levels 5 and 6 add 15 each, so the value is ba
				// + 80.
				if(ui) return cu + (pA / 5 * (cu/2));
				da = ba;
				for(int i = 0; i < pA; i++) da += (i/5 * (cu/2)) + cu;
			}else if(type == 4) {
				int cur = getPetData(l, (byte) 12);
				// A zero base means the pet has no such stat, reported as -1.
				if(cur == 0) return -1;
				int dLv = getPetData(l, (byte) 13);
				if(ui) return dLv;
				for(int i = 0; i < pA; i++) cur += dLv;
				da = cur;
			}else if(type == 5) {
				int tl = getPetData(l, (byte) 14);
				if(tl == 0) return -1;
				int dLv = getPetData(l, (byte) 15);
				if(ui) return dLv;
				for(int i = 0; i < pA; i++) tl += dLv;
				da = tl;
			}
			return da;
		}
		return 0;
	} //e.o getInvenData

	/**
	 * Ids from 300 upward read the boss table at s - 300; lower ids read the normal monster table.
	 */
	public static int getMonData(int s, byte k) {return s>=300? Data.bossMonData[s-300][k]:Data.monData[s][k];} //e.o getMonData

	/**
	 * Builds one help line for monster t: n 0 and 1 show stats, n 2 shows l * 20 + 20 and n 3 a
	 * cost ratio; any other n gives null. l is column 1 of the monster's data and is used as the
	 * level for the stat curves.
	 */
	public static String getMonHelp(int t, byte n) {
		int l = getMonData(t, (byte) 1);
		String m = null;
		if(n == 0) m = strStatInfo[0]+" : "+(MMain.getStrByInt(getMonStat(t, (byte) 20, l)));
		else if(n == 1) m = strStatInfo[1]+" : "+(MMain.getStrByInt(getMonStat(t, (byte) 21, l)*10));
		else if(n == 2) m = strStatInfo[21]+"  "+(MMain.getStrByInt(l*20+20));
		else if(n == 3) m = strStatInfo[22]+"  "+(MMain.getStrByInt((getStatUpCost(0, l) / ((float)getHeroLvupKill(l)/2f))));
		return m;
	} //e.o getMonHelp

	/**
	 * Builds a curve from stat 1 when k is 20 and from stat 0 otherwise, compounding l times with
	 * the float getAddVal. It then scales the curve by monster-id range: 69, below 90, 90 to 119,
	 * 120 to 299, and 300 and above for bosses.
	 */
	public static float getMonStat(int t, byte k, int l) {
		int s = 0;
		if(k == 20) s = 1;
		float tt = Data.statBase[s];
		for(int i = 0; i < l; i++) tt += getAddVal(s, tt);
		if(t == 69)  tt *= 50;
		else if(t < 90) {
			if(k == 20) {
				if(t < 70 && MMain.heroLv >= 19) tt *= 10;
				else tt *= 5;
			}else {
				// Below hero level 19 the divisor is 100; from then on it is 60 minus a tenth of
				// the hero level, so level 100 divides by 50. Results at or below 0 become 1.
				if(MMain.heroLv < 19) tt /= 100f;
				else tt /= 60f - ((float)MMain.heroLv * 0.1f);
				if(tt <= 0f) return 1f;
			}
		} else if(t < 300) {
			// From id 120 only the k = 20 value is scaled, by (200 + (t - 120) * 20) * 5; t = 125
			// gives 1500 times. Other k return the raw curve.
			if(t >= 120) {
				if(k != 20) return tt;
				tt *= 200f + ((t - 120) * 20f);
				tt *= 5;
			}else {
				if(k == 20) {
					if(t >= 100) {
						// Ids 100 and 101, before their boss is cleared, are scaled from the
						// hero's base attack instead of the curve.
						if(		t == 100 && 	Data.bossClear[2] == 0)tt = game.gameCanvas.hero.baseAttack * 120f;
						else if(t == 101 && 	Data.bossClear[3] == 0)	tt = game.gameCanvas.hero.baseAttack * 150f;
						else {
							// For id 104, 300 + 4 * 50 = 500 times; server flag 1 adds a further
							// 20%.
							tt *= 300f + ((float) (t - 100) * 50f);
							if(Data.serverFlags[1]) tt *= 1.2f;
						}
					}else {
						// Ids 90 to 99: t = 94 gives (30 + 20) * 2 = 100 times.
						tt *= 30f+((float)(t-90)*5f);
						tt *= 2;
					}
				}else {if(t < 100) tt /= 7f;
				else {
					if(		t == 100 && 	Data.bossClear[2] == 0) tt = (game.gameCanvas.hero.maxHp / 55f);
					else if(t == 101 && 	Data.bossClear[3] == 0) tt = (game.gameCanvas.hero.maxHp / 30f);
					else {
						// The divisor shrinks by 0.4 per id past 100; t = 105 divides by 10.
						tt /= 12f-(float)((t-100)*0.4f);
						tt *= 1f;
						if(Data.serverFlags[1]) tt *= 1.2f;
					}
				}}
			}
		}else {
			// Bosses from id 300: k = 20 is multiplied by 15, other k are divided by 30 and
			// floored at 1.
			if(k != 20) {
				tt /= 30f;
				if(tt <= 0f) return 1f;
			}else tt *= 15f;
		}
		return tt;
	} //e.o getMonStat

	/**
	 * z = 2 reads the package bonus; z = 0 or 1 reads the item or amount of pair com, stored at
	 * com * 2 + z. A negative t, a com past the pairs, or any exception gives 0.
	 */
	public static int getPackageData(byte t, byte z, byte com) {
		int re = 0;
		if(t < 0) return 0;
		try {
			if(z == 2) {
				if(t < Data.packageBonus.length) re = Data.packageBonus[t];
			}else if(Data.packageItems[t].length / 2 > com) re = Data.packageItems[t][(com*2)+z];
		}catch (Exception e) {}
		return re;
	} //e.o getPackageData

	/**
	 * z = 2 gives "+ bonus"; z = 0 gives the item name with " x amount" when the amount is
	 * positive. z = 1 or an item id of 0 gives null.
	 */
	public static String getPackageStr(byte k, byte z, byte com) {
		String str = null;
		if(z == 2) str = "+ "+getPackageData(k, (byte) 2, com);
		else if(z == 0) {
			int it = getPackageData(k, (byte) 0, com);
			if(it > 0) {
				str = strPack[it];
				int am = getPackageData(k, (byte) 1, com);
				if(am > 0) str += (" x " + am);
			}
		}
		return str;
	} //getPackageStr

	public static int getPetData(byte t, byte e) {return Data.petData[t][e];} //getPetData

	/**
	 * Adds a growing term on each of t steps. Example s = 0, t = 3, cost c: re goes c, 2c, 5c,
	 * then the multiplier (3 + 1) / 3 + 1 = 2 gives 10c. Stats other than 0 and 1 use 10c inside
	 * the step, and stats 0, 1 and 3 get the multiplier.
	 */
	public static float getStatUpCost(int s, int t) {
		float re = Data.statCost[s];
		int fi = 0;
		for(int i = 0; i < t; i++) {
			int a = s != 0 && s != 1 ? Data.statCost[s] * 10 : Data.statCost[s];
			fi += a * i;
			re += fi;
		}
		if(s == 0 || s == 1 || s == 3) re *= ((t+1)/3)+1;
		return re;
	} //e.o getStatUpCost

	public static int getVol() {return sndPlayer.getVolume();} //e.o getVol

	/**
	 * Writes l big-endian into four bytes at offset; byte2int reads it back.
	 */
	public static void int2byte(byte[] targets, int offset, int l) {
		targets[offset + 0] = (byte) ((l >> 24) & 0xFF);
		targets[offset + 1] = (byte) ((l >> 16) & 0xFF);
		targets[offset + 2] = (byte) ((l >> 8) & 0xFF);
		targets[offset + 3] = (byte) (l & 0xFF);
	} //e.o int2byte

	/**
	 * Runs on the timer thread inside run2. It drains every event between the read and write
	 * positions: codes of 800 or more are releases stored as code + 1000 (1004 becomes a release
	 * of 4), and the rest are presses.
	 */
	private void keyProcess() {
		while ( keyReadPos != keyWritePos ) {
			int code = keyQueue[keyReadPos];
			keyReadPos = ++keyReadPos % keyQueue.length;
			if(code >= 800) {
				code = code - 1000;
				onKeyReleased(code);
			}else mKeyPressed(code);
		}
	} //end of keyProcess

	/**
	 * Reads record 3 in the order saveEtcData writes it: ten longs, four AI times, one long per
	 * BUF_TIME entry, five more longs, two bytes and a final long. Moving or resizing a field here
	 * must be matched there, or every later field is read at the wrong offset.
	 */
	public static void loadEtcData() {
		try{
			byte[] buf = MyGame.selectDB(3, (byte) 0);
			int len = 0;
			// The raw record is kept in MyGame.dataBufferC as well.
			MyGame.dataBufferC = buf;
			MMain.START_TIME = byte2long(buf, len);
			len += 8;
			MMain.MISSIONSTART_TIME = byte2long(buf, len);
			len += 8;
			MMain.DAILYCHKED_TIME = byte2long(buf, len);
			len += 8;
			MMain.EXP200PER_TIME = byte2long(buf, len);
			len += 8;
			MMain.SALESTART_TIME = byte2long(buf, len);
			len += 8;
			MMain.RADESTART_TIME = byte2long(buf, len);
			len += 8;
			MMain.RADEKEY_RESETTIME = byte2long(buf, len);
			len += 8;
			MMain.WINGSETTED_TIME = byte2long(buf, len);
			len += 8;
			MMain.OFFLINE_TIME = byte2long(buf, len);
			len += 8;
			MMain.FREECHEST_TIME = byte2long(buf, len);
			len += 8;
			for(int i = 0; i < 4; i++) {
				MMain.AI_TIME[i] = byte2long(buf, len);
				len += 8;
			}
			for(int i = 0; i < MMain.BUF_TIME.length; i++) {
				MMain.BUF_TIME[i] = byte2long(buf, len);
				len += 8;
			}
			MMain.GOLDPASS_TIME = byte2long(buf, len);
			len += 8;
			MMain.RUNECRAFT_TIME = byte2long(buf, len);
			len += 8;
			MMain.AUTO_TIME = byte2long(buf, len);
			len += 8;
			MMain.PIGFULL_TIME = byte2long(buf, len);
			len += 8;
			MMain.RESET_MACHINETIME = byte2long(buf, len);
			len += 8;
			MMain.CUR_WEEK = buf[len];
			len += 1;
			MMain.RETENTION_DAY = buf[len];
			len += 1;
			MMain.FIRSTEVENT_TIME = byte2long(buf, len);
			len += 8;
		}catch (Exception e) {
			MMain.LOG("LOAD ETC DATA EXCEPTION.................."+e);
			MMain.START_TIME = -1;
			MMain.MISSIONSTART_TIME =-1;
			MMain.DAILYCHKED_TIME = -1;
			MMain.FIRSTEVENT_TIME = -1;
			MMain.FREECHEST_TIME = MMain.getCurTime();
			MMain.RADESTART_TIME =  MMain.getCurTime();
			MMain.OFFLINE_TIME = MMain.getCurTime();
			MMain.CUR_PLAYTIME = MMain.getCurTime();
			MMain.CUR_WEEK =  (byte) MMain.getDate((byte) 1);
			MMain.RETENTION_DAY =  0;
			MMain.AUTO_TIME = -1;
			for(int i = 0; i < 4; i++) MMain.AI_TIME[i] = -1;
			for(int i = 0; i < 4; i++) MMain.BUF_TIME[i] = -1;
			saveEtcData(false);
		} finally {
			// Closes the shared database after success or failure, so each load and save opens and
			// releases it once.
			if(MyGame.database != null) {MyGame.database.close();}
		}
	} //e.o loadEtcData

	/**
	 * Reads record 1 in the order saveGameData writes it. Offsets depend on the current lengths of
	 * the Data arrays, so changing any array length shifts every later field of stored records.
	 */
	public static void loadGameData() {
		try{
			byte[] buf = MyGame.selectDB(1, (byte) 0);
			int len = 0;
			MyGame.dataBufferA = buf;
			for(int i = 0; i < Data.skillLv.length; i++) {
				Data.skillLv[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.statLv.length; i++) {
				Data.statLv[i] = byte2int(buf, len);
				len += 4;
			}
			for(int i = 0; i < Data.tutorialEnd.length; i++) {
				Data.tutorialEnd[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.skillSlot0.length; i++) {
				Data.skillSlot0[i] = buf[len];
				// Slot values below -1 are replaced by the default at the even index slotIdPairs[i
				// * 2].
				if(Data.skillSlot0[i] < -1) Data.skillSlot0[i] = (byte) Data.slotIdPairs[i * 2];
				len += 1;
			}
			for(int i = 0; i < Data.missionState.length; i++) {
				Data.missionState[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.counterValues.length; i++) {
				Data.counterValues[i] = byte2int(buf, len);
				len += 4;
			}
			for(int i = 0; i < Data.totEndQuest.length; i++) {
				Data.totEndQuest[i] = byte2int(buf, len);
				len += 4;
			}
			for(int i = 0; i < Data.stateFlags.length; i++) {
				Data.stateFlags[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.questState.length; i++) {
				Data.questState[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.skillKey.length; i++) {
				Data.skillKey[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.skillSlot1.length; i++) {
				Data.skillSlot1[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.mapUnlock.length; i++) {
				Data.mapUnlock[i] = buf[len];
				len += 1;
			}
			MMain.TOT_DAILYCHK = buf[len];
			len += 1;
			MMain.CUR_KILLMON = byte2int(buf, len);
			len += 4;
			MMain.TOT_SKILLPOINT = byte2int(buf, len);
			len += 4;
			MMain.CUR_SKILLPOINT = byte2int(buf, len);
			len += 4;
			MMain.TOT_SUMMONEQUIP = byte2int(buf, len);
			len += 4;
			MMain.ARENA_SCORE = byte2int(buf, len);
			len += 4;

			MMain.ARENA_WIN = byte2int(buf, len);
			len += 4;
			MMain.ARENA_LOSE = byte2int(buf, len);
			len += 4;

			MMain.SOLDIER_NO = buf[len];
			len += 1;
			MMain.RIDER_NO = buf[len];
			len += 1;
			MMain.PET_NO = buf[len];
			len += 1;
			MMain.FAIRY_NO = buf[len];
			len += 1;
			MMain.ADDEXP_PER =  buf[len];
			len += 1;

			MMain.TOT_RADEKEY = buf[len];
			len += 1;
			// A negative stored key count is clamped to 0.
			if(MMain.TOT_RADEKEY < 0) MMain.TOT_RADEKEY = 0;
			MMain.radeState = buf[len];
			len += 1;
			MMain.TOT_DUNGEONCLEAR = byte2int(buf, len);
			len += 4;
			MMain.HIGH_SCORE0 = byte2int(buf, len);
			len += 4;
			MMain.HIGH_SCORE1 = byte2int(buf, len);
			len += 4;
			MMain.HIGH_SCORE2 = byte2int(buf, len);
			len += 4;
			for(int i = 0; i < Data.bossClear.length; i++) {
				Data.bossClear[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.selectedIds.length; i++) {
				Data.selectedIds[i] = buf[len];
				// An entry of -1 falls back to the matching default id.
				if(Data.selectedIds[i] == -1) Data.selectedIds[i] = Data.defaultSelectedIds[i];
				len += 1;
			}
			MMain.TOT_CRAFTRUNE = buf[len];
			len += 1;
			for(int i = 0; i < Data.runePoints.length; i++) {
				Data.runePoints[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.savedSlots.length; i++) {
				Data.savedSlots[i] = buf[len];
				// Each saved slot value is also copied into runeLevels, so both arrays start equal
				// after a load.
				Data.runeLevels[i] = Data.savedSlots[i];
				len += 1;
			}
			MMain.RUNE_CRTSTATE = buf[len];
			len += 1;
			MMain.BOMB_NO = buf[len];
			len += 1;

			MMain.ENGINEER_EXP = byte2int(buf, len);
			len += 4;

			MMain.ENGINEER_LV = byte2int(buf, len);
			len += 4;
			// Not stored but derived: 5 plus 5 for every five engineer levels, so level 12 needs
			// 15.
			MMain.ENGINEER_NEEDEXP = 5+(MMain.ENGINEER_LV / 5*5);

			MMain.TOT_BANK = byte2int(buf, len);
			len += 4;
			MMain.PIGGY_STEP = buf[len];
			len += 1;
			MMain.TOT_MACHINECHIP = buf[len];
			len += 1;
			for(int i = 0; i < Data.machineSlots.length; i++) {
				Data.machineSlots[i] = buf[len];
				len += 1;
			}
			MMain.TOT_MILEAGE = byte2int(buf, len);
			len += 4;
			// The level cap is fixed here rather than read, and the VIP level is recomputed right
			// after.
			MMain.MAX_LEVEL = 330;
			MMain.setVipLevel();
			MMain.FIRST_PURCHASE = buf[len] == 1 ? true : false;
			len += 1;
			MMain.SHORTSKILL_NO = buf[len];
			len += 1;
			MMain.CUR_EVENTPOST = buf[len];
			// A stored post value of 0 becomes -1 once tutorial step 28 is done.
			if(MMain.CUR_EVENTPOST == 0 && Data.tutorialEnd[28] == 1) MMain.CUR_EVENTPOST = -1;
			len += 1;
			MMain.TOT_GOBLINITEM = buf[len];
			len += 1;

			for(int i = 0; i < Data.goblinItems.length; i++) {
				Data.goblinItems[i] = buf[len];
				len += 1;
			}
			MMain.EVENT_STATE = buf[len];
			len += 1;
			for(int i = 0; i < Data.eventData.length; i++) {
				Data.eventData[i] = buf[len];
				len += 1;
			}
			MMain.LOG("loadGameData==================tot : "+len);
		}catch (Exception e) {
			MMain.LOG("LOAD GAME DATA EXCEPTION.....================================================================..: "+e);
			MMain.PET_NO = -1;
			MMain.FAIRY_NO = -1;
			MMain.TOT_RADEKEY = 3;
			MMain.RIDER_NO = -1;
			MMain.BOMB_NO = -1;
			MMain.CUR_EVENTPOST = -1;
			Data.runePoints[1] = 2;
			MMain.SHORTSKILL_NO = 1;
			MMain.TOT_SKILLPOINT = 3;
			for(int i = 0; i < Data.skillSlot1.length; i++) Data.skillSlot1[i] = -1;
			saveGameData(false);
		} finally {
			if(MyGame.database != null) {MyGame.database.close();}
		}
	} //e.o loadGameData

	/**
	 * Reads record 2 in the order saveItemData writes it and keeps the raw buffer in
	 * MyGame.dataBufferB. Its failure path sets "none" ids and one fairy, and does not log.
	 */
	public static void loadItemData() {
		try{
			byte[] buf = MyGame.selectDB(2, (byte) 0);
			int len = 0;
			MyGame.dataBufferB = buf;
			for(int i = 0; i < Data.packageSale.length; i++) {
				Data.packageSale[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.equipNo.length; i++) {
				Data.equipNo[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.equipTot.length; i++) {
				Data.equipTot[i] = byte2int(buf, len);
				len += 4;
			}
			for(int i = 0; i < Data.equipLv.length; i++) {
				Data.equipLv[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.fairyTot.length; i++) {
				Data.fairyTot[i] = byte2int(buf, len);
				len += 4;
			}
			for(int i = 0; i < Data.fairyLv.length; i++) {
				Data.fairyLv[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.totPet.length; i++) {
				Data.totPet[i] = byte2int(buf, len);
				len += 4;
			}
			for(int i = 0; i < Data.petLv.length; i++) {
				Data.petLv[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.relicLv.length; i++) {
				Data.relicLv[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.gloveTot.length; i++) {
				Data.gloveTot[i] = buf[len];
				len += 1;
			}
			for(int i = 0; i < Data.totRider.length; i++) {
				Data.totRider[i] = buf[len];
				len += 1;
			}
			MMain.GLOVE_NO = buf[len];
			len += 1;
			MMain.GET_GOLDPASS = buf[len] == 1 ? true : false;
			len += 1;
			Data.pairFlags[0] = buf[len];
			len += 1;
			Data.pairFlags[1] = buf[len];
			len += 1;

			MMain.WING_ID = buf[len];
			len += 1;
			MMain.SALE_ID = buf[len];
			len += 1;
			for(int i = 0; i < Data.saleFlags.length; i++) {
				Data.saleFlags[i] = buf[len];
				len += 1;
			}
			MMain.HAIR_ID = buf[len];
			len += 1;
			MMain.FACE_ID = buf[len];
			len += 1;
			for(int i = 0; i < Data.getCostume.length; i++) {
				Data.getCostume[i] = buf[len];
				len += 1;
			}
			MMain.GET_AIPASS = buf[len] == 1 ? true : false;
			len += 1;
			MMain.GET_HEROCLUB = buf[len] == 1 ? true : false;
			len += 1;
			MMain.UNLOCK_SKILL2 = buf[len] == 1 ? true : false;
			len += 1;
			for(int i = 0; i < Data.extraFlags.length; i++) {
				Data.extraFlags[i] = buf[len];
				len += 1;
			}
			MMain.NO_ADS = buf[len] == 1 ? true : false;
			len += 1;
		}catch (Exception e) {
			MMain.GLOVE_NO = -1;
			MMain.WING_ID = -1;
			MMain.SALE_ID = -1;
			MMain.HAIR_ID = -1;
			MMain.FACE_ID = -1;
			Data.fairyTot[0] = 1;
			saveItemData(false);
		} finally {
			if(MyGame.database	!= null) {MyGame.database.close();}
		}
	} //e.o loadItemData

	/**
	 * Record 0 holds one byte per option followed by two flag bytes. The fallback sets the first
	 * five options to 1 and option 9 to -1, so Data.options needs at least ten entries.
	 */
	public static void loadOptData() {
		try{
			byte[] buf = MyGame.selectDB(0, (byte) 0);
			int index = 0;
			for(int i = 0; i < Data.options.length; i++) {
				Data.options[i] = buf[index];
				index += 1;
			}
			MMain.endReview = buf[index] == 1 ? true : false; index += 1;
			MMain.ON_SLEEP = buf[index] == 1 ? true : false; index += 1;
		}catch (Exception e) {
			for(int i = 0; i < 5; i++) Data.options[i] = 1;
			Data.options[9] = -1;
			saveOptData(false);
		} finally {
			if(MyGame.database	!= null) {MyGame.database.close();}
		}
	} //e.o loadOptData

	/**
	 * Reads record 4 in the order saveQuickData writes it; gold is stored as a four-byte float,
	 * not an int.
	 */
	public static void loadQuickData() {
		try{
			byte[] buf = MyGame.selectDB(4, (byte) 0);
			int len =  0;
			for(int i = 0; i < Data.totItem.length; i++) {
				Data.totItem[i] = byte2int(buf, len);
				len += 4;
			}
			for(int i = 0; i < Data.totRelic.length; i++) {
				Data.totRelic[i] = byte2int(buf, len);
				len += 4;
			}
			MMain.heroLv = byte2int(buf, len);
			len += 4;
			MMain.HERO_EXP = byte2int(buf, len);
			len += 4;
			MMain.TOT_GOLD = byte2float(buf, len);
			len += 4;
			MMain.STAGE_NO = buf[len];
			len += 1;
			MMain.LAUNCHREWARD_CNT = buf[len];
			len += 1;
			MMain.ON_LAUNCHREWARD = buf[len] == 0 ? false : true;
			len += 1;
			MMain.MISSION_SCORE = byte2int(buf, len);
			len += 4;
			MMain.MY_RANK = byte2int(buf, len);
			len += 4;
			MMain.TOT_COIN = buf[len];
			len += 1;
			MMain.setPotionId = buf[len];
			len += 1;
			for(int i = 0; i < Data.quickFlags.length; i++) {
				Data.quickFlags[i] = buf[len];
				len += 1;
			}
		}catch (Exception e) {
			// A fresh record starts with preset counts of items 5, 9 and 15 and the launch reward
			// enabled.
			Data.totItem[5] = 50;
			Data.totItem[9] = 5;
			Data.totItem[15] = 10;
			MMain.LAUNCHREWARD_CNT = 0;
			MMain.ON_LAUNCHREWARD = true;
			saveQuickData(false);
		} finally {
			if(MyGame.database	!= null) {MyGame.database.close();}
		}
	} //e.o loadQuickData

	/**
	 * Big-endian write of eight bytes; byte2long reads it back.
	 */
	public static void long2byte(byte[] targets, int offset, long l) {
		targets[offset + 0] = (byte) ((l >> 56) & 0xFF);
		targets[offset + 1] = (byte) ((l >> 48) & 0xFF);
		targets[offset + 2] = (byte) ((l >> 40) & 0xFF);
		targets[offset + 3] = (byte) ((l >> 32) & 0xFF);
		targets[offset + 4] = (byte) ((l >> 24) & 0xFF);
		targets[offset + 5] = (byte) ((l >> 16) & 0xFF);
		targets[offset + 6] = (byte) ((l >> 8) & 0xFF);
		targets[offset + 7] = (byte) (l & 0xFF);
	} //e.o long2byte

	/**
	 * Until inited is set it only clears the screen to black; afterwards it calls mPaint and
	 * clears notPainted, which releases the first-paint wait in run2.
	 */
	private void realPaint(Canvas g) {
		if(!inited) {
			paint.setColor(Color.rgb(0, 0, 0));
			g.drawRect(new RectF(0, 0, MMain.scrW, MMain.scrH), paint);
		}else {
			mPaint(g);
			notPainted = false;
		}
	} //e.o realPaint

	/**
	 * Copies named arrays from a JSON text into Data, then reads three positional arrays for
	 * longs, ints and bytes. On success it rebuilds runes, overwrites all four records except
	 * options and returns true. A missing key, a wrong type or an array longer than its target
	 * throws and returns false, but fields assigned before that point keep their new values and
	 * nothing is saved.
	 */
	public static boolean resetData(String data) {
		boolean tt = false;
		try {
			JSONObject jo = new JSONObject(data);
			JSONArray joA = jo.getJSONArray("skillLv");
			for(int i = 0; i < joA.length(); i++) Data.skillLv[i] = (byte) joA.getInt(i);
			joA = jo.getJSONArray("statLv");
			for(int i = 0; i < joA.length(); i++) Data.statLv[i] = joA.getInt(i);
			joA = jo.getJSONArray("tutorialEnd");
			for(int i = 0; i < joA.length(); i++) Data.tutorialEnd[i] = (byte) joA.getInt(i);
			joA = jo.getJSONArray("missionState");
			for(int i = 0; i < joA.length(); i++) Data.missionState[i] = (byte) joA.getInt(i);
			joA = jo.getJSONArray("totEndQuest");
			for(int i = 0; i < joA.length(); i++) Data.totEndQuest[i] = joA.getInt(i);
			joA = jo.getJSONArray("questState");
			for(int i = 0; i < joA.length(); i++) Data.questState[i] = (byte) joA.getInt(i);
			joA = jo.getJSONArray("skillKey");
			for(int i = 0; i < joA.length(); i++) Data.skillKey[i] = (byte) joA.getInt(i);
			joA = jo.getJSONArray("mapUnlock");
			for(int i = 0; i < joA.length(); i++) Data.mapUnlock[i] = (byte) joA.getInt(i);
			joA = jo.getJSONArray("bossClear");
			for(int i = 0; i < joA.length(); i++) Data.bossClear[i] = (byte) joA.getInt(i);
			joA = jo.getJSONArray("totItem");
			for(int i = 0; i < joA.length(); i++) Data.totItem[i] = joA.getInt(i);
			joA = jo.getJSONArray("totRelic");
			for(int i = 0; i < joA.length(); i++) Data.totRelic[i]  = joA.getInt(i);
			joA = jo.getJSONArray("packageSale");
			for(int i = 0; i < joA.length(); i++) {
				Data.packageSale[i] = (byte) joA.getInt(i);
			}

			joA = jo.getJSONArray("equipNo");
			for(int i = 0; i < joA.length(); i++) Data.equipNo[i] = (byte) joA.getInt(i);
			joA = jo.getJSONArray("equipTot");
			for(int i = 0; i < joA.length(); i++)  Data.equipTot[i] = joA.getInt(i);
			joA = jo.getJSONArray("equipLv");
			for(int i = 0; i < joA.length(); i++) Data.equipLv[i] = (byte) joA.getInt(i);
			joA = jo.getJSONArray("fairyTot");
			for(int i = 0; i < joA.length(); i++) Data.fairyTot[i] = joA.getInt(i);
			joA = jo.getJSONArray("fairyLv");
			for(int i = 0; i < joA.length(); i++) Data.fairyLv[i] = (byte) joA.getInt(i);
			joA = jo.getJSONArray("totPet");
			for(int i = 0; i < joA.length(); i++) Data.totPet[i] = joA.getInt(i);
			joA = jo.getJSONArray("petLv");
			for(int i = 0; i < joA.length(); i++) Data.petLv[i] = (byte) joA.getInt(i);
			joA = jo.getJSONArray("relicLv");
			for(int i = 0; i < joA.length(); i++) Data.relicLv[i] = (byte) joA.getInt(i);
			joA = jo.getJSONArray("gloveTot");
			for(int i = 0; i < joA.length(); i++) Data.gloveTot[i] = (byte) joA.getInt(i);

			joA = jo.getJSONArray("totRider");
			for(int i = 0; i < joA.length(); i++) Data.totRider[i] = (byte) joA.getInt(i);

			joA = jo.getJSONArray("getCostume");
			for(int i = 0; i < joA.length(); i++) Data.getCostume[i] = (byte) joA.getInt(i);

			joA = jo.getJSONArray("gameLong");
			MMain.GOLDPASS_TIME = joA.getLong(0);
			MMain.START_TIME = joA.getLong(1);
			// Gold comes from a long here but is kept and saved as a float.
			MMain.TOT_GOLD = joA.getLong(2);

			joA = jo.getJSONArray("gameInt");
			MMain.TOT_SKILLPOINT = joA.getInt(0);
			MMain.CUR_SKILLPOINT = joA.getInt(1);
			MMain.TOT_SUMMONEQUIP = joA.getInt(2);
			MMain.ARENA_SCORE = joA.getInt(3);
			MMain.ARENA_WIN = joA.getInt(4);
			MMain.ARENA_LOSE = joA.getInt(5);
			MMain.TOT_DUNGEONCLEAR = joA.getInt(6);
			MMain.HIGH_SCORE0 = joA.getInt(7);
			MMain.HIGH_SCORE1 = joA.getInt(8);
			MMain.HIGH_SCORE2 = joA.getInt(9);
			MMain.heroLv = joA.getInt(10);
			MMain.HERO_EXP = joA.getInt(11);
			MMain.TOT_MILEAGE = joA.getInt(12);
			MMain.MAX_LEVEL = 330;
			MMain.setVipLevel();

			joA = jo.getJSONArray("gameByte");
			MMain.SOLDIER_NO = (byte) joA.getInt(0);
			MMain.RIDER_NO = (byte) joA.getInt(1);
			MMain.PET_NO = (byte) joA.getInt(2);
			MMain.FAIRY_NO = (byte) joA.getInt(3);
			MMain.ADDEXP_PER = (byte) joA.getInt(4);
			MMain.GLOVE_NO = (byte) joA.getInt(5);
			MMain.WING_ID = (byte) joA.getInt(6);
			MMain.HAIR_ID = (byte) joA.getInt(7);
			MMain.FACE_ID = (byte) joA.getInt(8);
			MMain.GET_GOLDPASS = joA.getBoolean(9);
			MMain.GET_AIPASS = joA.getBoolean(10);
			MMain.GET_HEROCLUB = joA.getBoolean(11);
			MMain.TOT_CRAFTRUNE = (byte) joA.getInt(12);
			Data.runePoints[1] = (byte) joA.getInt(13);
			Data.runePoints[3] = (byte) joA.getInt(14);
			Data.runePoints[5] = (byte) joA.getInt(15);
			MMain.NO_ADS = joA.getBoolean(16);
			game.gameCanvas.resetRune();
			saveGameData();
			saveItemData();
			saveEtcData(true);
			saveQuickData();
			tt = true;
		}catch (Exception e) {
			System.out.println(e);
		} return tt;
	} //e.o resetData

	/**
	 * type is 1-based, so it indexes totItem[type - 1]. Adding caps the total at 2,000,000,000: a
	 * count of 1,999,999,990 plus 50 adds only 10. Removing with too few items returns 2, 5, 9 or
	 * 6 by type and changes nothing. With save false, a removal only checks and returns 0.
	 */
	public static byte resetItem(byte type, int amount, boolean add, boolean save) {
		byte r = 0;
		if(add) {
			int ck = Data.totItem[type-1];
			if(ck + amount > 2000000000) amount = 2000000000 - ck;
			r = 0;
			Data.totItem[type-1] += amount;
		}else {
			if(Data.totItem[type-1] < amount) {
				if(type == 0) r = 2;
				else if(type == 2) r = 5;
				else if(type == 1) r = 9;
				else r = 6;
			}else {
				if(save) Data.totItem[type-1] -= amount;
				r = 0;
			}
		}
		// With save set the quick record is written even after an add or a failed check.
		if(save) saveQuickData();
		return r;
	} //e.o resetItem

	public static void restartSound() {
		if(sndPlayer != null) sndPlayer.restart();
	}

	/**
	 * Writes record 3 into a fixed 400-byte buffer in the order loadEtcData reads it. overWrite
	 * chooses updateDB for an existing record or createDB for a new one.
	 */
	public static void saveEtcData(boolean overWrite) {
		try {
			byte[] buf = new byte[400];
			int len = 0;
			long2byte(buf, len, MMain.START_TIME); len += 8;
			long2byte(buf, len, MMain.MISSIONSTART_TIME); len += 8;
			long2byte(buf, len, MMain.DAILYCHKED_TIME); len += 8;
			long2byte(buf, len, MMain.EXP200PER_TIME); len += 8;
			long2byte(buf, len, MMain.SALESTART_TIME); len += 8;
			long2byte(buf, len, MMain.RADESTART_TIME); len += 8;
			long2byte(buf, len, MMain.RADEKEY_RESETTIME); len += 8;
			long2byte(buf, len, MMain.WINGSETTED_TIME); len += 8;
			long2byte(buf, len, MMain.OFFLINE_TIME); len += 8;
			long2byte(buf, len, MMain.FREECHEST_TIME); len += 8;
			for(int i = 0; i < 4; i++) {
				long2byte(buf, len, MMain.AI_TIME[i]);
				len += 8;
			}
			for(int i = 0; i < MMain.BUF_TIME.length; i++) {
				long2byte(buf, len, MMain.BUF_TIME[i]);
				len += 8;
			}
			long2byte(buf, len, MMain.GOLDPASS_TIME); len += 8;
			long2byte(buf, len, MMain.RUNECRAFT_TIME); len += 8;
			long2byte(buf, len, MMain.AUTO_TIME); len += 8;
			long2byte(buf, len, MMain.PIGFULL_TIME); len += 8;
			long2byte(buf, len, MMain.RESET_MACHINETIME); len += 8;
			buf[len] = MMain.CUR_WEEK; len += 1;
			buf[len] = MMain.RETENTION_DAY; len += 1;
			long2byte(buf, len, MMain.FIRSTEVENT_TIME); len += 8;
			if(overWrite) MyGame.updateDB(3, buf, (byte) 0);
			else {
				MyGame.createDB(3, buf, (byte) 0);
			}
		}catch (Exception e) {
			MMain.LOG("SAVE ETC DATA EXCEPTION.................."+e);
		} finally {
			if(MyGame.database	!= null) {MyGame.database.close();}
		}
	} //e.o saveEtcData

	/**
	 * Shortcut for overwriting an existing record; the fallback paths in the load methods use the
	 * false form to create it.
	 */
	public static void saveGameData() {
		saveGameData(true);
	}

	public static void saveItemData() {
		saveItemData(true);
	} //e.o saveItemData

	public static void saveOptData() {
		saveOptData(true);
	} //e.o saveOptData

	public static void saveQuickData() {
		saveQuickData(true);
	} //e.o

	/**
	 * Stores where the fifth blink effect appears and starts its counter at 1.
	 */
	public static void setBlink5(float x, float y) {
		blink5X = x;
		blink5Y = y;
		blinkEffCnt5 = 1;
	} //e.o setBlink5

	/**
	 * code packs kind and item index as kind * 18 + index, so 40 is kind 2, index 4. An add marks
	 * the item as new only if its index is past the kind's current item and none is owned yet; a
	 * removal clears the mark only if it points at that same item.
	 */
	public static void setNewEquip(boolean add, int code) {
		int s = code / 18;
		int c = code % 18;
		if(add) {
			if(Data.equipNo[s] < c) {if(Data.equipTot[code] == 0) newEquip[s] = c;}
		}
		else {
			if(newEquip[s] == c) newEquip[s] = -1;
		}
	} //e.o setNewEquip

	/**
	 * Keeps the first position while a notice is showing; later calls are ignored until noticeOn
	 * drops back to 0.
	 */
	public static void setNoticeMark(float x, float y) {
		if(noticeOn > 0)return;
		noticeOn = 1;
		noticeX = x;
		noticeY = y;
	} //e.o setNoticeMark

	public static void setSmogString(String sm, float x, float y, int tm) {
		smogActive = 1;
		smogText = sm;
		smogX = x;
		smogY = y;
		smogTime = tm;
		// The count scales with duration: tm = 100 gives 15.
		smogCnt = (tm / 10) + 5;
	} //e.o setSmogString

	/**
	 * Saves game data and returns true. An array shorter than four elements, or null, throws
	 * before the save and gives false; the three values read from it are not otherwise used.
	 */
	public static boolean unitRestore(int[] i) {
		boolean re;
		try{
			int s = i[1];
			int gap = i[2];
			int j = i[3];
			saveGameData();
			re = true;
		}catch (Exception e) {
			re = false;
		}
		return  re;
	} //e.o unitRestore

	/**
	 * Grows the dirty rectangle to include (x, y, w, h), keeping inclusive corners, then posts an
	 * invalidate that is safe from the timer thread. Synchronized with flushDirty, which reads and
	 * resets the same bounds.
	 */
	public synchronized void markDirty(View mEmulatorView, int x, int y, int w, int h) {
		paincenterX1 = Math.min(x, paincenterX1);
		paintY1 = Math.min(y, paintY1);
		paincenterX2 = Math.max(x + w-1, paincenterX2);
		paintY2 = Math.max(y + h-1, paintY2);
		needRepaint = true;
		mEmulatorView.postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Scaling comes first so painting code draws in unscaled screen units.
		canvas.scale(dispW, dispH);
		canvas.save(); 
		realPaint(canvas);
		// Releases the spin at the end of run2's repaint step.
		repaintComplete = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The log tag carries the disabled flag and the message carries the key code.
		Log.i("mCanvas" + " onKeyDown " + disabled, "" + keyCode);

		// Keys are consumed (true) but not queued while disabled, so they never reach mKeyPressed.
		if ( disabled ) return true;

		keyQueue[keyWritePos] = keyCode;
		keyWritePos = ++keyWritePos % keyQueue.length;
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		Log.i("mCanvas" + " onKeyUp " + disabled, "" + keyCode);

		if ( disabled ) return true;

		// Adding 1000 marks a release; keyProcess subtracts it again.
		keyQueue[keyWritePos] = keyCode + 1000;
		keyWritePos = ++keyWritePos % keyQueue.length;
		return true;
	}

	/**
	 * One frame of the loop, called from the timer task after mRun. The first frame blocks until a
	 * paint has happened, then keys are enabled, mRun0 runs, queued keys are handled, a pending
	 * repaint is posted and waited on, and the rest of timerDelay is slept.
	 */
	public void run2() {
		// The first thread that calls this is remembered in a static field and never replaced.
		if ( myThread == null ) myThread = Thread.currentThread();
		try { while ( notPainted ) { Thread.sleep(1); } } catch ( Exception ee ) {}
		disabled = false;

		mRun0();

		// The frame pause is measured from here, so time spent in keys and repaint is taken off
		// timerDelay: 2 ms of work leaves a 3 ms sleep.
		lastFrameTime = System.currentTimeMillis();
		keyProcess();

		if ( needRepaint ) {
			needRepaint = false;
			flushDirty(MCanvas.this);
			// Waits on this thread until onDraw sets repaintComplete, so the next frame does not
			// overwrite state while it is still being painted; a stop() ends the wait.
			while (!repaintComplete && running) { Thread.yield(); } // 화면을 그리는데에 마침

		}

		long currentTimeMillis = System.currentTimeMillis();
		long timerRet = lastFrameTime + timerDelay - currentTimeMillis;
		try {
			if ( timerRet > 0 ) {
				// lastFrameTime becomes the wake-up time; when the frame overran, it is just now
				// and the thread only yields.
				lastFrameTime = currentTimeMillis + timerRet;
				Thread.sleep(timerRet);
			} else {
				lastFrameTime = currentTimeMillis;
				Thread.yield();
			}
		} catch ( Exception ee ) {
			System.out.println( ee );
		}		
	} //end of run2

	public synchronized void setRepaint(View mEmulatorView) {
		mEmulatorView.postInvalidate();
	}

	/**
	 * Loads images and string arrays and fills the object pools: 100 gems, 50 gold coins, 50 snow,
	 * 150 blink and 10 fire effects. It must run before createGem, createGold or createBlinkEff,
	 * which index these pools directly.
	 */
	public void setResource() {
		globalImg = MMain.loadImages("ui/n", 47);
		imgBox = MMain.loadImage("box/box");
		imgStone = MMain.loadImages("stone", 3);
		imgRune = MMain.loadImages("rune/rune", 6);
		imgHeroMsl = MMain.loadImages("msl/msl", 15);
		imgRuneUi = MMain.loadImage("rune/rune");
		imgWifi = MMain.loadImages("wifi", 4);
		imgButton = MMain.loadImages("button", 9);
		imgTalkBox = MMain.loadImages("talkBox", 5);
		imgShadow = MMain.loadImages("shadow", 8);
		imgBar = MMain.loadImages("ui/bar", 10);
		hitEff = MMain.loadImage("effect/hef0");
		hitEff2 = MMain.loadImage("effect/hef1");
		imgEvent = MMain.loadImages("ev", 4);
		imgGradeBox = MMain.loadImages("gbox", 6);
		imgEdge = MMain.loadImages("eg", 4);

		strGlobal = getResources().getStringArray(R.array.strGlobal);
		strInfo = getResources().getStringArray(R.array.strInfo);
		strGameHelp = getResources().getStringArray(R.array.strGameHelp);
		strMonHelp = getResources().getStringArray(R.array.strMonHelp);
		strMenuName = getResources().getStringArray(R.array.strMenuName);
		strMonName = getResources().getStringArray(R.array.strMonName);
		strMonName2 = getResources().getStringArray(R.array.strMonName2);
		strMonName3 = getResources().getStringArray(R.array.strMonName3);
		strStageName = getResources().getStringArray(R.array.strStageName);
		strEquip = getResources().getStringArray(R.array.strEquip);
		strTip = getResources().getStringArray(R.array.strTip);
		strTutorial = getResources().getStringArray(R.array.strTutorial);
		strTutorial2 = getResources().getStringArray(R.array.strTutorial2);
		strItem = getResources().getStringArray(R.array.strItem);
		strItemHelp = getResources().getStringArray(R.array.strItemHelp);
		strItem2 = getResources().getStringArray(R.array.strItem2);
		strItem2Help = getResources().getStringArray(R.array.strItem2Help);
		strItem2Dec = getResources().getStringArray(R.array.strItem2Dec);
		strRelic = getResources().getStringArray(R.array.strRelic);
		strBufName = getResources().getStringArray(R.array.strBufName);
		strFairyName = getResources().getStringArray(R.array.strFairyName);
		strStatInfo = getResources().getStringArray(R.array.strStatInfo);
		strSkillInfo = getResources().getStringArray(R.array.strSkillInfo);
		strMenuPopInfo= getResources().getStringArray(R.array.strMenuPopInfo);
		strPackName = getResources().getStringArray(R.array.strPackName);
		strPack = getResources().getStringArray(R.array.strPack);
		strNpc = getResources().getStringArray(R.array.strNPC);
		strNpcTalk0 = getResources().getStringArray(R.array.strNPC0);
		strNpcTalk1 = getResources().getStringArray(R.array.strNPC1);
		strNpcTalk2 = getResources().getStringArray(R.array.strNPC2);
		strNpcTalk3 = getResources().getStringArray(R.array.strNPC3);
		strNpcTalk4 = getResources().getStringArray(R.array.strNPC4);
		strQuestTitle= getResources().getStringArray(R.array.strQuestTitle);
		strRider= getResources().getStringArray(R.array.strRider);
		strRobot= getResources().getStringArray(R.array.strRobot);
		strRune= getResources().getStringArray(R.array.strRune);
		strRuneName = getResources().getStringArray(R.array.strRuneName);
		strLvupQuest = getResources().getStringArray(R.array.strLvupQuest);
		strSubQuest = getResources().getStringArray(R.array.strSubQuest);
		strEventTitle = getResources().getStringArray(R.array.strEventTitle);

		imgItem = MMain.loadImages("item/", 30);
		imgItem2 = MMain.loadImages("item2/", 5);
		imgNum = MMain.loadImages("num/", 36);
		imgEquip = MMain.loadImages("equip/equip", 7);
		faceFairy = MMain.loadImage("fairy/fairy");
		facePet = MMain.loadImage("pet/pet");
		facePack = MMain.loadImage("pack");
		faceRelic = MMain.loadImage("item/relic");
		faceBuf = MMain.loadImage("item/buf");
		faceRider = MMain.loadImage("rider/face");
		faceRobot = MMain.loadImage("robot/face");
		faceItem = MMain.loadImage("item/item2");
		imgGoblin = MMain.loadImage("npc/0");

		imgFace = MMain.loadImages("body/f", 9);
		imgHair = MMain.loadImages("body/h", 9);

		itemGem = new Item[100];
		Bitmap img = MMain.loadImage("item/1");
		for(int i = 0; i < 100; i++) itemGem[i] = new Item(img);
		itemGold= new Item[50];
		img = MMain.loadImage("item/0");
		for(int i = 0; i < 50; i++) itemGold[i] = new Item(img);

		Bitmap[] imgSnow = MMain.loadImages("snow", 13);
		effSnow = new Effect[50];
		for(int i = 0; i < 50; i++) effSnow[i] = new Effect(imgSnow);

		effBlink = new EffectBlink[150];
		imgSnow = MMain.loadImages("effect/es", 10);
		for(int i = 0; i <  150; i++) effBlink[i] = new EffectBlink(imgSnow);

		mFire = new Fire[10];
		imgSnow = MMain.loadImages("effect/fire", 19);
		for(int i = 0; i <  10; i++) mFire[i] = new Fire(imgSnow);
	}

	/**
	 * The hook runs before curState changes, so it can compare the old field with the new value
	 * passed in; stateCount restarts at 0.
	 */
	public void setState(int state) {onStateChanged(state); stateCount = 0; curState = state;}

	/**
	 * Cancels any previous task and timer first so only one loop runs, then schedules with no
	 * initial delay and a fixed delay of timerPeriod between runs.
	 */
	public void start() {
		running = true;

		if ( timerTask != null ) { timerTask.cancel(); timerTask = null; }
		if ( timer != null ) { timer.cancel(); timer = null; }

		try {			
			timer = new Timer();
			timerTask = new TimerTask() {
				public void run() {
					mRun();
					MCanvas.this.run2();
					// Each tick runs mRun, then one run2 frame, and advances stateCount on every
					// second tick.
					if(frameCount++ % 2 == 0)stateCount++;
				} // end of run
			};
			timer.schedule(timerTask, 0, timerPeriod);

		} catch ( NullPointerException ne ) {
			ne.printStackTrace();
			System.out.println("timer::"+timer);
			System.out.println("myTask::"+timerTask);
		}
	}

	/**
	 * Drops keys, makes the next frame wait for a fresh paint, ends any repaint wait, cancels the
	 * timer and stops sound; start() reverses the first three.
	 */
	public void stop() {
		disabled = true;
		notPainted = true;
		running = false;
		if ( timerTask != null ) { timerTask.cancel(); timerTask = null; }
		if ( timer != null ) { timer.cancel(); timer = null; }

		sndPlayer.stop();
	}

	/**
	 * Empty here; the loop calls these hooks at fixed points: mRun and mRun0 each tick,
	 * mKeyPressed and onKeyReleased from keyProcess, and mPaint from realPaint.
	 */
	public void onKeyReleased(int keyCode) {}
	public void onStateChanged(int curState) {}
	public void destroy() {}
	public void init(int w, int h) {}
	public void initiate() {}
	public void mKeyPressed(int keyCode) {}
	public void mPaint(Canvas g) {}
	public void mRun() {}
	public void mRun0() {}
	public static void classLoad() {}

	/**
	 * The buffer size counts some arrays exactly and adds 300 bytes of slack; every field after
	 * them, including skillKey, skillSlot1, bossClear and the eventData arrays, must fit in that
	 * slack or the write throws and is only logged. The order must match loadGameData.
	 */
	public static void saveGameData(boolean overWrite) {
		int len = 0;
		len += Data.skillLv.length;
		len += (Data.statLv.length * 4);
		len += Data.tutorialEnd.length;
		len += Data.skillSlot0.length;
		len += Data.missionState.length;
		len += (Data.counterValues.length * 4);
		len += (Data.totEndQuest.length * 4);
		len += (Data.stateFlags.length);
		len += (Data.questState.length);
		len += (Data.mapUnlock.length);
		len += 300;
		MMain.LOG("saveGameData==================tot : "+len);
		try {
			byte[] buf = new byte[len];
			len = 0;
			for(int i = 0; i < Data.skillLv.length; i++) {
				buf[len] = Data.skillLv[i];
				len += 1;
			}
			for(int i = 0; i < Data.statLv.length; i++) {
				int2byte(buf, len, (int) Data.statLv[i]);
				len += 4;
			}
			for(int i = 0; i < Data.tutorialEnd.length; i++) {
				buf[len] = Data.tutorialEnd[i];
				len += 1;
			}
			for(int i = 0; i < Data.skillSlot0.length; i++) {
				buf[len] = Data.skillSlot0[i];
				len += 1;
			}
			for(int i = 0; i < Data.missionState.length; i++) {
				buf[len] = Data.missionState[i];
				len += 1;
			}
			for(int i = 0; i < Data.counterValues.length; i++) {
				int2byte(buf, len, (int) Data.counterValues[i]);
				len += 4;
			}
			for(int i = 0; i < Data.totEndQuest.length; i++) {
				int2byte(buf, len, (int) Data.totEndQuest[i]);
				len += 4;
			}
			for(int i = 0; i < Data.stateFlags.length; i++) {
				buf[len] = Data.stateFlags[i];
				len += 1;
			}
			for(int i = 0; i < Data.questState.length; i++) {
				buf[len] = Data.questState[i];
				len += 1;
			}
			for(int i = 0; i < Data.skillKey.length; i++) {
				buf[len] = Data.skillKey[i];
				len += 1;
			}
			for(int i = 0; i < Data.skillSlot1.length; i++) {
				buf[len] = Data.skillSlot1[i];
				len += 1;
			}
			for(int i = 0; i < Data.mapUnlock.length; i++) {
				buf[len] = Data.mapUnlock[i];
				len += 1;
			}
			buf[len] = MMain.TOT_DAILYCHK;
			len += 1;
			int2byte(buf, len, MMain.CUR_KILLMON);
			len += 4;
			int2byte(buf, len, MMain.TOT_SKILLPOINT);
			len += 4;
			int2byte(buf, len, MMain.CUR_SKILLPOINT);
			len += 4;
			int2byte(buf, len, MMain.TOT_SUMMONEQUIP);
			len += 4;
			int2byte(buf, len, MMain.ARENA_SCORE);
			len += 4;
			int2byte(buf, len, MMain.ARENA_WIN);
			len += 4;
			int2byte(buf, len, MMain.ARENA_LOSE);
			len += 4;

			buf[len] = MMain.SOLDIER_NO;
			len += 1;
			buf[len] = MMain.RIDER_NO;
			len += 1;
			buf[len] = MMain.PET_NO;
			len += 1;
			buf[len] = MMain.FAIRY_NO;
			len += 1;
			buf[len] = MMain.ADDEXP_PER;
			len += 1;
			buf[len] = MMain.TOT_RADEKEY;
			len += 1;
			buf[len] = MMain.radeState;
			len += 1;
			int2byte(buf, len, MMain.TOT_DUNGEONCLEAR);
			len += 4;
			int2byte(buf, len, MMain.HIGH_SCORE0);
			len += 4;
			int2byte(buf, len, MMain.HIGH_SCORE1);
			len += 4;
			int2byte(buf, len, MMain.HIGH_SCORE2);
			len += 4;

			for(int i = 0; i < Data.bossClear.length; i++) {
				buf[len] = Data.bossClear[i];
				len += 1;
			}
			for(int i = 0; i < Data.selectedIds.length; i++) {
				buf[len] = Data.selectedIds[i];
				len += 1;
			}
			buf[len] = MMain.TOT_CRAFTRUNE;
			len += 1;
			for(int i = 0; i < Data.runePoints.length; i++) {
				buf[len] = Data.runePoints[i];
				len += 1;
			}
			for(int i = 0; i < Data.savedSlots.length; i++) {
				buf[len] = Data.savedSlots[i];
				len += 1;
			}
			buf[len] = MMain.RUNE_CRTSTATE;
			len += 1;
			buf[len] = MMain.BOMB_NO;
			len += 1;
			int2byte(buf, len, MMain.ENGINEER_EXP);
			len += 4;
			int2byte(buf, len, MMain.ENGINEER_LV);
			len += 4;
			int2byte(buf, len, MMain.TOT_BANK);
			len += 4;
			buf[len] = MMain.PIGGY_STEP;
			len += 1;
			buf[len] = MMain.TOT_MACHINECHIP;
			len += 1;
			for(int i = 0; i < Data.machineSlots.length; i++) {
				buf[len] = Data.machineSlots[i];
				len += 1;
			}
			int2byte(buf, len, MMain.TOT_MILEAGE);
			len += 4;
			buf[len] = MMain.FIRST_PURCHASE ? (byte) 1 : 0;
			len += 1;
			buf[len] = MMain.SHORTSKILL_NO;
			len += 1;
			buf[len] = MMain.CUR_EVENTPOST;
			len += 1;
			buf[len] = MMain.TOT_GOBLINITEM;
			len += 1;

			for(int i = 0; i < Data.goblinItems.length; i++) {
				buf[len] = Data.goblinItems[i];
				len += 1;
			}
			buf[len] = MMain.EVENT_STATE;
			len += 1;
			for(int i = 0; i < Data.eventData.length; i++) {
				buf[len] = Data.eventData[i];
				len += 1;
			}
			if(overWrite) MyGame.updateDB(1, buf, (byte) 0);
			else {
				MyGame.createDB(1, buf, (byte) 0);
			}

		}catch (Exception e) {
			MMain.LOG("SAVE DATA EXCEPTION..==============================================."+e);
		} finally {
			if(MyGame.database	!= null) {MyGame.database.close();}
		}
	} //e.o saveGameData

	/**
	 * Same scheme as saveGameData with 200 bytes of slack for the flags, ids and arrays not
	 * counted up front; the order must match loadItemData.
	 */
	public static void saveItemData(boolean overWrite) {
		int len = 0;
		len += Data.packageSale.length;
		len += Data.equipNo.length;
		len += (Data.equipTot.length * 4);
		len += Data.equipLv.length;
		len += (Data.fairyTot.length * 4);
		len += Data.fairyLv.length;
		len += (Data.totPet.length * 4);
		len += Data.petLv.length;
		len += Data.relicLv.length;
		len += Data.gloveTot.length;
		len += Data.totRider.length;
		len += 200;
		try {
			byte[] buf = new byte[len];
			len = 0;
			for(int i = 0; i < Data.packageSale.length; i++) {
				buf[len] = Data.packageSale[i];
				len += 1;
			}
			for(int i = 0; i < Data.equipNo.length; i++) {
				buf[len] = Data.equipNo[i];
				len += 1;
			}
			for(int i = 0; i < Data.equipTot.length; i++) {
				int2byte(buf, len, (int) Data.equipTot[i]);
				len += 4;
			}
			for(int i = 0; i < Data.equipLv.length; i++) {
				buf[len] = Data.equipLv[i];
				len += 1;
			}
			for(int i = 0; i < Data.fairyTot.length; i++) {
				int2byte(buf, len, (int) Data.fairyTot[i]);
				len += 4;
			}
			for(int i = 0; i < Data.fairyLv.length; i++) {
				buf[len] = Data.fairyLv[i];
				len += 1;
			}
			for(int i = 0; i < Data.totPet.length; i++) {
				int2byte(buf, len, (int) Data.totPet[i]);
				len += 4;
			}
			for(int i = 0; i < Data.petLv.length; i++) {
				buf[len] = Data.petLv[i];
				len += 1;
			}
			for(int i = 0; i < Data.relicLv.length; i++) {
				buf[len] = Data.relicLv[i];
				len += 1;
			}
			for(int i = 0; i < Data.gloveTot.length; i++) {
				buf[len] = Data.gloveTot[i];
				len += 1;
			}
			for(int i = 0; i < Data.totRider.length; i++) {
				buf[len] = Data.totRider[i];
				len += 1;
			}
			buf[len] = MMain.GLOVE_NO;
			len += 1;
			buf[len] = MMain.GET_GOLDPASS ? (byte) 1 : 0;
			len += 1;
			buf[len] = Data.pairFlags[0];
			len += 1;
			buf[len] = Data.pairFlags[1];
			len += 1;
			buf[len] = MMain.WING_ID;
			len += 1;
			buf[len] = MMain.SALE_ID;
			len += 1;
			for(int i = 0; i < Data.saleFlags.length; i++) {
				buf[len] = Data.saleFlags[i];
				len += 1;
			}
			buf[len] = MMain.HAIR_ID;
			len += 1;
			buf[len] = MMain.FACE_ID;
			len += 1;
			for(int i = 0; i < Data.getCostume.length; i++) {
				buf[len] = Data.getCostume[i];
				len += 1;
			}
			buf[len] = MMain.GET_AIPASS ? (byte) 1 : 0;
			len += 1;
			buf[len] = MMain.GET_HEROCLUB ? (byte) 1 : 0;
			len += 1;
			buf[len] = MMain.UNLOCK_SKILL2 ? (byte) 1 : 0;
			len += 1;
			for(int i = 0; i < Data.extraFlags.length; i++) {
				buf[len] = Data.extraFlags[i];
				len += 1;
			}
			buf[len] = MMain.NO_ADS ? (byte) 1 : 0;
			len += 1;

			if(overWrite) MyGame.updateDB(2, buf, (byte) 0);
			else {
				MyGame.createDB(2, buf, (byte) 0);
			}
		}catch (Exception e) {
			MMain.LOG("SAVE DATA EXCEPTION..==============================================."+e);
		} finally {
			if(MyGame.database	!= null) {MyGame.database.close();}
		}
	} //e.o saveItemData

	/**
	 * Fixed 20 bytes: the option bytes plus two flag bytes must fit.
	 */
	public static void saveOptData(boolean overWrite) {
		try {
			byte[] buf = new byte[20];
			int len = 0;
			for(int i = 0; i < Data.options.length; i++) {
				buf[len] = Data.options[i];
				len += 1;
			}
			buf[len] = MMain.endReview ? (byte) 1 : 0; len += 1;
			buf[len] = MMain.ON_SLEEP ? (byte) 1 : 0; len += 1;
			if(overWrite) MyGame.updateDB(0, buf, (byte) 0);
			else {
				MyGame.createDB(0, buf, (byte) 0);
			}
		}catch (Exception e) {
			System.out.println(e);
		} finally {
			if(MyGame.database	!= null) {MyGame.database.close();}
		}
	} //e.o saveOptData

	/**
	 * Fixed 200 bytes for the order loadQuickData reads. Gold goes through float2byte, so it keeps
	 * only float precision: whole numbers above 2^24 lose their lowest digits.
	 */
	public static void saveQuickData(boolean overWrite) {
		try {
			byte[] buf = new byte[200];
			int len = 0;
			for(int i = 0; i < Data.totItem.length; i++) {
				int2byte(buf, len, (int) Data.totItem[i]);
				len += 4;
			}
			for(int i = 0; i < Data.totRelic.length; i++) {
				int2byte(buf, len, (int) Data.totRelic[i]);
				len += 4;
			}
			int2byte(buf, len, (int) MMain.heroLv);
			len += 4;
			int2byte(buf, len, (int) MMain.HERO_EXP);
			len += 4;
			float2byte(buf, len, MMain.TOT_GOLD);
			len += 4;
			buf[len] = MMain.STAGE_NO;
			len += 1;
			buf[len] = MMain.LAUNCHREWARD_CNT;
			len += 1;
			buf[len] = MMain.ON_LAUNCHREWARD ? (byte) 1 : 0;  	len += 1;
			int2byte(buf, len, (int) MMain.MISSION_SCORE);
			len += 4;
			int2byte(buf, len, (int) MMain.MY_RANK);
			len += 4;
			buf[len] = MMain.TOT_COIN;
			len += 1;
			buf[len] = (byte) MMain.setPotionId;
			len += 1;
			for(int i = 0; i < Data.quickFlags.length; i++) {
				buf[len] = Data.quickFlags[i];
				len += 1;
			}
			MMain.LOG("TOT===="+len);
			if(overWrite) MyGame.updateDB(4, buf, (byte) 0);
			else {
				MyGame.createDB(4, buf, (byte) 0);
			}
		}catch (Exception e) {
			MMain.LOG("SAVE QUICK DATA EXCEPTION..==============================================."+e);
		} finally {
			if(MyGame.database	!= null) {MyGame.database.close();}
		}
	} //e.o saveQuickData

	/**
	 * Float form of the stat step used by getMonStat, without integer rounding: p = 45 gives 3.5
	 * for stat 0 where the int form gives 3.
	 */
	public static float getAddVal(int s, float p) {
		float add = Data.statGap[s];
		if(s == 0) add = 2 + (p / 30f);
		else if(s == 1) add =  1 + (p / 30f);
		return add;
	}

	/**
	 * Variant of getEquipStat that takes each kind's item index from el and uses upgrade level 1
	 * instead of the stored levels.
	 */
	public static int getEquipStat(byte g, byte[] el) {
		int a = 0;
		byte[] t = equipSlots[g];
		for(int i = 0; i < t.length; i++) {
			byte k = t[i];
			a += getEquipData(k, el[k], g, 1, false, true);
		}
		return a;
	} //e.o getEquipStat

	/**
	 * Sets repaintComplete false before posting, so run2 waits for this paint, then resets the
	 * bounds to an empty box (mins at screen size, maxes at 0) so the next markDirty starts a
	 * fresh rectangle.
	 */
	public synchronized void flushDirty(View mEmulatorView) {
		needRepaint = false;
		repaintComplete = false;
		markDirty(mEmulatorView, paincenterX1, paintY1, paincenterX2 - paincenterX1 + 1, paintY2 - paintY1 + 1);
		paincenterX1 = MMain.scrW;
		paintY1 = MMain.scrH;
		paintY2 = 0;
		paincenterX2 = 0;
	}

	/**
	 * Dirty-rectangle bounds: X1/Y1 are the minimum corner and X2/Y2 the inclusive maximum, grown
	 * by markDirty and reset by flushDirty.
	 */
	public int paincenterX2, paincenterX1, paintY1, paintY2;
	public static long lastFrameTime;

	public boolean needRepaint = false;
	public Path mPath =	new Path();


	/**
	 * Picks a step toward limit by adding each power of ten whose addition keeps val below limit.
	 * Example val = 0, limit = 250: 100, 10 and 1 pass, giving 111. Only the final step of 1 may
	 * reach limit exactly, and val at or above limit gives 0.
	 */
	public static float increaseVal(float val, float limit) {
		float v = 0f;
		if(val + 1000000000f < limit)v += 1000000000f;
		if(val + 100000000f < limit)v += 100000000f;
		if(val + 10000000f < limit)v += 10000000f;
		if(val + 1000000f < limit)v += 1000000f;
		if(val + 100000f < limit)v += 100000f;
		if(val + 10000f < limit)v += 10000f;
		if(val + 1000f < limit)v += 1000f;
		if(val + 100f < limit)v += 100f;
		if(val + 10f < limit)v += 10f;
		if(val + 1f <= limit)v += 1f;
		return v;
	}

	/**
	 * Integer form with steps up to 10000: val = 95, limit = 100 passes only the step of 1, giving
	 * 1.
	 */
	public static int increaseVal(int val, int limit) {
		int v = 0;
		if(val + 10000 < limit)v += 10000;
		if(val + 1000 < limit)v += 1000;
		if(val + 100 < limit)v += 100;
		if(val + 10 < limit)v += 10;
		if(val + 1 <= limit)v += 1;
		return v;
	}
}
