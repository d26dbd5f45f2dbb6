/*
 * Checks the clipboard and multicast channels. Clips built from text and URI items are put on the
 * fake clipboard and read back through Answer, and the multicast lock is acquired and released
 * through the activity's field. The clipboard tests pin the reader's priority: an image item wins
 * over text, an image is recognised by the resolver's type or by its name's extension, and an
 * empty image is skipped.
 */
package com.obrirel.obrirel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.DocumentsContract;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipboardAndMulticastTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();
    private MainActivity activity;
    private ClipboardManager clipboard;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clipboard = activity.getSystemService(ClipboardManager.class);
    }

    private Object read() throws Exception {
        return Answer.call(activity, "clipboard", "read", null).value;
    }

    private static ClipData clip(ClipData.Item... items) {
        // Every clip's description says text/plain, and the image tests still pass with it, so
        // images are found from the items themselves.
        ClipData clip = new ClipData(new ClipDescription("clip", new String[]{"text/plain"}), items[0]);
        for (int i = 1; i < items.length; i++) {
            clip.addItem(items[i]);
        }
        return clip;
    }

    @Test
    public void anImageWinsOverTextWithItsFormatFromTheResolverType() throws Exception {
        File base = storage.newFolder("device");
        Files.write(new File(base, "foto.jpg").toPath(), new byte[]{9, 8, 7});
        // The image URI is built on TreeProvider's authority after base is registered, so reading
        // it goes through the content resolver rather than a file path.
        TreeProvider.register(base);
        Uri image = DocumentsContract.buildDocumentUri(TreeProvider.AUTHORITY, "foto.jpg");
        clipboard.setPrimaryClip(clip(new ClipData.Item("hola"), new ClipData.Item(image)));
        Map<?, ?> answer = (Map<?, ?>) read();
        assertEquals("image", answer.get("kind"));
        assertEquals("jpg", answer.get("format"));
        assertArrayEquals(new byte[]{9, 8, 7}, (byte[]) answer.get("bytes"));
    }

    @Test
    public void anImageIsKnownByItsNameAndAnEmptyOneIsSkipped() throws Exception {
        Uri empty = Uri.parse("content://clip/vacia.gif");
        Uri named = Uri.parse("content://clip/Captura.PNG");
        shadowOf(activity.getContentResolver()).registerInputStream(empty, new ByteArrayInputStream(new byte[0]));
        shadowOf(activity.getContentResolver()).registerInputStream(named, new ByteArrayInputStream(new byte[]{1, 2}));
        // Of the three URIs, the gif yields zero bytes and is skipped, notas.txt is passed over,
        // and Captura.PNG matches with its upper-case extension, giving format png.
        clipboard.setPrimaryClip(clip(new ClipData.Item(empty), new ClipData.Item(Uri.parse("content://clip/notas.txt")),
            new ClipData.Item(named)));
        Map<?, ?> answer = (Map<?, ?>) read();
        assertEquals("png", answer.get("format"));
        assertArrayEquals(new byte[]{1, 2}, (byte[]) answer.get("bytes"));
    }

    @Test
    public void textIsTheFirstNonBlankItemElseTheClipboardIsEmpty() throws Exception {
        // A whitespace-only item counts as blank, so the second item's text is answered. A clip of
        // only whitespace, or no clip at all, gives kind empty.
        clipboard.setPrimaryClip(clip(new ClipData.Item("  "), new ClipData.Item("hola")));
        assertEquals(Map.of("kind", "text", "text", "hola"), read());
        clipboard.setPrimaryClip(clip(new ClipData.Item(" \n")));
        assertEquals(Map.of("kind", "empty"), read());
        clipboard.clearPrimaryClip();
        assertEquals(Map.of("kind", "empty"), read());
    }

    @Test
    public void theMulticastLockIsHeldOnceAndReleased() throws Exception {
        assertNull(Answer.call(activity, "multicast", "acquireMulticastLock", null).value);
        WifiManager.MulticastLock lock = activity.multicastLock;
        assertTrue(lock.isHeld());
        // A second acquire keeps the same lock object instead of making a new one.
        Answer.call(activity, "multicast", "acquireMulticastLock", null);
        assertSame(lock, activity.multicastLock);
        // Only the fact that an answer came is checked for release. Afterwards the lock is not
        // held and the field is cleared.
        assertTrue(Answer.call(activity, "multicast", "releaseMulticastLock", null).answered);
        assertFalse(lock.isHeld());
        assertNull(activity.multicastLock);
    }
}
