/*
 * Extracts a package on a background thread through MagazineUnzipper and reports the outcome to
 * the mandator on the UI thread.
 */
package com.dalsaria.abaker.workers;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.unzipper.MagazineUnzipper;

import java.io.IOException;

/**
 * Extracts a package (zip path, output folder) off the UI thread; reports SUCCESS or ERROR.
 */
public class UnzipperTask extends AsyncTask<String, Void, String> {

    private static final String LOG_TAG = UnzipperTask.class.getSimpleName();

    private GindMandator mandator;
    private int taskId;

    public UnzipperTask(final GindMandator mandator, final int taskId) {
        this.mandator = mandator;
        this.taskId = taskId;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // The first argument is the zip path and the second the output folder. Both must be
            // passed to execute in that order.
            MagazineUnzipper.extract(params[0], params[1]);
            return "SUCCESS";
        } catch (IOException e) {
            Log.w(LOG_TAG, "Cannot extract " + params[0] + ": " + e);
            return "ERROR";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        mandator.postExecute(taskId, status);
    }
}
