/*
 * Switches the current shelf when the user picks a different entry in an adapter view, then asks
 * the parent GindActivity to restart the shelf.
 */
package com.dalsaria.abaker.shelf;

import android.view.View;
import android.widget.AdapterView;

import com.dalsaria.abaker.gind.GindActivity;

public class ShelfChangedListener implements AdapterView.OnItemSelectedListener {
    private boolean firstClick = true;
    private GindActivity parentActivity;

    public ShelfChangedListener(GindActivity parentActivity){
        this.parentActivity = parentActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first selection callback is ignored; later ones act only when the picked position
        // differs from the current shelf's.
        if(firstClick){
            firstClick = false;
        } else{
            if (ShelfHolder.INSTANCE.getCurrentShelf().getPosition() != position) {
                ShelfHolder.INSTANCE.changeCurrentShelf(position);
                parentActivity.restartShelf();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
