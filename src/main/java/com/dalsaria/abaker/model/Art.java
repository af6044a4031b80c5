package com.dalsaria.abaker.model;

/**
 * Metadata of one article, filled by deserialization: sharing data and the text to speak.
 */
public class Art {
    private String title;
    private String lead;
    private String trailer;
    private String text;

    public String getTitle() {
        return title;
    }

    public String getLead() {
        return lead;
    }

    public String getTrailer() {
        return trailer;
    }

    public String getText() {
        return text;
    }
}
