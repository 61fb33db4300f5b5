/*
 * Keeps the current rule map, from push id to matched criteria, as an unmodifiable snapshot that
 * is replaced under the object lock on each change and reported to an event tracker. A scheduler
 * set up in the constructor drives refreshes, with a RulesListener bound to its event key.
 * refresh, flush and report pass work to the scheduler or tracker, and getChecksum gives an Adler
 * hash of the snapshot.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ExperimentManager implements ExperimentApi {

    final ExecutorService executor;
    final ConnectionManager connectionManager;
    final UiThreadPoster uiPoster;
    /**
     * Starts as an empty map and is reassigned only in updateRules, so a reference handed out by
     * getRules never changes underneath its holder.
     */
    Map<String, Set<String>> cachedRules;
    private EventTracker tracker;
    private final Scheduler scheduler;
    private final LifecycleManager lifecycleManager;
    private final SettingsHolder settings;
    static final String TAG = ExperimentManager.class.getSimpleName();
    private static final String[] MESSAGES = {decode(""), decode(""), decode(""), decode("")};

    public EventListener getSettings() {
        return this.settings;
    }

    public ExperimentManager(Provider provider, LifecycleManager lifecycleManager, ConnectionManager connectionManager, UiThreadPoster uiPoster, ExecutorService executor) {
        this.cachedRules = Collections.emptyMap();
        this.scheduler = new Scheduler(this, provider, lifecycleManager);
        this.connectionManager = connectionManager;
        this.settings = new SettingsHolder(this, null);
        this.lifecycleManager = lifecycleManager;
        this.executor = executor;
        this.uiPoster = uiPoster;
        this.scheduler.addListener(Scheduler.EVENT_KEY, new RulesListener(this));

        try {
            // If the method lookup fails, the error is logged and construction goes on.
            this.tracker = (new MethodRegistry(this)).register(MESSAGES[2], ReflectionHelper.findMethod(ExperimentManager.class, Map.class)).bind(lifecycleManager.getProcessSync());
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.errorForced(TAG, MESSAGES[1], e);
        }

        // Runs last so every field is assigned before the scheduler is asked to schedule.
        this.refresh();
    }

    @Override
    public synchronized long getChecksum() {
        // Returns 0 whenever the process is disabled, whatever rules are cached.
        return !this.lifecycleManager.getProcessSync().isEnabled()? 0L: StreamUtil.adlerHashMap(this.cachedRules);
    }

    @Override
    public synchronized void refresh() {
        this.scheduler.schedule();
    }

    @Override
    public void flush() {
        this.scheduler.flush();
    }

    @Override
    public void report() {
        this.tracker.logValue(this.getChecksum());
    }

    private synchronized void updateRules(Map<String, Set<String>> rules) {
        // The HashMap copy is shallow: only the outer map is copied, and the criteria sets are
        // shared with the caller's map.
        this.cachedRules = Collections.unmodifiableMap(new HashMap(rules));
        this.tracker.trackEvent(MESSAGES[0], this.tracker.currentValue(), this.cachedRules);
    }

    public synchronized void putRule(String pushId, Set<String> matchedCriteria) {
        // Copies before changing, so a put on an existing push id replaces its criteria without
        // touching the old snapshot.
        HashMap<String, Set<String>> latestMatchedCriteria = new HashMap<String, Set<String>>(this.cachedRules);
        latestMatchedCriteria.put(pushId, matchedCriteria);
        this.updateRules(latestMatchedCriteria);
    }

    synchronized void retainRules(Set<String> pushIds) {
        HashMap<String, Set<String>> latestMatchedCriteria = new HashMap<String, Set<String>>(this.cachedRules);
        // Keeps only the listed push ids: rules {a, b, c} with pushIds {b, d} leave {b}, and an
        // empty set clears every rule.
        latestMatchedCriteria.keySet().retainAll(pushIds);
        this.updateRules(latestMatchedCriteria);
    }

    public synchronized Map<String, Set<String>> getRules() {
        return this.cachedRules;
    }

    public ExperimentManagerAccessor newBuilder() {
        return new ExperimentManagerAccessor(this);
    }

    static Set<String> runCheck(Check check, EvalContext evalContext) {
        try {
            Collector collector = new Collector(evalContext);
            if(!check.accept(new CollectingVisitor(collector))) {
                throw new DecodeException(MESSAGES[3]);
            } else {
                return Collector.getKeys(collector);
            }
        } catch (Throwable thrown) {
            // Every throwable, including the DecodeException above, propagates unchanged and
            // unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime. Declaring a RuntimeException
        // return lets callers write throw sneakyThrow(...), although it never returns.
        throw (T) thrown;
    }

    // Strings are stored XOR-masked and decoded when the class is loaded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 111;
                    break;
                default:
                    mask = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
