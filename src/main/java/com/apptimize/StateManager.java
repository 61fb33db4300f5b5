/*
 * Settles the SDK state once at startup and answers queries about it through static methods.
 * initialize first loads a cached state, either a Config override or a number read from a file,
 * then chooses the effective state from the cached state, the configured one, the rollout
 * feature's preferences and UUID-based rollout buckets. After a valid UUID key, a result still
 * NONE becomes DISABLED. Until initialize runs, state stays NONE.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class StateManager {

	private static SdkState state;
	private static SdkState cachedState;
	private static final String strings[];
	private static final String tag;

	public static void initialize(Context context, SdkState configured, String appKey, RolloutFeature rolloutFeature)
	{
		state = configured;

		loadState(context);
		UUID appUUID;
		try
		{
			appUUID = UUID.fromString(appKey);
		}
		catch(Exception ex)
		{
			// A key that is not a UUID leaves state at the configured value, possibly NONE, and
			// skips the DISABLED fallback and the log.
			return;
		}
		// With rollout skipped, the order is cached state, then the enabled preference, then
		// configured. Otherwise it is cached, configured, then the bucket checks.
		if(rolloutFeature.skipsRollout())
		{
			if(cachedState != SdkState.NONE)
				state = cachedState;
			else if(rolloutFeature.prefersEnabled())
				state = SdkState.ENABLED;
			else
				state = configured;
		}
		else if(cachedState != SdkState.NONE)
		{
			state = cachedState;
		}
		else if(configured != SdkState.NONE)
		{
			state = configured;
		}
		else if(rolloutFeature.prefersEnabled())
		{
			// Example: a bucket of 0.3 with an ENABLED fraction of 0.5 gives ENABLED, which
			// becomes RUNNING only if 0.3 is also below RUNNING's fraction.
			state = isInRollout(appUUID, SdkState.ENABLED) ? SdkState.ENABLED : SdkState.EXCLUDED;
			if(state == SdkState.ENABLED && isInRollout(appUUID, SdkState.RUNNING))
				state = SdkState.RUNNING;
		}
		else if(isInRollout(appUUID, SdkState.SUSPENDED))
		{
			state = SdkState.SUSPENDED;
		}
		else if(isInRollout(appUUID, SdkState.RUNNING))
		{
			state = SdkState.RUNNING;
		}
		if(state == SdkState.NONE)
			state = SdkState.DISABLED;

		ApptimizeLogger.debugQuiet(tag, (new StringBuilder(strings[0])).append(state.getValue()).toString());
	}

	public static int getStateValue()
	{
		return state.getValue();
	}

	public static boolean isEnabled()
	{
		return state == SdkState.ENABLED || isRunning();
	}

	public static boolean isSuspended()
	{
		return state == SdkState.SUSPENDED;
	}

	public static boolean isRunning()
	{
		return state == SdkState.RUNNING;
	}

	private static boolean isInRollout(UUID appUUID, SdkState candidate)
	{
		// A cached state equal to the candidate counts as in the rollout whatever the bucket.
		if(cachedState == candidate)
			return true;
		// Maps the low 28 bits of the UUID onto [0, 1]
		double bucket = appUUID.getLeastSignificantBits() & 0xfffffffL;
		// Example: low bits of 0x8000000 give about 0.5, so the check passes only when the
		// candidate's fraction exceeds that.
		return bucket / 268435455D < candidate.getFraction();
	}

	private static void loadState(Context context)
	{
		if(Config.stateOverride != SdkState.NONE)
		{
			cachedState = Config.stateOverride;
			ApptimizeLogger.debugQuiet(tag, (new StringBuilder(strings[4])).append(cachedState.getValue()).toString());
			return;
		}
		cachedState = SdkState.NONE;
		long lastUsedState = cachedState.getValue();
		String storedValue = Utils.readFirstToken(new File(strings[5], strings[1]));
		// A null token leaves lastUsedState at NONE's value.
		if(storedValue != null)
			try
			{
				lastUsedState = Long.parseLong(storedValue);
			}
			catch(Exception ex)
			{
				// A token that is not a number is logged, and the value stays NONE's.
				ApptimizeLogger.error(tag, (new StringBuilder(strings[3])).append(storedValue).toString(), ex);
			}
		SdkState states[] = SdkState.values();
		int i = states.length;
		// Linear scan for the state whose value matches; with no match, cachedState stays NONE.
		for(int l = 0; l < i; l++)
		{
			SdkState candidate = states[l];
			if(candidate.getValue() == lastUsedState)
			{
				cachedState = candidate;
				break;
			}
		}

		if(storedValue != null)
			ApptimizeLogger.debugQuiet(tag, (new StringBuilder(strings[2])).append(cachedState.getValue()).toString());
	}

	static 
	{
		// Decodes the XOR-obfuscated strings
		String encoded[] = { "", "", "", "", "", "" };
		String decoded[] = new String[encoded.length];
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
					c1 = (char) 13;
					break;

				case 1:
					c1 = (char) 110;
					break;

				case 2:
					c1 = (char) 5;
					break;

				case 3:
					c1 = (char) 56;
					break;

				default:
					c1 = (char) 87;
					break;

				}
				ac[l] = (char)(ac[l] ^ c1);
				l++;
			} while(l < ac.length);
			decoded[n] = (new String(ac)).intern();
		}
		strings = decoded;
		tag = StateManager.class.getSimpleName();
		// Both start as NONE, so isEnabled, isRunning and isSuspended return false before
		// initialize.
		state = SdkState.NONE;
		cachedState = SdkState.NONE;
	}
}
