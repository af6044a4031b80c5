/*
 * Starts package downloads for an issue named in a push payload, if the notification preferences
 * allow it. It reads the static flags of NotificationConfiguration, so init must run first. It
 * then scans the app's list of magazine thumbnails for a matching name.
 */
package com.dalsaria.abaker.gcm;

import android.util.Log;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundDownloader {

	private final static String  LOG_TAG = BackgroundDownloader.class.getSimpleName();

	public static void downloadRefreshedIssue(ABakerApp app, JSONObject data) throws JSONException {
		if(!autoDownloadingDisabled() && data.has(NotificationConstants.NOTIF_ISSUE_NAME)) {
			String issueName = data.getString(NotificationConstants.NOTIF_ISSUE_NAME);
			List<MagazineThumb> magazinesThumbList = app.getMagazinesThumbList();
			for(int i=0;i<magazinesThumbList.size();i++) {
				MagazineThumb thumb = magazinesThumbList.get(i);
				// Every thumb that matches the name and is readable starts downloading; the loop
				// does not stop at the first match.
				if(thumb.getMagazine().getName().equals(issueName) && thumb.isReadable()) {
					Log.d(LOG_TAG, "Automatically starting download of " + thumb.getMagazine().getName());
					thumb.startPackageDownload();
				}
			}
		}
	}

	private static boolean autoDownloadingDisabled() {
		return !NotificationConfiguration.RECEIVE_NOTIFICATIONS_DOWNLOAD || !NotificationConfiguration.CAN_DOWNLOAD;
	}
}
