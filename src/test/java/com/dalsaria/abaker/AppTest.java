package com.dalsaria.abaker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import com.dalsaria.abaker.billing.BillingGooglePlayUtils;
import com.dalsaria.abaker.billing.SubscriptionStatus;
import com.dalsaria.abaker.downloader.DownloadsInProgress;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.magazine.MagazineActivity;
import com.dalsaria.abaker.prefs.ApplicationPreferences;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in on 127.0.0.1:8107, each test as
 * in a fresh process: the singletons a new process would build anew are reset first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer backend;
    protected ABakerApp app;
    protected ActivityController<GindActivity> shelfController;

    @Before
    public void setUpHost() throws Exception {
        app = (ABakerApp) RuntimeEnvironment.getApplication();
        resetProcessState();
        // the device's download provider, which Robolectric's package manager lacks
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        // granted at install on a device
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        backend = new BackendServer(new File("stubs/backend/data"));
        backend.start(8107);
    }

    @After
    public void stopBackend() {
        TokenRefresherHolder.INSTANCE.stop();
        backend.stop();
    }

    /** What a new process starts without; preferences and files stay. */
    protected void resetProcessState() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        TokenRefresherHolder.INSTANCE.stop();
        setField(ApplicationPreferences.INSTANCE, "sharedPreferences", preferences);
        setField(ApplicationPreferences.INSTANCE, "editor", preferences.edit());
        setField(LoginDataHolder.INSTANCE, "loginData", null);
        setField(BillingGooglePlayUtils.class, "billingServiceConnection", null);
        setField(BillingGooglePlayUtils.class, "billingService", null);
        setField(BillingGooglePlayUtils.class, "singleItemBillingServiceStatus", -1);
        setField(BillingGooglePlayUtils.class, "subscriptionBillingServiceStatus", -1);
        setField(MagazineActivity.class, "LAST_OPENED_ARTICLE", 0);
        setField(EventBus.class, "defaultInstance", null);
        ((Map<?, ?>) getField(DownloadsInProgress.INSTANCE, "downloadsInProgress")).clear();
        SubscriptionStatus.setSubscriptionActive(false);
    }

    /** owner is a class for a static field, or the object holding the field. */
    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static Object getField(Object owner, String name) throws Exception {
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    protected static void setField(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    /**
     * Runs the main looper, its clock going as real time does, until the condition holds;
     * background tasks run on their own threads.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The host's part: the next intent started for that service runs through it. */
    protected void runStartedService(Class<? extends IntentService> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("no intent started for " + service.getSimpleName(), intent);
        } while (intent.getComponent() == null || !service.getName().equals(intent.getComponent().getClassName()));
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    protected GindActivity startShelf() throws Exception {
        shelfController = Robolectric.buildActivity(GindActivity.class).setup();
        final GindActivity activity = shelfController.get();
        waitFor("the shelf", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(pl.calvofen.R.id.gv_magazines) != null && !app.getMagazinesThumbList().isEmpty();
            }
        });
        return activity;
    }
}
