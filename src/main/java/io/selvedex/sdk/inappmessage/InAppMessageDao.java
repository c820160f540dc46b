/*
 * Keeps in-app message campaigns from a server JSON response in SQLite tables (InAppMessage,
 * Triggers, AvailableTime, CurrentFrequency, Image), keeps campaign images as PNG files in the
 * app-private "imageDir" directory, and picks the campaign to show for an event. saveApiResponse
 * refills the campaign tables, removes campaigns that are no longer listed and queues image
 * downloads on a single-thread executor. Each queued job calls loadImageInfo, which replaces an
 * Image row's "no_image" placeholder with a saved file name. getInAppMessage finds campaigns by
 * trigger event, orders them, then filters them by date range, blocked day, available-time rows
 * and frequency caps. It updates CurrentFrequency for the campaign it returns.
 */
package io.selvedex.sdk.inappmessage;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The download jobs run on the executor thread while callers read on their own threads.
 * loadImageInfo, updateImage and insertImage are synchronized on this instance so Image rows are
 * written one at a time.
 */
public final class InAppMessageDao {
    /**
     * Every method asks this helper for a database on each call instead of keeping a database
     * reference.
     */
    public InAppMessageDbHelper dbHelper;
    /**
     * Receives the checksum, the minutes-to-expiry value and the last response time after each
     * saveApiResponse call.
     */
    public DataRegistry preferenceStore;
    /**
     * Used to resolve the "imageDir" directory where image files are written, read and deleted.
     */
    public Context context;
    /**
     * Single-threaded, so queued image downloads run one after another in the order they were
     * submitted.
     */
    public ExecutorService executor;

    /**
     * Each instance creates its own executor thread. Instances share nothing except the database
     * behind the helper.
     */
    public InAppMessageDao(Context context, DataRegistry preferenceStore) {
        this.dbHelper = new InAppMessageDbHelper(context);

        this.preferenceStore = preferenceStore;
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Tries the millisecond pattern first and then the whole-second pattern, both read as UTC.
     * Returns 0 when neither matches, and saveApiResponse treats 0 as a parse error that skips the
     * campaign. A string without a fraction fails the first pattern and is read by the second.
     */
    public static long parseStartDateTime(String startDatetime) {
        // New formatters are built on every call, so the method keeps no state and can run on any
        // thread.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date;
        try {
            date = simpleDateFormat.parse(startDatetime);
        } catch (ParseException e) {
            try {
                date = simpleDateFormat2.parse(startDatetime);
            } catch (ParseException e2) {
                AbxLog.w("getStartDateTimeLong: parse Error", true);
                return 0L;
            }
        }
        if (date != null) {
            return date.getTime();
        }
        return 0L;
    }

    /**
     * Uses three return codes. Null or the text "null" gives 0, meaning no end date, and
     * getInAppMessage never expires a campaign whose EndDateTime is 0. A parse failure gives -1,
     * which makes saveApiResponse skip the campaign.
     */
    public static long parseEndDateTime(String endDatetime) {
        if (endDatetime == null)
            return 0L;
        else if (endDatetime.equals("null")) {
            return 0L;
        }
        else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));

            // A missing end_datetime key reaches here as an empty string from optString. It fails
            // both patterns and returns -1, so the campaign is dropped rather than treated as
            // open-ended.
            Date date;
            try {
                date = simpleDateFormat.parse(endDatetime);
            } catch (ParseException e) {
                try {
                    date = simpleDateFormat2.parse(endDatetime);
                } catch (ParseException e2) {
                    AbxLog.w("getEndDateTimeLong: parse Error", true);
                    return -1L;
                }
            }
            if (date != null) {
                return date.getTime();
            }
        }
        return 0L;
    }

    /**
     * Expects exactly the layout yyyy-MM-dd'T'HH:mm:ss.SSSSSSS followed by a literal Z. Returns 0
     * on failure, which saveApiResponse treats as a parse error. The result is stored as
     * LastUpdatedTime and used only to order campaigns that have equal priority.
     */
    public static long parseLastUpdatedDateTime(String lastUpdatedTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", Locale.US);

        Date date;
        try {
            date = simpleDateFormat.parse(lastUpdatedTime);
        } catch (ParseException e) {
            AbxLog.w("getLastUpdatedDateTimeLong: parse Error", true);
            return 0L;
        }
        if (date != null) {
            return date.getTime();
        }
        return 0L;

    }

    /**
     * Requires data.status, data.checksum and data.minutes_to_expiry, and a JSONException from any
     * missing required key stops the method. If that happens inside the campaign loop, the three
     * cleared tables are only partly refilled and the preference values are not updated. The three
     * cleared tables are InAppMessage, Triggers and AvailableTime. CurrentFrequency and Image are
     * not cleared, so counters and image rows carry over for campaigns that are listed again.
     */
    public final void saveApiResponse(String response) throws JSONException {
        JSONArray jsonArray;

        // Collects every campaign_id in the response, including campaigns skipped for bad dates.
        // The list later decides which stored campaigns deleteCampaignsNotIn keeps.
        ArrayList<String> activeInAppIds = new ArrayList<>();
        JSONObject data = new JSONObject(response).getJSONObject("data");

        String status = data.getString("status");
        String checksum = data.getString("checksum");
        int minutesToExpiry = data.getInt("minutes_to_expiry");

        // When the status is unchanged or the checksum marks no active campaign, only the three
        // preference values are written. All tables and image files stay as they are, so campaigns
        // stored earlier can still be shown.
        if ("unchanged".equals(status) || "__no_active_campaign__".equals(checksum)) {
            if ("unchanged".equals(status)) {
                AbxLog.d("insertApiResponse2Table: inAppMessage Campaign unchanged", true);
            }else {
                AbxLog.d("insertApiResponse2Table: No Active Campaign", true);
            }

            // The same three values are written at the end of a full refresh, so the response time
            // is recorded on both paths.
            preferenceStore.put(new ParamEntry(ParamKey.STRING_IN_APP_MESSAGE_CHECKSUM, checksum, 5, InAppMessageDao.class.getName(), true));
            preferenceStore.put(new ParamEntry(ParamKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY, minutesToExpiry, 5, InAppMessageDao.class.getName(), true));
            preferenceStore.put(new ParamEntry(ParamKey.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME, System.currentTimeMillis(), 5, InAppMessageDao.class.getName(), true));

            return;
        } else {
            // The in_app_messages array is required on this path. Clearing the three tables before
            // the loop means a campaign dropped from the response has no InAppMessage row left,
            // even if its image rows survive.
            jsonArray = data.getJSONArray("in_app_messages");
            AbxLog.d("deleteAvailableTimeTable: Deleted row count = " + dbHelper.getWritableDatabase().delete("InAppMessage", null, null), true);
            AbxLog.d("deleteTriggersTable: Deleted row count = " + dbHelper.getWritableDatabase().delete("Triggers", null, null), true);
            AbxLog.d("deleteAvailableTimeTable: Deleted row count = " + dbHelper.getWritableDatabase().delete("AvailableTime", null, null), true);
        }

        // Downloads are held back until all rows are written and stale campaigns are deleted. They
        // are submitted only at the end of the method.
        ConcurrentLinkedQueue<Runnable> imageDownloadAndUpdateRunnables = new ConcurrentLinkedQueue<>();

        String startDatetime, endDatetime, lastUpdatedDateTime;
        long startDatetimeLong, endDatetimeLong, lastUpdatedDateTimeLong;
        String type, layout, ext_attr, bgStyleBgColor, bgStyleOverlayColor, contentsText, contentsButtons,
                defaultCloseButtonColor, defaultCloseButtonBgColor, stickyBannerOption;
        JSONObject contents, image, frequencyCap, url, clickAction;
        JSONArray triggers, availableTime, days;
        int portraitAvailable, landscapeAvailable, timezoneOffset, frequencyCapPerSession, frequencyCapPerUser, periodInMinutes, perPeriod, unavailableTime;
        String appliedAtTo, unavailableDay, timezoneType;
        // Every inserted InAppMessage row starts with an empty UnavailableDay and a time of 0.
        // Because the table was just cleared, a refresh drops any day block set earlier through
        // setUnavailableTime.
        unavailableDay = "";
        unavailableTime = 0;

        // Each campaign object must contain contents, frequency_cap, triggers, available_time,
        // start_datetime and last_updated_datetime, or getJSONObject, getJSONArray or getString
        // throws.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            contents = object.getJSONObject("contents");
            frequencyCap = object.getJSONObject("frequency_cap");
            triggers = object.getJSONArray("triggers");
            availableTime = object.getJSONArray("available_time");

            startDatetime = object.getString("start_datetime");
            startDatetimeLong = parseStartDateTime(startDatetime);
            endDatetime = object.optString("end_datetime");
            endDatetimeLong = parseEndDateTime(endDatetime);
            lastUpdatedDateTime = object.getString("last_updated_datetime");
            lastUpdatedDateTimeLong = parseLastUpdatedDateTime(lastUpdatedDateTime);

            // The id is added before the date check, so a skipped campaign is still counted as
            // active.
            activeInAppIds.add(object.getString("campaign_id"));
            // A campaign with a bad date is skipped, and the rest of the response is still saved.
            if (startDatetimeLong == 0L || endDatetimeLong == -1L || lastUpdatedDateTimeLong == 0L) {
                AbxLog.d("insertApiResponse2Table: DateTime Parse Error", true);
                continue;
            }

            String campaignId = object.getString("campaign_id");
            // Orientation flags come from a substring search of the array's JSON text. For
            // example, ["portrait"] gives portrait 1 and landscape 0, and an array holding both
            // words gives 1 and 1.
            portraitAvailable = object.getJSONArray("page_orientation").toString().contains("portrait") ? 1 : 0 ;
            landscapeAvailable = object.getJSONArray("page_orientation").toString().contains("landscape") ? 1 : 0;
            // The optional ext_attr object is stored as JSON text, or as null when it is absent.
            ext_attr = object.optJSONObject("ext_attr") == null? null: object.getJSONObject("ext_attr").toString();
            // A missing timezone_offset becomes 0 and a missing timezone_type becomes "".
            // getInAppMessage accepts only "Global" or "Local", so a campaign without a type is
            // never shown.
            timezoneOffset = object.optInt("timezone_offset");
            timezoneType = object.optString("timezone_type");
            type = object.optString("type");
            layout = object.optString("layout");
            // bg_style is optional. When it is present, both bg_color and overlay_color are
            // required by getString.
            bgStyleBgColor = contents.optJSONObject("bg_style") == null? null: contents.getJSONObject("bg_style").getString("bg_color");
            bgStyleOverlayColor = contents.optJSONObject("bg_style") == null? null: contents.getJSONObject("bg_style").getString("overlay_color");
            contentsText = contents.optJSONObject("text") == null? null: contents.getJSONObject("text").toString();

            // Buttons, text and the sticky banner option are stored as raw JSON text, which is
            // passed to InAppMessage unchanged when the message is built.
            contentsButtons = contents.optJSONArray("buttons") == null? null: contents.getJSONArray("buttons").toString();
            defaultCloseButtonColor = contents.optJSONObject("default_close_button") == null? null: contents.getJSONObject("default_close_button").optString("color");
            defaultCloseButtonBgColor = contents.optJSONObject("default_close_button") == null? null: contents.getJSONObject("default_close_button").optString("bg_color");

            stickyBannerOption = contents.optJSONObject("sticky_banner_option") == null? null : contents.getJSONObject("sticky_banner_option").toString();

            // per_session and per_user are required. A value of 0 means no cap in
            // getInAppMessage's frequency checks.
            frequencyCapPerSession = frequencyCap.getInt("per_session");
            frequencyCapPerUser = frequencyCap.getInt("per_user");
            // per_period is optional. Without it, both period values are 0, and getInAppMessage
            // then takes the branch that applies no period limit.
            periodInMinutes = frequencyCap.optJSONObject("per_period") == null? 0: frequencyCap.getJSONObject("per_period").getInt("period_in_minutes");
            perPeriod = frequencyCap.optJSONObject("per_period") == null? 0: frequencyCap.getJSONObject("per_period").getInt("per_period");

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("CampaignId", campaignId);
            values.put("PortraitAvailable", portraitAvailable);
            values.put("LandscapeAvailable", landscapeAvailable);
            values.put("ExternalAttr", ext_attr);
            values.put("TimezoneOffset", timezoneOffset);
            values.put("TimezoneType", timezoneType);
            values.put("Type", type);
            values.put("Layout", layout);
            values.put("BgStyleBgColor", bgStyleBgColor);
            values.put("BgStyleOverlayColor", bgStyleOverlayColor);
            values.put("ContentsText", contentsText);
            values.put("ContentsButtons", contentsButtons);
            values.put("DefaultCloseButtonColor", defaultCloseButtonColor);
            values.put("DefaultCloseButtonBgColor", defaultCloseButtonBgColor);
            values.put("StickyBannerOption", stickyBannerOption);
            values.put("FrequencyCapPerSession", frequencyCapPerSession);
            values.put("FrequencyCapPerUser", frequencyCapPerUser);
            values.put("FrequencyCapForPeriodInMinutes", periodInMinutes);
            values.put("FrequencyCapForPeriodPerPeriod", perPeriod);
            values.put("StartDateTime", startDatetimeLong);
            values.put("EndDateTime", endDatetimeLong);
            values.put("LastUpdatedTime", lastUpdatedDateTimeLong);
            values.put("UnavailableDay", unavailableDay);
            values.put("UnavailableTime", unavailableTime);

            // A failed insert returns -1 and is only logged. The campaign's triggers, time rows
            // and image are still written.
            long newRowId = db.insertWithOnConflict("InAppMessage", null, values, SQLiteDatabase.CONFLICT_REPLACE);

            if (newRowId == -1L) {
                AbxLog.d("Insert to InAppMessageTable fail", true);
            } else {
                AbxLog.d("Insert Success, newRowId in InAppMessageTable : " + newRowId, true);
            }

            // Each trigger needs evt, type and priority. Prefixes are removed so stored EventName
            // matches plain event names. For example, "abx:login" becomes "login" and "custom:buy"
            // becomes "buy". replace removes every occurrence, not only the leading one.
            for(int j = 0; j < triggers.length(); j++) {
                String event_name;
                JSONObject triggerRow = triggers.getJSONObject(j);
                event_name = triggerRow.getString("evt");
                if (event_name.startsWith("abx:")) {
                    event_name = event_name.replace("abx:", "");
                } else if (event_name.startsWith("custom:")) {
                    event_name = event_name.replace("custom:", "");
                }

                // getInAppMessage only looks up trigger rows whose type is 'inappevent'. Other
                // trigger types are stored but never matched.
                String triggerType = triggerRow.getString("type");
                int priority = triggerRow.getInt("priority");

                db = dbHelper.getWritableDatabase();

                values = new ContentValues();
                values.put("CampaignId", campaignId);
                values.put("Type", triggerType);
                values.put("EventName", event_name);
                values.put("Priority", priority);

                newRowId = db.insertWithOnConflict("Triggers", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                if (newRowId == -1L) {
                    AbxLog.d("Insert to TriggersTable fail", true);
                } else {
                    AbxLog.d("Insert Success, newRowId in TriggersTable : " + newRowId, true);
                }
            }

            // An empty available_time array becomes one row with Day "all". getInAppMessage's time
            // query matches that row at any minute of any day.
            if (availableTime.length() == 0) {
                appliedAtTo = "all";
                insertAvailableTime(campaignId, appliedAtTo, 0, 0);
            } else {
                // Each window gives one row per listed day. For example, days ["Mon","Tue"] with
                // start_min 540 and end_min 1080 give two rows, each covering 09:00 to 18:00. Day
                // strings must match the names getInAppMessage builds, which use "Thur" for
                // Thursday.
                for (int k = 0; k < availableTime.length(); k++) {
                    JSONObject availableTimeJSONObject = availableTime.getJSONObject(k);

                    days = availableTimeJSONObject.getJSONArray("days");
                    for (int l = 0; l < days.length(); l++) {
                        appliedAtTo = days.getString(l);
                        insertAvailableTime(campaignId, appliedAtTo, availableTimeJSONObject.getInt("start_min"), availableTimeJSONObject.getInt("end_min"));
                    }
                }
            }

            // A zeroed CurrentFrequency row is created only when the campaign has none. Existing
            // counters survive every refresh, and a campaign returning after removal keeps the
            // counts left by deleteCampaign only if deleteCampaign was not run.
            String isCurrentFrequencyExistQuery = "SELECT * FROM CurrentFrequency " +
                    "WHERE CampaignId = ?";
            String[] isCurrentFrequencyExistArgs = new String[] {object.getString("campaign_id")};

            AbxLog.d("isCurrentFrequencyExistQuery: " + isCurrentFrequencyExistQuery, true);

            db = dbHelper.getReadableDatabase();
            Cursor isCurrentFrequencyExistCursor = db.rawQuery(isCurrentFrequencyExistQuery, isCurrentFrequencyExistArgs);

            boolean isCurrentFrequencyExist = isCurrentFrequencyExistCursor.moveToNext();
            isCurrentFrequencyExistCursor.close();

            if (!isCurrentFrequencyExist) {
                insertCurrentFrequency(campaignId, 0, 0, 0L, 0);
            }

            // The stored URL is compared with the new one. getImageUrl returns "" when no row
            // exists, so a new campaign always gets a row. When the URL changed, the old file and
            // row are removed, a "no_image" placeholder row is inserted and a download is queued.
            // An unchanged URL keeps the downloaded file.
            if (portraitAvailable != 0) {
                image = contents.optJSONObject("image");

                if (image != null) {
                    // When image is present, its url object and the key for this orientation are
                    // required.
                    url = contents.getJSONObject("image").getJSONObject("url");
                    String portraitUrl = url.getString("portrait");
                    if (!getImageUrl(object.getString("campaign_id"), "portrait").equals(portraitUrl)) {
                        deleteImageByOrientation(object.getString("campaign_id"), "portrait");
                        clickAction = contents.getJSONObject("image").optJSONObject("click_action") == null? null: contents.getJSONObject("image").getJSONObject("click_action");
                        insertImage(campaignId, "portrait", portraitUrl, "no_image", clickAction == null? null: clickAction.toString());
                        // campaignId is declared inside the loop, so each queued job captures its
                        // own campaign.
                        imageDownloadAndUpdateRunnables.add(() -> updatePortraitImage(campaignId));
                    }
                }
            }

            if (landscapeAvailable != 0) {
                image = contents.optJSONObject("image");

                if (image != null) {
                    url = contents.getJSONObject("image").getJSONObject("url");
                    String landscapeUrl = url.getString("landscape");
                    if (!getImageUrl(object.getString("campaign_id"), "landscape").equals(landscapeUrl)) {
                        deleteImageByOrientation(object.getString("campaign_id"), "landscape");
                        clickAction = contents.getJSONObject("image").optJSONObject("click_action") == null? null: contents.getJSONObject("image").getJSONObject("click_action");
                        insertImage(campaignId, "landscape", landscapeUrl, "no_image", clickAction == null? null: clickAction.toString());
                        imageDownloadAndUpdateRunnables.add(() -> updateLandscapeImage(campaignId));
                    }
                }
            }
        }

        preferenceStore.put(new ParamEntry(ParamKey.STRING_IN_APP_MESSAGE_CHECKSUM, checksum, 5, InAppMessageDao.class.getName(), true));
        preferenceStore.put(new ParamEntry(ParamKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY, minutesToExpiry, 5, InAppMessageDao.class.getName(), true));
        preferenceStore.put(new ParamEntry(ParamKey.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME, System.currentTimeMillis(), 5, InAppMessageDao.class.getName(), true));

        // Only campaign ids found in the Image table are checked here. Campaigns skipped for bad
        // dates are in the list, so their images are kept.
        deleteCampaignsNotIn(activeInAppIds);

        // Jobs go to the single-thread executor in queue order, portrait before landscape for each
        // campaign.
        while(!imageDownloadAndUpdateRunnables.isEmpty()) {
            Runnable imageDownloadAndUpdateRunnable = imageDownloadAndUpdateRunnables.poll();
            executor.submit(imageDownloadAndUpdateRunnable);
        }
    }

    /**
     * Reads an Image row without downloading anything. Returns null when there is no row, when the
     * download is still pending ("no_image") or when the file cannot be decoded. The IsFirstShow
     * flag set by a background download is reported once as IS_DOWNLOADED true and then cleared.
     */
    private HashMap<String, Object> getImageInfo(String campaignId, String orientation) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        HashMap<String, Object> imageDataMap = new HashMap<>();

        String selectImagePath = "SELECT ImagePathString, ClickAction, Url, IsFirstShow FROM Image " +
                "WHERE CampaignId = ? AND Orientation = ?";

        Cursor imagePathCursor = db.rawQuery(selectImagePath, new String[] {campaignId, orientation});

        if(imagePathCursor.moveToNext()) {

            String filename, clickAction, url;
            boolean isDownloaded;

            filename = imagePathCursor.getString(imagePathCursor.getColumnIndex("ImagePathString"));
            clickAction = imagePathCursor.getString(imagePathCursor.getColumnIndex("ClickAction"));
            url = imagePathCursor.getString(imagePathCursor.getColumnIndex("Url"));
            int isDownloadedInt = imagePathCursor.getInt(imagePathCursor.getColumnIndex("IsFirstShow"));

            if (isDownloadedInt == 1) isDownloaded = true;
            else isDownloaded = false;

            // The cursor is closed before updateImage writes to the same table.
            imagePathCursor.close();

            // A pending download makes getInAppMessage build the message without an image instead
            // of waiting for it.
            if ("no_image".equals(filename)) {
                return null;
            }

            // The flag is cleared before the bitmap is loaded. A file that then fails to decode
            // still loses its one-time flag.
            if (isDownloaded)
                updateImage(campaignId, orientation, url, filename, clickAction, false);

            Bitmap imageBitmap = loadImageBitmap(context, filename);

            if (imageBitmap == null) {
                AbxLog.d("InAppMessage getImageInfo : can not get image from internal storage", true);
                return null;
            }

            imageDataMap.put(InAppMessageFactory.ImageDataKey.IMAGE_BITMAP.key, imageBitmap);
            imageDataMap.put(InAppMessageFactory.ImageDataKey.IMAGE_URL.key, url);
            imageDataMap.put(InAppMessageFactory.ImageDataKey.IS_DOWNLOADED.key, isDownloaded);
            imageDataMap.put(InAppMessageFactory.ImageDataKey.CLICK_ACTION.key, clickAction);

            return imageDataMap;
        }

        AbxLog.d("InAppMessage No image with "+"campaignId = " + campaignId + ", orientation = " + orientation, true);
        imagePathCursor.close();
        return null;
    }

    /**
     * Runs on the executor. Passing showImage false makes loadImageInfo store IsFirstShow 1 after
     * a successful download.
     */
    private void updateLandscapeImage(String campaignId) {
        loadImageInfo(campaignId, "landscape", false);
    }

    private void updatePortraitImage(String campaignId) {
        loadImageInfo(campaignId, "portrait", false);
    }

    /**
     * Returns the stored file name, which can be the "no_image" placeholder, or null when the
     * campaign has no row for that orientation.
     */
    private String getImagePath(String campaignId, String orientation) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = new String[] {"ImagePathString"};
        String selection = "CampaignId = ? AND Orientation = ? ";
        String[] selectionArgs = new String[] {campaignId, orientation};

        Cursor cursor = db.query("Image", projection, selection, selectionArgs, null, null, null);

        if (cursor.moveToNext()) {
            String imagePathString = cursor.getString(cursor.getColumnIndex("ImagePathString"));
            cursor.close();
            return imagePathString;
        }

        cursor.close();
        return null;
    }

    /**
     * The file is deleted before the row because the file name is read from that row. For a
     * "no_image" row the file delete finds nothing and only logs false.
     */
    private void deleteImageByOrientation(String campaignId, String orientation) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String filename = getImagePath(campaignId, orientation);

        if (filename != null) {
            boolean isInternalStorageDeleted = deleteImageFile(context, filename);
            AbxLog.d("deleteImageTableWithOrientation: isInternalStorageDeleted" + isInternalStorageDeleted, true);
        }

        int count = db.delete("Image", "CampaignId= ?  AND Orientation= ? ", new String[] {campaignId, orientation});
        AbxLog.d("deleteImageTableWithOrientation: Deleted row count = "+count, true);
    }

    /**
     * Removes the campaign's rows from all five tables and its image files, including
     * CurrentFrequency counters. deleteImages runs last and reads the file names from Image rows,
     * so those rows must still exist when it starts.
     */
    private void deleteCampaign(String campaignId) {
        deleteInAppMessages(campaignId);
        deleteAvailableTimes(campaignId);
        deleteTriggers(campaignId);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete("CurrentFrequency", "CampaignId= ?", new String[] {campaignId});
        AbxLog.d("deleteAvailableTimeTable: Deleted row count = "+count, true);

        deleteImages(campaignId);
    }

    private void deleteInAppMessages(String campaignId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete("InAppMessage", "CampaignId= ?", new String[] {campaignId});
        AbxLog.d("deleteAvailableTimeTable: Deleted row count = "+count, true);
    }

    private void deleteAvailableTimes(String campaignId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete("AvailableTime", "CampaignId= ?", new String[] {campaignId});
        AbxLog.d("deleteAvailableTimeTable: Deleted row count = "+count, true);
    }

    private void deleteTriggers(String campaignId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete("Triggers", "CampaignId= ?", new String[] {campaignId});
        AbxLog.d("deleteTriggersTable: Deleted row count = "+count, true);
    }

    /**
     * getImagePath returns null for a missing orientation. deleteImageFile then catches the
     * resulting NullPointerException and returns false, so campaigns with a single orientation are
     * handled.
     */
    private void deleteImages(String campaignId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String portraitFileName = getImagePath(campaignId, "portrait");
        String landscapeFileName = getImagePath(campaignId, "landscape");

        deleteImageFile(context, portraitFileName);
        deleteImageFile(context, landscapeFileName);

        int count = db.delete("Image", "CampaignId= ?", new String[] {campaignId});
        AbxLog.d("deleteImageTable: Deleted row count = "+count, true);
    }

    /**
     * An empty list deletes every campaign that has an Image row. A campaign with both
     * orientations appears twice in the cursor, and the second deleteCampaign call finds nothing
     * left to remove.
     */
    private void deleteCampaignsNotIn(ArrayList<String> validCampaigns) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selectImagePath = "SELECT CampaignId FROM Image";

        Cursor dbIdCursor = db.rawQuery(selectImagePath, null);

        while (dbIdCursor.moveToNext()) {
            String campaignId = dbIdCursor.getString(dbIdCursor.getColumnIndex("CampaignId"));
            if (!validCampaigns.contains(campaignId)) {
                deleteCampaign(campaignId);
            }
        }
        dbIdCursor.close();
    }

    /**
     * Never returns null. A missing row or a null Url gives "", so saveApiResponse can call equals
     * on the result directly.
     */
    private String getImageUrl(String campaignId, String orientation) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = new String[] {"Url"};
        String selection = "CampaignId = ? AND Orientation = ? ";
        String[] selectionArgs = new String[] {campaignId, orientation};

        Cursor cursor = db.query("Image", projection, selection, selectionArgs, null, null, null);

        if (cursor.moveToNext()) {
            String url = cursor.getString(cursor.getColumnIndex("Url"));
            if (url != null) {
                cursor.close();
                return url;
            }
        }

        cursor.close();
        return "";
    }

    /**
     * Rewrites every column of the row for this campaign and orientation. If a refresh deleted the
     * row while a download was running, no row matches, 0 rows change and the method only logs.
     */
    private synchronized void updateImage(String campaignId, String orientation, String url, String imagePathString, String clickAction, boolean isFirstShow) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("CampaignId", campaignId);
        values.put("Orientation", orientation);
        values.put("Url", url);
        values.put("ImagePathString", imagePathString);
        values.put("ClickAction", clickAction);
        values.put("IsFirstShow", isFirstShow? 1 : 0);

        long effectCount = db.update("Image", values, "CampaignId = ? AND Orientation = ?", new String[] {campaignId, orientation});

        if (effectCount == 0L) {
            AbxLog.d("updateImageTable Fail", true);
        }
    }

    /**
     * New rows always start with IsFirstShow 0. saveApiResponse passes "no_image" as the path
     * until the download job replaces it.
     */
    private synchronized void insertImage(String campaignId, String orientation, String url, String imagePathStirng,
                                          String clickAction) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("CampaignId", campaignId);
        values.put("Orientation", orientation);
        values.put("Url", url);
        values.put("ImagePathString", imagePathStirng);
        values.put("ClickAction", clickAction);
        values.put("IsFirstShow", 0);

        long newRowId = db.insertWithOnConflict("Image", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        if (newRowId == -1L) {
            AbxLog.d("insert to ImageTable fail", true);
        } else {
            AbxLog.d("Insert Success, newRowId in ImageTable : " + newRowId, true);
        }
    }

    /**
     * Used both to create a zeroed row and, from getInAppMessage, to store updated counters. The
     * conflict rule decides whether an existing row is replaced.
     */
    private void insertCurrentFrequency(String campaignId, int perSession, int perUser, long frequencyLastGroupStartTime, int frequencyLastGroupCount) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("CampaignId", campaignId);
        values.put("CurrentFrequencyCapPerSession", perSession);
        values.put("CurrentFrequencyCapPerUser", perUser);
        values.put("FrequencyLastGroupStartTime", frequencyLastGroupStartTime);
        values.put("FrequencyLastGroupCount", frequencyLastGroupCount);

        long newRowId = db.insertWithOnConflict("CurrentFrequency", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        if (newRowId == -1L) {
            AbxLog.d("insert to CurrentFrequencyCapTable fail", true);
        } else {
            AbxLog.d("Insert Success, newRowId in CurrentFrequencyCapTable : " + newRowId, true);
        }
    }

    /**
     * Minutes are minutes from midnight. getInAppMessage matches them inclusively against the
     * current minute.
     */
    private void insertAvailableTime(String campaignId, String appliedAtTo, int timeStart, int timeEnd) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("CampaignId", campaignId);
        values.put("Day", appliedAtTo);
        values.put("StartMin", timeStart);
        values.put("EndMin", timeEnd);

        long newRowId = db.insertWithOnConflict("AvailableTime", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        if (newRowId == -1L) {
            AbxLog.d("insert to AvailableTimeTable fail", true);
        } else {
            AbxLog.d("Insert Success, newRowId in AvailableTimeTable : " + newRowId, true);
        }
    }

    /**
     * The values are compared by getInAppMessage. A campaign whose UnavailableDay equals the
     * current day name stays hidden for 48 hours after UnavailableTime. Passing "" and 0 clears
     * the block.
     */
    public final void setUnavailableTime(String campaignId, String unavailableDay, long unavailableTime) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("UnavailableDay", unavailableDay);
        values.put("UnavailableTime", unavailableTime);

        db.update("InAppMessage", values, "CampaignId= ? ", new String[] {campaignId});
    }

    /**
     * With a "no_image" row, downloads the URL, saves the decoded image under a new random name
     * and stores that name. IsFirstShow is stored as the opposite of showImage. With a saved file,
     * it loads the file and reports the previous IsFirstShow as IS_DOWNLOADED, clearing the flag
     * when showImage is true. Returns null when there is no row or when any step fails.
     */
    public final synchronized HashMap<String, Object> loadImageInfo(String campaignId, String orientation, boolean showImage) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        HashMap<String, Object> imageDataMap = new HashMap<>();

        String selectImagePath = "SELECT ImagePathString, ClickAction, Url, IsFirstShow FROM Image " +
                "WHERE CampaignId = ? AND Orientation = ?";

        Cursor imagePathCursor = db.rawQuery(selectImagePath, new String[] {campaignId, orientation});

        // The cursor is read and closed before any network work, so it is not held open during the
        // download.
        boolean isHaveData =  imagePathCursor.moveToNext();
        if(isHaveData) {

            String imagePathString, clickAction, url;
            Bitmap bitmapImage = null;
            boolean isFirstShow;
            boolean isDownloaded = true;

            imagePathString = imagePathCursor.getString(imagePathCursor.getColumnIndex("ImagePathString"));
            clickAction = imagePathCursor.getString(imagePathCursor.getColumnIndex("ClickAction"));
            url = imagePathCursor.getString(imagePathCursor.getColumnIndex("Url"));
            int isFirstShowInt = imagePathCursor.getInt(imagePathCursor.getColumnIndex("IsFirstShow"));

            if (isFirstShowInt == 1) isFirstShow = true;
            else isFirstShow = false;

            imagePathCursor.close();

            // Not stored yet: download the image and save it to internal storage
            if (imagePathString.equals("no_image")) {
                HttpURLConnection connection = null;
                try {
                    URL urlToDownload = new URL(url);
                    connection = (HttpURLConnection) urlToDownload.openConnection();
                    connection.setDoInput(true);
                    connection.connect();

                    // The stream is closed by try-with-resources as soon as decoding finishes.
                    // decodeStream returns null for data that is not an image.
                    try (InputStream input = connection.getInputStream()) {
                        bitmapImage = BitmapFactory.decodeStream(input);
                    }

                    if (bitmapImage != null)
                        imagePathString = saveImageToInternalStorage(bitmapImage, context);

                } catch (IOException e) {
                    // Reading the response code can itself throw, so the inner catch logs the
                    // original exception instead.
                    if (connection != null) {
                        try {
                            AbxLog.d("InAppMessageDAO getAndSaveImageInfo: httpconnection error, " +
                                    "responsecode: " + connection.getResponseCode() + ", " +
                                    "responseMessage: " + connection.getResponseMessage() + ", " +
                                    "errorMessage: " + e.toString(), true);
                        } catch (IOException ioException) {
                            AbxLog.d("InAppMessageDAO getAndSaveImageInfo IOException: " + e.getMessage(), true);
                        }
                    } else {
                        AbxLog.d("InAppMessageDAO getAndSaveImageInfo: url.openConnection error", true);
                    }

                    // On any IOException, including a malformed URL, the row keeps "no_image". A
                    // later call with the same row tries the download again.
                    return null;
                } finally {
                    if (connection != null) connection.disconnect();
                }

                // A body that is not an image leaves the row unchanged. No file is written in that
                // case.
                if (bitmapImage == null) {
                    AbxLog.d("InAppMessageDAO getAndSaveImageInfo: bitmapImage is null", true);
                    return null;
                }

                // A null name means the PNG could not be written. The decoded bitmap is dropped
                // and the row stays a placeholder.
                if (imagePathString == null) {
                    AbxLog.d("InAppMessageDAO getAndSaveImageInfo: bitmapImage is null", true);
                    return null;
                }

                // A background download (showImage false) sets IsFirstShow 1, so the next
                // getImageInfo reports IS_DOWNLOADED true once. A download made for immediate
                // display stores 0.
                updateImage(campaignId, orientation, url, imagePathString, clickAction, !showImage);
            } else {
                if (isFirstShow && showImage)
                    updateImage(campaignId, orientation, url, imagePathString, clickAction, false);

                bitmapImage = loadImageBitmap(context, imagePathString);
                // Reports the flag value read before it was cleared, so a downloaded image counts
                // as new exactly once.
                isDownloaded = isFirstShow;
            }

            if (bitmapImage == null)
                return null;

            imageDataMap.put(InAppMessageFactory.ImageDataKey.IMAGE_BITMAP.key, bitmapImage);
            imageDataMap.put(InAppMessageFactory.ImageDataKey.IMAGE_URL.key, url);
            imageDataMap.put(InAppMessageFactory.ImageDataKey.IS_DOWNLOADED.key, isDownloaded);
            imageDataMap.put(InAppMessageFactory.ImageDataKey.CLICK_ACTION.key, clickAction);

            return imageDataMap;
        }

        AbxLog.d("InAppMessage No image with "+"campaignId = " + campaignId + ", orientation = " + orientation, true);
        imagePathCursor.close();
        return null;
    }

    /**
     * Expects eventName without the "abx:" or "custom:" prefix, because prefixes were removed when
     * triggers were stored. It tries candidates in sorted order and returns the first that passes
     * every check, or null. Rejected candidates can still have side effects: expired campaigns are
     * deleted and capped campaigns lose their rows.
     */
    public final InAppMessage getInAppMessage(String eventName, boolean portrait) {
        // Keyed by campaign, so several matching trigger rows for one campaign collapse into one.
        // The last row read wins.
        HashMap<String, Pair<Long, Long>> triggerMap = new HashMap<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String getCampaignIdHashMapFromTriggerEventQuery = "SELECT Triggers.CampaignId, Triggers.Priority, InAppMessage.LastUpdatedTime " +
                "FROM Triggers " +
                "JOIN InAppMessage " +
                "ON Triggers.CampaignId = InAppMessage.CampaignId " +
                "WHERE Triggers.EventName = ? " +
                "AND Triggers.Type = 'inappevent'";

        AbxLog.d("getCampaignIdHashMapFromTriggerEvent query:" + getCampaignIdHashMapFromTriggerEventQuery, true);

        Cursor getCampaignIdHashMapFromTriggerEventCursor = db.rawQuery(getCampaignIdHashMapFromTriggerEventQuery, new String[] {eventName});

        while(getCampaignIdHashMapFromTriggerEventCursor.moveToNext()) {
            long priority = getCampaignIdHashMapFromTriggerEventCursor.getLong(getCampaignIdHashMapFromTriggerEventCursor.getColumnIndex("Priority"));
            String campaignId = getCampaignIdHashMapFromTriggerEventCursor.getString(getCampaignIdHashMapFromTriggerEventCursor.getColumnIndex("CampaignId"));
            long lastUpdated = getCampaignIdHashMapFromTriggerEventCursor.getLong(getCampaignIdHashMapFromTriggerEventCursor.getColumnIndex("LastUpdatedTime"));

            triggerMap.put(campaignId, new Pair<>(priority, lastUpdated));
        }

        getCampaignIdHashMapFromTriggerEventCursor.close();

        // Highest priority first; on equal priority the most recently updated first
        ArrayList<String> keySet = new ArrayList<>(triggerMap.keySet());
        // Sorts by descending Priority, then descending LastUpdatedTime. Equal keys compare as
        // 0.
        Collections.sort(keySet, (o1, o2) -> {
            Pair<Long, Long> value1 = triggerMap.get(o1);
            Pair<Long, Long> value2 = triggerMap.get(o2);

            if (value1 == null || value2== null) {
                AbxLog.e("sorMapByValue null value error", true);
                return 1;
            }

            if (value1.first.equals(value2.first)) {
                return Long.compare(value2.second, value1.second);
            } else {
                return Long.compare(value2.first, value1.first);
            }
        });


        // Each candidate goes through checks in this order: date and day, available-time row,
        // orientation row, then frequency. A failed check moves on to the next campaign.
        for (String campaignId : keySet) {
            db = dbHelper.getReadableDatabase();
            String isCampaignIdTimeAvailableQuery = "SELECT TimezoneOffset, TimezoneType, StartDateTime, EndDateTime, UnavailableDay, UnavailableTime FROM InAppMessage " +
                    "WHERE CampaignId = ?";
            Cursor isCampaignIdTimeAvailableCursor = db.rawQuery(isCampaignIdTimeAvailableQuery, new String[] {campaignId});

            String currentDay, currentMin;
            long currentTimeMillis, startDatetime, endDatetime, unavailableTime;
            int timeZoneOffset;

            boolean isCampaignIdTimeAvailable = false;

            String timezoneType;
            String unavailableDay;

            if (isCampaignIdTimeAvailableCursor.moveToNext()) {
                startDatetime = isCampaignIdTimeAvailableCursor.getLong(isCampaignIdTimeAvailableCursor.getColumnIndex("StartDateTime"));
                endDatetime = isCampaignIdTimeAvailableCursor.getLong(isCampaignIdTimeAvailableCursor.getColumnIndex("EndDateTime"));
                timezoneType = isCampaignIdTimeAvailableCursor.getString(isCampaignIdTimeAvailableCursor.getColumnIndex("TimezoneType"));
                timeZoneOffset = isCampaignIdTimeAvailableCursor.getInt(isCampaignIdTimeAvailableCursor.getColumnIndex("TimezoneOffset"));
                unavailableDay = isCampaignIdTimeAvailableCursor.getString(isCampaignIdTimeAvailableCursor.getColumnIndex("UnavailableDay"));
                unavailableTime = isCampaignIdTimeAvailableCursor.getLong(isCampaignIdTimeAvailableCursor.getColumnIndex("UnavailableTime"));
                isCampaignIdTimeAvailableCursor.close();

                // "Global" campaigns compute the day name and minute in UTC shifted by
                // TimezoneOffset hours.
                if (timezoneType.equals("Global")) {
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    SimpleDateFormat dayFormat = new SimpleDateFormat("EE", Locale.ENGLISH);
                    dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    currentTimeMillis = System.currentTimeMillis();
                    // Day name and minute of day are shifted by TimezoneOffset hours from UTC. For
                    // example, 23:30 UTC with offset 9 gives (23+9)*60+30 = 1950, and 1950 % 1440
                    // = 510 (08:30). Adding 1440 before % keeps a negative offset from giving a
                    // negative minute.
                    currentDay = dayFormat.format(System.currentTimeMillis() + timeZoneOffset*60*60*1000);
                    currentMin = Integer.toString(((calendar.get(Calendar.HOUR_OF_DAY) + (timeZoneOffset)) * 60 + calendar.get(Calendar.MINUTE) + 1440)%1440);
                }
                else if (timezoneType.equals("Local")) {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat dayFormat = new SimpleDateFormat("EE", Locale.ENGLISH);

                    currentTimeMillis = System.currentTimeMillis();
                    currentDay = dayFormat.format(System.currentTimeMillis());
                    currentMin = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
                }
                else {
                    AbxLog.d("isCampaignIdTimeAvailable: invalid timezoneOffset: " + timeZoneOffset, true);
                    isCampaignIdTimeAvailable = false;
                    continue;
                }

                // 172800000 ms is 48 hours. A block set on a Monday hides the campaign for the
                // rest of that day and the next. On the following Monday, more than 48 hours have
                // passed, so the block lapses.
                if (currentDay.equals(unavailableDay) && unavailableTime + 172800000L > currentTimeMillis) {
                    AbxLog.d("isCampaignIdTimeAvailable: one day close ", true);
                    isCampaignIdTimeAvailable = false;
                    continue;
                } else {
                    // The block is cleared whenever this check passes, even when none was set, so
                    // every evaluated candidate gets a write here.
                    setUnavailableTime(campaignId, "", 0L);

                    // Campaigns that have not started yet are skipped but kept.
                    if (currentTimeMillis < startDatetime) {
                        // startTime 보다 현재시간이 이전인 경우
                        AbxLog.d("isCampaignIdTimeAvailable: currentTimeMillis is earlier than startDateTime", true);
                        isCampaignIdTimeAvailable = false;
                        continue;
                    }

                    // Campaigns past their end are removed entirely, including counters and image
                    // files. An EndDateTime of 0 means no end and is never expired.
                    if (endDatetime < currentTimeMillis && endDatetime != 0L) {
                        // endTime 보다 현재 시간이 이후
                        AbxLog.d("isCampaignIdTimeAvailable: currentTimeMillis over endDateTime", true);
                        isCampaignIdTimeAvailable = false;
                        deleteCampaign(campaignId);
                        continue;
                    }

                    // The AvailableTime table spells Thursday as "Thur"
                    if (currentDay.equals("Thu")) currentDay = "Thur";

                    AbxLog.d("currentDay: " + currentDay + ", " +
                            "currentMin: " + currentMin, true);

                    db = dbHelper.getReadableDatabase();
                    // AND binds tighter than OR, so a row matches when it is for today with
                    // StartMin <= minute <= EndMin, or when its Day is 'all'. For example, minute
                    // 510 matches a Mon row of 480 to 600 on Mondays. A row with StartMin greater
                    // than EndMin never matches. currentMin is a plain number string, so it is
                    // joined into the SQL text directly.
                    String query = "SELECT * FROM AvailableTime WHERE AvailableTime.CampaignId = ? " +
                            " AND (AvailableTime.Day = ? AND AvailableTime.StartMin <= " + currentMin + " AND AvailableTime.EndMin >= " + currentMin + " OR AvailableTime.Day = 'all')";

                    Cursor availableTimeCursor = db.rawQuery(query, new String[] {campaignId, currentDay});

                    isCampaignIdTimeAvailable = availableTimeCursor.moveToNext();

                    availableTimeCursor.close();
                }
            } else {
                AbxLog.d("isCampaignIdTimeAvailable: campaignId dateTime inAvailable", true);
                isCampaignIdTimeAvailableCursor.close();
                isCampaignIdTimeAvailable = false;
            }

            if (!isCampaignIdTimeAvailable) continue;


            SQLiteDatabase dbInAppMessage = dbHelper.getReadableDatabase();
            InAppMessage inApp;
            // Requires the orientation flag to be 1. A campaign without a row for the requested
            // orientation is skipped.
            String selection = portrait ? "CampaignId = ? AND PortraitAvailable = ? " : "CampaignId = ? AND LandscapeAvailable = ? ";

            Cursor cursorInApp = dbInAppMessage.query(
                    "InAppMessage",
                    new String[]{
                            "Type",
                            "Layout",
                            "BgStyleBgColor",
                            "BgStyleOverlayColor",
                            "ContentsText",
                            "ContentsButtons",
                            "DefaultCloseButtonColor",
                            "DefaultCloseButtonBgColor",
                            "StickyBannerOption"},
                    selection,
                    new String[]{campaignId, Integer.toString(1)},
                    null,
                    null,
                    null
            );

            if(cursorInApp.moveToNext()) {
                HashMap<String, Object> imageDataPortrait = null;
                HashMap<String, Object> imageDataLandscape = null;

                // Only the requested orientation's image is read. The other orientation's bitmap,
                // URL and flag are passed as null.
                if(portrait) {
                    imageDataPortrait = getImageInfo(campaignId, "portrait");
                } else {
                    imageDataLandscape = getImageInfo(campaignId, "landscape");
                }

                // The click action of the loaded image becomes the message's default click action.
                // It is null when the image is pending or missing.
                String defaultClickAction = imageDataPortrait == null? null :
                        (String) imageDataPortrait.get(InAppMessageFactory.ImageDataKey.CLICK_ACTION.key);

                if (!portrait) {
                    defaultClickAction = imageDataLandscape == null? null :
                            (String) imageDataLandscape.get(InAppMessageFactory.ImageDataKey.CLICK_ACTION.key);
                }

                inApp = new InAppMessage(campaignId,
                        cursorInApp.getString(cursorInApp.getColumnIndex("Type")),
                        cursorInApp.getString(cursorInApp.getColumnIndex("Layout")),
                        imageDataPortrait == null? null :
                                (Bitmap) imageDataPortrait.get(InAppMessageFactory.ImageDataKey.IMAGE_BITMAP.key),
                        imageDataPortrait == null? null :
                                (String) imageDataPortrait.get(InAppMessageFactory.ImageDataKey.IMAGE_URL.key),
                        imageDataPortrait == null? null :
                                (Boolean) imageDataPortrait.get(InAppMessageFactory.ImageDataKey.IS_DOWNLOADED.key),
                        imageDataLandscape == null? null :
                                (Bitmap) imageDataLandscape.get(InAppMessageFactory.ImageDataKey.IMAGE_BITMAP.key),
                        imageDataLandscape == null? null :
                                (String) imageDataLandscape.get(InAppMessageFactory.ImageDataKey.IMAGE_URL.key),
                        imageDataLandscape == null? null :
                                (Boolean) imageDataLandscape.get(InAppMessageFactory.ImageDataKey.IS_DOWNLOADED.key),
                        defaultClickAction,
                        cursorInApp.getString(cursorInApp.getColumnIndex("BgStyleBgColor")),
                        cursorInApp.getString(cursorInApp.getColumnIndex("BgStyleOverlayColor")),
                        cursorInApp.getString(cursorInApp.getColumnIndex("ContentsText")),
                        cursorInApp.getString(cursorInApp.getColumnIndex("ContentsButtons")),
                        cursorInApp.getString(cursorInApp.getColumnIndex("DefaultCloseButtonColor")),
                        cursorInApp.getString(cursorInApp.getColumnIndex("DefaultCloseButtonBgColor")),
                        cursorInApp.getString(cursorInApp.getColumnIndex("StickyBannerOption")));
            } else
                inApp = null;
            cursorInApp.close();

            if(inApp == null) {
                AbxLog.d("getInAppMessageByCampaignId Fail, campaignId = " + campaignId, true);
                continue;
            }

            SQLiteDatabase dbCurrentFrequency = dbHelper.getReadableDatabase();
            // A row comes back only while the session count is below FrequencyCapPerSession, or
            // when that cap is 0. For example, cap 3 with count 3 returns no row, and the campaign
            // is skipped by the else branch below.
            String isCampaignIdFrequencyAvailableQuery = "SELECT FrequencyLastGroupCount, FrequencyLastGroupStartTime, CurrentFrequencyCapPerSession, CurrentFrequencyCapPerUser, FrequencyCapForPeriodInMinutes, FrequencyCapForPeriodPerPeriod, FrequencyCapPerUser, CurrentFrequencyCapPerUser " +
                    "FROM CurrentFrequency " +
                    "JOIN InAppMessage ON CurrentFrequency.CampaignId = InAppMessage.CampaignId " +
                    "WHERE CurrentFrequency.CampaignId = ? " +
                    " AND (CurrentFrequency.CurrentFrequencyCapPerSession  < InAppMessage.FrequencyCapPerSession OR InAppMessage.FrequencyCapPerSession = 0 )";
            AbxLog.d("isCampaignIdFrequencyAvailableQuery: " + isCampaignIdFrequencyAvailableQuery, true);

            Cursor frequencyAvailableTimeCursor = dbCurrentFrequency.rawQuery(isCampaignIdFrequencyAvailableQuery, new String[] {campaignId});
            boolean isCampaignIdFrequencyAvailable = false;
            if (frequencyAvailableTimeCursor.moveToNext()) {
                long FrequencyLastGroupStartTimeMillis = frequencyAvailableTimeCursor.getLong(frequencyAvailableTimeCursor.getColumnIndex("FrequencyLastGroupStartTime"));
                int frequencyLastGroupCount = frequencyAvailableTimeCursor.getInt(frequencyAvailableTimeCursor.getColumnIndex("FrequencyLastGroupCount"));
                int tperSession = frequencyAvailableTimeCursor.getInt(frequencyAvailableTimeCursor.getColumnIndex("CurrentFrequencyCapPerSession"));
                int tperUser = frequencyAvailableTimeCursor.getInt(frequencyAvailableTimeCursor.getColumnIndex("CurrentFrequencyCapPerUser"));
                // perUser holds the same column as tperUser. It is compared with the campaign's
                // per-user cap below.
                int perUser = frequencyAvailableTimeCursor.getInt(frequencyAvailableTimeCursor.getColumnIndex("CurrentFrequencyCapPerUser"));
                int perPeriodInMinutes = frequencyAvailableTimeCursor.getInt(frequencyAvailableTimeCursor.getColumnIndex("FrequencyCapForPeriodInMinutes"));
                int perPeriodPerPeriod = frequencyAvailableTimeCursor.getInt(frequencyAvailableTimeCursor.getColumnIndex("FrequencyCapForPeriodPerPeriod"));
                int inappFrequencyCapPerUser = frequencyAvailableTimeCursor.getInt(frequencyAvailableTimeCursor.getColumnIndex("FrequencyCapPerUser"));

                long t = System.currentTimeMillis();

                frequencyAvailableTimeCursor.close();

                // Once the user cap is reached, the campaign's rows and files are removed except
                // CurrentFrequency, so its counts remain stored.
                if (inappFrequencyCapPerUser != 0 && perUser >= inappFrequencyCapPerUser) {
                    AbxLog.d("isCampaignIdFrequencyAvailable: frequency perUser is invalid", true);
                    isCampaignIdFrequencyAvailable = false;
                    deleteInAppMessages(campaignId);
                    deleteAvailableTimes(campaignId);
                    deleteTriggers(campaignId);
                    deleteImages(campaignId);
                } else if (perPeriodPerPeriod == 0) {
                    insertCurrentFrequency(campaignId, tperSession + 1, tperUser + 1, t, frequencyLastGroupCount + 1);
                    AbxLog.d("isCampaignIdFrequencyAvailable: frequency is valid", true);
                    isCampaignIdFrequencyAvailable = true;
                } else {
                    // If the period window has run out, a new window starts now with count 1. For
                    // example, 60 minutes is 3600000 ms. The multiplication is done in long.
                    if (perPeriodInMinutes * 60 * 1000L + FrequencyLastGroupStartTimeMillis < t) {
                        insertCurrentFrequency(campaignId, tperSession + 1, tperUser + 1, t, 1);
                        AbxLog.d("isCampaignIdFrequencyAvailable: frequency is valid", true);
                        isCampaignIdFrequencyAvailable = true;
                    } else {
                        // Within an open window, the campaign shows only while the window count is
                        // below the limit. The window's start time is kept. For example, a limit
                        // of 2 with count 2 refuses until the window runs out.
                        if (frequencyLastGroupCount < perPeriodPerPeriod) {
                            insertCurrentFrequency(campaignId, tperSession + 1, tperUser + 1, FrequencyLastGroupStartTimeMillis, frequencyLastGroupCount + 1);
                            AbxLog.d("isCampaignIdFrequencyAvailable: frequency is valid", true);
                            isCampaignIdFrequencyAvailable = true;
                        } else {
                            AbxLog.d("isCampaignIdFrequencyAvailable: frequency period is invalid", true);
                            isCampaignIdFrequencyAvailable = false;
                        }
                    }
                }
            } else {
                frequencyAvailableTimeCursor.close();
                AbxLog.d("isCampaignIdFrequencyAvailable: frequency perSession is invalid", true);
                isCampaignIdFrequencyAvailable = false;
            }

            // Only a campaign that passed every check and had its counters written is returned.
            if (isCampaignIdFrequencyAvailable) {
                AbxLog.d("getInAppMessageByCampaignId Success, campaignId = " + campaignId, true);
                return inApp;
            }
        }

        AbxLog.d("getInAppMessageByCampaignId Fail, No Valid InAppMessage", true);
        return null;
    }


    /**
     * Returns null on any error, including a missing file. The input stream is closed after decoding.
     */
    public static Bitmap loadImageBitmap(Context context, String fileName) {
        Bitmap image;

        // Uses the same "imageDir" directory that saveImageToInternalStorage writes to, so stored
        // names resolve to the saved files.
        ContextWrapper cw = new ContextWrapper(context);
        try {
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File file = new File(directory, fileName);

            try (InputStream inputStream = new FileInputStream(file)) {
                image = BitmapFactory.decodeStream(inputStream);
            }
        } catch(Exception e) {
            AbxLog.d("getImageBitmapFromInternalStorage exception: " + e.toString(), true);
            return null;
        }

        return image;
    }

    /**
     * Returns false when the file is missing or the name is null, since the NullPointerException
     * from File is caught. Callers only log the result.
     */
    public static boolean deleteImageFile(Context context, String filename) {
        boolean isFileDeleted = false;
        ContextWrapper cw = new ContextWrapper(context);
        try {
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File file = new File(directory, filename);
            isFileDeleted = file.delete();
        } catch (NullPointerException e) {
            return false;
        }
        return isFileDeleted;
    }


    /**
     * Each call writes a new file with a random UUID name. Old files are removed only by
     * deleteImageByOrientation and deleteImages. Returns the bare file name, which loadImageInfo
     * stores as ImagePathString, or null when writing fails.
     */
    public static String saveImageToInternalStorage(Bitmap bitmapImage, Context context) {

        UUID uuid = UUID.randomUUID();
        String filename = uuid.toString() + ".png";

        // Get the context wrapper instance
        ContextWrapper cw = new ContextWrapper(context);
        // The bellow line return a directory in internal storage
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        // Create a file to save the image
        File file = new File(directory, filename);

        try {
            // Initialize a new OutputStream
            try (FileOutputStream stream = new FileOutputStream(file)) {

                // Compress bitmap and save in png format
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, stream);

            }
        } catch (Exception e) {
            AbxLog.d("saveToInternalStorage error : " + e.toString(), true);
            return null;
        }

        return filename;
    }
}
