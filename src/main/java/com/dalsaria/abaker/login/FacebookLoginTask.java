/*
 * Runs a Facebook token login on AsyncTask's background thread. doInBackground builds the request
 * from the token and device data and runs the call synchronously. On success it stores the
 * returned login data with remember-me on and starts the token refresher. Every failure path
 * leaves a one-element errors array. onPostExecute then hands errors to the mandator on the main
 * thread.
 */
package com.dalsaria.abaker.login;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.gind.GCMRegistrationHelper;
import com.dalsaria.abaker.login.model.FacebookLoginData;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.TaskContstants;

import java.io.IOException;

import pl.calvofen.R;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Logs in with a Facebook access token passed as the first execute argument, then reports to the
 * mandator with the login task code and either null or a single error message.
 */
public class FacebookLoginTask extends AsyncTask<String, Void, Void> {

    private static final int TOKEN_INDEX = 0;

    private GindMandator gindMandator;
    /**
     * Null means success. It is set to a one-element array on each failure path and read by
     * onPostExecute.
     */
    private String[] errors;
    private Context context;
    private LoginApiService loginApiService;

    public FacebookLoginTask(GindMandator mandator) {
        gindMandator = mandator;
        context = ABakerApp.getContext();
        loginApiService = ApiServicesFactory.INSTANCE.getLoginApiService();
    }

    @Override
    protected Void doInBackground(String... inputParams) {
        // Starting from null makes success the default outcome unless a branch below records an
        // error.
        errors = null;

        // The token is the only execute argument read. Calling execute with no arguments would
        // throw ArrayIndexOutOfBoundsException here.
        String accessToken = inputParams[TOKEN_INDEX];

        FacebookLoginData loginInput = prepareLoginInput(accessToken);

        try {
            Call<LoginData> loginCall = loginApiService.loginViaFacebook(loginInput);
            Response<LoginData> response = loginCall.execute();
            if (response.isSuccessful()) {
                // Passing true means the mail and refresh token are always persisted in
                // preferences after a Facebook login.
                LoginDataHolder.INSTANCE.saveLoginData(response.body(), true);
                TokenRefresherHolder.INSTANCE.init(context);
            } else {
                // a token the backend refuses: its first message is shown
                errors = new String[1];
                // The parser returns an array, and only its ERROR_MESSAGE slot is shown.
                errors[0] = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(response)[ErrorResponseParser.ERROR_MESSAGE];
            }
        } catch (ConnectionException e) {
            errors = new String[1];
            errors[0] = context.getString(R.string.connection_problem);
        } catch (IOException e) {
            e.printStackTrace();
            errors = new String[1];
            errors[0] = context.getString(R.string.connection_problem);
        }
        return null;
    }

    private FacebookLoginData prepareLoginInput(String accessToken){

        String provider = "android";
        // The first entry of the shelf_ids resource must be a decimal integer string, or
        // Integer.valueOf throws NumberFormatException. This runs before the try block.
        int newspaperId = Integer.valueOf(context.getResources().getStringArray(R.array.shelf_ids)[0]);
        String uuid = DeviceIdHolder.getDeviceId();
        // The push registration id is sent in the request's apnsToken field.
        String apnsToken = GCMRegistrationHelper.INSTANCE.getRegistrationId(context);

        return new FacebookLoginData(accessToken, provider, newspaperId, uuid, apnsToken);

    }

    @Override
    protected void onPostExecute(Void result) {
        // This runs on the main thread, after doInBackground has finished, so errors is final by
        // then.
        gindMandator.postExecute(TaskContstants.LOGIN_TASK, errors);
    }
}
