/*
 * Provides the base Activity for the game. It has a worker thread that swaps full-screen MCanvas
 * views on request, many static fields holding player and session state, and static helpers for
 * geometry, timers, number and stat formatting, bitmap compositing and asset loading. A subclass
 * supplies init, mStartApp and mDestroyApp. onCreate publishes the context and asset manager,
 * calls init, loads MCanvas classes, creates the shared Random, starts the mode thread and loads
 * the font before mStartApp runs. Screen changes go from setMode through _setMode, which parks one
 * request in shared fields, to run on the worker, which applies it with _changeMode.
 */
package com.norrivex.hero.immortal.blade;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Random;

/**
 * Each subclass is both the Activity and the Runnable that its own mode thread runs, so one
 * instance drives one worker for the Activity's lifetime.
 */
public abstract class MMain extends Activity implements Runnable {

    public static String  strDebugLog;
    public static String  strDebugLog2;

    public static int         scrW;
    public static int         scrH;
	
	public static int         scrW2;
	public static int         scrH2;
	public static int         scrWW;
	
	public static long[]      AI_TIME = new long[]{0, 0, 0, 0};
	public static long[]      BUF_TIME = new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
    public static int         heroLv;
    public static byte        STAGE_NO;
    public static byte        ROOM_NO = 0;
    public static float       STAT_PER = 0;
    public static float       BATTLE_STAT = 0;
        
    public static long        SALESTART_TIME = 0;
    public static long        MISSIONSTART_TIME = 0;
    public static int         MISSION_SCORE = 0;
    
    public static long        START_TIME = 0;
    public static int         DUNGEON_STAGE = 0;
    
    public static long        RADESTART_TIME = 0;
    public static byte        radeState; 
    
    public static long        RADEKEY_RESETTIME = 0; 
    public static byte        TOT_RADEKEY;
    
    public static long        RUNECRAFT_TIME = 0;
    public static byte        RUNE_CRTSTATE;
    public static byte        RUNE_PURCHASEIDX;
    
    public static int         RUNE_COST = 0;
    public static long        AUTO_TIME = 0;
    public static long        totalAutoTime = 0;
    public static long        FREECHEST_TIME = 0;
    public static long        FIRSTEVENT_TIME = 0; 
    public static long        RESET_MACHINETIME = 0; 
    public static long        GOLDPASS_TIME = 0; 
    public static long        EXP200PER_TIME = 0; 
    public static byte        RETENTION_DAY = 0; 
    public static long        DAILYCHKED_TIME = 0;
    public static long        OFFLINE_TIME;
    public static byte        HAIR_ID;
    public static byte        FACE_ID;
	public static String      USER_NAME;
    public static String      INSTALL_DATE;
    public static String      VERSION;
    public static String      CUR_LANGUAGE;
    
    public static byte        PET_NO;
    public static byte        best_pet;
    public static int         setPotionId;
    public static byte        ROBOT_NO;
    public static byte        ROBOT_NO2;
    public static byte        ROBOT_NO3;
    public static byte        GLOVE_NO = -1;
    public static byte        BOMB_NO;
    public static byte        RIDER_NO;
    public static byte        FAIRY_NO;
    public static byte        SOLDIER_NO;
    
    public static boolean     NO_ADS = false;
    public static boolean     UNLOCK_SKILL2 = false;
    public static byte        SALE_ID;
    
    public static boolean     ON_SOUND;
    public static boolean     ON_SLEEP = false;
    public static boolean     ON_POTION = false;
    public static boolean     ON_AUTO = false;
    
    public static byte        CUR_WEEK = 0;
    public static byte        curEventId; 
    public static boolean     isNpcTalking = false;
 
    public static long        CUR_PLAYTIME = 0;
    public static int         CUR_KILLMON = 0;
    public static int         CUR_RADE = 0;
    public static int         CUR_SKILLPOINT = 0;
    public static int         ARENA_SCORE = 0;
    public static String      USER_ID;
    public static String      GOOGLE_ID;
    public static String      INPUT_ID;
    /**
     * Chooses the number style in getStrByInt: four-digit groups with unit suffixes when true,
     * k/m/b/t abbreviations otherwise.
     */
    public static boolean     LANGUAGE_KR; 
    public static byte        LANGUAGE_CODE = 0;
    public static boolean     READY_LANGUAGE = false;
    public static boolean     RADE_WAITING = false;
    public static boolean     endReview = false;
    public static String      FCM_TOKEN;
    
    public static boolean     GET_ON = false;
    public static boolean     GET_AIPASS = false;
    public static boolean     GET_HEROCLUB = false;
    public static boolean     GET_GOLDPASS = false;
    public static boolean     FIRST_PURCHASE = false;
    public static boolean     DEBUG_VER = false;
    public static boolean     PAUSE_EFFSND = false;
    public static boolean     ON_LAUNCHREWARD = false;
    public static byte        LAUNCHREWARD_CNT = 0;
    
    public static byte        CUR_EVENTPOST;
    
    public static String      strPartnerName;
    public static int         PARTNER_ID;
    public static int         BOX_LV = 0;
    public static byte        SHORTSKILL_NO;
       
    public static float       TOT_GOLD = 0;
    public static byte        TOT_COIN = 0;
    
    public static int         MY_RANK = 0;
    
    public static byte        ADDEXP_PER = 0;
    public static byte        HP_PER = 0;    
    public static byte        PIGGY_STEP = 0;
    public static long        PIGFULL_TIME = 0;
    
    public static int         HIGH_SCORE2 = 0;
    public static int         HIGH_SCORE0 = 0;
    public static int         HIGH_SCORE1 = 0;
    
    public static byte        MAX_MACHINECHIP = 0;
    
    public static boolean     IS_DUELBATTLE = false;
    public static int         RANKING_TYPE = 0;
       
    /**
     * Set to this Activity in onCreate. Every image loader rebuilds assets from it, so loading
     * before onCreate fails on a null context.
     */
    public static Context appContext;
    public static AssetManager assets;
    
    /**
     * Base cap of 330. setVipLevel recomputes it as 330 plus Data.bonusRates[5] whenever that slot
     * is positive.
     */
    public static int         MAX_LEVEL = 330;    
    public static byte        TOT_ENTER = 0;
    public static byte        TOT_DIE = 0;
    public static byte        TOT_DAILYCHK = 0;
    public static byte        TOT_GOBLINITEM = 0; 
    public static int         TOT_MILEAGE = 0;
    public static byte LOCALE_TYPE = -1;
    
    public static int         ENGINEER_LV;
    public static int         ENGINEER_EXP = 0;
    public static int         ENGINEER_NEEDEXP = 0;
    public static int         TOT_SUMMONEQUIP = 0;
    public static byte        TOT_MACHINECHIP = 0;
    /**
     * Written in this class only by setVipLevel, which keeps it between 0 and 15.
     */
    public static int         VIP_LEVEL = 0;
    public static int         TOT_BANK = 0;
    public static int         TOT_OBJMSL = 0;
    public static int         TOT_SKILLPOINT = 0;
    public static int         HERO_EXP = 0;
    public static int         TOT_DUNGEONCLEAR = 0;
    
    public static byte        TOT_CRAFTRUNE = 0;
    
    public static byte        EVENT_STATE;
    public static byte        WING_ID;
    public static long        WINGSETTED_TIME = 0;
    
    public static Bitmap imgHeroFace;
    public static byte        SKILL_TAG = 0;
    public static int ARENA_WIN = 0, ARENA_LOSE = 0;
    public static int  arenaLv;
    
    public static Typeface font;
    /**
     * Created in onCreate and set back to null by destroyApp; getRandomInt needs it to be
     * non-null.
     */
    public static Random random;

    /**
     * Groups digits in fours for the Korean unit split in getStrByInt, so 123456789 formats as
     * 1,2345,6789.
     */
    public static DecimalFormat manGroupFormat =
            new DecimalFormat("#,####");
    /**
     * Groups digits in threes; getStrByInt slices its output to build the k, m, b and t
     * abbreviations.
     */
    public static DecimalFormat compactFormat =
            new DecimalFormat("#,###");
    /**
     * Suffix for each four-digit group, counted from the lowest group, which has none. With four
     * entries, the split covers at most sixteen digits.
     */
    public static String[] koreanUnits =
            new String[] {"", "만", "억", "조"};
	
	/**
	 * True while no mode change is pending. run waits on this object until _setMode clears it, and
	 * sets it back after applying the change.
	 */
	public boolean idle = true;
    /**
     * Single-slot hand-off from _setMode to the worker. A second request made before the worker
     * wakes replaces the first.
     */
    public MCanvas pendingCanvas;
    public int     param;
    public int     param2;
    /**
     * prev holds the canvas left by the last change and curr the one on screen; a null request
     * swaps the two.
     */
    public MCanvas prev = null;
    public MCanvas curr = null;
    private Thread modeThread;

    /**
     * Stops the running canvas at once on the caller's thread, then records the request and wakes
     * the worker. The worker holds this monitor for the whole of _changeMode, so a call made
     * during a change blocks until that change finishes.
     */
    public synchronized void _setMode(MCanvas c, int p, int p2) {
        if (curr != null) {
            curr.stop();
        }
        idle = false;
        pendingCanvas = c;
        param = p;
		param2 = p2;
        notify();
    }
    @Override
    public void run() {
        // Loops until the thread is interrupted, as onDestroy does. An interrupt during wait ends
        // the method at once; an interrupt that arrives mid-change ends the loop once the change
        // completes.
        while (!Thread.currentThread().isInterrupted()) {
            synchronized (this) {
                // The inner loop re-checks idle, so a wake-up with no pending request goes
                // straight back to waiting.
                try {
                    while (idle) wait();
                } catch (InterruptedException ex) {
                    return;
                } catch (Exception ex) {}
                // Runs with the monitor held, so the pending fields cannot change underneath it.
                _changeMode(pendingCanvas, param, param2);
                idle = true;
            }
        }
    }
    /**
     * Worked case: with A on screen, setMode(B) makes prev A and curr B, destroys A and inits B
     * with the given params. A later null request swaps back, so curr is A and prev is B. B is
     * destroyed, and A, no longer inited, is initialised again with -1, -1 rather than its first
     * params.
     */
    private void _changeMode(MCanvas c, int p, int p2) {
        // 캔버스가 null 이면 이전 모드로
        if (c == null) {
            MCanvas t = curr;
            curr = prev;
            prev = t;
            p = -1;
			p2 = -1;
        } else {
            prev = curr;
            curr = c;
        }

        // 캔버스 닫고.
        if (prev != null) {
            // Clearing inited makes the canvas initialise again if it later becomes current.
            // System.gc then asks the runtime to reclaim what destroy released.
            prev.inited = false;
            prev.stop();
            prev.destroy();
			System.gc();
        }

        // 캔버스 열고.
        if (!curr.inited) {
            // A canvas that is already inited keeps its state and is only restarted below.
            curr.init(p, p2);
            curr.inited = true;
        }
		// View changes must run on the UI thread. The extra thread only posts the runnable, so
		// this method goes on to curr.start() without waiting for the new view to be attached. The
		// flags keep the layout stable and hide the navigation bar, which reappears only briefly
		// after a swipe.
		new Thread(() -> runOnUiThread(() -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(curr);
            curr.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        })).start();
		if (curr != null) curr.start();
	}
    /**
     * Logs at debug level with an empty tag.
     */
    public static void LOG(String s) {
        Log.d("",s);
    }
    /**
     * Writes a numbered marker to standard output rather than to the Android log.
     */
    public static void LOG(int no) {
        System.out.println("LOG CHECK [" + no + "]");
    }
    /**
     * Eases a scroll offset by one step. When not closed, it subtracts the largest of 30, 20, 10,
     * 5 or 1 that leaves the value positive, or else snaps it to 0: 25 becomes 5, 3 becomes 2 and
     * 0.5 becomes 0. When closed, any value above -30 gains 30 and anything at or below -30
     * becomes 0: -10 becomes 20 and -40 becomes 0.
     */
    public static float getScrollY(boolean isClosed, float y) {
        float d = y;
        
        if (!isClosed) {
            if (d - 30 > 0) d -= 30; 
            else if (d - 20 > 0) d -= 20;      
            else if (d - 10 > 0) d -= 10;     
            else if (d - 5 > 0) d -= 5;
            else if (d - 1 > 0) d -= 1;
            else d = 0;
        } else {
            if (d + 30 > 0) d += 30;
            else if (d + 20 > 0) d += 20;
            else if (d + 10 > 0) d += 10;
            else if (d + 5 > 0) d += 5;
            else if (d + 1 > 0) d += 1;
            else d = 0;
        }
        
        return d;
    }
    
    /**
     * Gives the same result as the two-argument overload for the same isClosed and y.
     */
    public static float getScrollY(boolean isClosed, int reduceTotal, float y) {
        float d = y;
        
        if (!isClosed) {
            if (d - 30 > 0) d -= 30; 
            else if (d - 20 > 0) d -= 20;      
            else if (d - 10 > 0) d -= 10;     
            else if (d - 5 > 0) d -= 5;
            else if (d - 1 > 0) d -= 1;
            else d = 0;
        } else {
            if (d + 30 > 0) d += 30;
            else if (d + 20 > 0) d += 20;
            else if (d + 10 > 0) d += 10;
            else if (d + 5 > 0) d += 5;
            else if (d + 1 > 0) d += 1;
            else d = 0;
        }
        
        return d;
    }
    
   /**
    * Returns the direction from the first point to the second in degrees, from 0 up to 360. atan
    * alone covers -90 to 90, so 180 is added when x is negative, and 360 when x is non-negative
    * and y is negative. (0,0) to (1,-1) gives -45 + 360 = 315, and (0,0) to (-1,1) gives -45 + 180
    * = 135. Equal points give 0/0, which returns NaN.
    */
   public static float getAngle(float x1, float y1, float x2, float y2) {
        float x = x2 - x1;
        float y = y2 - y1;

        float angle = (float) (Math.atan(y/x) * (180 / Math.PI));

        if(x < 0)
        angle = (float) (angle + 180);
        else if (y < 0)
        angle = (float) (angle + 360);

        return angle;
    }
    
    /**
     * Converts an angle in degrees and a radius into one offset: the cosine component when coord
     * is 0 and the sine component for any other coord. For 90 degrees and r 100, that is about 0
     * and 100.
     */
    public static float gecenterXYbyAngle(float angle, int r, int coord) {
        return (float) (coord == 0 ? r * Math.cos(Math.toRadians(angle)) : r * Math.sin(Math.toRadians(angle)));
    }

    // dir 과 side 에 따라 30도 단위의 랜덤 각도
    public static float getAngleByDir(int dir, int side) {
        // dir 1 with side 3 picks 255, 285, 315 or 345; dir 1 with any other side picks 15, 45 or
        // 75. Any other dir picks 195, 225 or 255 on side 3, and 105, 135 or 165 otherwise.
        if (dir == 1) {
            return side == 3 ? getRandomInt(4) * 30 + 255 : getRandomInt(3) * 30 + 15;
        }
        return side == 3 ? getRandomInt(3) * 30 + 195 : getRandomInt(3) * 30 + 105;
    }
    
    /**
     * Scales num by multiplier/divider with integer truncation and returns 0 for a zero divider:
     * getPercent(250, 70, 100) is 175 and getPercent(5, 1, 2) is 2. The product is formed in int
     * before the division, so num × multiplier has to fit in an int.
     */
    public static int getPercent(int num, int multiplier, int divider) {
        return divider == 0 ? 0 : num * multiplier / divider; 
    }
    
    /**
     * Same scaling, but num is widened to long so the product is computed in long; the quotient is
     * narrowed back to int.
     */
    public static int getPercent(int num, long multiplier, long divider) {
        return divider == 0 ? 0 : (int) (num * multiplier / divider); 
    }
    
    /**
     * Float version; only an exact zero divider short-circuits to 0.
     */
    public static float getPercentFloat(float num, float multiplier, float divider) {
        return divider == 0 ? 0 : num * multiplier / divider; 
    }
    
    /**
     * Euclidean distance. Note the argument order: both x values first, then both y values.
     */
    public static float getDistance2Dot(float x1, float x2, float y1, float y2) {
        return (float) Math.sqrt(Math.pow(Math.abs(x2 - x1), 2) + Math.pow(Math.abs(y2 - y1), 2));
    }
    
    /**
     * Falls from 0.30 at distance 0 by 0.01 for every 30 units, with a floor of 0.03. At distance
     * 600 it returns 0.10; from 810 on it stays at 0.03.
     */
    public static float getRealVol(float startX, float endX, float startY, float endY) {
        float d = 0.30f - getDistance2Dot(startX, endX, startY, endY) / 3000;
        return d < 0.03f ? 0.03f: d;
    }
    
    /**
     * Seconds elapsed since time, which must be in the epoch seconds that getCurTime returns.
     */
    public static long getPassedTime(long time) {
        return MMain.getCurTime() - time;
    }
    
    /**
     * Seconds left in a window of limitTime seconds that began at startTime, clamped at 0. With
     * start 1000 and limit 300, now 1200 gives 100 and now 1400 gives 0.
     */
    public static long getRemainTime(long startTime, long limitTime) {
        long n = MMain.getCurTime();
        long remainTime = limitTime - (n - startTime); 
        
        if (n <= 0 || remainTime <= 0) {
            return 0;
        } else {
            return remainTime;
        }
    }
    
    /**
     * Unclamped form of the same difference, which turns negative once the window has passed:
     * start 1000, limit 300 and now 1400 give -100.
     */
    public static long getRemainTime2(long startTime, long limitTime) {
        long n = MMain.getCurTime();
        long remainTime = limitTime - (n - startTime); 
        
        return remainTime;
    }
        
    /**
     * Wall-clock epoch seconds, so it moves if the device clock changes; all the second-based
     * timers here compare against it.
     */
    public static long getCurTime() {
        return System.currentTimeMillis() / 1000;
    }
    
    /**
     * Milliseconds since boot, including deep sleep. It is monotonic and unrelated to getCurTime,
     * so values from the two must not be mixed.
     */
    public static long getCurMilliTime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Formats the current time with ICU SimpleDateFormat for the default locale, building a new
     * formatter on each call.
     */
    public static String getCurDate(String pattern) {
        Date date = new Date(System.currentTimeMillis());
        return new SimpleDateFormat(pattern).format(date);
    }

    // 0: 시, 1: 요일
    public static int getDate(byte type) {
        // Uses ICU Calendar in the default time zone. DAY_OF_WEEK runs from 1 for Sunday to 7 for
        // Saturday, and any other type returns 0.
        Calendar cal = Calendar.getInstance();
        if (type == 0) {
            return cal.get(Calendar.HOUR_OF_DAY);
        } else if (type == 1) {
            return cal.get(Calendar.DAY_OF_WEEK);
        }
        return 0;
    }
    
    /**
     * For type 2, computes the value at a level: column 2 plus column 3 per level, with the level
     * capped at column 4. A row with base 10, step 2 and cap 5 gives 10 + 5 × 2 = 20 at lv 8. Any
     * other type returns that column of Data.itemStats directly.
     */
    public static int getItem2Data(int no, byte type, int lv) {
        if (type == 2) {
            int n = lv > Data.itemStats[no][4] ? Data.itemStats[no][4]: lv;
            return Data.itemStats[no][2] + n * Data.itemStats[no][3];
        } else {
            return Data.itemStats[no][type];
        }        
    }
    
    /**
     * Sets VIP_LEVEL to the first index of Data.l whose threshold exceeds TOT_MILEAGE, or to 15
     * once mileage reaches Data.l[14]; mileage below Data.l[0] gives 0. Each tier below VIP_LEVEL
     * then applies its bonus, and a positive Data.bonusRates[5] raises MAX_LEVEL and boosts
     * Data.U.
     */
    public static void setVipLevel() {
        if (MMain.TOT_MILEAGE < Data.l[14]) {
            for (int i = 0; i < Data.l.length; i++) {
                if (MMain.TOT_MILEAGE < Data.l[i]) {
                    VIP_LEVEL = i;
                    break;
                }
            }
        } else VIP_LEVEL = 15;
        
        if (VIP_LEVEL > 0) {
            // Each unlocked VIP tier writes one value into Data.bonusRates: the pair at B2[i*2] is the
            // slot index and B2[i*2+1] the value.
            for (int i = 0; i < VIP_LEVEL; i++) {
                int g = getVipData(i, 0);
                int v = getVipData(i, 1); 
                
                Data.bonusRates[g] = v;
            }
        }
        // MAX_LEVEL is rebuilt from 330, while each Data.U entry is raised in place by
        // slotUnlocked/200 of its current value: with 20, an entry of 1000 gains 1000 × 20 / 200 =
        // 100.
        int slotUnlocked = Data.bonusRates[5];
        if (slotUnlocked > 0) {
            MAX_LEVEL = 330 + slotUnlocked;
            
            for (int i = 0; i < Data.U.length; i++) {
                Data.U[i] += getPercent(Data.U[i], slotUnlocked, 200);
            }
        }
    }
    
    /**
     * Joins the S entry at 6 plus getVipColor with an entry of MCanvas.strGlobal; level 0 returns
     * null. Levels 1 to 6 alternate, with odd levels taking strGlobal[7] and even ones
     * strGlobal[6]. From level 7 the index cycles 8, 7, 6, so level 7 uses 8, level 8 uses 7 and
     * level 9 uses 6.
     */
    public static String getVipGrade(int VIPLevel, String[] S) {
		if (VIPLevel == 0) {
            return null;
        } else if (VIPLevel < 7) {
			return  S[6 + getVipColor(VIPLevel)] + " " +  MCanvas.strGlobal[6 + VIPLevel % 2];
        } else {
            return S[6 + getVipColor(VIPLevel)] + " " +  MCanvas.strGlobal[8 - (VIPLevel - 1) % 3];
        }
    }
    /**
     * Pairs levels below 7 (1–2 → 0, 3–4 → 1, 5–6 → 2) and groups them in threes from 7 (7–9 → 3,
     * 10–12 → 4, 13–15 → 5); level 0 gives 0.
     */
    public static int getVipColor(int VIPLevel) {
        if (VIPLevel == 0) {
            return 0;
        } else if (VIPLevel < 7) {
            return (VIPLevel - 1) / 2;
        } else {
            return (VIPLevel - 1) / 3 + 1;
        }
    }
    /**
     * Data.B2 stores two ints per level; type 0 reads the first and type 1 the second.
     */
    public static int getVipData(int lv, int type) {
        return Data.B2[lv * 2 + type];
    }
    
    /**
     * The cast covers only Data.k[grade] + 0.1, so the value is truncated to a whole number before
     * the × 100. The added 0.1 lets a value stored just below a whole number still count as that
     * number.
     */
    public static int getMileagePoint(int grade) {
        return (int)(Data.k[grade] + 0.1) * 100;
    }
    /**
     * Shows the value at level Data.goblinItems[type] + 1. Types 0 to 5 and 15 give a signed
     * percentage, negative only for type 4. The switch covers the rest, and a type matched by
     * neither returns null.
     */
    public static String getItem2Val(int type) {
        int val = MMain.getItem2Data(type, (byte) 2, Data.goblinItems[type] + 1);
        if (type < 6 || type == 15) {
            return type == 4 ? "- " + val + "%" : "+ " + val + "%";
        }
        switch(type) {
        case 12:
        case 13:
            return MCanvas.strStatInfo[32] + " " + val + "%";
        case 6:
        case 11:
        case 14:
        case 16:
        case 18:
        case 21:
            return "+ " + val;
        case 19:
            return val + MCanvas.strGlobal[15];
        case 23:
        	return "X " + val;
        case 25:
        case 26:
        case 27:
            return MCanvas.strStatInfo[1] + " " + val + "%";
        }
        return null;
	}
    /**
     * Formats a stat by its index: 13 as tenths; 3, 4, 9 and 10 as hundredths (index 3 with 125
     * gives 1.25%); 0, 1, 2, 6 and 12 through getStrByInt; and every other index as the raw value
     * with a percent sign.
     */
    public static String getStatStr(int no, int s) {
        switch(no) {
        case 13:
        	return getStrByFloat(s, 10) + "%";
        case 3:
        case 4:
        case 9:
        case 10:
        	return getStrByFloat(s, 100) + "%";
        case 0:
        case 1:
        case 2:
        case 6:
        case 12:
        	return getStrByInt(s);
        default:
            return s + "%";
        }
    }
    public static String getStrByInt(int val) {
    	return getStrByInt((float) val);
    }
    /**
     * Formats with numberFormat, putting commas every three digits and rounding the fraction away.
     */
    public static String getStrByNum(float num) {
    	return numberFormat.format(num);
    }
    /**
     * Floors the value, then formats it in the style chosen by LANGUAGE_KR.
     */
    public static String getStrByInt(float str) {
        double num = str;
        num = Math.floor(num);
        String val = "";

        if (LANGUAGE_KR) {
            // Splits into four-digit groups and walks them from the lowest, skipping zero groups
            // and prefixing each kept group to the result with its unit. 123456789 splits into 1,
            // 2345 and 6789 and yields 1억2345만6789. A zero input keeps no group, so the result has
            // no digits.
            String[] values = manGroupFormat.format(num).split(",");
            int unitIndex = 0;

            if(values != null) {
                for(int i = values.length; i > 0; i--) {
                    if(Integer.parseInt(values[i - 1]) != 0) {
                        val = Integer.parseInt(values[i - 1]) 
                                + koreanUnits[unitIndex] + val; // 수량 문자열 입력
                    }
                    unitIndex++;
                }
            }
        } else {
            // Counts integer digits via log10 and keeps three significant figures with a suffix.
            // 12345 has 5 digits, formats as 12,345, is cut to 12,3 and becomes 12.3k; 123456
            // becomes 123k and 1234567 becomes 1.23m. Below four digits, the double's text, such
            // as 123.0, is cut to its digits. Zero gives a negative count and leaves the result
            // without digits.
            int words = (int) (Math.log10(num) + 1);
            if (words > 12) {
                val = compactFormat.format(num).substring(0, 4).replace(',', '.') + "t";
            } else if (words > 9) {
                words = words == 12 ? 3: 4;
                val = compactFormat.format(num).substring(0, words).replace(',', '.') + "b";
            } else if (words > 6) {
                words = words == 9 ? 3: 4;
                val = compactFormat.format(num).substring(0, words).replace(',', '.') + "m";
            } else if (words > 3) {
                words = words == 6 ? 3: 4;
                val = compactFormat.format(num).substring(0, words).replace(',', '.') + "k";
            } else if (words > 0) {
             val = (num + "").substring(0, words);
            }
        }
        return val;
    }
    /**
     * Divides by scale and prints the float, so 125 at scale 100 gives 1.25 and 50 at scale 10
     * gives 5.0; zero or negative input gives 0.
     */
    public static String getStrByFloat(int str, int scale) {
        if (str <= 0) return "0";
       
        return Float.toString((float) str / scale);
    }
    /**
     * Divides the count by 30, truncates the text to four characters and appends
     * MCanvas.strGlobal[15]. 45 gives 1.5, and 100 gives 3.33 (from 3.3333333).
     */
    public static String getStrBySec(int sec) {
    	if (sec <= 0) {
    		return "0";
    	} else {
    		String str = Float.toString((float) sec / 30);
    		
    		if (str.length() < 5) {
    			return str + " " + MCanvas.strGlobal[15];
    		} else {
    			return str.substring(0, 4)+ " " + MCanvas.strGlobal[15];
    		} 
    	}
    }
    /**
     * Divides by scale and truncates the text to maxlen characters without rounding: 2 over 3 with
     * maxlen 4 gives 0.66.
     */
    public static String getStrByFloat(float str, float scale, int maxlen) {
        if (str <= 0) return "0";
        str = str / scale;
        
        int len = Float.toString(str).length() < maxlen ? Float.toString(str).length() : maxlen;
    
        return Float.toString(str).substring(0, len);
    }
    /**
     * Measures text by summing per-character widths from a new Paint at size + 1 with the default
     * typeface, not the loaded font.
     */
    public static float getTextLen(String str, int size) {
        Paint tPaint = new Paint();
        tPaint.setTextSize(size + 1);
        
        char[] c = str.toCharArray();
        float[] widths = new float[c.length]; 
        tPaint.getTextWidths(c, 0, c.length, widths);
        float x = 0.0f;
        
            for (int i = 0; i < widths.length; i++) {
                x += widths[i];
            };
            
        return x;
    }
    static public int getTotalScore() {
        // Weights: 500 per hero level, 5000 per stage, 1500 per Data.equipNo entry, half the mission
        // score and half HIGH_SCORE2.
        int score = MMain.heroLv * 500 +  MMain.STAGE_NO * 5000;
        
        // Only the first six equipment slots count, and a slot holding -1 contributes -1500.
        for (int i = 0; i < 6; i++) {
            score += Data.equipNo[i] * 1500;
        }
        
        score += MISSION_SCORE / 2;
        
        // HIGH_SCORE0 and HIGH_SCORE1 each add 50 points per unit.
        score += (int)((MMain.HIGH_SCORE0 * 50) + (MMain.HIGH_SCORE1 * 50) + (MMain.HIGH_SCORE2 / 2));     
        
        return score;
    }
    /**
     * Composites three layers into a new bitmap that uses arm's config. In the small form, width
     * is the wider of arm and bot and height is 70% of bot plus arm, so bot 100×80 with arm 60×40
     * gives 100×96. In the large form, width is arm plus bot, bot is mirrored at the left, and top
     * and arm are placed relative to gap.
     */
    static public Bitmap getOverlayArms(Bitmap top, Bitmap bot, Bitmap arm, boolean isSmall) {
        Paint paint = new Paint();
        
        if(isSmall) {
            int shotWidth = arm.getWidth() > bot.getWidth() ? arm.getWidth(): bot.getWidth();
            int tot_height = getPercent(bot.getHeight(), 70, 100) + arm.getHeight();
            
            Bitmap b = Bitmap.createBitmap(shotWidth, tot_height, arm.getConfig());
            Canvas cv = new Canvas(b);
             
            // top is drawn first, so bot, drawn next at the top edge, covers any overlap; arm goes
            // last at the bottom left.
            cv.drawBitmap(top, ((float)shotWidth / 2) - ((float)top.getWidth() / 2), bot.getHeight() - 20, paint);
            cv.drawBitmap(bot, ((float)shotWidth / 2) - ((float)bot.getWidth() / 2), 0, paint);
            cv.drawBitmap(arm, 0, tot_height - arm.getHeight(), paint);
            
            return b;
        } else {
            // Example: arm 60×40, bot 100×80 and top 50×30 give a width of 160, a height of 30 -
            // 10 + 80 + 20 = 120 and a gap of 30.
            int shotWidth = arm.getWidth() + bot.getWidth();
            int tot_height = top.getHeight() - 10 + bot.getHeight() + arm.getHeight() / 2;        

            Bitmap b = Bitmap.createBitmap(shotWidth, tot_height, arm.getConfig());
            Canvas cv = new Canvas(b);
            int gap = (int)(bot.getWidth() / 2) - 20;
            
            cv.drawBitmap(top, gap, bot.getHeight() - 10, paint);       
            cv.drawBitmap(getMirrorImage(bot), 0, 0, paint);
            cv.drawBitmap(arm, gap - 20, tot_height - arm.getHeight(), paint);
            
            return b;
        }
    }
    
    /**
     * Builds a bitmap 30 wider than helmet and as tall as mainArmor's height minus 10 plus
     * helmetGap (80 and 5 give 75). addArmor is drawn first, behind mainArmor, which sits 10 down
     * against the right edge. helmet goes last, on top at the bottom left.
     */
    static public Bitmap getOverlayArmor(Bitmap mainArmor, Bitmap addArmor, Bitmap helmet, int helmetGap) {
        int tot_width = mainArmor.getWidth();
        int tot_width2 = addArmor.getWidth();
        int tot_height = helmet.getHeight();
        int tot_height2 = mainArmor.getHeight();
        int shotWidth = 30 + helmet.getWidth();
        int tot_height3 = 20 + tot_height2 - 30 + helmetGap; 
        
        Bitmap b = Bitmap.createBitmap(shotWidth, tot_height3, helmet.getConfig());
        Canvas cv = new Canvas(b);
        Paint paint = new Paint();
        
        cv.drawBitmap(addArmor, (shotWidth - tot_width2) - 15, tot_height2 - 20, paint);
        cv.drawBitmap(mainArmor, shotWidth - tot_width, 10, paint);
        cv.drawBitmap(helmet, 0, tot_height3 - tot_height, paint);
        
        return b;
    }
    
    /**
     * The output takes the face's size and config. hair is centered and drawn first, so the face
     * covers it.
     */
    static public Bitmap getOverlayHead(Bitmap hair, Bitmap face) {
        int tot_width = face.getWidth();
        int tot_height = face.getHeight(); 
        
        Bitmap b = Bitmap.createBitmap(tot_width, tot_height, face.getConfig());
        Canvas cv = new Canvas(b);
        Paint paint = new Paint();

        cv.drawBitmap(hair, (tot_width / 2.0f) - ((float)hair.getWidth() / 2), (tot_height / 2.0f) - ((float)hair.getHeight() / 2), paint);
        cv.drawBitmap(face, 0, 0, paint);
        
        return b;
    }

    /**
     * Returns null when either id is -1. Draws into a fixed 80×100 bitmap at 0.67 scale, so source
     * art up to about 119×149 fits and the rest is clipped. Unlike getOverlayHead, hair is drawn
     * over the face here.
     */
    static public Bitmap getHead(byte faceId, byte hairId, boolean drawHair) {
        if (faceId == -1 || hairId == -1) return null;

        Bitmap face = MCanvas.imgFace[faceId];
        Bitmap hair = MCanvas.imgHair[hairId];

        Bitmap b = Bitmap.createBitmap(80, 100, face.getConfig());
        Canvas cv = new Canvas(b);
        Paint paint = new Paint();

        cv.save();
        cv.scale(0.67f, 0.67f, 0, 0);
        cv.drawBitmap(face, 0, 0, paint);
        if (drawHair) cv.drawBitmap(hair, 0, 0, paint);
        cv.restore();

        return b;
    }
    
    /**
     * Flips horizontally with an x scale of -1; the result is a new bitmap of the same size.
     */
    static public Bitmap getMirrorImage(Bitmap p) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        
        return Bitmap.createBitmap(p, 0, 0, p.getWidth(), p.getHeight(), matrix, false);
    }
    
    /**
     * The lighting filter multiplies and adds zero, which turns every pixel's color black while
     * keeping its alpha. Drawn at alpha 50 of 255, the result is a faint dark silhouette on a
     * transparent ARGB_8888 bitmap.
     */
    static public Bitmap getGrayImage(Bitmap p) {
        int width; 
        int height; 
        Paint paint; 
        Canvas canvas; 
        Bitmap bitmapResult; 
        
        width = p.getWidth(); 
        height = p.getHeight(); 
        bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
        canvas = new Canvas(bitmapResult); 
        paint = new Paint(); 
        
       paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColorFilter(new LightingColorFilter(0x00000000,0x00000000));
        paint.setDither(true);
        
        paint.setAlpha(50);
        
        canvas.drawBitmap(p, 0, 0, paint);
                
        return bitmapResult;    
    }
    
    /**
     * Only requests a garbage collection; nothing is printed.
     */
    static public void printMemory(String string) {
        System.gc();
    }
    
    public static Runtime runtime = Runtime.getRuntime();
    
    /**
     * Draws this runtime's free and total heap bytes as text at (100, 0) in opaque black.
     */
    static public void printMemory(Canvas g) {
        MDraw.drawString(g, 100, 0, runtime.freeMemory() +"/"+ runtime.totalMemory(), 0xFF000000, 0);
    }
    
    public static int getRandEquip() {
        byte g = 3;
        byte lv = 8;
        
        // Stage bands map to item levels 1–7, with 8 from stage 21 on. The offset is 3 in the
        // first group unless that group's Data.equipNo slot is set, in which case a random group 0–5 is
        // chosen. Each group spans 18 ids.
        if (STAGE_NO < 5) lv = 1;
        else if (STAGE_NO < 7) lv = 2;
        else if (STAGE_NO < 8 + 1) lv = 3;
        else if (STAGE_NO < 14 - 2) lv = 4;
        else if (STAGE_NO < 14) lv = 5;
        else if (STAGE_NO < 16 + 1) lv = 6;
        else if (STAGE_NO < 21) lv = 7;
     
        if (Data.equipNo[g] != -1) {
            g = (byte) getRandomInt(6);
        } 
        // Example: STAGE_NO 10 falls in the below-12 band, so lv is 4. With Data.equipNo[3] at -1
        // the result is 3 × 18 + 4 = 58; otherwise a random g from 0 to 5 gives a result from 4 to
        // 94.
        return g * 18 + lv;
    }
    
    /**
     * Returns the id at offset 3 + (STAGE_NO + 1) / 4 inside an 18-id group, but only when its
     * Data.equipTot count is below 1; past stage 23 it returns -1. Stage 10 gives offset 3 + 2, so
     * equip 2 checks id 41. With equip -1, it scans groups 0 to 5 and returns the first match, or
     * -1 if none qualifies.
     */
    public static int getRareEquip(int equip) {
        if (STAGE_NO > 23) return -1;
        
        int no = -1;    
        
        if (equip == -1) {
            for (int i = 0; i < 6; i++) {
                int g = (i * 18) + 3;
    
                if (Data.equipTot[g + (STAGE_NO + 1) / 4] < 1) {
                    no = g + (STAGE_NO + 1) / 4;       
                    break;
                }
            }
        } else {
            int g = (equip * 18) + 3;
            if (Data.equipTot[g + (STAGE_NO + 1) / 4] < 1) {
                no = g + (STAGE_NO + 1) / 4;
            }
        }
        
        
        return no;
    } 
    
    static public String[] getBoxDec(int no) {
        // Entry 0 is the header text (type 2); the rest hold one line per pair in Data.packageItems[no].
        int max = Data.packageItems[no].length / 2 + 1;
        // A Data.packageItems row of six values yields four strings: the header plus three lines.
        String[] S = new String[max];
        
        for (int i = 0 ; i < S.length; i++) {    
            if (i == 0) {
                S[i] = MCanvas.getPackageStr((byte) no, (byte) 2, (byte) i);
            } else {
                S[i] = MCanvas.getPackageStr((byte) no, (byte) 0, (byte) (i -1));
            }
        }
        return S;
    }
    

    /**
     * bound holds x, y, width and height relative to the screen midpoint, with touchAdtWidth added
     * to x; a null bound matches every touch. With midX 640, midY 360 and bound {-50, 20, 100,
     * 40}, it tests 590 ≤ x < 690 and 380 ≤ y < 420, because RectF.contains includes only the left
     * and top edges.
     */
    public static boolean isTouch(int[] bound, float x, float y) {
        if (bound == null) return true;
        
        float nx = MCanvas.midX + bound[0] + touchAdtWidth;
        float ny = MCanvas.midY + bound[1];
        float nWidth = nx + bound[2]; 
        float nHeight = ny + bound[3]; 
        
        rTou.set(nx, ny, nWidth, nHeight);
        
        if (rTou.contains(x, y)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * One rectangle reused by every isTouch call instead of allocating one per test.
     */
    static public RectF rTou = new RectF();
    
    /**
     * Horizontal shift added to every isTouch box; 0 unless changed.
     */
    static public int touchAdtWidth = 0;
    
    /**
     * Builds a background from asset bg/bg<no>, returning that base image alone for numbers 0, 11,
     * 13, 21 and 22. Other numbers get bgf<no> decorations, plus bge<no> for 8 and 9 and bguf<no>
     * for 5 to 8, placed according to the first four baseDraw flags. Any failure while composing,
     * such as a missing base image, returns null.
     */
    static public Bitmap loadBg(int no, byte[] baseDraw) {
        Bitmap baseImg = loadImage("bg/bg" + no);
        
        if (no == 0 || no == 11 || no == 13 || no == 21 || no == 22) {
            return baseImg;
        }
        
        Bitmap bgImg0 = null, bgImg1 = null, bgImg2 = null;
        
        if (no != 0) bgImg0 = loadImage("bg/bgf" + no);
        if (no == 8 || no == 9) bgImg1 = loadImage("bg/bge" + no);
        if (no == 5 || no == 6 || no == 7 || no == 8) bgImg2 = loadImage("bg/bguf" + no);
        
        try {    
            int bgWi = baseImg.getWidth();
            int bgHe = baseImg.getHeight();
            int bgIWi = 0;
            int bgIHe = 0;
            int bgIWi1 = 0;
            int bgIHe1 = 0;
            int bgIWi2 = 0;
            int bgIHe2 = 0;
            
            
            if (bgImg0 != null) {
                bgIWi = bgImg0.getWidth();
                bgIHe = bgImg0.getHeight();
            }
            
            if (bgImg1 != null) {
                bgIWi1 = bgImg1.getWidth();
                bgIHe1 = bgImg1.getHeight();
            }
            
            if (bgImg2 != null) {
                bgIWi2 = bgImg2.getWidth();
                bgIHe2 = bgImg2.getHeight();
            }
            
            Bitmap bgFim = Bitmap.createBitmap(bgWi, bgHe, baseImg.getConfig());
            Canvas cv = new Canvas(bgFim);
            Paint paint = new Paint();
        
            cv.drawBitmap(baseImg, 0, 0, paint);
            // A zero flag draws as follows. Slot 0 puts the mirrored bgf image centered on the
            // right edge, and slot 1 puts bgf centered on the left edge. If bguf loaded, slot 2
            // draws it with its bottom at y 150 and slot 3 draws nothing; otherwise bgf goes
            // bottom at 150 in slot 2 and top at height - 50 in slot 3. A non-zero flag draws bge
            // only if it loaded: bottom at 150 in slot 2 (except for bg 8) and top at height - 70
            // in slot 3.
            for (int i = 0; i < 4; i++) {
                if (baseDraw[i] == 0) {
                    if (i == 0) {
                        cv.drawBitmap(getMirrorImage(bgImg0), (bgWi -  bgIWi / 2), bgHe / 2 - (bgIHe / 2), paint);
                    } else if (i == 1) {
                        cv.drawBitmap(bgImg0, (0 - bgIWi / 2), bgHe / 2 - (bgIHe / 2), paint);
                    } else {
                        if (bgImg2 != null) {
                            if (i == 2) cv.drawBitmap(bgImg2, (bgWi / 2 - (bgIWi2 / 2)), 150 - bgIHe2, paint);
                        } else {
                            if (no == 8) {
                            } else {
                                if (i == 2) cv.drawBitmap(bgImg0, (bgWi / 2 - (bgIWi / 2)), 150 - bgIHe, paint);
                                else if (i == 3) cv.drawBitmap(bgImg0, (bgWi / 2 - (bgIWi / 2)), bgHe - 50, paint);
                            }
                        }
                    }
                    
                } else {
                   if (bgImg1 != null) {
                       if (i == 2) {
                           if (no != 8) cv.drawBitmap(bgImg1, (bgWi / 2 - (bgIWi1 / 2)), 150 - bgIHe1, paint);
                        } else if (i == 3) {
                            cv.drawBitmap(bgImg1, (bgWi / 2 - (bgIWi1 / 2)), bgHe - 70, paint);
                        }
                   }
                }
            }
        
           return bgFim;
        } catch (Exception ex) { 
        }
        
        return null;
    }
   
    /**
     * Returns null for riderId -1 or when rider/<id>_0.png cannot be read. Data.P0 holds an x and
     * a y offset per rider. The output is the rider's width, and its height plus gapY minus the y
     * offset: a 100×60 rider with gapY 40 and offset 10 gives 100×90. The rider is drawn at y 30,
     * and mon at the top, right-aligned less the x offset.
     */
    public static Bitmap getOverlayRider(Bitmap mon, int gapY, byte riderId) {
        
        if (riderId == -1) return null;
        int gapX = Data.P0[riderId * 2];
        int gapY2 = Data.P0[riderId * 2 + 1];
        
        Bitmap rImg; 
        
        try {
            try (InputStream in = assets.open("rider/"+ (int)riderId + "_0.png")) {
                rImg = BitmapFactory.decodeStream(in);
            }
        } catch (Exception ex) { 
            System.out.println("getOverlayRider excep !!!");
            return null;
        }
        
        int W1 = rImg.getWidth();
        int H1 = rImg.getHeight() + gapY - gapY2;
        
        Bitmap b = Bitmap.createBitmap(W1, H1, rImg.getConfig());
        Canvas cv = new Canvas(b);
        Paint paint = new Paint();
        
        cv.drawBitmap(rImg, 0, H1 - rImg.getHeight(), paint);
        cv.drawBitmap(mon, W1 - mon.getWidth() - gapX, 0, paint);
        return b;
    }

    /**
     * Used by getStrByNum; groups by three and shows no fraction digits.
     */
    static public   DecimalFormat numberFormat =
            new DecimalFormat("###,###");
    
    /**
     * Loads one image per equipment slot, with Data.equipPrefix naming the slot; -1 selects the
     * slot's <prefix>dump.png file. Any failed load makes the whole result null rather than a
     * partly filled array.
     */
    public static   Bitmap[] getEquipImg(byte[] equip) {
        Bitmap[] ar;
        // Each loader refreshes the static assets field from appContext before opening files.
        assets = appContext.getResources().getAssets();
        ar = new Bitmap[6];

        try {
            for (int i = 0; i < 6; i++) {
                try (InputStream in = equip[i] == -1
                        ? assets.open("equip/" + Data.equipPrefix[i] + "dump.png")
                        : assets.open("equip/" + Data.equipPrefix[i] + (int) equip[i] + ".png")) {
                    ar[i] = BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception ex) {
            System.out.println("getEquipImg excep !!!");
            ar = null;
        }

        return ar;
    }

    /**
     * Reads file_0.png through file_(no-1).png; a single failure nulls the whole array.
     */
    public static   Bitmap[] loadMonImages(String file, int no) {
        Bitmap[] ar;
        assets = appContext.getResources().getAssets();
        ar = new Bitmap[no];
    
        try {    
            for (int i = 0; i < no; i++) {
                try (InputStream in = assets.open(file + "_" + i + ".png")) {
                    ar[i] = BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception ex) { 
            System.out.println("loadImages mon !!! : file: " + file + " / no: " + no);
            ar = null;
        }
        
        return ar;
    }

    /**
     * Same as loadMonImages but without the underscore separator, e.g. file0.png.
     */
    static public Bitmap[] loadImages(String file, int no) {
        Bitmap[] ar;
        assets = appContext.getResources().getAssets();
        ar = new Bitmap[no];
    
        try {    
            for (int i = 0; i < no; i++) {
                try (InputStream in = assets.open(file + "" + i + ".png")) {
                    ar[i] = BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception ex) { 
            System.out.println("loadImages excep !!! ---> " + file);
            ar = null;
        }
        
        return ar;
    }

    /**
     * Returns null on any failure without logging, so callers must check the result.
     */
    static public Bitmap loadImage(String file) {
        Bitmap ar = null;
        assets = appContext.getResources().getAssets();
    
        try {    
            try (InputStream in = assets.open(file + ".png")) {
                ar = BitmapFactory.decodeStream(in);
            }
        } catch (Exception ex) { 
        }
        
        return ar;
    }
	
    /**
     * Loads file[st] through file[st + len - 1], with file[st] landing at index 0 of the result.
     */
    static public Bitmap[] loadImages(String[] file, int st, int len) {
        Bitmap[] ar;
        assets = appContext.getResources().getAssets();
        ar = new Bitmap[len];
    
        try {    
            for (int i = 0; i < len; i++) {
                try (InputStream in = assets.open(file[st + i] + ".png")) {
                    ar[i] = BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception ex) { 
            System.out.println("loadImages excep !!! : ");
            ar = null;
        }
        
        return ar;
    }


    
    /**
     * Loads every name in file, in order; one failure nulls the result.
     */
    static public Bitmap[] loadImages(String[] file) {

        Bitmap[] ar;
        assets = appContext.getResources().getAssets();
        ar = new Bitmap[file.length];
    
        try {    
            for (int i = 0; i < file.length; i++) { 
                try (InputStream in = assets.open(file[i] + ".png")) {
                    ar[i] = BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception ex) { 
            System.out.println("loadImages(int[] file) excep 8888888888888888888888888888888888888888!!!" + ex);
            ar = null;
        }
        
        return ar;
    }

    /**
     * ar lists indices into file, one per output slot, and a negative index leaves that slot null.
     * {2, -1} loads file[2] into slot 0 and leaves slot 1 empty.
     */
    static public Bitmap[] loadImages(String[] file, byte[] ar) {
        
        assets = appContext.getResources().getAssets();
        Bitmap[] b = new Bitmap[ar.length];
        
        try {    
            for (int i = 0; i < ar.length; i++) {
                if (ar[i] >= 0) { // 데이터가 있다면
                       try (InputStream in = assets.open(file[ar[i]] + ".png")) {
                           b[i] = BitmapFactory.decodeStream(in);
                       }
                } else {
                    b[i] = null;
                }
            }
        } catch (Exception ex) { 
            System.out.println("loadImages(int[] file, byte[] ar) excep !!!");
            b = null;
        }
        return b;
    }
    
    /**
     * Loads five frames, npc_0 to npc_4; loadNpcImages2 reads only the first four.
     */
    static public Bitmap[] loadNpcImages(String npc) {

        Bitmap[] ar;
        assets = appContext.getResources().getAssets();
        ar = new Bitmap[5];
        
        try {    
            for (int i = 0; i < 5; i++) {
                try (InputStream in = assets.open(npc + "_" + i + ".png")) {
                    ar[i] = BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception ex) { 
            System.out.println("loadImages npc excep !!!");
            ar = null;
        }
        
        return ar;
    }
    
    static public Bitmap[] loadNpcImages2(String npc) {

        Bitmap[] ar;
        assets = appContext.getResources().getAssets();
        ar = new Bitmap[4];
        
        try {    
            for (int i = 0; i < 4; i++) {
                try (InputStream in = assets.open(npc + "_" + i + ".png")) {
                    ar[i] = BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception ex) { 
            System.out.println("loadImages npc excep !!!");
            ar = null;
        }
        
        return ar;
    }
    
    /**
     * Slot 0 holds the caller's bitmap, and frames 1 to no - 1 come from rider/<riderNo>_<i>.png.
     * Any failed frame nulls the whole array.
     */
    static public Bitmap[] loadRiderImages(Bitmap b, int no, byte riderNo) {

        Bitmap[] ar;
        assets = appContext.getResources().getAssets();
        ar = new Bitmap[no];
        ar[0] = b;
    
        try {    
            for (int i = 1; i < no; i++) {
                try (InputStream in = assets.open("rider/"+ (int)riderNo + "_" + i + ".png")) {
                    ar[i] = BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception ex) { 
            System.out.println("loadImages rider excep !!!");
            ar = null;
        }
        
        return ar;
    }
    
    /**
     * Refreshes Data.relicVal for relic numbers 0 to 9 from the current counts and levels.
     */
    static public void setRelicVal() {
        for (int no = 0; no < 10; no++) {
            Data.relicVal[no] = getRelicVal((byte)no);
        }
    }
    
    /**
     * Gives 0 when Data.totRelic[no] is 0 or less. Otherwise reads Data.t0 at the relic's level
     * capped at 4, so level 6 reads the same value as level 4.
     */
    static public float getRelicVal(byte no){
        if(Data.totRelic[no] <= 0) return 0;
        
        byte g = Data.relicLv[no] > 4 ? 4: Data.relicLv[no];
        return Data.t0[no][g];
    }
    
    /**
     * Tables 0 and 2 grow linearly: a base plus one step per level above 1, with level 0 giving 0,
     * so base 10 with step 3 at lv 4 gives 10 + 3 × 3 = 19. Tables 4 to 7 return their fixed
     * column whatever lv is, table 8 adds 30 to its column, and any other table number returns 0.
     */
    static public int getRuneData(byte no, byte tableNo, byte lv) {
        int data = 0;
        
        if ((tableNo == 0 || tableNo == 2) && lv == 0) {
            data = 0;
        } else {
            if (tableNo == 0) {
                data =  Data.l0[no][0] + (Data.l0[no][1] * (lv - 1));
            } else if (tableNo == 2) {
                data = Data.l0[no][2] + (Data.l0[no][3] * (lv - 1));
            } else if (tableNo == 4) {
                data = Data.l0[no][4];
            } else if (tableNo == 5) {
                data = Data.l0[no][5];
            } else if (tableNo == 6) {
                data = Data.l0[no][6];
            } else if (tableNo == 7) {
                data = Data.l0[no][7];
            } else if (tableNo == 8) {
                data = 30 + Data.l0[no][8];
            }
        }
        
        return data;
    }

    /**
     * Returns a value from 0 to max - 1 using the shared Random. max must be positive, and
     * onCreate must already have created random.
     */
    static public int getRandomInt(int max) {
        return Math.abs(random.nextInt()) % max;
    }
    
    /**
     * Public entry point for screen changes; pass null to return to the previous canvas.
     */
    public void setMode(MCanvas canvas, int loadStep, int loadStep2) {
        _setMode(canvas, loadStep, loadStep2);
    }
    
    public void exit() {
        destroyApp(true);
    }
    
    /**
     * Shows a long toast. Toast.makeText needs a thread with a Looper, normally the UI thread.
     */
    public void ShowToast(Context c, String str) {
        Toast toast = Toast.makeText(c, str, Toast.LENGTH_LONG);
        toast.show();
    }
    
    /**
     * Checks only the active network. A connection still being set up counts as connected, and no
     * active network gives false.
     */
    public boolean isNetConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) { 
			return activeNetInfo.isConnectedOrConnecting();
		}
		return false; 
    }
    @Override 
    public void onCreate(Bundle b) { 
        // appContext and assets are set before init runs, but random is created only after init
        // and classLoad, so neither may call getRandomInt. The mode thread starts before
        // mStartApp. mStartApp can call setMode even before the worker reaches wait, because the
        // request waits in the pending fields.
        super.onCreate(b); 
        
        appContext = this;
        assets = getAssets();
        
        this.init();
        System.gc();

        MCanvas.classLoad();
        random = new Random();
        
        Thread thread = new Thread(this);
        modeThread = thread;
        thread.start();
        
        font = Typeface.createFromAsset(appContext.getResources().getAssets(),"fonts/maple_font.ttf");
        
        this.mStartApp();
    } 
    
    @Override
    protected void onDestroy() {
        // Interrupting the worker ends run, whether it is waiting or finishing a change.
        if (modeThread != null) modeThread.interrupt();
        super.onDestroy();
    }
    
    /**
     * Lets the subclass tear down first, then drops random and MCanvas.game; getRandomInt fails
     * after this until onCreate runs again.
     */
    public void destroyApp(boolean unconditional) {
        this.mDestroyApp();
        
        random = null;
        MCanvas.game = null;
        System.gc();
    } 
    
    public abstract void mStartApp();
    public abstract void mDestroyApp();
    public abstract void init();

}
