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

    public void postToView(View view, BaseRunnable config) {
        if (ThreadUtil.isMainThread()) {
            runInUiContext(config);
            if (!ActivityBindings.controlFlag) {
                return;
            }
        }
        view.post(wrapRunnable(config));
    }

    public void postToViewAsync(View view, BaseRunnable config) {
        view.post(wrapRunnable(config));
    }

    private BaseRunnable wrapRunnable(BaseRunnable config) {
        return new PostedConfigTask(this, config);
    }

    public synchronized void runInUiContext(BaseRunnable config) {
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

    public void runOnBackground(BaseRunnable config) {
        runOnUi(new ExecutorConfigTask(this, config));
    }

    public void runOnUi(BaseRunnable config) {
        this.handler.execute(config);
    }

    public void runLater(BaseRunnable config) {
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
        this.activityTracker = new ActivityTracker(this);
        this.handler = new ExecutorWrapper(ExecutorTargets.defaultTarget);
        this.uiThread = null;
        this.running = false;
        this.currentActivity = null;
    }

    static class PostedConfigTask extends BaseRunnable {
        private final UiThreadPoster poster;
        private final BaseRunnable config;

        PostedConfigTask(UiThreadPoster poster, BaseRunnable config) {
            this.poster = poster;
            this.config = config;
        }

        @Override
        public void run() {
            poster.runInUiContext(config);
        }
    }

    static class ExecutorConfigTask extends BaseRunnable {
        private final UiThreadPoster poster;
        private final BaseRunnable config;

        ExecutorConfigTask(UiThreadPoster poster, BaseRunnable config) {
            this.poster = poster;
            this.config = config;
        }

        @Override
        public void run() {
            poster.runInUiContext(config);
        }
    }

    static class UiContextConfigTask extends BaseRunnable {
        private final UiThreadPoster poster;
        private final BaseRunnable config;

        UiContextConfigTask(UiThreadPoster poster, BaseRunnable config) {
            this.poster = poster;
            this.config = config;
        }

        @Override
        public void run() {
            poster.runOnBackground(config);
        }
    }

    static class ActivitySwitchTask extends BaseRunnable {
        private final UiThreadPoster poster;
        private final Activity activity;

        ActivitySwitchTask(UiThreadPoster poster, Activity activity) {
            this.poster = poster;
            this.activity = activity;
        }

        @Override
        public void run() {
            poster.switchActivity(activity);
        }
    }

    static class QueuedActivityTask extends BaseRunnable {
        private final ActivityTask task;
        private final Activity activity;

        QueuedActivityTask(UiThreadPoster poster, ActivityTask task, Activity activity) {
            this.task = task;
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                if (TaskMonitor.current != null) {
                    TaskMonitor.current.onTaskStart(task);
                }
                task.run(activity);
            } finally {
                if (TaskMonitor.current != null) {
                    TaskMonitor.current.onTaskEnd();
                }
            }
        }
    }
}
