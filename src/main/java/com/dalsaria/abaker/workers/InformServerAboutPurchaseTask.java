/*
 * Reports a one-time magazine purchase to the server through the base task, flagged as neither a
 * subscription nor auto-renewing. Whatever the server answers, it then unlocks the purchased
 * magazine locally. A toast appears only when the server did not accept the confirmation.
 */
package com.dalsaria.abaker.workers;

import android.widget.Toast;

import com.dalsaria.abaker.billing.BillingServerUtils;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.model.Magazine;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.util.List;

import pl.calvofen.R;

public class InformServerAboutPurchaseTask extends InformServerTask {

    private List<MagazineThumb> magazinesThumbList;

    public InformServerAboutPurchaseTask(final BillingServerUtils.PurchaseConfirmation confirmation, final GindActivity activity, List<MagazineThumb> magazinesThumbList) {
        super(confirmation, activity);
        this.magazinesThumbList = magazinesThumbList;
        // LOG_TAG is a static shared by every task of this family, so this assignment also sets
        // the tag that any other such task logs with afterwards.
        LOG_TAG = InformServerAboutPurchaseTask.class.getSimpleName();
        isSubscription = false;
        isAutoRenewing = false;
        this.originalPurchaseDate = confirmation.purchaseTime;
        this.orginalPurchaseDateTimeStamp = confirmation.orginalPurchaseDateTimeStamp;
    }

    @Override
    protected void onPostExecute(Boolean confirmationStatus) {
        // The unlock runs before the status check, so a rejected confirmation still leaves the
        // magazine unlocked on this device.
        unlockJustPurchasedItem();

        if (!confirmationStatus) {
            Toast.makeText(activity, R.string.purchase_not_accepted, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks the first magazine whose product id equals the sku as purchased, by name. A null sku
     * or no matching thumb changes nothing.
     */
    private void unlockJustPurchasedItem() {
        if(confirmation.sku != null) {
            for (MagazineThumb magazineThumb : magazinesThumbList) {
                Magazine magazine = magazineThumb.getMagazine();
                if(confirmation.sku.equals(magazine.getProductId())) {
                    activity.markMagazineAsPurchased(magazine.getName());
                    return;
                }
            }
        }
    }
}
