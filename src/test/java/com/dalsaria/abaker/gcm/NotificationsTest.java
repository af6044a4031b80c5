/*
 * Sends GCM broadcasts and OneSignal payloads to the app and checks the notifications they post,
 * the background downloads they start and the settings they obey. Notifications are read from the
 * shadow NotificationManager, and downloads are judged by the thumb's state or files in the
 * magazines folder. Drawer items 1 and 2 open the settings and info screens. Further tests cover
 * the GCM registration id stored at start and the dialog shown when the download provider is
 * disabled.
 */
package com.dalsaria.abaker.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalsaria.abaker.AppTest;
import com.dalsaria.abaker.InfoActivity;
import com.dalsaria.abaker.gind.GCMRegistrationHelper;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.magazine.MagazineActivity;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.settings.SettingsActivity;
import com.dalsaria.abaker.settings.SettingsFragment;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;

import pl.calvofen.R;

/**
 * Push messages (GCM and OneSignal), the settings they obey, the drawer's settings and info
 * items, the GCM registration and the disabled download manager.
 */
public class NotificationsTest extends AppTest {

    /**
     * Returns the most recently posted notification, or null when none was posted.
     */
    private Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** A GCM broadcast as the service delivers it to the manifest's receiver. */
    private void push(String messageType, String notificationData) {
        // Action, category and sender extra are fixed values the receiver gets with every test
        // broadcast; only the message type and the data vary.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("pl.poznaj.swiat")
                .putExtra("from", "100000000001");
        // A null message type leaves the extra out, as for an ordinary message.
        if (messageType != null) {
            intent.putExtra("message_type", messageType);
        }
        if (notificationData != null) {
            intent.putExtra(NotificationConstants.NOTIF_DATA, notificationData);
        }
        app.sendBroadcast(intent);
        // Runs the main looper's queued work so the receiver and anything it posts have run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a download of the edition has begun: running, or its package or folder on disk. */
    private boolean downloadStarted(String name) {
        File magazines = new File(Configuration.getMagazinesDirectory(app));
        // Any of three signs counts as a started download: the thumb is downloading, the edition
        // folder exists or the zip exists.
        return thumb(name).isDownloading() || new File(magazines, name).exists() || new File(magazines, name + ".zip").exists();
    }

    /**
     * Builds the JSON for a background-download message; for example download("n101e1") gives
     * {"type":"background-download","issueName":"n101e1"}.
     */
    private static String download(String name) {
        return "{\"type\":\"background-download\",\"issueName\":\"" + name + "\"}";
    }

    @Test
    public void standardMessageNotifiesOpensShelfAndRefreshesIt() throws Exception {
        startShelf();
        // Holds the list object so the wait below can tell when a refresh has replaced it.
        final List<MagazineThumb> before = app.getMagazinesThumbList();
        push(null, "{\"type\":\"standard-notification\",\"title\":\"New edition\",\"message\":\"Out today\"}");

        Notification notification = lastNotification();
        assertEquals("New edition", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Out today", notification.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent opens the shelf activity.
        notification.contentIntent.send();
        assertEquals(GindActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Compares by identity: the shelf counts as refreshed once the app holds a new list
        // object.
        waitFor("the shelf refreshed", () -> app.getMagazinesThumbList() != before);
    }

    @Test
    public void backgroundDownloadMessageDownloadsTheEdition() throws Exception {
        startShelf();
        // a paid edition not bought is not readable: no download
        push(null, download("n101e2"));
        // Checked at once, as n101e2 is paid and not bought, so no download may begin.
        assertFalse(downloadStarted("n101e2"));
        push(null, download("n101e1"));
        waitFor("n101e1 downloaded", () -> thumb("n101e1").isReadButtonVisible());
        // A background download posts no notification.
        assertNull(lastNotification());
    }

    @Test
    public void sendErrorAndDeletedMessagesGivePlainNotifications() throws Exception {
        // Data that is not JSON, with no message type, posts nothing.
        push(null, "not json");
        assertNull(lastNotification());
        // Error and deleted-message types post a notification with a fixed title, whatever their
        // data.
        push("send_error", "x");
        assertEquals("Error notification", lastNotification().extras.getString(Notification.EXTRA_TITLE));
        push("deleted_messages", "x");
        assertEquals("Deleted messages", lastNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void oneSignalHidesBackgroundDownloadAndStartsItButLeavesOthers() throws Exception {
        startShelf();
        SignalNotificationExtender extender = Robolectric.buildService(SignalNotificationExtender.class).create().get();
        // In OneSignal's extender, false lets OneSignal show the notification and true means the
        // app handled it and hides it. Only the background-download payload returns true.
        assertFalse(extender.onNotificationProcessing(oneSignal("{\"type\":\"standard-notification\"}")));
        assertFalse(extender.onNotificationProcessing(oneSignal(null)));
        assertTrue(extender.onNotificationProcessing(oneSignal(download("n101e1"))));
        waitFor("n101e1 downloaded", () -> thumb("n101e1").isReadButtonVisible());
    }

    private static OSNotificationReceivedResult oneSignal(String additionalData) throws Exception {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = new OSNotificationPayload();
        // A null argument gives a payload with no additional data, which must also be left for
        // OneSignal to show.
        result.payload.additionalData = additionalData == null ? null : new JSONObject(additionalData);
        return result;
    }

    @Test
    public void settingsScreenSetsWhatNotificationsAndReaderObey() throws Exception {
        GindActivity shelf = startShelf();
        clickDrawer(shelf, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // The settings screen places its fragment in android.R.id.content.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof SettingsFragment);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Wi-Fi only: position 2
        shadowOf(list).performItemClick(2);
        onMobileNetwork();
        push(null, download("n101e1"));
        // With Wi-Fi-only on and a mobile network active, a background-download message starts
        // nothing.
        assertFalse(downloadStarted("n101e1"));

        // After the click at position 0, a standard message posts no notification.
        shadowOf(list).performItemClick(0);
        push(null, "{\"type\":\"standard-notification\",\"title\":\"t\"}");
        assertNull(lastNotification());

        // the reader keeps the screen on unless the setting at position 3 is off
        assertTrue(keepsScreenOn());
        shadowOf(list).performItemClick(3);
        assertFalse(keepsScreenOn());
    }

    private boolean keepsScreenOn() throws Exception {
        MagazineActivity reader = openReader(thumb("n101e1"), R.id.btn_thumb_read).get();
        // Opens the reader on n101e1 and tests the keep-screen-on bit of its window flags.
        return (reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private void onMobileNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: detailed state, network type, subtype 0, available, and state; this makes the
        // active network a connected mobile one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void infoItemShowsTheInfoPage() throws Exception {
        clickDrawer(startShelf(), 2);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started).setup().get();
        WebView page = (WebView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        // The info page's WebView is the first child of the content view and loads the infoUrl
        // string resource.
        assertEquals(app.getString(R.string.infoUrl), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void startRegistersWithGcmAndStoresTheId() throws Exception {
        startShelf();
        // Start-up registration counts as done once the helper returns a non-empty stored id.
        waitFor("the registration id", () -> !GCMRegistrationHelper.INSTANCE.getRegistrationId(app).isEmpty());
    }

    @Test
    public void disabledDownloadManagerDialogClosesTheApp() throws Exception {
        // Marks the system download provider package as disabled before the shelf is built.
        app.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // Built directly instead of through startShelf, so the test does not wait for a loaded
        // shelf.
        final GindActivity shelf = Robolectric.buildActivity(GindActivity.class).setup().get();
        waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.download_manager_disabled), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Lets the click's work run so that finish has been called before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shelf.isFinishing());
    }
}
