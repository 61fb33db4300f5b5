/*
 * Sends client events, snapshots and control messages to a bound ApptimizeService over Android
 * Messenger IPC, and applies incoming bundles to local event trackers. Events and snapshots go to
 * ProcessSync when it is available. Otherwise they go to a single-thread executor whose tasks
 * reach sendWithRetry, which connects on demand and waits on a latch. Replies are addressed to
 * replyMessenger, whose handler runs on its own looper. Incoming bundles with no registered
 * tracker are queued until flushPending finds one. Reported checksums are compared with the local
 * tracker's value to detect divergence.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class ServiceMessenger extends BaseSender {
    private static final String[] strings;
    static final String TAG = ServiceMessenger.class.getSimpleName();
    final EventRecorder recorder;
    /**
     * Sent with the init, event and snapshot bundles, and as arg1 of the unbind and pause
     * messages.
     */
    final int clientId;
    final Context context;
    private final ProcessSync processSync;
    SyncListener listener = null;
    /**
     * Set by the first sendClose; any later call sends nothing.
     */
    boolean closed = false;
    boolean disabled = false;
    private ExecutorWrapper executor = new ExecutorWrapper(Executors.newSingleThreadExecutor());
    /**
     * Keyed by class name, with at most one scheduled mismatch task per class. scheduleTimeout
     * replaces or cancels these tasks.
     */
    private Map<String, Future> pendingTasks = new ConcurrentHashMap<>();
    boolean ready;
    /**
     * Holds incoming bundles whose class had no tracker yet, in arrival order, for flushPending.
     */
    private Queue<Bundle> pendingBundles = new ConcurrentLinkedQueue<>();
    Messenger remote = null;
    /**
     * Guarded by this object's monitor. It stops connect from binding or sending init a second
     * time until reset clears it.
     */
    private boolean connecting = false;
    /**
     * Opened when a connect attempt ends, either by sendInit or by a refused bindService. reset
     * installs a fresh latch for the next attempt.
     */
    private CountDownLatch connectedLatch = new CountDownLatch(1);
    private Messenger replyMessenger;
    private LooperHolder workerLooper;
    private ServiceConnection connection = new MessengerServiceConnection(this);

    static {
        // The bundle keys and log texts are stored XOR-obfuscated and decoded once here.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            // Uses the same position-keyed XOR as the table decoder: for example, position 6 gives
            // 6 % 5 = 1 and key 55.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 114;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 70;
                        break;
                    case 3:
                        key = 91;
                        break;
                    default:
                        key = 28;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * sendWithRetry calls this after a DeadObjectException. It drops the remote, arms a new latch
     * and lets connect start again. Only the connecting flag is updated under the lock.
     */
    public void reset() {
        this.remote = null;
        this.connectedLatch = new CountDownLatch(1);
        synchronized (this) {
            this.connecting = false;
        }
    }

    /**
     * A non-null remote lets connect skip binding and send init directly. The reply handler runs
     * on a looper created here.
     */
    public ServiceMessenger(ProcessSync processSync, Context context, EventRecorder recorder, int clientId, Messenger remote) {
        this.processSync = processSync;
        this.context = context;
        this.recorder = recorder;
        this.clientId = clientId;
        this.remote = remote;
        this.ready = true;
        this.workerLooper = LooperHolder.create();
        this.replyMessenger = new Messenger(new MessageHandler(this, this.workerLooper.getLooper()));
    }

    @Override
    public int getClientId() {
        return this.clientId;
    }

    @Override
    public void connect() {
        // Only the first caller after construction or reset goes on.
        synchronized (this) {
            if (this.connecting) {
                return;
            }
            this.connecting = true;
        }
        if (this.remote != null) {
            sendInit();
        } else if (!this.context.bindService(new Intent(this.context, ApptimizeService.class), this.connection, Context.BIND_AUTO_CREATE)) {
            this.connectedLatch.countDown();
        }
    }

    private void connectAndWait() throws InterruptedException, DeadObjectException {
        connect();
        // A null remote after the wait means the connect attempt failed. It is reported as
        // DeadObjectException, which sendWithRetry handles by resetting and retrying.
        this.connectedLatch.await();
        if (this.remote == null) {
            throw new DeadObjectException();
        }
    }

    final void sendInit() {
        Bundle data = new Bundle();
        data.putInt(strings[21], this.clientId);
        Message message = Message.obtain();
        message.what = 1;
        // replyTo lets the service answer on this client's reply handler.
        message.replyTo = this.replyMessenger;
        message.setData(data);
        boolean retry = true;
        int attempt = 0;
        // At most three sends are made. Only TransactionTooLargeException causes a retry, after a
        // 30 ms pause. Any other RemoteException is logged and ends the loop.
        while (retry && attempt < 3) {
            retry = false;
            try {
                this.remote.send(message);
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    try {
                        retry = true;
                        Thread.sleep(30L);
                    } catch (InterruptedException e2) {
                    }
                } else {
                    ApptimizeLogger.errorForced(TAG, strings[20], e);
                }
            }
            attempt++;
        }
        // The latch is released whatever the outcome, so connectAndWait never blocks on a finished
        // init.
        this.connectedLatch.countDown();
    }

    final void onReady() {
    }

    /**
     * Makes up to three attempts, for example two DeadObjectExceptions followed by a success
     * delivers the message once. A dead link resets state and the next pass reconnects. An
     * oversized transaction waits 30 ms and retries. Other remote errors and interruption are
     * logged and end the loop. After three dead-link failures the message is not sent.
     */
    private void sendWithRetry(Message message) {
        boolean retry = true;
        int attempt = 0;
        while (retry && attempt < 3) {
            retry = false;
            try {
                connectAndWait();
                this.remote.send(message);
            } catch (DeadObjectException e) {
                reset();
                retry = true;
            } catch (RemoteException e2) {
                if (TransactionTooLargeException.class.isAssignableFrom(e2.getClass())) {
                    try {
                        retry = true;
                        Thread.sleep(30L);
                    } catch (InterruptedException e3) {
                    }
                } else {
                    ApptimizeLogger.errorForced(TAG, strings[23], e2);
                }
            } catch (InterruptedException e4) {
                ApptimizeLogger.errorForced(TAG, strings[24], e4);
            }
            attempt++;
        }
    }

    @Override
    public void sendEvent(String clazz, String method, long timestamp, Object[] params) {
        // Params are checked for serializability before going into the bundle as one serializable
        // array.
        StreamUtil.checkSerializable(params);
        Bundle data = new Bundle();
        data.putString(strings[9], clazz);
        data.putString(strings[8], method);
        data.putLong(strings[11], timestamp);
        data.putInt(strings[12], this.clientId);
        data.putSerializable(strings[10], params);
        Message message = Message.obtain();
        message.what = 2;
        message.setData(data);
        ApptimizeLogger.debugQuiet(TAG, strings[7] + clazz + " " + method);
        // Availability is read once, so exactly one path runs: ProcessSync.dispatch, or forwarding
        // to the service on the executor.
        boolean available = this.processSync.isAvailable();
        if (available) {
            this.processSync.dispatch(message);
        }
        if (!available) {
            this.executor.execute(new ForwardMessageTask(this, message));
        }
    }

    @Override
    public void sendSnapshot(String clazz, String method, long timestamp, Object[] params) {
        StreamUtil.checkSerializable(params);
        Bundle data = new Bundle();
        data.putString(strings[17], clazz);
        data.putString(strings[19], method);
        data.putLong(strings[16], timestamp);
        data.putInt(strings[18], this.clientId);
        data.putSerializable(strings[15], params);
        Message message = Message.obtain();
        message.what = 3;
        message.setData(data);
        // Unlike sendEvent, an available ProcessSync receives snapshots through enqueue.
        if (this.processSync.isAvailable()) {
            this.processSync.enqueue(message);
            return;
        }
        this.executor.execute(new ForwardMessageTask(this, message));
    }

    @Override
    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    @Override
    public void sendUnbind() {
        Message message = Message.obtain();
        message.what = 4;
        message.arg1 = this.clientId;
        message.replyTo = this.replyMessenger;
        this.executor.execute(new ForwardMessageTask(this, message));
    }

    @Override
    public void sendPause() {
        Message message = Message.obtain();
        message.what = 5;
        message.arg1 = this.clientId;
        this.executor.execute(new DeferredMessageTask(this, message));
    }

    @Override
    public void sendClose() {
        // Only the first call queues the what=6 message, which carries no client id or replyTo.
        if (!this.closed) {
            this.closed = true;
            Message message = Message.obtain();
            message.what = 6;
            this.executor.execute(new ReprocessMessageTask(this, message));
        }
    }

    @Override
    public void flushPending() {
        // Drains queued bundles in order and stops at the first whose class still has no tracker,
        // so later bundles wait behind it. peek before poll keeps a blocked bundle at the head.
        // Each removed bundle is replayed through handleIncoming.
        while (!this.pendingBundles.isEmpty()) {
            Bundle data = this.pendingBundles.peek();
            String clazz = data.getString(strings[22]);
            if (this.processSync.findTracker(clazz) == null) {
                break;
            }
            this.pendingBundles.poll();
            Message message = Message.obtain();
            message.setData(data);
            handleIncoming(message);
        }
    }

    final void scheduleTimeout(Message message) {
        Bundle data = message.getData();
        String clazz = data.getString(strings[14]);
        long reportedChecksum = data.getLong(strings[13]);
        EventTracker eventTracker = this.processSync.findTracker(clazz);
        // Messages for a class with no tracker are ignored.
        if (eventTracker == null) {
            return;
        }
        ExperimentApi tracker = eventTracker.getTarget();
        // The flush and checksum read happen while holding the tracker's target lock. On a
        // mismatch, any pending task for the class is cancelled without interrupting it, and a
        // ChecksumMismatchTask is scheduled 2000 ms later. Repeated mismatches therefore keep
        // pushing that task back. A match cancels the pending task and removes it.
        synchronized (tracker) {
            tracker.flush();
            long trueChecksum = tracker.getChecksum();
            boolean mismatch = reportedChecksum != trueChecksum;
            if (mismatch) {
                Future future = this.pendingTasks.get(clazz);
                if (future != null) {
                    future.cancel(false);
                }
                this.pendingTasks.put(clazz, SharedExecutors.scheduler.schedule(new ChecksumMismatchTask(this, clazz, reportedChecksum, trueChecksum), 2000L, TimeUnit.MILLISECONDS));
            }
            if (!mismatch) {
                Future future2 = this.pendingTasks.get(clazz);
                if (future2 != null) {
                    future2.cancel(false);
                    this.pendingTasks.remove(clazz);
                }
            }
        }
    }

    final void handleIncoming(Message message) {
        Bundle data = message.getData();
        String clazz = data.getString(strings[2]);
        String method = data.getString(strings[4]);
        long reportedChecksum = data.getLong(strings[6]);
        Object[] args = (Object[]) data.getSerializable(strings[0]);
        EventTracker tracker = this.processSync.findTracker(clazz);
        // A bundle for a class with no tracker yet is parked for flushPending.
        if (tracker == null) {
            this.pendingBundles.add(data);
            return;
        }
        ApptimizeLogger.debugQuiet(TAG, strings[3] + method + strings[5] + clazz);
        // The value returned by invokeAndGet for this method name and args is the local checksum.
        // If it differs from the sender's value, it is logged and recorded as CHECKSUM_MISMATCH
        // with the class, method, args and both checksums.
        long trueChecksum = tracker.invokeAndGet(method, args);
        if (reportedChecksum != trueChecksum) {
            ApptimizeLogger.warning(TAG, String.format(strings[1], method, clazz, Arrays.toString(args), reportedChecksum, trueChecksum));
            this.recorder.recordEvent(EventType.CHECKSUM_MISMATCH, new MismatchReport(this, clazz, method, args, reportedChecksum, trueChecksum));
        }
    }

    // Entry point through which the queued send tasks deliver their message.
    static void deliverWithRetry(ServiceMessenger messenger, Message message) {
        messenger.sendWithRetry(message);
    }
}
