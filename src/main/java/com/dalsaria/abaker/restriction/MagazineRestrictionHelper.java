/*
 * Gates a publisher's content behind confirmation dialogs, one per restriction. A caller chains
 * with(context), publisher(...), user(...), build() and then askForPermissions(listener). build
 * throws unless publisher and user were both called, and askForPermissions throws unless build ran
 * and the publisher is non-null. The publisher's restrictions are walked in order: ones the user
 * already holds are skipped, and each missing one shows a dialog whose approval is stored locally
 * before moving on. The listener gets access() once the list is exhausted, or denial() as soon as
 * one dialog is refused or cancelled.
 */
package com.dalsaria.abaker.restriction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.model.Shelf;

import java.util.List;

import pl.calvofen.R;

public class MagazineRestrictionHelper {

    /**
     * Shadows android.util.Log inside this class, so every Log call below passes through
     * LOGGING_MODE. With the flag true, all of them reach the system log.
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


    private static final String TAG = "MagazineRestrictionHelper";

    private MagazineRestrictionManager magazineRestrictionManager;
    // ctx
    private Context applicationContext;

    // publisher which object is present
    private Shelf publisher;
    // user data for check against
    private LoginData user;

    /**
     * Set by the builder calls. withPublisher and withUser record only that the call happened,
     * even when a null value was passed.
     */
    boolean isBuild = false;
    boolean withPublisher = false;
    boolean withUser = false;

    /**
     * When false, stored approvals are ignored. A guest then always gets the dialog, and a
     * signed-in user passes only on the remote adult flag, although approvals are still written on
     * confirmation.
     */
    private boolean checkInLocal = true;

    public static MagazineRestrictionHelper with(Context applicationContext) {
        return new MagazineRestrictionHelper(applicationContext);
    }

    public interface PermissionListener {
        void access();
        void denial();
    }

    public MagazineRestrictionHelper publisher(Shelf publisher) {
        withPublisher = true;
        this.publisher = publisher;
        return this;
    }

    public MagazineRestrictionHelper user(LoginData user) {
        withUser = true;
        this.user = user;
        return this;
    }

    private MagazineRestrictionHelper() {

    }

    private MagazineRestrictionHelper(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * The checks run in order, so a helper missing both calls reports the publisher message. A new
     * MagazineRestrictionManager, with an empty list, is created on each build.
     */
    public MagazineRestrictionHelper build() {
        if( !withPublisher ) {
            throw new MagazineRestrictionException(MagazineRestrictionException.PUBLISHER_EXCEPTION);
        } else if( !withUser ) {
            throw new MagazineRestrictionException(MagazineRestrictionException.USER_EXCEPTION);
        } else {
            // register MagazineRestrictionManager, with current setup
            this.magazineRestrictionManager = new MagazineRestrictionManager(applicationContext);
            isBuild = true;
            return this;
        }
    }

    private void checkIsBuild() {
        if(!isBuild) {
            throw new MagazineRestrictionException(MagazineRestrictionException.BUILD_EXCEPTION);
        }
    }
    public MagazineRestrictionHelper checkInLocal(boolean checkLocaly) {
        this.checkInLocal = checkLocaly;
        return this;
    }

    public String createMessage(Restriction restriction) {
        // The restriction's message resource is used as a format string with the app name as its
        // only argument.
        return String.format(applicationContext.getString(restriction.getRestrictionMessageId()), applicationContext.getString(R.string.app_name));
    }

    public void askForPermissions(final PermissionListener permissionListener) {
        checkIsBuild();

        if(publisher == null) {
            throw new RuntimeException(MagazineRestrictionException.PUBLISHER_NULL_EXCEPTION);
        }
        // Appends the publisher's restrictions to the manager's list; the list is not cleared
        // between calls.
        magazineRestrictionManager.registerPublishing(publisher);

        Log.i(TAG, "askForPermissions restriction list for publisher: " + magazineRestrictionManager.getRestrictionList());

        // Starting at index 0 walks the whole list; an empty list calls access() at once with no
        // dialog.
        buildDialog(permissionListener, magazineRestrictionManager.getRestrictionList(), 0 );
    }

    private void buildDialog(final PermissionListener permissionListener, final List<Restriction> restrictionList , final int pointer ) {
        // pointer is the index of the next restriction to check. Example: a single ADULT entry
        // approved in its dialog recurses with pointer 1, and 1 equals the size, so access() runs.
        if(restrictionList.size() == pointer) {
            permissionListener.access();
        } else {
            final Restriction restriction = restrictionList.get(pointer);
            // Granted restrictions recurse at once without UI. Each call shows at most one dialog,
            // and the chain resumes from that dialog's button handlers.
            if( this.magazineRestrictionManager.hasUserPermission(restriction, user, checkInLocal) ) {
                Log.i(TAG, "restriction " + restriction + " is granted  [buildDialog]");
                buildDialog(permissionListener, restrictionList, pointer + 1);
            } else {
                Log.i(TAG, "create permission dialog for restriction " + restriction + "  [buildDialog]");
                // Built with the context passed to with(). The dialog is shown without blocking,
                // so askForPermissions returns before the listener is called.
                new AlertDialog.Builder(applicationContext)
                        .setTitle(R.string.restriction_dialog_title)
                        .setMessage(createMessage(restriction))
                        .setPositiveButton(R.string.restriction_approve_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The approval is stored before moving on, so a later check of
                                // this restriction with checkInLocal true passes without a dialog.
                                setLocalPermission(restriction);
                                buildDialog(permissionListener, restrictionList, pointer + 1);
                            }
                        }).setNegativeButton(R.string.restriction_cancel_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                permissionListener.denial();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // A back-press or outside-tap cancel counts as refusal, the same
                                // as the negative button.
                                permissionListener.denial();
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    private void setLocalPermission(Restriction restriction) {
        Log.i(TAG, "setLocalPermission ["+restriction+"]");

        // A null user or a user without an id is treated as a guest and gets the guest key.
        // Otherwise the session key is used, which is one fixed key for every signed-in user.
        if( this.user == null || this.user.getUserId() == null ) {
            // guest user
            this.magazineRestrictionManager.setGuestPermission(restriction);
        } else {
            this.magazineRestrictionManager.setSessionPermission(restriction);
        }
    }

    public void removeLocalPermission(Restriction restriction) {
        checkIsBuild();

        Log.i(TAG, "removeLocalPermission ["+restriction+"]");
        // Clears only the key for the current user type, using the same guest test as
        // setLocalPermission.
        if( this.user == null || this.user.getUserId() == null ) {
            // guest user
            this.magazineRestrictionManager.clearGuestApplicationPermission(restriction);
        } else {
            this.magazineRestrictionManager.clearSessionApplicationPermission(restriction);
        }
    }

    /**
     * Static variant that needs no build. It clears every restriction from
     * Restriction.getRestrictionList for the given user type and leaves the other type's keys as
     * they are.
     */
    public static void removeLocalPermission(LoginData user, Context context) {
        // remove permissions for all restriction, in tat case for specifig user
        Log.i(TAG, "static removing all permission for all register restriction");
        List<Restriction> restrictionList = Restriction.getRestrictionList();
        for(Restriction restriction : restrictionList) {
            Log.i(TAG, "removeLocalPermission ["+restriction+"]");
            MagazineRestrictionManager magazineRestrictionManager = new MagazineRestrictionManager(context.getApplicationContext());
            if( user == null || user.getUserId() == null ) {
                // guest user
                magazineRestrictionManager.clearGuestApplicationPermission(restriction);
            } else {
                magazineRestrictionManager.clearSessionApplicationPermission(restriction);
            }
        }
    }

}
