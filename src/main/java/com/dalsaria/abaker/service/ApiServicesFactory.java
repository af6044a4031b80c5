/*
 * Builds one Retrofit setup per process and exposes the four API service proxies created from it.
 * The enum constructor runs on first use of INSTANCE. It creates an OkHttp client whose
 * interceptor adds client headers to every outgoing request, plus a bearer token when a user is
 * logged in. It then wires Retrofit with RxJava call adapters, a Gson converter that parses
 * LoginData through LoginDataParser, and a base URL read from resources. The getters only hand out
 * the proxies built in the constructor, so all services share one client and its timeouts.
 */
package com.dalsaria.abaker.service;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.event.BackendApiService;
import com.dalsaria.abaker.login.LoginApiService;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.login.parser.LoginDataParser;
import com.dalsaria.abaker.password.PasswordApiService;
import com.dalsaria.abaker.register.service.RegisterApiService;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pl.calvofen.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public enum ApiServicesFactory {
    INSTANCE;

    private LoginApiService loginApiService;
    private PasswordApiService passwordApiService;
    private RegisterApiService registerApiService;
    private BackendApiService backendApiService;

    /**
     * Runs on first access to INSTANCE, so the application context from ABakerApp must already be
     * available then, because both the base URL and the interceptor read resources.
     */
    ApiServicesFactory() {
        OkHttpClient.Builder builder = createOkHttpClientBuilder();
        OkHttpClient client = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .registerTypeAdapter(LoginData.class, new LoginDataParser()).create()))
                .baseUrl(ABakerApp.getContext().getResources().getString(R.string.base_url))
                .client(client)
                .build();

        loginApiService = retrofit.create(LoginApiService.class);
        passwordApiService = retrofit.create(PasswordApiService.class);
        registerApiService = retrofit.create(RegisterApiService.class);
        backendApiService = retrofit.create(BackendApiService.class);
    }

    private OkHttpClient.Builder createOkHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.connectTimeout(5, TimeUnit.SECONDS);
        // The interceptor runs for each request, so login state is checked at send time and a
        // token obtained after this factory was built is still attached.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder();
                if (LoginDataHolder.INSTANCE.isUserLoggedIn()) {
                    LoginData loginData = LoginDataHolder.INSTANCE.getLoginData();
                    requestBuilder.addHeader("Authorization", "Bearer " + loginData.getAccessToken());
                }
                requestBuilder.addHeader("x-provider", "android");
                // Sends tablet or phone according to the isTablet boolean resource.
                requestBuilder.addHeader("x-deviceType",
                        ABakerApp.getContext().getResources().getBoolean(R.bool.isTablet) ? "tablet" : "phone");
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        return builder;
    }

    public LoginApiService getLoginApiService() {
        return loginApiService;
    }

    public PasswordApiService getPasswordApiService() {
        return passwordApiService;
    }

    public RegisterApiService getRegisterApiService() {
        return registerApiService;
    }

    public BackendApiService getBackendApiService() {
        return backendApiService;
    }
}
