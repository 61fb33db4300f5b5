/*
 * Keeps the current state snapshot of records with its version, and replaces that snapshot with a
 * new, higher-versioned one when records change. The constructor wires a scheduler with show and
 * hide actions plus two method registries bound to the process sync, then starts the scheduler.
 * Incoming snapshots go through applyState, which merges active records by descriptor key.
 * removeRecord, addValue and setValue change records in place, bump the version and report through
 * the notifier. update replaces the records directly in the primary process and otherwise
 * serializes them and forwards them through the syncer.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class StateTracker implements ExperimentApi {
    static final String logTag = StateTracker.class.getSimpleName();
    /**
     * Entries are read by fixed index throughout the class, so their order decides which log
     * message or registry key each call uses.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode("")
    };
    /*package*/ StateSnapshot state = new StateSnapshot();
    /*package*/ long version = -1;
    private final Scheduler scheduler;
    private LifecycleManager lifecycleManager;
    private EventTracker notifier;
    private EventTracker syncer;
    /**
     * Volatile and set under the lock; once true it is never reset, and applyState, removeRecord,
     * addValue and setValue return early.
     */
    private volatile boolean disabled = false;

    // Decodes an XOR-masked string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with period five over character positions, so position 7 uses the
            // same key as position 2; XOR with the same key reverses itself.
            switch (index % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the shared canonical instance of the result.
        return new String(chars).intern();
    }

    public StateTracker(Provider provider, LifecycleManager lifecycleManager) {
        this.lifecycleManager = lifecycleManager;

        // The show and hide actions must be added to the scheduler before refresh starts it at the
        // end of the constructor.
        this.scheduler = new Scheduler(this, provider, lifecycleManager);
        scheduler.addAction(Scheduler.SHOW, new ShowAction(this));
        scheduler.addAction(Scheduler.HIDE, new HideAction(this, lifecycleManager));

        // If a method lookup fails, the error is logged and construction still continues to
        // refresh.
        try {
            // Each register call pairs a key with a method of this class found by parameter types
            // (long, then String and double twice); bind attaches the registry to the process
            // sync.
            notifier = new MethodRegistry(this)
                    .register(strings[12], ReflectionHelper.findMethod(StateTracker.class, long.class))
                    .register(strings[13], ReflectionHelper.findMethod(StateTracker.class, String.class, double.class))
                    .register(strings[14], ReflectionHelper.findMethod(StateTracker.class, String.class, double.class))
                    .bind(lifecycleManager.getProcessSync());
            syncer = new MethodRegistry(this)
                    .register(strings[11], ReflectionHelper.findMethod(StateTracker.class, Map.class))
                    .bind(lifecycleManager.getProcessSync());
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.errorForced(logTag, strings[10], e);
        }
        refresh();
    }

    @Override
    public long getChecksum() {
        // Returns 0 when checksums are turned off in the process sync, so callers see 0 both for
        // disabled checksums and for a JSON failure.
        if (!lifecycleManager.getProcessSync().isChecksumEnabled()) {
            return 0;
        }
        try {
            // The snapshot is serialized to JSON and turned into a plain map so the hash is taken
            // over the map contents.
            Map<Object, Object> stateMap = JsonConverter.mapFromJsonObject(state.toJson());
            return StreamUtil.adlerHashMap(stateMap);
        } catch (JSONException e) {
            ApptimizeLogger.error(logTag, strings[0], e);
            lifecycleManager.getRecorder().recordError(EventType.JSON_ERROR, e);
            return 0;
        }
    }

    @Override
    public void refresh() {
        scheduler.start();
    }

    @Override
    public void flush() {
        // Both flush and report first call checkThread on the process sync before touching the
        // scheduler or notifier.
        lifecycleManager.getProcessSync().checkThread();
        scheduler.schedule();
    }

    @Override
    public void report() {
        lifecycleManager.getProcessSync().checkThread();
        // Sends the current checksum, which is 0 when checksums are off.
        notifier.logValue(getChecksum());
    }

    public synchronized void disable()
    {
        // Marks the tracker disabled before shutting the scheduler down, under the same lock the
        // update methods take.
        disabled = true;
        scheduler.shutdown();
    }

    protected synchronized StateSnapshot getState() {
        return state;
    }

    protected synchronized long getVersion() {
        return version;
    }

    /**
     * Accepts a snapshot only when its version is above the last applied one held in version: with
     * version 5, a snapshot at 3 is logged and dropped, 5 gives a warning and is dropped, and 7 is
     * accepted so version becomes 7. A negative version throws IllegalStateException.
     */
    protected synchronized void applyState(StateSnapshot snapshot)
    {
        if(disabled)
        {
            return;
        }
        lifecycleManager.getProcessSync().checkThread();
        if(snapshot.getVersion() < 0) {
            throw new IllegalStateException(strings[7]);
        } else if (snapshot.getVersion() < version) {
            ApptimizeLogger.errorForced(logTag, strings[8]);
            return;
        } else if (snapshot.getVersion() == version) {
            ApptimizeLogger.warning(logTag, strings[6]);
            return;
        }
        // The field keeps the incoming snapshot's version, separate from the version stored inside
        // state.
        version = snapshot.getVersion();
        // Merge by descriptor key: current active records whose key appears in the snapshot are
        // replaced, the rest are kept, then the snapshot's records are appended. With current A, B
        // and incoming B2, C, the merged list is A, B2, C and hasReplacements is true.
        Set<Object> activeIds = new HashSet<Object>();
        for (StateRecord r : snapshot.getActiveRecords()) {
            activeIds.add(r.descriptor.getKey());
        }
        boolean hasReplacements = false;
        List<StateRecord> mergedRecords = new ArrayList<StateRecord>();
        for (StateRecord r : state.getActiveRecords()) {
            if (!activeIds.contains(r.descriptor.getKey())) {
                mergedRecords.add(r);
            } else {
                hasReplacements = true;
            }
        }
        mergedRecords.addAll(snapshot.getActiveRecords());
        // With no replaced key and no incoming active records, state is left unchanged.
        if (hasReplacements || !snapshot.getActiveRecords().isEmpty()) {
            // When state's own version differs from the snapshot's, the merged list is installed
            // at state version plus one. When they match, it is installed only if it differs from
            // the current actives, and the version rises only if the merged list is non-empty.
            boolean compareRecords = state.getVersion() == snapshot.getVersion();
            if (!compareRecords) {
                state = new StateSnapshot(state.getRecords(), mergedRecords, state.getVersion() + 1);
            }
            if (compareRecords && !mergedRecords.equals(state.getActiveRecords())) {
                // This local shadows the field, so the field keeps the snapshot's version.
                long version = state.getVersion();
                if (!mergedRecords.isEmpty()) {
                    ++version;
                }
                state = new StateSnapshot(state.getRecords(), mergedRecords, version);
            }
        }
        // Runs for every accepted snapshot, even when the merge left state unchanged.
        notifier.finishTracking(getChecksum());
    }

    protected synchronized void removeRecord(long recordUid) {
        // The event is logged even when the tracker is disabled, since logging happens before the
        // check.
        EventLogger.logEvent(strings[1], recordUid);
        if(disabled)
        {
            return;
        }
        // An unknown uid returns without changing anything.
        StateRecord r = state.getRecords().get(recordUid);
        EventLogger.logValue(strings[3], r);
        if(r == null) {
            return;
        } else {
            // The record is marked removed but stays in the records map; the version bump and the
            // notifier event follow.
            r.markRemoved();
            bumpVersion();
            notifier.trackEvent(strings[2], notifier.currentValue(), recordUid);
        }
    }

    protected synchronized void addValue(String id, double value) {
        if(disabled)
        {
            return;
        }
        // Applies to every record in the map, not only the active ones, and bumps the version once
        // per call even when the map is empty. With three records, one call adds the value to all
        // three and raises the version by 1.
        for (StateRecord r : state.getRecords().values()) {
            ApptimizeLogger.verboseForced(logTag, strings[16] + r.descriptor.getName() + strings[17]);
            r.trackedValues.addValue(id, value);
        }
        bumpVersion();
        notifier.trackEvent(strings[15], notifier.currentValue(), id, value);
    }

    protected synchronized void setValue(String id, double value) {
        if(disabled)
        {
            return;
        }
        // Same pattern as addValue, but sets the value on each record instead of adding to it.
        for (StateRecord r : state.getRecords().values()) {
            ApptimizeLogger.verboseForced(logTag, strings[18] + r.descriptor.getName() + strings[20]);
            r.trackedValues.setValue(id, value);
        }
        bumpVersion();
        notifier.trackEvent(strings[19], notifier.currentValue(), id, value);
    }

    private synchronized void bumpVersion() {
        // Builds a new snapshot with the same records and actives at version plus one instead of
        // changing the current one.
        state = new StateSnapshot(state.getRecords(), state.getActiveRecords(), state.getVersion() + 1);
    }

    protected synchronized void update(Map<Long, StateRecord> records, List<StateRecord> activeRecords) {
        // A null argument means keep the current records or actives.
        if (records == null) {
            records = this.state.getRecords();
        }
        if (activeRecords == null) {
            activeRecords = this.state.getActiveRecords();
        }

        // A process that is not primary does not change its own state: it wraps the records in a
        // snapshot at version -1 only to serialize them, and updateFromMap forwards the map
        // through the syncer.
        if (!lifecycleManager.getProcessSync().isPrimary()) {
            try {
                StateSnapshot localState = new StateSnapshot(records, activeRecords, -1);
                Map<Object, Object> stateMap = JsonConverter.mapFromJsonObject(localState.toJson());
                updateFromMap(stateMap);
            } catch (JSONException e) {
                ApptimizeLogger.warning(logTag, strings[9]);
                lifecycleManager.getRecorder().recordError(EventType.JSON_ERROR, e);
            }
        } else {
            // In the primary process the new records take effect at the next version and the
            // scheduler is run.
            long version = this.state.getVersion() + 1;
            this.state = new StateSnapshot(records, activeRecords, version);
            if (lifecycleManager.getProcessSync().isPrimary()) {
                scheduler.schedule();
            }
        }
    }

    private synchronized void updateFromMap(Map<Object, Object> stateMap)
    {
        // In the primary process the map is parsed back into a snapshot and passed to update,
        // which takes its primary branch, so the two methods do not call each other in a loop.
        if (lifecycleManager.getProcessSync().isPrimary())
        {
            try
            {
                StateSnapshot snapshot = StateSnapshot.fromJson(JsonConverter.toJsonObject(stateMap), lifecycleManager);
                update(snapshot.getRecords(), snapshot.getActiveRecords());
                return;
            }
            catch(JSONException e)
            {
                ApptimizeLogger.warning(logTag, strings[5]);
                lifecycleManager.getRecorder().recordError(EventType.JSON_ERROR, e);
                return;
            }
        }
        // Outside the primary process the map goes to the syncer along with the syncer's current
        // value.
        syncer.trackEvent(strings[4], syncer.currentValue(), stateMap);
    }
}
