/*
 * Covers the shelf screen. It checks the launcher's exported flag in the manifest, the order of
 * the thumbs, the saved offline shelf, paging of the grid, start-up without a connection, the
 * drawer's items, switching shelves with the spinner, and a cover download that fails. Thumb order
 * is read by shownNames from the app's thumb list, not from the grid. Stopping and restarting the
 * backend lets one test cover the offline and online paths in sequence.
 */
package com.dalsaria.abaker.gind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalsaria.abaker.AppTest;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.utils.OfflineShelfHolder;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.dalsaria.abaker.workers.CoverDownloaderTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.calvofen.R;

public class ShelfTest extends AppTest {

    /**
     * Edition names in the order of the app's thumb list.
     */
    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        for (MagazineThumb thumb : app.getMagazinesThumbList()) {
            names.add(thumb.getMagazine().getName());
        }
        return names;
    }

    @Test
    public void startShowsTheCurrentShelfNewestFirstAndLoadsMoreAsTheGridScrolls() throws Exception {
        final GindActivity activity = startShelf();
        // Android 12 and later install a launcher only with android:exported given
        XmlResourceParser manifest = app.getAssets().openXmlResourceParser("AndroidManifest.xml");
        String ns = "http://schemas.android.com/apk/res/android";
        // Steps through the manifest until the element whose android:name is GindActivity;
        // reaching END_DOCUMENT first fails the test.
        while (!GindActivity.class.getName().equals(manifest.getAttributeValue(ns, "name"))) {
            assertNotEquals(XmlPullParser.END_DOCUMENT, manifest.next());
        }
        assertEquals("true", manifest.getAttributeValue(ns, "exported"));

        // n101e3 comes before n101e2, so the order is not by name.
        assertEquals("[n101e1, n101e3, n101e2]", shownNames().toString());
        // A successful start also saves the shelf for offline use.
        assertNotNull(OfflineShelfHolder.INSTANCE.getShelf(activity));
        final GridView grid = (GridView) activity.findViewById(R.id.gv_magazines);
        // one column on this screen: two rows first, the third thumb once the grid reaches its end
        waitFor("the rest of the shelf", () -> grid.getAdapter().getCount() == 3);
    }

    @Test
    public void withoutConnectionTheSavedShelfIsShownOrAnEmptyOneToRefresh() throws Exception {
        backend.stop();
        final GindActivity first = Robolectric.buildActivity(GindActivity.class).setup().get();
        toast(R.string.no_internet_app_in_offline);
        // Without a connection and with no saved shelf, the grid is empty.
        assertEquals(0, ((GridView) first.findViewById(R.id.gv_magazines)).getAdapter().getCount());
        // Restarts the backend on port 8107 so the drawer's refresh can load the shelf.
        backend.start(8107);
        clickDrawer(first, DrawerListMenuOnItemClickListener.DRAWER_LIST_MENU_REFRESH);
        waitFor("the refreshed shelf", () -> app.getMagazinesThumbList().size() == 3);

        backend.stop();
        // Clearing the thumb list makes the shelf shown next come from the shelf saved by the
        // refresh, not from memory.
        app.setMagazinesThumbList(new ArrayList<MagazineThumb>());
        startShelf();
        // The offline toast is still shown even though the saved shelf fills the grid.
        assertEquals(app.getString(R.string.no_internet_app_in_offline), ShadowToast.getTextOfLatestToast());
        assertEquals("[n101e1, n101e3, n101e2]", shownNames().toString());
    }

    @Test
    public void drawerListsItsItemsAndSpinnerSwitchesShelvesSortedByTime() throws Exception {
        final GindActivity activity = startShelf();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals(6, drawer.getAdapter().getCount());
        // The drawer's sixth item, at index 5, is the version label.
        assertEquals("Version 2.7.23", drawer.getAdapter().getItem(5));

        Spinner shelves = (Spinner) activity.findViewById(R.id.shelves_spinner);
        shelves.setSelection(1);
        // 18:45, 12:30 and 08:00 of one day
        waitFor("the other shelf", () -> shownNames().toString().equals("[n102e1, n102e2, n102e3]"));
        // The shelf holder follows the spinner's choice, shelf 102.
        assertEquals("102", ShelfHolder.INSTANCE.getCurrentShelf().getId());
    }

    @Test
    public void aCoverThatCannotBeDownloadedIsNotReportedAsDownloaded() throws Exception {
        final List<String> reports = new ArrayList<>();
        File cover = new File(Configuration.getMagazinesDirectory(app), "n101e1.png");
        backend.stop();
        // The callback records the first result of each report, so an empty list means the task
        // reported nothing.
        final CoverDownloaderTask task = new CoverDownloaderTask(app, (taskId, results) -> reports.add(results[0]),
                1, cover.getPath(), backend.baseUrl() + "/cover/n101e1.png");
        task.execute();
        waitFor("the download tried", () -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("[]", reports.toString());
        // The failed download leaves no cover file behind.
        assertFalse(cover.exists());
    }
}
