/*
 * Reads the installed package's version name from the package manager and returns it inside the
 * application_version format string.
 */
package com.dalsaria.abaker.gind.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import pl.calvofen.R;

public class VersionNameUtils {
    private static final String LOG_TAG = VersionNameUtils.class.getSimpleName();

    public static String getVersionName(Context context) {
        String packageName;
        String versionNumber;
        try {
            packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionNumber = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Cannot get version name of application");
            versionNumber = "-";
        }
        // The version string fills the format resource's single argument.
        return context.getString(R.string.application_version, versionNumber);
    }
}
