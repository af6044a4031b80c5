/*
 * A shelf cell for one edition that drives its whole lifecycle. It starts DownloaderTask,
 * UnzipperTask, BookJsonParserTask, CoverDownloaderTask and MagazineDeleteTask with itself as the
 * mandator. Each result comes back through postExecute, tagged with the task id given at start,
 * and that id picks the next step: a full download leads to an unzip, then to read and archive
 * buttons; a trial download leads to an unzip and then to parsing and the reader. updateActions
 * recomputes the visible buttons from three sources: the shared DownloadsInProgress registry, the
 * unzipping flag and whether the extracted folder exists. The constructor builds no views, so init
 * must run before any method that touches them.
 */
package com.dalsaria.abaker.views.magazine;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.billing.BillingGooglePlayUtils;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.downloader.DownloadsInProgress;
import com.dalsaria.abaker.downloader.DownloaderTask;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.gind.PopUpActivity;
import com.dalsaria.abaker.magazine.MagazineActivity;
import com.dalsaria.abaker.model.Magazine;
import com.dalsaria.abaker.restriction.MagazineRestrictionHelper;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.utils.MagazineUtils;
import com.dalsaria.abaker.utils.StringUtils;
import com.dalsaria.abaker.utils.TaskContstants;
import com.dalsaria.abaker.workers.BookJsonParserTask;
import com.dalsaria.abaker.workers.CoverDownloaderTask;
import com.dalsaria.abaker.workers.MagazineDeleteTask;
import com.dalsaria.abaker.workers.UnzipperTask;
import com.squareup.picasso.Picasso;

import java.io.File;

import pl.calvofen.R;

/**
 * An edition on the shelf: its cover, and the actions its state allows (download, read, archive,
 * buy, preview). It is the mandator of its own tasks.
 */
public class MagazineThumb extends LinearLayout implements GindMandator {

    /**
     * Public so the activity can match the purchase result started in buy by this code.
     */
    public static final int BUY_REQUEST_CODE = 1001;

    /**
     * Private ids that postExecute switches on. They must differ from one another and from
     * TaskContstants.BOOK_JSON_PARSE_TASK, which shares the same switch.
     */
    private static final int PACKAGE_DOWNLOAD_TASK = 10;
    private static final int UNZIP_TASK = 11;
    private static final int DELETE_TASK = 12;
    private static final int COVER_DOWNLOAD_TASK = 13;
    private static final int TRIAL_DOWNLOAD_TASK = 14;
    private static final int TRIAL_UNZIP_TASK = 15;

    /**
     * Compared with results[0] of every task. The tasks shown here report exactly "SUCCESS" or
     * "ERROR".
     */
    private static final String SUCCESS = "SUCCESS";
    private static final String TRIAL_SUFFIX = "trial";

    private GindActivity activity;
    private Magazine magazine;
    private MagazineRestrictionHelper restrictionHelper;
    private MagazineOpeningDialog openingDialog;
    // free editions may be read; the shelf unlocks the others
    private boolean readable;
    /**
     * Set only by startUnzip and cleared by the UNZIP_TASK result. It covers the gap after the
     * download registry no longer lists the edition but the folder is not yet complete.
     */
    private boolean unzipping;

    private ImageView cover;
    private View progress;
    private Button downloadButton;
    private Button readButton;
    private Button archiveButton;
    private Button buyButton;
    private Button previewButton;

    /**
     * An edition with an empty or null product id is free, so it starts readable. A paid one stays
     * unreadable until setReadable(true).
     */
    public MagazineThumb(GindActivity activity, Magazine magazine, MagazineRestrictionHelper restrictionHelper) {
        super(activity);
        this.activity = activity;
        this.magazine = magazine;
        this.restrictionHelper = restrictionHelper;
        this.readable = StringUtils.isEmpty(magazine.getProductId());
        this.openingDialog = new MagazineOpeningDialog(activity);
    }

    /**
     * Must run once, after the constructor and before any other call that reaches the buttons,
     * cover or progress view. Those fields are null until the inflate and findViewById calls here.
     */
    public void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.magazine_thumb, this, true);
        cover = (ImageView) findViewById(R.id.iv_thumb_cover);
        progress = findViewById(R.id.pb_thumb);
        downloadButton = (Button) findViewById(R.id.btn_thumb_download);
        readButton = (Button) findViewById(R.id.btn_thumb_read);
        archiveButton = (Button) findViewById(R.id.btn_thumb_archive);
        buyButton = (Button) findViewById(R.id.btn_thumb_buy);
        previewButton = (Button) findViewById(R.id.btn_thumb_preview);
        ((TextView) findViewById(R.id.tv_thumb_title)).setText(magazine.getTitle());
        ((TextView) findViewById(R.id.tv_thumb_date)).setText(magazine.getDate());

        // The listeners and the cover use the fields just found. updateActions comes last so it
        // sees every view.
        setListeners();
        loadCover();
        updateActions();
    }

    private void setListeners() {
        cover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent popUp = new Intent(activity, PopUpActivity.class);
                // The extra is this thumb's index in the application's shared list. indexOf gives
                // -1 when this exact instance is not in the list.
                popUp.putExtra("id", ((ABakerApp) activity.getApplication()).getMagazinesThumbList().indexOf(MagazineThumb.this));
                activity.startActivity(popUp);
            }
        });
        // Download, read and preview all go through the publisher's restrictions first. Archive
        // and buy do not.
        downloadButton.setOnClickListener(askingForPermissions(new Runnable() {
            @Override
            public void run() {
                startPackageDownload();
            }
        }));
        readButton.setOnClickListener(askingForPermissions(new Runnable() {
            @Override
            public void run() {
                openMagazine(false);
            }
        }));
        previewButton.setOnClickListener(askingForPermissions(new Runnable() {
            @Override
            public void run() {
                startTrialDownload();
            }
        }));
        archiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the folder named after the edition. The DELETE_TASK result calls
                // updateActions whether or not the delete worked.
                new MagazineDeleteTask(activity, MagazineThumb.this, DELETE_TASK).execute(magazine.getName());
            }
        });
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
    }

    /**
     * A click that runs the action once the user has accepted every restriction of the publisher.
     */
    private OnClickListener askingForPermissions(final Runnable action) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                restrictionHelper.askForPermissions(new MagazineRestrictionHelper.PermissionListener() {
                    @Override
                    public void access() {
                        action.run();
                    }

                    @Override
                    public void denial() {
                    }
                });
            }
        };
    }

    private void buy() {
        // Stored in a static field before the store flow starts, so the code that handles the
        // purchase result can tell which product was bought.
        BillingGooglePlayUtils.LAST_USED_PRODUCT_ID = magazine.getProductId();
        // "inapp" asks for a one-time purchase of this single product id. A null intent means the
        // billing side could not prepare one.
        PendingIntent buyIntent = BillingGooglePlayUtils.prepareBuyingIntent(magazine.getProductId(), "inapp");
        if (buyIntent == null) {
            Toast.makeText(activity, R.string.unable_to_buy, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // the result comes back to the shelf screen, which confirms the purchase
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Toast.makeText(activity, R.string.unable_to_buy, Toast.LENGTH_LONG).show();
        }
    }

    public void startPackageDownload() {
        // The plain edition name is the key in DownloadsInProgress. isDownloading and
        // updateActions look up the same key.
        String name = magazine.getName();
        // a download started by an earlier thumb of this edition reports here from now on
        if (DownloadsInProgress.INSTANCE.isBeingDownloaded(name)) {
            DownloadsInProgress.INSTANCE.changeMandator(name, this);
        } else {
            // The package is written to the edition's non-trial base path with the package
            // extension appended.
            new DownloaderTask(this, PACKAGE_DOWNLOAD_TASK, name, magazine.getUrl(), new File(getPackagePath(false))).execute();
        }
        updateActions();
    }

    private void startTrialDownload() {
        // The trial gets its own key, for example "may2020" becomes "may2020trial", so it does not
        // collide with the full package's key.
        String trialName = magazine.getName() + TRIAL_SUFFIX;
        new DownloaderTask(this, TRIAL_DOWNLOAD_TASK, trialName, magazine.getUrlTrial(), new File(getPackagePath(true))).execute();
        updateActions();
    }

    /**
     * Gives the edition's base path, full or trial, plus the package extension from resources.
     */
    private String getPackagePath(boolean trial) {
        return MagazineUtils.getMagazineBasePath(magazine.getName(), activity, trial)
                + activity.getString(R.string.package_extension);
    }

    public void startUnzip(String zipPath, String name) {
        // Set before the task starts, so the updateActions call below already hides every button
        // and shows progress.
        unzipping = true;
        // Extracts to the non-trial base path of the given name. The trial unzip instead starts
        // directly in postExecute with the trial path.
        new UnzipperTask(this, UNZIP_TASK).execute(zipPath, MagazineUtils.getMagazineBasePath(name, activity, false));
        updateActions();
    }

    private void openMagazine(boolean trial) {
        // The dialog stays up until the BOOK_JSON_PARSE_TASK result hides it, whether the parse
        // worked or not.
        openingDialog.showDialog();
        // The parser puts the book in JsonBookHolder. The reader started later gets only the PDF
        // url and edition type as extras.
        new BookJsonParserTask(activity, this, TaskContstants.BOOK_JSON_PARSE_TASK, trial).execute(magazine.getName());
    }

    private void startReader() {
        Intent intent = new Intent(activity, MagazineActivity.class);
        intent.putExtra("com.dalsaria.abaker.PDF", magazine.getUrlPdf());
        intent.putExtra("com.dalsaria.abaker.EDITION_TYPE", magazine.getEditionType());
        activity.startActivity(intent);
    }

    @Override
    public void postExecute(int taskId, String... results) {
        // On a download success, results[1] is used as the path of the saved package.
        boolean success = SUCCESS.equals(results[0]);
        switch (taskId) {
            case PACKAGE_DOWNLOAD_TASK:
                if (success) {
                    // A full download leads straight to the unzip, which keeps the actions hidden
                    // until UNZIP_TASK reports.
                    startUnzip(results[1], magazine.getName());
                } else {
                    showDownloadingError();
                }
                break;
            case TRIAL_DOWNLOAD_TASK:
                if (success) {
                    // Extracts to the trial base path, and TRIAL_UNZIP_TASK then opens the trial.
                    new UnzipperTask(this, TRIAL_UNZIP_TASK).execute(results[1],
                            MagazineUtils.getMagazineBasePath(magazine.getName(), activity, true));
                } else {
                    showDownloadingError();
                }
                break;
            case UNZIP_TASK:
                // Cleared on failure too, so the buttons come back either way. Read and archive
                // appear only if the edition's folder now exists.
                unzipping = false;
                if (!success) {
                    showDownloadingError();
                }
                updateActions();
                break;
            case TRIAL_UNZIP_TASK:
                if (success) {
                    // The trial is parsed from the trial path because the flag passed here is
                    // true.
                    openMagazine(true);
                } else {
                    showDownloadingError();
                }
                break;
            case TaskContstants.BOOK_JSON_PARSE_TASK:
                // Hidden before the branch, so the dialog closes on both success and failure.
                openingDialog.hideDialog();
                if (success) {
                    startReader();
                } else {
                    Toast.makeText(activity, R.string.no_valid_magazine_found, Toast.LENGTH_LONG).show();
                }
                break;
            case DELETE_TASK:
                updateActions();
                break;
            case COVER_DOWNLOAD_TASK:
                // The cover is rendered from the saved file path, whatever status the download
                // reported.
                renderCover(cover);
                break;
        }
    }

    private void showDownloadingError() {
        Toast.makeText(activity, R.string.downloading_error, Toast.LENGTH_LONG).show();
        updateActions();
    }

    private String getCoverPath() {
        // Every cover lives flat in the magazines folder as the edition name plus ".png", next to
        // the edition folders.
        return Configuration.getMagazinesDirectory(activity) + File.separator + magazine.getName() + ".png";
    }

    private void loadCover() {
        // A cover already on disk is shown without any download. With no file and no cover URL the
        // image stays empty.
        if (new File(getCoverPath()).exists()) {
            renderCover(cover);
        } else if (StringUtils.isNotEmpty(magazine.getCover())) {
            new CoverDownloaderTask(activity, this, COVER_DOWNLOAD_TASK, getCoverPath(), magazine.getCover()).execute();
        }
    }

    public void renderCover(ImageView imageView) {
        Picasso.with(activity).load(new File(getCoverPath())).into(imageView);
    }

    /**
     * Shows the actions the edition's state allows: while it downloads or unzips none, once
     * extracted read and archive, otherwise download when it may be read, else buy and preview.
     */
    private void updateActions() {
        // While the edition is downloading or unzipping, every action is hidden and only progress
        // shows.
        if (isDownloading() || unzipping) {
            setActionsVisibility(GONE, GONE, GONE, GONE);
            progress.setVisibility(VISIBLE);
        } else if (MagazineUtils.magazineExists(magazine.getName(), activity)) {
            enableReadArchiveActions();
        } else {
            // Only a locked edition offers buy and preview, and only when it has a product id or a
            // trial URL. For example, a paid edition with no trial URL shows only buy.
            boolean canBuy = !readable && StringUtils.isNotEmpty(magazine.getProductId());
            boolean hasTrial = !readable && StringUtils.isNotEmpty(magazine.getUrlTrial());
            setActionsVisibility(readable ? VISIBLE : GONE, GONE, canBuy ? VISIBLE : GONE, hasTrial ? VISIBLE : GONE);
            progress.setVisibility(GONE);
        }
    }

    public void enableReadArchiveActions() {
        setActionsVisibility(GONE, VISIBLE, GONE, GONE);
        progress.setVisibility(GONE);
    }

    /**
     * Read and archive always share one visibility. Callers pass the values in the order download,
     * read and archive, buy, preview.
     */
    private void setActionsVisibility(int download, int readAndArchive, int buy, int preview) {
        downloadButton.setVisibility(download);
        readButton.setVisibility(readAndArchive);
        archiveButton.setVisibility(readAndArchive);
        buyButton.setVisibility(buy);
        previewButton.setVisibility(preview);
    }

    public void setReadable(boolean readable) {
        // Recomputes at once, so unlocking an edition that is not downloaded turns buy and preview
        // into download.
        this.readable = readable;
        updateActions();
    }

    /**
     * The store's price on the buy button, when the store gives one.
     */
    public void setPrice(String price) {
        String buy = activity.getString(R.string.buy);
        // A null price leaves just the buy label. Otherwise the price follows after a space, for
        // example "Buy 4,99 zł".
        buyButton.setText(price == null ? buy : buy + " " + price);
    }

    public Magazine getMagazine() {
        return magazine;
    }

    public boolean isReadable() {
        return readable;
    }

    /**
     * Looks up the edition name only, so a trial download, which is keyed with the suffix, does
     * not count here.
     */
    public boolean isDownloading() {
        return DownloadsInProgress.INSTANCE.isBeingDownloaded(magazine.getName());
    }

    public boolean isDownloadButtonVisible() {
        return downloadButton.getVisibility() == VISIBLE;
    }

    public boolean isReadButtonVisible() {
        return readButton.getVisibility() == VISIBLE;
    }

    public boolean isBuyButtonVisible() {
        return buyButton.getVisibility() == VISIBLE;
    }

    public Button getDownloadButton() {
        return downloadButton;
    }

    public Button getReadButton() {
        return readButton;
    }

    public Button getArchiveButton() {
        return archiveButton;
    }

    public Button getBuyButton() {
        return buyButton;
    }
}
