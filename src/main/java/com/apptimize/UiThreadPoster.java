package com.apptimize;

import android.app.Activity;
import android.view.View;

public class UiThreadPoster {
    static final String TAG = UiThreadPoster.class.getSimpleName();
    private static final String[] strings = {"6.T,Le>e\u0013", "yH\u0019\u001b\u000eBpqo\r", "g\n3ms|", ")m,g qP3B+0\u00197\u001c*k553", "/'UU#t\u000e0\u0016_\\<?qCS(Rt.q.FU?#x\\\u00162", "=f[", "E{E$?41v*y\u007fSuv<Q|)\u0006K\u001c\u001aI`I^_n", "5}vy\u0010Nbp\u007f\"T5LZM"};
    private final ActivityTracker activityTracker;
    private Activity currentActivity;
    private final ExecutorWrapper handler;
    private boolean running;
    Thread uiThread;

    public void onResume(Activity activity) {
        this.activityTracker.setActivity(activity);
        refreshActivity();
    }

    public void onPause(Activity activity) {
        this.activityTracker.clearActivity(activity);
    }

    public void postToView(View view, Config config) {
        if (AppEnvironment.isMainThread()) {
            runInUiContext(config);
            if (!ActivityBindings.controlFlag) {
                return;
            }
        }
        view.post(wrapRunnable(config));
    }

    public void postToViewAsync(View view, Config config) {
        view.post(wrapRunnable(config));
    }

    private Config wrapRunnable(Config config) {
        return new PostedConfigTask(this, config);
    }

    public synchronized void runInUiContext(Config config) {
        Thread thread = this.uiThread;
        this.uiThread = Thread.currentThread();
        boolean z = this.running;
        this.running = true;
        try {
            SafeRunner.run(TAG, config);
        } finally {
            this.uiThread = thread;
            this.running = z;
        }
    }

    public void runOnBackground(Config config) {
        runOnUi(new ExecutorConfigTask(this, config));
    }

    public void runOnUi(Config config) {
        this.handler.execute(config);
    }

    public void runLater(Config config) {
        runInUiContext(new UiContextConfigTask(this, config));
    }

    public void runWithActivity(ActivityTask task) {
        if (this.running && this.uiThread == Thread.currentThread()) {
            try {
                if (TaskMonitor.current != null) {
                    TaskMonitor.current.onTaskStart(task);
                }
                task.run(this.activityTracker.getActivity());
            } finally {
                if (TaskMonitor.current != null) {
                    TaskMonitor.current.onTaskEnd();
                }
            }
            if (!ActivityBindings.controlFlag) {
                return;
            }
        }
        this.activityTracker.enqueue(task);
        refreshActivity();
    }

    private void refreshActivity() {
        Activity activity = this.activityTracker.getActivity();
        if (activity == null) {
            ApptimizeLogger.warning(TAG, strings[1]);
        } else {
            activity.runOnUiThread(new ActivitySwitchTask(this, activity));
        }
    }

    private synchronized void switchActivity(Activity activity) {
        boolean flag = ActivityBindings.controlFlag;
        if (this.activityTracker.getActivity() != activity) {
            ApptimizeLogger.debug(TAG, strings[0]);
            return;
        }
        Thread thread = this.uiThread;
        this.uiThread = Thread.currentThread();
        boolean z = this.running;
        this.running = true;
        Activity activity2 = this.currentActivity;
        this.currentActivity = activity;
        try {
            ActivityTask task = this.activityTracker.dequeueFor(activity);
            do {
                if (task == null) {
                    return;
                }
                SafeRunner.run(TAG, new QueuedActivityTask(this, task, activity));
                task = this.activityTracker.dequeueFor(activity);
            } while (!flag);
        } finally {
            this.uiThread = thread;
            this.running = z;
            this.currentActivity = activity2;
        }
    }

    public void checkUiThread() {
        if (DebugFlags.threadChecksEnabled && this.uiThread != Thread.currentThread()) {
            ApptimizeLogger.errorForced(TAG, strings[4]);
            throw new IllegalStateException(strings[5]);
        }
    }

    public void checkActivity(Activity activity) {
        if (this.activityTracker.getActivity() != activity) {
            ApptimizeLogger.errorForced(TAG, strings[2]);
            throw new IllegalStateException(strings[3]);
        }
    }

    public void verifyRunning() {
        checkUiThread();
        if (!this.running) {
            ApptimizeLogger.errorForced(TAG, strings[6]);
            throw new IllegalStateException(strings[7]);
        }
    }

    public UiThreadPoster() {
        this.activityTracker = new ActivityTracker(this, null);
        this.handler = new ExecutorWrapper(ExecutorTargets.defaultTarget);
        this.uiThread = null;
        this.running = false;
        this.currentActivity = null;
    }
}
