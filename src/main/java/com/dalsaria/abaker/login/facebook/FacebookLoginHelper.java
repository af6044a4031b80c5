/*
 * Drives Facebook login as an app-wide singleton. Creating the instance registers a callback
 * manager with the Facebook LoginManager. loginViaFacebook starts the login from the activity
 * returned by getGind, and that activity must pass its results to handleActivityResult so the
 * manager can reach FacebookLoginCallback. On success, FacebookLoginTask runs with the Facebook
 * access token; on cancel or error, the loading dialog is dismissed.
 */
package com.dalsaria.abaker.login.facebook;

import android.content.Intent;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.login.FacebookLoginTask;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public enum FacebookLoginHelper {
    INSTANCE;

    private static final String PROFILE_PERMISSION = "public_profile";
    private static final String EMAIL_PERMISSION = "email";

    public static final int FACEBOOK_REQUEST_CODE = 64206;

    private CallbackManager callbackManager;

    /**
     * Runs once, on first use of INSTANCE, so the callback is registered a single time.
     */
    FacebookLoginHelper() {
        initCallback();
    }

    private void initCallback() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback());
    }

    public void loginViaFacebook() {
        ABakerApp app = (ABakerApp) ABakerApp.getContext();
        // Asks only for the public profile and email read permissions.
        LoginManager.getInstance().logInWithReadPermissions(app.getGind(), Arrays.asList(PROFILE_PERMISSION, EMAIL_PERMISSION));
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(LoginResult loginResult) {
            ABakerApp app = (ABakerApp) ABakerApp.getContext();
            FacebookLoginTask loginTask = new FacebookLoginTask(app.getGind());
            loginTask.execute(loginResult.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
            ABakerApp app = (ABakerApp) ABakerApp.getContext();
            app.getGind().dismissLoadingDialog();
        }

        @Override
        public void onError(FacebookException error) {
            ABakerApp app = (ABakerApp) ABakerApp.getContext();
            // The error itself is discarded; the user only sees the loading dialog close.
            app.getGind().dismissLoadingDialog();
        }
    }
}
