/*
 * Payload keys and type values shared by the GCM receiver, the OneSignal extender and
 * BackgroundDownloader when they read notification data.
 */
package com.dalsaria.abaker.gcm;

public class NotificationConstants {

    public static final String NOTIF_DATA = "notificationData";
    public static final String STANDARD_NOTIF = "standard-notification";
    public static final String BACKGROUND_DOWNLOAD = "background-download";

    public static final String NOTIF_TYPE = "type";
    public static final String NOTIF_ISSUE_NAME = "issueName";
}
