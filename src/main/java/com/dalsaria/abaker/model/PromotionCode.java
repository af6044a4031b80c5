package com.dalsaria.abaker.model;

/**
 * A promo code already used, as the backend lists it.
 */
public class PromotionCode {
    private String code;
    /**
     * Kept as the text the backend sends; nothing here parses it as a date.
     */
    private String date;

    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }
}
