/*
 * Forwards tracking events to a class found by name at runtime and reached only through
 * reflection. The constructor resolves the class and two of its methods, setting ready only when
 * both exist; each track call, until one succeeds, takes an instance from the class's static
 * registry, gets a handle from it, and caches the handle's push method. trackWithProps sends the
 * property map to the instance, while trackWithArgs sends the joined arguments to the handle.
 */
package com.apptimize;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ReflectiveTracker implements Reporter {
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    private static final String logTag = ReflectiveTracker.class.getSimpleName();

    private Class<?> targetClass;

    private Method sendMethod;

    private Method versionMethod;

    /**
     * ready gates every track call; errorLogged makes the service lookup failure be logged at most
     * once per instance.
     */
    private boolean ready;
    private boolean errorLogged;

    private Object service;

    private Object serviceHandle;
    private Method pushMethod;

    // Restores a masked string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 122;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public ReflectiveTracker() {
        try {
            targetClass = Class.forName(strings[7]);
            sendMethod = targetClass.getDeclaredMethod(strings[6], String.class, Map.class);
            versionMethod = targetClass.getDeclaredMethod(strings[5]);

            ApptimizeLogger.infoForced(logTag, strings[2]);
        } catch (ClassNotFoundException exception) {
            ApptimizeLogger.infoForced(logTag, strings[4]);
        } catch (NoSuchMethodException exception) {
            ApptimizeLogger.errorForced(logTag, strings[3]);
        } finally {
            // Set in finally so ready is computed after either caught failure; a failed method
            // lookup leaves one or both methods null and ready false.
            ready = sendMethod != null && versionMethod != null;
            errorLogged = false;
        }
    }

    // Returns the first instance found in the target class's static registry, if any.
    private Object findService() throws Exception {
        final List<Object> services = new ArrayList<>();

        Field servicesField = targetClass.getDeclaredField(strings[14]);
        if (!servicesField.isAccessible()) {
            servicesField.setAccessible(true);
        }
        // The static field is read with a null target and cast unchecked to a map of maps; every
        // inner value is gathered and the first in the maps' iteration order is returned, or null
        // when all maps are empty.
        Map<String, Map<?, ?>> allServices = (Map<String, Map<?, ?>>) servicesField.get(null);
        for (Map<?, ?> serviceList : allServices.values()) {
            for (Object service : serviceList.values()) {
                services.add(service);
            }
        }

        return !services.isEmpty() ? services.get(0) : null;
    }

    private boolean ensureService() {
        // Once service is set, later calls return true at once without repeating the handle or
        // push method lookup.
        if (service != null) {
            return true;
        }
        String problem = null;
        try {
            service = findService();

            if (service != null) {
                serviceHandle = versionMethod.invoke(service);
                cachePushMethod(serviceHandle);
            }
            if (service == null) {
                problem = strings[11];
            }
        } catch (Exception e) {
            problem = e.getLocalizedMessage();
        }
        // problem holds a fixed message when the registry is empty, or the exception's message; if
        // that message is null or empty, nothing is logged and the result depends only on whether
        // service was set.
        if (!TextUtils.isEmpty(problem) && !errorLogged) {
            String error = String.format(strings[10], problem);
            ApptimizeLogger.errorForced(logTag, error);
            errorLogged = true;
        }
        return TextUtils.isEmpty(problem) && service != null;
    }

    private void cachePushMethod(Object serviceHandle) throws NoSuchMethodException {
        if (serviceHandle == null) {
            return;
        }

        // getDeclaredMethod finds only a method declared directly on the handle's runtime class,
        // taking a String and an Object.
        pushMethod = serviceHandle.getClass().getDeclaredMethod(strings[1], new Class<?>[]{String.class, Object.class});
    }

    /**
     * Reports only whether the class and both methods were found, not whether a service instance
     * is available yet.
     */
    @Override
    public boolean isEnabled() {
        return ready;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public void trackWithProps(String eventName, Map<String, String> info) {
        if (!ready) {
            return;
        }
        if (!ensureService()) {
            return;
        }

        // Only access and invocation errors are caught and logged; other reflection failures, such
        // as a mismatched argument type, propagate to the caller.
        try {
            sendMethod.invoke(service, eventName, info);
        } catch (IllegalAccessException e) {
            ApptimizeLogger.errorForced(logTag, strings[8]);
        } catch (InvocationTargetException e) {
            ApptimizeLogger.errorForced(logTag, strings[9]);
        }
    }

    @Override
    public void trackWithArgs(String eventName, String[] args) {
        if (!ready) {
            return;
        }
        if (!ensureService() || pushMethod == null) {
            return;
        }

        try {
            // Arrays.toString joins the arguments, so {"a", "b"} is sent as "[a, b]" and a null
            // array as "null".
            pushMethod.invoke(serviceHandle, eventName, Arrays.toString(args));
        } catch (IllegalAccessException e) {
            ApptimizeLogger.errorForced(logTag, strings[13]);
        } catch (InvocationTargetException e) {
            ApptimizeLogger.errorForced(logTag, strings[12]);
        }
    }
}
