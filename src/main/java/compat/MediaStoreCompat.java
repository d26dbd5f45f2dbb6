/*
 * Gives callers one place to get the MediaStore Downloads collection URI, a constant that exists
 * only from API 29.
 */
package compat;

import android.net.Uri;
import android.provider.MediaStore;

/** The MediaStore collection that exported files go into. */
public final class MediaStoreCompat {
    private MediaStoreCompat() {
    }

    /** MediaStore's Downloads on external storage (API 29+). */
    public static Uri collectionUri() {
        return MediaStore.Downloads.EXTERNAL_CONTENT_URI;
    }
}
