/*
 * Asks Google Play billing for the user's active subscriptions on a background thread. If at least
 * one is owned, the UI thread marks the subscription active, unlocks the activity's magazines and
 * rebuilds its options menu so subscription-dependent items update. When none are found it only
 * logs and never sets the status back to inactive.
 */
package com.dalsaria.abaker.workers;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.billing.BillingGooglePlayUtils;
import com.dalsaria.abaker.billing.SubscriptionStatus;
import com.dalsaria.abaker.billing.model.GoogleOwnedItems;
import com.dalsaria.abaker.gind.GindActivity;

public class CheckActiveSubscriptionsTask extends AsyncTask<Void, Void, Boolean> {
    private static final String LOG_TAG = CheckActiveSubscriptionsTask.class.getSimpleName();

    private GindActivity activity;

    public CheckActiveSubscriptionsTask(final GindActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        GoogleOwnedItems ownedItems = BillingGooglePlayUtils.getActiveSubscriptions();
        Log.i(LOG_TAG, "User subscriptions: " + ownedItems.purchaseItemList);
        // A null list and an empty list both count as not subscribed.
        return ownedItems.purchaseItemList != null && ownedItems.purchaseItemList.size() > 0;
    }

    @Override
    protected void onPostExecute(Boolean isUserSubscribed) {
        if(!isUserSubscribed) {
            Log.i(LOG_TAG, "User hasn't got any active subscription");
        } else {
            Log.i(LOG_TAG, "User has active subscription - showing all magazines");

            SubscriptionStatus.setSubscriptionActive(true);
            activity.unlockMagazines();
            activity.invalidateOptionsMenu();
        }
    }
}
