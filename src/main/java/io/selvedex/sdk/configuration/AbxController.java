/*
 * Runs every public SDK call on one background thread and routes it to whichever ConfigContext is
 * current, swapping that context as the SDK initializes, is disabled or restarts. The public
 * methods such as logEvent or onResume only wrap their arguments in a CommandTask via submit.
 * submit holds commands in two queues until both INITIALIZE and an ON_RESUME have been submitted,
 * then drains them in order onto the single-thread executor. CommandTask.run switches on the
 * command type and calls the current context, and the callbacks for initialize, delete and restart
 * call changeContext or disableSdk to move between SdkInitializer, SessionEventHandler and
 * DisabledContext. Preference listeners on the pause and all-stop keys can disable the SDK at any
 * time.
 */
package io.selvedex.sdk.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.ComponentProvider;
import io.selvedex.sdk.component.EventUploadScheduler;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.component.Logger2;
import io.selvedex.sdk.component.ResultCallback;
import io.selvedex.sdk.component.ServiceLocator;
import io.selvedex.sdk.config.SdkFlags;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.domain.DomainContext;
import io.selvedex.sdk.domain.command.FlushCommand;
import io.selvedex.sdk.domain.command.ResetCommand;
import io.selvedex.sdk.domain.model.ActionPayload;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.domain.model.InitState;
import io.selvedex.sdk.domain.model.UserProperty;
import io.selvedex.sdk.domain.exception.NotImplementedException;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton reached through getInstance; as an IObserver it turns each observed
 * object into a LOG_EVENT command.
 */
public final class AbxController implements IObserver {


    /**
     * RUN_IN_BACKGROUND_IN_ORDER and RUN_IN_BACKGROUND_WITHOUT_ORDER both just run the Runnable in
     * args[0]; they differ only in how submit schedules them.
     */
    public enum CommandType {
        CHANGE_ABX_CONTEXT,
        INITIALIZE,
        SAVE_USER_PROPERTY,
        SAVE_USER_PROPERTY_WITHOUT_EVENT,
        LOG_EVENT, ON_RESUME, ON_PAUSE, DEEPLINK, DEEPLINK_WITH_INTENT, GDPR_FORGET_ME, PUT_DATA_REGISTRY, RUN_IN_BACKGROUND_IN_ORDER, RUN_IN_BACKGROUND_WITHOUT_ORDER, DELETE_USER_DATA_AND_STOP_SDK, RESTART_SDK
    }

    /**
     * Arguments are untyped and run casts each slot by position, so callers of submit must pass
     * them in the order each case expects, e.g. INITIALIZE takes Context, app key, secret key.
     */
    public static final class Command {
        public CommandType type;
        public Object[] args;

        public Command(CommandType type, Object... args) {
            this.type = type;
            this.args = args;
        }
    }

    /**
     * Non-static so that run can read and replace the enclosing controller's context and call its
     * helpers.
     */
    public final class CommandTask implements Runnable {
        public Command command;

        public CommandTask(CommandType type, Object... args) {
            this.command = new Command(type, args);
        }

        @Override
        public final void run() {
            // Any exception other than NotImplementedException is logged with its stack trace and
            // the command is dropped; onCommandFinished is not called for it.
            try {
                if (command == null) {
                    getContext().onCommandFinished();
                    return;
                }

                try {
                    switch (command.type) {

                        case CHANGE_ABX_CONTEXT:

                            // Assigns the field directly, so unlike changeContext there is no
                            // same-class check and sdkCore.setConfiguration is not called.
                            AbxController.this.context = (ConfigContext) command.args[0];
                            break;
                        case INITIALIZE:

                            Context context = (Context) command.args[0];
                            String appKey = (String) command.args[1];
                            String secretKey = (String) command.args[2];

                            // Checked on the executor thread just before initializing; if it
                            // holds, the SDK is disabled and the return skips onCommandFinished.
                            if (isGdprForgetMe()) {
                                disableSdk("GDPR FORGET ME");
                                return;
                            }

                            // On success logging is switched on and the context moves to
                            // SessionEventHandler; on failure disableSdk swaps in a
                            // DisabledContext and releases sdkCore.
                            getContext().initialize(context, appKey, secretKey, new ResultCallback<String>() {

                                @Override
                                public final void onSuccess(String message) {
                                    SdkFlags.SdkFlagsHolder.getInstance().logEnabled.getAndSet(true);
                                    changeContext(new SessionEventHandler(getSdkCore(), getDomain()));
                                    AbxLog.d(message, true);
                                }

                                @Override
                                public final void onFailure(String message) {
                                    disableSdk(message);
                                    AbxLog.w(message, true);
                                }
                            });
                            break;
                        case SAVE_USER_PROPERTY:

                            getContext().saveUserProperty((UserProperty) command.args[0]);
                            break;
                        case SAVE_USER_PROPERTY_WITHOUT_EVENT:

                            getContext().saveUserPropertyWithoutEvent((UserProperty) command.args[0]);
                            break;
                        case LOG_EVENT:

                            Event event = (Event) command.args[0];
                            // An event without a time gets both time and ID stamped here, when the
                            // task runs rather than when it was submitted; an event that already
                            // has a time keeps the ID it carries.
                            if (event.eventTime == null) {
                                event.eventTime = CommonUtils.getCurrentUTCInDBFormat();
                                event.eventId = CommonUtils.randomUUIDWithCurrentTime();
                            }
                            getContext().logEvent(event);
                            // Only the active SDK shows the in-app message this event triggers.
                            if (getContext() instanceof SessionEventHandler) {
                                sendToDomain(event.eventName);
                            }
                            break;
                        case ON_RESUME:

                            getContext().resume((Activity) command.args[0]);
                            break;
                        case ON_PAUSE:

                            getContext().pause();
                            break;
                        case DEEPLINK:

                            getContext().deepLink((Activity) command.args[0]);
                            break;
                        case DEEPLINK_WITH_INTENT:

                            getContext().deepLinkWithIntent((Intent) command.args[0]);
                            break;
                        case GDPR_FORGET_ME:

                            // The flush runs while the old context is still current, before
                            // disableSdk replaces it and releases sdkCore.
                            new FlushCommand(getDomain()).flush();
                            disableSdk("GDPR FORGET ME");
                            break;
                        case PUT_DATA_REGISTRY:

                            getContext().putDataRegistry((ParamEntry) command.args[0]);
                            break;
                        case RUN_IN_BACKGROUND_IN_ORDER:
                        case RUN_IN_BACKGROUND_WITHOUT_ORDER:

                            ((Runnable) command.args[0]).run();
                            break;
                        case DELETE_USER_DATA_AND_STOP_SDK:
                            // The two early returns skip onCommandFinished. args[0] is the message
                            // and args[1] and args[2] are optional success and failure actions;
                            // either outcome clears the in-progress flag and stops the SDK before
                            // the caller's action runs.
                            if (CommonUtils.getInitState(getPreferences()) == InitState.DELETE_SYNCED) {
                                AbxLog.d("Delete user data already synced!", true);
                                return;
                            }
                            if (isForgetMeInProgress()) {
                                AbxLog.d("Delete API is already processing!", true);
                                return;
                            }
                            setForgetMeInProgress(true);

                            final Runnable successAction = (Runnable) command.args[1];
                            final Runnable failureAction = (Runnable) command.args[2];

                            getContext().deleteUserData((String) command.args[0], new ResultCallback<Void>() {
                                @Override
                                public void onSuccess(Void result) {
                                    setForgetMeInProgress(false);
                                    disableSdk("SDK STOPPED");

                                    if (successAction != null) successAction.run();
                                }

                                @Override
                                public void onFailure(Void result) {
                                    setForgetMeInProgress(false);
                                    disableSdk("SDK STOPPED");

                                    if (failureAction != null) failureAction.run();
                                }
                            });

                            break;
                        case RESTART_SDK:
                            // Only one restart at a time: the flag set here is cleared by
                            // onRestartCompleted in both callbacks, which then re-initializes only
                            // if the context is still a DisabledContext.
                            if (isRestarting()) {
                                AbxLog.d("InitRestart API is already processing!", true);
                                return;
                            }
                            markRestarting();

                            final Runnable rSuccessAction = (Runnable) command.args[1];
                            final Runnable rFailureAction = (Runnable) command.args[2];

                            getContext().restart((String) command.args[0], new ResultCallback<Void>() {
                                @Override
                                public void onSuccess(Void result) {
                                    onRestartCompleted();

                                    if (rSuccessAction != null) rSuccessAction.run();
                                }

                                @Override
                                public void onFailure(Void result) {
                                    onRestartCompleted();

                                    if (rFailureAction != null) rFailureAction.run();
                                }
                            });

                            break;
                        default:
                            // Every declared CommandType has a case above, so this is reached only
                            // by a type added without one; the outer catch logs it.
                            throw new IllegalStateException("Unexpected value: " + command.type);
                    }
                    // Reached only when a case ends with break; every early return above skips it.
                    getContext().onCommandFinished();
                } catch (NotImplementedException e) {
                    // A context that throws NotImplementedException gets a warning with the
                    // command type; onCommandFinished is skipped and this task does not resubmit
                    // itself.
                    AbxLog.w(command.type + "\n" +
                            String.format("초기화전에 호출되었습니다. 하지만 초기화 이후 안전하게 처리됩니다. 메시지 : %s", e.toString()), true);
                }
            } catch (Exception e) {
                AbxLog.e(String.format("메시지를 처리하는 도중 에러가 발생했습니다. 해당 메시지는 무시합니다. 메시지 : %s, 에러내용 : %s", command.type.toString(), e.toString()), true);
                AbxLog.e(Arrays.toString(e.getStackTrace()), true);
            }
        }

    }

    /**
     * sdkCore, domain and preferences are set by startController; until then the guarded methods
     * log and return.
     */
    public ComponentProvider sdkCore;
    public DomainContext domain;
    public DataRegistry preferences;
    /**
     * initialized becomes true when INITIALIZE is submitted and queuesFlushed when the first
     * queued ON_RESUME is dispatched; this class only ever sets them to true, so after a restart
     * both stay set.
     */
    public boolean initialized = false;
    public boolean queuesFlushed = false;

    /**
     * Single-thread executor, so submitted tasks run one at a time in submission order; submit
     * replaces it if it has been shut down.
     */
    public ExecutorService executor;
    public Queue<CommandTask> commandQueue;
    public Queue<CommandTask> resumeQueue;

    /**
     * Current state object that every CommandTask calls into; startController starts it as an
     * SdkInitializer.
     */
    public ConfigContext context;

    public boolean restarting = false;


    @Override
    public final void update(Object event) {
        // The observed object must be an Event; anything else throws ClassCastException on the
        // notifying thread.
        logEvent((Event) event);
    }

    /**
     * Holder idiom: the JVM creates the instance once, when this class is first used.
     */
    public static final class ControllerHolder {
        public static final AbxController instance = new AbxController();

        public static AbxController getInstance() {
            return instance;
        }
    }

    public Logger2 command;

    public static AbxController getInstance() {
        return ControllerHolder.getInstance();
    }

    public boolean forgetMeInProgress = false;

    public AbxController() {
    }

    /**
     * Returns the value just stored.
     */
    public final boolean setForgetMeInProgress(boolean b) {
        return forgetMeInProgress = b;
    }

    public final boolean isForgetMeInProgress() {
        return forgetMeInProgress;
    }

    public final boolean markRestarting(){
        return restarting = true;
    }

    public final boolean isRestarting(){
        return restarting;
    }

    /**
     * The restart flag is cleared first, so a later RESTART_SDK is accepted even when this returns
     * early.
     */
    public final void onRestartCompleted(){
        this.restarting = false;

        if(this.context == null || this.sdkCore == null || this.preferences == null) {
            AbxLog.d("controller.onRestartCompleted is called before controller.startcontroller", true);
            return;
        }

        // Only a disabled SDK is rebuilt: a fresh SdkInitializer, INITIALIZE with the stored keys,
        // sessionTracking off and an ON_RESUME with no activity.
        if(this.context instanceof DisabledContext){
            // The context is switched before initialize, so the new INITIALIZE runs against an
            // initializer rather than DisabledContext.
            this.changeContext(new SdkInitializer(this.sdkCore, domain));

            Context appContext;
            try {
                appContext = sdkCore.getContext();
            } catch (ComponentProvider.ComponentException e) {
                AbxLog.d(Arrays.toString(e.getStackTrace()), true);
                // A failure to get the app context is logged and null is passed on to INITIALIZE.
                appContext = null;
            }

            // The keys come from preferences and are null if none were stored.
            initialize(appContext,
                    this.preferences.getString(ParamKey.STRING_APPKEY, null),
                    this.preferences.getString(ParamKey.STRING_SECRETKEY, null));

            SdkFlags.SdkFlagsHolder.getInstance().sessionTracking.getAndSet(false);

            // Since initialized and queuesFlushed stay true after the first start, both
            // submissions go straight to the executor; domain.onActivityResumed is called with
            // null.
            onResume(null);
        }
    }

    public ConfigContext getContext(){
        return context;
    }

    public ComponentProvider getSdkCore() {
        return sdkCore;
    }

    public DomainContext getDomain() {
        return domain;
    }

    public DataRegistry getPreferences() {
        return preferences;
    }

    /**
     * A swap to the same class is refused, so a second disableSdk keeps the first DisabledContext
     * and skips setConfiguration, though disableSdk still releases sdkCore again.
     */
    public final void changeContext(ConfigContext context) {

        if(this.context == null || this.sdkCore == null) {
            AbxLog.d("controller.changeABXContext is called before controller.startcontroller", true);
            return;
        }

        if (this.context.getClass() == context.getClass()) {
            AbxLog.d("Same ABXContext! : " + this.context.getClass().getName() + ", " +
                    "Cannot change ABXContext!", true);
            return;
        }

        this.context = context;
        // sdkCore is told of each accepted context so it works with the same state object as the
        // controller.
        this.sdkCore.setConfiguration(context);
    }

    public final boolean isGdprForgetMe(){

        // Before startController it reports false, so INITIALIZE goes on to initialize.
        if(domain == null || preferences == null) {
            AbxLog.d("controller.isGdprForgetMe is called before controller.startcontroller", true);
            return false;
        }

        // With networkEnabled set this always returns true, and flushes first when tracking is
        // off. Otherwise it returns true only for the DELETE_PENDING or DELETE_SYNCED states;
        // the final line then returns networkEnabled, which is false on that path.
        if (SdkFlags.SdkFlagsHolder.getInstance().networkEnabled.get()) {
            if(!SdkFlags.SdkFlagsHolder.getInstance().trackingEnabled.get()) {
                new FlushCommand(domain).flush();
            }
            return true;
        } else {
            int state = CommonUtils.getInitState(preferences);
            if (state == InitState.DELETE_PENDING)
                return true;
            if (state == InitState.DELETE_SYNCED)
                return true;
        }
        return SdkFlags.SdkFlagsHolder.getInstance().networkEnabled.get();
    }

    /*
     * Queue control
     * */
    public final synchronized void submit(CommandType type, Object... args) {
        if(executor == null || commandQueue == null || resumeQueue == null) {
            AbxLog.d("controller.submit is called before controller.startcontroller", true);
            return;
        }
        // A shut-down executor rejects new tasks, so a fresh single-thread executor takes over for
        // this and later tasks.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        // After INITIALIZE these commands skip the queues
        if (initialized && type == CommandType.RUN_IN_BACKGROUND_WITHOUT_ORDER) {
            executor.submit(new CommandTask(type, args));
            return;
        }
        if (initialized && type == CommandType.RESTART_SDK) {
            executor.submit(new CommandTask(type, args));
            return;
        }
        if (initialized && type == CommandType.DELETE_USER_DATA_AND_STOP_SDK) {
            executor.submit(new CommandTask(type, args));
            return;
        }
        // Once flushed, every command goes straight to the executor in submission order.
        if (queuesFlushed) {
            executor.submit(new CommandTask(type, args));
            return;
        }

        // Before the flush, INITIALIZE goes straight to the executor, so it runs ahead of any
        // queued command. Example: logEvent, onResume(a), initialize called in that order run as
        // INITIALIZE, ON_RESUME, LOG_EVENT.
        if (type == CommandType.INITIALIZE) {
            executor.submit(new CommandTask(type, args));
            initialized = true;
        } else if (type == CommandType.ON_RESUME) {
            resumeQueue.offer(new CommandTask(type, args));
        } else {
            commandQueue.offer(new CommandTask(type, args));
        }
        // Queued commands run only once INITIALIZE and the first ON_RESUME were submitted
        if (initialized && !resumeQueue.isEmpty() && !queuesFlushed) {
            // The resume runs right after INITIALIZE and before any other queued command, which
            // drains next in its submission order.
            executor.submit(resumeQueue.poll());
            queuesFlushed = true;
        }
        if (queuesFlushed) {
            while (!commandQueue.isEmpty()) {
                executor.submit(commandQueue.poll());
            }
        }
    }

    /*
     * SDK Methods
     * */
    public final void disableSdk(String message) {

        if(sdkCore == null || domain == null) {
            AbxLog.d("controller.disableSDK is called before controller.startcontroller", true);
            return;
        }

        changeContext(new DisabledContext(message, domain));
        sdkCore.release();
    }

    /**
     * The app's one call at launch: builds the SDK's parts in the order they need, then
     * initializes with the app's keys. Once per application, so a recreated activity finds the SDK
     * running.
     */
    public final void startController(Context context, String appKey, String secretKey) {
        Context appContext = context.getApplicationContext();
        try {
            // A repeat call with the same application context returns here and keeps the running
            // SDK; a different context builds a new locator, executor and queues.
            if (sdkCore != null && sdkCore.getContext() == appContext) {
                return;
            }
            ServiceLocator locator = new ServiceLocator();
            locator.setContext(appContext);
            sdkCore = locator;
            preferences = locator.getPreferenceStore();
            domain = locator.getSdkInfo();
        } catch (ComponentProvider.ComponentException e) {
            AbxLog.e("controller.startController failed: " + e.getMessage(), true);
            return;
        }
        executor = Executors.newSingleThreadExecutor();
        commandQueue = new ConcurrentLinkedQueue<>();
        resumeQueue = new ConcurrentLinkedQueue<>();
        // The context must be set before any task runs, since CommandTask.run calls getContext()
        // on it.
        this.context = new SdkInitializer(sdkCore, domain);
        // Needs preferences, so it has to follow the locator setup above.
        registerListeners();
        AbxLog.checkDebugAppInstalled(appContext);
        EventUploadScheduler.InstanceHolder.getInstance().start();
        // Submits INITIALIZE straight to the executor; commands submitted so far still wait for an
        // ON_RESUME.
        initialize(appContext, appKey, secretKey);
    }

    public final void initialize(Context context, String appKey, String secretKey) {
        submit(CommandType.INITIALIZE, context, appKey, secretKey);
    }

    public final void saveUserProperty(UserProperty ncsUserProperty) {
        submit(CommandType.SAVE_USER_PROPERTY, ncsUserProperty);
    }

    public final void saveUserPropertyWithoutEvent(UserProperty ncsUserProperty) {
        submit(CommandType.SAVE_USER_PROPERTY_WITHOUT_EVENT, ncsUserProperty);
    }

    public final void logEvent(Event event) {
        submit(CommandType.LOG_EVENT, event);
    }

    public final void putDataRegistry(ParamEntry entry) {
        submit(CommandType.PUT_DATA_REGISTRY, entry);
    }

    public final void onResume(Activity activity) {
        // debugMode is set on every resume, not only the first.
        SdkFlags.SdkFlagsHolder.getInstance().debugMode.getAndSet(true);
        submit(CommandType.ON_RESUME, activity);
        // The domain hook runs on the caller's thread, not through the executor, so it can run
        // before the queued ON_RESUME command.
        if (domain != null) {
            domain.onActivityResumed(activity);
        }
    }


    /**
     * The app's pause: the session ends 60 s later unless the app resumes, and in-app messages
     * no longer use the activity.
     */
    public final void onPause(Activity activity) {
        // ON_PAUSE carries no activity; the activity goes only to the domain, on the caller's
        // thread.
        submit(CommandType.ON_PAUSE);
        if (domain != null) {
            domain.onActivityPaused(activity);
        }
    }

    /*
     * Property Getter
     * */
    public final ActionPayload getCurrentUserProperty() {
        // Read on the caller's thread rather than through the executor; a missing sdkCore or a
        // failed state lookup both yield a payload with a null first value and an empty map.
        try {
            if(sdkCore == null) {
                AbxLog.d("controller.getCurrentUserPropertyModel is called before controller.startcontroller", true);
                return new ActionPayload(null, new HashMap<String, Object>());
            }

            return sdkCore.getState().createPackage();
        } catch (ComponentProvider.ComponentException e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
            return new ActionPayload(null, new HashMap<String, Object>());
        }
    }


    private void handleAllStop(ParamEntry p) {
        try {
            // Only the value 1 disables the SDK; other values are ignored and a value that is not
            // a long is logged.
            if (p.asLong() == 1) {
                disableSdk("Selvedex All Stop");
            }
        } catch (ParamEntry.ParamTypeException paramTypeException) {
            AbxLog.e(Arrays.toString(paramTypeException.getStackTrace()), true);
        }
    }
    private void handlePause(ParamEntry p) {
        try {
            if (p.asLong() == 1) {

                // The domain is reset before the SDK is disabled, which is the only difference
                // from handleAllStop.
                new ResetCommand(domain).reset();

                disableSdk("Selvedex Pause");
            }
        } catch (ParamEntry.ParamTypeException paramTypeException) {
            AbxLog.e(Arrays.toString(paramTypeException.getStackTrace()), true);
        }
    }

    public final void sendToDomain(String command) {
        // Before startController the event name is dropped without an in-app message.
        if (domain != null) {
            domain.showInAppMessage(command);
        }
    }

    public final DataRegistry requirePreferences() throws NullPointerException {
        // Unlike the getters, this fails fast when startController has not set preferences.
        if (preferences == null) {
            throw new NullPointerException();
        }
        return preferences;
    }

    public final void registerListeners() {
        // Called by startController once preferences exist; the two listeners route the pause and
        // all-stop keys to the handlers above.
        preferences.notifyOnChange = true;
        preferences.addListener(ParamKey.LONG_S3_CONFIG_SELVEDEX_PAUSE, (entry) -> this.handlePause(entry));
        preferences.addListener(ParamKey.LONG_S3_CONFIG_SELVEDEX_ALL_STOP, (entry) -> this.handleAllStop(entry));
    }
}
