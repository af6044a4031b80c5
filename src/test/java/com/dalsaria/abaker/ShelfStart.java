/*
 * Starts the app and its shelf screen under Robolectric, then prints the current shelf's title. It
 * also prints one line for each thumb, giving title, date and the labels of its visible action
 * buttons.
 */
package com.dalsaria.abaker;

import android.view.View;
import android.widget.TextView;

import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import org.junit.Test;

import pl.calvofen.R;

/**
 * The start command (README): ABakerApp and the shelf screen under Robolectric, against the
 * backend stand-in; prints what the shelf screen shows.
 */
public class ShelfStart extends AppTest {

    /**
     * Buttons are checked in this order, so each line lists the visible labels in this order too.
     */
    private static final int[] ACTIONS = {R.id.btn_thumb_download, R.id.btn_thumb_read, R.id.btn_thumb_archive,
            R.id.btn_thumb_buy, R.id.btn_thumb_preview};

    @Test
    public void start() throws Exception {
        // The shelf must be loaded before the holder and the thumb list are read below.
        startShelf();
        System.out.println("Shelf: " + ShelfHolder.INSTANCE.getCurrentShelf().getTitle());
        for (MagazineThumb thumb : app.getMagazinesThumbList()) {
            StringBuilder line = new StringBuilder(thumb.getMagazine().getTitle()).append(" (")
                    .append(thumb.getMagazine().getDate()).append("):");
            for (int action : ACTIONS) {
                TextView button = (TextView) thumb.findViewById(action);
                // Hidden buttons are left out, so each line shows only the actions open for that
                // edition.
                if (button.getVisibility() == View.VISIBLE) {
                    line.append(" [").append(button.getText()).append(']');
                }
            }
            System.out.println(line);
        }
    }
}
