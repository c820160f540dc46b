package com.norrivex.hero.immortal.blade;

import static com.norrivex.hero.immortal.blade.MyGameTest.tapRect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.MotionEvent;
import java.net.URL;
import java.security.Permission;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Play in the hunting stages: room choice, battle, auto-battle, sleep, offline reward, tutorial, exit. */
@RunWith(RobolectricTestRunner.class)
public class BattleJobsTest {
    private static int runs;
    private GameDriver d;
    private GameCanvas g;
    private Mon felled;

    /** The first stage as on a first start: the statics outlive the previous test's game. */
    private void play() throws Exception {
        MMain.STAGE_NO = 0;
        MMain.heroLv = 0;
        Data.autoOpts[0] = 0;
        Data.skillSlot0[0] = 0;
        Arrays.fill(Data.tutorialEnd, (byte) 0);
        d = MyGameTest.startGame("Battle" + ++runs);
        g = d.game.gameCanvas;
        assertTrue(d.until(() -> g.gameState != 2, 900));
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x * MCanvas.dispW, y * MCanvas.dispH, 0);
        d.screen().onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void hudRoomButtonMovesToTheCrowdedVillageAndRecreates() throws Exception {
        if (GameDriver.server != null) GameDriver.server.stop();
        GameDriver.server = null; // a fresh stand-in keeps no other player
        play();
        MMain.heroLv = 80;
        // HUD button 4 shows the five rows; button 24 is the room button
        tapRect(d, RES.rects[14], 400, 0);
        tapRect(d, RES.rects[14], 400, 360);
        assertEquals(122, g.messageBox.popupId);
        MyGame old = d.game;
        tapRect(d, RES.rects[5], 0, 0);
        assertEquals(1, MMain.ROOM_NO);
        assertTrue(d.until(() -> MCanvas.game != old && MCanvas.game.curr instanceof LogoCanvas, 100));
        assertNull("the old game stopped", g.timer);
        MyGameTest.enter(d, 0);
        GameCanvas crowd = d.game.gameCanvas;
        assertTrue("the village fills with heroes and plays on", d.until(() -> crowd.heroes[crowd.heroCount - 2] != null
                && crowd.heroes[crowd.heroCount - 1] != null, 900));
        int ticks = crowd.frameCount;
        d.frames(60);
        assertTrue("the heroes fight on", crowd.frameCount > ticks + 30);
        d.stop();
    }

    @Test
    public void battleKillsMovesAttacksCastsDrinksAndLeavesByAnExit() throws Exception {
        play();
        String line = g.messageBox.getString(R.string.heroSpk1);
        assertTrue("the first stage's hero line shows by the hero", d.until(() -> g.heroTalkFlag > 30, 60));
        assertTrue(d.texts().contains(line));
        assertTrue(d.until(() -> g.heroTalkFlag == 0, 200));
        assertFalse("and goes when its time is up", d.texts().contains(line));
        float gold = MMain.TOT_GOLD;
        assertTrue("kills pay exp and gold", d.until(() -> g.killCount > 0 && MMain.TOT_GOLD > gold
                && (MMain.HERO_EXP > 0 || MMain.heroLv > 0), 900));
        Skill k = g.hero.skills[0];
        assertTrue("the fight earns skill 0's rage", d.until(() -> g.hero.rage >= k.rageCost, 900));
        tapRect(d, RES.rects[30], 0, 0);
        assertFalse(MMain.ON_AUTO);
        touch(MotionEvent.ACTION_DOWN, 300, 550);
        touch(MotionEvent.ACTION_MOVE, 100, 550);
        assertTrue("walked to the left exit", d.until(() -> g.bloodSlots[1] > 0, 300));
        touch(MotionEvent.ACTION_UP, 100, 550);
        tapRect(d, RES.rects[1], 0, 0);
        assertEquals(2, g.hero.state);
        assertTrue(k.unlocked && g.hero.rage >= k.rageCost);
        int rage = g.hero.rage;
        tapRect(d, RES.rects[4], 0, 0);
        assertTrue("cast", k.cooldownLeft > 0 && g.hero.rage < rage);
        String cast = g.bubbleText;
        assertTrue("its name shows by the hero", cast != null && d.texts().contains(cast));
        int potions = Data.totItem[MMain.setPotionId + 5];
        // a killing hit before the tap drinks a potion by itself below level 30: a few ticks unhurt
        g.hero.hitTimer = 1;
        g.hero.mHp = 1;
        MMain.ON_POTION = false;
        tapRect(d, RES.rects[29], 0, 0);
        assertEquals(potions - 1, Data.totItem[MMain.setPotionId + 5]);
        assertTrue(g.hero.mHp > 1);
        d.back();
        // the view scrolls while the hero walks: a tap that missed the portal is tapped again; it taps near the
        // exit box's top, as lower it falls in rects[135], the stick's corner, which exits ignore
        for (int i = 0; i < 3 && !(g.stageIdx == 2 && g.gameState == 1); i++) {
            d.tap(g.portalPos[2] - g.scrollX, g.portalPos[3] - g.scrollY2 - 190);
            d.until(() -> g.stageIdx == 2 && g.gameState == 1, 300);
        }
        assertTrue("stage 2", g.stageIdx == 2 && g.gameState == 1);
        assertTrue(d.until(() -> g.bubbleTimer == 0, 100));
        assertFalse("the cast's name is gone after its time", d.texts().contains(cast));
        // skill 4, the skill shot, cast from the bar's second slot: its missile 0 flies from the hero
        Skill shot = g.hero.skills[4];
        byte slot = Data.skillSlot0[1];
        Data.skillSlot0[1] = 4;
        shot.unlocked = true;
        g.hero.rage = shot.rageCost;
        tapRect(d, RES.rects[4], 90, 0);
        assertTrue("the skill shot flies", d.until(() -> Arrays.stream(g.hero.Lei).anyMatch(m -> m.active && m.typeId == 0), 30));
        Data.skillSlot0[1] = slot; // the bar as the next test's game loads it
        // from level 10 a kill's roll drops equipment; its line and name show for their span, then
        // the next roll can drop again
        MMain.heroLv = g.hero.level = 10;
        String header = g.messageBox.getString(R.string.getinfo1);
        for (int n = 0; n < 2; n++) {
            int[] piece = {-1};
            assertTrue("piece " + n, d.until(() -> piece[0] != -1 || (piece[0] = g.dropEquip(g.hero.posX, g.hero.posY)) != -1, 300));
            String name = MCanvas.strEquip[piece[0]];
            assertTrue(d.until(() -> d.texts().containsAll(Arrays.asList(header, name)), 30));
            assertTrue(d.until(() -> g.bannerTimer3 == 0, 120));
            assertFalse(d.texts().contains(header));
        }
        // a wild pet's appearing is announced while guardTimer runs
        String pet = g.messageBox.getString(R.string.getinfo3);
        g.spawnPet();
        assertTrue(g.guardTimer > 0 && d.texts().contains(pet));
        assertTrue(d.until(() -> g.guardTimer == 0, 200));
        assertFalse(d.texts().contains(pet));
        // the first material's panel opens on a walk: the stick's release stops the hero; it shows until a tap
        // closes it, and the tap does nothing else
        holdStickUp();
        Data.firstGetFlags[0] = 0;
        g.chkFirstGetItem(0);
        String first = g.messageBox.getString(R.string.first0);
        assertTrue(d.texts().contains(first));
        touch(MotionEvent.ACTION_UP, 300, 450);
        assertFalse("the release stopped the walk", d.until(() -> g.hero.state == 1, 10));
        assertTrue(d.texts().contains(first));
        tapRect(d, RES.rects[1], 0, 0);
        assertEquals(0, g.chestLock);
        assertFalse(d.texts().contains(first));
        assertTrue("ATK under the panel did not swing", g.hero.state != 2);
        // from level 13 kill 119 sends the item goblin; its fall opens its box, whose button pays (few gems: type 3)
        lv(13);
        MCanvas.eventCnt = 0;
        g.killCount = 119;
        killGoldPerExp();
        Mon goblin = g.monsters[g.monCount - 3];
        assertTrue("the goblin comes", d.until(() -> goblin.live, 400));
        assertEquals(15, goblin.npcId);
        assertTrue(d.texts().contains(g.messageBox.getString(R.string.getinfo4)));
        goblin.initHit(1e9f);
        assertTrue(d.until(() -> g.menu.state == 29 && g.menu.box != null && g.menu.box.state == 1, 100));
        int gems = Data.totItem[0];
        tapRect(d, RES.rects[60], 0, 0);
        assertTrue("the box pays", Data.totItem[0] > gems);
        assertTrue(d.until(() -> g.menu.box.animTimer > 5, 100));
        tapRect(d, RES.rects[60], 0, 0);
        assertEquals(-1, g.menu.state);
        // from level 20 the swarm that the tick starts pays goblinItems[23] + 2 times a kill's gold, its monsters
        // walk a third faster; after it ends a kill pays as before
        lv(20);
        float plain = killGoldPerExp();
        g.flockTime = 1;
        assertTrue(d.until(() -> g.feverMode, 100));
        assertTrue("the flock: the last five slots live, of this group of maps' extra kind", d.until(() -> Arrays.stream(
                g.monsters, g.mapRows - 5, g.mapRows).allMatch(n -> n != null && n.live && n.monId == Data.extraMons[g.camTimer / 4]), 10));
        assertEquals((Data.goblinItems[23] + 2) * plain, killGoldPerExp(), plain / 100);
        Mon m = felled;
        assertTrue("it comes back walking a third faster", d.until(() -> m.live, 100) && m.range > 2
                && Math.abs(m.speedX) == Math.abs((int) MMain.gecenterXYbyAngle(m.angle, m.range + m.range / 3, 0))
                && Math.abs(m.speedY) == Math.abs((int) MMain.gecenterXYbyAngle(m.angle, m.range + m.range / 3, 1)));
        g.actionCooldown = g.dungeonLevel * 30;
        assertTrue(d.until(() -> !g.feverMode, 10));
        assertEquals(plain, killGoldPerExp(), plain / 100);
    }

    /** The hero at level l with no exp: a kill doesn't level up (a level-up takes the kill's other steps' place). */
    private void lv(int l) {
        MMain.heroLv = g.hero.level = l;
        g.hero.exp = 0;
        g.hero.expNeeded = MCanvas.getHeroLvupEXP(l);
    }

    /** The gold that the hero's kill of a live monster (felled) pays, per point of its exp. */
    private float killGoldPerExp() {
        assertTrue(d.until(() -> (felled = Arrays.stream(g.monsters, 0, g.monCount - 3)
                .filter(n -> n != null && n.live && n.state != 7 && n.exp > 0).findFirst().orElse(null)) != null, 300));
        float gold = MMain.TOT_GOLD;
        felled.initHit(g.hero, 1e9f, 0);
        assertTrue(d.until(() -> !felled.live, 100));
        return (MMain.TOT_GOLD - gold) / felled.exp;
    }

    /** Presses the stick and moves it up until the hero walks (a move finding the hero busy doesn't steer). */
    private void holdStickUp() {
        touch(MotionEvent.ACTION_DOWN, 300, 550);
        assertTrue("a held stick walks", d.until(() -> {
            touch(MotionEvent.ACTION_MOVE, 300, 450);
            return g.hero.state == 1;
        }, 30));
    }

    /**
     * Moves from stage - 1 to boss stage 4k on a walk: the tip holds the move until a tap, the stick's release stops
     * the walk under it, then the boss (100 + k - 1) comes.
     */
    private void enterBossStage(int stage) {
        g.moveStage(stage - 1, (byte) 4);
        assertTrue(d.until(() -> g.stageIdx == stage - 1 && g.gameState == 1, 300));
        holdStickUp();
        g.moveStage(stage, (byte) 4);
        d.frames(10);
        assertTrue("the boss tip holds the move", g.bossPhaseActive && g.stageIdx == stage - 1);
        touch(MotionEvent.ACTION_UP, 300, 450);
        d.tap(MCanvas.midX, MCanvas.midY);
        assertTrue(d.until(() -> g.stageIdx == stage && g.gameState == 1, 300));
        assertFalse("not walking on", d.until(() -> g.hero.state == 1, 10));
        assertTrue("the boss comes", d.until(() -> g.monsters[0].live && g.monsters[0].monId == 99 + stage / 4, 300));
    }

    @Test
    public void bossTipLeadsToTheBossWhoseClearPaysAndMovesOn() throws Exception {
        play();
        MMain.heroLv = g.hero.level = 60;
        Data.bossClear[2] = 0;
        // auto off: the level-60 hero would fell the boss before the pieces are counted; no swarm (its countdown
        // stopped): its goblin pick (menu 28) would hold the hits, and its flock's falls could drop pieces
        MMain.ON_AUTO = false;
        g.flockTime = 0;
        enterBossStage(4);
        int pieces = Arrays.stream(Data.equipTot).sum();
        // a hit of the hero's takes the boss below 80 % of its HP: it unlocks a skill, whose banner
        // shows while bannerTimer2 runs
        Mon boss = g.monsters[0];
        assertTrue(d.until(() -> g.bannerTimer2 > 0 || boss.initHit(g.hero, boss.maxHp / 4, 0), 30));
        String banner = g.bannerText;
        assertTrue(d.texts().contains(banner));
        assertTrue(d.until(() -> g.bannerTimer2 == 0, 200));
        assertFalse(d.texts().contains(banner));
        g.monsters[0].initHit(1e9f);
        // the game's timer thread sets bossClearFlag first and pays after it: the test waits for the pay
        assertTrue("the first clear's four pieces", d.until(() -> Arrays.stream(Data.equipTot).sum() == pieces + 4
                && Arrays.stream(g.rewardItems).allMatch(id -> id >= 0), 300));
        assertTrue("the clear shows", g.bossClearFlag > 0);
        int gems = Data.totItem[0];
        float gold = MMain.TOT_GOLD;
        assertTrue("the gems and the gold counted up", d.until(() -> g.bossRewardIndex == g.goldReward && g.barX == g.bossCost, 300));
        assertEquals(gems + g.goldReward, Data.totItem[0]);
        assertEquals(gold + g.bossCost, MMain.TOT_GOLD, g.bossCost / 100);
        assertTrue("a new area's map opens by itself", d.until(() -> g.bossClearFlag == 0 && g.menu.state == 7, 200));
        assertTrue("on the new area's page", d.until(() -> g.menu.mapPos == 1 && !g.menu.mapBusy, 100));
        g.hero.mHp = 50;
        d.tap(MCanvas.midX - 440, MCanvas.midY - 30);
        assertTrue("the second area's intro in the same run", d.until(() -> g.gameState == 2 && g.chargeState == 1
                && g.endFrame == 360 && g.chapterLines != null, 30));
        tapRect(d, RES.rects[1], 0, 0);
        assertTrue("a tap before tick 120 does not skip", d.until(() -> g.frameCount2 > 120, 200) && g.frameCount2 < 130);
        tapRect(d, RES.rects[1], 0, 0);
        assertTrue("ATK skips the intro to its first stage", d.until(() -> g.stageIdx == 5 && g.gameState == 1, 25));
        assertEquals("the skipped hold still heals", g.hero.maxHp, g.hero.mHp, 0);
        int repeatGold = g.goldReward;
        enterBossStage(4);
        g.monsters[0].initHit(1e9f);
        assertTrue("a repeat pays less and no pieces", d.until(() -> g.goldReward >= 50 && g.goldReward < 60
                && Arrays.stream(g.rewardItems).allMatch(id -> id == -1), 300));
        assertTrue(g.bossClearFlag > 0 && g.goldReward < repeatGold);
    }

    @Test
    public void aBossClearFromLevel70PutsTheRelicOnItsPanelInTheInventory() throws Exception {
        play();
        MMain.heroLv = g.hero.level = 70;
        MMain.ON_AUTO = false;
        Data.totRelic[0] = 0;
        enterBossStage(16);
        g.monsters[0].initHit(1e9f);
        assertTrue("boss 103's relic 0", d.until(() -> g.rareRewardFlag == 1 && Data.totRelic[0] == 1, 300));
    }

    @Test
    public void stageChangesHoldForTheirTipBannerAndTheVillageHeals() throws Exception {
        play();
        MMain.heroLv = g.hero.level = 100;
        MMain.STAGE_NO = 10;
        g.moveStage(10, (byte) 4);
        assertTrue(d.until(() -> g.stageIdx == 10 && g.gameState == 1, 300));
        g.moveStage(11, (byte) 4);
        assertTrue(d.until(() -> g.frameCount2 >= 45, 60));
        assertTrue("the change holds for its 90 ticks", g.gameState == 2 && g.endFrame == 90 && g.frameCount2 < 90);
        assertTrue("the level-100 banner", g.bannerImg != null);
        assertEquals(MCanvas.strTip[23].split("\n")[0], g.tipLines[0]);
        assertTrue(d.until(() -> g.stageIdx == 11 && g.gameState == 1, 300));
        // a kill at 101 by a hero below the stage's power pauses the auto-advance for a while
        MMain.STAGE_NO = 12;
        assertTrue(d.until(() -> g.autoStageTimer > 0, 60));
        float power = Data.stagePower[11];
        Data.stagePower[11] = Float.MAX_VALUE;
        g.killCount = 101;
        Mon m = null;
        for (Mon n : g.monsters) if (m == null && n != null && n.live) m = n;
        m.hp = 1;
        Mon target = m;
        assertTrue("the hero fells a monster with ATK", d.until(() -> {
            g.hero.posX = target.posX + (g.hero.facingDir == 0 ? -50 : 50);
            g.hero.posY = target.posY;
            tapRect(d, RES.rects[1], 0, 0);
            return g.chatLock > 0;
        }, 300));
        Data.stagePower[11] = power;
        int paused = g.autoStageTimer;
        d.frames(30);
        assertEquals(paused, g.autoStageTimer);
        assertTrue(d.until(() -> g.chatLock == 0, 300));
        assertTrue(d.until(() -> g.autoStageTimer > paused, 30));
        g.hero.mHp = g.hero.maxHp / 10;
        g.moveStage(0, (byte) 4);
        assertTrue(d.until(() -> g.stageIdx == 0 && g.gameState != 2, 900));
        assertEquals("healed in the village", g.hero.maxHp, g.hero.mHp, 0);
        int ticks = g.frameCount;
        d.frames(30);
        assertTrue("the game runs on", g.frameCount > ticks + 10);
    }

    @Test
    public void hudAutoButtonAsksForMailOnceAndAutoPlayTrainsStats() throws Exception {
        play();
        new URL(GameDriver.server.baseUrl() + "setpost?type=2&reward=1&idx=0&amount=5&id=" + MMain.USER_ID).openStream().close();
        MMain.heroLv = 20;
        tapRect(d, RES.rects[14], 400, 0);
        assertTrue(g.autoBattle);
        assertEquals(25, g.menuBtnCnt);
        assertTrue("mail popup", d.until(() -> g.messageBox.popupId == 31 && g.menu.resultState == 1, 200));
        d.back();
        Data.autoOpts[0] = 2;
        MMain.TOT_GOLD = 1e6f;
        int lv = Data.statLv[0];
        assertTrue("auto training", d.until(() -> Data.statLv[0] > lv, 400));
        assertTrue(MMain.TOT_GOLD < 1e6f);
    }

    @Test
    public void backKeyAndIdleAutoSleepAndADragWakes() throws Exception {
        play();
        d.back();
        assertEquals(44, g.messageBox.popupId);
        tapRect(d, RES.rects[5], 0, 0);
        assertEquals(1, g.exitFlag);
        d.drag(300, 300, 700, 300);
        assertEquals(0, g.exitFlag);
        assertEquals(1, g.wakeCount);
        assertTrue(MMain.ON_AUTO);
        MMain.heroLv = g.hero.level = 101;
        g.idleCounter = 5300; // the wait cut short
        assertTrue("auto with no touch sleeps, after 5400 ticks once woken", d.until(() -> g.exitFlag == 1, 150));
        assertTrue(g.idleCounter > 5400);
        d.drag(300, 300, 700, 300);
        d.frames(5);
        assertEquals("a wake stays awake", 0, g.exitFlag);
        assertTrue(MMain.ON_AUTO);
    }

    @Test
    public void offlineRewardWaitingAtTheStartOpensOnTheFirstStageAndPays() throws Exception {
        play();
        d = MyGameTest.restartAt(d, 30, true, false, false);
        g = d.game.gameCanvas;
        assertTrue("the offline reward opens by itself", d.until(() -> g.menu.state == 24, 300));
        float gold = MMain.TOT_GOLD;
        tapRect(d, RES.rects[110], 0, 0);
        assertEquals(gold + g.cameraShake, MMain.TOT_GOLD, 1);
        assertTrue(MMain.heroLv > 30);
        assertEquals(MMain.getCurTime(), MMain.OFFLINE_TIME, 2);
        assertEquals(-1, g.menu.state);
    }

    @Test
    public void tutorialStepGuidesToItsMenuAndPaysThreeLevelsLater() throws Exception {
        play();
        MMain.ON_AUTO = false;
        MMain.heroLv = 0;
        Arrays.fill(Data.tutorialEnd, 30, 45, (byte) 2);
        Data.tutorialEnd[30] = 0;
        g.chkNewTutorial(true);
        assertEquals(0, g.lastEventId);
        assertEquals(1, Data.tutorialEnd[30]);
        tapRect(d, RES.rects[152], 0, 0);
        assertEquals(0, g.menu.state);
        tapRect(d, Menu.backBtn, 0, 0);
        tapRect(d, Menu.backBtn, 0, 0);
        assertEquals(-1, g.menu.state);
        assertEquals(2, Data.tutorialEnd[30]);
        MMain.heroLv = 3;
        int gems = Data.totItem[0];
        g.chkNewTutorial(false);
        assertEquals(3, Data.tutorialEnd[30]);
        assertEquals(gems + 200, Data.totItem[0]);
        MyGameTest.ok(d, 8, R.string.pop8);
        assertTrue(g.fingerFlag > 0);
        assertTrue(d.until(() -> g.fingerFlag == 0, 40));
        // a menu's tutorial step waits on its target with the finger on it: the stats step takes no other row, and
        // the first row's tap ends it; the quests step claims quest 0 by its row
        Data.tutorialEnd[1] = Data.tutorialEnd[4] = 0;
        assertTrue(g.chkTutorial(1));
        assertEquals(0, g.menu.state);
        int[] row = RES.rects[6];
        assertEquals(MCanvas.midX + row[0] + row[2] / 2f, g.fingerX, 0);
        assertEquals(MCanvas.midY + row[1] + row[3] / 2f, g.fingerY, 0);
        MMain.TOT_GOLD = 1e6f;
        int lv = Data.statLv[1];
        tapRect(d, row, 0, 70);
        d.frames(30);
        assertEquals(lv, Data.statLv[1]);
        assertTrue("the step waits with its finger", g.chatLock > 0 && g.fingerFlag > 0);
        tapRect(d, row, 0, 0);
        assertEquals(0, g.chatLock);
        tapRect(d, row, 0, 70);
        assertEquals("later taps work", lv + 1, Data.statLv[1]);
        d.back();
        assertEquals(-1, g.menu.state);
        Data.questProgress[0] = Data.questGoals[0];
        int held = Data.totItem[0];
        assertTrue(g.chkTutorial(4));
        tapRect(d, RES.rects[21], 0, 0);
        assertEquals(0, Data.questProgress[0]);
        assertTrue(Data.totItem[0] > held);
        assertEquals(0, g.chatLock);
        tapRect(d, Menu.backBtn, 0, 0);
        assertEquals("the step's talk ends it", -1, g.tutoStep);
    }

    @Test
    public void backKeyClosesLayersThenTheQuitPopupFinishes() throws Exception {
        play();
        g.menu.setState((byte) 0);
        d.back();
        assertEquals(-1, g.menu.state);
        d.back();
        assertEquals(44, g.messageBox.popupId);
        quits(d, () -> tapRect(d, RES.rects[5], 320, 0));
    }

    /** The tap quits the game: System.exit is refused, so that the test sees the activity finish first. */
    static void quits(GameDriver d, Runnable tap) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {}

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            tap.run();
            fail("System.exit not reached");
        } catch (SecurityException e) {
            assertTrue(d.game.isFinishing());
        } finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void stageEntryNeedsTheStageReachedOrStatLevelAndGroupQuest() throws Exception {
        g = new GameDriver().game.gameCanvas;
        MMain.STAGE_NO = 1;
        MMain.heroLv = 10;
        MMain.BATTLE_STAT = Data.stagePower[5];
        assertEquals(10, g.canEnter(6));
        MMain.BATTLE_STAT++;
        Data.bossClear[2] = 0;
        assertEquals(12, g.canEnter(6));
        MMain.heroLv = Data.stageReqLv[1] - 1;
        assertEquals(11, g.canEnter(6));
        Data.bossClear[2] = 1;
        assertEquals(0, g.canEnter(5));
        MMain.STAGE_NO = 6;
        assertEquals(0, g.canEnter(6));
        Data.bossClear[2] = 0;
    }

    @Test
    public void expGivesOneLevelPerKillAndOfflineTimeIsCapped() throws Exception {
        play();
        MMain.ON_AUTO = false;
        MMain.heroLv = g.hero.level = 5;
        g.addEXP(g.hero.expNeeded * 3);
        assertEquals(6, MMain.heroLv);
        assertEquals(0, g.hero.exp);
        MMain.heroLv = g.hero.level = 19;
        Data.bossClear[2] = 0;
        g.addEXP(10);
        assertEquals(0, g.hero.exp);
        assertFalse(g.chkOfflineReward(false));
        MMain.heroLv = g.hero.level = 25;
        MMain.OFFLINE_TIME = MMain.getCurTime() - 36000;
        assertTrue(g.chkOfflineReward(false));
        assertEquals(18000, g.lastBufTime);
        assertEquals(15, g.npcLimit);
        assertTrue(g.chkOfflineReward(true));
        assertEquals(3600, g.lastBufTime);
        // past that hold (its tutorial done), level 20's popup 17 sends the hero to stage 4's boss unless it is beaten
        byte tutorial = Data.tutorialEnd[36];
        Data.tutorialEnd[36] = 2;
        Data.bossClear[2] = 1;
        MMain.heroLv = g.hero.level = 19;
        g.messageBox.resetPop();
        g.addEXP(g.hero.expNeeded);
        assertEquals(20, MMain.heroLv);
        assertFalse(d.until(() -> g.messageBox.popupId == 17, 10));
        MMain.heroLv = g.hero.level = 19;
        Data.bossClear[2] = 0;
        g.addEXP(g.hero.expNeeded);
        assertTrue(d.until(() -> g.messageBox.popupId == 17, 10));
        Data.tutorialEnd[36] = tutorial;
    }
}
