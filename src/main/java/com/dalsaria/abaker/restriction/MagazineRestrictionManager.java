/*
 * Decides whether a user may open restricted content, and keeps local approvals in the app's
 * default SharedPreferences. registerPublishing collects the restrictions a publisher needs into
 * an instance list, and hasUserPermission checks one of them. A signed-in user passes on the
 * remote flag in LoginData, or, when local lookup is allowed, on a stored session approval. A
 * guest passes only on a stored guest approval. The set and clear methods write true or false
 * under the restriction's guest or session key.
 */
package com.dalsaria.abaker.restriction;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.model.Shelf;

import java.util.LinkedList;
import java.util.List;

public class MagazineRestrictionManager {

    /**
     * Calls below reach android.util.Log only while LOGGING_MODE is true, which it is.
     */
    private static class Log {
        static final boolean LOGGING_MODE = true;

        public static void i(String tag, String msg) {
            if(LOGGING_MODE) {
                android.util.Log.i(tag, msg);
            }
        }

        public static void d(String tag, String msg) {
            if(LOGGING_MODE) {
                android.util.Log.d(tag, msg);
            }
        }

        public static void w(String tag, String msg) {
            if(LOGGING_MODE) {
                android.util.Log.w(tag, msg);
            }
        }

        public static void e(String tag, String msg) {
            if(LOGGING_MODE) {
                android.util.Log.e(tag, msg);
            }
        }
    }

    // END OF LOGGER methods

    private final String TAG = "MagazineRestrictionManager";

    // restrictions per puylihser
    private List<Restriction> restrictionList = new LinkedList<Restriction>();

    private Context applicationContext;

    private MagazineRestrictionManager() {}

    public MagazineRestrictionManager(Context applicationContext ) {
        // Keeps the application context instead of the one passed in; a null argument throws here.
        this.applicationContext = applicationContext.getApplicationContext();
    }

    public void registerPublishing(@NonNull Shelf publishing) {
        // Null adds nothing despite @NonNull. Only an adult flag that is exactly true adds ADULT,
        // and each call appends again.
        if (publishing != null) {
            Boolean adult = publishing.getAdult();
            if (adult != null && adult) {
                restrictionList.add(Restriction.ADULT);
            }

            // TODO if something do add here also,
            // TODO you have to update @{link Restriction.getRestrictionList()}
        }
    }

    public List<Restriction> getRestrictionList() {
        // Returns the instance's own list, so caller changes show up in later calls.
        return restrictionList;
    }

    public boolean hasUserPermission(Restriction restriction, LoginData userPermission, boolean localy) {
        // A user counts as signed in only with non-null LoginData and a non-null user id; anything
        // else takes the guest path.
        boolean hasUser = userPermission != null && userPermission.getUserId() != null;

        Log.i(TAG, "check hasUserPermission for restriction: [" + restriction + "] search with local storage [" + localy + "] for user session [" + hasUser +"]" );

        boolean result =  false;
        // A restriction without a case here keeps result false and is always denied.
        switch (restriction) {
            case ADULT: {
                result = hasUser ?
                        checkSessionPermission(restriction, userPermission.getAdult(), localy) :
                        checkGuestPermission(restriction, localy);

            } // END adult {}
            break;
        }

        return result;
    }

    private boolean checkGuestPermission(Restriction restriction, boolean localy) {
        boolean result = false;
        if( localy ) {
            result = hasGuestApplicationPermission(restriction);
        }
        return result;
    }

    private boolean checkSessionPermission(Restriction restriction, Boolean userPermission, boolean localy) {
        boolean result = false;
        // A true remote flag grants without reading preferences, even when localy is false.
        // Example: flag null, localy true and a stored session value of true give true.
        if(userPermission != null && userPermission) {
            // user has permission granted remotely \\
            result =  true;
        } else {
            // user does not have permission based on remotely data, therefore check local storage for apllication stored data (if localy flag is set to true)
            if(localy) {
                result = hasSessionApplicationPermission(restriction);
            }
        }
        return result;
    }

    // LOCAL \\
    public boolean hasSessionApplicationPermission(Restriction restriction) {
        // Missing keys read as false, so nothing is granted until a set method has written true.
        return getPreferences().getBoolean(restriction.getSessionPrefKey(), false);
    }

    public boolean hasGuestApplicationPermission(Restriction restriction) {
        return getPreferences().getBoolean(restriction.getGuestPrefKey(), false);
    }

    public void setSessionPermission(Restriction restriction) {
        Log.i(TAG, "setSessionPermission for restriction: [" + restriction + "]");

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(restriction.getSessionPrefKey(), true);
        // apply() commits to disk in the background but updates the in-memory preferences at once,
        // so a read right after sees true.
        editor.apply();

    }

    public void setGuestPermission(Restriction restriction) {
        Log.i(TAG, "setGuestPermission for restriction: [" + restriction + "]");

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(restriction.getGuestPrefKey(), true);
        editor.apply();
    }

    public void clearSessionApplicationPermission(Restriction restriction) {
        Log.i(TAG, "clearSessionApplicationPermission for restriction: [" + restriction + "]");

        SharedPreferences.Editor editor = getPreferences().edit();
        // Writes false instead of removing the key; reads give false either way.
        editor.putBoolean(restriction.getSessionPrefKey(), false);
        editor.apply();
    }

    public void clearGuestApplicationPermission(Restriction restriction) {
        Log.i(TAG, "clearGuestApplicationPermission for restriction: [" + restriction + "]");

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(restriction.getGuestPrefKey(), false);
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        // Every read and write goes to the app's default preferences, shared by all manager
        // instances.
        return PreferenceManager.getDefaultSharedPreferences(applicationContext);
    }

}
