package com.alrafen.utils;

import com.alrafen.http.response.URLConnectionResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Utils {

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
