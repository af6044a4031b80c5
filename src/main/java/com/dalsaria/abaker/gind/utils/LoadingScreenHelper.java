/*
 * Replaces an activity's content with the loading layout and then fills two views in it: a web
 * view that loads a URL taken from string resources, and a label showing the formatted app
 * version. Both fill steps look their views up by id, so they only work after setContentView has
 * installed the layout.
 */
package com.dalsaria.abaker.gind.utils;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalsaria.abaker.gind.GindActivity;

import pl.calvofen.R;

public class LoadingScreenHelper {

    public static void showLoadingScreen(GindActivity activity) {
        activity.setContentView(R.layout.loading);
        // The order matters: before setContentView, findViewById would return null for these ids.
        initWebView(activity);
        initVersionNumber(activity);
    }

    private static void initWebView(final GindActivity activity) {
        WebView webview = (WebView) activity.findViewById(R.id.loadingWebView);
        initSettings(webview);
        initWebViewClient(webview);
        // With a transparent background, the layout behind the web view shows through wherever the
        // page draws nothing.
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.loadUrl(activity.getString(R.string.loadingUrl));
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private static void initSettings(WebView webview) {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
    }

    private static void initWebViewClient(WebView webview) {
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private static void initVersionNumber(GindActivity activity) {
        TextView versionNumberLabel = (TextView) activity.findViewById(R.id.versionNumber);
        // The returned text is already wrapped in the application_version format string.
        String versionText = VersionNameUtils.getVersionName(activity);
        versionNumberLabel.setText(versionText);
    }
}
