package com.dalsaria.abaker.login.google;

import com.google.android.gms.common.api.GoogleApiClient;

public enum GoogleLoginHelper {
    INSTANCE;

    /**
     * One above the Facebook request code, which keeps Google sign-in results apart in
     * onActivityResult.
     */
    public static final int GOOGLE_REQUEST_CODE = 64207;


    GoogleApiClient mGoogleApiClient;
}
