/*
 * Turns the purchase JSON returned by Google Play into a PurchaseConfirmation and hands it to a
 * background task that reports the purchase or subscription to the server. confirmBuying and
 * confirmSubscription share one flow: a null payload shows a toast, otherwise the payload is
 * parsed and the server task starts only when a purchase token was read. No state is kept between
 * calls.
 */
package com.dalsaria.abaker.billing;

import android.util.Log;
import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.utils.DateUtils;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.dalsaria.abaker.workers.InformServerAboutPurchaseTask;
import com.dalsaria.abaker.workers.InformServerAboutSubscriptionTask;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.calvofen.R;

public class BillingServerUtils {

    private static final String LOG_TAG = "BillingServiceUtils";

    /**
     * Used for one-off product purchases; the thumbnail list goes to the server task together with
     * the parsed confirmation.
     */
    public static void confirmBuying(GindActivity activity, String purchaseData, List<MagazineThumb> magazinesThumbList) {
        Log.i(LOG_TAG, "Purchase data info in confirm buying: " + purchaseData);
        if (purchaseData == null) {
            Toast.makeText(activity, R.string.unable_to_buy, Toast.LENGTH_LONG).show();
        } else {
            PurchaseConfirmation confirmation = parseGooglePlayResponse(purchaseData);
            // A null token means parsing stopped before the token was read, for example on bad
            // JSON or a missing productId, and the purchase is then dropped with no message.
            if (confirmation.purchaseToken != null) {
                Log.i(LOG_TAG, "Received payment info - [product id]: " + confirmation.sku + " [token]: " + confirmation.purchaseToken);
                new InformServerAboutPurchaseTask(confirmation, activity, magazinesThumbList).execute();
            }
        }
    }

    /**
     * Returns the sku itself, except for the test sku, where the purchase is consumed by its token
     * and BillingGooglePlayUtils.LAST_USED_PRODUCT_ID is returned instead.
     */
    private static String prepareProductIdToUnlock(PurchaseConfirmation confirmation) {
        String productToUnlock;
        // the test product is consumed so it can be purchased again
        if (!confirmation.sku.equals("android.test.purchased")) {
            productToUnlock = confirmation.sku;
        } else {
            BillingGooglePlayUtils.consumeItem(confirmation.purchaseToken);
            productToUnlock = BillingGooglePlayUtils.LAST_USED_PRODUCT_ID;
        }
        return productToUnlock;
    }

    public static void confirmSubscription(GindActivity activity, String purchaseData) {
        Log.i(LOG_TAG, "Purchase data info in confirm subscription: " + purchaseData);
        if (purchaseData == null) {
            Toast.makeText(activity, R.string.unable_to_subscribe, Toast.LENGTH_LONG).show();
        } else {
            PurchaseConfirmation confirmation = parseGooglePlayResponse(purchaseData);
            if (confirmation.purchaseToken != null) {
                new InformServerAboutSubscriptionTask(confirmation, activity).execute();
            }
        }
    }

    /**
     * Fields are filled in reading order and a JSONException stops the filling but still returns
     * the object. For example, JSON with productId and purchaseToken but a non-numeric
     * purchaseTime gives a confirmation with sku and token set and no time, which callers still
     * forward.
     */
    private static PurchaseConfirmation parseGooglePlayResponse(String purchaseData) {
        PurchaseConfirmation confirmation = new PurchaseConfirmation();
        try {
            JSONObject store = new JSONObject(purchaseData);
            confirmation.sku = store.getString("productId");
            confirmation.purchaseToken = store.getString("purchaseToken");
            if (store.has("orderId"))
                confirmation.orderId = store.getString("orderId");
            if (store.has("purchaseTime")) {
                // purchaseTime is epoch milliseconds, kept both formatted and as the raw number.
                confirmation.purchaseTime = DateUtils.dateFormatISO.format(new Date(store.getLong("purchaseTime")));
                confirmation.orginalPurchaseDateTimeStamp = store.getLong("purchaseTime");
            }
            if (store.has("autoRenewing")) {
                confirmation.autoRenewing = store.getBoolean("autoRenewing");
            }
        } catch (JSONException e) {
            Log.w(LOG_TAG, "Unable to parse purchasing response");
        }
        return confirmation;
    }

    /**
     * Fields the JSON did not supply stay null, including the boxed flag and timestamp.
     */
    public static class PurchaseConfirmation {
        public String sku;
        public String purchaseToken;
        public String orderId;
        public String purchaseTime;
        public Boolean autoRenewing;
        public Long orginalPurchaseDateTimeStamp;
    }
}
