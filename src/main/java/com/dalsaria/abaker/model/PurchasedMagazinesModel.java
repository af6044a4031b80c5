/*
 * Record of a purchased edition whose values are set only reflectively. Only Id has a getter.
 */
package com.dalsaria.abaker.model;

public class PurchasedMagazinesModel {
    private String Id;
    private String GoogleProductId;
    private String ProductId;

    public PurchasedMagazinesModel() {
    }

    public String getId() {
        return Id;
    }
}
