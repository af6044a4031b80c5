/*
 * Shows the terms of service or the privacy policy in a dialog. It inflates a layout that holds a
 * WebView and a progress bar, hands both to RulesAsyncTask along with the requested rule type, and
 * shows the dialog at once while the task runs.
 */
package com.dalsaria.abaker.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalsaria.abaker.register.RulesAsyncTask;

import pl.calvofen.R;

public class RulesDialogHelper {

    /**
     * Rule types passed to showRules, which forwards them unchanged to RulesAsyncTask.execute.
     */
    public static final int TOS = 1;
    public static final int PRIVACY_POLICY = 2;

    public static void showRules(final Activity context, final int ruleType) {

        LayoutInflater inflater = context.getLayoutInflater();
        View customLayout = inflater.inflate(R.layout.dialog_rules, null);

        // The title picks the terms-of-service string only when ruleType equals TOS; every
        // other value, not just PRIVACY_POLICY, gets the privacy policy title.
        AlertDialog myDialog = new AlertDialog.Builder(context).setTitle(TOS == ruleType ? R.string.dlg_rules_title : R.string.dlg_privacy_policy_title).setView(customLayout).create();
        WebView wvRules = (WebView) customLayout.findViewById(R.id.wv_rules);

        // Links followed inside the page load in this same WebView.
        wvRules.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        ProgressBar progressBar = (ProgressBar) customLayout.findViewById(R.id.progressBar);
        RulesAsyncTask rulesAsyncTask = new RulesAsyncTask(context, wvRules, progressBar);
        rulesAsyncTask.execute(ruleType);

        // The dialog is shown right after the task starts, so it is on screen while the content is
        // still loading.
        myDialog.show();
    }
}
