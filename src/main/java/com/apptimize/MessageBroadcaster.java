/*
 * Relays experiment events between processes over Android Messengers. A host instance creates its
 * Messenger on a shared looper and publishes it statically. The broadcaster keeps each client's
 * reply Messenger, the client ids, sticky data replayed to clients that register later, and
 * per-event subscriber sets. Incoming events are replayed locally through the matching
 * EventTracker and their checksums compared. Broadcasts and recorded values go to other live
 * clients after ids whose processes have ended are pruned. One active id is granted by
 * handleActivation and released by deactivation or a failed send.
 */
package com.apptimize;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class MessageBroadcaster extends MessengerBridge {

    static final String TAG = MessageBroadcaster.class.getSimpleName();

    private LooperHolder looperHolder;
    private Messenger messenger = null;
    /**
     * Keyed by client id; filled in handleRegister and pruned together with clientIds in
     * pruneDisconnected.
     */
    private Map<Integer, Messenger> clientMessengers = new ConcurrentHashMap<Integer, Messenger>();
    private Set<Integer> clientIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    /**
     * Latest broadcast data per key, replayed to each client that registers later unless the
     * broadcaster is stopped.
     */
    private Map<String, Bundle> stickyData = new ConcurrentHashMap<String, Bundle>();
    private final Context context;
    /**
     * Set only by the host constructor; because it is static, the last host built wins, and
     * getSharedMessenger returns null until a host exists.
     */
    private static Messenger sharedMessenger = null;
    private boolean stopped = false;
    private final ProcessSync processSync;
    private final EventRecorder recorder;
    private final int clientId;
    /**
     * Per event name, the ids seen dispatching that event since recordValue last cleared its set.
     */
    private Map<String, Set<Integer>> subscribersByName = new ConcurrentHashMap<String, Set<Integer>>();
    final boolean isHost;
    /**
     * Id of the client holding activation; 0 means no client holds it.
     */
    private volatile int activeId = 0;

    public MessageBroadcaster(ProcessSync processSync,
                              Context context,
                              EventRecorder recorder,
                              int clientId,
                              boolean isHost) {
        this.processSync = processSync;
        this.context = context;
        this.recorder = recorder;
        this.clientId = clientId;
        this.isHost = isHost;

        // Only the host creates its Messenger eagerly; other instances create it lazily in
        // getMessenger.
        if (isHost) {
            looperHolder = LooperHolder.getInstance();
            messenger = new Messenger(new IncomingHandler(this, looperHolder.getLooper()));
            sharedMessenger = messenger;
        }
    }

    public static Messenger getSharedMessenger() {
        return sharedMessenger;
    }

    @Override
    public Messenger getMessenger() {
        if (messenger == null) {
            looperHolder = LooperHolder.getInstance();
            messenger = new Messenger(new IncomingHandler(this, looperHolder.getLooper()));
        }
        return messenger;
    }

    /**
     * If two callers race, putIfAbsent keeps the first set stored, so every caller gets back the
     * same set from get.
     */
    private Set<Integer> getSubscribers(String eventName) {
        if (!subscribersByName.containsKey(eventName)) {
            subscribersByName.putIfAbsent(eventName, Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>()));
        }
        return subscribersByName.get(eventName);
    }

    /**
     * Makes at most three send attempts. Only TransactionTooLargeException triggers another try,
     * after a 30 ms sleep, and that failure is never logged. Any other RemoteException is logged
     * once, ends the loop, and frees activation if toId held it. For example, three too-large
     * failures in a row give up silently.
     */
    private void sendWithRetry(Messenger messenger, Message message, int toId) {
        boolean retry = true;
        for (int i = 0; retry && i < 3; i++) {
            retry = false;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                boolean skipLogging = false;
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    // Too large: wait briefly and try again without reporting the failure.
                    retry = true;
                    try {
                        Thread.sleep(30);
                        skipLogging = true;
                    } catch (InterruptedException e1) {
                        skipLogging = true;
                    }
                }
                if (!skipLogging) {
                    ApptimizeLogger.errorForced(TAG, contents[0], e);
                    if (activeId == toId) {
                        activeId = 0;
                    }
                }
            }
        }
    }

    public void handleRegister(Message msg) {
        // The registration message carries the client's id in its data and the client's Messenger
        // in replyTo; both are stored before any reply is sent.
        int clientId = msg.getData().getInt(contents[1]);
        clientIds.add(clientId);
        clientMessengers.put(clientId, msg.replyTo);
        Message reply = Message.obtain();
        // Acknowledges first; a stopped broadcaster then sends code 6 and skips the sticky replay.
        reply.what = 1;
        sendWithRetry(msg.replyTo, reply, clientId);
        if (stopped) {
            reply = Message.obtain();
            reply.what = 6;
            sendWithRetry(msg.replyTo, reply, clientId);
            return;
        }
        // Replays every stored broadcast so a client that registers late catches up on data sent
        // before it registered.
        for (Map.Entry<String, Bundle> data : stickyData.entrySet()) {
            reply = Message.obtain();
            reply.what = 3;
            reply.setData(data.getValue());
            sendWithRetry(msg.replyTo, reply, clientId);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        Bundle data = msg.getData();
        String event = data.getString(contents[16]);
        String method = data.getString(contents[13]);
        long expected = data.getLong(contents[12]);
        Object[] args = (Object[]) data.getSerializable(contents[18]);
        EventTracker tracker = processSync.getTracker(event);
        // An event with no tracker is dropped before its sender is recorded as a subscriber.
        if (tracker == null) {
            return;
        }
        int id = data.getInt(contents[15]);
        // The sender stays a subscriber for this event until recordValue clears the set.
        getSubscribers(event).add(id);
        // Messages from this client itself are not replayed; the target is only refreshed.
        if (id != clientId) {
            ApptimizeLogger.debugQuiet(TAG, contents[14] + method + contents[11] + event);
            // Replays the same method locally so its checksum can be compared with the sender's.
            long actual = tracker.invokeAndGet(method, args);
            // Checks only when the sender is the sole subscriber. E.g. client 7 sends expected 42,
            // the local run gives 40 and the set is {7}, so this client is added and a mismatch is
            // logged and recorded. If another client had already subscribed, no check is made.
            if (getSubscribers(event).size() == 1
                    && expected != actual) {
                // results differ; keep this client subscribed as well
                getSubscribers(event).add(clientId);

                ApptimizeLogger.warning(TAG,
                        String.format(contents[17],
                                method, event, Arrays.toString(args), expected, actual));
                recorder.recordEvent(EventType.RESULT_MISMATCH, new MismatchReport(this, event, method, args, expected, actual));
            }
        }
        // Refresh runs for every event that has a tracker, including events sent by this client.
        tracker.getTarget().refresh();
    }

    @Override
    public void broadcastMessage(Message msg, boolean includeSelf) {
        // Drops clients whose processes are gone before sending.
        pruneDisconnected();
        for (Map.Entry<Integer, Messenger> client : clientMessengers.entrySet()) {
            if (!includeSelf && client.getKey() == clientId) {
                continue;
            }
            // Each recipient gets a fresh copy, with what forced to 3 regardless of the caller's
            // code.
            Message copy = Message.obtain(msg);
            copy.what = 3;
            sendWithRetry(client.getValue(), copy, client.getKey());
        }
        Bundle data = msg.getData();
        String eventName = data.getString(contents[10]);
        // The sticky key joins one data field with the event name, so a newer broadcast for the
        // same pair replaces the older one.
        String key = data.getString(contents[9]) + "" + eventName;
        stickyData.put(key, data);
    }

    @Override
    public void logEvent(String event, String method, Object... args) {
        // args are checked for serializability before they go into the Bundle.
        StreamUtil.checkSerializable(args);
        Bundle data = new Bundle();
        data.putString(contents[6], event);
        data.putString(contents[4], method);
        // Logged events carry an expected checksum of 0.
        data.putLong(contents[3], 0);
        data.putInt(contents[2], clientId);
        data.putSerializable(contents[5], args);
        Message msg = Message.obtain();
        msg.what = 3;
        msg.setData(data);
        // Sent to every other client but not to this one, and stored as sticky data.
        broadcastMessage(msg, false);
    }

    final void handleActivation(Message msg) {
        Message reply = Message.obtain();
        int id = msg.arg1;
        reply.what = 5;
        // Grants activation when the requester already holds it or nobody does. With activeId 0, a
        // request from 5 gets reply 4 and activeId becomes 5; a later request from 9 then gets
        // reply 5.
        if (activeId == id || activeId == 0) {
            activeId = id;
            reply.what = 4;
        }
        sendWithRetry(msg.replyTo, reply, id);
    }

    final void handleDeactivation(Message msg) {
        int id = msg.arg1;
        // Only the current holder can release activation.
        if (activeId == id) {
            activeId = 0;
        }
    }

    /**
     * Repeated calls do nothing. After the first call, each known client gets code 6, and clients
     * that register later get it from handleRegister.
     */
    final void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        Message msg = Message.obtain();
        msg.what = 6;
        for (Map.Entry<Integer, Messenger> client : clientMessengers.entrySet()) {
            sendWithRetry(client.getValue(), Message.obtain(msg), client.getKey());
        }
    }

    private void pruneDisconnected() {
        // Client ids are checked against running process ids, so a client whose id is not a live
        // process id is removed.
        Set<Integer> runningProcessIds = ThreadUtil.getProcessIds(context);
        for (Iterator<Integer> it = clientIds.iterator(); it.hasNext(); ) {
            Integer id = it.next();
            if (!runningProcessIds.contains(id)) {
                it.remove();
                clientMessengers.remove(id);
            }
        }
    }

    /**
     * True only when eventName's subscriber set is exactly this one client.
     */
    private boolean isSoleSubscriber(int clientId, String eventName) {
        return getSubscribers(eventName).size() == 1 && getSubscribers(eventName).contains(clientId);
    }

    @Override
    public void recordValue(String eventName, long value) {
        pruneDisconnected();
        Bundle data = new Bundle();
        data.putString(contents[7], eventName);
        data.putLong(contents[8], value);
        Message msg = Message.obtain();
        msg.what = 2;
        msg.setData(data);
        // Skips this client and any client that is the only subscriber to the event; e.g. with
        // subscribers {7}, client 7 is skipped and all others get the value.
        for (Map.Entry<Integer, Messenger> client : clientMessengers.entrySet()) {
            if (client.getKey().equals(clientId)
                    || isSoleSubscriber(client.getKey(), eventName)) {
                continue;
            }
            sendWithRetry(client.getValue(), Message.obtain(msg), client.getKey());
        }
        // Clearing the set starts a fresh subscriber round for the next dispatch of this event.
        getSubscribers(eventName).clear();
    }

    /**
     * Nineteen entries built at class load; every index used in this class refers to a position
     * here, so reordering them breaks every lookup.
     */
    private static final String[] contents = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Same XOR scheme, keyed by index mod 5 with its own five keys, then interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
