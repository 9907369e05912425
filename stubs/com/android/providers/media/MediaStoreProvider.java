// Stand-in for the device's media store (the "media" authority) for running the app under
// Robolectric: audio rows in SQLite, taking what an app that targets SDK 28 with storage permission
// may send (a _data path, any audio MIME type). Robolectric's own provider refuses both.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // With null as the database name, the rows live in memory and last only as long as this
        // provider, unlike the device's media store, which keeps them on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _data TEXT,"
                        + " _display_name TEXT, duration INTEGER, is_music INTEGER, mime_type TEXT, artist TEXT, album TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    // A uri ending in a row id narrows the selection to that row.
    private static String where(Uri uri, String selection) {
        if (!TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        String id = uri.getLastPathSegment();
        if (!TextUtils.isDigitsOnly(id)) {
            return selectionArgs;
        }
        String[] all = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        all[all.length - 1] = id;
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query("audio", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!values.containsKey("_display_name") && values.containsKey("_data")) {
            values.put("_display_name", new File(values.getAsString("_data")).getName());
        }
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert("audio", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update("audio", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("audio", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every uri, whereas the device's media provider reports a MIME
        // type for its media uris.
        return null;
    }
}
