/*
 * Fills a table once that maps each Mode ordinal to a fixed number from 1 to 3; any mode not
 * listed keeps 0.
 */
package com.apptimize;

class ModeOrdinalMap {

	static final int[] ordinals = new int[Mode.values().length];

	static {
		try {
			ordinals[Mode.ACTIVE.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) { }
		try {
			ordinals[Mode.NONE.ordinal()] = 2;
		}
		catch(NoSuchFieldError e) { }
		try {
			ordinals[Mode.PASSIVE.ordinal()] = 3;
		}
		catch(NoSuchFieldError e) { }
	}

}
