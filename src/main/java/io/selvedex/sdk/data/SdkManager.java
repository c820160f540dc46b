/*
 * Coordinates an analytics SDK's runtime work behind DomainContext. Lifecycle hooks hand the
 * session's EventQueue a flush or an upload, and logEvent builds an EventModel from the state
 * component and enqueues it. Each server call (app config, GDPR forget, delete, restart, in-app
 * messages) is wrapped in a RetryScheduler whose listener writes its outcome into the shared
 * DataRegistry. In-app message work (fetching, showing, tracking the resumed activity, resetting
 * per-session caps) goes onto one single-thread executor, so those tasks run in submission order,
 * and every method that submits returns early once that executor is shut down. deleteUserData and
 * handleDeleteResult drop the in-app tables and clear storage, while a successful
 * handleRestartResult recreates the tables and a fresh executor.
 */
package io.selvedex.sdk.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.ComponentProvider;
import io.selvedex.sdk.component.EventQueue;
import io.selvedex.sdk.component.ResultCallback;
import io.selvedex.sdk.component.SafeSupplier;
import io.selvedex.sdk.component.ServerPingScheduler;
import io.selvedex.sdk.component.UserPropertyManager;
import io.selvedex.sdk.configuration.AbxController;
import io.selvedex.sdk.config.S3ConfigHandler;
import io.selvedex.sdk.config.SdkFlags;
import io.selvedex.sdk.config.handler.DynamicDeviceCollector;
import io.selvedex.sdk.inappmessage.InAppMessage;
import io.selvedex.sdk.inappmessage.InAppMessageDao;
import io.selvedex.sdk.inappmessage.InAppMessageFactory;
import io.selvedex.sdk.inappmessage.LoadingDialog;
import io.selvedex.sdk.inappmessage.MessageTypes;
import io.selvedex.sdk.network.ApiRequest;
import io.selvedex.sdk.network.RetryScheduler;
import io.selvedex.sdk.network.CallbackHolder;
import io.selvedex.sdk.network.UdpClient;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.payload.ComponentHolder;
import io.selvedex.sdk.payload.DeviceInfoProvider;
import io.selvedex.sdk.payload.ErasureRequestBuilder;
import io.selvedex.sdk.payload.EventBuilder;
import io.selvedex.sdk.payload.SessionRequestBuilder;
import io.selvedex.sdk.domain.ApiEndpoints;
import io.selvedex.sdk.domain.DomainContext;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.InAppMessageRequest;
import io.selvedex.sdk.domain.model.InitState;
import io.selvedex.sdk.domain.model.TypedPayload;
import io.selvedex.sdk.domain.model.UserEventPayload;
import io.selvedex.sdk.domain.model.UserProperty;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

public final class SdkManager implements DomainContext {

    /**
     * Activity that in-app messages are drawn on. It is set and cleared mostly by executor tasks
     * queued from onActivityResumed and onActivityPaused, and deleteUserData clears it directly.
     * It is read both on the caller thread and on the executor thread.
     */
    public Activity currentActivity;

    public DataRegistry storage;
    public ComponentProvider components;
    /**
     * Single-thread executor for in-app work. It is shut down by shutdown and deleteUserData, and
     * only a successful handleRestartResult replaces it. Every submit site first checks
     * null/isShutdown and silently skips when the check fails.
     */
    public ExecutorService executor;
    public MessageTypes viewFactories;
    /**
     * Dialog handed back by an InAppMessageFactory through setCurrentDialog. dismissInAppMessage
     * closes it and releases the reference.
     */
    public LoadingDialog currentDialog;
    public InAppMessageDao inAppStore;

    /**
     * Obtained from components.getApiClient; requestInAppMessages passes it into ComponentHolder,
     * which exposes it as sessionTracker.
     */
    public DynamicDeviceCollector eventRepository;

    public Context context;

    /**
     * Created each time registerWifiCallback runs. networkCallback is kept so that
     * handleDeleteResult can unregister it later, and it stays null until registration.
     */
    public ServerPingScheduler wifiHelper;
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;

    /**
     * If the provider throws while fetching a component, construction fails with the provider's
     * ComponentException.
     */
    public SdkManager(ComponentProvider components) throws ComponentProvider.ComponentException {
        // Order matters: storage and context must be fetched before InAppMessageDao is built, and
        // MessageTypes wraps that DAO. A ComponentException from any provider call is rethrown
        // unchanged, so no SdkManager is produced.
        this.components = components;
        try{
            storage = components.getPreferenceStore();
            context = components.getContext();
            inAppStore = new InAppMessageDao(context, storage);
            executor = Executors.newSingleThreadExecutor();
            viewFactories = new MessageTypes(inAppStore);
            eventRepository = components.getApiClient();
        } catch (ComponentProvider.ComponentException e){
            throw e;
        }
    }

    /**
     * Writes into an AtomicReference because it runs inside a lambda in logEvent. If that lambda
     * never runs, the reference stays null and logEvent stops at its null check.
     */
    private void buildEvent(final Event event, AtomicReference<EventModel> result,
                            UserPropertyManager propertyManager) {
        EventBuilder eb = new EventBuilder(propertyManager, storage);
        eb.event = event;
        result.getAndSet((EventModel) eb.build());
    }

    @Override
    public void onStart() {
        // The three lifecycle hooks differ only in the EventQueue operation they run: flush on
        // start, tryUpload on resume, and flushAll on pause. onPause is also reached from
        // handleEndSession.
        SafeSupplier.of(components::getSession).tryGet(EventQueue::flush);
    }

    @Override
    public void onResume() {
        SafeSupplier.of(components::getSession).tryGet(EventQueue::tryUpload);
    }

    @Override
    public void onPause() {
        SafeSupplier.of(components::getSession).tryGet(EventQueue::flushAll);
    }

    @Override
    public void requestAppConfig() {
        // Returns as soon as networkEnabled is set. requestGdprForget sets that flag at its end,
        // so after a forget request this method never fetches config again.
        if (SdkFlags.SdkFlagsHolder.getInstance().networkEnabled.get()) {
            return;
        }
        if (SdkFlags.SdkFlagsHolder.getInstance().selvedexAllStop.get()) {
            AbxLog.d("SELVEDEX ALL STOP :: don't synchronize with server", false);
            return;
        }
        AbxLog.d("Trying to get application settings..", false);

        AbxLog.d("requestAppConfig API called!", true);
        try {
            RetryScheduler appConfig = new RetryScheduler(
                new RetryScheduler.ResponseListener() {
                @Override
                public void onSuccess(String str, int responseCode) {
                    AbxLog.d("App-Config : " + "connectSuccess ! : " + str,
                        true);
                    // Server config is applied to storage first, and only then are defaults loaded
                    // from the same storage.
                    S3ConfigHandler.S3ConfigHolder.getInstance().applyServerConfig(str,
                        storage);
                    S3ConfigHandler.S3ConfigHolder.getInstance().loadDefaults(storage);
                }

                @Override
                public void onFailure(int responseCode) {
                    AbxLog.w(
                        "AppSyncConfig Failed : Can not get S3 config.json" +
                            " file....  " + "responseCode : " + responseCode,
                        true);
                }
            });
            // The app key is read with a null default and formatted into the APP_CONFIG_URL
            // template; the request is sent as a GET.
            String appkey = storage.getString(
                ParamKey.STRING_APPKEY, null);
        String url = String.format(ApiEndpoints.APP_CONFIG_URL, appkey);
        ApiRequest apiRequest = new ApiRequest(storage, context);
        apiRequest.url = url;
        apiRequest.requestType = ApiRequest.StatusCode.GET;
        appConfig.handleResponse(apiRequest);
        } catch (Exception e) {
            // Any exception while building or sending is logged and swallowed, and the listener is
            // not called in that case.
            AbxLog.e("API Error: " + e.getMessage(), false);
        }
    }

    @Override
    public void requestGdprForget() {
        try {
            RetryScheduler gdprForget = new RetryScheduler(
                new RetryScheduler.ResponseListener() {
                @Override
                public void onSuccess(String response, int statusCode) {
                    AbxLog.d(
                        "GDPR connect success!!", true);
                    // On success both the forget-me flag and the server-sync flag become 1, and
                    // trackingEnabled is switched on.
                    storage.put(new ParamEntry(
                        ParamKey.LONG_GDPR_FORGETME, 1L,
                        5, getClass().getName(),
                        true));
                    storage.put(new ParamEntry(
                        ParamKey.LONG_GDPR_FORGETME_SERVER_SYNC, 1L,
                        5, getClass().getName(),
                        true));
                    SdkFlags.SdkFlagsHolder.getInstance().trackingEnabled.getAndSet(
                        true);
                }

                @Override
                public void onFailure(int statusCode) {
                    AbxLog.d("GDPR connect failed!! responseCode : "
                        + statusCode, true);
                    // A failure still records forget-me as 1 but leaves server sync at 0. The
                    // local erase state is kept either way, and the sync flag tells whether the
                    // server accepted it.
                    storage.put(new ParamEntry(
                        ParamKey.LONG_GDPR_FORGETME, 1L,
                        5, getClass().getName(),
                        true));
                    storage.put(new ParamEntry(
                        ParamKey.LONG_GDPR_FORGETME_SERVER_SYNC, 0L,
                        5, getClass().getName(),
                        true));
                }
            });
            TypedPayload erasureRequest = new ErasureRequestBuilder(
                storage).buildErasureRequest();
            ApiRequest apiRequest = new ApiRequest(storage, context);

            gdprForget.handleResponse(apiRequest.prepare(erasureRequest));
        } catch (Exception e) {
            AbxLog.e("API Error: " + e.getMessage(), false);
            AbxLog.e("GDPR Request Error: "
                + e.getMessage(), true);
        }

        // These two lines run whether the request succeeded, failed or threw. Setting
        // networkEnabled here is what makes requestAppConfig return early from then on.
        SdkFlags.SdkFlagsHolder.getInstance().networkEnabled.getAndSet(true);
        storage.save();
    }

    @Override
    public void registerWifiCallback() {
        // Only on API 21+, where NetworkRequest and NetworkCallback exist. The request is limited
        // to Wi-Fi transport, so the callback fires only for Wi-Fi networks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wifiHelper = new ServerPingScheduler(storage);
            connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = null;

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest networkRequest = builder.build();

            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    ServerPingScheduler scheduler = wifiHelper;
                    // Nothing is sent while GDPR forget-me is active. The check runs before the
                    // UdpClient is built.
                    if (AbxController.getInstance().isGdprForgetMe()) {
                        AbxLog.d("SKB:: Cannot connect due to gdpr setting || DRState. Cancel repeat.", true);
                        return;
                    }
                    AbxLog.d("SKB:: Wifi is connected!", true);
                    // The ip/port string comes from the scheduler's own preference store, and a
                    // fixed fallback is used when the S3 config has not stored one.
                    String ipPort = scheduler.preferenceStore.getString(
                        ParamKey.STRING_S3_CONFIG_SK_IP_PORT, "12700000000104200");
                    UdpClient client = new UdpClient(ipPort, scheduler.buildPayload());
                    CallbackHolder handler = scheduler.connector;
                    // The pause flag is checked after the client is built but before send, so a
                    // paused SDK builds the payload but sends nothing.
                    if (SdkFlags.SdkFlagsHolder.getInstance().selvedexPause.get()) {
                        AbxLog.d("SocketClientManager :: Skip request due to pause state", true);
                        return;
                    }
                    client.send();
                    int responseCode = client.returnCode;
                    // Only codes 200 and 201 count as success. For example, 204 or 500 goes to
                    // onError.
                    if (responseCode != 200 && responseCode != 201) {
                        handler.listener.onError();
                        return;
                    }
                    handler.listener.onComplete();
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    AbxLog.d("SKB:: Wifi is disconnected! Cancel repeat.", true);
                    // Losing Wi-Fi stops the scheduler created in registerWifiCallback.
                    wifiHelper.stop();
                }
            };

            connectivityManager.registerNetworkCallback(networkRequest,
                networkCallback);
        }
    }

    @Override
    public void scheduleFrequencyCapReset() {
        if (executor == null || executor.isShutdown()) {
            return;
        }
        // Routed through the executor so the database write is ordered with the other in-app
        // tasks, which read the same frequency table.
        executor.submit(this::resetFrequencyCapPerSession);
    }

    private void resetFrequencyCapPerSession() {
        SQLiteDatabase inAppDB = inAppStore.dbHelper.getWritableDatabase();

        ContentValues frequencyValues = new ContentValues();
        frequencyValues.put("CurrentFrequencyCapPerSession", 0);

        // A null whereClause updates every row. With three campaigns in CurrentFrequency, all
        // three per-session counters go back to 0, while per-user counts are untouched.
        long result = inAppDB.update(
                "CurrentFrequency",
                frequencyValues,
                null,
                null);

        if (result == -1) {
            AbxLog.d("resetFrequencyCapPerSessionQuery: "
                    + "resetFrequencyCapPerSession Fail!", true);
        } else {
            AbxLog.d("resetFrequencyCapPerSessionQuery: "
                    + "resetFrequencyCapPerSession SUCCESS", true);
        }
    }

    @Override
    public void logEvent(final Event event) {
        // Flow: build the model, drop it if null or blocked by the S3 config (checked by name and
        // group), enqueue it, store its id as STRING_PREV_ID, then apply the end-session rule. A
        // blocked event does not update STRING_PREV_ID.
        final AtomicReference<EventModel> eventModel = new AtomicReference<>();
        SafeSupplier.of(components::getState).tryGet(impl -> buildEvent(event, eventModel, impl));

        if (eventModel.get() == null) {
            AbxLog.e("repositoryImpl::logEvent error!!"
                    + " eventModel is null", true);
            return;
        }

        if (S3ConfigHandler.S3ConfigHolder.getInstance().isEventBlocked(
                eventModel.get().eventName, eventModel.get().group)) {
            return;
        }

        SafeSupplier.of(components::getSession).tryGet(
                eventQueue -> eventQueue.enqueue(eventModel.get()));
        // The id is taken from the original Event, not from the built model.
        storage.put(new ParamEntry(ParamKey.STRING_PREV_ID, event.eventId, 5, SdkManager.class.getName(), true));

        // The context comes from the provider, not from the field, and handleEndSession runs only
        // if that lookup yields one.
        SafeSupplier.of(components::getContext).tryGet(context -> handleEndSession(event, context));
    }

    @Override
    public void dismissInAppMessage() {
        // The reference is cleared even when the dialog is no longer showing, so a later call does
        // nothing.
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            currentDialog = null;
        }
    }

    @Override
    public void shutdown() {
        if (executor != null) {
            // shutdown lets tasks that are already queued finish but accepts no new ones.
            // getWritableDatabase may open the database just so it can be closed.
            executor.shutdown();
        }
        SQLiteDatabase inAppDB = inAppStore.dbHelper.getWritableDatabase();
        inAppDB.close();
    }

    @Override
    public void flushEvents() {
        // Only reloads default config values from storage. The event queue is not touched here.
        S3ConfigHandler.S3ConfigHolder.getInstance().loadDefaults(storage);
    }

    @Override
    public void deleteUserData(String appkey, ResultCallback<Void> callback) {

        // The DAO's own executor is stopped first, interrupting running tasks, so none of them
        // touch the tables while they are dropped.
        inAppStore.executor.shutdownNow();

        // When the query throws (for example, tables already gone), the labeled break skips only
        // file and table deletion. The executor shutdown and the server request below still run.
        deleteInAppDatabase:
        {
            Queue<String> paths;
            try {
                SQLiteDatabase inAppDB = inAppStore.dbHelper.getReadableDatabase();
                Cursor cursor = inAppDB.query(
                        "Image",
                        new String[]{"ImagePathString"},
                        null,
                        null,
                        null,
                        null,
                        null
                );

                // All image paths are read and the cursor closed before any file is deleted.
                // Dropping the Image table afterward would otherwise lose the paths.
                paths = new ConcurrentLinkedQueue<>();

                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(
                            cursor.getColumnIndex("ImagePathString")));
                }

                cursor.close();
            } catch (Exception e) {
                AbxLog.d("InAppMessage DB is already deleted", true);
                break deleteInAppDatabase;
            }

            while (!paths.isEmpty()) {
                InAppMessageDao.deleteImageFile(
                        inAppStore.context,
                        paths.poll()
                );
            }
            // Drops the same five tables that handleRestartResult recreates after a successful
            // restart.
            SQLiteDatabase db = inAppStore.dbHelper.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS InAppMessage");
            db.execSQL("DROP TABLE IF EXISTS Triggers");
            db.execSQL("DROP TABLE IF EXISTS AvailableTime");
            db.execSQL("DROP TABLE IF EXISTS CurrentFrequency");
            db.execSQL("DROP TABLE IF EXISTS Image");

            AbxLog.d("InAppMessage Database is deleted",
                true);
        }

        if (executor != null) {
            // From here on, every executor-based in-app method returns early until a successful
            // restart installs a new executor. Clearing currentActivity stops a queued trigger
            // from drawing on the old screen.
            executor.shutdownNow();
        }
        currentActivity = null;

        try {
            RetryScheduler deleteRequest = new RetryScheduler(
                new RetryScheduler.ResponseListener() {
                    @Override
                    public void onSuccess(String response, int statusCode) {
                        AbxLog.d(
                            "Delete User Data API connect success!!",
                            true);
                        // handleDeleteResult runs before the caller's callback, so storage has
                        // already been reset when the callback fires. The callback always receives
                        // null.
                        handleDeleteResult(true);
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        AbxLog.w(
                            "Delete User Data API connect failed!! " + "responseCode : " + statusCode,
                            true);
                        handleDeleteResult(false);
                        callback.onFailure(null);
                    }
                });

            // The DELETE payload is built with the app key passed in, not with the stored one.
            TypedPayload requestParam = new SessionRequestBuilder(components,
                appkey, UserEventPayload.RequestType.DELETE).buildInitRequest();
            ApiRequest apiRequest = new ApiRequest(storage, context);
            deleteRequest.handleResponse(apiRequest.prepare(requestParam));

        } catch (Exception e) {
            AbxLog.e("Delete API Request Error: " + e.getMessage(),
                true);
        }
    }

    @Override
    public void restartSdk(String appkey, ResultCallback<Void> callback) {
        // Unlike deleteUserData, the request payload is built outside the try, so an exception
        // while building it reaches the caller.
        RetryScheduler retryReset = new RetryScheduler(
            new RetryScheduler.ResponseListener() {
                @Override
                public void onSuccess(String response, int statusCode) {
                    AbxLog.d(
                        "Restart SDK API connect success!!",
                        true);
                    handleRestartResult(true);
                    callback.onSuccess(null);
                }

                @Override
                public void onFailure(int statusCode) {
                    AbxLog.w(
                        "Restart SDK API connect failed!! " + "responseCode : " + statusCode,
                        true);
                    handleRestartResult(false);
                    callback.onFailure(null);
                }
            });

        // Built up front because two of the three branches below use it.
        SessionRequestBuilder initializeRequestBuilder = new SessionRequestBuilder(components,
            appkey,
            UserEventPayload.RequestType.INITIALIZE);
        TypedPayload requestParam;

        // Init state picks the payload: ACTIVE sends a RESTART init request, INIT_RESTART_PENDING
        // sends an INITIALIZE open request, and any other state sends an INITIALIZE init request.
        if (CommonUtils.getInitState(storage) == InitState.ACTIVE) {
            requestParam = new SessionRequestBuilder(components,
                appkey,
                UserEventPayload.RequestType.RESTART)
                .buildInitRequest();
        } else if (CommonUtils.getInitState(storage) == InitState.INIT_RESTART_PENDING) {
            requestParam = initializeRequestBuilder
                .buildOpenRequest();
        } else {
            requestParam = initializeRequestBuilder
                .buildInitRequest();
        }

        try {
            ApiRequest apiRequest = new ApiRequest(storage, context);
            // Sent with handleResponseSimple, whereas the other requests here use handleResponse.
            retryReset.handleResponseSimple(apiRequest.prepare(requestParam));
        } catch (Exception e) {
            AbxLog.e("Restart API Request Error: " + e.getMessage(),
                true);
        }
    }

    @Override
    public void requestInAppMessages() {
        long activeInAppMessage = storage.getLong(
            ParamKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, -1L);

        // The default of -1 means a missing key counts as off. Only a stored value of exactly 1
        // enables fetching.
        if (activeInAppMessage != 1) {
            return;
        }

        AbxLog.d("inAppMessageApiConnection start ::: ", true);

        try {
            RetryScheduler inAppMessages = new RetryScheduler(
                new RetryScheduler.ResponseListener() {
                @Override
                public void onSuccess(final String response, int statusCode) {
                    AbxLog.d(
                        "Terminated inAppMessageApiConnection",
                        true);
                    AbxLog.d(
                        "inAppMessageApiConnection connectSuccess !! response: "
                            + response, true);
                    // The parsed save is handed to the executor. If the executor was shut down
                    // meanwhile, the response is dropped without being stored.
                    if (executor == null || executor.isShutdown()) {
                        return;
                    }
                    executor.submit(() -> saveResponse(response));
                }

                private void saveResponse(String response) {
                    try {
                        // JSON errors in the response are logged and nothing further is done with
                        // it.
                        inAppStore.saveApiResponse(response);
                    } catch (JSONException e) {
                        AbxLog.d("inserApiResponse2Table"
                            + " jsonerror : " + e, true);
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    AbxLog.d(
                        "Terminated inAppMessageApiConnection",
                        true);
                    AbxLog.d(
                        "inAppMessageApiConnection connectFail !! ",
                        true);
                }
            });

            ComponentHolder provider = new ComponentHolder(storage, context,
                eventRepository);

            // The request combines common device info with the stored message checksum, which is
            // an empty string when none has been saved yet.
            InAppMessageRequest request =
                new InAppMessageRequest(
                    new DeviceInfoProvider(provider.store,
                        provider.context,
                    provider.sessionTracker).buildCommonInfo(),
                    provider.store.getString(
                        ParamKey.STRING_IN_APP_MESSAGE_CHECKSUM, ""));
            // toString(4) pretty-prints the JSON and can throw JSONException, which the catch
            // below logs.
            AbxLog.d(
                "inAppMessageRequest: " + request.toJson().toString(4),
                true);
            AbxLog.d(
                "inAppMessageRequest: " + request.toDebugString(),
                true);

            ApiRequest apiRequest = new ApiRequest(storage, context);
            ApiRequest requestParam = apiRequest.prepare(request);

            // The network call itself runs on the executor, so the fetch and the later
            // saveResponse are both ordered with the other in-app tasks.
            if (executor == null || executor.isShutdown()) {
                AbxLog.d("inAppMessageExecutorService is null"
                    + " or shutdowned", true);
                return;
            }
            executor.submit(() -> {
                inAppMessages.handleResponse(requestParam);
            });
        } catch (JSONException e) {
            AbxLog.e("inAppMessageApiConnection Request Error: " + e.getMessage(),
                true);
        }
    }

    @Override
    public void showInAppMessage(final String eventname) {
        long activeInAppMessage = storage.getLong(
            ParamKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE,
            -1L);
        // Three checks are made on the caller thread: the feature flag, a live executor, and a
        // usable activity.
        if (activeInAppMessage != 1) {
            return;
        }
        if (executor == null || executor.isShutdown()) {
            return;
        }

        if (currentActivity == null || currentActivity.isFinishing()) {
            AbxLog.d("InAppMessage:: Can't use current activity!", true);
            return;
        }

        executor.submit(() -> triggerInAppMessage(eventname));
    }

    private void triggerInAppMessage(String eventName) {
        // Checked again on the executor thread, because the activity may have paused or finished
        // between submit and run.
        if (currentActivity == null || currentActivity.isFinishing()) {
            AbxLog.d("InAppMessage:: Can't use current activity!", true);
            return;
        }

        // While the sessionTracking flag is set, no further message is shown.
        if (SdkFlags.SdkFlagsHolder.getInstance().sessionTracking.get()) {
            AbxLog.d("InAppMessage already shown", true);
            return;
        }

        try {
            // Orientation selects the portrait or landscape variant stored for the campaign.
            boolean isPortraitMode =
                currentActivity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT;

            InAppMessage message =
                inAppStore.getInAppMessage(eventName, isPortraitMode);

            if (message != null) {
                // Pick the view factory that matches the message type
                InAppMessageFactory factory;
                // The message type is read from message.html. Any other value logs a warning and
                // leaves factory null, so the NullPointerException raised at createMessage is
                // caught below and nothing is shown.
                switch (message.html) {
                    case "full_screen":
                        factory = viewFactories.fullScreenMessage;
                        break;
                    case "modal":
                        factory = viewFactories.modalMessage;
                        break;
                    case "sticky_banner":
                        factory = viewFactories.stickyBannerMessage;
                        break;
                    default:
                        AbxLog.w("Invalid in app message type. Cannot get factory.", true);
                        factory = null;
                }
                // setCurrentDialog is passed as the callback so that dismissInAppMessage can later
                // close whatever dialog the factory produced.
                factory.createMessage(currentActivity, message, this::setCurrentDialog);
            }
        } catch (NullPointerException e) {
            AbxLog.e("triggerInAppMessage: nullpointerException" + Arrays.toString(e.getStackTrace()), true);
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        if (executor == null || executor.isShutdown()) {
            return;
        }
        // Queued on the same executor as resume handling, so pause and resume updates apply in the
        // order they arrived.
        executor.submit(() -> clearCurrentActivity(activity));
    }

    private void clearCurrentActivity(Activity activity) {
        // The identity check keeps a newer activity. If B resumed before A's pause task runs,
        // currentActivity is B, A does not match, and B stays.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    private void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        if (executor == null || executor.isShutdown()) {
            return;
        }
        executor.submit(() -> setCurrentActivity(activity));
    }

    private void setCurrentDialog(LoadingDialog dialog) {
        currentDialog = dialog;
    }

    @Override
    public Boolean canShowMessage(final UserProperty property) {
        // Defaults to false, which is returned when the state component cannot be obtained.
        // Otherwise the result is whatever updateProperties reports.
        AtomicBoolean result = new AtomicBoolean(false);
        SafeSupplier.of(components::getState).tryGet(
            propertyManager -> result.getAndSet(propertyManager.updateProperties(property)));
        return result.get();
    }

    public void handleRestartResult(boolean success) {
        // A repeated failure while INIT_RESTART_PENDING changes nothing. An ACTIVE state also
        // returns without writing, whatever the outcome.
        if (CommonUtils.getInitState(storage) == InitState.INIT_RESTART_PENDING
            && !success) {
            AbxLog.e("Initialize restart failed again!",
                true);
            return;
        }
        if (CommonUtils.getInitState(storage) == InitState.ACTIVE) {
            AbxLog.d("Duplicated restart completed!",
                true);
            return;
        }
        // Stopped is always cleared here, and the sync flag stores the inverse of success: a
        // success writes false, a failure writes true.
        storage.put(new ParamEntry(ParamKey.BOOLEAN_IS_SDK_STOPPED, false, 5,
            SdkManager.class.getName(), true));
        storage.put(new ParamEntry(ParamKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC,
            !success, 5, SdkManager.class.getName(), true));

        if (success) {
            storage.put(new ParamEntry(ParamKey.STRING_INIT_RESTART_EVENT_DATETIME,
                null, 5, SdkManager.class.getName(), true));
            // Replaces the DAO executor that deleteUserData shut down with shutdownNow.
            inAppStore.executor = Executors.newSingleThreadExecutor();
            SQLiteDatabase db = inAppStore.dbHelper.getWritableDatabase();
            // The schema must match the table and column names used elsewhere, such as
            // CurrentFrequency.CurrentFrequencyCapPerSession in resetFrequencyCapPerSession and
            // Image.ImagePathString in deleteUserData. IF NOT EXISTS makes a second successful
            // restart a no-op here.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "InAppMessage" + " ("
                + "CampaignId" + " TEXT UNIQUE,"
                + "PortraitAvailable" + " INT,"
                + "LandscapeAvailable" + " INT,"
                + "ExternalAttr" + " TEXT,"
                + "TimezoneOffset" + " INT,"
                + "TimezoneType" + " TEXT,"
                + "Type" + " TEXT,"
                + "Layout" + " TEXT,"
                + "html" + " TEXT,"
                + "BgStyleBgColor" + " TEXT,"
                + "BgStyleOverlayColor" + " TEXT,"
                + "ContentsText" + " TEXT,"
                + "ContentsButtons" + " TEXT,"
                + "DefaultCloseButtonColor" + " TEXT,"
                + "DefaultCloseButtonBgColor" + " TEXT,"
                + "StickyBannerOption" + " TEXT,"
                + "FrequencyCapPerSession" + " INT,"
                + "FrequencyCapPerUser" + " INT,"
                + "FrequencyCapForPeriodInMinutes" + " INT,"
                + "FrequencyCapForPeriodPerPeriod" + " INT,"
                + "StartDateTime" + " INT,"
                + "EndDateTime" + " INT,"
                + "LastUpdatedTime" + " INT,"
                + "UnavailableDay" + " TEXT,"
                + "UnavailableTime" + " INT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "Triggers" + " ("
                + "CampaignId" + " TEXT,"
                + "Type" + " TEXT,"
                + "EventName" + " TEXT, "
                + "Priority" + " INT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "AvailableTime" + " ("
                + "CampaignId" + " TEXT,"
                + "Day" + " TEXT,"
                + "StartMin" + " INT,"
                + "EndMin" + " INT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "CurrentFrequency" + " ("
                + "CampaignId" + " TEXT UNIQUE,"
                + "CurrentFrequencyCapPerSession" + " INT,"
                + "CurrentFrequencyCapPerUser" + " INT, "
                + "FrequencyLastGroupStartTime" + " INT, "
                + "FrequencyLastGroupCount" + " INT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "Image" + " ("
                + "CampaignId" + " TEXT,"
                + "Orientation" + " TEXT,"
                + "Url" + " TEXT,"
                + "ImagePathString" + " TEXT,"
                + "ClickAction" + " TEXT,"
                + "IsFirstShow" + " INT)");

            AbxLog.d("InAppMessage Database is created",
                true);

            // A fresh executor re-enables every executor-based method that has been returning
            // early since deleteUserData.
            executor = Executors.newSingleThreadExecutor();
        }
        // Reached on every path that did not return early, so a failed restart outside
        // INIT_RESTART_PENDING is persisted too.
        storage.save();
    }

    public void handleDeleteResult(boolean success) {
        // A repeated failure while DELETE_PENDING leaves storage untouched. Any other outcome
        // wipes it.
        if (CommonUtils.getInitState(storage) == InitState.DELETE_PENDING
            && !success) {
            AbxLog.e("Delete API failed again!",
                true);
            return;
        }

        // The app key and secret key are read before the wipe so they can be written back
        // afterward.
        String appKey = storage.getString(ParamKey.STRING_APPKEY,
            null);
        String secKey = storage.getString(ParamKey.STRING_SECRETKEY,
            null);

        // newUserStorage is the same object as storage, not a copy. Its unit and listener maps are
        // replaced, and then the backing store is cleared.
        DataRegistry newUserStorage = storage;
        newUserStorage.units = new ConcurrentHashMap<>();
        newUserStorage.listeners = new HashMap<>();

        newUserStorage.storage.clear2();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

            // A callback is registered only by registerWifiCallback, so with no prior registration
            // nothing is unregistered.
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(
                    networkCallback);
            }
        }

        // After a wipe the SDK is always marked stopped, and the sync flag records success
        // directly. For example, a failed delete leaves stopped true and sync false.
        storage.put(new ParamEntry(ParamKey.BOOLEAN_IS_SDK_STOPPED,
            true, 5,
            SdkManager.class.getName(), true));
        storage.put(new ParamEntry(ParamKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC,
            success, 5,
            SdkManager.class.getName(), true));
        storage.put(new ParamEntry(ParamKey.STRING_APPKEY,
            appKey, 5,
            SdkManager.class.getName(), true));
        storage.put(new ParamEntry(ParamKey.STRING_SECRETKEY,
            secKey, 5,
            SdkManager.class.getName(), true));
        storage.save();
    }

    // Helper method for end_session event
    private void handleEndSession(Event event, Context context) {
        // A flush happens only when all three hold: notifications are disabled, debug mode is off,
        // and the event name is exactly "end_session". In that case onPause runs flushAll on the
        // session queue.
        boolean push = !CommonUtils.areNotificationsEnabled(context)
                    && !SdkFlags.SdkFlagsHolder.getInstance().debugMode.get()
                    && event.eventName.equals("end_session");

        if (push) {
            onPause();
        }

    }

}
