package com.dalsaria.abaker.model;

import java.util.ArrayList;

/**
 * Error body of a refused promo code; each message is a key such as e_promo_used.
 */
public class PromoCodeError {
    /**
     * Nothing in this class sets it, so it stays null unless deserialization fills it.
     */
    private ArrayList<Error> errors;

    public ArrayList<Error> getErrors() {
        return errors;
    }

    public static class Error {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
