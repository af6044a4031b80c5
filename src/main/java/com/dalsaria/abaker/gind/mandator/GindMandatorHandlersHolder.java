/*
 * Routes the String[] results of finished background tasks to one handler per numeric task code,
 * all built once around the same GindActivity. The constructor fills the map with six handlers,
 * and handleResults looks up the code and passes the array through unchanged, so each handler
 * decides what the array's positions mean. A code with no registered handler is only logged as a
 * warning, and its results are dropped.
 */
package com.dalsaria.abaker.gind.mandator;

import android.util.Log;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.gind.mandator.handlers.CheckDownloaderManagerTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.DownloadShelfTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.GCMRegistrationTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.LoginTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.MandatorHandler;
import com.dalsaria.abaker.gind.mandator.handlers.RefreshingTokenOnStartTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.ResetPasswordTaskHandler;

import java.util.HashMap;

public class GindMandatorHandlersHolder {
    private static final String LOG_TAG = GindMandatorHandlersHolder.class.getSimpleName();
    /**
     * Keyed by the task codes below and filled only in the constructor.
     */
    private HashMap<Integer, MandatorHandler> handlers = new HashMap<>();

    //Mandator codes:
    private static final int DOWNLOAD_SHELF_TASK_CODE = 0;
    /**
     * These values must equal the task ids the background tasks report, because handleResults
     * looks handlers up by that id.
     */
    private static final int LOGIN_TASK_CODE = 4;
    private static final int RESET_PASSWORD_CODE = 6;
    private static final int CHECK_DM_TASK_CODE = 7;
    private static final int REFRESHING_TOKEN_ON_START_CODE = 8;
    private static final int GCM_REGISTRATION_CODE = 1;

    public GindMandatorHandlersHolder(GindActivity activity) {
        handlers.put(GCM_REGISTRATION_CODE, new GCMRegistrationTaskHandler(activity));
        handlers.put(CHECK_DM_TASK_CODE, new CheckDownloaderManagerTaskHandler(activity));
        handlers.put(REFRESHING_TOKEN_ON_START_CODE, new RefreshingTokenOnStartTaskHandler(activity));
        handlers.put(RESET_PASSWORD_CODE, new ResetPasswordTaskHandler(activity));
        handlers.put(DOWNLOAD_SHELF_TASK_CODE, new DownloadShelfTaskHandler(activity));
        handlers.put(LOGIN_TASK_CODE, new LoginTaskHandler(activity));
    }

    /**
     * For example, taskId 4 reaches LoginTaskHandler, while an id such as 2 has no entry and only
     * produces the log line.
     */
    public void handleResults(int taskId, String[] results) {
        MandatorHandler handler = handlers.get(taskId);
        if (handler != null) {
            handler.handleResults(results);
        } else {
            Log.w(LOG_TAG, "Cannot handle results for taskId " + taskId);
        }
    }


}
