/*
 * Static helpers that share no state. One builds the folder path where editions live, one splits a
 * URL's query into ordered, decoded name and value pairs, and one tells whether the active network
 * is Wi-Fi.
 */
package com.dalsaria.abaker.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration {

    private static final String MAGAZINES_DIRECTORY = "magazines";

    /**
     * Holds the shelf file, the downloaded packages and the extracted magazines.
     */
    public static String getMagazinesDirectory(Context context) {
        // The app-specific external files folder plus "magazines", joined with the platform
        // separator.
        return context.getExternalFilesDir(null) + File.separator + MAGAZINES_DIRECTORY;
    }

    /**
     * Query parameters in their order in the URL, names and values decoded.
     */
    public static Map<String, String> splitUrlQueryString(URL url) throws UnsupportedEncodingException {
        // LinkedHashMap keeps the first position of each name. A repeated name overwrites the
        // earlier value in that first position, so "a=1&b=2&a=3" gives {a=3, b=2}.
        Map<String, String> parameters = new LinkedHashMap<>();
        for (String pair : url.getQuery().split("&")) {
            // The split is made on the first '=' only, so "k=x=y" gives name "k" and value "x=y".
            // A bare "flag" with no '=' maps to the empty string.
            int equalsPosition = pair.indexOf('=');
            String name = equalsPosition < 0 ? pair : pair.substring(0, equalsPosition);
            String value = equalsPosition < 0 ? "" : pair.substring(equalsPosition + 1);
            // URLDecoder also turns '+' into a space, so "q=a+b%21" gives "a b!".
            parameters.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return parameters;
    }

    public static boolean connectionIsWiFi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // False when no network is active at all, as well as when the active one is not Wi-Fi.
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
