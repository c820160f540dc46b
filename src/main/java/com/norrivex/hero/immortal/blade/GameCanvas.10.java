/*
 * Sets up and runs the main play screen. init runs once and builds all play state: it loads
 * images, fills fixed-size effect pools that share one bitmap array per pool, computes item goals
 * and hero counts, creates the hero, runes, quests, stones and menu, works out reward and mission
 * flags, and then enters a stage. hitCheck is called with an attack rectangle. It damages
 * overlapping live monsters, spawns extra effects on strong hits, counts kills and sets death
 * direction, and always lets stones test the same rectangle. mKeyPressed handles hardware keys.
 * Back closes the topmost open layer before offering an exit popup. menu.state, cooldownTimer and
 * spareCount are shared gates read by both hitCheck and the back key.
 */
package com.norrivex.hero.immortal.blade;
import android.graphics.Bitmap;
import android.graphics.Rect;

public class GameCanvas extends MCanvas {
    /**
     * Its state is -1 when no menu page is open; both hitCheck and the back key depend on this.
     */
    public Menu menu;
    public Animation2[] animations;
    public boolean hasRaidEntry;
    /**
     * Set to 38 in init; it is the upper bound of the hitCheck loop, so monsters must hold at
     * least this many slots when hits are checked.
     */
    public Mon[] monsters;
    public int frameCount2;
    public byte fireDir;
    public Hero hero;
    public byte codeIdx;
    public Hero[] heroes;
    public Engineering[] engineerings;
    public Item2[] items2;
    public Blood[] bloods;
    /**
     * Reset to 0 whenever a monster flagged isBoss dies in hitCheck.
     */
    public int bloodDamage;
    public float gemNum;
    public boolean[] mapFlags;
    public int actionCounter;
    public boolean isNodeOpen;
    public boolean locked;
    public boolean missionActive;
    public boolean bossFlag;
    public float bgOffsetX;
    public Bitmap[] frameBitmaps;
    public float bgOffsetY;
    public int questValue;
    /**
     * While positive, hitCheck rejects hits from null attackers and from type 0 heroes.
     */
    public int cooldownTimer;
    public Bitmap[] bufBitmaps;
    /**
     * Sum of column 4 of itemStats over unlocked items, optionally scaled, plus twice
     * itemLevels[26]; see init.
     */
    public int goblinItemGoal;
    public Bitmap[] guiImages;
    public int pageIndex;
    /**
     * Always goblinItemGoal + 6 after init.
     */
    public int totalDamage;
    public int[] heroIds;
    public boolean autoBattle;
    public float mapWidth;
    public int[] petSlots;
    public float mapHeight;
    public boolean[] achieved;
    public EffectSword swordEffect;
    public boolean[] questDone;
    public int monCount;
    public boolean isMenuOpen;
    public boolean chatOpen;
    /**
     * Starts at 2; only raised in rooms, from the date value plus a random bonus.
     */
    public int heroCount;
    public EffectBuf[] bufEffects;
    public boolean resumedStage;
    public int stageIdx;
    public int animIndex;
    public EffectFloor[] floorEffects;
    public boolean extraFlag;
    public float extraScale;
    public int extraSpawn;
    public EffectFire[] fireEffects;
    public int bossSkillIndex;
    public int[] fireIds;
    public EffectBeam[] beamEffects;
    public boolean autoPassDone;
    public Buf[] bufs;
    public int bufWidth;
    public EquipSet equipSet;
    public boolean popupFlag;
    public Npc[] npcs;
    public int killStreak;
    public Smog[] smogs;
    public Bitmap[] buttonImages;
    public Quest[] quests;
    public boolean eventFlag;
    public Bitmap bgImage;
    public int eventCount;
    /**
     * While positive, hitCheck refuses every hit; the back key clears it to 0 before it touches
     * the menu.
     */
    public int spareCount;
    /**
     * Three stones are created, but hitCheck only tests indices 1 and 2.
     */
    public Stone[] stones;
    public Bitmap adBanner;
    public Item[] items;
    public Rune[] runes;
    public int petCount;
    public byte gameState;
    public Rune[] runeSlots;
    public Bitmap[] bitmaps;
    /**
     * Decremented once per kill in hitCheck.
     */
    public int activeMonCount;
    public int killCount;
    public byte radeState;
    public String[] hintLines;
    public int lastEventId;
    public String[] questNames;
    public boolean viewFlag;
    public int questTimer3;
    public String[] labels;
    public int levelUpTimer;
    public int riderNeedCount;
    public int[] hintTimers;
    public int bannerTimer3;
    public int heroFocusIndex;
    public int[] counts;
    public int[] flashTimers;
    public int[] levelUpYs;
    public int heroSpawnTimer;
    public int selectedItemId;
    public int[] upgradeCosts = {2600, 700, 150, 700, 1400, 300, 1400, 1400, 700, 300};
    /**
     * Index 0 holds the launch reward, 1 is set when the daily check is within an hour of its
     * 24-hour window, 2 is set when the mission window has expired, and 3 holds the offline
     * reward.
     */
    public boolean[] rewardFlags = {false, false, false, false};
    public MString messageBox;
    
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
        MCanvas.x = Data.xValues[0];
        // Gems start from the saved gold total.
        this.gemNum = MMain.TOT_GOLD;
        MMain.USER_NAME = MCanvas.ma.loadString("username");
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
        // totalDamage 66.
        if (MMain.STAGE_NO > 4) {
            this.goblinItemGoal = MMain.getPercent(this.goblinItemGoal, 70, 100);
        }
        this.goblinItemGoal += Data.itemLevels[26] * 2;
        this.totalDamage = this.goblinItemGoal + 6;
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
                this.runes[runeId] = new Rune(this, this.hero, runeId, Data.itemLevels[runeId]);
            }
        }
        this.runeSlots = new Rune[29];
        // All robot numbers are cleared, then 15 and 16 are assigned only when robot unlocks 7 and
        // 20 are positive.
        MMain.ROBOT_NO = -1;
        MMain.ROBOT_NO2 = -1;
        MMain.ROBOT_NO3 = -1;
        if (Data.robotUnlocks[7] > 0) {
            MMain.ROBOT_NO2 = 15;
        }
        if (Data.robotUnlocks[20] > 0) {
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
            Data.bufActive[i] = (MMain.getRemainTime(MMain.BUF_TIME[i], Data.bufMinutes[i] * 60L) > 0L);
        }
        // The chip cap is upgrade level 2 plus 3.
        MMain.MAX_MACHINECHIP = (byte)(Data.upgradeLevels[2] + 3);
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
                if (MMain.STAGE_NO == 16 && Data.areaCleared[5] == 1) {
                    this.moveStage(0, (byte)4);
                }
                else if (MMain.STAGE_NO % 4 == 0) {
                    if (Data.areaCleared[(int)MMain.STAGE_NO / 4 + 1] == 1) {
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
        if ((!Data.tutorialDone[4] || !MMain.READY_LANGUAGE) && MMain.heroLv < 30) {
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
                MCanvas.ma.resetTextView();
            }
            else if (this.messageBox.popShowing) {
                this.messageBox.resetPop();
            }
            else if (this.spareCount > 0) {
                this.spareCount = 0;
            }
            else if (this.menu.popOpen) {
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
}
