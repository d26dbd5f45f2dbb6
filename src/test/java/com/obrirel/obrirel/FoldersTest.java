/*
 * Drives MainActivity's "folders" channel under Robolectric. TreeProvider serves a temporary
 * folder as the device's document storage, and a DownloadsProvider backs publishToDownloads. Each
 * test calls a channel method through Answer. For picker methods, the test then plays the system
 * folder picker: it takes the activity's next started-for-result intent, checks its request code
 * and action, and feeds a result back. The asserts read the real files under base to see what the
 * activity created, moved or copied. start runs before every test, so each test gets a fresh
 * activity and a fresh provider root.
 */
package com.obrirel.obrirel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FoldersTest {
    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so files written
     * under base never carry over from one test to the next.
     */
    @Rule public TemporaryFolder storage = new TemporaryFolder();
    private MainActivity activity;
    /**
     * Root that TreeProvider serves. Because a document id is a path below it, new File(base, id)
     * shows exactly what the activity wrote through the provider.
     */
    private File base;

    @Before
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so its channels exist
        // before the first Answer.call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        base = storage.newFolder("device");
        // Registers the provider under TreeProvider.AUTHORITY, so every tree uri built in these
        // tests resolves to files under base.
        TreeProvider.register(base);
    }

    /**
     * Writes the text as UTF-8 to a new temp file in the activity's cache dir. This is the kind of
     * srcPath the publish methods take and are expected to move away.
     */
    private File source(String text) throws Exception {
        File file = File.createTempFile("src", ".tmp", activity.getCacheDir());
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Answers the picker that the last call opened, checking its request code. */
    private void answerPicker(int requestCode, int resultCode, Intent data) throws Exception {
        // Takes the oldest started-for-result intent not yet consumed. If the call under test
        // opened no picker, this is null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        // Delivers the result to the activity as the system picker would, matched to the request
        // by its intent.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        Answer.settle(activity);
    }

    /**
     * Builds the picker's result: the chosen tree uri plus grant flags. As the read-only test
     * shows, the flags decide whether write access is reported afterwards.
     */
    private static Intent picked(Uri tree, int flags) {
        return new Intent().setData(tree).addFlags(flags);
    }

    @Test
    public void pickReceiveFolderAnswersTheSanitizedNameAndKeepsTheWriteGrant() throws Exception {
        // The folder name has spaces around it, so the answer's name can show them removed.
        new File(base, " Recibidos ").mkdir();
        Uri tree = TreeProvider.tree(" Recibidos ");
        Answer pick = Answer.call(activity, "folders", "pickReceiveFolder", null);
        // A second pick while the first still waits for the picker is refused with
        // folder_picker_busy instead of being queued.
        assertEquals("folder_picker_busy", Answer.call(activity, "folders", "pickReceiveFolder", null).code);
        answerPicker(53321, Activity.RESULT_OK,
            picked(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        // The first pick is answered only after the picker result arrives. uri is the tree exactly
        // as given; name is the display name without its surrounding spaces, so " Recibidos "
        // becomes "Recibidos".
        assertEquals(Map.of("uri", tree.toString(), "name", "Recibidos"), pick.value);
        // Access is reported only for the granted tree. Another tree on the same provider gives
        // false.
        assertEquals(true, Answer.call(activity, "folders", "hasReceiveFolderAccess", Map.of("treeUri", tree.toString())).value);
        assertEquals(false, Answer.call(activity, "folders", "hasReceiveFolderAccess",
            Map.of("treeUri", TreeProvider.tree("otra").toString())).value);

        // Once the first pick has its result, a new pick is allowed again. A cancelled picker is
        // answered with a null value rather than left waiting.
        Answer cancelled = Answer.call(activity, "folders", "pickReceiveFolder", null);
        answerPicker(53321, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.answered);
        assertNull(cancelled.value);
    }

    @Test
    public void aReadOnlyGrantGivesNoReceiveAccess() throws Exception {
        new File(base, "Solo lectura").mkdir();
        Uri tree = TreeProvider.tree("Solo lectura");
        Answer.call(activity, "folders", "pickReceiveFolder", null);
        // Only the read flag is granted, so the access check below must say false even though the
        // folder exists and was picked.
        answerPicker(53321, Activity.RESULT_OK, picked(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION));
        assertEquals(false, Answer.call(activity, "folders", "hasReceiveFolderAccess", Map.of("treeUri", tree.toString())).value);
    }

    @Test
    public void publishFileMakesEachFolderOnceAndMovesTheSource() throws Exception {
        // Recibidos/a exists and b does not, so publishFile must reuse a and create only b and
        // c.txt. TreeProvider gives a taken name a " (1)" suffix, so the single-entry listing
        // below proves a was not created again as "a (1)".
        new File(base, "Recibidos/a").mkdirs();
        File src = source("hola");
        Answer answer = Answer.call(activity, "folders", "publishFile", Map.of("treeUri", TreeProvider.tree("Recibidos").toString(),
            "relativePath", "a/b/c.txt", "srcPath", src.getPath(), "mime", "text/plain"));
        // The answer names only the last segment of relativePath.
        assertEquals(Map.of("name", "c.txt"), answer.value);
        assertEquals("hola", Files.readString(new File(base, "Recibidos/a/b/c.txt").toPath()));
        assertArrayEquals(new String[]{"a"}, new File(base, "Recibidos").list());
        // The source is moved rather than copied: it must be gone after publishing.
        assertFalse(src.exists());
    }

    @Test
    public void publishFileAnswersErrors() throws Exception {
        new File(base, "Recibidos").mkdir();
        String tree = TreeProvider.tree("Recibidos").toString();
        // Without srcPath the call is answered with bad_args.
        assertEquals("bad_args", Answer.call(activity, "folders", "publishFile", Map.of("treeUri", tree, "relativePath", "c.txt")).code);
        // A srcPath that does not exist gives publish_failed. The empty listing afterwards shows
        // no c.txt document is left in the tree.
        Answer failed = Answer.call(activity, "folders", "publishFile", Map.of("treeUri", tree,
            "relativePath", "c.txt", "srcPath", new File(activity.getCacheDir(), "missing").getPath()));
        assertEquals("publish_failed", failed.code);
        assertArrayEquals(new String[0], new File(base, "Recibidos").list());
    }

    @Test
    public void publishToDownloadsWritesAPublishedDownloadsRow() throws Exception {
        DownloadsProvider downloads = DownloadsProvider.register(storage.newFolder("media"));
        File src = source("datos");
        Answer answer = Answer.call(activity, "folders", "publishToDownloads",
            Map.of("relativePath", "sub/c.txt", "srcPath", src.getPath()));
        assertEquals(Map.of("name", "c.txt"), answer.value);
        ContentValues row = downloads.rows.get(0);
        // relative_path is "Download/Filedock recibidos" followed by the directory part of
        // relativePath: "sub/c.txt" gives ".../sub", and the file name is not part of it.
        assertEquals("Download/Filedock recibidos/sub", row.getAsString("relative_path"));
        // No mime argument is passed here, yet the row gets text/plain.
        assertEquals("text/plain", row.getAsString("mime_type"));
        // is_pending ends at 0, so MediaStore no longer treats the item as pending and hidden.
        assertEquals(0, (int) row.getAsInteger("is_pending"));
        assertEquals("datos", Files.readString(downloads.content(0).toPath()));
        assertFalse(src.exists());
        // relativePath is required here as well.
        assertEquals("bad_args", Answer.call(activity, "folders", "publishToDownloads", Map.of("srcPath", "x")).code);
    }

    @Test
    public void pickFolderCopiesThePickedTree() throws Exception {
        new File(base, "Proyecto/fotos").mkdirs();
        new File(base, "Proyecto/vacia").mkdirs();
        Files.write(new File(base, "Proyecto/fotos/a.png").toPath(), new byte[]{1, 2, 3});
        Files.writeString(new File(base, "Proyecto/notas.txt").toPath(), "texto");
        Answer answer = Answer.call(activity, "folders", "pickFolder", null);
        // pickFolder opens its picker under request code 53318, and a read-only grant is enough
        // for it.
        answerPicker(53318, Activity.RESULT_OK, picked(TreeProvider.tree("Proyecto"), Intent.FLAG_GRANT_READ_URI_PERMISSION));

        // The value holds the picked folder's name and a files list. Each entry has relativePath
        // (starting with the folder name), isDirectory, size, and path to a local copy.
        Map<?, ?> folder = (Map<?, ?>) answer.value;
        assertEquals("Proyecto", folder.get("name"));
        Map<Object, Map<?, ?>> files = new HashMap<>();
        for (Object entry : (List<?>) folder.get("files")) {
            files.put(((Map<?, ?>) entry).get("relativePath"), (Map<?, ?>) entry);
        }
        // Three entries: a.png, notas.txt and the empty folder vacia. fotos, which holds a file,
        // gets no entry of its own, and neither does Proyecto itself; either would make this 4 or
        // more.
        assertEquals(3, files.size());
        Map<?, ?> image = files.get("Proyecto/fotos/a.png");
        assertEquals(false, image.get("isDirectory"));
        assertEquals(3L, image.get("size"));
        // path points at a local copy whose bytes match the picked file.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File((String) image.get("path")).toPath()));
        assertEquals("texto", Files.readString(new File((String) files.get("Proyecto/notas.txt").get("path")).toPath()));
        assertEquals(true, files.get("Proyecto/vacia").get("isDirectory"));
        // An empty folder is recreated locally as a directory, so it survives the copy.
        assertTrue(new File((String) files.get("Proyecto/vacia").get("path")).isDirectory());
    }

    @Test
    public void pickFolderAnswersAnEmptyTreeAsOneFolderAndCancelAsNull() throws Exception {
        new File(base, "Vacia").mkdir();
        Answer empty = Answer.call(activity, "folders", "pickFolder", null);
        answerPicker(53318, Activity.RESULT_OK, picked(TreeProvider.tree("Vacia"), Intent.FLAG_GRANT_READ_URI_PERMISSION));
        // An empty picked tree is not answered as an empty list. It comes back as one directory
        // entry named after the folder itself.
        List<?> files = (List<?>) ((Map<?, ?>) empty.value).get("files");
        assertEquals(1, files.size());
        assertEquals("Vacia", ((Map<?, ?>) files.get(0)).get("relativePath"));
        assertEquals(true, ((Map<?, ?>) files.get(0)).get("isDirectory"));

        Answer cancelled = Answer.call(activity, "folders", "pickFolder", null);
        // Cancelling answers with a null value, the same as for pickReceiveFolder.
        answerPicker(53318, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.answered);
        assertNull(cancelled.value);
    }
}
