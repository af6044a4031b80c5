package com.dalsaria.abaker.billing;

/**
 * A subscription the store offers, with its price as the store formats it.
 */
public class SubscriptionDetails {
    private String productId;
    private String price;
    private String title;

    public SubscriptionDetails(String productId, String price, String title) {
        this.productId = productId;
        this.price = price;
        this.title = title;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
