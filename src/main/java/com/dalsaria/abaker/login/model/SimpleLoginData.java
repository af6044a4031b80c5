/*
 * Input for email and password login, set only by its constructor, with provider fixed to
 * "android".
 */
package com.dalsaria.abaker.login.model;

/**
 * Class that holds login data
 */
public class SimpleLoginData {
    private String mail;
    private String password;
    private boolean rememberMe;
    private boolean tos;
    private String uuid;
    private String provider;
    private String newspaperId;
    private String apnsToken;

    /**
     * Unlike GoogleLoginData, the caller supplies uuid here rather than having it read from
     * DeviceIdHolder.
     */
    public SimpleLoginData(String mail, String password, boolean rememberMe, boolean tos, String uuid, String newspaperId, String apnsToken) {
        this.mail = mail;
        this.password = password;
        this.rememberMe = rememberMe;
        this.tos = tos;
        this.uuid = uuid;
        this.provider = "android";
        this.newspaperId = newspaperId;
        this.apnsToken = apnsToken;
    }
}
