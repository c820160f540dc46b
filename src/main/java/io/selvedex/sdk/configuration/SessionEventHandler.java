/*
 * Serves as the configuration context while the SDK is running, turning SDK calls into domain
 * commands and tracking-component work. The constructor adds this handler to the observers of the
 * session tracker, the requester hub and the event logger, so events those components publish come
 * back through update and are tracked by logEvent. resume chooses which kind of open starts the
 * session: first, deeplink, push or basic. It also starts a repeating one-minute logger timer.
 * pause ends the session and saves the preference store, and the two deeplink entry points record
 * an open; the intent variant also rewrites the intent data to drop tracker parameters.
 */
package io.selvedex.sdk.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.ComponentProvider;
import io.selvedex.sdk.component.FlagStore;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.component.ResultCallback;
import io.selvedex.sdk.component.SafeSupplier;
import io.selvedex.sdk.component.StringObservable;
import io.selvedex.sdk.component.tracking.DailyOpenChecker;
import io.selvedex.sdk.component.tracking.DeferredDeeplinkCallback;
import io.selvedex.sdk.component.tracking.InstallReferrerCollector;
import io.selvedex.sdk.component.tracking.ObserverHub;
import io.selvedex.sdk.component.tracking.SessionManager;
import io.selvedex.sdk.component.tracking.SessionTimerTask;
import io.selvedex.sdk.config.SdkFlags;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.domain.DomainContext;
import io.selvedex.sdk.domain.command.EventCommand;
import io.selvedex.sdk.domain.command.ProcessHolder;
import io.selvedex.sdk.domain.command.ResetCommand;
import io.selvedex.sdk.domain.command.SdkStartUseCase;
import io.selvedex.sdk.domain.command.CallbackStringCommand;
import io.selvedex.sdk.domain.command.BooleanCommand;
import io.selvedex.sdk.domain.command.DomainHolder;
import io.selvedex.sdk.domain.command.StringCallbackAction;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.domain.model.PlatformPayload;
import io.selvedex.sdk.domain.model.UserProperty;
import io.selvedex.sdk.network.ApiRequest;
import io.selvedex.sdk.network.RetryScheduler;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.payload.StoreHolder;
import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.utils.CommonUtils2;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Configuration state used while the SDK is active. Registers itself as observer of the tracking
 * components and forwards lifecycle, deeplink and user data calls to the domain layer.
 */
public final class SessionEventHandler implements IObserver, ConfigContext {

  /**
   * Every method fetches tracking components from this provider when it needs them rather than
   * keeping its own references.
   */
  public ComponentProvider components;
  public DomainContext domain;

  public SessionEventHandler(ComponentProvider components, DomainContext domain) {
    this.components = components;
    this.domain = domain;

    // These three registrations put this handler on each component's observers list, which is how
    // update later receives their events.
    SafeSupplier.of(components::getTracker).tryGet(this::registerSessionObserver);
    SafeSupplier.of(components::getRequester).tryGet(this::addToObservers);
    SafeSupplier.of(components::getEventLogger).tryGet(this::registerSessionListener);

    // A reset runs only when the provider yields a context that passes isValidContext; pause
    // repeats the same check.
    SafeSupplier.of(components::getContext)
        .tryGet(
            context -> {
              if (CommonUtils2.isValidContext(context)) {
                new ResetCommand(domain).reset();
              }
            });

    new SdkStartUseCase(domain).domain.registerWifiCallback();
  }

  @Override
  public final Boolean saveUserPropertyWithoutEvent(UserProperty userProperty) {
    return new BooleanCommand(domain).check(userProperty);
  }

  @Override
  public final void update(Object observable) {
    logEvent((Event) observable);
  }

  @Override
  public final void pause() {
    // pause ends the session, runs the conditional reset and the domain pause step, and saves the
    // preference store last, after those steps have run.
    SafeSupplier.of(components::getTracker).tryGet(SessionManager::endSession);

    SafeSupplier.of(components::getContext)
        .tryGet(
            context -> {
              if (CommonUtils2.isValidContext(context)) {
                new ResetCommand(domain).reset();
              }
            });

    new ProcessHolder(domain).domain.onPause();
    SafeSupplier.of(components::getPreferenceStore).tryGet(DataRegistry::save);
  }

  /**
   * The handler is already active, so initialize only logs a formatted warning with "Active" and
   * "initialize" filled in; it does nothing else, and the callback is never invoked.
   */
  @Override
  public final void initialize(
      Context context, String appKey, String secretKey, ResultCallback<String> callback) {
    // Need not implementation
    AbxLog.w(
        String.format(
            "\ud604\uc7ac\uc0c1\ud0dc : %s \uc5d0\uc11c\ub294 %s \uba85\ub839\uc744 \uc218\ud589\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \ud638\ucd9c\uc740 \ubb34\uc2dc\ub429\ub2c8\ub2e4.",
            "Active", "initialize"),
        true);
  }

  @Override
  public final void saveUserProperty(UserProperty userProperty) {
    // The user_property_changed event is logged only when the command reports the property as
    // saved; a false result sends nothing.
    if (saveUserPropertyWithoutEvent(userProperty)) {
      Event event = new Event("abx", "user_property_changed", null, 0L, 0L);
      logEvent(event);
    }
  }

  @Override
  public final void logEvent(Event event) {
    new EventCommand(domain).track(event);
  }

  @Override
  public final void onCommandFinished() {
    new DomainHolder(domain).domain.onResume();
  }

  @Override
  public final void deepLink(final Activity activity) {
    try {
      SessionManager sessionManager = components.getTracker();
      ObserverHub requester = components.getRequester();
      // When the tracker's store already sees a deeplink parameter and adid collection is off, the
      // method returns early and leaves the link to resume, which handles tracker deeplinks while
      // adid collection is off.
      boolean skipSessionStart =
          CommonUtils2.hasDeepLinkParam(activity, sessionManager.store)
              && !SdkFlags.SdkFlagsHolder.getInstance().adidCollection.get();
      if (skipSessionStart) {
        return;
      }
      if (!CommonUtils2.hasDeepLinkParam(activity, requester.store)) {
        // Check params
        AbxLog.e("Check selvedex Parameters :: There is no selvedex deeplink parameter in Activity!", true);
      } else {
        Uri deeplinkUri = CommonUtils2.getDeepLinkUri(activity);
        if (deeplinkUri == null) {
          AbxLog.d("deeplink uri is null", true);
          return;
        }
        Map<String, Object> queryParams = CommonUtils2.parseParams(deeplinkUri.toString());
        // isAlreadyUsed screens out repeat links by their parsed parameters; a repeat produces no
        // event and leaves the parameter unconsumed.
        if (!requester.dailyOpenChecker.isAlreadyUsed(queryParams)) {
          Event event =
              new Event(
                  "abx",
                  "deeplink_open",
                  CommonUtils.parseValueWithDataType(queryParams, CommonUtils.FixType.PREFIX),
                  0L,
                  0L);
          // The same event id is stored both as the last deeplink id and as the last open id.
          requester.store.put(
              new ParamEntry(
                  ParamKey.STRING_LAST_DEEPLINK_ID, event.eventId, 5, requester.getClass().getName(), true));
          requester.store.put(
              new ParamEntry(
                  ParamKey.STRING_LAST_OPEN_ID, event.eventId, 5, requester.getClass().getName(), true));
          // Because this handler sits on this hub's observers, the event can come back through
          // update to logEvent; the URI string is then broadcast separately to string observers.
          requester.notifyObservers(event);
          StringObservable.InstanceHolder.getInstance()
              .notifyObservers(CommonUtils2.getDeepLinkUri(activity).toString());
          // Consumption comes last, after the event and the broadcast have used the link.
          CommonUtils2.consumeDeepLinkParam(activity, requester.store);
        }
      }
    } catch (ComponentProvider.ComponentException e) {
      AbxLog.e(Arrays.toString(e.getStackTrace()), true);
    }
  }

  @Override
  public final void resume(final Activity activity) {
    SafeSupplier.of(components::getTracker)
        .tryGet(
            tracker -> {
              // A pending end-session timer means the app returned before the session closed, so
              // cancelling it keeps the current session and no new open is started.
              if (tracker.endSessionTimer != null) {
                tracker.cancelEndTimer();
                return;
              }

              // While adid collection is on, resume does no session work at all.
              if (SdkFlags.SdkFlagsHolder.getInstance().adidCollection.get()) {
                return;
              }

              // A last session id with no matching end id means the previous session never closed;
              // an end_session event carrying its duration closes it before the new open.
              if (!CommonUtils.isNullOrEmpty(tracker.lastSessionId)
                  && !tracker.lastSessionId.equals(tracker.lastEndSessionId)) {
                tracker.closeSession(
                    new Event("abx", "end_session", null, 0L, tracker.getSessionDuration()));
              }

              // First open is detected by the absence of a stored first-open id; once that id is
              // stored, later resumes take the else branch.
              boolean isFirstOpen =
                  tracker.referrerCollector.store.getString(ParamKey.STRING_LAST_FIRSTOPEN_ID, null)
                      == null;

              // When migrate returns true, the install counts as a basic open, and no referrer
              // collection or deferred deeplink request runs.
              if (isFirstOpen) {
                // run first open
                if (tracker.lifecycleTracker.migrate()) {
                  // basic open
                  tracker.startSession("basic_open", null);
                } else {
                  // first open
                  Map<String, Object> payload = tracker.referrerCollector.collectReferrerData();
                  AbxLog.d("FirstOpen start", true);
                  tracker.startSession("first_open", payload);
                  AbxLog.d("FirstOpen finished successfully", true);

                  // run deferred deeplink
                  InstallReferrerCollector referrerCollector = tracker.referrerCollector;
                  // The deferred deeplink request needs a stored advertising id; without one, only
                  // a warning is logged and the first open still counts.
                  String advertisingId =
                      referrerCollector.store.getString(ParamKey.STRING_ADID, null);
                  AbxLog.d("getDeferredDeeplink start ::: ", true);

                  if (advertisingId != null) {
                    try {
                      // The request is prepared for platform "and" with the advertising id and
                      // handed to a RetryScheduler whose callback wraps the same referrer
                      // collector. A JSONException while preparing it is logged, and the deeplink
                      // parameter is still consumed afterwards.
                      RetryScheduler retryScheduler =
                          new RetryScheduler(
                              new DeferredDeeplinkCallback(referrerCollector));
                      String gadId = new StoreHolder(referrerCollector.store).store.getString(ParamKey.STRING_ADID, null);
                      PlatformPayload platformPayload = new PlatformPayload("and", gadId);
                      retryScheduler.handleResponse(
                          new ApiRequest(referrerCollector.store, referrerCollector.context).prepare(platformPayload));
                    } catch (JSONException e) {
                      AbxLog.e("Deferred Deeplink Request Error: " + e.getMessage(), true);
                      AbxLog.e(Arrays.toString(e.getStackTrace()), true);
                    }
                  } else {
                    AbxLog.w("AdvertisingId null, so cannot get DeferredDeeplink data", true);
                  }

                  // consume deeplink
                  CommonUtils2.consumeDeepLinkParam(activity, tracker.store);
                }
              } else {
                // deeplink or push_open or basic_open
                if (CommonUtils2.hasDeepLinkParam(activity, tracker.store)) {
                  // A missing URI still counts as an open and falls back to basic_open.
                  Uri deeplinkUri = CommonUtils2.getDeepLinkUri(activity);
                  if (deeplinkUri == null) {
                    AbxLog.d("deeplink uri is null", true);
                    tracker.startSession("basic_open", null);
                    return;
                  }
                  String uriString = deeplinkUri.toString();
                  Map<String, Object> queryParams = CommonUtils2.parseParams(uriString);
                  // A fresh link starts a deeplink_open session with its parsed parameters and is
                  // broadcast to string observers; a repeated one falls back to basic_open.
                  if (!tracker.dailyOpenChecker.isAlreadyUsed(queryParams)) {
                    tracker.startSession("deeplink_open", queryParams);
                    StringObservable.InstanceHolder.getInstance().notifyObservers(uriString);
                    // consume deeplink
                    CommonUtils2.consumeDeepLinkParam(activity, tracker.store);
                  } else {
                    // duplicate deeplink falls back to basic open
                    tracker.startSession("basic_open", null);
                  }
                } else if (FlagStore.InstanceHolder.getInstance().flag.get()) {
                  // The push flag is cleared after its params start the push_open session, so the
                  // next resume without a new push becomes a basic open.
                  tracker.startSession("push_open", FlagStore.InstanceHolder.getInstance().params);
                  FlagStore.InstanceHolder.getInstance().flag.getAndSet(false);
                } else {
                  tracker.startSession("basic_open", null);
                }
              }
            });

    SafeSupplier.of(components::getEventLogger)
        .tryGet(
            eventLogger -> {
              // The null check keeps repeated resumes from stacking timers; the SessionTimerTask
              // first runs after 60000 ms and then every 60000 ms.
              if (eventLogger.timer == null) {
                eventLogger.timer = new Timer();
                eventLogger.timer.schedule(
                    new SessionTimerTask(eventLogger),
                    60000L,
                    60000L);
              }
            });
  }

  @Override
  public final void deepLinkWithIntent(Intent intent) {
    try {
      SessionManager sessionManager = components.getTracker();
      ObserverHub requester = components.getRequester();
      boolean skipSessionStart =
          CommonUtils2.hasDeepLinkParam(intent, sessionManager.store)
              && !SdkFlags.SdkFlagsHolder.getInstance().adidCollection.get();
      if (skipSessionStart) {
        return;
      }
      if (!CommonUtils2.hasDeepLinkParam(intent, requester.store)) {
        AbxLog.e("Check selvedex Parameters :: There is no selvedex deeplink parameter in Intent!", true);
      } else {
        Uri deeplinkUri = CommonUtils2.getDeepLinkUri(intent);
        if (deeplinkUri == null) {
          AbxLog.d("deeplink uri is null", true);
          return;
        }
        Map<String, Object> queryParams = CommonUtils2.parseParams(deeplinkUri.toString());
        if (!requester.dailyOpenChecker.isAlreadyUsed(queryParams)) {
          Event event =
              new Event(
                  "abx",
                  "deeplink_open",
                  CommonUtils.parseValueWithDataType(queryParams, CommonUtils.FixType.PREFIX),
                  0L,
                  0L);
          requester.store.put(
              new ParamEntry(
                  ParamKey.STRING_LAST_DEEPLINK_ID, event.eventId, 5, requester.getClass().getName(), true));
          requester.store.put(
              new ParamEntry(
                  ParamKey.STRING_LAST_OPEN_ID, event.eventId, 5, requester.getClass().getName(), true));
          requester.notifyObservers(event);
          StringObservable.InstanceHolder.getInstance()
              .notifyObservers(CommonUtils2.getDeepLinkUri(intent).toString());
          // After the open is recorded, the intent data may be rewritten so the app receives the
          // link without the tracker parameters.
          DataRegistry dataRegistry = requester.store;
          Uri deepLinkUri;
          if (intent != null && intent.getData() != null) {
            // The data is decoded before parsing so that encoded parameters become readable. A
            // literal '#' is then encoded as %23, because otherwise everything after it would
            // become the fragment and getQueryParameter would miss parameters such as abx_tid
            // placed after it.
            deepLinkUri = Uri.parse(Uri.decode(intent.getData().toString()));
            if (deepLinkUri.toString().indexOf('#') != -1) {
              deepLinkUri = Uri.parse(deepLinkUri.toString().replaceAll("\\#", "%23"));
            }
            // deepLinkQuery holds the whole decoded data string, not only its query; this is the
            // text that gets stripped and finally written back into the intent.
            String deepLinkQuery = Uri.decode(intent.getDataString());
            String queryTrackerId;
            String queryTid;
            if (deepLinkUri != null && deepLinkUri.isHierarchical()) {
              if (deepLinkUri.getQueryParameter("abx_tid") != null) {
                queryTrackerId = "abx_tid=" + deepLinkUri.getQueryParameter("abx_tid");
                // Choose the text to strip so the tracker parameter leaves with exactly one
                // separator. With a query of "abx_tid=7" alone, "?abx_tid=7" is removed. With
                // "a=1&abx_tid=7", where it comes last, "&abx_tid=7" is removed. Otherwise
                // "abx_tid=7&" is removed. The text is quoted because replaceFirst takes a regular
                // expression.
                if (deepLinkUri.getQuery().length() == queryTrackerId.length()) {
                  queryTid = "?" + queryTrackerId;
                } else if (deepLinkQuery != null
                    && deepLinkQuery.length() - queryTrackerId.length()
                        == deepLinkQuery.indexOf(queryTrackerId)) {
                  queryTid = "&" + queryTrackerId;
                } else {
                  queryTid = queryTrackerId + "&";
                }
                if (!CommonUtils.isNullOrEmpty(deepLinkQuery)) {
                  deepLinkQuery = deepLinkQuery.replaceFirst(Pattern.quote(queryTid), "");
                }
              } else {
                AbxLog.d("abx_tid doesn't exist", true);
              }
              // abx_tracker_id is removed by the same separator rule as abx_tid, applied to the
              // string left after that first removal.
              if (deepLinkUri.getQueryParameter("abx_tracker_id") != null) {
                queryTrackerId = "abx_tracker_id=" + deepLinkUri.getQueryParameter("abx_tracker_id");
                if (deepLinkUri.getQuery().length() == queryTrackerId.length()) {
                  queryTid = "?" + queryTrackerId;
                } else if (deepLinkQuery != null
                    && deepLinkQuery.length() - queryTrackerId.length()
                        == deepLinkQuery.indexOf(queryTrackerId)) {
                  queryTid = "&" + queryTrackerId;
                } else {
                  queryTid = queryTrackerId + "&";
                }
                if (!CommonUtils.isNullOrEmpty(deepLinkQuery)) {
                  deepLinkQuery = deepLinkQuery.replaceFirst(Pattern.quote(queryTid), "");
                }
              } else {
                AbxLog.d("abx_tracker_id doesn't exist", true);
              }
              // The stored app key builds the three host prefixes checked below, and both sides
              // are lower-cased so the comparison ignores case.
              String abuid = dataRegistry.getString(ParamKey.STRING_APPKEY, null);
              if ((deepLinkUri
                          .toString()
                          .toLowerCase(Locale.ENGLISH)
                          .startsWith(
                              "https://" + abuid.toLowerCase(Locale.ENGLISH) + ".adtouch.selvedex.io")
                      || deepLinkUri
                          .toString()
                          .toLowerCase(Locale.ENGLISH)
                          .startsWith(
                              "https://" + abuid.toLowerCase(Locale.ENGLISH) + ".adtouch-stage.selvedex.io")
                      || deepLinkUri
                          .toString()
                          .toLowerCase(Locale.ENGLISH)
                          .startsWith(
                              "https://" + abuid.toLowerCase(Locale.ENGLISH) + ".adtouch-qa.selvedex.io"))
                  && !CommonUtils.isNullOrEmpty(deepLinkQuery)
                  && deepLinkUri.getQueryParameter("is_used_abx_applink") == null) {
                // A link on one of those hosts with a non-empty remaining string gets
                // is_used_abx_applink=true appended, unless the original link already carries that
                // parameter, so the marker is added at most once.
                deepLinkQuery =
                    Uri.parse(deepLinkQuery)
                        .buildUpon()
                        .appendQueryParameter("is_used_abx_applink", "true")
                        .build()
                        .toString();
              }

              // The intent data is replaced only when the link carried a tracker parameter or
              // matched a host prefix; otherwise an error is logged and the intent is left
              // unchanged.
              if (deepLinkUri.getQueryParameter("abx_tid") == null
                  && deepLinkUri.getQueryParameter("abx_tracker_id") == null
                  && !deepLinkUri
                      .toString()
                      .toLowerCase(Locale.ENGLISH)
                      .startsWith(
                          "https://" + abuid.toLowerCase(Locale.ENGLISH) + ".adtouch.selvedex.io")
                  && !deepLinkUri
                      .toString()
                      .toLowerCase(Locale.ENGLISH)
                      .startsWith(
                          "https://" + abuid.toLowerCase(Locale.ENGLISH) + ".adtouch-stage.selvedex.io")
                  && !deepLinkUri
                      .toString()
                      .toLowerCase(Locale.ENGLISH)
                      .startsWith(
                          "https://" + abuid.toLowerCase(Locale.ENGLISH) + ".adtouch-qa.selvedex.io")) {
                AbxLog.e(
                    "Check Selvedex Parameters :: There is no Deeplink information in Activity!", true);
              } else {
                intent.setData(Uri.parse(deepLinkQuery));
              }
            }
          }
        }
      }
    } catch (ComponentProvider.ComponentException e) {
      AbxLog.e(Arrays.toString(e.getStackTrace()), true);
    }
  }

  @Override
  public final void restart(String key, ResultCallback<Void> callback) {
    AbxLog.d("Restart SDK api called!", true);
    // The key and the callback both go to CallbackStringCommand, which carries out the restart
    // through the domain layer.
    new CallbackStringCommand(domain, callback).remove(key);
  }

  /**
   * Registering on the daily open checker's observers is what lets the handler receive events from
   * the event logger component.
   */
  private void registerSessionListener(final DailyOpenChecker dailyOpenChecker) {
    dailyOpenChecker.observers.add(this);
  }

  @Override
  public final void putDataRegistry(final ParamEntry entry) {
    // Entries are put into the same preference store that pause saves.
    SafeSupplier.of(components::getPreferenceStore)
        .tryGet(
            registry -> registry.put(entry));
  }

  @Override
  public final void deleteUserData(String authCode, ResultCallback<Void> callback) {
    AbxLog.d("Delete user data api called!", true);
    // The auth code and the callback are passed unchanged to StringCallbackAction, which runs the
    // deletion through the domain layer.
    new StringCallbackAction(domain, callback).execute(authCode);
  }

  private void addToObservers(final ObserverHub observableObject) {
    // Adds the handler to the requester hub's observers, so events notified there, such as
    // deeplink opens, can reach update.
    observableObject.observers.add(this);
  }

  private void registerSessionObserver(final SessionManager sessionObserver) {
    // Adds the handler to the session tracker's observers, the first of the three registrations
    // the constructor makes.
    sessionObserver.observers.add(this);
  }
}
