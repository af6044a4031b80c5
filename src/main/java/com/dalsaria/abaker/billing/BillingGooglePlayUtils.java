/*
 * Static wrapper around the Google Play in-app billing AIDL service, API version 3.
 * bindBillingService connects to the Play Store service. On connection the shared billingService
 * field is set and an active-subscription check starts for the app's current GindActivity; on
 * disconnection the field is cleared. The other methods query billing support, build purchase
 * intents, and fetch prices of one-time items in batches of 20 and of four subscription products.
 * They also consume purchases and list owned items, and several of them return null or empty
 * results when the service is missing or a remote call fails. All state lives in static fields and
 * is shared across the process.
 */
package com.dalsaria.abaker.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.billing.model.GoogleOwnedItems;
import com.dalsaria.abaker.billing.model.GoogleStoreItem;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.workers.CheckActiveSubscriptionsTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.calvofen.R;

public class BillingGooglePlayUtils {

    private static final String LOG_TAG = BillingGooglePlayUtils.class.getSimpleName();

    /**
     * Created on the first bind and then reused, so unbindService receives the same connection
     * instance that was bound.
     */
    private static ServiceConnection billingServiceConnection;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; isBillingServiceBound
     * reads it.
     */
    private static IInAppBillingService billingService;

    /**
     * Sentinels for the cached support statuses: UNSET means not yet queried and CANNOT_CHECK
     * means the remote call failed; a service response of 0 means supported.
     */
    private static final int UNSET = -1;
    private static final int CANNOT_CHECK = -2;

    public static final boolean PAYMENT_STATIC_TESTS = false;

    public static String LAST_USED_PRODUCT_ID;

    /**
     * Cached after the first query, so later calls skip the remote call; CANNOT_CHECK is cached as
     * well and is never retried.
     */
    private static int singleItemBillingServiceStatus = UNSET;
    private static int subscriptionBillingServiceStatus = UNSET;

    public static boolean isBillingServiceBound() {
        return billingService != null;
    }

    public static void bindBillingService(Context context) {
        Intent serviceIntent = getBillingServiceIntent();
        ServiceConnection serviceConnection = getBillingServiceConnection(context);

        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindBillingService(Context context) {
        // Unbinds only while connected; after a disconnect billingService is null and nothing is
        // unbound.
        if (billingService != null) {
            context.unbindService(billingServiceConnection);
        }
    }

    public static boolean isSingleItemBillingAvailable() {
        // Queries only while the status is UNSET and the service is bound; if unbound, the status
        // stays UNSET and false is returned, so a call made after binding can still query.
        if (singleItemBillingServiceStatus == UNSET && isBillingServiceBound()) {
            checkSingleItemBillingAvaibility();
        }

        return singleItemBillingServiceStatus == 0;
    }

    public static boolean isSubscriptionAvailable() {
        // Returns true only when the cached or freshly queried subscription status is 0.
        if (subscriptionBillingServiceStatus == UNSET) {
            checkSubscriptionBillingAvaibility();
        }

        return subscriptionBillingServiceStatus == 0;
    }

    public static PendingIntent prepareBuyingIntent(String productId, String productType) {
        PendingIntent buyIntent = null;
        try {

            if (billingService == null) {
                Log.e(LOG_TAG, "Cannot send purchase request, exception request: billing service null");
            } else {
                // The returned PendingIntent is null when the service is missing or the remote
                // call throws.
                Bundle buyIntentBundle = billingService.getBuyIntent(3, ABakerApp.getApplicationPackage(), productId,
                        productType, null);
                buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            }
        } catch (RemoteException re) {
            Log.w(LOG_TAG, "Cannot send purchase request, exception request: " + re);
        }
        return buyIntent;
    }

    private static ServiceConnection getBillingServiceConnection(Context context) {
        if (billingServiceConnection == null) {
            initBillingServiceConnection(context);
        }
        return billingServiceConnection;
    }

    private static void initBillingServiceConnection(final Context context) {
        billingServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            // Besides storing the service, each connection starts a CheckActiveSubscriptionsTask
            // for the GindActivity currently set on ABakerApp, which is null if none has been set.
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);

                ABakerApp app = (ABakerApp) context.getApplicationContext();
                GindActivity activity = app.getGind();
                new CheckActiveSubscriptionsTask(activity).execute();
            }
        };
    }

    private static Intent getBillingServiceIntent() {
        // The explicit package restricts the bind intent to the Play Store app.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        return serviceIntent;
    }

    private static void checkSingleItemBillingAvaibility() {
        try {
            // Support check for one-time products ("inapp"); the raw response code is stored as
            // the status.
            singleItemBillingServiceStatus = billingService.isBillingSupported(3, ABakerApp.getApplicationPackage(),
                    "inapp");
            Log.i(LOG_TAG, "Single item billing support status = " + singleItemBillingServiceStatus);
        } catch (RemoteException e) {
            Log.w(LOG_TAG, "Cannot properly check single item billing support status");
            singleItemBillingServiceStatus = CANNOT_CHECK;
        }
    }

    private static void checkSubscriptionBillingAvaibility() {
        try {
            subscriptionBillingServiceStatus = billingService.isBillingSupported(3, ABakerApp.getApplicationPackage(),
                    "subs");
            Log.i(LOG_TAG, "Subscription billing support status = " + subscriptionBillingServiceStatus);
        } catch (RemoteException e) {
            Log.w(LOG_TAG, "Cannot properly check subscription billing support status");
            subscriptionBillingServiceStatus = CANNOT_CHECK;
        }
    }

    /**
     * The returned map's keys are the product ids that Play reports, which may be fewer than those
     * requested; an empty map comes back when the service is not bound.
     */
    public static Map<String, String> getMagazinesPrices(ArrayList<String> magazineNumbers) {
        return getMagazinesPricesFromGooglePlay(magazineNumbers);
    }

    private static Map<String, String> getMagazinesPricesFromGooglePlay(ArrayList<String> magazineNumbers) {
        Map<String, String> pricesMap;

        if (billingService == null) {
            Log.w(LOG_TAG, "Billing service is unavailable for app, cannot get magazine prices");
            pricesMap = new HashMap<>();
        } else {

            pricesMap = new HashMap<>();

            int consumedNumber = 0;
            ArrayList<String> magazinesNumbersPart;
            List<String> magazinesDetailsPart;

            // Each request carries at most 20 ids. Example: 45 numbers are sent as 20, 20, then 5,
            // while consumedNumber goes 0, 20, 40, 45.
            while (consumedNumber < magazineNumbers.size()) {
                magazinesNumbersPart = getNextPartOfMagazines(magazineNumbers, consumedNumber);

                magazinesDetailsPart = getDeatilsOfMagazinesPart(magazinesNumbersPart);

                // A response without DETAILS_LIST gives null, and that batch adds no prices; the
                // loop still advances past it.
                if (magazinesDetailsPart != null) {
                    for (String magazineStr : magazinesDetailsPart) {
                        putMagazineEntry(pricesMap, magazineStr);
                    }
                }

                consumedNumber += magazinesNumbersPart.size();
            }
        }

        return pricesMap;
    }

    private static ArrayList<String> getNextPartOfMagazines(ArrayList<String> magazineNumbers, int alreadyConsumed) {
        // Computes the exclusive end as alreadyConsumed + 20, capped at the list size. Example:
        // with size 45, consumed 40 gives end 45 and consumed 20 gives end 40. The sublist is
        // copied because the Bundle needs an ArrayList.
        int subListEndIndex = 20;

        if (alreadyConsumed + subListEndIndex > magazineNumbers.size()) {
            subListEndIndex = magazineNumbers.size();
        } else {
            subListEndIndex += alreadyConsumed;
        }

        return new ArrayList<>(magazineNumbers.subList(alreadyConsumed, subListEndIndex));
    }

    private static ArrayList<String> getDeatilsOfMagazinesPart(ArrayList<String> magazineNumbers) {
        Bundle skuDetailsQuery = new Bundle();
        skuDetailsQuery.putStringArrayList("ITEM_ID_LIST", magazineNumbers);

        ArrayList<String> magazinesDetailsPart;
        try {
            Bundle detailsResponse = billingService.getSkuDetails(3, ABakerApp.getApplicationPackage(), "inapp",
                    skuDetailsQuery);
            magazinesDetailsPart = detailsResponse.getStringArrayList("DETAILS_LIST");
        } catch (RemoteException e) {
            magazinesDetailsPart = new ArrayList<>();
        }
        return magazinesDetailsPart;
    }

    private static void putMagazineEntry(Map<String, String> pricesMap, String magazineStr) {
        try {
            JSONObject magDetails = new JSONObject(magazineStr);
            // The key is the product id and the value the formatted price string; entries missing
            // either field are logged and skipped, and a repeated id overwrites the earlier entry.
            pricesMap.put(magDetails.getString("productId"), magDetails.getString("price"));
        } catch (JSONException e) {
            Log.w(LOG_TAG, "Unable to set price for magazine");
        }
    }

    private static Map<String, String> getMockMagazinesPrices(List<String> magazineNumbers) {
        Map<String, String> pricesMap = new HashMap<>();
        for (String mag : magazineNumbers) {
            pricesMap.put(mag, "3,99zł");
        }

        return pricesMap;
    }

    /**
     * Queries the four subscription ids taken from string resources and turns each returned
     * details JSON into a SubscriptionDetails. Entries lacking productId, price or title are
     * skipped, so the list may hold fewer than four entries or none.
     */
    public static List<SubscriptionDetails> getSubscriptionDetails(Context context) {
        ArrayList<String> subscriptions = new ArrayList<>();
        subscriptions.add(context.getString(R.string.monthly_subscription));
        subscriptions.add(context.getString(R.string.quarter_subscription));
        subscriptions.add(context.getString(R.string.half_year_subscription));
        subscriptions.add(context.getString(R.string.yearly_subscription));

        ArrayList<String> subscriptionDetailsStrings = getSubscriptionDetailStrings(subscriptions);

        List<SubscriptionDetails> subscriptionDetails = new ArrayList<>();

        // Null when the response had no DETAILS_LIST.
        if (subscriptionDetailsStrings != null && !subscriptionDetailsStrings.isEmpty()) {
            JSONObject subscriptionJSON;
            SubscriptionDetails details;

            for (String subscription : subscriptionDetailsStrings) {

                try {
                    subscriptionJSON = new JSONObject(subscription);
                    details = new SubscriptionDetails(subscriptionJSON.getString("productId"),
                            subscriptionJSON.getString("price"), subscriptionJSON.getString("title"));
                    subscriptionDetails.add(details);
                } catch (JSONException e) {
                    Log.w(LOG_TAG, "Unable to parse subscription");
                }
            }
        }

        return subscriptionDetails;
    }

    private static ArrayList<String> getSubscriptionDetailStrings(ArrayList<String> subscriptions) {
        Bundle skuDetailsQuery = new Bundle();
        skuDetailsQuery.putStringArrayList("ITEM_ID_LIST", subscriptions);

        ArrayList<String> subscriptionDetails;
        try {
            Bundle detailsResponse = billingService.getSkuDetails(3, ABakerApp.getApplicationPackage(), "subs",
                    skuDetailsQuery);
            subscriptionDetails = detailsResponse.getStringArrayList("DETAILS_LIST");
        } catch (Exception re) {
            Log.w(LOG_TAG, "Exception occured when trying to receive subscription info: " + re);
            subscriptionDetails = new ArrayList<>();
        }
        return subscriptionDetails;
    }

    /**
     * Consuming the token lets the item be bought again; the response code is only logged, not
     * returned.
     */
    public static void consumeItem(String purchaseToken) {
        try {
            int response = billingService.consumePurchase(3, ABakerApp.getApplicationPackage(), purchaseToken);
            Log.i(LOG_TAG, "Consuming purchase of item ended with response code: " + response);
        } catch (RemoteException e) {
            Log.w(LOG_TAG, "Unable to consume purchased item due to remote exception");
        }
    }

    public static GoogleOwnedItems getPurchasedMagazines() {
        return getOwnedItems("inapp");
    }

    public static GoogleOwnedItems getActiveSubscriptions() {
        return getOwnedItems("subs");
    }

    /**
     * Reads owned items of the given type ("inapp" or "subs") from one getPurchases call with a
     * null continuation token, so only the first page is read. Any failure, including a missing
     * list, gives an empty GoogleOwnedItems.
     */
    public static GoogleOwnedItems getOwnedItems(String itemType) {
        GoogleOwnedItems items;
        if (!isBillingServiceBound()) {
            items = new GoogleOwnedItems();
        } else {
            try {
                Bundle ownedItems = billingService.getPurchases(3, ABakerApp.getApplicationPackage(), itemType, null);
                // Product ids and parsed purchase data are passed as parallel lists, in the order
                // the service returned them.
                items = new GoogleOwnedItems(ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"),
                        buildDataArray(ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST")));

            } catch (RemoteException e) {
                Log.w(LOG_TAG, "Unable to get purchased items due to remote exception");
                items = new GoogleOwnedItems();
            } catch (Exception ex) {
                Log.w(LOG_TAG, "Unable to get purchased items due to exception: " + ex);
                items = new GoogleOwnedItems();
            }
        }

        return items;
    }

    private static ArrayList<GoogleStoreItem> buildDataArray(ArrayList<String> list) {
        ArrayList<GoogleStoreItem> array = new ArrayList<>();

        Gson gson = new Gson();
        GoogleStoreItem item;
        for (String s : list) {
            // Each purchase-data string is parsed by Gson into a GoogleStoreItem; a malformed
            // string throws, and getOwnedItems then returns an empty result.
            item = gson.fromJson(s, GoogleStoreItem.class);
            array.add(item);
        }

        return array;
    }
}
