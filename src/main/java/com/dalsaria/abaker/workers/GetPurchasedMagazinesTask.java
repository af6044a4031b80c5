/*
 * Runs on a background thread in three steps. It reads the owned items from the store, posts them
 * to the backend if there are any, and then asks the backend which editions of the current shelf
 * were bought. The ids of those editions go to the mandator as the whole result array, with no
 * status element first. A missing body or a network failure gives an empty array.
 */
package com.dalsaria.abaker.workers;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.billing.BillingGooglePlayUtils;
import com.dalsaria.abaker.billing.model.GoogleOwnedItems;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.event.BackendApiService;
import com.dalsaria.abaker.model.PurchaseRecoveryModel;
import com.dalsaria.abaker.model.PurchasedMagazinesModel;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.shelf.ShelfHolder;

import java.io.IOException;
import java.util.List;

/**
 * Hands the items bought in the store to the backend, then reports the names of the editions of
 * the current newspaper that the backend knows as bought.
 */
public class GetPurchasedMagazinesTask extends AsyncTask<Void, Void, String[]> {

    private static final String LOG_TAG = GetPurchasedMagazinesTask.class.getSimpleName();

    private GindMandator mandator;
    private int taskId;

    public GetPurchasedMagazinesTask(final GindMandator mandator, final int taskId) {
        this.mandator = mandator;
        this.taskId = taskId;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        BackendApiService backend = ApiServicesFactory.INSTANCE.getBackendApiService();
        // Read on the background thread, before any backend call.
        GoogleOwnedItems ownedItems = BillingGooglePlayUtils.getPurchasedMagazines();
        try {
            // With nothing owned the restore call is skipped. When it is sent, its response is not
            // read; only an IOException from it stops the task.
            if (!ownedItems.purchaseDataList.isEmpty()) {
                backend.sendRestoredToBackend(new PurchaseRecoveryModel(ownedItems.purchaseDataList)).execute();
            }
            // The current shelf's id picks the newspaper. ShelfHolder must already hold a shelf
            // when the task runs.
            List<PurchasedMagazinesModel> purchased = backend.getPurchasedMagazines(
                    ShelfHolder.INSTANCE.getCurrentShelf().getId()).execute().body();
            // A call that returns no body gives an empty array, just as a network failure does.
            if (purchased == null) {
                return new String[0];
            }
            String[] names = new String[purchased.size()];
            for (int i = 0; i < names.length; i++) {
                // The result holds each model's getId, in the order the backend sent them.
                names[i] = purchased.get(i).getId();
            }
            return names;
        } catch (IOException e) {
            Log.w(LOG_TAG, "Cannot restore bought items: " + e);
            return new String[0];
        }
    }

    @Override
    protected void onPostExecute(String[] purchasedNames) {
        mandator.postExecute(taskId, purchasedNames);
    }
}
