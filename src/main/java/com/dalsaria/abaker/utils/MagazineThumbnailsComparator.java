/*
 * Orders magazine thumbnails newest first by publish date.
 */
package com.dalsaria.abaker.utils;

import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.util.Comparator;
import java.util.Date;

public class MagazineThumbnailsComparator implements Comparator<MagazineThumb> {
    @Override
    public int compare(MagazineThumb thumb1, MagazineThumb thumb2) {
        final Date m1Date = thumb1.getMagazine().getPublishDate();
        final Date m2Date = thumb2.getMagazine().getPublishDate();
        // Negating compareTo reverses ascending order, so a later date sorts first; both dates
        // must be non-null or compareTo throws.
        return m1Date.compareTo(m2Date) *-1;
    }
}
