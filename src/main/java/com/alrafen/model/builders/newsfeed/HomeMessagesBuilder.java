/*
 * Turns the "homeMessages" array of a JSON object into a list of NewsFeedItem values, one for each
 * element that is a JSON object. The helper renders each item's date from a millisecond timestamp
 * as text with the month name, a two-digit day and a four-digit year. Title and content are copied
 * as strings and stay null when absent.
 */
package com.alrafen.model.builders.newsfeed;

import com.alrafen.model.home.NewsFeedItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeMessagesBuilder {

    private static final String HOME_MESSAGES_KEY = "homeMessages";
    private static final String TITLE_KEY = "title";
    private static final String DATE_KEY = "date";
    private static final String CONTENT_KEY = "content";

    public List<NewsFeedItem> buildHomeMessages(JSONObject source) {

        if (source == null) {
            // A null source gives null, while a source without the array gives an empty list.
            return null;
        }

        List<NewsFeedItem> homeMessages = new ArrayList<NewsFeedItem>();

        JSONArray messageSource = source.optJSONArray(HOME_MESSAGES_KEY);

        if (messageSource != null) {

            for (int i = 0; i < messageSource.length(); i++) {

                JSONObject messageJson = messageSource.optJSONObject(i);

                if (messageJson != null) {

                    NewsFeedItem newsFeedItem = new NewsFeedItem();
                    newsFeedItem.setDate(getFormattedDate(messageJson));
                    // The null default keeps a missing title or content null rather than an empty
                    // string.
                    newsFeedItem.setTitle(messageJson.optString(TITLE_KEY, null));
                    newsFeedItem.setContent(messageJson.optString(CONTENT_KEY, null));
                    homeMessages.add(newsFeedItem);
                }
            }
        }

        return homeMessages;
    }

    private String getFormattedDate(JSONObject source) {
        // Month names follow the default locale, and the day is computed in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        // A missing or non-numeric date falls back to 0, which formats as the epoch day in the
        // default zone.
        long dateLong = source.optLong(DATE_KEY, 0);

        return simpleDateFormat.format(new Date(dateLong));
    }

}
