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
      int flags = MainActivity.DEFAULT_STATE;
      Uri tree = this.treeUri;
      String rootDocId = DocumentsContract.getTreeDocumentId(tree);
      Uri rootUri = DocumentsContract.buildDocumentUriUsingTree(tree, rootDocId);
      MainActivity activity = this.activity;
      String rawName = activity.queryDisplayName(rootUri);
      String rootName = MainActivity.sanitizeFileName(rawName == null ? "Carpeta" : rawName);
      File stageRoot = new File(activity.getCacheDir(), "filedock-picked-folders/" + System.currentTimeMillis() + "-" + rootName);
      stageRoot.mkdirs();
      ArrayList entries = new ArrayList<>();
      boolean foundAny = activity.copyDocumentTree(tree, rootDocId, stageRoot, rootName, entries);
      // An empty folder is still reported as a single directory entry.
      if (!foundAny) {
         Pair[] fields = new Pair[4];
         String absolutePath = stageRoot.getAbsolutePath();
         fields[0] = new Pair("path", absolutePath);
         fields[1] = new Pair("relativePath", rootName);
         Boolean isDirectory = Boolean.TRUE;
         fields[2] = new Pair("isDirectory", isDirectory);
         Long size = 0L;
         fields[3] = new Pair("size", size);
         entries.add(MapsKt.mapOf(fields));
      }

      return MapsKt.mapOf(new Pair("name", rootName), new Pair("files", entries));
   }
}
