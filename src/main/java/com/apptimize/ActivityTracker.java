/*
 * Holds at most one current Activity and a first-in, first-out queue of ActivityTasks. Every
 * method is synchronized on the tracker, so setting, clearing and dequeuing from different threads
 * all see one consistent state.
 */
package com.apptimize;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Tracks the current Activity and queues tasks that are handed out only for that Activity.
 */
class ActivityTracker
{

    private final Queue<ActivityTask> pendingQueue;
    ActivityTracker(final UiThreadPoster poster)
    {
        super();
        this.poster = poster;
        pendingQueue = new LinkedList<ActivityTask>();
    }

    //the current activity
    private Activity currentActivity;
    final UiThreadPoster poster;

    synchronized public void setActivity(final Activity activity)
    {
        this.currentActivity = activity;
    }

    synchronized public void clearActivity(final Activity activity)
    {
        // Compared by reference, so a late clear from an older Activity leaves a newer current one
        // in place.
        if (activity == this.currentActivity) this.currentActivity = null;
    }

    synchronized public void enqueue(final ActivityTask task)
    {
        this.pendingQueue.add(task);
    }

    synchronized public ActivityTask dequeueFor(final Activity forActivity)
    {
        // A non-current Activity gets null, and the head task stays queued for the current one.
        if ((!pendingQueue.isEmpty()) && (forActivity == this.currentActivity))
        {
            return pendingQueue.remove();
        }
        return null;
    }

    synchronized public Activity getActivity()
    {
        return currentActivity;
    }
}
