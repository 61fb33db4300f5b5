/*
 * Builds and caches UI bindings for activities, views and arbitrary objects, wires the UI hook
 * installers into one registry, and routes lifecycle and visibility events to a store and a
 * session recorder. Three KeyedCaches hold a ComponentBinder and a watcher list for each activity,
 * Element or object, and the getOrCreate and get*Watchers methods fill them on first use. Most
 * entry points first call scheduler.verifyRunning, and much of the work is deferred to the
 * scheduler through task objects. Helper classes reach the private methods through the static
 * call* accessors at the end.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBindings
{
    static final String TAG = ActivityBindings.class.getSimpleName();
    /**
     * Fixed text table filled once by the static block below. By use, index 0 goes to view
     * watchers, 1 to activity watchers and 2 to object watchers; 3 is logged when config parsing
     * fails; 4 and 5 are keys read from the activity config.
     */
    private static final String[] STRINGS;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[6];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        decode: while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 117;
                                break;
                            case 1:
                                key = 58;
                                break;
                            case 2:
                                key = 6;
                                break;
                            case 3:
                                key = 86;
                                break;
                            default:
                                key = 87;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int at = limit;
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            STRINGS = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    /**
     * Each cache maps a key to one ComponentBinder and, separately, to one watcher list; both are
     * created lazily by the methods below.
     */
    private final KeyedCache<Activity> activityCaches = new KeyedCache<Activity>(true);
    final KeyedCache<Object> objectCaches = new KeyedCache<Object>(true);
    KeyedCache<Element> viewCaches = new KeyedCache<Element>(false);
    /**
     * Filled by bindActivity with whether the object's activity is enabled; weak keys let entries
     * go once the object is collected.
     */
    final Map<Object, Boolean> activityLookup = new WeakHashMap<Object, Boolean>();
    /**
     * Marks views that already have layout and scroll listeners, so attachViewListeners adds them
     * only once per view; weak keys drop collected views.
     */
    private final Map<View, Boolean> listenedViews = new WeakHashMap<View, Boolean>();

    final UiThreadPoster scheduler;
    ImageCache imageCache;
    ViewState viewState = ViewState.getInstance();

    private BindingRegistry registry;
    private final ResourceProvider resourceProvider;
    final ViewBindingFactory bindingFactory;
    private ViewBinder viewBinder;

    final Store store;
    /**
     * When false, isActivityEnabled treats every activity as enabled; when true, only activities
     * ThreadUtil reports as explicitly enabled pass.
     */
    final boolean enabled;

    /**
     * Created on the first getLifecycleCallbacks call and reused after that.
     */
    private DashboardCommandRouter lifecycleCallbacks = null;
    final SessionRecorder sessionRecorder;

    public ActivityBindings(ClassLoader classLoader, FetchListener listener, DashboardClient dashboardClient, final LifecycleManager lifecycleManager, final Store store, UiThreadPoster scheduler, ImageCache imageCache, boolean featureWired)
    {
        this.scheduler = scheduler;
        this.imageCache = imageCache;
        this.store = store;
        // The order matters: the factory needs the registry and the resource provider, and the
        // resource provider needs this instance.
        this.viewBinder = new ViewBinder(scheduler, lifecycleManager);
        this.viewBinder.setEventForwarder(new ViewEventForwarder(this, null));
        this.registry = new BindingRegistry();
        this.resourceProvider = new ResourceProvider(this);
        this.bindingFactory = new ViewBindingFactory(classLoader, registry, scheduler, resourceProvider, lifecycleManager);
        this.enabled = featureWired;

        // The factory is already the registry's listener when the hook installers below run.
        registry.setListener(bindingFactory);

        Resources resources = imageCache.getResources();

        TextSizeHooks.install(registry, resources);
        ViewHooks.install(registry, resources, imageCache);
        ProgressBarHooks.install(registry);
        ImageViewHooks.install(registry);
        ListHooks.install(registry);
        ToolbarHooks.install(registry);
        SpinnerHooks.install(registry);
        CompoundButtonHooks.registerCheckedHook(registry);
        TextHooks.install(registry);
        ToggleViewHooks.install(registry);
        NumberPickerRules.apply(registry);
        ImageDrawableHooks.install(registry, imageCache);

        // The recorder is built after every hook is installed, and it must exist before the image
        // cache's request channel is set below.
        this.sessionRecorder = new SessionRecorder(this, dashboardClient, lifecycleManager.getBus(), scheduler);
        if (listener != null)
        {
            listener.addListener(new FetchCallback(this, null));
        }
        if (dashboardClient != null)
        {
            // This call creates the router that getLifecycleCallbacks returns later.
            dashboardClient.setHandler(this.getLifecycleCallbacks());
        }
        imageCache.setRequestChannel(this.sessionRecorder);
        // If the store already holds a config, a refresh is queued at once with resumed false,
        // rather than waiting for the next onResume.
        if (store.getCurrent() != null)
        {
            requestRefresh(false);
        }
        store.addListener(new BindingsStoreListener(this, null));

        // The experiment and object listeners are added only when the core is bootstrapped; the
        // other listeners above are added every time.
        if (ApptimizeCore.bootstrapped)
        {
            if (listener != null)
            {
                listener.addListener(new ExperimentListener(this, null));
            }
            bindingFactory.getObjectTracker().addListener(new ObjectListener(this, null));
        }
    }

    private void requestRefresh(boolean resumed)
    {
        // Runs a RefreshTask through the scheduler. The constructor passes false, and onResume
        // passes true.
        scheduler.runInUiContext(new RefreshTask(this, resumed));
    }

    /**
     * Returns an empty array for a disabled activity. Otherwise the activity's own binding comes
     * first, then every cached view binding, whatever activity it came from.
     */
    public JSONArray getActivityBindings(Activity activity)
    {
        scheduler.checkActivity(activity);
        scheduler.verifyRunning();

        JSONArray arrayBindings = new JSONArray();

        if (!isActivityEnabled(activity)) {
            return arrayBindings;
        }

        arrayBindings.put(getOrCreateActivityBinding(activity).toJson());

        for (ComponentBinder binding : viewCaches.values())
        {   
            arrayBindings.put(binding.toJson());
        }

        return arrayBindings;
    }

    /**
     * The first call for an activity creates its binding and caches it; later calls return that
     * same instance.
     */
    final ComponentBinder getOrCreateActivityBinding(Activity activity)
    {
        scheduler.checkActivity(activity);
        scheduler.verifyRunning();

        ComponentBinder binding = activityCaches.getItem(activity);
        if (binding != null)
        {
            return binding;
        }

        binding = ComponentBinder.forActivity(activity, viewState, bindingFactory);

        activityCaches.putItem(activity, binding);

        return binding;
    }

    /**
     * Works like the activity variant but is keyed by Element and does not check the activity.
     */
    private ComponentBinder getOrCreateViewBinding(Activity activity, Element element, View rootView)
    {
        scheduler.verifyRunning();

        ComponentBinder binding = viewCaches.getItem(element);
        if (binding != null) {
            return binding;
        }

        binding = ComponentBinder.forView(element, activity, rootView, viewState, bindingFactory);

        viewCaches.putItem(element, binding);

        return binding;
    }

    /**
     * Keyed by the object itself; the view and location are used only when the binding is first
     * created.
     */
    private ComponentBinder getOrCreateObjectBinding(Object object, View view, Integer location)
    {
        scheduler.verifyRunning();

        ComponentBinder binding = objectCaches.getItem(object);

        if (binding != null)
        {
            return binding;
        }
        binding = ComponentBinder.forObject(object, view, location, viewState, bindingFactory);
        objectCaches.putItem(object, binding);

        return binding;
    }

    /**
     * The first call wraps one activity-level watcher in a ComponentArrayList and caches the list;
     * later calls return that same list.
     */
    final List<ViewComponent> getActivityWatchers(Activity activity)
    {
        scheduler.checkActivity(activity);
        scheduler.verifyRunning();

        List<ViewComponent> list = activityCaches.getItems(activity);
        if (list != null)
        {
            return list;
        }

        ViewComponent watcher = ViewComponent.create(STRINGS[1], activity.getClass(), null);
        ComponentArrayList created = new ComponentArrayList(this, watcher);

        activityCaches.putItems(activity, created);

        return created;
    }

    private List<ViewComponent> getViewWatchers(Activity activity, Element element)
    {
        scheduler.verifyRunning();

        List<ViewComponent> list = viewCaches.getItems(element);
        if (list != null)
        {
            return list;
        }

        // The watcher records both the view's class and the activity's class. It goes into a
        // RootComponentList, not the ComponentArrayList that activities and objects use.
        ViewComponent watcher = ViewComponent.create(STRINGS[0], element.get().getClass(), activity.getClass());

        RootComponentList created = new RootComponentList(this, watcher);

        viewCaches.putItems(element, created);

        return created;
    }

    private List<ViewComponent> getObjectWatchers(Object object, Integer location)
    {
        scheduler.verifyRunning();

        List<ViewComponent> list = objectCaches.getItems(object);
        if (list != null)
        {
            return list;
        }

        // Unlike the activity and view watchers, this watcher also takes the location.
        ViewComponent watcher = ViewComponent.create(STRINGS[2], object.getClass(), null, location);
        ComponentArrayList created = new ComponentArrayList(this, watcher);

        objectCaches.putItems(object, created);

        return created;
    }

    /**
     * Resolves each Element key through get(), in the cache's key order.
     */
    public List<Object> getViewObjects()
    {
        List<Object> objects = new ArrayList<Object>();

        for (Element element : viewCaches.keys())
        {
            objects.add(element.get());
        }

        return objects;
    }

    /**
     * The list holds activity bindings first, then view bindings, then object bindings.
     */
    final List<ComponentBinder> getAllBindings()
    {
        List<ComponentBinder> list = new ArrayList<ComponentBinder>();

        list.addAll(activityCaches.values());
        list.addAll(viewCaches.values());
        list.addAll(objectCaches.values());

        return list;
    }

final void onResume()
{
    // Must run on the UI thread; the refresh it queues is flagged as coming from a resume.
    scheduler.checkUiThread();
    requestRefresh(true);
}

final void onPause()
{
    // The pause work is deferred with runLater and never runs inline.
    scheduler.runLater(new PauseTask(this));
}

private void applyActivityConfig(Activity activity, JSONObject jsonObj){
    scheduler.checkActivity(activity);
    scheduler.verifyRunning();

    // optString does not throw when the key is absent; it returns a default.
    sessionRecorder.setSelection(jsonObj.optString(STRINGS[4]));

    try {
        // getJSONArray throws when the key is missing or is not an array. The catch below then
        // logs the error and skips the image load, but the flush after it still runs.
        List experiments = VisualChange.fromJson(jsonObj.getJSONArray(STRINGS[5]));
        // The view-state version is read before the load starts and is passed along with the
        // experiments to the load callback.
        Integer version = viewState.getVersion();

        imageCache.load(experiments, new ExperimentLoadCallback(this, version, experiments));
    }
    catch (JSONException e) {
        ApptimizeLogger.error(TAG, STRINGS[3], e);
    }

    sessionRecorder.flush();
}

private void applyConfig(JSONObject jConfig) {

    sessionRecorder.apply(jConfig);
}

private void attachViewListeners(ComponentBinder binding, View view)
{
    scheduler.verifyRunning();

    ViewTreeObserver vto = view.getViewTreeObserver();

    // put returns null only the first time a view is recorded, so a view that comes back again
    // does not get duplicate listeners.
    if (vto != null && listenedViews.put(view, Boolean.TRUE) == null)
    {
        vto.addOnGlobalLayoutListener(new GlobalLayoutListener(this));
        vto.addOnScrollChangedListener(new ScrollListener(this));
    }

    if (binding != null)
    {
        // The state is set on every call, even when the listeners were already in place.
        binding.setState(viewState);
    }

    sessionRecorder.flush();
}

final void flushEvents()
{
    sessionRecorder.flush();
}

private void onActivityDestroyed(Activity activity)
{
    // The scheduler is told about the pause at once; the destroy work itself is queued.
    scheduler.onPause(activity);
    scheduler.runInUiContext(new ActivityDestroyTask(this));
}

final void onActivityStopped(Activity activity)
{
    // If no watcher list was ever created for this activity, nothing is exited.
    List<ViewComponent> watchers = activityCaches.getItems(activity);
    if (watchers == null) {
        return;
    }

    store.exit(watchers);
}

final void onActivityStarted(Activity activity) {
    scheduler.onResume(activity);
}

private void bindActivity(Object object, Activity activity)
{
    // Stores the result at call time; a later change in the activity's status is not seen until
    // this is called again.
    activityLookup.put(object, isActivityEnabled(activity));
}

private void onObjectAttached(Object object)
{   
    // Only objects whose watchers were already created take part; any other object is ignored.
    List<ViewComponent> watchers = objectCaches.getItems(object);
    if (watchers == null)
    {
        return;
    }

    store.enter(watchers);
}

final void onObjectShown(Object object, View view, Integer position)
{
    // The object, view and position are captured now, but the work runs later through runLater.
    scheduler.runLater(new ObjectShownTask(this, object, view, position));
}

private void onObjectDetached(Object object)
{
    List<ViewComponent> watchers = objectCaches.getItems(object);
    if (watchers == null)
    {
        return;
    }

    store.exit(watchers);
}

private boolean isActivityEnabled(Activity activity)
{
    // For example, with enabled false, every activity passes without ThreadUtil being asked.
    if (!enabled) return true;

    return ThreadUtil.isExplicitlyEnabled(activity);
}

private void onViewShown(Element element, View view)
{   
    scheduler.runInUiContext(new ViewShownTask(this, element, view));
}

private void onViewDetached(Element element)
{   
    // The watchers exit at once on the calling thread, before the detach task is queued.
    List<ViewComponent> watchers = viewCaches.getItems(element);

    if (watchers != null)
    {   
        store.exit(watchers);
    }

    scheduler.runInUiContext(new ViewDetachTask(this, element));
}

// The recorder that keeps the paired dashboard's snapshot up to date.
public SessionRecorder getViewRefresher()
{
    return sessionRecorder;
}

public DashboardCommandHandler getLifecycleCallbacks()
{
    if (lifecycleCallbacks == null)
    {
        lifecycleCallbacks = new DashboardCommandRouter(this, null);
    }
    return lifecycleCallbacks;
}

// Accessors used by the helper classes that call back into this one.
static boolean callIsActivityEnabled(ActivityBindings bindings, Activity activity) {
    return bindings.isActivityEnabled(activity);
}

static void callAttachViewListeners(ActivityBindings bindings, ComponentBinder binding, View view) {
    bindings.attachViewListeners(binding, view);
}

static ComponentBinder callGetOrCreateObjectBinding(ActivityBindings bindings, Object object, View view, Integer location) {
    return bindings.getOrCreateObjectBinding(object, view, location);
}

static List callGetObjectWatchers(ActivityBindings bindings, Object object, Integer location) {
    return bindings.getObjectWatchers(object, location);
}

static ComponentBinder callGetOrCreateViewBinding(ActivityBindings bindings, Activity activity, Element element, View view) {
    return bindings.getOrCreateViewBinding(activity, element, view);
}

static List callGetViewWatchers(ActivityBindings bindings, Activity activity, Element element) {
    return bindings.getViewWatchers(activity, element);
}

static void callOnActivityDestroyed(ActivityBindings bindings, Activity activity) {
    bindings.onActivityDestroyed(activity);
}

static void callBindActivity(ActivityBindings bindings, Object object, Activity activity) {
    bindings.bindActivity(object, activity);
}

static void callOnObjectAttached(ActivityBindings bindings, Object object) {
    bindings.onObjectAttached(object);
}

static void callOnObjectDetached(ActivityBindings bindings, Object object) {
    bindings.onObjectDetached(object);
}

static void callOnViewShown(ActivityBindings bindings, Element element, View view) {
    bindings.onViewShown(element, view);
}

static void callOnViewDetached(ActivityBindings bindings, Element element) {
    bindings.onViewDetached(element);
}

static void callApplyActivityConfig(ActivityBindings bindings, Activity activity, JSONObject jsonObj) {
    bindings.applyActivityConfig(activity, jsonObj);
}

static void callApplyConfig(ActivityBindings bindings, JSONObject jConfig) {
    bindings.applyConfig(jConfig);
}

static void callRequestRefresh(ActivityBindings bindings, boolean resumed) {
    bindings.requestRefresh(resumed);
}
}
