/*
 * Request body listing Play store items to recover, stamped with the device id when built. The
 * list is kept by reference, so later changes to it appear in the body.
 */
package com.dalsaria.abaker.model;

import com.dalsaria.abaker.billing.model.GoogleStoreItem;
import com.dalsaria.abaker.utils.DeviceIdHolder;

import java.util.ArrayList;

public class PurchaseRecoveryModel {
    private String uuid;
    private ArrayList<GoogleStoreItem> productList;

    public PurchaseRecoveryModel(ArrayList<GoogleStoreItem> itemList) {
        this.uuid = DeviceIdHolder.getDeviceId();
        this.productList = itemList;
    }
}
