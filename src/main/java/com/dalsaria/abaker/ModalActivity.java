package com.dalsaria.abaker;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page given in the MODAL_URL extra, in the orientation given in ORIENTATION.
 */
public class ModalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra("com.giniem.gindpubs.ORIENTATION",
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside the page, not in a browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("com.giniem.gindpubs.MODAL_URL"));
        setContentView(webView);
    }
}
