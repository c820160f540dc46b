/*
 * Robolectric tests that reach the first stage under a fresh player name, then tap RES rectangles
 * placed around the screen centre and wait frame by frame for network replies or popups. The game
 * server is seeded and read back with plain HTTP queries against GameDriver.server. reply() swaps
 * MyGame.network for a Network already connected with a canned result, so the game's own loop
 * parses it. The helpers depend on order: replied() first sees the connection drop, then settle()
 * lets frameCount2 advance two more ticks so the tick that read the reply has finished before the
 * test checks the statics.
 */
package com.norrivex.hero.immortal.blade;

import static com.norrivex.hero.immortal.blade.MyGameTest.tapRect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.io.InputStream;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Jobs that talk to the game server: ranking, mail, community link, notices and events, auction, settings, chat. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /** The first stage, under a name of its own (the server refuses a name another player has), from
     * stage 0 as on a first start (statics outlive the previous test's game). */
    private static GameDriver play(String name) throws Exception {
        MMain.STAGE_NO = 0;
        MMain.heroLv = 0;
        GameDriver d = MyGameTest.startGame(name);
        // gameState 2 is the opening's stage change; waiting up to 900 frames for it to end puts
        // the hero in the playable first stage.
        assertTrue(d.until(() -> d.game.gameCanvas.gameState != 2, 900));
        return d;
    }

    /** Taps HUD button btn of the five rows that the auto-battle switch (button 4) opens. */
    private static void hud(GameDriver d, int btn) {
        // Setting the count to 25 lays out all five rows of five at once. Without it, button 4
        // would first have to be tapped to open them.
        d.game.gameCanvas.menuBtnCnt = 25;
        // The column is btn % 5 at 100 px each and the row is btn / 5 at 90 px each; for example,
        // btn 12 taps 200 right and 180 down from rectangle 14.
        tapRect(d, RES.rects[14], btn % 5 * 100, btn / 5 * 90);
        // Twelve frames let the tap's menu change take effect before the caller checks menu state.
        d.frames(12);
    }

    /** Taps the button of the open message popup: the left one of two, or the only one. */
    private static void popupOk(GameDriver d) {
        // Style 1 has two buttons, with the left one at the rectangle itself. Any other style has
        // a single button 160 px to the right, the same offset MyGameTest.ok uses.
        tapRect(d, RES.rects[5], d.game.gameCanvas.messageBox.popupStyle == 1 ? 0 : 160, 0);
    }

    /** Waits for the reply of request type and the end of the tick that reads it (it disconnects first). */
    private static boolean replied(GameDriver d, int type) {
        boolean done = d.until(() -> MyGame.network.requestType == type && !MyGame.network.connected, 600);
        settle(d);
        return done;
    }

    /**
     * The wait ends once frameCount2 is at least two past its starting value, so a tick that was
     * already running has completed. The result of the wait is ignored.
     */
    private static void settle(GameDriver d) {
        int tick = d.game.gameCanvas.frameCount2;
        d.until(() -> d.game.gameCanvas.frameCount2 > tick + 1, 300);
    }

    private static boolean popup(GameDriver d, int id) {
        // Both visibility and the id are needed, because popupId can hold a stale id while no
        // popup is shown.
        boolean shown = d.until(() -> d.game.gameCanvas.messageBox.popupVisible && d.game.gameCanvas.messageBox.popupId == id, 600);
        settle(d);
        return shown;
    }

    private static String server(String query) throws Exception {
        // Used to seed mails and auction listings and to read back the post list as raw JSON text.
        try (InputStream in = new URL(GameDriver.server.baseUrl() + query).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    /** Hands the game's network loop a reply of request type as if the server had sent it. */
    private static void reply(GameDriver d, int type, String result) {
        Network n = new Network();
        // The type is set by connect and the result is filled in before the object is published to
        // MyGame.network, so the loop never sees a connection without its reply.
        n.connect((byte) type);
        n.result = result;
        MyGame.network = n;
        // The game's loop disconnects the network once it has read the result; that is the signal
        // that parsing happened.
        assertTrue(d.until(() -> !n.connected, 100));
        settle(d);
    }

    @Test
    public void rankingSendsMyRankAndShowsTopRanks() throws Exception {
        GameDriver d = play("Ranker");
        GameCanvas g = d.game.gameCanvas;
        // A very high score makes this player rank first, which the later MY_RANK check relies on.
        MMain.HIGH_SCORE2 = 1000000000;
        MyGame.startTask((byte) 9, null, null, null);
        assertTrue(replied(d, 9));
        g.hero.level = 201;
        // Setting level 201 and arming levelUpTimer makes the game send request 22, whose reply
        // sets MY_RANK.
        g.levelUpTimer = 1;
        assertTrue(replied(d, 22));
        assertEquals(1, MMain.MY_RANK);
        hud(d, 12);
        assertEquals(11, g.menu.state);
        // The tab 210 px to the right fetches the top ranks with request 30.
        tapRect(d, RES.rects[56], 210, 0);
        assertTrue(replied(d, 30));
        // rankRows is not visible to the test, so reflection reads it; its first row carries this
        // player's name.
        assertEquals("Ranker", ((String[]) ReflectionHelpers.getField(g.menu, "rankRows"))[0]);
    }

    @Test
    public void mailIsClaimedAndItsBoxOpened() throws Exception {
        GameDriver d = play("Mailer");
        GameCanvas g = d.game.gameCanvas; // two mails from the server: 300 gems and package box 3
        server("setpost?id=" + MMain.USER_ID + "&type=0&reward=0&idx=0&amount=300");
        server("setpost?id=" + MMain.USER_ID + "&type=0&reward=1&idx=0&amount=1");
        hud(d, 13);
        // the reply sets postCnt before it fills posts, and marks a post taken before it pays: the test waits for both
        assertTrue(d.until(() -> g.menu.postCnt == 2 && g.menu.posts != null && g.menu.posts[1] != null, 600));
        int gems = Data.totItem[0];
        // The first post row pays 300 gems; the second row, 105 px lower, is the package box.
        tapRect(d, RES.rects[58], 0, 0);
        assertTrue(d.until(() -> g.menu.posts[0].selected && Data.totItem[0] == gems + 300, 600));
        tapRect(d, RES.rects[58], 0, 105);
        assertTrue(d.until(() -> g.menu.box.alive && g.menu.box.state == 1, 600));
        // The first tap on the box opens it and starts its animation; the second tap closes it and
        // returns to menu state 2.
        tapRect(d, RES.rects[20], 0, 0);
        assertTrue(d.until(() -> g.menu.box.animTimer > 5, 300));
        assertTrue(Data.totItem[0] > gems + 300);
        tapRect(d, RES.rects[20], 0, 0);
        assertEquals(2, g.menu.state);
        // Both claimed mails are gone from the server's list.
        assertEquals("{\"post\":[]}", server("getpost?id=" + MMain.USER_ID));
    }

    @Test
    public void communityButtonOpensTheLink() throws Exception {
        GameDriver d = play("Linker");
        hud(d, 17);
        // Robolectric records the started activity instead of opening a browser, so the intent's
        // action and URL can be checked.
        Intent intent = shadowOf(d.game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Data.links[3], intent.getDataString());
    }

    @Test
    public void noticesOpenAndTheEventRewardArrivesByMail() throws Exception {
        GameDriver d = play("Eventer");
        GameCanvas g = d.game.gameCanvas;
        hud(d, 18);
        assertEquals(17, g.menu.state);
        // The tab 80 px below switches to the notice list, and its first row selects notice 0.
        tapRect(d, Menu.tabBtn, 0, 80);
        tapRect(d, RES.rects[66], 0, 0);
        assertEquals(0, g.menu.noticeIdx);
        // The flag, a zero EVENT_STATE and level 40 are set directly, and state 30 opens the event
        // menu without going through the HUD.
        Data.serverFlags[3] = true;
        MMain.EVENT_STATE = 0;
        MMain.heroLv = 40;
        g.menu.setState((byte) 30);
        d.frames(12);
        tapRect(d, RES.rects[53], 0, 0);
        assertEquals(1, MMain.EVENT_STATE);
        tapRect(d, RES.rects[150], 0, 0);
        assertEquals(30, g.menu.state);
        d.frames(12);
        // Claiming the reward raises EVENT_STATE to 2 and shows popup 102, with CUR_EVENTPOST
        // cleared to -1.
        tapRect(d, RES.rects[47], 0, 0);
        assertEquals(2, MMain.EVENT_STATE);
        assertTrue(popup(d, 102));
        assertEquals(-1, MMain.CUR_EVENTPOST);
        popupOk(d);
        // Confirming the popup moves to the mail menu. The reward arrives there as one post whose
        // idx is column 3 of the current event's row in E2.
        assertEquals(12, g.menu.state);
        assertTrue(d.until(() -> g.menu.postCnt == 1 && g.menu.posts != null && g.menu.posts[0] != null, 600));
        assertEquals(Data.E2[MMain.curEventId][3], g.menu.posts[0].idx);
    }

    @Test
    public void auctionSellsListsWithdrawsBuysAndLogs() throws Exception {
        GameDriver d = play("Seller");
        GameCanvas g = d.game.gameCanvas;
        Auction a = g.menu.auction;
        MMain.heroLv = 90;
        // extraFlags[0] starts at 3; listing an item lowers it to 2, and withdrawing it brings it
        // back to 3.
        Data.extraFlags[0] = 3;
        hud(d, 21);
        assertEquals(20, g.menu.state);
        assertTrue(replied(d, 23));
        tapRect(d, RES.rects[117], 160, 0);
        assertEquals(1, a.tab);
        tapRect(d, RES.rects[118], 110, 0);
        assertTrue(replied(d, 23));
        tapRect(d, RES.rects[120], 0, 0);
        tapRect(d, RES.rects[122], 0, 0);
        assertTrue(popup(d, 94));
        assertTrue(replied(d, 23));
        assertEquals(2, Data.extraFlags[0]);
        assertEquals(1, a.itemCount);
        assertEquals(1, a.items[0].category);
        assertEquals(1, a.items[0].quantity);
        assertTrue(a.items[0].mine);
        popupOk(d);
        // This taps the first list row, 110 px right of and 60 px above the centre.
        d.tap(MCanvas.midX + 110, MCanvas.midY - 60);
        assertTrue(popup(d, 78));
        popupOk(d);
        assertTrue(replied(d, 23));
        assertEquals(3, Data.extraFlags[0]);
        assertEquals(0, a.itemCount);
        // Another seller lists item 41 at 100 gems. Buying it from 1000 gems leaves 900 and sets
        // extraFlags[1] to 2.
        server("saleauctionitem?id=41&tot=2&price=100&seller=Other");
        Data.totItem[0] = 1000;
        tapRect(d, RES.rects[118], 0, 0);
        assertTrue(replied(d, 23));
        d.tap(MCanvas.midX + 110, MCanvas.midY - 60);
        assertTrue(popup(d, 77));
        popupOk(d);
        assertTrue(replied(d, 23));
        assertEquals(2, Data.extraFlags[1]);
        assertEquals(900, Data.totItem[0]);
        // The tab 220 px to the right sends request 27, the log, whose first row is the bought
        // item 41.
        tapRect(d, RES.rects[118], 220, 0);
        assertTrue(replied(d, 27));
        assertEquals(41, a.items[0].code);
        // a market list longer than the screen scrolls
        for (int k = 0; k < 6; k++) server("saleauctionitem?id=1&tot=1&price=100&seller=Other");
        tapRect(d, RES.rects[118], 0, 0);
        assertTrue(replied(d, 23));
        // Six more listings make the list taller than the screen, so dragging up 300 px moves scrY
        // below zero.
        d.drag(640, 600, 640, 300);
        assertTrue("the market list scrolls", d.until(() -> g.menu.scrY < 0, 30));
    }

    @Test
    public void settingsToggleAnOptionBackUpAndRestore() throws Exception {
        GameDriver d = play("Saver");
        MyGame first = d.game;
        GameCanvas g = d.game.gameCanvas;
        MMain.heroLv = 80;
        hud(d, 23);
        assertEquals(22, g.menu.state);
        byte option = Data.options[2];
        tapRect(d, RES.rects[67], 0, 160);
        assertEquals(1 - option, Data.options[2]);
        // vibration (option 3) turned on shakes the screen; off, a heavy hit's setVib shakes nothing
        Data.options[3] = 0;
        tapRect(d, RES.rects[67], 0, 240);
        assertTrue(g.shakeTimer > 0);
        tapRect(d, RES.rects[67], 0, 240);
        assertTrue(d.until(() -> g.shakeTimer == 0, 100));
        g.setVib(14);
        assertEquals(0, g.shakeTimer);
        tapRect(d, Menu.tabBtn, 0, 80);
        // The backup is taken with 777 gems (popups 58 and 59). The restore runs after gems drop
        // to 5 and succeeds once this player's USER_ID is typed in (popups 60 and 61).
        Data.totItem[0] = 777;
        tapRect(d, RES.rects[92], 0, 0);
        assertTrue(popup(d, 58));
        popupOk(d);
        assertTrue(popup(d, 59));
        popupOk(d);
        Data.totItem[0] = 5;
        tapRect(d, RES.rects[92], 220, 0);
        assertTrue(popup(d, 60));
        popupOk(d);
        d.frames(2);
        MyGameTest.enterText(MMain.USER_ID);
        assertTrue(popup(d, 61));
        popupOk(d);
        assertEquals(777, Data.totItem[0]);
        // The restore starts a new MyGame, whose running curr the test stops itself.
        assertNotSame(first, MCanvas.game);
        MCanvas.game.curr.stop();
    }

    @Test
    public void chatSendsAMessage() throws Exception {
        GameDriver d = play("Chatter");
        GameCanvas g = d.game.gameCanvas;
        tapRect(d, RES.rects[93], 0, 0);
        assertTrue(g.chatOpen);
        tapRect(d, RES.rects[94], 0, 0);
        d.frames(2);
        MyGameTest.enterText("hello all");
        d.frames(2);
        // The sent line carries the sender's name in "@[...]" before the text.
        assertTrue(MyGame.realChat.lastMessage.startsWith("@[Chatter]"));
        assertTrue(MyGame.realChat.lastMessage.endsWith(":hello all"));
    }

    @Test
    public void repliesAreReadByTheirRules() throws Exception {
        GameDriver d = play("Reader");
        GameCanvas g = d.game.gameCanvas;
        // Today's date makes the first row a fresh listing of this player with at least 24 hours
        // left; the old date on the second row gives it status 2.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        g.menu.auction.mode = 1;
        // The reply holds two items of seven fields each.
        reply(d, 23, "{\"getBidItem\":[\"1\",\"5\",\"2\",\"90\",\"Reader\",\"" + today + "\",\"0\","
                + "\"2\",\"63\",\"1\",\"50\",\"Other\",\"2000-01-01\",\"0\"]}");
        Auction.Item[] items = g.menu.auction.items;
        assertEquals(0, items[0].category);
        assertTrue(items[0].mine && items[0].status == 0 && items[0].remainHours >= 24);
        assertEquals(3, items[1].category);
        assertEquals(9, items[1].realId);
        assertEquals(2, items[1].status);
        assertEquals(80, g.messageBox.popupId);
        popupOk(d);
        MMain.RANKING_TYPE = 3;
        // With RANKING_TYPE 3, reply "7" sets MY_RANK to 35 while "2" sets it to 2, and the latter
        // starts request 22.
        reply(d, 19, "7");
        assertEquals(35, MMain.MY_RANK);
        reply(d, 19, "2");
        assertEquals(2, MMain.MY_RANK);
        assertEquals(22, MyGame.network.requestType);
        assertTrue(replied(d, 22));
        // Two entries in myitem show popup 81; one entry shows popup 82.
        reply(d, 28, "{\"myitem\":[\"0\",\"1\"]}");
        assertEquals(81, g.messageBox.popupId);
        popupOk(d);
        reply(d, 28, "{\"myitem\":[\"0\"]}");
        assertEquals(82, g.messageBox.popupId);
    }
}
