/*
 * Registers reflection hooks for NumberPicker with a BindingRegistry. Each hook is created by
 * HookFactory with the STANDARD kind, a new ValueAdapter and a NumberPicker method found by
 * ReflectionUtils. The two calls differ only in the hook name and method name taken from STRINGS.
 */
package com.apptimize;

import android.widget.NumberPicker;

public class NumberPickerRules {

    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    // Strings are stored XOR-masked with a five-character key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        // The XOR constant repeats every five characters, chosen by index mod 5.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Add reflection rules for the android.widget.NumberPicker view.
     */
    @SuppressWarnings("unchecked")
    public static void apply(BindingRegistry registry) {
        // The raw Class type is why unchecked warnings are suppressed for this method.
        Class numberPickerClass = NumberPicker.class;

        // The first hook uses STRINGS[1] as its name and looks up the method named STRINGS[0] with
        // Integer.TYPE.
        registry.registerAndBind(HookFactory.create(
            STRINGS[1],
            HookFactory.STANDARD,
            new ValueAdapter(),
            ReflectionUtils.findMethod(numberPickerClass, Integer.TYPE, STRINGS[0])));

        // Same shape as the first hook, with STRINGS[3] as the hook name and STRINGS[2] as the
        // method name; each hook gets its own ValueAdapter.
        registry.registerAndBind(HookFactory.create(
            STRINGS[3],
            HookFactory.STANDARD,
            new ValueAdapter(),
            ReflectionUtils.findMethod(numberPickerClass, Integer.TYPE, STRINGS[2])));
    }
}
