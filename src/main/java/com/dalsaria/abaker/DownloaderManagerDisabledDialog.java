/*
 * Shows an alert saying the download manager is disabled; the alert's only button closes the
 * activity that owns it.
 */
package com.dalsaria.abaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import pl.calvofen.R;

public class DownloaderManagerDisabledDialog {

    private Activity parentActivity;


    public DownloaderManagerDisabledDialog(Activity activity) {
        this.parentActivity = activity;
    }

    public void show() {
        AlertDialog.Builder ad = new AlertDialog.Builder(parentActivity);
        ad.setTitle(R.string.exit);
        // Because the dialog can't be cancelled, back presses and outside taps can't dismiss it;
        // OK is the only way out, and it finishes the activity.
        ad.setCancelable(false);
        ad.setMessage(R.string.download_manager_disabled);
        ad.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                parentActivity.finish();
            }
        });

        ad.show();
    }

}
