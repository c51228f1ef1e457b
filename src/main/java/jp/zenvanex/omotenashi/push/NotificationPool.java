/*
 * Keeps scheduled local notifications as rows of one SQLite table, opened through
 * NotificationPoolOpenHelper either as a file or in memory depending on a manifest flag read once
 * at construction. add turns its arguments into a PushLocalDataModel with a fresh random scheduled
 * id, deletes rows carrying the same label, inserts the new row and then purges rows whose time
 * has passed. Rows are read back through NotificationPoolIterator, which rebuilds each model from
 * the table's columns. When a row cannot be parsed, recreateDB swaps in a fresh helper so the pool
 * carries on from an empty table.
 */
package jp.zenvanex.omotenashi.push;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;

import jp.zenvanex.omotenashi.core.OmoteLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPool {
    private static final String KEY_LOCAL_NOTIFICATION_PERSISTENT =
            "OMOTENASHI_LOCAL_NOTIFICATION_PERSISTENT";

    /**
     * recreateDB replaces this helper, so every method asks the current helper for its database on
     * each call instead of keeping one.
     */
    @NonNull private Context _context;
    @NonNull private NotificationPoolOpenHelper _helper;
    /**
     * Computed once per pool and written as the expire value of every inserted row; see
     * getMaxCalendarMilliseconds.
     */
    private final long _defaultExpireDateMilliSecond;
    private final boolean _isPersistent;

    /**
     * _isPersistent must be known before the helper is built, because it chooses between the named
     * database file and an unnamed in-memory database.
     */
    NotificationPool(@NonNull Context context) {
        _isPersistent = isPersistent(context);
        _helper = new NotificationPoolOpenHelper(context, _isPersistent);
        _context = context;

        _defaultExpireDateMilliSecond = getMaxCalendarMilliseconds();
    }

    /**
     * Reads a boolean from the application's manifest meta-data. A missing key, or no meta-data at
     * all, reads as false, which means in-memory. If the package cannot be found, this returns
     * true.
     */
    public static boolean isPersistent(@NonNull Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean(KEY_LOCAL_NOTIFICATION_PERSISTENT);
        } catch (PackageManager.NameNotFoundException e) {
            OmoteLog.printStackTrace(e);
            return true;  // should not be here
        }
    }

    /**
     * Drops everything stored. A persistent pool deletes the database file; an in-memory pool
     * empties the table. Either way the new helper opens an empty database on next use, since a
     * file-backed helper creates the table again in onCreate and a helper with no name opens its
     * own new in-memory database.
     */
    void recreateDB() {
        if (_isPersistent) {
            _context.deleteDatabase(_helper.getDatabaseName());
        } else {
            removeAllNotification();
        }
        _helper = new NotificationPoolOpenHelper(_context, _isPersistent);
    }

    /**
     * Returns null only when the model cannot be built. Each call draws a new random UUID as the
     * scheduled id, so adding the same label twice gives two different scheduled ids, and the
     * second row replaces the first.
     */
    public PushLocalDataModel add(@Nullable String title,
                                  @NonNull String message,
                                  @NonNull Calendar when,
                                  @NonNull String id,
                                  @NonNull LocalNotificationPriority priority,
                                  int notificationId,
                                  @Nullable String imagePath,
                                  @NonNull String extra) {
        PushLocalDataModel model = getPushLocalDataModelFromData(
                title,
                message,
                when,
                id,
                priority,
                notificationId,
                imagePath,
                extra,
                UUID.randomUUID().toString()
        );

        if (model == null) {
            return null;
        }

        // Rows are matched by label, which is the id argument. If the lookup meets a broken row it
        // recreates the database and returns false, so there is nothing left to remove.
        if (isExistSameScheduleIdInDB(id)) {
            removeNotificationFromDB(id);
        }

        addPushLocalDataModelToDB(model);

        OmoteLog.d(model.getJsonData().toString());

        // Purging runs after the insert, so a model whose time is already before now is inserted
        // and at once deleted again, yet is still returned to the caller.
        removePassedNotificationFromDB();
        return model;
    }

    /**
     * Logs rows in table order and stops at the first row that fails to parse, so rows after it
     * are not logged.
     */
    void printAllDB() {
        OmoteLog.d("Print All Notification DB");
        Iterator<PushLocalDataModel> iterator = new NotificationPoolIterator();
        while (iterator.hasNext()) {
            PushLocalDataModel model = iterator.next();
            if (model == null) {
                break;
            }
            OmoteLog.d(model.getJsonData().toString());
        }
    }

    /**
     * Builds the model from a JSON object whose keys mirror the table columns, with the time kept
     * both as formatted text and as epoch milliseconds. JSONObject.put with a null value removes
     * the key, so a null title or image path leaves that key absent instead of storing null. Any
     * JSONException yields null.
     */
    @Nullable
    private PushLocalDataModel getPushLocalDataModelFromData(
            @Nullable String title,
            @NonNull String message,
            @NonNull Calendar when,
            @NonNull String id,
            @NonNull LocalNotificationPriority priority,
            int notificationId,
            @Nullable String imagePath,
            @NonNull String extra,
            @NonNull String scheduledId
    ) {
        JSONObject data = new JSONObject();
        try {
            data.put("LOCAL_DATA_KEY_LABEL", id);
            data.put("LOCAL_DATA_KEY_SCHEDULED_AT",
                    UtilDataModelHelper.getFormattedDate(when));
            data.put("LOCAL_DATA_KEY_SCHEDULED_ID", scheduledId);
            data.put("LOCAL_DATA_KEY_TITLE", title);
            data.put("LOCAL_DATA_KEY_MESSAGE", message);
            data.put("LOCAL_DATA_KEY_NOTIFICATION_ID", notificationId);
            data.put("LOCAL_DATA_KEY_IMAGE_PATH", imagePath);
            data.put("LOCAL_DATA_KEY_EXTRA", extra);
            data.put("LOCAL_DATA_KEY_PRIORITY", priority.getPriorityValue());
            data.put("LOCAL_DATA_KEY_WHEN", when.getTimeInMillis());
            return new PushLocalDataModel(data);
        } catch (JSONException e) {
            OmoteLog.e("Invalid Parameter");
            return null;
        }
    }

    /**
     * Reads the row at the cursor's current position and passes the values back through
     * getPushLocalDataModelFromData with the stored scheduled id, so a row read back keeps its
     * original scheduled id instead of getting a new UUID. getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is missing, and that becomes null, which
     * isExistSameScheduleIdInDB treats as a broken database.
     */
    @Nullable
    private PushLocalDataModel getPushLocalDataModelFromCursor(@NonNull Cursor cursor) {
        try {
            String title = cursor.getString(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_TITLE));
            String message = cursor.getString(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_MESSAGE));
            long when = cursor.getLong(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_WHEN));
            Calendar whenCalendar = Calendar.getInstance();
            whenCalendar.setTimeInMillis(when);

            long expire = cursor.getLong(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_EXPIRE));
            Calendar expireCalendar = Calendar.getInstance();
            expireCalendar.setTimeInMillis(expire);

            String id = cursor.getString(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_LABEL));
            int priority = cursor.getInt(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_PRIORITY));
            LocalNotificationPriority priorityValue;
            int notificationId = cursor.getInt(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_NOTIFICATION_ID));
            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_IMAGE_PATH));
            String extra = cursor.getString(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_EXTRA));
            String scheduledId = cursor.getString(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_SCHEDULED_ID));

            // The stored integer was written from getPriorityValue, so this mapping and
            // getPriorityValue must stay inverse for a row to read back with its priority.
            priorityValue = LocalNotificationPriority.PRIORITY_FROM_VALUE(priority);

            return getPushLocalDataModelFromData(
                    title,
                    message,
                    whenCalendar,
                    id,
                    priorityValue,
                    notificationId,
                    imagePath,
                    extra,
                    scheduledId
            );
        } catch (IllegalArgumentException e) {
            OmoteLog.e("cursor may be broken");
            OmoteLog.printStackTrace(e);
            return null;
        }
    }

    /**
     * Returns a far-future instant in the largest year the calendar allows, used as the default
     * expiry. Month, date, hour and second are first reset to their lowest values, so each later
     * getActualMaximum call reads against a date already placed in the target year and month.
     * Minutes and milliseconds keep their current values.
     */
    private long getMaxCalendarMilliseconds() {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.SECOND, 0);

        calendar.set(Calendar.YEAR, calendar.getMaximum(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar.getActualMaximum(Calendar.MONTH));
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        calendar.set(Calendar.HOUR, calendar.getActualMaximum(Calendar.HOUR));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));

        return calendar.getTimeInMillis();
    }

    /**
     * Fills each column from the model and also stores the full JSON text. The schema marks
     * scheduled_at, schedule_id, message_text, label_id, extra_text and json as not null, so a
     * null in any of them makes the insert fail.
     */
    private void addPushLocalDataModelToDB(@NonNull PushLocalDataModel model) {
        ContentValues values = new ContentValues();
        values.put(NotificationPoolOpenHelper.KEY_LABEL, model.getId());
        values.put(NotificationPoolOpenHelper.KEY_SCHEDULED_AT,
                UtilDataModelHelper.getFormattedDate(model.getScheduledAt()));
        values.put(NotificationPoolOpenHelper.KEY_SCHEDULED_ID, model.getScheduledId());
        values.put(NotificationPoolOpenHelper.KEY_TITLE, model.getTitle());
        values.put(NotificationPoolOpenHelper.KEY_MESSAGE, model.getMessage());
        values.put(NotificationPoolOpenHelper.KEY_NOTIFICATION_ID, model.getNotificationId());
        values.put(NotificationPoolOpenHelper.KEY_IMAGE_PATH, model.getImagePath());
        values.put(NotificationPoolOpenHelper.KEY_EXTRA, model.getExtraString());
        values.put(NotificationPoolOpenHelper.KEY_PRIORITY,
                model.getLocalNotificationPriority().getPriorityValue());

        values.put(NotificationPoolOpenHelper.KEY_WHEN, model.getTimeInMillis());

        values.put(NotificationPoolOpenHelper.KEY_EXPIRE, _defaultExpireDateMilliSecond);

        values.put(NotificationPoolOpenHelper.KEY_JSON, model.getJsonData().toString());

        SQLiteDatabase db = _helper.getWritableDatabase();
        db.insert(NotificationPoolOpenHelper.TABLE_NAME, null, values);
    }

    /**
     * Matches on the label column, not the scheduled-id column. Returns true only when at least
     * one row exists and the first one parses; if the first row fails to parse, the database is
     * recreated and the result is false. Only the first matching row is inspected.
     */
    private boolean isExistSameScheduleIdInDB(@NonNull String id) {
        try (SQLiteDatabase db = _helper.getReadableDatabase()) {
            try (Cursor cursor = db.query(
                    NotificationPoolOpenHelper.TABLE_NAME,
                    null,
                    NotificationPoolOpenHelper.KEY_LABEL + " = ?",
                    new String[] { id },
                    null,
                    null,
                    null
            )) {
                if (cursor.getCount() <= 0) {
                    // Not Found.
                    return false;
                }

                if (cursor.moveToFirst() == false) {
                    OmoteLog.e("failed cursor.moveToFirst().");
                    return false;
                }

                PushLocalDataModel model = getPushLocalDataModelFromCursor(cursor);
                if (model == null) {
                    OmoteLog.e("db may be broken.");
                    recreateDB();
                    return false;
                }
                OmoteLog.d(model.getJsonData().toString());
            }
            return true;
        }
    }

    void removeSameNotification(@NonNull PushLocalDataModel model) {
        removeNotificationFromDB(model.getId());
    }

    /**
     * Looks up the primary key of every row with this label and deletes each row by that key while
     * walking the cursor. If the id column is missing, the database is recreated and the loop
     * ends, since the recreated database holds no rows.
     */
    void removeNotificationFromDB(@NonNull String id) {
        try (SQLiteDatabase db = _helper.getReadableDatabase()) {
            try (Cursor cursor = db.query(
                    NotificationPoolOpenHelper.TABLE_NAME,
                    new String[] {
                            NotificationPoolOpenHelper.KEY_DB_ID,
                            NotificationPoolOpenHelper.KEY_LABEL
                    },
                    NotificationPoolOpenHelper.KEY_LABEL + " = ?",
                    new String[] { id },
                    null,
                    null,
                    null
            )) {
                // moveToFirst is false for an empty result, so no delete runs.
                if (cursor.moveToFirst() == false) {
                    // No item.
                    return;
                }

                do {
                    try {
                        long itemDbId = cursor.getLong(
                                cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_DB_ID));
                        db.delete(NotificationPoolOpenHelper.TABLE_NAME,
                                NotificationPoolOpenHelper.KEY_DB_ID + " = ?",
                                new String[] { String.valueOf(itemDbId) });
                    } catch (IllegalArgumentException e) {
                        OmoteLog.e("fatal error in database");
                        recreateDB();
                        return;
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Deletes every row but keeps the table and the database.
     */
    void removeAllNotification() {
        SQLiteDatabase db = _helper.getWritableDatabase();
        db.delete(NotificationPoolOpenHelper.TABLE_NAME, null, null);
    }

    /**
     * Passed rows are removed first, then every row sharing the model's label. A null model only
     * purges passed rows.
     */
    void removePassedAndSameNotificationFromDB(@Nullable PushLocalDataModel model) {
        removePassedNotificationFromDB();
        if (model != null) {
            removeNotificationFromDB(model.getId());
        }
    }

    /**
     * Deletes every row whose time_in_millis is before now. The bound string compares as a number
     * because the column has integer affinity. The test is strict: a row due at 1000 ms is removed
     * once the clock reads 1001 ms, but a row due exactly now stays.
     */
    private void removePassedNotificationFromDB() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        try (SQLiteDatabase db = _helper.getWritableDatabase()) {
            try (Cursor cursor = db.query(
                    NotificationPoolOpenHelper.TABLE_NAME,
                    new String[] {
                            NotificationPoolOpenHelper.KEY_DB_ID,
                            NotificationPoolOpenHelper.KEY_WHEN,
                            NotificationPoolOpenHelper.KEY_MESSAGE
                    },
                    NotificationPoolOpenHelper.KEY_WHEN + " < ?",
                    new String[] { Long.toString(currentTime) },
                    null,
                    null,
                    null
            )) {
                if (cursor.moveToFirst() == false) {
                    // No item.
                    return;
                }

                do {
                    try {
                        long dbId = cursor.getLong(
                                cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_DB_ID));
                        long when = cursor.getLong(
                                cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_WHEN));
                        Calendar whenCalendar = Calendar.getInstance();
                        whenCalendar.setTimeInMillis(when);
                        String message = cursor.getString(
                                cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_MESSAGE));
                        // Each removed row is logged with its id, formatted time and message
                        // before it is deleted.
                        OmoteLog.d("remove passed push data : id : "
                                + dbId
                                + " : "
                                + UtilDataModelHelper.getFormattedDate(whenCalendar)
                                + " : "
                                + message
                        );
                        db.delete(NotificationPoolOpenHelper.TABLE_NAME,
                                NotificationPoolOpenHelper.KEY_DB_ID + " = ?",
                                new String[] { String.valueOf(dbId) });
                    } catch (IllegalArgumentException e) {
                        OmoteLog.e("fatal error in database");
                        recreateDB();
                        return;
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Walks every row in insertion order. The cursor is closed once hasNext reports the end, so
     * only a caller that stops early leaves it open. next() can return null for a row that fails
     * to parse.
     */
    private class NotificationPoolIterator implements Iterator<PushLocalDataModel> {
        @NonNull
        private Cursor _cursor;

        /**
         * On an empty table moveToFirst leaves the position at 0, so hasNext sees count 0 against
         * position 0, returns false and closes the cursor at once.
         */
        NotificationPoolIterator() {
            SQLiteDatabase db = _helper.getReadableDatabase();
            _cursor = db.query(NotificationPoolOpenHelper.TABLE_NAME, null, null, null, null, null, null, null);
            _cursor.moveToFirst();
        }

        @Override
        public boolean hasNext() {
            // After next has stepped past the last row, the position equals the count. With two
            // rows, positions 0 and 1 give true and position 2 gives false.
            boolean hasNext = _cursor.getCount() > _cursor.getPosition();
            if (!hasNext) {
                _cursor.close();
            }
            return hasNext;
        }

        @Override
        public PushLocalDataModel next() {
            // Parsing happens before the cursor advances, so a row that fails to parse still moves
            // the cursor on, and the next call reads the following row.
            PushLocalDataModel model = getPushLocalDataModelFromCursor(_cursor);
            _cursor.moveToNext();

            return model;
        }
    }

    /**
     * Each call queries the table again and returns a fresh iterator with its own cursor.
     */
    Iterator<PushLocalDataModel> getNotificationObjectListIterator() {
        return new NotificationPoolIterator();
    }
}
