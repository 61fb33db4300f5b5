package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The SDK's public entry point. An app calls start once; the running SDK is then kept in instance.
 */
public final class Apptimize {
    static final String TAG = Apptimize.class.getSimpleName();
    // The executor the public calls hand their work to.
    static final Worker core = new Worker();
    // The code-block tests reach the same holder through its dispatcher.
    static final Worker runtime = core;
    // The running SDK, set by the start.
    static volatile Apptimize instance;
    // The running SDK's server link; until there is one, offline holds the offline switch.
    static ConnectionManager connectionManager;
    static volatile boolean offline;
    static volatile boolean disabled;

    Context context;
    LifecycleManager lifecycleManager;
    StopCheck stopCheck;
    SessionTracker tracker;
    LifecycleDispatcher dispatcher;
    ImageCache imageCache;
    Store store;
    DashboardClient dashboardClient;
    ApptimizeManager manager;
    UiThreadPoster uiThreadPoster;
    ActivityBindings activityBindings;
    ApptimizeOptions options;
    VariantStore variantStore;
    ConfigFetcher configFetcher;
    EventUploader uploader;
    EventSender eventSender;
    HookOwner hookOwner;

    private Apptimize() {
    }

    public static void start(Context context, String appKey) {
        start(context, appKey, null);
    }

    /**
     * Starts the SDK. Only the first call counts; the SDK runs when its state for this app key is enabled and the
     * kill switch is off.
     */
    public static synchronized void start(Context context, String appKey, ApptimizeOptions options) {
        if (instance != null || disabled) {
            return;
        }
        if (options == null) {
            options = new ApptimizeOptions();
        }
        if (options.getLogLevel() != null) {
            ApptimizeLogger.setMinLevel(options.getLogLevel());
        }
        StateManager.initialize(context, SdkState.NONE, appKey, RolloutFeature.DEFAULT);
        if (!StateManager.isEnabled()) {
            disabled = true;
            return;
        }
        LifecycleManager lifecycleManager = new ClientFactory().get();
        lifecycleManager.start();
        StopCheck stopCheck = new StopCheck(context, lifecycleManager, true, false);
        if (!stopCheck.isActive()) {
            stopCheck.flushStats(lifecycleManager);
            disabled = true;
            return;
        }
        // Marks the start as under way; a start that never completes leaves the mark, and the next one stops the SDK.
        stopCheck.writeToCache(TAG);

        Apptimize sdk = new Apptimize();
        sdk.context = context.getApplicationContext();
        sdk.lifecycleManager = lifecycleManager;
        sdk.stopCheck = stopCheck;
        sdk.options = options;
        ActivityLifecycleBus bus = (ActivityLifecycleBus) lifecycleManager.getBus();
        sdk.tracker = new SessionTracker(bus, lifecycleManager, stopCheck);
        sdk.dispatcher = new LifecycleDispatcher((Application) sdk.context, bus);
        // The pieces are created here and handed on (tracker is the ComponentFactory, bus the FetchListener).
        // The server link (configuration, results upload, URL lists) and the images of visual changes.
        connectionManager = new ConnectionManager(options.getServerUrl() != null ? options.getServerUrl() : ConnectionManager.regionUrl(options.getServerRegion()), appKey);
        connectionManager.setOffline(offline);
        sdk.imageCache = new ImageCache(sdk.context, SharedExecutors.scheduler, new NetworkMonitor(sdk.context, connectionManager), lifecycleManager);
        // The visual layer: binds the app's views and applies the visual changes of the results (store) to them.
        if (sdk.store == null) {
            sdk.store = new Store();
        }
        // The sync between the app's processes: the main process serves ApptimizeService's Messenger, the others bind to it.
        lifecycleManager.getProcessSync().startSync(sdk.context);
        // The live link to the dashboard: the tracker talks to it once the manager's pairing allows, while the app is in front.
        String endpoint = options.getServerUrl() != null ? options.getServerUrl() : Key.getDefaultUrl();
        sdk.dashboardClient = new DashboardClient(appKey, ThreadUtil.getSessionId(sdk.context, lifecycleManager), options.getServerRegion().name(),
                endpoint, new ServerConnection(appKey), sdk.store, lifecycleManager, offline, false, ThreadUtil.isDebuggable(sdk.context, lifecycleManager));
        sdk.dashboardClient.addListener(sdk.tracker);
        sdk.manager = new ApptimizeManager(sdk.context, lifecycleManager, ThreadUtil.getVersionName(sdk.context), sdk.context.getPackageName(),
                appKey, connectionManager, options, System.getProperties());
        sdk.manager.startPairing(sdk.tracker);
        sdk.manager.setListener(sdk.dashboardClient);
        sdk.manager.notifyListener();
        sdk.uiThreadPoster = new UiThreadPoster();
        sdk.activityBindings = new ActivityBindings(sdk.context.getClassLoader(), bus, sdk.dashboardClient, lifecycleManager, sdk.store,
                sdk.uiThreadPoster, sdk.imageCache, false);
        // The results pipeline: ConfigHolder keeps the downloaded configuration (ConfigLoader persists it, the fetcher fills it,
        // the poller fetches again while the app is in the foreground); the EventProcessor evaluates it for this device, after the
        // URL lists (ExperimentManager) and images are in, into the results the VariantStore keeps with the StateTracker's state.
        lifecycleManager.setAppInfo(new AppInfo(sdk.context));
        Provider provider = EventDatabaseHelper.getInstance(sdk.context, Environment.PRIMARY,
                (ThreadPoolExecutor) Executors.newFixedThreadPool(1));
        // The events: EventSender stamps them and its EventBatchManager keeps them in the buffer, which flushes to the event database.
        sdk.eventSender = new EventSender(provider, sdk.store, lifecycleManager,
                PendingEventBuffer.start(provider, lifecycleManager, SharedExecutors.scheduler), new ExecutorWrapper(SharedExecutors.scheduler));
        sdk.eventSender.updateSessionId(sdk.dashboardClient.sessionId);
        lifecycleManager.getRecorder().setSink(sdk.eventSender);
        sdk.uploader = new EventUploader(connectionManager, sdk.eventSender, SharedExecutors.scheduler);
        sdk.tracker.create(sdk.uploader);
        SharedExecutors.scheduler.execute(sdk.uploader);
        sdk.hookOwner = new HookOwner(sdk.eventSender, sdk.store);
        EventLogger.init(lifecycleManager, sdk.context, sdk.store, sdk.activityBindings);
        EventLogger.enable();
        // When the SDK is shut down, no more events are taken and the debug log is closed.
        lifecycleManager.addCallback(new BaseRunnable() {
            @Override
            public void run() {
                sdk.eventSender.stop();
                EventLogger.shutdown();
            }
        });
        ConfigHolder experimentConfig = new ConfigHolder(lifecycleManager, appKey);
        ConfigLoader loader = new ConfigLoader(experimentConfig);
        StateTracker stateTracker = new StateTracker(provider, lifecycleManager);
        ExperimentManager experimentManager = new ExperimentManager(provider, lifecycleManager, connectionManager, sdk.uiThreadPoster,
                SharedExecutors.scheduler);
        EventProcessor processor = new EventProcessor(lifecycleManager, new Session(),
                new Session(sdk.context, lifecycleManager, Session.logTag),
                Arrays.asList(experimentManager.getSettings(), sdk.imageCache, new CompletionNotifier()),
                provider.provide(), new Sampler(), appKey, null, new TimeProvider());
        sdk.variantStore = new VariantStore(sdk.context, lifecycleManager, experimentConfig, loader, stateTracker,
                experimentManager, processor, stopCheck, sdk.store);
        sdk.variantStore.restore();
        // The restored configuration may turn the kill switch on: the SDK then stops as a running one does.
        if (disabled) {
            sdk.stop();
            stopCheck.deleteCache();
            return;
        }
        sdk.configFetcher = new ConfigFetcher(connectionManager, loader, SharedExecutors.scheduler);
        sdk.tracker.create(new ConfigPoller(lifecycleManager, sdk.configFetcher));

        instance = sdk;
        sdk.dispatcher.start(ThreadUtil.getCurrentActivity(context));
        stopCheck.flushStats(lifecycleManager);
        StopCheck.cleanupOldFiles(context, lifecycleManager);
        stopCheck.deleteCache();
    }

    /** The id this device is bucketed under in the current results; null before there are any. */
    public static String getUserId() {
        return new StringValueGetter().get();
    }

    /** Whether the named feature is on for this device. */
    public static boolean isFeatureOn(String name) {
        return new BooleanValueGetter(name, options()).get();
    }

    /** The named string the experiments give this device, or the default. */
    public static String getString(String name, String defaultValue) {
        return new DefaultStringValueGetter(defaultValue, name, options()).get();
    }

    /** The named value of the configuration's value groups for this device; null when there is none. */
    public static Object getAttribute(String name) {
        return new AttributeValueGetter(name).get();
    }

    /** Stops (true) or restarts (false) the SDK's uploads. */
    public static void setOffline(boolean offline) {
        new OfflineSwitchTask(offline).run();
    }

    /** Forces the variant with this id on this device; ResetRequest takes it back. */
    public static void forceVariant(long variantId) {
        new VariantTrackTask(variantId).run();
    }

    /** Tells the listener when this device leaves or joins a variant. */
    public static void setUnenrollmentListener(UnenrollmentListener listener) {
        VariantStore.unenrollmentListener = listener;
    }

    // The options the SDK was started with; null before the start.
    static ApptimizeOptions options() {
        Apptimize sdk = instance;
        return sdk == null ? null : sdk.options;
    }

    DashboardClient getDashboardClient() {
        return dashboardClient;
    }

    VariantStore getVariantStore() {
        return variantStore;
    }

    // The current results as JSON, "" when there are none.
    String getCurrentValue() {
        String json = ExperimentData.toJsonString(variantStore.getResult());
        return json == null ? "" : json;
    }

    /** Stops the SDK for the rest of the app's run, in each of the app's processes. */
    public static synchronized void disable() {
        disabled = true;
        Apptimize sdk = instance;
        if (sdk != null) {
            sdk.stop();
        }
    }

    // Stops this SDK's lifecycle and sends the close to the app's other processes, once.
    private void stop() {
        if (lifecycleManager.isStarted()) {
            dispatcher.stop();
            lifecycleManager.stop();
            lifecycleManager.getProcessSync().getSender().sendClose();
        }
    }

    // The kill switch turned on.
    static void onKillSwitch() {
        disable();
    }

    static void onKillSwitch(String message) {
        ApptimizeLogger.warningForced(TAG, message);
        disable();
    }

    // True when the SDK doesn't run; the message says which call was skipped.
    static boolean isDisabled(String message) {
        if (disabled) {
            ApptimizeLogger.warningForced(TAG, message);
        }
        return disabled;
    }

    // True once the SDK has started; else the message says which call came too early.
    static boolean checkStarted(String message) {
        if (instance == null) {
            ApptimizeLogger.errorForced(TAG, message);
        }
        return instance != null;
    }

    /** The executor holder the public calls reach through core and runtime. */
    static final class Worker {
        private final ExecutorWrapper executor = new ExecutorWrapper(SharedExecutors.scheduler);

        ExecutorWrapper getExecutor() {
            return executor;
        }

        Worker getDispatcher() {
            return this;
        }

        // Runs the task on the calling thread, so that a code-block test runs on the app's thread.
        void runBlocking(Runnable task) {
            task.run();
        }
    }

    /** Why this device left a variant. */
    public enum UnenrollmentReason {
        EXPERIMENT_WINNER_SELECTED, EXPERIMENT_STOPPED, VARIANT_CHANGED, OTHER
    }

    /** Receives the SDK's log lines that pass the log level. */
    public interface LogMonitor {
        void log(ApptimizeOptions.LogLevel level, String tag, String message, Throwable throwable);
    }
}
