/*
 * Loads the terms-of-service or privacy-policy text for the current shelf in the background and
 * shows it as HTML in a WebView, hiding a progress bar when done. The first execute argument
 * selects the text: RulesDialogHelper.TOS or RulesDialogHelper.PRIVACY_POLICY.
 */
package com.dalsaria.abaker.register;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalsaria.abaker.login.RulesDialogHelper;
import com.dalsaria.abaker.model.RulesData;
import com.dalsaria.abaker.register.service.RegisterApiService;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.shelf.ShelfHolder;

import java.io.IOException;

import pl.calvofen.R;

import retrofit2.Call;

public class RulesAsyncTask extends AsyncTask<Integer, Void, String> {

    private Context context;
    WebView wvRules;
    ProgressBar progressBar;

    /**
     * Either view may be null; onPostExecute then skips it.
     */
    public RulesAsyncTask(Context context, WebView wvRules, ProgressBar progressBar) {
        this.context = context;
        this.wvRules = wvRules;
        this.progressBar = progressBar;
    }

    @Override
    protected String doInBackground(Integer... params) {
        RegisterApiService registerApiService = ApiServicesFactory.INSTANCE.getRegisterApiService();
        // A current shelf must be set. The blocking execute() is used because doInBackground runs
        // off the main thread.
        Call<RulesData> rulesCall = registerApiService.getRules(ShelfHolder.INSTANCE.getCurrentShelf().getId());
        RulesData rulesData = null;
        try {
            rulesData = rulesCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
            // On a network failure the connection_problem message becomes the result and is loaded
            // into the WebView like the rules themselves.
            return context.getString(R.string.connection_problem);
        }
        if (rulesData != null) {
            // A null response body or an argument matching neither constant falls through to an
            // empty string, leaving the WebView blank.
            switch(params[0]) {
                case RulesDialogHelper.TOS:
                    return rulesData.getTos();
                case RulesDialogHelper.PRIVACY_POLICY:
                    return rulesData.getPrivacyPolicy();
            }
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        if(progressBar!=null) progressBar.setVisibility(View.GONE);
        // The text is loaded as inline HTML with UTF-8 encoding, so markup in the server's text is
        // rendered.
        if(wvRules!=null) wvRules.loadData(result,"text/html; charset=UTF-8", null);
        super.onPostExecute(result);
    }
}
