/*
 * Keeps requests as rows of a SQLite table and returns them oldest first, through one lazily
 * created instance. enqueue inserts a RetryData row, and dequeue reads the lowest id and then
 * deletes that row. count and toString only read the table. enqueue and dequeue are synchronized
 * on the instance, so a fetch and its delete never interleave with another enqueue or dequeue.
 */
package jp.zenvanex.omotenashi.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接続に失敗したリクエストを保存しておくキュー。
 * 接続成功時に自動的にリクエストを再送する際などに使用します。
 *
 */
class RetryQueue {
    public static final int MAX_RETRY_COUNT = 5;

    private static final String TABLE_NAME = "requests";
    private static final String COLUMN_NAME_ID = "id";
    private static final String COLUMN_NAME_URL = "url";
    private static final String COLUMN_NAME_EVENT_DATE = "event_date";
    private static final String COLUMN_NAME_BODY = "body";
    private static final String COLUMN_NAME_COUNT = "count";

    @NonNull
    private final RetryQueueOpenHelper mHelper;

    private RetryQueue() {
        // The helper opens the database only on the first getWritableDatabase or
        // getReadableDatabase call.
        mHelper = new RetryQueueOpenHelper();
    }

    @NonNull
    public static RetryQueue getInstance() {
        // The Holder class is initialized on the first call, so the queue and its helper are
        // created then, once per class loader.
        return RetryQueue.Holder.sInstance;
    }

    /**
     * リクエストをキューに追加します。
     *
     * @param request 追加するリクエスト
     */
    public synchronized void enqueue(@NonNull RetryData request) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_URL, request.getUrl());
        values.put(COLUMN_NAME_EVENT_DATE, request.getEventDate());
        values.put(COLUMN_NAME_BODY, request.getBody());
        values.put(COLUMN_NAME_COUNT, request.getCount());

        // The id column is left out so the AUTOINCREMENT key assigns it; insert returns -1 on
        // failure, and that value is not checked here.
        mHelper.getWritableDatabase().insert(TABLE_NAME, null, values);

        // toString reads the whole table, so each enqueue does a full scan for this log line.
        OmoteLog.d("Retry Queue enqueued. %s", toString());
    }

    /**
     * 一番早くキューに追加したリクエストを返し、キューから削除します。
     *
     * @return 一番早くキューに追加したリクエスト
     */
    @Nullable
    public synchronized RetryData dequeue() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // An empty table returns null before any row is queried.
        if (count() <= 0) {
            return null;
        }

        // The fetch and the delete run under the same lock, so two dequeue calls cannot return the
        // same row.
        RetryData fetched = fetchOldest(db);
        if (fetched != null) {
            delete(db, fetched.getId());
        }

        return fetched;
    }

    @Override
    public String toString() {
        JSONArray result = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = mHelper
                    .getReadableDatabase()
                    .query(TABLE_NAME, null, null, null, null, null, null);

            JSONObject current;
            while (cursor.moveToNext()) {
                current = new JSONObject();
                current.put("id", cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID)));
                current.put("url", cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL)));
                current.put("event_date",
                        cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_EVENT_DATE)));
                current.put("body", cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BODY)));
                current.put("count", cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COUNT)));
                result.put(current);
            }

            // Pretty-printed with an indent of 4, one object per stored row.
            return result.toString(4);

        } catch (JSONException ignored) {
            // A failed JSON put ends the dump with this text instead of a partial array.
            return "Invalid Value";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 保持しているリクエスト数を返します。
     *
     * @return 保持しているリクエスト数
     */
    public long count() {
        long result;

        // count(*) always yields exactly one row, which moveToLast positions on.
        String query = String.format("select count(*) from %s", TABLE_NAME);
        Cursor cursor = null;
        try {
            cursor = mHelper.getReadableDatabase().rawQuery(query, null);
            cursor.moveToLast();
            result = cursor.getLong(0);

            return result;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 最初にキューに追加されたリクエストを取得する
    @Nullable
    private RetryData fetchOldest(@NonNull SQLiteDatabase db) {

        Cursor cursor = null;
        try {
            // Ascending id with a limit of "1" selects the earliest insert, because AUTOINCREMENT
            // ids only grow and are not reused.
            String orderBy = COLUMN_NAME_ID + " asc";
            cursor = db.query(TABLE_NAME, null, null, null, null, null, orderBy, "1");
            if (!cursor.moveToFirst()) {
                return null;
            }

            long id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
            String url = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL));
            String eventDate = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EVENT_DATE));
            String requestBody = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BODY));
            int count = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COUNT));

            return new RetryData(id, url, eventDate, requestBody, count);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 指定したIdに該当するデータを削除します
    private void delete(@NonNull SQLiteDatabase db, long id) {

        // The id is passed as a bound argument rather than joined into the SQL.
        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(id) };

        db.delete(TABLE_NAME, selection, selectionArgs);
    }

    // 遅延初期化によるシングルトン保持クラス
    private static class Holder {
        private static final RetryQueue sInstance = new RetryQueue();
    }
}
