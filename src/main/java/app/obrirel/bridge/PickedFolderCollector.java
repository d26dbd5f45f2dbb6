/*
 * Copies a folder picked through the Storage Access Framework into a fresh cache directory and
 * returns its name with a list of entry maps for the copied items. copyDocumentTree walks the tree
 * and fills entries. When it reports that nothing was found, a single directory entry for the
 * staging root with size 0 stands in for the empty folder.
 */
package app.obrirel.bridge;

import android.net.Uri;
import android.provider.DocumentsContract;

import com.obrirel.obrirel.MainActivity;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

import java.io.File;
import java.util.ArrayList;

public final class PickedFolderCollector implements Function0 {
   public final MainActivity activity;
   public final Uri treeUri;

   public PickedFolderCollector(MainActivity activity, Uri treeUri) {
      this.activity = activity;
      this.treeUri = treeUri;
   }

   @Override
   public final Object invoke() {
      Uri tree = this.treeUri;
      String rootDocId = DocumentsContract.getTreeDocumentId(tree);
      Uri rootUri = DocumentsContract.buildDocumentUriUsingTree(tree, rootDocId);
      String rawName = activity.queryDisplayName(rootUri);
      // Without a display name the root gets a fixed fallback name, which is sanitized like any
      // other.
      String rootName = MainActivity.sanitizeFileName(rawName == null ? "Carpeta" : rawName);
      // The millisecond timestamp prefix keeps repeated picks of a same-named folder in separate
      // staging directories.
      File stageRoot = new File(activity.getCacheDir(), "filedock-picked-folders/" + System.currentTimeMillis() + "-" + rootName);
      stageRoot.mkdirs();
      ArrayList entries = new ArrayList<>();
      boolean foundAny = activity.copyDocumentTree(tree, rootDocId, stageRoot, rootName, entries);
      // An empty folder is still reported as a single directory entry.
      if (!foundAny) {
         entries.add(MapsKt.mapOf(new Pair("path", stageRoot.getAbsolutePath()), new Pair("relativePath", rootName), new Pair("isDirectory", true), new Pair("size", 0L)));
      }

      return MapsKt.mapOf(new Pair("name", rootName), new Pair("files", entries));
   }
}
