/*
 * Finishes shelf loading from a two-element result holding a status and a file path. On SUCCESS it
 * reads the shelf from that path and then unlocks magazines. DIRECTORY_NOT_FOUND with an empty
 * path, or any other outcome, shows a toast and closes the activity.
 */
package com.dalsaria.abaker.gind.mandator.handlers;

import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;

import pl.calvofen.R;

public class DownloadShelfTaskHandler extends MandatorHandler {

    public DownloadShelfTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] results) {
        // Both elements are read up front, so the array needs at least two entries even on
        // failure, and a null status throws at the first comparison.
        String taskStatus = results[0];
        String filePath = results[1];
        if (taskStatus.equals("SUCCESS")) {
            activity.readShelf(filePath);

            activity.unlockMagazines();
        } else if ("DIRECTORY_NOT_FOUND".equals(taskStatus) && "".equals(filePath)) {
            Toast.makeText(activity, "Please insert an SD card to use the app.", Toast.LENGTH_LONG).show();
            activity.finish();
        } else {
            Toast.makeText(activity, R.string.downloading_error, Toast.LENGTH_LONG).show();
            activity.finish();
        }
        // These run on every branch, including after finish() was requested, so the loading dialog
        // is always dismissed and bought items are always restored.
        activity.dismissLoadingDialog();
        activity.restoreBoughtItems(false);
    }
}
