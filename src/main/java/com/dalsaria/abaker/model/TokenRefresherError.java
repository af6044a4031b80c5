/*
 * Carries one error string, set once in the constructor.
 */
package com.dalsaria.abaker.model;

public class TokenRefresherError {
    private String error;

    public TokenRefresherError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
