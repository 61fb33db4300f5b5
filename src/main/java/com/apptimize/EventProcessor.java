package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Responsible for managing the state of an event's processing.  This object
 * handles the interplay of events and sessions.
 */
public class EventProcessor {

    static final String TAG = EventProcessor.class.getSimpleName();

    private final LifecycleManager lifecycleManager;
    private final Session initialSession;
    private final Session fallbackSession;
    private final List<EventListener> listeners;
    private final EventStore store;
    private final Sampler sampler;
    private final String userId;
    private final String appKey;
    private final TimeProvider timeProvider;

    // The last result that was posted.
    private final AtomicReference<ExperimentData> currentResult = new AtomicReference<>();
    final List<Observer> observers = new CopyOnWriteArrayList<Observer>();

    // The session that currently receives events; either the initial or the
    // fallback session.
    private final AtomicReference<Session> sessionRef = new AtomicReference<>();

    // An unbounded queue for events in sequential order.
    private final ConcurrentLinkedQueue<QueuedEvent> pendingQueue = new ConcurrentLinkedQueue<>();

    // Draining queue if true
    private final AtomicBoolean draining = new AtomicBoolean(false);

    public EventProcessor(
            LifecycleManager lifecycleManager,
            Session initialSession,
            Session fallbackSession,
            List<EventListener> eventListeners,
            EventStore store,
            Sampler sampler,
            String appKey,
            String userId,
            TimeProvider timeProvider
    ) {
        this.initialSession = initialSession;
        this.fallbackSession = fallbackSession;
        this.sessionRef.set(initialSession);
        this.listeners = eventListeners;
        this.store = store;
        this.sampler = sampler;
        this.appKey = appKey;
        this.userId = userId;
        this.lifecycleManager = lifecycleManager;
        this.timeProvider = timeProvider;

        // The fallback session still holds a session record.
        if (fallbackSession.getRecord() != null) {
            Utils.setReference(sessionRef, fallbackSession).flush();
        }
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    // --- Public API ---

    // Enqueue event for processing.
    public synchronized void enqueue(QueuedEventType type, Integer ruleId, Check sessionRule,
                        boolean isSessionDirty,  String userId, String eventSubtype,
                        boolean isLogging, StateSnapshot previousSnapshot, Set<Long> activeQueues,
                        boolean isCached, EvalContext context, String label,
                        Map<Integer, Integer> experiments) {

        QueuedEvent queuedEvent = new QueuedEvent(this, type, ruleId, sessionRule, isSessionDirty,  userId,
                eventSubtype, isLogging, previousSnapshot, activeQueues, isCached, context, label, experiments);

        pendingQueue.add(queuedEvent);

        // Allow only one thread to run the drainQueue
        // Another thread could add QueuedEvent to pendingQueue while drainQueue executes
        if (draining.compareAndSet(false, true)) {
            // Drain on the executor so the enqueue method is nonblocking
            ApptimizeThread.executor.execute(new ListenerTask(this));
        }
    }

    public void flush() {
        fallbackSession.flush();
    }

    /**
     * Takes a QueuedEvent from the pendingQueue, merges it with the QueuedEvent
     * objects that arrive while waiting, and processes the merged QueuedEvent.
     */
    final void drainQueue() {
        while (true) {
            QueuedEvent event;

            // Polling and resetting the draining flag happen under the same lock
            // as enqueue
            synchronized (this) {
                event = pendingQueue.poll();

                if (event == null) {
                    // draining.set(false) guarantees that a later QueuedEvent
                    // will start a new drain
                    draining.set(false);
                    return;
                }
            }

            QueuedEvent newEvent = merge(new QueuedEvent(this), event);

            while (true) {
                if (pendingQueue.peek() == null && Utils.timeDistance(event.timestamp, System.nanoTime()) >= 100000L) {
                    break;
                }
                while (pendingQueue.peek() != null) {
                    // Get the next QueuedEvent
                    event = pendingQueue.poll();

                    // Merge previous and current event
                    newEvent = merge(newEvent, event);
                }
                long distance = Utils.timeDistance(event.timestamp, System.nanoTime());

                if (distance > 0) {
                    long ms = distance / 1000000;
                    long ns = distance - ms * 1000000;
                    try {
                        Thread.sleep(ms, (int) ns);
                    } catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            process(newEvent);
        }
    }

    /**
     * Here we merge two QueuedEvent objects and get merged QueuedEvent which contains data
     * of both objects
     *
     * @param mergedEvent the merged QueuedEvent object, which can already be result or intermediate
     *                    result of merges
     * @param nextEv      next unmerged QueuedEvent, which should be merged into mergedEvent
     * @return the result of merging of two QueuedEvent objects
     */
    private QueuedEvent merge(QueuedEvent mergedEvent, QueuedEvent nextEv) {
        ApptimizeLogger.debugQuiet(TAG, strings[1] + nextEv.ruleId);
        QueuedEventType eventType = nextEv.type;
        Check sessionRule = null;
        boolean sessionDirty = nextEv.sessionDirty;
        Set<Long> activeQueues = nextEv.activeQueues;

        switch (QueuedEventTypeOrdinalMap.ordinalMap[nextEv.type.ordinal()]) {
            case 1:
                SessionRecord initSession = new SessionRecord(userId, nextEv.userId,
                        nextEv.eventSubtype, lifecycleManager.getAppInfo().getVersion(), lifecycleManager.getAppInfo().getBuild(),
                        nextEv.sessionRule, nextEv.activeQueues, Utils.getLabel(), nextEv.sessionDirty);
                // Add the session record to initial session
                initialSession.setRecord(initSession);
                if (sessionRef.get() != initialSession) {
                    ApptimizeLogger.debugQuiet(TAG, strings[0]);
                    return mergedEvent;
                }
                eventType = QueuedEventType.b;
                sessionRule = nextEv.sessionRule;
                break;

            case 2:
                Session emptySession = Utils.setReference(sessionRef, fallbackSession);
                ApptimizeLogger.info(TAG, strings[2]);
                emptySession.flush();
                emptySession.clear();
                eventType = QueuedEventType.b;
                sessionRule = nextEv.sessionRule;
                break;

            case 3:
                // The fallback session is flushed and the initial session is
                // made current again; its record supplies the rule.
                fallbackSession.flush();
                SessionRecord record =
                        Utils.setReference(sessionRef, initialSession).getRecord();

                eventType = QueuedEventType.b;
                sessionRule = (record != null) ? record.getRule() : null;
                sessionDirty = (record != null) ? record.getSessionDirty() : false;
                activeQueues = (record != null) ? record.getActiveQueues() : activeQueues;
                break;

            case 4:
            case 5:
            case 6:
                eventType = (mergedEvent.type == QueuedEventType.b) ? QueuedEventType.b : nextEv.type;
                sessionRule = nextEv.sessionRule;
                break;
        }

        ApptimizeLogger.debugQuiet(TAG, strings[3] + eventType);

        // create a new event instance with the merged parameters
        Integer ruleId = nextEv.ruleId;
        String userId = (nextEv.userId == null || nextEv.userId.isEmpty()) ? mergedEvent.userId : nextEv.userId;
        String eventSubtype = nextEv.eventSubtype;
        boolean isLogging = mergedEvent.logging || nextEv.logging;
        StateSnapshot previousSnapshot = (nextEv.previousSnapshot != null) ? nextEv.previousSnapshot : mergedEvent.previousSnapshot;
        boolean isCached = nextEv.cached;
        EvalContext evalContext = nextEv.evalContext;
        String label = nextEv.label;
        Map<Integer, Integer> explicitVariationMap = nextEv.experiments;

        return new QueuedEvent(this, eventType, ruleId, sessionRule, sessionDirty, userId, eventSubtype, isLogging, previousSnapshot, activeQueues, isCached, evalContext, label, explicitVariationMap);
    }

    // --- Main logic that processes events ---

    // Merged events are handled in the order they are popped
    private void process(QueuedEvent evt) {
        ApptimizeLogger.debugQuiet(TAG, strings[12] + evt.ruleId);
        FetchResult result = null;
        switch (QueuedEventTypeOrdinalMap.ordinalMap[evt.type.ordinal()]) {
            case 1:
                ApptimizeLogger.info(TAG, strings[14] + evt.type);
                break;
            case 2:
                ApptimizeLogger.info(TAG, strings[14] + evt.type);
                break;
            case 3:
                ApptimizeLogger.info(TAG, strings[14] + evt.type);
                break;
            case 4:
                result = handleFetch(evt);
                break;
            case 5:
                result = handleCache(evt);
                break;
            case 6:
                break;
        }

        // Report result -- the new result is only passed on when it differs
        // from the previous one.
        if (result != null) {
            ExperimentData previousResult = currentResult.getAndSet(result.cachedResult);

            postResult(evt.ruleId, result.snapshot, sessionRef.get().isCached(),
                    result.cachedResult.equals(previousResult) ? null : result.cachedResult, evt.experiments);
            ApptimizeLogger.verboseForced(TAG, strings[13] + currentResult.get().summary());
            ApptimizeLogger.infoForced(TAG, strings[15]);
            return;
        }

        // No result was found
        postResult(evt.ruleId, null, sessionRef.get().isCached(), null, evt.experiments);
    }

    private FetchResult handleFetch(QueuedEvent evt) {
        // Without a rule there is nothing to fetch.
        if (evt.sessionRule == null) {
            ApptimizeLogger.debug(TAG, strings[6]);
            return null;
        }

        Session session = this.sessionRef.get();

        Check sessionRule = evt.sessionRule;
        SessionRecord sessionRecord = new SessionRecord(userId, evt.userId,
                evt.eventSubtype, lifecycleManager.getAppInfo().getVersion(), lifecycleManager.getAppInfo().getBuild(),
                sessionRule, evt.activeQueues, Utils.getLabel(), evt.sessionDirty);

        // Keep the rule of the current session when it is newer, or of the same
        // version with a matching record.
        int version = sessionRule.getVersion();
        SessionRecord currentRecord = session.getRecord();
        if (!evt.logging && currentRecord != null && currentRecord.getRule() != null &&
                (version < currentRecord.getRule().getVersion() || version == currentRecord.getRule().getVersion()
                        && Utils.equalsNullSafe(sessionRecord.getUserId(), currentRecord.getUserId()) &&
                        Utils.equalsNullSafe(sessionRecord.getDeviceId(), currentRecord.getDeviceId()))) {

            // Use rule that's attached to session
            ApptimizeLogger.debugQuiet(TAG, strings[5]);
            sessionRule = currentRecord.getRule();
        } else {
            ApptimizeLogger.debugQuiet(TAG, strings[7]);
            session.setRecord(sessionRecord);
        }

        // Queries each listener and waits for all of them.
        if (!queryAll(AttributeKind.FETCH, evt.sessionRule, evt.evalContext)) {
            ApptimizeLogger.debug(TAG, strings[4]);
            return null;
        }

        // Generate a fetch result using the session rule
        return buildResult(sessionRule, evt.previousSnapshot, sessionRecord, evt.activeQueues, evt.cached, evt.evalContext.withVersion(version), evt.label);
    }

    private FetchResult handleCache(QueuedEvent evt) {
        Session session = sessionRef.get();
        SessionRecord sessionRecord = session.getRecord();
        if (sessionRecord == null) {
            ApptimizeLogger.warningForced(TAG, strings[11]);
            return null;
        }
        // Make sure we still have a rule
        Attribute attribute = sessionRecord.getRule();
        if (!(attribute instanceof Check)) {
            ApptimizeLogger.warningForced(TAG, strings[8]);
            return null;
        }

        // The result is only built when every listener agrees.
        Check rule = (Check) attribute;
        if (!queryAll(AttributeKind.CACHE, attribute, evt.evalContext)) {
            ApptimizeLogger.debug(TAG, strings[9]);
            return null;
        }
        ApptimizeLogger.debug(TAG, strings[10]);

        // The session must still have a rule that is not newer than this one.
        SessionRecord currentRecord = session.getRecord();
        if (currentRecord == null || currentRecord.getRule() == null || currentRecord.getRule().getVersion() > rule.getVersion()) {
            return null;
        }

        return buildResult(rule, evt.previousSnapshot, sessionRecord, evt.activeQueues, evt.cached, evt.evalContext, evt.label);
    }

    /**
     * Builds a fetch result for the given rule from its attributes, keys and
     * condition sets.  Condition sets of the previous rule set that the rule
     * no longer produces are carried over.
     */
    private FetchResult buildResult(Check rule, StateSnapshot previousSnapshot, SessionRecord sessionRecord,
                                    Set<Long> activeQueueKeys, boolean isDownloadAllEnabled,
                                    EvalContext context, String label) {

        List<StateRecord> retainedConditionSets = new ArrayList<>(previousSnapshot.getActiveRecords());
        Map<Long, StateRecord> previousConditionSets = previousSnapshot.getRecords();

        EvalContext versionedContext = context.withVersion(rule.getVersion());
        sampler.update(rule.getSamplingConfig(), versionedContext);
        EvalContext attemptContext = versionedContext.withSamplerState(sampler.getState()).withTime(timeProvider.now());

        // Allocate for building a new result
        HashMap<String, VariantValue> ruleAttributes = new HashMap<>();
        HashMap<String, VariantValue> attributes = new HashMap<>();
        HashMap<String, Long> shadows = new HashMap<>();
        Map<Long, StateRecord> conditionSets = new HashMap<>();
        HashSet<Long> activeQueues = new HashSet<>();
        List<VisualChange> overrideConditionSetIds = new ArrayList<>();

        // Produce a batch to collect events
        EventBatch batch = EventBatch.create();

        boolean requiredParamsAbsent = !allMatch(rule.getAllConditions(), attemptContext);

        if (activeQueueKeys.isEmpty() || isDownloadAllEnabled) {
            collectAttributes(rule, attributes, shadows, overrideConditionSetIds, attemptContext, lifecycleManager);
        }

        Set<String> keys = collectKeys(rule, activeQueueKeys, attemptContext);
        collectRules(rule, previousConditionSets, conditionSets, ruleAttributes, activeQueues, shadows, overrideConditionSetIds, batch, activeQueueKeys, attemptContext, appKey, label, lifecycleManager);

        for (TextElement pair : rule.getConditionPairs()) {
            if (anyMatches(pair.getAnyConditions(), attemptContext)) {
                overrideConditionSetIds.add(pair.getElement());
            } else if (allMatch(pair.getAllConditions(), attemptContext) && !requiredParamsAbsent) {
                overrideConditionSetIds.add(pair.getElement());
            }
        }

        for (Map.Entry<Long, StateRecord> conditionSet :
                previousConditionSets.entrySet()) {

            // Not produced by this rule; keep it from the previous rule set.
            if (!conditionSets.containsKey(conditionSet.getKey())) {
                retainedConditionSets.add(conditionSet.getValue());
            }
        }

        store.add(batch.getEvents());

        StateSnapshot snapshot = new StateSnapshot(conditionSets, retainedConditionSets, -1L);
        ExperimentData cachedResult = new ExperimentData(sessionRecord, ruleAttributes, attributes,
                shadows, activeQueues, activeQueueKeys, keys, overrideConditionSetIds, label,
                sessionRef.get().isCached());
        return new FetchResult(this, snapshot, cachedResult);
    }

    private boolean queryAll(AttributeKind kind, Attribute rule, EvalContext context) {
        final CountDownLatch latch = new CountDownLatch(listeners.size());
        final AtomicBoolean result = new AtomicBoolean(true);

        // Query every listener; each one reports through its own callback.
        for (EventListener listener : listeners) {
            listener.query(kind, rule, context, new QueryCallback(this, latch, result));
        }

        // Wait until every listener has answered
        while (latch.getCount() > 0) {
            try {
                latch.await();
            }
            catch (InterruptedException e) {
            }
        }

        return result.get();
    }

    private static boolean anyMatches(List<Condition> conditions, EvalContext context) {
        for (Condition condition : conditions) {
            Boolean match = condition.evaluate(context);
            if (match != null && match) return true;
        }
        return false;
    }

    private static boolean allMatch(List<Condition> conditions, EvalContext context) {
        // A null list matches.
        if (conditions == null) return true;
        for (Condition condition : conditions) {
            Boolean match = condition.evaluate(context);
            if (match == null || !match) return false;
        }
        return true;
    }

    // --- Static helpers for collecting values ---
    // Collect keys out of a rule
    private static Set<String> collectKeys(Check rule, Set<Long> activeQueueKeys, EvalContext context) {
        KeyCollector keyCollector = new KeyCollector();
        IdSetFilter idSetFilter = new IdSetFilter(activeQueueKeys);
        KeyCollector.setWorkSet(keyCollector, idSetFilter);
        ConditionStateFilter conditionFilter = new ConditionStateFilter(context);
        KeyCollector.setConditionFilter(keyCollector, conditionFilter);
        CompositeRuleVisitor keyVisitor = new CompositeRuleVisitor(keyCollector);
        keyVisitor.addRule(idSetFilter);
        keyVisitor.addRule(conditionFilter);
        rule.accept(keyVisitor);
        return KeyCollector.getKeys(keyCollector);
    }

    // Walks the rule and collects its condition sets, attributes and overrides
    private static void collectRules(
            Check rule,
            Map<Long, StateRecord> previousConditionSets,
            Map<Long, StateRecord> conditionSets,
            Map<String, VariantValue> attributes,
            Set<Long> activeQueues,
            Map<String, Long> shadows,
            List<VisualChange> overrideConditionSetIds,
            EventBatch batch,
            Set<Long> activeQueueIds,
            EvalContext attemptContext,
            String appKey,
            String label,
            LifecycleManager lifecycleManager) {

        // Build the visitor pipeline for walking the rule
        RuleCollector ruleCollector = new RuleCollector(previousConditionSets, conditionSets, activeQueues, attributes, shadows, overrideConditionSetIds, lifecycleManager);
        SourceCollector sourceCollector = new SourceCollector(null);
        BatchCollector batchCollector = new BatchCollector(batch);
        VisitorChain collectors = new VisitorChain(sourceCollector, new VisitorChain(ruleCollector, batchCollector));

        ConditionStateFilter conditionFilter = new ConditionStateFilter(attemptContext);
        RangeFilter rangeFilter = new RangeFilter();
        BooleanStateFilter stateFilter = new BooleanStateFilter();
        IdSetFilter idSetFilter = new IdSetFilter(activeQueueIds);
        IdentityConverter identityConverter = new IdentityConverter();
        BucketInfo bucketInfo = new BucketInfo(appKey, label, collectors);
        bucketInfo.addRule(conditionFilter);
        bucketInfo.addRule(idSetFilter);
        bucketInfo.addRule(rangeFilter);
        bucketInfo.addRule(stateFilter);
        bucketInfo.addRule(identityConverter);
        BooleanStateFilter.setSettingsFilter(stateFilter, rangeFilter);
        BooleanStateFilter.setConditionFilter(stateFilter, conditionFilter);
        BooleanStateFilter.setDeviceFilter(stateFilter, idSetFilter);
        RangeFilter.setBounds(rangeFilter, bucketInfo);
        SourceCollector.setConditionFilter(sourceCollector, conditionFilter);
        SourceCollector.setWorkSet(sourceCollector, idSetFilter);
        SourceCollector.setState(sourceCollector, stateFilter);
        BatchCollector.setState(batchCollector, stateFilter);
        RuleCollector.setVariant(ruleCollector, identityConverter);
        RuleCollector.setState(ruleCollector, stateFilter);
        rule.accept(bucketInfo);

    }

    // Walks the rule and collects its attributes
    private static void collectAttributes(
            Check rule,
            Map<String, VariantValue> attributes,
            Map<String, Long> shadows,
            List<VisualChange> overrideConditionSetIds,
            EvalContext attemptContext,
            LifecycleManager lifecycleManager) {

        AttributeCollector attributeCollector = new AttributeCollector(attributes, shadows, overrideConditionSetIds, lifecycleManager);
        IdentityValueFilter groupFilter = new IdentityValueFilter();
        AttributeCollector.setGroup(attributeCollector, groupFilter);
        ConditionStateFilter conditionFilter = new ConditionStateFilter(attemptContext);
        AttributeCollector.setConditionFilter(attributeCollector, conditionFilter);
        rule.accept(new CompositeRuleVisitor(attributeCollector)
                .addRule(conditionFilter)
                .addRule(groupFilter));
    }

    /**
     * Posts the result for the given rule.
     */
    private void postResult(
            final int ruleId,
            final StateSnapshot snapshot,
            final boolean isCached,
            final ExperimentData changedResult,
            final Map<Integer, Integer> explicitVariationMap) {
        ApptimizeLogger.debugQuiet(TAG,strings[16] + ruleId);

        Dispatcher.post(TAG, new ResultTask(this,ruleId, snapshot, changedResult, explicitVariationMap));
    }

    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] stringArray = new String[17];
        for (int stringArrayIndex = 0; stringArrayIndex < stringArray.length; stringArrayIndex++) {
            char[] charStringTemp = encoded[stringArrayIndex].toCharArray();
            for (int curOrdIndex = 0; curOrdIndex < charStringTemp.length; curOrdIndex++) {
                int stateCode;
                switch (curOrdIndex % 5) {
                    case 0:
                        stateCode = 35;
                        break;

                    case 1:
                        stateCode = 110;
                        break;

                    case 2:
                        stateCode = 125;
                        break;

                    case 3:
                        stateCode = 70;
                        break;

                    default:
                        stateCode = 83;
                        break;
                }
                charStringTemp[curOrdIndex] = (char) (charStringTemp[curOrdIndex] ^ stateCode);
            }
            stringArray[stringArrayIndex] = new String(charStringTemp).intern();
        }
        strings = stringArray;
    }

}
