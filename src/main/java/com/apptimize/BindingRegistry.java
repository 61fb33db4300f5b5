package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A binding registry manages the bindings between object paths in code and view classes, as well
 * as generating a JSON-like structure describing a UI instance.
 */
public class BindingRegistry
{
    public static final String TAG = BindingRegistry.class.getSimpleName();
    private static final String[] strings;

    // Strings are stored XOR-masked and unmasked once at class load.
    static {
        String[] decoded = { "", "", "", "", "", "", "", "" };
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = decoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 86;
                        break;
                    case 1:
                        key = 67;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 39;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    private ViewBindingFactory listener;

    /**
     * Map of classname to fullPath to binding
     */
    private final Map<String, Map<String, HookFactory<?,?,?>>> registry = new HashMap<String, Map<String, HookFactory<?,?,?>>>();

    /** Warns when a Drawable or ViewWrapper binding is not excluded. */
    private static void warnIfUnsupported(final HookFactory<?,?,?> binding) {
        final Class type = binding.getValue().getType();
        if (Drawable.class.isAssignableFrom(type) ||
                ViewWrapper.class.isAssignableFrom(type)) {
            if (!ImageCache.isExcluded(binding.getFullPath())) {
                ApptimizeLogger.error(TAG, strings[6] + binding.getFullPath() + strings[5]);
            }
        }
    }


    /**
     * Register a binding
     * @param binding The {@code HookFactory} to be registered with the registry
     * @return The {@code HookFactory} that was registered, for method chaining
     */
    public HookFactory register(final HookFactory<?,?,?> binding) {
        final String name = binding.getSetter().getType().getName();
        warnIfUnsupported(binding);
        if (!registry.containsKey(name)) {
            registry.put(name, new HashMap<String, HookFactory<?,?,?>>());
        }
        registry.get(name).put(binding.getFullPath(), binding);

        return binding;
    }

    private void bindMethod(final HookFactory<?,?,?> binding, final Method method) {
        if (method == null) {
            ApptimizeLogger.debugQuiet(TAG, strings[1] + binding);
            return;
        }

        if (listener != null) {
            ApptimizeCore.addHook(method, new MethodCallback(listener, binding, method));
            binding.setMethod(method);
            return;
        }
        ApptimizeLogger.error(TAG, strings[0]);
    }

    public <S, T, V> HookFactory<S, T, V> registerAndBind(final HookFactory<S, T, V> binding) {
        register(binding);
        try {
            final Method method = binding.getSetter().getMethod();
            bindMethod(binding, method);
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.warning(TAG, strings[7] + binding.getFullPath(), e);
        }

        return binding;
    }

    public void attach(HookFactory<?,?,?> binding, Method method) {
        bindMethod(binding, method);
    }

    /**
     * Look up the binding matching {@code object} and {@code fullPath}, walking up
     * object's class hierarchy until one is found or we hit {@code Object}.
     *
     * @param object The object instance to find (based on its class)
     * @param fullPath The LHS fullPath of the method invocation for the binding
     * @return The binding for (object, fullPath) or null if not found.
     */
    public HookFactory<?,?,?> find(final Object object, final String fullPath) {
        return findInHierarchy(object.getClass(), fullPath);
    }

    private HookFactory<?,?,?> findInHierarchy(final Class<?> clazz, final String fullPath) {
        if (clazz == null) {
            return null;
        }

        final Map<String, HookFactory<?,?,?>> bindings = registry.get(clazz.getName());
        if (bindings != null && bindings.containsKey(fullPath)) {
            return bindings.get(fullPath);
        }

        return findInHierarchy(clazz.getSuperclass(), fullPath);
    }

    /**
     * Collect the UI bindings from {@code view} and its super class hierarchy.
     */
    public JSONArray collectFromView(View view) {
        final Class<?> clazz = view.getClass();

        final JSONArray array = new JSONArray();

        // Walk the view into super classes and get everything we might be interested in
        // for the type of the view passed in
        Class<?> currentClass = clazz;
        while (currentClass != null) {
            final Map<String, HookFactory<?,?,?>> bindings = registry.get(currentClass.getName());
            if (bindings != null) {
                for (final HookFactory<?,?,?> binding : bindings.values()) {
                    try {
                        JSONObject json = binding.toJson(view);
                        if (json == null) {
                            ApptimizeLogger.info(TAG, String.format(strings[2], binding.getFullPath(), view));
                            continue;
                        }
                        array.put(json);
                    } catch (JSONException e) {
                        ApptimizeLogger.info(TAG, String.format(strings[4], binding.getFullPath(), view), e);
                    } catch (ResolveException e) {
                        // Unsupported bindings are only logged when verbose.
                        if (e instanceof UnsupportedException && !DebugFlags.verbose) {
                            continue;
                        }
                        ApptimizeLogger.debug(TAG, String.format(strings[3], binding.getFullPath(), view), e);
                    }
                }
            }
            currentClass = currentClass.getSuperclass();
        }

        return array;
    }

    public void setListener(ViewBindingFactory listener) {
        this.listener = listener;
    }
}
