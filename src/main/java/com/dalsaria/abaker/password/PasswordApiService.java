/*
 * Retrofit interface whose resetPassword call POSTs the reset data as the request body to
 * /api/password; the Void type means any response body is ignored.
 */
package com.dalsaria.abaker.password;

import com.dalsaria.abaker.password.model.ResetPasswordData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PasswordApiService {

    @POST("/api/password")
    Call<Void> resetPassword(@Body ResetPasswordData resetPasswordData);

}
