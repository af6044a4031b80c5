/*
 * Wraps the app's default SharedPreferences behind typed getters and setters keyed by
 * PreferenceKey, so callers never handle raw key strings. One editor is created with the singleton
 * and reused by every put.
 */
package com.dalsaria.abaker.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalsaria.abaker.ABakerApp;

public enum ApplicationPreferences {
    INSTANCE;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    ApplicationPreferences() {
        Context context = ABakerApp.getContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
    }

    /**
     * A key that was never written reads as false.
     */
    public boolean getBoolean(PreferenceKey preferenceKey) {
        return sharedPreferences.getBoolean(preferenceKey.getKeyName(), false);
    }

    public void putBoolean(PreferenceKey preferenceKey, boolean value) {
        editor.putBoolean(preferenceKey.getKeyName(), value);
        // apply() writes to disk asynchronously, but the in-memory preferences, and so the
        // getters, see the value at once.
        editor.apply();
    }

    /**
     * A key that was never written reads as null.
     */
    public String getString(PreferenceKey preferenceKey) {
        return sharedPreferences.getString(preferenceKey.getKeyName(), null);
    }

    public void putString(PreferenceKey preferenceKey, String value) {
        editor.putString(preferenceKey.getKeyName(), value);
        editor.apply();
    }

}
