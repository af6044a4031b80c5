/*
 * Runs an email-and-password login on AsyncTask's background thread. doInBackground reads four
 * string parameters by index and adds the device id, current shelf id and push registration id. It
 * runs the login call synchronously and, on success, stores the login data, starts the token
 * refresher and re-initialises the shelf holder. On failure it fills a one-element errors array,
 * and it posts ShowAcceptTosEvent when the server's message equals the terms-required text.
 * onPostExecute passes errors, null after success, to the mandator on the main thread.
 */
package com.dalsaria.abaker.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.gind.GCMRegistrationHelper;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.login.model.SimpleLoginData;
import com.dalsaria.abaker.model.ShowAcceptTosEvent;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.TaskContstants;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import pl.calvofen.R;

import retrofit2.Call;
import retrofit2.Response;

public class LoginTask extends AsyncTask<String, Void, Void> {

    /**
     * These positions match the execute call in LoginDialogHelper: mail, password, remember-me,
     * terms.
     */
    private static final int MAIL_INDEX = 0;
    private static final int PASSWORD_INDEX = 1;
    private static final int REMEMBER_ME_INDEX = 2;
    private static final int ACCEPT_TOS_INDEX = 3;

    /**
     * Null after success; a one-element array holding a user-facing message after any failure.
     */
    private String[] errors;
    private GindMandator gindMandator;
    private Context context;
    private LoginApiService loginApiService;

    public LoginTask(GindMandator mandator) {
        gindMandator = mandator;
        context = ABakerApp.getContext();
        loginApiService = ApiServicesFactory.INSTANCE.getLoginApiService();
    }

    @Override
    protected Void doInBackground(String... inputParams) {
        errors = null;
        // Boolean.valueOf is true only for "true", ignoring case. Anything else, including null,
        // gives false.
        boolean rememberMe = Boolean.valueOf(inputParams[REMEMBER_ME_INDEX]);
        boolean acceptTos = Boolean.valueOf(inputParams[ACCEPT_TOS_INDEX]);

        String uuid = DeviceIdHolder.getDeviceId();
        // This runs outside the try block, so the current shelf must be non-null here.
        String newspaperId = ShelfHolder.INSTANCE.getCurrentShelf().getId();
        String apnsToken = GCMRegistrationHelper.INSTANCE.getRegistrationId(context);

        SimpleLoginData loginInput = new SimpleLoginData(inputParams[MAIL_INDEX], inputParams[PASSWORD_INDEX], rememberMe,
                acceptTos, uuid, newspaperId, apnsToken);

        try {
            Call<LoginData> loginCall = loginApiService.login(loginInput);
            Response<LoginData> response = loginCall.execute();
            if (response.isSuccessful()) {
                LoginData loginData = response.body();
                // Only under one specific application package is the parent newspaper id kept and
                // written to preferences. Under every other package it is cleared before the data
                // is stored.
                if(!ABakerApp.getApplicationPackage().equals("pl.publico24")){
                    loginData.setParentNewspaperId(null);
                } else {
                    saveNewIdToPrefs(loginData.getParentNewspaperId());
                }
                // rememberMe decides whether the mail and refresh token persist. When it is false,
                // saveLoginData also clears earlier saved values.
                LoginDataHolder.INSTANCE.saveLoginData(loginData, rememberMe);
                TokenRefresherHolder.INSTANCE.init(context);
                // The shelf holder is re-initialised only after the new login data has been stored
                // and the refresher started.
                ShelfHolder.INSTANCE.init(context);

            } else {
                errors = new String[1];
                // The parser returns an array, and only its ERROR_MESSAGE slot is kept.
                errors[0] = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(response)[ErrorResponseParser.ERROR_MESSAGE];
                // the backend refuses a login until its terms are accepted: the dialog shows them
                if (context.getString(R.string.rules_have_to).equals(errors[0])) {
                    EventBus.getDefault().post(new ShowAcceptTosEvent());
                }
            }
        } catch (ConnectionException e) {
            errors = new String[1];
            errors[0] = context.getString(R.string.connection_problem);
        } catch (IOException e) {
            // Both failure kinds end with the same connection_problem message; only this path
            // prints the stack trace.
            errors = new String[1];
            errors[0] = context.getString(R.string.connection_problem);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The id goes to the default shared preferences under a fixed key. apply writes
     * asynchronously, and putString with a null value removes the key.
     */
    private void saveNewIdToPrefs(String parentNewspaperId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context );
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("Saved_new_newspaper_id", parentNewspaperId);
        editor.apply();
    }

    @Override
    protected void onPostExecute(Void result) {
        // This runs on the main thread after doInBackground, so errors is final by then.
        gindMandator.postExecute(TaskContstants.LOGIN_TASK, errors);
    }
}
