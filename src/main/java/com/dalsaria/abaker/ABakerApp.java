/*
 * Application subclass that does the once-per-process setup and holds state that outlives single
 * activities. onCreate first stores the application context and the configured package name in
 * static fields, then derives a flag from that package name. It then starts Facebook (only when an
 * app id is configured), the OneSignal push SDK with a device-id tag, and the Font Awesome icon
 * module. Static getters give the context, package name and flag to code that has no Context.
 * Instance accessors hold the current GindActivity, the shelf thumbnails and a shelf-refresh flag.
 */
package com.dalsaria.abaker;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.StringUtils;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.facebook.FacebookSdk;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import pl.calvofen.R;

public class ABakerApp extends MultiDexApplication {

    private GindActivity gind;
    /**
     * Starts as an empty list; the setter replaces the reference with the caller's list rather
     * than copying into it.
     */
    private List<MagazineThumb> magazinesThumbList = new ArrayList<MagazineThumb>();
    private boolean refreshShelf;
    private static Context context;
    private static boolean isPresspublica;

    private static String PACKAGE_NAME;

    public void onCreate() {
        super.onCreate();
        // Set before anything else so that static callers of getContext see this instance; the
        // field is null until onCreate runs.
        context = this;

        // Read from a string resource, and it must be set before setIsPressPublica below, which
        // compares against it.
        PACKAGE_NAME = getResources().getString(R.string.package_name);

        setIsPressPublica();

        initFacebook();

        // OneSignal Initialization
        OneSignal.startInit(this).init();
        // Attaches the id from DeviceIdHolder as the "uuid" tag of this OneSignal user.
        OneSignal.sendTag("uuid", DeviceIdHolder.getDeviceId());

        Iconify.with(new FontAwesomeModule());
    }

    private void setIsPressPublica() {
        // The flag is true only for two exact package-name strings; any other value, including a
        // differently cased one, sets it to false.
        if (PACKAGE_NAME.equals("air.pl.presspublica.sukces") || PACKAGE_NAME.equals("pl.presspublica.bbwp")) {
            isPresspublica = true;
        } else {
            isPresspublica = false;
        }
    }

    private void initFacebook() {
        String appId = getString(R.string.facebook_app_id);
        // The Facebook SDK is started only when the facebook_app_id resource is non-empty, so
        // builds without an id skip it.
        if (StringUtils.isNotEmpty(appId)) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

    }

    public GindActivity getGind() {
        return gind;
    }

    public static String getApplicationPackage() {
        return PACKAGE_NAME;
    }

    public void setGind(GindActivity gind) {
        this.gind = gind;
    }

    public List<MagazineThumb> getMagazinesThumbList() {
        return magazinesThumbList;
    }

    public void setMagazinesThumbList(List<MagazineThumb> magazinesThumbList) {
        this.magazinesThumbList = magazinesThumbList;
    }

    public boolean getRefreshShelf() {
        return refreshShelf;
    }

    public void setRefreshShelf(boolean refresh) {
        this.refreshShelf = refresh;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isPresspublica() {
        return isPresspublica;
    }
}
