package com.dalsaria.abaker.magazine.utils;

import com.dalsaria.abaker.magazine.MagazineActivity;
import com.dalsaria.abaker.views.CustomWebView;
import com.dalsaria.abaker.views.CustomWebViewClient;
import com.dalsaria.abaker.views.WebViewSettingsPreparator;

public class WebViewSettingsUtils {

    /**
     * Article settings, and links handled by the reader: internal pages, mail, browser and modal.
     */
    public static void setWebViewSettings(CustomWebView view, MagazineActivity activity) {
        WebViewSettingsPreparator.initArticleSettings(view);
        view.setWebViewClient(new CustomWebViewClient(activity));
    }
}
