/*
 * An activity whose only behaviour is to show the table-of-contents layout when it is created.
 */
package com.dalsaria.abaker.index;

import android.app.Activity;
import android.os.Bundle;

import pl.calvofen.R;

public class TableOfContentsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_of_contents);
    }
}
