/*
 * Static helpers for the SDK: main-thread checks, clipboard writes, device, OS and CPU-ABI
 * queries, process and current-activity discovery, debug-signature checks, and tracking of the
 * session id and app version in preferences. Each package-manager lookup here goes through
 * getPackageInfo, which a countdown in Settings can force to throw; callers catch that
 * RuntimeException and fall back to a default. The CPU ABI, the debuggable flag and the first-run
 * and version-changed flags are computed on the first call and then cached in static fields. Log
 * messages and preference keys come from lookupStrings, which is filled by decode during class
 * initialization. Preference read-modify-write steps are passed to PreferenceStore.runTask as
 * ModifierEditor objects.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadUtil {
    //-- Thread Check
    public static boolean isMainThread() {
        // Only the main thread's Looper is the main Looper; a thread with no Looper gets null from
        // myLooper, so it counts as not main.
        return (Looper.getMainLooper() == Looper.myLooper());
    }

    public static void runClipDataOperation(final Context context, final ClipData clipData, final String messagePrefix) {
        Runnable runnable = new ClipDataRunnable(context, clipData, messagePrefix);

        // Off the main thread, the clipboard write runs on a new thread named after messagePrefix,
        // and the caller blocks in join until it finishes. On the main thread it runs inline.
        if (!ThreadUtil.isMainThread()) {
            Thread thread = new Thread(runnable, messagePrefix);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Log the interrupt and clear it.
                ApptimizeLogger.infoForced(className, lookupStrings[1] + messagePrefix + lookupStrings[0]);
                // Thread.interrupted() returns and clears the flag, so the interrupt that cut the
                // join short is not left pending for the caller.
                Thread.interrupted(); // clears the interrupted status
            }
        } else {
            runnable.run();
        }
    }

    public static void setThreadStatsTag() {
        // Use the current thread id as the tag, but move it out of the range -256..-1.
        int tag = (int)Thread.currentThread().getId();
        // Steps of 100 move the tag upward out of -256..-1. Id -50 becomes 50. Id -256 becomes
        // -156, then -56, then 44. Tags outside the range pass through unchanged.
        while (-256 <= tag && tag <= -1) {
            tag += 100;
        }

        TrafficStats.setThreadStatsTag(tag);
    }

    //-- Device, OS, App info
    private static String cpuAbi;

    /**
     * Reverses a per-character XOR in which the key depends on the position modulo 5, so the key
     * sequence repeats every five characters. The result is interned, so equal decoded strings
     * share one instance.
     */
    private static String decode(String str) {
        char[] chrs = str.toCharArray();
        for (int i = 0, k = chrs.length; i < k; i++) {
            switch (i % 5) {
                case 0: chrs[i] = (char) (chrs[i] ^ (char) (91)); break;
                case 1: chrs[i] = (char) (chrs[i] ^ (char) (30)); break;
                case 2: chrs[i] = (char) (chrs[i] ^ (char) (31)); break;
                case 3: chrs[i] = (char) (chrs[i] ^ (char) (54)); break;
                default: chrs[i] = (char) (chrs[i] ^ (char) (43)); break;
            }
        }
        return new String(chrs).intern();
    }

    /**
     * Static fields are initialized in textual order, so this array must come before any static
     * initializer that reads it, such as requiredSubjectParts.
     */
    private static final String[] lookupStrings = new String[] {
        decode(""),decode(""),decode(""),decode(""),decode(""),
        decode(""),decode(""),decode(""),decode(""),decode(""),
        decode(""),decode(""),decode(""),decode(""),decode(""),
        decode(""),decode(""),decode(""),decode(""),decode(""),
        decode(""),decode(""),decode(""),decode(""),decode(""),
        decode(""),decode(""),decode(""),decode(""),decode(""),
        decode(""),decode(""),decode(""),decode(""),decode(""),
        decode(""),decode(""),decode(""),decode(""),decode(""),
        decode(""),decode(""),decode(""),decode(""),decode(""),
        decode(""),decode(""),decode(""),decode(""),decode(""),
        decode(""),decode(""),decode(""),decode(""),decode("")};


    /**
     * Tries a plain read of the stored id first. Only if that read gives null does it run
     * SessionIdLoader through runTask. The AtomicReference carries the id out of the task. The
     * lifecycleManager argument is not used here.
     */
    public static String getSessionId(Context context, final LifecycleManager lifecycleManager) {
        final Context appContext = context.getApplicationContext();
        final AtomicReference<String> sessionId = new AtomicReference<String>(null);
        sessionId.set(PreferenceStore.getInstance().getString(appContext, lookupStrings[49], null));
        if (sessionId.get() == null) {
            PreferenceStore.getInstance().runTask(appContext, new SessionIdLoader(sessionId));
        }

        return sessionId.get();
    }

    public static void setSessionId(Context context, final String sessionId) {
        // Overwrites the stored session id through a ModifierEditor task. With Android's
        // SharedPreferences.Editor, putString with a null value removes the key.
        PreferenceStore.getInstance().runTask(context, new SessionIdWriter(sessionId));
    }

    //-- Version
    private static Boolean firstRun = null;
    private static Boolean versionChanged = null;
    /**
     * Both flags come from a single checkVersionChange call: the first query of either one fills
     * both.
     */
    public static boolean isFirstRun(Context context, LifecycleManager lifecycleManager) {
        if (firstRun == null) {
            checkVersionChange(context, lifecycleManager);
        }
        return firstRun;
    }

    public static boolean hasVersionChanged(Context context, LifecycleManager lifecycleManager) {
        if (versionChanged == null) {
            checkVersionChange(context, lifecycleManager);
        }
        return versionChanged;
    }

    // Check whether the app has been updated. Store the version in prefs, may set firstRun and/or
    // versionChanged.
    private static void checkVersionChange(Context context, LifecycleManager lifecycleManager) {
        // Assume that the version has not changed, in case we can't get the package info.
        firstRun = false;
        versionChanged = false;

        // Check if the version has changed.
        PackageInfo info;
        try {
            info = getPackageInfo(context, 0);
        } catch (PackageManager.NameNotFoundException|RuntimeException e) {
            ApptimizeLogger.error(className, lookupStrings[10], e);
            return;
        }

        // The saved value joins the version name and version code with a space. A change in either
        // one counts as a version change.
        String currentVersion = info.versionName + " " + info.versionCode;
        String savedVersion = PreferenceStore.getInstance().getString(context, lookupStrings[9], null);

        // It is the first run if no version has been saved yet.
        firstRun = (savedVersion == null);

        // Stop here (versionChanged stays false) if versions haven't changed.
        if (savedVersion != null && currentVersion.equals(savedVersion)) {
            return;
        }

        // Update the stored version.
        versionChanged = true;
        PreferenceStore.getInstance().putString(context, lookupStrings[11], currentVersion);
    }

    //-- Device
    public static String getDeviceId(Context context) {
        // Returns null when no device id is stored yet.
        return PreferenceStore.getInstance().getString(context, lookupStrings[8], null);
    }

    //-- UIHooks
    private static Boolean debuggable = null;

    /**
     * Returns true for a debuggable build, or when any signing certificate's subject contains
     * every entry of requiredSubjectParts. It returns false if the package info or the certificate
     * factory can't be obtained.
     */
    private static boolean checkSignature(Context context, LifecycleManager lifecycleManager) {
        // Check FLAG_DEBUGGABLE.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        // Check signature.
        final PackageInfo packageInfo;
        try {
            packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException|RuntimeException e) {
            ApptimizeLogger.warningForced(className, lookupStrings[44], e);
            return false;
        }

        CertificateFactory certFactory;
        try {
            certFactory = CertificateFactory.getInstance(lookupStrings[42]);
        } catch (CertificateException e) {
            ApptimizeLogger.warningForced(className, lookupStrings[43], e);
            return false;
        }

        // A signature that fails to parse is logged and skipped, so one bad certificate does not
        // end the search.
        for (Signature signature : packageInfo.signatures) {
            X509Certificate certificate;
            try {
                ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray());
                certificate = (X509Certificate) certFactory.generateCertificate(stream);
            } catch (CertificateException e) {
                ApptimizeLogger.warning(className, lookupStrings[45], e);
                continue;
            }
            String subjectName = certificate.getSubjectX500Principal().getName();

            Set<String> subjectParts = new HashSet<String>(Arrays.asList(subjectName.split("")));
            if (subjectParts.containsAll(requiredSubjectParts)) {
                return true;
            }

            // Certificates that don't match are reported to the recorder only when the package is
            // flagged debuggable and a lifecycle manager was given.
            if (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) != 0 && lifecycleManager != null) {
                lifecycleManager.getRecorder().recordEvent(EventType.DEBUG_CERTIFICATE, new CertificateEvent(certificate));
            }
        }
        // The required subject parts are not contained in any certificate.
        return false;
    }

    private static final Set<String> requiredSubjectParts = new HashSet<String>(Arrays.asList(
            lookupStrings[53],
            lookupStrings[52],
            lookupStrings[54]
    ));

    /**
     * Synchronized so that concurrent first calls run checkSignature once and all see the same
     * cached value.
     */
    public static synchronized boolean isDebuggable(Context context, LifecycleManager lifecycleManager) {
        if (debuggable == null) {
            debuggable = checkSignature(context, lifecycleManager);
        }
        return debuggable;
    }

    public static String getDeviceName(ApptimizeOptions options, final String userId) {
        if (options.getDeviceName() != null) {
            return options.getDeviceName();
        }
        // userId must have at least six characters, or substring throws
        // StringIndexOutOfBoundsException. The custom name from options always takes precedence.
        return Build.MODEL + " " + userId.substring(0, 6);
    }

    /**
     * Builds a flat JSON object holding fixed build-description values, the OS release, whether a
     * debugger connection is active, and the app version name.
     */
    public static JSONObject getDeviceData(Context context, boolean isDebugConnected) throws JSONException {
        JSONObject deviceData = new  JSONObject();

        // Build description.
        deviceData.put(lookupStrings[30], lookupStrings[29]);
        deviceData.put(lookupStrings[28], lookupStrings[31]);
        deviceData.put(lookupStrings[32], Build.VERSION.RELEASE);

        // Device info.
        deviceData.put(lookupStrings[33], isDebugConnected);
        deviceData.put(lookupStrings[34], ThreadUtil.getVersionName(context));

        return deviceData;
    }

    public static String getCpuAbi() {
        if (cpuAbi != null) return cpuAbi;

        // Build.SUPPORTED_ABIS exists from API 21. Below that the single Build.CPU_ABI value is
        // used. The chosen value is cached for later calls.
        if (Build.VERSION.SDK_INT < 21) {
            cpuAbi = Build.CPU_ABI;
        } else {
            // SUPPORTED_ABIS is ordered by preference, so index 0 is the device's primary ABI.
            cpuAbi = Build.SUPPORTED_ABIS[0];
        }
        return cpuAbi;
    }

    public static boolean isPrimaryAbiFamily() {
        String cpuAbi = ThreadUtil.getCpuAbi();
        // True only for an ABI that has the expected prefix, is not one excluded exact value, and
        // is not treated as x86 by isX86Cpu.
        if (!cpuAbi.startsWith(lookupStrings[25])) return false;
        if (cpuAbi.equals(lookupStrings[26])) return false;
        return !ThreadUtil.isX86Cpu();
    }

    public static boolean isX86Cpu() {
        String cpuAbi = ThreadUtil.getCpuAbi();
        return cpuAbi.equals(lookupStrings[46]) || cpuAbi.startsWith(lookupStrings[47]);
    }

    public static boolean hasAbiVariantSuffix() {
        return getCpuAbi().endsWith(lookupStrings[50]);
    }

    public static boolean isExactAbi() {
        return getCpuAbi().equals(lookupStrings[38]);
    }

    /**
     * Used as the log tag by every logging call in this class and by MainThreadTask.
     */
    public final static String className = ThreadUtil.class.getSimpleName();

    public static boolean currentActivityHasFocus(Context context) {
        Activity current = getCurrentActivity(context);
        return (current != null && current.hasWindowFocus());
    }

    /**
     * Returns an Activity without reflection when the context is one, or wraps one directly.
     * Wrappers are unwrapped only one level.
     */
    public static Activity getCurrentActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
        }
        // The reflection path runs only once the core is bootstrapped. It reads the framework's
        // activity map and returns the first record whose paused field is false; which record
        // comes first depends on the map's iteration order.
        if (ApptimizeCore.isBootstrapped()) {
            try {
                Class<?> activityThreadClass = Class.forName(lookupStrings[13]);
                Object activityThread = activityThreadClass.getMethod(lookupStrings[15]).invoke(null);
                Field mActivities = activityThreadClass.getDeclaredField(lookupStrings[23]);
                mActivities.setAccessible(true);
                Map<Object, Object> mActivityObjects = (Map<Object, Object>) mActivities.get(activityThread);
                // A missing map means no activities are known, so the result is null rather than
                // an error.
                if (mActivityObjects == null) {
                    return null;
                }
                for (Object record : mActivityObjects.values()) {
                    Class recordClass = record.getClass();
                    Field paused = recordClass.getDeclaredField(lookupStrings[18]);
                    paused.setAccessible(true);
                    if (!paused.getBoolean(record)) {
                        Field activityField = recordClass.getDeclaredField(lookupStrings[19]);
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(record);
                    }
                }
                return null;
            } catch (ClassNotFoundException e) {
                ApptimizeLogger.errorQuiet(className, lookupStrings[22], e);
            } catch (IllegalAccessException e) {
                ApptimizeLogger.errorQuiet(className, lookupStrings[12], e);
            } catch (InvocationTargetException e) {
                ApptimizeLogger.errorQuiet(className, lookupStrings[20], e);
            } catch (NoSuchFieldException e) {
                ApptimizeLogger.errorQuiet(className, lookupStrings[21], e);
            } catch (NoSuchMethodException e) {
                ApptimizeLogger.errorQuiet(className, lookupStrings[24], e);
            } catch (ClassCastException e) {
                ApptimizeLogger.errorQuiet(className, lookupStrings[17], e);
            } catch (NullPointerException e) {
                ApptimizeLogger.errorQuiet(className, lookupStrings[16], e);
            } catch (Exception e) {
                ApptimizeLogger.errorQuiet(className, lookupStrings[14], e);
            } finally {
                // The finally block also runs on the early returns inside try, so releaseHooks is
                // called on every exit from the reflection path.
                ApptimizeCore.releaseHooks();
            }
        }
        return null;
    }

    /**
     * The main process is the one whose name equals the application's manifest process name. If
     * the current process name can't be found, getCurrentProcessName returns an empty string, the
     * comparison fails and the result is false.
     */
    public static boolean isMainProcess(Context context) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, 0);
            return packageInfo.applicationInfo.processName.equals(getCurrentProcessName(context));
        } catch (PackageManager.NameNotFoundException|RuntimeException e) {
            ApptimizeLogger.errorForced(className, lookupStrings[27]);
        }

        return false;
    }

    private static Set<Integer> processIds = null;

    public static Set<Integer> getProcessIds(Context context) {
        if (processIds != null) {
            return processIds;
        }
        Set<Integer> myProcessIds = new HashSet<Integer>();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(lookupStrings[5]);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null. An empty set is returned in that case.
        if (processes == null) {
            ApptimizeLogger.warningQuiet(className, lookupStrings[4]);
            return myProcessIds;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processes) {
            myProcessIds.add(runningAppProcessInfo.pid);
        }

        return myProcessIds;
    }

    /**
     * Reports true as soon as any declared activity names a process other than the application's
     * own. It also returns true when the lookup fails, so callers assume the worst case.
     */
    public static boolean hasActivitiesInOtherProcesses(Context context) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activityInfo : packageInfo.activities) {
                if (!activityInfo.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }

        } catch (PackageManager.NameNotFoundException|RuntimeException e) {
            ApptimizeLogger.errorForced(className, lookupStrings[51]);
            return true;
        }

        return false;
    }

    public static String getCurrentProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(lookupStrings[35]);
        List<ActivityManager.RunningAppProcessInfo> apps = activityManager.getRunningAppProcesses();
        if (apps == null) {
            ApptimizeLogger.warningForced(className, lookupStrings[36]);
            // An empty string, not null, signals failure, so callers can call equals on the result
            // without a null check.
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo app : apps) {
            // Matches this process by pid, because RunningAppProcessInfo carries no other link to
            // the caller.
            if (app.pid == android.os.Process.myPid()) {
                return app.processName;
            }
        }
        ApptimizeLogger.warningForced(className, lookupStrings[37]);

        return "";
    }

    /**
     * The className parameter hides the static className field, so the log calls below name
     * ThreadUtil.className explicitly.
     */
    public static String getServiceProcessName(Context context, String className) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo serviceInfo : packageInfo.services) {
                    // The first service whose fully qualified name equals className wins. If none
                    // matches, a warning is logged and an empty string is returned.
                    if (serviceInfo.name != null && serviceInfo.name.equals(className)) {
                        return serviceInfo.processName;
                    }
                }

            }
            ApptimizeLogger.warningForced(ThreadUtil.className,
                    lookupStrings[39] + className + lookupStrings[41]);
        } catch (PackageManager.NameNotFoundException|RuntimeException e) {
            ApptimizeLogger.errorForced(ThreadUtil.className, lookupStrings[40]);
        }

        return "";
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, 0);
            // versionName may itself be null if the manifest declares none. The fallback string is
            // used only when the lookup throws.
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException|RuntimeException e) {
            ApptimizeLogger.error(className, lookupStrings[3], e);
        }

        return lookupStrings[2];
    }

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        // Upper-cases only the first letter of the manufacturer, so "acme" with model "X1" gives
        // "Acme X1". An empty manufacturer string would throw at charAt(0).
        char first = manufacturer.charAt(0);
        if (Character.isLowerCase(first)) {
            first = Character.toUpperCase(first);
            manufacturer = first + manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    public static boolean isNullOrEmpty(List list) {
        return (list == null || list.isEmpty());
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity) {
        return (activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class));
    }

    /**
     * Created during class initialization. If no main Looper exists, the handler is null and
     * postToMainThread falls back to the shared scheduler, which is not the main thread.
     */
    private static Handler mainHandler = (Looper.getMainLooper() != null) ? new Handler(Looper.getMainLooper()) : null;

    public static void postToMainThread(BaseRunnable task) {
        // The wrapper sends the task through SafeRunner.run under this class's log tag instead of
        // running it directly.
        Runnable runnable = new MainThreadTask(task);
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else {
            SharedExecutors.scheduler.submit(runnable);
        }

    }

    public static File getDiskCacheDir(Context context) {
        // Disk writes are allowed only around mkdirs, and the old StrictMode policy is restored in
        // finally even if mkdirs throws.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        File diskCache = null;
        try {
            // getExternalFilesDir(null) can return null. The File(File, String) constructor then
            // treats the child name as a path on its own. The result of mkdirs is not checked.
            diskCache = new File(context.getExternalFilesDir(null), lookupStrings[48]);
            diskCache.mkdirs();
        } finally {
            StrictMode.setThreadPolicy(old);
        }
        return diskCache;
    }

    public static String join(Collection<String> strings, String delimeter) {
        StringBuilder sb = new StringBuilder();
        // A delimiter goes only between elements: ["a","b","c"] with "," gives "a,b,c", and an
        // empty collection gives "".
        for (final Iterator<String> i = strings.iterator(); i.hasNext(); ) {
            sb.append(i.next());
            if (i.hasNext()) {
                sb.append(delimeter);
            }
        }
        return sb.toString();
    }

    public static PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException, RuntimeException {

        // Fails once the configured countdown reaches zero.
        if (Settings.packageInfoFailureCountdown > 0 && --Settings.packageInfoFailureCountdown == 0) {
            ApptimizeLogger.debugQuiet(className, lookupStrings[6]);
            throw new RuntimeException(lookupStrings[7]);
        }

        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    private static Thread thread = null;

    public static Date toDate(Long msSinceEpoch) {
        // Unboxing a null Long throws NullPointerException.
        return new Date(msSinceEpoch);
    }

    static class ClipDataRunnable implements Runnable {
        private final Context context;
        private final ClipData clipData;
        private final String messagePrefix;

        /**
         * Holds everything the clipboard write needs, so the same object can run inline or on a
         * worker thread.
         */
        ClipDataRunnable(Context context, ClipData clipData, String messagePrefix) {
            this.context = context;
            this.clipData = clipData;
            this.messagePrefix = messagePrefix;
        }

        @Override
        public void run() {
            try {
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clipData);
            } catch (RuntimeException e) {
                ApptimizeLogger.warningForced(className, messagePrefix, e);
            }
        }
    }

    static class SessionIdLoader implements ModifierEditor {
        private final AtomicReference<String> sessionId;

        SessionIdLoader(AtomicReference<String> sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public void modify(SharedPreferences preferences, SharedPreferences.Editor editor) {
            String id = preferences.getString(lookupStrings[49], null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                editor.putString(lookupStrings[49], id);
            }
            // Sets the shared reference on both paths, so getSessionId can read the id after
            // runTask.
            sessionId.set(id);
        }
    }

    static class SessionIdWriter implements ModifierEditor {
        private final String sessionId;

        SessionIdWriter(String sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public void modify(SharedPreferences preferences, SharedPreferences.Editor editor) {
            editor.putString(lookupStrings[49], sessionId);
        }
    }

    /**
     * One entry maps the certificate type, "X.509" for these certificates, to the subject's
     * distinguished name. This is the payload recorded for a debug-certificate event.
     */
    static class CertificateEvent extends HashMap<String, Object> {
        CertificateEvent(X509Certificate certificate) {
            put(certificate.getType(), certificate.getSubjectX500Principal().getName());
        }
    }

    static class MainThreadTask implements Runnable {
        private final BaseRunnable task;

        MainThreadTask(BaseRunnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            // The task runs through SafeRunner.run with this class's name as the tag.
            SafeRunner.run(className, task);
        }
    }
}
