package com.apptimize;

import java.util.Map;

/**
 * Gives the user attributes that each event carries, for the SDK's current state.
 */
interface UserKeyProvider {
    Map<String, Object> getUserKey(SdkState state);
}
