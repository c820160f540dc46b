/*
 * Holds everything needed to show one in-app message: layout, HTML, colors, images for each
 * orientation, text contents, buttons and action data. The constructor copies the plain values,
 * swaps in default colors, and parses four JSON strings (extra, buttons, contents, action) inside
 * a single try block. Any parse failure leaves buttons as an empty array with a count of 0, and
 * extra and action as empty objects. Text fields keep whatever was read before the failure. The
 * getters read these parsed objects and return null or a fixed color when an object, index or key
 * is missing, and setJson can replace the action object later.
 */
package io.selvedex.sdk.inappmessage;

import android.graphics.Bitmap;

import io.selvedex.sdk.component.AbxLog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InAppMessage {
    public final String layout;
    public final String html;
    public final String bgStyle;

    public Bitmap portraitBitmap;
    public String portraitImagePath;
    /**
     * Boxed Boolean that may be null; isPortraitAvailable turns null into false.
     */
    public Boolean portraitAvailable;
    public Bitmap landscapeBitmap;
    public String landscapeImagePath;
    public Boolean landscapeAvailable;

    /**
     * Holds action_id, action_type and action_arg for the action getters; it is reassigned by the
     * constructor and setJson, so it is neither final nor guaranteed non-null.
     */
    public JSONObject json = null;

    public final String closeButtonColor;
    public final String bgOverlayColor;
    public final String closeButtonBgColor;
    public final String closeButtonTextColor;

    public final JSONArray buttons;
    public final int buttonCount;

    public final JSONObject extraJson;

    public final String title;
    public final String titleColor;
    public final String body;
    public final String bodyColor;
    public final String align;

    public final String blackColor = "#000000";
    public final String whiteColor = "#FFFFFF";

    public InAppMessage(final String layout
            , final String html
            , final String bgStyle
            , final Bitmap portraitBitmap
            , final String portraitImagePath
            , final Boolean portraitAvailable
            , final Bitmap landscapeBitmap
            , final String landscapeImagePath
            , final Boolean landscapeAvailable
            , final String json
            , String closeButtonColor
            , String bgOverlayColor
            , final String contentsJson
            , final String buttonsJson
            , String closeButtonBgColor
            , String closeButtonTextColor
            , final String extraJson) {

        this.layout = layout;
        this.html = html;
        this.bgStyle = bgStyle;
        this.portraitBitmap = portraitBitmap;
        this.portraitImagePath = portraitImagePath;
        this.portraitAvailable = portraitAvailable;
        this.landscapeBitmap = landscapeBitmap;
        this.landscapeImagePath = landscapeImagePath;
        this.landscapeAvailable = landscapeAvailable;
        // Stored colors may be the literal string "null"; fall back to defaults then.
        this.closeButtonColor = (("null").equals(closeButtonColor) ? "#FFFFFF" : closeButtonColor);
        // As with closeButtonColor, only the string "null" is replaced, so a Java null is stored
        // as null here.
        this.bgOverlayColor = (("null").equals(bgOverlayColor) ? "#EEEEEEEE" : bgOverlayColor);
        // Both a Java null and the string "null" fall back to white; the text color below falls
        // back to black the same way.
        this.closeButtonBgColor = closeButtonBgColor == null || ("null").equals(closeButtonBgColor) ? "#FFFFFF" : closeButtonBgColor;
        this.closeButtonTextColor = closeButtonTextColor == null || ("null").equals(closeButtonTextColor) ? "#000000" : closeButtonTextColor;

        // These defaults survive when contentsJson is null, or when parsing fails before a given
        // field is read.
        String titleText = "";
        String titleColorText = "#000000";
        String bodyText = "";
        String bodyColorText = "#000000";
        String alignText = InAppMessageFactory.TextAlignment.CENTER.value;
        JSONArray buttonsArray;
        int buttonCountValue;
        JSONObject extraJsonTemp;
        JSONObject jsonTemp;
        // One try block covers every parse, so a valid buttonsJson combined with a malformed
        // contentsJson still ends with zero buttons.
        try {
            extraJsonTemp = extraJson != null ? new JSONObject(extraJson) : null;
            buttonsArray = buttonsJson != null ? new JSONArray(buttonsJson) : null;
            // The count comes from the parsed array's length; a null buttonsJson gives 0.
            buttonCountValue = buttonsArray == null ? 0 : buttonsArray.length();
            final JSONObject contentsJsonObj = contentsJson == null ? null : new JSONObject(contentsJson);
            if (contentsJson != null) {
                // getString throws on a missing key, so contents with title and body but no
                // "align" keep the parsed title and body, use the centered default, and reset
                // buttons and extra in the catch.
                titleText = contentsJsonObj.getString("title");
                titleColorText = contentsJsonObj.getString("title_color");
                bodyText = contentsJsonObj.getString("body");
                bodyColorText = contentsJsonObj.getString("body_color");
                alignText = contentsJsonObj.getString("align");
            }
            // The action JSON is parsed last, so any earlier failure replaces it with an empty
            // object rather than the caller's value.
            jsonTemp = json != null ? new JSONObject(json) : null;
        } catch (final JSONException e) {
            AbxLog.e("JsonError while construct inAppMessage" + Arrays.toString(e.getStackTrace()), true);
            // After a failure, buttons is empty rather than null, so the button getters hit an
            // index JSONException; either way they fall back to their defaults.
            buttonsArray = new JSONArray();
            buttonCountValue = 0;
            extraJsonTemp = new JSONObject();
            jsonTemp = new JSONObject();
        }
        buttons = buttonsArray;
        buttonCount = buttonCountValue;
        this.extraJson = extraJsonTemp;
        title = titleText;
        titleColor = titleColorText;
        body = bodyText;
        bodyColor = bodyColorText;
        align = alignText;
        this.json = jsonTemp;

    }

    /**
     * Avoids the NullPointerException that unboxing a null Boolean would throw.
     */
    public boolean isPortraitAvailable() {
        if(portraitAvailable == null)
            return false;
        return portraitAvailable;
    }

    public boolean isLandscapeAvailable() {
        if(landscapeAvailable == null)
            return false;
        return landscapeAvailable;
    }

    /**
     * optString returns "" for a missing key; null comes back only when json itself is null.
     */
    public String getActionId() {
        try {
            return json.optString("action_id");
        } catch (final NullPointerException e) {
            return null;
        }
    }

    public String getActionType() {
        try {
            return json.optString("action_type");
        } catch (final NullPointerException e) {
            return null;
        }
    }

    public String getActionArg() {
        try {
            return json.optString("action_arg");
        } catch (final NullPointerException e) {
            return null;
        }
    }

    /**
     * Falls back to white when buttons is null, the index is out of range, or the button has no
     * bg_color.
     */
    public String getButtonBgColor(int buttonIndex) {
        try {
            return buttons.getJSONObject(buttonIndex).getString("bg_color");
        } catch (final JSONException | NullPointerException ignored) {
            return "#FFFFFF";
        }
    }

    /**
     * Falls back to black under the same conditions as getButtonBgColor.
     */
    public String getButtonBorderColor(int buttonIndex) {
        try {
            return buttons.getJSONObject(buttonIndex).getString("border_color");
        } catch (final JSONException | NullPointerException ignored) {
            return "#000000";
        }
    }

    /**
     * Reads the message-level click_action from extraJson, which is separate from each button's
     * click_action inside buttons; a missing object or key gives null.
     */
    public String getClickActionArg() {
        try {
            JSONObject jsonObject = extraJson.getJSONObject("click_action");
            return jsonObject.getString("action_arg");
        } catch (final JSONException | NullPointerException ignored) {
        }
        return null;
    }

    public String getButtonText(int buttonIndex) {
        try {
            return buttons.getJSONObject(buttonIndex).getString("text");
        } catch (final JSONException | NullPointerException ignored) {
            return null;
        }
    }

    /**
     * The action sits in a nested click_action object within the button entry, so a missing object
     * or a missing key both return null.
     */
    public String getButtonClickActionId(int buttonIndex) {
        try {
            return buttons.getJSONObject(buttonIndex).getJSONObject("click_action").getString("action_id");
        } catch (final JSONException | NullPointerException ignored) {
            return null;
        }
    }

    /**
     * A null buttons array or a missing key returns null, like the sibling getters.
     */
    public String getButtonClickActionType(int buttonIndex) {
        try {
            return buttons.getJSONObject(buttonIndex).getJSONObject("click_action").getString("action_type");
        } catch (final JSONException | NullPointerException ignored) {
            return null;
        }
    }

    public String getButtonClickActionArg(int buttonIndex) {
        try {
            return buttons.getJSONObject(buttonIndex).getJSONObject("click_action").getString("action_arg");
        } catch (final JSONException | NullPointerException ignored) {
            return null;
        }
    }

    /**
     * Falls back to black when the button or its text_color is missing.
     */
    public String getButtonTextColor(int buttonIndex) {
        try {
            return buttons.getJSONObject(buttonIndex).getString("text_color");
        } catch (final JSONException | NullPointerException ignored) {
            return "#000000";
        }
    }

    /**
     * Same lookup path as getClickActionArg, reading action_id instead.
     */
    public String getClickActionId() {
        try {
            JSONObject jsonObject = extraJson.getJSONObject("click_action");
            return jsonObject.getString("action_id");
        } catch (final JSONException | NullPointerException ignored) {
        }
        return null;
    }

    public String getClickActionType() {
        try {
            JSONObject jsonObject = extraJson.getJSONObject("click_action");
            return jsonObject.getString("action_type");
        } catch (final JSONException | NullPointerException ignored) {
        }
        return null;
    }

    /**
     * Malformed text sets json to null, after which the action getters return null instead of "".
     */
    public void setJson(String json) {
        try {
            this.json = new JSONObject(json);
        } catch (JSONException e) {
            this.json = null;
        }
    }
}
