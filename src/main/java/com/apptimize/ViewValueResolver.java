/*
 * Reads and writes values on one view through bindings that the registry finds by path. It shares
 * an overrides map that records the value each binding held before its first write, so getValue
 * reports that earlier value from then on.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

public class ViewValueResolver implements ValueLookup {

    private static final String TAG = ValueLookup.class.getSimpleName();
    private static final String[] MESSAGES = {decode(""), decode("")};

    private BindingRegistry binder;
    /**
     * Supplied by the constructor's caller, so entries saved here stay visible to whoever passed
     * the map in.
     */
    private Map<HookFactory<?, ?, ?>, Object> overrides;
    private View view;

    public ViewValueResolver(BindingRegistry binder, View view, Map<HookFactory<?, ?, ?>, Object> overrides) {
        this.binder = binder;
        this.view = view;
        this.overrides = overrides;
    }

    @Override
    public Object getValue(final String path) {
        HookFactory<?, ?, ?> hook = binder.find(view, path);
        if (hook == null) {
            // No binding for the path yields Boolean false, not null; failures while reading yield
            // null after logging.
            return false;
        }
        try {
            if (overrides.containsKey(hook)) {
                // After setValue, this is the value seen before the first write, for example 1
                // even after writes of 2 and 3.
                return overrides.get(hook);
            }
            return hook.getValue(view);
        } catch (JSONException e) {
            ApptimizeLogger.infoForced(TAG, String.format(MESSAGES[0], path, this.view), e);
            return null;
        } catch (ResolveException e) {
            ApptimizeLogger.infoForced(TAG, String.format(MESSAGES[1], path, this.view), e);
            return null;
        }
    }

    // Writes the JSON value of the binding at path, keeping the app's own value to give back later.
    public void setValue(final String path, final Object value) throws ResolveException, JSONException {
        HookFactory<?, ?, ?> hook = binder.find(view, path);
        if (hook == null) {
            throw new ResolveException(path);
        }
        Object current = hook.getValue(view);
        if (!overrides.containsKey(hook)) {
            // Only the first write saves a value, so later writes never replace the original.
            overrides.put(hook, current);
        }
        // Skips the write when the value is JSON-equal to what the view already holds.
        if (!JsonConverter.jsonEquals(current, value)) {
            hook.setValue(view, value);
        }
    }

    // Strings are stored XOR-masked and decoded when the class is loaded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 48;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 95;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

}
