/*
 * Gson deserializer that builds LoginData from the login API's JSON response. Required keys are
 * read directly. Optional keys go through getString, which turns a missing key or a JSON null into
 * null.
 */
package com.dalsaria.abaker.login.parser;

import android.util.Log;

import com.dalsaria.abaker.login.model.LoginData;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class LoginDataParser implements JsonDeserializer<LoginData> {
    private static final String LOG_TAG = LoginDataParser.class.getSimpleName();

    public LoginDataParser() {
    }

    @Override
    public LoginData deserialize (JsonElement json,Type typeOfT,
                             JsonDeserializationContext context)
            throws JsonParseException {

        LoginData loginData = new LoginData();
        JsonObject loginJson = json.getAsJsonObject();
        Log.d(LOG_TAG, "[ServerResponse] received");

        loginData.setUserId(getString("id", loginJson));
        // access_token and .expire are required: an absent key makes get return null, and the
        // following getAsString call throws.
        loginData.setAccessToken(loginJson.get("access_token").getAsString());
        // When the key is absent, the refresh token stays null, which the token refresher treats
        // as unchanged.
        loginData.setRefreshToken(getString("refresh_token", loginJson));
        loginData.setExpire(loginJson.get(".expire").getAsString());
        loginData.setName(getString("name", loginJson));
        loginData.setSurname(getString("surname", loginJson));

        // Without the key the setter is not called, so LoginData keeps its own default.
        if(loginJson.has("parentNewspaperId"))
            loginData.setParentNewspaperId(getString("parentNewspaperId", loginJson));

        return loginData;
    }

    private String getString(String key, JsonObject loginJson){
        // A JSON null value is present for has(), and is read as absent.
        return loginJson.has(key) && !loginJson.get(key).isJsonNull() ? loginJson.get(key).getAsString(): null;
    }
}
