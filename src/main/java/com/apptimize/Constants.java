/*
 * Identity converters: forType wraps a class in a Converter whose serialized and value forms are
 * the same type. Both conversions hand back their argument unchanged, and both class getters
 * report the given type.
 */
package com.apptimize;

/**
 * Converters for values that JSON holds as they are (Boolean, String, Integer...).
 */
final class Constants {
    private Constants() {
    }

    static <T> Converter<T, T> forType(Class<T> type) {
        return new Same<T>(type);
    }

    private static final class Same<T> implements Converter<T, T> {
        private final Class<T> type;

        Same(Class<T> type) {
            this.type = type;
        }

        @Override
        public T toSerialized(T value) {
            return value;
        }

        @Override
        public T fromSerialized(T serialized) {
            return serialized;
        }

        @Override
        public Class<T> serializedClass() {
            return type;
        }

        @Override
        public Class<T> valueClass() {
            return type;
        }
    }
}
