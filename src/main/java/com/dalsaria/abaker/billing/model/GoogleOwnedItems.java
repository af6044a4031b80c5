/*
 * Holds owned item ids and their store data as two public lists; the no-argument constructor
 * starts both empty, the other keeps the lists passed in.
 */
package com.dalsaria.abaker.billing.model;

import java.util.ArrayList;

public class GoogleOwnedItems {
    public ArrayList<String> purchaseItemList;
    public ArrayList<GoogleStoreItem> purchaseDataList;

    public GoogleOwnedItems(ArrayList<String> purchaseItemList, ArrayList<GoogleStoreItem> purchaseDataList) {
        this.purchaseItemList = purchaseItemList;
        this.purchaseDataList = purchaseDataList;
    }

    public GoogleOwnedItems() {
        this.purchaseItemList = new ArrayList<>();
        this.purchaseDataList = new ArrayList<>();
    }
}
