/*
 * Copies a local file into the shared Downloads collection through MediaStore and reports the name
 * the entry ended up with. invoke splits relativePath into sanitized segments. It uses the last
 * segment as the file name and the rest as subfolders under a fixed folder in Downloads. It then
 * inserts a pending entry, streams the file into it, clears the pending flag and deletes the
 * source file. It returns null below Android 10, on an empty path or when the insert yields no
 * URI; a failed copy removes the pending entry and rethrows unchecked.
 */
package app.obrirel.bridge;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.obrirel.obrirel.MainActivity;

import compat.MediaStoreCompat;
import logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class MediaStoreExporter implements Function0 {
   public final MainActivity activity;
   public final String relativePath;
   public final String filePath;
   public final String mimeType;

   public MediaStoreExporter(MainActivity activity, String relativePath, String filePath, String mimeType) {
      this.activity = activity;
      this.relativePath = relativePath;
      this.filePath = filePath;
      this.mimeType = mimeType;
   }

   @Override
   public final Object invoke() {
      try {
         // Writing with the relative_path and is_pending columns needs the Android 10 MediaStore,
         // so older versions get null instead of a result.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
         } else {
            // Split with limit 0 has no limit, so "a//b/c.txt" gives ["a", "", "b", "c.txt"]; the
            // empty piece is dropped by the filter below.
            Iterable parts = StringsKt.split(this.relativePath, new char[]{'/'}, false, 0);
            List rawSegs = new ArrayList<>();
            for (String part : (Iterable<String>) parts) {
               rawSegs.add(MainActivity.sanitizeFileName(part));
            }

            // Keeps only segments that are non-empty after sanitizing, which removes what leading,
            // trailing and doubled slashes produce.
            List segs = new ArrayList<>();
            int size = rawSegs.size();
            int index = 0;
            while (index < size) {
               Object element = rawSegs.get(index);
               index++;
               if (((String) element).length() > 0) {
                  segs.add(element);
               }
            }

            if (segs.isEmpty()) {
               Log.warn("empty relativePath");
               return null;
            } else {
               String fileName = (String) CollectionsKt.last(segs);
               // For segments [a, b, c.txt] the subfolder part is "/a/b"; with a single segment it
               // is empty, so the file lands directly in the fixed folder.
               String subDir = segs.size() > 1 ? "/".concat(String.join("/", segs.subList(0, segs.size() - 1))) : "";
               String relPath = Environment.DIRECTORY_DOWNLOADS + "/Filedock recibidos" + subDir;
               String mime = this.mimeType;
               // A null or blank mimeType falls back to a guess from the file name, then to the
               // generic binary type.
               if (mime == null || StringsKt.isBlank(mime)) {
                  mime = MainActivity.getMimeType(fileName);
                  if (mime == null) {
                     mime = "application/octet-stream";
                  }
               }

               ContentValues cv = new ContentValues();
               cv.put("_display_name", fileName);
               cv.put("mime_type", mime);
               cv.put("relative_path", relPath);
               // The entry is inserted as pending so it stays hidden from other apps while its
               // bytes are still being written.
               cv.put("is_pending", Integer.valueOf(1));
               Uri collection = MediaStoreCompat.collectionUri();
               // A null URI means no entry was created, so there is nothing to clean up before
               // returning null.
               Uri inserted = activity.getContentResolver().insert(collection, cv);
               if (inserted == null) {
                  Log.error("MediaStore.insert returned null");
                  return null;
               } else {
                  File src = new File(this.filePath);
                  try {
                     OutputStream os = activity.getContentResolver().openOutputStream(inserted);
                     if (os == null) {
                        throw new IOException("openOutputStream failed");
                     }

                     try {
                        FileInputStream input = new FileInputStream(src);
                        try {
                           // Copies with a 1 MiB buffer; each stream is closed on both the success
                           // and the failure path, and closeFinally keeps the original exception
                           // when a close also fails.
                           ByteStreamsKt.copyTo(input, os, 1048576);
                        } catch (Throwable e) {
                           try {
                              throw e;
                           } finally {
                              CloseableKt.closeFinally(input, e);
                           }
                        }
                        input.close();
                     } catch (Throwable e) {
                        try {
                           throw e;
                        } finally {
                           CloseableKt.closeFinally(os, e);
                        }
                     }
                     os.close();
                  } catch (Throwable e) {
                     // Remove the pending entry before rethrowing.
                     try {
                        activity.getContentResolver().delete(inserted, null, null);
                     } catch (Exception ignored) {
                     }
                     throw e;
                  }

                  // Publish the entry now that its content is written.
                  cv.clear();
                  // The same values object is reused after clearing, so the update carries only
                  // the pending flag and leaves name, type and path as inserted.
                  cv.put("is_pending", Integer.valueOf(0));
                  activity.getContentResolver().update(inserted, cv, null, null);

                  try {
                     // The source is deleted only once the entry is published; a false return or
                     // an exception here is ignored and the export still counts as done.
                     src.delete();
                  } catch (Exception ignored) {
                  }

                  // Prefers the display name stored for the entry over the requested one, falling
                  // back to fileName when the query gives null.
                  String displayName = activity.queryDisplayName(inserted);
                  return Collections.singletonMap("name", displayName != null ? displayName : fileName);
               }
            }
         }
      } catch (Throwable failure) {
         // Lets checked exceptions such as IOException leave invoke, whose signature declares
         // none.
         throw rethrowUnchecked(failure);
      }
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
