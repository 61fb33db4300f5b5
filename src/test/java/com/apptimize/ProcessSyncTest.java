/*
 * Drives two ProcessSync instances in one JVM by switching Robolectric's pid before each one
 * starts. Pid 100 starts first and must become primary; the real service's binder is then
 * registered for bindService, and pid 200 starts and binds to it. Each side's sender gets a
 * listener that appends started or stopped to its own list. Tests poll those lists, or private
 * fields read by reflection, through await. Other tests build a standalone ServiceMessenger over
 * fake binders that throw on every transaction, to check retries, rebinding after a dead remote,
 * and that a failed bind leaves the sender's executor usable.
 */
package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowProcess;

/**
 * Sync between the app's processes, both sides in one JVM: the main process (pid 100) hosts ApptimizeService's
 * Messenger, a second process (pid 200) binds to the real service through Robolectric's service binding.
 * The bundle keys are the code's hidden (blank) strings, so a bundle keeps only its last value.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessSyncTest {
    private Application app;
    private ProcessSync primary;
    private ProcessSync secondary;
    /**
     * Thread-safe lists, since listener callbacks may run on looper or executor threads while the
     * test thread polls.
     */
    private final List<String> primaryEvents = new CopyOnWriteArrayList<String>();
    private final List<String> secondaryEvents = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The code asks for the activity manager under its hidden (blank) service name.
        ActivityManager am = (ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService("", am);
        // Both processes belong to the app's package. The second is named with ':remote', and the
        // pids match the setPid calls below.
        shadowOf(am).setProcesses(Arrays.asList(process(app.getPackageName(), 100), process(app.getPackageName() + ":remote", 200)));

        // The pid is switched before each instance starts, since each start is expected to see its
        // own process.
        ShadowProcess.setPid(100);
        primary = new ProcessSync(new EventRecorder());
        primary.startSync(app);
        primary.getSender().setListener(listener(primaryEvents));

        // Creates the real service and takes its binder. Robolectric then returns that binder to
        // the second process's bindService.
        IBinder binder = Robolectric.buildService(ApptimizeService.class).create().get().onBind(new Intent(app, ApptimizeService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class), binder);
        ShadowProcess.setPid(200);
        secondary = new ProcessSync(new EventRecorder());
        secondary.startSync(app);
        secondary.getSender().setListener(listener(secondaryEvents));
        // Runs the main-looper work the binding queued, such as the connection callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        Apptimize.disabled = false;
    }

    @Test
    public void primaryHostsTheStateAndTheOtherProcessBindsRegistersAndIsActivatedInTurn() throws Exception {
        assertTrue(primary.isPrimary());
        assertTrue(!secondary.isPrimary() && secondary.isCapturing());

        // Traces the hand-over. The secondary's request yields started on the secondary, and the
        // primary's request then yields stopped on the primary. After the secondary pauses, a
        // second request from the primary yields started on the primary, while the secondary's
        // list stays at its single started.
        secondary.getSender().sendUnbind();
        await(secondaryEvents, "started");
        primary.getSender().sendUnbind();
        await(primaryEvents, "stopped");
        secondary.getSender().sendPause();
        // the pause and the next request go out from different processes' senders: wait until the host took the pause
        final Object host = ReflectionHelper.findField(ProcessSync.class, "bridge").get(primary);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The test takes activeId back at 0 as the host having handled the pause.
                return ReflectionHelper.findField(MessageBroadcaster.class, "activeId").getInt(host) == 0;
            }
        });
        primary.getSender().sendUnbind();
        await(primaryEvents, "stopped", "started");
        assertEquals(Arrays.asList("started"), secondaryEvents);
    }

    @Test
    public void snapshotOfTheOtherProcessIsKeptAndReplayedToAProcessRegisteringLater() throws Exception {
        Object[] args = {"blue", 7L};
        // The secondary posts a tracker event with these arguments; the host must keep them and
        // replay them as the snapshot.
        secondary.postEvent(StateTracker.class.getName(), "", 3L, args);

        final List<Message> received = new CopyOnWriteArrayList<Message>();
        // A handler thread stands in for a third process's Messenger, so replies arrive off the
        // test thread.
        HandlerThread thread = new HandlerThread("late");
        thread.start();
        Messenger late = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // once handleMessage returns.
                received.add(Message.obtain(msg));
            }
        });
        final Messenger host = MessageBroadcaster.getSharedMessenger();
        final AtomicInteger tries = new AtomicInteger();
        // Registers (code 1, client id under the blank key) until the host kept the snapshot and replays it (code 3).
        while (whats(received).indexOf(3) < 0 && tries.incrementAndGet() < 50) {
            Message register = Message.obtain(null, 1);
            register.getData().putInt("", 300);
            register.replyTo = late;
            host.send(register);
            Thread.sleep(50);
        }
        // The host's first reply must carry code 1, before any snapshot.
        assertEquals(1, (int) whats(received).get(0));
        Message snapshot = received.get(whats(received).indexOf(3));
        // The snapshot must carry an array equal to the one posted from pid 200.
        assertArrayEquals(args, (Object[]) snapshot.getData().getSerializable(""));
        thread.quit();
    }

    @Test
    public void closeFromOneProcessDisablesTheSdkInEveryProcess() throws Exception {
        // The close is sent from the second process, and both senders must end up disabled.
        secondary.getSender().sendClose();
        awaitClosedInBothProcesses();
        assertTrue(Apptimize.disabled);
    }

    @Test
    public void disablingTheStartedSdkClosesItInEveryProcess() throws Exception {
        com.apptimize.stubs.StubServer stub = new com.apptimize.stubs.StubServer();
        Apptimize.instance = null;
        Config.stateOverride = SdkState.ENABLED;
        try {
            // The app's third process starts the SDK, then disables it.
            ShadowProcess.setPid(300);
            ResultsTest.start(app, stub);
            shadowOf(Looper.getMainLooper()).idle();
            Apptimize.disable();
            awaitClosedInBothProcesses();
        } finally {
            // Runs even when the await fails, so the singleton, the state override and the stub do
            // not leak into later tests.
            Apptimize.instance = null;
            Config.stateOverride = SdkState.NONE;
            stub.stop();
        }
    }

    @Test
    public void undeliverableMessageIsRetriedThenDroppedWithoutHangingTheSender() throws Exception {
        final TooLargeBinder binder = new TooLargeBinder();
        // A sender for pid 200 over TooLargeBinder, so every transaction fails with
        // TransactionTooLargeException.
        ServiceMessenger sender = new ServiceMessenger(secondary, app, new EventRecorder(), 200, new Messenger(binder));
        sender.sendPause();
        sender.sendUnbind();
        // 3 attempts for the registration, then 3 for each message; each is dropped after its third attempt.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return binder.calls.get() == 9;
            }
        });
        // The extra wait checks that the count stays at 9, with no further attempt after each
        // message is dropped.
        Thread.sleep(200);
        assertEquals(9, binder.calls.get());
    }

    @Test
    public void messageToADeadRemoteIsSentAgainOnceTheServiceIsBoundAgain() throws Exception {
        final List<String> events = new CopyOnWriteArrayList<String>();
        // A sender whose first remote throws DeadObjectException. Rebinding goes through
        // Robolectric, which hands back the real service binder registered in setUp.
        ServiceMessenger sender = new ServiceMessenger(secondary, app, new EventRecorder(), 200, new Messenger(new DeadBinder()));
        sender.setListener(listener(events));
        sender.sendUnbind();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Idles the main looper on each poll, since the rebind's connection callback is
                // delivered there.
                shadowOf(Looper.getMainLooper()).idle();
                return events.equals(Arrays.asList("started"));
            }
        });
    }

    @Test
    public void serviceThatCantBeBoundDoesNotHangTheSender() throws Exception {
        // bindService fails for the service, and the sender gets no Messenger at all.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ApptimizeService.class));
        ServiceMessenger sender = new ServiceMessenger(secondary, app, new EventRecorder(), 200, null);
        sender.sendUnbind();
        final AtomicBoolean free = new AtomicBoolean();
        ((ExecutorWrapper) ReflectionHelper.findField(ServiceMessenger.class, "executor").get(sender)).execute(new Runnable() {
            @Override
            public void run() {
                free.set(true);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return free.get();
            }
        });
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int pid) {
        // Each process lists its own name as its only package.
        return new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{name});
    }

    private static SyncListener listener(final List<String> events) {
        return new SyncListener() {
            @Override
            public void onStarted() {
                events.add("started");
            }

            @Override
            public void onStopped() {
                events.add("stopped");
            }
        };
    }

    private static List<Integer> whats(List<Message> messages) {
        List<Integer> whats = new ArrayList<Integer>();
        for (Message message : messages) {
            whats.add(message.what);
        }
        return whats;
    }

    /**
     * Reads each sender's disabled flag directly. Both must be set before the wait ends.
     */
    private void awaitClosedInBothProcesses() throws Exception {
        final ServiceMessenger one = (ServiceMessenger) primary.getSender();
        final ServiceMessenger two = (ServiceMessenger) secondary.getSender();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return one.disabled && two.disabled;
            }
        });
    }

    /**
     * Requires an exact match, in order, so an extra or missing event keeps the condition false.
     */
    private static void await(final List<String> events, final String... expected) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.equals(Arrays.asList(expected));
            }
        });
    }

    /**
     * Polls up to 300 times with 30 ms sleeps, about 9 s in all. It then asserts the condition
     * once more, so a timeout fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(30);
        }
        assertTrue(condition.call());
    }

    // A remote whose process died.
    private static final class DeadBinder extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every transaction fails as if the remote process had died.
            throw new DeadObjectException();
        }
    }

    // A remote whose every transaction is too large.
    private static final class TooLargeBinder extends Binder {
        /**
         * Atomic, because transactions run on the sender's thread while the test thread reads the
         * count.
         */
        final AtomicInteger calls = new AtomicInteger();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            calls.incrementAndGet();
            throw new TransactionTooLargeException();
        }
    }
}
