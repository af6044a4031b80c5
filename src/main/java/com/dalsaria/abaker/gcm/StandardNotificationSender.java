/*
 * Shows a plain notification built from a payload's title and message, then posts a
 * RefreshShelfMessageEvent on the default EventBus.
 */
package com.dalsaria.abaker.gcm;

import android.content.Context;

import com.dalsaria.abaker.model.RefreshShelfMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class StandardNotificationSender {
    public static void sendNotification(Context context, JSONObject data) throws JSONException {
        // Absent keys become empty strings instead of throwing.
        String title = data.has("title") ? data.getString("title") : "";
        String msg = data.has("message") ? data.getString("message") : "";
        NotificationSender.sendNotification(context, title, msg);
        EventBus.getDefault().post(new RefreshShelfMessageEvent(true));
    }
}
