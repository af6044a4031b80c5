/*
 * Renews the session on a background thread by sending the stored refresh token to the login
 * endpoint, then announces the outcome on the EventBus from the main thread. On success it stores
 * the new login data, keeping the current remember-me setting, and restarts the token refresher.
 * Every failure yields one connection-problem message, carried by an error event.
 */
package com.dalsaria.abaker.login;

import android.os.AsyncTask;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.model.RefreshShelfMessageEvent;
import com.dalsaria.abaker.model.TokenRefresherError;
import com.dalsaria.abaker.service.ApiServicesFactory;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import pl.calvofen.R;

import retrofit2.Call;
import retrofit2.Response;

public class RefreshTokenOnStartTask extends AsyncTask<Void, Void, Void> {

    /**
     * Null means success; onPostExecute checks it to choose which event to post.
     */
    private String[] errors;
    private LoginApiService loginApiService;

    public RefreshTokenOnStartTask() {
       loginApiService = ApiServicesFactory.INSTANCE.getLoginApiService();
    }

    @Override
    protected Void doInBackground(Void... inputParams) {
        errors = null;

        // getLoginData loads from preferences when needed, so it returns non-null, but the token
        // may still be null. Retrofit then omits the header.
        String refreshToken = LoginDataHolder.INSTANCE.getLoginData().getRefreshToken();
        Call<LoginData> refreshLoginDataCall = loginApiService.refreshLoginOnStart(refreshToken);
        // The call runs here, on the task's thread, so onPostExecute sees its outcome.
        try {
            Response<LoginData> response = refreshLoginDataCall.execute();
            // A success status with an empty body also counts as failure.
            if(response.isSuccessful() && response.body() != null){
                // rememberMeOn is read before the save rewrites preferences. If it is true, the
                // new refresh token replaces the stored one; if it is false, the stored values are
                // cleared.
                LoginDataHolder.INSTANCE.saveLoginData(response.body(), LoginDataHolder.INSTANCE.rememberMeOn());
                TokenRefresherHolder.INSTANCE.init(ABakerApp.getContext());

            } else {
                errors = new String[1];
                // Every non-success answer reports the same connection_problem text; the server's
                // own message is not read.
                errors[0] = ABakerApp.getContext().getString(R.string.connection_problem);

            }
        } catch (IOException e) {
            errors = new String[1];
            errors[0] = ABakerApp.getContext().getString(R.string.connection_problem);

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if(errors != null){
            // The error event carries the single message.
            EventBus.getDefault().post(new TokenRefresherError(errors[0]));
        } else {
            // On success, a shelf refresh event is posted with false as its argument.
            EventBus.getDefault().post(new RefreshShelfMessageEvent(false));
        }

    }
}
