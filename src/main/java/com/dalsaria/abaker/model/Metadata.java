/*
 * Filled by BookJson.addMetadata through Gson. Its articles list is indexed by article number
 * minus one, so list entry 0 belongs to contents entry 1.
 */
package com.dalsaria.abaker.model;

import java.util.ArrayList;

/**
 * Metadata of an edition, such as tts texts and sharing data of its articles
 */
public class Metadata {
    private ArrayList<Art> articles;
    private String newspaperName;
    private String editionTitle;
    private String siteAddress;

    /**
     * Gson uses this no-argument constructor, so JSON without an articles key still yields an
     * empty list instead of null.
     */
    public Metadata() {
        articles = new ArrayList<>();
    }

    public ArrayList<Art> getArticles() {
        return articles;
    }

    public void setArticles(ArrayList<Art> articles) {
        this.articles = articles;
    }

    public String getNewspaperName() {
        return newspaperName;
    }

    public void setNewspaperName(String newspaperName) {
        this.newspaperName = newspaperName;
    }

    public String getEditionTitle() {
        return editionTitle;
    }

    public void setEditionTitle(String editionTitle) {
        this.editionTitle = editionTitle;
    }

    public String getSiteAddress() {
        return siteAddress;
    }

    public void setSiteAddress(String siteAddress) {
        this.siteAddress = siteAddress;
    }
}
