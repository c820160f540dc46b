package com.norrivex.hero.immortal.blade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hero's menus: stats, skills, equipment, shop, inventory, runes and costume (jobs 8-12, 24, 28). */
@RunWith(RobolectricTestRunner.class)
public class HeroMenuJobsTest {
    private static int games;

    /** Game state is static and outlives a test: each game, here and after, starts as a first start. */
    @Before
    @After
    public void firstStart() {
        MMain.STAGE_NO = 0;
        MMain.heroLv = 0;
    }

    private static GameDriver start() throws Exception {
        return MyGameTest.startGame("Menu" + ++games);
    }

    /** Plays to the first stage as a level-30 hero and opens menu m by HUD button btn, or as the code does when btn is -1. */
    private static GameDriver open(int btn, int m) throws Exception {
        GameDriver d = start();
        GameCanvas g = d.game.gameCanvas;
        assertTrue(d.until(() -> g.gameState != 2, 900));
        MMain.heroLv = g.hero.level = 30;
        if (btn < 0) g.menu.setState((byte) m);
        else tap(d, RES.rects[14], btn % 5 * 100, btn / 5 * 90);
        assertEquals(m, g.menu.state);
        d.frames(15);
        return d;
    }

    private static void tap(GameDriver d, int[] r, float dx, float dy) {
        MyGameTest.tapRect(d, r, dx, dy);
    }

    @Test
    public void trainStatsPaysGoldForALevel() throws Exception {
        GameDriver d = open(0, 0);
        int lv = Data.statLv[1];
        float cost = MCanvas.getStatUpCost(1, lv);
        MMain.TOT_GOLD = cost + 5;
        tap(d, RES.rects[6], 0, 70);
        assertEquals(lv + 1, Data.statLv[1]);
        assertEquals(5, MMain.TOT_GOLD, 0);
        // a held row (the last, 70 below the one before) keeps raising its stat, each level paid as a tap's, until the
        // finger lifts
        int lv0 = Data.statLv[5];
        MMain.TOT_GOLD = 1e6f;
        float x = MCanvas.midX + RES.rects[6][0] + 120, y = MCanvas.midY + RES.rects[6][1] + 40 + 5 * 70;
        d.touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < 6; i++) d.touch(MotionEvent.ACTION_MOVE, x, y);
        assertTrue("held", d.until(() -> Data.statLv[5] > lv0 + 2, 30));
        float paid = 0;
        for (int l = lv0; l < Data.statLv[5]; l++) paid += MCanvas.getStatUpCost(5, l);
        assertEquals(1e6f - paid, MMain.TOT_GOLD, 1);
        d.touch(MotionEvent.ACTION_UP, x, y);
        int held = Data.statLv[5];
        float gold = MMain.TOT_GOLD;
        d.frames(10);
        assertEquals(held, Data.statLv[5]);
        assertEquals(gold, MMain.TOT_GOLD, 0);
        // a hold also ends where the finger lifts off its row (on the X, whose hint below level 25 keeps the menu
        // open) and when the menu closes under it (the back key)
        MMain.heroLv = 20;
        MMain.TOT_GOLD = 1e7f;
        GameCanvas g = d.game.gameCanvas;
        g.lvupHintShown = false;
        int[] b = Menu.backBtn;
        for (int key = 0; key < 2; key++) {
            int lv1 = Data.statLv[5];
            d.touch(MotionEvent.ACTION_DOWN, x, y);
            for (int i = 0; i < 6; i++) d.touch(MotionEvent.ACTION_MOVE, x, y);
            assertTrue(d.until(() -> Data.statLv[5] > lv1, 30));
            if (key == 1) d.back();
            d.touch(MotionEvent.ACTION_UP, key == 0 ? MCanvas.midX + b[0] + b[2] / 2f : x, key == 0 ? MCanvas.midY + b[1] + b[3] / 2f : y);
            assertEquals(-key, g.menu.state);
            d.frames(2);
            int raised = Data.statLv[5];
            float left = MMain.TOT_GOLD;
            d.frames(30);
            assertEquals(raised, Data.statLv[5]);
            assertEquals(left, MMain.TOT_GOLD, 0);
        }
    }

    /** Opens skill k's popup in menu 1 and presses its main button (Level Up, or Equip for a skill off the bar). */
    private static void pressSkill(GameDriver d, int k) {
        tap(d, RES.rects[8], k % 3 * 240, k / 3 * 180);
        d.frames(5);
        tap(d, RES.rects[7], 0, 0);
        d.frames(5);
    }

    @Test
    public void skillsOnTheBarLevelUpOnceUnlockedSwappedOnesTooAndTheResetGivesThePointsBack() throws Exception {
        GameDriver d = start();
        GameCanvas g = d.game.gameCanvas;
        assertTrue(d.until(() -> g.gameState != 2, 900));
        MMain.heroLv = g.hero.level = 7;
        Data.tutorialEnd[41] = 2; // the skill tutorial is done: its HUD button opens
        MMain.CUR_SKILLPOINT = MMain.TOT_SKILLPOINT = 2;
        tap(d, RES.rects[14], 100, 0);
        assertEquals(1, g.menu.state);
        d.frames(15);
        // skill 0 sits on the bar from the start and levels up with a point
        pressSkill(d, 0);
        assertEquals(1, g.hero.skills[0].level);
        assertEquals(1, MMain.CUR_SKILLPOINT);
        tap(d, Menu.backBtn, 0, 0);
        // skill 1 is on the bar but unlocks at level 8
        pressSkill(d, 1);
        assertEquals(0, g.hero.skills[1].level);
        assertEquals(1, MMain.CUR_SKILLPOINT);
        tap(d, Menu.backBtn, 0, 0);
        g.addEXP(g.hero.expNeeded);
        assertTrue("level 8 unlocks skill 1", d.until(() -> g.hero.skills[1].unlocked, 100));
        pressSkill(d, 1);
        assertEquals(1, g.hero.skills[1].level);
        assertEquals(0, MMain.CUR_SKILLPOINT);
        // without points a level-up is refused
        tap(d, RES.rects[7], 0, 0);
        assertEquals(1, g.hero.skills[1].level);
        tap(d, Menu.backBtn, 0, 0);
        // skill 6, unlocked off the bar, is swapped onto slot 2 and then levels up
        MMain.heroLv = g.hero.level = 50;
        assertTrue(g.hero.skills[6].chkUnlock(50));
        assertEquals(2, Data.skillSlot0[2]);
        pressSkill(d, 6);
        assertTrue("swap mode", g.menu.pop.skillPanelOpen);
        // bar 2's empty last slot takes it
        tap(d, RES.rects[99], 240, 0);
        tap(d, RES.rects[38], 5 * 110, 0);
        assertEquals(6, Data.skillSlot1[5]);
        assertTrue(d.until(() -> !g.menu.pop.skillPanelOpen, 30));
        pressSkill(d, 6);
        tap(d, RES.rects[99], 0, 0);
        tap(d, RES.rects[38], 220, 0);
        assertEquals(6, Data.skillSlot0[2]);
        tap(d, Menu.backBtn, 0, 0);
        MMain.CUR_SKILLPOINT = 1;
        tap(d, RES.rects[7], 0, 0);
        assertEquals(1, g.hero.skills[6].level);
        assertEquals(0, MMain.CUR_SKILLPOINT);
        tap(d, Menu.backBtn, 0, 0);
        // skill 7 unlocks onto bar 1; both bars come back from the save on the next start
        assertTrue(g.hero.skills[7].chkUnlock(54));
        GameDriver again = MyGameTest.restartAt(d, 54, false, false, false);
        GameCanvas h = again.game.gameCanvas;
        assertEquals(6, Data.skillSlot0[2]);
        assertEquals(7, Data.skillSlot1[Data.skillLinks[7]]);
        Data.skillSlot0[2] = 2;
        // the reset, as NPC 11 in the village offers it (runNpcTalk), gives the points back
        h.messageBox.setPopup(24, R.string.pop24, (byte) 1, 2500);
        Data.totItem[0] = 2500;
        again.frames(5);
        tap(again, RES.rects[5], 0, 0);
        assertEquals(0, h.hero.skills[0].level);
        assertEquals(2, MMain.CUR_SKILLPOINT);
        assertEquals(0, Data.totItem[0]);
    }

    @Test
    public void equipmentMergesEquipsUpgradesAndPreviewsTheSet() throws Exception {
        Data.equipTot[3] = 4;
        Data.equipLv[3] = 0;
        Data.equipTot[18 + 4] = 1;
        GameDriver d = open(2, 2);
        GameCanvas g = d.game.gameCanvas;
        System.arraycopy(new byte[] {0, 1, 2, 3, 4, 5}, 0, Data.equipNo, 0, 6);
        // a Shoes cell's box: HP, defense and skill defense lines
        tap(d, RES.rects[16], 4 * 130, 0);
        tap(d, RES.rects[9], 0, 0);
        assertTrue(g.menu.popOn);
        assertTrue(g.menu.pop.statLines[0] != null && g.menu.pop.statLines[1] != null && g.menu.pop.statLines[2] != null);
        d.back();
        tap(d, RES.rects[16], 0, 0);
        tap(d, RES.rects[9], 3 * 160, 0);
        tap(d, MenuPop.iconRes, 0, 0);
        d.frames(30);
        assertEquals(1, Data.equipTot[3]);
        assertEquals(1, Data.equipTot[4]);
        tap(d, MenuPop.costRes, 0, 0);
        assertEquals(3, Data.equipNo[0]);
        tap(d, RES.rects[10], 0, 0);
        Data.totItem[1] = g.menu.pop.upCost;
        tap(d, MenuPop.iconRes, 0, 0);
        assertEquals(1, Data.equipLv[3]);
        assertEquals(0, Data.totItem[1]);
        long now = SystemClock.uptimeMillis();
        int[] r = RES.rects[45];
        g.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                (MCanvas.midX + r[0] + 10) * MCanvas.dispW, (MCanvas.midY + r[1] + 10) * MCanvas.dispH, 0));
        assertTrue(g.equipSet.live);
        d.touch(MotionEvent.ACTION_UP, MCanvas.midX + r[0] + 10, MCanvas.midY + r[1] + 10);
        // another weapon equipped: once the menu is left the hero holds it and the set bonus is recounted
        d.back();
        tap(d, RES.rects[9], 4 * 160, 0);
        tap(d, MenuPop.costRes, 0, 0);
        assertEquals(4, Data.equipNo[0]);
        // and grade 4 in the second slot: with the fifth slot's, three pieces of set 4
        d.back();
        tap(d, RES.rects[16], 130, 0);
        tap(d, RES.rects[9], 4 * 160, 0);
        tap(d, MenuPop.costRes, 0, 0);
        assertEquals(4, Data.equipNo[1]);
        Bitmap weapon = MMain.getEquipImg(Data.equipNo)[0];
        assertFalse(weapon.sameAs(g.hero.anim.imgEquip[0]));
        byte[] sets = g.equipSet.setCounts;
        assertTrue(d.until(() -> {
            tap(d, Menu.backBtn, 0, 0);
            return g.menu.state == -1;
        }, 5));
        assertTrue("the new weapon drawn", d.until(() -> weapon.sameAs(g.hero.anim.imgEquip[0]), 20));
        assertTrue(g.equipSet.setCounts != sets);
        assertEquals(3, g.equipSet.setCounts[4]);
        int dodge = MCanvas.getHeroPassiveStat((byte) 4) + MCanvas.getEquipStat((byte) 3) + Data.setStats[4][1];
        assertTrue("the set's bonus", d.until(() -> g.hero.baseDodge == dodge, 20));
    }

    @Test
    public void shopChestCostsGemsAndAnUnpaidPurchaseGrantsNothing() throws Exception {
        GameDriver d = open(3, 3);
        GameCanvas g = d.game.gameCanvas;
        Data.totItem[0] = Data.chestCosts[0][0];
        tap(d, Menu.tabBtn, 0, 3 * 80);
        tap(d, RES.rects[42], 190, 0);
        assertEquals(Data.chestCosts[0][0], Data.totItem[0]);
        // cell 6's lot of Potion 1: its second button adds 40 for twice the price; too few gems change nothing
        tap(d, RES.rects[42], 190, 160);
        int potions = Data.totItem[5];
        Data.totItem[0] = 2 * Data.itemPrice[6] + Data.chestCosts[0][0];
        tap(d, RES.rects[43], 180, 0);
        assertEquals(potions + 40, Data.totItem[5]);
        assertEquals(Data.chestCosts[0][0], Data.totItem[0]);
        tap(d, RES.rects[43], 180, 0);
        assertEquals(potions + 40, Data.totItem[5]);
        d.back();
        // the Chests tab (Lv.40): package 7, two rows down, shows its price on the button
        MMain.heroLv = g.hero.level = 40;
        tap(d, Menu.tabBtn, 0, 4 * 80);
        d.drag(640, 650, 640, 300);
        assertTrue(d.until(() -> g.menu.scrSpeed == 0 && g.menu.scrY == -830, 100));
        d.tap(400, 290); // at the list's end package 7's row shows its lower edge under the list's top
        assertEquals(9, g.menu.box.boxType);
        d.frames(30);
        assertTrue(d.texts().contains(Data.texts[10]));
        tap(d, Menu.tabBtn, 0, 0);
        assertTrue(d.until(() -> g.menu.box.state == 1, 200));
        // the 500-gem chest gives five pieces and the summon level's bonus
        int summoned = MMain.TOT_SUMMONEQUIP;
        Data.totItem[0] = Data.chestCosts[0][1];
        tap(d, RES.rects[17], 0, 100);
        assertEquals(0, Data.totItem[0]);
        assertEquals(summoned + 5 + Data.summonBonus[g.menu.summonLevel], MMain.TOT_SUMMONEQUIP);
    }

    @Test
    public void paidMountPurchaseBuildsTheRider() throws Exception {
        Data.totRider[0] = 0;
        MMain.RIDER_NO = -1;
        GameDriver d = open(-1, 14);
        GameCanvas g = d.game.gameCanvas;
        d.game.mBillingManager.paid = true;
        tap(d, Menu.tabBtn, 0, 80);
        tap(d, RES.rects[49], 0, 0);
        assertEquals(1, Data.totRider[0]);
        assertEquals(0, MMain.RIDER_NO);
        assertTrue(d.until(() -> g.messageBox.popupId == 28, 200));
    }

    @Test
    public void inventoryEquipsAndLevelsAPet() throws Exception {
        Data.totPet[0] = 1;
        Data.petLv[0] = 0;
        MMain.PET_NO = -1;
        GameDriver d = open(-1, 4);
        GameCanvas g = d.game.gameCanvas;
        tap(d, RES.rects[140], 0, 0);
        tap(d, MenuPop.costRes, 0, 0);
        assertEquals(0, MMain.PET_NO);
        Data.totItem[10 + g.menu.pop.selItem] = g.menu.pop.upCost;
        tap(d, MenuPop.iconRes, 0, 0);
        assertEquals(1, Data.petLv[0]);
        assertEquals(0, Data.totItem[10 + g.menu.pop.selItem]);
    }

    @Test
    public void runesCraftLevelUpPickInBattleAndReset() throws Exception {
        Data.runePoints[1] = 0;
        GameDriver d = open(-1, 15);
        GameCanvas g = d.game.gameCanvas;
        assertEquals("a new game's stones", 2, Data.runePoints[1]);
        Data.totItem[0] = CONST.CRTRUNE_COST - 1;
        tap(d, RES.rects[106], 0, 0);
        assertTrue("too few gems start nothing", MMain.RUNE_CRTSTATE != CONST.RUNECRAFT_ING);
        Data.totItem[0] = CONST.CRTRUNE_COST + 3000;
        tap(d, RES.rects[106], 0, 0);
        assertEquals(CONST.RUNECRAFT_ING, MMain.RUNE_CRTSTATE);
        assertEquals("the craft's price is paid", 3000, Data.totItem[0]);
        tap(d, RES.rects[5], 0, 0);
        int crafted = MMain.TOT_CRAFTRUNE;
        tap(d, RES.rects[106], 0, 0);
        assertEquals(crafted + 1, MMain.TOT_CRAFTRUNE);
        Data.runePoints[0] = 0;
        Data.runePoints[1] = 1;
        tap(d, RES.rects[105], 0, 0);
        tap(d, RES.rects[105], 0, 0);
        assertEquals(1, g.runes[0].level);
        assertEquals("its effect takes the new level", 1, Data.runeLevels[0]);
        // the stones owned and spent come back on a new start over the record that the level-up saved
        byte[] stones = Data.runePoints.clone();
        d.stop();
        d.frames(3);
        java.util.Arrays.fill(Data.runePoints, (byte) 0);
        d = new GameDriver();
        MyGameTest.enter(d, 320);
        g = d.game.gameCanvas;
        assertArrayEquals(stones, Data.runePoints);
        assertEquals(1, Data.runePoints[0]);
        g.menu.setState((byte) 26);
        tap(d, RES.rects[76], 0, 0);
        assertEquals(2, g.runes[0].level);
        g.menu.setState((byte) 15);
        d.frames(15);
        tap(d, RES.rects[108], 0, 0);
        tap(d, RES.rects[5], 0, 0);
        assertEquals(0, Data.runePoints[0]);
        assertEquals(0, Data.savedSlots[0]);
        assertEquals(0, Data.totItem[0]);
    }

    @Test
    public void costumeGetsHairAndFaceByAdAndWearsThem() throws Exception {
        GameDriver d = open(-1, 19);
        Hero h = d.game.gameCanvas.hero;
        tap(d, RES.rects[73], 0, 0);
        tap(d, RES.rects[142], 0, 0);
        tap(d, RES.rects[74], 0, 0);
        tap(d, RES.rects[142], 0, 0);
        tap(d, RES.rects[47], 0, 0);
        assertEquals(0, MMain.HAIR_ID);
        assertEquals(0, MMain.FACE_ID);
        assertEquals(-1, d.game.gameCanvas.menu.state);
        // hair 0 adds its bonus to the walking speed (a step's length), face 0 its percent to accuracy
        int acc = h.baseDefense + h.baseCrit + d.game.gameCanvas.equipSet.bonusValues[0];
        assertEquals((int) (acc + MMain.getPercentFloat(acc, Data.costumeBase[9], 100.0F)), h.baseAccuracy);
        d.touch(MotionEvent.ACTION_DOWN, 300, 550);
        assertTrue("a faster step", d.until(() -> {
            if (h.state != 1) d.touch(MotionEvent.ACTION_MOVE, 400, 550);
            return h.state == 1 && h.moveDx == (int) MMain.gecenterXYbyAngle(h.curAngle, h.speed + Data.costumeBase[0], 0);
        }, 30));
    }

    @Test
    public void levelUpsAreRefusedWithoutPaymentAndAtTheTop() throws Exception {
        GameDriver d = start();
        Menu m = d.game.gameCanvas.menu;
        Data.statLv[2] = 2;
        float cost = MCanvas.getStatUpCost(2, 2);
        assertTrue(cost > MCanvas.getStatUpCost(2, 1));
        MMain.TOT_GOLD = cost - 1;
        assertEquals(CONST.RESULT_NOMONEY, m.canLvup((byte) 0, 2, true));
        assertEquals(2, Data.statLv[2]);
        assertEquals(cost - 1, MMain.TOT_GOLD, 0);
        Data.statLv[2] = Data.statMaxLv[2] - 1;
        MMain.TOT_GOLD = 1e9f;
        assertEquals(CONST.RESULT_MAX, m.canLvup((byte) 0, 2, true));

        Skill s = d.game.gameCanvas.hero.skills[1];
        s.unlocked = false;
        assertEquals(CONST.RESULT_LOWLV, m.canLvup((byte) 1, 1, true));
        s.unlocked = true;
        MMain.CUR_SKILLPOINT = 0;
        assertEquals(CONST.RESULT_NOPOINT, m.canLvup((byte) 1, 1, true));
        MMain.CUR_SKILLPOINT = 1;
        s.level = CONST.SKILL_MAXLV - 1;
        assertEquals(CONST.RESULT_MAX, m.canLvup((byte) 1, 1, true));

        m.setState(CONST.MENU_EQUIP);
        Data.equipTot[5] = 2;
        Data.equipLv[5] = 0;
        Data.totItem[1] = 0;
        m.setPop(true, (byte) 5);
        assertEquals(CONST.RESULT_NOSTONE, m.canLvup((byte) 2, 5, true));
        assertEquals(CONST.RESULT_NOTENOUGH, m.canUpgrade((byte) 5, false));
        Data.equipLv[5] = 29;
        m.setPop(true, (byte) 5);
        assertEquals(CONST.RESULT_MAX, m.canLvup((byte) 2, 5, true));
        Data.equipTot[17] = 3;
        m.setPop(true, (byte) 17);
        assertEquals(CONST.RESULT_LASTGRADE, m.canUpgrade((byte) 17, false));
    }
}
