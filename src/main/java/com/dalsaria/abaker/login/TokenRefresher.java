/*
 * Refreshes the stored login tokens in the background every few minutes. execute schedules
 * TokenRefresherTask on a single-thread scheduler. Each run sends the held access token, refresh
 * token and expiry to the login API. A refused response is posted through EventBus as a
 * TokenRefresherError, and an accepted one that carries a new refresh token replaces the held
 * login data. stop cancels the future that execute creates, so execute must be called first.
 */
package com.dalsaria.abaker.login;

import android.content.Context;
import android.util.Log;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.model.TokenRefresherError;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.service.ConnectionException;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import pl.calvofen.R;

import retrofit2.Call;
import retrofit2.Response;

public class TokenRefresher {
    private static final String LOG_TAG = TokenRefresher.class.getSimpleName();

    /**
     * Minutes before the first refresh, and between each later one.
     */
    private static final int MINUES_INTERVAL = 3;

    private LoginApiService loginApiService;
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private TokenRefresherTask tokenRefresherTask;
    private Future<?> future;

    public TokenRefresher(Context context) {
        tokenRefresherTask = new TokenRefresherTask();
        loginApiService = ApiServicesFactory.INSTANCE.getLoginApiService();
    }

    public void execute() {
        // The first run comes three minutes after this call, then at 6, 9 and so on. Because there
        // is a single thread, runs never overlap, and a slow run delays the next one.
        future = scheduler.scheduleAtFixedRate(tokenRefresherTask, MINUES_INTERVAL, MINUES_INTERVAL, TimeUnit.MINUTES);
    }

    public void stop() {
        // Passing true interrupts a refresh that is in progress.
        future.cancel(true);
    }

    class TokenRefresherTask implements Runnable {
        @Override
        public void run() {
            try {
                LoginData loginData = LoginDataHolder.INSTANCE.getLoginData();
                // Login data is read fresh on each run, so the tokens saved by the previous run
                // are the ones sent.
                Call<LoginData> loginDataCall = loginApiService.refreshLogin("Bearer " + loginData.getAccessToken(), loginData.getRefreshToken(), loginData.getExpire());
                Response<LoginData> response = loginDataCall.execute();
                if (!response.isSuccessful()) {
                    // a refused token: the shelf screen logs the user out
                    EventBus.getDefault().post(new TokenRefresherError(ABakerApp.getContext().getString(R.string.connection_problem)));
                    return;
                }
                LoginData loginResponse = response.body();

                if (loginResponse.getRefreshToken() != null) {
                    Log.d(LOG_TAG, "Refresh token refreshed");
                    // Keeps the user's current remember-me setting.
                    LoginDataHolder.INSTANCE.saveLoginData(loginResponse, LoginDataHolder.INSTANCE.rememberMeOn());
                } else {
                    Log.d(LOG_TAG, "Refresh token still the same");
                }
            } catch (ConnectionException e) {
                //Do nothing
            } catch (IOException e) {
                // Failures are only printed, so run returns normally. Under scheduleAtFixedRate,
                // an exception that escaped run would cancel all later runs.
                e.printStackTrace();
            }
        }
    }
}
