package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a code-block test: the block named by the test's value in the current
 * results, or the baseline. What the block throws is handed back to be rethrown.
 */
class TestResolveTask extends BaseRunnable {
    final ApptimizeTestTask this$0;
    final AtomicReference val$value;

    TestResolveTask(ApptimizeTestTask task, AtomicReference value) {
        this.this$0 = task;
        this.val$value = value;
    }

    @Override
    public void run() {
        try {
            Method block = null;
            if (!Apptimize.d(this$0.testName) && Apptimize.checkStarted(this$0.testName)) {
                VariantValue value = Apptimize.g.getVariantStore().findValue(this$0.testName);
                if (value != null && value.getValue() instanceof String) {
                    block = findBlock((String) value.getValue());
                    if (block == null) {
                        ApptimizeLogger.warning(Apptimize.v, this$0.testName + ' ' + value.getValue());
                    }
                }
            }
            if (block == null) {
                this$0.test.baseline();
            } else {
                block.invoke(this$0.test);
            }
        } catch (InvocationTargetException e) {
            val$value.set(e.getCause() instanceof RuntimeException ? e.getCause() : new RuntimeException(e.getCause()));
        } catch (IllegalAccessException e) {
            val$value.set(new RuntimeException(e));
        } catch (RuntimeException e) {
            val$value.set(e);
        }
    }

    // The test's public no-argument method of that name.
    private Method findBlock(String name) {
        try {
            Method method = this$0.test.getClass().getMethod(name);
            // The app's test class may be one the SDK cannot reach otherwise (e.g. anonymous).
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
