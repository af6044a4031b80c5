/*
 * Request body pairing an entered promo code with the current shelf's id. The id is read from
 * ShelfHolder at construction, so a shelf must be current by then.
 */
package com.dalsaria.abaker.model;

import com.dalsaria.abaker.shelf.ShelfHolder;

public class PromotionCodeRequest {
    private String promoCode;
    private String newspaperId;

    public PromotionCodeRequest(String promoCode) {
        this.promoCode = promoCode;
        this.newspaperId = ShelfHolder.INSTANCE.getCurrentShelf().getId();
    }
}
