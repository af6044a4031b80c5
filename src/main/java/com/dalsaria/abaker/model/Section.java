package com.dalsaria.abaker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named section of an edition with its articles, in book order.
 */
public class Section {
    private String name;
    /**
     * Starts empty and keeps insertion order, so articles must be added in book order.
     */
    private List<Article> articles = new ArrayList<>();

    public Section(String name) {
        this.name = name;
    }

    public void addArticle(Article article) {
        articles.add(article);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so a caller's change alters this section.
     */
    public List<Article> getArticles() {
        return articles;
    }
}
