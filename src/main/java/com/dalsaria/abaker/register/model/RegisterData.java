/*
 * Holds what the registration form collects. The first five values have getters and setters, while
 * newsletter, country, newspaperId and uuid are write-only here, so they leave the object only
 * through its fields. Every value starts at its Java default until a setter runs: the strings are
 * null, the three flags are false and newspaperId is 0.
 */
package com.dalsaria.abaker.register.model;

/**
 * Registration form; the field names form the JSON body sent to the backend.
 */
public class RegisterData {
    private String mail;
    private String password;
    private String rpassword;
    /**
     * The three consent flags are plain booleans, so a box the form never sets goes out as false
     * rather than being left out.
     */
    private boolean tos;
    private boolean agreements;
    private boolean newsletter;
    private String country;
    /**
     * Stays 0 unless setNewspaperId is called before the data is sent.
     */
    private int newspaperId;
    private String uuid;

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRpassword() {
        return rpassword;
    }

    public void setRpassword(String rpassword) {
        this.rpassword = rpassword;
    }

    public boolean isTos() {
        return tos;
    }

    public void setTos(boolean tos) {
        this.tos = tos;
    }

    public boolean isAgreements() {
        return agreements;
    }

    public void setAgreements(boolean agreements) {
        this.agreements = agreements;
    }

    public void setNewsletter(boolean newsletter) {
        this.newsletter = newsletter;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setNewspaperId(int newspaperId) {
        this.newspaperId = newspaperId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
