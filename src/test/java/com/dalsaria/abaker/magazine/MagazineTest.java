/*
 * Drives the edition reader: opening an edition from its shelf thumb, paging by swipes, the
 * contents list, link handling, the upper bar, trial editions, text to speech and sharing. The web
 * views here never report progress on their own, so pageLoaded tells each view's chrome client
 * that loading reached 100, playing the engine's part. Tests call it before a swipe that needs the
 * next page ready. The reader keeps two content web views and shows one at a time; shown picks the
 * visible one, and page reads the counter, as in 2/3. Services the reader starts are run
 * explicitly, and waitFor covers work that finishes later.
 */
package com.dalsaria.abaker.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalsaria.abaker.AppTest;
import com.dalsaria.abaker.ModalActivity;
import com.dalsaria.abaker.event.EventIntentService;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.views.CustomWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import pl.calvofen.R;

public class MagazineTest extends AppTest {

    /**
     * Opens the first test edition through its read button and finishes the first page's load;
     * every test but the trial and restore ones starts here.
     */
    private MagazineActivity read() throws Exception {
        startShelf();
        MagazineActivity reader = openReader(thumb("n101e1"), R.id.btn_thumb_read).get();
        pageLoaded(reader);
        return reader;
    }

    /** The web view engine's part: the page that is loading has loaded. */
    private static void pageLoaded(MagazineActivity reader) {
        // Both views are completed, because which one holds the loading page depends on earlier
        // swipes; a view with no chrome client yet is skipped.
        for (int id : new int[]{R.id.contentWebViewOne, R.id.contentWebViewTwo}) {
            WebView view = (WebView) reader.findViewById(id);
            WebChromeClient client = shadowOf(view).getWebChromeClient();
            if (client != null) {
                client.onProgressChanged(view, 100);
            }
        }
    }

    private static CustomWebView shown(MagazineActivity reader) {
        CustomWebView one = (CustomWebView) reader.findViewById(R.id.contentWebViewOne);
        // The reader switches between its two views, so whichever is visible shows the current
        // article, and the second is taken when the first is hidden.
        return one.getVisibility() == View.VISIBLE ? one : (CustomWebView) reader.findViewById(R.id.contentWebViewTwo);
    }

    private static String page(MagazineActivity reader) {
        return ((TextView) reader.findViewById(R.id.tv_page_number)).getText().toString();
    }

    private static void swipe(MagazineActivity reader, float fromX, float toX) {
        // a user's pause before the swipe
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The three events share the down time t, with move and up 10 and 20 ms later at a height
        // of 300; a right-to-left drag such as 300 to 50 moves forward, and 50 to 300 moves back.
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    private String editionFile(String name) {
        // Expected URLs are file URLs into the magazines directory where editions are unpacked.
        return "file://" + Configuration.getMagazinesDirectory(app) + File.separator + name;
    }

    @Test
    public void readerShowsArticlesSwipesAndTellsTheBackend() throws Exception {
        final MagazineActivity reader = read();
        // Opening loads the first article and the index, and the counter shows three articles.
        assertEquals(editionFile("n101e1/1.html"), shadowOf(shown(reader)).getLastLoadedUrl());
        assertEquals(editionFile("n101e1/index.html"),
                shadowOf((WebView) reader.findViewById(R.id.webViewIndex)).getLastLoadedUrl());
        assertEquals("1/3", page(reader));

        swipe(reader, 300, 50);
        pageLoaded(reader);
        assertEquals("2/3", page(reader));
        // The counter moves at once, but the visible view's URL changes later, so it is waited
        // for.
        waitFor("the second article slid in", () -> editionFile("n101e1/2.html").equals(shadowOf(shown(reader)).getLastLoadedUrl()));

        // the host's part: the started service runs
        runStartedService(EventIntentService.class);
        // The stub backend records opened articles by number, here the second.
        waitFor("the opened-article event", () -> backend.openedArticles().contains("2"));

        swipe(reader, 50, 300);
        assertEquals("1/3", page(reader));
        // nothing before the first article
        pageLoaded(reader);
        swipe(reader, 50, 300);
        assertEquals("1/3", page(reader));
    }

    @Test
    public void contentsListTheSectionsAndOpenAnArticle() throws Exception {
        MagazineActivity reader = read();
        reader.findViewById(R.id.btn_contents).performClick();
        final RecyclerView contents = (RecyclerView) reader.findViewById(R.id.rv_contents);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.table_of_contents).getVisibility());
        // Five entries for three articles: the two others are section titles, and position 3 is a
        // title's plain text view.
        assertEquals(5, contents.getAdapter().getItemCount());
        // View holders exist only once the list is laid out, so the last one is waited for.
        waitFor("the contents laid out", () -> contents.findViewHolderForAdapterPosition(4) != null);
        assertEquals("Culture", ((TextView) contents.findViewHolderForAdapterPosition(3).itemView).getText().toString());

        // Tapping the last entry's image closes the contents and jumps to the third article.
        contents.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.articleImage).performClick();

        assertEquals(View.GONE, reader.findViewById(R.id.table_of_contents).getVisibility());
        assertEquals("3/3", page(reader));
    }

    @Test
    public void linksOpenArticlesMailTheBrowserAndTheModal() throws Exception {
        MagazineActivity reader = read();
        CustomWebView view = shown(reader);
        WebViewClient links = shadowOf(view).getWebViewClient();

        // A link to another article of the same edition is handled by paging, and the method
        // returns true.
        assertTrue(links.shouldOverrideUrlLoading(view, editionFile("n101e1/3.html")));
        assertEquals("3/3", page(reader));

        links.shouldOverrideUrlLoading(view, "mailto:letters@example.com");
        Intent mail = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:letters@example.com", mail.getDataString());

        // The referrer parameter chooses the target and is removed from the URL: Baker External
        // starts an outside view, and Baker Modal starts a ModalActivity.
        links.shouldOverrideUrlLoading(view, "http://127.0.0.1:8107/page?x=1&referrer=Baker%20External");
        assertEquals("http://127.0.0.1:8107/page?x=1", shadowOf(reader).getNextStartedActivity().getDataString());

        links.shouldOverrideUrlLoading(view, "http://127.0.0.1:8107/page?x=1&referrer=Baker%20Modal");
        Intent modal = shadowOf(reader).getNextStartedActivity();
        assertEquals(ModalActivity.class.getName(), modal.getComponent().getClassName());
        ModalActivity window = Robolectric.buildActivity(ModalActivity.class, modal).setup().get();
        // The modal's web view is the first child of its content view.
        WebView page = (WebView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:8107/page?x=1", shadowOf(page).getLastLoadedUrl());

        // an edition's page outside its contents, and other pages, load in the view itself
        assertFalse(links.shouldOverrideUrlLoading(view, editionFile("n101e1/index.html")));
        assertFalse(links.shouldOverrideUrlLoading(view, "http://127.0.0.1:8107/page?x=1"));
    }

    @Test
    public void overScrollAndDoubleTapShowTheUpperBarWhichHidesAgain() throws Exception {
        final MagazineActivity reader = read();
        final View bar = reader.findViewById(R.id.table_of_content_menu);
        // onOverScrolled is protected, so it is called by reflection: clampedY true at the top
        // shows the bar, and a later scroll to y 120 without clamping hides it.
        Method overScrolled = CustomWebView.class.getDeclaredMethod("onOverScrolled", int.class, int.class, boolean.class, boolean.class);
        overScrolled.setAccessible(true);

        overScrolled.invoke(shown(reader), 0, 0, false, true);
        assertEquals(View.VISIBLE, bar.getVisibility());
        overScrolled.invoke(shown(reader), 0, 120, false, false);
        assertEquals(View.GONE, bar.getVisibility());

        long t = SystemClock.uptimeMillis();
        // Two taps at the same point 100 ms apart form a double tap, which shows both the bar and
        // the index view.
        for (long tap : new long[]{t, t + 100}) {
            reader.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, 100, 100, 0));
            reader.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 30, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.webViewIndex).getVisibility());
        // The bar hides again by itself; waitFor lets that delay pass.
        waitFor("the bar hidden after a while", () -> bar.getVisibility() == View.GONE);
    }

    @Test
    public void aTrialIsReadAndDeletedWhenTheReaderCloses() throws Exception {
        startShelf();
        ActivityController<MagazineActivity> controller = openReader(thumb("n101e2"), R.id.btn_thumb_preview);
        MagazineActivity reader = controller.get();
        // The preview button opens a trial of two pages, unpacked into its own folder named with
        // the trial suffix.
        assertTrue(reader.getJsonBook().isTrial());
        assertEquals("1/2", page(reader));
        final File trialFolder = new File(Configuration.getMagazinesDirectory(app), "n101e2trial");
        assertTrue(trialFolder.exists());

        controller.pause().stop().destroy();
        waitFor("the trial deleted", () -> !trialFolder.exists());
        assertFalse(thumb("n101e2").isReadButtonVisible());
    }

    @Test
    public void aReaderRestoredWithoutItsBookClosesWithAMessage() throws Exception {
        // a new process recreates the reader before any book is held
        JsonBookHolder.INSTANCE.setBookJson(null);
        // An empty string under the key, plus a Bundle given to setup so the activity is created
        // as from saved state.
        Intent intent = new Intent(app, MagazineActivity.class).putExtra("com.dalsaria.abaker.PDF", "");
        ActivityController<MagazineActivity> controller = Robolectric.buildActivity(MagazineActivity.class, intent).setup(new Bundle());
        toast(R.string.no_valid_magazine_found);
        // With no book held, the reader shows the message and finishes itself.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void articlesAreSpokenAndShared() throws Exception {
        MagazineActivity reader = read();
        View share = reader.findViewById(R.id.ibtn_share);
        // Sharing is hidden on the first article and appears from the second.
        assertEquals(View.GONE, share.getVisibility());
        swipe(reader, 300, 50);
        assertEquals(View.VISIBLE, share.getVisibility());

        reader.findViewById(R.id.ibtn_tts).performClick();
        // Reading aloud first asks for a voice data check through an activity result; answering
        // pass lets it speak the visible article.
        Intent check = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowOf(reader).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        assertEquals("Traders reported a calm week at the market",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // the last article reads the last entry
        pageLoaded(reader);
        swipe(reader, 300, 50);
        assertEquals("3/3", page(reader));
        reader.findViewById(R.id.ibtn_tts).performClick();
        assertEquals("The town choir gave its first open-air concert",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // Facebook's share dialog, with the article's link
        share.performClick();
        // Facebook's share dialog is started through the SDK's FacebookActivity.
        assertEquals("com.facebook.FacebookActivity", shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }
}
