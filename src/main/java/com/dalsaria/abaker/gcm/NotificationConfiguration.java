/*
 * Caches notification preferences in static flags that the receivers refresh with init and
 * BackgroundDownloader reads. Preferences that are not set default to receiving notifications and
 * allowing downloads on any connection.
 */
package com.dalsaria.abaker.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalsaria.abaker.settings.Configuration;

public class NotificationConfiguration {
	public static boolean RECEIVE_NOTIFICATIONS;
	public static boolean RECEIVE_NOTIFICATIONS_DOWNLOAD;
	public static boolean CAN_DOWNLOAD;

	public static void init(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		RECEIVE_NOTIFICATIONS = prefs.getBoolean("pref_receive_notifications", true);
		RECEIVE_NOTIFICATIONS_DOWNLOAD = prefs.getBoolean("pref_receive_notifications_download", true);
		boolean downloadNotificationOnly = prefs.getBoolean("pref_receive_notifications_download_only_wifi", false);
		// Downloads are allowed unless the Wi-Fi-only preference is set and the connection is not
		// Wi-Fi. With the preference true on mobile data, !true | false gives false.
		CAN_DOWNLOAD = !downloadNotificationOnly | Configuration.connectionIsWiFi(context);
	}
}
