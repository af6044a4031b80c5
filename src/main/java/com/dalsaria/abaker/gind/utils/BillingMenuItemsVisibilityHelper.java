/*
 * Offers one static entry point that takes a menu; its body leaves that menu unchanged.
 */
package com.dalsaria.abaker.gind.utils;

import android.view.Menu;

public class BillingMenuItemsVisibilityHelper {

    public static void setBillingMenuItemsVisibility(Menu menu) {
    }
}
