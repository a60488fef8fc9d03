/*
 * Static helpers that store signatures as PNG files in a "signatures" folder under the app's
 * private files directory, read and delete them, and convert bitmaps to and from Base64 text.
 * getSignatureFilePath creates that folder and builds the per-device file path that the signature
 * screen reads and writes.
 */
package com.alrafen.activities.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SignatureUtils {

    // --------------------------------
    // Constants
    // --------------------------------
    private static final String TAG = SignatureUtils.class.getName();
    private static final String SIGNATURE_DIR = "signatures";


    // --------------------------------
    // Public Methods
    // --------------------------------
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. The string uses Base64.DEFAULT,
        // which inserts line breaks.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap decodeBase64(String input) {
        // Flag 0 is Base64.DEFAULT, matching encodeTobase64. decodeByteArray returns null when the
        // bytes are not an image.
        byte[] decodedByte = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedByte, 0
                , decodedByte.length);
    }

    public static Bitmap getSignature(String signaturePath) {
        return BitmapFactory.decodeFile(signaturePath);
    }

    public static void saveSignature(Bitmap bm, String path) {
        try {
            // Replaces any file at path. Any failure, such as a missing folder, is only logged,
            // and the caller is not told.
            OutputStream stream = new FileOutputStream(path);
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public static void deleteSignature(String path) {
        File file = new File(path);
        if (file.exists()) file.delete();
    }

    /**
     * For deviceId "abc" this returns <files dir>/signatures/abc, with no file extension added.
     */
    public static String getSignatureFilePath(Context context, String deviceId) {
        // Create the signatures output directory if needed
        makeSignaturesDirectory(context);
        return context.getFilesDir().getPath() + File.separator + SIGNATURE_DIR + File.separator + deviceId;
    }

    public static void deleteAllSignatures(Context context) {
        File folder = new File(context.getFilesDir().getPath() + File.separator + SIGNATURE_DIR);
        if (folder.exists() && folder.isDirectory()) {
            // Deletes only the entries directly inside the folder; a nested directory is removed
            // only if it is already empty.
            for (String child : folder.list()) {
                new File(folder, child).delete();
            }
        }
    }

    private static void makeSignaturesDirectory(Context context) {
        File newFile = new File(context.getFilesDir().getPath() + File.separator + SignatureUtils.SIGNATURE_DIR);
        if (!newFile.exists()) newFile.mkdirs();
    }
}
