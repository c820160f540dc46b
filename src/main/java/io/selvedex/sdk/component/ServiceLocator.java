/*
 * Wires SDK components together as lazily built shared instances. Each field holds a LazySupplier
 * whose factory calls other getters, so components are built on first demand along their
 * dependency chain; EventQueue needs EventQueueManager, which needs the EventSender2 supplier and
 * DataRegistry, which needs the KeyValueStore and the logger. The constructor creates ten
 * suppliers and initialize the other seven; release stops ComponentRegistry and nulls those seven.
 * setContext must be called before any context-based component is built, or getContext throws
 * ComponentException.
 */
package io.selvedex.sdk.component;

import android.content.Context;

import io.selvedex.sdk.component.tracking.DailyOpenChecker;
import io.selvedex.sdk.component.tracking.InstallReferrerCollector;
import io.selvedex.sdk.component.tracking.ObserverHub;
import io.selvedex.sdk.component.tracking.SessionManager;
import io.selvedex.sdk.configuration.ConfigContext;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.data.SdkManager;
import io.selvedex.sdk.data.storage.KeyValueStore;
import io.selvedex.sdk.data.storage.SharedPrefsStore;
import io.selvedex.sdk.config.handler.DynamicDeviceCollector;
import io.selvedex.sdk.config.handler.ReservedEventFilter;
import io.selvedex.sdk.config.handler.StaticDeviceCollector;
import io.selvedex.sdk.domain.DomainContext;

public final class ServiceLocator implements ComponentProvider {
    public LazySupplier<LocalDatabaseHelper> databaseProvider;
    public LazySupplier<DataRegistry> preferencesProvider;
    /**
     * Supplies the SdkManager built with this locator, returned by getSdkInfo.
     */
    public LazySupplier<DomainContext> deviceInfoProvider;
    public LazySupplier<DynamicDeviceCollector> eventCacheProvider;
    /**
     * Supplies StaticDeviceCollector, returned by getSqlStore.
     */
    public LazySupplier<StaticDeviceCollector> databaseHelperProvider;
    /**
     * Supplies the EventSender that createQueueManager hands to EventQueueManager.
     */
    public LazySupplier<EventSender2> sessionProvider;
    public LazySupplier<KeyValueStore> storageAdapterProvider;
    public LazySupplier<UserPropertyManager> userPropertiesProvider;
    public LazySupplier<V1Migrator> v1MigratorProvider;
    public LazySupplier<SessionManager> eventRecorderProvider;
    /**
     * Supplies ObserverHub, returned by getRequester.
     */
    public LazySupplier<ObserverHub> userPropertyLoaderProvider;
    /**
     * Supplies InstallReferrerCollector, which SessionManager receives.
     */
    public LazySupplier<InstallReferrerCollector> userPropertyStorageProvider;
    /**
     * Supplies DailyOpenChecker, returned by getEventLogger.
     */
    public LazySupplier<DailyOpenChecker> observerProvider;
    public LazySupplier<Logger2> loggerProvider;
    public LazySupplier<EventQueueManager> queueManagerProvider;
    public LazySupplier<EventQueue> eventQueueProvider;
    /**
     * Supplies the DeeplinkValidator that both ObserverHub and SessionManager receive.
     */
    public LazySupplier<DeeplinkValidator> lifecycleProvider;
    public ConfigContext configuration;
    public Context context;


    /**
     * Only supplier objects are created here; no component is built until a getter asks for it.
     */
    public ServiceLocator() {
        this.loggerProvider = LazySupplier.of(() -> new Logger());
        this.storageAdapterProvider = LazySupplier.of(() -> createStorageAdapter());
        this.preferencesProvider = LazySupplier.of(() -> createPreferences());
        this.deviceInfoProvider = LazySupplier.of(() -> createDatabaseHelper());
        this.eventCacheProvider = LazySupplier.of(() -> createEventCache());
        this.databaseHelperProvider = LazySupplier.of(() -> createEventStorage());
        this.sessionProvider = LazySupplier.of(() -> createEventSender());
        this.userPropertyStorageProvider = LazySupplier.of(() -> createUserPropertyStorage());
        this.observerProvider = LazySupplier.of(() -> createSessionManager());
        this.databaseProvider = LazySupplier.of(() -> createV1Database());
    }

    private EventSender2 createEventSender() throws ComponentException
    {
        // Each getter may build its component now if it has not been built yet.
        return new EventSender(getPreferenceStore(), getContext(), getApiClient());
    }

    private StaticDeviceCollector createEventStorage() throws ComponentException
    {
        return new StaticDeviceCollector(getPreferenceStore(), getContext());
    }

    private DynamicDeviceCollector createEventCache() throws ComponentException
    {
        return new DynamicDeviceCollector(getPreferenceStore(), getContext());
    }

    private DomainContext createDatabaseHelper() throws ComponentException
    {
        // SdkManager receives the locator itself rather than individual components.
        return new SdkManager(this);
    }

    private DataRegistry createPreferences() throws ComponentException
    {
        // DataRegistry needs the KeyValueStore, a SharedPrefsStore over the context, and the
        // logger.
        return new DataRegistry(getStorageAdapter(), getExtras());
    }

    private KeyValueStore createStorageAdapter() throws ComponentException
    {
        return new SharedPrefsStore(getContext());
    }
    private KeyValueStore getStorageAdapter() throws ComponentException
    {
        return storageAdapterProvider.get();
    }
    private DeeplinkValidator getLifecycleObserver() throws ComponentException
    {
        return lifecycleProvider.get();
    }
    private EventQueueManager getQueueManager() throws ComponentException
    {
        return queueManagerProvider.get();
    }

    private EventQueue createEventQueue() throws ComponentException
    {
        // A new ReservedEventFilter decides which event names make EventQueue flush immediately.
        return new EventQueue(getQueueManager(), new ReservedEventFilter());
    }

    private EventQueueManager createQueueManager() throws ComponentException
    {
        // Reads sessionProvider directly rather than through a getter; it yields an EventSender.
        return new EventQueueManager(this.sessionProvider.get(), getPreferenceStore());
    }

    private V1Migrator createV1Migrator() throws ComponentException
    {
        // Uses getState and getQueueManager, so this only works after initialize has created those
        // suppliers.
        return new V1Migrator(
                getPreferenceStore(),
                getState(),
                this.databaseProvider.get(),
                getQueueManager()
        );
    }

    private ObserverHub createUserPropertyLoader() throws ComponentException
    {
        return new ObserverHub(getPreferenceStore(), getLifecycleObserver());
    }

    private SessionManager createEventRecorder() throws ComponentException
    {
        // Building SessionManager builds the V1Migrator, which opens the V1 database through
        // databaseProvider.
        return new SessionManager(
                getPreferenceStore(),
                this.userPropertyStorageProvider.get(),
                getSdkInfo(),
                getLifecycleObserver(),
                this.v1MigratorProvider.get()
        );
    }

    private DeeplinkValidator createObserverWrapper() throws ComponentException
    {
        return new DeeplinkValidator(getPreferenceStore());
    }

    private UserPropertyManager createUserPropertyRepository() throws ComponentException
    {
        return new UserPropertyManager(getStorageAdapter(), getExtras(), getPreferenceStore());
    }

    private LocalDatabaseHelper createV1Database() throws ComponentException
    {
        // Opens the V1 database helper on the context.
        return LocalDatabaseHelper.open(getContext());
    }

    private DailyOpenChecker createSessionManager() throws ComponentException
    {
        return new DailyOpenChecker(getPreferenceStore(), getSdkInfo());
    }

    private InstallReferrerCollector createUserPropertyStorage() throws ComponentException
    {
        return new InstallReferrerCollector(getPreferenceStore(), getContext());
    }

    @Override
    public Context getContext() throws ComponentException {
        // Thrown whenever setContext has not yet supplied a context.
        if(context == null)
            throw new ComponentException("안드로이드 컨텍스트를 먼저 입력해야 합니다.");
        return context;
    }
    @Override
    public UserPropertyManager getState() throws ComponentException {
        return this.userPropertiesProvider.get();
    }
    @Override
    public SessionManager getTracker() throws ComponentException {
        return this.eventRecorderProvider.get();
    }
    @Override
    public ObserverHub getRequester() throws ComponentException {
        return this.userPropertyLoaderProvider.get();
    }
    @Override
    public Logger2 getExtras() {
        // If building the logger throws, a fresh uncached Logger is returned so logging callers
        // never see an exception.
        try {
            return loggerProvider.get();
        } catch (ComponentException e) {
            return new Logger();
        }
    }
    @Override
    public DataRegistry getPreferenceStore() throws ComponentException {
        return this.preferencesProvider.get();
    }
    @Override
    public DynamicDeviceCollector getApiClient() throws ComponentException {
        return this.eventCacheProvider.get();
    }
    @Override
    public StaticDeviceCollector getSqlStore() throws ComponentException {
        return this.databaseHelperProvider.get();
    }
    @Override
    public DomainContext getSdkInfo() throws ComponentException {
        return this.deviceInfoProvider.get();
    }
    /**
     * Returns the EventQueue; its supplier exists only between initialize and release.
     */
    @Override
    public EventQueue getSession() throws ComponentException     {
        return this.eventQueueProvider.get();
    }
    @Override
    public DailyOpenChecker getEventLogger() throws ComponentException {
        return this.observerProvider.get();
    }



    @Override
    public void initialize() {
        // New suppliers are made on every call, so initialize after release yields fresh instances
        // of these seven components.
        userPropertiesProvider = LazySupplier.of(() -> this.createUserPropertyRepository());
        this.lifecycleProvider = LazySupplier.of(() -> createObserverWrapper());
        this.eventRecorderProvider = LazySupplier.of(() -> this.createEventRecorder());
        this.userPropertyLoaderProvider = LazySupplier.of(() -> this.createUserPropertyLoader());
        this.v1MigratorProvider = LazySupplier.of(() -> this.createV1Migrator());
        this.queueManagerProvider = LazySupplier.of(() -> createQueueManager());
        this.eventQueueProvider = LazySupplier.of(() -> this.createEventQueue());
    }

    @Override
    public void release() {
        // Only the seven suppliers from initialize are dropped; storage, preferences, collectors
        // and the logger built by the constructor's suppliers are kept.
        ComponentRegistry.InstanceHolder.getInstance().stop();

        this.userPropertiesProvider = null;
        this.lifecycleProvider = null;
        this.eventRecorderProvider = null;
        this.userPropertyLoaderProvider = null;
        this.v1MigratorProvider = null;
        this.queueManagerProvider = null;
        this.eventQueueProvider = null;
    }
    @Override
    public void setContext(Context instance) {
        // Must be set before any component that needs the context is requested.
        context = instance;
    }

    @Override
    public void setConfiguration(ConfigContext instance) {
        configuration = instance;
    }
}
