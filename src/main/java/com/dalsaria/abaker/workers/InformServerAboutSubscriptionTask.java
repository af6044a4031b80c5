/*
 * Reports a subscription to the server with the auto-renewing flag taken from the confirmation.
 * After the request, whatever its result, it marks the subscription active, unlocks all magazines
 * and rebuilds the options menu, adding a toast only when the server did not accept.
 */
package com.dalsaria.abaker.workers;

import android.util.Log;
import android.widget.Toast;

import com.dalsaria.abaker.billing.BillingServerUtils;
import com.dalsaria.abaker.billing.SubscriptionStatus;
import com.dalsaria.abaker.gind.GindActivity;

import pl.calvofen.R;

public class InformServerAboutSubscriptionTask extends InformServerTask {

    public InformServerAboutSubscriptionTask(final BillingServerUtils.PurchaseConfirmation confirmation, final GindActivity activity) {
        super(confirmation, activity);
        LOG_TAG = InformServerAboutSubscriptionTask.class.getSimpleName();
        isSubscription = true;
        this.originalPurchaseDate = confirmation.purchaseTime;
        this.orginalPurchaseDateTimeStamp = confirmation.orginalPurchaseDateTimeStamp;
        this.isAutoRenewing = confirmation.autoRenewing;
    }

    @Override
    protected void onPostExecute(Boolean confirmationStatus) {
        Log.i(LOG_TAG, "subscription confirmed status: " + confirmationStatus);
        SubscriptionStatus.setSubscriptionActive(true);
        activity.unlockMagazines();
        activity.invalidateOptionsMenu();

        if (!confirmationStatus) {
            Toast.makeText(activity, R.string.subscription_not_accepted, Toast.LENGTH_LONG).show();
        }
    }
}
