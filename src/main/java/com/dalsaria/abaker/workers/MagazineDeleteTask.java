/*
 * Deletes one edition's folder, found by name under the magazines directory, on a background
 * thread. Callers may pass a null mandator to delete without hearing back.
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.settings.Configuration;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Deletes a magazine folder under the magazines directory; reports SUCCESS or ERROR to the
 * mandator, if one is given.
 */
public class MagazineDeleteTask extends AsyncTask<String, Void, String> {

    private Context context;
    private GindMandator mandator;
    private int taskId;

    public MagazineDeleteTask(final Context context, final GindMandator mandator, final int taskId) {
        this.context = context;
        this.mandator = mandator;
        this.taskId = taskId;
    }

    @Override
    protected String doInBackground(String... folderNames) {
        File folder = new File(Configuration.getMagazinesDirectory(context), folderNames[0]);
        // deleteQuietly reports failure as false instead of throwing. A folder that does not exist
        // also counts as "ERROR".
        return FileUtils.deleteQuietly(folder) ? "SUCCESS" : "ERROR";
    }

    @Override
    protected void onPostExecute(String status) {
        // A null mandator means no one is told the outcome.
        if (mandator != null) {
            mandator.postExecute(taskId, status);
        }
    }
}
