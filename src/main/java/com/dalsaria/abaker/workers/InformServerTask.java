package com.dalsaria.abaker.workers;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.billing.BillingServerUtils;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.utils.DeviceIdHolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import pl.calvofen.R;

/**
 * Posts a purchase confirmation as JSON to purchase_confirm_url on a background thread and returns
 * true only for an HTTP 200. The body mixes fields from the confirmation with flags and dates that
 * subclasses must set in their constructors before execute, because doInBackground reads them.
 * This class has no onPostExecute of its own, so the result is used only where a subclass handles
 * it.
 */
public class InformServerTask extends AsyncTask<Void, Void, Boolean> {
    protected BillingServerUtils.PurchaseConfirmation confirmation;
    /**
     * Static, so it holds whatever tag the most recently constructed subclass assigned, and it is
     * null until one has run.
     */
    protected static String LOG_TAG;
    protected boolean isSubscription;
    protected boolean isAutoRenewing;

    protected String originalPurchaseDate;
    protected Long orginalPurchaseDateTimeStamp;

    protected GindActivity activity;

    public InformServerTask(final BillingServerUtils.PurchaseConfirmation confirmation, final GindActivity activity) {
        this.confirmation = confirmation;
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        final String host = activity.getString(R.string.purchase_confirm_url);
        HttpPost httpPost = new HttpPost(host);
        httpPost.setHeader("Content-Type", "application/json");

        // Without a login the request goes out with no Authorization header.
        if (LoginDataHolder.INSTANCE.isUserLoggedIn()) {
            httpPost.setHeader("Authorization", "Bearer " + LoginDataHolder.INSTANCE.getLoginData().getAccessToken());
        }

        // If the body cannot be encoded, the error is only logged and the request is sent without
        // a body.
        httpPost = setRequestBody(httpPost);
        final HttpParams httpParameters = new BasicHttpParams();
        // Only connecting is limited, to 3000 ms; waiting for the response uses the client's
        // default.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        Boolean success;
        try {
            final HttpResponse response = httpclient.execute(httpPost);
            Log.d(LOG_TAG, "Response status line = " + response.getStatusLine());
            // Only exactly 200 counts as success; other 2xx codes such as 201 or 204 yield false.
            success = response.getStatusLine().getStatusCode() == 200;
        } catch (IOException ex) {
            Log.e(LOG_TAG, "Unable to confirm purchase, due to connection error: " + ex);
            success = false;
        } catch(Exception ex){
            Log.e(LOG_TAG, "Unable to confirm purchase, due to response parsing error: " + ex);
            success = false;
        }

        return success;
    }

    private HttpPost setRequestBody(final HttpPost request) {
        try {
            final HttpEntity entity = prepareRequestParams();
            request.setEntity(entity);
        } catch (UnsupportedEncodingException uee) {
            Log.e(LOG_TAG, "Unable to set correct request body, due to exception: " + uee);
        }
        return request;
    }

    /**
     * The key names go to the server exactly as spelled, including "Orginal", so renaming them
     * changes what the server receives.
     */
    private HttpEntity prepareRequestParams() throws UnsupportedEncodingException {
        final String deviceId = DeviceIdHolder.getDeviceId();
        final HashMap<String, Object> params = new HashMap<>();
        params.put("IdProduct", confirmation.sku);
        params.put("ConfirmToken", confirmation.purchaseToken);
        params.put("UUID", deviceId);
        params.put("ApplicationName", ABakerApp.getApplicationPackage());
        params.put("IsSubscription", isSubscription);
        params.put("OrginalPurchaseDate", originalPurchaseDate);
        params.put("OrginalPurchaseDateTimeStamp", orginalPurchaseDateTimeStamp);
        params.put("AutoRenewing", isAutoRenewing);
        JSONObject obj = new JSONObject(params);
        // the body carries the purchase token, so only the product is logged
        Log.d(LOG_TAG, "Request body prepared for product: " + confirmation.sku);
        return new StringEntity(obj.toString());
    }
}
