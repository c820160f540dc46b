package com.norrivex.hero.immortal.blade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start of the program: loading screen, its consent, sign-in, name and room steps, then the game. */
@RunWith(RobolectricTestRunner.class)
public class MyGameTest {
    /** Taps the middle of a RES rectangle moved by dx, dy, as LogoCanvas and GameCanvas test it. */
    static void tapRect(GameDriver d, int[] r, float dx, float dy) {
        d.tap(MCanvas.midX + r[0] + r[2] / 2f + dx, MCanvas.midY + r[1] + r[3] / 2f + dy);
    }

    /** Shows message popup id, closing first any popup that the stage's ticks open, and taps its button. */
    static void ok(GameDriver d, int id, int text) {
        MString box = d.game.gameCanvas.messageBox;
        assertTrue(d.until(() -> {
            if (box.popupId != id) {
                box.resetPop();
                box.setPopup(id, text, (byte) 0);
            }
            return box.popupId == id;
        }, 30));
        ok(d, id);
    }

    /** Taps the single button of message popup id once the game has taken it up. */
    static void ok(GameDriver d, int id) {
        assertTrue(d.until(() -> d.game.gameCanvas.buttonId == id, 100));
        tapRect(d, RES.rects[5], 160, 0);
    }

    /** Types text into the game's open text input and presses OK; false when no input is open. */
    static boolean enterText(String text) {
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog dialog) || !dialog.isShowing()) return false;
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return true;
    }

    /** From a first start to the game screen; returns the driver in the village. */
    static GameDriver startGame(String name) throws Exception {
        GameDriver d = new GameDriver();
        assertTrue(d.until(() -> d.screen() instanceof LogoCanvas, 100));
        LogoCanvas logo = (LogoCanvas) d.screen();
        assertTrue("policy consent", d.until(() -> logo.showUpdatePopup, 300));
        tapRect(d, RES.rects[83], 0, 150);
        assertTrue("help with sign-in", d.until(() -> logo.showHelpPopup, 100));
        tapRect(d, RES.rects[146], 0, 0);
        assertNotNull(MMain.GOOGLE_ID);
        assertTrue("name input", d.until(() -> logo.nameInputState == 1, 100));
        tapRect(d, RES.rects[131], 0, 0);
        d.frames(2);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        enterText("");
        d.frames(2);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("an empty name asks again", again != first && again.isShowing());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        d.frames(2);
        assertTrue("a cancelled name asks again", ShadowDialog.getLatestDialog() != again);
        enterText(name);
        assertTrue("name kept", d.until(() -> name.equals(MMain.USER_NAME), 200));
        assertTrue("room choice", d.until(() -> logo.showRoomPopup, 200));
        tapRect(d, RES.rects[5], 320, 160);
        assertEquals(0, MMain.ROOM_NO);
        assertTrue("touch to start", d.until(() -> {
            if (logo.noticeLines != null) d.tap(MCanvas.midX, MCanvas.midY);
            return logo.showStartHint;
        }, 600));
        d.tap(MCanvas.midX, MCanvas.midY);
        assertTrue(d.until(() -> d.screen() instanceof GameCanvas && d.screen().inited, 300));
        // a new save arms the launch reward, which opens menu 25 on its own in hours 12 and 18;
        // the tests start with it claimed, and the launch reward test arms it
        MMain.ON_LAUNCHREWARD = false;
        return d;
    }

    /**
     * Plays a later start's loading screen to the game's first stage: the help, room (solo, or
     * with roomDx 0 the crowded village) and notice steps, then touch to start.
     */
    static void enter(GameDriver d, float roomDx) {
        assertTrue(d.until(() -> d.screen() instanceof LogoCanvas, 100));
        LogoCanvas logo = (LogoCanvas) d.screen();
        assertTrue("touch to start", d.until(() -> {
            if (logo.showHelpPopup) tapRect(d, RES.rects[146], 0, 0);
            if (logo.showRoomPopup) tapRect(d, RES.rects[5], roomDx, 160);
            if (logo.noticeLines != null) d.tap(MCanvas.midX, MCanvas.midY);
            return logo.showStartHint;
        }, 900));
        d.tap(MCanvas.midX, MCanvas.midY);
        assertTrue(d.until(() -> d.screen() instanceof GameCanvas && d.screen().inited
                && d.game.gameCanvas.gameState != 2, 900));
    }

    /**
     * Stops the game d plays and saves a hero of level lv at stage 5, last played three hours ago
     * (offline) or just now, with the daily check and the launch reward due or not as asked and
     * missions not due, and the rest of the progress the statics hold, as the game saves after each
     * change; then starts the game again on it, to its first stage.
     */
    static GameDriver restartAt(GameDriver d, int lv, boolean offline, boolean daily, boolean launch) throws Exception {
        d.stop();
        MMain.heroLv = lv;
        MMain.STAGE_NO = 5;
        MMain.OFFLINE_TIME = MMain.getCurTime() - (offline ? 3 * 3600 : 0);
        MMain.DAILYCHKED_TIME = daily ? 0 : MMain.getCurTime();
        MMain.MISSIONSTART_TIME = MMain.getCurTime();
        MMain.ON_LAUNCHREWARD = launch;
        MCanvas.saveGameData();
        MCanvas.saveItemData();
        MCanvas.saveOptData();
        MCanvas.saveQuickData();
        MCanvas.saveEtcData(true);
        // the skill bars as a new process holds them: only the save brings them back
        System.arraycopy(new byte[] {0, 1, 2, 3, 4, 5}, 0, Data.skillSlot0, 0, 6);
        Arrays.fill(Data.skillSlot1, (byte) -1);
        GameDriver again = new GameDriver();
        enter(again, 320);
        return again;
    }

    static int players;

    /** A first start played through to the first stage, past the opening's stage change. */
    static GameDriver playing() throws Exception {
        GameDriver d = startGame("Player" + ++players);
        assertTrue("opening", d.until(() -> d.game.gameCanvas.gameState != 2, 900));
        return d;
    }

    @Test
    public void startsOnTheLoadingScreenAndTouchToStartOpensTheGame() throws Exception {
        GameDriver d = startGame("Tester");
        assertEquals(d.game.gameCanvas, d.screen());
        assertEquals(MMain.USER_ID, d.game.loadString("userid"));
        assertEquals("Tester", d.game.loadString("username"));
    }

    @Test
    public void progressSavedThroughTheDatabaseIsLoadedBack() throws Exception {
        GameDriver d = new GameDriver();
        Data.statLv[0] = 7;
        Data.skillLv[1] = 3;
        MMain.GLOVE_NO = 2;
        Data.options[0] = 1;
        MCanvas.saveGameData();
        MCanvas.saveItemData();
        MCanvas.saveOptData();
        Data.statLv[0] = 0;
        Data.skillLv[1] = 0;
        MMain.GLOVE_NO = -1;
        Data.options[0] = 0;
        MCanvas.loadGameData();
        MCanvas.loadItemData();
        MCanvas.loadOptData();
        assertEquals(7, Data.statLv[0]);
        assertEquals(3, Data.skillLv[1]);
        assertEquals(2, MMain.GLOVE_NO);
        assertEquals(1, Data.options[0]);
        assertArrayEquals(MyGame.dataBufferA, MyGame.selectDB(1, (byte) 0));
    }
}
