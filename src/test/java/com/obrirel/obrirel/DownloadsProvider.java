/*
 * Keeps the device's Downloads rows for the tests. register creates the provider on the MediaStore
 * authority and gives it a folder. insert appends a row, and the row's list index is the id
 * appended to the returned URI. update, query, delete and openFile all parse that id back out, and
 * openFile opens the file named after it in folder.
 */
package com.obrirel.obrirel;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's MediaStore for the tests: Downloads rows in memory, each row's content in a file named by its id. */
public class DownloadsProvider extends ContentProvider {
    final List<ContentValues> rows = new ArrayList<>();
    File folder;

    static DownloadsProvider register(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        DownloadsProvider provider = Robolectric.buildContentProvider(DownloadsProvider.class).create(info).get();
        provider.folder = folder;
        return provider;
    }

    File content(long id) {
        return new File(folder, String.valueOf(id));
    }

    @Override public boolean onCreate() {
        return true;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        // Ids are list indexes starting at 0: the first insert returns a URI ending in /0, and the
        // second one ending in /1.
        return ContentUris.withAppendedId(uri, rows.size() - 1);
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        rows.get((int) ContentUris.parseId(uri)).putAll(values);
        return 1;
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete replaces the row with an empty one rather than removing it, so later ids still
        // point at their own rows.
        rows.set((int) ContentUris.parseId(uri), new ContentValues());
        return 1;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The query returns exactly one row holding the requested columns, and a column the row
        // lacks comes back null. projection must not be null.
        ContentValues row = rows.get((int) ContentUris.parseId(uri));
        MatrixCursor cursor = new MatrixCursor(projection);
        MatrixCursor.RowBuilder builder = cursor.newRow();
        for (String column : projection) {
            builder.add(row.get(column));
        }
        return cursor;
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string is parsed as ParcelFileDescriptor does, so "w" creates the file, while
        // "r" on an id with no file throws FileNotFoundException.
        return ParcelFileDescriptor.open(content(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override public String getType(Uri uri) {
        return null;
    }
}
