/*
 * Lists the content restrictions. Each constant carries its guest and session preference keys and
 * the string resource used for its dialog message.
 */
package com.dalsaria.abaker.restriction;

import java.util.LinkedList;
import java.util.List;

import pl.calvofen.R;

public enum Restriction {

    // Adult restriction \\
    ADULT("adult_guest_restriction","adult_session_restriction", R.string.restriction_adult_message);
    // TODO every new restriction add here :D!!!! \\

    private String guestPrefKey;
    private String sessionPrefKey;
    // message string resource id
    private int restrictionMessageId;

    Restriction(String guestPrefKey, String sessionPrefKey, int restrictionMessageId) {
        this.guestPrefKey = guestPrefKey;
        this.sessionPrefKey = sessionPrefKey;
        this.restrictionMessageId = restrictionMessageId;
    }

    public String getGuestPrefKey() {
        return guestPrefKey;
    }

    public String getSessionPrefKey() {
        return sessionPrefKey;
    }

    public int getRestrictionMessageId() {
        return restrictionMessageId;
    }

    @Override
    public String toString() {
        // A constant without a case prints "NULL"; ADULT prints "ADULT".
        String s ="NULL";
        switch (this) {
            case ADULT:{
                 s = "ADULT";
            } // END adult {}
            break;
        }
        return s;
    }

    public static List<Restriction> getRestrictionList() {
        // Builds a new list on each call, naming each constant by hand. A constant left out here
        // is never cleared by MagazineRestrictionHelper's static removeLocalPermission.
        List<Restriction> restrictionList = new LinkedList<Restriction>();
        restrictionList.add(ADULT);
        return restrictionList;
    }


}
