/*
 * Wraps one string. RegisterIntentService fills it with the accounts list from a registration
 * error and posts it on the EventBus.
 */
package com.dalsaria.abaker.register.model;

public class RegisteredAccountsInfo {
    private String errorString;

    public RegisteredAccountsInfo(String errorString) {
        this.errorString = errorString;
    }

    public String getErrorString() {
        return errorString;
    }
}
