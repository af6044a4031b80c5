/*
 * Keeps one shared BookJson in an enum singleton, which MagazineActivity reads when it starts.
 */
package com.dalsaria.abaker.magazine;

import com.dalsaria.abaker.model.BookJson;

public enum JsonBookHolder {
    INSTANCE;

    private BookJson bookJson;

    public BookJson getBookJson() {
        return bookJson;
    }

    public void setBookJson(BookJson bookJson) {
        this.bookJson = bookJson;
    }
}
