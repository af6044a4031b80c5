/*
 * Runs a registration request off the main thread and reports the outcome by local broadcast. Only
 * REGISTER_ACTION is handled; registerUser sends the RegisterData taken from RegisterDataHolder
 * with a blocking Retrofit call. A successful body longer than 20 characters is parsed as login
 * data, saved, and used to restart token refresh and shelf loading. An error response becomes a
 * message, and any accounts list in it is posted on the EventBus. registerUser ends by
 * broadcasting REGISTER_FINISHED_ACTION with a REGISTER_RESULT that is null on success.
 */
package com.dalsaria.abaker.register.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.login.parser.LoginDataParser;
import com.dalsaria.abaker.register.helpers.RegisterDataHolder;
import com.dalsaria.abaker.register.model.RegisterData;
import com.dalsaria.abaker.register.model.RegisteredAccountsInfo;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import pl.calvofen.R;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterIntentService extends IntentService {
    /**
     * Used both as the worker thread name given to IntentService and as the log tag.
     */
    private static final String SERVICE_NAME = "RegsiterIntentService";

    private RegisterApiService registerApiService;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Callers start the service with this action. Listeners wait for REGISTER_FINISHED_ACTION on
     * LocalBroadcastManager and read REGISTER_RESULT as a String.
     */
    public static String REGISTER_ACTION = "com.dalsaria.abaker.register.service.RegisterIntentService.REGISTER_ACTION";

    public static String REGISTER_FINISHED_ACTION = "com.dalsaria.abaker.register.service.RegisterIntentService.REGISTER_FINISHED_ACTION";
    public static String REGISTER_RESULT = "registerResult";

    public RegisterIntentService() {
        super(SERVICE_NAME);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        registerApiService = ApiServicesFactory.INSTANCE.getRegisterApiService();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService delivers intents one at a time on its worker thread, so the blocking call
        // in registerUser stays off the main thread.
        String action = intent.getAction();
        if(!REGISTER_ACTION.equals(action)){
            Log.e(SERVICE_NAME, "Wrong action send to service");
        } else {
            registerUser();
        }
    }

    private void registerUser() {
        RegisterData registerData = RegisterDataHolder.INSTANCE.getRegisterData();
        Response<ResponseBody> registerResponse = null;
        String result = null;
        Call<ResponseBody> registerCall = registerApiService.register(registerData);
        try {
            // execute blocks until the server answers. A network failure raises IOException and
            // leaves registerResponse null, so neither branch below runs and the
            // connection-problem text is sent.
            registerResponse = registerCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
            // No response to parse: the connection failed.
            result = getString(R.string.connection_problem);
        }

        // On success result stays null, so REGISTER_RESULT carries null for a successful
        // registration.
        if(registerResponse != null && registerResponse.isSuccessful()){
            String responseString = responseToString(registerResponse);
            checkIfLoginData(responseString);
        } else if(registerResponse != null) {
            // A non-2xx response replaces the null result with the parsed error message, so
            // listeners see it as a failure.
            result = handleRegisterError(registerResponse);
        }

        Intent registerFinishIntent = new Intent();
        registerFinishIntent.setAction(REGISTER_FINISHED_ACTION);
        registerFinishIntent.putExtra(REGISTER_RESULT, result);

        // Success and failure use the same action; only the REGISTER_RESULT extra tells them
        // apart.
        localBroadcastManager.sendBroadcast(registerFinishIntent);
    }

    private void checkIfLoginData(String response) {
        // Bodies of 20 characters or fewer are skipped, so the empty string that responseToString
        // returns on failure never reaches the parser.
        if(response.length() > 20) {
            try {
                LoginDataParser loginDataParser = new LoginDataParser();
                JsonParser jsonParser = new JsonParser();
                // Malformed JSON throws JsonParseException, which is caught below and leaves the
                // stored login unchanged while the broadcast still reports success.
                JsonElement jsonElement = jsonParser.parse(response);

                LoginData loginData = loginDataParser.deserialize(jsonElement, LoginData.class, null);

                // The new login is stored before the token refresher and shelf holder are
                // initialised below.
                LoginDataHolder.INSTANCE.saveLoginData(loginData, true);

                TokenRefresherHolder.INSTANCE.init(getApplicationContext());

                /** Force renew shelves */
                ShelfHolder.INSTANCE.init(getApplicationContext());

            } catch (JsonParseException e) {
            }catch (NullPointerException e){
                e.printStackTrace();
            }

        }
    }

    private String handleRegisterError(Response<ResponseBody> registerResponse) {
        // The returned array is indexed by ErrorResponseParser constants, with one slot for the
        // error message and one for an accounts list.
        String[] resultArray = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(registerResponse);

        // The accounts list is posted on the default EventBus only when it is non-empty,
        // separately from the local broadcast sent afterwards.
        if(StringUtils.isNotEmpty(resultArray[ErrorResponseParser.LIST_OF_ACCOUNTS])){
            EventBus.getDefault().post(new RegisteredAccountsInfo(resultArray[ErrorResponseParser.LIST_OF_ACCOUNTS]));
        }
        return resultArray[ErrorResponseParser.ERROR_MESSAGE];
    }

    private String responseToString(Response<ResponseBody> registerResponse) {
        String str;
        try {
            // A null body throws inside this expression, and the catch turns that into "".
            str = registerResponse == null? "" : registerResponse.body().string();

        } catch (Exception e) {
            e.printStackTrace();
            str = "";
        }
        return str;
    }
}
