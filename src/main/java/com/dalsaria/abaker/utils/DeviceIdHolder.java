/*
 * Supplies a per-installation identifier: a random UUID stored under a fixed key in the app's
 * private shared preferences and cached in a static field. getDeviceId reads the stored value,
 * generates and saves one when it is empty, then reads it back.
 */
package com.dalsaria.abaker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsaria.abaker.ABakerApp;

import java.util.UUID;

public class DeviceIdHolder {
    private final static String DEVICE_INTALATION_ID_TAG = "deviceInstalationId";

    private static String deviceId;

    public static String getDeviceId() {
        // After the first successful call the preferences are not read again for the rest of the
        // process.
        if (deviceId == null) {
            deviceId = prepareDeviceId();
        }
        return deviceId;
    }

    private static String prepareDeviceId() {
        String existingId = retrieveUUID();
        if (StringUtils.isEmpty(existingId)) {
            saveUUID();
        }
        // Reading back right after saveUUID works because apply updates the in-memory preferences
        // at once and writes to disk in the background.
        return retrieveUUID();
    }

    private static String retrieveUUID() {
        SharedPreferences sharedPreferences = ABakerApp.getContext().getSharedPreferences(ABakerApp
                .getApplicationPackage(),
                Context
                        .MODE_PRIVATE);
        return sharedPreferences.getString(DEVICE_INTALATION_ID_TAG, "");
    }

    private static final void saveUUID() {
        SharedPreferences sharedPrefs = ABakerApp.getContext().getSharedPreferences(ABakerApp
                .getApplicationPackage(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(DEVICE_INTALATION_ID_TAG, generateUUID());
        editor.apply();
    }

    private static String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
