package com.apptimize;

import android.app.Activity;
import android.view.View;

public class UiThreadPoster {
    static final String TAG = UiThreadPoster.class.getSimpleName();
    private static final String[] strings = {"6.T,Le>e\u0013", "yH\u0019\u001b\u000eBpqo\r", "g\n3ms|", ")m,g qP3B+0\u00197\u001c*k553", "/'UU#t\u000e0\u0016_\\<?qCS(Rt.q.FU?#x\\\u00162", "=f[", "E{E$?41v*y\u007fSuv<Q|)\u0006K\u001c\u001aI`I^_n", "5}vy\u0010Nbp\u007f\"T5LZM"};
    private final ActivityTracker activityTracker;
    private Activity currentActivity;
    private final ExecutorWrapper executor;
    private boolean running;
    Thread uiThread;

    public void onResume(Activity activity) {
        this.activityTracker.setActivity(activity);
        refreshActivity();
    }

    public void onPause(Activity activity) {
        this.activityTracker.clearActivity(activity);
    }

    public void postToView(View view, BaseRunnable task) {
        if (ThreadUtil.isMainThread()) {
            runInUiContext(task);
            return;
        }
        view.post(wrapRunnable(task));
    }

    public void postToViewAsync(View view, BaseRunnable task) {
        view.post(wrapRunnable(task));
    }

    private BaseRunnable wrapRunnable(BaseRunnable task) {
        return new PostedTask(this, task);
    }

    public synchronized void runInUiContext(BaseRunnable task) {
        Thread previousThread = this.uiThread;
        this.uiThread = Thread.currentThread();
        boolean wasRunning = this.running;
        this.running = true;
        try {
            SafeRunner.run(TAG, task);
        } finally {
            this.uiThread = previousThread;
            this.running = wasRunning;
        }
    }

    public void runOnBackground(BaseRunnable task) {
        runOnUi(new ExecutorTask(this, task));
    }

    public void runOnUi(BaseRunnable task) {
        this.executor.execute(task);
    }

    public void runLater(BaseRunnable task) {
        runInUiContext(new DeferredTask(this, task));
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
            return;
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
        if (this.activityTracker.getActivity() != activity) {
            ApptimizeLogger.debug(TAG, strings[0]);
            return;
        }
        Thread previousThread = this.uiThread;
        this.uiThread = Thread.currentThread();
        boolean wasRunning = this.running;
        this.running = true;
        Activity previousActivity = this.currentActivity;
        this.currentActivity = activity;
        try {
            ActivityTask task = this.activityTracker.dequeueFor(activity);
            do {
                if (task == null) {
                    return;
                }
                SafeRunner.run(TAG, new QueuedActivityTask(this, task, activity));
                task = this.activityTracker.dequeueFor(activity);
            } while (true);
        } finally {
            this.uiThread = previousThread;
            this.running = wasRunning;
            this.currentActivity = previousActivity;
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
        this.executor = new ExecutorWrapper(ExecutorTargets.defaultTarget);
        this.uiThread = null;
        this.running = false;
        this.currentActivity = null;
    }

    static class PostedTask extends BaseRunnable {
        private final UiThreadPoster poster;
        private final BaseRunnable task;

        PostedTask(UiThreadPoster poster, BaseRunnable task) {
            this.poster = poster;
            this.task = task;
        }

        @Override
        public void run() {
            poster.runInUiContext(task);
        }
    }

    static class ExecutorTask extends BaseRunnable {
        private final UiThreadPoster poster;
        private final BaseRunnable task;

        ExecutorTask(UiThreadPoster poster, BaseRunnable task) {
            this.poster = poster;
            this.task = task;
        }

        @Override
        public void run() {
            poster.runInUiContext(task);
        }
    }

    static class DeferredTask extends BaseRunnable {
        private final UiThreadPoster poster;
        private final BaseRunnable task;

        DeferredTask(UiThreadPoster poster, BaseRunnable task) {
            this.poster = poster;
            this.task = task;
        }

        @Override
        public void run() {
            poster.runOnBackground(task);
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
