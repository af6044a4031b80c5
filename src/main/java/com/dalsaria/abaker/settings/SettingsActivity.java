/*
 * Settings screen that shows the action bar with a custom centered logo matching the current
 * shelf, fills the content area with SettingsFragment, and closes itself when the home/up button
 * is pressed. The logo is chosen from drawable resources by the current shelf's position, so
 * ShelfHolder must have been initialized before this activity is created.
 */
package com.dalsaria.abaker.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.dalsaria.abaker.shelf.ShelfHolder;

import pl.calvofen.R;

public class SettingsActivity extends AppCompatActivity {

    private ImageView logoActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    private void initActionBar(){
        getSupportActionBar().show();
        View customActionBar = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
        logoActionBar = (ImageView) customActionBar.findViewById(R.id.iv_ab_logo);
        // Must follow the findViewById above, because setImageViewLogo writes into logoActionBar.
        setImageViewLogo(ShelfHolder.INSTANCE.getCurrentShelf().getPosition());
        customActionBar.setLayoutParams(new ActionBar.LayoutParams(Gravity.CENTER_HORIZONTAL));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(customActionBar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void setImageViewLogo(int position){
        // Resolves a drawable by name from the shelf position, so position 2 looks for header2;
        // when no such drawable exists, getIdentifier returns 0 and the plain header drawable is
        // used instead.
        int drawableId = getResources().getIdentifier("header"+position, "drawable", getPackageName());
        if(drawableId == 0){
            drawableId = getResources().getIdentifier("header", "drawable", getPackageName());
        }
        logoActionBar.setImageResource(drawableId);
    }

}
