/*
 * Process-wide subscription flag held in a static field; it reads false until
 * setSubscriptionActive is called.
 */
package com.dalsaria.abaker.billing;

public class SubscriptionStatus {

    private static boolean subscriptionActive;

    public static boolean isSubscriptionActive() {
        return subscriptionActive;
    }

    public static void setSubscriptionActive(boolean subscriptionActive) {
        SubscriptionStatus.subscriptionActive = subscriptionActive;
    }
}
