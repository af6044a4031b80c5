/*
 * Request body pairing the email address to reset with the newspaper id it belongs to.
 */
package com.dalsaria.abaker.password.model;

public class ResetPasswordData {
    private String mail;
    private String newspaperId;

    public ResetPasswordData(String mail, String newspaperId) {
        this.mail = mail;
        this.newspaperId = newspaperId;
    }
}
