/*
 * Holds one article of a section: its page URL, its image and its index in the book's contents
 * list. All three are set in the constructor and have no setters.
 */
package com.dalsaria.abaker.model;

public class Article {

    private String url;
    private String image;
    private int articleNo;

    public Article(String url, String image, int articleNo) {
        this.url = url;
        this.image = image;
        this.articleNo = articleNo;
    }


    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public int getArticleNo() {
        return articleNo;
    }
}
