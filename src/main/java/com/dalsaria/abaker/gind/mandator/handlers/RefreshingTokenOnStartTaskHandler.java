/*
 * Treats any non-null result from the startup token refresh as a failure: it shows the first
 * element and logs the user out. A null result does nothing.
 */
package com.dalsaria.abaker.gind.mandator.handlers;

import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;

public class RefreshingTokenOnStartTaskHandler extends MandatorHandler {

    public RefreshingTokenOnStartTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] taskMessage) {
        if (taskMessage != null) {
            Toast.makeText(activity, taskMessage[0], Toast.LENGTH_LONG).show();
            activity.logOut();
        }
    }
}
