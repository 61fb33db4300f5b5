/*
 * Two-entry map describing a failed value: one entry holds the slot holder's handler description
 * and the other the JSON exception message. Both keys come from strings built once in the static
 * block, and the scheduler, holder and exception stay reachable as fields.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

class ErrorInfoMap extends HashMap<String, Object> {

	private static final String[] strings;

	static 
	{
		// Decodes the XOR-obfuscated strings
		String encoded[] = { "", "" };
		String decoded[] = new String[encoded.length];
		// Each character is XORed with a key that cycles through five values by position (l % 5),
		// and each result is interned; the length check keeps the do-while off empty arrays.
		for(int n = 0; n < encoded.length; n++)
		{
			char ac[] = encoded[n].toCharArray();
			int l = 0;
			if (ac.length > 0) do
			{
				char c1;
				switch(l % 5)
				{
				case 0:
					c1 = (char) 86;
					break;

				case 1:
					c1 = (char) 9;
					break;

				case 2:
					c1 = (char) 119;
					break;

				case 3:
					c1 = (char) 42;
					break;

				default:
					c1 = (char) 59;
					break;

				}
				ac[l] = (char)(ac[l] ^ c1);
				l++;
			} while(l < ac.length);
			decoded[n] = (new String(ac)).intern();
		}
		strings = decoded;
	}

	final Scheduler scheduler;
	final SlotHolder valueInfo;
	final JSONException error;

	ErrorInfoMap(Scheduler scheduler, SlotHolder valueInfo, JSONException error) {
		this.scheduler = scheduler;
		this.valueInfo = valueInfo;
		this.error = error;
		// valueInfo and error are dereferenced here, so a null for either throws
		// NullPointerException from the constructor.
		put(strings[0], valueInfo.handler.describe());
		put(strings[1], error.getMessage());
	}
}
