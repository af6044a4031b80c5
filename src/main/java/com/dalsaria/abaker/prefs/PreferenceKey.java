/*
 * Lists the preference entries used with ApplicationPreferences, each constant carrying the string
 * key it is stored under.
 */
package com.dalsaria.abaker.prefs;

public enum PreferenceKey {
    USER_LOGIN("user_login"),
    USER_REFRESH_TOKEN("user_refresh_token"),
    CURRENT_SHELF_ID("current_shelf_id"),
    /**
     * The stored key differs from the constant name, so renaming the constant keeps existing saved
     * values.
     */
    CURRENT_SHELF_TITLE("current_shelf_name"),
    CURRENT_SHELF_POSITION("current_shelf_position");

    private String prefKeyName;

    PreferenceKey(String name) {
        prefKeyName = name;
    }

    public String getKeyName() {
        return prefKeyName;
    }
}
