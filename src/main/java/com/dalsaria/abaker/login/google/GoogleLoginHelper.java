/*
 * Starts Google sign-in and asks for an id token tied to the server client id from resources. The
 * result is delivered to the calling activity under GOOGLE_REQUEST_CODE.
 */
package com.dalsaria.abaker.login.google;

import android.app.Activity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

import pl.calvofen.R;

public enum GoogleLoginHelper {
    INSTANCE;

    public static final int GOOGLE_REQUEST_CODE = 64207;


    GoogleApiClient mGoogleApiClient;

    /**
     * Starts Google's sign-in for an id token; the activity hands its result to GoogleLoginTask.
     */
    public void loginViaGoogle(Activity activity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.google_server_client_id))
                .build();
        // Each call builds a new client and replaces the one kept in mGoogleApiClient.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();
        activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), GOOGLE_REQUEST_CODE);
    }
}
