/*
 * Follows an edition's life on the shelf: downloading and unpacking its package, archiving it,
 * unpacking a package left over from an earlier start, the cover's pop-up, and the question an
 * adult publisher's edition asks first. Each test starts the shelf, finds an edition's thumb and
 * watches its buttons and the files under the magazines directory. The download and unzip finish
 * later, so tests wait for the read button rather than asserting at once.
 */
package com.dalsaria.abaker.views.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalsaria.abaker.AppTest;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.gind.PopUpActivity;
import com.dalsaria.abaker.magazine.MagazineActivity;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.shelf.ShelfHolder;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URL;

import pl.calvofen.R;

public class EditionTest extends AppTest {

    private File magazines() {
        return new File(Configuration.getMagazinesDirectory(app));
    }

    @Test
    public void downloadUnzipsThePackageThenArchiveDeletesIt() throws Exception {
        startShelf();
        final MagazineThumb thumb = thumb("n101e1");

        // The download button hides at once; read and archive appear only once the package is
        // unpacked, and by then the zip is gone.
        thumb.getDownloadButton().performClick();
        assertTrue(thumb.isDownloading());
        assertFalse(thumb.isDownloadButtonVisible());
        waitFor("read and archive", () -> thumb.isReadButtonVisible());
        assertEquals(View.VISIBLE, thumb.getArchiveButton().getVisibility());
        assertTrue(new File(magazines(), "n101e1/book.json").exists());
        assertFalse(new File(magazines(), "n101e1.zip").exists());

        // Archiving deletes the unpacked folder and offers the download again.
        thumb.getArchiveButton().performClick();
        waitFor("download again", () -> thumb.isDownloadButtonVisible());
        assertFalse(thumb.isReadButtonVisible());
        assertFalse(new File(magazines(), "n101e1").exists());
    }

    @Test
    public void aPackageLeftFromAnInterruptedStartIsUnzippedAtTheNextStart() throws Exception {
        magazines().mkdirs();
        // A package fetched straight from the stub backend is put where a download leaves its zip,
        // as if the app had stopped before unpacking it.
        FileUtils.copyURLToFile(new URL("http://127.0.0.1:8107/package/n101e1/full.zip"), new File(magazines(), "n101e1.zip"));

        startShelf();

        waitFor("the unzipped edition", () -> thumb("n101e1").isReadButtonVisible());
        assertTrue(new File(magazines(), "n101e1/index.html").exists());
    }

    @Test
    public void coverOpensThePopUpWhoseButtonsActThroughTheThumb() throws Exception {
        GindActivity shelf = startShelf();
        final MagazineThumb thumb = thumb("n101e1");

        thumb.findViewById(R.id.iv_thumb_cover).performClick();
        Intent popUpIntent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(PopUpActivity.class.getName(), popUpIntent.getComponent().getClassName());
        // The pop-up is told which edition to show by an id extra, 0 for this thumb.
        assertEquals(0, popUpIntent.getIntExtra("id", -1));

        PopUpActivity popUp = Robolectric.buildActivity(PopUpActivity.class, popUpIntent).setup().get();
        assertEquals(thumb.getMagazine().getTitle(), ((TextView) popUp.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("22.11.2026", ((TextView) popUp.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(View.GONE, popUp.findViewById(R.id.btnBuy).getVisibility());

        // The pop-up's download button closes the pop-up and the download runs through the thumb.
        popUp.findViewById(R.id.btnDownload).performClick();
        assertTrue(popUp.isFinishing());
        waitFor("the edition downloaded from the pop-up", () -> thumb.isReadButtonVisible());
    }

    @Test
    public void anAdultPublisherAsksOnceBeforeDownloading() throws Exception {
        // The shelf holder is switched to shelf 1 before the activity starts, so its first thumb
        // is the adult publisher's edition.
        ShelfHolder.INSTANCE.init(app);
        ShelfHolder.INSTANCE.changeCurrentShelf(1);
        final GindActivity shelf = startShelf();
        final MagazineThumb thumb = app.getMagazinesThumbList().get(0);
        assertEquals("n102e1", thumb.getMagazine().getName());

        thumb.getDownloadButton().performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        // Declining starts nothing, and the next click asks again.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(thumb.isDownloading());

        thumb.getDownloadButton().performClick();
        question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the adult edition", () -> thumb.isReadButtonVisible());

        // the answer is kept: reading opens the reader without asking again
        thumb.getReadButton().performClick();
        // The reader may start later, so the test peeks until an activity is started and then
        // checks which one.
        waitFor("the reader", () -> shadowOf(shelf).peekNextStartedActivity() != null);
        assertEquals(MagazineActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
    }
}
