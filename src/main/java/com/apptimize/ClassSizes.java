/*
 * Holds five int sizes as an immutable value: shallow instance size, header size, array header
 * size, reference size and a computed array overhead. fromReflection fills the first four by
 * looking up, on the given class, the fields named in fieldNames and reading each one through the
 * supplied Method, while the overhead is passed in as given. NONE uses -1 in all five slots, and
 * ofIndex uses -1 in the four reflected slots.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class ClassSizes {
    public static final ClassSizes NONE =
        new ClassSizes(-1, -1, -1, -1, -1);

    /**
     * Filled once by the static block below. fromReflection reads the entries in the order 0, 3,
     * 2, 1 for the shallow, header, array header and reference sizes.
     */
    private static final String[] fieldNames;

    static {
        String[] names = new String[4];
        names[0] = decode("");
        names[1] = decode("");
        names[2] = decode("");
        names[3] = decode("");
        fieldNames = names;
    }

    public final int shallowInstanceSize;
    public final int headerSize;
    public final int arrayHeaderSize;
    public final int reference;
    public final int computedArrayOverhead;

    public ClassSizes(final int shallowInstanceSize,
                 final int headerSize,
                 final int arrayHeaderSize,
                 final int reference,
                 final int computedArrayOverhead) {
        this.shallowInstanceSize = shallowInstanceSize;
        this.headerSize = headerSize;
        this.arrayHeaderSize = arrayHeaderSize;
        this.reference = reference;
        this.computedArrayOverhead = computedArrayOverhead;
    }

    /**
     * Any Throwable from the lookups, the invoke calls or the int casts is rethrown unchanged
     * rather than wrapped; a null or non-Integer result fails at the cast.
     */
    public static ClassSizes fromReflection(Class<?> classesInstance, Method sizeOf, int computedArrayOverhead) {
        try {
            Field shallowSizeField = ReflectionHelper.findField(classesInstance,
                               fieldNames[0]);
            Field headerSizeField = ReflectionHelper.findField(classesInstance,
                               fieldNames[3]);
            Field arrayHeaderSizeField = ReflectionHelper.findField(classesInstance,
                               fieldNames[2]);
            Field referenceField = ReflectionHelper.findField(classesInstance,
                               fieldNames[1]);
            return new ClassSizes((int) sizeOf.invoke(shallowSizeField), (int) sizeOf.invoke(headerSizeField), (int) sizeOf.invoke(arrayHeaderSizeField), (int) sizeOf.invoke(referenceField), computedArrayOverhead);
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword here only gives the compiler a
            // terminating statement on this path.
            throw sneakyThrow(thrown);
        }
    }

    public static ClassSizes ofIndex(int computedArrayOverhead) {
        return new ClassSizes(-1, -1, -1, -1, computedArrayOverhead);
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so checked exceptions escape without
        // being declared.
        throw (T) thrown;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // Each char is XORed with a key chosen by its index modulo 5, so the keys repeat every
        // five chars and index 7 uses the same key as index 2. Because XOR is its own inverse,
        // decoding the output again returns the input; intern hands back the pooled copy.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
