/*
 * Helpers tying magazine metadata to files in the magazines directory. Existence checks look for
 * an extracted magazine folder or a downloaded zip beside it. buildMagazine turns a shelf entry
 * into a Magazine, buildThumb wraps it in a thumbnail whose read actions depend on the extracted
 * files, and unzipPackage resumes an interrupted unzip or download. Path helpers build the folder
 * location, with a "trial" suffix for trial content.
 */
package com.dalsaria.abaker.utils;

import android.content.Context;
import android.util.Log;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.model.Magazine;
import com.dalsaria.abaker.model.MagazineShelfModel;
import com.dalsaria.abaker.restriction.MagazineRestrictionHelper;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;

import pl.calvofen.R;

public class MagazineUtils {

    private static final String LOG_TAG = MagazineUtils.class.getSimpleName();

    /**
     * A magazine counts as present only when its folder exists and contains the file named by
     * R.string.book or, failing that, R.string.pdf.
     */
    public static boolean magazineExists(String magazineZipName, Context context) {
        boolean exists;
        File mags = new File(Configuration.getMagazinesDirectory(context) + File.separator + magazineZipName);
        exists = mags.exists() && mags.isDirectory();
        if (!exists) {
            return exists;
        }
        exists = new File(mags.getPath() + File.separator + context.getString(R.string.book)).exists();
        if (!exists) {
            exists = new File(mags.getPath() + File.separator + context.getString(R.string.pdf)).exists();
        }
        return exists;
    }

    /**
     * True only for a plain file, so an extracted folder with the same name does not count.
     */
    public static boolean magazineZipExists(String magazineZipName, Context context) {
        boolean exists;
        File mags = new File(Configuration.getMagazinesDirectory(context) + File.separator + magazineZipName);
        exists = mags.exists() && !mags.isDirectory();
        return exists;
    }

    /**
     * Resumes work: with the archive on disk and no download running it restarts unzipping; if a
     * download is running it restarts the download; otherwise nothing happens.
     */
    public static void unzipPackage(MagazineThumb magazineThumb, Context context) {
        // The archive name is the magazine name followed by the package extension resource.
        String magazineZipName = magazineThumb.getMagazine().getName().concat(context.getString(R.string.package_extension));
        if (magazineZipExists(magazineZipName, context) && !magazineThumb.isDownloading()) {
            Log.d(LOG_TAG, "Continue unzip of " + magazineThumb.getMagazine().getName());
            String filepath = Configuration.getMagazinesDirectory(context) + File.separator + magazineZipName;
            magazineThumb.startUnzip(filepath, magazineThumb.getMagazine().getName());
        } else if (magazineThumb.isDownloading()) {
            Log.d(LOG_TAG, "Continue download of: " + magazineThumb.getMagazine().getName());
            magazineThumb.startPackageDownload();
        }
    }

    public static Magazine buildMagazine(MagazineShelfModel magazineShelfModel,
                                         Context context) throws JSONException, UnsupportedEncodingException, ParseException {

        // Throws ParseException when the shelf date does not match "yyyy-MM-dd HH:mm:ss".
        final Date date = DateUtils.DATE_INPUT_FORMATTER.parse(magazineShelfModel.getDate());
        final String dateString = DateUtils.getDateOutputFormatter(context).format(date);

        final Magazine mag = new Magazine();

        mag.setName(magazineShelfModel.getName());
        mag.setTitle(magazineShelfModel.getTitle());
        mag.setInfo(magazineShelfModel.getInfo());
        mag.setDescription(magazineShelfModel.getDescription());
        // The formatted text is for display, while the parsed Date is kept for ordering by publish
        // date.
        mag.setDate(dateString);
        mag.setPublishDate(date);
        // Size and package size are both filled from the package size.
        mag.setSize(magazineShelfModel.getPackageSize());
        mag.setCover(magazineShelfModel.getCover());
        mag.setUrl(magazineShelfModel.getUrl());
        mag.setUrlTrial(magazineShelfModel.getUrl_trial());
        mag.setStandalone(false);
        mag.setProductId(magazineShelfModel.getGoogle_product_id());
        mag.setUrlPdf(magazineShelfModel.getUrl_pdf());

        mag.setEditionType(magazineShelfModel.getEditionType());
        mag.setPackageSize(magazineShelfModel.getPackageSize());
        mag.setPdfSize(magazineShelfModel.getPdfSize());

        return mag;
    }

    public static MagazineThumb buildThumb(Magazine magazine, GindActivity context, MagazineRestrictionHelper restrictionHelper) {

        final MagazineThumb magazineThumb = new MagazineThumb(context, magazine, restrictionHelper);


        magazineThumb.init(context, null);
        // Read actions are offered only when the extracted book or pdf is already on disk.
        if (magazineExists(magazine.getName(), context)) {
            magazineThumb.enableReadArchiveActions();
        }

        return magazineThumb;
    }

    public static String getMagazineBasePath(String magazineName, Context context, boolean trial) {
        String magzinesBaseFolder = Configuration.getMagazinesDirectory(context);
        // Example: name "issue1" with trial true gives "<magazines dir>/issue1trial".
        return magzinesBaseFolder + File.separator
                + magazineName + (trial?"trial":"");
    }

    public static String getMagazineBaseFilePath(String magazineName, Context context, boolean trial) {
        return "file://" + getMagazineBasePath(magazineName, context, trial);
    }
}
