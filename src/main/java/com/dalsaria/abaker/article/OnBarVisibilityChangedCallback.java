/*
 * Receives ArticleHelper's requests to hide or show the upper bar as article content scrolls.
 */
package com.dalsaria.abaker.article;

public interface OnBarVisibilityChangedCallback {

    void hideBar();

    void showBar();

}
