/*
 * Defines the single notification table and the column names NotificationPool uses in its queries.
 * It opens the table either in the file notification.db or, when the name passed up is null, in an
 * in-memory database that lasts only while this helper's connection is open.
 */
package jp.zenvanex.omotenashi.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

class NotificationPoolOpenHelper extends SQLiteOpenHelper {
    static final String DB_NAME = "notification.db";
    private static final int DB_VERSION = 1;

    /**
     * Column names are plain strings shared with NotificationPool's queries. Renaming one changes
     * both the schema and every lookup, but an existing file-backed database keeps its old
     * columns, because onCreate runs only when the file is new.
     */
    static String TABLE_NAME="notification";
    static String KEY_DB_ID = "id";

    static String KEY_SCHEDULED_AT = "schedule_at";
    static String KEY_SCHEDULED_ID = "schedule_id";
    static String KEY_TITLE = "message_title";
    static String KEY_MESSAGE = "message_text";
    static String KEY_WHEN = "time_in_millis";
    static String KEY_EXPIRE = "expires_at";
    static String KEY_LABEL = "label_id";
    static String KEY_PRIORITY = "priority";
    static String KEY_NOTIFICATION_ID = "notification_id";

    static String KEY_IMAGE_PATH = "image_path";
    static String KEY_EXTRA = "extra_text";

    static String KEY_JSON = "json";

    NotificationPoolOpenHelper(@NonNull Context context, boolean isPersistent) {
        super(context, isPersistent ? DB_NAME : null, null, DB_VERSION);
    }

    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {
        // title and image_path are the only text columns allowed to be null, matching the nullable
        // model fields. id is an autoincrement key that NotificationPool uses to delete single
        // rows.
        String sql = "create table " + TABLE_NAME + " ( "
                + KEY_DB_ID + " integer not null primary key autoincrement, "
                + KEY_SCHEDULED_AT + " text not null, "
                + KEY_SCHEDULED_ID + " text not null, "
                + KEY_TITLE + " text, "
                + KEY_MESSAGE + " text not null, "
                + KEY_WHEN + " integer not null default 0, "
                + KEY_EXPIRE + " integer not null default 0, "
                + KEY_LABEL + " text not null, "
                + KEY_PRIORITY + " integer not null default 0, "
                + KEY_NOTIFICATION_ID + " integer not null default 0, "
                + KEY_IMAGE_PATH + " text, "
                + KEY_EXTRA + " text not null, "
                + KEY_JSON + " text not null"
                + ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
