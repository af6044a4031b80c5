/*
 * Loads an extracted edition's book file on a background thread and turns it into a BookJson. The
 * magazine name comes as the first execute argument, and the trial flag chooses between the full
 * and trial folders. On the UI thread, a parsed book is stored in the shared JsonBookHolder before
 * the mandator hears "SUCCESS". Any failure gives "ERROR" and leaves the holder as it was.
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.magazine.JsonBookHolder;
import com.dalsaria.abaker.model.BookJson;
import com.dalsaria.abaker.utils.MagazineUtils;

import java.io.File;

import org.apache.commons.io.FileUtils;

import pl.calvofen.R;

/**
 * Parses the book file of an extracted magazine off the UI thread and puts the book in
 * JsonBookHolder; reports SUCCESS or ERROR.
 */
public class BookJsonParserTask extends AsyncTask<String, Void, BookJson> {

    private static final String LOG_TAG = BookJsonParserTask.class.getSimpleName();

    private Context context;
    private GindMandator mandator;
    private int taskId;
    private boolean trial;

    public BookJsonParserTask(final Context context, final GindMandator mandator, final int taskId, final boolean trial) {
        this.context = context;
        this.mandator = mandator;
        this.taskId = taskId;
        this.trial = trial;
    }

    @Override
    protected BookJson doInBackground(String... magazineNames) {
        String magazineName = magazineNames[0];
        // The file's name comes from a string resource, and it sits inside the edition's base path
        // for the chosen variant.
        File bookFile = new File(MagazineUtils.getMagazineBasePath(magazineName, context, trial), context.getString(R.string.book));
        try {
            String data = FileUtils.readFileToString(bookFile, "UTF-8");
            BookJson book = new BookJson();
            // The same JSON text is read three times: for the main fields, the sections and the
            // metadata. The name and trial flag are then set from the task's own inputs.
            book.fromJson(data);
            book.addSections(data);
            book.addMetadata(data);
            book.setMagazineName(magazineName);
            book.setTrial(trial);
            return book;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Cannot parse " + bookFile + ": " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(BookJson book) {
        // A failed parse leaves any book placed by an earlier run in the holder.
        if (book != null) {
            JsonBookHolder.INSTANCE.setBookJson(book);
        }
        mandator.postExecute(taskId, book != null ? "SUCCESS" : "ERROR");
    }
}
