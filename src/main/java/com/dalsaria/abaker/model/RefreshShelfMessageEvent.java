/*
 * Event asking for the shelf to be refreshed, with a flag saying whether a loading indicator
 * should be shown meanwhile.
 */
package com.dalsaria.abaker.model;

public class RefreshShelfMessageEvent {
    private boolean showLoading;

    public RefreshShelfMessageEvent(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public boolean isShowLoading() {
        return showLoading;
    }
}
