/*
 * Request body carrying a device UUID, with provider fixed to "android" and not exposed by any
 * getter.
 */
package com.dalsaria.abaker.model;

public class EventArticleBody {
    private String provider = "android";
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
