/*
 * SQLite storage for queued events. An Events table holds one row per event with a submitting
 * flag, and an EventDetails table holds that event's key/value pairs linked by eventId. Rows start
 * with submitting 0. getEventsForSubmission claims a batch by reading it and setting the flag to
 * 1, and a send then either deletes the batch or sets the flag back to 0 through
 * restoreSubmittedEvents. restoreAllSubmittedEvents clears every flag. Claiming, restoring,
 * deleting and counting are synchronized on the store, and each write runs inside its own
 * transaction.
 */
package com.alrafen.eventlogginglib.internal.service.datastore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrafen.eventlogginglib.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event data store that wraps SQLite DB interaction
 */
public class EventDataStore extends SQLiteOpenHelper {


    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "Events";
    private static final String EVENTS_TABLE = "Events";
    private static final String EVENTDETAILS_TABLE = "EventDetails";
    private static final String ID_COLUMN = "id";
    private static final String NAME_COLUMN = "name";
    private static final String USERNAME_COLUMN = "username";
    private static final String ORGANIZATIONID_COLUMN = "organizationId";
    private static final String PRIVATELABELID_COLUMN = "privateLabelId";
    private static final String APPLICATIONVERSION_COLUMN = "applicationVersion";
    private static final String SUBMITTING_COLUMN = "submitting";
    private static final String TIMESTAMP_COLUMN = "timestamp";
    private static final String TRIED_SENDING_COLUMN = "triedSending";
    private static final String EVENTID_COLUMN = "eventId";
    private static final String KEY_COLUMN = "key";
    private static final String VALUE_COLUMN = "value";


    /**
     * A single writable connection opened in the constructor; every query outside the helper
     * callbacks goes through it.
     */
    private SQLiteDatabase db;

    public EventDataStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening the database here runs onCreate or onUpgrade when needed, so constructing the
        // store can do schema work on the calling thread.
        db = getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // submitting holds 0 or 1, and triedSending counts failed send attempts; eventId in the
        // details table refers to an Events row id.
        String createQuery = "CREATE TABLE " + EVENTS_TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,username TEXT,organizationId TEXT,privateLabelId TEXT,applicationVersion TEXT,submitting INTEGER,timestamp INTEGER,triedSending INTEGER);";

        db.execSQL(createQuery);

        createQuery = "CREATE TABLE " + EVENTDETAILS_TABLE + "(id" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,eventId INTEGER,key TEXT,value TEXT);";

        db.execSQL(createQuery);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is lower than DATABASE_VERSION. The old
     * and new version numbers are ignored, and the only step adds triedSending when the check
     * reports it absent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.runUpgrade5to6(db);
    }

    private void runUpgrade5to6(SQLiteDatabase database) {
        if (!this.isFieldExist(database)) {
            database.execSQL("ALTER TABLE " + EVENTS_TABLE + " ADD " + TRIED_SENDING_COLUMN + " INTEGER;");
        }
    }

    private boolean isFieldExist(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("PRAGMA table_info("+EVENTS_TABLE+")", null);

        boolean isExist = cursor.getColumnIndex(TRIED_SENDING_COLUMN) != -1;

        cursor.close();

        return isExist;
    }

    /**
     * Writes the event row and all of its details in one transaction, so a failure rolls back
     * both. The row id returned by insert becomes the eventId of each detail. Values are stored
     * through toString, so an Integer 5 is read back by getEventDetails as the String "5".
     */
    public void writeEvent(Event event) {
        if (event == null) {
            return;
        }
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(NAME_COLUMN, event.getEventName());
            values.put(USERNAME_COLUMN, event.getUsername());
            values.put(ORGANIZATIONID_COLUMN, event.getOrganizationId());
            values.put(PRIVATELABELID_COLUMN, event.getPrivateLabelId());
            values.put(APPLICATIONVERSION_COLUMN, event.getApplicationVersion());
            // New events start unclaimed (false is stored as 0) with an attempt count of 0.
            values.put(SUBMITTING_COLUMN, false);
            values.put(TRIED_SENDING_COLUMN, 0);

            values.put(TIMESTAMP_COLUMN, event.getTimestamp());
            long id = db.insert(EVENTS_TABLE, null, values);

            Map<String, Object> details = event.getDetails();
            if (details != null) {


                for (Map.Entry<String, Object> eventdetail : details.entrySet()) {
                    // The same ContentValues object is reused, so clearing it drops the event
                    // columns before each detail row is built.
                    values.clear();
                    values.put(EVENTID_COLUMN, id);
                    values.put(KEY_COLUMN, eventdetail.getKey());
                    values.put(VALUE_COLUMN, eventdetail.getValue().toString());
                    db.insert(EVENTDETAILS_TABLE, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Selects every unclaimed row, builds Events with their details from at most count of them,
     * then marks exactly those as claimed before returning. Because the method is synchronized,
     * sends running on different pool threads cannot claim the same rows. Returns null rather than
     * an empty list when no row is unclaimed.
     */
    public synchronized List<Event> getEventsForSubmission(int count) {
        Cursor cursor = db.rawQuery("select * from " + EVENTS_TABLE + " where " + SUBMITTING_COLUMN + " = 0", null);

        List<Event> events = null;

        if (cursor.moveToFirst()) {
            events = new ArrayList<>();
            int iterated = 0;
            do {
                Event eventInfo = new Event();
                eventInfo.setId(cursor.getLong(cursor.getColumnIndex(ID_COLUMN)));
                eventInfo.setEventName(cursor.getString(cursor.getColumnIndex(NAME_COLUMN)));
                eventInfo.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME_COLUMN)));
                eventInfo.setOrganizationId(cursor.getString(cursor.getColumnIndex(ORGANIZATIONID_COLUMN)));
                eventInfo.setPrivateLabelId(cursor.getString(cursor.getColumnIndex(PRIVATELABELID_COLUMN)));
                eventInfo.setApplicationVersion(cursor.getString(cursor.getColumnIndex(APPLICATIONVERSION_COLUMN)));

                eventInfo.setTimestamp(cursor.getLong(cursor.getColumnIndex(TIMESTAMP_COLUMN)));
                Map<String, Object> details = getEventDetails(eventInfo.getId());
                eventInfo.setDetails(details);
                events.add(eventInfo);

                iterated++;
            } while (iterated < count && cursor.moveToNext());
        }
        cursor.close();
        // Sets submitting to 1 for the returned ids; with a null list the call changes nothing.
        updateSubmissionStatus(events, true);
        return events;
    }

    /**
     * Puts a failed batch back among the unclaimed rows, so a later getEventsForSubmission can
     * return it again.
     */
    public synchronized void restoreSubmittedEvents(List<Event> events) {
        updateSubmissionStatus(events, false);

    }

    /**
     * Removes the event rows and their detail rows in one transaction, so a failure rolls back
     * both deletes.
     */
    public synchronized void deleteSubmittedEvents(List<Event> events) {
        if (events == null)
            return;

        try {
            db.beginTransaction();
            db.execSQL("delete from " + EVENTS_TABLE + " where " + ID_COLUMN + " in (" + joinEventIds(events) + ")");
            db.execSQL("delete from " + EVENTDETAILS_TABLE + " where " + EVENTID_COLUMN + " in (" + joinEventIds(events) + ")");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    private synchronized void updateSubmissionStatus(List<Event> events, boolean status) {
        if (events == null)
            return;

        try {
            db.beginTransaction();
            db.execSQL("update " + EVENTS_TABLE + " set " + SUBMITTING_COLUMN + " = " + (status ? "1" : "0") + " where " + ID_COLUMN + " in (" + joinEventIds(events) + ")");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds the comma-separated id list used in the IN clauses; for example, ids 4, 7 and 9 give
     * "4,7,9".
     */
    private static String joinEventIds(List<Event> events) {
        if (events == null || events.size() == 0) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < events.size(); i++) {
            builder.append(events.get(i).getId());
            if (i < events.size() - 1) {
                builder.append(",");
            }
        }

        return builder.toString();
    }

    /**
     * Returns null when an event has no detail rows, and otherwise a map from key to String value.
     */
    private Map<String, Object> getEventDetails(long eventId) {
        Cursor cursor = db.rawQuery("select * from " + EVENTDETAILS_TABLE + " where " + EVENTID_COLUMN + " = " + eventId, null);

        Map<String, Object> details = null;

        if (cursor.moveToFirst()) {
            details = new HashMap<>();
            do {
                details.put(cursor.getString(cursor.getColumnIndex(KEY_COLUMN)), cursor.getString(cursor.getColumnIndex(VALUE_COLUMN)));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return details;
    }

    /**
     * Adds one to triedSending for each event in the batch; the send operation calls it after a
     * failed post.
     */
    public synchronized void tryCountAutoIncrease(List<Event> events) {

        if (events == null)
            return;

        try {
            db.beginTransaction();
            db.execSQL("update " + EVENTS_TABLE + " set " + TRIED_SENDING_COLUMN + " = " + TRIED_SENDING_COLUMN + "+1 where " + ID_COLUMN + " in (" + joinEventIds(events) + ")");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Clears the claim on every row, including rows still held by a send in progress.
     * EventLoggingService calls it from its constructor.
     */
    public synchronized void restoreAllSubmittedEvents() {

        try {
            db.beginTransaction();
            db.execSQL("update " + EVENTS_TABLE + " set " + SUBMITTING_COLUMN + " = 0");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

}
