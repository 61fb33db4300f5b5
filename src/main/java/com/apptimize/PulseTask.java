/*
 * Timer task that logs the shared pulse counter and active flag on every run. When Config enables
 * pulses and EventLogger is active, it increments EventLogger.lastSendTime, and the run on which
 * the counter reaches PULSE_COUNT flushes EventLogger's pending events.
 */
package com.apptimize;

import android.util.Log;

import java.util.TimerTask;

final class PulseTask extends TimerTask {

	private static final String strings[];
	private static final long PULSE_COUNT = 2L;

	static {
		// Decodes the XOR-obfuscated strings
		String encoded[] = { "", "", "" };
		String decoded[] = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char ac[] = encoded[n].toCharArray();
			int l = 0;
			if (ac.length > 0) do {
				char c;
				switch (l % 5) {
				case 0:
					c = (char) 22;
					break;

				case 1:
					c = (char) 73;
					break;

				case 2:
					c = (char) 94;
					break;

				case 3:
					c = (char) 2;
					break;

				default:
					c = (char) 62;
					break;

				}
				ac[l] = (char)(ac[l] ^ c);
				l++;
			} while (l < ac.length);
			decoded[n] = (new String(ac)).intern();
		}
		strings = decoded;
	}

	@Override
	public void run() {
		Log.i(EventLogger.TAG, (new StringBuilder(strings[2])).append(EventLogger.lastSendTime).append(strings[1]).append(EventLogger.active).toString());
		if(!Config.pulseEnabled)
			return;
		if(EventLogger.active)
		{
			// Pre-increment: from 0, the second active run makes the counter 2 and flushes.
			if(++EventLogger.lastSendTime == PULSE_COUNT)
			{
				EventLogger.flushPending();
				// Whatever flushPending leaves, the counter is set back to 2, so the next active
				// run makes it 3 and does not flush unless other code lowers it.
				EventLogger.lastSendTime = PULSE_COUNT;
				Log.i(EventLogger.TAG, (new StringBuilder(strings[0])).append(EventLogger.lastSendTime).toString());
			}
		}
	}

}
