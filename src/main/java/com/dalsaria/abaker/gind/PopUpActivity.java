/*
 * Detail screen for one magazine on the shelf. It shows the cover, date, title, description, size
 * and the one action that applies. onCreate binds the views, wires clicks and sets up a custom
 * action bar. It then fetches the MagazineThumb by the index passed in the intent and fills the
 * views from it. Each button forwards to the matching button of that thumb and closes the screen,
 * so the shelf's own handlers do the work.
 */
package com.dalsaria.abaker.gind;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.text.DecimalFormat;

import pl.calvofen.R;

/******************************************************************************/
public class PopUpActivity extends AppCompatActivity implements android.view.View.OnClickListener{
    //magazine cover
    private ImageView ivCover;
    private TextView tvDate;
    private TextView tvTitle;
    private TextView tvInfo;
    private TextView tvSize;
    private Button btnDelete;
    private Button btnRead;
    private Button btnBuy;
    private Button btnDownload;
    private ImageView logoActionBar;
    private MagazineThumb thumb;

	/***************************************************************************
	 ***************************************************************************/
	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cover_popup_activity);

        // Views must be found before listeners are attached, and the thumb must be loaded before
        // ShowData reads it.
        findViews();
        setOnclickListeners();
		initActionBar();

        getDataFromIntent();
        ShowData();

	}
    private void setOnclickListeners() {
        btnDownload.setOnClickListener(this);
        btnRead.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
    }

    private void getDataFromIntent() {
        int index = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras or a missing id key fall back to index 0.
            index = extras.getInt("id", 0);
        }
        thumb = GindActivity.getMagazineThumb(index);
    }

    private void initActionBar(){
		getSupportActionBar().show();

        //Inflate the custom view
        View cabView = this.getLayoutInflater().inflate(R.layout.custom_actionbar, null);
		logoActionBar = (ImageView) cabView.findViewById(R.id.iv_ab_logo);
		// The logo follows the position of the current shelf held by ShelfHolder.
		setImageViewLogo(ShelfHolder.INSTANCE.getCurrentShelf().getPosition());
		//custom layout
		cabView.setLayoutParams( new ActionBar.LayoutParams( Gravity.CENTER_HORIZONTAL ) );
		//show it
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(cabView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void findViews() {
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvInfo = (TextView) findViewById(R.id.tv_Info);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnRead = (Button) findViewById(R.id.btnRead);
        btnDownload = (Button) findViewById(R.id.btnDownload);
        btnBuy = (Button) findViewById(R.id.btnBuy);
        tvSize = (TextView) findViewById(R.id.tv_size);

    }
    private void setImageViewLogo(int position) {
        String logoHeaderName = "header" + position;
        // getIdentifier returns 0 when no drawable has that name. So with position 3, a missing
        // header3 falls back to the plain header drawable.
        int actionBarLogoId = getResources().getIdentifier(logoHeaderName, "drawable", getPackageName());
        if (actionBarLogoId == 0) {
            actionBarLogoId = getResources().getIdentifier("header", "drawable", getPackageName());
        }
        logoActionBar.setImageResource(actionBarLogoId);
    }

    private void ShowData() {
        thumb.renderCover(ivCover);
        tvDate.setText(thumb.getMagazine().getDate());
        // The description may hold HTML. fromHtml renders it, and toString keeps only the text,
        // dropping any styling.
        tvInfo.setText(Html.fromHtml(thumb.getMagazine().getDescription()).toString());
        tvTitle.setText(thumb.getMagazine().getTitle());
        showButtons();
        showSize();
    }

    private void showSize() {
        // Package size takes priority over PDF size. With neither, the field is made INVISIBLE, so
        // it still keeps its space in the layout.
        if (thumb.getMagazine().getPackageSize() != null ) {
            tvSize.setText(calculateMB(thumb.getMagazine().getPackageSize()));
        } else if (thumb.getMagazine().getPdfSize() != null) {
            tvSize.setText(calculateMB(thumb.getMagazine().getPdfSize()));
        } else {
            tvSize.setVisibility(View.INVISIBLE);
        }
    }

    private String calculateMB(Integer packageSize) {
        // Bytes are divided by 1048576 (1024 × 1024) and shown with at most two decimals. For
        // example, 1572864 gives "1.5 MB" and 3145728 gives "3 MB".
        String s = new DecimalFormat("#.##").format(packageSize/1048576.0);
        return s + " MB";
    }

    private void showButtons() {
        // Only one branch applies, checked in the order download, read with delete, then buy.
        // Buttons not chosen here keep the visibility set in the layout.
        if (thumb.isDownloadButtonVisible()){
            btnDownload.setVisibility(View.VISIBLE);
        } else if (thumb.isReadButtonVisible()) {
            btnRead.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
        } else if (thumb.isBuyButtonVisible()) {
            btnBuy.setVisibility(View.VISIBLE);
        }
    }

    /***************************************************************************
	 ***************************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		switch(item.getItemId())
		{
			case android.R.id.home:
				// The action bar's up arrow closes this screen.
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRead:
                // performClick runs the click handler already attached to the thumb's own button,
                // so the action matches the one on the shelf.
                thumb.getReadButton().performClick();
                break;
            case R.id.btnDelete:
                thumb.getArchiveButton().performClick();
                break;
            case R.id.btnDownload:
                thumb.getDownloadButton().performClick();
                break;
            case R.id.btnBuy:
                thumb.getBuyButton().performClick();
                break;
        }
        // The screen closes after any click, including one whose id matches none of the cases.
        finish();
	}

}
