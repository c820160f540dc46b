/*
 * Checks in-app campaigns served by the collector: on start the SDK fetches the campaigns, stores
 * them in its InAppMessage table and requests their images, and logging an event that matches a
 * campaign's trigger shows that campaign's dialog. The first test serves a real PNG so that the
 * image requests have bytes to return. The second serves one campaign without an end date and one
 * with a colour that is not a colour, to show that each is judged on its own. Both serve the same
 * config before start.
 */
package io.selvedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import io.selvedex.sdk.data.SdkManager;
import io.selvedex.sdk.domain.model.Event;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InAppMessageTest extends SdkTestBase {
    @Test
    public void campaignIsFetchedStoredAndShownWhenItsEventIsLogged() throws Exception {
        // An 8x8 RGB image encoded by ImageIO gives the collector valid PNG bytes to serve at
        // /images/gift.png.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        collector.images.put("gift.png", png.toByteArray());
        String image = collector.baseUrl() + "/images/gift.png";
        collector.config = "{\"purple\":\"1\"}";
        // Portrait and landscape point to the same image URL, and the only trigger is the event
        // "custom:stage_clear", written as category and name joined by a colon.
        collector.campaigns = "[{campaign_id:'c1',type:'modal',layout:'image',page_orientation:['portrait','landscape'],"
                + "timezone_type:'Global',start_datetime:'2020-01-01T00:00:00',end_datetime:null,"
                + "last_updated_datetime:'2020-01-01T00:00:00.0000000Z',frequency_cap:{per_session:1,per_user:0},"
                + "contents:{bg_style:{bg_color:'#000000',overlay_color:'#80000000'},default_close_button:{color:'#ffffff',bg_color:'#000000'},"
                + "image:{url:{portrait:'" + image + "',landscape:'" + image + "'}}},"
                + "triggers:[{evt:'custom:stage_clear',type:'inappevent',priority:1}],available_time:[]}]";
        start();
        SdkManager manager = (SdkManager) sdk.domain;
        assertEquals(1, DatabaseUtils.queryNumEntries(manager.inAppStore.dbHelper.getReadableDatabase(), "InAppMessage"));
        // Two image requests, as many as the orientations the campaign lists, though both ask for
        // the same URL.
        assertEquals(2, collector.received("images").size());
        // boss_kill matches no trigger, so no dialog may appear yet.
        sdk.logEvent(new Event("custom", "boss_kill", null, 0, 0));
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        sdk.logEvent(new Event("custom", "stage_clear", null, 0, 0));
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The pause uploads the queue, which by now holds the action event recorded for the shown
        // message.
        pause();
        assertNotNull(uploaded("in_app_message_action"));
    }

    @Test
    public void aCampaignWithABadDateOrColourIsSkippedAlone() throws Exception {
        // Fields shared by both campaigns; end_datetime is left out so that each campaign can set
        // it or omit it.
        String common = "timezone_type:'Global',start_datetime:'2020-01-01T00:00:00',last_updated_datetime:'2020-01-01T00:00:00.0000000Z',"
                + "frequency_cap:{per_session:1,per_user:0},available_time:[],page_orientation:['portrait','landscape'],";
        collector.config = "{\"purple\":\"1\"}";
        collector.campaigns = "[{campaign_id:'c0',type:'modal',layout:'image'," + common + "contents:{},"
                + "triggers:[{evt:'custom:boss_kill',type:'inappevent',priority:1}]},"
                + "{campaign_id:'c1',type:'sticky_banner',layout:'text',end_datetime:null," + common
                + "contents:{text:{title:'t',title_color:'#000000',body:'b',body_color:'no colour',align:'center'}},"
                + "triggers:[{evt:'custom:stage_clear',type:'inappevent',priority:1}]}]";
        start();
        SdkManager manager = (SdkManager) sdk.domain;
        // The one stored row is c1: c0, which has no end_datetime, is dropped without taking c1
        // with it.
        assertEquals("c0 has no end date", 1, DatabaseUtils.queryNumEntries(manager.inAppStore.dbHelper.getReadableDatabase(), "InAppMessage"));
        sdk.logEvent(new Event("custom", "stage_clear", null, 0, 0));
        settle();
        // c1 is stored and its trigger event is logged, but its body_color of "no colour" keeps
        // its banner from showing.
        assertNull("c1's colour shows nothing", ShadowDialog.getLatestDialog());
    }
}
