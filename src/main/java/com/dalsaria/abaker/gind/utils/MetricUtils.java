/*
 * Turns the current display width in density-independent pixels into layout choices. These are the
 * magazine column count, the contents column count derived from it, and a side margin. The tablet
 * flag comes straight from a boolean resource.
 */
package com.dalsaria.abaker.gind.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import pl.calvofen.R;

public class MetricUtils {
    public static int getMagazinesColumnNumber(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float density = displaymetrics.density;
        // For example, 1600 px at density 2 gives 800 dp, which is above the 700 dp threshold, so
        // two columns are used.
        float dpWidth = displaymetrics.widthPixels / density;
        if (dpWidth > getMinimumTwoColumnsWidth(activity)) {
            return 2;
        }
        return 1;
    }

    /**
     * The threshold is always 700 dp, whatever the orientation.
     */
    private static int getMinimumTwoColumnsWidth(Activity activity ) {
        return 700;
    }

    public static int getMargin(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float density = displaymetrics.density;
        float dpWidth = displaymetrics.widthPixels / density;
        // A 400 dp wide area is centred. At 800 dp and density 2, the result is (800 - 400) / 2 =
        // 200 dp, or 400 px. Widths under 400 dp give a negative margin.
        float remainingSpace = dpWidth - 400;
        float marginInDp = remainingSpace/2;
        return (int)(marginInDp*density);
    }

    public static int getContentsColumns(Activity activity) {
        // Two magazine columns give three contents columns; one gives two.
        return getMagazinesColumnNumber(activity) == 2 ? 3 : 2;
    }

    public static boolean isDeviceTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }
}
