/*
 * Keeps at most one running TokenRefresher for the app. init starts one only if none exists, and
 * stop cancels it and clears the slot so that a later init starts fresh.
 */
package com.dalsaria.abaker.login;

import android.content.Context;

public enum TokenRefresherHolder {
    INSTANCE;

    private TokenRefresher tokenRefresher;

    public void init(Context context) {
        if (tokenRefresher == null) {
            tokenRefresher = new TokenRefresher(context);
            tokenRefresher.execute();
        }
    }

    public void stop() {
        if (tokenRefresher != null) {
            tokenRefresher.stop();
            tokenRefresher = null;
        }
    }
}
