/*
 * Input for Google login, passed to the login API. provider is fixed to "android" and uuid comes
 * from DeviceIdHolder, while the caller supplies the token, newspaper id and push token.
 */
package com.dalsaria.abaker.login.model;

import com.dalsaria.abaker.utils.DeviceIdHolder;

public class GoogleLoginData {
    private String access_token;
    private String provider;
    private String newspaperId;
    private String uuid;
    private String apnsToken;

    public GoogleLoginData(String accessToken, String newspaperId, String apnsToken) {
        this.access_token = accessToken;
        this.provider = "android";
        this.uuid = DeviceIdHolder.getDeviceId();
        this.newspaperId = newspaperId;
        this.apnsToken = apnsToken;
    }
}
