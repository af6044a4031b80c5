/*
 * Describes a shelf: its id, main and sharing domains, timestamp, adult flag and editions, all set
 * reflectively. The Long and Boolean wrapper fields stay null when absent, so callers that unbox
 * getId, getTimestamp or getAdult need a null check first.
 */
package com.dalsaria.abaker.model;

import java.util.ArrayList;

public class Shelf {

    private Long id;
    private String domain;
    private String sharingDomain;
    private Long timestamp;
    private Boolean adult;
    private ArrayList<MagazineShelfModel> editionList;

    public Shelf() {
    }

    public Long getId() {
        return id;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Boolean getAdult() {
        return adult;
    }

    public ArrayList<MagazineShelfModel> getEditionList() {
        return editionList;
    }

    public String getSharingDomain() {
        return sharingDomain;
    }

    public String getDomain() {
        return domain;
    }
}
