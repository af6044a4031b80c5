package com.dalsaria.abaker.shelf;

/**
 * A shelf: the newspaper id, its title and its position in the configured list.
 */
public class ShelfModel {
    private String title;
    private String id;
    /**
     * There are no setters, so a changed shelf list needs new models.
     */
    private int position;

    public ShelfModel(String title, String id, int position) {
        this.title = title;
        this.id = id;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }
}
