package com.alrafen.utils;

import android.text.Html;

public class StringUtils {

    /**
     * The text of an HTML fragment without its markup; null gives "".
     */
    public static CharSequence stripHtml(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
