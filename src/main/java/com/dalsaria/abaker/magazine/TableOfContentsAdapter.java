/*
 * Adapter for the contents RecyclerView over a mixed list: String entries become section headers
 * and the other entries are treated as Article thumbnails with their numbers. Tapping a thumbnail
 * closes the contents and opens that article through MagazineActivity.showArticle.
 */
package com.dalsaria.abaker.magazine;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.abaker.model.Article;
import com.dalsaria.abaker.model.BookJson;
import com.dalsaria.abaker.utils.MagazineUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import pl.calvofen.R;

public class TableOfContentsAdapter extends RecyclerView.Adapter<TableOfContentsAdapter.ItemViewHolder> {

    final private static int TYPE_HEADER = 1;
    final private static int TYPE_ITEM = 2;

    /**
     * Any entry that is not a String must be an Article, or the cast in onBindViewHolder throws.
     */
    private List<Object> contentItems;
    private MagazineActivity parentActivity;
    private BookJson bookJson;

    public TableOfContentsAdapter(List<Object> items, MagazineActivity parentActivity) {
        contentItems = items;
        this.parentActivity = parentActivity;
        // The book is read once here, so the activity must already have loaded it.
        bookJson = parentActivity.getJsonBook();
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(parentActivity).inflate(R.layout.content_header_view, parent, false);
        } else {
            v = LayoutInflater.from(parentActivity).inflate(R.layout.content_item_view, parent, false);
        }
        return new ItemViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Object item = contentItems.get(position);
        if (item instanceof String) {
            holder.headerTitle.setText(item.toString());
        } else {
            Article article = (Article) item;
            // The thumbnail path is the book's base path, a separator, then the article's image
            // name.
            String basePath = MagazineUtils.getMagazineBasePath(bookJson.getMagazineName(), this.parentActivity, bookJson.isTrial());
            String articleImageUri = basePath + File.separator + article.getImage();
            File imageFile = new File(articleImageUri);
            Picasso.with(this.parentActivity).load(imageFile).into(holder.articleImage);
            // The number is stored on the holder so that a recycled row opens the article it now
            // shows.
            holder.articleNo = article.getArticleNo();
            String articleNoStr = String.valueOf(article.getArticleNo());
            holder.articleNoText.setText(articleNoStr);
        }
    }


    @Override
    public int getItemViewType(int position) {
        Object item = contentItems.get(position);
        return (item instanceof String) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return contentItems.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView headerTitle;
        ImageView articleImage;
        TextView articleNoText;
        int articleNo;

        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == TYPE_HEADER) {
                headerTitle = (TextView) itemView.findViewById(R.id.headerTitle);
            } else {
                articleNoText = (TextView) itemView.findViewById(R.id.articleNo);
                articleImage = (ImageView) itemView.findViewById(R.id.articleImage);
                // The listener is set once per holder and reads articleNo only at click time.
                articleImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The contents are hidden first, because showArticle refuses most moves
                        // while they are visible.
                        parentActivity.hideTableOfContents();
                        parentActivity.showArticle(articleNo);
                    }
                });
            }
        }
    }

}
