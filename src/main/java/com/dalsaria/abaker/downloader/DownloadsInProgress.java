/*
 * Enum singleton that maps a download id to its running DownloaderTask, so code can ask whether a
 * download is under way and move it to another mandator.
 */
package com.dalsaria.abaker.downloader;

import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;

import java.util.HashMap;
import java.util.Map;

public enum  DownloadsInProgress {

    INSTANCE;

    private Map<String, DownloaderTask> downloadsInProgress = new HashMap<>();
    private final static String LOG_TAG = DownloadsInProgress.class.getSimpleName();

    public void markDownloadStarted(String downloadId, DownloaderTask downloaderTask) {
        // Starting again with the same id replaces the earlier task.
        downloadsInProgress.put(downloadId, downloaderTask);
    }

    public boolean isBeingDownloaded(String downloadId) {
        return downloadsInProgress.containsKey(downloadId);
    }

    // used when download is in progress, but mandator is changed
    public void changeMandator(String downloadId, GindMandator newMandator) {
        DownloaderTask dt = downloadsInProgress.get(downloadId);
        if (dt == null) {
            Log.w(LOG_TAG, "Wrong downloadId, cannot change mandator");
        } else {
            dt.setMandator(newMandator);
        }
    }

    public void markDownloadStopped(String downloadId) {
        // Removing an id that is not present does nothing.
        downloadsInProgress.remove(downloadId);
    }
}
