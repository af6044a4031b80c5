/*
 * Base for the Robolectric app tests. Each test starts a local HTTP backend on port 8107 and
 * serves it the files under stubs/backend/data. Before every test, singletons and static fields
 * are reset to their starting values, the downloads provider package is installed and INTERNET is
 * granted. After every test the token refresher and the servers are stopped. Helpers drive the UI:
 * they pump the main looper until a condition holds, run started IntentServices by hand, open the
 * shelf, log in, and open the reader from a thumb. Preferences and files are kept between the
 * reset and the test.
 */
package com.dalsaria.abaker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.content.SharedPreferences;

import com.dalsaria.abaker.billing.BillingGooglePlayUtils;
import com.dalsaria.abaker.billing.SubscriptionStatus;
import com.dalsaria.abaker.downloader.DownloadsInProgress;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.magazine.MagazineActivity;
import com.dalsaria.abaker.prefs.ApplicationPreferences;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import pl.calvofen.R;
import standin.backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in on 127.0.0.1:8107, each test as
 * in a fresh process: the singletons a new process would build anew are reset first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Started again for every test in setUpHost, from the same data folder.
     */
    protected BackendServer backend;
    protected ABakerApp app;
    protected ActivityController<GindActivity> shelfController;
    /**
     * Null unless a test calls gatewayErrorPage.
     */
    private HttpServer gateway;

    @Before
    public void setUpHost() throws Exception {
        app = (ABakerApp) RuntimeEnvironment.getApplication();
        // Runs before any activity is built, so no code sees state left over from the previous
        // test.
        resetProcessState();
        // the device's download provider, which Robolectric's package manager lacks
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        // granted at install on a device
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        backend = new BackendServer(new File("stubs/backend/data"));
        // The port is fixed, so the previous test's server must have been stopped in stopBackend
        // before this one can bind.
        backend.start(8107);
    }

    @After
    public void stopBackend() {
        // Stopped before the server goes down, so no refresh is left pending when the next test
        // starts.
        TokenRefresherHolder.INSTANCE.stop();
        backend.stop();
        if (gateway != null) {
            gateway.stop(0);
        }
    }

    /** A gateway in the backend's place that answers every request with its own error page. */
    protected void gatewayErrorPage() throws Exception {
        // The backend must let go of the port first, because the gateway binds the same address.
        backend.stop();
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 8107), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><body>500 Internal Server Error</body></html>".getBytes("UTF-8");
            // Gives a 500 status with an HTML body of the exact length, so the client gets a full
            // response that is not the backend's JSON.
            exchange.sendResponseHeaders(500, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
    }

    /** What a new process starts without; preferences and files stay. */
    protected void resetProcessState() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        TokenRefresherHolder.INSTANCE.stop();
        // Points the long-lived preferences singleton at this test's default preferences and a
        // fresh editor.
        setField(ApplicationPreferences.INSTANCE, "sharedPreferences", preferences);
        setField(ApplicationPreferences.INSTANCE, "editor", preferences.edit());
        setField(LoginDataHolder.INSTANCE, "loginData", null);
        setStaticField(BillingGooglePlayUtils.class, "billingServiceConnection", null);
        setStaticField(BillingGooglePlayUtils.class, "billingService", null);
        // Both billing statuses go back to -1, with the service and connection cleared, as before
        // any billing setup.
        setStaticField(BillingGooglePlayUtils.class, "singleItemBillingServiceStatus", -1);
        setStaticField(BillingGooglePlayUtils.class, "subscriptionBillingServiceStatus", -1);
        setStaticField(MagazineActivity.class, "LAST_OPENED_ARTICLE", 0);
        // A null default instance makes the next EventBus.getDefault() build a new bus, which
        // drops subscribers from earlier tests.
        setStaticField(EventBus.class, "defaultInstance", null);
        ((Map<?, ?>) getField(DownloadsInProgress.INSTANCE, "downloadsInProgress")).clear();
        SubscriptionStatus.setSubscriptionActive(false);
    }

    /**
     * Runs the main looper, its clock going as real time does, until the condition holds;
     * background tasks run on their own threads.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds of wall time.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // Moves the looper's clock on by 20 ms and runs whatever falls due, so delayed posts
            // fire just as they would in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // Gives background threads time to finish and post their results before the next
            // check.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The host's part: the next intent started for that service runs through it. */
    protected void runStartedService(Class<? extends IntentService> service) {
        Intent intent;
        // Each intent is taken off the queue, so intents for other services are used up and lost.
        // An empty queue fails the test.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("no intent started for " + service.getSimpleName(), intent);
        } while (intent.getComponent() == null || !service.getName().equals(intent.getComponent().getClassName()));
        // Handles the intent at once on the test thread, rather than on a service worker thread.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    protected GindActivity startShelf() throws Exception {
        // setup creates, starts and resumes the activity. Loading the shelf then goes on in the
        // background.
        shelfController = Robolectric.buildActivity(GindActivity.class).setup();
        final GindActivity activity = shelfController.get();
        waitFor("the shelf", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid has to be laid out and at least one thumb must be in the application's
                // list.
                return activity.findViewById(R.id.gv_magazines) != null && !app.getMagazinesThumbList().isEmpty();
            }
        });
        return activity;
    }

    /** Waits for that toast, then forgets it. */
    protected void toast(final int message) throws Exception {
        // Only the latest toast is compared, so a different toast shown after the expected one
        // makes the wait go on.
        waitFor(app.getString(message), () -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        // Clears every recorded toast, so the next call waits for a new one.
        ShadowToast.reset();
    }

    protected static AlertDialog loginDialog(GindActivity gind) {
        // The dialog is opened through the shelf's login menu item, and the latest alert dialog is
        // taken as the result.
        shadowOf(gind).clickMenuItem(R.id.action_login);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected void login(AlertDialog dialog, String mail, String password, int expectedToast) throws Exception {
        ((EditText) dialog.findViewById(R.id.txtUsername)).setText(mail);
        ((EditText) dialog.findViewById(R.id.txtPassword)).setText(password);
        // Fills both fields before the click, then waits for the toast given as the expected
        // result.
        dialog.findViewById(R.id.btnLogin).performClick();
        toast(expectedToast);
    }

    protected static void clickDrawer(GindActivity shelf, int position) {
        // The position counts from the top of the drawer list.
        shadowOf((ListView) shelf.findViewById(R.id.left_drawer)).performItemClick(position);
    }

    protected MagazineThumb thumb(String name) {
        for (MagazineThumb thumb : app.getMagazinesThumbList()) {
            if (thumb.getMagazine().getName().equals(name)) {
                return thumb;
            }
        }
        // Fails with the missing name when no thumb has that edition name.
        throw new AssertionError(name);
    }

    /** Presses the thumb's button, for read once the edition is downloaded, and opens the reader it starts. */
    protected ActivityController<MagazineActivity> openReader(final MagazineThumb thumb, int buttonId) throws Exception {
        // Only read needs this step. Other buttons are pressed as they are.
        if (buttonId == R.id.btn_thumb_read && !thumb.isReadButtonVisible()) {
            thumb.getDownloadButton().performClick();
            waitFor("the download", () -> thumb.isReadButtonVisible());
        }
        thumb.findViewById(buttonId).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still takes the intent
        // the click started.
        waitFor("the reader", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The reader is built from that exact intent, extras included, and set up.
        return Robolectric.buildActivity(MagazineActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }
}
