/*
 * Runs device pairing with the dashboard. The constructor works out from options, property
 * overrides and stored preferences whether pairing starts active, is skipped, or begins by loading
 * a stored token and submitting a PairingTask on a shared scheduler. waitForPairing blocks on that
 * task and marks pairing active when fetchRequested is set. notifyListener passes the combined
 * active-and-enabled state to a DashboardClient. Static helpers write, read and extend an expiring
 * token in PreferenceStore. State sits in atomic fields that are shared with the PairingTask,
 * which receives this manager.
 */
package com.apptimize;

import android.content.Context;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ApptimizeManager {

    /**
     * Checked by waitForPairing after the task finishes; when true, pairing becomes active and the
     * prompt is disabled.
     */
    final AtomicBoolean fetchRequested = new AtomicBoolean(false);
    /**
     * Once true, refreshPairing submits nothing and startPairing does nothing.
     */
    final AtomicBoolean pairingActive = new AtomicBoolean(false);
    final ConnectionManager connectionManager;
    final String appKey;
    final Context appContext;
    final String appId;
    final String appVersion;
    /**
     * Holds the last submitted pairing task so refreshPairing can avoid starting a second one
     * while it runs and waitForPairing can block on it.
     */
    private final AtomicReference<Future<?>> fetchFuture = new AtomicReference<>(null);
    private final boolean devicePairingEnabled;

    /**
     * Last token read by refreshPairing; null when none was stored or it had expired.
     */
    final AtomicReference<String> token = new AtomicReference<>(null);

    private final AtomicReference<DashboardClient> listener = new AtomicReference<>(null);

    public static final String TAG = ApptimizeManager.class.getSimpleName();

    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    // Strings are stored XOR-masked with a five-character key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        // The mask cycles by index mod 5, so characters 0 and 5 share a constant; the result is
        // interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Create an ApptimizeManager.
     */
    public ApptimizeManager(
        Context context,
        LifecycleManager lifecycle,
        String appVersion,
        String appId,
        String appKey,
        ConnectionManager connectionManager,
        ApptimizeOptions options,
        Properties properties
    ) {
        this.connectionManager = connectionManager;
        this.appKey = appKey;
        this.appContext = context;
        this.appId = appId;
        this.appVersion = appVersion;

        // property override for device pairing
        Boolean packageOverride = PropertyOverrides.getDevicePairingOverride(properties);
        // if there's an override, use that, else use the option value
        devicePairingEnabled = (packageOverride != null) ? packageOverride : options.isDevicePairingEnabled();

        // Returns with pairingActive still false and no task submitted when pairing is off, or
        // when the app is debuggable and developer mode is disabled.
        if (!devicePairingEnabled || (ThreadUtil.isDebuggable(context, lifecycle) && options.isDeveloperModeDisabled())) {
            return;
        }

        boolean skipPairing = shouldSkipPairing(context, properties, lifecycle);
        if (skipPairing) {
            // When pairing is skipped entirely setup for pairing as if it were an
            // active session already.
            pairingActive.set(true);
        } else {
            refreshPairing();
        }
    }

    /**
     * Any one of four conditions skips pairing: the bypass property, a debuggable app, or either
     * of two stored preference flags. The debuggable check is reached only when developer mode was
     * not disabled, because the constructor returns earlier otherwise.
     */
    private boolean shouldSkipPairing(Context context, Properties properties, LifecycleManager lifecycle) {
        if (PropertyOverrides.isPairingBypassed(properties)) {
            return true;
        }
        if (ThreadUtil.isDebuggable(context, lifecycle)) {
            return true;
        }
        if (PreferenceStore.getInstance().getBoolean(context, STRINGS[3], false)) {
            return true;
        }
        return PreferenceStore.getInstance().getBoolean(context, STRINGS[2], false);
    }

    @SuppressWarnings("unused")
    public ApptimizeManager(
        Context context,
        LifecycleManager lifecycle,
        String appVersion,
        String appId,
        String appKey,
        ConnectionManager connectionManager,
        boolean pairingOverride,
        boolean devicePairingEnabled
    ) {
        this.connectionManager = connectionManager;
        this.appKey = appKey;
        this.appContext = context;
        this.appId = appId;
        this.appVersion = appVersion;
        // Takes the active state straight from the argument; this constructor reads no token and
        // submits no task.
        pairingActive.set(pairingOverride);
        this.devicePairingEnabled = devicePairingEnabled;
    }

    /**
     * Refresh pairing state.
     *
     * This reads the stored token and, if a valid token is found and no
     * pairing task is running, submits a new pairing task.
     */
    private void refreshPairing() {
        // The token is refreshed before the early returns, so hasPairing reflects the stored token
        // even when no task is started.
        this.token.set(getStoredToken(this.appContext));

        Future<?> future = fetchFuture.get();

        if (pairingActive.get()) return;
        if (token.get() == null) return;
        if (appKey == null) return;

        // Skips the submit while an earlier task is still running; a finished or never-started
        // task allows a new one.
        if (future != null && !future.isDone()) return;


        fetchFuture.set(SharedExecutors.scheduler.submit(new PairingTask(this)));
    }

    /** Returns true if pairing is active or a stored token is valid. */
    public boolean hasPairing() {
        return pairingActive.get() || token.get() != null;
    }

    /**
     * Returns the current pairingActive at once when no task is pending. Otherwise it blocks until
     * the task completes and logs failures instead of throwing them. It then clears the future so
     * later calls do not wait again.
     */
    public boolean waitForPairing() {

        Future<?> future = fetchFuture.get();

        if (future != null) {
            try {
                future.get();
            } catch (InterruptedException e) {
                ApptimizeLogger.error(TAG, STRINGS[11], e);
            } catch (ExecutionException e) {
                ApptimizeLogger.error(TAG, STRINGS[12], e);
            }

            fetchFuture.set(null);

            if (fetchRequested.get()) {
                pairingActive.set(true);
                disablePairingPrompt(appContext);
            } else {
                ApptimizeLogger.info(TAG, STRINGS[13] + token.get());
            }
        }

        return pairingActive.get();
    }


    public boolean isDevicePairingEnabled() {
        return devicePairingEnabled;
    }

    public static void disablePairingPrompt(Context context) {
        PreferenceStore.getInstance().putBoolean(context, STRINGS[0], true);
        ApptimizeLogger.debug(TAG, STRINGS[1]);
    }


    public void startPairing(final ComponentFactory factory) {
        if (factory == null) {
            return;
        }

        // Only when pairing is enabled and not yet active is the factory registered with a
        // ClipThrottle and given a PairingCallback bound to this manager.
        if (devicePairingEnabled && !pairingActive.get()) {
            ClipThrottle throttle = new ClipThrottle(appContext);
            throttle.register(factory);

            PairingCallback cb = new PairingCallback(this, null);

            factory.create(cb);
        }
    }

    public void setListener(DashboardClient tracker) {
        listener.set(tracker);
    }

    void notifyListener() {
        if (listener.get() != null) {
            // Uploads are allowed only when pairing is both active and enabled; with no listener
            // set, nothing happens.
            listener.get().setUploadAllowed(pairingActive.get() && devicePairingEnabled);
        }
    }

    /**
     * Generate a device-pairing token.
     *
     * Generates a random token which expires after 1 hour and
     * stores it together with its expiry time.
     */
    public static String generateToken(Context context) {
        // 3,600,000 ms is 60 minutes, so a token made at 10:00 expires at 11:00.
        Date date = new Date(new Date().getTime() + 3600000L);

        SecureRandom random = new SecureRandom();
        // nextInt(0xFFFF) yields 0 to 65534, so two such values are formatted by the STRINGS[10]
        // pattern.
        String token = String.format(STRINGS[10],
            random.nextInt(0xFFFF),
            random.nextInt(0xFFFF));

        PreferenceStore.getInstance().putString(context, STRINGS[9], token);
        PreferenceStore.getInstance().putDate(context, STRINGS[8], date);
        PreferenceStore.getInstance().putBoolean(context, STRINGS[7], false);

        return token;
    }

    /**
     * Read the stored token, checking that it is within the date range
     * permitted for it to be valid.
     */
    public static String getStoredToken(Context context) {
        String token = PreferenceStore.getInstance().getString(context, STRINGS[5], (String)null);
        Date expiry = PreferenceStore.getInstance().getDate(context, STRINGS[4], (Date)null);

        // A token counts as valid only when both entries exist and the expiry is not before now;
        // an expiry equal to the current instant is still valid.
        if (token != null && expiry != null && !expiry.before(new Date()))
            return token;

        return null;
    }

    /**
     * Extends the expiry to one hour from now only if a valid token exists; otherwise it returns
     * null and writes nothing.
     */
    public static String renewStoredToken(Context context) {
        String res = getStoredToken(context);
        if (res == null) return null;

        Date date = new Date(new Date().getTime() + 3600000L);

        PreferenceStore.getInstance().putDate(context, STRINGS[6], date);

        return res;
    }

    /**
     * Re-runs refreshPairing, so every guard applies again: active pairing, missing token or app
     * key, or a running task all prevent a new submit.
     */
    final void retryPairing() {
        refreshPairing();
    }
}
