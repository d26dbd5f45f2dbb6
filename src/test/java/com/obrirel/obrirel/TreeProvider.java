/*
 * Serves a real folder as a DocumentsContract tree, so the picker and publish code run against
 * files a test can inspect. register builds the provider under the fixed test authority and sets
 * base, the root every document id resolves against. tree builds the uri a picker would return.
 * query answers both single-document and children uris, and openFile opens the underlying file.
 * call implements createDocument and deleteDocument, while insert, update and delete are refused.
 */
package com.obrirel.obrirel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import org.robolectric.Robolectric;

/**
 * The device's storage for the tests: a document tree over a real folder, served on DocumentsContract's
 * uris and calls; a document's id is its path below the folder.
 */
public class TreeProvider extends ContentProvider {
    static final String AUTHORITY = "com.obrirel.test.documents";
    /**
     * Set only by register, after onCreate has already run.
     */
    File base;

    static TreeProvider register(File base) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        // create(info) registers the provider with Robolectric under info.authority, so resolver
        // calls on that authority reach this instance.
        TreeProvider provider = Robolectric.buildContentProvider(TreeProvider.class).create(info).get();
        provider.base = base;
        return provider;
    }

    static Uri tree(String documentId) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, documentId);
    }

    /**
     * The uri must carry a document part. DocumentsContract.getDocumentId throws
     * IllegalArgumentException for a bare tree uri.
     */
    private File file(Uri uri) {
        return new File(base, DocumentsContract.getDocumentId(uri));
    }

    @Override public boolean onCreate() {
        return true;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Columns follow the caller's projection. MatrixCursor silently drops added values whose
        // column is not in it.
        MatrixCursor cursor = new MatrixCursor(projection);
        String documentId = DocumentsContract.getDocumentId(uri);
        // A children uri ends in /children. Any other uri is answered with the one row for the
        // document itself.
        if (!uri.getPath().endsWith("/children")) {
            addRow(cursor, documentId);
            return cursor;
        }
        String[] names = new File(base, documentId).list();
        // list() order depends on the file system, so names are sorted to give callers a stable
        // order.
        Arrays.sort(names);
        for (String name : names) {
            // A child id is the parent id plus "/" plus the name, e.g. Proyecto/fotos, so it stays
            // a path below base.
            addRow(cursor, documentId + "/" + name);
        }
        return cursor;
    }

    private void addRow(MatrixCursor cursor, String documentId) {
        File file = new File(base, documentId);
        cursor.newRow()
            .add(Document.COLUMN_DOCUMENT_ID, documentId)
            .add(Document.COLUMN_DISPLAY_NAME, file.getName())
            .add(Document.COLUMN_MIME_TYPE, mimeType(file))
            .add(Document.COLUMN_SIZE, file.length());
    }

    /**
     * MIME_TYPE_DIR is how callers tell folders from files. A file's type comes from its
     * extension, and an extension with no mapping gives null.
     */
    private static String mimeType(File file) {
        return file.isDirectory() ? Document.MIME_TYPE_DIR
            : MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
    }

    @Override public String getType(Uri uri) {
        return mimeType(file(uri));
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns "r", "w", "rw" and similar into open flags. The descriptor then reads or
        // writes the real file under base.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /** createDocument and deleteDocument; like a device's provider, a name that is taken gets " (1)", " (2)", ... */
    @Override public Bundle call(String method, String arg, Bundle extras) {
        // Bundle.getParcelable with a class argument exists only from API 33, so this needs a
        // runtime at that level or above.
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI, Uri.class);
        // DocumentsContract.deleteDocument arrives as "android:deleteDocument". Every other method
        // is handled as createDocument. Deletion answers with an empty Bundle whether or not the
        // file was there.
        if (method.equals("android:deleteDocument")) {
            file(uri).delete();
            return new Bundle();
        }
        // The new id is the parent id, a slash and the requested display name, e.g. Recibidos/a
        // plus b gives Recibidos/a/b.
        String documentId = DocumentsContract.getDocumentId(uri) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
        String name = documentId;
        // If Recibidos/c.txt exists, the loop tries "Recibidos/c.txt (1)", then "(2)", and so on
        // until one is free. The suffix goes after the extension.
        for (int index = 1; new File(base, name).exists(); index++) {
            name = documentId + " (" + index + ")";
        }
        File created = new File(base, name);
        try {
            // The requested MIME type picks a directory or an empty file. If creation fails, made
            // is false and the answer's EXTRA_URI is null.
            boolean made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                ? created.mkdir() : created.createNewFile();
            Bundle out = new Bundle();
            // The new document's uri keeps the caller's tree and uses the possibly suffixed id.
            out.putParcelable(DocumentsContract.EXTRA_URI, made ? DocumentsContract.buildDocumentUriUsingTree(uri, name) : null);
            return out;
        } catch (IOException e) {
            // call cannot throw checked exceptions, so an IOException from createNewFile is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
