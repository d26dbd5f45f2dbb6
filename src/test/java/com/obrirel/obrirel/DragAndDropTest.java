/*
 * Checks that drag events on the activity's decor view reach the drop channel. The test swaps in a
 * receiver that records each outgoing call as its method and arguments. Events are built with
 * DragEvent.obtain, optionally with a permissions binder that notes its release, and the recorded
 * list is compared at the end.
 */
package com.obrirel.obrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipDescription;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;

import com.android.internal.view.IDragAndDropPermissions;

import dragdrop.DragAndDropListener;
import dragdrop.DragDropHost;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragAndDropTest {
    private MainActivity activity;
    private View decorView;
    private final List<String> sent = new ArrayList<>();
    private boolean released;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        decorView = activity.getWindow().getDecorView();
        // Each call is recorded as the method name and arguments joined by a space, so an entered
        // call with [0.0, 0.0] becomes "entered [0.0, 0.0]".
        activity.channel("obrirel/drop").receiver = (call, result) -> sent.add(call.h + " " + call.arguments);
    }

    /** A drag event as the system delivers it; with permissions, the grant that the drop carries. */
    private DragEvent event(int action, ClipData clip, boolean withPermissions) {
        // take and takeTransient do nothing, and only release is observed, so the drop test can
        // check that the grant was released.
        IDragAndDropPermissions permissions = !withPermissions ? null : new IDragAndDropPermissions.Stub() {
            @Override public void take(android.os.IBinder token) { }
            @Override public void takeTransient() { }
            @Override public void release() { released = true; }
        };
        // Every event sits at x 12, y 34, which is why the location event arrives as updated
        // [12.0, 34.0]. Events without a clip get a null description and clip.
        return DragEvent.obtain(action, 12f, 34f, 0f, 0f, 0, null, clip == null ? null : clip.getDescription(),
            clip, null, permissions, false);
    }

    private static ClipData twoUris() {
        ClipData clip = new ClipData(new ClipDescription("files", new String[]{"image/png"}),
            new ClipData.Item(Uri.parse("content://fotos/1")));
        clip.addItem(new ClipData.Item(Uri.parse("content://fotos/2")));
        return clip;
    }

    @Test
    public void dragEventsOnTheDecorViewReachTheDartSide() throws Exception {
        // The view system sends entered (without a position) when the drag first moves over the view,
        // and the view root hands exited to the view's own handler when the drag leaves the window.
        decorView.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, null, false));
        decorView.dispatchDragEvent(event(DragEvent.ACTION_DRAG_LOCATION, null, false));
        decorView.dispatchDragEvent(event(DragEvent.ACTION_DROP, twoUris(), true));
        // callDragEventHandler is private, so the test reaches it with an exited event through
        // reflection and setAccessible.
        Method handler = View.class.getDeclaredMethod("callDragEventHandler", DragEvent.class);
        handler.setAccessible(true);
        handler.invoke(decorView, event(DragEvent.ACTION_DRAG_EXITED, null, false));
        assertEquals(Arrays.asList("entered [0.0, 0.0]", "updated [12.0, 34.0]",
            "performOperation [content://fotos/1, content://fotos/2]", "exited null"), sent);
        assertTrue(released);
    }

    @Test
    public void aDropWithoutPermissionsSendsNothing() {
        decorView.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, null, false));
        decorView.dispatchDragEvent(event(DragEvent.ACTION_DRAG_LOCATION, null, false));
        // The calls from the start and location events are cleared first, so the assertion covers
        // only what the drop without permissions sends.
        sent.clear();
        decorView.dispatchDragEvent(event(DragEvent.ACTION_DROP, twoUris(), false));
        assertEquals(Arrays.asList(), sent);
    }

    @Test
    public void withoutAChannelTheListenerRefusesTheDrag() {
        // With a null eventSink, the listener answers false to the started event, and the system
        // then sends it no more events for that drag.
        DragAndDropListener listener = new DragAndDropListener(new DragDropHost(activity, null));
        assertFalse(listener.onDrag(decorView, event(DragEvent.ACTION_DRAG_STARTED, null, false)));
    }
}
