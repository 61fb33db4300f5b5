package com.apptimize;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The running SDK's results: it turns each configuration ConfigHolder gets
 * into an evaluation by the EventProcessor, keeps the result that comes back
 * in the Store (with its state for the StateTracker), tells the unenrollment listener, keeps
 * the variants forced on this device and persists the configuration for the next start.
 */
class VariantStore implements ConfigListener, Observer {
    static final String TAG = VariantStore.class.getSimpleName();
    static volatile UnenrollmentListener unenrollmentListener;

    private final Context context;
    private final LifecycleManager lifecycleManager;
    private final ConfigHolder config;
    private final ConfigLoader loader;
    private final StateTracker stateTracker;
    private final ExperimentManager experimentManager;
    private final EventProcessor processor;
    private final StopCheck stopCheck;
    private final Store store;
    private final String installId;

    private final Set<Long> forced = new HashSet<>();
    private final AtomicReference<Check> rule = new AtomicReference<>();
    private final AtomicInteger ruleIds = new AtomicInteger();

    VariantStore(Context context, LifecycleManager lifecycleManager, ConfigHolder config, ConfigLoader loader,
                 StateTracker stateTracker, ExperimentManager experimentManager, EventProcessor processor,
                 StopCheck stopCheck, Store store) {
        this.context = context;
        this.lifecycleManager = lifecycleManager;
        this.config = config;
        this.loader = loader;
        this.stateTracker = stateTracker;
        this.experimentManager = experimentManager;
        this.processor = processor;
        this.stopCheck = stopCheck;
        this.store = store;
        String id = PreferenceStore.getInstance().getString(context, TAG, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PreferenceStore.getInstance().putString(context, TAG, id);
        }
        this.installId = id;
        config.setListener(this);
        processor.addObserver(this);
    }

    // Reads back the configuration the last run kept.
    void restore() {
        String stored = PreferenceStore.getInstance().getString(context, loader.getTag(), null);
        if (stored == null) {
            return;
        }
        try {
            loader.setConfig(new JSONObject(stored));
        } catch (JSONException | RuntimeException e) {
            ApptimizeLogger.warning(TAG, String.valueOf(e), e);
        }
    }

    @Override
    public void onConfigChanged() {
        JSONObject data = config.getConfig().getData();
        if (data == null) {
            return;
        }
        Check check;
        try {
            check = Check.fromJson(data, lifecycleManager);
        } catch (Exception e) {
            ApptimizeLogger.warning(TAG, String.valueOf(e), e);
            return;
        }
        stopCheck.applyJsonConfig(data);
        PreferenceStore.getInstance().putString(context, loader.getTag(), data.toString());
        rule.set(check);
        evaluate();
    }

    // Hands the configuration to the EventProcessor to be evaluated for this device.
    void evaluate() {
        Check check = rule.get();
        if (check == null) {
            return;
        }
        Set<Long> forcedIds;
        synchronized (forced) {
            forcedIds = new HashSet<>(forced);
        }
        // The URL lists as they are when the conditions are evaluated, after the lists the rule needs are fetched.
        Map<String, Set<String>> lists = new AbstractMap<String, Set<String>>() {
            @Override
            public Set<Entry<String, Set<String>>> entrySet() {
                return experimentManager.getRules().entrySet();
            }
        };
        EvalContext context = new EvalContext(check, new HashMap<String, Object>(), null, lists, forcedIds, null,
                check.getVersion());
        processor.enqueue(QueuedEventType.b, ruleIds.incrementAndGet(), check, false, null, null, false,
                stateTracker.getState(), forcedIds, false, context, installId, null);
    }

    @Override
    public void onResult(int ruleId, StateSnapshot snapshot, ExperimentData changedResult, Map<Integer, Integer> experiments) {
        if (snapshot != null) {
            stateTracker.update(snapshot.getRecords(), snapshot.getActiveRecords());
        }
        if (changedResult != null) {
            ExperimentData previous = store.getCurrent();
            store.setCurrent(changedResult);
            ExperimentData.notifyUnenrollments(previous, changedResult, unenrollmentListener);
        }
    }

    ExperimentData getResult() {
        return store.getCurrent();
    }

    // The value of that name the variants of the current results set.
    VariantValue findValue(String name) {
        ExperimentData result = store.getCurrent();
        return result == null ? null : result.getVariants().get(name);
    }

    // Forces the variant on this device; an id the configuration doesn't have is left out.
    void activateVariant(Long variantId) {
        Check check = rule.get();
        if (variantId == null || check == null || check.findByVariantId(variantId) == null) {
            ApptimizeLogger.warning(TAG, String.valueOf(variantId));
            return;
        }
        synchronized (forced) {
            forced.add(variantId);
        }
        evaluate();
    }

    void reset() {
        synchronized (forced) {
            forced.clear();
        }
        evaluate();
    }
}
