/*
 * Keeps the current ConfigSnapshot in an AtomicReference, stamped with the variant key given at
 * construction. Besides the constructor, only updateConfig writes it: it re-keys the given
 * snapshot, stores it, tells the single registered listener and tracks an event through an
 * EventTracker bound to the process sync. refreshConfig passes updateConfig the current snapshot
 * with fresh empty defaults, and getChecksum hashes the current snapshot's JSON form.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

public class ConfigHolder implements ExperimentApi {

    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode("")};

    static final String TAG = ConfigHolder.class.getSimpleName();

    private final EventTracker tracker;
    private final LifecycleManager lifecycleManager;
    private final String variantKey;

    private final AtomicReference<ConfigSnapshot> currentConfig = new AtomicReference<>(null);
    private final AtomicReference<ConfigListener> listener = new AtomicReference<>(null);

    public ConfigHolder(LifecycleManager lifecycleManager, String variantKey) {
        this.lifecycleManager = lifecycleManager;
        this.variantKey = variantKey;

        // Starts from an empty snapshot carrying only the key, so getConfig never returns null.
        ConfigSnapshotBuilder vsBuilder = new ConfigSnapshotBuilder(ConfigSnapshot.empty());
        vsBuilder.setKey(this.variantKey);
        currentConfig.set(vsBuilder.build());
        tracker = createTracker();
    }

    // Strings are stored XOR-encoded with a five-value rotating key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private EventTracker createTracker() {
        EventTracker tracker = null;
        try {
            // Registers the ConfigSnapshot-taking method under the name at index 1. If that method
            // is not found, the error is logged and the tracker stays null.
            tracker = new MethodRegistry(this)
                    .register(STRINGS[1],
                            ReflectionHelper.findMethod(ConfigHolder.class, ConfigSnapshot.class))
                    .bind(lifecycleManager.getProcessSync());
        } catch (NoSuchMethodException ex) {
            ApptimizeLogger.errorForced(TAG, STRINGS[2], ex);
        }
        return tracker;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void report() {
    }

    @Override
    public long getChecksum() {
        // With the process sync disabled the checksum is 0, the same value a JSON failure returns.
        if (!lifecycleManager.getProcessSync().isEnabled()) {
            return 0;
        }
        try {
            // The snapshot's toJson form becomes a map hashed by StreamUtil.adlerHashMap. A
            // JSONException is recorded as PARSE_ERROR before 0 is returned.
            return StreamUtil.adlerHashMap(JsonConverter.mapFromJsonObject(currentConfig.get().toJson()));
        } catch (JSONException ex) {
            lifecycleManager.getRecorder().recordError(EventType.PARSE_ERROR, ex);
            return 0;
        }
    }

    public void refreshConfig() {
        ConfigSnapshotBuilder builder = new ConfigSnapshotBuilder(currentConfig.get());
        // The data is kept and the defaults are replaced by a snapshot holding an empty JSON
        // object, so while the data is null, getData() returns that empty object.
        builder.setDefaults(ConfigSnapshot.defaults());
        builder.setKey(variantKey);
        updateConfig(builder.build());
    }

    public void updateConfig(ConfigSnapshot config) {
        ConfigSnapshotBuilder builder = new ConfigSnapshotBuilder(config);
        builder.setKey(variantKey);
        currentConfig.set(builder.build());
        if (listener.get() != null) {
            listener.get().onConfigChanged();
        }
        tracker.trackEvent(STRINGS[3], tracker.currentValue(), currentConfig.get());
    }

    public ConfigSnapshot getConfig() {
        return currentConfig.get();
    }

    public void setListener(ConfigListener nListener) {
        // Only the first listener is kept; any later call logs an error and leaves the first in
        // place.
        if (!this.listener.compareAndSet(null, nListener)) {
            ApptimizeLogger.error(TAG, STRINGS[0]);
        }
    }
}
