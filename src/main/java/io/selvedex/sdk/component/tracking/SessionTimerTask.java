/*
 * Runs the daily-first-open check for a DailyOpenChecker, reading and updating its fields and the
 * DataRegistry. It returns at once when the all-stop or sdkInitialized flag is set. It formats the
 * current date as yyyyMMdd and compares it with the stored previous date. When the date has
 * changed, it stores the new date, blanks the notification id, marks a daily first open as pending
 * and runs a ClearCommand. In debug mode a pending mark is consumed and daily_first_open is sent
 * unless paused. Last, it requests in-app messages when they have expired or were never recorded.
 */
package io.selvedex.sdk.component.tracking;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.config.SdkFlags;
import io.selvedex.sdk.domain.command.ClearCommand;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TimerTask;

public final class SessionTimerTask extends TimerTask {
    public final DailyOpenChecker checker;

    public SessionTimerTask(DailyOpenChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        if (SdkFlags.SdkFlagsHolder.getInstance().selvedexAllStop.get()) {
            return;
        }
        if (SdkFlags.SdkFlagsHolder.getInstance().sdkInitialized.get()) {
            return;
        }
        try {
            checker.lastDate = checker.store.getString(ParamKey.STRING_DAILY_FIRST_OPEN_PREV_DATE, null);
            // The zone is looked up by the default locale's short zone name; TimeZone.getTimeZone
            // falls back to GMT for a name it does not recognise.
            String timezone = new SimpleDateFormat("z", Locale.getDefault())
                    .format(System.currentTimeMillis());
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone(timezone));
            String now = format.format(new Date());
            String prevDate = checker.lastDate;
            // Loaded only once per checker: an absent value means false, and Boolean.valueOf gives
            // true only for the string "true", ignoring case.
            if (checker.firstOpenSent == null) {
                if (checker.store.getString(ParamKey.STRING_SEND_DAILY_FIRST_OPEN_EVT, null) == null) {
                    checker.firstOpenSent = false;
                } else {
                    checker.firstOpenSent = Boolean.valueOf(checker.store.getString(ParamKey.STRING_SEND_DAILY_FIRST_OPEN_EVT, null));
                }
            }
            // On the first run with no stored date, today's date is saved and used as the previous
            // date, so no date change fires on that run.
            if (CommonUtils.isNullOrEmpty(prevDate)) {
                checker.store.put(new ParamEntry<>(ParamKey.STRING_DAILY_FIRST_OPEN_PREV_DATE, now, 5, checker.getClass().getName(), true));
                prevDate = now;
                checker.lastDate = now;
            }
            AbxLog.i("Daily First Open... NOW : " + now + " , PREV : " + prevDate, true);
            // A differing string means the date rolled over in the chosen zone since the last
            // stored check.
            if (!prevDate.equals(now)) {
                checker.store.put(new ParamEntry<>(ParamKey.STRING_ABX_NOTIFICATION_ID, "", 5, checker.getClass().getName(), true));
                checker.store.put(new ParamEntry<>(ParamKey.STRING_DAILY_FIRST_OPEN_PREV_DATE, now, 5, checker.getClass().getName(), true));
                checker.firstOpenSent = true;
                checker.store.put(new ParamEntry<>(ParamKey.STRING_SEND_DAILY_FIRST_OPEN_EVT, checker.firstOpenSent.toString(), 5, checker.getClass().getName(), true));
                new ClearCommand(checker.sessionController).clear();
            }
            // The pending mark is cleared and persisted before the pause check, so a paused SDK
            // still consumes it without sending the event.
            if (SdkFlags.SdkFlagsHolder.getInstance().debugMode.get() && checker.firstOpenSent) {
                checker.firstOpenSent = false;
                checker.store.put(new ParamEntry<>(ParamKey.STRING_SEND_DAILY_FIRST_OPEN_EVT, checker.firstOpenSent.toString(), 5, checker.getClass().getName(), true));
                if (!SdkFlags.SdkFlagsHolder.getInstance().selvedexPause.get()) {
                    checker.notifyObservers(new Event("abx", "daily_first_open", null, 0, 0));
                }
            }
            checker.lastDate = now;
            int loadMinutes = checker.store.getInt(ParamKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY, -1);
            long lastReceived = checker.store.getLong(ParamKey.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME, -1);
            // This uses the same expiry rule as SessionManager.startSession: the last response
            // time plus the expiry minutes in ms, compared with now.
            boolean isExpired = (lastReceived + loadMinutes * 60 * 1000) < System.currentTimeMillis() ? true : false;
            if (loadMinutes == -1 || lastReceived == -1) {
                isExpired = true;
            }
            // 인앱 메시지 만료 시간이 지났거나 기록이 없으면 갱신한다.
            if (isExpired) {
                checker.sessionController.requestInAppMessages();
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so they do not escape run and end the
            // Timer's thread.
            AbxLog.e(Arrays.toString(e.getStackTrace()),true);
        }
    }
}
