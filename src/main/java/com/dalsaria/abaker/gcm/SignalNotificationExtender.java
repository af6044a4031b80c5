/*
 * Hooks into OneSignal's notification processing to trigger background downloads.
 * onNotificationProcessing refreshes NotificationConfiguration and inspects the payload's
 * additional data. For the background-download type it posts BackgroundDownloader to the main
 * thread. Other payloads are left to OneSignal's normal handling.
 */
package com.dalsaria.abaker.gcm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalsaria.abaker.ABakerApp;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalNotificationExtender extends NotificationExtenderService {

    private ABakerApp app;

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        app = (ABakerApp)getApplicationContext();
        NotificationConfiguration.init(app);
        try {
            // If the payload has no additional data, the access below throws, and the catch leads
            // to returning false.
            JSONObject data = notification.payload.additionalData;
            if(data.has(NotificationConstants.NOTIF_TYPE)) {
                String type = data.getString(NotificationConstants.NOTIF_TYPE);
                if (NotificationConstants.BACKGROUND_DOWNLOAD.equals(type)) {
                    runBackgroundDownloaderOnUiThread(data);
                    // Returning true tells OneSignal the notification was handled here, so it is
                    // not displayed; returning false lets it show.
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            Log.e("SimpleNotificationExt","Exception occurred:"+ex);
        }
        return false;
    }

    private void runBackgroundDownloaderOnUiThread(final JSONObject data){
        // A Handler on the main Looper runs the download on the UI thread. The app field set above
        // is read when the Runnable runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BackgroundDownloader.downloadRefreshedIssue(app, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
