/*
 * Downloads a cover image from downloadUrl to downloadPath in the background. On success it passes
 * {"SUCCESS"} to the mandator under taskId. On any failure the mandator is not called at all, so
 * callers get no failure notice.
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsaria.abaker.client.GindMandator;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class CoverDownloaderTask extends AsyncTask<String, Long, String> {

    private String downloadPath;
    private String downloadUrl;
    private GindMandator mandator;
    Context context;
    private int taskId;

    public CoverDownloaderTask(final Context context, final GindMandator mandator, final int taskId, final String downloadPath, final String downloadUrl) {
        this.mandator = mandator;
        this.context = context;
        this.taskId = taskId;
        this.downloadPath = downloadPath;
        this.downloadUrl = downloadUrl;
    }

    @Override
    protected String doInBackground(String... params) {
        File f = new File(this.downloadPath);
        try {
            // Allows 2000 ms to connect and 2000 ms to read. Commons IO creates missing parent
            // directories and overwrites an existing file.
            FileUtils.copyURLToFile(new URL(this.downloadUrl), f, 2000, 2000);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL fails before anything is written, so there is nothing to clean up.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            // a partial file would pass for the cover next time
            FileUtils.deleteQuietly(f);
            return null;
        }
        // The returned path doubles as the success flag; null means failure and suppresses the
        // callback.
        return this.downloadPath;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
    }

    @Override
    protected void onPostExecute(String resultFilePath) {
        if (resultFilePath != null) {
            String[] results = {"SUCCESS"};
            this.mandator.postExecute(taskId, results);
        }
    }
}
