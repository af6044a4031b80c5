/*
 * Stores the shelf JSON string in the app's private preferences and rebuilds a Shelf from it with
 * Gson. Being an enum with one constant, it offers a single shared instance.
 */
package com.dalsaria.abaker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.model.Shelf;
import com.google.gson.Gson;

public enum  OfflineShelfHolder {

    INSTANCE;

    private final static String SHELF = "shelf";


    public void saveShelf(Context context, String shelf) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(ABakerApp.getApplicationPackage(), Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(SHELF, shelf);
        editor.apply();
    }

    public Shelf getShelf(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ABakerApp
                .getApplicationPackage(),
                Context
                        .MODE_PRIVATE);
        // The default is null when nothing was saved; getShelf returns null rather than parsing
        // when the stored text is judged empty.
        String data = sharedPreferences.getString(SHELF, null);
        if (!StringUtils.isEmpty(data)) {
            return buildShelf(data);
        }
        return null;
    }

    /**
     * Static, so freshly fetched JSON can be parsed without going through preferences; Gson throws
     * on malformed JSON.
     */
    public static Shelf buildShelf(String data) {
        return new Gson().fromJson(data, Shelf.class);
    }
}
