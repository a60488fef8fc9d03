/*
 * Shows a PDF given as bytes. It writes them to `quote.pdf` in a `pdf` folder of the app cache,
 * replacing the previous copy, then opens it in an external viewer through a `FileProvider` URI
 * with read permission granted. If writing fails or no viewer exists, it logs the error and shows
 * a toast on the UI thread.
 */
package com.alrafen.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alrafen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfUtils {

    private static final String TAG = PdfUtils.class.getName();
    /**
     * Must match the authority of a `FileProvider` declared for the app, or `getUriForFile`
     * throws.
     */
    private static final String AUTHORITY = "com.alrafen.files";

    /**
     * Writes the PDF to the app's cache and opens a viewer on it. Callable from any thread.
     */
    public static void openPDF(byte[] pdf, final Activity activity) {
        File directory = new File(activity.getCacheDir(), "pdf");
        File file = new File(directory, "quote.pdf");
        try {
            // The return value is ignored: an existing folder is fine, and a real failure surfaces
            // when the stream opens.
            directory.mkdirs();
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(pdf);
            }
            Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // Without this grant the viewer app cannot read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (IOException | ActivityNotFoundException e) {
            Log.e(TAG, "Could not open the PDF", e);
            // Toasts must be shown from the UI thread, and this method may run elsewhere.
            activity.runOnUiThread(() -> Toast.makeText(activity, R.string.noPdfViewer, Toast.LENGTH_LONG).show());
        }
    }
}
