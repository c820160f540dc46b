/*
 * Defines the SQLite schema that stores in-app campaigns on the device, using five tables:
 * InAppMessage, Triggers, AvailableTime, CurrentFrequency and Image. Each table carries a
 * CampaignId column that links its rows to a campaign. The nested classes hold the column names as
 * private constants, which the enclosing class can still use to build its CREATE statements.
 * SQLiteOpenHelper calls onCreate when the database file is first opened. It calls onUpgrade when
 * the version passed to the constructor rises above the stored one, and onUpgrade drops every
 * table and rebuilds them.
 */
package io.selvedex.sdk.inappmessage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.selvedex.sdk.component.AbxLog;

public final class InAppMessageDbHelper extends SQLiteOpenHelper {

    /**
     * File name SQLiteOpenHelper uses for the database in the app's private database directory.
     */
    private static final String DATABASE_NAME = "InAppMessage.db";

    /**
     * Column names for the main campaign table. It holds one row per campaign, with orientation
     * flags, timezone, layout and styling, contents and buttons as JSON text, frequency caps, and
     * the date window.
     */
    public static final class InAppMessageTable {
        /**
         * Declared TEXT UNIQUE in onCreate, so the table holds at most one row per campaign id.
         */
        private static final String ID = "CampaignId";
        private static final String PORTRAIT_AVAILABLE = "PortraitAvailable";
        private static final String LANDSCAPE_AVAILABLE = "LandscapeAvailable";
        private static final String EXTERNAL_ATTR = "ExternalAttr";
        private static final String TIMEZONE_OFFSET = "TimezoneOffset";
        private static final String TIMEZONE_TYPE = "TimezoneType";
        private static final String TYPE = "Type";
        private static final String LAYOUT = "Layout";
        private static final String HTML = "html";
        private static final String BACKGROUND_STYLE_BG_COLOR = "BgStyleBgColor";
        private static final String BACKGROUND_STYLE_OVERLAY_COLOR = "BgStyleOverlayColor";
        private static final String CONTENTS_TEXT = "ContentsText";
        private static final String CONTENTS_BUTTONS = "ContentsButtons";
        private static final String DEFAULT_CLOSE_BUTTON_COLOR = "DefaultCloseButtonColor";
        private static final String DEFAULT_CLOSE_BUTTON_BG_COLOR = "DefaultCloseButtonBgColor";
        private static final String STICKY_BANNER_OPTION = "StickyBannerOption";
        private static final String FREQUENCY_CAP_PER_SESSION = "FrequencyCapPerSession";
        private static final String FREQUENCY_CAP_PER_USER = "FrequencyCapPerUser";
        private static final String FREQUENCY_CAP_FOR_PERIOD_IN_MINUTES = "FrequencyCapForPeriodInMinutes";
        private static final String FREQUENCY_CAP_FOR_PERIOD_PER_PERIOD = "FrequencyCapForPeriodPerPeriod";
        private static final String START_DATE_TIME = "StartDateTime";
        private static final String END_DATE_TIME = "EndDateTime";
        private static final String LAST_UPDATED_TIME = "LastUpdatedTime";
        private static final String UNAVAILABLE_DAY = "UnavailableDay";
        private static final String UNAVAILABLE_TIME = "UnavailableTime";
    }

    /**
     * Column names for trigger rows; CampaignId is not unique here, so a campaign can have several
     * triggers, each with its own event name and priority.
     */
    public static final class TriggersTable {
        private static final String CAMPAIGN_ID = "CampaignId";
        private static final String TYPE = "Type";
        private static final String EVENT_NAME = "EventName";
        private static final String PRIORITY = "Priority";
    }

    /**
     * Column names for per-campaign day entries, with StartMin and EndMin stored as integers; a
     * campaign can have several rows.
     */
    public static final class AvailableTimeTable {
        private static final String CAMPAIGN_ID = "CampaignId";
        private static final String DAY = "Day";
        private static final String START_MIN = "StartMin";
        private static final String END_MIN = "EndMin";
    }

    /**
     * Column names for per-campaign display counters; CampaignId is UNIQUE, so each campaign has a
     * single counter row.
     */
    public static final class CurrentFrequencyTable {
        private static final String CAMPAIGN_ID = "CampaignId";
        private static final String CURRENT_FREQUENCY_CAP_PER_SESSION = "CurrentFrequencyCapPerSession";
        private static final String CURRENT_FREQUENCY_CAP_PER_USER = "CurrentFrequencyCapPerUser";
        private static final String FREQUENCY_LAST_GROUP_START_TIME = "FrequencyLastGroupStartTime";
        private static final String FREQUENCY_LAST_GROUP_COUNT = "FrequencyLastGroupCount";
    }

    /**
     * Column names for campaign images, stored per orientation with the remote URL, a local path
     * string, click action text and an integer first-show flag.
     */
    public static final class ImageTable {
        private static final String CAMPAIGN_ID = "CampaignId";
        private static final String ORIENTATION = "Orientation";
        private static final String URL = "Url";
        private static final String IMAGE_PATH_STRING = "ImagePathString";
        private static final String CLICK_ACTION = "ClickAction";
        private static final String IS_FIRST_SHOW = "IsFirstShow";
    }

    public InAppMessageTable inAppMessage;
    public TriggersTable triggers;
    public AvailableTimeTable availableTime;
    public CurrentFrequencyTable currentFrequency;
    public ImageTable images;

    /**
     * Version 1 is fixed here; raising it makes SQLiteOpenHelper call onUpgrade on devices holding
     * the old version. The null cursor factory selects the default cursor.
     */
    public InAppMessageDbHelper(final Context context) {
        super(context, DATABASE_NAME, null, 1);
        inAppMessage = new InAppMessageTable();
        triggers = new TriggersTable();
        availableTime = new AvailableTimeTable();
        currentFrequency = new CurrentFrequencyTable();
        images = new ImageTable();

    }

    /**
     * Runs only when the database file has no schema yet, inside the transaction SQLiteOpenHelper
     * opens, so a failed statement rolls back the whole schema.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Flags such as PortraitAvailable are INT columns because SQLite has no boolean type; JSON
        // contents and buttons are stored as TEXT.
        String stmt = "CREATE TABLE IF NOT EXISTS InAppMessage ("
                + InAppMessageTable.ID + " TEXT UNIQUE"
                + "," + InAppMessageTable.PORTRAIT_AVAILABLE + " INT"
                + "," + InAppMessageTable.LANDSCAPE_AVAILABLE + " INT"
                + "," + InAppMessageTable.EXTERNAL_ATTR + " TEXT"
                + "," + InAppMessageTable.TIMEZONE_OFFSET + " INT"
                + "," + InAppMessageTable.TIMEZONE_TYPE + " TEXT"
                + "," + InAppMessageTable.TYPE + " TEXT"
                + "," + InAppMessageTable.LAYOUT + " TEXT"
                + "," + InAppMessageTable.HTML + " TEXT"
                + "," + InAppMessageTable.BACKGROUND_STYLE_BG_COLOR + " TEXT"
                + "," + InAppMessageTable.BACKGROUND_STYLE_OVERLAY_COLOR + " TEXT"
                + "," + InAppMessageTable.CONTENTS_TEXT + " TEXT"
                + "," + InAppMessageTable.CONTENTS_BUTTONS + " TEXT"
                + "," + InAppMessageTable.DEFAULT_CLOSE_BUTTON_COLOR + " TEXT"
                + "," + InAppMessageTable.DEFAULT_CLOSE_BUTTON_BG_COLOR + " TEXT"
                + "," + InAppMessageTable.STICKY_BANNER_OPTION + " TEXT"
                + "," + InAppMessageTable.FREQUENCY_CAP_PER_SESSION + " INT"
                + "," + InAppMessageTable.FREQUENCY_CAP_PER_USER + " INT"
                + "," + InAppMessageTable.FREQUENCY_CAP_FOR_PERIOD_IN_MINUTES +" INT"
                + "," + InAppMessageTable.FREQUENCY_CAP_FOR_PERIOD_PER_PERIOD + " INT"
                + "," + InAppMessageTable.START_DATE_TIME + " INT"
                + "," + InAppMessageTable.END_DATE_TIME + " INT"
                + "," + InAppMessageTable.LAST_UPDATED_TIME + " INT"
                + "," + InAppMessageTable.UNAVAILABLE_DAY + " TEXT"
                + "," + InAppMessageTable.UNAVAILABLE_TIME + " INT"
                + ")";
        // IF NOT EXISTS lets this run again when tables are already present without throwing.
        db.execSQL(stmt);

        // No UNIQUE constraint, unlike InAppMessage and CurrentFrequency.
        stmt = "CREATE TABLE IF NOT EXISTS Triggers ("
                + TriggersTable.CAMPAIGN_ID + " TEXT"
                + "," + TriggersTable.TYPE + " TEXT"
                + "," + TriggersTable.EVENT_NAME + " TEXT"
                + ", " + TriggersTable.PRIORITY + " INT"
                + ")";
        db.execSQL(stmt);

        stmt = "CREATE TABLE IF NOT EXISTS AvailableTime ("
                + AvailableTimeTable.CAMPAIGN_ID + " TEXT"
                + "," + AvailableTimeTable.DAY + " TEXT"
                + "," + AvailableTimeTable.START_MIN + " INT"
                + "," + AvailableTimeTable.END_MIN + " INT"
                + ")";
        db.execSQL(stmt);

        // UNIQUE on CampaignId lets each campaign's counters live in one row.
        stmt = "CREATE TABLE IF NOT EXISTS CurrentFrequency ("
                + CurrentFrequencyTable.CAMPAIGN_ID + " TEXT UNIQUE"
                + "," + CurrentFrequencyTable.CURRENT_FREQUENCY_CAP_PER_SESSION + " INT"
                + "," + CurrentFrequencyTable.CURRENT_FREQUENCY_CAP_PER_USER + " INT"
                + ", " + CurrentFrequencyTable.FREQUENCY_LAST_GROUP_START_TIME + " INT"
                + ", " + CurrentFrequencyTable.FREQUENCY_LAST_GROUP_COUNT + " INT"
                + ")";
        db.execSQL(stmt);

        // No unique key, so one campaign can store one image row per orientation, or more.
        stmt = "CREATE TABLE IF NOT EXISTS Image ("
                + ImageTable.CAMPAIGN_ID + " TEXT"
                + "," + ImageTable.ORIENTATION + " TEXT"
                + "," + ImageTable.URL + " TEXT"
                + "," + ImageTable.IMAGE_PATH_STRING + " TEXT"
                + "," + ImageTable.CLICK_ACTION + " TEXT"
                + "," + ImageTable.IS_FIRST_SHOW + " INT"
                + ")";
        db.execSQL(stmt);

        AbxLog.d("InAppMessage Database onCreate", true);
    }

    /**
     * Any version increase discards every stored campaign, trigger, counter and image path,
     * because all five tables are dropped before the rebuild.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS InAppMessage");
        db.execSQL("DROP TABLE IF EXISTS Triggers");
        db.execSQL("DROP TABLE IF EXISTS AvailableTime");
        db.execSQL("DROP TABLE IF EXISTS CurrentFrequency");
        db.execSQL("DROP TABLE IF EXISTS Image");
        // Rebuilds the now empty schema through the same statements used on first creation.
        onCreate(db);
        AbxLog.d("InAppMessage Database onUpgrade", true);
    }
}
