/*
 * Reads the keep-screen-bright setting from default shared preferences, treating it as on when
 * unset.
 */
package com.dalsaria.abaker.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class BrightScreenPrefChecker {
    public static boolean brightScreenPrefIsOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_keep_screen_bright", true);
    }
}
