/*
 * Full-screen reader that pages through a book's HTML articles. onCreate reads the intent extras
 * and finds the views, then takes the book from JsonBookHolder and builds the contents helper,
 * orientation, ArticleHelper and gesture detector; if any of this throws, the activity closes.
 * Flings and contents taps go through showArticle, which updates the share button, page counter,
 * speech text and the static LAST_OPENED_ARTICLE. A double tap toggles the upper bar and the index
 * web view, and a pending runnable hides them again after three seconds. CURRENT_INSTANCE points
 * at this activity from onCreate until onDestroy.
 */
package com.dalsaria.abaker.magazine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.ModalActivity;
import com.dalsaria.abaker.article.ArticleHelper;
import com.dalsaria.abaker.article.OnBarVisibilityChangedCallback;
import com.dalsaria.abaker.event.EventIntentPreparator;
import com.dalsaria.abaker.magazine.utils.ScaleUtils;
import com.dalsaria.abaker.magazine.utils.WebViewSettingsUtils;
import com.dalsaria.abaker.model.Art;
import com.dalsaria.abaker.model.BookJson;
import com.dalsaria.abaker.utils.BrightScreenPrefChecker;
import com.dalsaria.abaker.utils.MagazineUtils;
import com.dalsaria.abaker.views.CustomWebView;
import com.dalsaria.abaker.workers.MagazineDeleteTask;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import pl.calvofen.R;

public class MagazineActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy, so code reading it statically sees null once this
     * activity is destroyed.
     */
    public static MagazineActivity CURRENT_INSTANCE;
    private final static String PORTRAIT_ORIENTATION = "PORTRAIT";
    private final static String LANDSCAPE_ORIENTATION = "LANDSCAPE";
    private final static boolean TABLE_OF_CONTENTS_ENABLED = true;

    /**
     * Static, so it outlives this activity: a new reader opens at this article unless a back press
     * reset it to 0. It also picks the fling targets, the share data and the index scroll
     * position.
     */
    private static int LAST_OPENED_ARTICLE = 0;

    private BookJson jsonBook;
    private String orientation;
    private CustomWebView magazineIndexView;
    private InjectableTableOfContentsHelper tableOfContentsHelper;
    private CustomWebView htmlTableOfContents;
    private GestureDetectorCompat gestureDetector;
    /**
     * Set by MagazineGestureListener.onDoubleTap and cleared by the next dispatchTouchEvent or
     * onTouchEvent, which swallows that one event.
     */
    private boolean doubleTap = false;
    private View tableOfContentsMenu;
    private TextView tvPageNumber;
    private ArticleHelper articleHelper;
    private View btnShare;
    private TextToSpeech tts;
    /**
     * Stays false until onActivityResult gets a passing voice-data check.
     */
    private boolean isTTSAvailable = false;
    /**
     * Speech text of the current article, refreshed by showArticle and split into sentences by
     * speakTTS.
     */
    private String ttsString;
    /**
     * The pending auto-hide for the upper bar, or null when none is queued; the handler below is
     * created on first use.
     */
    private Runnable upperBarRunnable;
    private Handler upperBarTimeHandler;
    /**
     * Taken from the launch extras, defaulting to an empty string; it is only exposed through
     * getPdfUrl.
     */
    private String pdfUrl = "";
    private int editionType;


    @Override
    protected void onDestroy() {
        CURRENT_INSTANCE = null;

        // articleHelper is null when setup threw before setArticlesView ran.
        if (articleHelper != null) {
            articleHelper.destroyArticles();
        }
        shutdownTTS();

        // tableOfContentsHelper is only assigned inside initSensitiveData's try block, so it is
        // null when that setup threw.
        if (tableOfContentsHelper != null) {
            tableOfContentsHelper.cleanDownloads();
        }

        // Trial copies of a book are deleted each time the reader is destroyed.
        deleteIFTrial();

        super.onDestroy();
    }

    private void deleteIFTrial() {
        if (jsonBook != null && jsonBook.isTrial()) {
            MagazineDeleteTask deleter = new MagazineDeleteTask(getApplicationContext(), null, -1);
            // The delete task is given the magazine name with "trial" appended.
            deleter.execute(jsonBook.getMagazineName() + "trial");
        }
    }

    private void shutdownTTS() {
        if (tts != null) {
            tts.shutdown();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press closes only the top layer: the contents first, then the upper bar, and only
        // then the activity.
        if (tableOfContentsHelper.areContentsVisible()) {
            tableOfContentsHelper.hideContents();
        } else {
            // The HTML contents view is hidden here without using up the press, so the checks
            // below still run.
            if (htmlTableOfContents.getVisibility() == View.VISIBLE) htmlTableOfContents.setVisibility(View.GONE);
            if (tableOfContentsMenu.getVisibility() == View.VISIBLE) {
                hideUpperBar();
            } else {
                super.onBackPressed();
                // Resetting the static index makes the next reader start at the first article.
                LAST_OPENED_ARTICLE = 0;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (articleHelper != null) {
            // A saved position makes setArticlesView restore it instead of showing
            // LAST_OPENED_ARTICLE.
            articleHelper.saveCurrentPosition(outState);
        }
    }

    @Override
    protected void onPause() {
        // Any speech in progress stops when the reader leaves the foreground.
        stopSpeaking();
        super.onPause();
    }

    private void stopSpeaking() {
        if (tts != null && tts.isSpeaking()) {
            tts.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // getExtras() must return a bundle; each missing key falls back to its default (an empty
        // PDF URL, edition type 1).
        pdfUrl = i.getExtras().getString("com.dalsaria.abaker.PDF", "");
        editionType = i.getExtras().getInt("com.dalsaria.abaker.EDITION_TYPE", 1);

        CURRENT_INSTANCE = this;

        // The window flags and the no-title feature are set before setContentView, because
        // requestWindowFeature fails once content has been set.
        disableScreenFadingOut();
        turnOnFullscreen();

        setContentView(R.layout.html_pager);

        tableOfContentsMenu = findViewById(R.id.table_of_content_menu);
        htmlTableOfContents = (CustomWebView) findViewById(R.id.htmlTableOfContents);

        tvPageNumber = (TextView) findViewById(R.id.tv_page_number);

        // Needs the views found above and the book from JsonBookHolder; initTTS and initShare
        // below dereference jsonBook, so a reader whose setup failed stops here.
        initSensitiveData(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        initTTS();

        initShare();
    }

    private void initShare() {
        btnShare = findViewById(R.id.ibtn_share);
        // The click listener is installed only when both the book and the app resource allow
        // sharing; otherwise the button stays hidden.
        if (jsonBook.isSharingON() && getResources().getBoolean(R.bool.isSharingOn)) {
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share data is looked up for the article on screen when the button is
                    // clicked; with no data the title and description go out empty.
                    Art article = jsonBook.getShareData(LAST_OPENED_ARTICLE);
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentTitle(article != null ? article.getTitle() : "")
                            .setContentDescription(article != null ? article.getLead() + " " + article.getTrailer() : "")
                            .setContentUrl(Uri.parse(jsonBook.getShareURL())).build();

                    ShareDialog shareDialog = new ShareDialog(MagazineActivity.this);
                    shareDialog.show(content);
                }
            });
        } else {
            btnShare.setVisibility(View.GONE);
        }
    }

    private void initTTS() {
        View btnTts;
        // When ABakerApp.isPresspublica() is true, another button carries the speech control and
        // the default one is hidden.
        if (ABakerApp.isPresspublica()) {
            btnTts = findViewById(R.id.ib_tts_prespublica);
            findViewById(R.id.ibtn_tts).setVisibility(View.GONE);
        } else {
            btnTts = findViewById(R.id.ibtn_tts);
        }

        if (!jsonBook.isTTSON()) {
            btnTts.setVisibility(View.GONE);
        } else {
            // The init callback does nothing; whether speech can be used is decided by the
            // voice-data check started from the button.
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                }
            });

            final View view = btnTts;

            btnTts.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The first tap runs the voice-data check with request code 0 and
                    // onActivityResult starts speaking; later taps switch between stop and speak.
                    if (!isTTSAvailable) {
                        Intent intent = new Intent();
                        intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                        startActivityForResult(intent, 0);
                        if (ABakerApp.isPresspublica()) {
                            ((ImageButton) view).setImageResource(R.drawable.tts_stop);
                        }
                    } else if (tts.isSpeaking()) {
                        tts.stop();
                        if (ABakerApp.isPresspublica()) {
                            ((ImageButton) view).setImageResource(R.drawable.tts);
                        }
                    } else {
                        speakTTS();
                        if (ABakerApp.isPresspublica()) {
                            ((ImageButton) view).setImageResource(R.drawable.tts_stop);
                        }
                    }
                }
            });
        }
    }

    private void speakTTS() {
        // Pattern.quote is needed because split takes a regex, and a bare "." would match every
        // character. "One. Two." becomes ["One", " Two"], since trailing empty strings are
        // dropped.
        String texts[] = ttsString.split(Pattern.quote("."));

        // Up to API 21 the HashMap-parameter overload is used, and above it the overload that
        // takes an utterance id; both queue each sentence in order with QUEUE_ADD.
        if (Build.VERSION.SDK_INT <= 21)
            for (String s : texts) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");

                tts.speak(s, TextToSpeech.QUEUE_ADD, hashMap);
            }
        else {
            for (String s : texts) {
                String utteranceId = this.hashCode() + "";
                tts.speak(s, TextToSpeech.QUEUE_ADD, null, utteranceId);
            }
        }
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        // Request code 0 is the voice-data check started by the speech button.
        if (requestCode == 0) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // A passing check marks speech as available and reads the current article at once;
                // a failing one opens the installer and shows a toast.
                isTTSAvailable = true;
                speakTTS();
            } else {
                Intent installIntent = new Intent();
                installIntent.setAction(
                        TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
                Toast.makeText(getApplicationContext(), "Installed Now", Toast.LENGTH_LONG).show();
            }
        }

    }

    private void disableScreenFadingOut() {
        // The screen is kept on only when the bright-screen preference is set.
        if (BrightScreenPrefChecker.brightScreenPrefIsOn(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void turnOnFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Any failure here is caught, shown as a toast and closes the reader, whose fields may still
     * be null.
     */
    private void initSensitiveData(Bundle savedInstanceState) {
        try {
            // The book must be read first, since every step after this uses it.
            initJsonBook();
            if (TABLE_OF_CONTENTS_ENABLED) {
                tableOfContentsHelper = new InjectableTableOfContentsHelper(this);
                tableOfContentsHelper.init();
            }
            setOrientation();
            setArticlesView(savedInstanceState);
            // The gesture detector is built last, and both touch-dispatch overrides rely on it.
            gestureDetector = new GestureDetectorCompat(this, new MagazineGestureListener());
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, R.string.no_valid_magazine_found, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public BookJson getJsonBook() {
        return jsonBook;
    }

    private void initJsonBook() {
        jsonBook = JsonBookHolder.INSTANCE.getBookJson();
    }

    private void setOrientation() {
        // The book's value is upper-cased, so "portrait" and "Portrait" both lock portrait; any
        // other value, including an empty one, follows the sensor.
        orientation = jsonBook.getOrientation().toUpperCase();
        if (PORTRAIT_ORIENTATION.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (LANDSCAPE_ORIENTATION.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setArticlesView(Bundle savedInstanceState) {
        // The index view must be loaded before showArticle, because initNextArticle hides it.
        loadMagazineIndex();
        articleHelper = new ArticleHelper(this);
        WebViewSettingsUtils.setWebViewSettings(articleHelper.getCurrentWebView(), this);
        WebViewSettingsUtils.setWebViewSettings(articleHelper.getNextWebView(), this);
        setOnBarVisibilityChangeCallback();
        // On a fresh start the static LAST_OPENED_ARTICLE is shown; after a recreation the
        // position saved in onSaveInstanceState is restored.
        if (savedInstanceState == null) {
            showArticle(LAST_OPENED_ARTICLE);
        } else {
            articleHelper.restoreCurrentPosition(savedInstanceState);
        }
    }

    private void setOnBarVisibilityChangeCallback() {
        articleHelper.setOnBarVisibilityChangedCallback(new OnBarVisibilityChangedCallback() {
            @Override
            public void showBar() {
                // Bar requests from the articles pass false, so only the menu appears and not the
                // index.
                showUpperBar(false);
            }

            @Override
            public void hideBar() {
                hideUpperBar();
            }
        });
    }

    /**
     * Sharing is updated first, then the request may be refused while the contents are visible,
     * out of range or still loading; otherwise the article loads and the static index, speech text
     * and counter follow.
     */
    public void showArticle(int articleNo) {

        enableSharing(articleNo);
        if (performTableOfContentsAction(articleNo)) {
            return;
        }

        List<String> articleTitlesList = jsonBook.getContents();

        // Refused requests do nothing; for example, flinging forward on the last article asks for
        // size() and is ignored.
        if (nextArticleBeyondRangeOrArticleIsLoading(articleTitlesList, articleNo)) {
            return;
        }

        // The direction is worked out from the new and old numbers, so this call must come before
        // LAST_OPENED_ARTICLE is changed.
        articleHelper.setArticleDirection(articleNo, LAST_OPENED_ARTICLE);

        String articleFilename = articleTitlesList.get(articleNo);
        // Logging compares against the old LAST_OPENED_ARTICLE, so it must run before the update
        // on the next line.
        logArticleOpening(articleNo, articleFilename);
        LAST_OPENED_ARTICLE = articleNo;
        initNextArticle(articleNo, articleTitlesList);
        ttsString = jsonBook.getTtsString(articleNo);

        if (tvPageNumber != null) {
            // The counter is one-based: article 0 of 12 shows "1/12".
            tvPageNumber.setText((articleNo + 1) + "/" + jsonBook.getContents().size());
        }
    }

    private void enableSharing(int articleNo) {
        if (btnShare != null) {
            // The share button stays hidden on the first article and when the book has no sharing.
            if (articleNo == 0 || !jsonBook.isSharingON() || !getResources().getBoolean(R.bool.isSharingOn)) {
                btnShare.setVisibility(View.GONE);
            } else {
                btnShare.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true to block navigation while the contents are visible, except for a move between
     * articles 0 and 1, which hides the contents and lets the move through.
     */
    private boolean performTableOfContentsAction(int articleNo) {
        if (TABLE_OF_CONTENTS_ENABLED) {
            if (swipeThruContents(articleNo) && tableOfContentsHelper.areContentsVisible()) {
                tableOfContentsHelper.hideContents();
            } else if (tableOfContentsHelper.areContentsVisible()) {
                return true;
            }
        }
        return false;
    }

    private boolean swipeThruContents(int articleNo) {
        // True only for a step between articles 0 and 1, in either direction.
        return (LAST_OPENED_ARTICLE == 0 && articleNo == 1) || (LAST_OPENED_ARTICLE == 1 && articleNo == 0);
    }

    private boolean nextArticleBeyondRangeOrArticleIsLoading(List<String> articleTitlesList, int articleNo) {
        return articleNo < 0 || articleNo >= articleTitlesList.size() || articleHelper.isArticleChangeInProgress();
    }

    private void logArticleOpening(int articleNo, String articleFilename) {
        // An open event is sent only when the article actually changes; showing the same article
        // again logs nothing.
        if (LAST_OPENED_ARTICLE != articleNo) {
            Intent openedArticleIntent = EventIntentPreparator.prepareOpenArticleIntent(this, articleFilename);
            startService(openedArticleIntent);
        }
    }

    private void initNextArticle(int articleNo, List<String> articleTitlesList) {
        String basePath = MagazineUtils.getMagazineBaseFilePath(jsonBook.getMagazineName(), this, jsonBook.isTrial());
        // The article file is looked up under the book's base path, for example base + "/" + the
        // contents entry.
        String page = basePath + File.separator + articleTitlesList.get(articleNo);

        articleHelper.initNextArticle(page);
        // Loading an article closes the index, the menu bar and the HTML contents.
        magazineIndexView.setVisibility(View.GONE);
        tableOfContentsMenu.setVisibility(View.GONE);
        htmlTableOfContents.setVisibility(View.GONE);
    }

    public void fadeInWebView() {
        articleHelper.fadeInWebView();
    }

    private void loadMagazineIndex() {
        magazineIndexView = (CustomWebView) findViewById(R.id.webViewIndex);
        WebViewSettingsUtils.setWebViewSettings(magazineIndexView, this);
        String basePath = MagazineUtils.getMagazineBaseFilePath(jsonBook.getMagazineName(), this, jsonBook.isTrial());
        // index.html in the book's base folder is the index that scrollTableOfContents scrolls
        // through JavaScript.
        magazineIndexView.loadUrl(basePath + File.separator + "index.html");
        // A fully transparent background, drawn with a software layer.
        magazineIndexView.setBackgroundColor(0x00000000);
        magazineIndexView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through the detector first. A detected double tap consumes this one
        // event so child views such as the article web views do not also handle it.
        this.gestureDetector.onTouchEvent(ev);

        if (this.doubleTap) {
            this.doubleTap = false;
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same check for events that no child handled.
        this.gestureDetector.onTouchEvent(event);

        if (this.doubleTap) {
            this.doubleTap = false;
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void openLinkInModal(String url) {
        Intent intent = new Intent(this, ModalActivity.class);
        intent.putExtra("com.giniem.gindpubs.MODAL_URL", url);
        // The modal gets the URL and this reader's requested orientation.
        intent.putExtra("com.giniem.gindpubs.ORIENTATION", getRequestedOrientation());
        startActivity(intent);
    }

    public void hideTableOfContents() {
        tableOfContentsHelper.hideContents();
    }

    /**
     * Showing the contents cancels any pending auto-hide, so the timer does not close the bar
     * while the contents are open.
     */
    private class InjectableTableOfContentsHelper extends TableOfContentsHelper {

        public InjectableTableOfContentsHelper(MagazineActivity parentActivity) {
            super(parentActivity);
        }

        public void showContents() {
            super.showContents();
            removeUpperBarCallback();
        }
    }

    class MagazineGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;
        /**
         * Y of the last touch-down on the index; later move, up and cancel events are set back to
         * this height.
         */
        float m_downY;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            doubleTap = true;
            // Zoom is switched off and the scale reset on the index on each double tap, and a new
            // touch listener replaces the previous one.
            magazineIndexView.getSettings().setSupportZoom(false);
            magazineIndexView.setInitialScale(ScaleUtils.INSTANCE.getMagazineIndexInitialScale());
            magazineIndexView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // Any touch on the index cancels the auto-hide, so the bar stays up while the
                    // user browses.
                    removeUpperBarCallback();
                    // keep the index scrolling horizontally only by pinning Y to the touch-down position
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            m_downY = event.getY();
                            break;
                        }

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_MOVE: {
                            event.setLocation(event.getX(), m_downY);
                            break;
                        }
                    }
                    // Returning false leaves the adjusted event to the web view itself.
                    return false;
                }
            });
            // Each double tap toggles the bar: hidden if shown, otherwise shown together with the
            // index.
            if (tableOfContentsMenu.isShown()) {
                hideUpperBar();
            } else {
                showUpperBar(true);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Any exception during the fling is printed and the fling is reported as not handled.
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // A mostly horizontal fling: right goes back one article, left goes forward.
                if (horizontalSwipeHappened(diffX, diffY, velocityX)) {
                    if (diffX > 0) {
                        showArticle(LAST_OPENED_ARTICLE - 1);
                    } else {
                        showArticle(LAST_OPENED_ARTICLE + 1);
                    }
                    result = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        private boolean horizontalSwipeHappened(float diffX, float diffY, float velocityX) {
            // For example, diffX -150, diffY 40 and velocityX -300 pass every test and move
            // forward one article. No fling changes article while the index is visible.
            return TABLE_OF_CONTENTS_ENABLED &&
                    Math.abs(diffX) > Math.abs(diffY) &&
                    Math.abs(diffX) > SWIPE_THRESHOLD &&
                    Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD &&
                    magazineIndexView.getVisibility() != View.VISIBLE;
        }
    }

    private void showUpperBar(boolean showIndex) {
        // Only a double tap passes true, and when ABakerApp.isPresspublica() is true the index is
        // never shown.
        if (showIndex && !ABakerApp.isPresspublica()) {
            magazineIndexView.setVisibility(View.VISIBLE);
            scrollTableOfContents();
        }
        tableOfContentsMenu.setVisibility(View.VISIBLE);
        if (upperBarTimeHandler == null) {
            upperBarTimeHandler = new Handler();
        }
        // The old callback is removed before a new one is posted, so one hide stays pending. A
        // second call 2 s after the first moves the hide from 3 s to 5 s.
        removeUpperBarCallback();
        upperBarRunnable = new Runnable() {
            @Override
            public void run() {
                hideUpperBar();
            }
        };
        upperBarTimeHandler.postDelayed(upperBarRunnable, 3 * 1000);
    }

    private void removeUpperBarCallback() {
        // A non-null runnable means showUpperBar has already created the handler.
        if (upperBarRunnable != null) {
            upperBarTimeHandler.removeCallbacks(upperBarRunnable);
            upperBarRunnable = null;
        }
    }

    private void hideUpperBar() {
        // Hiding does not cancel the timer; a pending runnable simply hides again.
        magazineIndexView.setVisibility(View.GONE);
        tableOfContentsMenu.setVisibility(View.GONE);
    }

    private void scrollTableOfContents() {
        List<String> articleTitlesList = jsonBook.getContents();
        // The index is scrolled only when LAST_OPENED_ARTICLE falls inside the contents list.
        if (TABLE_OF_CONTENTS_ENABLED && LAST_OPENED_ARTICLE >= 0 && LAST_OPENED_ARTICLE < articleTitlesList.size()) {
            String articleFilename = articleTitlesList.get(LAST_OPENED_ARTICLE);
            // Calls the index page's scrollToAndroid function with the current article's file
            // name.
            String javaScriptToExecute = "javascript:scrollToAndroid(\"" + articleFilename + "\");";
            magazineIndexView.loadUrl(javaScriptToExecute);
        }
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public int getEditionType() {
        return editionType;
    }
}
