/*
 * Declares the Retrofit endpoints for signing in. There are three POST variants, each sending a
 * request body built from its own input type, and two GETs on the same path that differ only in
 * the headers they send. Each method returns an unexecuted Call that the caller runs.
 */
package com.dalsaria.abaker.login;

import com.dalsaria.abaker.login.model.FacebookLoginData;
import com.dalsaria.abaker.login.model.GoogleLoginData;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.login.model.SimpleLoginData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LoginApiService {

    @POST("/api/user/login")
    Call<LoginData> login(@Body SimpleLoginData loginInput);

    @POST("/api/user/login/fb")
    Call<LoginData> loginViaFacebook(@Body FacebookLoginData loginInput);

    @POST("/api/user/login/google")
    Call<LoginData> loginViaGoogle(@Body GoogleLoginData loginInput);

    /**
     * The current authorization, the refresh token and the expiry value travel as headers.
     * Retrofit omits any header whose argument is null.
     */
    @GET("/api/user/login")
    Call<LoginData> refreshLogin(@Header("Authorization") String authorization,
                                 @Header("Refresh_Token") String refreshToken,
                                 @Header("Expires_Value") String expiresValue);

    /**
     * Only the refresh token is sent; RefreshTokenOnStartTask uses this variant.
     */
    @GET("/api/user/login")
    Call<LoginData> refreshLoginOnStart(@Header("Refresh_Token") String refreshToken);


}
