/*
 * Checks in the background whether the system download provider package is disabled. It reports
 * DM_DISABLED or DM_ENABLED to the mandator on the UI thread, together with taskId so the mandator
 * can tell which of its tasks finished.
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.dalsaria.abaker.client.GindMandator;

public class CheckDownloaderManagerTask extends AsyncTask<Void, Void, String> {
    public static final String DM_ENABLED = "dmEnabled";
    public static final String DM_DISABLED = "dmDisabled";

    private Context context;
    private GindMandator mandator;
    private int taskId;

    public CheckDownloaderManagerTask(final Context context, final GindMandator mandator, final int taskId) {
        this.context = context;
        this.mandator = mandator;
        this.taskId = taskId;
    }

    @Override
    protected String doInBackground(Void... params) {
        int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        // Any of the three disabled states counts as disabled; the default and explicitly enabled
        // states both count as enabled.
        if(state==PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state==PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED || state==PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            return DM_DISABLED;
        } else {
            return DM_ENABLED;
        }
    }

    @Override
    protected void onPostExecute(String dmState) {
        mandator.postExecute(taskId, dmState);
    }
}
