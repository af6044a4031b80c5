/*
 * Fields of one store purchase record: package, product, state, token, time, order and renewal
 * flag.
 */
package com.dalsaria.abaker.billing.model;

public class GoogleStoreItem {

    private String packageName;
    private String productId;
    private int purchaseState;
    private String purchaseToken;
    private Long purchaseTime;
    private String orderId;
    private Boolean autoRenewing;

}
