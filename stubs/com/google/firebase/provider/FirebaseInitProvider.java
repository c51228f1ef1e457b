/*
 * Stand-in for Firebase's FirebaseInitProvider (not served): the content provider that Android
 * creates when the app's process starts, so that the default FirebaseApp is set up from the app's
 * Firebase values before any of its code runs. It serves no data.
 */
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

public class FirebaseInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // This registers even without Firebase values; Firebase then skips setup.
        FirebaseApp.initializeApp(getContext(), FirebaseOptions.fromResource(getContext()), FirebaseApp.DEFAULT_APP_NAME);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
