package com.dalsaria.abaker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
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

    private void resetProcessState() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        setStatic(ApplicationPreferences.INSTANCE, "sharedPreferences", preferences);
        setStatic(ApplicationPreferences.INSTANCE, "editor", preferences.edit());
        setStatic(LoginDataHolder.INSTANCE, "loginData", null);
        setStatic(BillingGooglePlayUtils.class, "billingServiceConnection", null);
        setStatic(BillingGooglePlayUtils.class, "billingService", null);
        setStatic(BillingGooglePlayUtils.class, "singleItemBillingServiceStatus", -1);
        setStatic(BillingGooglePlayUtils.class, "subscriptionBillingServiceStatus", -1);
        setStatic(MagazineActivity.class, "LAST_OPENED_ARTICLE", 0);
        setStatic(EventBus.class, "defaultInstance", null);
        ((Map<?, ?>) getField(DownloadsInProgress.INSTANCE, "downloadsInProgress")).clear();
        SubscriptionStatus.setSubscriptionActive(false);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object getField(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }

    /** owner is a class for a static field, or the object holding the field. */
    private static void setStatic(Object owner, String name, Object value) throws Exception {
        if (owner instanceof Class) {
            field((Class<?>) owner, name).set(null, value);
        } else {
            field(owner.getClass(), name).set(owner, value);
        }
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

    /** The host's part: the intent last started for that service runs through it. */
    protected void runStartedService(Class<? extends Service> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("no intent started for " + service.getSimpleName(), intent);
        } while (intent.getComponent() == null || !service.getName().equals(intent.getComponent().getClassName()));
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    protected GindActivity startShelf() throws Exception {
        ActivityController<GindActivity> controller = Robolectric.buildActivity(GindActivity.class).setup();
        final GindActivity activity = controller.get();
        waitFor("the shelf", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(pl.calvofen.R.id.gv_magazines) != null && !app.getMagazinesThumbList().isEmpty();
            }
        });
        return activity;
    }
}
