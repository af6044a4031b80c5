/*
 * Registers with Google Cloud Messaging on a background thread, using the sender id from
 * resources. The result array goes unchanged to the mandator on the UI thread.
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import pl.calvofen.R;

/**
 * Registers the installation for push messages; reports SUCCESS with the id, or ERROR.
 */
public class GCMRegistrationTask extends AsyncTask<Void, Void, String[]> {

    private static final String LOG_TAG = GCMRegistrationTask.class.getSimpleName();

    private Context context;
    private GindMandator mandator;
    private int taskId;

    public GCMRegistrationTask(final Context context, final GindMandator mandator, final int taskId) {
        this.context = context;
        this.mandator = mandator;
        this.taskId = taskId;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        try {
            // The register call blocks on the network, which is why it runs in doInBackground and
            // not on the UI thread.
            String registrationId = GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.gcm_sender_id));
            return new String[]{"SUCCESS", registrationId};
        } catch (IOException e) {
            Log.w(LOG_TAG, "GCM registration failed: " + e);
            // The array holds a single element, so a mandator must check results[0] before reading
            // a registration id at index 1.
            return new String[]{"ERROR"};
        }
    }

    @Override
    protected void onPostExecute(String[] results) {
        // Passes the array through as given.
        mandator.postExecute(taskId, results);
    }
}
