/*
 * Callback that receives a view's overscroll deltas and whether each axis was clamped.
 */
package com.dalsaria.abaker.views;

public interface OnOverScrolledCallback {
    public void onScroll(int deltaX, int deltaY, boolean clampedX, boolean clampedY);
}
