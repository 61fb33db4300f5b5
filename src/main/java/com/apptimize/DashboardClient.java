/*
 * Links the SDK to the dashboard's message queue in both directions. Outbound messages go through
 * enqueue, which wraps them and sends them on eventQueue. They can also go through dispatch, which
 * holds them in pendingMessages until handleMessage receives the message that sets the suspended
 * flag, and then drains them. Sending runs only while the client is in the background, not paused,
 * not disabled and allowed to upload; the setters for those flags flush the queue when sending
 * must stop and call startSending when it may resume. Incoming messages reach handleMessage, which
 * picks a branch by the message name and either acts on the store and queue itself or delegates to
 * the DashboardCommandHandler. Two EventTracker tasks wrap methods of this class found by
 * reflection and bound to the process sync.
 */
package com.apptimize;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's outbound events to the server.
 */
public class DashboardClient implements ExperimentApi
{
    /**
     * Messages dispatch() holds while the suspended flag is false; drainPending() sends them once
     * handleMessage sets the flag.
     */
    private final MessageBuffer<JSONObject> pendingMessages = new MessageBuffer<>(10);
    /**
     * Read and written only through the synchronized accessors below, which lock this object like
     * the other synchronized methods.
     */
    private boolean suspended = false;
    private synchronized void setSuspended(boolean suspended) {this.suspended = suspended;}
    private synchronized boolean isSuspended() {return this.suspended;}
    LifecycleManager lifecycleManager;

    /**
     * Starts true, so start() alone sends nothing: startSending returns early until
     * setForeground(false) is called.
     */
    private boolean foreground = true;
    /**
     * Set only by pause() and never cleared in this class, so after a pause startSending always
     * returns early.
     */
    private boolean stopped = false;
    /**
     * Makes the start log lines and the debug-mode action happen once, on the first startSending
     * that gets past its checks.
     */
    private boolean started = false;
    private boolean disabled;
    private boolean uploadAllowed;
    private boolean debugMode;

    private final ProcessSync processSync;
    private final Store store;
    final String appKey;
    final String sessionId;
    final String environment;
    private final String endpoint;
    final MessageQueue eventQueue;
    private final EventTracker pollTask;
    final EventTracker trackTask;
    /**
     * Starts at construction time; resolveTime compares each given time against it.
     */
    final AtomicReference<Date> lastActive = new AtomicReference<>(new Date());

    DashboardCommandHandler handler;

    public DashboardClient(String appKey, String sessionId, String environment, String endpoint,
                         ServerConnection server, Store store, LifecycleManager lifecycleManager,
                         boolean disabled, boolean uploadAllowed, boolean debugMode)
    {
        this.appKey = appKey;
        this.sessionId = sessionId;
        this.environment = environment;
        this.endpoint = endpoint;
        // The queue reports back through a QueueListener holding this client.
        this.eventQueue = new MessageQueue(endpoint, server,
                new QueueListener(this, null));

        this.store = store;
        this.processSync = lifecycleManager.getProcessSync();
        this.lifecycleManager = lifecycleManager;

        this.disabled = disabled;
        this.uploadAllowed = uploadAllowed;
        this.debugMode = debugMode;

        pollTask = createPollTask();
        trackTask = createTrackTask();

        store.addListener(new TrackerStoreListener(this, null));
    }

    public synchronized void start()
    {
        startSending();
    }

    public void addListener(ComponentFactory provider)
    {
        // Hands the factory a lifecycle listener that holds this client.
        provider.create(new ActivityLifecycleListener(this, null));
    }

    public void setHandler(DashboardCommandHandler handler)
    {
        this.handler = handler;
    }

    /**
     * Returns the given time if it is after the last active time, marking the
     * tracker as foreground; otherwise returns the last active time.
     */
    public long resolveTime(Date activeTime)
    {
        ApptimizeLogger.debugQuiet(TAG, strings[74] + lastActive.get().getTime() + strings[73] + activeTime.getTime());
        // Example: with last active at 1000 ms, an activeTime of 1500 ms returns 1500 and flushes
        // the queue through setForeground(true). An activeTime of 900 ms returns 1000 and changes
        // nothing. Equal times also take the second path, because after() is strict.
        if(activeTime.after(lastActive.get()))
        {
            setForeground(true);
            return activeTime.getTime();
        }

        return lastActive.get().getTime();
    }

    synchronized void setForeground(boolean isForeground)
    {
        ApptimizeLogger.debugQuiet(TAG, strings[13] + isForeground);
        foreground = isForeground;
        // Coming to the foreground stops sending by flushing; going to the background tries to
        // start the queue, subject to the other flags checked in startSending.
        if(isForeground)
        {
            flush();
        }
        else
        {
            startSending();
        }
    }

    public synchronized void setDisabled(boolean disabled)
    {
        // Repeating the current value is a no-op, so it neither flushes nor restarts the queue.
        if(this.disabled == disabled)
        {
            return;
        }

        this.disabled = disabled;

        if(disabled)
        {
            flush();
        }
        else
        {
            startSending();
        }
    }

    // Offline mode holds the link; leaving it lets it run again (if pairing allows).
    public void setOffline(boolean offline)
    {
        setDisabled(offline);
    }

    public synchronized void setUploadAllowed(boolean uploadAllowed)
    {
        // Same no-op rule as setDisabled, but the branches are reversed: allowing upload starts
        // sending and forbidding it flushes.
        if(this.uploadAllowed == uploadAllowed)
        {
            return;
        }

        this.uploadAllowed = uploadAllowed;

        if(uploadAllowed)
        {
            startSending();
        }
        else
        {
            flush();
        }
    }

    public synchronized void pause()
    {
        // Set before the flush; because startSending checks it under the same lock, no later call
        // restarts the queue.
        stopped = true;
        flush();
    }

    @Override
    public void flush()
    {
        eventQueue.flush();
    }

    private synchronized void startSending()
    {
        // All four must allow it: background, not paused, not disabled, upload allowed. Any one of
        // them blocking leaves the queue as it is.
        if(stopped || disabled || foreground || !uploadAllowed)
        {
            return;
        }

        if(!started)
        {
            ApptimizeLogger.infoForced(TAG, String.format(strings[22], environment));
            if (debugMode)
            {
                // Goes through dispatch, so unless the suspended flag is already set, this action
                // waits in pendingMessages.
                sendAction(strings[20]);
            }

            ApptimizeLogger.debug(TAG, strings[21] + endpoint);
            started = true;
        }

        // Runs on every call that gets past the checks, not only the first; only the log lines and
        // the action are once-only.
        eventQueue.start();
    }

    private void drainPending()
    {
        // Each held message is wrapped and sent by enqueue.
        for (JSONObject pending : pendingMessages.getAll())
        {
            enqueue(pending);
        }
    }

    /**
     * Handles an incoming message according to its name.
     */
    public void handleMessage(JSONObject message, LifecycleManager lifecycleManager)
    {
        // This name selects the branch below by exact, case-sensitive equals against table
        // entries. A name matching none ends in the last else, which logs the message and resets
        // the queue.
        String messageName = message.optString(strings[41]);

        if(messageName == null)
        {
            ApptimizeLogger.error(TAG, strings[61]);
            eventQueue.reset();
            return;
        }

        if(messageName.equals(strings[40]))
        {
            // The store is refreshed whether or not a handler is set; the handler is refreshed
            // only when present.
            store.refresh();
            if(handler != null)
            {
                handler.refresh();
            }
        }
        else if (messageName.equals(strings[58]))
        {
            handleAck(message);
        }
        else if(messageName.equals(strings[49]))
        {
            rejectMessage(message);
        }
        else if(messageName.equals(strings[47]))
        {
            resync();
        }
        else if(messageName.equals(strings[64]))
        {
            // ignored
        }
        else if (messageName.equals(strings[67]))
        {
            // Without a process sync, the reload is run through pollTask under the name at index
            // 44.
            if (processSync != null)
            {
                processSync.reload();
            }
            else
            {
                pollTask.invokeAndGet(strings[44]);
            }
        }
        else if (messageName.equals(strings[53]))
        {
            // This branch and the handler branches below log a warning and do nothing else when no
            // handler is set.
            if(handler == null)
            {
                ApptimizeLogger.warning(TAG, strings[72]);
            }
            else
            {
                handler.selectVariant(message);
            }
        }
        else if (messageName.equals(strings[54]))
        {
            if(handler == null)
            {
                ApptimizeLogger.warning(TAG, strings[60]);
            }
            else
            {
                handler.removeRule(message);
            }
        }
        else if (messageName.equals(strings[48]))
        {
            if(handler == null)
            {
                ApptimizeLogger.warning(TAG, strings[43]);
            }
            else
            {
                handler.persist(message);
            }
        }
        else if (messageName.equals(strings[50]))
        {
            if(handler == null)
            {
                ApptimizeLogger.warning(TAG, strings[51]);
            }
            else
            {
                handler.persistScreen(message);
            }
        }
        else if (messageName.equals(strings[56]))
        {
            if(handler == null)
            {
                ApptimizeLogger.warning(TAG, strings[68]);
            }
            else
            {
                // Refresh follows run, so the handler refreshes after acting on the message.
                handler.run(message);
                handler.refresh();
            }
        }
        else if (messageName.equals(strings[59]))
        {
            // Sets the flag before draining, so from here on dispatch calls go straight to enqueue
            // instead of the buffer.
            setSuspended(true);
            ConsoleLogger.start();
            drainPending();
        }
        else if (messageName.equals(strings[65]))
        {
            if(handler == null)
            {
                ApptimizeLogger.warning(TAG, strings[39]);
            }
            else
            {
                handler.persistTracking(message);
            }
        }
        else if(messageName.equals(strings[45]))
        {
            try
            {
                // The rule comes from a nested object of the message. A bad rule raises
                // DecodeException or JSONException, both logged quietly, and then nothing is
                // applied or sent.
                Check rule = Check.fromJson(message.getJSONObject(strings[66]), lifecycleManager);
                store.apply(rule);

                // The context is built after apply, from the store's current state, the current
                // SDK state and -1 as its last argument.
                EvalContext context = new EvalContext(store.getRule(),
                        store.getUserAttributes(), store.getOverrides(),
                        store.getExperimentState(), store.getEnrollment(), SdkState.current(), -1);
                this.sendVariables(rule.getEvents(), context);
            }
            catch (DecodeException e)
            {
                ApptimizeLogger.warningQuiet(TAG, strings[69], e);
            }
            catch(JSONException e)
            {
                ApptimizeLogger.warningQuiet(TAG, strings[63], e);
            }
        }
        else if (messageName.equals(strings[57]))
        {
            sendKeys();
        }
        else if (messageName.equals(strings[70]))
        {
            // Code 8 pauses the client, which in this class stops sending for good, and logs a
            // forced error. Any other code only warns and resets the queue.
            if(message.optInt(strings[46]) == 8)
            {
                pause();
                String suffix = "";
                // The queue URL is added to the error only when it differs from the default URL.
                if (!Key.getDefaultUrl().equals(eventQueue.getUrl()))
                {
                    suffix = strings[55] + eventQueue.getUrl();
                }
                ApptimizeLogger.errorForcedQuiet(TAG, strings[62] + suffix + strings[52]);
            }
            else
            {
                ApptimizeLogger.warningForcedQuiet(TAG, strings[42] + message);
                eventQueue.reset();
            }
        }
        else
        {
            ApptimizeLogger.warningForcedQuiet(TAG, strings[71] + message);
            eventQueue.reset();
        }
    }

    /**
     * Reloads the settings.
     */
    @Override
    public void refresh()
    {
        processSync.reload();
    }

    public boolean isReady()
    {
        return eventQueue.isConnected();
    }

    public void enqueue(JSONObject message)
    {
        // Every message sent this way goes inside an envelope with two fields: a fixed value and
        // the message itself. sendKeys and sendVariableValues skip this and send their message
        // unwrapped.
        JSONObject wrappedMessage = new JSONObject();
        try
        {
            wrappedMessage.put(strings[25], strings[24]);
            wrappedMessage.put(strings[26], message);
            eventQueue.send(wrappedMessage);
        }
        catch(JSONException e)
        {
            // On failure the message is logged and dropped; nothing retries it.
            ApptimizeLogger.error(TAG, strings[23], e);
        }
    }

    /**
     * Sends the message once suspended; until then it is kept in the pending buffer.
     */
    public void dispatch(JSONObject message)
    {
        if (isSuspended())
        {
            enqueue(message);
        }
        else
        {
            pendingMessages.add(message);
        }
    }

    public void handleAck(JSONObject message)
    {
        try
        {
            // getString throws when the id is absent, which leads to the error log instead of the
            // info line.
            String messageId = message.getString(strings[8]);
            ApptimizeLogger.infoForcedQuiet(TAG, strings[7] + messageId);
        }
        catch (JSONException e)
        {
            ApptimizeLogger.error(TAG, strings[6], e);
        }
    }

    private void rejectMessage(JSONObject message)
    {
        throw new UnsupportedOperationException(strings[14]);
    }

    private void resync()
    {
        store.refresh();
    }

    /**
     * send an event with the specified name.
     */
    public void sendEvent(String eventName, ExperimentNode experiment, Map<String, Object> data)
    {
        try
        {
            JSONObject message = new JSONObject();
            message.put(strings[31], strings[27]);
            message.put(strings[29], eventName);
            message.put(strings[30], experiment.getKey());

            // The metadata is a new JSON object built from the map's entries.
            JSONObject metadata = new JSONObject(data);
            message.put(strings[32], metadata);

            enqueue(message);
        }
        catch(JSONException e)
        {
            ApptimizeLogger.error(TAG, strings[28]);
        }
    }

    /**
     * Sends an action message.
     * @param action The name of the action
     */
    public void sendAction(String action)
    {
        try
        {
            JSONObject message = new JSONObject();
            message.put(strings[2], strings[5]);
            message.put(strings[3], action);
            // Unlike sendEvent, action messages go through dispatch and may wait in
            // pendingMessages.
            dispatch(message);
        } catch (JSONException e)
        {
            ApptimizeLogger.error(TAG, strings[4]);
        }
    }

    /**
     * Sends a timestamp message.
     * @param timestamp The timestamp to send
     */
    public void sendTimestamp(long timestamp)
    {
        JSONObject message;
        try {
            message = new JSONObject();
            message.put(strings[17], strings[19]);
            message.put(strings[15], timestamp);
            dispatch(message);
            // The log line is written after dispatch even when the message was only buffered.
            EventLogger.logMessage(strings[16]);
        } catch (JSONException e) {
            ApptimizeLogger.error(TAG, strings[18]);
        }
    }

    /**
     * Sends the variants of the given experiments to the server.
     * 
     * @param experiments A list of experiments
     */
    public void sendVariables(List<Event> experiments,
                              EvalContext context)
    {
        try
        {
            JSONObject message = new JSONObject();
            message.put(strings[78], strings[76]);
            JSONArray experimentList = new JSONArray();

            for(Event experiment : experiments)
            {
                Long variantId = experiment.getVariantId();
                // Experiments without a variant id are left out; an empty list still sends a
                // message with an empty array.
                if(variantId != null)
                {
                    experimentList.put(new VariantJson(this, variantId, experiment, context));
                }
            }

            message.put(strings[75], experimentList);

            enqueue(message);
        }
        catch (JSONException e)
        {
            ApptimizeLogger.error(TAG, strings[77]);
        }
    }

    /**
     * sends the complete list of keys to the server.
     */
    public void sendKeys()
    {
        try
        {
            JSONObject message = new JSONObject();
            message.put(strings[11], strings[12]);
            JSONArray keyList = new JSONArray();

            // Only the map's keys are sent, taken with KeyScope.all().
            for(String key : store.getKeys(KeyScope.all()).keySet())
            {
                keyList.put(key);
            }

            message.put(strings[9], keyList);
            eventQueue.send(message);
        }
        catch(JSONException e)
        {
            ApptimizeLogger.error(TAG, strings[10]);
        }
    }

    /**
     * Sends the complete list of variables to the server.
     */
    public void sendVariableValues()
    {
        try
        {
            JSONObject message = new JSONObject();
            message.put(strings[36], strings[35]);
            JSONArray valueList = new JSONArray();

            // Each registry value is a list of variables; every variable in every list adds one
            // entry with its key and value.
            Iterator iterator = VariableRegistry.getAll().values().iterator();
            while(iterator.hasNext())
            {
                for(ApptimizeVar var : (List<ApptimizeVar>) iterator.next())
                {
                    String key = VariableUtils.getKey(var);
                    Object value = VariableUtils.getValue(var);
                    valueList.put(new VariableJson(this, var, key, value));
                }
            }

            message.put(strings[38], valueList);
            eventQueue.send(message);
        }
        catch(JSONException e)
        {
            ApptimizeLogger.error(TAG, strings[37]);
        }
    }

    @Override
    public long getChecksum()
    {
        // Contributes no checksum; always 0.
        return 0;
    }

    @Override
    public void report() {

    }

    private EventTracker createTrackTask()
    {
        // Registers the method of this class that takes a Date under the name at index 0 and binds
        // it to the process sync. On NoSuchMethodException it logs the error and returns null.
        EventTracker task = null;
        try
        {
            task = new MethodRegistry(this)
                    .register(strings[0], ReflectionHelper.findMethod(DashboardClient.class, Date.class))
                    .bind(lifecycleManager.getProcessSync());
        }
        catch (NoSuchMethodException e)
        {
            ApptimizeLogger.errorForced(TAG, strings[1], e);
        }

        return task;
    }

    private EventTracker createPollTask()
    {
        // Same as createTrackTask, but for a method with no parameters, registered under the name
        // at index 34.
        EventTracker task = null;
        try
        {
            task = new MethodRegistry(this)
                    .register(strings[34], ReflectionHelper.findMethod(DashboardClient.class))
                    .bind(lifecycleManager.getProcessSync());
        }
        catch (NoSuchMethodException e)
        {
            ApptimizeLogger.errorForced(TAG, strings[33], e);
        }

        return task;
    }

    /**
     * Static entry point that sets the suspended flag through its synchronized setter. Setting it
     * false sends later dispatch calls back to the buffer.
     */
    static void updateSuspended(DashboardClient tracker, boolean suspended)
    {
        tracker.setSuspended(suspended);
    }

    private static final String[] strings;
    static final String TAG;

    // XOR-decodes the string table
    static {
        // 79 slots cover indexes 0 to 78, the highest this class reads.
        String[] decoded = new String[79];
        for (int slot = 0; slot < decoded.length; slot++) {
            char[] chars = "".toCharArray();
            int length = chars.length;
            int index = 0;
            if (length > 0) do {
                int key;
                // The key cycles by index % 5, so characters 0, 5, 10 and so on share one value.
                switch (index % 5) {
                    case 0:
                        key = 125;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 58;
                        break;
                    case 3:
                        key = 80;
                        break;
                    default:
                        key = 66;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < length);
            decoded[slot] = new String(chars).intern();
        }
        strings = decoded;
        TAG = DashboardClient.class.getSimpleName();
    }
}
