package com.dalsaria.abaker.login.model;

/**
 * Session of a logged in user; a null refresh token means nobody is logged in.
 */
public class LoginData {
    private String mail;
    private String userId;
    private String accessToken;
    private String refreshToken;
    private String expire;
    private String name;
    private String surname;
    private String parentNewspaperId;
    private Boolean adult;

    public LoginData() {
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getParentNewspaperId() {
        return parentNewspaperId;
    }

    public void setParentNewspaperId(String parentNewspaperId) {
        this.parentNewspaperId = parentNewspaperId;
    }

    public Boolean getAdult() {
        return adult;
    }
}
