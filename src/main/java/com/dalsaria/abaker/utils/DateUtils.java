/*
 * Holds date formatters: a Polish-locale parser for shelf date strings, an ISO-style pattern, and
 * a display formatter built fresh per call from a string resource and the current configuration
 * locale.
 */
package com.dalsaria.abaker.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

import pl.calvofen.R;

public class DateUtils {
    public static SimpleDateFormat DATE_INPUT_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("PL"));
    public final static SimpleDateFormat dateFormatISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public static SimpleDateFormat getDateOutputFormatter(Context context) {
        return new SimpleDateFormat(context.getString(R.string.magazine_thumb_date_format), context.getResources()
                .getConfiguration().locale);
    }
}
