package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging (the library is not served): only what the app calls.
 * Registration gives this installation its own id, kept for the process, as the service would.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private final Context context;
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /** A broadcast without a message type is a plain message, as the service sends it. */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType == null ? MESSAGE_TYPE_MESSAGE : messageType;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0].isEmpty()) {
            throw new IOException("MISSING_SENDER");
        }
        if (registrationId == null) {
            // Only the first sender id is used, whereas the real library registers for every
            // sender passed.
            registrationId = context.getPackageName() + ":" + senderIds[0] + ":" + UUID.randomUUID();
        }
        return registrationId;
    }
}
