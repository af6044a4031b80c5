/*
 * Handles the end of a login attempt, where a non-null array signals an error carrying a message
 * and null signals completion. On completion the shared login state decides between success and
 * failure. Success switches the menu text to log out and closes the login dialog, and a logged-in
 * user's shelf is then refreshed.
 */
package com.dalsaria.abaker.gind.mandator.handlers;

import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.LoginDialogHelper;

import pl.calvofen.R;

public class LoginTaskHandler extends MandatorHandler {

    public LoginTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] taskMessage) {
        // Only the first element is shown, and the login state is not consulted on this path.
        if (taskMessage != null) {
            activity.dismissLoadingDialog();
            Toast.makeText(activity, taskMessage[0], Toast.LENGTH_LONG).show();
        } else {
            if (LoginDataHolder.INSTANCE.isUserLoggedIn()) {
                activity.setLoginMenuItemText(R.string.logOut);
                Toast.makeText(activity, R.string.logSuccess, Toast.LENGTH_LONG).show();
                LoginDialogHelper.INSTANCE.dismiss();
            } else {
                Toast.makeText(activity, R.string.logFailed, Toast.LENGTH_LONG).show();
            }
            activity.dismissLoadingDialog();
            refreshShelfForLoggedInUser();
        }

    }

    /**
     * Checks the login state again by itself, so a failed login never triggers the refresh.
     */
    public void refreshShelfForLoggedInUser() {
        if (LoginDataHolder.INSTANCE.isUserLoggedIn()) {
            activity.refresh(true);
        }
    }

}
