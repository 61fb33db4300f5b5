/*
 * Decides at startup whether the SDK on this device is enabled, blocked or neither, and records
 * why. The constructor finds the current process name. It then loads two timestamped configs from
 * storage and reads a one-token identity from a cache file. It compares all of this with label
 * sets kept in PreferenceStore to set blocked, whitelisted and enabled. Later, applyJsonConfig can
 * switch the SDK on from a server response, log prefixes output with the current state, and
 * flushStats turns the loaded state into recorder events. All preference reads and writes go
 * through the synchronized loadStringSet and saveString pair.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopCheck {
    /**
     * Set to the class's simple name at the end of the static block, after the string table is
     * built.
     */
    private static final String logTag;
    private final Context appContext;
    /**
     * True when the current label appears in the stored blocked-label set; fixed at construction
     * and read by isActive and flushStats.
     */
    private final boolean blocked;
    private final boolean testMode;
    /**
     * Null on the two early-return constructor paths, so readFile, writeToCache and deleteCache
     * need the full constructor path to have run.
     */
    private final File cacheFile;
    /**
     * Stays empty unless the pid lookup succeeds; the empty value selects the non-process variants
     * of every storage key and file name.
     */
    private String processName;
    /**
     * Guarded by this in the getter, the setter and applyJsonConfig; the constructor writes it
     * without locking, before the object is shared.
     */
    private boolean enabled;
    /**
     * Identity read from the cache file or chosen by the constructor's config checks; a non-null
     * value is reported by log and flushStats.
     */
    private String storedId;
    private boolean whitelisted;
    /**
     * Package-visible so other classes in this package can read the loaded configs; flushStats
     * sets primaryConfig to null after reporting it once.
     */
    TimestampedValue primaryConfig;
    TimestampedValue secondaryConfig;

    /**
     * With neither testMode nor checkCache set, every check is skipped and the SDK is enabled.
     * Otherwise, on API 23 and above, storage, the cache file and preferences decide the state.
     * The pid lookup only runs when checkCache is true, so testMode alone uses the
     * process-independent keys.
     */
    public StopCheck(Context context, LifecycleManager lifecycleManager, boolean checkCache, boolean testMode) {
        processName = "";
        primaryConfig = null;
        secondaryConfig = null;
        storedId = null;
        this.enabled = false;
        this.whitelisted = false;

        appContext = context.getApplicationContext();
        this.testMode = testMode;

        // Final fields must be assigned on every return path, which is why each early exit sets
        // blocked and cacheFile explicitly.
        if (!testMode && !checkCache) {
            blocked = false;
            storedId = null;
            whitelisted = false;
            enabled = true;
            cacheFile = null;
            return;
        }

        // below API 23 the check is skipped and the SDK stays enabled
        if (Build.VERSION.SDK_INT < 23) {
            cacheFile = null;
            blocked = false;
            storedId = null;
            whitelisted = false;
            enabled = true;
            // Notifies Apptimize before returning, so callers learn the state even though no
            // storage was consulted.
            Apptimize.onKillSwitch(stringTable[12]);
            return;
        }

        if (checkCache) {
            //determine the process name
            try {
                // Finds this process by matching its pid against the running-process list. Any
                // failure, including a null list from the system service, is swallowed and leaves
                // processName empty.
                int pid = android.os.Process.myPid();
                ActivityManager am = (ActivityManager) context.getSystemService(stringTable[9]);
                for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                    if (processInfo.pid == pid) {
                        processName = processInfo.processName;
                        break;
                    }
                }
            } catch (Exception exception) {
                // the process name stays empty
            }
        }
        // The primary config is keyed per process through getProcessKey, and the secondary config
        // through getProcessConfigName; both may be null.
        primaryConfig = StorageUtil.createStorage(context, lifecycleManager, getProcessKey());
        if (primaryConfig != null) {
            ApptimizeLogger.debugQuiet(logTag, stringTable[8] + primaryConfig.getTimestamp().getTime() + " " + primaryConfig.getTimestamp() + stringTable[17] + primaryConfig.getValue());
        }
        secondaryConfig = StorageUtil.createStorageForWrite(context, lifecycleManager, getProcessConfigName());
        if (secondaryConfig != null) {
            ApptimizeLogger.debugQuiet(logTag, stringTable[10] + secondaryConfig.getTimestamp().getTime() + " " + secondaryConfig.getTimestamp());
        }
        // Reading the cache file on the calling thread would trip a StrictMode disk-read policy,
        // so reads are allowed briefly. The previous policy is restored in finally, even if
        // readFile throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try {
            cacheFile = new File(context.getCacheDir(), getCacheFileName());
            storedId = readFile();
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        // An identity found in the cache file is saved to preferences and the file is deleted, so
        // it is only consumed once.
        if (storedId != null) {
            persistIdentity();
            this.cacheFile.delete();
        }
        if ((primaryConfig != null) && primaryConfig.getValue() != null && primaryConfig.getValue().length() > 0) {
            // Only the first element of the split is compared; if it matches the table entry, a
            // fixed identity is chosen and persisted.
            String[] parts = primaryConfig.getValue().split("");
            if ((parts.length > 0) && parts[0].equals(stringTable[16])) {
                storedId = stringTable[6];
                persistIdentity();
            }
        }
        // Chooses a second fixed identity when the primary config's timestamp is under 60000 ms
        // (one minute) later than the secondary's. Example: primary 1,000,000 and secondary
        // 950,000 gives 1,000,000 < 1,010,000, so the branch runs. This check only happens when no
        // earlier step set storedId.
        if (storedId == null && primaryConfig != null && secondaryConfig != null
                && primaryConfig.getTimestamp().getTime() < secondaryConfig.getTimestamp().getTime() + 60000L) {
            storedId = stringTable[7];
            persistIdentity();
        }
        // Both label sets come from preferences. A missing or malformed entry yields an empty set,
        // which leaves the SDK neither blocked nor whitelisted.
        Set<String> ids = loadStringSet(stringTable[15]);
        blocked = ids.contains(Utils.getLabel());
        ApptimizeLogger.debugQuiet(logTag, stringTable[13] + blocked + stringTable[11] + ids);

        whitelisted = loadStringSet(stringTable[14]).contains(Utils.getLabel());
        // After the storage checks, the SDK starts enabled only when the label is whitelisted;
        // applyJsonConfig can enable it later.
        enabled = whitelisted;
    }

    /**
     * Returns the first token of the cache file, using the charset and delimiter from the string
     * table. It returns null if the file is absent. An empty file or a read error also gives null,
     * because Scanner.next's exception is caught and logged. The scanner is closed in finally on
     * every path.
     */
    public String readFile() {
        if (!cacheFile.exists()) {
            return null;
        }
        Scanner scanner = null;
        String idStr = null;
        try {
            scanner = new Scanner(cacheFile, stringTable[39]);
            idStr = scanner.useDelimiter(stringTable[41]).next();
        } catch (Exception exception) {
            ApptimizeLogger.debugQuiet(logTag, stringTable[40] + Utils.stackTraceOf(exception));
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return idStr;
    }

    /**
     * Logs the identity at forced warning level. It then loads the stored label set, adds the
     * current label and saves the result as a JSON array string through saveString. The HashSet
     * means a label already present is not duplicated.
     */
    private void persistIdentity() {
        String userLabel = Utils.getLabel();

        ApptimizeLogger.warningForced(logTag, stringTable[4] + storedId);

        Set<String> labels = loadStringSet(stringTable[5]);
        labels.add(userLabel);
        saveString(stringTable[3], new JSONArray(labels).toString());
    }

    /**
     * Reads two id sets from a server response. The whitelist is saved before the enabled check,
     * and the finally block makes sure the check still runs if saving throws.
     */
    public void applyJsonConfig(JSONObject jsonObject) {
        Set<String> enabledClients = parseIdSet(jsonObject, stringTable[29]);
        try {
            Set<String> whitelist = parseIdSet(jsonObject, stringTable[30]);
            saveString(stringTable[31], new JSONArray(whitelist).toString());
        } finally {
            // The label can be in enabledClients either by being listed or because parseIdSet
            // added it when the response's boolean flag was true.
            if (enabledClients.contains(Utils.getLabel())) {
                boolean newlyEnabled = true;
                // The read and both writes happen under one lock, so only the caller that moves
                // enabled from false to true sees newlyEnabled. Apptimize.onKillSwitch is called
                // outside the lock, at most once per transition.
                synchronized (this) {
                    if (this.enabled) {
                        newlyEnabled = false;
                    }
                    this.enabled = true;
                    whitelisted = true;
                }
                if (newlyEnabled) {
                    Apptimize.onKillSwitch();
                }
            }
        }
    }

    /**
     * Builds the cache file name from a prefix, the process name and the label. An empty process
     * name falls back to a second prefix followed by the label alone.
     */
    private String getCacheFileName() {
        if (processName.equals("")) {
            return stringTable[19] + Utils.getLabel();
        } else {
            return stringTable[18] + processName + "" + Utils.getLabel();
        }
    }

    /**
     * Storage key for the primary config: a fixed entry when the process name is empty, otherwise
     * a prefix plus the process name. Also used by getCachePath, so both resolve to the same
     * storage.
     */
    private String getProcessKey() {
        if (processName.equals("")) {
            return stringTable[21];
        }
        return stringTable[22] + processName;
    }

    private String getBaseName() {
        return stringTable[20];
    }

    /**
     * Key for the secondary config, built the same way as getProcessKey but from different table
     * entries.
     */
    private String getProcessConfigName() {
        if (processName.equals("")) {
            return stringTable[23];
        } else {
            return stringTable[24] + processName;
        }
    }

    public synchronized boolean getEnabled() {
        return this.enabled;
    }

    public String getCachePath(Context context) {
        return StorageUtil.getFile(context, getProcessKey()).getAbsolutePath();
    }

    /**
     * Settings.useSdkDirectory selects between a file in StorageUtil's files directory and
     * StorageUtil.getFile for the same base name.
     */
    public String getFilePath(Context context) {
        File keyPath = null;
        if (Settings.useSdkDirectory)
            keyPath = new File(StorageUtil.getFilesDirSafe(context), getBaseName());
        else
            keyPath = StorageUtil.getFile(context, getBaseName());

        return keyPath.getAbsolutePath();
    }

    public synchronized void setEnabled(boolean enabed) {
        enabled = enabed;
    }

    /**
     * Returns false and logs nothing while disabled. Otherwise the message is prefixed with one
     * state notice, checked in order: whitelisted (with the label), then testMode, then the
     * default. A storedId section is added when an identity exists. It returns true even when the
     * level matches no case and nothing is logged.
     */
    public boolean log(ApptimizeOptions.LogLevel logLevel, String tag, String data) {
        if (!getEnabled())
            return false;

        String enableNotice = "";
        if (whitelisted) {
            enableNotice = stringTable[34] + Utils.getLabel() + stringTable[37];
        } else if (testMode) {
            enableNotice = stringTable[32];
        } else {
            enableNotice = stringTable[33];
        }

        String clientId = "";
        if (storedId != null) {
            clientId = stringTable[35] + storedId + "";
        }

        String debugData = enableNotice + clientId + stringTable[36] + data;

        // Every branch uses the forced-quiet logger variant, so this output comes through whatever
        // the logger's normal level filtering is.
        switch (logLevel) {
            case VERBOSE:
                ApptimizeLogger.verboseForcedQuiet(tag, debugData);
                break;
            case DEBUG:
                ApptimizeLogger.debugForcedQuiet(tag, debugData);
                break;
            case INFO:
                ApptimizeLogger.infoForcedQuiet(tag, debugData);
                break;
            case WARNING:
                ApptimizeLogger.warningForcedQuiet(tag, debugData);
                break;
            case ERROR:
                ApptimizeLogger.errorForcedQuiet(tag, debugData);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Writes idStr to the cache file, replacing any previous content, in the charset from the
     * string table. An encoding or write failure returns false. A failure while closing also
     * returns false from finally, overriding an earlier true. Disk writes are allowed under
     * StrictMode only for the duration of the call.
     */
    public synchronized boolean writeToCache(String idStr) {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cacheFile);
                byte[] bytes = idStr.getBytes(stringTable[42]);
                fos.write(bytes, 0, bytes.length);
                fos.flush();
                return true;
            } catch (IOException ioException) {
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioException) {
                        return false;
                    }
                }
            }
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    /**
     * Removes the cache file under a temporary StrictMode disk-write allowance and ignores the
     * result, so a missing file is not an error.
     */
    public synchronized void deleteCache() {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    /**
     * True only when the label is not blocked and enabled is false. For example, blocked false and
     * enabled false gives true, while enabled true gives false whatever blocked is.
     */
    public synchronized boolean isActive() {
        return (!blocked && !enabled);
    }

    /**
     * Returns a new mutable set each call, so callers such as persistIdentity can add to it. If
     * the stored JSON parses but an element read fails partway, the elements added before the
     * failure stay in the result.
     */
    private synchronized Set<String> loadStringSet(String key) {
        Set<String> result = new HashSet<String>();

        String ids = PreferenceStore.getInstance().getString(appContext, key, null);
        if (ids != null) {
            try {
                JSONArray arr = new JSONArray(ids);
                for (int i = 0; i < arr.length(); i++) {
                    result.add(arr.getString(i));
                }
            } catch (JSONException e) {
                ApptimizeLogger.error(logTag, stringTable[38], e);
            }
        }

        return result;
    }

    /**
     * Synchronized on the same monitor as loadStringSet, so a read and a write through these
     * helpers do not interleave.
     */
    private synchronized void saveString(String key, String value) {
        PreferenceStore.getInstance().putString(appContext, key, value);
    }

    /**
     * optJSONArray gives null for a missing or non-array key, which produces an empty set. Each
     * element has its own try, so one unreadable entry is logged and skipped while the rest are
     * kept. A true boolean flag in the response adds the current label, as if it were listed.
     */
    private static Set<String> parseIdSet(JSONObject response, String key) {
        Set<String> result = new HashSet<String>();

        JSONArray arr = response.optJSONArray(key);
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    result.add(arr.getString(i));
                } catch (JSONException e) {
                    ApptimizeLogger.error(logTag, stringTable[26], e);
                }
            }
        }
        if (response.optBoolean(stringTable[25])) {
            result.add(Utils.getLabel());
        }
        return result;
    }

    /**
     * Records the primary config once as a STORED_CONFIG event, attaching its value only when it
     * is non-empty, then clears it so repeated calls do not report it again. SDK_DISABLED is
     * recorded on every call: with the identity when storedId is non-empty, otherwise without
     * details when the label is blocked.
     */
    public void flushStats(LifecycleManager lifecycleManager) {
        if (primaryConfig != null) {
            Map<String, Object> stats = new HashMap<String, Object>();
            if (primaryConfig.getValue() != null && primaryConfig.getValue().length() > 0) {
                stats.put(stringTable[28], primaryConfig.getValue());
            }

            lifecycleManager.getRecorder().recordEvent(EventType.STORED_CONFIG, stats);
            primaryConfig = null;
        }

        if (storedId != null && storedId.length() != 0) {
            Map<String, Object> stats = new HashMap<String, Object>();
            stats.put(stringTable[27], storedId);
            lifecycleManager.getRecorder().recordEvent(EventType.SDK_DISABLED, stats);
        } else if (blocked) {
            lifecycleManager.getRecorder().recordEvent(EventType.SDK_DISABLED);
        }

    }

    /**
     * listFiles returns null when the directory cannot be listed, and that case returns early like
     * an empty directory. Each file whose name starts with one of three table prefixes is passed
     * by name to StorageUtil.createStorage, and the returned value is discarded.
     */
    public static void cleanupOldFiles(Context context, LifecycleManager lifecycleManager) {
        File dir = StorageUtil.getFilesDirSafe(context);
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        for (File tempFile : files) {
            if (tempFile.getName().startsWith(stringTable[0]) || tempFile.getName().startsWith(stringTable[1]) || tempFile.getName().startsWith(stringTable[2])) {
                StorageUtil.createStorage(context, lifecycleManager, tempFile.getName());
            }
        }
    }

    /**
     * Holds the 43 strings used as keys, file-name parts, charsets and log text throughout the
     * class; the static block below fills every slot before logTag is set.
     */
    private static final String stringTable[] = new String[43];
    static {
        String data = "";
        char[] dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            // Each character is XORed with one of five key characters picked by its index mod 5;
            // for example, index 7 gives 7 % 5 = 2, so it uses 'z'. The same cycle restarts at
            // index 0 for every entry.
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        // Interning makes each entry the canonical String instance for that text.
        stringTable[0] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[1] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[2] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[3] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[4] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[5] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[6] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[7] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[8] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[9] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[10] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[11] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[12] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[13] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[14] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[15] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[16] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[17] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[18] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[19] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[20] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[21] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[22] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[23] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[24] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[25] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[26] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[27] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[28] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[29] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[30] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[31] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[32] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[33] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[34] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[35] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[36] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[37] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[38] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[39] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[40] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[41] = new String(dataChars).intern();
        data = "";
        dataChars = data.toCharArray();
        for (int i = 0, len = dataChars.length; i < len; i++)
        {
            dataChars[i] = (char) (dataChars[i] ^ ((i % 5 == 0 ? 'e' : i % 5 == 1 ? '!' : i % 5 == 2 ? 'z' : i % 5 == 3 ? 'a' : '$')));
        }
        stringTable[42] = new String(dataChars).intern();

        // Assigned last because the static final logTag must be set exactly once in this
        // initializer; it does not depend on the table.
        logTag = StopCheck.class.getSimpleName();
    }




}
