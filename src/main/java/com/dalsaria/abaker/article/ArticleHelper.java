/*
 * Manages two web views used as a double buffer for article pages. initNextArticle loads a page
 * into the hidden next view with a progress-watching chrome client attached. fadeInWebView shows
 * that view, either at once or with a 250 ms slide chosen by setArticleDirection, then detaches
 * the client and swaps the two references. Call setArticleDirection before the swap so that the
 * animation matches the pending change. Both views also report overscroll events, which show or
 * hide an upper bar through an optional callback.
 */
package com.dalsaria.abaker.article;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dalsaria.abaker.magazine.MagazineActivity;
import com.dalsaria.abaker.views.CustomWebView;
import com.dalsaria.abaker.views.OnOverScrolledCallback;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import pl.calvofen.R;

public class ArticleHelper {

    /**
     * RIGHT means moving to a higher article number and LEFT to a lower one, as set by
     * setArticleDirection.
     */
    public static int DIRECTION_NOWHERE = 0;
    public static int DIRECTION_RIGHT = 1;
    public static int DIRECTION_LEFT = 2;

    private int articleDirection = DIRECTION_NOWHERE;
    /**
     * True from initNextArticle until fadeInWebView completes the swap.
     */
    private boolean articleChangeInProgress;
    private CustomWebView currentWebView;
    private CustomWebView nextWebView;
    private ArticleChangeChromeClient articleChangeChromeClient;
    /**
     * The page passed to the last initNextArticle call; it is handed to the animation listener,
     * which loads it into the outgoing view.
     */
    private String lastPage;
    private OnBarVisibilityChangedCallback onBarVisibilityChangedCallback;

    public ArticleHelper(MagazineActivity magazineActivity) {
        // Both views must exist in the activity's layout; no reference to the activity is kept.
        currentWebView = (CustomWebView) magazineActivity.findViewById(R.id.contentWebViewOne);
        nextWebView = (CustomWebView) magazineActivity.findViewById(R.id.contentWebViewTwo);

        setOnOverScrollCallbacks();

        articleChangeChromeClient = new ArticleChangeChromeClient();
    }

    private void setOnOverScrollCallbacks() {
        currentWebView.setOnScrollChangedCallback(new OnOverScrolledCallback() {
            @Override
            public void onScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
                ArticleHelper.this.checkUpperBarVisibility(scrollX, scrollY, clampedX, clampedY);
            }
        });

        nextWebView.setOnScrollChangedCallback(new OnOverScrolledCallback() {
            @Override
            public void onScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
                ArticleHelper.this.checkUpperBarVisibility(scrollX, scrollY, clampedX, clampedY);
            }
        });
    }

    private void checkUpperBarVisibility(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // At the top edge with vertical clamping the bar is shown, and any unclamped scroll hides
        // it; a clamped scroll away from the top leaves it unchanged. Example: scrollY 0 with
        // clampedY true shows it, while scrollY 340 with clampedY false hides it.
        if (scrollY == 0 && clampedY) {
            if (onBarVisibilityChangedCallback != null) {
                onBarVisibilityChangedCallback.showBar();
            }
        } else if (!clampedY) {
            if (onBarVisibilityChangedCallback != null) {
                onBarVisibilityChangedCallback.hideBar();
            }
        }
    }

    public void destroyArticles() {
        destroyWebView(currentWebView);
        destroyWebView(nextWebView);
    }

    private void destroyWebView(WebView viewToDestroy) {
        if (viewToDestroy != null) {
            viewToDestroy.destroy();
        }
    }

    public void fadeInWebView() {
        // With no direction (same article number) the visibilities swap at once; otherwise both
        // views slide.
        if (articleDirection == DIRECTION_NOWHERE) {
            doChangeWithoutAnimation();
        } else {
            animateChange();
        }

        // Detaching the progress client stops further progress events from either view from
        // triggering another fade-in.
        nextWebView.setWebChromeClient(null);
        currentWebView.setWebChromeClient(null);
        // The references are swapped right away, so the visible view becomes current and the old
        // one becomes next; the animation listener keeps the pre-swap references until the slide
        // ends.
        CustomWebView helper = currentWebView;
        currentWebView = nextWebView;
        nextWebView = helper;
        articleChangeInProgress = false;
    }

    private void animateChange() {
        // Both slides run for 250 ms; only the slide-out carries the listener that hides the old
        // view when it ends.
        YoYo.with(getSlideOut())
                .withListener(new ArticleChangeAnimatorListener(currentWebView, nextWebView, lastPage))
                .duration(250).playOn(currentWebView);
        YoYo.with(getSlideIn()).duration(250).playOn(nextWebView);
    }

    private void doChangeWithoutAnimation() {
        currentWebView.setVisibility(View.GONE);
        nextWebView.setVisibility(View.VISIBLE);
    }

    /**
     * RIGHT moves the old page out to the left and brings the new one in from the right; LEFT uses
     * the mirrored pair. DIRECTION_NOWHERE never reaches these because fadeInWebView skips
     * animation.
     */
    private Techniques getSlideOut() {
        if (articleDirection == DIRECTION_RIGHT) {
            return Techniques.SlideOutLeft;
        } else {
            return Techniques.SlideOutRight;
        }
    }

    private Techniques getSlideIn() {
        if (articleDirection == DIRECTION_RIGHT) {
            return Techniques.SlideInRight;
        } else {
            return Techniques.SlideInLeft;
        }
    }

    public CustomWebView getCurrentWebView() {
        return currentWebView;
    }

    public CustomWebView getNextWebView() {
        return nextWebView;
    }

    public void initNextArticle(String page) {
        this.lastPage = page;
        articleChangeInProgress = true;
        // Attaching this client is what later triggers the fade-in, once loading reaches 100.
        nextWebView.setWebChromeClient(articleChangeChromeClient);
        nextWebView.loadUrl(page);
    }

    public void setArticleDirection(int articleNo, int lastOpenedArticle) {
        // Compares the target with the last opened article: 5 after 3 gives RIGHT, 3 after 5 gives
        // LEFT, and equal numbers give NOWHERE (no animation).
        if (articleNo > lastOpenedArticle) {
            articleDirection = DIRECTION_RIGHT;
        } else if (lastOpenedArticle > articleNo) {
            articleDirection = DIRECTION_LEFT;
        } else {
            articleDirection = DIRECTION_NOWHERE;
        }
    }

    public boolean isArticleChangeInProgress() {
        return articleChangeInProgress;
    }

    public void saveCurrentPosition(Bundle outState) {
        // Only the current view's state is saved and restored; the next view's state is not kept.
        currentWebView.saveState(outState);
    }

    public void restoreCurrentPosition(Bundle inState) {
        currentWebView.restoreState(inState);
    }

    public OnBarVisibilityChangedCallback getOnBarVisibilityChangedCallback() {
        return onBarVisibilityChangedCallback;
    }

    public void setOnBarVisibilityChangedCallback(OnBarVisibilityChangedCallback onBarVisibilityChangedCallback) {
        this.onBarVisibilityChangedCallback = onBarVisibilityChangedCallback;
    }
}
