/*
 * Saves the registration id from a successful registration task, where results[0] is the status
 * and results[1] the id. Any other status is ignored without feedback.
 */
package com.dalsaria.abaker.gind.mandator.handlers;

import com.dalsaria.abaker.gind.GCMRegistrationHelper;
import com.dalsaria.abaker.gind.GindActivity;

public class GCMRegistrationTaskHandler extends MandatorHandler {

    public GCMRegistrationTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] results) {
        // A null status throws here, because equals is called on results[0].
        if (results[0].equals("SUCCESS")) {
            String registrationId = results[1];
            GCMRegistrationHelper.INSTANCE.storeRegistrationId(activity, registrationId);
        }
    }
}
