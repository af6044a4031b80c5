/*
 * Animation listener that completes an article swap between two web views once the slide-out ends:
 * the outgoing view is hidden and loaded with the given page, and the incoming view is made
 * visible.
 */
package com.dalsaria.abaker.article;

import android.view.View;

import com.dalsaria.abaker.views.CustomWebView;
import com.nineoldandroids.animation.Animator;

public class ArticleChangeAnimatorListener implements Animator.AnimatorListener {

    private CustomWebView viewToHide;
    private CustomWebView viewToShow;
    private String lastPage;

    public ArticleChangeAnimatorListener(CustomWebView viewToHide, CustomWebView viewToShow, String lastPage) {
        this.viewToHide = viewToHide;
        this.viewToShow = viewToShow;
        this.lastPage = lastPage;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        viewToHide.setVisibility(View.GONE);
        // Loads lastPage into the view that was just hidden; ArticleHelper has already swapped its
        // references, so this view is reused as its next view.
        viewToHide.loadUrl(lastPage);

        viewToShow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
