/*
 * Extracts a zip archive into a directory and then deletes the archive. extract reads the archive
 * as one stream and hands each entry to extractEntry. extractEntry skips entries that would
 * resolve outside the output directory, creates directories, and passes files to unizpFile.
 * unizpFile copies the current entry's bytes from the shared stream. Entries must be handled
 * strictly in stream order, because each file's bytes can only be read while its entry is current.
 */
package com.dalsaria.abaker.unzipper;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;

public class MagazineUnzipper {

    private static final String LOG_TAG = MagazineUnzipper.class.getSimpleName();

    public static void extract(String inputFile, String outputDir) throws IOException {
        FileInputStream fileInputStream = null;
        ZipArchiveInputStream zipArchiveInputStream = null;

        try {
            Log.d(LOG_TAG, "Will extract " + inputFile + " to " + outputDir);

            fileInputStream = new FileInputStream(inputFile);

            // The third argument lets Unicode extra fields in the archive supply entry names.
            zipArchiveInputStream = new ZipArchiveInputStream(fileInputStream, null, true);
            ArchiveEntry entry;

            // Each entry's data is fully consumed inside extractEntry before getNextEntry advances
            // the same stream.
            while ((entry = zipArchiveInputStream.getNextEntry()) != null) {
                extractEntry(entry, outputDir, zipArchiveInputStream);
            }

            // The archive is deleted only after every entry was processed; if any step throws,
            // this is skipped and the zip stays on disk.
            File zipFile = new File(inputFile);
            zipFile.delete();

        } finally {
            try {
                IOUtils.closeQuietly(zipArchiveInputStream);
                IOUtils.closeQuietly(fileInputStream);
            } catch (NullPointerException e) {
                Log.e(LOG_TAG, "Error closing the file streams.", e);
            }
        }
    }

    private static void extractEntry(ArchiveEntry entry, String outputDir, ZipArchiveInputStream zipArchiveInputStream)
            throws IOException {
        Log.d(LOG_TAG, "Extracting entry " + entry.getName());
        // Example: with outputDir "/mags/x", an entry named "../y/a" resolves to "/mags/y/a" and
        // is rejected below; the appended separator also rejects a sibling such as "/mags/x2".
        File file = new File(outputDir, entry.getName());
        // skip entries whose path would land outside the output directory
        if (!file.getCanonicalPath().startsWith(new File(outputDir).getCanonicalPath() + File.separator)) {
            Log.w(LOG_TAG, "Skipping entry outside of output directory " + entry.getName());
            return;
        }
        if (entry.isDirectory()) {
            file.mkdirs();
        } else {
            unizpFile(file, zipArchiveInputStream);
        }
    }

    /**
     * Copies in 8192-byte chunks; read returns -1 at the end of the current entry, not of the
     * whole archive.
     */
    private static void unizpFile(File file, ZipArchiveInputStream zipArchiveInputStream) throws IOException {
        FileOutputStream fileOutputStream = null;
        byte[] buffer = new byte[8192];

        try {
            // Parent directories are created here because a file entry can come before, or
            // without, its directory entry.
            file.getParentFile().mkdirs();
            fileOutputStream = new FileOutputStream(file);
            int len = 0;
            while ((len = zipArchiveInputStream.read(buffer, 0, buffer.length)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.close();

        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

}
