/*
 * Starts a Google Play subscription purchase when the bound view is clicked. It closes the given
 * dialog, asks for a buying intent for the subscription's product and launches it, or shows a
 * toast when that cannot be done.
 */
package com.dalsaria.abaker.billing;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;

import pl.calvofen.R;

public class SubscribeClickListener implements View.OnClickListener {

    private GindActivity activity;
    private Dialog dialogToClose;
    private SubscriptionDetails subscriptionDetails;

    public SubscribeClickListener(GindActivity activity, Dialog dialogToClose, SubscriptionDetails subscriptionDetails) {
        this.activity = activity;
        this.dialogToClose = dialogToClose;
        this.subscriptionDetails = subscriptionDetails;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the intent is checked, so it closes even when the
        // purchase cannot start.
        dialogToClose.dismiss();
        PendingIntent pendingIntent = BillingGooglePlayUtils.prepareBuyingIntent(subscriptionDetails.getProductId(), "subs");
        Log.d(SubscribeClickListener.class.getSimpleName(), "Pending item while subscribing: " + pendingIntent);
        // A null intent is taken to mean the user already holds this subscription.
        if (pendingIntent == null) {
            showAlreadyBoughtInfo();
        } else {
            try {
                // The result returns to the activity's onActivityResult under
                // SUBSCRIPTION_REQUEST_CODE, with no fill-in extras or flags.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        GindActivity.SUBSCRIPTION_REQUEST_CODE, new Intent(),
                        0, 0,
                        0);
            } catch (IntentSender.SendIntentException e) {
                showUnableToBuyInfo();
            }
        }
    }

    private void showAlreadyBoughtInfo() {
        Toast.makeText(activity, R.string.already_subscribed, Toast.LENGTH_LONG).show();
    }

    private void showUnableToBuyInfo() {
        Toast.makeText(activity, R.string.unable_to_buy, Toast.LENGTH_LONG).show();
    }


}
