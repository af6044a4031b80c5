package com.dalsaria.abaker.downloader;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Downloads a URL to a file and reports postExecute(taskId, status, path); status is SUCCESS,
 * ERROR or DIRECTORY_NOT_FOUND (then with an empty path). Registered in DownloadsInProgress
 * under its download id while it runs.
 */
public class DownloaderTask extends AsyncTask<Void, Void, String> {

    private static final String LOG_TAG = DownloaderTask.class.getSimpleName();
    private static final int TIMEOUT = 10000;

    private GindMandator mandator;
    private int taskId;
    private String downloadId;
    private String url;
    private File destination;

    public DownloaderTask(GindMandator mandator, int taskId, String downloadId, String url, File destination) {
        this.mandator = mandator;
        this.taskId = taskId;
        this.downloadId = downloadId;
        this.url = url;
        this.destination = destination;
    }

    public void setMandator(GindMandator mandator) {
        this.mandator = mandator;
    }

    @Override
    protected void onPreExecute() {
        DownloadsInProgress.INSTANCE.markDownloadStarted(downloadId, this);
    }

    @Override
    protected String doInBackground(Void... params) {
        File directory = destination.getParentFile();
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return "DIRECTORY_NOT_FOUND";
        }
        // The file gets its name only when complete, so a broken download is never taken for one.
        File partFile = new File(destination.getPath() + ".part");
        try {
            FileUtils.copyURLToFile(new URL(url), partFile, TIMEOUT, TIMEOUT);
            FileUtils.deleteQuietly(destination);
            FileUtils.moveFile(partFile, destination);
            return "SUCCESS";
        } catch (IOException e) {
            Log.w(LOG_TAG, "Download of " + url + " failed: " + e);
            FileUtils.deleteQuietly(partFile);
            return "ERROR";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        DownloadsInProgress.INSTANCE.markDownloadStopped(downloadId);
        mandator.postExecute(taskId, status, "DIRECTORY_NOT_FOUND".equals(status) ? "" : destination.getPath());
    }
}
