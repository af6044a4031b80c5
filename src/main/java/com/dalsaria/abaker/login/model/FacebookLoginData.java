/*
 * Input for Facebook login, set only by its constructor. Unlike the Google and simple inputs,
 * newspaperId is an int and the caller supplies provider.
 */
package com.dalsaria.abaker.login.model;

public class FacebookLoginData {
    private String access_token;
    private String provider;
    private int newspaperId;
    private String uuid;
    private String apnsToken;

    public FacebookLoginData(String access_token, String provider, int newspaperId, String uuid, String apnsToken) {
        this.access_token = access_token;
        this.provider = provider;
        this.newspaperId = newspaperId;
        this.uuid = uuid;
        this.apnsToken = apnsToken;
    }
}
