/*
 * Creates the requests table that backs RetryQueue. The database name is null, so SQLiteOpenHelper
 * keeps it in memory and its rows last only as long as the process.
 */
package jp.zenvanex.omotenashi.core;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RetryQueueOpenHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;

    public RetryQueueOpenHelper() {
        super(Component.getInstance().getContext(), null, null, DB_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column names match the constants in RetryQueue; count defaults to 0 and url must be
        // non-null.
        String sqlCreate = "create table requests ( "
                + "id integer not null primary key autoincrement, "
                + "url text not null, "
                + "event_date text, "
                + "body text, "
                + "count integer not null default 0"
                + ");";

        db.execSQL(sqlCreate);
    }

    /**
     * The schema is at version 1, and upgrades change nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
