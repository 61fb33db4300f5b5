package com.apptimize;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * Hands tasks to an executor.
 */
class ExecutorWrapper {
    private final Executor executor;

    ExecutorWrapper(Executor executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    // Runs the task on the executor and waits until it has run.
    public void runSync(Runnable task) {
        FutureTask<Void> future = new FutureTask<Void>(task, null);
        executor.execute(future);
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            ApptimizeLogger.error(ExecutorWrapper.class.getSimpleName(), String.valueOf(e.getCause()), e.getCause());
        }
    }
}
