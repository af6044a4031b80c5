package com.dalsaria.abaker.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import pl.calvofen.R;

/**
 * Notification, download and screen preferences, kept in the default shared preferences where
 * NotificationConfiguration and BrightScreenPrefChecker read them.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference keys are the ones declared in R.xml.preferences, and readers look them up
        // under the same keys.
        addPreferencesFromResource(R.xml.preferences);
    }
}
