/*
 * Base for task result handlers; it holds the activity each subclass acts on when handleResults is
 * called.
 */
package com.dalsaria.abaker.gind.mandator.handlers;

import com.dalsaria.abaker.gind.GindActivity;

public abstract class MandatorHandler {
    protected GindActivity activity;

    public MandatorHandler(GindActivity activity) {
        this.activity = activity;
    }

    public abstract void handleResults(String[] taskMessage);
}
