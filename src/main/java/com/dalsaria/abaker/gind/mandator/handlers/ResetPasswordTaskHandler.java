/*
 * Shows the first element of the reset-password result as a toast and closes the loading dialog,
 * so the array must not be null or empty.
 */
package com.dalsaria.abaker.gind.mandator.handlers;

import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;

public class ResetPasswordTaskHandler extends MandatorHandler {

    public ResetPasswordTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] taskMessage) {
        Toast.makeText(activity, taskMessage[0], Toast.LENGTH_LONG).show();
        activity.dismissLoadingDialog();
    }
}
