/*
 * Extends WebView with one extra hook. The framework's onOverScrolled runs as usual, and its four
 * arguments are then passed unchanged to a single optional callback.
 */
package com.dalsaria.abaker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view that tells its callback when the page is scrolled past an edge.
 */
public class CustomWebView extends WebView {

    /**
     * Null until setOnScrollChangedCallback is called. Only one callback is kept, so a later call
     * replaces the earlier one, and passing null stops the reports.
     */
    private OnOverScrolledCallback onScrollChangedCallback;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The WebView's own handling runs before the callback sees the values. clampedX and
        // clampedY are true when that axis hit its edge.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScroll(scrollX, scrollY, clampedX, clampedY);
        }
    }

    public void setOnScrollChangedCallback(OnOverScrolledCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }
}
