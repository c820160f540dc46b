/*
 * Tracks session start and end and writes each step to the DataRegistry, so the last session id,
 * start and end times and whether end_session was sent survive restarts. The constructor reloads
 * these values. startSession makes a new id, may refresh in-app messages and notifies observers
 * with start_session. endSession stamps the end time and schedules a one-minute timer that calls
 * closeSession, which sends end_session at most once per session. The shared adidCollection flag
 * is set true on start and false on close, and startSession returns while it is true, so a second
 * start is ignored until the session closes.
 */
package io.selvedex.sdk.component.tracking;

import io.selvedex.sdk.component.DeeplinkValidator;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.component.V1Migrator;
import io.selvedex.sdk.config.SdkFlags;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.domain.DomainContext;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 세션 시작, 종료를 담당하는 클래스 입니다.
 */
public final class SessionManager {
    public DataRegistry store;
    public List<IObserver<Event>> observers;
    public DomainContext sessionController;
    public Timer endSessionTimer;
    public String lastSessionId;
    public String lastEndSessionId;
    public long sessionCreatedTime;
    public long sessionEndTime;
    public InstallReferrerCollector referrerCollector;
    public V1Migrator lifecycleTracker;
    public DeeplinkValidator dailyOpenChecker;
    public boolean endSessionSent;

    public SessionManager(DataRegistry store, InstallReferrerCollector referrerCollector, DomainContext sessionController, DeeplinkValidator dailyOpenChecker, V1Migrator lifecycleTracker) {
        this.store = store;
        this.referrerCollector = referrerCollector;
        this.sessionController = sessionController;
        this.dailyOpenChecker = dailyOpenChecker;
        this.lifecycleTracker = lifecycleTracker;
        this.observers = new ArrayList<>();
        // Restored values let the start_session gap and getSessionDuration work across restarts; 0
        // means nothing was recorded.
        this.lastSessionId = store.getString(ParamKey.STRING_LAST_CREATED_SESSION_ID, null);
        this.lastEndSessionId = store.getString(ParamKey.STRING_LAST_END_SESSION_ID, null);
        this.sessionCreatedTime = store.getLong(ParamKey.LONG_LAST_SESSION_CREATED_TIME, 0);
        this.sessionEndTime = store.getLong(ParamKey.LONG_LAST_SESSION_END_TIME, 0);
        this.endSessionSent = store.getBoolean(ParamKey.BOOLEAN_IS_END_SESSION_SENT_LAST);
        this.endSessionTimer = null;
    }

    /**
     * 세션 시작 이벤트를 전송합니다.
     *
     * @param openType  데일리인지의 여부 등 기타 세션 시작과 관련된 특정 상태 값
     * @param extraData 이벤트와 함께 데이터를 전송합니다.
     */
    public void startSession(String openType, Map<String, Object> extraData) {
        if (SdkFlags.SdkFlagsHolder.getInstance().adidCollection.get()) {
            return;
        }

        this.lastSessionId = CommonUtils.randomUUIDWithCurrentTime();
        this.store.put(new ParamEntry<>(ParamKey.STRING_LAST_CREATED_SESSION_ID, this.lastSessionId, 5, SessionManager.class.getName(), true));

        this.sessionCreatedTime = System.currentTimeMillis();
        this.store.put(new ParamEntry<>(ParamKey.LONG_LAST_SESSION_CREATED_TIME, this.sessionCreatedTime, 5, SessionManager.class.getName(), true));

        this.sessionController.scheduleFrequencyCapReset();
        int minutes_to_expiry = this.store.getInt(ParamKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY, -1);
        long last_res_time = this.store.getLong(ParamKey.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME, -1);
        // For example, with 30 minutes and a last response at time T, the messages count as
        // expired once now passes T + 1,800,000 ms. The -1 check below forces a request whenever
        // either value was never stored.
        boolean isExpired = (last_res_time + minutes_to_expiry * 60 * 1000) < System.currentTimeMillis() ? true : false;
        if (minutes_to_expiry == -1 || last_res_time == -1) {
            isExpired = true;
        }
        // 인앱 메시지 만료 시간이 지났거나 기록이 없으면 갱신한다.
        if (isExpired) {
            this.sessionController.requestInAppMessages();
        }

        if (extraData == null) {
            extraData = new HashMap<>();
        }
        extraData.put("abx:open_type", openType);

        // The fourth argument is the time since the last session ended, in ms; it is 0 when no end
        // was ever recorded, such as on the first launch.
        Event startSessionEvent = new Event(
                "abx",
                "start_session",
                CommonUtils.parseValueWithDataType(extraData, CommonUtils.FixType.PREFIX),
                this.sessionEndTime == 0 ? 0 : System.currentTimeMillis() - this.sessionEndTime,
                0
        );
        // Only first_open and deeplink_open record the event id, under their own key and as the
        // last open id; other open types record neither.
        if (openType.equals("first_open")) {
            this.store.put(new ParamEntry<>(ParamKey.STRING_LAST_FIRSTOPEN_ID, startSessionEvent.eventId, 5, SessionManager.class.getName(), true));
            this.store.put(new ParamEntry<>(ParamKey.STRING_LAST_OPEN_ID, startSessionEvent.eventId, 5, SessionManager.class.getName(), true));
        } else if (openType.equals("deeplink_open")) {
            this.store.put(new ParamEntry<>(ParamKey.STRING_LAST_DEEPLINK_ID, startSessionEvent.eventId, 5, SessionManager.class.getName(), true));
            this.store.put(new ParamEntry<>(ParamKey.STRING_LAST_OPEN_ID, startSessionEvent.eventId, 5, SessionManager.class.getName(), true));
        }

        notifyObservers(startSessionEvent);
        // Marks a session as active; the guard at the top of startSession returns early until
        // closeSession clears this flag.
        SdkFlags.SdkFlagsHolder.getInstance().adidCollection.getAndSet(true);
        // The flag is reset and persisted, so closeSession will send end_session for this new
        // session.
        this.endSessionSent = false;
        this.store.put(new ParamEntry<>(ParamKey.BOOLEAN_IS_END_SESSION_SENT_LAST, this.endSessionSent, 5, SessionManager.class.getName(), true));
    }

    /**
     * 1분 뒤 세션 종료 이벤트를 전송하도록 타이머를 예약합니다.
     */
    public void endSession() {
        // A pending end is cancelled first, so repeated calls keep only the latest timer and end
        // time.
        cancelEndTimer();

        this.sessionEndTime = System.currentTimeMillis();
        this.store.put(new ParamEntry<>(ParamKey.LONG_LAST_SESSION_END_TIME, this.sessionEndTime, 5, SessionManager.class.getName(), true));
        // The duration is fixed now, as end time minus created time, so the event reflects the
        // endSession call rather than the moment the timer fires.
        final Event e = new Event(
                "abx",
                "end_session",
                getSessionDuration(),
                CommonUtils.getCurrentUTCInDBFormat()
        );

        endSessionTimer = new Timer();
        endSessionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // cancelEndTimer nulls the field, so a cancelled timer skips the close. The task
                // also clears the field before closing.
                if (endSessionTimer != null) {
                    endSessionTimer = null;
                    closeSession(e);
                    // The close happens on the Timer thread, outside any caller, so the registry
                    // is saved here.
                    store.save();
                }
            }
        }, 60000);
    }

    public void cancelEndTimer() {
        Timer endSessionTimer = this.endSessionTimer;
        if (endSessionTimer != null) {
            endSessionTimer.cancel();
            this.endSessionTimer = null;
        }
    }

    public long getSessionDuration() {
        return this.sessionEndTime - this.sessionCreatedTime;
    }

    /**
     * 세션을 종료하고 종료 이벤트를 전송합니다.
     */
    public void closeSession(Event event) {
        // This persisted flag allows at most one end_session per started session, including across
        // restarts.
        if (this.endSessionSent) {
            return;
        }

        // The id of the session being closed is recorded as the last ended session.
        this.lastEndSessionId = this.lastSessionId;
        this.store.put(new ParamEntry<>(ParamKey.STRING_LAST_END_SESSION_ID, this.lastEndSessionId, 5, SessionManager.class.getName(), true));

        notifyObservers(event);
        SdkFlags.SdkFlagsHolder.getInstance().adidCollection.getAndSet(false);
        this.endSessionSent = true;
        this.store.put(new ParamEntry<>(ParamKey.BOOLEAN_IS_END_SESSION_SENT_LAST, this.endSessionSent, 5, SessionManager.class.getName(), true));
    }

    private void notifyObservers(Event event) {
        for (IObserver<Event> observer : observers) {
            observer.update(event);
        }
    }
}
