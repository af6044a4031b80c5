/*
 * Holds the signed-in user's login data for the whole process as an enum singleton. The mail and
 * refresh token are persisted to application preferences only when remember-me is on. getLoginData
 * lazily rebuilds data from those preferences on first use. Being logged in means having a refresh
 * token, and loading a logged-in user from preferences starts the token refresher.
 */
package com.dalsaria.abaker.login;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.prefs.ApplicationPreferences;
import com.dalsaria.abaker.prefs.PreferenceKey;
import com.dalsaria.abaker.restriction.MagazineRestrictionHelper;
import com.onesignal.OneSignal;

public enum LoginDataHolder {

    INSTANCE;

    private LoginData loginData;

    public void saveLoginData(LoginData loginData, boolean rememberMe) {
        if (rememberMe) {
            // Only these two fields survive a restart; every other field of the new data stays in
            // memory only.
            ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_LOGIN, loginData.getMail());
            ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_REFRESH_TOKEN, loginData.getRefreshToken());

        } else {
            // resetLoginData runs before the new data is assigned. So it clears the stored values
            // and removes permissions for the previous data, which may be null, not the new data.
            resetLoginData();
        }
        // The in-memory copy is kept in both branches, so the session lasts until the process ends
        // even without remember-me.
        this.loginData = loginData;
        // sending OneSignal tag
        OneSignal.sendTag("user_id", loginData.getUserId());
    }

    public void loadLoginData() {
        // The rebuilt object carries only the mail and the refresh token. When nothing was saved,
        // both are null, but loginData itself is still non-null.
        loginData = new LoginData();
        String savedLogin = ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_LOGIN);
        loginData.setMail(savedLogin);
        String savedToken = ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_REFRESH_TOKEN);
        loginData.setRefreshToken(savedToken);
        // The refresher starts only when a saved refresh token was found.
        if (isUserLoggedIn()) {
            TokenRefresherHolder.INSTANCE.init(ABakerApp.getContext());
        }
    }

    public LoginData getLoginData() {
        // Lazy load on first access. Afterwards this returns the stored object until
        // resetLoginData sets it back to null.
        if (loginData == null) {
            loadLoginData();
        }
        return loginData;
    }

    public void resetLoginData() {
        MagazineRestrictionHelper.removeLocalPermission(loginData, ABakerApp.getContext());
        loginData = null;
        ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_LOGIN, null);
        ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_REFRESH_TOKEN, null);
    }

    public boolean isUserLoggedIn() {
        // A user counts as logged in only while the data holds a refresh token; a mail alone is
        // not enough.
        return loginData != null && loginData.getRefreshToken() != null;
    }

    public boolean rememberMeOn() {
        // This reads preferences, not memory, so it is true only if the last save used remember-me
        // and no reset has happened since.
        return ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_REFRESH_TOKEN) != null;
    }

}
