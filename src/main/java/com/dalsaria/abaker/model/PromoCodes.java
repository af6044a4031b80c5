/*
 * Wrapper for a list of promotion codes. codes stays null until set reflectively.
 */
package com.dalsaria.abaker.model;

import java.util.ArrayList;

public class PromoCodes {
    private ArrayList<PromotionCode> codes;

    public ArrayList<PromotionCode> getCodes() {
        return codes;
    }
}
