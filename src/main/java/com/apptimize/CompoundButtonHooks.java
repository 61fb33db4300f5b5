/*
 * Registers one hook on a CompoundButton method that takes a boolean. The hook is bound through
 * the given registry, and both the hook's name and the method's name come from a static table
 * built once when the class loads.
 */
package com.apptimize;

import android.widget.CompoundButton;

public class CompoundButtonHooks {
	/**
	 * Both entries are built when the class loads; entry 0 names the hook and entry 1 names the
	 * CompoundButton method to look up.
	 */
	private static final String[] contents = { decode(""), decode("") };

	public static void registerCheckedHook(BindingRegistry registry){
		registry.registerAndBind(HookFactory.create(
			contents[0],
			HookFactory.DEFAULT,
			Constants.forType(Boolean.class),
			ReflectionUtils.findMethod(CompoundButton.class, Boolean.TYPE, contents[1])
		));
	}

	/**
	 * XORs each char with one of five keys chosen by index mod 5 (index 7 uses the case 2 key),
	 * then interns the result so equal names share one instance.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 86;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 125;
					break;
				default:
					key = 114;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
