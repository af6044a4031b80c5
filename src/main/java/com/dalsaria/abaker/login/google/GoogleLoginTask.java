/*
 * Completes Google login against the app's backend off the UI thread. doInBackground wraps the
 * Google token with the device's push registration id and the current shelf id, then sends it to
 * the login API. On success it stores the returned login data and starts the token refresher. Any
 * failure instead leaves a one-element errors array, which onPostExecute hands to the GindMandator
 * under LOGIN_TASK on the UI thread.
 */
package com.dalsaria.abaker.login.google;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.gind.GCMRegistrationHelper;
import com.dalsaria.abaker.login.LoginApiService;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.login.model.GoogleLoginData;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.utils.TaskContstants;

import java.io.IOException;

import pl.calvofen.R;

import retrofit2.Call;
import retrofit2.Response;

public class GoogleLoginTask extends AsyncTask<String, Void, Void> {
    private static final int TOKEN_INDEX = 0;

    private Context context;
    private GindMandator gindMandator;
    private LoginApiService loginApiService;
    private String[] errors;

    public GoogleLoginTask(GindMandator gindMandator) {
        this.gindMandator = gindMandator;
        this.context = ABakerApp.getContext();
        this.loginApiService = ApiServicesFactory.INSTANCE.getLoginApiService();
    }

    @Override
    protected Void doInBackground(String... params) {
        errors = null;
        // execute must be given at least one string. The first is the token, and any others are
        // ignored.
        String accessToken = params[TOKEN_INDEX];

        GoogleLoginData loginInput = prepareLoginInput(accessToken);
        try {
            Call<LoginData> loginDataCall = loginApiService.loginViaGoogle(loginInput);
            Response<LoginData> response = loginDataCall.execute();
            if (response.isSuccessful()) {
                // Google logins are always saved with remember-me on.
                LoginDataHolder.INSTANCE.saveLoginData(response.body(), true);

                // Has no effect if a refresher is already running.
                TokenRefresherHolder.INSTANCE.init(context);
            } else {
                // a token the backend refuses: its first message is shown
                errors = new String[1];
                errors[0] = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(response)[ErrorResponseParser.ERROR_MESSAGE];
            }
        } catch (ConnectionException e) {
            errors = new String[1];
            errors[0] = context.getString(R.string.connection_problem);
        } catch (IOException e) {
            // Connection exceptions and other I/O failures both end in the same connection-problem
            // message; only the I/O failures are printed.
            e.printStackTrace();
            errors = new String[1];
            errors[0] = context.getString(R.string.connection_problem);
        }
        return null;
    }

    private GoogleLoginData prepareLoginInput(String accessToken) {
        String apnsToken = GCMRegistrationHelper.INSTANCE.getRegistrationId(context);
        // Sent as newspaperId, so a shelf must be current before login.
        String newspaperId = ShelfHolder.INSTANCE.getCurrentShelf().getId();
        return new GoogleLoginData(accessToken, newspaperId, apnsToken);
    }

    @Override
    protected void onPostExecute(Void result) {
        // errors is null on success.
        gindMandator.postExecute(TaskContstants.LOGIN_TASK, errors);
    }
}
