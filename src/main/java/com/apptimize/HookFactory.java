package com.apptimize;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A binding: one property of a view class, the hooked setter through which app code sets it, and the converter
 * between its value and the value's JSON form. It reads the property of a view and writes it back.
 */
public class HookFactory<S, T, V> {
    // How the getter is named from the setter: setX -> isX or getX.
    public enum Getter { IS, GET }

    public static final Getter DEFAULT = Getter.IS;
    public static final Getter STANDARD = Getter.GET;

    private static final String[] keys = {"", ""};

    private final String fullPath;
    private final Getter mode;
    private final Converter<S, T> converter;
    private final PropertyAccessor<T, V> accessor;
    private final MethodRef<V> setter;
    private Method method;

    private HookFactory(String fullPath, Getter mode, Converter<S, T> converter, PropertyAccessor<T, V> accessor, MethodRef<V> setter) {
        this.fullPath = fullPath;
        this.mode = mode;
        this.converter = converter;
        this.accessor = accessor;
        this.setter = setter;
    }

    public static <S, T, V> HookFactory<S, T, V> create(String fullPath, Getter mode, Converter<S, T> converter, MethodRef<V> setter) {
        return new HookFactory<S, T, V>(fullPath, mode, converter, null, setter);
    }

    // A binding whose property is read and written by accessor; setter is still the method that app code calls.
    public static <S, T, V> HookFactory<S, T, V> create(String fullPath, PropertyAccessor<T, V> accessor, Converter<S, T> converter, MethodRef<V> setter) {
        return new HookFactory<S, T, V>(fullPath, null, converter, accessor, setter);
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getName() {
        return setter.getType().getSimpleName() + "." + setter.getName();
    }

    public MethodRef<V> getSetter() {
        return setter;
    }

    public ValueType getValue() {
        return new ValueType(converter.valueClass());
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public List<Method> getMethods() {
        List<Method> methods = new ArrayList<Method>();
        if (method != null) {
            methods.add(method);
        }
        return methods;
    }

    public JSONObject toJson(View view) throws JSONException, ResolveException {
        JSONObject json = new JSONObject();
        json.put(keys[0], fullPath);
        json.put(keys[1], getValue(view));
        return json;
    }

    // The JSON form of the property's value on view.
    @SuppressWarnings("unchecked")
    public Object getValue(Object view) throws JSONException, ResolveException {
        V target = setter.getType().cast(view);
        T value;
        if (accessor != null) {
            value = accessor.get(target);
        } else {
            String name = setter.getName().startsWith("set") ? setter.getName().substring(3) : setter.getName();
            try {
                Method getter = setter.getType().getMethod((mode == Getter.IS ? "is" : "get") + name);
                value = (T) getter.invoke(target);
            } catch (NoSuchMethodException e) {
                throw new UnsupportedException(getName(), e);
            } catch (IllegalAccessException e) {
                throw new ResolveException(getName(), e);
            } catch (InvocationTargetException e) {
                throw new ResolveException(getName(), e.getCause());
            }
        }
        return value == null ? JSONObject.NULL : converter.toSerialized(value);
    }

    // Sets the property of view to the value of the JSON form serialized.
    public void setValue(Object view, Object serialized) throws ResolveException {
        V target = setter.getType().cast(view);
        T value = null;
        if (serialized != null && serialized != JSONObject.NULL) {
            if (!converter.serializedClass().isInstance(serialized)) {
                throw new BindingException(getName() + ": " + serialized);
            }
            try {
                value = converter.fromSerialized(converter.serializedClass().cast(serialized));
            } catch (RuntimeException e) {
                throw new ResolveException(getName(), e);
            }
        }
        if (accessor != null) {
            accessor.set(target, value);
            return;
        }
        try {
            setter.getMethod().invoke(target, value);
        } catch (NoSuchMethodException e) {
            throw new UnsupportedException(getName(), e);
        } catch (IllegalAccessException e) {
            throw new ResolveException(getName(), e);
        } catch (InvocationTargetException e) {
            throw new ResolveException(getName(), e.getCause());
        }
    }

    @Override
    public String toString() {
        return fullPath + " " + getName();
    }

    // The class of a binding's value.
    public static final class ValueType {
        private final Class<?> type;

        ValueType(Class<?> type) {
            this.type = type;
        }

        public Class<?> getType() {
            return type;
        }
    }
}
