package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a code-block test: the block named by the test's value in the current
 * results, or the baseline. What the block throws is handed back to be rethrown.
 */
class TestResolveTask extends BaseRunnable {
    final ApptimizeTestTask task;
    final AtomicReference thrown;

    TestResolveTask(ApptimizeTestTask task, AtomicReference value) {
        this.task = task;
        this.thrown = value;
    }

    @Override
    public void run() {
        try {
            Method block = null;
            if (!Apptimize.isDisabled(task.testName) && Apptimize.checkStarted(task.testName)) {
                VariantValue value = Apptimize.instance.getVariantStore().findValue(task.testName);
                if (value != null && value.getValue() instanceof String) {
                    block = findBlock((String) value.getValue());
                    if (block == null) {
                        ApptimizeLogger.warning(Apptimize.TAG, task.testName + ' ' + value.getValue());
                    }
                }
            }
            if (block == null) {
                task.test.baseline();
            } else {
                block.invoke(task.test);
            }
        } catch (InvocationTargetException e) {
            thrown.set(e.getCause() instanceof RuntimeException ? e.getCause() : new RuntimeException(e.getCause()));
        } catch (IllegalAccessException e) {
            thrown.set(new RuntimeException(e));
        } catch (RuntimeException e) {
            thrown.set(e);
        }
    }

    // The test's public no-argument method of that name.
    private Method findBlock(String name) {
        try {
            Method method = task.test.getClass().getMethod(name);
            // The app's test class may be one the SDK cannot reach otherwise (e.g. anonymous).
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
