package com.norrivex.hero.immortal.blade;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import io.selvedex.sdk.SdkTestBase;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): plays MyGame under Robolectric with the steps of the system
 * property "steps", separated by ';': "tap x y", "drag x0 y0 x1 y1", "back", "type text" (into the
 * open text input), "cancel" (its Cancel button) or "wait n" (frames),
 * in the logical 720-high frame. After each step it writes target/screens/NN.png and prints a line;
 * at the end, one line per endpoint of the collector stand-in: the requests it received (and the
 * events' names).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {
    @Test
    public void play() throws Exception {
        GameDriver d = new GameDriver();
        File dir = new File("target/screens");
        dir.mkdirs();
        String[] steps = System.getProperty("steps", "wait 100").split(";");
        for (int i = 0; i < steps.length; i++) {
            String[] w = steps[i].trim().split("\\s+");
            float[] v = new float[w.length];
            for (int j = 1; j < w.length && !w[0].equals("type"); j++) v[j] = Float.parseFloat(w[j]);
            if (w[0].equals("tap")) d.tap(v[1], v[2]);
            else if (w[0].equals("drag")) d.drag(v[1], v[2], v[3], v[4]);
            else if (w[0].equals("back")) d.back();
            else if (w[0].equals("type")) {
                if (!MyGameTest.enterText(steps[i].trim().substring(4).trim())) System.out.println("no text input is open");
            }
            else if (w[0].equals("cancel")) ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            else d.frames((int) v[1]);
            Bitmap shot = d.screenshot();
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", i)))) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(String.format("%02d %-24s %s", i, steps[i].trim(), describe(d)));
        }
        d.stop();
        for (String endpoint : new String[] {"config", "device", "events", "user_request", "subject_request", "in_app_message", "images", "ping"}) {
            List<String> got = GameDriver.collector.received(endpoint);
            String line = String.format("collector %-16s %d", endpoint, got.size());
            if (endpoint.equals("events")) {
                for (JSONObject e : SdkTestBase.uploaded(GameDriver.collector)) line += " " + e.getString("event_name");
            }
            System.out.println(line);
        }
    }

    static String describe(GameDriver d) {
        MCanvas screen = d.screen();
        String name = screen == null ? "none" : screen.getClass().getSimpleName();
        GameCanvas g = d.game.gameCanvas;
        if (!(screen instanceof GameCanvas) || !screen.inited) return name;
        return name + " state=" + g.gameState + " menu=" + g.menu.state + " popup=" + g.messageBox.popupId
                + " lv=" + MMain.heroLv + " gold=" + (long) MMain.TOT_GOLD + " gems=" + Data.totItem[0] + " stage=" + g.stageIdx;
    }
}
