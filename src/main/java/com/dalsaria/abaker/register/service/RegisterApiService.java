/*
 * Retrofit endpoints for registration. register posts the RegisterData as the request body and
 * returns the raw body for the caller to parse; getRules fetches rules for the id placed in the
 * path.
 */
package com.dalsaria.abaker.register.service;

import com.dalsaria.abaker.model.RulesData;
import com.dalsaria.abaker.register.model.RegisterData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RegisterApiService {

    @POST("/api/user")
    Call<ResponseBody> register(
            @Body RegisterData registerData
    );

    @GET("/api/Newspaper/{id}/GetInformation")
    Call<RulesData> getRules(
            @Path("id") String publikationId
    );
}
