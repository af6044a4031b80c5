/*
 * Reads the app's manifest meta-data once, when INSTANCE is first used, and returns the server
 * base URL from it. It falls back to a fixed default when the meta-data or its "base_url" entry is
 * missing.
 */
package com.dalsaria.abaker.prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dalsaria.abaker.ABakerApp;

public enum ApplicationConfiguration {
    INSTANCE;

    private Bundle metadata;

    /**
     * ABakerApp's context must be available by the first access. If the package lookup fails,
     * metadata stays null and getBaseURL uses the default.
     */
    ApplicationConfiguration() {
        Context context = ABakerApp.getContext();
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metadata = applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("ApplicationConfig", "Application configuration cannot be initialized");
        }
    }

    public String getBaseURL() {
        if (metadata == null) {
            return "http://203.0.113.10:8107";
        }
        return metadata.getString("base_url", "http://203.0.113.10:8107");
    }
}
