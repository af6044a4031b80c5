/*
 * Decides for each link followed inside a magazine web view whether the WebView loads it or the
 * app handles it. Mailto links are handed to another app. Other URLs first lose their "referrer"
 * query parameter, and its value picks between an external viewer, an in-app modal, or normal
 * loading. File URLs are matched by file name against the current book's article list. Every
 * branch past mailto reads MagazineActivity.CURRENT_INSTANCE, so a magazine activity must be
 * current whenever a link is followed.
 */
package com.dalsaria.abaker.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalsaria.abaker.magazine.MagazineActivity;
import com.dalsaria.abaker.settings.Configuration;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import pl.calvofen.R;

public class CustomWebViewClient extends WebViewClient {
    private static final String LOG_TAG = CustomWebViewClient.class.getSimpleName();

    /**
     * Held weakly so this client does not keep the activity alive; get() can return null once the
     * activity has been collected.
     */
    private WeakReference<Activity> activityReference;

    public CustomWebViewClient(final Activity activity) {
        this.activityReference = new WeakReference<>(activity);
    }

    /**
     * Returning true tells the WebView the app has dealt with the link, so it loads nothing; false
     * lets it load the link itself. A URL that fails to parse also ends at the final true, so the
     * click does nothing.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String stringUrl) {
        if(stringUrl.startsWith("mailto:") && activityReference.get() != null){
            Uri uri = Uri.parse(stringUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activityReference.get().startActivity(intent);
        } else{
            try {
                URL url = new URL(stringUrl);
                String referrer = "";
                if (url.getQuery() != null) {
                    Map<String, String> variables = Configuration.splitUrlQueryString(url);
                    String finalQueryString = "";
                    for (Map.Entry<String, String> entry : variables.entrySet()) {
                        if (entry.getKey().equals("referrer"))
                            referrer = entry.getValue(); // strip the referrer parameter from the URL
                        else
                            finalQueryString += entry.getKey()
                                    + "=" + entry.getValue() + "&";
                    }
                    // When "referrer" was the only parameter the rebuilt query stays empty, so the
                    // replace below drops the "?" together with the whole query.
                    if (!finalQueryString.isEmpty())
                        finalQueryString = "?" + finalQueryString.substring(0, finalQueryString.length() - 1);

                    stringUrl = stringUrl.replace("?" + url.getQuery(), finalQueryString);
                }

                if (!url.getProtocol().equals("file")) // not magazine internal asset file
                {
                    Log.d(LOG_TAG, "THE REFERRER IS: " + referrer);
                    // When neither resource string matches, the method returns false. The WebView
                    // then loads the URL it was given, because the rewritten string is not passed
                    // back to it.
                    if (referrer.equals(MagazineActivity.CURRENT_INSTANCE.getString(R.string.url_external_referrer)))
                    {
                        Uri uri = Uri.parse(stringUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activityReference.get().startActivity(intent);
                    }
                    else if (referrer.equals(MagazineActivity.CURRENT_INSTANCE.getString(R.string.url_gindpubs_referrer)))
                    {
                        MagazineActivity.CURRENT_INSTANCE.openLinkInModal(stringUrl);
                    }
                    else { return false; }
                } else {
                    // Keeps only the last path segment; "/data/mag/page3.html" becomes
                    // "page3.html", the form used in the book's contents list.
                    stringUrl = url.getPath().substring(url.getPath().lastIndexOf("/") + 1);
                    return openMagazineInternalFile(stringUrl, url);
                }
            } catch (MalformedURLException ex) {
                Log.d(LOG_TAG, ex.getMessage());
            } catch (UnsupportedEncodingException ex) {
                Log.d(LOG_TAG, "Encoding problem: " + ex.getMessage());
            }
        }

        return true;
    }

    /**
     * A file name found in the book's contents opens that article by index and returns true. A
     * name not in the list returns false when the file exists on disk, so the WebView loads it
     * directly, and true when it does not, so nothing loads.
     */
    private boolean openMagazineInternalFile(final String stringUrl, final URL url) {
        int index;
        Log.d(LOG_TAG, "Final internal HTML filename: " + stringUrl);

        index = MagazineActivity.CURRENT_INSTANCE.getJsonBook().getContents().indexOf(stringUrl);
        if (index == -1) {
            File htmlFile = new File(url.getPath());
            if (htmlFile.exists())
                return false;
        } else {
            Log.d(LOG_TAG, "Index to load: " + index + ", page: " + stringUrl);
            MagazineActivity.CURRENT_INSTANCE.showArticle(index);
        }
        return true;
    }
}
