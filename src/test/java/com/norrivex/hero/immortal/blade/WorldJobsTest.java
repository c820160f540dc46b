package com.norrivex.hero.immortal.blade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import gameserver.GameServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quests, missions and pass, world map, help, arena and duel, raid, dungeon and monster book. */
@RunWith(RobolectricTestRunner.class)
public class WorldJobsTest {
    private static int runs;
    private static GameDriver last;

    /**
     * A first start played to stage 1 (the previous game stopped, the statics its loading screen reads reset,
     * a name the server has not seen); village > 0 then moves to the village in that mode.
     */
    private static GameDriver play(int lv, int village) throws Exception {
        if (last != null) last.stop();
        Thread.sleep(200);
        MMain.STAGE_NO = 0;
        MMain.heroLv = 0;
        GameDriver d = last = MyGameTest.startGame("World" + ++runs);
        GameCanvas g = d.game.gameCanvas;
        assertTrue(d.until(() -> g.gameState != 2, 900));
        MMain.heroLv = lv;
        if (village > 0) village(d, village);
        return d;
    }

    /** Moves to the village, entering from side, and waits for its banner to end. */
    private static void village(GameDriver d, int side) {
        GameCanvas g = d.game.gameCanvas;
        g.moveStage(0, (byte) side);
        moved(d, 0);
        assertTrue(d.until(() -> g.bannerTimer <= 0 && g.cooldownTimer <= 0, 900));
    }

    /** Taps the HUD button of menu type t, with all rows shown. */
    private static void hud(GameDriver d, int t) {
        d.game.gameCanvas.menuBtnCnt = 25;
        int b = 0;
        while (Data.menuOrder[b] != t) b++;
        tap(d, RES.rects[14], b % 5 * 100, b / 5 * 90);
    }

    private static void tap(GameDriver d, int[] r, float dx, float dy) {
        MyGameTest.tapRect(d, r, dx, dy);
        d.frames(12);
    }

    /**
     * Scrolls the village (moveCam, as a walk does) to bring NPC n into view, then taps a point of it that no NPC
     * before it covers, once there is one (npcs 4 and 5 start on one spot, and npc 5 walks).
     */
    private static void tapNpc(GameDriver d, int n) {
        GameCanvas g = d.game.gameCanvas;
        Rect b = g.npcs[n].bounds;
        g.moveCam(b.centerX() - 400, b.centerY() - 300);
        d.frames(3);
        int[] p = new int[2];
        assertTrue(d.until(() -> {
            for (p[1] = b.bottom - 10; p[1] > b.top; p[1] -= 20) for (p[0] = b.left + 10; p[0] < b.right; p[0] += 20) {
                boolean covered = false;
                for (int k = 0; k < n; k++) covered |= g.npcs[k] != null && g.npcs[k].bounds.contains(p[0], p[1]);
                if (!covered) return true;
            }
            return false;
        }, 900));
        d.tap(p[0], p[1]);
        d.frames(5);
    }

    private static void moved(GameDriver d, int stage) {
        GameCanvas g = d.game.gameCanvas;
        assertTrue(d.until(() -> g.stageIdx == stage && g.gameState != 2, 1200));
    }

    /** Hero h falls to a killing hit, hit again after a dodge (its chance rises with the dodge a set gives), till end holds. */
    private static boolean fall(GameDriver d, Hero h, java.util.function.BooleanSupplier end) {
        return d.until(() -> {
            if (h.state != 3) h.initHit(1e9f, false);
            return end.getAsBoolean();
        }, 120);
    }

    /** Taps NPC n unless its quest dialog opened itself, then the dialog's end button: its quest goes one step on. */
    private static void talk(GameDriver d, int n) {
        if (!d.until(() -> d.game.gameCanvas.npcs[n].state == 2, 20)) tapNpc(d, n);
        tap(d, RES.rects[145], -160, 0);
    }

    /** Whether a paint of npc draws image. */
    private static boolean draws(Npc npc, Bitmap image) {
        boolean[] drawn = {false};
        npc.draw(new Canvas(Bitmap.createBitmap(MMain.scrW2, MMain.scrH2, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap b, float x, float y, Paint paint) {
                drawn[0] |= b == image;
            }
        });
        return drawn[0];
    }

    @Test
    public void questsPayGemsAndTheVillageChainGivesTalkItemHuntAndDuelQuests() throws Exception {
        Data.talkFlags[0] = 0;
        Data.questState[37] = 0; // npc 3's quest 37 not offered: the dungeon test's first relic sets this slot too
        GameDriver d = play(20, 4);
        GameCanvas g = d.game.gameCanvas;
        // npc 3's marker shows until its welcome is heard; the welcome types out while it holds the game
        assertTrue(draws(g.npcs[3], MCanvas.globalImg[8]));
        tapNpc(d, 3);
        assertEquals(1, Data.talkFlags[0]);
        assertFalse(draws(g.npcs[3], MCanvas.globalImg[8]));
        String welcome = g.messageBox.getString(R.string.npc9);
        assertTrue("the welcome drawn", d.until(() -> String.join("", d.texts()).contains(welcome), 100));
        assertTrue(d.until(() -> g.cooldownTimer == 0, 300));
        assertFalse(String.join("", d.texts()).contains(welcome.substring(0, 8)));
        MMain.STAGE_NO = 5;
        Data.questProgress[0] = Data.questGoals[0];
        int gems = Data.totItem[0];
        hud(d, 6);
        assertEquals(5, g.menu.state);
        tap(d, RES.rects[21], 0, 0);
        assertEquals(0, Data.questProgress[0]);
        assertTrue(Data.totItem[0] > gems);
        gems = Data.totItem[0];
        Data.subQuestProgress[1] = 10;
        tap(d, Menu.tabBtn, 0, 160);
        tap(d, RES.rects[21], 0, 120);
        assertEquals(-1, Data.subQuestProgress[1]);
        assertTrue(Data.totItem[0] > gems);
        tap(d, Menu.backBtn, 0, 0);
        // quest 0: npc 1 sends the hero to npc 0 and takes the answer back
        assertEquals(4, g.quests[0].kind);
        talk(d, 1);
        assertEquals(3, g.quests[0].status);
        tap(d, Menu.backBtn, 0, 0);
        talk(d, 0);
        talk(d, 1);
        assertEquals(5, g.quests[0].status);
        gems = Data.totItem[0];
        tap(d, RES.rects[21], 0, 0);
        assertEquals(6, Data.questState[0]);
        assertEquals("below 1000 paid at once, with the bonus the claim adds", gems + shown(g, 0), Data.totItem[0]);
        tap(d, Menu.backBtn, 0, 0);
        // quest 1: reach stage 2
        assertEquals(5, g.quests[1].kind);
        talk(d, 1);
        tap(d, Menu.backBtn, 0, 0);
        g.moveStage(2, (byte) 4);
        moved(d, 2);
        assertTrue(d.until(() -> Data.questState[1] == 5 && g.menu.state == 5, 30));
        gems = Data.totItem[0];
        tap(d, RES.rects[21], 0, 120);
        assertEquals("from 1000 popup 70 asks first", 70, g.messageBox.popupId);
        tap(d, RES.rects[5], 320, 0);
        assertEquals("the amount that popup 70 shows", gems + shown(g, 1), Data.totItem[0]);
        assertTrue(g.quests[1].rewardId >= 1000);
        tap(d, Menu.backBtn, 0, 0);
        // the quest's step shows at the top once its menu closes, for alarmShow's span
        String step = g.alarmText;
        assertTrue(g.alarmShow > 0 && d.texts().contains(step));
        assertTrue(d.until(() -> g.alarmShow == 0, 200));
        assertFalse(d.texts().contains(step));
        village(d, 4);
        // quest 4: the boss of stage 4
        assertEquals(3, g.quests[4].kind);
        talk(d, 1);
        tap(d, Menu.backBtn, 0, 0);
        // a boss stage first shows its boss's tip, which a tap closes
        g.moveStage(4, (byte) 4);
        d.tap(MCanvas.midX, MCanvas.midY);
        moved(d, 4);
        d.frames(10);
        assertEquals(3, g.quests[4].status);
        assertTrue(d.until(() -> g.monsters[0].live && g.monsters[0].monId == 100, 300));
        g.monsters[0].initHit(1e9f);
        assertTrue(d.until(() -> g.quests[4].status == 5, 300));
        // the clear plays out, then a new area's map opens
        assertTrue(d.until(() -> g.bossClearFlag == 0 && !g.menu.mapBusy, 300));
        if (g.menu.state == 7) d.back();
        village(d, 4);
        // quest 5: the duel with npc 5, and the chain goes on
        assertEquals(6, g.quests[5].kind);
        talk(d, 5);
        moved(d, 200);
        assertEquals(7, g.gameState);
        assertTrue(d.until(() -> g.pvpPhase == 1, 300));
        // the rival has the player's dodge (with the set's bonus)
        assertTrue("the rival's fall wins the duel", fall(d, g.heroes[0], () -> MMain.SOLDIER_NO == 1));
        assertEquals(5, Data.questState[5]);
        MyGameTest.ok(d, 15);
        moved(d, 0);
        d.frames(10);
        assertEquals(1, g.quests[6].status);
        // quest 6: the item that the first gem stone from stage 5 on gives, claimed through popup 70's ad
        assertEquals(1, g.quests[6].kind);
        talk(d, 1);
        tap(d, Menu.backBtn, 0, 0);
        g.moveStage(6, (byte) 4);
        moved(d, 6);
        Stone stone = g.stones[1];
        // the hero strikes the stone, fighting on his own or walked to it with the stick
        if (MMain.ON_AUTO) MyGameTest.tapRect(d, RES.rects[30], 0, 0);
        d.touch(MotionEvent.ACTION_DOWN, 300, 550);
        for (int i = 0; i < 40 && stone.active && Math.hypot(stone.x - g.hero.posX, stone.y - 20 - g.hero.posY) > 100; i++) {
            float dx = stone.x - g.hero.posX, dy = stone.y - 20 - g.hero.posY, n = (float) Math.hypot(dx, dy);
            d.touch(MotionEvent.ACTION_MOVE, 300 + 100 * dx / n, 550 + 100 * dy / n);
            d.frames(8);
        }
        d.touch(MotionEvent.ACTION_UP, 300, 550);
        for (int i = 0; i < 5 && stone.active; i++) tap(d, RES.rects[1], 0, 0);
        assertFalse(stone.active);
        assertEquals("the stone gave the item", 4, g.quests[6].status);
        // the next stage gets a stone once the hunt has run the stones' wait down (5000 ticks, cut short)
        g.stoneTimer = 30;
        assertTrue(d.until(() -> g.stoneTimer == 0, 40));
        g.moveStage(7, (byte) 4);
        moved(d, 7);
        assertTrue("another gem stone", g.stones[1].active);
        village(d, 4);
        talk(d, 1);
        assertEquals(5, g.quests[6].status);
        d.drag(MCanvas.midX, MCanvas.midY + 250, MCanvas.midX, MCanvas.midY - 250);
        d.frames(30);
        gems = Data.totItem[0];
        tap(d, RES.rects[21], 0, 6 * 120 + g.menu.scrY);
        assertEquals(70, g.messageBox.popupId);
        tap(d, RES.rects[5], 0, 0);
        assertEquals("the ad doubles what popup 70 shows", gems + 2 * shown(g, 6), Data.totItem[0]);
        assertEquals(6, Data.questState[6]);
    }

    /** The amount that the claim of quest q shows: its reward and the item2 bonus. */
    private static int shown(GameCanvas g, int q) {
        int reward = g.quests[q].rewardId;
        return reward + MMain.getPercent(reward, MMain.getItem2Data(5, (byte) 2, Data.goblinItems[5]), 100);
    }

    @Test
    public void passTiersPayTheirRewardsAndAFinishedMissionStartsOver() throws Exception {
        GameDriver d = play(30, 0);
        MMain.CUR_KILLMON = 1000;
        MMain.MISSIONSTART_TIME = MMain.getCurTime() - 86400;
        int gems = Data.totItem[0];
        hud(d, 7);
        assertEquals(6, d.game.gameCanvas.menu.state);
        tap(d, RES.rects[24], 0, 0);
        assertEquals(gems + Data.passRewards[1][0], Data.totItem[0]);
        assertEquals(1, Data.passClaimed[0]);
        tap(d, RES.rects[24], 480, 0);
        assertEquals(0, Data.passClaimed[2]);
        tap(d, RES.rects[88], 0, 0);
        assertEquals(0, MMain.CUR_KILLMON);
        assertEquals(0, Data.passClaimed[0]);
    }

    @Test
    public void theWorldMapTravelsToAReachedStage() throws Exception {
        GameDriver d = play(30, 0);
        MMain.STAGE_NO = 3;
        hud(d, 8);
        assertEquals(7, d.game.gameCanvas.menu.state);
        tap(d, new int[] {20, -100, 240, 140}, 0, 0);
        moved(d, 3);
    }

    @Test
    public void helpScrollsAndSwitchesPages() throws Exception {
        GameDriver d = play(30, 0);
        Menu m = d.game.gameCanvas.menu;
        hud(d, 9);
        assertEquals(8, m.state);
        d.drag(640, 600, 640, 400);
        d.drag(640, 600, 640, 400);
        d.frames(20);
        assertTrue(m.scrY < 0);
        tap(d, Menu.tabBtn, 0, 160);
        assertEquals(2, m.subState);
        tap(d, Menu.backBtn, 0, 0);
        assertEquals(-1, m.state);
    }

    /**
     * Rolls in the arena, opened from the HUD with the auto-battle rows on, against the stand-in's
     * rival, and fights: with attack, ATK while the rival is in reach and the stick toward it
     * otherwise, the hero made sturdy so that the taps alone decide; without, the hero walks up to
     * the rival at low health (from the start place at x 200 the rival does not always close in).
     */
    private static void fight(GameDriver d, String rival, boolean attack) throws Exception {
        GameCanvas g = d.game.gameCanvas;
        new java.net.URL(GameDriver.server.baseUrl() + "setinfo?id=r&name=Rival&" + rival).openStream().close();
        tap(d, RES.rects[14], 400, 0);
        assertTrue(g.autoBattle);
        tap(d, RES.rects[14], 0, 180);
        assertEquals(9, g.menu.state);
        MyGameTest.tapRect(d, RES.rects[60], 0, 0);
        assertTrue(g.diceTimer > 0);
        moved(d, 200);
        assertEquals(4, g.gameState);
        assertEquals("Rival", g.heroes[0].name);
        assertTrue("the arena's own controls", !g.autoBattle && g.menuBtnCnt == 5);
        assertTrue(d.until(() -> g.pvpPhase == 1, 300));
        Hero r = g.heroes[0];
        float full = r.mHp;
        g.hero.mHp = attack ? (g.hero.maxHp = 1e6f) : 40;
        boolean held = false;
        for (int i = 0; i < 900 && g.pvpPhase == 1; i++) {
            if (g.atkCheck(g.hero, r)) {
                if (held) d.touch(MotionEvent.ACTION_UP, 300, 550);
                held = false;
                if (attack) MyGameTest.tapRect(d, RES.rects[1], 0, 0);
                else d.frames(1);
            } else {
                if (!held) d.touch(MotionEvent.ACTION_DOWN, 300, 550);
                held = true;
                double a = Math.atan2(r.posY - g.hero.posY, r.posX - g.hero.posX);
                d.touch(MotionEvent.ACTION_MOVE, 300 + (float) Math.cos(a) * 100, 550 + (float) Math.sin(a) * 100);
            }
        }
        if (held) d.touch(MotionEvent.ACTION_UP, 300, 550);
        assertTrue(d.until(() -> g.fireOffset > 0, 1900));
        assertTrue("ATK taps hit the rival", !attack || r.mHp < full);
    }

    @Test
    public void theArenaRollsFightsARivalTradesScoreForAGloveAndEquipsIt() throws Exception {
        if (GameDriver.server != null) GameDriver.server.stop();
        GameDriver.server = null; // a fresh stand-in keeps only the rival
        GameDriver d = last = MyGameTest.restartAt(play(60, 0), 60, false, false, false);
        GameCanvas g = d.game.gameCanvas;
        // every start from level 20 on opens the offline reward first
        assertTrue(d.until(() -> g.menu.state == 24, 300));
        MyGameTest.tapRect(d, RES.rects[110], 0, 0);
        // level 60 without stats: stage 5's monsters fell the hero in the time a loaded machine takes to open the arena
        g.hero.mHp = 1e6f;
        MMain.ARENA_SCORE = 150;
        int wins = MMain.ARENA_WIN;
        fight(d, "lv=1&equip0=1", true);
        assertEquals(wins + 1, MMain.ARENA_WIN);
        assertEquals(180, MMain.ARENA_SCORE);
        moved(d, 0);
        int losses = MMain.ARENA_LOSE;
        fight(d, "lv=999&equip0=0", false);
        assertEquals(losses + 1, MMain.ARENA_LOSE);
        assertEquals(170, MMain.ARENA_SCORE);
        moved(d, 0);
        hud(d, 10);
        tap(d, Menu.tabBtn, 0, 80);
        tap(d, RES.rects[21], 0, 0);
        assertEquals(25, g.messageBox.popupId);
        tap(d, RES.rects[5], 0, 0);
        assertEquals(70, MMain.ARENA_SCORE);
        assertEquals(1, Data.gloveTot[0]);
        tap(d, RES.rects[21], 0, 0);
        assertTrue(g.menu.popOn);
        tap(d, RES.rects[37], 0, 0);
        assertEquals(0, MMain.GLOVE_NO);
    }

    /** Presses back, in a raid, until it raises popup 49: a first press may close a popup that the raid opened. */
    private static void backTo49(GameDriver d) {
        MString box = d.game.gameCanvas.messageBox;
        assertTrue(d.until(() -> {
            if (box.popupId != 49) d.back();
            return box.popupId == 49;
        }, 30));
    }

    @Test
    public void aRaidIsJoinedWithAKeyEnteredAndTheKeyComesBack() throws Exception {
        GameServer others = GameDriver.server;
        GameDriver.server = null; // alone on a fresh stand-in
        GameDriver d = play(200, 0);
        GameCanvas g = d.game.gameCanvas;
        MMain.TOT_RADEKEY = 3;
        MMain.RADEKEY_RESETTIME = MMain.getCurTime();
        MMain.CUR_RADE = 3;
        g.radeDamage[0] = 500;
        hud(d, 11);
        assertEquals(10, g.menu.state);
        tap(d, RES.rects[98], 0, 330);
        moved(d, 303);
        assertEquals(5, g.gameState);
        assertEquals(2, MMain.TOT_RADEKEY);
        assertEquals("the damage board starts at zero", 0, g.radeDamage[0], 0);
        for (int i = 16; i < 20; i++) assertTrue("four allies", g.heroes[i].alive);
        g.heroes[16].initHit(1e9f, false);
        assertTrue(d.until(() -> g.heroes[16].state == -1, 60));
        assertTrue("an ally's fall doesn't end the raid", g.radeState != 2);
        backTo49(d);
        tap(d, RES.rects[5], 320, 0);
        assertTrue("Cancel goes on with the raid", !g.messageBox.popupVisible && g.radeState == 1 && g.gameState == 5);
        MMain.RADEKEY_RESETTIME -= 1800;
        d.frames(3);
        assertEquals(3, MMain.TOT_RADEKEY);
        Mon boss = g.monsters[0];
        g.radeDamage[0] = 1e12f; // the hero tops the damage board
        assertTrue("the boss comes and falls to a hit", d.until(() -> boss.hp <= 0
                || boss.live && g.hitAllCheck(g.hero, boss.bodyRect, 1e12f), 120));
        // setRadeEnd sets radeState first and the place's chips (ending with slot 4's -1) after it
        assertTrue("the boss's fall wins it", d.until(() -> g.radeState == 2 && g.isBossStage && g.itemIds[4] == -1, 120));
        int place = g.effectCount, chip = g.itemIds[place], chips = Data.equipTot[chip], gems = Data.totItem[0];
        tap(d, RES.rects[25], 0, 0);
        assertEquals("OK pays the board's figure for the place", gems + Data.raidGemTable[3][place], Data.totItem[0]);
        assertEquals("and gives the place's chip after a win", chips + 1, Data.equipTot[chip]);
        // another raid: the back key's popup 49 quits the game by its Quit
        assertTrue("back from the raid", d.until(() -> g.gameState != 5 && g.gameState != 2, 900));
        MMain.CUR_RADE = 3;
        hud(d, 11);
        tap(d, RES.rects[98], 0, 330);
        assertTrue(d.until(() -> g.gameState == 5 && g.radeState == 1, 1200));
        backTo49(d);
        BattleJobsTest.quits(d, () -> MyGameTest.tapRect(d, RES.rects[5], 0, 0));
        d.stop();
        GameDriver.server.stop();
        GameDriver.server = others;
    }

    @Test
    public void theDungeonNpcTakesATicketAndEntersTheDungeon() throws Exception {
        GameDriver d = play(149, 5);
        GameCanvas g = d.game.gameCanvas;
        Data.totItem[3] = 3;
        MMain.TOT_DUNGEONCLEAR = 0;
        // the first relic's popup (once a game, at a random kill) would take the back key or hold off popup 53
        Data.questState[37] = 1;
        tapNpc(d, 10);
        assertEquals(11, g.messageBox.popupId);
        tap(d, RES.rects[5], 0, 0);
        moved(d, 100);
        assertEquals(6, g.gameState);
        assertEquals(2, Data.totItem[3]);
        float gold = MMain.TOT_GOLD, gems = Data.totItem[0];
        // a kill with killCount at 101 reads the floor's stage power, then pays its gold
        g.killCount = 101;
        // the hero, made sturdy, stands by a live monster at its last HP, facing it, and hits it with ATK
        g.hero.mHp = g.hero.maxHp = 1e6f;
        Mon m = null;
        for (Mon n : g.monsters) if (m == null && n != null && n.live) m = n;
        m.hp = 1;
        Mon target = m;
        assertTrue("ATK kills the monster, which pays", d.until(() -> {
            g.hero.posX = target.posX + (g.hero.facingDir == 0 ? -50 : 50);
            g.hero.posY = target.posY;
            MyGameTest.tapRect(d, RES.rects[1], 0, 0);
            return g.bufScale > 0;
        }, 300));
        // the floor's exit opens when its monsters are all down, not before
        walkUp(d);
        assertEquals(100, g.stageIdx);
        for (Mon n : g.monsters) if (n != null && n.live) n.initDie();
        assertTrue(d.until(() -> g.menu.state == 26, 300));
        assertEquals("the result counts the gold the kills paid", MMain.TOT_GOLD - gold, g.bufScale, 0.5f);
        // and the 15 to 19 gems of each kill; a dropped gem item (one, at most two a kill) isn't counted
        float paid = Data.totItem[0] - gems;
        assertTrue("and their gems", g.equipScale >= 15 && g.equipScale <= paid && g.equipScale >= paid - 10);
        d.back();
        walkUp(d);
        moved(d, 101);
        assertEquals(2, MMain.DUNGEON_STAGE);
        assertTrue(g.monsters[0].live);
        // a fall on floor 2 ends the run with its result, whose OK records the floor reached
        assertTrue(fall(d, g.hero, () -> g.dungeonClear == 1));
        MyGameTest.tapRect(d, RES.rects[47], 0, 0);
        moved(d, 0);
        assertEquals(2, MMain.TOT_DUNGEONCLEAR);
        // a fall's result left by the back key's popup 23 records nothing, and the next run starts without it
        tapNpc(d, 10);
        tap(d, RES.rects[5], 0, 0);
        moved(d, 100);
        assertTrue(fall(d, g.hero, () -> g.dungeonClear == 1));
        d.back();
        assertEquals(23, g.messageBox.popupId);
        tap(d, RES.rects[5], 0, 0);
        moved(d, 0);
        assertEquals(2, MMain.TOT_DUNGEONCLEAR);
        tapNpc(d, 10);
        tap(d, RES.rects[5], 0, 0);
        moved(d, 100);
        assertEquals(0, g.dungeonClear);
        assertTrue(g.monsters[0].live);
        // floor 25 has no exit: its mid-boss's fall raises popup 53, whose OK shows the result, whose OK records the floor
        g.moveStage(124, (byte) 4);
        moved(d, 124);
        for (Mon n : g.monsters) if (n != null && n.live) n.initDie();
        assertTrue(d.until(() -> g.messageBox.popupId == 53, 300));
        d.frames(5);
        MyGameTest.tapRect(d, RES.rects[5], 160, 0);
        assertEquals(1, g.dungeonClear);
        MyGameTest.tapRect(d, RES.rects[47], 0, 0);
        moved(d, 0);
        assertEquals(25, MMain.TOT_DUNGEONCLEAR);
    }

    /** Walks the hero, put at the top middle of the screen, up by the stick once it steers (a menu settled). */
    private static void walkUp(GameDriver d) {
        GameCanvas g = d.game.gameCanvas;
        d.until(() -> g.menu.state == -1 && g.menu.openCnt > 10, 100);
        g.hero.posX = MCanvas.midX;
        g.hero.posY = 205;
        // the stick moves again until the hero walks, or the floor's change began at once, so that a walk the stick
        // didn't start fails here and not at the next floor
        int stage = g.stageIdx;
        d.touch(MotionEvent.ACTION_DOWN, 300, 550);
        assertTrue("a held stick walks", d.until(() -> {
            d.touch(MotionEvent.ACTION_MOVE, 300, 450);
            return g.hero.state == 1 || g.gameState == 2 || g.stageIdx != stage;
        }, 30));
        d.frames(30);
        d.touch(MotionEvent.ACTION_UP, 300, 450);
    }

    @Test
    public void theMonsterBookShowsABossEntry() throws Exception {
        GameDriver d = play(30, 0);
        Menu m = d.game.gameCanvas.menu;
        hud(d, 14);
        assertEquals(13, m.state);
        tap(d, Menu.tabBtn, 0, 160);
        assertEquals(CONST.TOT_BOSSMON + CONST.TOT_RADEDUNGEON, m.infoCnt);
        tap(d, RES.rects[35], 210, 0);
        assertTrue(m.popOn);
        assertEquals(101, m.pop.monIdx);
        assertEquals(MCanvas.getMonData(101, (byte) 1), m.pop.monLevel);
    }

    @Test
    public void stageEntryRules() throws Exception {
        GameDriver d = last = new GameDriver();
        d.frames(3);
        GameCanvas g = d.game.gameCanvas;
        MMain.STAGE_NO = 3;
        MMain.heroLv = 0;
        MMain.BATTLE_STAT = 0;
        Data.bossClear[2] = 0;
        assertEquals(0, g.canEnter(0) + g.canEnter(100) + g.canEnter(3));
        assertEquals(10, g.canEnter(6));
        assertEquals(35, g.canEnter(53));
        MMain.BATTLE_STAT = 1e9f;
        assertEquals(11, g.canEnter(5));
        MMain.heroLv = 10;
        assertEquals(12, g.canEnter(5));
        Data.bossClear[2] = 1;
        assertEquals(0, g.canEnter(5));
        Data.bossClear[2] = 0;
    }

    @Test
    public void passClaimsAndTheRaidReplyFollowTheirRules() throws Exception {
        GameDriver d = play(30, 0);
        GameCanvas g = d.game.gameCanvas;
        MMain.CUR_KILLMON = 1499;
        MMain.GET_GOLDPASS = false;
        assertFalse(g.menu.chkPass(3, false, 0));
        assertFalse(g.menu.chkPass(1, true, 0));
        MMain.GET_GOLDPASS = true;
        int gems = Data.totItem[0];
        assertTrue(g.menu.chkPass(1, true, 0));
        assertEquals(gems + Data.passRewards[3][1], Data.totItem[0]);
        assertFalse(g.menu.chkPass(1, true, 0));
        MMain.CUR_KILLMON = 99999;
        assertTrue(g.menu.chkPass(9, false, 0));
        MMain.GET_GOLDPASS = false;
        MMain.RADEKEY_RESETTIME = MMain.getCurTime();
        MMain.TOT_RADEKEY = 2;
        g.startRaid("{}");
        assertEquals(2, MMain.TOT_RADEKEY);
        StringBuilder r = new StringBuilder("{\"raid\":[");
        for (int i = 0; i < 28; i++) r.append(i % 7 == 0 ? "\"n" + i / 7 + "\"," : i % 7 + ",");
        g.startRaid(r.append("]}").toString());
        assertEquals("n2", g.labels[2]);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, java.util.Arrays.copyOfRange(g.aiEquipData, 12, 18));
        assertEquals(1, MMain.TOT_RADEKEY);
    }
}
