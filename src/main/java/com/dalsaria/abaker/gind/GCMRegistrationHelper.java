/*
 * Single-instance enum that keeps the GCM registration id in the app's private preferences, tagged
 * with the app's versionCode. getRegistrationId returns an empty string when no id is stored or
 * when the stored version differs from the installed one, so an app update invalidates the saved
 * id. storeRegistrationId writes both values together.
 */
package com.dalsaria.abaker.gind;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public enum GCMRegistrationHelper {

	INSTANCE;

	public String getRegistrationId(Context context) {
		final SharedPreferences prefs = PreferenceHolder.getPreferences(context);
		String registrationId = prefs.getString("com.dalsaria.abaker.REGISTRATION_ID", "");
		if (registrationId.isEmpty()) {
			Log.d(getClass().toString(), "Registration ID not found.");
			return "";
		}
		// Using Integer.MIN_VALUE as the default makes a missing stored version count as a
		// mismatch.
		int registeredVersion = prefs.getInt("com.dalsaria.abaker.APP_VERSION", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.d(getClass().toString(), "App version changed.");
			return "";
		}
		return registrationId;
	}

	public void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = PreferenceHolder.getPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(getClass().toString(), "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("com.dalsaria.abaker.REGISTRATION_ID", regId);
		editor.putInt("com.dalsaria.abaker.APP_VERSION", appVersion);
		editor.apply();
	}

	private int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup of the app's own package is rethrown as an unchecked exception, so
			// callers need no catch.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
