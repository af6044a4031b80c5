/*
 * Tests connectivity by sending a GET to a host named in resources and counting only an HTTP 200
 * as success. The result goes to the mandator as the string "true" or "false", tagged with taskId.
 * Any other status code and any exception, including an unparsable host, yield "false", so the
 * task never fails outward. Host and timeout are read in the constructor, so the passed context
 * must supply both resources.
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import pl.calvofen.R;

public class CheckInternetTask extends AsyncTask<String, Long, String> {
    private static final String LOG_TAG = CheckInternetTask.class.getSimpleName();

    private GindMandator mandator;
    private String host;
    /**
     * Milliseconds, used as the socket read timeout.
     */
    private int timeout;
    private int taskId;

    public CheckInternetTask(final Context context, final GindMandator mandator, final int taskId) {
        this.mandator = mandator;
        this.taskId = taskId;
        this.host = context.getString(R.string.check_internet_with_host);
        this.timeout = context.getResources().getInteger(R.integer.check_internet_timeout);
    }

    @Override
    protected String doInBackground(String... strings) {
        // The boolean travels as text: String.valueOf yields "true" or "false".
        return String.valueOf(hasInternetConnection());
    }

    /**
     * Public, but it performs blocking network I/O, so it must not be called on the main thread.
     */
    public boolean hasInternetConnection() {
        Log.d(LOG_TAG, "Testing internet connection with host " + host + " and timeout " + timeout);
        try {
            HttpGet httpGet = new HttpGet(host);
            HttpClient httpClient = prepareHttpClient();
            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == 200) {
                return true;
            }
        } catch (Exception ioe) {
            Log.d(LOG_TAG, "Exception while trying to check internet status: " +ioe.getMessage());
        }
        return false;
    }

    private HttpClient prepareHttpClient() {
        HttpParams httpParameters = new BasicHttpParams();
        // Only the wait for response data is bounded; the connection phase uses the client's
        // default.
        HttpConnectionParams.setSoTimeout(httpParameters, timeout);
        return new DefaultHttpClient(httpParameters);
    }

    @Override
    protected void onPostExecute(String hasInternet) {
        Log.d(LOG_TAG, "Connection to test host established: " + hasInternet);
        mandator.postExecute(taskId, hasInternet);
    }
}
