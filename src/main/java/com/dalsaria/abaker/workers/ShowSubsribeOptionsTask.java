/*
 * Shows a dialog listing the subscriptions a user can buy, loading them off the UI thread.
 * onPreExecute builds and shows the dialog with a spinner, doInBackground fetches the subscription
 * details, and onPostExecute swaps the spinner for either the empty-state text or one button per
 * subscription. The fields keep the dialog and its views so that the later callbacks can reach
 * them.
 */
package com.dalsaria.abaker.workers;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalsaria.abaker.billing.BillingGooglePlayUtils;
import com.dalsaria.abaker.billing.SubscribeClickListener;
import com.dalsaria.abaker.billing.SubscriptionDetails;
import com.dalsaria.abaker.gind.GindActivity;

import java.util.List;

import pl.calvofen.R;

public class ShowSubsribeOptionsTask extends AsyncTask<Void, Void, List<SubscriptionDetails>> {
    private GindActivity activity;
    private Dialog subscriptionsDialog;
    private LinearLayout dialogContent;
    private View noSubscriptionsText;
    private ProgressBar progressBar;

    public ShowSubsribeOptionsTask(GindActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        subscriptionsDialog = new Dialog(activity);
        subscriptionsDialog.setTitle(R.string.subscriptions_title);
        dialogContent = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.subscribe_layout, null);
        noSubscriptionsText = dialogContent.findViewById(R.id.noSubscriptionsText);
        progressBar = new ProgressBar(activity);
        // The spinner sits in the content layout until onPostExecute removes it.
        dialogContent.addView(progressBar);
        subscriptionsDialog.setContentView(dialogContent);
        subscriptionsDialog.show();
    }

    @Override
    protected List<SubscriptionDetails> doInBackground(Void... params) {
        // Runs on a background thread, and its returned list is passed to onPostExecute.
        return BillingGooglePlayUtils.getSubscriptionDetails(activity);
    }

    @Override
    protected void onPostExecute(List<SubscriptionDetails> subscriptions) {
        dialogContent.removeView(progressBar);
        // An empty list reveals the no-subscriptions text instead of adding buttons.
        if (subscriptions.isEmpty())
            noSubscriptionsText.setVisibility(View.VISIBLE);
        else {
            for (SubscriptionDetails subscription : subscriptions) {
                addSubscriptionButton(subscription);
            }
        }

    }

    private void addSubscriptionButton(SubscriptionDetails subscription) {
        View btnView = activity.getLayoutInflater().inflate(R.layout.subscribe_button, null);
        Button btn = (Button) btnView.findViewById(R.id.btn_subscription);
        // A title of "Monthly" and a price of "$1" give the label "Monthly - $1".
        btn.setText(subscription.getTitle() + " - " + subscription.getPrice());
        // The listener receives the dialog along with the chosen subscription.
        btn.setOnClickListener(new SubscribeClickListener(activity, subscriptionsDialog, subscription));
        dialogContent.addView(btnView);
    }
}
