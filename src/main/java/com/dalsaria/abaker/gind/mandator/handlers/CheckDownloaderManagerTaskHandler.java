/*
 * Reacts to the download-manager check. When the first result equals
 * CheckDownloaderManagerTask.DM_DISABLED it shows a dialog about the disabled download manager;
 * any other value moves on to an internet check task reported under CHECK_INTERNET_TASK.
 */
package com.dalsaria.abaker.gind.mandator.handlers;

import com.dalsaria.abaker.DownloaderManagerDisabledDialog;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.utils.TaskContstants;
import com.dalsaria.abaker.workers.CheckDownloaderManagerTask;
import com.dalsaria.abaker.workers.CheckInternetTask;

public class CheckDownloaderManagerTaskHandler extends MandatorHandler {

    public CheckDownloaderManagerTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] results) {
        // The constant is the receiver of equals, so a null first result takes the internet-check
        // branch instead of throwing.
        if (CheckDownloaderManagerTask.DM_DISABLED.equals(results[0])) {
            DownloaderManagerDisabledDialog downloaderManagerDialog = new DownloaderManagerDisabledDialog(activity);
            downloaderManagerDialog.show();
        } else {
            CheckInternetTask checkInternetTask = new CheckInternetTask(activity, activity, TaskContstants.CHECK_INTERNET_TASK);
            checkInternetTask.execute();
        }
    }
}
