package com.dalsaria.abaker.magazine;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dalsaria.abaker.gind.utils.MetricUtils;
import com.dalsaria.abaker.model.Section;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pl.calvofen.R;

/**
 * The contents overlay of the reader: the book's sections, each a header over its articles.
 */
public class TableOfContentsHelper {

    private MagazineActivity parentActivity;
    private View contentsView;
    private RecyclerView contentsList;

    public TableOfContentsHelper(MagazineActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void init() {
        contentsView = parentActivity.findViewById(R.id.table_of_contents);
        contentsList = (RecyclerView) parentActivity.findViewById(R.id.rv_contents);

        final List<Object> items = new ArrayList<>();
        for (Section section : parentActivity.getJsonBook().getSections()) {
            items.add(section.getName());
            items.addAll(section.getArticles());
        }

        final int columns = MetricUtils.getContentsColumns(parentActivity);
        GridLayoutManager layoutManager = new GridLayoutManager(parentActivity, columns);
        // a section header takes the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return items.get(position) instanceof String ? columns : 1;
            }
        });
        contentsList.setLayoutManager(layoutManager);
        contentsList.setAdapter(new TableOfContentsAdapter(items, parentActivity));

        parentActivity.findViewById(R.id.btn_contents).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContents();
            }
        });
    }

    public void showContents() {
        contentsView.setVisibility(View.VISIBLE);
    }

    public void hideContents() {
        contentsView.setVisibility(View.GONE);
    }

    public boolean areContentsVisible() {
        return contentsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Cancels the article images still loading into the list.
     */
    public void cleanDownloads() {
        Picasso picasso = Picasso.with(parentActivity);
        for (int i = 0; i < contentsList.getChildCount(); i++) {
            ImageView image = (ImageView) contentsList.getChildAt(i).findViewById(R.id.articleImage);
            // section headers have no image
            if (image != null) {
                picasso.cancelRequest(image);
            }
        }
    }
}
