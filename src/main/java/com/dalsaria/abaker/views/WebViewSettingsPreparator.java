/*
 * Prepares a WebView for articles. It enables JavaScript and pinch zoom through the built-in
 * gestures without on-screen zoom buttons, and uses a wide viewport that fits the page to the
 * screen on load.
 */
package com.dalsaria.abaker.views;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewSettingsPreparator {

    public static void initArticleSettings(final WebView articleView) {
        articleView.getSettings().setJavaScriptEnabled(true);
        articleView.getSettings().setSupportZoom(true);
        articleView.getSettings().setUseWideViewPort(true);
        articleView.getSettings().setDisplayZoomControls(false);
        articleView.getSettings().setBuiltInZoomControls(true);
        articleView.getSettings().setLoadWithOverviewMode(true);

        // Bypasses the HTTP cache, so every load fetches the page from its source.
        articleView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
}
