/*
 * Shows a loading dialog from the loading_magazine_dialog layout and hides it later. showDialog
 * does nothing while a dialog is already on screen, so repeated calls never stack dialogs.
 * hideDialog dismisses the last dialog shown and is harmless if none was ever shown.
 */
package com.dalsaria.abaker.views.magazine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import pl.calvofen.R;

public class MagazineOpeningDialog {
    private Context context;
    private Dialog dialog;

    public MagazineOpeningDialog(final Context context) {
        this.context = context;
    }

    public void showDialog() {
        if(!alreadyWaiting()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            View v = LayoutInflater.from(context).inflate(R.layout.loading_magazine_dialog, null, false);

            builder.setView(v);
            // The dialog cannot be closed by back or an outside touch; only hideDialog closes it.
            builder.setCancelable(false);
            dialog = builder.show();
        }
    }

    public void hideDialog() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean alreadyWaiting() {
        return dialog != null && dialog.isShowing();
    }
}
