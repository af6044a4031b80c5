/*
 * Receives GCM broadcasts and turns them into local notifications or background downloads.
 * onReceive refreshes the preference flags, stores the message type and the app object in fields,
 * and passes non-empty extras on. prepareAndSendNotification branches on the message type. For
 * ordinary messages, handleProperServerMessage parses the JSON payload and dispatches on its type
 * field.
 */
package com.dalsaria.abaker.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalsaria.abaker.ABakerApp;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	private static final String  LOG_TAG = GcmBroadcastReceiver.class.getSimpleName();
	private ABakerApp app;

	public String messageType;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Flags are re-read on every broadcast, so changes in settings and the current Wi-Fi state
		// apply to this message.
		NotificationConfiguration.init(context);
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		messageType = gcm.getMessageType(intent);
		app = (ABakerApp) context.getApplicationContext();

		if(NotificationConfiguration.RECEIVE_NOTIFICATIONS) {
			Bundle extras = intent.getExtras();

			if (null != extras && !extras.isEmpty()) {
				Log.i(LOG_TAG, "Received: " + extras.toString());
				prepareAndSendNotification(context, extras);
			} else {
				Log.w(LOG_TAG, "Empty notification");
			}
		}
	}

	private void prepareAndSendNotification(Context context, Bundle extras) {
		// Send errors and deleted-message reports become a notification that shows the raw extras.
		// Message types that match none of the branches are dropped.
		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			NotificationSender.sendNotification(context, "Error notification", "Send error: " + extras.toString());
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			NotificationSender.sendNotification(context, "Deleted messages", "Deleted messages on server: " + extras.toString());
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			handleProperServerMessage(context, extras);
		}
	}

	private void handleProperServerMessage(Context context, Bundle extras) {
		try {
			// The payload is a JSON string under the notificationData extra. If it is missing or
			// malformed, the constructor throws and the catch below logs the exception.
			JSONObject data = new JSONObject(extras.getString(NotificationConstants.NOTIF_DATA));
			String type = data.getString(NotificationConstants.NOTIF_TYPE);

			//STANDARD-NOTIFICATION type will just display notification with title and message
			if (NotificationConstants.STANDARD_NOTIF.equals(type)) {
				StandardNotificationSender.sendNotification(context, data);
			}
			//BACKGROUND_DOWNLOAD will call BackgroundDownloader which will find proper magazine to download it
			else if(NotificationConstants.BACKGROUND_DOWNLOAD.equals(type)) {
				BackgroundDownloader.downloadRefreshedIssue(app, data);
			}
		} catch (Exception ex) {
			Log.e(LOG_TAG, "Exception occurred:" + ex);
		}
	}
}
