/*
 * Copies a local file into a folder tree the user granted through the Storage Access Framework,
 * creating subfolders as needed, and reports the resulting document name. invoke turns
 * relativePath into sanitized non-empty segments. It walks the tree one segment at a time, reusing
 * a child directory with that exact name or creating one. It then creates the file document in the
 * last directory and streams the source into it. Null comes back for an empty path or a failed
 * create; a failed copy deletes the partial document and rethrows unchecked.
 */
package app.obrirel.bridge;

import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.obrirel.obrirel.MainActivity;

import logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class SafFileExporter implements Function0 {
   public final MainActivity activity;
   public final String treeUri;
   public final String relativePath;
   public final String filePath;
   public final String mimeType;

   public SafFileExporter(MainActivity activity, String treeUri, String relativePath, String filePath, String mimeType) {
      this.activity = activity;
      this.treeUri = treeUri;
      this.relativePath = relativePath;
      this.filePath = filePath;
      this.mimeType = mimeType;
   }

   @Override
   public final Object invoke() {
      try {
         Uri treeUri = Uri.parse(this.treeUri);
         // Split has no limit, and the empty pieces from leading, trailing or doubled slashes are
         // dropped after sanitizing, so "/docs//x.pdf" yields [docs, x.pdf] when sanitizing leaves
         // those names as they are.
         Iterable parts = StringsKt.split(this.relativePath, new char[]{'/'}, false, 0);
         List rawSegs = new ArrayList<>();
         for (String part : (Iterable<String>) parts) {
            rawSegs.add(MainActivity.sanitizeFileName(part));
         }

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
         }

         // parentDocId starts at the tree root and moves down one level for each directory
         // segment.
         String parentDocId = DocumentsContract.getTreeDocumentId(treeUri);

         // Find or create every intermediate directory below the picked tree.
         int dirCount = segs.size() - 1;
         // Every segment but the last is a directory, so for [a, b, f.txt] the loop runs twice,
         // for a and then for b.
         for (int i = 0; i < dirCount; i++) {
            String want = (String) segs.get(i);
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentDocId);
            String[] projection = new String[]{"document_id", "_display_name", "mime_type"};
            // Lists the current directory's children with only id, name and type; a null cursor
            // counts as no children and leads to creating the directory.
            Cursor cursor = activity.getContentResolver().query(childrenUri, projection, null, null, null);
            Pair found = null;
            if (cursor != null) {
               try {
                  while (cursor.moveToNext()) {
                     String id = MainActivity.readString(cursor, 0);
                     // Rows without an id cannot be followed and are skipped.
                     if (id == null) {
                        continue;
                     }
                     String childName = MainActivity.readString(cursor, 1);
                     String childMime = MainActivity.readString(cursor, 2);
                     // Matching is exact and case-sensitive, and the first child with the wanted
                     // name is taken.
                     if (Objects.equals(childName, want)) {
                        found = new Pair(id, Objects.equals(childMime, "vnd.android.document/directory"));
                        break;
                     }
                  }
               } catch (Throwable e) {
                  try {
                     throw e;
                  } finally {
                     CloseableKt.closeFinally(cursor, e);
                  }
               }
               cursor.close();
            }

            // A same-named child that is not a directory is not reused; a new directory with that
            // name is requested beside it.
            if (found != null && (Boolean) found.getSecond()) {
               parentDocId = (String) found.getFirst();
            } else {
               Uri parent = DocumentsContract.buildDocumentUriUsingTree(treeUri, parentDocId);
               Uri created = DocumentsContract.createDocument(activity.getContentResolver(), parent, "vnd.android.document/directory", want);
               // Returns null if a directory cannot be created; directories made at earlier levels
               // are kept.
               if (created == null) {
                  Log.error("createDocument(dir) failed: " + want);
                  return null;
               }

               parentDocId = DocumentsContract.getDocumentId(created);
            }
         }

         String fileName = (String) CollectionsKt.last(segs);
         String mime = this.mimeType;
         // A null or blank mimeType is guessed from the file name, falling back to the generic
         // binary type.
         if (mime == null || StringsKt.isBlank(mime)) {
            mime = MainActivity.getMimeType(fileName);
            if (mime == null) {
               mime = "application/octet-stream";
            }
         }

         Uri parentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, parentDocId);
         // A new document is requested even if a file of that name already exists, and from here
         // on the returned URI is used rather than the name.
         Uri finalUri = DocumentsContract.createDocument(activity.getContentResolver(), parentUri, mime, fileName);
         if (finalUri == null) {
            Log.error("createDocument(file) failed: " + fileName);
            return null;
         }

         File src = new File(this.filePath);
         try {
            OutputStream os = activity.getContentResolver().openOutputStream(finalUri);
            if (os == null) {
               throw new IOException("openOutputStream failed");
            }

            try {
               FileInputStream input = new FileInputStream(src);
               try {
                  // Copies with a 1 MiB buffer, closing the input and output streams on both
                  // success and failure.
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
            // Remove the partially written document before rethrowing.
            try {
               DocumentsContract.deleteDocument(activity.getContentResolver(), finalUri);
            } catch (Exception ignored) {
            }
            throw e;
         }

         try {
            // Removes the source only after the copy has finished; the result of delete is
            // ignored.
            src.delete();
         } catch (Exception ignored) {
         }

         // Reports the display name stored for the document, or fileName when the query returns
         // null.
         String displayName = activity.queryDisplayName(finalUri);
         return Collections.singletonMap("name", displayName != null ? displayName : fileName);
      } catch (Throwable failure) {
         // Rethrows checked exceptions from the resolver and the streams without declaring them.
         throw rethrowUnchecked(failure);
      }
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
