package com.norrivex.hero.immortal.blade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import services.BillingManager;

/** Jobs 23, 27, 30, 32-36, 38, 42, 43: engineering, daily check, slot machine, packs, rewards, rating, reminders, ads. */
@RunWith(RobolectricTestRunner.class)
public class ExtraJobsTest {
    @After
    public void clock() {
        TimeZone.setDefault(null);
    }

    /** Sets the default time zone so that the clock now reads hour h. */
    static void atHour(int h) {
        long now = System.currentTimeMillis() / 3600000 % 24;
        TimeZone.setDefault(new SimpleTimeZone((int) ((h - now + 36) % 24 - 12) * 3600000, "T"));
    }

    /** A first start (the last test's game left its statics set) played to the first stage. */
    static GameDriver play() throws Exception {
        MMain.STAGE_NO = 0;
        MMain.heroLv = 0;
        return MyGameTest.playing();
    }

    /** Runs frames until the open menu has settled (openCnt, eventLock count game ticks). */
    static void settle(GameDriver d) {
        Menu m = d.game.gameCanvas.menu;
        assertTrue(d.until(() -> m.openCnt > 12 && m.eventLock == 0, 300));
    }

    /** Taps HUD menu button type (all 25 shown, as with auto-battle on). */
    static void hud(GameDriver d, int type) {
        d.game.gameCanvas.menuBtnCnt = 25;
        MyGameTest.tapRect(d, RES.rects[14], type % 5 * 100, type / 5 * 90);
    }

    @Test
    public void firstDailyCheckFollowsTheOfflineRewardAtTheStartWithItsBox() throws Exception {
        GameDriver d = play();
        MMain.TOT_DAILYCHK = 0;
        MMain.GET_HEROCLUB = false;
        d = MyGameTest.restartAt(d, 30, true, true, false);
        GameCanvas g = d.game.gameCanvas;
        assertTrue(d.until(() -> g.menu.state == 24, 300));
        MyGameTest.tapRect(d, RES.rects[110], 0, 0);
        assertEquals(18, g.menu.state);
        assertTrue("the first check's box", g.menu.boxDecOn);
        settle(d);
        int before = Data.totItem[0];
        MyGameTest.tapRect(d, RES.rects[40], 0, 0);
        assertEquals(1, MMain.TOT_DAILYCHK);
        assertEquals(before + 100, Data.totItem[0]);
    }

    @Test
    public void engineeringBuildsABombAndARobotThatFightsAndRidesAnOwnedMount() throws Exception {
        GameDriver d = play();
        GameCanvas g = d.game.gameCanvas;
        MMain.ENGINEER_LV = 20;
        MMain.heroLv = 20;
        MMain.TOT_GOLD = 8000;
        Data.totItem[14] = 2;
        Data.totItem[15] = 1;
        Data.totItem[16] = 4;
        Data.totItem[17] = 2;
        Data.extraFlags[5] = Data.extraFlags[7] = 0;
        MMain.BOMB_NO = MMain.RIDER_NO = MMain.ROBOT_NO = -1;
        MMain.ENGINEER_EXP = 1;
        MMain.ENGINEER_NEEDEXP = 1000;
        hud(d, 15);
        assertEquals(14, g.menu.state);
        settle(d);
        MyGameTest.tapRect(d, RES.rects[48], 0, 0);
        assertTrue(g.menu.popOn);
        MyGameTest.tapRect(d, RES.rects[53], 0, 0);
        assertTrue(d.until(() -> MMain.TOT_GOLD == 7000, 100));
        assertEquals(3, Data.extraFlags[5]);
        assertEquals(0, Data.totItem[14]);
        assertEquals(0, MMain.BOMB_NO);
        assertEquals("the build's experience adds to what was stored", 1 + g.engineerings[0].expGain, MMain.ENGINEER_EXP);
        Data.totRider[1] = 1;
        MyGameTest.ok(d, 74);
        d.tap(100, 400);
        MyGameTest.tapRect(d, RES.rects[50], 320, 0);
        MyGameTest.tapRect(d, RES.rects[48], 0, 0);
        MyGameTest.tapRect(d, RES.rects[53], 0, 0);
        assertTrue(d.until(() -> MMain.TOT_GOLD == 4000, 300));
        assertEquals(3, Data.extraFlags[7]);
        d.tap(100, 400);
        MyGameTest.tapRect(d, RES.rects[49], 0, 0);
        Engineering rb = g.hero.rb;
        assertEquals(g.engineerings[2], rb);
        assertEquals(2, MMain.ROBOT_NO);
        assertEquals(2, Data.extraFlags[7]);
        MyGameTest.tapRect(d, Menu.tabBtn, 0, 80);
        MyGameTest.tapRect(d, RES.rects[50], 160, 0);
        MyGameTest.tapRect(d, RES.rects[49], 0, 0);
        assertEquals(1, MMain.RIDER_NO);
        MyGameTest.tapRect(d, Menu.backBtn, 0, 0);
        MMain.ON_AUTO = false;
        // A monster held within the robot's search box (its body, 850 wide) becomes its target;
        // held at its side, it draws the attack.
        Mon[] m = new Mon[1];
        assertTrue(d.until(() -> rb.live && (m[0] = java.util.Arrays.stream(g.monsters)
            .filter(x -> x != null && x.live && x.allyType == 0).findFirst().orElse(null)) != null, 300));
        assertTrue(d.until(() -> hold(m[0], rb, 200) && rb.target != null && rb.target.live, 300));
        assertTrue(d.until(() -> hold(m[0], rb, 0) && rb.state == 2, 300));
    }

    /** Puts monster m dx to the right of the robot; true. */
    static boolean hold(Mon m, Engineering rb, float dx) {
        m.posX = rb.posX + dx;
        m.posY = rb.posY;
        return true;
    }

    @Test
    public void slotMachineSpendsAChipForGemsAndChipsRecharge() throws Exception {
        GameDriver d = play();
        GameCanvas g = d.game.gameCanvas;
        MMain.heroLv = 80;
        MMain.TOT_MACHINECHIP = 1;
        MMain.RESET_MACHINETIME = MMain.getCurTime();
        int gems = Data.totItem[0];
        hud(d, 22);
        assertEquals(21, g.menu.state);
        MyGameTest.tapRect(d, RES.rects[47], 0, 0);
        assertEquals(0, MMain.TOT_MACHINECHIP);
        assertTrue(d.until(() -> Data.totItem[0] >= gems + 10, 200));
        MMain.RESET_MACHINETIME -= 2500;
        assertTrue(d.until(() -> MMain.TOT_MACHINECHIP == 2, 30));
    }

    @Test
    public void rouletteSpinPaysGems() throws Exception {
        GameDriver d = play();
        GameCanvas g = d.game.gameCanvas;
        int gems = Data.totItem[0];
        g.menu.setState((byte) 27);
        d.tap(MCanvas.midX, MCanvas.midY);
        assertTrue(d.until(() -> g.menu.robotDone, 200));
        assertTrue(Data.totItem[0] >= gems + 100);
        assertTrue(d.until(() -> g.menu.robotTimer > 10, 100));
        MyGameTest.tapRect(d, Menu.backBtn, 0, 0);
        assertEquals(-1, g.menu.state);
        assertEquals(102, g.messageBox.popupId);
    }

    @Test
    public void goblinItemPickLevelsTheChosenItem() throws Exception {
        GameDriver d = play();
        GameCanvas g = d.game.gameCanvas;
        MMain.heroLv = 20;
        MyGameTest.ok(d, 42, R.string.pop42);
        assertEquals(28, g.menu.state);
        int item = g.item2Choices[0] = 16;
        int lv = Data.goblinItems[item];
        settle(d);
        MyGameTest.tapRect(d, RES.rects[144], 0, 0);
        assertEquals(lv + 1, Data.goblinItems[item]);
        // item 16's meteors (the only fires of loop 2) fall at the hero's side within their period of 210 ticks
        assertTrue("a meteor", d.until(() -> Arrays.stream(MCanvas.mFire).anyMatch(f -> f.active && f.loopMode == 2), 300));
        // item 6's auto shot flies (missile 10, fired in the first ticks of each 100)
        Data.goblinItems[6] = 1;
        assertTrue("a shot", d.until(() -> Arrays.stream(g.hero.Lei2).anyMatch(m -> m.active && m.typeId == 10), 120));
        // item 17's missile 9 falls from the upper left and bursts on the hero's ground: a monster beside the hero loses HP
        Data.goblinItems[6] = Data.goblinItems[16] = 0;
        assertTrue(d.until(() -> Arrays.stream(g.hero.Lei2).noneMatch(m -> m.active)
                && Arrays.stream(MCanvas.mFire).noneMatch(f -> f.active && f.loopMode == 2), 300));
        Data.goblinItems[17] = 1;
        Mon mon = Arrays.stream(g.monsters).filter(m -> m != null && m.live).findFirst().get();
        float hp = mon.hp;
        assertTrue("a burst beside the hero", d.until(() -> {
            mon.posX = g.hero.posX + 150;
            mon.posY = g.hero.posY;
            return mon.hp < hp;
        }, 600));
    }

    @Test
    public void goblinRandomBoxGivesChipsAndOpensTheSlotMachine() throws Exception {
        GameDriver d = play();
        GameCanvas g = d.game.gameCanvas;
        MMain.heroLv = 40;
        MMain.TOT_MACHINECHIP = 3;
        g.goblinType = 5;
        g.menu.setState((byte) 29);
        assertTrue(d.until(() -> g.menu.box.state == 1, 100));
        MyGameTest.tapRect(d, RES.rects[60], 0, 0);
        assertTrue(MMain.TOT_MACHINECHIP >= 5);
        MyGameTest.tapRect(d, RES.rects[60], 0, 0);
        assertEquals(21, g.menu.state);
    }

    @Test
    public void newbiePackAndSaleMenuSendTheirPackToTheStoreWhichLeavesItUnpaid() throws Exception {
        GameDriver d = play();
        GameCanvas g = d.game.gameCanvas;
        List<String> skus = new ArrayList<>();
        d.game.mBillingManager = new BillingManager((sku, paid) -> {
            skus.add(sku);
            d.game.onPurchaseResult(sku, paid);
        });
        MMain.STAGE_NO = 9;
        MMain.TOT_DIE = 2;
        MMain.TOT_MACHINECHIP = 0;
        MMain.RESET_MACHINETIME = MMain.getCurTime();
        int gems = Data.totItem[0];
        MyGameTest.ok(d, 13, R.string.pop13);
        assertTrue(d.until(() -> g.endingTimer > 10, 30));
        MyGameTest.tapRect(d, RES.rects[37], 0, 0);
        assertEquals(3, g.menu.state);
        assertEquals(3, g.menu.box.boxType);
        MyGameTest.tapRect(d, RES.rects[60], 0, 0);
        g.menu.setState((byte) 23);
        MyGameTest.tapRect(d, RES.rects[60], 0, 0);
        assertEquals(2, skus.size());
        assertTrue(skus.get(0).startsWith("pack"));
        assertEquals(skus.get(0), skus.get(1));
        assertEquals(0, Data.packageSale[0]);
        assertEquals(gems, Data.totItem[0]);
    }

    @Test
    public void launchRewardWaitingAtNoonOpensAtTheStartAndGivesTheDaysPet() throws Exception {
        GameDriver d = play();
        atHour(12);
        MMain.LAUNCHREWARD_CNT = 6;
        MMain.PET_NO = -1;
        int pets = Data.totPet[1];
        d = MyGameTest.restartAt(d, 30, false, false, true);
        GameCanvas g = d.game.gameCanvas;
        assertTrue(d.until(() -> g.menu.state == 25, 300));
        MyGameTest.tapRect(d, RES.rects[53], 0, 0);
        assertEquals(pets + 1, Data.totPet[1]);
        assertFalse(MMain.ON_LAUNCHREWARD);
        assertEquals(0, MMain.LAUNCHREWARD_CNT);
    }

    @Test
    public void ratingFourStarsOpensTheStorePage() throws Exception {
        GameDriver d = play();
        GameCanvas g = d.game.gameCanvas;
        MMain.endReview = false;
        g.moveStage(14, (byte) 4);
        assertTrue(d.until(() -> g.gameState != 2, 900));
        assertTrue(MCanvas.onRatePop);
        MyGameTest.tapRect(d, RES.rects[97], 300, 0);
        MyGameTest.tapRect(d, RES.rects[5], 320, 0);
        assertTrue(MMain.endReview);
        assertEquals(64, g.messageBox.popupId);
        assertEquals("https://play.google.com/store/apps/details?id=com.norrivex.hero.immortal.blade",
                shadowOf(d.game).getNextStartedActivity().getDataString());
    }

    @Test
    public void remindersPostAtTenNoonSixAndNineOnly() throws Exception {
        GameDriver d = new GameDriver();
        d.frames(5);
        NotificationManager nm = d.game.getSystemService(NotificationManager.class);
        for (int h = 0; h < 24; h++) {
            atHour(h);
            nm.cancelAll();
            new FCMWorker(d.game, null).doWork();
            assertEquals("hour " + h, h == 10 || h == 12 || h == 18 || h == 21, shadowOf(nm).size() == 1);
        }
        atHour(12);
        new FCMWorker(d.game, null).doWork();
        assertEquals(d.game.getResources().getStringArray(R.array.strNotification)[5],
                shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void adsGrantTheGemsTheExpBoostAndTheBuffTheyOffer() throws Exception {
        GameDriver d = play();
        GameCanvas g = d.game.gameCanvas;
        MMain.heroLv = 20;
        MMain.EXP200PER_TIME = 0;
        Data.totItem[9] = 0;
        int exp = Data.adsWatched[8], buf = Data.adsWatched[13], gems = Data.totItem[0];
        hud(d, 3);
        settle(d);
        MyGameTest.tapRect(d, Menu.tabBtn, 0, 240);
        MyGameTest.tapRect(d, RES.rects[42], 0, 0);
        assertEquals(gems + Data.adGems, Data.totItem[0]);
        MyGameTest.tapRect(d, Menu.backBtn, 0, 0);
        hud(d, 5);
        settle(d);
        MyGameTest.tapRect(d, Menu.tabBtn, 0, 160);
        MyGameTest.tapRect(d, RES.rects[140], 320, 220);
        MyGameTest.tapRect(d, RES.rects[7], 0, 0);
        assertEquals(exp + 1, Data.adsWatched[8]);
        assertTrue(MMain.EXP200PER_TIME > 0);
        MMain.BUF_TIME[4] = 1;
        Data.bufOn[4] = false;
        d.tap(100, 400);
        MyGameTest.tapRect(d, Menu.tabBtn, 0, 320);
        MyGameTest.tapRect(d, RES.rects[140], 640, 0);
        MyGameTest.tapRect(d, RES.rects[7], 0, 0);
        assertEquals(buf + 1, Data.adsWatched[13]);
        assertTrue(Data.bufOn[4]);
    }

    @Test
    public void engineeringRefusesBuildsWithoutLevelsMaterialsGoldOrRoom() throws Exception {
        Engineering e = play().game.gameCanvas.engineerings[0];
        MMain.heroLv = 0;
        assertEquals(33, e.chkMake());
        MMain.heroLv = 5;
        MMain.ENGINEER_LV = 9;
        assertEquals(34, e.chkMake());
        MMain.ENGINEER_LV = 10;
        Data.totItem[14] = 1;
        Data.totItem[15] = 1;
        assertEquals(6, e.chkMake());
        Data.totItem[14] = 2;
        MMain.TOT_GOLD = 999;
        assertEquals(2, e.chkMake());
        Data.extraFlags[5] = 100;
        assertEquals(36, e.chkMake());
        assertEquals(0, e.makeProgress);
    }

    @Test
    public void skullDeviceGivesAHeroWithoutCostumeItsHeadBackWhenSpent() throws Exception {
        GameCanvas g = play().game.gameCanvas;
        Engineering e = g.engineerings[7];
        MMain.FACE_ID = MMain.HAIR_ID = -1;
        Data.extraFlags[12] = 1;
        e.chkSet();
        assertTrue(e.set());
        Sprite skull = g.hero.anim.sprHead0;
        e.reset();
        assertFalse(e.active);
        assertTrue(skull != g.hero.anim.sprHead0);
    }

    @Test
    public void timedRewardRules() throws Exception {
        GameDriver d = play();
        Menu m = d.game.gameCanvas.menu;
        MMain.TOT_DAILYCHK = 29;
        MMain.GET_HEROCLUB = false;
        MMain.DAILYCHKED_TIME = MMain.getCurTime() - 22 * 3600;
        assertFalse(m.isDDay(1));
        MMain.DAILYCHKED_TIME -= 3600;
        assertTrue(m.isDDay(1));
        assertFalse(m.isDDay(2));
        m.subState = 1;
        assertFalse(m.isDDay(1));
        MMain.GET_HEROCLUB = true;
        assertTrue(m.isDDay(1));

        int equip = Data.equipTot[5], pet = Data.totPet[11], fairy = Data.fairyTot[5];
        MMain.LAUNCHREWARD_CNT = 6;
        m.setLaunchReward(5);
        m.setLaunchReward(250);
        m.setLaunchReward(305);
        assertEquals(equip + 1, Data.equipTot[5]);
        assertEquals(pet + 1, Data.totPet[11]);
        assertEquals(fairy + 1, Data.fairyTot[5]);
        assertEquals(2, MMain.LAUNCHREWARD_CNT);

        atHour(11);
        MMain.heroLv = 20;
        MMain.TOT_MACHINECHIP = 0;
        MMain.RESET_MACHINETIME = MMain.getCurTime() - 100000;
        d.game.gameCanvas.frameCount2 = 999;
        assertTrue(d.until(() -> MMain.ON_LAUNCHREWARD && MMain.TOT_MACHINECHIP == MMain.MAX_MACHINECHIP, 30));
        assertEquals(-1, m.state);
    }
}
