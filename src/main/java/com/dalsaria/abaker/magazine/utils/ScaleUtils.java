package com.dalsaria.abaker.magazine.utils;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.gind.utils.MetricUtils;

public enum ScaleUtils {
    INSTANCE;

    private static final int TABLET_INDEX_SCALE = 100;
    private static final int PHONE_INDEX_SCALE = 50;

    /**
     * Initial scale of the index strip in percent; a phone shows it smaller to fit more pages.
     */
    public int getMagazineIndexInitialScale() {
        return MetricUtils.isDeviceTablet(ABakerApp.getContext()) ? TABLET_INDEX_SCALE : PHONE_INDEX_SCALE;
    }
}
