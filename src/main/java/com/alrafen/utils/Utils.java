package com.alrafen.utils;

import android.content.Context;
import android.content.Intent;

import com.alrafen.activities.BaseActivity;
import com.alrafen.http.response.URLConnectionResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Utils {

    public static int dpsToPixels(int dps, Context context) {
        return dpsToPixels(dps, context.getResources().getDisplayMetrics().density);
    }

    public static int dpsToPixels(int dps, float scale) {
        return Math.round(dps * scale);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * 17 letters and digits, without I, O and Q.
     */
    public static boolean isValidVIN(String vin) {
        return vin != null && vin.toUpperCase().matches("[A-HJ-NPR-Z0-9]{17}");
    }

    public static void appPingShow(Context context) {
        ping(context, BaseActivity.PING_TYPE_SHOW);
    }

    public static void appPingHide(Context context) {
        ping(context, BaseActivity.PING_TYPE_HIDE);
    }

    private static void ping(Context context, String type) {
        Intent intent = new Intent(BaseActivity.PING_BROADCAST);
        intent.putExtra(BaseActivity.PING_TYPE, type);
        context.sendBroadcast(intent);
    }

    /**
     * Reads the whole stream as UTF-8 text.
     */
    public static String extractJSONString(InputStream inputStream) throws IOException {
        return new String(getBytesFromStream(inputStream), StandardCharsets.UTF_8);
    }

    /**
     * Reads the whole stream; a response without a body gives no bytes.
     */
    public static byte[] getBytesFromStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // An error response without a body has no stream to read ("Stream closed").
            if (outputStream.size() > 0) {
                throw e;
            }
        }
        return outputStream.toByteArray();
    }

    /**
     * The body of a response as text, whether it was read as JSON or as bytes.
     */
    public static String getResponseString(URLConnectionResponse response) {
        if (response.json != null) {
            return response.json;
        }
        return response.bytes != null ? new String(response.bytes, StandardCharsets.UTF_8) : null;
    }
}
