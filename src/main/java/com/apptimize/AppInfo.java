/*
 * Reads the package's version name and version code once, at construction; when the lookup fails,
 * both stay null and a warning is logged.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version name and version code, as its package says.
 */
class AppInfo {
    private final String version;
    private final String build;

    AppInfo(Context context) {
        String name = null;
        String code = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
            // The long code joins the major and minor parts and is kept as its decimal string; a
            // code of 42 with no major part gives "42".
            code = String.valueOf(info.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ApptimizeLogger.warning(AppInfo.class.getSimpleName(), String.valueOf(e));
        }
        this.version = name;
        this.build = code;
    }

    String getVersion() {
        return version;
    }

    String getBuild() {
        return build;
    }
}
